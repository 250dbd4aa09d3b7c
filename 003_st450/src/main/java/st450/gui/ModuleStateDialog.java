/*
 * Shows one ModuleState snapshot in a dialog: an HTML table inside a single JLabel, then a
 * separator and a close button. The constructor calls createComponents, which gets the markup from
 * getHtmlContent. That method formats each field through valueToBitMask, vstr, colorToHexString
 * and getTuStateAsString, and the panel is then packed and the dialog centred. The markup is built
 * once, in the constructor, so showing a newer snapshot needs a new dialog.
 */
package st450.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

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

import st450.protocol.data.ModuleState;
import st450.utils.Common;

/**
 * 
 * Модальный диалог просмотра статистики контроллера
 */
public class ModuleStateDialog extends OfficeDialog {

	private static final long serialVersionUID = -4023832066799714272L;

	private static final ImageIcon ICON = Common.getIcon("32/Box-Open.png");

	/**
	 * createCommands attaches the dispose listener to this button, and the constructor reaches
	 * createCommands once through createComponents.
	 */
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Закрыть ");

	/**
	 * Конструктор
	 * 
	 * @param parent
	 *            родительское окно
	 * @param moduleState
	 *            статистика
	 */
	public ModuleStateDialog(JFrame parent, ModuleState moduleState) {
		super(parent, "Статистика контроллера", ICON, true);
		createComponents(moduleState);
		OfficeUtils.center(this);
	}

	/**
	 * Left-pads the binary form of value with '0' up to len digits, or keeps only its lowest len
	 * digits. For example, value 5 with len 8 gives "00000101", and value 0x1FF with len 4 gives
	 * "1111". A negative value starts as 32 binary digits, so only its low len bits survive.
	 */
	private static String valueToBitMask(int value, int len) {
		String foo = Integer.toBinaryString(value);
		if (len < foo.length()) {
			return foo.substring(foo.length() - len);
		} else if (len > foo.length()) {
			char[] fill = new char[len - foo.length()];
			Arrays.fill(fill, '0');
			return new String(fill) + foo;
		} else {
			return foo;
		}
	}

