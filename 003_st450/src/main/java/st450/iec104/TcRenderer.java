/*
 * Draws every cell of the telesignal table from the TsuTc snapshot held in column 0 of that row,
 * not from the cell's own value. Unselected rows alternate between the table background on even
 * rows and a blue shade on odd rows, and a state cell that is on turns green with an x.
 */
package st450.iec104;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import st.office.utils.Colors;
import st.utils.common.TimeUtils;

public class TcRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = -6142292027983690799L;

	public TcRenderer()
	{
		setOpaque( true );
		setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );
	}

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		// Each cell reads its row through column 0, so all columns render from the same snapshot,
		// and a null there blanks the cell.
		TsuTc obj = (TsuTc) table.getValueAt( row, 0 );
		Color bg = isSelected ? table.getSelectionBackground() : (row % 2 == 0 ? table.getBackground() : Colors.chHARMONIOUS_BLUE);
		Color fg = isSelected ? table.getSelectionForeground() : table.getForeground();

		if( obj != null )
		{
			switch( column )
			{
				case TcModel.C_N:
					setText( "" + obj.getNumber() );
					setHorizontalAlignment( SwingConstants.RIGHT );
					break;

				case TcModel.C_TIME:
					setText( TimeUtils.formatTime( obj.getDate(), false ) );
					setIcon( null );
					setHorizontalAlignment( SwingConstants.CENTER );
					break;

				default:
					// State columns start at index 2, so column 5 shows state 3.
					boolean on = obj.getStateAt( column - 2 );
					setText( on ? "x" : "" );
					bg = on ? Colors.clLimeGreen : bg;
					setHorizontalAlignment( SwingConstants.CENTER );
					setIcon( null );
					break;
			}
		}
		else
		{
			setText( "" );
			setIcon( null );
		}

		setBackground( bg );
		setForeground( fg );

		return this;
	}
}
