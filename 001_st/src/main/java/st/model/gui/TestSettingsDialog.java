/*
 * Lets the user view and edit a TestSettings object in a dialog with serial port, Ethernet,
 * firmware folder and report settings. The constructor builds the controls and then calls fill,
 * which copies the current settings into them. The accept button calls store, which writes the
 * controls back into the same TestSettings instance and saves it, then closes the dialog. The
 * close button discards edits. The modified flag, set by these two buttons, is what showSettings
 * reports to the caller.
 */
package st.model.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficeNumberTextEditor;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeRadioButton;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;
import st.tests.TestSettings;
import st.utils.FileUtils;
import st.utils.STModelUtils;
import st.utils.common.IPAddressValidator;
import st.utils.common.STUtilities;

public class TestSettingsDialog extends OfficeDialog {
	
	private static final Logger logger = Logger.getLogger(TestSettingsDialog.class);
	private static final ImageIcon ICON = STModelUtils.getIcon("settings.png");
	
	private final OfficeCommandButton cmdClose = new OfficeCommandButton(" Закрыть ", STModelUtils.getIcon("cross-small.png"));
	private final OfficeCommandButton cmdAccept = new OfficeCommandButton(" Сохранить ", STModelUtils.getIcon("tick-small.png"));
	private final OfficeCommandButton cmdBrowse = new OfficeCommandButton("...");
	private final OfficeCommandButton cmdHex = new OfficeCommandButton("...");
	/**
	 * The port combos are read back by index in store and set by "COM" plus the port number in
	 * fill. These agree only while the item at index i is "COM" followed by i + 1.
	 */
	private final OfficeComboBox cmbPortRS485 = new OfficeComboBox(STUtilities.getSerialPortList());
	private final OfficeComboBox cmbBaudrateRS485 = new OfficeComboBox(STUtilities.getBaudrateList());
	private final OfficeComboBox cmbPortRS485_1 = new OfficeComboBox(STUtilities.getSerialPortList());
	private final OfficeComboBox cmbBaudrateRS485_1 = new OfficeComboBox(STUtilities.getBaudrateList());
	private final OfficeComboBox cmbPortRS232 = new OfficeComboBox(STUtilities.getSerialPortList());
	private final OfficeComboBox cmbBaudrateRS232 = new OfficeComboBox(STUtilities.getBaudrateList());
	/**
	 * The initial texts and values of these editors are replaced by fill before the dialog is
	 * shown.
	 */
	private final OfficeNumberTextEditor txtPortEth = new OfficeNumberTextEditor(4000);
	private final JTextField txtHex = new JTextField("", 16);
	private final JTextField txtAddressEth = new JTextField("192.168.001.002", 16);
	private final JTextField txtReportPath = new JTextField(".\\", 24);
	private final OfficeRadioButton[] rbRType = new OfficeRadioButton[]{
			new OfficeRadioButton("Документ в формате PDF", true),
			new OfficeRadioButton("Обычный текстовый файл", false),
			new OfficeRadioButton("Документ в формате HTML", false)
	};
	/**
	 * Indices into rbRType. store and fill use them to map the radio buttons to the report type
	 * strings.
	 */
	private static final int RB_TYPE_PDF = 0, RB_TYPE_TXT = 1, RB_TYPE_HTML = 2;
	
	/**
	 * True only after the accept button was pressed. Cleared by fill and by the close button.
	 */
	private boolean modified = false;
	private final TestSettings settings;
	
	public TestSettingsDialog(Frame parent, TestSettings settings){
		super(parent, "Параметры и настройки", ICON, true);
		this.settings = settings;
		// OfficeUtils.center runs after this call, because pack inside it gives the dialog its
		// final size.
		createComponents();
		OfficeUtils.center(this);
	}
	
	private void createComponents(){
		OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(new EmptyBorder(4, 4, 4, 4));
		
		cont.add(createFields(), BorderLayout.CENTER);
		cont.add(createCommands(), BorderLayout.SOUTH);
		
		setContentPane(cont);
		pack();
		setResizable(false);
		
		// Runs after pack, so the layout is sized from the constructor's default texts rather than
		// the loaded values.
		fill();
	}
	
