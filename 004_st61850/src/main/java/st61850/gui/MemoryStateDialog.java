/*
 * A modal dialog that shows the memory state reported by a device, with one read-only tab per
 * memory type and a last tab for flash. Buttons send delete or pack commands through the shared
 * Processor61850, and after each successful command the dialog asks the device for a fresh state
 * and redraws every panel. The tab change listener turns each action on or off to fit the selected
 * tab. showDialog clears a reboot flag and then blocks, a successful delete sets that flag, and
 * the caller reads it once the dialog closes. Subclasses supply the error reporting.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Logger;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeSimpleTabbedPane;
import st.office.utils.OfficeUtils;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STHeaderFormatException;
import st.utils.protocol.STNotRespondedException;
import st.utils.protocol.STPacketFormatException;

import st61850.protocol.Arguments;
import st61850.protocol.EditErrors;
import st61850.protocol.EditResult;
import st61850.protocol.Processor61850;
import st61850.protocol.STProtocol61850;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.MemoryState;
import st61850.protocol.data.MemoryStateResult;
import st61850.protocol.data.STConfigIEC61850;
import st61850.utils.Device61850;
import st61850.utils.ST61850Utils;

/**
 * Concrete subclasses only need to decide how protocol and I/O failures are shown to the user,
 * through displayError.
 */
