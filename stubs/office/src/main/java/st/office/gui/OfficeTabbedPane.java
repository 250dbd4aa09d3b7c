// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;

/** Ribbon tab strip: a JTabbedPane that shows a short text at the right of its tab row. */
public class OfficeTabbedPane extends JTabbedPane {

	private String topText;

	public OfficeTabbedPane() {
		super(TOP);
	}

	public void setTopText(String text) {
		topText = text;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (topText == null || getTabCount() == 0) {
			return;
		}
		Rectangle tab = getBoundsAt(getTabCount() - 1);
		FontMetrics fm = g.getFontMetrics(getFont());
		int x = getWidth() - fm.stringWidth(topText) - 8;
		if (tab != null && x > tab.x + tab.width + 8) {
			g.setColor(getForeground());
			g.drawString(topText, x, tab.y + (tab.height + fm.getAscent() - fm.getDescent()) / 2);
		}
	}
}