	/**
	 * Rows use colour in two ways: the header row has the hbg background and each value cell has
	 * vbg. Optional rows appear only when their counts or fields are set, so the table height
	 * depends on the snapshot.
	 */
	private String getHtmlContent(ModuleState moduleState) {
		StringBuilder sb = new StringBuilder("<html><center>");
		Color hbg = Colors.clBisque;
		final Color vbg = Colors.chHARMONIOUS_YELLOW_L;
		sb.append("<tr><td><table width='100%' border=0 cellpadding=2 cellspacing=2>");
		sb.append("<tr bgcolor='" + colorToHexString(hbg) + "'><th colspan=2>Состояние контроллера</th></tr>");
		// Each ':' in the decoded status text becomes a line break, so a status with several parts
		// stacks inside one cell.
		sb.append("<tr><td>Аппаратное состояние:</td><td align='center' bgcolor='" + colorToHexString(vbg) + "'>"
				+ ModuleState.getHwStat(moduleState.getHw()).replace(":", "<br>") + "</td></tr>");
		sb.append("<tr><td>Программное состояние:</td><td align='center' bgcolor='" + colorToHexString(vbg) + "'>"
				+ ModuleState.getSwStat(moduleState.getSw()).replace(":", "<br>") + "</td></tr>");
		sb.append("<tr><td colspan=2><hr></td></tr>");
		// The raw, filtered and displayed TS rows all take getTsCount as their width, so their bit
		// columns line up and can be compared digit by digit.
		sb.append("<tr><td>Состояние ТС:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + valueToBitMask(moduleState.getTsRaw(), moduleState.getTsCount()) + "</td></tr>");
		sb.append("<tr><td>Состояние ТС (фильтр):</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + valueToBitMask(moduleState.getTsfiltr(), moduleState.getTsCount()) + "</td></tr>");
		sb.append("<tr><td>Отображение ТС:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + valueToBitMask(moduleState.getLed(), moduleState.getTsCount()) + "</td></tr>");
		sb.append("<tr><td>Количество ошибок I2C:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleState.getI2cErr()) + "</td></tr>");
		sb.append("<tr><td>Количество датчиков температуры:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(moduleState.getTempCount()) + "</td></tr>");
		if (moduleState.getTempCount() > 0) {
			// Each sensor index reads from four arrays: getTemprScaled, getTemprScale, getTempr
			// and getTemprValid. Each of them must hold at least getTempCount entries.
			for (int i = 0; i < moduleState.getTempCount(); i++) {
				sb.append("<tr><td colspan=2><hr></td></tr>");
				float ts = moduleState.getTemprScaled()[i];
				float tc = moduleState.getTemprScale()[i];
				sb.append("<tr><td>Показания (датчик " + (i + 1) + "):</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + moduleState.getTempr()[i] + (moduleState.getTemprValid()[i] ? "" : " (не достоверна)") + "</td></tr>");
				// A scale of zero means no conversion factor has been loaded, so a hint row takes
				// the place of the degree value. The cast on the scaled value truncates, e.g. 23.9
				// is shown as 23.
				if (tc != 0) {
					sb.append("<tr><td>Коэффициент пр. (датчик " + (i + 1) + "):</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + tc + "</td></tr>");
					sb.append("<tr><td>Температура (датчик " + (i + 1) + "):</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + (int) ts + "</td></tr>");
				} else {
					sb.append("<tr><td colspan=2 align='center'><small>Для получениия измерений температуры в градусах<br>необходимо прочитать конфинурацию контроллера.<br>Меню \"Конфигурация-&gt;контроллера\"</td></tr>");
				}
			}
		}
		// Task names are looked up from 1, so the first entry of the state array is shown under
		// task number 1.
		if (moduleState.getTaskState().length > 0) {
			int[] taskStates = moduleState.getTaskState();
			sb.append("<tr><td colspan=2><hr></td></tr>");
			for (int i = 0; i < taskStates.length; i++) {
				sb.append("<tr><td>Процесс (" + ModuleState.getTaskName(i + 1) + "):</td><td align='center' bgcolor='" + colorToHexString(vbg) + "'>" + ModuleState.decodeTaskState(taskStates[i]) + "</td></tr>");
			}
		}
		// The start time, start SQN and TU output rows appear only when a start time is present.
		// The TU row also needs getTuCount above zero.
		if (moduleState.getStartTime() != null) {
			sb.append("<tr><td>Время запуска контроллера:</td><td align='center' bgcolor='" + colorToHexString(vbg) + "'>" + ModuleState.decodeDatTim(moduleState.getStartTime()) + "</td></tr>");
			sb.append("<tr><td>SQN запуска контроллера:</td><td align='center' bgcolor='" + colorToHexString(vbg) + "'>" + moduleState.getStartSqn() + "</td></tr>");
			if (moduleState.getTuCount() > 0) {
				sb.append("<tr><td>Состояние выходов ТУ:</td><td align='center' bgcolor='" + colorToHexString(vbg) + "'>" + getTuStateAsString(moduleState.getTuState()) + "</td></tr>");
			}
		}
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Cтроковое представление состояния выходов ТУ
	 * 
	 * @param tuState
	 *            битовая маска состояния выходов ТУ
	 * @return состояние выходов ТУ в виде строки, по строке на каждый из четырёх выходов, например:
	 *         [ВКЛ][ВЫКЛ][БАПВ][РАЗР] где серым цветом обозначены признаки, не установленные в маске.
	 */
	private static String getTuStateAsString(long tuState) {
		// The mask holds four 3-bit fields, one per output, in bits 0-2, 3-5, 6-8 and 9-11. Within
		// a field, bits 1, 2 and 4 mark ВКЛ, ВЫКЛ and БАПВ. Bits 15, 14, 13 and 12 are the РАЗР
		// flags for outputs one to four. For example, 0x126 gives fields 6, 4, 4 and 0 and no РАЗР
		// flags.
		long[] msk = new long[] { 7L & tuState, (0x38L & tuState) >> 3, (0x1c0L & tuState) >> 6, (0xe00L & tuState) >> 9 };
		boolean[] en = new boolean[] { (tuState & 0x8000) != 0, (tuState & 0x4000) != 0, (tuState & 0x2000) != 0, (tuState & 0x1000) != 0 };
		boolean[][] st = new boolean[][] { { (msk[0] & 1) != 0, (msk[0] & 2) != 0, (msk[0] & 4) != 0 }, { (msk[1] & 1) != 0, (msk[1] & 2) != 0, (msk[1] & 4) != 0 }, { (msk[2] & 1) != 0, (msk[2] & 2) != 0, (msk[2] & 4) != 0 }, { (msk[3] & 1) != 0, (msk[3] & 2) != 0, (msk[3] & 4) != 0 } };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < st.length; i++) {
			if (!st[i][0]) {
				sb.append("[<font color='gray'>ВКЛ</font>]");
			} else {
				sb.append("[ВКЛ]");
			}
			if (!st[i][1]) {
				sb.append("[<font color='gray'>ВЫКЛ</font>]");
			} else {
				sb.append("[ВЫКЛ]");
			}
			if (!st[i][2]) {
				sb.append("[<font color='gray'>БАПВ</font>]");
			} else {
				sb.append("[БАПВ]");
			}
			if (!en[i]) {
				sb.append("[<font color='gray'>РАЗР</font>]");
			} else {
				sb.append("[РАЗР]");
			}
			sb.append("<br>\n");
		}
		return sb.toString();
	}

	/**
	 * Prints the decoding of 0x126. Per the trace above, the first line has only ВЫКЛ and БАПВ in
	 * plain text, the next two lines only БАПВ, and the last line is all grey.
	 */
	public static void main(String... args) {
		System.out.println(getTuStateAsString(0x126));
	}

	private static String colorToHexString(Color color) {
		// Writes the RGB components as two uppercase hex digits each, e.g. red 255, green 0, blue
		// 16 gives "#FF0010". Alpha is dropped.
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Any int needs at most 11 characters, so the formatted field is always exactly 32 characters
	 * before the spaces are replaced.
	 */
	private static String vstr(int value) {
		// Right-aligns the number in a 32-character field and turns the padding into &nbsp; so
		// HTML does not collapse it.
		return String.format("%32d", value).replace(" ", "&nbsp;");
	}

	/**
	 * The HTML label, the separator and the command box are added in that order in one
	 * GridBagLayout panel, all sharing one set of insets and padding.
	 */
	private void createComponents(ModuleState moduleState) {

		OfficePanel p = new OfficePanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;

		p.setBorder(new EmptyBorder(8, 8, 8, 8));

		p.add(new JLabel(getHtmlContent(moduleState)), OfficeUtils.bc(gbc, 0, 0, 1, 1, 1, 0));
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, 1, 1, 1, 1, 0));

		p.add(createCommands(), OfficeUtils.bc(gbc, 0, 2, 2, 1, 1.0, 0.0));

		setContentPane(p);
		// The size is fixed from the label's rendered HTML by pack and then locked, so a longer
		// table makes a bigger dialog instead of a scrollable one.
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
		// Closing only disposes the dialog; nothing is returned to the caller.
		cmdCancel.addActionListener(ae -> dispose());
		return box;
	}
}
