/*
 * Shows one ModuleStatistics snapshot in a dialog: an HTML table of counters in a JLabel, then a
 * separator and a close button. The constructor builds the components through createComponents,
 * which takes its markup from getHtmlContent. The dialog is then packed to that content and
 * centred. Layout, colours and closing work the same way as in ModuleStateDialog.
 */
package st450.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;

import st450.protocol.data.ModuleStatistics;
import st450.utils.Common;

/**
 * 
 * Модальный диалог просмотра статистики контроллера
 */
public class ModuleStatisticsDialog extends OfficeDialog {

	private static final long serialVersionUID = -4023832066799714272L;

	private static final ImageIcon ICON = Common.getIcon("32/Box-Open.png");

	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Закрыть ");

	/**
	 * Конструктор
	 * 
	 * @param parent
	 *            родительское окно
	 * @param moduleStatistics
	 *            статистика
	 */
	public ModuleStatisticsDialog(JFrame parent, ModuleStatistics moduleStatistics) {
		super(parent, "Статистика контроллера", ICON, true);
		createComponents(moduleStatistics);
		OfficeUtils.center(this);
	}

	/**
	 * Every value cell goes through vstr, so the counters line up as right-aligned numbers. The
	 * table has header and value colours like the state dialog.
	 */
	private String getHtmlContent(ModuleStatistics moduleStatistics) {
		StringBuilder sb = new StringBuilder("<html><center>");
		Color hbg = Colors.clBisque;
		final Color vbg = Colors.chHARMONIOUS_YELLOW_L;
		sb.append("<tr><td><table width='100%' border=0 cellpadding=2 cellspacing=2>");
		sb.append("<tr bgcolor='" + colorToHexString(hbg) + "'><th colspan=2>Статистика а</th></tr>");
		sb.append("<tr><td>Количество перезагрузок контроллера:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleStatistics.getHwRebootCount()) + "</td></tr>");
		// The МЭК101 channel count is shown only when getRsCount reports at least one serial
		// channel. Both МЭК104 rows are always shown.
		if (moduleStatistics.getRsCount() > 0) {
			sb.append("<tr><td>Количество отрытых каналов МЭК101:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleStatistics.getOpened101channelsCount1()) + "</td></tr>");
		}
		sb.append("<tr><td>Количество отрытых каналов МЭК104 (1):</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleStatistics.getOpened104channelsCount1()) + "</td></tr>");
		sb.append("<tr><td>Количество отрытых каналов МЭК104 (2):</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleStatistics.getOpened104channelsCount2()) + "</td></tr>");
		// The failed and successful TU counters appear only when the module reports TU outputs,
		// i.e. getTuCount above zero.
		if (moduleStatistics.getTuCount() > 0) {
			sb.append("<tr><td>Количество ошибочных ТУ:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleStatistics.getTuFailedCount()) + "</td></tr>");
			sb.append("<tr><td>Количество удачных ТУ:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleStatistics.getTuSuccessCount()) + "</td></tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}

	private static String colorToHexString(Color color) {
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * For example, 42 becomes fourteen &nbsp; entities followed by "42". Any int fits, so the
	 * padding is never cut off.
	 */
	private static String vstr(int value) {
		// Pads to 16 characters with &nbsp;, half the width used in ModuleStateDialog.
		return String.format("%16d", value).replace(" ", "&nbsp;");
	}

	/**
	 * The layout matches ModuleStateDialog: label, separator and command box are added in that
	 * order with shared insets and padding.
	 */
	private void createComponents(ModuleStatistics moduleStatistics) {

		OfficePanel p = new OfficePanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;

		p.setBorder(new EmptyBorder(8, 8, 8, 8));

		p.add(new JLabel(getHtmlContent(moduleStatistics)), OfficeUtils.bc(gbc, 0, 0, 1, 1, 1, 0));
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, 1, 1, 1, 1, 0));

		p.add(createCommands(), OfficeUtils.bc(gbc, 0, 2, 2, 1, 1.0, 0.0));

		setContentPane(p);
		// The dialog is packed to the rendered table and then cannot be resized, so its size
		// depends on which optional rows were included.
		pack();
		setResizable(false);
	}

	/**
	 * Создать комманды
	 * 
	 * @return компонент с комманлами
	 */
	private JComponent createCommands() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdCancel);
		// The listener is added only when createCommands runs, which happens once per dialog.
		cmdCancel.addActionListener(ae -> dispose());
		return box;
	}

}
