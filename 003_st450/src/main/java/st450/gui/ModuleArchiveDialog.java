/*
 * Builds a dialog that shows a controller's event archives as tabs, one tab for each vector of
 * archives in the map. The constructor passes the map to createComponents, which fills a tab pane
 * through addTabs, adds a close button below it and packs the window. Archives of the TS type get
 * a nested pane that sorts their records into TS, hardware-state and logical-state tables, each
 * with an HTML legend. Other archive types get a flat log table with one row per record. All
 * tables are filled once, during construction.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeSimpleTabbedPane;
import st.office.gui.OfficeTable;
import st.office.utils.OfficeUtils;

import st450.gui.arc.LogColumnModel;
import st450.gui.arc.LogItemRenderer;
import st450.gui.arc.LogModel;
import st450.gui.arc.TsLogColumnModel;
import st450.gui.arc.TsLogItemRenderer;
import st450.gui.arc.TsLogModel;
import st450.protocol.data.ModuleArchive;
import st450.utils.Common;

/**********************************************************************************************/
// Диалог, отображающий архив событий контроллера
/**********************************************************************************************/
public class ModuleArchiveDialog extends OfficeDialog {

	private static final long serialVersionUID = -4023832066799714272L;

	/**
	 * Loaded once when the class loads and shared by every instance of the dialog.
	 */
	private static final ImageIcon ICON = Common.getIcon("32/Box-Open.png");
	
	//components
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Закрыть ");	
	
	// constructor
	public ModuleArchiveDialog(JFrame parent, ConcurrentHashMap<Integer, Vector<ModuleArchive>> archives, int tsCount) {
		// The window title and icon are fixed. The final true is passed to OfficeDialog's
		// constructor unchanged.
		super(parent, "Архив событий контроллера", ICON, true);
		// Builds the content before centring. The pack call at the end of createComponents sets
		// the size that OfficeUtils.center then uses.
		createComponents(archives, tsCount);
		OfficeUtils.center(this);
	}

	/**********************************************************************************************/
	// Конвертирует цвет в HTML строку
	/**********************************************************************************************/
	private static String colorToHexString(final Color c) {
	    // Each channel is written as two uppercase hex digits. For example, Color(255, 128, 0)
	    // gives "#FF8000".
	    return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}
	
	/**********************************************************************************************/
	// Создаем компоненты
	/**********************************************************************************************/
	private void createComponents(final ConcurrentHashMap<Integer, Vector<ModuleArchive>> archives, int tsCount) {				
		// All tabs are added before the panel is packed, so the preferred sizes of every table
		// decide the dialog size.
		final OfficeSimpleTabbedPane t = new OfficeSimpleTabbedPane();
		addTabs(t, archives, tsCount);
		
		final OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
		p.setBorder(new EmptyBorder(8, 8, 8, 8));
	
		p.add(t, BorderLayout.CENTER);
		p.add(createCommands(), BorderLayout.SOUTH);
		
		setContentPane(p);
		// The size is computed from the preferred sizes of the contents. The TS tables ask for ten
		// rows of height in createTsArchiveViewPanel.
		pack();
	}

	/**********************************************************************************************/
	// Создаем вкладки в списке данных архива в зависимости от его типа
	/**********************************************************************************************/
	private void addTabs(final OfficeSimpleTabbedPane t, final ConcurrentHashMap<Integer, Vector<ModuleArchive>> archives, int tsCount) {
		// Tabs appear in the order in which the ConcurrentHashMap yields its values, and that
		// order is not sorted by key.
		for (final Vector<ModuleArchive> aa : archives.values()) {
			for (final ModuleArchive a : aa) {
				// Empty archives are skipped. A vector whose archives all have zero records
				// produces no tab.
				if (a.getRecordCount() > 0) {
					// A null name means the type is not recognised. The loop then moves on to the
					// next archive in the same vector.
					String tn = ModuleArchive.getArchiveTypeName(a.getArchiveType());
					if (tn != null) {
						// тип 0 - архив ТС
						if (a.getArchiveType() == ModuleArchive.LOG_TS)				
							t.addTab(tn, createTsArchiveView(aa, tsCount));	
						else
							t.addTab(tn, createLogArchiveView(aa));						
						// Only the first archive that has records and a known name is checked. Its
						// type decides the view for the whole vector, so each vector yields at
						// most one tab.
						break;
					}
				}
			}
		}	
	}
	
