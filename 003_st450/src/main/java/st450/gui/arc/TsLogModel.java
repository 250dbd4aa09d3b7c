package st450.gui.arc;

import javax.swing.table.DefaultTableModel;

import st450.protocol.data.ModuleArchive;

/**
 * TS archive of one group (1 TS, 2 hardware status, 3 logical status): one
 * ModuleArchive.TsArchRecord per row, columns number, time, then one per bit (tsCount TS, or the 16
 * status bits from the highest down, named as in the dialog's legends).
 */
public class TsLogModel extends DefaultTableModel {

	private static final long serialVersionUID = -1264506914046809519L;

	public static final int C_SQN = 0;
	public static final int C_TIME = 1;
	public static final int C_BITS = 2;

	private static final String[] HW_BITS = { "I2C", "CFG", "W5F", "RTC", "MSO", "EEP" };
	private static final String[] SW_BITS = { "4I1", "4I2", "1I1", "CFG", "TUB", "EEP", "LED", "RTC", "TSC", "ALT", "TIM" };

	private final String[] headers;
	private final int group;

	public TsLogModel(int group, int tsCount) {
		this.group = group;
		// The TS group has one column per TS; both status groups always have 16, one per status
		// bit.
		int bits = group == ModuleArchive.TS_LOG_GROUP_TS ? tsCount : 16;
		headers = new String[bits + C_BITS];
		headers[C_SQN] = "№";
		headers[C_TIME] = "Время";
		for (int i = C_BITS; i < headers.length; i++) {
			// TS headers count from 1 (column 2 is "ТС1"); status headers name the bit the column
			// shows.
			headers[i] = group == ModuleArchive.TS_LOG_GROUP_TS ? "ТС" + (i - 1) : bitName(getBit(i));
		}
	}

	private String bitName(int bit) {
		String[] names = group == ModuleArchive.TS_LOG_GROUP_HW ? HW_BITS : SW_BITS;
		// Bits past the name table show as "SPR", e.g. hardware bits 6 to 15.
		return bit < names.length ? names[bit] : "SPR";
	}

	/**
	 * The bit a column shows: TS from bit 0 up, status words from bit 15 down.
	 */
	public int getBit(int column) {
		// For a status group, column 2 gives bit 15 and column 17 gives bit 0.
		return group == ModuleArchive.TS_LOG_GROUP_TS ? column - C_BITS : 15 - (column - C_BITS);
	}

	@Override
	public String getColumnName(int col) {
		return headers[col];
	}

	@Override
	public Class getColumnClass(int col) {
		return ModuleArchive.TsArchRecord.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Every cell holds the row's whole record from column 0, matching the column class.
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
