/*
 * Shows an existing GOOSE subscription in a dialog in which only the application ID and Ethernet
 * number can be changed. The node's name, address and dataset are shown read-only. getGoose shows
 * the dialog and, after it closes, returns a GoSubArgs built from the displayed address, the
 * dataset and the two spinner values, or null if the user did not press OK. Unlike the creation
 * dialog, OK runs no checks.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.GoSubNode;
import st61850.protocol.data.GoSubArgs;
import st61850.utils.ST61850Utils;

public class GoSubEditDialog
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
    private final JTextField txtGooseName
            = new JTextField(16);
    private final JTextField txtParent
            = new JTextField(16);
    private final JSpinner spAppId
            = new JSpinner(new SpinnerNumberModel(0, 0, 32_767, 1));
    /**
     * Limits the Ethernet number to 0 or 1.
     */
    private final JSpinner spEth
            = new JSpinner(new SpinnerNumberModel(0, 0, 1, 1));
    private static final String ACT_OK = "ok";
    private static final String ACT_CANCEL = "cancel";
    private final Action actionOk = OfficeUtils.createAction("Готово",
            ST61850Utils.getChangeIcon(), ACT_OK,
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK), this);
    private final Action actionCancel = OfficeUtils.createAction("Отмена",
            ST61850Utils.getCloseIcon(), ACT_CANCEL,
            KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK), this);
    /**
     * cmdCancel is added first in createCommands, so Cancel appears left of OK.
     */
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(this.actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(this.actionOk);
    private final JTextField txtDataset
            = new JTextField(16);
    /**
     * Starts as true, so closing the window by any route other than OK yields null.
     */
    private boolean canceled;

    /**
     * The tree node's user object must be a GoSubNode, otherwise the cast in the call below
     * throws.
     */
    public GoSubEditDialog(DefaultMutableTreeNode gsNode, ImageIcon icon) {
        super("GOOSE SUB Edit", icon, true);
        canceled = true;
        createComponents((GoSubNode) gsNode.getUserObject());
        OfficeUtils.center(this);
    }

    private void createComponents(GoSubNode ln) {
        OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
        p.setBorder(new EmptyBorder(10, 4, 4, 4));
        p.add(createEditorPanel(ln), BorderLayout.CENTER);
        p.add(createCommands(), BorderLayout.SOUTH);
        setContentPane(p);
        pack();
    }

    private Component createEditorPanel(GoSubNode gosub) {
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
        // The field labelled as the logical node shows device name and node name joined by a
        // slash.
        txtParent.setText(gosub.getDeviceName() + "/" + gosub.getName());

        p.add(lbName, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(txtGooseName, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        txtGooseName.setEditable(false);
        // The node's address is shown as the goose name, and createGooseArgs returns this same
        // text as the goose name.
        txtGooseName.setText(gosub.getAddress());

        p.add(lbDataset, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(txtDataset, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        txtDataset.setEditable(false);
        txtDataset.setText(gosub.getDatasetName());

        p.add(lbAppId, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(spAppId, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        // Both spinners start from the node's stored values, so pressing OK without edits returns
        // them unchanged.
        spAppId.setValue(gosub.getAppId());

        p.add(lbEth, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        p.add(spEth, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
        spEth.setValue(gosub.getEthernetNum());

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
     * The null check after setVisible relies on setVisible returning only after the dialog has
     * been disposed.
     */
    public GoSubArgs getGoose() {
        pack();
        setVisible(true);
        if (canceled) {
            return null;
        }
        return createGooseArgs();
    }

    /**
     * Only these four fields are filled in; the device name shown in txtParent is not copied into
     * the args.
     */
    private GoSubArgs createGooseArgs() {
        GoSubArgs args = new GoSubArgs();
        args.setGooseName(txtGooseName.getText());
        args.setDatasetName(txtDataset.getText());
        args.setAppId((Integer) spAppId.getValue());
        args.setEthernetNumber((Integer) spEth.getValue());
        return args;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        switch (cmd) {
            case ACT_CANCEL:
                canceled = true;
                dispose();
                break;
            // Accepts at once, with no validation, since only the spinner values can have changed.
            case ACT_OK:
                canceled = false;
                dispose();
                break;
        }
    }

}
