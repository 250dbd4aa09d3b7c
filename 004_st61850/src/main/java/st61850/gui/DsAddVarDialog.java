/*
 * Shows a modal dialog that lets the user pick one data attribute or data object to append to a
 * DATASET, and reports how much dataset memory would remain. The constructor builds the layout,
 * then fills a one-column table model with eligible signals not already in the dataset, then
 * computes the initial memory figure. Each settled selection change recomputes free memory and
 * enables OK only when a row is selected and memory stays positive. OK or a left double-click
 * closes the dialog with `canceled` cleared. `getDataSet` then turns the selected row into a
 * `DsImpArgs`, or returns null when the dialog was cancelled.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeTable;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DstItem;
import st61850.gui.nodes.Node61850;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;
import st61850.protocol.data.DsImpArgs;
import st61850.protocol.data.MemoryState;
import st61850.utils.ST61850Utils;

/**
 * Диалоговое окно настройки параметров режима добавления данных в DATASET.
 */
public class DsAddVarDialog extends OfficeDialog implements ActionListener {

    /**
     * Надпись с размером доступной памяти.
     */
    private final JLabel lbMemory;
    /**
     * Модель данных.
     */
    private final DSVM model;
    /**
     * Таблица доступных переменных.
     */
    private final OfficeTable table;
    /**
     * Размер памяти отведенной для набора данных.
     */
    private final MemoryState dataSetsMemoryState;
    /**
     * Имя набора данных.
     */
    private final String dataSetName;
    /**
     * Action commands that `actionPerformed` switches on to tell the two buttons apart.
     */
    private static final String ACT_OK = "ok";
    private static final String ACT_CANCEL = "cancel";
    private final Action actionOk = OfficeUtils.createAction("Готово",
            ST61850Utils.getChangeIcon(), ACT_OK, null, this);
    private final Action actionCancel = OfficeUtils.createAction("Отмена",
            ST61850Utils.getCloseIcon(), ACT_CANCEL, null, this);
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);
    private boolean canceled;
    /**
     * Набор данных, в который добавляется переменная.
     */
    private final DsNode dataset;
    private final int contentLength;

    /**
     * Создать диалоговое окно добавления переменной.
     *
     * @param dsetNode узел DATASET.
     * @param signals список сигналов.
     * @param dataSetsMemoryState состояние памяти наборов данных.
     * @param icon иконка диалогового окна.
     */
    public DsAddVarDialog(DefaultMutableTreeNode dsetNode, Vector<ConfigNode> signals, MemoryState dataSetsMemoryState, ImageIcon icon) {
        super("Добавить переменную в DATASET", icon, true);
        lbMemory = new JLabel("Размер доступной памяти: " + 0, JLabel.RIGHT);
        model = new DSVM();
        table = new OfficeTable(model, new DSVCM());
        // Closing the window without either button leaves this true, so `getDataSet` returns null.
        canceled = true;
        this.dataSetsMemoryState = dataSetsMemoryState;
        dataset = (DsNode) dsetNode.getUserObject();
        contentLength = getContentSize(dsetNode);
        // For example, parent name "LLN0" and dataset name "ds1" give "/LLN0$ds1". The value is
        // shown in the header label and passed to `DsImpArgs`.
        dataSetName = "/" + dataset.getParentName() + "$" + dataset.getName();
        createComponents();
        fillModel(signals, dsetNode, model);
        // Runs after `fillModel` and `createComponents` so that the label, which starts at 0, and
        // the OK state reflect the empty initial selection.
        updateMemory();
        OfficeUtils.center(this);
    }

    /**
     * Sums, over direct children only, the child's path with every occurrence of its device name
     * removed, plus 5. For example, path "devLD/X.a" with device name "dev" gives 6 + 5 = 11.
     */
    private int getContentSize(DefaultMutableTreeNode node) {
        int size = 0;
        for (int i = 0; i < node.getChildCount(); i++) {
            ConfigNode c = (ConfigNode) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
            size += c.getPath().replace(c.getDeviceName(), "").length() + 1 + 4;
        }
        return size;
    }

    /**
     * Depth-first search of every descendant of `parent`, but not `parent` itself, for an exact
     * path match. It returns the first hit, or null.
     */
    private Node61850 findPath(DefaultMutableTreeNode parent, String path) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode cn = (DefaultMutableTreeNode) parent.getChildAt(i);
            Node61850 node = (Node61850) cn.getUserObject();
            if (node.getPath().equals(path)) {
                return node;
            }
            if (!cn.isLeaf()) {
                node = findPath(cn, path);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Заполнить список сигналов.
     *
     * @param signals список сигналов.
     * @param dsetNode узел DATASET, в который добавляются дополнительный
     * переменные.
     * @param model модель данных.
     */
    private void fillModel(Vector<ConfigNode> signals, DefaultMutableTreeNode dsetNode, DSVM model) {
        // Keeps only data attributes or data objects whose functional constraint is ST or MX, and
        // skips any whose path already occurs anywhere under the dataset node. Repeated paths
        // within `signals` itself each get their own row.
        for (ConfigNode n : signals) {
            if (n.getModelNodeType() == ModelNodeType.DataAttributeModelType
                    || n.getModelNodeType() == ModelNodeType.DataObjectModelType) {
                if (n.getFunctionalConstraint() == FunctionalConstraint.ST
                        || n.getFunctionalConstraint() == FunctionalConstraint.MX) {
                    if (findPath(dsetNode, n.getPath()) == null) {
                        // Each row holds a single `DstItem` tagged with its row index. The model
                        // exposes that item for every column.
                        model.addRow(new Object[]{new DstItem(n, model.getRowCount())});
                    }
                }
            }
        }
    }

    /**
     * Вернуть аргументы набора данных.
     *
     * @return Список аргументов набора.
     */
    private DsImpArgs getArguments() {
        DsImpArgs arg = new DsImpArgs(dataSetName);
        // Only one row is considered. With no selection the result carries the name but no
        // variables.
        int row = table.getSelectedRow();
        if (row != -1) {
            DstItem var = (DstItem) model.getValueAt(row, 0);
            arg.addVar(var.getNode().getDataAttributeType(),
                    var.getNodePath() + "[" + var.getNode().getFunctionalConstraint() + "]");
        }
        return arg;
    }

    /**
     * Вывести диалоговое окно.
     *
     * @return Аргументы набора данных или null, если выбор отменён.
     */
    public DsImpArgs getDataSet() {
        // The selection is read after `setVisible` returns. `dispose` leaves the table model
        // intact, so the chosen row is still available.
        setVisible(true);
        if (canceled) {
            return null;
        } else {
            return getArguments();
        }
    }

    /**
     * Обновить сведения о выделеной памяти.
     */
    private void updateMemory() {
        int size = getAvailableMemory();
        // Zero or negative free memory turns the label red. `checkActions` runs last so the OK
        // button tracks the same figure.
        if (size > 0) {
            lbMemory.setForeground(UIManager.getColor("Label.foreground"));
        } else {
            lbMemory.setForeground(Color.red);
        }
        lbMemory.setText("Размер доступной памяти " + size + " байт");
        checkActions();
    }

    /**
     * Вернуть свободное место памяти.
     *
     * @return размер свободной памяти в байтах.
     */
    private int getAvailableMemory() {
        int available = 0;
        // With no memory state, the available memory stays 0, which disables OK and makes
        // `saveEdition` refuse.
        if (dataSetsMemoryState != null) {
            // For example, size 1000, allocated 900 and a selected path of length 20 give 1000 −
            // 900 − 25 = 75 bytes.
            available = dataSetsMemoryState.getSize()
                    - dataSetsMemoryState.getAllocated()
                    - getSelectedVarSize();
        }
        return available;
    }

    /**
     * Вернуть размер передаваемого GOOSE сообщения.
     *
     * @return размер в байтах.
     */
    private int getSelectedVarSize() {
        return getSignalsLength();
    }

    /**
     * Вернуть суммарную длину сигналов.
     *
     * @return длина выбранного сигнала или 0, если ничего не выбрано.
     */
    private int getSignalsLength() {
        int row = table.getSelectedRow();
        if (row != -1) {
            // Cost of one variable: path length plus 5. For example, a 20-character path costs 25.
            // Unlike `getContentSize`, the device name is not removed here.
            return ((DstItem) model.getValueAt(row, 0)).getNodePath().length()
                    + 1 + 4;
        }
        return 0;
    }

    /**
     * Проверить заполнение памяти.
     *
     * @return true, если свободная память ещё есть.
     */
    private boolean checkMemorySize() {
        // Strictly greater than zero, so memory used up exactly counts as insufficient.
        return getAvailableMemory() > 0;
    }

    private String getDataSetName() {
        return dataSetName;
    }

    private void checkActions() {
        // A selected row always yields a length of at least 5, so the second test amounts to "a
        // row is selected".
        actionOk.setEnabled(checkMemorySize() && getSignalsLength() > 0);
    }
    private final ListSelectionListener tableSelectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag are skipped, so memory is recomputed once per
            // settled selection.
            if (e.getValueIsAdjusting()) {
                return;
            }
            updateMemory();
        }
    };

    private void createComponents() {
        // One constraints object is reused for every cell. `OfficeUtils.bc` sets the grid position
        // and weights before each `add`.
        OfficePanel p = new OfficePanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;

        OfficeUtils.setupJTable(table);
        Dimension d = table.getPreferredScrollableViewportSize();
        // The viewport is sized to show 20 rows at 300 pixels wide.
        d.height = table.getRowHeight() * 20;
        d.width = 300;
        table.setPreferredScrollableViewportSize(d);
        // The model reports `DstItem` as the class of every column, so this one renderer draws all
        // cells.
        table.setDefaultRenderer(DstItem.class, new DSNR());
        table.getSelectionModel().addListSelectionListener(tableSelectionListener);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A left double-click does the same as OK, including the memory check.
                if (e.getClickCount() > 1 && e.getButton() == MouseEvent.BUTTON1) {
                    saveEdition();
                }
            }
        });

        int y = 0;
        p.add(new JLabel("Название DATASET: " + getDataSetName()),
                OfficeUtils.bc(gbc, 0, y++, 1, 1, 1.0, 0.0));
        lbMemory.setOpaque(true);
        lbMemory.setBorder(new EmptyBorder(2, 2, 2, 8));
        p.add(lbMemory, OfficeUtils.bc(gbc, 0, y++, 1, 1, 1.0, 0.0));
        p.add(new JLabel("Доступные переменные"), OfficeUtils.bc(gbc, 0, y++, 1, 1, 1.0, 0.0));
        // Only the table row gets vertical weight 1.0, so it takes all extra height when the
        // dialog is resized.
        p.add(new OfficeScrollPane(table), OfficeUtils.bc(gbc, 0, y, 1, 1, 1.0, 1.0));

        OfficePanel h = new OfficePanel(new GridBagLayout());
        h.setLayout(new BorderLayout(2, 2));
        h.add(p, BorderLayout.CENTER);
        // The buttons sit under the form panel in the south region.
        h.add(createCommands(), BorderLayout.SOUTH);
        h.setBorder(new EmptyBorder(4, 4, 4, 4));
        setContentPane(h);
        pack();
    }

    /**
     * Сохранить изменения.
     */
    private void saveEdition() {
        // On failure the dialog stays open and `canceled` keeps its value.
        if (!checkMemorySize()) {
            JOptionPane.showMessageDialog(this, "<html>Недостаточно памяти для сохранения DATASET!", "Создать DATASET", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // `canceled` is cleared before `dispose` so that `getDataSet` builds arguments once
        // `setVisible` returns.
        canceled = false;
        dispose();
    }

    /**
     * Обработка нажатия кнопок диалогового окна.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Commands other than the two constants are ignored.
        switch (cmd) {
            case ACT_CANCEL:
                canceled = true;
                dispose();
                break;
            case ACT_OK:
                saveEdition();
                break;

        }
    }

    private JComponent createCommands() {
        Box box = Box.createHorizontalBox();
        // The leading glue pushes both buttons to the right edge.
        box.add(Box.createHorizontalGlue());
        box.add(cmdOk);
        box.add(Box.createHorizontalStrut(4));
        box.add(cmdCancel);
        return box;
    }

    /**
     * Модель данных списка доступных переменных.
     */
    static class DSVM extends DefaultTableModel {

        /**
         * The length of this array sets the column count, which `DSVCM` sizes in order.
         */
        private static final String[] HADERS = {"Имя", "FC", "Тип"};

        @Override
        public String getColumnName(int col) {
            return HADERS[col];
        }

        @Override
        public Class getColumnClass(int col) {
            return DstItem.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Every column returns the row's column-0 `DstItem`. The renderer picks what to show
            // from the column index.
            return super.getValueAt(row, 0);
        }

        @Override
        public int getColumnCount() {
            return HADERS.length;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Cells are read-only, so double-clicks reach the mouse listener rather than starting
            // an edit.
            return false;
        }
    }

    /**
     * Модель столбцов.
     */
    static class DSVCM extends DefaultTableColumnModel {

        /**
         * Index of the next column to be added. It only grows, so columns beyond the third keep
         * default widths.
         */
        private int count = 0;

        @Override
        public void addColumn(TableColumn tc) {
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
     * Класс, прорисовывающий ячейку таблицы.
     */
    static class DSNR extends JLabel implements TableCellRenderer {

        /**
         * Icons are loaded once per class and shared by all renderer uses.
         */
        private static final ImageIcon DO = ST61850Utils.getIcon("61850/tree/do.png");
        private static final ImageIcon DA = ST61850Utils.getIcon("61850/tree/da.png");

        public DSNR() {
            setHorizontalAlignment(LEFT);
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Reads the item through the table rather than the `value` parameter. Since `DSVM`
            // returns the column-0 item for every column, both give the same object.
            Node61850 obj = ((DstItem) table.getValueAt(row, 0)).getNode();

            // Selected rows use the selection colours. Otherwise even rows use the table
            // background and odd rows a light blue, giving striped rows.
            Color bg = isSelected ? table.getSelectionBackground() : row % 2 == 0 ? table.getBackground() : Colors.chHARMONIOUS_BLUE_L;
            Color fg = isSelected ? table.getSelectionForeground() : table.getForeground();

            if (obj != null) {
                // One label instance paints every cell, so each branch resets the icon, text and
                // alignment. Otherwise values from the previously painted cell would carry over.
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
                        setHorizontalAlignment(LEFT);
                        break;
                    case 1:
                        setText(obj.getFunctionalConstraintName());
                        setHorizontalAlignment(CENTER);
                        setIcon(null);
                        break;
                    case 2:
                        setText(obj.getDataAttributeTypeName());
                        setHorizontalAlignment(LEFT);
                        setIcon(null);
                        break;
                    default:
                        setText("");
                        setIcon(null);
                        break;
                }
            } else {
                setText("");
                setIcon(null);
            }
            // Colours are applied after every branch, including the null-node case, so stripes and
            // selection always show.
            setBackground(bg);
            setForeground(fg);
            return this;
        }
    }
}
