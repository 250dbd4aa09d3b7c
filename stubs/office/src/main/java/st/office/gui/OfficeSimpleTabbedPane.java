// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JTabbedPane;

/** Tabbed pane of the toolkit for dialogs: a plain JTabbedPane. */
public class OfficeSimpleTabbedPane extends JTabbedPane {

	public OfficeSimpleTabbedPane() {
		super();
	}
}
