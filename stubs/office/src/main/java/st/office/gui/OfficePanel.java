// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Panel of the toolkit: a plain JPanel. */
public class OfficePanel extends JPanel {

	public OfficePanel() {
		super();
	}

	public OfficePanel(LayoutManager layout) {
		super(layout);
	}
}
