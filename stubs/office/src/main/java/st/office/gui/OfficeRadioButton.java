// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JRadioButton;

/** Radio button of the toolkit: a plain JRadioButton. */
public class OfficeRadioButton extends JRadioButton {

	public OfficeRadioButton(String text, boolean selected) {
		super(text, selected);
	}
}
