// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JCheckBox;

/** Check box of the toolkit: a plain JCheckBox. */
public class OfficeCheckBox extends JCheckBox {

	public OfficeCheckBox(String text, boolean selected) {
		super(text, selected);
	}
}
