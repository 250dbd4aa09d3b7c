/*
 * Shows a dialog that gathers GOOSE publisher settings and turns them into a GoPubArgs, either to
 * create a publisher under a ConfigNode or to edit an existing GoPubNode; the type of the selected
 * tree node's user object picks the mode. The constructor builds the form, filling it with
 * defaults in create mode or with the node's values in edit mode. getGoose shows the dialog and
 * returns null unless the OK handler passed every check and cleared the canceled flag. While the
 * dialog is open, a size estimate built from the name, dataset and application name is subtracted
 * from the device's free GOOSE memory, and the OK action stays enabled only while that result is
 * positive and the name is non-empty.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.GoPubNode;
import st61850.protocol.data.GoPubArgs;
import st61850.protocol.data.MemoryState;
import st61850.protocol.data.MemoryStateResult;
import st61850.utils.DataSetNameDocument;
import st61850.utils.ST61850Utils;

public class GoPubModifyDialog extends OfficeDialog implements ActionListener {

    private final JLabel lbDataset = new JLabel("Dataset:");
    private final JLabel lbEth = new JLabel("Ethernet address:");
    private final JLabel lbName = new JLabel("Goose name:");
    private final JLabel lbParent = new JLabel("Logical node:");
    private final JLabel lbAppId = new JLabel("Application ID:");
    private final JLabel lbMemory = new JLabel("Размер доступной памяти: 0", JLabel.RIGHT);
    private final JTextField txtGooseName = new JTextField(16);
    private final JTextField txtParent = new JTextField(16);
    private final JSpinner spAppId = new JSpinner(new SpinnerNumberModel(0, 0, 32767, 1));
    private final JSpinner spEth = new JSpinner(new SpinnerNumberModel(0, 0, 1, 1));
    private final JSpinner spPriority = new JSpinner(new SpinnerNumberModel(0, 0, 7, 1));
    private final JSpinner spVLanId = new JSpinner(new SpinnerNumberModel(0, 0, 4096, 1));
    /**
     * Holds the first period; it starts at 5000 and allows 0..65534, and create mode resets it to
     * the same value.
     */
    private final JSpinner spT1 = new JSpinner(new SpinnerNumberModel(5000, 0, 65534, 1));
    private final JSpinner spT2 = new JSpinner(new SpinnerNumberModel(500, 0, 65535, 1));
    private final JSpinner spN = new JSpinner(new SpinnerNumberModel(2, 0, 255, 1));
    private JTextField txtMac = new JTextField(17);
    private final JTextField txtAppName = new JTextField(16);
    /**
     * Holds the device memory snapshot. When it is null, available memory is taken as 0, so OK
     * stays disabled and the OK handler refuses to save.
     */
    private final MemoryStateResult memoryStateResult;
    private static final String ACT_OK = "ok";
    private static final String ACT_CANCEL = "cancel";
    /**
     * Ctrl+S triggers OK and Ctrl+E triggers Cancel; both actions send their command string to
     * actionPerformed on this dialog.
     */
    private final Action actionOk = OfficeUtils.createAction("Готово", ST61850Utils.getChangeIcon(), ACT_OK, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), this);
    private final Action actionCancel = OfficeUtils.createAction("Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK), this);
    /**
     * The box puts cmdCancel first, so the Готово button ends up on the right.
     */
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);
    private final OfficeComboBox cmbDataset = new OfficeComboBox();
    /**
     * Starts as true, so closing the dialog any way other than a successful OK makes getGoose
     * return null.
     */
    private boolean canceled = true;
    private final ConfigNode parent;
    private final GoPubNode goPubNode;
    private final Vector<GoPubNode> gopubNodes;

    /**
     * A ConfigNode user object means a new publisher is being created under that node; any other
     * object is cast to GoPubNode and edited.
     */
    private static boolean isCreated(DefaultMutableTreeNode selectedNode) {
        return selectedNode.getUserObject() instanceof ConfigNode;
    }

    /**
     * Exactly one of parent and goPubNode is non-null afterwards, and the later code branches on
     * parent != null to tell the modes apart.
     */
    public GoPubModifyDialog(DefaultMutableTreeNode selectedNode, Vector<DsNode> internalDatasetsList, Vector<GoPubNode> gopubNodes, MemoryStateResult memoryStateResult, ImageIcon icon) {
        super("GOOSE PUB: " + (isCreated(selectedNode) ? "Create" : "Edit"), icon, true);
        this.gopubNodes = gopubNodes;
        txtMac.setInputVerifier(getInputVerifier());
        if (isCreated(selectedNode)) {
            parent = (ConfigNode) selectedNode.getUserObject();
            this.goPubNode = null;
        } else {
            parent = null;
            goPubNode = (GoPubNode) selectedNode.getUserObject();
        }
        this.memoryStateResult = memoryStateResult;
        createComponents(createList(internalDatasetsList));
        OfficeUtils.center(this);
    }

    /**
     * Keeps the order of the dataset nodes and uses each one's address as its combo entry. An
     * empty input gives an empty combo.
     */
    private static Vector<String> createList(Vector<DsNode> internalDatasetsList) {
        Vector<String> list = new Vector<>();
        internalDatasetsList.forEach((ds) -> {
            list.addElement(ds.getAddress());
        });
        return list;
    }

    private void createComponents(Vector<String> datasets) {
        OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
        p.setBorder(new EmptyBorder(10, 4, 4, 4));
        p.add(createEditorPanel(datasets), BorderLayout.CENTER);
        p.add(createCommands(), BorderLayout.SOUTH);
        setContentPane(p);
        pack();
    }

    private static InputVerifier getInputVerifier() {
        // Checks the dot-separated hex groups of the MAC field: each must parse as hex and be at
        // most 0xff, and the first four must be 01, 0C, CD and 01. For "01.0C.CD.01.00.01" the
        // first four parse to 1, 12, 205 and 1, and the last two only need to be valid bytes. Any
        // token that fails to parse rejects the whole text.
        InputVerifier verifier = new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                JTextField ftf = (JTextField) input;
                String text = ftf.getText();
                StringTokenizer st = new StringTokenizer(text, ".");
                int round = 0;
                while (st.hasMoreTokens()) {
                    try {
                        int value = Integer.parseInt(st.nextToken(), 16);
                        if (value > 0xff || (round == 0 && value != 0x01) || (round == 1 && value != 0x0c) || (round == 2 && value != 0xcd) || (round == 3 && value != 0x01)) {
                            return false;
                        }

                    } catch (Exception e) {
                        return false;
                    }
                    round++;
                }
                return true;
            }

            @Override
            public boolean shouldYieldFocus(JComponent input) {
                // On a bad entry the user is warned and the field is reset to the default address,
                // but false is still returned, so focus stays in the field.
                boolean valid = verify(input);
                if (!valid) {
                    JTextField field = (JTextField) input;
                    JOptionPane.showMessageDialog(input, "<html>Malformed MAC Address: <b><tt><font color='#880000'>" + field.getText() + "</font></tt></b>!"
                            + "<br>Should be: <b><tt>01.0C.CD.01.XX.XX</b></tt>!");
                    field.setText("01.0C.CD.01.00.01");
                }
                return valid;
            }
        };
        return verifier;
    }

    /**
     * Lays out label/value pairs in a two-column grid, moving y down one row after each value, so
     * rows appear in the order they are added here.
     */
    private Component createEditorPanel(Vector<String> datasets) {
        OfficePanel p = new OfficePanel(new GridBagLayout());
        int y = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        p.add(lbParent, OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(txtParent, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
        txtParent.setEditable(false);
        if (parent != null) {
            txtParent.setText("/" + parent.getName());
        } else {
            txtParent.setText("/" + goPubNode.getParentName());
        }

        p.add(lbName, OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(txtGooseName, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
        // In create mode the name is editable and every edit re-runs the memory estimate. In edit
        // mode the name is read-only and gets no listener.
        if (parent != null) {
            txtGooseName.setDocument(new DataSetNameDocument());
            txtGooseName.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateMemory();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateMemory();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateMemory();
                }
            });
        } else {
            txtGooseName.setText(goPubNode.getName());
            txtGooseName.setEditable(false);
        }

        p.add(lbDataset, OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(cmbDataset, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
        cmbDataset.setEditable(false);

        cmbDataset.setModel(new DefaultComboBoxModel<String>(datasets));
        // Only SELECTED events re-run the estimate, so one combo change triggers a single update
        // and not a second one for the deselected item.
        cmbDataset.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateMemory();
            }
        });
        p.add(new JLabel("Период фоновой передачи:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spT1, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
        p.add(new JLabel("Период передачи события:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spT2, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
        p.add(new JLabel("Количество передач события:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spN, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

        p.add(new JLabel("Aplication name:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(txtAppName, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

        p.add(lbAppId, OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spAppId, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

        p.add(new JLabel("Destination MAC Addr:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 1.0, 0.0));
        p.add(txtMac, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
        txtMac.setFont(new Font("Monospaced", Font.PLAIN, 12));

        p.add(new JLabel("VLan Priority:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spPriority, OfficeUtils.bc(gbc, 1, y++, 1, 1, 0.0, 0.0));
        p.add(new JLabel("VLan ID:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spVLanId, OfficeUtils.bc(gbc, 1, y++, 1, 1, 0.0, 0.0));
        p.add(lbEth, OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
        p.add(spEth, OfficeUtils.bc(gbc, 1, y++, 1, 1, 0.0, 0.0));
        // Create mode fills in fixed defaults: priority 4, VLAN id 4096, app id 0, first
        // interface, periods 5000 and 500, and 2 repeats. Edit mode copies each value from the
        // node and tries to reselect its dataset.
        if (parent != null) {
            txtMac.setText("01.0C.CD.01.00.01");
            spPriority.setValue(4);
            spVLanId.setValue(4096);
            spAppId.setValue(0);
            txtAppName.setText("");
            spEth.setValue(0);
            spT1.setValue(5000);
            spT2.setValue(500);
            spN.setValue(2);
        } else {
            spPriority.setValue(goPubNode.getPriority());
            spVLanId.setValue(goPubNode.getVID());
            spAppId.setValue(goPubNode.getAppId());
            txtAppName.setText(goPubNode.getGoId());
            txtMac.setText(goPubNode.getMac('.'));
            spEth.setValue(goPubNode.getEthernetNum());
            spT1.setValue(goPubNode.getT1());
            spT2.setValue(goPubNode.getT2());
            spN.setValue(goPubNode.getN());
            selectDataset(goPubNode.getDatasetName(), datasets);
        }

        return p;
    }

    /**
     * Picks the first combo entry that the stored dataset name ends with, so a stored name with a
     * longer prefix still matches its short entry. If nothing matches, the combo keeps its current
     * selection.
     */
    private void selectDataset(String name, Vector<String> datasets) {
        for (String s : datasets) {
            if (name.endsWith(s)) {
                cmbDataset.setSelectedItem(s);
                return;
            }
        }
    }

    private JComponent createCommands() {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(cmdCancel);
        box.add(Box.createHorizontalStrut(4));
        box.add(cmdOk);
        return box;
    }

    /**
     * Recomputes free memory and the packet size, turns the memory text red at zero or below, and
     * refreshes the OK action so it follows the same limit.
     */
    private void updateMemory() {
        int avmem = getAvailableMemory();
        if (avmem > 0) {
            lbMemory.setForeground(UIManager.getColor("Label.foreground"));
        } else {
            lbMemory.setForeground(Color.red);
        }
        lbMemory.setText("Размер доступной памяти " + avmem + " Bt (размер пакета " + getPacketSize() + "Bt)");
        checkActions();
    }

    private void checkActions() {
        // The name check here uses the untrimmed text, so a name of only spaces still enables OK.
        actionOk.setEnabled(!txtGooseName.getText().isEmpty() && hasAvailableMemory());
    }

    /**
     * Refreshes the estimate before showing the dialog, because the listeners only react to later
     * edits. The result is built from the form only when the OK handler has set canceled to false.
     */
    public GoPubArgs getGoose() {
        updateMemory();
        pack();
        setVisible(true);
        if (canceled) {
            return null;
        } else {
            return createGooseArgs();
        }
    }

    /**
     * The device name comes from the parent config in create mode and from the edited node
     * otherwise. The version is always 1, and the MAC array is null if a MAC group fails to parse.
     */
    private GoPubArgs createGooseArgs() {
        GoPubArgs args = new GoPubArgs();
        args.setGooseName(getGooseName());
        if (parent != null) {
            args.setDeviceName(parent.getDeviceName());
        } else {
            args.setDeviceName(goPubNode.getDeviceName());
        }
        args.setDatasetName(getDatasetName());
        args.setAppId((Integer) spAppId.getValue());
        args.setAppIdString(txtAppName.getText());
        args.setDestMac(getMacAddr());
        args.setEthernetNumber((Integer) spEth.getValue());
        args.setVersion(1);
        args.setVlanId((Integer) spVLanId.getValue());
        args.setVlanPriority((Integer) spPriority.getValue());
        args.setT1((Integer) spT1.getValue());
        args.setT2((Integer) spT2.getValue());
        args.setN((Integer) spN.getValue());
        return args;
    }

    /**
     * Keeps only the text after the last '$'. For example, "LD0/LLN0$DS1" becomes "DS1", and an
     * entry without '$' is used unchanged.
     */
    private String getDatasetName() {
        String foo = cmbDataset.getSelectedItem().toString();
        int idx = foo.lastIndexOf("$");
        if (idx != -1) {
            foo = foo.substring(idx + 1);
        }
        return foo;
    }

    private int[] getMacAddr() {
        int[] mac = new int[6];
        // The dots are turned into '#' before splitting. With "01.0C.CD.01.00.01" this gives {1,
        // 12, 205, 1, 0, 1}. Tokens beyond the sixth are ignored, and fewer leave the trailing
        // slots at 0.
        String foo = txtMac.getText().replace(".", "#");
        try {
            String[] sp = foo.split("#");
            for (int i = 0; i < sp.length && i < mac.length; i++) {
                mac[i] = Integer.parseInt(sp[i], 16);
            }
            return mac;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Compares the trimmed name with every known publisher and skips the node being edited, so an
     * edited publisher does not clash with its own name.
     */
    private boolean exists() {
        final String name = txtGooseName.getText().trim();
        for (GoPubNode n : gopubNodes) {
            if (n.getName().equals(name) && !n.equals(goPubNode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        switch (cmd) {
            // Runs the checks in order: empty name, duplicate name, VLAN id, priority, then
            // memory. The first one that fails shows a warning and returns, leaving the dialog
            // open with canceled still true.
            case ACT_OK:
                if (txtGooseName.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(this, "<html>Название события не должно быть пустым!", "Создать GOOSE PUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (exists()) {
                    JOptionPane.showMessageDialog(this, "<html>Событие с таким именем уже существует!", "Создать GOOSE PUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                int v = (Integer) spVLanId.getValue();
                // VLAN id 1 is rejected, while 0 and 2 through 4096 are accepted.
                if (v == 1 || v > 4096) {
                    JOptionPane.showMessageDialog(this, "<html>Bad VLanID value, valid 0,2...4096!", "Создать GOOSE PUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                v = (Integer) spPriority.getValue();
                if (v < 0 || v > 7) {
                    JOptionPane.showMessageDialog(this, "<html>Bad VLan PRIORITY value, valid 0...7!", "Создать GOOSE PUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (!hasAvailableMemory()) {
                    JOptionPane.showMessageDialog(this, "<html>Недостаточно памяти для сохранения события!", "Создать GOOSE PUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Set before dispose so that getGoose sees the accepted state and builds the
                // arguments.
                canceled = false;
                dispose();
                break;
            case ACT_CANCEL:
                canceled = true;
                dispose();
                break;
            default:
                break;
        }
    }

    /**
     * Free memory is size minus allocated minus this publisher's estimated size. For example, a
     * size of 1000 with 900 allocated and a 19-byte publisher leaves 81.
     */
    private int getAvailableMemory() {
        if (memoryStateResult != null) {
            MemoryState state = memoryStateResult.getGooseSubState();
            return state.getSize() - state.getAllocated() - getGooseSize();
        }
        return 0;
    }

    /**
     * Sums the full goose name, the short dataset name, the application name and a fixed 9. For
     * example, parent "/LD0" and name "G1" give "/LD0$G1" (7), dataset "DS1" (3) and an empty app
     * name (0), so 7 + 3 + 0 + 9 = 19.
     */
    private int getGooseSize() {
        return getGooseName().length() + getDatasetName().length() + txtAppName.getText().length() + 9;
    }

    /**
     * Zero counts as not enough, so there must be at least one byte left over.
     */
    private boolean hasAvailableMemory() {
        return getAvailableMemory() > 0;
    }

    /**
     * The parent field already starts with '/', so the result looks like "/LD0$G1". This full
     * string is both stored in the arguments and counted by getGooseSize.
     */
    private String getGooseName() {
        return txtParent.getText() + "$" + txtGooseName.getText();
    }

    /**
     * Adds a fixed 12 to the publisher size. With the 19-byte example above, the packet is 31
     * bytes.
     */
    private int getPacketSize() {
        int packsize = 12;
        packsize += getGooseSize();
        return packsize;
    }
}