	/**
	 * Copies every control into settings and then saves them. A port is stored as selected index +
	 * 1, so index 2 becomes port 3.
	 */
	private void store(){
		settings.setHexFileDir(txtHex.getText());
		settings.setRs485Port(cmbPortRS485.getSelectedIndex() + 1);
		// Expects the selected baud rate item to be a numeric string. parseInt throws
		// NumberFormatException otherwise.
		settings.setRs485BaudRate(Integer.parseInt(cmbBaudrateRS485.getSelectedItem().toString()));
		settings.setRs232Port(cmbPortRS232.getSelectedIndex() + 1);
		settings.setRs232BaudRate(Integer.parseInt(cmbBaudrateRS232.getSelectedItem().toString()));
		settings.setEthPort(txtPortEth.getValue());
		settings.setReportDirectory(txtReportPath.getText());
		
		IPAddressValidator ipv = new IPAddressValidator();
		
		// Only PDF and HTML are tested. Any other state, including no button selected, stores
		// "txt".
		if(rbRType[RB_TYPE_PDF].isSelected()){
			settings.setReportFileType("pdf");
		}else if(rbRType[RB_TYPE_HTML].isSelected()){
			settings.setReportFileType("html");
		}else{
			settings.setReportFileType("txt");
		}
		
		// An invalid address only shows an error and keeps the old address. The other fields are
		// still stored and saved below.
		if(ipv.validate(txtAddressEth.getText())){
			settings.setEthAddress(txtAddressEth.getText());
		}else{
			JOptionPane.showMessageDialog(this, 
				"Invalid IP address " + txtAddressEth.getText() + " for main Ehternet interface. Remains unchaged!", "Error",
				JOptionPane.ERROR_MESSAGE
			);
		}
		
		// A failed save is only logged. The caller still closes the dialog, and showSettings still
		// returns true.
		try{
			settings.store();
		}catch(IOException ex){
			logger.error("Can't store st450 test settings, " + ex);
		}
	}

    /**
     * Loads the settings into the controls and clears the modified flag. A stored port missing
     * from the serial port list leaves the previous selection.
     */
    private void fill(){
    	txtHex.setText(settings.getHexFileDir());
		// setSelectedItem with a string that is not in the list leaves the combo on its previous
		// selection.
		cmbPortRS485.setSelectedItem("COM" + settings.getRs485Port());
		cmbBaudrateRS485.setSelectedItem("" + settings.getRs485BaudRate());
		cmbPortRS232.setSelectedItem("COM" + settings.getRs232Port());
		cmbBaudrateRS232.setSelectedItem("" + settings.getRs232BaudRate());
		txtPortEth.setValue(settings.getEthPort());
		txtAddressEth.setText(settings.getEthAddress());
		txtReportPath.setText(settings.getReportDirectory());
		String rpt = settings.getReportFileType();
		
		// The comparison ignores case, so "PDF" also selects the PDF button. Any type other than
		// pdf or html selects the text button. Because the buttons share a ButtonGroup, selecting
		// one clears the others.
		if(rpt.equalsIgnoreCase("pdf")){
			rbRType[RB_TYPE_PDF].setSelected(true);
		}else if(rpt.equalsIgnoreCase("html")){
			rbRType[RB_TYPE_HTML].setSelected(true);
		}else{
			rbRType[RB_TYPE_TXT].setSelected(true);
		}
		
		// Filling the controls must not count as a change, so the flag is reset last.
		modified = false;
    }
	
