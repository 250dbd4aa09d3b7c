package st450.gui.arc;

import javax.swing.table.DefaultTableModel;

import st450.protocol.data.ModuleArchive;

/**
 * Log archive: one ModuleArchive.LogArchRecord per row; every column returns it and the renderer
 * picks the field.
 */
public class LogModel extends DefaultTableModel {

	private static final long serialVersionUID = 1817345402954466010L;

	public static final int C_SQN = 0;
	public static final int C_TIME = 1;
	public static final int C_EVENT = 2;
	public static final int C_DATA = 3;

	private static final String[] HEADERS = { "№", "Время", "Событие", "Данные" };

	@Override
	public String getColumnName(int col) {
		return HEADERS[col];
	}

	@Override
	public Class getColumnClass(int col) {
		// Every column reports the record class, so one renderer registered for it draws them all.
		return ModuleArchive.LogArchRecord.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Rows hold the record in column 0, and every column hands back that record so the
		// renderer can pick the field.
		return super.getValueAt(row, 0);
	}

	@Override
	public int getColumnCount() {
		// This count, HEADERS and the C_ constants must stay in step.
		return HEADERS.length;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
