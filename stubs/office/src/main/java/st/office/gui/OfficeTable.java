// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.gui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** Table of the toolkit: a JTable that fills its viewport. */
public class OfficeTable extends JTable {

	public OfficeTable(TableModel model, TableColumnModel columns) {
		super(model, columns);
		// the column models of the callers set widths only: the columns come from the model
		setAutoCreateColumnsFromModel(true);
		setFillsViewportHeight(true);
	}
}
