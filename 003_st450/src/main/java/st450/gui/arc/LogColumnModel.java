package st450.gui.arc;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Fixes the widths of the number and time columns; event and data share the rest.
 */
public class LogColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = -4216590713316658848L;

	protected int count = 0;

	@Override
	public void addColumn(TableColumn tc) {
		// Widths go by insertion order. The number column is fixed at 60 px and the time column at
		// 210 px, since min equals max. The event column prefers 200 px and every later column 360
		// px.
		switch (count) {
		case 0:
			tc.setMinWidth(60);
			tc.setMaxWidth(60);
			break;
		case 1:
			tc.setMinWidth(210);
			tc.setMaxWidth(210);
			break;
		case 2:
			tc.setPreferredWidth(200);
			break;
		default:
			tc.setPreferredWidth(360);
			break;
		}
		count++;
		super.addColumn(tc);
	}
}
