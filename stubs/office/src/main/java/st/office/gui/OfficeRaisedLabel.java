// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

/** Raised caption: a label on a horizontal gradient from the start colour to the background. */
public class OfficeRaisedLabel extends JLabel {

	private Color start;

	public OfficeRaisedLabel(String text) {
		super(text);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
	}

	public void setGradientStart(Color color) {
		start = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (start != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(new GradientPaint(0, 0, start, getWidth(), 0, getBackground()));
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
