// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** Flat toolbar button: the button face shows only while the mouse is over it. */
public class OfficePlainButton extends JButton {

	public OfficePlainButton(Action action) {
		super(action);
		flat();
	}

	public OfficePlainButton(String text, Icon icon) {
		super(text, icon);
		flat();
	}

	private void flat() {
		setHorizontalAlignment(LEFT);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setRolloverEnabled(true);
		getModel().addChangeListener(e -> {
			boolean over = getModel().isRollover() || getModel().isPressed();
			setContentAreaFilled(over);
			setBorderPainted(over);
		});
	}
}
