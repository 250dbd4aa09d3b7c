/*
 * Draws a button for one Test, with the test symbol below its status icon, and paints its own
 * two-band vertical gradient in place of the look-and-feel fill. The button registers itself as
 * the test's status listener, and each status change sets the icon and enables the button unless
 * the status is STATUS_DISABLE. paintComponent chooses a palette from the button state: gray when
 * disabled, darkened orange while pressed, orange on rollover, otherwise the current colors array.
 * Clicks reach every registered TestButtonListener through activated.
 */
package st.model.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import st.office.utils.Colors;
import st.tests.STTestStatusEnum;
import st.tests.Test;
import st.tests.TestListener;

public class TestButton extends JButton implements TestListener {

	/**
	 * Created on the first add and set back to null when the last listener is removed; a listener
	 * already present is not added again.
	 */
	private Vector<TestButtonListener> listeners = null;
	private final Test test;

	/**
	 * Reused for both band fills and the border outline.
	 */
	private final Rectangle2D frame = new Rectangle2D.Float();

	private static final int COL_START = 0;
	private static final int COL_START_MIDDLE = 1;
	private static final int COL_MIDDLE_END = 2;
	private static final int COL_END = 3;
	/**
	 * Each palette holds four colors indexed by the COL_ constants: upper band top and bottom,
	 * then lower band top and bottom.
	 */
	private static final Color ORANGE[] = { Colors.clLightYellow, Colors.clGold, Colors.clGold, Colors.clLemonChiffon };
	private static final Color BLUE[] = { new Color(0xEDF5FD), new Color(0x97B5E2), new Color(0x97B5E2), new Color(0xB0DDF6) };
	private static final Color GREEN[] = { Colors.clPaleGreen, Colors.clMediumSeaGreen, Colors.clMediumSeaGreen, Colors.clSpringGreen };
	private static final Color RED[] = { Colors.clRed, Colors.clFirebrick, Colors.clFirebrick, Colors.clRed.brighter() };
	private static final Color GRAY[] = { Colors.clGray90, Colors.clGray60, Colors.clGray60, Colors.clGray80 };

	private final Color borderColor = new Color(0x6593CF);

	private final Color colors[] = { BLUE[COL_START], BLUE[COL_START_MIDDLE], BLUE[COL_MIDDLE_END], BLUE[COL_END] };
	/**
	 * Holds the palette that the last recolor replaced, while colors holds the one in use.
	 */
	private final Color colorsDef[] = { BLUE[COL_START], BLUE[COL_START_MIDDLE], BLUE[COL_MIDDLE_END], BLUE[COL_END] };
	private float iH = 0;

	private boolean colorsChanged = false;

	/**
	 * Cached gradients, rebuilt in paintFrame when the height differs from iH or colorsChanged is
	 * set.
	 */
	private GradientPaint gp1, gp2;
	/**
	 * Each channel loses 0.14 * 255 = 35.7 in darker.
	 */
	private static final float fraction = 0.14f;
	private static final float OFFSET_1 = 0.4f;
	private static final float OFFSET_2 = 0.6f;

	public TestButton(Test test) {
		// The status icon must be an ImageIcon, or this cast throws ClassCastException.
		super(test.getSymbol(), (ImageIcon) test.getStatus().getIcon());
		this.test = test;
		initialize(test);
	}

	public Test getTest() {
		return test;
	}

	public void addTestInfoPanelListener(TestButtonListener l) {
		if (listeners == null) {
			listeners = new Vector<TestButtonListener>();
		}
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removeTestInfoPanelListener(TestButtonListener l) {
		if (listeners != null && listeners.contains(l)) {
			listeners.removeElement(l);
			if (listeners.isEmpty()) {
				listeners = null;
			}
		}
	}

	private void fireActivate() {
		if (listeners != null) {
			listeners.forEach(l -> l.activated(this));
		}
	}

	private void initialize(Test test) {

		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);

		setRolloverEnabled(true);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorderPainted(true);

		setForeground(UIManager.getColor("Label.foreground"));
		test.addTestStatusListener(this);
		// Called once here so the first icon and enabled state match the current status without
		// waiting for a change event.
		testStatusChanged(test);

		addActionListener(e -> fireActivate());

	}

	public boolean isActive() {
		return isEnabled();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Each enable or disable goes through setDefault and so changes which palette is current.
		setDefault();
	}

	public void refresh(Icon icon, boolean enable) {
		setIcon(icon);
		setEnabled(enable);
	}

	@Override
	public void testStatusChanged(Test source) {
		refresh(source.getStatus().getIcon(), !source.getStatus().equals(STTestStatusEnum.STATUS_DISABLE));
	}

	private void recolor(Color c[]) {
		int i = 0;
		// The i++ operands are evaluated left to right, so the four colors are passed in COL_
		// order.
		recolor(c[i++], c[i++], c[i++], c[i++]);
	}

