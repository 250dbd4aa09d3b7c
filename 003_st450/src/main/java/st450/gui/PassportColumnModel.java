package st450.gui;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Preferred column widths of the controller list, by insertion order.
 */
public class PassportColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 2030540771950850497L;

	private static final int[] WIDTHS = { 110, 140, 200, 260 };

	protected int count = 0;

	@Override
	public void addColumn(TableColumn tc) {
		// Widths go by insertion order; any column past the fourth keeps its default width.
		if (count < WIDTHS.length)
			tc.setPreferredWidth(WIDTHS[count]);
		count++;
		super.addColumn(tc);
	}
}
