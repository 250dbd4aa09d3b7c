package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;

import st450.module.ST450Module;
import st450.utils.Common;

/**
 * Modal dialog for new read and write passwords of a controller; getPasswords() shows it and
 * returns null on cancel, else {read, write} with -1 for a field left empty (unchanged).
 */
public class PasswordChangeDialog extends OfficeDialog {

	private static final long serialVersionUID = 3151705244395342151L;

	private static final ImageIcon ICON = Common.getIcon("32/password.png");

	private final JPasswordField txtRead = new JPasswordField("", 16);
	private final JPasswordField txtWrite = new JPasswordField("", 16);
	private final OfficeCommandButton cmdOk = new OfficeCommandButton(" Готово ");
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Отмена ");

	/**
	 * The field stays null until OK accepts both fields, and it is still null after the window is
	 * closed any other way.
	 */
	private int[] passwords = null;

	public PasswordChangeDialog(JFrame parent, ST450Module module) {
		// The serial number is shown as "№…" only when the module and its serial string are
		// non-null.
		super(parent, "Смена паролей контроллера" + (module != null && module.getSerialString() != null ? ": \u2116" + module.getSerialString() : ""), ICON, true);
		createComponents();
		OfficeUtils.center(this);
	}

	private void createComponents() {
		OfficePanel p = new OfficePanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;
		int row = 0;

		p.setBorder(new EmptyBorder(8, 8, 8, 8));
		p.add(new JLabel("Новый числовой пароль на ЧТЕНИЕ (пусто - не менять)"), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		p.add(txtRead, OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		p.add(new JLabel("Новый числовой пароль на ЗАПИСЬ (пусто - не менять)"), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		p.add(txtWrite, OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		// Enter in either field acts like the OK button.
		txtRead.addActionListener(e -> ready());
		txtWrite.addActionListener(e -> ready());

		p.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		p.add(createCommands(), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));

		setContentPane(p);
		pack();
		setResizable(false);
	}

	private JComponent createCommands() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdOk);
		// The button can be the dialog's default button; Enter in the text fields is handled by
		// their own listeners.
		cmdOk.setDefaultCapable(true);
		cmdOk.addActionListener(e -> ready());
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdCancel);
		cmdCancel.addActionListener(e -> {
			// This reset clears a result from an earlier OK, so a cancel on a reopened dialog
			// returns null.
			passwords = null;
			dispose();
		});
		return box;
	}

	/**
	 * The read field is checked first, so a bad read field stops before the write field is
	 * checked. On -2 the dialog stays open for correction.
	 */
	private void ready() {
		int read = getPassword(txtRead);
		if (read == -2)
			return;
		int write = getPassword(txtWrite);
		if (write == -2)
			return;
		// -1 in either place means that password is left unchanged.
		passwords = new int[] { read, write };
		dispose();
	}

	/**
	 * -1 for an empty field; -2, after telling the user, for text that is not a non-negative number.
	 */
	private int getPassword(JPasswordField f) {
		// The text is trimmed, so a field of only spaces counts as empty.
		String s = new String(f.getPassword()).trim();
		if (s.isEmpty())
			return -1;
		try {
			// A number beyond the int range throws here and gets the same error message. Zero is
			// accepted, and a negative number is refused.
			int pwd = Integer.parseInt(s);
			if (pwd >= 0)
				return pwd;
		} catch (NumberFormatException e) {
		}
		JOptionPane.showMessageDialog(this, "Пароль должен быть положительным числом!", "Проверка пароля", JOptionPane.ERROR_MESSAGE);
		return -2;
	}

	/**
	 * Blocks until the modal dialog is closed.
	 */
	public int[] getPasswords() {
		setVisible(true);
		return passwords;
	}
}
