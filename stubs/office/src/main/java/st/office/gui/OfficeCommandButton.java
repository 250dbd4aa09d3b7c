// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** Dialog command button: a plain JButton. */
public class OfficeCommandButton extends JButton {

	public OfficeCommandButton(Action action) {
		super(action);
	}

	public OfficeCommandButton(String text) {
		super(text);
	}

	public OfficeCommandButton(String text, Icon icon) {
		super(text, icon);
	}
}
