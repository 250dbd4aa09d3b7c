/*
 * Collects the fields for a new GOOSE subscription under one logical node and returns them as a
 * GoSubArgs, or null when the user does not confirm. The constructor builds the form from the
 * logical node, the external dataset addresses and the existing subscriptions. getGoose shows the
 * dialog and then reads the fields once it has closed. Every change to the name text or the
 * dataset selection calls updateMemory, which recomputes the free GOOSE subscription memory and
 * then enables OK only when there is a name, a dataset and memory left. The OK handler checks
 * these again and also rejects a name that is already taken.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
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
import st61850.gui.nodes.GoSubNode;
import st61850.protocol.data.GoSubArgs;
import st61850.protocol.data.MemoryState;
import st61850.protocol.data.MemoryStateResult;
import st61850.utils.DataSetNameDocument;
import st61850.utils.ST61850Utils;

public class GoSubCreateDialog
        extends OfficeDialog
        implements ActionListener {

    private final JLabel lbDataset
            = new JLabel("Dataset:");
    private final JLabel lbEth
            = new JLabel("Ethernet address:");
    private final JLabel lbName
            = new JLabel("Goose name:");
    private final JLabel lbParent
            = new JLabel("Logical node:");
    private final JLabel lbAppId
            = new JLabel("Application ID:");
    /**
     * Placeholder text; the first updateMemory call, made in getGoose, replaces it.
     */
    private final JLabel lbMemory
            = new JLabel("Размер доступной памяти: 0", SwingConstants.CENTER);
    private final JTextField txtGooseName
            = new JTextField(16);
    private final JTextField txtParent
            = new JTextField(16);
    /**
     * Application IDs are limited to 0..32767, starting at 0.
     */
    private final JSpinner spAppId
            = new JSpinner(new SpinnerNumberModel(0, 0, 32_767, 1));
    /**
     * The Ethernet number can only be 0 or 1.
     */
    private final JSpinner spEth
            = new JSpinner(new SpinnerNumberModel(0, 0, 1, 1));
    /**
     * May be null; getAvailableMemory then returns 0, so OK stays disabled and is refused.
     */
    private final MemoryStateResult memoryStateResult;
    private static final String ACT_OK = "ok";
    private static final String ACT_CANCEL = "cancel";
    /**
     * Ctrl+S triggers this action as well; its ACT_OK command string is the value actionPerformed
     * switches on.
     */
    private final Action actionOk = OfficeUtils.createAction("Готово",
            ST61850Utils.getChangeIcon(), ACT_OK,
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK), this);
    /**
     * Ctrl+E triggers cancel through the ACT_CANCEL command.
     */
    private final Action actionCancel = OfficeUtils.createAction("Отмена",
            ST61850Utils.getCloseIcon(), ACT_CANCEL,
            KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK), this);
    /**
     * createCommands adds cmdCancel first, so the Cancel button sits left of the OK button.
     */
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(this.actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(this.actionOk);
    private final OfficeComboBox cmbDataset
            = new OfficeComboBox();
    /**
     * Set to true in the constructor, so any way of closing other than a validated OK makes
     * getGoose return null.
     */
    private boolean canceled;
    private final ConfigNode parent;
    /**
     * Used only by exists, to reject duplicate subscription names.
     */
    private final Vector<GoSubNode> gosubNodes;

    public GoSubCreateDialog(DefaultMutableTreeNode lnNode,
            Vector<DsNode> externalDatasetsList,
            Vector<GoSubNode> gosubNodes,
            MemoryStateResult memoryStateResult, ImageIcon icon) {
        super("GOOSE SUB", icon, true);
        canceled = true;
        this.memoryStateResult = memoryStateResult;
        this.gosubNodes = gosubNodes;
        // The tree node's user object must be a ConfigNode, otherwise this cast throws.
        this.parent = (ConfigNode) lnNode.getUserObject();
        createComponents(this.parent, createList(externalDatasetsList));
        OfficeUtils.center(this);
    }

    /**
     * Keeps the input order and takes only each dataset's address; that string is later passed as
     * the dataset name.
     */
    private static Vector<String> createList(Vector<DsNode> externalDatasetsList) {
        Vector<String> list = new Vector<>();
        for (DsNode ds : externalDatasetsList) {
            list.addElement(ds.getAddress());
        }
        return list;
    }

    private void createComponents(ConfigNode ln, Vector<String> datasets) {
        OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
        p.setBorder(new EmptyBorder(10, 4, 4, 4));
        p.add(createEditorPanel(ln, datasets), BorderLayout.CENTER);
        p.add(createCommands(), BorderLayout.SOUTH);

        setContentPane(p);
        pack();
    }

    private Component createEditorPanel(ConfigNode ln, Vector<String> datasets) {
        OfficePanel p = new OfficePanel(new GridBagLayout());

        int y = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        p.add(lbParent, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(txtParent, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        txtParent.setEditable(false);
        // The leading slash becomes part of the full name, because getGooseName prefixes this
        // field's text, giving "/LLN0$g1" for node LLN0 and name g1.
        txtParent.setText("/" + ln.getName());

        p.add(lbName, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(txtGooseName, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        // The document must be replaced before the listener is added; otherwise the listener would
        // stay on the discarded default document and typing would never refresh the memory label.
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

        p.add(lbDataset, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(cmbDataset, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        cmbDataset.setEditable(false);
        // A DefaultComboBoxModel built from a non-empty vector selects its first element, so a
        // dataset is preselected. An empty list leaves the selection null, which keeps OK
        // disabled.
        cmbDataset.setModel(new DefaultComboBoxModel(datasets));
        cmbDataset.addItemListener(e -> {
            // Only SELECTED events are handled, so switching datasets refreshes once rather than
            // also on the DESELECTED event of the old item.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateMemory();
            }
        });

        p.add(lbAppId, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(spAppId, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        p.add(lbEth, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(spEth, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        // The label spans both columns and takes all extra vertical space (weighty 1).
        p.add(lbMemory, OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 1));
        return p;
    }

    private JComponent createCommands() {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(this.cmdCancel);
        box.add(Box.createHorizontalStrut(4));
        box.add(this.cmdOk);
        return box;
    }

    /**
     * For example, with size 100, allocated 70 and a goose size of 23, the label shows 7 in the
     * normal colour and a packet size of 35. A result of 0 or less is shown in red, and OK is then
     * disabled.
     */
    private void updateMemory() {
        int avmem = getAvailableMemory();
        if (avmem > 0) {
            lbMemory.setForeground(UIManager.getColor("Label.foreground"));
        } else {
            lbMemory.setForeground(Color.red);
        }
        lbMemory.setText("Размер доступной памяти " + avmem
                + " Bt (размер пакета " + getPacketSize() + "Bt)");
        checkActions();
    }

    private void checkActions() {
        actionOk.setEnabled(!txtGooseName.getText().isEmpty()
                && cmbDataset.getSelectedItem() != null
                && hasAvailableMemory());
    }

    /**
     * updateMemory runs before showing so the label and the OK state match the initial empty name.
     * The canceled check after setVisible assumes setVisible returns only once the dialog has
     * closed.
     */
    public GoSubArgs getGoose() {
        updateMemory();
        pack();
        setVisible(true);

        if (canceled) {
            return null;
        }
        return createGooseArgs();
    }

    /**
     * The goose name stored here is the full "/ln$name" string, not the raw text field. The
     * spinner values are Integers because their models were built with int arguments.
     */
    private GoSubArgs createGooseArgs() {
        GoSubArgs args = new GoSubArgs();
        args.setDeviceName(parent.getDeviceName());
        args.setGooseName(getGooseName());
        // Safe to dereference, since OK can only succeed with a selection (memory is computed from
        // it and checkActions requires it).
        args.setDatasetName(cmbDataset.getSelectedItem().toString());
        args.setAppId((Integer) spAppId.getValue());
        args.setEthernetNumber((Integer) spEth.getValue());
        return args;
    }

    private boolean exists() {
        // Trims the text and compares it exactly (case-sensitive) with each existing node name.
        String name = txtGooseName.getText().trim();
        for (GoSubNode n : this.gosubNodes) {
            if (n.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        switch (cmd) {
            case ACT_CANCEL:
                canceled = true;
                dispose();
                break;
            case ACT_OK:
                // The checks run in this order: empty name, then memory, then duplicate name. Each
                // failure shows a warning and returns, leaving the dialog open and canceled
                // unchanged.
                if (txtGooseName.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(this,
                            "<html>Название события не должно быть пустым!",
                            "Создать GOOSE SUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (!hasAvailableMemory()) {
                    JOptionPane.showMessageDialog(this,
                            "<html>Недостаточно памяти для сохранения события!",
                            "Создать GOOSE SUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (exists()) {
                    JOptionPane.showMessageDialog(this,
                            "<html>Событие с таким именем уже существует!",
                            "Создать GOOSE SUB", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                canceled = false;
                dispose();
                break;
        }
    }

    /**
     * Free space = pool size - already allocated - size of this entry. It can be negative, which
     * counts as no memory.
     */
    private int getAvailableMemory() {
        if (this.memoryStateResult != null) {
            MemoryState state = this.memoryStateResult.getGooseSubState();
            return state.getSize() - state.getAllocated() - getGooseSize();
        }
        return 0;
    }

    private int getGooseSize() {
        // Counts the full "/ln$name" string plus the dataset address plus 5 fixed bytes.
        // "/LLN0$g1" (8) with a 10-character dataset gives 23. A null selection, meaning an empty
        // dataset list, counts as a dataset address of zero length.
        Object dataset = cmbDataset.getSelectedItem();
        return getGooseName().length()
                + (dataset == null ? 0 : dataset.toString().length()) + 5;
    }

    private boolean hasAvailableMemory() {
        return getAvailableMemory() > 0;
    }

    private String getGooseName() {
        return txtParent.getText() + "$" + txtGooseName.getText();
    }

    /**
     * Adds a fixed 12 bytes to the goose size; the result is only shown in the memory label.
     */
    private int getPacketSize() {
        int packsize = 12;
        packsize += getGooseSize();
        return packsize;
    }

}