public abstract class MemoryStateDialog extends OfficeDialog implements 
        ActionListener,
        STProtocol61850 {

    private static final Logger LOG = Logger.getLogger(MemoryStateDialog.class);

    /**
     * This is the first snapshot, used only to build the panels; later refreshes write into the
     * panels and never replace this field.
     */
    private final MemoryStateResult msResult;

    /**
     * These action command strings are what actionPerformed switches on, so each one must match a
     * case there.
     */
    private static final String ACT_REM = "rem";
    private static final String ACT_REM_ALL = "rem-all";
    private static final String ACT_CANCEL = "cancel";
    private static final String ACT_PACK = "pack";

    private final Action actionRem = OfficeUtils.createAction(
            "Удалить ошибки",
            "Удалить из памяти все ошибочные объекты",
            null, ACT_REM, this);

    private final Action actionRemAll = OfficeUtils.createAction(
            "Удалить все",
            "Удалить из памяти все объекты",
            null, ACT_REM_ALL, this);

    /**
     * Ctrl+E closes the dialog as well as the button.
     */
    private final Action actionCancel = OfficeUtils.createAction(
            "Закрыть",
            ST61850Utils.getCloseIcon(),
            ACT_CANCEL,
            KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK), this);

    private final Action actionPack = OfficeUtils.createAction(
            "Сжать",
            ST61850Utils.getIcon("61850/flash-pack.png"),
            ACT_PACK, this);

    private final OfficeSimpleTabbedPane tabber = new OfficeSimpleTabbedPane();

    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel),
            cmdRem = new OfficeCommandButton(actionRem),
            cmdRemAll = new OfficeCommandButton(actionRemAll),
            cmdPack = new OfficeCommandButton(actionPack);

    /**
     * One panel per memory type except the flash state. Tab indices 0..msp.length-1 map
     * directly to these panels and are sent to the device as the memory index.
     */
    private final MSP[] msp = new MSP[MemoryStateResult.getMemoryStateCount() - 1];

    /**
     * This field is not final because createComponents, called from the constructor, creates it
     * after the field initializers have run.
     */
    private Flash flash;
    private final Processor61850 proc;
    private final Device61850 device;

    /**
     * Only a successful remove sets this to true, and showDialog clears it before each showing.
     */
    private boolean isRebootRequired = false;

    /**
     * Called for every IOException or ST protocol exception raised by remove, packFlash and
     * refresh; the dialog stays open afterwards.
     */
    public abstract void displayError(Logger log, Device61850 d, Exception ex);

    public MemoryStateDialog(Device61850 device, MemoryStateResult msResult, Processor61850 proc, ImageIcon icon) {
        super("Состояние памяти", icon, true);
        this.device = device;
        this.msResult = msResult;
        this.proc = proc;
        createComponents();
        OfficeUtils.center(this);
        // The msp elements stay null until createComponents has filled them, so this must come
        // after it; the tab selected at this point is expected to be one of the msp panels.
        checkActions(msp[tabber.getSelectedIndex()].getMemoryState());
    }

    /**
     * Blocks until the modal dialog closes, then reports the flag. A successful delete sets it, so
     * the caller reboots and reloads; a pack leaves it as it is.
     */
    public boolean showDialog() {
        isRebootRequired = false;
        setVisible(true);
        return isRebootRequired;
    }

    /**
     * Returns true when the reply data says the configuration was modified, or when it reports
     * ED_OK; any other edit error shows a message and returns false. A null reply, or a reply with
     * null data, shows an "unknown result" message and also returns false, so the caller treats it
     * as failure.
     */
    private boolean checkEditionResults(STConfigIEC61850 cfg) {
        if (cfg != null && cfg.getData() != null) {
            EditResult editResult = new EditResult(cfg.getData());
            if (editResult.isModified()) {
                return true;
            }
            if (editResult.getEditError() != EditErrors.ED_OK) {
                JOptionPane.showMessageDialog(this,
                        "<html>Ошибка редактирования: <font color='red'>"
                        + editResult.getEditError(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    "<html>Ошибка редактирования: результат неизвестен!"
                    + "<br>Возможно не было ответа от устройства.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Deletes objects from the memory type at the given tab index: all of them, or only those
     * marked bad. Success sets the reboot flag, reports the tab title to the user and reloads the
     * panels; a rejected edit changes nothing.
     */
    private void remove(int index, boolean all) {
        // A name of "*" selects every object and "BAD" selects only the bad ones.
        String name = (all) ? "*" : "BAD";
        // The first argument is 4 plus the name length, so "BAD" gives 7 and "*" gives 5.
        Arguments args = new Arguments(4 + name.length(),
                Subcodes61850.SUBCODE_DELETE_CONF, 1, index, name);
        try {
            if (checkEditionResults(proc.dialog(true, true, args))) {
                isRebootRequired = true;
                info("Из памяти удалены "
                        + ((all) ? "все объекты" : "объекты с ошибками")
                        + " типа (" + tabber.getTitleAt(index) + ")!");
                refresh();
            }
        } catch (IOException | STCommandErrorException | STHeaderFormatException | STNotRespondedException | STPacketFormatException ex) {
            displayError(LOG, device, ex);
        }
    }

    /**
     * Asks the device to pack flash memory. Any non-null reply is taken as success and is not
     * checked with checkEditionResults, and the reboot flag is left as it was.
     */
    private void packFlash() {
        Arguments args = new Arguments(2,
                Subcodes61850.SUBCODE_MEMORY_PACK, 1);
        try {
            STConfigIEC61850 cfg = proc.dialog(true, true, args);
            if (cfg != null) {
                // Holds for 2000 ms while flash is being rewritten, so that the state request sent
                // next reaches the device after that work.
                waitReboot(2000);
                refresh();
            }
        } catch (IOException | STCommandErrorException | STHeaderFormatException | STNotRespondedException | STPacketFormatException ex) {
            displayError(LOG, device, ex);
        }
    }

    /**
     * Creates a WaiterDialog with a "flash rewrite in progress" message and calls its sleep for
     * timeMs milliseconds before returning.
     */
    private void waitReboot(long timeMs) {
        WaiterDialog rb = new WaiterDialog("<html>Производиться перезапись flash памяти."
                + "<br>Пожалуйста, подождите....");
        rb.sleep(timeMs);
    }

    /**
     * Requests the current memory state and pushes the entry for each index into the matching msp
     * panel, and the RES_FLASH entry into the flash panel. A null reply leaves every panel as it
     * was.
     */
    private void refresh() {
        Arguments args = new Arguments(2,
                Subcodes61850.SUBCODE_MEMORY_STATE, 0);
        try {
            STConfigIEC61850 cfg = proc.dialog(true, true, args);
            if (cfg != null) {
                MemoryStateResult msr = new MemoryStateResult(cfg.getData());
                for (int i = 0; i < msp.length; i++) {
                    msp[i].setMemoryState(msr.getMemoryStateAt(i));
                }
                flash.setMemoryState(msr.getMemoryStateAt(MemoryStateResult.RES_FLASH));
            }
        } catch (IOException | STCommandErrorException | STHeaderFormatException | STNotRespondedException | STPacketFormatException ex) {
            displayError(LOG, device, ex);
        }
    }

    /**
     * Shows an information box owned by this dialog.
     */
    private void info(String message) {
        JOptionPane.showMessageDialog(this, message, "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Builds the tabs in a fixed order, the msp panels first and flash last, so that each tab
     * index matches both its panel and its memory index in MemoryStateResult.
     */
    private void createComponents() {

        OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
        cont.setBorder(new EmptyBorder(6, 4, 4, 4));

        for (int i = 0; i < msp.length; i++) {
            msp[i] = new MSP(msResult.getMemoryStateAt(i));
            tabber.addTab(MemoryStateResult.getMemoryStateFor(i), msp[i]);
        }

        // Flash is read at index RES_FLASH, not at msp.length, so this tab order depends on the
        // two values being equal.
        flash = new Flash(msResult.getMemoryStateAt(MemoryStateResult.RES_FLASH));
        tabber.addTab(MemoryStateResult.getMemoryStateFor(MemoryStateResult.RES_FLASH), flash);
        // Recomputes which actions are enabled each time the user switches tabs.
        tabber.addChangeListener((ChangeEvent e) -> {
            int idx = tabber.getSelectedIndex();
            // The msp panels fill the tabs before the flash tab, which sits at index RES_FLASH.
            if (idx < MemoryStateResult.RES_FLASH) {
                checkActions(msp[idx].getMemoryState());
            } else {
                checkActions(flash);
            }
        });

        cont.add(tabber, BorderLayout.CENTER);
        cont.add(createCommands(), BorderLayout.SOUTH);

        setContentPane(cont);
        // Sizes the window to its contents before the constructor centres it.
        pack();

    }

    /**
     * For a regular memory tab, remove-bad is enabled only if badCount > 0 and remove-all only if
     * objectCount > 0, and pack is always off. For example, 0 bad and 5 objects enables only
     * remove-all.
     */
    private void checkActions(MemoryState ms) {
        actionRem.setEnabled(ms.getBadCount() > 0);
        actionRemAll.setEnabled(ms.getObjectCount() > 0);
        actionPack.setEnabled(false);
    }

    /**
     * The argument only selects this overload and is not read: on the flash tab, pack is the only
     * action enabled.
     */
    private void checkActions(Flash flash) {
        actionRem.setEnabled(false);
        actionRemAll.setEnabled(false);
        actionPack.setEnabled(true);
    }

    /**
     * The index sent by remove is the selected tab. That tab is always an msp tab, because both
     * remove actions are disabled while flash is selected.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();
        switch (cmd) {
            case ACT_REM:
                remove(tabber.getSelectedIndex(), false);
                break;

            case ACT_REM_ALL:
                remove(tabber.getSelectedIndex(), true);
                break;

            case ACT_CANCEL:
                // Closes the dialog, which lets the blocked showDialog call return.
                dispose();
                break;

            case ACT_PACK: {
                packFlash();
                break;
            }

        }

    }

    /**
     * The leading glue pushes the buttons to the right edge, in the order pack, remove-bad,
     * remove-all, close, with wider gaps between groups.
     */
    private JComponent createCommands() {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(cmdPack);
        box.add(Box.createHorizontalStrut(8));
        box.add(cmdRem);
        box.add(Box.createHorizontalStrut(4));
        box.add(cmdRemAll);
        box.add(Box.createHorizontalStrut(8));
        box.add(cmdCancel);
        return box;
    }

    /**
     * A read-only form of label and field rows for one non-flash MemoryState, with each field
     * filled in from its matching getter.
     */
    static class MSP extends OfficePanel {

        private final JTextField txtAddress = ctf(),
                txtSize = ctf(),
                txtAllocated = ctf(),
                txtFlags = ctf(),
                txtBadIndex = ctf(),
                txtBadCount = ctf(),
                txtObjectCount = ctf();

        /**
         * The state shown last, read by the tab listener to decide which actions are enabled.
         */
        private MemoryState ms;

        MSP(MemoryState ms) {
            init(ms);
        }

        private void init(MemoryState ms) {
            setLayout(new GridBagLayout());
            setBorder(new EmptyBorder(4, 4, 4, 4));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(4, 4, 4, 4);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.ipady = 4;
            gbc.ipadx = 4;
            gbc.fill = GridBagConstraints.BOTH;

            // Labels go in column 0 with no horizontal weight and fields in column 1 with weight
            // 1.0, so only the fields stretch; y moves down one row after each pair.
            int y = 0;
            add(new JLabel("Адрес в памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtAddress, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Размер памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtSize, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Занято памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtAllocated, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Флаг состояния памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtFlags, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Индекс объекта с ошибкой:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtBadIndex, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Количество объектов с ошибками:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtBadCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Количество объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtObjectCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

            // This glue spans both columns and takes all the extra height with weighty 1.0, so the
            // rows stay packed at the top.
            add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 1.0));

            setMemoryState(ms);
        }

        public MemoryState getMemoryState() {
            return ms;
        }

        /**
         * Replaces the stored state and rewrites every field, so the panel always shows the state
         * held in ms.
         */
        public void setMemoryState(MemoryState ms) {
            this.ms = ms;
            // %4X gives uppercase hex padded with spaces to at least four digits: 0x1A2B gives
            // "0x1A2B" and 0xAB gives "0x  AB".
            txtAddress.setText(String.format("0x%4X", ms.getAddress()));
            txtSize.setText("" + ms.getSize());
            txtAllocated.setText("" + ms.getAllocated());
            // Flags are shown in binary with no leading zeros, so 5 shows as "101" and 0 as "0".
            txtFlags.setText(Integer.toBinaryString(ms.getFlags()));
            txtBadIndex.setText("" + ms.getBadIndex());
            txtBadCount.setText("" + ms.getBadCount());
            txtObjectCount.setText("" + ms.getObjectCount());
        }

    }

    /**
     * One font instance shared by every field that ctf creates.
     */
    private static final Font MONO = new Font("Monospaced", Font.PLAIN, 12);

    /**
     * Static so that both static nested panels can call it from their field initializers; it
     * returns a 24-column, right-aligned, non-editable monospaced field.
     */
    private static JTextField ctf() {
        JTextField t = new JTextField(24);
        t.setHorizontalAlignment(JTextField.RIGHT);
        t.setEditable(false);
        t.setFont(MONO);
        return t;
    }

    /**
     * The same form as MSP for the flash entry, but with no bad-index row; that byte is folded
     * into the bad-count value.
     */
    static class Flash extends OfficePanel {

        private final JTextField txtAddress = ctf(),
                txtSize = ctf(),
                txtAllocated = ctf(),
                txtFlags = ctf(),
                txtBadCount = ctf(),
                txtObjectCount = ctf();

        private MemoryState ms;

        Flash(MemoryState ms) {
            init(ms);
        }

        private void init(MemoryState ms) {
            setLayout(new GridBagLayout());
            setBorder(new EmptyBorder(4, 4, 4, 4));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(4, 4, 4, 4);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.ipady = 4;
            gbc.ipadx = 4;
            gbc.fill = GridBagConstraints.BOTH;

            int y = 0;
            add(new JLabel("Адрес в памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtAddress, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Размер памяти, kBt:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtSize, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Занято памяти, kBt:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtAllocated, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Флаг состояния памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtFlags, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Количество неиспользуемых объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtBadCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
            add(new JLabel("Количество используемых объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
            add(txtObjectCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

            add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 1.0));

            setMemoryState(ms);
        }

        public MemoryState getMemoryState() {
            return ms;
        }

        public void setMemoryState(MemoryState ms) {
            this.ms = ms;
            txtAddress.setText(String.format("0x%4X", ms.getAddress()));
            txtSize.setText("" + ms.getSize());
            txtAllocated.setText("" + ms.getAllocated());
            txtFlags.setText(Integer.toBinaryString(ms.getFlags()));
            // Combines the count as the high byte with the index as the low byte: a count of 1 and
            // an index of 32 give (1 << 8) | 32 = 288.
            txtBadCount.setText("" + toVal(ms.getBadCount(), ms.getBadIndex()));
            txtObjectCount.setText("" + ms.getObjectCount());
        }

        /**
         * low must be in 0..255, or its upper bits would overlap the shifted high value.
         */
        private static int toVal(int high, int low) {
            return (high << 8) | low;
        }

    }
}
