// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.Action;
import javax.swing.JMenuItem;

/** Menu item of the toolkit: a plain JMenuItem. */
public class OfficeMenuItem extends JMenuItem {

	public OfficeMenuItem(Action action) {
		super(action);
	}
}
