/*
 * Static helpers for the 61850 GUI: menu items with keyboard shortcuts, toolbar buttons, labels,
 * split-pane layouts, error dialogs, zero-terminated strings in buffers, icons from the resources
 * folder, and configuration-tree walks. getSignals and getSignalsForGosub start at a root node and
 * descend only into children whose user object is a Node61850. They then gather ConfigNode entries
 * by functional constraint into a fresh Vector, while getInternalSignals fills a vector the caller
 * supplies.
 */
package st61850.utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

import st.office.gui.OfficeMultySplitLayout;
import st.office.gui.OfficeMultySplitPane;
import st.office.gui.OfficePlainButton;
import st.office.gui.OfficeRaisedLabel;
import st.office.utils.Colors;
import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.Node61850;
import st61850.protocol.FunctionalConstraint;

public class ST61850Utils {
	
	public static JMenuItem createJMenuItem(Action action, JComponent c, ActionListener al) {
		JMenuItem item = new JMenuItem(action);

		Object o = action.getValue(Action.ACCELERATOR_KEY);
		// With an accelerator present, al is registered on c for that keystroke whenever focus is
		// inside c, with the action's command string. The stored value must be a KeyStroke for the
		// cast to succeed.
		if (o != null) {
			c.registerKeyboardAction(al, (String) action.getValue(Action.ACTION_COMMAND_KEY), (KeyStroke) o, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		return item;
	}

	public static OfficePlainButton createToolboxItem(Action action, String caption) {
		OfficePlainButton item = new OfficePlainButton(action);
		item.setText(caption);
		// The tooltip is taken from the action's LONG_DESCRIPTION; the caption overrides the
		// action's name text.
		item.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
		return item;
	}

	public static Component createLabel(String label, String icon) {
		OfficeRaisedLabel l = new OfficeRaisedLabel(label);
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		l.setIcon(getIcon(icon));
		l.setGradientStart(Colors.clLightSteelBlue);
		return l;
	}
	
	/**
	 * Exact classes are compared, not instanceof, so a subclass of IOException other than
	 * SocketTimeoutException reaches the final branch, which shows the same text as the
	 * IOException branch.
	 */
	public static void displayError(Logger logger, Exception e) {
		if (e.getClass().equals(SocketTimeoutException.class)) {
			JOptionPane.showMessageDialog(null, "<html>Ошибка опроса модуля! Заданный узел не доступен.<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
			logger.error("Заданный узел не доступен: " + e);
		} else if (e.getClass().equals(STPacketFormatException.class)) {
			JOptionPane.showMessageDialog(null, "<html>Ошибка опроса модуля!<br>Не верный формат данных пакета<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
			logger.error("Ошибка формата данных пакета: " + e);
		} else if (e.getClass().equals(IOException.class)) {
			JOptionPane.showMessageDialog(null, "<html>Ошибка опроса модуля!<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
			logger.error("Ошибка опроса модуля: " + e);
		} else {
			JOptionPane.showMessageDialog(null, "<html>Ошибка опроса модуля!<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
			logger.error("Ошибка опроса модуля: " + e);
		}
	}

	public static void createSplitLayout(OfficeMultySplitPane spliter) {
		OfficeMultySplitLayout.Split row = new OfficeMultySplitLayout.Split();
		OfficeMultySplitLayout.Leaf leaf;

		row.setRowLayout(true);
		// leaf is assigned inside the array literal so that its weight can be set once the row is
		// built; only the tree leaf gets a weight, here 1.
		row.setChildren(Arrays.asList(new OfficeMultySplitLayout.Node[] { 
				leaf = new OfficeMultySplitLayout.Leaf("tree"), 
				new OfficeMultySplitLayout.Divider(), 
				new OfficeMultySplitLayout.Leaf("table")
		}));
		
		leaf.setWeight(1);
		OfficeMultySplitLayout layout = new OfficeMultySplitLayout(row);
		spliter.setLayout(layout);
		spliter.setDividerSize(2);
	}
	
	public static void createSplitLayout3(OfficeMultySplitPane spliter) {
		OfficeMultySplitLayout.Split row = new OfficeMultySplitLayout.Split();
		OfficeMultySplitLayout.Split col = new OfficeMultySplitLayout.Split();
		OfficeMultySplitLayout.Leaf leaf;

		row.setRowLayout(true);
		// col is not a row layout, so table and import are split along the other axis and sit to
		// the right of the tree, whose leaf gets weight 0.2.
		col.setRowLayout(false);
		col.setChildren(Arrays.asList(new OfficeMultySplitLayout.Node[] { 
				new OfficeMultySplitLayout.Leaf("table"), 
				new OfficeMultySplitLayout.Divider(), 
				new OfficeMultySplitLayout.Leaf("import")
		}));
		row.setChildren(Arrays.asList(new OfficeMultySplitLayout.Node[] { 
				leaf = new OfficeMultySplitLayout.Leaf("tree"), 
				new OfficeMultySplitLayout.Divider(), col
		}));
		leaf.setWeight(0.2);
		OfficeMultySplitLayout layout = new OfficeMultySplitLayout(row);
		spliter.setLayout(layout);
		spliter.setDividerSize(2);
	}
	
	/**
	 * Writes the string's bytes in the platform default charset, each passed through
	 * NumberUtils.ubyte and cast back to byte, then a single 0 terminator. For "AB" that is 3
	 * bytes, so the buffer needs length + 1 bytes remaining or put throws.
	 */
	public static void putString(ByteBuffer b, String foo) {
		byte[] bytes = foo.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			b.put((byte) NumberUtils.ubyte(bytes[i]));
		}
		b.put((byte) 0);
	}
	
	public static void logArgs(Logger logger, Object ... args) {
		if (args != null) {
			// For logArgs(log, 5, "x") this yields "Request arguments (2): 5; x; ". A null array
			// logs nothing, while null elements print as null.
			StringBuilder sb = new StringBuilder("Request arguments (" + args.length + "): ");
			for (Object o: args) {
				sb.append(o).append("; ");
			}
			logger.debug(sb);
		}
	}
	
	/**
	 * Appends every ConfigNode under parent, in depth-first pre-order, to the caller's vector and
	 * returns that same vector; parent itself is not added. A child whose user object is not a
	 * ConfigNode is neither added nor descended into.
	 */
	public static Vector<ConfigNode> getInternalSignals(DefaultMutableTreeNode parent, Vector<ConfigNode> signals) {
		if (!parent.isLeaf()) {
			for (int i = 0; i < parent.getChildCount(); i ++) {
				DefaultMutableTreeNode cn = (DefaultMutableTreeNode) parent.getChildAt(i);
				Object node = cn.getUserObject();
				if (node instanceof ConfigNode) {
					ConfigNode n = (ConfigNode) node;
					signals.addElement(n);
					if (!cn.isLeaf()) {
						// Рекурсивный вызов данного же метода
						getInternalSignals(cn, signals);
					}
				}
			}
		}
		return signals;
	}
	
	/**
	 * Descends through every child whatever its user object, adding the address of each ConfigNode
	 * whose constraint is the same object as fc, compared with ==.
	 */
	private static void collectSignals(DefaultMutableTreeNode n, Vector<String> signals, FunctionalConstraint fc) {
		for (int i = 0; i < n.getChildCount(); i ++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) n.getChildAt(i);
			Object o = child.getUserObject();
			if (o instanceof ConfigNode) {
				ConfigNode cfg = (ConfigNode) o;
				if (cfg.getFunctionalConstraint() == fc) {
					signals.addElement(cfg.getAddress());
				}
			}
			if (child.getChildCount() > 0) {
				collectSignals(child, signals, fc);
			}
		}
	}
	
	/**
	 * 
	 * Построение списка выборки из дерева конфигурации. 
	 * Функция рекурсивного поиска по сигналам - выборка по заданной функциональной группе.
	 * 
	 * @param node - начальный узел дерева 
	 * @param fc - Функциональная группа для выборки (MX, ST итп)
	 * @return - Вектор со списоком сигналов
	 */
	public static Vector<String> getSignals(DefaultMutableTreeNode node, FunctionalConstraint fc) {
		// A null node yields an empty vector. ConfigNodes placed directly under node, rather than
		// under a Node61850 child, are never searched.
		Vector<String> signals = new Vector<String>();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i ++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				Object o = child.getUserObject();
				if (o instanceof Node61850) {
					collectSignals(child, signals, fc); 
				}
			}
		}
		return signals;
	}
	
	/**
	 * Prints each entry on its own line to standard output.
	 */
	public static void dumpSignals(Vector<String> signals) {
		for (String s: signals) {
			System.out.println(s);
		}		
	}
	
	/**
	 * Uses the same entry rule as getSignals, but collects the ConfigNode objects themselves
	 * rather than their addresses.
	 */
	public static Vector<ConfigNode> getSignalsForGosub(DefaultMutableTreeNode node) {
		Vector<ConfigNode> signals = new Vector<ConfigNode>();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i ++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				Object o = child.getUserObject();
				if (o instanceof Node61850) {
					collectSignalsForGosub(child, signals); 
				}
			}
		}
		return signals;
	}

