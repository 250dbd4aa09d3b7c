/*
 * Shows a read-only dialog of channel statistics for up to three statistics objects. They are
 * drawn as one HTML label above a separator and a single close button. The constructor passes the
 * three objects to createComponents, which asks getHtmlContent for the markup and lays out the
 * panel. getHtmlContent uses colorToHexString for cell backgrounds and vstr for padded numbers.
 * Any argument may be null, which drops its section. The values are read once, when the dialog is
 * built, and nothing in this class refreshes them later.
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
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;

import st450.protocol.data.ChannelStatistics100;
import st450.protocol.data.ChannelStatistics101;
import st450.protocol.data.ChannelStatistics104;
import st450.utils.Common;

public class ChannelStatisticsDialog extends OfficeDialog {
	private static final long serialVersionUID = -4023832066799714272L;
	/**
	 * Static, so one icon is shared by every instance; it is passed to the superclass constructor
	 * as the dialog's icon.
	 */
	private static final ImageIcon ICON = Common.getIcon("32/Box-Open.png");
	/**
	 * Created together with the dialog but wired up only in createCommands, which adds the
	 * listener that disposes the dialog.
	 */
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Закрыть ");


	/**
	 * Any of the three statistics objects may be null; getHtmlContent then leaves that object's
	 * section out of the label.
	 */
	public ChannelStatisticsDialog(JFrame parent, ChannelStatistics100 c100, ChannelStatistics101 c101, ChannelStatistics104 c104) {
		super(parent, "Статистика каналов", ICON, true);
		createComponents(c100, c101, c104);
		// Centering comes after createComponents, which packs the dialog, so the size used for
		// positioning is already the final one.
		OfficeUtils.center(this);
	}

	/**
	 * Builds the label text as one HTML string; Swing renders JLabel text that starts with <html>
	 * as HTML. Each non-null argument appends its own inner table, wrapped in a row of one outer
	 * table, in the order 100, 101, 104. Header rows use the hbg colour and value cells the vbg
	 * colour. Every number goes through vstr, so all values have the same width.
	 */
	private String getHtmlContent(ChannelStatistics100 c100, ChannelStatistics101 c101, ChannelStatistics104 c104) {
		StringBuilder sb = new StringBuilder("<html><center>");
		Color hbg = Colors.clBisque;
		Color vbg = Colors.chHARMONIOUS_YELLOW_L;
		sb.append("<table width='100%' border=0 cellpadding=2 cellspacing=2>");
		// Single-value layout: a two-column table of label and value, with the header cell
		// spanning both columns.
		if (c100 != null) {
			sb.append("<tr><td><table width='100%' border=0 cellpadding=2 cellspacing=2>");
			sb.append("<tr bgcolor='" + colorToHexString(hbg) + "'><th colspan=2>Статистика каналов</th></tr>");
			// A boolean is shown as one of two fixed words rather than as a number, so it does not
			// go through vstr.
			sb.append("<tr><td>Наличие&nbsp;открытых каналов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + (c100.isChannelOpened() ? "ЕСТЬ" : "НЕТ") + "</td></tr>");
			sb.append("<tr><td>Кол-во&nbsp;подключений&nbsp;к&nbsp;шлюзу&nbsp;канала&nbsp;(1)</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c100.getGwConnectionsSinceReset1()) + "</td></tr>");
			sb.append("<tr><td>Кол-во&nbsp;подключений&nbsp;к&nbsp;шлюзу&nbsp;канала&nbsp;(2)</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c100.getGwConnectionsSinceReset2()) + "</td></tr>");
			sb.append("<tr><td>Трафик&nbsp;приема:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c100.getInputTraffic()) + "</td></tr>");
			sb.append("<tr><td>Трафик&nbsp;передачи:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c100.getOutputTraffic()) + "</td></tr>");
			sb.append("</td></tr></table>");
		}
		if (c101 != null) {
			sb.append("<tr><td><table width='100%' border=0 cellpadding=2 cellspacing=2>");
			sb.append("<tr bgcolor='" + colorToHexString(hbg) + "'><th colspan=2>Статистика канала МЭК-101</th></tr>");
			sb.append("<tr><td>Количество&nbsp;открытых&nbsp;каналов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getOpenedChannelsCount()) + "</td></tr>");
			sb.append("<tr><td>Трафик&nbsp;приема:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getInputTraffic()) + "</td></tr>");
			sb.append("<tr><td>Трафик&nbsp;передачи:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getOutputTraffic()) + "</td></tr>");
			sb.append("<tr><td>Текущая&nbsp;запись&nbsp;архива:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getTsArchReadRecordPosition()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;добавленных&nbsp;записей:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getTsArchRecordsAddedCount()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;сформированных&nbsp;записей:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getTsArchRecordsPassedCount()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;пакетов&nbsp;с&nbsp;неверным&nbsp;адресом&nbsp;АСДУ:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getBadAddress()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;пакетов&nbsp;с&nbsp;неверной&nbsp;контрольной суммой:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getBadCheckSum()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;пакетов&nbsp;с&nbsp;неверным&nbsp;заголовком:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getBadHeader()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;разорванных&nbsp;пакетов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getBrokenPackets()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;фрагментированных&nbsp;пакетов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getFragmentCount()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;полученных&nbsp;пакетов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getReceivedCount()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;отвеченных&nbsp;пакетов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c101.getRespondedCount()) + "</td></tr>");
			sb.append("</td></tr></table>");
		}
		// Unlike the other sections, this table has three columns. They hold the row label, then
		// the values from the getters ending in 1 and in 2, under the header cells 1 and 2.
		if (c104 != null) {
			sb.append("<tr><td><table width='100%' border=0 cellpadding=2 cellspacing=2>");
			sb.append("<tr bgcolor='" + colorToHexString(hbg) + "'><th>Статистика канала МЭК-104</th>");
			sb.append("<th>1</th><th>2</th></tr>");
			sb.append("<tr><td>Количество&nbsp;открытых&nbsp;каналов:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getOpenedChannelsCount1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getOpenedChannelsCount2()) + "</td></tr>");
			sb.append("<tr><td>Трафик&nbsp;приема:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getInputTraffic1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getInputTraffic2()) + "</td></tr>");
			sb.append("<tr><td>Трафик&nbsp;передачи:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getOutputTraffic1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getOutputTraffic2()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;архивных&nbsp;записей:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getTsArchReadRecordPosition1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getTsArchReadRecordPosition2()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;добавленных&nbsp;записей:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getTsArchRecordsAddedCount1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getTsArchRecordsAddedCount2()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;пропущенных&nbsp;записей:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getTsArchRecordsPassedCount1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getTsArchRecordsPassedCount2()) + "</td></tr>");
			sb.append("<tr><td>Количество&nbsp;запросов&nbsp;с&nbsp;неверным&nbsp;адресом&nbsp;АСДУ:</td><td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getReqWithBadAsduAddress1()) + "</td>");
			sb.append("<td align='right' bgcolor='" + colorToHexString(vbg) + "'>" + vstr(c104.getReqWithBadAsduAddress2()) + "</td></tr>");
			sb.append("</td></tr></table>");
			sb.append("</table>");
		}
		// With all three arguments null the result holds only the opening html, center and table
		// tags, so the label shows no rows.
		return sb.toString();
	}

	/**
	 * Formats only the red, green and blue parts, as two upper-case hex digits each, and ignores
	 * alpha. For example red 255, green 0, blue 16 gives #FF0010, the form an HTML bgcolor
	 * attribute takes.
	 */
	private static String colorToHexString(Color c) {
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}

	// right-aligned value padded to 16 characters with non-breaking spaces
	private static String vstr(int v) {
		// HTML collapses ordinary spaces, so the padding would disappear without the &nbsp;
		// replacement. For example, 42 becomes fourteen &nbsp; followed by 42. An int is at most
		// 11 characters, so every value gets some padding and the column widths stay the same.
		return String.format("%16d", v).replace(" ", "&nbsp;");
	}

	private void createComponents(ChannelStatistics100 c100, ChannelStatistics101 c101, ChannelStatistics104 c104) {
		// All three children are added with the one GridBagConstraints object, so the insets,
		// padding, anchor and fill set here apply to each of them; only the numbers passed
		// alongside it to OfficeUtils.bc differ per child.
		OfficePanel p = new OfficePanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;
		p.setBorder(new EmptyBorder(8, 8, 8, 8));
		// The HTML content is built here, once, and added first, followed by the separator and
		// then the button row.
		p.add(new JLabel(getHtmlContent(c100, c101, c104)), OfficeUtils.bc(gbc, 0, 0, 1, 1, 1.0, 0.0));
		p.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, 1, 1, 1, 1.0, 0.0));
		p.add(createCommands(), OfficeUtils.bc(gbc, 0, 2, 2, 1, 1.0, 0.0));
		this.setContentPane(p);
		// pack sizes the dialog to the preferred size of its children, which for the label follows
		// from the HTML content; setResizable(false) then keeps that size.
		this.pack();
		this.setResizable(false);
	}

	private JComponent createCommands() {
		Box box = Box.createHorizontalBox();
		// The glue takes up the free width in front of the button, so the button sits at the right
		// end of the row.
		box.add(Box.createHorizontalGlue());
		box.add(cmdCancel);
		// Closing only disposes the dialog; the dialog hands nothing back to its caller.
		cmdCancel.addActionListener(e -> dispose());
		return box;
	}
}
