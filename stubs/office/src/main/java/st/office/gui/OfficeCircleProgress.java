// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/** Indeterminate circular spinner; it turns by itself while it is shown. */
public class OfficeCircleProgress extends JComponent {

	private static final int DOTS = 12;

	private int step;
	private final Timer timer = new Timer(80, e -> {
		step = (step + 1) % DOTS;
		repaint();
	});

	public OfficeCircleProgress() {
		setPreferredSize(new Dimension(32, 32));
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int size = Math.min(getWidth(), getHeight());
		double r = size * 0.38;
		int dot = Math.max(3, size / 8);
		double cx = getWidth() / 2.0;
		double cy = getHeight() / 2.0;
		for (int i = 0; i < DOTS; i++) {
			int age = (step - i + DOTS) % DOTS;
			int alpha = 255 - age * 200 / DOTS;
			g2.setColor(new Color(0x30, 0x60, 0xB0, alpha));
			double a = 2 * Math.PI * i / DOTS;
			int x = (int) Math.round(cx + r * Math.sin(a)) - dot / 2;
			int y = (int) Math.round(cy - r * Math.cos(a)) - dot / 2;
			g2.fillOval(x, y, dot, dot);
		}
		g2.dispose();
	}
}