	private static void collectSignalsForGosub(DefaultMutableTreeNode n, Vector<ConfigNode> signals) {
		for (int i = 0; i < n.getChildCount(); i ++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) n.getChildAt(i);
			Object o = child.getUserObject();
			if (o instanceof ConfigNode) {
				ConfigNode cfg = (ConfigNode) o;
				// A CO node is taken whole and its subtree is skipped. MX and ST nodes count only
				// as leaves, and any other ConfigNode is descended but not added. So an ST node
				// with children is not added, while its ST leaves are.
				if (cfg.getFunctionalConstraint() == FunctionalConstraint.CO) {
					signals.addElement(cfg);
				} else {
					if ((cfg.getFunctionalConstraint() == FunctionalConstraint.MX || 
						 cfg.getFunctionalConstraint() == FunctionalConstraint.ST) && child.isLeaf()) {
						signals.addElement(cfg);
					}
					if (child.getChildCount() > 0) {
						collectSignalsForGosub(child, signals);
					}
				}
			}
		}
	}
	
	/**
	 * Each icon getter passes a path relative to the resources folder that getIcon prefixes.
	 */
	public static ImageIcon getChangeIcon() {
		return getIcon("arrow-circle-315-left.png");
	}
	
	public static ImageIcon getHelpIcon() {
		return getIcon("information-balloon.png");
	}

	public static ImageIcon getClearIcon() {
		return getIcon("broom.png");
	}

	public static ImageIcon getCloseIcon() {
		return getIcon("cancel.png");
	}

	public static ImageIcon getSaveIcon() {
		return getIcon("disk-small.png");
	}

	public static ImageIcon getIcon(String path) {
		try {
			// The path is resolved on the classpath under /st61850/resources/. If construction
			// throws, for instance because the resource is absent, the error is printed and
			// empty.png is returned instead.
			return new ImageIcon(ST61850Utils.class.getResource("/st61850/resources/" + path));
		} catch (Exception e) {
			System.err.println("Can't create icon: " + path);
			return new ImageIcon(ST61850Utils.class.getResource("/st61850/resources/empty.png"));
		}
	}

}
