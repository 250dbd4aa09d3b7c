// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JSeparator;

/** Separator of the toolkit: a plain JSeparator. */
public class OfficeSeparator extends JSeparator {

	public OfficeSeparator(int orientation) {
		super(orientation);
	}
}
