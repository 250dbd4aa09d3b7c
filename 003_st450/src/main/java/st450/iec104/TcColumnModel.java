/*
 * Fixes each column's width by the order columns are added: the first is 80 px, the second 120 px,
 * and every later one 38 px.
 */
package st450.iec104;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class TcColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 6199159789020376074L;

	/**
	 * Counts columns added so far and is never reset, so removing and re-adding columns keeps the
	 * narrow width.
	 */
	protected int count = 0;

	@Override
	public void addColumn(TableColumn tc) {
		switch (count) {
		case 0:
			tc.setMinWidth(80);
			tc.setMaxWidth(80);
			break;
		case 1:
			tc.setMinWidth(120);
			tc.setMaxWidth(120);
			break;
		default:
			tc.setMinWidth(38);
			tc.setMaxWidth(38);
			break;
		}
		count++;
		super.addColumn(tc);
	}

}
