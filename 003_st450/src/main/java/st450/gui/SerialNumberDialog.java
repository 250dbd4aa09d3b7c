/*
 * Prompts for a serial number in a large masked text field and returns it. getSerial shows the
 * dialog and then returns the serial field. That field holds the text when Enter or the accept
 * button passes checkSerial, and is set to null by the close button or a failed check. checkSerial
 * rejects empty text, text longer than the limit and text with unfilled positions, and shows an
 * error message for the last two cases.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

import st450.utils.Common;

public class SerialNumberDialog extends OfficeDialog {

	/**
	 * Stays null if the mask fails to parse; the text field is then built with that null
	 * formatter.
	 */
	private MaskFormatter serialFormatter;
	private final JFormattedTextField txtSerial;

	private static final long serialVersionUID = -4023832066799714272L;

	private static final ImageIcon ICON32 = Common.getIcon("32/Dice.png");

	private final OfficeCommandButton cmdClose = new OfficeCommandButton(" Закрыть ", Common
																									.getIcon("small/search-clear-1.png"));
	private final OfficeCommandButton cmdAccept = new OfficeCommandButton(" Готово ", Common
																									.getIcon("small/tick-small.png"));
	private String serial = null;
	/**
	 * Equals the mask length: three literal characters, seven digits, a dash and two digits.
	 */
	private static final int SERIAL_MAX_LENGTH = 13;

	public SerialNumberDialog(final String serial) {
		super("Серийный номер", ICON32, true);
		try {
			// Each # accepts one digit, and unfilled positions show as '_', which is what
			// checkSerial looks for.
			this.serialFormatter = new MaskFormatter("450#######-##");
			serialFormatter.setPlaceholderCharacter('_');
		} catch (ParseException ex) {
			System.out.println(ex);
		}
		txtSerial = new JFormattedTextField(serialFormatter);
		createComponents(serial);
		OfficeUtils.center(this);
		// Together with the focus listener this selects the initial text, so typing replaces it.
		txtSerial.requestFocusInWindow();
	}

	private void createComponents(String lastSerial) {
		final OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(new EmptyBorder(4, 4, 4, 4));
		cont.add(txtSerial, BorderLayout.CENTER);
		final JLabel lbHint;
		cont.add(lbHint = new JLabel("<html><center><font face='Georgia,Times New Roman'><b>Введите <font color='#880000'><i>серийный номер</i></font> DDDDMXXXXX-YY", SwingConstants.CENTER), BorderLayout.NORTH);
		cont.add(createCommands(), BorderLayout.SOUTH);
		txtSerial.setText(lastSerial);
		txtSerial.setFont(new Font("Times", Font.BOLD, 62));
		txtSerial.setHorizontalAlignment(SwingConstants.CENTER);
		txtSerial.setForeground(Colors.clDarkGreen);
		txtSerial.setColumns(16);
		txtSerial.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				txtSerial.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent e) {
			}
		});
		// Enter runs the same validation as the accept button and closes the dialog only on
		// success.
		txtSerial.addActionListener((ActionEvent e) -> {
			if (checkSerial() != null) {
				dispose();
			}
		});
		lbHint.setFont(new Font("Dialog", Font.BOLD, 24));
		setContentPane(cont);
		pack();
		setResizable(false);
	}

	private String checkSerial() {
		// The text is stored before checking, and each rejecting branch resets it to null. For
		// example, "4501234567-_" shows an error and leaves serial null.
		serial = txtSerial.getText();
		// Empty text is rejected silently, with no message.
		if (serial == null || serial.isEmpty()) {
			return serial = null;
		} else if (serial.length() > SERIAL_MAX_LENGTH) {
			JOptionPane.showMessageDialog(this, "Максимальная длина серийного номера " + SERIAL_MAX_LENGTH + " символов, Вы задали " + serial.length() + "!", "Error", JOptionPane.ERROR_MESSAGE);
			return serial = null;
		} else if (serial.contains("_")) {
			JOptionPane.showMessageDialog(this, "Введен не верный серийный номер: " + serial + ". Символы '_' должны быть заполнены числами!", "Error", JOptionPane.ERROR_MESSAGE);
			return serial = null;
		}
		return serial;
	}

	private JComponent createCommands() {
		final Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdAccept);
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdClose);
		cmdClose.addActionListener((e) -> {
			// Closing clears the result so getSerial returns null.
			serial = null;
			dispose();
		});
		cmdAccept.addActionListener((e) -> {
			if (checkSerial() != null) {
				dispose();
			}
		});
		return box;
	}

	public String getSerial() {
		// The serial is read only after setVisible returns, so this relies on the dialog being
		// modal.
		setVisible(true);
		return serial;
	}

	public static void main(final String... args) {
		System.setProperty("swing.aatext", "true");
		STUtilities.initLogger("st450config");
		STUtilities.setLookAndFeel();
		// Starts with empty text, prints whatever getSerial returns and then exits.
		final SerialNumberDialog dialog = new SerialNumberDialog("");
		System.out.println("Serial: [" + dialog.getSerial() + "]");
		System.exit(0);
	}

}
