// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Preview of a ribbon group: the action that opens the help, and an html preview shown as the
 * tooltip of the group preview button (as the short description of this action).
 */
public class OfficePreviewParams extends AbstractAction {

	private final Action action;

	public OfficePreviewParams(Action action, String previewHtml) {
		this.action = action;
		putValue(SHORT_DESCRIPTION, previewHtml);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		action.actionPerformed(e);
	}
}
