// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import st.office.gui.OfficeFrame;
import st.office.gui.OfficeMenuBarPanel;
import st.office.gui.OfficeMenuButton;
import st.office.gui.OfficeMenuPanel;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.gui.OfficeTabbedPane;

/** Static helpers of the toolkit: actions, grid-bag constraints, ribbon parts, the main frame. */
public class OfficeUtils {

	private static final Logger LOGGER = Logger.getLogger(OfficeUtils.class);

	/** An action that calls a listener, or a method of a target, with its command string. */
	private static class OfficeAction extends AbstractAction {

		private final ActionListener listener;
		private final Method method;
		private final Object target;

		OfficeAction(String text, String tooltip, Icon icon, String cmd, KeyStroke ks, ActionListener listener, Method method, Object target) {
			super(text, icon);
			putValue(ACCELERATOR_KEY, ks);
			putValue(ACTION_COMMAND_KEY, cmd);
			putValue(SHORT_DESCRIPTION, tooltip);
			putValue(LONG_DESCRIPTION, tooltip);
			this.listener = listener;
			this.method = method;
			this.target = target;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = (String) getValue(ACTION_COMMAND_KEY);
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), cmd, e.getWhen(), e.getModifiers()));
			} else if (method != null) {
				try {
					method.invoke(target, cmd);
				} catch (InvocationTargetException ex) {
					LOGGER.error("Action " + cmd + " failed", ex.getCause());
				} catch (IllegalAccessException ex) {
					LOGGER.error("Action " + cmd + " can not call " + method, ex);
				}
			}
		}
	}

	public static GridBagConstraints bc(GridBagConstraints gbc, int x, int y, int w, int h, double wx, double wy) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.weightx = wx;
		gbc.weighty = wy;
		return gbc;
	}

	public static Action createAction(String text, Icon icon, String cmd, KeyStroke ks, ActionListener l) {
		return new OfficeAction(text, null, icon, cmd, ks, l, null, null);
	}

	public static Action createAction(String text, Icon icon, String cmd, KeyStroke ks, Method m, Object target) {
		return new OfficeAction(text, null, icon, cmd, ks, null, m, target);
	}

	public static Action createAction(String text, String tooltip, Icon icon, String cmd, KeyStroke ks, Method m, Object target) {
		return new OfficeAction(text, tooltip, icon, cmd, ks, null, m, target);
	}

	public static Action createAction(String text, String tooltip, Icon icon, String cmd, ActionListener l) {
		return new OfficeAction(text, tooltip, icon, cmd, null, l, null, null);
	}

	public static Action createAction(String text, Icon icon, String cmd, ActionListener l) {
		return new OfficeAction(text, null, icon, cmd, null, l, null, null);
	}

	/** The icon is the resource of that name, if there is one. */
	public static Action createAction(String text, String iconName, String cmd, KeyStroke ks, Method m, Object target) {
		URL url = null;
		if (iconName != null) {
			String name = iconName.startsWith("/") ? iconName.substring(1) : iconName;
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			url = cl != null ? cl.getResource(name) : null;
			if (url == null) {
				url = OfficeUtils.class.getClassLoader().getResource(name);
			}
		}
		return createAction(text, url == null ? null : new ImageIcon(url), cmd, ks, m, target);
	}

	/** Centres the window on its owner, or on the screen. */
	public static void center(Window w) {
		w.setLocationRelativeTo(w.getOwner());
	}

	/** Table look of the toolkit; the auto-resize mode is left as it is. */
	public static void setupJTable(JTable t) {
		t.setRowHeight(t.getFontMetrics(t.getFont()).getHeight() + 4);
		t.setShowGrid(true);
		t.setGridColor(new Color(0xD8DEE6));
		t.setFillsViewportHeight(true);
		t.getTableHeader().setReorderingAllowed(false);
	}

	/** One big button per action; a null entry is a separator. The flag is not used. */
	public static OfficeMenuPanel createOfficeMenuPanel(String title, boolean b, Action[] actions) {
		OfficePanel p = new OfficePanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		int x = 0;
		for (Action a : actions) {
			p.add(a == null ? new OfficeSeparator(SwingConstants.VERTICAL) : new OfficeMenuButton(a), bc(gbc, x++, 0, 1, 1, 0, 1.0));
		}
		return new OfficeMenuPanel(title, p, b);
	}

	/** A ribbon group around content that the caller may fill later. The flag is not used. */
	public static OfficeMenuPanel createOfficeMenuPanel(String title, boolean b, JComponent content) {
		return new OfficeMenuPanel(title, content, b);
	}

	public static OfficeMenuBarPanel createOfficeMenuBarPanel(OfficeMenuPanel[] groups) {
		return new OfficeMenuBarPanel(groups);
	}

	/** A frame with the ribbon on top, the content in the centre and a status bar. */
	public static OfficeFrame createOfficeFrame(String title, ImageIcon icon, OfficeTabbedPane ribbon, JComponent content) {
		OfficeFrame f = new OfficeFrame(title, false);
		if (icon != null) {
			f.setIconImage(icon.getImage());
		}
		f.getContentPane().add(ribbon, BorderLayout.NORTH);
		f.setContent(content);
		return f;
	}

	/** The text with its line breaks turned into spaces, for one-line items. */
	public static String replaceCr(String s) {
		return s.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}
}
