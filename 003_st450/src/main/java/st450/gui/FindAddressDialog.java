/*
 * Asks the user for an address range within 0 to 254 and whether a search should stop at the first
 * hit. The class wraps an OfficeDialog instead of extending it. The constructor builds the dialog,
 * getAddresses shows it and returns the range, and actionPerformed handles the two buttons,
 * storing the range in a field that getAddresses returns. isStopOnFirst reads the checkbox
 * directly, so it can be called after getAddresses returns.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.office.utils.SpringUtilities;

import st450.utils.Common;

public class FindAddressDialog implements ActionListener {
	private final static ImageIcon ICON_MAIN = Common.getIcon("32/Sallary-Deferrais.png");
	private OfficeDialog dialog = null;
	private final OfficeCommandButton cmdOk = new OfficeCommandButton(" Начать поиск ", Common.getIcon("binocular.png"));
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Отмена ");
	/**
	 * Both spinners allow 0 to 254 in steps of 1; the start spinner defaults to 0 and the end
	 * spinner to 254.
	 */
	private final JSpinner spin1 = new JSpinner(new SpinnerNumberModel(0, 0, 254, 1));
	private final JSpinner spin2 = new JSpinner(new SpinnerNumberModel(254, 0, 254, 1));
	private final OfficeCheckBox chFirst = new OfficeCheckBox("Поиск до первого найденного", true);
	/**
	 * Stays null until ok is pressed; after that it holds the lower address, then the higher one.
	 */
	private int[] addresses = null;

	public FindAddressDialog(JFrame parent) {
		// Passes 0, 254 and true, the same values the spinners and the checkbox start with.
		this(parent, 0, 254, true);
	}

	public FindAddressDialog(JFrame parent, int start, int stop, boolean stopOnFirst) {
		initialize(parent);
		this.spin1.setValue(start);
		this.spin2.setValue(stop);
		this.chFirst.setSelected(stopOnFirst);
	}

	private void initialize(JFrame parent) {
		dialog = new OfficeDialog("Диапазон адресов...", ICON_MAIN, parent, true);
		OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
		OfficePanel p1 = new OfficePanel(new SpringLayout());
		Box box = Box.createHorizontalBox();
		p.setBorder(new EmptyBorder(12, 4, 4, 4));
		box.add(Box.createHorizontalGlue());
		box.add(chFirst);
		box.add(Box.createHorizontalStrut(2));
		box.add(cmdOk);
		box.add(Box.createHorizontalStrut(2));
		box.add(cmdCancel);
		p.add(box, BorderLayout.SOUTH);
		p.add(p1, BorderLayout.CENTER);
		p1.add(new JLabel("Начальный адрес поиска:"));
		p1.add(spin1);
		p1.add(new JLabel("Конечный адрес поиска:"));
		p1.add(spin2);
		SpringUtilities.makeCompactGrid(p1, 2, 2, 4, 4, 4, 4);

		cmdOk.setActionCommand("ok");
		cmdOk.addActionListener(this);
		cmdCancel.setActionCommand("cancel");
		cmdCancel.addActionListener(this);
		dialog.setResizable(false);
		dialog.setContentPane(p);
		dialog.pack();
	}

	/**
	 * Packs and centers the dialog on every call, then shows it and returns addresses once
	 * setVisible returns. The result is null if the dialog ends without ok ever having been
	 * pressed.
	 */
	public int[] getAddresses() {
		this.dialog.pack();
		OfficeUtils.center(this.dialog);
		this.dialog.setVisible(true);
		return addresses;
	}

	public boolean isStopOnFirst() {
		return chFirst.isSelected();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())) {
			addresses = new int[2];
			// The spinner values are unboxed Integers. The pair is sorted, so a reversed entry
			// also works: start 200 and end 10 give {10, 200}.
			int a = (int) spin1.getValue(), b = (int) spin2.getValue();
			addresses[0] = Math.min(a, b);
			addresses[1] = Math.max(a, b);
			dialog.setVisible(false);
			dialog.dispose();
		} else if ("cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

}
