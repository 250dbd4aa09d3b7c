/*
 * Modal editor for the records of one GOOSE subscription. It lists each member of the
 * subscription's dataset in a table, lets the user mark a member for removal or bind it to an
 * internal signal chosen in a nested Binder dialog, and turns these changes into a vector of
 * GoSubRecArgs commands. The constructor resolves the dataset, builds one BoundSignals per member
 * and then builds the UI; getGoose shows the dialog and, after an OK, walks the rows to emit
 * remove and add commands. All six table columns read the same BoundSignals object. Every model
 * change rechecks whether the edited records still fit in the free GOOSE subscription memory
 * reported by MemoryStateResult, and that check gates the OK action.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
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
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeTable;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.protocol.DataAttributeType;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.GoSubRecArgs;
import st61850.protocol.data.MemoryState;
import st61850.protocol.data.MemoryStateResult;
import st61850.utils.ST61850Utils;

/**
 * Also acts as the ActionListener for its own OK and Cancel actions; the outcome is read back
 * through canceled after the modal setVisible returns.
 */
public class GoSubAddRecDialog extends OfficeDialog implements ActionListener {

	private final JLabel	lbName = new JLabel("Goose name:");
	private final JLabel	lbDataset = new JLabel("Dataset name:");
	private final JLabel	lbMemory = new JLabel("Размер доступной памяти: 0", SwingConstants.RIGHT);
	private final JTextField	txtGooseName = new JTextField(16);
	private final JTextField	txtDataset = new JTextField(16);
	private final MemoryStateResult memoryStateResult;
	private static final String	ACT_OK = "ok";
	private static final String	ACT_CANCEL = "cancel";
    private final Action actionOk = OfficeUtils.createAction("Готово", ST61850Utils.getChangeIcon(), ACT_OK, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), this);
    private final Action actionCancel = OfficeUtils.createAction("Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK), this);
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);
	/**
	 * Starts true and is cleared only by a successful OK, so closing the window any other way
	 * makes getGoose return null.
	 */
	private boolean	canceled = true;
	private final SignalTableModel sigModel = new SignalTableModel();
	private OfficeTable table = new OfficeTable(sigModel, new SignalColumnModel());
	/**
	 * Candidate internal signals passed to each Binder, which filters them by data attribute type.
	 */
	private final Vector<ConfigNode> intSignals;
	private int freeMemory;
	/**
	 * Both stay null when no tree node is given; dsNode is also null when no external dataset
	 * address ends with the subscription's dataset name.
	 */
	private final GoSubNode goSub;
	private final DsNode dsNode;

	/**
	 * Форма редактирования записей подписки GOOSE
	 * @param gooseSubNode узел подписки GOOSE
	 * @param dsExternal внешние наборы данных
	 * @param intSignals описание сигналов в конфигураторе
	 * @param memoryStateResult информация о состоянии памяти
	 * @param icon иконка формы
	 */
	public GoSubAddRecDialog(DefaultMutableTreeNode gooseSubNode, Vector<DsNode> dsExternal, Vector<ConfigNode> intSignals, MemoryStateResult memoryStateResult, ImageIcon icon) {
		super("GOSUB: Edit records", icon, true);
		this.intSignals = intSignals;
		if (gooseSubNode != null) {
			goSub = (GoSubNode) gooseSubNode.getUserObject();
			dsNode = findDatset(dsExternal, goSub.getDatasetName());
		} else {
			goSub = null;
			dsNode = null;
		}
		this.memoryStateResult = memoryStateResult;
		// Rows are filled before createComponents attaches the model listener, so filling fires no
		// listener; checkActions is then called once by hand to set the initial OK state.
		fillSignalBinding();
		createComponents();
		adjustMemorySize();
		checkActions();
		OfficeUtils.center(this);
	}

	private void fillSignalBinding() {
		sigModel.setRowCount(0);
		// Builds one row per dataset member. With no subscription node, or a dataset name that no
		// external dataset matches, there is no member and the table stays empty.
		if (dsNode == null) {
			return;
		}
		for (int i = 0; i < dsNode.getVarSize(); i++) {
			DsValueNode n = dsNode.getVarAt(i);
			// A member the subscription already records becomes an existing row holding its
			// current internal signal; any other member becomes a row that starts deleted with no
			// internal signal, so it costs no memory and emits nothing until it is bound.
			AttributeNode an = check(n);
			if (an != null) {
				sigModel.addRow(new Object[] {new BoundSignals(an)});
			} else {
				sigModel.addRow(new Object[] {new BoundSignals(n)});
			}
		}
	}

	/**
	 * Finds the subscription attribute whose path equals the member's path, scanning from index 2
	 * so the first two attributes are never matched. On a match it copies the member's data
	 * attribute type onto that attribute, which the Binder later uses to filter internal signals;
	 * returns null when nothing matches or there is no subscription.
	 */
	private AttributeNode check(DsValueNode n) {
		if (goSub != null) {
			for (int i = 2; i < goSub.getAttributesSize(); i++){
				AttributeNode an = goSub.getAttributeAt(i);
				if (an.getPath().equals(n.getPath())){
					an.setDataAttributeType(n.getDataAttributeType());
					return an;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first dataset, in vector order, whose address ends with the given name; a suffix
	 * match means DS1 also matches an address ending in XDS1, so the order of dsext decides
	 * between them.
	 */
	private DsNode findDatset(Vector<DsNode> dsext, String name){
		for (DsNode ds: dsext) {
			if (ds.getAddress().endsWith(name)) {
				return ds;
			}
		}
		return null;
	}

	/**
	 * Free memory is the reported size minus what is already allocated, not counting this dialog's
	 * rows; it is zero when no memory state was given.
	 */
	private void adjustMemorySize() {
		if (memoryStateResult != null) {
			final MemoryState state = memoryStateResult.getGooseSubState();
			freeMemory = state.getSize() - state.getAllocated();
		} else {
			freeMemory = 0;
		}
	}

	private void createComponents() {
		OfficePanel p = new OfficePanel(new BorderLayout(4,4));
		p.setBorder(new EmptyBorder(10, 4, 4, 4));
		p.add(createEditorPanel(), BorderLayout.NORTH);
		p.add(createTablePanel(), BorderLayout.CENTER);
		p.add(createCommands(), BorderLayout.SOUTH);
		setContentPane(p);
		pack();
	}

	private Component createEditorPanel() {
		OfficePanel p = new OfficePanel(new GridBagLayout());
		int y = 0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.BOTH;
		p.add(lbName, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
		p.add(txtGooseName, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		p.add(lbDataset, OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
		p.add(txtDataset, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));
		p.add(new JLabel("Signal binding"), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 1));
		if (goSub != null) {
			txtGooseName.setText(goSub.getPath());
			txtDataset.setText(goSub.getDatasetName());
		}
		// Both fields are read-only; they only identify the subscription being edited.
		txtGooseName.setEditable(false);
		txtDataset.setEditable(false);
		return p;
	}


	private Component createTablePanel() {
		OfficeScrollPane jsp = new OfficeScrollPane(table);
		OfficeUtils.setupJTable(table);
		Dimension d = table.getPreferredScrollableViewportSize();
		// Keeps the preferred width but sets the visible height to eight rows.
		d.height = table.getRowHeight() * 8;
		table.setPreferredScrollableViewportSize(d);
		// SignalTableModel reports BoundSignals as the class of every column, so this one renderer
		// draws all six columns.
		table.setDefaultRenderer(BoundSignals.class, new SignalCellRenderer());
		// Each row update from a delete or bind click changes the bytes the records need, so OK
		// enablement is recomputed here.
		table.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				adjustMemorySize();
				checkActions();
			}
		});

		table.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				if (row != -1) {
					switch (col) {
					// Marks the row deleted without checking its state, so it stops counting
					// toward memory; for an existing record this later becomes a remove command,
					// for an unbound member it changes nothing.
					case 0: {//del
						BoundSignals bs = (BoundSignals) table.getValueAt(row, col);
						bs.setDeleted(true);
						sigModel.fireTableRowsUpdated(row, row);
					} break;
					case 1: {//bind
						BoundSignals bs = (BoundSignals) table.getValueAt(row, col);
						// Opens a modal picker of internal signals with the same data attribute
						// type as this member; a null result means it was cancelled and the row
						// stays as it was.
						Binder bn = new Binder(bs.getExternal(), bs.getDataAttributeType(), intSignals);
						bn.pack();
						OfficeUtils.center(bn);
						ConfigNode signal = bn.getSignal();
						if (signal != null) {
							// Binding also clears the deleted flag, so a row marked for deletion
							// can be restored by binding it again.
							bs.setInternal( signal );
							sigModel.fireTableRowsUpdated(row, row);
						}
					}
					break;
					}
				}
			}
		});
		return jsp;
	}

	private JComponent createCommands() {
		OfficePanel p = new OfficePanel(new BorderLayout(2,2));
		p.add(lbMemory, BorderLayout.CENTER);
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(cmdCancel);
		box.add(Box.createHorizontalStrut(4));
		box.add(cmdOk);
		p.add(box, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * Runs from getGoose before the dialog is shown; the label turns red when the records would
	 * leave zero or fewer free bytes.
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

	private void checkActions() {
		// OK needs a goose name and at least one free byte after this subscription's records; the
		// && skips the memory computation while the name is empty, as it is when no subscription
		// node was given.
		actionOk.setEnabled(!txtGooseName.getText().isEmpty() && hasAvailableMemory());
	}

	/**
	 * Blocks in the modal setVisible until the dialog closes, then returns null on cancel,
	 * otherwise the commands built by createGooseArgs.
	 */
	public Vector<GoSubRecArgs> getGoose(){
		updateMemory();
		setVisible(true);
		if (canceled) {
			return null;
		} else {
			return createGooseArgs();
		}
	}

	/**
	 * Per row: an existing record marked deleted yields one remove command with its original
	 * record; a modified existing record yields a remove of the old record followed by an add of
	 * the new one; a newly bound member yields only an add. For example an existing row stored as
	 * /A and rebound to /B gives remove path[FC],/A and then add path[FC],/B, in that order. Rows
	 * exist only when goSub was resolved, so goSub is set whenever the loop body runs.
	 */
	private Vector<GoSubRecArgs> createGooseArgs() {
		Vector<GoSubRecArgs> args = new Vector<>();
		for (int i = 0; i < sigModel.getRowCount(); i++) {
			BoundSignals bs = (BoundSignals) sigModel.getValueAt(i, 0);
			if (bs.isDeleted() && bs.isExists()) {//del
				GoSubRecArgs a = new GoSubRecArgs();
				a.setGooseName( goSub.getAddress());
				a.setDeviceName( goSub.getDeviceName() );
				a.setCommand( Subcodes61850.SUBC_REMR_GOSUB_CFG );
				a.setRecord( bs.getOriginRecord() );
				args.addElement(a);
			} else if (bs.isModified()) {
				if (bs.isExists()) {//rebind
					GoSubRecArgs a = new GoSubRecArgs();
					a.setDeviceName( goSub.getDeviceName() );
					a.setGooseName( goSub.getAddress() );
					a.setCommand( Subcodes61850.SUBC_REMR_GOSUB_CFG );
					a.setRecord( bs.getOriginRecord() );
					args.addElement(a);
				}
				GoSubRecArgs a = new GoSubRecArgs();//bind
				a.setDeviceName(goSub.getDeviceName());
				a.setGooseName(goSub.getAddress());
				a.setCommand(Subcodes61850.SUBC_ADDR_GOSUB_CFG);
				a.setRecord(bs.getRecord());
				args.addElement(a);
			}
		}
		// An empty command list is reported as null, the same value a cancel gives.
		if (args.isEmpty()) {
			args = null;
		}
		return args;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case ACT_CANCEL:
			canceled = true;
			dispose();
			break;
		case ACT_OK:
			// The memory check is repeated at confirmation; when it fails the dialog stays open
			// with a warning and canceled stays true.
			if (!hasAvailableMemory()) {
				JOptionPane.showMessageDialog(this, "<html>Недостаточно памяти для сохранения события!", "Создать отчет", JOptionPane.WARNING_MESSAGE);
				return;
			}
			canceled = false;
			dispose();
			break;
		}
	}

	/**
	 * Free bytes left after this subscription's records: size minus allocated minus getGooseSize.
	 * For example size 200, allocated 100 and a goose size of 71 leave 29; without a memory state
	 * the result is 0, which keeps OK disabled.
	 */
	private int getAvailableMemory() {
		if ( memoryStateResult != null ) {
			final MemoryState state = memoryStateResult.getGooseSubState();
	        return ( state.getSize() - state.getAllocated() ) - getGooseSize();
		} else {
			return 0;
		}
	}

	private int getBoundSignalsSize() {
		int size = 0;
		for (int i = 0; i < sigModel.getRowCount(); i++) {
			BoundSignals s = (BoundSignals) sigModel.getValueAt(i, 0);
			size += s.getSize();
		}
		return size;
	}

	/**
	 * Bytes this subscription needs: its address length, the sizes of all rows, plus one. A
	 * 10-character address with two bound rows of 30 bytes each gives 10 + 60 + 1 = 71.
	 */
	private int getGooseSize() {
		return goSub.getAddress().length() + getBoundSignalsSize() + 1;
	}

	private boolean hasAvailableMemory() {
		return getAvailableMemory() > 0;
	}

	/**
	 * One table row: a dataset member with the internal signal path bound to it and a deleted
	 * flag. The node is an AttributeNode for a record the subscription already has and a
	 * DsValueNode for a member not yet recorded; isExists tells them apart.
	 */
	static class BoundSignals {
		private String internal = null;
		private boolean deleted = false;
		private final Node61850 node;

		/**
		 * An existing record starts not deleted, with its current value as the internal signal.
		 */
		BoundSignals(AttributeNode node) {
			this.internal = node.getValue();
			this.node = node;
		}

		/**
		 * An unrecorded member starts deleted with no internal signal, so getSize never reads the
		 * null internal until setInternal assigns one and clears deleted.
		 */
		BoundSignals(DsValueNode node) {
			this.internal = null;
			this.node = node;
			this.deleted = true;
		}

		/**
		 * Record text is the path, the functional constraint in brackets, a comma and the internal
		 * signal; path A.B with FC ST bound to /X gives A.B[ST],/X. getOriginRecord builds the
		 * same text from the node's stored value, which is the record a remove command names.
		 */
		public String getRecord() {
			return node.getPath() + "[" + node.getFunctionalConstraint() + "]," + internal;
		}

		public String getOriginRecord() {
			return node.getPath() + "[" + node.getFunctionalConstraint() + "]," + node.getValue();
		}

		/**
		 * Deleted rows take no memory; otherwise the size is the internal signal plus one byte,
		 * the path, and five more bytes. An internal /ABC (4 chars) and a 20-character path give 4
		 * + 1 + 20 + 5 = 30.
		 */
		public int getSize() {
			if (deleted) {
				return 0;
			} else {
				return (internal.length() + 1) + node.getPath().length() + 5;
			}
		}

		public Node61850 getNode() {
			return node;
		}

		public DataAttributeType getDataAttributeType() {
			return node.getDataAttributeType();
		}

		public boolean isExists() {
			return (node instanceof AttributeNode);
		}

		public boolean isDeleted() {
			return deleted;
		}

		public void setDeleted(boolean deleted) {
			this.deleted = deleted;
		}

		/**
		 * Never true for a deleted row. An existing record is modified when its bound signal
		 * differs from its stored value; a new member is modified once any signal is bound.
		 */
		public boolean isModified() {
			if (isDeleted()) {
				return false;
			}
			if (isExists()) {
				return !node.getValue().equals(internal);
			} else {
				return internal != null;
			}
		}

		/**
		 * Keeps the signal path from its first slash onward, so Config/Group/Sig becomes
		 * /Group/Sig; a path with no slash is kept whole.
		 */
		public void setInternal(ConfigNode internal) {
			String foo = internal.getPath();
			int idx = foo.indexOf("/");
			if (idx != -1) {
				foo = foo.substring(idx);
			}
			this.internal = foo;
			this.deleted = false;
		}

		public String getExternal() {
			return node.getPath();
		}

		public Object getInternal() {
			return internal;
		}

	}//BoundSignals
	/**
	 * Holds one BoundSignals per row in column 0 and reports six columns; getValueAt always
	 * returns that column-0 object, so the renderer chooses what to show by column index. No cell
	 * is editable, and rows change only through the click handler.
	 */
	static class SignalTableModel extends DefaultTableModel {
		/**
		 * The first two headers are blank because those columns show only the delete and bind
		 * icons.
		 */
		private static final String[] HADERS = new String[] { "", "", "External signal", "FC", "DA", "Internal signal" };

		@Override
		public String getColumnName(int col) {
			return HADERS[col];
		}

		@Override
		public Class getColumnClass(int col) {
			return BoundSignals.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return super.getValueAt(row, 0);
		}

		@Override
		public int getColumnCount() {
			return HADERS.length;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}//SignalTableModel

	private static final ImageIcon iconBind = ST61850Utils.getIcon("bind-gosub.png");
	private static final ImageIcon iconDel = ST61850Utils.getIcon("rm-gosub.png");

	/**
	 * Sets widths by the order in which columns are added: two 16-pixel icon columns, a wide
	 * external signal column, a 24-pixel FC column, an 80-pixel DA column and a wide internal
	 * signal column. count is never reset, so a column added beyond the sixth gets the 200-pixel
	 * minimum.
	 */
	static class SignalColumnModel extends DefaultTableColumnModel {
		private int count = 0;

		@Override
		public void addColumn(TableColumn tc) {
			switch (count) {
			case 0:
			case 1:
				tc.setMinWidth(16);
				tc.setMaxWidth(16);
				break;
			case 2:
				tc.setMinWidth(200);
				break;
			case 3:
				tc.setMinWidth(24);
				tc.setMaxWidth(24);
				break;
			case 4:
				tc.setMinWidth(80);
				tc.setMaxWidth(80);
				break;
			case 5:
				tc.setMinWidth(200);
				break;
			default:
				tc.setMinWidth(200);
				break;
			}
			count++;
			super.addColumn(tc);
		}
	}//SignalColumnModel

	/**
	 * Draws every cell from the row's BoundSignals: rows alternate between the table background
	 * and a light blue, selection overrides both, and a modified row is shown green even when
	 * selected. Data cells of deleted rows appear disabled, while the bind icon stays enabled.
	 */
	class SignalCellRenderer extends JLabel implements TableCellRenderer {

		public SignalCellRenderer() {
			super();
			init();
		}

		private void init() {
			setHorizontalAlignment(JLabel.LEFT);
			setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			final BoundSignals obj = (BoundSignals) table.getValueAt(row, 0);
			Color bg = (isSelected) ? table.getSelectionBackground() : ((row % 2 == 0) ? table.getBackground() : Colors.chHARMONIOUS_BLUE_L);
			Color fg = table.getForeground();
			if (obj != null) {
				bg = obj.isModified() ? Colors.chHARMONIOUS_GREEN : bg;
				switch (column) {
				case 0://delete
					setText("");
					setHorizontalAlignment(JLabel.CENTER);
					setIcon(iconDel);
					// The delete icon looks enabled only for a row that is not deleted and has a
					// signal bound.
					setEnabled(!obj.isDeleted() && obj.getInternal() != null);
					setToolTipText("Delete attribute");
					break;
				case 1://bind
					setText("");
					setHorizontalAlignment(JLabel.CENTER);
					setIcon(iconBind);
					setEnabled(true);
					setToolTipText("Select new internal signal");
					break;
				case 2:
					setText(obj.getExternal());
					setHorizontalAlignment(JLabel.LEFT);
					setIcon(null);
					setEnabled(!obj.isDeleted());
					setToolTipText("External signal");
					break;
				case 3: {
					setText(obj.getNode().getFunctionalConstraint().toString());
					setHorizontalAlignment(JLabel.CENTER);
					setIcon(null);
					setEnabled(!obj.isDeleted());
					setToolTipText("External signal Functional Constraint");
				}
				break;
				case 4:
					setText(obj.getDataAttributeType().toString());
					setHorizontalAlignment(JLabel.LEFT);
					setIcon(null);
					setEnabled(!obj.isDeleted());
					setToolTipText("External signal Data Attribute Type");
					break;
				case 5:
					final Object in = obj.getInternal();
					// A dash marks a member with no bound signal.
					if (in == null) {
						setText("-");
					} else if (in instanceof ConfigNode) {
						setText(((ConfigNode)in).getPath());
					} else {
						setText(in.toString());
					}
					setHorizontalAlignment(JLabel.LEFT);
					setIcon(null);
					setEnabled(!obj.isDeleted());
					setToolTipText("Internal signal");
					break;
				default:
					setText("");
					setIcon(null);
				}
			} else {//empty value
				setText("");
				setIcon(null);
			}
			setBackground(bg);
			setForeground(fg);
			return this;
		}

	}//SignalCellRenderer

	/**
	 * Shows internal signals in the Binder as [FC] path in a fixed-width font, with alternating
	 * row colours when not selected.
	 */
	class InternalListRenderer extends JLabel implements ListCellRenderer {

		public InternalListRenderer() {
			init();
		}

		private void init() {
			setHorizontalAlignment(JLabel.LEFT);
			setOpaque(true);
			setFont( FIX );
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value == null) {
				setText("");
			} else {
				final ConfigNode n = (ConfigNode)value;
				setText("[" + n.getFunctionalConstraint() + "] " + n.getPath());
			}
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(index % 2 == 0 ? list.getBackground() : Colors.chHARMONIOUS_BLUE);
				setForeground(list.getForeground());
			}
			return this;
		}

	}//InternalListRenderer
    private static final Font FIX = new Font("Monospaced", Font.PLAIN, 12);

	/**
	 * Modal picker of internal signals for one external signal. Only signals whose data attribute
	 * type equals the member's are listed; a double click on an item, or OK with a selection,
	 * closes it as accepted, and getSignal then returns the selected ConfigNode.
	 */
	class Binder extends OfficeDialog implements ActionListener {

		private final Action actionOk = OfficeUtils.createAction("Готово", ST61850Utils.getChangeIcon(), ACT_OK, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK),
				this);
		private final Action actionCancel = OfficeUtils.createAction("Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK),
				this);
		private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
		private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);
		private JList lstInternal;
		private boolean canceled = true;

		Binder(String signalsExt, DataAttributeType da, Vector<ConfigNode> signalsInt) {
			super("GOSUB: Internal signals", ST61850Utils.getIcon("Add.png"), true);
			init(signalsExt, da, signalsInt);
		}

		/**
		 * Resets canceled before showing, then reads the list selection after the modal dialog
		 * closes; null means it was cancelled or closed.
		 */
		public ConfigNode getSignal() {
			canceled = true;
			setVisible(true);
			if (!canceled) {
				return (ConfigNode)lstInternal.getSelectedValue();
			}
			return null;
		}

		private void init(String signalsExt, DataAttributeType da, Vector<ConfigNode> signals) {
			OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
			p.setBorder(new EmptyBorder(10, 4, 4, 4));
			p.add(createFields(signalsExt, da, signals), BorderLayout.CENTER);
			p.add(createCommands(), BorderLayout.SOUTH);
			setContentPane(p);
			pack();
			OfficeUtils.center(this);
		}

		private Component createFields(String signalsExt, DataAttributeType da, Vector<ConfigNode> signalsInt) {
			OfficePanel p = new OfficePanel(new BorderLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(4, 4, 4, 4);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.ipady = 4;
			gbc.ipadx = 4;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			int y = 0;
			p.add(new JLabel("Bind signal: " + signalsExt), BorderLayout.NORTH );
			Vector<ConfigNode> filtered = new Vector<>();
			for (ConfigNode c: signalsInt) {
				// Only exact type matches are kept, so when none match the list is empty and
				// nothing can be picked.
				if (c.getDataAttributeType().equals(da)) {
					filtered.addElement(c);
				}
			}
			p.add(new OfficeScrollPane(lstInternal = new JList<>(filtered)), BorderLayout.CENTER);
			lstInternal.setVisibleRowCount(20);
			lstInternal.setCellRenderer(new InternalListRenderer());
			// OK is disabled while a selection is still being dragged and enabled once it settles.
			lstInternal.addListSelectionListener((e) -> {
				if (e.getValueIsAdjusting()) {
					actionOk.setEnabled(false);
				} else {
					actionOk.setEnabled(true);
				}
			});
			lstInternal.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// A single click only selects; a double click with a selection accepts it.
					if (e.getClickCount() < 2) {
						return;
					}
					if (lstInternal.getSelectedIndex() != -1) {
						canceled = false;
						dispose();
					}
				}
			});
			return p;
		}

		private Component createCommands() {
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalGlue());
			box.add(cmdOk);
			box.add(Box.createHorizontalStrut(4));
			box.add(cmdCancel);
			return box;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			switch (e.getActionCommand()) {
			case ACT_CANCEL:
				canceled = true;
				dispose();
				break;
			case ACT_OK:
				canceled = false;
				// OK closes the dialog only when an item is selected; otherwise it stays open.
				if (lstInternal.getSelectedIndex() != -1) {
					dispose();
				}
				break;

			}
		}
	}//Binder
}
