// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel for an OfficeMultySplitLayout: components are added under their leaf names and laid out
 * at once, also when put in while the pane is shown; dragging a divider with the mouse moves it.
 */
public class OfficeMultySplitPane extends JPanel {

	int dividerSize = 4;

	public OfficeMultySplitPane() {
		MouseAdapter drag = new MouseAdapter() {
			private OfficeMultySplitLayout.Divider divider;
			private int start, prevStart, nextStart;

			private OfficeMultySplitLayout.Divider at(MouseEvent e) {
				return getLayout() instanceof OfficeMultySplitLayout ? ((OfficeMultySplitLayout) getLayout()).dividerAt(e.getX(), e.getY()) : null;
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				OfficeMultySplitLayout.Divider d = at(e);
				setCursor(d == null ? Cursor.getDefaultCursor()
						: Cursor.getPredefinedCursor(d.parent.row ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
			}

			@Override
			public void mousePressed(MouseEvent e) {
				divider = at(e);
				if (divider != null) {
					OfficeMultySplitLayout.freeze(divider);
					List<OfficeMultySplitLayout.Node> c = divider.parent.children;
					int i = c.indexOf(divider);
					start = divider.parent.row ? e.getX() : e.getY();
					prevStart = i > 0 ? c.get(i - 1).fixed : 0;
					nextStart = i < c.size() - 1 ? c.get(i + 1).fixed : 0;
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (divider != null) {
					OfficeMultySplitLayout.drag(divider, prevStart, nextStart, (divider.parent.row ? e.getX() : e.getY()) - start);
					revalidate();
					repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				divider = null;
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		revalidate();
		repaint();
	}

	public void setDividerSize(int size) {
		dividerSize = size;
		revalidate();
	}
}