	/**********************************************************************************************/
	// Просто отображем список с описанием событий
	/**********************************************************************************************/
	private JComponent createLogArchiveView(final Vector<ModuleArchive> ma) {
		final DefaultTableModel m;
		// The model is captured in m so that rows can be added after the table is built.
		final OfficeTable t = new OfficeTable(m = new LogModel(), new LogColumnModel());
		// Rows follow vector order and then record order. forEachOrdered keeps that order, so
		// archive 0 lists all its records before archive 1.
		ma.stream().
			map(a -> a.getRecords()).
		forEachOrdered(o -> {
			o.forEach(o1 -> {
				m.addRow(new Object[] { o1 });
			});
		});
		
		OfficeScrollPane jsp = new OfficeScrollPane(t);
		OfficeUtils.setupJTable(t);
		// JTable chooses renderers by column class, so this renderer only draws columns whose
		// reported class is LogArchRecord.
		t.setDefaultRenderer(ModuleArchive.LogArchRecord.class, new LogItemRenderer());
		
		return jsp;
	}
	
	/**********************************************************************************************/
	// Описание вида архива
	/**********************************************************************************************/
	private static String createInfoString() {
		// The legend is HTML so that the JLabel can lay out a table containing images.
		StringBuilder sb = new StringBuilder("<html><table width='100%' border=0>");
		sb.append("<tr><th colspan=4 align='left'>Описание отображения состояния ТС/HW/SW</th></tr>");
		sb.append("<tr>");
			// getResource returns a URL, and its string form becomes the img source. If an image
			// is not found, the source becomes the text "null".
			sb.append("<td>&nbsp<img src='" + ModuleArchiveDialog.class.getResource("/st450/images/on.png") + "'>&nbsp;</td><td>" + "Значение бита ON не изменилось" + "</td>");
			sb.append("<td>&nbsp<img src='" + ModuleArchiveDialog.class.getResource("/st450/images/off.png") + "'>&nbsp;</td><td>" + "Значение бита OFF не изменилось" + "</td>");
		sb.append("</tr>");
		sb.append("<tr>");
			sb.append("<td>&nbsp;<img src='" + ModuleArchiveDialog.class.getResource("/st450/images/off-on.png") + "'>&nbsp;</td><td>" + "Значение бита изменилось c OFF на ON" + "</td>");
			sb.append("<td>&nbsp;<img src='" + ModuleArchiveDialog.class.getResource("/st450/images/on-off.png") + "'>&nbsp;</td><td>" + "Значение бита изменилось c ON на OFF" + "</td>");
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();	
	}

	/**********************************************************************************************/
	// Описание битов аппаратного состояния
	/**********************************************************************************************/
	private static String createHWInfoString() {
		// This legend is shown above the hardware-state table. Each row pairs a bit abbreviation
		// with its meaning.
		StringBuilder sb = new StringBuilder("<html><table width='100%' border=0>");
		sb.append("<tr><th colspan=4 align='left'>Описание значений битов аппаратного состояния</th></tr>");
		sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td><b>SPR -</b></td><td>Бит зарезервирован</td>");
			sb.append("<td><b>EEP -</b></td><td>EEPROM занята</td>");
			sb.append("<td><b>MSO -</b></td><td>Значение МСЕК &gt; 1000</td>");
		sb.append("</tr>");
		sb.append("<tr>");
			sb.append("<td><b>RTC -</b></td><td>Сбой RTC</td>");
			sb.append("<td><b>W5F -</b></td><td>Сбой WITHNET</td>");
			sb.append("<td><b>CFG -</b></td><td>Сбой конфигурации</td>");
		sb.append("</tr>");
		sb.append("<tr>");
			sb.append("<td><b>I2C -</b></td><td colspan=5>Сбой I2C</td>");
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();
	}

	/**********************************************************************************************/
	// Описание битов логического состояния
	/**********************************************************************************************/
	private static String createSWInfoString() {
		// This legend is shown above the logical-state table. It has three rows of four
		// abbreviations each.
		StringBuilder sb = new StringBuilder("<html><table width='100%' border=0>");
		sb.append("<tr><th colspan=4 align='left'>Описание значений битов логического состояния</th></tr>");
		sb.append("<tr>");
			sb.append("<td><b>SPR -</b></td><td>Бит зарезервирован</td>");
			sb.append("<td><b>TIM -</b></td><td>Установка времени</td>");
			sb.append("<td><b>ALT -</b></td><td>ТУ в альтернативной моде</td>");
			sb.append("<td><b>TSC -</b></td><td>Изменение ТС</td>");
		sb.append("</tr>");
		sb.append("<tr>");
			sb.append("<td><b>RTC -</b></td><td>Прочитаны внешние RTC</td>");
			sb.append("<td><b>LED -</b></td><td>Индикация занята</td>");
			sb.append("<td><b>EEP -</b></td><td>EEPROM занята</td>");
			sb.append("<td><b>TUB -</b></td><td>ТУ занято</td>");
		sb.append("</tr>");
		sb.append("<tr>");
			sb.append("<td><b>CFG -</b></td><td>Изм. сонфигурации</td>");
			sb.append("<td><b>1I1 -</b></td><td>IEC101 OK</td>");
			sb.append("<td><b>4I1 -</b></td><td>IEC104 1 подключен</td>");
			sb.append("<td><b>4I2 -</b></td><td>IEC104 2 подключен</td>");		
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();	
	}
	
