/*
 * Shows an undecorated modal dialog that asks for a numeric module password and pre-fills it with
 * the value STConfigIEC61850 currently holds. The caller invokes getPassword, which blocks on
 * setVisible until the dialog is disposed. Enter in the field and the OK button both run ready,
 * which parses the text through checkPwd and _getPassword and closes the dialog only on a
 * non-negative result. Cancel, or any close that skips ready, leaves canceled true, so getPassword
 * yields -1.
 */
package st61850.explorer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficePanel;
import st.office.gui.OfficePlainButton;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

import st61850.protocol.data.STConfigIEC61850;
import st61850.utils.ST61850Utils;

public class IEC61850PasswordDialog extends JDialog {

    private static final ImageIcon ICON = ST61850Utils.getIcon("lock.png");

    private final JPasswordField txtPassword;
    private final OfficePlainButton cmdOk;
    private final OfficePlainButton cmdCancel;

    /**
     * Starts true and is cleared only by ready, so getPassword returns -1 unless the user
     * confirmed a value.
     */
    private boolean canceled;

    /**
     * Holds the last parsed value, which is -1 both before any attempt and after a failed parse.
     */
    private int password;

    public IEC61850PasswordDialog(java.awt.Window parent) {
        super(parent);
        canceled = true;
        // Modality is what makes setVisible in getPassword block until dispose is called.
        setModal(true);
        setUndecorated(true);

        this.txtPassword = new JPasswordField("", 16);
        this.cmdOk = new OfficePlainButton("", ST61850Utils.getIcon("tick_32.png"));
        this.cmdCancel = new OfficePlainButton("", ST61850Utils.getIcon("block_32.png"));
        password = -1;

        createComponents();
        OfficeUtils.center(this);
    }

    private void createComponents() {
        OfficePanel panel = new OfficePanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), new EmptyBorder(8, 8, 8, 8)));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new java.awt.Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;
        panel.add(new JLabel("Введите числовой пароль модуля"), OfficeUtils.bc(gbc, 1, row++, 1, 1, 0, 0));
        panel.add(new JLabel(ICON), OfficeUtils.bc(gbc, 0, 0, 1, 2, 0.0, 1.0));
        panel.add(txtPassword, OfficeUtils.bc(gbc, 1, row, 1, 1, 1.0, 1.0));
        // Pre-fills the field with the stored device password written as decimal text.
        txtPassword.setText("" + STConfigIEC61850.getDevicePassword());
        txtPassword.addActionListener(e -> ready());
        txtPassword.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                txtPassword.setSelectionStart(0);
                // 200 is just a large end that Swing clamps to the text length, so the whole
                // content is selected and typing replaces it.
                txtPassword.setSelectionEnd(200);
            }

        });

        panel.add(cmdOk, OfficeUtils.bc(gbc, 2, 0, 1, 2, 0.0, 1.0));
        panel.add(cmdCancel, OfficeUtils.bc(gbc, 3, 0, 1, 2, 0.0, 1.0));
        cmdOk.setDefaultCapable(true);
        cmdOk.addActionListener(e -> ready());

        cmdCancel.addActionListener(e -> {
            canceled = true;
            dispose();
        });

        setContentPane(panel);
        pack();
        setResizable(false);
    }

    private void ready() {
        canceled = false;
        // On a rejected value the dialog stays open so the user can correct the entry.
        if (checkPwd()) {
            dispose();
        } else {
            JOptionPane.showMessageDialog(IEC61850PasswordDialog.this, "Пароль должен быть положительным числом!", "Проверка пароля", JOptionPane.ERROR_MESSAGE);
        }
    }

    private int _getPassword(JPasswordField field) {
        int pwd = -1;
        try {
            // Parsing accepts a sign, so "-5" yields -5 and is refused later by checkPwd, while
            // "12a" throws and leaves pwd at -1.
            pwd = Integer.parseInt(new String(field.getPassword()));
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(IEC61850PasswordDialog.this, "Пароль должен быть положительным числом!", "Проверка пароля", JOptionPane.ERROR_MESSAGE);
        } catch (NullPointerException e) {
            JOptionPane.showMessageDialog(IEC61850PasswordDialog.this, "Пустой пароль!", "Проверка пароля", JOptionPane.ERROR_MESSAGE);
        }
        return pwd;
    }

    private boolean checkPwd() {
        password = _getPassword(txtPassword);
        // Zero counts as valid; only negative results are refused, including the -1 failure
        // marker.
        return password >= 0;
    }

    public int getPassword() {
        setVisible(true);
        // Reached only after the modal dialog has been disposed by ready or Cancel.
        if (!canceled) {
            return password;
        }
        return -1;
    }

    /**
     * Standalone launcher that shows the dialog with no owner and exits once it closes.
     */
    public static void main(String... args) {
        STUtilities.setLookAndFeel();
        new IEC61850PasswordDialog(null).setVisible(true);
        System.exit(0);
    }
}
