/*
 * Runs a modal Swing dialog that loads one IEC 61850 device's configuration into an explorer tree
 * and edits its datasets, reports, logs and GOOSE publish and subscribe entries. Every exchange
 * with the device goes through the abstract dialog(open, close, args) call, which returns null
 * when no response arrives. Reads are paged: each request is built from the last parsed node and
 * repeated until a response reports eof. The constructor registers itself as the processor's
 * listener, builds the Explorer and shows itself only if the first load, run in a modal
 * DataLoader, returns a tree. Most edits follow one sequence: read memory state, collect arguments
 * in a sub-dialog, send them, check the EditResult, reboot the module and, if the reboot returns
 * 0, reload the whole tree or one node.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import st.model.STModel;
import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.protocol.STPacketFormatException;

import st61850.explorer.Explorer;
import st61850.explorer.IEC61850TcpListener;
import st61850.explorer.IExplorer;
import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DeviceNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.protocol.Arguments;
import st61850.protocol.EditErrors;
import st61850.protocol.EditResult;
import st61850.protocol.Processor61850;
import st61850.protocol.STProtocol61850;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.DsImpArgs;
import st61850.protocol.data.GoPubArgs;
import st61850.protocol.data.GoSubArgs;
import st61850.protocol.data.GoSubRecArgs;
import st61850.protocol.data.MemoryDump;
import st61850.protocol.data.MemoryDumpTotal;
import st61850.protocol.data.MemoryState;
import st61850.protocol.data.MemoryStateResult;
import st61850.protocol.data.PrpConfig;
import st61850.protocol.data.ReportArgs;
import st61850.protocol.data.STConfigIEC61850;
import st61850.utils.Device61850;
import st61850.utils.MemUtils;
import st61850.utils.ST61850Utils;

/**
 * Abstract, so the transport (dialog, purge, displayError, displayMemoryStateDialog) comes from a
 * subclass. This class supplies tree loading, menu dispatch and the edit workflows built on those
 * calls.
 */
public abstract class IEC61850ConfigDialog extends OfficeDialog implements ActionListener, IEC61850TcpListener, STProtocol61850, IExplorer
{
	private static final Logger LOG = Logger.getLogger(IEC61850ConfigDialog.class);
	private final static ImageIcon ICON = ST61850Utils.getIcon("Download.png");
	private final static Font BOLD = new Font("Tahoma", Font.BOLD, 12);
	private final Device61850 device;
	private final Processor61850 proc;
	/**
	 * Filled by readDataset: datasets whose device name equals the device root node's text. Passed
	 * to the dataset, GOOSE publish and add-variable dialogs.
	 */
	private final Vector<DsNode> internalDatasets = new Vector<DsNode>();
	/**
	 * Filled by readDataset with datasets that belong to another device. GooseProcessor.modifySub
	 * refuses to create a subscription while this is empty.
	 */
	private final Vector<DsNode> externalDatasets = new Vector<DsNode>();
	/**
	 * These three vectors are appended to only by the single-node reloads after an edit, and only
	 * when the node is not already present. reportNames is also cleared at the start of each
	 * report read, but not before a log read.
	 */
	private final Vector<GoSubNode> gosubNames = new Vector<GoSubNode>();
	private final Vector<GoPubNode> gopubNames = new Vector<GoPubNode>();
	private final Vector<ReportNode> reportNames = new Vector<ReportNode>();
	/**
	 * Model plate string, or empty when the device has no model; passed to MemUtils when a memory
	 * dump is uploaded.
	 */
	private String modelString;
	private String serialString;
	/**
	 * Model code, or empty without a model; used only by the XML export.
	 */
	private String deviceType;
	private final Explorer explorer;
	
	/**
	 * The three processors are inner classes, so they share this dialog's explorer, vectors and
	 * exchange methods.
	 */
	private final DatasetProcessor datasetProcessor = new DatasetProcessor();
	private final ReportProcessor reportProcessor = new ReportProcessor();
	private final GooseProcessor gooseProcessor = new GooseProcessor();

	/**
	 * Returns true when the user asks for a reboot and reload; readMemoryState acts on that.
	 */
	protected abstract boolean displayMemoryStateDialog(MemoryStateResult msr);

	/**
	 * One request and response. The open and close flags are passed on every call, so a sequence
	 * of calls can share one connection when only the first call opens and only the last closes.
	 */
	protected abstract STConfigIEC61850 dialog(boolean open, boolean close, Arguments args);
	
	/**
	 * The single-argument form required by the interface returns null here; all code in this class
	 * uses the three-argument form.
	 */
	@Override
	public STConfigIEC61850 dialog(Arguments args)
	{
		return null;
	}

	/**
	 * Called by readBaseConfigTree when a response's packet number does not match the last one
	 * sent, before the read starts over.
	 */
	protected abstract int purge();

	public abstract void displayError(Logger log, Device61850 device, Exception error);

	/**
	 * The title is built from a fixed label and the device serial. The constructor blocks in
	 * loadConfigurationTree, because the loader dialog is modal.
	 */
	public IEC61850ConfigDialog(Device61850 device, Processor61850 proc, ImageIcon icon)
	{
		super(new StringBuffer().append("Параметры МЭК-61850").append(": \u2116").append(device.getSerialString()).toString(), icon, true);
		this.device = device;
		this.proc = proc;
		// Registration lets stateChanged receive connection changes, including while the first
		// load is running.
		this.proc.setListener(this);
		STModel model = device.getModel();
		if (model != null)
			modelString = model.getShildic();
		else
			modelString = "";
		serialString = device.getSerialString();
		deviceType = model != null ? model.getModelCode() : "";
		explorer = new Explorer(this);
		setContentPane(explorer);
		pack();
		OfficeUtils.center(this);
		// Shows the dialog only if the load produced a root node; otherwise it stays hidden.
		if (loadConfigurationTree())
			setVisible(true);
	}

	public Device61850 getDevice()
	{
		return device;
	}

	/**
	 * Return codes from the processor: -1 and -2 each show a message and dispose the dialog.
	 * Callers go on to reload only when the result is 0. Any other value is returned without a
	 * message.
	 */
	protected int reboot(boolean withError)
	{
		int b = proc.reboot(this);
		if (b == -1)
		{
			error("<html>\u0412\u043e\u0437\u043d\u0438\u043a\u043b\u0438 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u043f\u0440\u0438 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0438 \u043f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u043c\u043e\u0434\u0443\u043b\u044f.");
			dispose();
		}
		else if (b == -2)
		{
			error("<html>\u0412\u043e\u0437\u043d\u0438\u043a\u043b\u0438 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u043f\u0440\u0438 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0438 \u043f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u043c\u043e\u0434\u0443\u043b\u044f.<br>\u041f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0441\u0432\u044f\u0437\u044c \u0441 \u043c\u043e\u0434\u0443\u043b\u0435\u043c \u043f\u043e\u0442\u0435\u0440\u044f\u043d\u0430.");
			dispose();
		}
		return b;
	}

	public Processor61850 getProcessor()
	{
		return proc;
	}

	protected void disconnect()
	{
		proc.close();
	}

	@Override
	public void stateChanged(boolean connected)
	{
		// Menu actions are rechecked with no node, then the explorer is told the new state. On a
		// disconnect during a load, the running worker is cancelled, so DataLoader.load gets null
		// from get().
		explorer.checkMenuActions(null);
		if (!connected && dataLoader != null)
			dataLoader.terminate();
		explorer.setConnected(connected);
		LOG.warn("Module connection state changed: CONNECTED is " + connected);
	}

