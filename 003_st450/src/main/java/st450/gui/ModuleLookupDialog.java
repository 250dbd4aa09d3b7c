/*
 * Lets the user pick one controller from the passport packets found by a lookup, shown one per
 * table row. The constructor builds the table and buttons, centres the window and then loads the
 * packets, selecting the first row. getSelectedPacket shows the dialog and returns whatever
 * selectedPacket holds once setVisible returns. Choosing, by button or double click, stores the
 * selected row's packet and closes the dialog, while cancelling clears it.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeTable;
import st.office.utils.OfficeUtils;

import st450.protocol.ST450Packet;
import st450.utils.Common;

/**********************************************************************************************/
// Диалог, выводящий список "паспортов" найденных контроллеров
/**********************************************************************************************/
public class ModuleLookupDialog extends OfficeDialog {

	private final static Logger L = Logger.getLogger(ModuleLookupDialog.class);
	
	private static final long serialVersionUID = -4023832066799714272L;
	
	private static final ImageIcon ICON = Common.getIcon("32/search.png");
	
	//components
	private final OfficeCommandButton cmdOk = new OfficeCommandButton(" Выбрать ");
	/**
	 * The OK and Cancel buttons, the model and the table are created as fields, so
	 * createComponents and setPackets can reach them.
	 */
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Отмена ");	
	/**
	 * Stays null unless ok() runs with a row selected. It is therefore null after a cancel.
	 */
	private ST450Packet selectedPacket = null;
	
	// list
	private final PassportModel model = new PassportModel();
	/**
	 * The table and its model are created together here, so setPackets can add rows after the
	 * layout has been packed.
	 */
	private final OfficeTable table = new OfficeTable(model, new PassportColumnModel());
	
	// constructor
	public ModuleLookupDialog(JFrame parent, Vector<ST450Packet> packets) {
		super(parent, "Доступные контроллеры", ICON, true);
		createComponents();
		OfficeUtils.center(this);
		// Rows are added after pack, so the dialog size does not depend on how many controllers
		// were found.
		setPackets(packets);
	}

	
	/**********************************************************************************************/
	// list
	/**********************************************************************************************/
	private void setPackets(Vector<ST450Packet> packets) {
		if (packets != null && !packets.isEmpty()) {
			// Each packet becomes one row with a single cell holding the packet object, which the
			// renderer then draws.
			packets.forEach(p -> model.addRow(new Object[] { p} ));
			// Selecting row 0 lets the user confirm the first controller without clicking it.
			// Whenever the table is empty, the OK button is hidden and only Cancel remains.
			if (table.getRowCount() > 0)
				table.getSelectionModel().setSelectionInterval(0, 0);
			else 
				cmdOk.setVisible(false);
		}
		else
			cmdOk.setVisible(false);	
	}
	
	/**********************************************************************************************/
	// Создаем компоненты
	/**********************************************************************************************/
	private void createComponents() {				
		final OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(new EmptyBorder(8, 8, 8, 8));
	
		cont.add(createCommands(), BorderLayout.SOUTH);
		cont.add(createList(), BorderLayout.CENTER); 
		setContentPane(cont);
		pack();
	}

	/**********************************************************************************************/
	// result
	/**********************************************************************************************/
	public ST450Packet getSelectedPacket() {
		// The value returned reflects the user's choice only if setVisible blocks until the dialog
		// is disposed, which is what a modal dialog does.
		setVisible(true);
		return selectedPacket;
	}
	
	/**********************************************************************************************/
	// List of controllers
	/**********************************************************************************************/
	private JComponent createList() {
		final OfficeScrollPane jsp = new OfficeScrollPane(table);
		OfficeUtils.setupJTable(table);
		// This renderer applies to columns whose reported class is ST450Packet.
		table.setDefaultRenderer(ST450Packet.class, new PassportItemRenderer());
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// The first click of a double click has already selected the row, so ok() picks up
				// the row that was clicked.
				if (e.getClickCount() > 1)	
					ok();													
			}	
		});	
		return jsp;
	}	
	
	
	/**********************************************************************************************/
	// выбираем контроллер
	/**********************************************************************************************/
	private void ok() {
		// If no row is selected, nothing happens and the dialog stays open.
		if (table.getSelectedRow() != -1) {
			// The packet is read from column 0 of the selected row, the only cell that setPackets
			// fills.
			selectedPacket = (ST450Packet)table.getValueAt(table.getSelectedRow(), 0);
			dispose();
		}
	}

	/**********************************************************************************************/
	// отмена выбора
	/**********************************************************************************************/
	private void cancel() {
		// Clearing the field makes getSelectedPacket return null even if ok() had stored a packet
		// earlier.
		this.selectedPacket = null;
		dispose();
	}
	/**********************************************************************************************/
	// Формируем панель с кнопками
	/**********************************************************************************************/
	private JComponent createCommands() {
		final Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());	
		box.add(cmdOk);
		// This only marks the button as eligible to become the default button. It does not make it
		// the default.
		cmdOk.setDefaultCapable(true);
		cmdOk.addActionListener(e -> ok());
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdCancel);
		cmdCancel.addActionListener(e -> cancel());
		return box;
	}	
		
	/**********************************************************************************************/
}
/**********************************************************************************************/
