// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import st.office.utils.OfficeUtils;

/**
 * Main window of the toolkit: a JFrame with the content in the centre and a status bar at the
 * bottom. The system menu button and the quick-access actions sit in the menu bar strip; the
 * ribbon, if any, goes to the north of the content pane (see OfficeUtils.createOfficeFrame).
 */
public class OfficeFrame extends JFrame {

	/** The status line at the bottom of the frame. */
	public static class StatusBar extends JLabel {

		StatusBar() {
			super(" ");
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.foreground")),
					BorderFactory.createEmptyBorder(2, 6, 2, 6)));
		}

		public void setStatusString(String text) {
			setText(text == null || text.isEmpty() ? " " : text);
		}
	}

	private final StatusBar statusBar = new StatusBar();
	private final JMenuBar top = new JMenuBar();
	private final JButton systemButton = new JButton("\u2261");
	private JPopupMenu systemMenu;
	private int topActionsAt;
	private JComponent view;

	/** The flag has no visible meaning in the callers and is not used. */
	public OfficeFrame(String title, boolean b) {
		super(title);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		systemButton.setFocusable(false);
		systemButton.addActionListener(e -> systemMenu.show(systemButton, 0, systemButton.getHeight()));
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public JComponent getView() {
		return view;
	}

	public void setContent(JComponent content) {
		if (view != null) {
			getContentPane().remove(view);
		}
		view = content;
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().revalidate();
	}

	public void setSystemMenu(JPopupMenu menu) {
		systemMenu = menu;
		if (systemButton.getParent() == null) {
			top.add(systemButton, 0);
			topActionsAt = 1;
		}
		setJMenuBar(top);
	}

	/** Quick-access buttons; a null entry is a separator. */
	public void setTopMenuActions(Action[] actions) {
		while (top.getComponentCount() > topActionsAt) {
			top.remove(topActionsAt);
		}
		for (Action a : actions) {
			Component c;
			if (a == null) {
				JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
				sep.setMaximumSize(new Dimension(6, Integer.MAX_VALUE));
				c = sep;
			} else {
				OfficePlainButton b = new OfficePlainButton(a);
				Object name = a.getValue(Action.NAME);
				if (name != null) {
					b.setText(OfficeUtils.replaceCr(name.toString()));
				}
				b.setHideActionText(a.getValue(Action.SMALL_ICON) != null);
				b.setToolTipText(b.getText());
				b.setFocusable(false);
				c = b;
			}
			top.add(c);
		}
		top.add(Box.createHorizontalGlue());
		setJMenuBar(top);
		top.revalidate();
	}
}
