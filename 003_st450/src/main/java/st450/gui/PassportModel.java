package st450.gui;

import javax.swing.table.DefaultTableModel;

import st450.protocol.ST450Packet;

/**
 * Controllers found: one ST450Packet (a passport reply) per row; every column returns it and the
 * renderer picks the field.
 */
public class PassportModel extends DefaultTableModel {

	private static final long serialVersionUID = -6410377010286392740L;

	public static final int C_ADDRESS = 0;
	public static final int C_SERIAL = 1;
	public static final int C_MODEL = 2;
	public static final int C_VERSION = 3;

	private static final String[] HEADERS = { "Адрес", "Серийный номер", "Модель", "Версия" };

	@Override
	public String getColumnName(int col) {
		return HEADERS[col];
	}

	@Override
	public Class getColumnClass(int col) {
		// Every column reports ST450Packet, so a renderer registered for that class draws them
		// all.
		return ST450Packet.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Rows hold the packet in column 0, and every column hands back that packet so the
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
