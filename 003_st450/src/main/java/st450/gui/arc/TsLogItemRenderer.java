package st450.gui.arc;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import st.office.utils.Colors;

import st450.protocol.data.ModuleArchive;
import st450.utils.Common;

/**
 * Renders the TsArchRecord held in column 0 of the row; a bit column shows the legend's icon for
 * the bit's state and change (ON, OFF, OFF->ON, ON->OFF) with 1/0 beside it.
 */
public class TsLogItemRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -3302604040519420823L;

	private static final ImageIcon ON = Common.getIcon("on.png");
	private static final ImageIcon OFF = Common.getIcon("off.png");
	private static final ImageIcon OFF_ON = Common.getIcon("off-on.png");
	private static final ImageIcon ON_OFF = Common.getIcon("on-off.png");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ModuleArchive.TsArchRecord r = (ModuleArchive.TsArchRecord) table.getValueAt(row, 0);
		String text = "";
		ImageIcon icon = null;
		// The background is worked out up front, because setBackground below always runs and would
		// otherwise cover the selection.
		Color bg = isSelected ? table.getSelectionBackground() : (row % 2 == 0 ? table.getBackground() : Colors.chHARMONIOUS_BLUE);
		// The renderer component is reused for every cell, so the alignment is reset to centre on
		// each call.
		setHorizontalAlignment(SwingConstants.CENTER);
		if (r != null) {
			switch (column) {
			case TsLogModel.C_SQN:
				text = "" + r.getSqn();
				setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			case TsLogModel.C_TIME:
				text = r.getTs().getTimeStr();
				break;
			default:
				// The model maps a view column to its bit, so column numbers and bit numbers may
				// differ.
				int bit = ((TsLogModel) table.getModel()).getBit(column);
				// For example, with bit 3 and state 0b1000 the bit is on. If changed also has
				// 0b1000, the cell shows OFF_ON and "1".
				boolean on = (r.getState() & (1 << bit)) != 0;
				boolean changed = (r.getChanged() & (1 << bit)) != 0;
				icon = changed ? (on ? OFF_ON : ON_OFF) : (on ? ON : OFF);
				text = on ? "1" : "0";
				if (changed && !isSelected)
					bg = Colors.clBisque;
				break;
			}
		}
		setText(text);
		// Setting the icon every call clears an icon left over from a bit cell when the number or
		// time cell is drawn.
		setIcon(icon);
		setBackground(bg);
		return this;
	}
}
