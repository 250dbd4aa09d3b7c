// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import st.office.utils.OfficeUtils;

/**
 * Big ribbon button: icon over text, a "\n" in the text gives a second line. With a popup menu
 * enabled it is a split button: the arrow strip at the bottom (or at the right) opens the menu,
 * the rest of the button fires its own action.
 */
public class OfficeMenuButton extends JButton {

	private static final int ARROW = 12;

	private JPopupMenu popup;
	private int menuPosition = SwingConstants.BOTTOM;
	private boolean menuEnabled;

	public OfficeMenuButton(Action action) {
		super(action);
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
		setFocusPainted(false);
		setMargin(new Insets(2, 4, 2, 4));
	}

	@Override
	public void setText(String text) {
		if (text != null && text.indexOf(10) >= 0 && !text.startsWith("<html>")) {
			text = "<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</center></html>";
		}
		super.setText(text);
	}

	/** Actions of the dropdown; a null entry is a separator. */
	public void setPopupMenuActions(Action[] actions) {
		popup = new JPopupMenu();
		for (Action a : actions) {
			if (a == null) {
				popup.addSeparator();
			} else {
				JMenuItem it = popup.add(a);
				Object name = a.getValue(Action.NAME);
				if (name != null) {
					it.setText(OfficeUtils.replaceCr(name.toString()));
				}
			}
		}
	}

	public void setMenuPosition(int position) {
		menuPosition = position;
		updateMargin();
	}

	public void setMenuEnabled(boolean enabled) {
		menuEnabled = enabled;
		updateMargin();
	}

	private boolean hasMenu() {
		return menuEnabled && popup != null;
	}

	private void updateMargin() {
		Insets m = new Insets(2, 4, 2, 4);
		if (menuEnabled) {
			if (menuPosition == SwingConstants.BOTTOM) {
				m.bottom += ARROW;
			} else {
				m.right += ARROW;
			}
		}
		setMargin(m);
	}

	private boolean inArrow(MouseEvent e) {
		return menuPosition == SwingConstants.BOTTOM ? e.getY() >= getHeight() - ARROW - 2 : e.getX() >= getWidth() - ARROW - 2;
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (hasMenu() && isEnabled() && inArrow(e)) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				if (menuPosition == SwingConstants.BOTTOM) {
					popup.show(this, 0, getHeight());
				} else {
					popup.show(this, getWidth(), 0);
				}
			}
			return;
		}
		super.processMouseEvent(e);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!hasMenu()) {
			return;
		}
		int cx, cy;
		if (menuPosition == SwingConstants.BOTTOM) {
			cx = getWidth() / 2;
			cy = getHeight() - ARROW / 2 - 3;
			g.setColor(Color.GRAY);
			g.drawLine(3, getHeight() - ARROW - 2, getWidth() - 4, getHeight() - ARROW - 2);
		} else {
			cx = getWidth() - ARROW / 2 - 3;
			cy = getHeight() / 2;
			g.setColor(Color.GRAY);
			g.drawLine(getWidth() - ARROW - 2, 3, getWidth() - ARROW - 2, getHeight() - 4);
		}
		g.setColor(isEnabled() ? getForeground() : Color.GRAY);
		g.fillPolygon(new int[]{cx - 4, cx + 4, cx}, new int[]{cy - 2, cy - 2, cy + 2}, 3);
	}
}
