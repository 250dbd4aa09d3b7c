// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Ribbon band: the groups left to right. With the help area right-aligned the last group goes
 * to the right edge.
 */
public class OfficeMenuBarPanel extends JPanel {

	private final OfficeMenuPanel[] groups;

	/** Made by OfficeUtils.createOfficeMenuBarPanel. */
	public OfficeMenuBarPanel(OfficeMenuPanel[] groups) {
		this.groups = groups;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setHelpRightAligned(false);
	}

	public void setHelpRightAligned(boolean right) {
		removeAll();
		for (int i = 0; i < groups.length; i++) {
			if (right && i == groups.length - 1) {
				add(Box.createHorizontalGlue());
			}
			add(groups[i]);
		}
		if (!right) {
			add(Box.createHorizontalGlue());
		}
		revalidate();
	}
}