	private void recolor(Color c1, Color c2, Color c3, Color c4) {
		// The current palette is saved in colorsDef before it is overwritten; colorsChanged is
		// only raised here and is cleared in paintFrame.
		colorsDef[COL_START] = colors[COL_START];
		colorsDef[COL_START_MIDDLE] = colors[COL_START_MIDDLE];
		colorsDef[COL_MIDDLE_END] = colors[COL_MIDDLE_END];
		colorsDef[COL_END] = colors[COL_END];
		if (!colors[COL_START].equals(c1) || !colors[COL_START_MIDDLE].equals(c2) || !colors[COL_MIDDLE_END].equals(c3) || !colors[COL_END].equals(c4)) {
			colorsChanged = true;
		}
		colors[COL_START] = c1;
		colors[COL_START_MIDDLE] = c2;
		colors[COL_MIDDLE_END] = c3;
		colors[COL_END] = c4;
		if (colorsChanged) {
			repaint();
		}
	}

	private void setDefault() {
		// recolor reads its four arguments from colorsDef before overwriting colorsDef, so the
		// current and saved palettes trade places: after setGreen, this restores blue and saves
		// green.
		recolor(colorsDef);
	}

	public Color getBorderColor() {
		return borderColor;
	}

	private void setRed() {
		recolor(RED);
	}

	private void setBlue() {
		recolor(BLUE);
	}

	public void setGreen() {
		recolor(GREEN);
	}

	@Override
	public void paintComponent(Graphics g) {
		final ButtonModel m = getModel();
		if (isActive()) {
			if (m.isPressed()) {
				paintPressedFrame(g);
			} else if (m.isRollover()) {
				paintRolloverFrame(g);
			} else {
				// paintComponent sets the flag before every paintFrame call, so the gradients are
				// rebuilt for whichever palette is drawn.
				colorsChanged = true;
				paintFrame(g, colors);
			}
		} else {
			colorsChanged = true;
			paintDisableFrame(g);
		}
		// Runs after the fill, so the icon and text are drawn over the gradient; content-area
		// filling is off, so it does not cover the gradient.
		super.paintComponent(g);
	}

	private static Color darker(Color c) {
		// Example: red 200 becomes round(164.3) = 164, and red 20 drops below zero and is clamped
		// to 0; alpha is kept.
		int red = Math.round(Math.max(0.0f, c.getRed() - 255 * fraction));
		int green = Math.round(Math.max(0.0f, c.getGreen() - 255 * fraction));
		int blue = Math.round(Math.max(0.0f, c.getBlue() - 255 * fraction));
		int alpha = c.getAlpha();

		return new Color(red, green, blue, alpha);
	}

	private void paintDisableFrame(Graphics g) {
		colorsChanged = true;
		paintFrame(g, GRAY);
	}

	private void paintPressedFrame(Graphics g) {
		colorsChanged = true;
		paintFrame(g, darker(ORANGE[COL_START]), darker(ORANGE[COL_START_MIDDLE]), darker(ORANGE[COL_MIDDLE_END]), darker(ORANGE[COL_END]));
	}

	private void paintRolloverFrame(Graphics g) {
		colorsChanged = true;
		paintFrame(g, ORANGE);
	}

	private void paintFrame(Graphics g, Color c[]) {
		paintFrame(g, c[COL_START], c[COL_START_MIDDLE], c[COL_MIDDLE_END], c[COL_END]);
	}

	private void paintFrame(Graphics g, Color s, Color m1, Color m2, Color e) {
		final float w = this.getWidth();
		final float h = this.getHeight();
		final float gh = this.getHeight();
		final float x = 0.0f;
		final float y = 0.0f;

		Graphics2D g2 = (Graphics2D) g;

		// remember current paint
		final Paint paint = g2.getPaint();
		if (iH != gh || colorsChanged) {
			gp1 = new GradientPaint(0.0f, 0.0f, s, 0.0f, OFFSET_1 * gh, m1);
			gp2 = new GradientPaint(0.0f, OFFSET_1 * gh, m2, 0.0f, gh, e);
			iH = gh;
			colorsChanged = false;
		}

		// Upper band covers 40% of the height and the lower band the remaining 60%, e.g. for h =
		// 50 the rows 0 to 20 and 20 to 50.
		frame.setFrame(x, y, w, OFFSET_1 * h);
		g2.setPaint(gp1);
		g2.fill(frame);

		frame.setFrame(x, y + OFFSET_1 * h, w, OFFSET_2 * h);
		g2.setPaint(gp2);
		g2.fill(frame);

		// Restore old paint
		g2.setPaint(paint);

		// Width and height minus one keep the one-pixel outline inside the component bounds.
		frame.setFrame(0, 0, w - 1, h - 1);
		g2.setColor(getBorderColor());
		g2.draw(frame);

	}

}
