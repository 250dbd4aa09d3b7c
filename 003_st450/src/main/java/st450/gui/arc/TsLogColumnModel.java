package st450.gui.arc;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Fixes column widths by insertion order: 60 px for the number, 210 px for the time, 38 px for
 * every bit column.
 */
public class TsLogColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 7015512880402381917L;

	protected int count = 0;

	@Override
	public void addColumn(TableColumn tc) {
		switch (count) {
		case 0:
			tc.setMinWidth(60);
			tc.setMaxWidth(60);
			break;
		case 1:
			tc.setMinWidth(210);
			tc.setMaxWidth(210);
			break;
		default:
			// Every bit column has a fixed width of 38 px, since min equals max.
			tc.setMinWidth(38);
			tc.setMaxWidth(38);
			break;
		}
		count++;
		super.addColumn(tc);
	}
}
