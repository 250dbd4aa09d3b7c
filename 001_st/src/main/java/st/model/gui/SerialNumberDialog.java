/*
 * Asks for a serial number in a masked field whose leading digits are fixed to the model code, and
 * hands the accepted text back through getSerial. getSerial calls setVisible(true) and then
 * returns serial, so the result depends on how the dialog was closed. Enter in the field and the
 * accept button both run checkSerial and close only when it passes. The close button clears serial
 * before closing.
 */
package st.model.gui;

import java.awt.BorderLayout;
import java.awt.Font;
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
import st.utils.STModelUtils;
import st.utils.common.STUtilities;

public class SerialNumberDialog extends OfficeDialog {

    private MaskFormatter serialFormatter;
    private final JFormattedTextField txtSerial;

    private static final long serialVersionUID = -4023832066799714272L;

    private static final ImageIcon ICON = STModelUtils.getIcon("Dice.png");
    private final OfficeCommandButton cmdClose = new OfficeCommandButton(" Закрыть ", STModelUtils.getIcon("cross-small.png"));
    private final OfficeCommandButton cmdAccept = new OfficeCommandButton(" Готово ", STModelUtils.getIcon("tick-small.png"));

    private String serial = null;
    /**
     * A three-digit mcode such as 500 yields a mask of 3 + 7 + 1 + 2 = 13 characters, exactly this
     * limit, while a four-digit code yields 14 and is always rejected.
     */
    private static final int SERIAL_MAX_LENGTH = 13;

    public SerialNumberDialog(String lastSerial, int mcode) {
        super("Серийный номер", ICON, true);
        try {
            // In a MaskFormatter each # accepts one digit, and the digits of mcode and the '-' are
            // fixed literals, so mcode 500 gives 500#######-##.
            serialFormatter = new MaskFormatter(mcode + "#######-##");
            // Unfilled positions display '_', which is how checkSerial detects an incomplete
            // entry.
            serialFormatter.setPlaceholderCharacter('_');
        } catch (ParseException e) {
            System.out.println(e);
        }
        // Built after the formatter so the field uses the mask.
        txtSerial = new JFormattedTextField(serialFormatter);
        createComponents(lastSerial, mcode);
        OfficeUtils.center(this);
        txtSerial.requestFocusInWindow();
    }

    private void createComponents(String lastSerial, int mcode) {

        OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));

        cont.setBorder(new EmptyBorder(4, 4, 4, 4));

        // ---------------------------
        // BODY
        // ---------------------------

        cont.add(txtSerial, BorderLayout.CENTER);

        JLabel l;
        cont.add(l = new JLabel("<html><center><font face='Times New Roman'><b>Введите <font color='#880000'><i>серийный номер</i></font> DDDMMXXXXX-YY<br><small>где: DDD - код модели (" + mcode + "), MM - модификация, XXXXX - порядковый номер изделия, YY - год выпуска.",
                SwingConstants.CENTER), BorderLayout.NORTH);

        cont.add(createCommands(), BorderLayout.SOUTH);

        // Properties apply
        txtSerial.setText(lastSerial);
        txtSerial.setFont(new Font("Times", Font.BOLD, 62));
        txtSerial.setHorizontalAlignment(SwingConstants.CENTER);
        txtSerial.setForeground(Colors.clDarkGreen);
        // Sixteen columns, three more than the 13-character maximum, sized for the 62-point font.
        txtSerial.setColumns(SERIAL_MAX_LENGTH + 3);
        txtSerial.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // Selecting everything on focus makes the next keystrokes overwrite the prefilled
                // last serial instead of inserting into it.
                txtSerial.selectAll();
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        // JFormattedTextField fires an action on Enter, so Enter runs the same check and close as
        // the accept button.
        txtSerial.addActionListener(e -> {
            if (checkSerial() != null) {
                dispose();
            }
        });

        l.setFont(new Font("Dialog", Font.BOLD, 24));

        setContentPane(cont);
        pack();
        setResizable(false);
    }

    /**
     * Stores the field text in serial and returns it when valid. It returns null for empty text,
     * for text over 13 characters, or when '_' placeholders remain. A rejected text leaves serial
     * null.
     */
    private String checkSerial() {
        serial = txtSerial.getText();
        if (serial != null && !serial.isEmpty()) {
            if (serial.length() > SERIAL_MAX_LENGTH) {
                JOptionPane.showMessageDialog(this, "Максимальная длина серийного номера 13 символов, Вы задали " + serial.length() + "!", "Error", JOptionPane.ERROR_MESSAGE);
                return serial = null;
            }

            // getText returns every mask position, so an unfinished entry such as 500123____-__
            // still contains '_' here.
            if (serial.contains("_")) {
                JOptionPane.showMessageDialog(this, "Введен не верный серийный номер: " + serial + ". Символы '_' должны быть заполнены числами!", "Error", JOptionPane.ERROR_MESSAGE);
                return serial = null;
            }

            return serial;
        } else {
            return null;
        }
    }

    private JComponent createCommands() {

        Box box = Box.createHorizontalBox();

        box.add(Box.createHorizontalGlue());
        box.add(cmdAccept);
        box.add(Box.createHorizontalStrut(4));
        box.add(cmdClose);

        cmdClose.addActionListener(e -> {
            // Discards whatever checkSerial last stored, such as the empty string kept after an
            // empty entry, so getSerial returns null.
            serial = null;
            dispose();
        });

        cmdAccept.addActionListener(e -> {
            if (checkSerial() != null) {
                dispose();
            }
        });

        return box;
    }

    /**
     * Returns the value held in serial once setVisible returns, which is null after the close
     * button.
     */
    public String getSerial() {
        setVisible(true);
        return serial;
    }

    public static void main(String... args) {

        System.setProperty("swing.aatext", "true");
        STUtilities.setLookAndFeel();

        // Demo entry: asks for a serial with model code 500 and prints the result.
        SerialNumberDialog s1 = new SerialNumberDialog("", 500);
        System.out.println("Serial: [" + s1.getSerial() + "]");

        System.exit(0);


    }

}
