/*
 * Asks the user for a numeric controller password for either reading or writing and hands the
 * parsed number back to the caller. getPassword shows the dialog. It then reads the state that the
 * button handlers left in the canceled and password fields. Pressing Enter in the field and
 * pressing OK both go through ready, which parses the text and disposes the dialog only when the
 * result is zero or greater. Cancel marks the dialog canceled and disposes it, and in that case
 * getPassword returns -1.
 */
package st450.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSeparator;
import st.office.utils.OfficeUtils;

import st450.utils.Common;

public class PasswordDialog extends OfficeDialog {

	private static final Logger L = Logger.getLogger(PasswordDialog.class);
	
	private static final long serialVersionUID = -4023832066799714272L;

	private static final ImageIcon ICON = Common.getIcon("32/Box-Open.png");
	
	private final JPasswordField	txtPassword = new JPasswordField("", 16);
	private final OfficeCommandButton cmdOk = new OfficeCommandButton(" Готово ");
	private final OfficeCommandButton cmdCancel = new OfficeCommandButton(" Отмена ");
	/**
	 * Starts as true. If the dialog is closed without a successful OK, either this flag is still
	 * set or password is still -1, so getPassword returns -1 in both cases.
	 */
	private boolean canceled = true;
	
	/**
	 * The read flag only chooses the wording of the prompt label. The dialog is packed and
	 * centered here, before getPassword shows it.
	 */
	public PasswordDialog(Window parent, boolean read){
		super(parent, "Пароль контроллера", ICON, true);
		createComponents(read);
		OfficeUtils.center(this);
	}

	private void createComponents(boolean read) {
		OfficePanel p = new OfficePanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets=new Insets(4, 4, 4, 4);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.ipady=4;
		gbc.ipadx=4;
		gbc.fill=GridBagConstraints.BOTH;
		int row = 0;
		
		p.setBorder(new EmptyBorder(8,8,8,8));
		p.add(new JLabel("Введите числовой пароль контроллера на "+(read?"ЧТЕНИЕ":"ЗАПИСЬ")), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		p.add(txtPassword, OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		// Pressing Enter in the password field submits the same way as the OK button.
		txtPassword.addActionListener(e -> {
			ready();
		});
		
		p.add(new OfficeSeparator(0), OfficeUtils.bc(gbc, 0, row++, 1, 1, 1.0, 0.0));
		// Spans two grid columns although every other row uses one, so the button box stretches
		// across the full width.
		p.add(createCommands(), OfficeUtils.bc(gbc, 0, row++, 2, 1, 1.0, 0.0));
	
		setContentPane(p);
		pack();
		setResizable(false);
	}

	/**
	 * Clears canceled before validating. If parsing fails, the dialog stays open after the error
	 * message so the user can correct the input.
	 */
	private void ready(){
		canceled = false;
		if (checkPwd()) {
			dispose();
		}
	}
	
	private JComponent createCommands() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		
		box.add(cmdOk);
		// Lets the OK button act as the root pane's default button when one is assigned.
		cmdOk.setDefaultCapable(true);
		cmdOk.addActionListener(e->{
			ready();
		});
		
		box.add(Box.createHorizontalStrut(4));
		
		box.add(cmdCancel);
		cmdCancel.addActionListener(e->{
			canceled = true;
			dispose();
		});
		
		
		return box;
	}
	
	/**
	 * Holds the last value produced by _getPassword. -1 means nothing valid has been parsed yet.
	 */
	private int password = -1;

	/**
	 * Parses the field text as a decimal int. "1234" gives 1234. "abc" and "" both throw
	 * NumberFormatException, which shows an error and returns -1. "-5" parses without any message,
	 * so checkPwd then rejects it quietly.
	 */
	private int _getPassword(JPasswordField f){
		int pwd = -1;
		try{
			pwd = Integer.parseInt(new String(f.getPassword()));
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this, "Пароль должен быть положительным числом!", "Проверка пароля", JOptionPane.ERROR_MESSAGE);
		}catch(NullPointerException e){
			JOptionPane.showMessageDialog(this, "Пустой пароль!", "Проверка пароля", JOptionPane.ERROR_MESSAGE);
		}
		return pwd;
	}
	
	private boolean checkPwd(){
		password = _getPassword(txtPassword);
		return password >= 0;
	}
	
	/**
	 * Makes the dialog visible, then returns the stored password unless the dialog was canceled.
	 */
	public int getPassword(){
		setVisible(true);
		if(!canceled){
			return password;
		}
		return -1;
	}
	
}
