// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

/** Scroll pane of the toolkit: a plain JScrollPane. */
public class OfficeScrollPane extends JScrollPane {

	public OfficeScrollPane() {
		super();
	}

	public OfficeScrollPane(Component view) {
		super(view);
	}
}