	/**
	 * Builds a grid of labelled sections with three columns. The row counter is passed to every
	 * OfficeUtils.bc call and advanced after each line, so each section stacks below the previous
	 * one. Headers, separators and radio buttons span all three columns. The folder rows use the
	 * middle column for the text field and the third column for a browse button.
	 */
	private JComponent createFields(){
		OfficePanel p = new OfficePanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.ipady = 2;
		gbc.ipadx = 2;
		int row = 0;
		
		// RS485 
		Color bg = new Color(173, 198, 221);
		
		JLabel lb;
		
		p.add(lb = new JLabel("Параметры интерфейса RS485 (рабочий)", JLabel.CENTER), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		lb.setBackground(bg);
		lb.setOpaque(true);
		
		row ++;
		p.add(new JLabel("Порт:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(cmbPortRS485, OfficeUtils.bc(gbc, 1, row, 2, 1, 1, 0));
		row ++;
		p.add(new JLabel("Скорость:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(cmbBaudrateRS485, OfficeUtils.bc(gbc, 1, row, 2, 1, 1, 0));
		row ++;
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		row ++;
		
		p.add(lb = new JLabel("Параметры интерфейса RS232 (технологический)", JLabel.CENTER), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		lb.setBackground(bg);
		lb.setOpaque(true);
		
		row ++;
		p.add(new JLabel("Порт:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(cmbPortRS232, OfficeUtils.bc(gbc, 1, row, 2, 1, 1, 0));
		row ++;
		p.add(new JLabel("Скорость:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(cmbBaudrateRS232, OfficeUtils.bc(gbc, 1, row, 2, 1, 1, 0));
		row ++;

		// Here row is post-incremented inside the call, so the folder line below needs no separate
		// increment.
		p.add(lb = new JLabel("Размещение прошивок ПО модуля", JLabel.CENTER), OfficeUtils.bc(gbc, 0, row++, 3, 1, 0, 0));
		lb.setBackground(bg);
		lb.setOpaque(true);
		
		p.add(new JLabel("Папка:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(txtHex, OfficeUtils.bc(gbc, 1, row, 1, 1, 1, 0));
		p.add(cmdHex, OfficeUtils.bc(gbc, 2, row, 1, 1, 0, 0));
		
		row ++;
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		row ++;
		
		p.add(lb = new JLabel("Параметры интерфейса Ethernet", JLabel.CENTER), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		lb.setBackground(bg);
		lb.setOpaque(true);
		
		row ++;
		p.add(new JLabel("Порт:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(txtPortEth, OfficeUtils.bc(gbc, 1, row, 2, 1, 1, 0));
		row ++;

		p.add(new JLabel("Адрес:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(txtAddressEth, OfficeUtils.bc(gbc, 1, row, 2, 1, 1, 0));
		
		row ++;
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		row ++;
		
		p.add(lb = new JLabel("Размещение отчетов об ошибках", JLabel.CENTER), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		lb.setBackground(bg);
		lb.setOpaque(true);
		
		row ++;
		p.add(new JLabel("Папка:"), OfficeUtils.bc(gbc, 0, row, 1, 1, 0, 0));
		p.add(txtReportPath, OfficeUtils.bc(gbc, 1, row, 1, 1, 1, 0));
		p.add(cmdBrowse, OfficeUtils.bc(gbc, 2, row, 1, 1, 0, 0));
		
		row ++;
		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		row ++;
		
		p.add(lb = new JLabel("Формат файла отчета об ошибках", JLabel.CENTER), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		lb.setBackground(bg);
		lb.setOpaque(true);
		
		row ++;
		ButtonGroup gbg = new ButtonGroup();
		// Each radio button takes its own row, so row ends one past the last button. That row then
		// holds the final separator.
		for(int i = 0; i<rbRType.length; i++, row ++){
			p.add(rbRType[i], OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
			gbg.add(rbRType[i]);
		}

		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, row, 3, 1, 0, 0));
		row ++;

		return p;
	}
	
	private JComponent createCommands(){
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdAccept);
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdClose);
		
		// Closing without saving leaves settings untouched, and showSettings returns false.
		cmdClose.addActionListener(e -> {
			modified = false;
			dispose();
		});
		
		// The flag is set before store, so it stays true even when store fails to save.
		cmdAccept.addActionListener(e -> {
			modified = true;
			store();
			dispose();
		});
		
		// browseForDirectory starts from the current field text. A null result leaves the field as
		// it was.
		cmdBrowse.addActionListener(e -> {
			String path = FileUtils.browseForDirectory(cmdBrowse, txtReportPath.getText());
			if(path != null){
				txtReportPath.setText(path);
			}
		});
		
		cmdHex.addActionListener(e -> {
			String path = FileUtils.browseForDirectory(cmdHex, txtHex.getText());
			if(path != null){
				txtHex.setText(path);
			}
		});
		
		return box;
	}
	
	/**
	 * Shows the dialog and returns whether the user accepted. The result reflects the button
	 * pressed only if setVisible(true) blocks until dispose, as it does for a modal dialog.
	 * Otherwise it returns the value fill left, which is false.
	 */
	public boolean showSettings(){
		setVisible(true);
		return modified;
	}
}
