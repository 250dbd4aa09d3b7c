// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out the components named after the leaves of a tree of splits. A split places its
 * children in a row (or a column) at their preferred sizes, then shares the space left over by
 * weight (what the weights leave goes to the last child). Dividers are gaps of the pane divider
 * size; dragging one (see OfficeMultySplitPane) fixes the sizes of that split children.
 */
public class OfficeMultySplitLayout implements LayoutManager {

	public abstract static class Node {
		double weight;
		Split parent;
		final Rectangle bounds = new Rectangle();
		/** Size along the parent axis set by a divider drag, or -1. */
		int fixed = -1;

		public void setWeight(double weight) {
			this.weight = weight;
		}
	}

	public static class Split extends Node {
		boolean row = true;
		List<Node> children = new ArrayList<>();

		public Split() {
		}

		public void setRowLayout(boolean row) {
			this.row = row;
		}

		public void setChildren(List<Node> children) {
			this.children = new ArrayList<>(children);
			for (Node n : this.children) {
				n.parent = this;
			}
		}
	}

	public static class Leaf extends Node {
		final String name;

		public Leaf(String name) {
			this.name = name;
		}
	}

	public static class Divider extends Node {
		public Divider() {
		}
	}

	private final Node model;
	private final Map<String, Component> components = new HashMap<>();

	public OfficeMultySplitLayout(Node model) {
		this.model = model;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		components.put(name, comp);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		components.values().remove(comp);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return withInsets(parent, size(model, true, dividerSize(parent)));
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return withInsets(parent, size(model, false, dividerSize(parent)));
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		layout(model, new Rectangle(in.left, in.top, parent.getWidth() - in.left - in.right,
				parent.getHeight() - in.top - in.bottom), dividerSize(parent));
	}

	/** The divider under the point, or null. */
	Divider dividerAt(int x, int y) {
		return dividerAt(model, x, y);
	}

	private static Divider dividerAt(Node n, int x, int y) {
		if (n instanceof Divider && n.bounds.contains(x, y)) {
			return (Divider) n;
		}
		if (n instanceof Split) {
			for (Node c : ((Split) n).children) {
				Divider d = dividerAt(c, x, y);
				if (d != null) {
					return d;
				}
			}
		}
		return null;
	}

	private static int along(Split s, Rectangle r) {
		return s.row ? r.width : r.height;
	}

	private static Dimension withInsets(Container parent, Dimension d) {
		Insets in = parent.getInsets();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	private static int dividerSize(Container parent) {
		return parent instanceof OfficeMultySplitPane ? ((OfficeMultySplitPane) parent).dividerSize : 4;
	}

	private Dimension size(Node n, boolean preferred, int dividerSize) {
		if (n instanceof Divider) {
			return new Dimension(dividerSize, dividerSize);
		}
		if (n instanceof Leaf) {
			Component c = components.get(((Leaf) n).name);
			if (c == null || !c.isVisible()) {
				return new Dimension();
			}
			return preferred ? c.getPreferredSize() : c.getMinimumSize();
		}
		Split s = (Split) n;
		Dimension d = new Dimension();
		for (Node child : s.children) {
			Dimension cd = size(child, preferred, dividerSize);
			if (s.row) {
				d.width += cd.width;
				d.height = Math.max(d.height, cd.height);
			} else {
				d.height += cd.height;
				d.width = Math.max(d.width, cd.width);
			}
		}
		return d;
	}

	private void layout(Node n, Rectangle r, int dividerSize) {
		n.bounds.setBounds(r);
		if (n instanceof Leaf) {
			Component c = components.get(((Leaf) n).name);
			if (c != null) {
				c.setBounds(r);
			}
			return;
		}
		if (!(n instanceof Split) || ((Split) n).children.isEmpty()) {
			return;
		}
		Split s = (Split) n;
		int count = s.children.size();
		int[] size = new int[count];
		int total = 0;
		int baseOfNodes = 0;
		double weights = 0;
		int last = -1;
		for (int i = 0; i < count; i++) {
			Node c = s.children.get(i);
			if (c instanceof Divider) {
				size[i] = dividerSize;
			} else {
				Dimension p = size(c, true, dividerSize);
				size[i] = c.fixed >= 0 ? c.fixed : (s.row ? p.width : p.height);
				baseOfNodes += size[i];
				weights += c.weight;
				last = i;
			}
			total += size[i];
		}
		int extra = along(s, r) - total;
		int given = 0;
		for (int i = 0; i < count && last >= 0; i++) {
			Node c = s.children.get(i);
			if (c instanceof Divider || i == last) {
				continue;
			}
			int add;
			if (extra < 0) {
				add = baseOfNodes == 0 ? 0 : (int) ((long) extra * size[i] / baseOfNodes);
			} else {
				add = (int) (extra * (weights > 1 ? c.weight / weights : c.weight));
			}
			size[i] = Math.max(0, size[i] + add);
			given += add;
		}
		if (last >= 0) {
			size[last] = Math.max(0, size[last] + extra - given);
		}
		int pos = s.row ? r.x : r.y;
		for (int i = 0; i < count; i++) {
			Rectangle cr = s.row ? new Rectangle(pos, r.y, size[i], r.height) : new Rectangle(r.x, pos, r.width, size[i]);
			layout(s.children.get(i), cr, dividerSize);
			pos += size[i];
		}
	}

	/** Starts a drag: every child of the divider split keeps its present size from now on. */
	static void freeze(Divider d) {
		for (Node c : d.parent.children) {
			if (!(c instanceof Divider)) {
				c.fixed = along(d.parent, c.bounds);
			}
		}
	}

	/** Moves the divider by delta from where the drag started (sizes given at the start). */
	static void drag(Divider d, int prevStart, int nextStart, int delta) {
		List<Node> children = d.parent.children;
		int i = children.indexOf(d);
		if (i <= 0 || i >= children.size() - 1) {
			return;
		}
		int prev = Math.max(0, Math.min(prevStart + nextStart, prevStart + delta));
		children.get(i - 1).fixed = prev;
		children.get(i + 1).fixed = prevStart + nextStart - prev;
	}
}