	/**********************************************************************************************/
	// Панель с таблицей архива ТС и описанием
	/**********************************************************************************************/
	private JComponent createTsArchiveViewPanel(final OfficeTable t, final String info) {
		final OfficePanel p = new OfficePanel(new BorderLayout());
		p.setBorder(new EmptyBorder(4, 4, 4, 4));
		
		final OfficeScrollPane jsp = new OfficeScrollPane(t);
		OfficeUtils.setupJTable(t);
		// The width is kept from the table's own preferred size. Only the height is overridden.
		final Dimension d = t.getPreferredScrollableViewportSize();
		// The height is set to ten rows. For example, a row height of 16 gives 160 pixels for the
		// viewport.
		d.height = t.getRowHeight() * 10;
		// Every TS group table uses the same renderer class, each with its own instance.
		t.setDefaultRenderer(ModuleArchive.TsArchRecord.class, new TsLogItemRenderer());	
		t.setPreferredScrollableViewportSize(d);

		p.add(jsp, BorderLayout.CENTER);
		// For the TS group the text is null, so the label at the top is empty.
		p.add(new JLabel(info), BorderLayout.NORTH);	
		return p;
	}
	
	/**********************************************************************************************/
	// создает вкладки с архивом ТС, аппаратного и логического состояния
	/**********************************************************************************************/
	private JComponent createTsArchiveView(final Vector<ModuleArchive> ma, int tsCount) {
		final OfficeSimpleTabbedPane tab = new OfficeSimpleTabbedPane();
		final OfficePanel pb = new OfficePanel(new BorderLayout());
		
		// Описание	
		final JLabel info = new JLabel(createInfoString());
		
		// создаем компоненты для 1, 2 и 3 группы
		final TsLogModel m1;
		// Only the TS group model receives tsCount. The hardware and logical models get 0.
		final OfficeTable t1 = new OfficeTable(m1 = new TsLogModel(ModuleArchive.TS_LOG_GROUP_TS, tsCount), new TsLogColumnModel());			
		final TsLogModel m2;
		final OfficeTable t2 = new OfficeTable(m2 = new TsLogModel(ModuleArchive.TS_LOG_GROUP_HW, 0), new TsLogColumnModel());		
		final TsLogModel m3;
		final OfficeTable t3 = new OfficeTable(m3 = new TsLogModel(ModuleArchive.TS_LOG_GROUP_SW, 0), new TsLogColumnModel());
		
		// добавляем описание к большой панели
		pb.add(info, BorderLayout.SOUTH);
		
		// переносим данные
		for (final ModuleArchive a : ma) {
			for (final Object o1 : a.getRecords()) {
				// Every record in these archives is assumed to be a TsArchRecord. A record of any
				// other type would cause a ClassCastException here.
				final ModuleArchive.TsArchRecord ts = (ModuleArchive.TsArchRecord)o1;
				// Records whose group matches none of the three constants are dropped without
				// notice.
				switch (ts.getTs().getGroup()) {
				case ModuleArchive.TS_LOG_GROUP_TS : m1.addRow(new Object[] { o1 }); break;
				case ModuleArchive.TS_LOG_GROUP_HW : m2.addRow(new Object[] { o1 }); break;
				case ModuleArchive.TS_LOG_GROUP_SW : m3.addRow(new Object[] { o1 }); break;
				}
			}
		}
		
		// добавляем в контейнер панели с описанием полей и собственно таблицами
		tab.add("Состояние ТС", createTsArchiveViewPanel(t1, null));
		// Each sub-tab gets its own panel, scroll pane and legend. The on/off image legend sits
		// under all three, at the bottom of pb.
		tab.add("Аппаратное состояния", createTsArchiveViewPanel(t2, createHWInfoString()));
		tab.add("Логическое состояния", createTsArchiveViewPanel(t3, createSWInfoString()));
		
		// добавляем табуляции в контейнер
		pb.add(tab, BorderLayout.CENTER);
		return pb;
	}
	
	/**********************************************************************************************/
	// Формируем панель с кнопками
	/**********************************************************************************************/
	private JComponent createCommands() {
		final Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());	
		box.add(cmdCancel);
		// Closing only disposes the dialog. No result is handed back to the caller.
		cmdCancel.addActionListener(e -> dispose());
		return box;
	}	
		
	/**********************************************************************************************/
}
/**********************************************************************************************/
