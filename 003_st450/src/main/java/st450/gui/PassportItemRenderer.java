package st450.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import st.office.utils.Colors;

import st450.protocol.ST450Packet;
import st450.protocol.data.Passport;

/**
 * Renders the passport fields of the ST450Packet held in column 0 of the row.
 */
public class PassportItemRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -2606218780843930364L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Every column of PassportModel returns the same packet, so reading column 0 gives the
		// packet whatever the column order.
		ST450Packet packet = (ST450Packet) table.getValueAt(row, 0);
		String text = "";
		if (packet != null) {
			// A reply that does not carry a Passport still shows its address; the other fields
			// stay blank.
			Passport p = packet.getData() instanceof Passport ? (Passport) packet.getData() : null;
			switch (column) {
			case PassportModel.C_ADDRESS:
				text = packet.getHostAddress();
				break;
			case PassportModel.C_SERIAL:
				text = p != null ? p.getSerial() : "";
				break;
			case PassportModel.C_MODEL:
				text = p != null ? p.getModel() : "";
				break;
			case PassportModel.C_VERSION:
				text = p != null ? p.getVersion() : "";
				break;
			}
		}
		setText(text);
		// Selected rows keep the selection background set by super; the others alternate stripes.
		if (!isSelected) {
			Color bg = row % 2 == 0 ? table.getBackground() : Colors.chHARMONIOUS_BLUE;
			setBackground(bg);
		}
		return this;
	}
}
