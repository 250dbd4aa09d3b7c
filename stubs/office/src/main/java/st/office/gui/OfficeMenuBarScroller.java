// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/** Scroll pane around a ribbon band. */
public class OfficeMenuBarScroller extends JScrollPane {

	public OfficeMenuBarScroller(OfficeMenuBarPanel band) {
		super(band, VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setBorder(BorderFactory.createEmptyBorder());
	}
}
