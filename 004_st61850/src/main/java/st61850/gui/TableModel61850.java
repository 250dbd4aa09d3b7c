/*
 * Read-only table model with six fixed headers, in which every cell returns the object stored in
 * column 0 of its row, declared as Node61850.
 */
package st61850.gui;

import javax.swing.table.DefaultTableModel;

import st61850.gui.nodes.Node61850;

public class TableModel61850 extends DefaultTableModel
{
	private static final String[] HADERS = { "Имя", "MT", "FC", "Тип", "Значение", "Связной адрес" };

	@Override
	public String getColumnName( int col )
	{
		return HADERS[ col ];
	}

	 @Override
	 public Class getColumnClass( int col )
	 {
		 return Node61850.class;
	 }

	 @Override
	 public Object getValueAt( int row, int column )
	 {
		 // The column index is ignored, so all cells in a row share one node.
		 return super.getValueAt( row, 0 );
	 }

	 @Override
	public int getColumnCount( )
	{
		return HADERS.length;
	}

	 @Override
	 public boolean isCellEditable( int row, int column )
	 {
		 return false;
	 }
}
