package st450.gui.arc;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import st.office.utils.Colors;

import st450.protocol.data.ModuleArchive;

/**
 * Renders the fields of the LogArchRecord held in column 0 of the row.
 */
public class LogItemRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5209531006339780906L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ModuleArchive.LogArchRecord r = (ModuleArchive.LogArchRecord) table.getValueAt(row, 0);
		String text = "";
		// The renderer component is reused for every cell, so the alignment is reset on each call.
		// Otherwise a RIGHT from the number column would carry over to other cells.
		setHorizontalAlignment(SwingConstants.LEFT);
		if (r != null) {
			switch (column) {
			case LogModel.C_SQN:
				text = "" + r.getSqn();
				setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			case LogModel.C_TIME:
				// A record without a timestamp shows an empty time cell.
				text = r.getTs() != null ? r.getTs().getTimeStr() : "";
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case LogModel.C_EVENT:
				// The event column shows the name ModuleArchive gives the record's event type.
				text = ModuleArchive.getEventName(r.getEventType());
				break;
			case LogModel.C_DATA:
				text = r.getData();
				break;
			}
		}
		setText(text);
		// A selected row keeps the selection background that super set.
		if (!isSelected) {
			Color bg = row % 2 == 0 ? table.getBackground() : Colors.chHARMONIOUS_BLUE;
			setBackground(bg);
		}
		return this;
	}
}
