// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JTextField;

/** Integer field: getValue returns the number typed, or the last good one. */
public class OfficeNumberTextEditor extends JTextField {

	private int value;

	public OfficeNumberTextEditor(int value) {
		super(8);
		setHorizontalAlignment(RIGHT);
		setValue(value);
	}

	public int getValue() {
		try {
			value = Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			setText(Integer.toString(value));
		}
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		setText(Integer.toString(value));
	}
}
