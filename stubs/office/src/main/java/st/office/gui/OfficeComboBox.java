// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import java.util.Vector;

import javax.swing.JComboBox;

/** Combo box of the toolkit: a plain JComboBox. */
public class OfficeComboBox<E> extends JComboBox<E> {

	public OfficeComboBox() {
		super();
	}

	public OfficeComboBox(E[] items) {
		super(items);
	}

	public OfficeComboBox(Vector<E> items) {
		super(items);
	}
}
