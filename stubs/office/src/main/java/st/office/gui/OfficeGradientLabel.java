// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/** Label on a vertical gradient; the status colours are green (ok), red (error), gray and default. */
public class OfficeGradientLabel extends JLabel {

	private Color top;
	private Color bottom;

	public OfficeGradientLabel(String text) {
		this(text, LEADING);
	}

	public OfficeGradientLabel(String text, int align) {
		super(text, align);
		setDefault();
	}

	public void setGreen() {
		set(new Color(0xE6F5E0), new Color(0x8CCB78));
	}

	public void setRed() {
		set(new Color(0xFBE3E3), new Color(0xE0706A));
	}

	public void setGray() {
		set(new Color(0xF2F2F2), new Color(0xBDBDBD));
	}

	public void setDefault() {
		set(new Color(0xF4F7FB), new Color(0xD5DEEA));
	}

	private void set(Color t, Color b) {
		top = t;
		bottom = b;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, top, 0, getHeight(), bottom));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
		super.paintComponent(g);
	}
}
