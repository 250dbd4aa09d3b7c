// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JTextField;

/** Float field (a comma is taken as the decimal point): getValue returns the number typed, or the last good one. */
public class OfficeFloatTextEditor extends JTextField {

	private float value;

	public OfficeFloatTextEditor(float value) {
		super(8);
		setHorizontalAlignment(RIGHT);
		setValue(value);
	}

	public float getValue() {
		try {
			value = Float.parseFloat(getText().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			setText(Float.toString(value));
		}
		return value;
	}

	public void setValue(float value) {
		this.value = value;
		setText(Float.toString(value));
	}
}