	/**
	 * Opening failures are shown to the user, not thrown; the connection simply stays closed.
	 */
	protected void connect()
	{
		try
		{
			proc.open();
		}
		catch (SocketException | UnknownHostException e)
		{
			JOptionPane.showMessageDialog(this, e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Modal progress window around a SwingWorker. load() blocks the calling thread, normally the
	 * event thread, until the worker finishes, then returns its result.
	 */
	class DataLoader extends OfficeDialog
	{
		/**
		 * One worker per DataLoader. Each tree reload creates a new DataLoader, because a
		 * SwingWorker can run only once.
		 */
		private final Loader loader;
		private final JLabel lbTitle = new JLabel("Запрос выполняется, пожалуйста, подождите....");
		private final JLabel lbProgress = new JLabel("Запрос выполняется, пожалуйста, подождите....");
		private final JProgressBar pbProgress = new JProgressBar();

		protected DataLoader()
		{
			super("Загрузка данных...", ICON, true);
			initialize();
			loader = new Loader();
			OfficeUtils.center(this);
		}

		/**
		 * Cancels with interruption. loadConfigurationTree clears the dataLoader field after load,
		 * so stateChanged only reaches this while a load is running.
		 */
		public void terminate()
		{
			if (loader != null)
			{
				synchronized (loader)
				{
					loader.cancel(true);
				}
			}
		}

		private void initialize()
		{
			OfficePanel p = new OfficePanel(new BorderLayout(2, 2));
			p.setBorder(new EmptyBorder(12, 4, 4, 4));
			lbTitle.setFont(BOLD);
			Dimension d = lbTitle.getPreferredSize();
			d.width *= 2;
			p.add(lbTitle, BorderLayout.NORTH);
			p.add(lbProgress, BorderLayout.CENTER);
			p.add(pbProgress, BorderLayout.SOUTH);
			pbProgress.setIndeterminate(true);
			setContentPane(p);
			pack();
		}

		/**
		 * The listener is added before execute so that the DONE state change, which hides the
		 * window, is always seen. setVisible(true) on this modal dialog blocks until that happens.
		 * get() then returns the worker's result. An exception, interruption or cancellation is
		 * logged and yields null.
		 */
		public Object load()
		{
			Object obj = null;
			SwingWorkerCompletionWaiter waiter = new SwingWorkerCompletionWaiter();
			loader.addPropertyChangeListener(waiter);
			loader.execute();
			setVisible(true);
			loader.removePropertyChangeListener(waiter);
			try
			{
				obj = loader.get();
			}
			catch (InterruptedException | ExecutionException | CancellationException e1)
			{
				LOG.error("Background process error.", e1);
			}
			// The task has already finished here, so cancelling it has no effect on the result.
			loader.cancel(true);
			System.gc();
			return obj;
		}

		private class SwingWorkerCompletionWaiter implements PropertyChangeListener
		{
			@Override
			public void propertyChange(PropertyChangeEvent pevent)
			{
				// Hides the window only on the state property reaching DONE, which also ends the
				// modal setVisible call in load().
				if ("state".equals(pevent.getPropertyName()) && SwingWorker.StateValue.DONE == pevent.getNewValue())
				{
					setVisible(false);
				}
			}
		}

		class Loader extends SwingWorker<Object, Node61850>
		{
			/**
			 * Builds the base configuration tree from a flat stream of nodes, each carrying a
			 * depth level. The request for each page is made from the last parsed node (null for
			 * the first page). A packet-number mismatch throws away the partial tree and starts
			 * over after purge(). A null response or eof ends the loop. The first node parsed is
			 * returned as the root.
			 */
			private ConfigNode readBaseConfigTree()
			{
				ConfigNode currentNode = null;
				ConfigNode newNode = null;
				ConfigNode firstNode = null;
				for (;;)
				{
					Arguments args = ConfigNode.getConfigArguments(newNode);
					try
					{
						STConfigIEC61850 n = dialog(false, false, args);
						if (n != null)
						{
							// Arguments.getNumber() is the number of the last request sent, so a
							// stale or out-of-order response is detected and the whole read
							// restarts.
							if (n.getNumber() != Arguments.getNumber())
							{
								LOG.warn("Sent packet number " + Arguments.getNumber() + " not equal to received packet number " + n.getNumber());
								firstNode = null;
								newNode = null;
								currentNode = null;
								purge();
								continue;
							}
						}
						else
							break;
						int length = n.getLength();
						ByteBuffer b = n.getData();
						if (b != null)
						{
							try
							{
								// length is the payload length of this page, and each parse moves
								// the buffer position forward, so the loop consumes exactly one
								// page.
								while (length > b.position())
								{
									newNode = ConfigNode.parseToConfigNode(b);
									if (currentNode == null)
									{
										currentNode = newNode;
										firstNode = newNode;
									}
									else
									{
										// the parent is chosen by the level of the new node relative to the previous one
										if (newNode.getLevel() > currentNode.getLevel())
											newNode.setParent(currentNode);
										else if (newNode.getLevel() != currentNode.getLevel())
										{
											// Walks up from the previous node until it reaches an
											// ancestor with a lower level. Example with levels
											// 0,1,2 and then 1: from the level 2 node it passes
											// the level 1 node and stops at the level 0 root,
											// which becomes the new node's parent. If the walk
											// goes past the root, the parent is null.
											while (newNode.getLevel() <= currentNode.getLevel())
											{
												currentNode = currentNode.getParent();
												if (currentNode == null)
													break;
											}
											newNode.setParent(currentNode);
										}
										else
											newNode.setParent(currentNode.getParent());
										currentNode = newNode;
									}
								}
							}
							catch (Exception e)
							{
								LOG.error("Unexpected exception!", e);
								// A parse error keeps whatever was built so far, so the caller can
								// still show a partial tree.
								return firstNode;
							}
						}
						if (n.eof())
							break;
					}
					catch (Exception e)
					{
						// An exchange failure ends paging; the nodes parsed before it are still
						// returned.
						e.printStackTrace();
						break;
					}
				}
				LOG.info("Загрузка в дерево конфигурационных нодов (BASE CONFIG) завершено для " + firstNode + "!");
				return firstNode;
			}

			/**
			 * Loads the dependent sections in a fixed order: datasets, reports, logs, GOOSE
			 * publish, GOOSE subscribe. A negative result means no response came, and the
			 * remaining sections are skipped. After each section the tree is refreshed so progress
			 * is visible; at the end the whole tree is reloaded.
			 */
			private void readConfigTree(DefaultMutableTreeNode deviceRootNode)
			{
				try
				{
					LOG.info("Загрузка в дерево конфигурационных нодов (DATASET)");
					if (readDataset(deviceRootNode) < 0)
						return;
					explorer.nodeStructureChanged(deviceRootNode);

					LOG.info("Загрузка в дерево конфигурационных нодов (REPORT)");
					if (readReportsOrLogs(deviceRootNode, Subcodes61850.SUBCODE_REPORT) < 0)
						return;
					explorer.nodeStructureChanged(deviceRootNode);

					LOG.info("Загрузка в дерево конфигурационных нодов (LOGS)");
					if (readReportsOrLogs(deviceRootNode, Subcodes61850.SUBCODE_LOG) < 0)
						return;
					explorer.nodeStructureChanged(deviceRootNode);

					LOG.info("Загрузка в дерево конфигурационных нодов (GOOSE PUB)");
					if (readGoPub(deviceRootNode) < 0)
						return;
					explorer.nodeStructureChanged(deviceRootNode);

					LOG.info("Загрузка в дерево конфигурационных нодов (GOOSE SUB)");
					if (readGoSub(deviceRootNode) < 0)
						return;
					explorer.reloadTree();
				}
				catch (NodeParseException e)
				{
					displayError(LOG, device, e);
					device.setErrorMessage(e.getMessage());
					device.setPacket(null);
				}
			}

			/**
			 * Runs off the event thread: clears the tree, opens the connection, reads the base
			 * tree, wraps it in a device root under the explorer root and then adds the datasets,
			 * reports and GOOSE entries. An IllegalArgumentException returns null, so the dialog
			 * is not shown. Any other exception reaches get() in load() as an ExecutionException
			 * and also gives null.
			 */
			@Override
			protected DefaultMutableTreeNode doInBackground() throws Exception
			{
				explorer.clearRoot();
				try
				{
					proc.open();
					LOG.info("Загрузка в дерево конфигурационных нодов (BASE CONFIG)");
					ConfigNode mipNode = readBaseConfigTree();
					// Skips building the tree if terminate() cancelled the worker during the base
					// read.
					if (device != null && !isCancelled())
					{
						DefaultMutableTreeNode mipRoot = new DefaultMutableTreeNode(mipNode);
						explorer.getRootNode().add(mipRoot);
						// Functional constraints are adjusted before the tree is built from the
						// node chain.
						Utils61850.adjustFunctionalConstraint(mipNode);
						Utils61850.createConfigTree(mipRoot, mipNode);
						readConfigTree(mipRoot);
					}
					// The connection is closed only on normal completion; the
					// IllegalArgumentException path returns without this call.
					proc.close();
				}
				catch (IllegalArgumentException e)
				{
					displayError(LOG, device, e);
					LOG.error("Background process error.", e);
					device.setErrorMessage(e.getMessage());
					device.setPacket(null);
					return null;
				}
				setProgress(100);
				return explorer.getRootNode();
			}
		}
	}

	/**
	 * Non-null only while loadConfigurationTree runs, which lets stateChanged cancel a load in
	 * progress.
	 */
	private DataLoader dataLoader = null;

	/**
	 * Reloads everything through a new modal loader. On success it expands to and selects the LLN0
	 * node and updates menu actions for the resulting selection. Returns whether a tree was
	 * produced.
	 */
	private boolean loadConfigurationTree()
	{
		dataLoader = new DataLoader();
		if (dataLoader.load() != null)
		{
			explorer.expandNodeAndSelect(Utils61850.getLLN0Node(explorer.getRootNode()));
			TreePath tp = explorer.getSelectionPath();
			explorer.checkMenuActions(tp != null ? (DefaultMutableTreeNode) tp.getLastPathComponent() : null);
			dataLoader = null;
			return true;
		}
		dataLoader = null;
		return false;
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		switch (cmd)
		{
		case "reload-base-tree":
			loadConfigurationTree();
			break;
		case "reboot-module":
			if (reboot(true) == 0)
				loadConfigurationTree();
			break;
		case "prp-config":
			if (readPrpSettings(explorer.getActionIcon("prp-config")))
				loadConfigurationTree();
			break;
		case "pack-flash":
			packFlash();
			break;
		case "ds-create":
			datasetProcessor.create();
			break;
		case "ds-delete":
			datasetProcessor.delete(false);
			break;
		case "ds-replace":
			datasetProcessor.edit();
			break;
		case "ds-add-var":
			datasetProcessor.addVar();
			break;
		case "ds-rem-var":
			datasetProcessor.deleteVar(false);
			break;
		case "dse-create":
			datasetProcessor.createExternal();
			break;
		case "dse-delete":
			datasetProcessor.delete(true);
			break;
		case "dse-replace":
			// These handlers need a selected node; without one the command does nothing.
			TreePath p = explorer.getSelectionPath();
			if (p != null)
				datasetProcessor.modifyExternal(p);
			break;
		case "dse-add-var":
			datasetProcessor.addVar();
			break;
		case "dse-rem-var":
			datasetProcessor.deleteVar(true);
			break;
		case "rp-create":
			reportProcessor.create();
			break;
		case "rp-delete":
			reportProcessor.delete();
			break;
		case "rp-replace":
			reportProcessor.edit();
			break;
		case "gs-pub-create":
			gooseProcessor.createPub();
			break;
		case "gs-pub-delete":
		case "gs-sub-delete":
			gooseProcessor.delete();
			break;
		case "gs-pub-replace":
		case "gs-sub-replace":
			gooseProcessor.edit();
			break;
		case "gs-sub-create":
			gooseProcessor.createSub();
			break;
		case "gs-sub-add-rec":
			p = explorer.getSelectionPath();
			if (p != null)
				gooseProcessor.changeRecSub(p, true);
			break;
		case "gs-sub-del-rec":
			p = explorer.getSelectionPath();
			if (p != null)
				gooseProcessor.changeRecSub(p, false);
			break;
		case "memory-state":
			readMemoryState(true);
			break;
		case "expand":
			explorer.expand();
			break;
		case "collapse":
			explorer.collapse();
			break;
		case "save-table":
			explorer.saveTable();
			break;
		case "mem-read":
			downloadMemoryDump();
			break;
		case "mem-write":
			uploadMemoryDump();
			break;
		case "write-memory":
			break;
			
		case "xml-config-import":
			JOptionPane.showMessageDialog(null, "Sorry, this function is not supported in this interface.", "Warning", JOptionPane.WARNING_MESSAGE);
			break;
		case "xml-config-export":
			// The export uses the IP address currently chosen in the explorer's selector.
			OfficeComboBox cmbIp = explorer.getIpSelector();
			explorer.exportXml(deviceType, (String) cmbIp.getSelectedItem());
			
		}
	}
	

	/**
	 * Reads the PRP settings and lets the user edit them in PrpDialog; a null result means the
	 * dialog was cancelled. The edited settings are written back, then the module is rebooted.
	 * Returns true only when the write got a response and the reboot returned 0, which makes the
	 * caller reload the tree.
	 */
	private boolean readPrpSettings(ImageIcon icon)
	{
		// A request with no payload has length 2. With a payload (the SUBCODE_SET_PRP request
		// below) the length is 2 plus the payload length.
		Arguments args = new Arguments(2, Subcodes61850.SUBCODE_GET_PRP, 1);
		STConfigIEC61850 n = dialog(false, false, args);
		if (n != null)
		{
			try
			{
				PrpConfig prpcfg = new PrpConfig(n.getData());
				PrpDialog d = new PrpDialog(prpcfg, icon);
				prpcfg = d.setVisible();
				if (prpcfg == null)
					return false;
				args = new Arguments(2 + prpcfg.getLength(), Subcodes61850.SUBCODE_SET_PRP, 1, prpcfg);
				n = dialog(false, false, args);
				if (n != null)
					if (reboot(true) == 0)
						return true;
			}
			catch (STPacketFormatException e)
			{
				// Raised while parsing the GET response; the message includes the subcode and the
				// exception text.
				JOptionPane.showMessageDialog(this, new StringBuilder().append("<html>\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f \u0437\u0430\u043f\u0440\u043e\u0441\u0430: ").append(Subcodes61850.SUBCODE_GET_PRP).append("<br>").append(e).toString(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return false;
	}

	/**
	 * Packs flash memory and shows memory state before and after. The first state read opens the
	 * connection and the last one closes it. After the pack command it waits 2000 ms in a
	 * WaiterDialog, then reads the state again. The comparison dialog appears only if both state
	 * reads got a response.
	 */
	private void packFlash()
	{
		MemoryStateResult msrOld = getMemoryState(true, false);
		Arguments args = new Arguments(2, Subcodes61850.SUBCODE_MEMORY_PACK, 1);
		STConfigIEC61850 n = dialog(false, false, args);
		if (n != null)
		{
			WaiterDialog wd = new WaiterDialog("<html>Производиться перезапись flash памяти.<br>Пожалуйста, подождите....");
			wd.sleep(2000);
			MemoryStateResult msrNew = getMemoryState(false, true);
			if (msrNew != null && msrOld != null)
			{
				FlashStateDialog fsd = new FlashStateDialog(msrOld, msrNew, ST61850Utils.getIcon("61850/pack.png"));
				fsd.setVisible(true);
			}
		}
	}

	/**
	 * Reads one memory page in chunks; each request gives the page and the current address. The
	 * address grows by each response's length. Example: replies of 256, 256 and then 100 bytes
	 * with eof are requested at addresses 0, 256 and 512, giving a 612-byte dump. The first chunk
	 * creates the dump and later chunks are appended. A missing response returns what was read so
	 * far, or null.
	 */
	private MemoryDump downloadMemoryDumpImpl(int page, boolean open, boolean close)
	{
		MemoryDump md = null;
		int addr = 0;
		int option = 0;
		STConfigIEC61850 n;
		do
		{
			Arguments args = new Arguments(5, Subcodes61850.SUBCODE_MEMORY_READ, option, page, addr);
			n = dialog(open, close, args);
			if (n == null)
				return md;
			if (md == null)
				md = new MemoryDump(n.getData(), page);
			else
				md.add(n.getData(), 0);
			addr += n.getLength();
		} while (!n.eof());
		return md;
	}

	/**
	 * Reads the five pages in turn. Only the first read opens the connection and only the last
	 * closes it, so one connection covers all five. The plate string is null when the device has
	 * no model.
	 */
	private void downloadMemoryDump()
	{
		STModel md = device.getModel();
		MemoryDump mdDataset = downloadMemoryDumpImpl(MEM_DATA_SET, true, false);
		MemoryDump mdReport = downloadMemoryDumpImpl(MEM_REPORT, false, false);
		MemoryDump mdGoosePub = downloadMemoryDumpImpl(MEM_GOOSE_PUB, false, false);
		MemoryDump mdGooseSub = downloadMemoryDumpImpl(MEM_GOOSE_SUB, false, false);
		MemoryDump mdOther = downloadMemoryDumpImpl(MEM_OTHER, false, true);
		MemoryDumpTotal total = new MemoryDumpTotal(md == null ? null : md.getShildic(), device.getSerialString());
		total.setDatasetMemoryDump(mdDataset);
		total.setGoosePubMemoryDump(mdGoosePub);
		total.setGooseSubMemoryDump(mdGooseSub);
		total.setOtherMemoryDump(mdOther);
		total.setReportMemoryDump(mdReport);
		MemUtils.downloadMemoryDump(explorer, total);
	}

	/**
	 * Full reload, then expand the node found by its path string.
	 */
	protected void reloadAllConfiguration(String nodePathToExpand)
	{
		loadConfigurationTree();
		explorer.expandNodeAndSelect(explorer.lookupNode(nodePathToExpand));
	}

	protected void reloadAllConfiguration(DefaultMutableTreeNode nodeToExpand)
	{
		loadConfigurationTree();
		explorer.expandNodeAndSelect(nodeToExpand);
	}

	/**
	 * Each step must succeed before the next: choose a dump (checked against the current memory
	 * state and model), confirm the preview, write every page, reboot, then reload.
	 */
	private void uploadMemoryDump()
	{
		MemoryDumpTotal object = MemUtils.uploadMemoryDump(explorer, getMemoryState(true, true), modelString);
		if (object != null)
			if (MemUtils.previewMemoryDump(object))
				if (uploadMemoryDumpImpl(object))
					if (reboot(true) == 0)
						reloadAllConfiguration((String) null);
	}

	/**
	 * Writes each page present in the dump, pages 0 to 4, one argument packet at a time. The open
	 * flag is set for the dataset page and the close flag for the other page. Returns false as
	 * soon as a write gets no response, and true once at least one write was answered.
	 */
	private boolean uploadMemoryDumpImpl(MemoryDumpTotal mdt)
	{
		boolean restart = false;
		for (int page = 0; page < 5; ++page)
		{
			MemoryDump md = mdt.getMemoryDumpForPage(page);
			if (md != null)
			{
				Vector<Arguments> vargs = md.createWriteMemoryArgs();
				for (int i = 0; i < vargs.size(); ++i)
				{
					STConfigIEC61850 n = dialog(page == MEM_DATA_SET, page == MEM_OTHER, vargs.elementAt(i));
					if (n == null)
						return false;
					LOG.debug("memory write responce: " + new EditResult(n.getData()));
					restart = true;
				}
				System.out.println(md);
			}
		}
		return restart;
	}

	/**
	 * Passes the open and close flags through. Returns null when the device did not answer.
	 */
	private MemoryStateResult getMemoryState(boolean open, boolean close)
	{
		Arguments args = new Arguments(2, Subcodes61850.SUBCODE_MEMORY_STATE, 0);
		STConfigIEC61850 n = dialog(open, close, args);
		if (n != null)
		{
			return new MemoryStateResult(n.getData());
		}
		return null;
	}

	/**
	 * Re-reads one GOOSE publish entry after an edit and refreshes it in the tree and table. When
	 * editing, the name comes from the existing node; otherwise it comes from the new arguments. A
	 * node can span pages. When a page runs out before the node is complete, eof stops reading;
	 * otherwise the next request is built from the partial node.
	 */
	private void reloadGoPubNode(DefaultMutableTreeNode node, GoPubArgs vargs, boolean editing)
	{
		GoPubNode currentNode = null;
		String gopubName;
		if (editing)
			gopubName = ((GoPubNode) node.getUserObject()).getAddress();
		else
			gopubName = vargs.getGooseFullName();
		reading: for (;;)
		{
			Arguments args;
			if (currentNode == null)
				args = GoPubNode.getCommandArguments(gopubName);
			else
				args = GoPubNode.getCommandArguments(currentNode);
			try
			{
				STConfigIEC61850 n = dialog(false, false, args);

				if (n != null)
				{
					int length = n.getLength();
					ByteBuffer b = n.getData();
					if (b == null)
						break;
					do
					{
						if (b.position() >= length)
						{
							if (n.eof())
								break reading;
							continue reading;
						}
						// Parsing continues into the partly built node, so fields split across
						// pages are joined.
						currentNode = GoPubNode.parseToGooseNode(b, currentNode);
					}
					while (!currentNode.isComplete());
					if (!gopubNames.contains(currentNode))
						gopubNames.addElement(currentNode);
				}
				break;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
		}
		explorer.refreshTreeAndTable(currentNode, node, editing);
	}

	/**
	 * Interprets an edit response. A modified result is success. An error other than ED_OK is
	 * shown and gives false. An unmodified result without error also counts as success. A missing
	 * response or payload shows an 'unknown result' error and gives false.
	 */
	private boolean checkEditionResults(STConfigIEC61850 n)
	{
		if (n != null && n.getData() != null)
		{
			EditResult ed = new EditResult(n.getData());
			if (ed.isModified())
				return true;
			if (ed.getEditError() != EditErrors.ED_OK)
			{
				JOptionPane.showMessageDialog(this, new StringBuilder().append("<html>\u041e\u0448\u0438\u0431\u043a\u0430 \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f: ").append("<font color='red'>").append(ed.getEditError()).toString(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "<html>Ошибка редактирования: результат неизвестен!<br>Возможно не было ответа от устройства.", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Reads memory state on a connection of its own. If the state is displayed and that dialog
	 * asks for it, the module is rebooted and the tree reloaded. The LLN0 node is then selected,
	 * or the device node captured before the reload when the new tree has no LLN0.
	 */
	private MemoryStateResult readMemoryState(boolean display)
	{
		MemoryStateResult mr = getMemoryState(true, true);
		if (mr != null && display) 
			if (displayMemoryStateDialog(mr))
			{
				if (reboot(true) == 0)
				{
					DefaultMutableTreeNode mipRoot = explorer.getDeviceNode();
					loadConfigurationTree();
					DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
					if (lln0 == null)
						lln0 = mipRoot;
					explorer.expandToLevel(lln0, 0);
					explorer.selectNode(lln0);
				}
			}
		return mr;
	}

	/**
	 * Pages through all datasets and sorts them by owner: the device name equal to the device
	 * root's text goes to internal, anything else to external. External datasets are attached
	 * under the root's parent, internal ones under the device root. Returns the internal count, 0
	 * when a response came but no internal datasets were found, and -1 when nothing answered or an
	 * exception occurred.
	 */
	private int readDataset(DefaultMutableTreeNode deviceRootNode) throws NodeParseException
	{
		DsNode currentNode = null;
		internalDatasets.clear();
		externalDatasets.clear();
		boolean replayed = false;
		try
		{
			boolean done = false;

			while (done != true)
			{
				// The request is built from the last parsed dataset, null for the first page, so
				// the device continues after it.
				Arguments args = DsNode.getDatasetArguments(currentNode);
				STConfigIEC61850 n = dialog(false, false, args);

				if (n != null)
				{
					replayed = true;
					int length = n.getLength();
					ByteBuffer b = n.getData();
					if (b == null)
					{
						done = true;
						continue;
					}
					while (length > b.position())
					{
						currentNode = DsNode.parseToDatasetNode(b, currentNode, deviceRootNode.toString());
						if (deviceRootNode.toString().equals(currentNode.getDeviceName()))
						{
							if (!internalDatasets.contains(currentNode))
								internalDatasets.addElement(currentNode);
						}
						else
						{
							if (!externalDatasets.contains(currentNode))
								externalDatasets.addElement(currentNode);
						}
					}
					if (n.eof() == true)
						done = true;
				}
				else
					done = true;
			}
			if (!externalDatasets.isEmpty())
				Utils61850.attachExtDatasetsToParent((DefaultMutableTreeNode) deviceRootNode.getParent(), externalDatasets);
			if (!internalDatasets.isEmpty())
			{
				Utils61850.attachDatasetsToParent(deviceRootNode, internalDatasets);
				return internalDatasets.size();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return replayed ? 0 : -1;
	}

	/**
	 * Pages through reports or logs by subcode. Paging ends at eof, at a missing response or
	 * payload, or once more than 20 nodes are collected. Example: a page that raises the count to
	 * 21 ends the loop even without eof. Returns the count, 0 when responses held no nodes, and -1
	 * when nothing answered.
	 */
	private int readReportsOrLogs(DefaultMutableTreeNode parent, Subcodes61850 optCode) throws NodeParseException
	{
		Vector<Node61850> sets = null;
		ReportNode currentNode = null;
		boolean replayed = false;
		if (optCode != Subcodes61850.SUBCODE_LOG)
			reportNames.clear();
		STConfigIEC61850 n;
		do
		{
			Arguments args = ReportNode.getCommandArguments(currentNode, optCode);
			n = dialog(false, false, args);
			if (n == null)
				break;
			replayed = true;
			int length = n.getLength();
			ByteBuffer b = n.getData();
			if (b == null)
				break;
			while (length > b.position())
			{
				if (sets == null)
					sets = new Vector<Node61850>();
				currentNode = ReportNode.parseToDataNode(b, currentNode);
				// The contains check uses equals, so a node that is continued on the next page and
				// parsed into the same object is added only once.
				if (!sets.contains(currentNode))
					sets.addElement(currentNode);
			}
		}
		while (!n.eof() && (sets == null || sets.size() <= 20));
		if (sets != null && !sets.isEmpty())
		{
			Utils61850.attachNodeToParent(parent, sets);
			return sets.size();
		}
		return replayed ? 0 : -1;
	}

	/**
	 * Same paging scheme as `readReportsOrLogs`, without a node limit. Returns the count, 0, or -1 as in
	 * `readDataset`.
	 */
	private int readGoPub(DefaultMutableTreeNode parent) throws NodeParseException
	{
		Vector<Node61850> sets = null;
		GoPubNode currentNode = null;
		boolean replayed = false;
		STConfigIEC61850 n;
		do
		{
			Arguments args = GoPubNode.getCommandArguments(currentNode);
			n = dialog(false, false, args);
			if (n == null)
				break;
			replayed = true;
			int length = n.getLength();
			ByteBuffer b = n.getData();
			if (b == null)
				break;
			while (length > b.position())
			{
				if (sets == null)
					sets = new Vector<Node61850>();
				// The previous node is passed in, so an entry split across pages is completed, not
				// duplicated.
				currentNode = GoPubNode.parseToGooseNode(b, currentNode);
				if (!sets.contains(currentNode))
					sets.addElement(currentNode);
			}
		}
		while (!n.eof());
		if (sets != null && !sets.isEmpty())
		{
			Utils61850.attachNodeToParent(parent, sets);
			return sets.size();
		}
		return replayed ? 0 : -1;
	}

	/**
	 * Same procedure as reloadGoPubNode for a subscription entry. The difference is that every
	 * request here is sent with the open flag set.
	 */
	private void reloadGoSubNode(DefaultMutableTreeNode node, GoSubArgs vargs, boolean editing)
	{
		GoSubNode currentNode = null;
		String gosubName;
		if (editing)
			gosubName = ((GoSubNode) node.getUserObject()).getAddress();
		else
			gosubName = vargs.getGooseName();
		reading: for (;;)
		{
			Arguments args;
			if (currentNode == null)
				args = GoSubNode.getCommandArguments(gosubName);
			else
				args = GoSubNode.getCommandArguments(currentNode);
			try
			{
				STConfigIEC61850 n = dialog(true, false, args);

				if (n != null)
				{
					int length = n.getLength();
					ByteBuffer b = n.getData();
					if (b == null)
						break;
					do
					{
						if (b.position() >= length)
						{
							if (n.eof())
								break reading;
							continue reading;
						}
						currentNode = GoSubNode.parseToGooseNode(b, currentNode);
					}
					while (!currentNode.isComplete());
					if (!gosubNames.contains(currentNode))
						gosubNames.addElement(currentNode);
				}
				break;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
		}
		explorer.refreshTreeAndTable(currentNode, node, editing);
	}

	/**
	 * Re-reads one report or log after an edit. The first request names it, using the log subcode
	 * for REPORT_LOG and the report subcode otherwise. The labeled block is left when a page runs
	 * out without eof, and the next request is then built from the partial node. A complete node
	 * is added to reportNames and ends the loop. An exception also ends the loop.
	 */
	private void reloadReportNode(DefaultMutableTreeNode node, ReportArgs vargs, boolean editing)
	{
		Arguments args = ReportNode.getCommandArguments(vargs.getReportName(), vargs.getReportType() == ReportNode.REPORT_LOG ? Subcodes61850.SUBCODE_LOG : Subcodes61850.SUBCODE_REPORT);
		ReportNode currentNode = null;
		reading: for (;;)
		{
			nextRequest:
			{
				try
				{
					STConfigIEC61850 n = dialog(false, false, args);

					if (n != null)
					{
						int length = n.getLength();
						ByteBuffer b = n.getData();
						if (b == null)
							break;
						do
						{
							if (b.position() >= length)
							{
								if (n.eof())
									break reading;
								break nextRequest;
							}
							currentNode = ReportNode.parseToDataNode(b, currentNode);
						}
						while (!currentNode.isComplete());
						if (!reportNames.contains(currentNode))
							reportNames.addElement(currentNode);
					}
					// This unlabeled break leaves the reading loop, not just the block, so a
					// complete node or a missing response ends the read.
					break;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					break reading;
				}
			}
			args = ReportNode.getCommandArguments(currentNode, vargs.getReportType() == ReportNode.REPORT_LOG ? Subcodes61850.SUBCODE_LOG : Subcodes61850.SUBCODE_REPORT);
		}
		explorer.refreshTreeAndTable(currentNode, node, editing);
	}

	/**
	 * GOOSE subscription read with the same paging and return codes as readGoPub. An exchange or
	 * parse exception ends paging and keeps the nodes collected so far.
	 */
	private int readGoSub(DefaultMutableTreeNode parent) throws NodeParseException
	{
		Vector<Node61850> sets = null;
		GoSubNode currentNode = null;
		boolean replayed = false;
		for (;;)
		{
			Arguments args = GoSubNode.getCommandArguments(currentNode);
			try
			{
				STConfigIEC61850 n = dialog(false, false, args);

				if (n != null)
				{
					replayed = true;
					int length = n.getLength();
					ByteBuffer b = n.getData();
					if (b == null)
						break;
					while (b.position() < length)
					{
						if (sets == null)
							sets = new Vector<Node61850>();
						currentNode = GoSubNode.parseToGooseNode(b, currentNode);
						if (!sets.contains(currentNode))
							sets.addElement(currentNode);
					}
					// Only a page without eof asks for more; every other path falls through to the
					// break below.
					if (!n.eof())
						continue;
				}
				break;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
		}
		if (sets != null && !sets.isEmpty())
		{
			Utils61850.attachNodeToParent(parent, sets);
			return sets.size();
		}
		return replayed ? 0 : -1;
	}

	/**
	 * Message helpers attached to this dialog; the overloads without a title use "Warning" or
	 * "Error".
	 */
	protected void warning(String message, String title)
	{
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
	}

	protected void warning(String message)
	{
		warning(message, "Warning");
	}

	protected void error(String message, String title)
	{
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}

	protected void error(String message)
	{
		error(message, "Error");
	}

	/**
	 * Dataset edits: create and edit internal datasets, create and change external ones, delete
	 * datasets and add or remove variables. A successful edit is always followed by a reboot and
	 * then a reload of the tree or a tree update.
	 */
	class DatasetProcessor
	{
		/**
		 * Deletes the selected dataset unless the explorer reports that it is in use. External
		 * datasets are addressed by their full address, internal ones by their short address.
		 * Length is the string length plus 1 plus 2: for an 8-character address it is 11. After a
		 * successful reboot, the tree reloads and expands the old parent node.
		 */
		public void delete(boolean external)
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (o instanceof DsNode)
			{
				DsNode ds = (DsNode) o;
				String used;
				if ((used = explorer.getDatasetUsageMessage(ds)) != null)
				{
					JOptionPane.showMessageDialog(IEC61850ConfigDialog.this, used, "Удалить DATASET", JOptionPane.WARNING_MESSAGE);
					return;
				}
				int a = JOptionPane.showConfirmDialog(IEC61850ConfigDialog.this, new StringBuilder().append("<html>Вы действительно хотите удалить DATASET: <b><tt><font color='#880000'>").append(ds.getPath()).append("</font></tt></b>?").toString(), "Удалить DATASET", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					String ph = external ? ds.getAddress() : ds.getShortAddress();
					Arguments args = new Arguments(ph.length() + 1 + 2, Subcodes61850.SUBCODE_DS_DELETE, 1, ph);
					if (checkEditionResults(dialog(true, false, args)))
						if (reboot(true) == 0)
							reloadAllConfiguration((DefaultMutableTreeNode) lastPathComponent.getParent());
				}
			}
			else
			{
				explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является нодом типа DATASET!").toString());
			}
		}

		/**
		 * src is either a DeviceNode, to create a dataset in that external device, or a TreePath
		 * whose last node holds the DsNode to change. Packets are sent in order and sending stops
		 * at the first failed result. A reboot follows if at least one packet succeeded.
		 */
		public void modifyExternal(Object src)
		{
			MemoryStateResult mr = getMemoryState(true, false);
			if (mr != null)
			{
				MemoryState dataSets = mr.getDataSetState();
				Vector<Arguments> vargs = null;
				String pathToExpand = null;
				if (src instanceof DeviceNode)
				{
					DeviceNode cn = (DeviceNode) src;
					vargs = new DsExtCreateDialog(cn.getName(), dataSets, ICON).getDatasetPacket();
					pathToExpand = cn.getPath();
				}
				else if (src instanceof TreePath)
				{
					DefaultMutableTreeNode lpc = (DefaultMutableTreeNode) ((TreePath) src).getLastPathComponent();
					vargs = new DsExtCreateDialog((DsNode) lpc.getUserObject(), dataSets, ICON).getDatasetPacket();
					pathToExpand = ((DsNode) lpc.getUserObject()).getPath();
				}
				if (vargs != null)
				{
					boolean save = false;
					for (int v = 0; v < vargs.size(); ++v)
					{
						if (checkEditionResults(dialog(false, false, vargs.elementAt(v))))
							save = true;
						else
							break;
					}
					if (save)
					{
						if (reboot(true) == 0)
							reloadAllConfiguration(pathToExpand);
					}
				}
			}
		}

		/**
		 * LLN0's ConfigNode is passed to modify, which makes it take the create branch.
		 */
		public void create()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null)
				explorer.warning("<html>Невозможно создать DATASET. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
				modify((ConfigNode) lln0.getUserObject());
		}

		/**
		 * Passing the tree node instead of a ConfigNode makes modify take the edit branch.
		 */
		public void edit()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (o instanceof DsNode)
			{
				modify(lastPathComponent);
			}
			else
			{
				explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является нодом типа DATASET!").toString(), "Редактирование DATASET");
			}
		}

		/**
		 * A ConfigNode means create: the dialog gets the prefix "/" + name + "$", which is
		 * "/LLN0$" for LLN0. A tree node means edit of its DsNode. Any failed packet returns
		 * without a reboot. Once all packets succeed, the module reboots and the tree reloads,
		 * expanded to the node's path.
		 */
		public void modify(Object src)
		{
			MemoryStateResult mr = getMemoryState(true, false);
			if (mr != null)
			{
				MemoryState dataSets = mr.getDataSetState();
				Vector<Arguments> vargs;
				String pathToExpand;
				if (src instanceof ConfigNode)
				{
					ConfigNode cn = (ConfigNode) src;
					vargs = new DsCreateDialog(explorer.getDeviceNode(), new StringBuilder().append("/").append(cn.getName()).append("$").toString(), internalDatasets, dataSets, ICON).getDataSet();
					pathToExpand = cn.getPath();
				}
				else
				{
					DsNode dsn = (DsNode) ((DefaultMutableTreeNode) src).getUserObject();
					vargs = new DsCreateDialog(explorer.getDeviceNode(), (DefaultMutableTreeNode) src, internalDatasets, dataSets, ICON).getDataSet();
					pathToExpand = dsn.getPath();
				}
				if (vargs != null)
				{
					for (int v = 0; v < vargs.size(); ++v)
					{
						if (!checkEditionResults(dialog(false, false, vargs.elementAt(v))))
							return;
					}
					if (reboot(true) == 0)
						reloadAllConfiguration(pathToExpand);
				}
			}
		}

		/**
		 * Asks for an external device name. An existing device node of that name is reused;
		 * otherwise a new external DeviceNode is added under the root. Returns null on cancel or
		 * an empty name.
		 */
		private DefaultMutableTreeNode createExternalDeviceNode()
		{
			String name = JOptionPane.showInputDialog("Введите имя внешнего устройства в котором определен DATASET.", "");
			if (name != null && !name.isEmpty())
			{
				DefaultMutableTreeNode on = explorer.lookupDeviceNode(name);
				if (on == null)
				{
					on = new DefaultMutableTreeNode(new DeviceNode(name, true));
					explorer.getRootNode().add(on);
					explorer.reloadTree();
				}
				return on;
			}
			return null;
		}

		/**
		 * Finds the device to create an external dataset in. With no selection the user is asked
		 * for a name. When a non-device node is selected, the code walks up to the nearest
		 * DeviceNode ancestor. If the walk runs past the root, the user is asked for a name.
		 */
		public void createExternal()
		{
			TreePath path = explorer.getSelectionPath();
			Object o;
			if (path == null)
			{
				DefaultMutableTreeNode on = createExternalDeviceNode();
				if (on == null)
					return;
				o = on.getUserObject();
			}
			else
			{
				DefaultMutableTreeNode on;
				if (!(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DeviceNode))
				{
					on = (DefaultMutableTreeNode) path.getLastPathComponent();
					o = on.getUserObject();
					for (;;)
					{
						if (o instanceof DeviceNode)
						{
							modifyExternal(o);
							return;
						}
						on = (DefaultMutableTreeNode) on.getParent();
						if (on == null)
						{
							if ((on = createExternalDeviceNode()) != null)
							{
								o = on.getUserObject();
								modifyExternal(o);
							}
							return;
						}
						o = on.getUserObject();
					}
				}
				else
				{
					on = (DefaultMutableTreeNode) path.getLastPathComponent();
					o = on.getUserObject();
				}
			}
			modifyExternal(o);
		}

		/**
		 * Climbs from the selected node until its parent holds a DsNode, so n becomes the dataset
		 * member that contains the selection. If the climb runs past the root, nothing happens.
		 */
		public void deleteVar(boolean external)
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent(), p = null;
			while (n != null)
			{
				p = (DefaultMutableTreeNode) n.getParent();
				if (p == null || p.getUserObject() instanceof DsNode)
					break;
				n = p;
			}
			if (n != null && p != null)
			{
				String used;
				if ((used = explorer.getDatasetUsageMessage((DsNode) p.getUserObject())) != null)
				{
					JOptionPane.showMessageDialog(IEC61850ConfigDialog.this, used, "Удалить DATASET", JOptionPane.WARNING_MESSAGE);
					return;
				}
				int a = JOptionPane.showConfirmDialog(IEC61850ConfigDialog.this, new StringBuilder().append("<html>Вы действительно хотите удалить переменную: <b><tt><font color='#880000'>").append(n).append("</font></tt></b> из <b><tt><font color='#880000'>").append(p).append("</font></tt></b>?").toString(), "DATASET", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					DsNode po = (DsNode) p.getUserObject();
					Node61850 no = (Node61850) n.getUserObject();
					// Internal datasets are addressed without the device name, external ones with
					// the full address.
					String ph = po.isExternal() ? po.getAddress() : po.getAddress().replace(po.getDeviceName(), "");
					String vr = (external ? no.getPath() : no.getShortPath()) + "[" + ((Node61850) n.getUserObject()).getFunctionalConstraint() + "]";
					// Length counts both strings plus 1 each, plus 2. Example: an 8-character
					// address and the 7-character variable "X.Y[ST]" give 8+1+2+7+1 = 19.
					Arguments args = new Arguments(ph.length() + 1 + 2 + (vr.length() + 1), Subcodes61850.SUBCODE_DS_REM_VAR, 1, ph, vr);
					LOG.info("delete var '" + vr + "' from '" + ph + "'");
					if (checkEditionResults(dialog(false, false, args)))
						if (reboot(true) == 0)
							explorer.removeNodeFromParent(n);
				}
			}
		}

		/**
		 * The selected node must hold a DsNode. For an external dataset one variable is asked for
		 * by name. For an internal one, the device's internal signals and the dataset memory state
		 * go to DsAddVarDialog. The request is sent with the close flag set.
		 */
		public void addVar()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (n != null)
			{
				DsImpArgs vargs;
				DsNode dsn = (DsNode) n.getUserObject();
				if (dsn.isExternal())
				{
					DsVar var = DsExtCreateDialog.getVarName(IEC61850ConfigDialog.this, dsn.getDeviceName());
					if (var == null)
						return;
					vargs = new DsImpArgs(dsn.getAddress());
					vargs.addVar(var.getDa(), var.getName());
				}
				else
				{
					DefaultMutableTreeNode mipNode = explorer.getDeviceNode();
					Vector<ConfigNode> signals = new Vector<ConfigNode>();
					ST61850Utils.getInternalSignals(mipNode, signals);
					MemoryStateResult msr;
					msr = getMemoryState(true, false);
					if (msr == null)
						return;
					vargs = new DsAddVarDialog(n, signals, msr.getDataSetState(), ICON).getDataSet();
				}
				if (vargs != null)
				{
					// External datasets expand by dataset name with '$' turned into '.', so
					// "LD0/LLN0$DS1" becomes "LD0/LLN0.DS1".
					String nodePathToExpand = dsn.isExternal() ? vargs.getDataSetName().replace("$", ".") : ((Node61850) n.getUserObject()).getPath();
					STConfigIEC61850 p = dialog(false, true, new Arguments(vargs.getLength(), Subcodes61850.SUBCODE_DS_ADD_VAR, 0, vargs));
					if (checkEditionResults(p))
						if (reboot(true) == 0)
							reloadAllConfiguration(nodePathToExpand);
				}
			}
		}
	}

	/**
	 * Report and log edits. A selection inside a report climbs to its report node through
	 * getAttributeParent.
	 */
	class ReportProcessor
	{
		public void delete()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (!(o instanceof ReportNode))
			{
				lastPathComponent = Utils61850.getAttributeParent(lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			if (o instanceof ReportNode)
			{
				ReportNode ds = (ReportNode) o;
				int a = JOptionPane.showConfirmDialog(IEC61850ConfigDialog.this, new StringBuilder().append("<html>Вы действительно хотите удалить отчет: <b><tt><font color='#880000'>").append(ds.getPath()).append("</font></tt></b>?").toString(), "Удалить отчет", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					// The device name is removed from the address and the result trimmed. After
					// the reboot the node is removed from the tree without a reload.
					String ph = ds.getAddress().replace(ds.getDeviceName(), "").trim();
					Arguments args = new Arguments(ph.length() + 1 + 2, Subcodes61850.SUBCODE_RP_DELETE, 1, ph);
					if (checkEditionResults(dialog(false, false, args)))
						if (reboot(true) == 0)
							explorer.removeDeletedNode(lastPathComponent);
				}
			}
			else
			{
				explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является отчетом!").toString());
			}
		}

		public void modify(DefaultMutableTreeNode src)
		{
			MemoryStateResult mr = getMemoryState(true, false);
			if (mr == null)
				return;
			// A ConfigNode source (LLN0) means create; a report node means replace. The single
			// report is then re-read with reloadReportNode.
			boolean editing = !(src.getUserObject() instanceof ConfigNode);
			ReportArgs vargs = new RPCreateDialog(reportNames, mr.getReportsState(), ICON).getReport(explorer.getDeviceNode(), src);
			if (vargs != null)
			{
				STConfigIEC61850 n = dialog(true, false, new Arguments(vargs.getLength(), editing ? Subcodes61850.SUBCODE_RP_REPLACE : Subcodes61850.SUBCODE_RP_CREATE, 1, vargs));
				if (checkEditionResults(n))
					if (reboot(true) == 0)
						reloadReportNode(src, vargs, editing);
			}
		}

		public void create()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null)
				explorer.warning("<html>Невозможно создать REPORT. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
				modify(lln0);
		}

		public void edit()
		{
			TreePath path = explorer.getSelectionPath();
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (!(o instanceof ReportNode))
			{
				lastPathComponent = Utils61850.getAttributeParent(lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			{
				LOG.debug("Will try to modify report [" + lastPathComponent + "]");
				if (o instanceof ReportNode)
				{
					modify(lastPathComponent);
				}
				else
				{
					explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является нодом типа отчет!").toString());
				}
			}
		}

	}


	/**
	 * GOOSE publish and subscribe edits. Like the other processors, each successful edit is
	 * followed by a reboot and a reload of the single node.
	 */
	class GooseProcessor
	{

		/**
		 * Creating needs at least one external dataset, which the create dialog gets together with
		 * the known subscriptions. Editing uses the selected subscription node. The request is
		 * sent with option 0 and the close flag set.
		 */
		public void modifySub(DefaultMutableTreeNode lnNode, boolean editing)
		{
			MemoryStateResult mr = getMemoryState(true, false);
			GoSubArgs vargs;
			if (editing)
				vargs = new GoSubEditDialog(lnNode, ICON).getGoose();
			else
			{
				if (externalDatasets == null || externalDatasets.isEmpty())
				{
					JOptionPane.showMessageDialog(IEC61850ConfigDialog.this, "<html>Нет ни одного внешнего DATASET!", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				vargs = new GoSubCreateDialog(lnNode, externalDatasets, gosubNames, mr, ICON).getGoose();
			}
			if (vargs != null)
			{
				STConfigIEC61850 n = dialog(false, true, new Arguments(vargs.getLength(), editing ? Subcodes61850.SUBCODE_GS_SUB_REPLACE : Subcodes61850.SUBCODE_GS_SUB_CREATE, 0, vargs));
				if (checkEditionResults(n))
					if (reboot(true) == 0)
						reloadGoSubNode(lnNode, vargs, editing);
			}
		}

		public void createPub()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null)
				explorer.warning("<html>Невозможно создать GOOSE PUB. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
				modifyPub(lln0, false);
		}

		/**
		 * Sends a create or replace request with option 1, then re-reads the one published entry.
		 */
		public void modifyPub(DefaultMutableTreeNode src, boolean editing)
		{
			MemoryStateResult mr = getMemoryState(true, false);
			GoPubArgs vargs;
			if (editing)
				vargs = new GoPubModifyDialog(src, internalDatasets, gopubNames, mr, ICON).getGoose();
			else
				vargs = new GoPubModifyDialog(src, internalDatasets, gopubNames, mr, ICON).getGoose();
			if (vargs != null)
			{
				STConfigIEC61850 n = dialog(false, false, new Arguments(vargs.getLength(), editing ? Subcodes61850.SUBCODE_GS_REPLACE : Subcodes61850.SUBCODE_GS_CREATE, 1, vargs));
				if (checkEditionResults(n))
					if (reboot(true) == 0)
						reloadGoPubNode(src, vargs, editing);
			}
		}

		public void createSub()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null)
				explorer.warning("<html>Невозможно создать GOOSE SUB. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
				modifySub(lln0, false);
		}

		/**
		 * Climbs from an attribute to its GOOSE node, then dispatches on publish or subscribe.
		 */
		public void edit()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (!(o instanceof GoSubNode) && !(o instanceof GoPubNode))
			{
				lastPathComponent = Utils61850.getAttributeParent(lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			if (o instanceof GoPubNode)
				modifyPub(lastPathComponent, true);
			else if (o instanceof GoSubNode)
				modifySub(lastPathComponent, true);
			else
			{
				explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является нодом типа [GO PUB] или [GO SUB]!").toString());
			}
		}

		/**
		 * Adds or removes subscription records. Adding accepts a subscription node or one of its
		 * attributes; for an attribute its parent is used. Removing needs an attribute node, and
		 * builds a record of path, constraint and value, such as "A.B[ST]," followed by the value.
		 * Sending stops at the first failed result. Because editing is true, the reload takes the
		 * name from the node, not from the record.
		 */
		public void changeRecSub(TreePath path, boolean add)
		{
			DefaultMutableTreeNode gosubNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = gosubNode.getUserObject();
			if (o instanceof GoSubNode || o instanceof AttributeNode)
			{
				Vector<GoSubRecArgs> vargs;
				if (add)
				{
					MemoryStateResult mr = getMemoryState(true, false);
					Vector<ConfigNode> internalSignals = ST61850Utils.getSignalsForGosub(explorer.getRootNode());
					if (o instanceof AttributeNode)
						gosubNode = (DefaultMutableTreeNode) gosubNode.getParent();
					GoSubAddRecDialog d = new GoSubAddRecDialog(gosubNode, externalDatasets, internalSignals, mr, ICON);
					vargs = d.getGoose();
				}
				else
				{
					AttributeNode an = (AttributeNode) gosubNode.getUserObject();
					vargs = new Vector<GoSubRecArgs>();
					GoSubRecArgs a = new GoSubRecArgs();
					a.setCommand(Subcodes61850.SUBC_REMR_GOSUB_CFG);
					a.setRecord(new StringBuilder().append(an.getPath()).append("[").append(an.getFunctionalConstraint()).append("],").append(((AttributeNode) gosubNode.getUserObject()).getValue()).toString());
					gosubNode = (DefaultMutableTreeNode) gosubNode.getParent();
					GoSubNode gsn = (GoSubNode) gosubNode.getUserObject();
					a.setGooseName(gsn.getAddress());
					vargs.addElement(a);
				}
				if (vargs != null && !vargs.isEmpty())
				{
					boolean rebooting = true;
					for (GoSubRecArgs arg : vargs)
					{
						if (!checkEditionResults(dialog(false, false, new Arguments(arg.getLength(), arg.getCommand(), 0, arg))))
						{
							rebooting = false;
							break;
						}
					}
					if (rebooting)
						if (reboot(true) == 0)
							reloadGoSubNode(gosubNode, vargs.elementAt(0), true);
				}
			}
			else
			{
				explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является нодом типа [GOSUB] или [GOSUB REC]!").toString());
			}
		}

		/**
		 * Deletes the selected publish or subscribe entry by its short address. The subcode
		 * follows the node type, and the length is the address length plus 3. After the reboot the
		 * node is removed from the tree.
		 */
		public void delete()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (!(o instanceof GoPubNode) && !(o instanceof GoSubNode))
			{
				lastPathComponent = Utils61850.getAttributeParent(lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			if (o instanceof GoPubNode || o instanceof GoSubNode)
			{
				boolean sub = o instanceof GoSubNode;
				Node61850 ds = (Node61850) o;
				int a = JOptionPane.showConfirmDialog(IEC61850ConfigDialog.this, new StringBuilder().append("<html>Вы действительно хотите удалить событие: <b><tt><font color='#880000'>").append(ds.getPath()).append("</font></tt></b>?").toString(), "Удалить", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					String ph = ds.getShortAddress();
					Arguments args = new Arguments(ph.length() + 1 + 2, sub ? Subcodes61850.SUBCODE_GS_SUB_DELETE : Subcodes61850.SUBCODE_GS_DELETE, 1, ph);
					LOG.debug("Will try to delete goose [" + args + "]");
					if (checkEditionResults(dialog(false, false, args)))
						if (reboot(true) == 0)
							explorer.removeDeletedNode(lastPathComponent);
				}
			}
			else
			{
				explorer.warning(new StringBuilder().append("<html>Выбранный нод <b><tt><font color='#880000'>").append(o).append("</font></tt></b> не является событием!").toString());
			}
		}
	}
}
