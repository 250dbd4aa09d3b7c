/*
 * Shows a dialog that builds the member list of an IEC 61850 DATASET and turns it into protocol
 * request packets. The left table is filled from the model tree with ST or MX data objects and
 * attributes. In edit mode the right table is filled from the existing dataset's children, and
 * those items are dropped from the left. The add and remove buttons move DstItem rows between the
 * two DSVM models, keep the receiving list sorted and recompute the byte count; that count, the
 * name and the shared MemoryState drive the memory label and the enabled actions. The caller
 * constructs the dialog and calls getDataSet, which returns null on cancel or a create-or-replace
 * packet followed by one add-variable packet per member.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficePlainButton;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeTable;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DstItem;
import st61850.gui.nodes.Node61850;
import st61850.protocol.Arguments;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.DsImpArgs;
import st61850.protocol.data.MemoryState;
import st61850.utils.DataSetNameDocument;
import st61850.utils.ST61850Utils;

/**
 * Диалог создания и изменения DATASET.
 */
public class DsCreateDialog extends OfficeDialog implements ActionListener {
    private final JLabel lbRoot = new JLabel("/", JLabel.RIGHT);
    private final JLabel lbName = new JLabel("Название DATASET:");
    /**
     * The text is replaced by updateMemory during init, so this initial value is never left on
     * screen.
     */
    private final JLabel lbMemory = new JLabel("Размер доступной памяти: 0", JLabel.RIGHT);
    private final JTextField txtDatasetName = new JTextField(16);
    /**
     * Both tables use this model class and hold one DstItem per row, so moving a row between them
     * moves the same object.
     */
    private final DSVM modelSrc = new DSVM();
    private final DSVM modelDst = new DSVM();
    private final OfficeTable tableSrc = new OfficeTable(modelSrc, new DSVCM());
    private final OfficeTable tableDst = new OfficeTable(modelDst, new DSVCM());
    /**
     * Memory budget passed in by the caller; the edit constructor lowers its allocated count
     * through adjustMemorySize.
     */
    private final MemoryState dataSets;
    /**
     * Bytes the typed name takes: zero when empty, otherwise its length plus one, e.g. "ds1" gives
     * 4.
     */
    private int nameLength = 0;
    /**
     * Sum of DstItem.length() over the destination rows, recomputed by updateSize and
     * adjustMemorySize.
     */
    private int setLength = 0;
    /**
     * Prefix put before the typed name in getDataSetName and counted as its length plus one in the
     * memory sums.
     */
    private final String dataSetParentName;
    private static final String ACT_ADD = "add";
    private static final String ACT_REM = "rem";
    private static final String ACT_REM_ALL = "rem-all";
    private static final String ACT_OK = "ok";
    private static final String ACT_CANCEL = "cancel";
    private final Action actionAdd = OfficeUtils
            .createAction("", ST61850Utils.getIcon("61850/add.png"), ACT_ADD,
                    KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), this);
    private final Action actionRem = OfficeUtils
            .createAction("", ST61850Utils.getIcon("61850/rem.png"), ACT_REM,
                    KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK), this);
    private final Action actionRemAll = OfficeUtils
            .createAction("", ST61850Utils.getIcon("61850/rem-all.png"), ACT_REM_ALL,
                    KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK), this);
    private final Action actionOk = OfficeUtils
            .createAction("Готово", ST61850Utils.getChangeIcon(), ACT_OK,
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), this);
    private final Action actionCancel = OfficeUtils
            .createAction("Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL,
                    KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), this);
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);
    private final OfficePlainButton cmdAdd = new OfficePlainButton(actionAdd);
    private final OfficePlainButton cmdRem = new OfficePlainButton(actionRem);
    private final OfficePlainButton cmdRemAll = new OfficePlainButton(actionRemAll);
    /**
     * Starts true and becomes false only after ACT_OK passes all checks, so Cancel or closing the
     * window makes getDataSet return null.
     */
    private boolean canceled = true;
    /**
     * Existing datasets searched by exists() for a duplicate name when creating.
     */
    private final Vector<DsNode> dsNodes;

    /**
     * Create mode: the name field stays enabled, which is what isCreating() tests, and the
     * destination list starts empty so no memory adjustment is needed.
     */
    public DsCreateDialog(final DefaultMutableTreeNode mip, final String dataSetParentName,
            final Vector<DsNode> dsNodes, final MemoryState dataSets, final ImageIcon icon) {
        super("Создать DATASET", icon, true);
        this.dataSets = dataSets;
        this.dsNodes = dsNodes;
        this.dataSetParentName = dataSetParentName;
        createComponents();
        fillModelSrc(mip, modelSrc); // заполнить список переменных по данным МЭК 61850
        init();
    }

    /**
     * Использовать только для редактирования существующих DATASET.
     */
    public DsCreateDialog(final DefaultMutableTreeNode mip, final DefaultMutableTreeNode dsetNode,
            final Vector<DsNode> dsNodes, final MemoryState dataSets, final ImageIcon icon) {
        // Edit mode: the prefix is rebuilt as slash, parent name and dollar sign, e.g. parent
        // "LD0/LLN0" gives "/LD0/LLN0$".
        super("Изменить DATASET", icon, true);
        this.dataSets = dataSets;
        this.dsNodes = dsNodes;
        final DsNode dset = (DsNode) dsetNode.getUserObject();
        this.dataSetParentName = "/" + dset.getParentName() + "$";
        createComponents();
        // Set after createComponents so the name listener there updates nameLength; disabling the
        // field then switches isCreating() to false.
        txtDatasetName.setText(dset.getName());
        txtDatasetName.setEnabled(false);
        fillModelSrc(mip, modelSrc); // заполнить список переменных по данным МЭК 61850
        // The source list must be full before adjustMemorySize removes from it the items already
        // in the dataset.
        fillModelDst(dsetNode, modelDst); // заполнить список существующих переменных
        adjustMemorySize();
        init();
    }

    /**
     * Runs last in both constructors because it tests the name field's enabled state and needs the
     * tables and counters filled; its closing updateMemory sets the memory label and, through
     * checkActions, the enabled state of every action.
     */
    private void init() {
        if (isCreating()) {
            // Only in create mode does any edit of the name enable OK.
            txtDatasetName.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    actionOk.setEnabled(true);
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    actionOk.setEnabled(true);
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    actionOk.setEnabled(true);
                }
            });
        }
        // Inserts and deletes in the dataset list enable OK; checkActions, also registered on this
        // model, applies the full conditions for OK.
        modelDst.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.DELETE) {
                    actionOk.setEnabled(true);
                }
            }
        });
        actionOk.setEnabled(false);
        updateMemory();
        OfficeUtils.center(this);
    }

    /**
     * The name field is disabled only by the edit constructor, so this is false exactly when an
     * existing DATASET is being changed.
     */
    private boolean isCreating() {
        return txtDatasetName.isEnabled();
    }

    /**
     * Compares wrapped nodes rather than DstItem objects, because fillModelSrc and fillModelDst
     * create separate DstItem instances; returns -1 when no source row matches.
     */
    private int findRow(final DstItem item) {
        for (int i = 0; i < modelSrc.getRowCount(); i++) {
            final DstItem x = (DstItem) modelSrc.getValueAt(i, 0);
            if (x.getNode().equals(item.getNode())) {
                return i; // строка найдена
            }
        }
        return -1; // строка не найдена
    }

    /**
     * Removes the dataset's members from the available list, then takes the existing dataset's
     * bytes out of the allocated count so getAvailableMemory can charge them to this dialog
     * instead. Example: size 1000, allocated 300, a 10-character prefix (11 bytes), name "ds1" (4
     * bytes) and members of 40 bytes: allocated becomes 245 and available is 1000 - 245 - 4 - 40 -
     * 11 = 700, the same as before editing.
     */
    private void adjustMemorySize() {
        // Убрать из списка доступных переменных то, что привязано.
        for (int i = 0; i < modelDst.getRowCount(); i++) {
            final int row = findRow((DstItem) modelDst.getValueAt(i, 0));
            if (row >= 0) {
                // A member with no matching source row stays in the dataset and nothing is
                // removed.
                modelSrc.removeRow(row); // убрать из списка доступных
            }
        }
        // Учесть размер существующего DATASET.
        setLength = 0;
        for (int i = 0; i < modelDst.getRowCount(); i++) {
            setLength += ((DstItem) modelDst.getValueAt(i, 0)).length();
        }
        // Changes the MemoryState object the caller passed in.
        dataSets.setAllocated(dataSets.getAllocated() - (dataSetParentName.length() + 1) - setLength
                - (txtDatasetName.getText().length() + 1));
    }

    /**
     * Depth-first walk of the model tree that adds, in tree order, each ConfigNode that is a data
     * object or data attribute with functional constraint ST or MX. A node failing the filter is
     * skipped, but its ConfigNode children are still visited; a root without a ConfigNode adds
     * nothing.
     */
    private void fillModelSrc(final DefaultMutableTreeNode p, final DSVM model) {
        Object node = p.getUserObject();
        if (node instanceof ConfigNode) {
            final ConfigNode n = (ConfigNode) node;
            if ((n.getModelNodeType() == ModelNodeType.DataAttributeModelType
                    || n.getModelNodeType() == ModelNodeType.DataObjectModelType)
                    && (n.getFunctionalConstraint() == FunctionalConstraint.ST
                            || n.getFunctionalConstraint() == FunctionalConstraint.MX)) {
                // The second DstItem argument is the row index the item takes at insertion.
                model.addRow(new Object[] { new DstItem(n, model.getRowCount()) });
            }
            if (!p.isLeaf()) {
                for (int i = 0; i < p.getChildCount(); i++) {
                    final DefaultMutableTreeNode cn = (DefaultMutableTreeNode) p.getChildAt(i);
                    node = cn.getUserObject();
                    if (node instanceof ConfigNode) {
                        fillModelSrc(cn, model);
                    }
                }
            }
        }
    }

    /**
     * Reads only the direct children of the dataset node, with no type or constraint filter,
     * skipping children that do not hold a ConfigNode.
     */
    private void fillModelDst(final DefaultMutableTreeNode p, final DSVM model) {
        if (!p.isLeaf()) {
            for (int i = 0; i < p.getChildCount(); i++) {
                final DefaultMutableTreeNode cn = (DefaultMutableTreeNode) p.getChildAt(i);
                final Object node = cn.getUserObject();
                if (node instanceof ConfigNode) {
                    final ConfigNode n = (ConfigNode) node;
                    model.addRow(new Object[] { new DstItem(n, model.getRowCount()) });
                }
            }
        }
    }

    /**
     * The first packet carries only the full dataset name and becomes a create or replace command
     * in createArgs. It is followed by one add-variable packet per destination row in table order,
     * each member named by its node path and its functional constraint in square brackets.
     */
    private Vector<Arguments> packPackets() {
        final Vector<Arguments> packets = new Vector<Arguments>();
        packets.addElement(createArgs(getDataSetName(), null, DataAttributeType.NONE));
        for (int i = 0; i < modelDst.getRowCount(); i++) {
            final DstItem var = (DstItem) modelDst.getValueAt(i, 0);
            final String varn = var.getNodePath() + "[" + var.getNode().getFunctionalConstraint() + "]";
            packets.addElement(createArgs(getDataSetName(), varn, var.getNode().getDataAttributeType()));
        }
        return packets;
    }

    /**
     * A null member name marks the header packet: CREATE while the name field is enabled, REPLACE
     * when editing. Any member name gives ADD_VAR and adds that variable with its attribute type.
     * The length passed to Arguments is read after the variable is added.
     */
    private Arguments createArgs(final String datasetName, final String datasetMemberName,
            DataAttributeType dataAttrType) {
        final DsImpArgs obj = new DsImpArgs(datasetName);
        Subcodes61850 sc = datasetMemberName == null
                ? (isCreating() ? Subcodes61850.SUBCODE_DS_CREATE : Subcodes61850.SUBCODE_DS_REPLACE)
                : Subcodes61850.SUBCODE_DS_ADD_VAR;
        if (datasetMemberName != null) {
            obj.addVar(dataAttrType, datasetMemberName);
        }
        return new Arguments(obj.getLength(), sc, 1, obj);
    }

    /**
     * Reads the result right after setVisible, so it depends on that call returning only once the
     * dialog is closed, as for a modal dialog.
     */
    public Vector<Arguments> getDataSet() {
        setVisible(true);
        if (canceled) {
            return null;
        }
        return packPackets();
    }

    /**
     * The count turns red at zero or below, and the actions are re-evaluated because OK needs a
     * positive count.
     */
    private void updateMemory() {
        final int size = getAvailableMemory();
        if (size > 0) {
            lbMemory.setForeground(UIManager.getColor("Label.foreground"));
        } else {
            lbMemory.setForeground(Color.red);
        }
        lbMemory.setText("Размер доступной памяти " + size + " байт");
        checkActions();
    }

    /**
     * Total size minus what other datasets hold and minus this dataset's name, members and prefix;
     * the prefix is charged even while the name is empty.
     */
    private int getAvailableMemory() {
        return dataSets.getSize() - dataSets.getAllocated() - nameLength - setLength
                - (dataSetParentName.length() + 1);
    }

    private boolean hasAvailableMemory() {
        return getAvailableMemory() > 0;
    }

    /**
     * Full name sent in every packet, e.g. prefix "/LD0/LLN0$" plus "ds1" gives "/LD0/LLN0$ds1".
     */
    private String getDataSetName() {
        return dataSetParentName + txtDatasetName.getText();
    }

    /**
     * Lays out the caption, the prefix and the name field in one row, with only the field taking
     * extra width.
     */
    private Component createNameComponents() {
        final OfficePanel p = new OfficePanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 0;
        gbc.ipadx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        p.add(lbName, OfficeUtils.bc(gbc, 0, 0, 1, 1, 0, 1));
        p.add(lbRoot, OfficeUtils.bc(gbc, 1, 0, 1, 1, 0, 1));
        p.add(txtDatasetName, OfficeUtils.bc(gbc, 2, 0, 1, 1, 1, 1));
        lbRoot.setText("<html><tt><b>" + dataSetParentName);
        // The document is replaced before any listener is added, because listeners stay with the
        // old document; init later adds its own listener to this new one.
        txtDatasetName.setDocument(new DataSetNameDocument());
        txtDatasetName.getDocument().addDocumentListener(new DocumentListener() {
            // A non-empty name is charged one byte more than its text, matching the plus-one used
            // for the prefix.
            private void update() {
                nameLength = txtDatasetName.getText().length();
                if (nameLength > 0) {
                    nameLength++;
                }
                updateMemory();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            // Attribute changes leave the text length unchanged, so nothing is recomputed.
            @Override
            public void changedUpdate(final DocumentEvent e) {
            }
        });
        return p;
    }

    private void createComponents() {
        final OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
        cont.setBorder(new EmptyBorder(8, 4, 4, 4));
        cont.add(createNameComponents(), BorderLayout.NORTH);
        cont.add(createTables(), BorderLayout.CENTER);
        cont.add(createCommands(), BorderLayout.SOUTH);
        setContentPane(cont);
        // Closing through the window frame counts as cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                canceled = true;
            }
        });
        pack();
    }

    /**
     * Add needs a source selection, remove needs a destination selection and remove-all needs any
     * destination row. OK needs at least one member, a non-empty name and a positive free byte
     * count. actionPerformed checks the OK conditions again and shows a message for each failure.
     */
    private void checkActions() {
        actionAdd.setEnabled(tableSrc.getSelectedRow() >= 0);
        actionRem.setEnabled(tableDst.getSelectedRow() >= 0);
        actionRemAll.setEnabled(tableDst.getRowCount() > 0);
        actionOk.setEnabled(tableDst.getRowCount() > 0 && !txtDatasetName.getText().isEmpty() && hasAvailableMemory());
    }

    /**
     * Field initialisers run before the constructor body, so both listeners exist when
     * createTables registers them; they are shared by both models and both selection models.
     */
    private final TableModelListener tableModelListener = e -> checkActions();
    private final ListSelectionListener tableSelectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
            checkActions();
        }
    };

    /**
     * Both tables get the same renderer class and a preferred viewport of 300 pixels by 20 rows.
     * The memory label spans the first grid row and the captions fill the second. The third row
     * holds the source table, the button column and the destination table, and only the tables
     * grow.
     */
    private Component createTables() {
        final OfficePanel p = new OfficePanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        OfficeUtils.setupJTable(tableDst);
        OfficeUtils.setupJTable(tableSrc);
        tableDst.setDefaultRenderer(DstItem.class, new DSNR());
        Dimension d = tableDst.getPreferredScrollableViewportSize();
        d.height = tableDst.getRowHeight() * 20;
        d.width = 300;
        tableDst.setPreferredScrollableViewportSize(d);
        tableSrc.setDefaultRenderer(DstItem.class, new DSNR());
        tableSrc.setPreferredScrollableViewportSize(d);
        // Multiple selection lets one button press move several rows through getSelectedRows.
        tableSrc.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableDst.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        modelDst.addTableModelListener(tableModelListener);
        modelSrc.addTableModelListener(tableModelListener);
        tableSrc.getSelectionModel().addListSelectionListener(tableSelectionListener);
        tableDst.getSelectionModel().addListSelectionListener(tableSelectionListener);
        int y = 0;
        lbMemory.setOpaque(true);
        lbMemory.setBorder(new EmptyBorder(4, 4, 4, 8));
        p.add(lbMemory, OfficeUtils.bc(gbc, 0, y++, 3, 1, 1, 0));
        p.add(new JLabel("Доступные переменные"), OfficeUtils.bc(gbc, 0, y, 1, 1, 1, 0));
        p.add(new JLabel("Состав DATASET"), OfficeUtils.bc(gbc, 2, y++, 1, 1, 1, 0));
        p.add(new OfficeScrollPane(tableSrc), OfficeUtils.bc(gbc, 0, y, 1, 1, 1, 1));
        p.add(createTableCommands(), OfficeUtils.bc(gbc, 1, y, 1, 1, 0, 1));
        p.add(new OfficeScrollPane(tableDst), OfficeUtils.bc(gbc, 2, y, 1, 1, 1, 1));
        return p;
    }

    /**
     * The glue at the end keeps the three buttons at the top of their column.
     */
    private Component createTableCommands() {
        final Box box = Box.createVerticalBox();
        box.add(cmdAdd);
        box.add(Box.createVerticalStrut(4));
        box.add(cmdRem);
        box.add(Box.createVerticalStrut(2));
        box.add(cmdRemAll);
        box.add(Box.createVerticalGlue());
        return box;
    }

    /**
     * Copies all items out, sorts them with DstItem's comparator, then clears the model and adds
     * them back, each step firing model events. Lists of zero or one row are left untouched.
     */
    private void sort(final DSVM m) {
        final int rc = m.getRowCount();
        if (rc > 1) {
            final Vector<DstItem> v = new Vector<DstItem>(rc);
            for (int i = 0; i < rc; i++) {
                v.addElement((DstItem) m.getValueAt(i, 0));
            }
            Collections.sort(v, DstItem.getComparator());
            m.setRowCount(0);
            for (int i = 0; i < rc; i++) {
                m.addRow(new Object[] { v.elementAt(i) });
            }
        }
    }

    /**
     * Rows are taken from last to first so a removal does not shift the indices still waiting. For
     * selected rows {1, 3}, row 3 moves first and row 1 keeps its index. Only the receiving model
     * is sorted.
     */
    private void move(final DSVM src, final DSVM dst, final int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            final DstItem di = (DstItem) src.getValueAt(rows[i], 0);
            dst.addRow(new Object[] { di });
            src.removeRow(rows[i]);
        }
        sort(dst);
        updateSize();
    }

    private void updateSize() {
        setLength = 0;
        for (int i = 0; i < modelDst.getRowCount(); i++) {
            setLength += ((DstItem) modelDst.getValueAt(i, 0)).length();
        }
        updateMemory();
    }

    /**
     * Returns one zero per row instead of the row indices: move removes row 0 each time, so rows
     * A, B, C move as A, then B, then C, and the model ends empty.
     */
    private int[] getRows(final DSVM m) {
        final int[] rows = new int[m.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = 0;
        }
        return rows;
    }

    /**
     * The name is trimmed before comparison with existing DATASET names, and the comparison is
     * case-sensitive. Checked only when creating: an edited DATASET keeps its own name.
     */
    private boolean exists() {
        final String name = txtDatasetName.getText().trim();
        for (final DsNode n : dsNodes) {
            if (n.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the action command strings given to createAction; every command but OK and
     * Cancel leaves the dialog open.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final String cmd = e.getActionCommand();
        switch (cmd) {
        case ACT_ADD:
            move(modelSrc, modelDst, tableSrc.getSelectedRows());
            break;
        case ACT_REM:
            move(modelDst, modelSrc, tableDst.getSelectedRows());
            break;
        case ACT_REM_ALL:
            move(modelDst, modelSrc, getRows(modelDst));
            break;
        // Leaves canceled true so getDataSet returns null.
        case ACT_CANCEL:
            canceled = true;
            dispose();
            break;
        case ACT_OK:
            // Checks run in order: non-empty name, new name when creating, free memory, then a
            // non-empty member list; each failure warns and returns with the dialog still open.
            String dsn = txtDatasetName.getText();
            if (dsn.isEmpty()) {
                dsn = null;
                JOptionPane.showMessageDialog(this, "<html>Название DATASET не должно быть пустым!", "Создать DATASET",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Editing skips the duplicate check because the existing dataset would match its own
            // name.
            if (isCreating() && exists()) {
                JOptionPane.showMessageDialog(this, "<html>DATASET с таким именем уже существует!", "Создать DATASET",
                        JOptionPane.WARNING_MESSAGE);
                txtDatasetName.requestFocus();
                // The selection end is clamped to the text length, so the whole name is selected
                // for retyping.
                txtDatasetName.setSelectionStart(0);
                txtDatasetName.setSelectionEnd(1000);
                return;
            }
            if (!hasAvailableMemory()) {
                JOptionPane.showMessageDialog(this, "<html>Недостаточно памяти для сохранения DATASET!",
                        "Создать DATASET", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (modelDst.getRowCount() == 0) {
                JOptionPane.showMessageDialog(this, "<html>Пустой список переменных для DATASET!", "Создать DATASET",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            canceled = false;
            dispose();
            break;
        }
    }

    private int getPacketSize() {
        int packsize = 12;
        final int vars = modelDst.getRowCount();
        packsize += getDataSetName().length() + 1; // название DATASET
        for (int i = 0; i < vars; i++) {
            final DstItem var = (DstItem) modelDst.getValueAt(i, 0);
            packsize += var.getNodePath().length() + 1; // название переменной
        }
        return packsize;
    }

    /**
     * Glue on the left pushes OK and Cancel to the right edge.
     */
    private JComponent createCommands() {
        final Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(cmdOk);
        box.add(Box.createHorizontalStrut(4));
        box.add(cmdCancel);
        return box;
    }

    /**
     * Модель таблиц.
     */
    static class DSVM extends DefaultTableModel {
        /**
         * Only column 0 is ever read: getValueAt ignores the column, so all three cells of a row
         * return the same DstItem and DSNR chooses what to show by column index.
         */
        private static final String[] HADERS = { "Имя", "FC", "Тип" };

        public DSVM() {
            super();
        }

        @Override
        public String getColumnName(final int col) {
            return HADERS[col];
        }

        @Override
        public Class getColumnClass(final int col) {
            return DstItem.class;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            return super.getValueAt(row, 0);
        }

        @Override
        public int getColumnCount() {
            return HADERS.length;
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            // Rows change only through the buttons, never by in-place editing.
            return false;
        }
    }

    /**
     * Модель колонок таблиц.
     */
    static class DSVCM extends DefaultTableColumnModel {
        /**
         * Counts columns in the order they are added: the first gets a minimum width of 100, the
         * second and third fixed widths of 32 and 80, and later ones none. The counter is never
         * reset, so each table needs its own instance, as the table fields create.
         */
        private int count = 0;

        @Override
        public void addColumn(final TableColumn tc) {
            switch (count) {
            case 0:
                tc.setMinWidth(100);
                break;
            case 1:
                tc.setMinWidth(32);
                tc.setMaxWidth(32);
                break;
            case 2:
                tc.setMinWidth(80);
                tc.setMaxWidth(80);
                break;
            }
            count++;
            super.addColumn(tc);
        }
    }

    /**
     * Отображение таблиц.
     */
    static class DSNR extends JLabel implements TableCellRenderer {
        /**
         * Loaded once and shared by all renderers; column 0 shows DA for data attributes, DO for
         * data objects and no icon otherwise.
         */
        private static final ImageIcon DO = ST61850Utils.getIcon("61850/tree/do.png");
        private static final ImageIcon DA = ST61850Utils.getIcon("61850/tree/da.png");

        public DSNR() {
            setHorizontalAlignment(JLabel.LEFT);
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // The item is read from column 0 of the table instead of from value, since every
            // column carries the same DstItem.
            final Node61850 obj = ((DstItem) table.getValueAt(row, 0)).getNode();
            // Unselected rows alternate: even rows use the table background and odd rows the light
            // blue from Colors.
            final Color bg = isSelected ? table.getSelectionBackground()
                    : row % 2 == 0 ? table.getBackground() : Colors.chHARMONIOUS_BLUE_L;
            final Color fg = isSelected ? table.getSelectionForeground() : table.getForeground();
            if (obj != null) {
                // One label is reused for every cell, so each branch sets icon, text and alignment
                // anew to avoid carrying them over from the previous cell.
                switch (column) {
                case 0:
                    switch (obj.getModelNodeType()) {
                    case DataAttributeModelType:
                        setIcon(DA);
                        break;
                    case DataObjectModelType:
                        setIcon(DO);
                        break;
                    default:
                        setIcon(null);
                        break;
                    }
                    setText(obj.getPath());
                    setHorizontalAlignment(JLabel.LEFT);
                    break;
                case 1:
                    setText(obj.getFunctionalConstraintName());
                    setHorizontalAlignment(JLabel.CENTER);
                    setIcon(null);
                    break;
                case 2:
                    setText(obj.getDataAttributeTypeName());
                    setHorizontalAlignment(JLabel.LEFT);
                    setIcon(null);
                    break;
                default:
                    setText("");
                    setIcon(null);
                    break;
                } // switch
            } else {
                // A DstItem without a node is drawn as an empty cell.
                setText("");
                setIcon(null);
            } // if ... else
            // Colours are set after the switch so they apply to every branch, including the empty
            // ones.
            setBackground(bg);
            setForeground(fg);
            return this;
        }
    }
}
