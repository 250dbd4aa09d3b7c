package st.tests.report;

import javax.swing.table.DefaultTableModel;

/**
 * The test report table: one column of TestReportItem lines.
 */
public class TestReportModel extends DefaultTableModel
{
	public TestReportModel()
	{
		// One column, and no rows until items are added.
		super(new Object[] { "Отчет" }, 0);
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// The report is read-only in the table.
		return false;
	}
}
