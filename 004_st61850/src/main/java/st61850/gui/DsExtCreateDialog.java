/*
 * Collects an external dataset's device name, parent node, dataset name and signal list, and shows
 * how much dataset memory would remain. It then turns the result into protocol request packets.
 * Both constructors build the Swing components, optionally load an existing DsNode's variables,
 * then fix the memory baseline and refresh the memory label. Edits to the signal list or the
 * dataset name field fire listeners that call updateMemory, which recolors the label and calls
 * checkActions to enable or disable the buttons. Callers use getDatasetPacket, which shows the
 * dialog and, unless it was cancelled, splits the signals into packets measured against a 240-byte
 * limit.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeSeparator;
import st.office.utils.Colors;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.protocol.Arguments;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.DsImpArgs;
import st61850.protocol.data.MemoryState;
import st61850.utils.DataSetNameDocument;
import st61850.utils.ST61850Utils;

@SuppressWarnings("unchecked")
public class DsExtCreateDialog extends OfficeDialog implements ActionListener
{
    private final JLabel lbMemory = new JLabel("Размер доступной памяти: 0", SwingConstants.RIGHT);
    private final JTextField txtDatasetName = new JTextField(16);
    private final JTextField txtDeviceName = new JTextField(16);
    private final JTextField txtParentName = new JTextField(16);
    private final DefaultListModel daModel = new DefaultListModel();
    /**
     * The list shares daModel, so code that uses daModel and code that casts signalList.getModel()
     * work on the same elements.
     */
    private final JList signalList = new JList(daModel);

    private static final String ACT_ADD = "add";
    private static final String ACT_REM = "rem";
    private static final String ACT_REM_ALL = "rem-all";

    private static final String ACT_OK = "ok";
    private static final String ACT_CANCEL = "cancel";

    private final Action actionAdd = OfficeUtils.createAction("Добавить", null, ACT_ADD,
												   KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), this);
    private final Action actionRem = OfficeUtils.createAction("Удалить", null, ACT_REM,
												   KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK), this);
    private final Action actionRemAll = OfficeUtils.createAction("Удалить все", null, ACT_REM_ALL,
												   KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK), this);
    private final Action actionOk = OfficeUtils.createAction("Готово", ST61850Utils.getChangeIcon(), ACT_OK,
												   KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), this);
    private final Action actionCancel = OfficeUtils.createAction("Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL,
												   KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), this);
    private final OfficeCommandButton cmdCancel = new OfficeCommandButton(actionCancel);
    private final OfficeCommandButton cmdOk = new OfficeCommandButton(actionOk);
    private final OfficeCommandButton cmdAdd = new OfficeCommandButton(actionAdd);
    private final OfficeCommandButton cmdRem = new OfficeCommandButton(actionRem);
    private final OfficeCommandButton cmdRemAll = new OfficeCommandButton(actionRemAll);
    
    /**
     * Starts true and only a successful OK clears it, so closing the window or pressing Cancel
     * makes getDatasetPacket return null.
     */
    private boolean canceled = true;
    private final DsNode dataSetNode;

    /**
     * Memory used by everything except this dialog's dataset, fixed once in the constructor;
     * getMemorySize adds the live dataset size back on top of it.
     */
    private final int allocatedMemory;
    private final int totalMemory;

    public DsExtCreateDialog(final String deviceName, MemoryState dataSetsMemoryState, ImageIcon icon)
    {
	super("Создать DATASET (external)", icon, true);
	// A null node marks create mode: createNameComponents then makes the dataset name editable and
	// installs its listener.
	dataSetNode = null;
	createComponents(deviceName, "", "");
	totalMemory = dataSetsMemoryState.getSize();
	// The dataset size here covers only the three name fields, since the list is still empty, and
	// it is subtracted from the device's allocated count.
	allocatedMemory = dataSetsMemoryState.getAllocated() - getDatasetSize();
	updateMemory();
	OfficeUtils.center(this);
    }

    public DsExtCreateDialog(final DsNode dsetNode, MemoryState dataSetsMemoryState, ImageIcon icon)
    {
	super("Редактирование DATASET (external)", icon, true);
	// Must be assigned before createComponents, because createNameComponents reads dataSetNode to
	// make the dataset name read-only in edit mode.
	dataSetNode = dsetNode;
	createComponents(dsetNode.getDeviceName(), dsetNode.getParentName(), dsetNode.getName());
	fillList();
	totalMemory = dataSetsMemoryState.getSize();
	// Runs after fillList so the existing dataset's footprint is taken out of the allocated count
	// and not counted twice. Example: allocated 500, current dataset 60, so the baseline is 440,
	// and the unchanged dialog again shows total minus 500.
	allocatedMemory = dataSetsMemoryState.getAllocated() - getDatasetSize();
	updateMemory();
	OfficeUtils.center(this);
    }

    private void fillList()
    {
	DefaultListModel m = (DefaultListModel)signalList.getModel();
	m.clear();
	if (dataSetNode == null)
	    return;
	for (int i = 0; i < dataSetNode.getVarSize(); i++)
 	{
	    DsValueNode dsv = dataSetNode.getVarAt(i);
	    DsVar v;
	    // The single-argument constructor is used, so the node's path becomes the variable name
	    // verbatim; FC and DA are copied from the node.
	    m.addElement(v = new DsVar(dsv.getPath()));
	    v.setDa(dsv.getDataAttributeType());
	    v.setFc(dsv.getFunctionalConstraint());
	}
    }

    private int getPacketSize()
    {
	DefaultListModel m = (DefaultListModel)signalList.getModel();
	// Fixed overhead is the full name length plus 3 plus 12; each variable then adds its name
	// length plus 3. Example: "IED1/LLN0$DS1" (13 chars) gives 28, and one 20-char variable adds
	// 23 for a total of 51.
	int size = getDataSetFullName().length() + 3 + 12;
	for (int i = 0; i < m.getSize(); i++)
	    size+=((DsVar)m.get(i)).getLength();
	return size;
    }

    private Vector<Arguments> packPackets()
    {
	//if current dataset size less than 240 it will add
	//Create to packet set.
	DsImpArgs args = null;
	Vector<Arguments> packets = new Vector<Arguments>();
	DefaultListModel m = (DefaultListModel)signalList.getModel();
	// Small datasets go out as one create request holding every variable.
	if (getPacketSize() <= 240)
	{
	    args = new DsImpArgs(getDataSetFullName());
	    for (int i = 0; i < m.getSize(); i++)
	    {
		DsVar var = (DsVar)m.get(i);
		args.addVar(var.getDa(), var.getName());
	    }
	    packets.addElement(new Arguments(args.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 1, args)); 
	} 
	else//dataset size over 240b and will split data packets
	{
	    // Each chunk starts from a fresh DsImpArgs carrying the full dataset name, and its size is
	    // tracked through args.getLength() rather than getPacketSize.
	    args = new DsImpArgs(getDataSetFullName());
	    int size = args.getLength();
	    for (int i = 0; i < m.getSize(); i++)
	    {
		DsVar var = (DsVar)m.get(i);
		//has overage
		if (size+var.getLength() > 240)
		{
		    if (packets.isEmpty())
			packets.addElement(new Arguments(args.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 1, args)); 
		    else
			packets.addElement(new Arguments(args.getLength(), Subcodes61850.SUBCODE_DS_ADD_VAR, 1, args)); 
		    args = new DsImpArgs(getDataSetFullName());
		    size = args.getLength();
		}
		args.addVar(var.getDa(), var.getName());
		size+=var.getLength();
	    }
	    //last part
	    if (packets.isEmpty())
		packets.addElement(new Arguments(args.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 1, args)); 
	    else
		packets.addElement(new Arguments(args.getLength(), Subcodes61850.SUBCODE_DS_ADD_VAR, 1, args)); 
	}
	return packets;
    }

    public Vector<Arguments> getDatasetPacket()
    {
	// canceled is read after setVisible returns, so this relies on the dialog blocking until it is
	// disposed.
	setVisible(true);
	if (canceled)
	    return null;
	return packPackets();
    }

    private void updateMemory()
    {
	int size = getAvailableMemorySize();
	// Positive space is shown in blue; zero or negative is shown in red, and checkActions then
	// keeps OK disabled.
	if (size > 0)
	{
	    lbMemory.setForeground(Color.blue);
	    lbMemory.setText("<html>Размер доступной памяти, байт: <tt><b>"+size+"</b></tt>");
	}
	else
	{
	    lbMemory.setForeground(Color.red);
	    lbMemory.setText("<html><font color='red'>Размер доступной памяти, байт: <tt><b>"+size+"</b></tt>)");
	}
	checkActions();
    }

    private int getMemorySize()
    {
	return allocatedMemory+getDatasetSize();
    }

    private int getAvailableMemorySize()
    {
	return totalMemory-(allocatedMemory+getDatasetSize());
    }

    private int getDatasetSize()
    {
	// Each name field costs its length plus one byte. Example: "IED1", "LLN0" and "DS1" give 5 + 5
	// + 4 = 14 before the signals are added.
	return 
	    txtDeviceName.getText().length()+1+
	    txtDatasetName.getText().length()+1+
	    txtParentName.getText().length()+1+
	    getSignalsSize();
    }

    private int getSignalsSize()
    {
	int size = 0;
	for (int i = 0; i < daModel.size(); i++)
	    size+=daModel.get(i).toString().length()+1;
	return size;
    }

    private boolean checkMemorySize()
    {
	// Requires strictly positive remaining space; exactly zero bytes left counts as insufficient.
	return totalMemory-getMemorySize() > 0;
    }

    private String getDataSetFullName()
    {
	// Builds device/parent$dataset, for example "IED1/LLN0$DS1"; the same string names every
	// packet.
	return txtDeviceName.getText()+"/"+
	txtParentName.getText()+"$"+
	txtDatasetName.getText();
    }

    private Component createNameComponents(String devname, String logname, String dsname)
    {
	OfficePanel p = new OfficePanel(new GridBagLayout());

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(4, 4, 4, 4);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.ipady = 0;
	gbc.ipadx = 0;
	gbc.fill = GridBagConstraints.BOTH;

	int y = 0;
	p.add(new JLabel("<html><center><font color='#880000'>Важно!</font><br>Все названия (сигналы,DATASET,родительский нод)<br>" + "должны полностью совпадать с аналогичными<br>" + "на внешнем устройстве!", SwingConstants.CENTER), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1.0, 0.0));
	p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y, 2, 1, 0.0, 0.0));

	
	p.add(new JLabel("Название устройства:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
	p.add(txtDeviceName,OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
	p.add(new JLabel("Родительский нод:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
	p.add(txtParentName,OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));
	p.add(new JLabel("Название DATASET:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0.0, 0.0));
	p.add(txtDatasetName,OfficeUtils.bc(gbc, 1, y++, 1, 1, 1.0, 0.0));

	p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), OfficeUtils.bc(gbc, 0, y, 2, 1, 0.0, 0.0));
	// The device name always comes from the caller or node and cannot be edited here.
	txtDeviceName.setEditable(false);
	txtDeviceName.setText(devname);
	txtParentName.setText(logname);
	txtDatasetName.setText(dsname);
	txtDatasetName.setEditable(dataSetNode == null);
	if (dataSetNode == null)
	{
	    //use special document
	    txtDatasetName.setDocument(new DataSetNameDocument());
	    txtDatasetName.getDocument().addDocumentListener(new DocumentListener(){
	    	public void insertUpdate(DocumentEvent e)
		{
		    updateMemory();
		}

	    	public void removeUpdate(DocumentEvent e)
		{
		    updateMemory();
		}

	    	public void changedUpdate(DocumentEvent e)
		{
		    updateMemory();
		}
	    });
	}
	return p;
    }

    private void createComponents(final String devname, final String logname, final String dsname)
    {
	OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
	cont.setBorder(new EmptyBorder(8, 4, 4, 4));
	cont.add(createNameComponents(devname, logname, dsname), BorderLayout.NORTH);
	cont.add(createList(), BorderLayout.CENTER);
	cont.add(createCommands(), BorderLayout.SOUTH);
	setContentPane(cont);
	// Closing through the window frame counts as a cancel.
	addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e)
		{
		    canceled = true;
		}
	});
	pack();
    }

    private void checkActions()
    {
	DefaultListModel m = (DefaultListModel)signalList.getModel();
	actionAdd.setEnabled(true);
	actionRem.setEnabled(signalList.getSelectedIndex() != -1);
	actionRemAll.setEnabled(!m.isEmpty());
	// OK needs at least one signal, a non-empty dataset name and positive remaining memory.
	actionOk.setEnabled(!m.isEmpty() && !txtDatasetName.getText().isEmpty() && checkMemorySize());
    }

    private final ListDataListener listModelListener = new ListDataListener(){
	    public void contentsChanged(ListDataEvent e)
	    {
		updateMemory();
	    }

	    public void intervalAdded(ListDataEvent e)
	    {
		updateMemory();
	    }

	    public void intervalRemoved(ListDataEvent e)
	    {
		updateMemory();
	    }
	};

    private final ListSelectionListener listSelectionListener = new ListSelectionListener(){
	    public void valueChanged(ListSelectionEvent e)
	    {
		checkActions();
	    }
	};

    private Component createList()
    {
	OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
	signalList.setVisibleRowCount(8);
	signalList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	signalList.setCellRenderer(new StrRenderer());
	// List additions, removals and clears all recompute memory and button states through this
	// listener.
	signalList.getModel().addListDataListener(listModelListener);
	// Selection changes only affect whether Remove is enabled.
	signalList.addListSelectionListener(listSelectionListener);
	p.add(new JLabel("Состав DATASET"), BorderLayout.NORTH);
	p.add(new OfficeScrollPane(signalList), BorderLayout.CENTER);
	p.add(createListCommands(), BorderLayout.SOUTH);
	return p;
    }

    private Component createListCommands()
    {
	OfficePanel p = new OfficePanel(new BorderLayout(4, 4));
	Box box = Box.createHorizontalBox();
	box.add(Box.createHorizontalGlue());
	box.add(cmdAdd);
	box.add(Box.createHorizontalStrut(4));
	box.add(cmdRem);
	box.add(Box.createHorizontalStrut(2));
	box.add(cmdRemAll);
	lbMemory.setOpaque(true);
	lbMemory.setBorder(new EmptyBorder(4, 4, 4, 8));
	p.add(box, BorderLayout.NORTH);
	p.add(lbMemory, BorderLayout.CENTER);
	p.add(new OfficeSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
	return p;
    }

    public static DsVar getVarName(Window parent, final String deviceName)
    {
	// The input dialog is pre-filled with the device name and a slash as the prefix;
	// actionPerformed treats a null result as nothing to add.
	return new DsVarInputDialog(parent, deviceName + "/").getVar();
    }

    public void actionPerformed(ActionEvent e)
    {
	final String cmd = e.getActionCommand();
	if (ACT_ADD.equals(cmd))
	{
	    DsVar var = getVarName(this, txtDeviceName.getText());
	    if (var != null)
		((DefaultListModel)signalList.getModel()).addElement(var);
	}
	else
	    if (ACT_REM.equals(cmd))
	    {
		int[] idx = signalList.getSelectedIndices();
		// Removes from the highest selected index down, so earlier removals do not shift indices
		// still to be removed. Example: selection [1, 3] removes 3 first, then 1.
		for (int i = idx.length - 1;i >= 0;i--)
		    ((DefaultListModel)signalList.getModel()).remove(idx[i]);
	    }
	    else
		if (ACT_REM_ALL.equals(cmd))
		    ((DefaultListModel)signalList.getModel()).clear();
		else
		    if (ACT_CANCEL.equals(cmd))
		    {
			canceled = true;
			dispose();
		    }
		    else
			if (ACT_OK.equals(cmd))
			{
			    // These checks repeat the conditions behind actionOk, but each failure here shows
			    // its own warning and leaves the dialog open.
			    final String dsn = txtDatasetName.getText();
			    if (dsn.isEmpty())
			    {
				JOptionPane.showMessageDialog(this, "<html>Название DATASET не должно быть пустым!", "Создать DATASET", JOptionPane.WARNING_MESSAGE);
				return;
			    }
			    if (!checkMemorySize())
			    {
				JOptionPane.showMessageDialog(this, "<html>Недостаточно памяти для сохранения DATASET!", "Создать DATASET", JOptionPane.WARNING_MESSAGE);
				return;
			    }
			    if (daModel.size() == 0)
			    {
				JOptionPane.showMessageDialog(this, "<html>Пустой список переменных для DATASET!", "Создать DATASET", JOptionPane.WARNING_MESSAGE);
				return;
			    }
			    canceled = false;
			    dispose();
			}
    }

    private JComponent createCommands()
    {
	Box box = Box.createHorizontalBox();
	box.add(Box.createHorizontalGlue());
	box.add(cmdOk);
	box.add(Box.createHorizontalStrut(4));
	box.add(cmdCancel);
	return box;
    }

    class StrRenderer extends JLabel implements ListCellRenderer
    {
	public StrRenderer()
	{
	    init();
	}

	private void init()
	{
	    setHorizontalAlignment(SwingConstants.LEFT);
	    setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean  cellHasFocus)
	{
	    // Selected rows use the list's selection colors; otherwise even rows use the list
	    // background and odd rows a light blue, giving striped rows.
	    final Color bg = isSelected?signalList.getSelectionBackground():(index%2 == 0)?signalList.getBackground():Colors.chHARMONIOUS_BLUE_L;
	    final Color fg = isSelected?signalList.getSelectionForeground():signalList.getForeground();
	    if (value != null)
	    {
		setIcon(TreeRenderer61850.DA);
		setText(value.toString());
		setHorizontalAlignment(SwingConstants.LEFT);
	    }
	    else
	    {
		setText("");
		setIcon(null);
	    }
	    setBackground(bg);
	    setForeground(fg);
	    return this;
	}
    }
}
