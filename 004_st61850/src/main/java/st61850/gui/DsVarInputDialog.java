/*
 * Modal dialog that collects one dataset entry. The device name is shown read-only, the user types
 * a data object name, and the functional constraint and data attribute type are picked from combo
 * boxes filled from the protocol enums. A caller invokes getVar, which shows the dialog and then
 * returns whatever actionPerformed left in the var field. On OK that is a new DsVar built from the
 * four inputs; on Cancel, or when the window is closed, it is null. The OK and Cancel buttons and
 * their Ctrl+S and Ctrl+E shortcuts all reach actionPerformed through their action command.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.utils.ST61850Utils;

public class DsVarInputDialog extends OfficeDialog implements ActionListener {

	private static final String ACT_OK = "ok";
	private static final String ACT_CANCEL = "cancel";

	private final JTextField txtDevice = new JTextField(16);
	private final JTextField txtSignal = new JTextField(16);
	/**
	 * Filled while the object is built, before the constructor body runs, so both lists stay fixed
	 * for the dialog's lifetime.
	 */
	private final OfficeComboBox cmbFc = new OfficeComboBox(getFc());
	private final OfficeComboBox cmbDa = new OfficeComboBox(getDa());

	private final Action actionOk = OfficeUtils.createAction("Готово", ST61850Utils.getChangeIcon(), ACT_OK,
			KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), this);

	private final Action actionCancel = OfficeUtils.createAction("Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL,
			KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), this);

	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
	private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);

	/**
	 * Result handed back by getVar; only actionPerformed writes a non-null value here.
	 */
	private DsVar var = null;

	/**
	 * Collects FunctionalConstraint constants in declaration order up to, but not including, the
	 * first one with a negative code. Any constants after that one are left out even if their
	 * codes are non-negative.
	 */
	private static Vector<FunctionalConstraint> getFc() {
		Vector<FunctionalConstraint> v = new Vector<>();
		for (FunctionalConstraint f : FunctionalConstraint.values()) {
			if (f.getCode() < 0)
				break;
			v.addElement(f);
		}
		return v;
	}

	/**
	 * Same scheme as getFc, but the cut-off is the first constant whose toString is empty.
	 */
	private static Vector<DataAttributeType> getDa() {
		Vector<DataAttributeType> v = new Vector<>();
		for (DataAttributeType f : DataAttributeType.values()) {
			if (f.toString().equals(""))
				break;
			v.addElement(f);
		}
		return v;
	}

	public DsVarInputDialog(final Window parent, final String deviceName) {
		super("Data Object", ST61850Utils.getIcon("61850.png"), true);
		init(deviceName);
	}

	public final DsVar getVar() {
		// Cleared first so that a dialog shown again after an earlier OK does not hand back the
		// old result when it is closed this time without OK.
		var = null;
		setVisible(true);
		return var;
	}

	private JComponent initc() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdOk);
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdCancel);

		return box;
	}

	private JComponent initp(final String deviceName) {
		OfficePanel p = new OfficePanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;

		int y = 0;

		p.add(new JLabel("<html>Введите полное название внешнего объекта (DO/DA) входящего в DATASET.<br>А так же укажите Functional Constraint и Data Atribute Type."), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));

		p.add(new JLabel("Device name:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		p.add(txtDevice, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
		// Set once here and made read-only, so the device part of every resulting DsVar is the
		// name passed to the constructor.
		txtDevice.setText(deviceName);
		txtDevice.setEditable(false);

		p.add(new JLabel("Data object:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		p.add(txtSignal, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

		p.add(new JLabel("Functional Constraint:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		p.add(cmbFc, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

		p.add(new JLabel("Data Atribute Type:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
		p.add(cmbDa, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

		p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));

		return p;
	}

	private void init(final String deviceName) {
		OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
		p.setBorder(new EmptyBorder(4, 4, 4, 4));

		p.add(initp(deviceName), BorderLayout.CENTER);
		p.add(initc(), BorderLayout.SOUTH);

		setContentPane(p);
		pack();
		OfficeUtils.center(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String cmd = e.getActionCommand();
		switch (cmd) {
		case ACT_OK:
			// Only a fully empty name is rejected, so a name made of spaces passes. On rejection
			// the dialog stays open with focus on the field and var unchanged, letting the user
			// correct the entry.
			if (txtSignal.getText().isEmpty()) {
				JOptionPane.showMessageDialog(this, "Отсутствует название внешнего объекта данных", "Warnig",
						JOptionPane.WARNING_MESSAGE);
				txtSignal.requestFocus();
				return;
			}
			var = new DsVar(txtDevice.getText(), txtSignal.getText());
			// The selected items are cast straight to the enum types, which holds because each
			// combo box is built only from values of that enum.
			var.setDa((DataAttributeType) cmbDa.getSelectedItem());
			var.setFc((FunctionalConstraint) cmbFc.getSelectedItem());
			dispose();
			break;
		case ACT_CANCEL:
			var = null;
			dispose();
			break;
		}
	}
}
