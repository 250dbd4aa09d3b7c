/*
 * Read-only table model with a number column, a time column and one "ТС" column for each count.
 * Every cell returns the row's column-0 object, declared as TsuTc, so renderers get the whole row
 * object together with the column index.
 */
package st450.iec104;

import javax.swing.table.DefaultTableModel;

public class TcModel extends DefaultTableModel {

	public static final int C_N = 0;
	public static final int C_TIME = 1;

	private final String[] headers;

	private static final long serialVersionUID = 7479011042192902785L;

	public TcModel(int tcCount) {
		// For example, tcCount 3 gives 5 headers: "№", "Время", "ТС1", "ТС2" and "ТС3".
		headers = new String[tcCount + 2];
		headers[C_N] = "№";
		headers[C_TIME] = "Время";
		for (int i = 2; i < headers.length; i++) {
			headers[i] = "ТС" + (i - 1);
		}
	}

	@Override
	public String getColumnName(int col) {
		return headers[col];
	}

	@Override
	public Class getColumnClass(int col) {
		return TsuTc.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return super.getValueAt(row, 0);
	}

	@Override
	public int getColumnCount() {
		return headers.length;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
