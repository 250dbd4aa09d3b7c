/*
 * Provides the main window of a configuration explorer that talks to a device over TCP with
 * numbered request/response packets. The constructor merges command-line options with an XML
 * settings file and builds the frame. connect then reads the serial and model and loads the tree
 * through a modal DataLoader, whose background SwingWorker pages through the base configuration,
 * datasets, reports, logs, GOOSE publishers and subscribers. Menu commands reach actionPerformed
 * and go to three inner processors (datasets, reports, GOOSE). These show dialogs, send edit
 * requests, check each answer in checkEditionResults, reboot the device and reload the tree. Edit
 * requests built here go through dialog, which asks for a password once per connection; the
 * loader's name vectors feed the creation dialogs, and a reboot-required flag set by successful
 * edits is checked when the window closes.
 */
package st61850.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import st.office.gui.OfficeCircleProgress;
import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeFrame;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.common.IPAddressValidator;
import st.utils.common.STUtilities;
import st.utils.protocol.STPacketFormatException;
import st.utils.xml.CommonParser;

import st61850.gui.DsAddVarDialog;
import st61850.gui.DsCreateDialog;
import st61850.gui.DsExtCreateDialog;
import st61850.gui.DsVar;
import st61850.gui.FlashStateDialog;
import st61850.gui.GoPubModifyDialog;
import st61850.gui.GoSubAddRecDialog;
import st61850.gui.GoSubCreateDialog;
import st61850.gui.GoSubEditDialog;
import st61850.gui.NodeParseException;
import st61850.gui.PrpDialog;
import st61850.gui.RPCreateDialog;
import st61850.gui.TuDialog;
import st61850.gui.TuDialogListener;
import st61850.gui.Utils61850;
import st61850.gui.WaiterDialog;
import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DeviceNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.protocol.Arguments;
import st61850.protocol.EditResult;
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
import st61850.utils.IRebooter;
import st61850.utils.MemUtils;
import st61850.utils.ST61850Utils;

/**
 * The main stand alone java bean class that displays model and configuration tree for 61850 modules ST500 and ST450.
 *
 */
public class IEC61850Explorer 
	implements 
		ActionListener, 
		TuDialogListener, 
		IEC61850TcpListener, 
		STProtocol61850,
		IExplorer
{
	private static final Logger LOG = Logger.getLogger(IEC61850Explorer.class);

	/** The Constant BOLD. */
	private static final Font BOLD = new Font("Tahoma", Font.BOLD, 12);
	
	/** The Constant SETTINGS_FILE_NAME. */
	private static final String SETTINGS_FILE_NAME = "explorer.xml";
	/** The main icon for dialogs. */
	private static final ImageIcon MAIN_ICON = ST61850Utils.getIcon("61850.png");
	
	/**
	 * Datasets whose device name equals the device root node's name. readDataset refills this
	 * list, and it is handed to the dataset-create and GOOSE publisher dialogs.
	 */
	private final Vector <DsNode> internalDatasets = new Vector <DsNode> ();
	/**
	 * Datasets that belong to other devices. They are attached under the parent of the device
	 * root, and creating a GOOSE subscriber or adding a subscriber record needs them.
	 */
	private final Vector <DsNode> externalDatasets = new Vector <DsNode> ();
	/**
	 * Subscriber nodes filled by readGoSub and extended by reloadGoSubNode. The subscriber
	 * creation dialog receives the whole list.
	 */
	private final Vector <GoSubNode> gosubNames = new Vector <GoSubNode> ();  
	/**
	 * Publisher nodes filled by readGoPub and extended by reloadGoPubNode. The publisher dialog
	 * receives them.
	 */
	private final Vector <GoPubNode> gopubNames = new Vector <GoPubNode> ();  
	/**
	 * Holds report nodes and also log nodes, because only the report pass clears it. After a full
	 * load it contains reports first and then logs.
	 */
	private final Vector <ReportNode> reportNames = new Vector <ReportNode> ();  
	
	/** The office frame. */
	private final OfficeFrame officeFrame;

	/** The connector. */
	private final IEC61850Tcp connector = new IEC61850Tcp ();
	
	/** The settings. */
	private IEC61850ExplorerSettings settings = new IEC61850ExplorerSettings ();
	
	/** The model string. */
	private String modelString;
	/** The serial string. */
	private String serialString;
	/**
	 * Set by readSerial and passed to the XML export.
	 */
	private String deviceType;
	
	/** The panel. */
	private final Explorer explorer;
	
	/**
	 * The three processors are inner classes. They share this object's explorer panel, connector,
	 * name vectors and reboot flag.
	 */
	private final DatasetProcessor datasetProcessor = new DatasetProcessor ();
	private final ReportProcessor reportProcessor = new ReportProcessor ();
	private final GooseProcessor gooseProcessor = new GooseProcessor ();
	
	/**
	 * Instantiates a new IEC61850 explorer with command line arguments for parameter search.
	 *
	 * @param args the command line arguments
	 */
	public IEC61850Explorer (String ... args)
	{
		// When true, closing the window disposes the frame and leaves the JVM running. A null
		// argument array makes it false.
		boolean dialog;
		// a numeric port given with -p; it is set again after the settings file so that it wins
		int cmdPort = -1;
		
		// A null array skips option parsing entirely; an empty array still parses and simply finds
		// no options.
		if (args != null)
		{
			CommandLine cmd = _getCommandLine (args);
			
			// Null when -a is absent; the value is passed on as is.
			String addr = cmd.getOptionValue ("address");
			settings.addAddress(addr);
			
			String prt = cmd.getOptionValue("port");
			dialog = cmd.hasOption ("dialog");

			try
			{
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// value, so cmdPort stays -1 in that case. For example, "-p 102" stores 102 in
				// both the settings and cmdPort.
				settings.setPort(cmdPort = Integer.parseInt(prt));
			}
			catch (NumberFormatException e)
			{
				// The fallback port can still be replaced by a port read from the settings file
				// below.
				settings.setPort (5001);
			}
		}
		else
			dialog = false;
		
		try
		{
			// The settings file is read after the command line, so any value it sets replaces the
			// one given there. The port is the exception, because it is restored below.
			CommonParser p = new CommonParser ();
			p.xmlParse (SETTINGS_FILE_NAME, new SettingsHandler (settings));
		}
		catch (IOException | SAXException e) 
		{
			LOG.error ("Error parsing settings file (" + SETTINGS_FILE_NAME + ").", e);
			// On a missing or malformed file, the settings now in memory are written out, so the
			// next start finds a readable file.
			saveSettings ();
		}
		if (cmdPort != -1)
			settings.setPort (cmdPort);
		
		officeFrame = new OfficeFrame ("Параметры МЭК-61850 модулей ST500/ST450", true);
		
		explorer = new Explorer (this);
		
		officeFrame.setContent(explorer);
		officeFrame.getStatusBar().setStatusString("Готово...");
		officeFrame.setIconImage(MAIN_ICON.getImage());
		// The close handler runs before the default close operation. It offers a reboot if edits
		// are pending, then disconnects, saves the settings, and exits only in standalone mode.
		officeFrame.addWindowListener (new WindowAdapter ()
		{
			@Override
			public void windowClosing(WindowEvent e)  
			{
				// rebootRequered is set by a valid edit result and cleared by any reboot that does
				// not report one of the two failure codes.
				if (rebootRequered && JOptionPane.showConfirmDialog(officeFrame, "<html>Необходимо выполнить перезагрузку модуля.<br>Сделать это сейчас?", 
						    "Reboot?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
				)
					reboot (true);
				
				disconnect ();
				saveSettings ();
				if (!dialog)
					System.exit (0);
			}
		});
		
		// EXIT_ON_CLOSE ends the JVM when the window closes; DISPOSE_ON_CLOSE only releases the
		// frame, leaving the caller's application running.
		if (!dialog)
			officeFrame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		else
			officeFrame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		
		officeFrame.pack ();
		OfficeUtils.center (officeFrame);
		
		// Registers for connection-state callbacks, so that stateChanged can update the menus and
		// the panel.
		connector.addIEC61850TcpListener (this);
		// Menu actions start out computed for no selected node.
		explorer.checkMenuActions (null);
	}
	
	/**
	 * The main ST61850 explorer entry point.
	 *
	 * @param args the arguments: {-a | --address <IP>}, {-p | --port <port>}, {-d | --dialog} 
	 */
	public static void main(String ... args) 
	{
		// The logger and look-and-feel are set up before any Swing component is created.
		STUtilities.initLogger ("st61850messages");
		STUtilities.setLookAndFeel();
		
		IEC61850Explorer e = new IEC61850Explorer (args);
		LOG.info("IEC81650 Explorer started at " + new Date ());
		e.setVisible ();
	}
	
	/**
	 * Sets the visible.
	 */
	public void setVisible ()
	{
		officeFrame.setVisible (true);
	}
	
	/**
	 * Parses the options; on a syntax error it prints the error and exits with status -1.
	 * System.exit does not return, so the null return only satisfies the compiler.
	 */
	private static CommandLine _getCommandLine (String ... args) 
	{
	    CommandLineParser parser = new DefaultParser ();
	    Options options = _createOptions ();
	 
	    try 
	    {
	        // parse the command line arguments
	        return parser.parse (options, args);
	    }
	    catch (ParseException e) 
	    {
	    	System.err.println ("Error parsing command line arguments. " + e);
	    	System.exit (-1);
	    	return null;
	    }
	}
	    
	/**
	 * Defines -a/--address and -p/--port, which take a value, and -d/--dialog, a flag with no
	 * value. None of them is required.
	 */
	private static Options _createOptions () 
	{
	    Options options = new Options();
	    
		Option addr = new Option ("a", "address", true, "IP адрес модуля ST450/ST500.");
	    addr.setRequired (false);
	    options.addOption (addr);
	    
	    Option p = new Option ("p", "port", true, "TCP порт для подключения.");
	    p.setRequired (false);
	    options.addOption (p);
	    
	    Option dlg = new Option ("d", "dialog", false, "Do exit when close.");
	    dlg.setRequired (false);
	    dlg.setType(Boolean.class);
	    options.addOption (dlg);
	    
	    return options;
	}
	    

	/**
	 * Returns the shared settings object itself, so changes made by callers are saved on close.
	 */
	@Override
	public IEC61850ExplorerSettings getSettings() 
	{
		return settings;
	}
	
	/**
	 * Save settings.
	 */
	private void saveSettings ()
	{
		// A write failure is only logged; the caller goes on.
		try 
		{
			settings.save (SETTINGS_FILE_NAME);
		}
		catch (IOException e) 
		{
			LOG.error (e);
		}
	}
	
	/**
	 * Disconnect.
	 */
	private void disconnect () 
	{
		// Menus are recomputed for no selection after the link is dropped.
		connector.disconnect();
		explorer.checkMenuActions (null);
	}
	
	/**
	 * Connect.
	 */
	private void connect ()
	{
		// Connects to the address chosen in the selector. It first drops any earlier connection
		// and clears the tree, then reads the serial and, if that succeeds, loads the whole
		// configuration.
		OfficeComboBox cmbIp = explorer.getIpSelector ();
		String ip = (String)cmbIp.getSelectedItem();
		// -1 marks "no password known", so askForPassword prompts again on the first request of
		// the new session.
		STConfigIEC61850.setDevicePassword (-1); // clear password
		if (ip != null)
		{
			IPAddressValidator v = new IPAddressValidator ();
			if (v.validate(ip))
			{
				// The combo box only gains an address that is not already among the saved
				// addresses.
				if (!settings.getAddresses().contains(ip))
					cmbIp.addItem(ip);
				try 
				{
					// The old link is closed and the tree emptied before the new connection is
					// opened, so stale nodes never mix with the new device's nodes.
					disconnect ();
					explorer.clearRoot ();
					
					connector.setPort (settings.getPort());
					connector.setAddress(ip);
					explorer.setIpAddress (ip);
					connector.connect (ip, settings.getPort());
					
					LOG.info("Connected to device at " + ip + ":" + settings.getPort());
					// If readSerial gets no answer (including a cancelled password), the tree is
					// not loaded but the connection stays open.
					if (readSerial ())
						loadConfigurationTree ();
					// Recorded only when no exception was thrown on the way here.
					settings.setLastVisitedAddress (ip);
					return;
				
				} 
				catch (Exception e) 
				{
					LOG.error("Can't connect to " + ip + ":" + settings.getPort () + ", " + e);
					ST61850Utils.displayError (LOG, e);
					// After a failed connect, the device attribute display is cleared with nulls.
					explorer.setDeviceAttributes(null, null, null, null);
				}
			}
			else
				JOptionPane.showMessageDialog (officeFrame, "Invalid IP address: " + ip, "Warning", JOptionPane.WARNING_MESSAGE);
		}
		// Reached after an invalid address, an empty selection or a connection exception; a
		// successful connect returns earlier.
		explorer.checkMenuActions (null);
	}
	
	/**
	 * Asks the connector to reboot and returns its code. Callers treat 0 as success and reload the
	 * tree only then. Either failure code shows an error and disconnects.
	 */
	private int reboot (boolean writeToMemory)
	{
		int b = connector.reboot (writeToMemory);
		switch (b)
		{
			case IRebooter.REBOOT_RECONNECT_FAILED:
				explorer.error("<html>Возникли проблемы при выполнении перезагрузки модуля.<br>После перезагрузки связь с модулем потеряна.");
				disconnect();
				break;
				
			case IRebooter.REBOOT_FAILED:
				explorer.error("<html>Возникли проблемы при выполнении перезагрузки модуля.");
				disconnect();
				break;
				
			default:
				// Every code other than the two failure constants, including 0, clears the
				// pending-reboot flag.
				rebootRequered = false;
				break;
		}
		return b;
	}
	
	/**
	 * Sends a serial-read request and decodes two strings from the response, serial first and then
	 * model. It returns whether an answer came, which connect uses to decide whether to load the
	 * tree.
	 */
	private boolean readSerial ()
	{
		Arguments args = new Arguments (2, Subcodes61850.SUBCODE_READ_SERIAL, 0);
		STConfigIEC61850 p = dialog (args);
		if (p != null)
		{
			ByteBuffer d = p.getData();
			// The order matters: decodeString advances the shared buffer, so the second call reads
			// the string after the first.
			serialString = Utils61850.decodeString (d);
			modelString = Utils61850.decodeString (d);
			// The model prefix picks one of two type labels; any model without the first prefix
			// gets the second label.
			deviceType = modelString.startsWith("ST500") ? "ST500" : "ST450";
		}
		else
		{
			// With no answer the display shows placeholder values and a third type label.
			deviceType = "ST000";
			serialString = "unknown";
			modelString = "unknown";
		}
		explorer.setDeviceAttributes(serialString, modelString, connector.getAddress(), deviceType);
		return p != null;
	}

	private DataLoader dataLoader = null;
	
	/**
	 * Load configuration tree.
	 */
	protected void loadConfigurationTree ()
	{
		// Runs a fresh modal DataLoader, which blocks until the worker ends. A non-null result
		// means the tree was built, and the LLN0 node is then expanded and selected; a null result
		// disconnects.
		if (new DataLoader ().load () != null)
		{
			explorer.expandNodeAndSelect (Utils61850.getLLN0Node (explorer.getRootNode ()));
			TreePath tp = explorer.getSelectionPath ();
			// The selection path can be null when no LLN0 node was found, in which case menus are
			// computed for no node.
			explorer.checkMenuActions(tp != null ? (DefaultMutableTreeNode)tp.getLastPathComponent() : null);
		}
		else 
		{
			disconnect ();
		}
		// Repacks the frame so it fits the rebuilt tree.
		officeFrame.pack ();
		dataLoader = null;
	}
	
	@Override
	public boolean isReady() 
	{
		// Ready only when the connector reports ready; the null check guards the field.
		return connector != null &&  connector.isReady();
	}
	
	/**
	 * Opens the control dialog sized by the tree's control count. This object is passed as the
	 * dialog's listener, and switchTu is this class's implementation of that listener method.
	 */
	private void tu ()
	{
		int tuCount = explorer.getTuCount();
		TuDialog tud = new TuDialog (tuCount, this);
		tud.setVisible (true);
	}
	
	/**
	 * Set by checkEditionResults on any valid edit and cleared by a reboot that does not fail; the
	 * window-close handler reads it.
	 */
	private boolean rebootRequered = false;
	
	/**
	 * Dispatches menu and toolbar commands by their action-command string. A command with no
	 * matching case is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		
		switch (cmd)
		{
		case "tu-drive":
			tu ();
			break;
			
		case "import-run":
			importNode ();
			break;
			
		case "close-imp":
			explorer.removeImportComponent();
			break;
			
		case "reload-base-tree":
			loadConfigurationTree ();
			break;
			
		case "reboot-module":
			// The tree is reloaded only when the reboot returns 0.
			if (reboot (true) == 0)
				loadConfigurationTree ();
			break;
			
		case "ip-disconnect":
			disconnect ();
			break;
			
		case "ip-connect":
			connect ();
			break;
			
		case "prp-config":
			// readPrpSettings returns true only after new settings were written and the reboot
			// returned 0.
			if (readPrpSettings (explorer.getActionIcon ("prp-config")))
				loadConfigurationTree ();
			break;
			
		case "pack-flash":
			packFlash ();
			break;
			
		case "ds-create":
			datasetProcessor.create ();
			break;
			
		case "ds-delete":
			// false selects the internal-dataset form of the address sent to the device.
			datasetProcessor.delete (false);
			break;
			
		case "ds-replace":
			datasetProcessor.edit ();
			break;
			
		case "ds-add-var":
			datasetProcessor.addVar ();
			break;
			
		case "ds-rem-var":
			datasetProcessor.deleteVar (false);
			break;
			
		case "dse-create":
			datasetProcessor.createExternal ();
			break;
			
		case "dse-delete":
			datasetProcessor.delete (true);
			break;
			
		case "dse-replace":
		{
			TreePath p = explorer.getSelectionPath();
			// The external-dataset editor only runs when something is selected.
			if (p != null)
				datasetProcessor.modifyExternal (p);
			break;
		}
			
		case "write-memory":
			break;
			
		// The same addVar serves both commands; it branches on the selected dataset's own external
		// flag.
		case "dse-add-var":
			datasetProcessor.addVar ();
			break;
			
		case "dse-rem-var":
			datasetProcessor.deleteVar (true);
			break;
			
		case "rp-create":
			reportProcessor.create ();
			break;
			
		case "rp-delete":
			reportProcessor.delete ();
			break;
			
		case "rp-replace":
			reportProcessor.edit ();
			break;
			
		case "gs-pub-create":
			gooseProcessor.createPub ();
			break;
			
		case "gs-sub-create":
			gooseProcessor.createSub ();
			break;
			
		case "gs-pub-delete":
		case "gs-sub-delete":
			// One delete handles publishers and subscribers; it picks the subcode from the
			// selected node's type.
			gooseProcessor.delete ();
			break;
			
		case "gs-pub-replace":
		case "gs-sub-replace":
			gooseProcessor.edit ();
			break;
			
		case "gs-sub-add-rec":
		{
			TreePath p = explorer.getSelectionPath();
			if (p != null)
				gooseProcessor.changeRecSub (p, true);
			break;
		}
			
		case "gs-sub-del-rec":
		{
			TreePath p = explorer.getSelectionPath();
			if (p != null)
				gooseProcessor.changeRecSub (p, false);
			break;
		}
			
		case "memory-state":
			// true shows the memory-state dialog, which can lead to a reboot and reload.
			readMemoryState (true);
			break;
			
		case "expand":
			explorer.expand ();
			break;
		
		case "collapse":
			explorer.collapse ();
			break;
			
		case "save-table":
			explorer.saveTable ();
			break;
			
		case "mem-read":
			downloadMemoryDump ();
			break;
			
		case "mem-write":
			uploadMemoryDump ();
			break;
			
		case "xml-config-import":
			explorer.importXml ();
			break;
			
		case "xml-config-export":
			{
			OfficeComboBox cmbIp = explorer.getIpSelector ();
			// The export receives the device type from the last serial read and the address now
			// selected.
			explorer.exportXml (deviceType, (String)cmbIp.getSelectedItem());
			}
			break;
			
		}
	}
	
	/**
	 * Reads the PRP configuration, lets the user edit it, writes it back and reboots. It returns
	 * true only when every step, including the reboot returning 0, succeeded.
	 */
	private boolean readPrpSettings (ImageIcon icon)
	{
		Arguments args = new Arguments (2, Subcodes61850.SUBCODE_GET_PRP, 1);
		STConfigIEC61850 n = dialog (args);
		if (n != null)
		{
			try
			{
				PrpConfig prpcfg = new PrpConfig (n.getData());
				PrpDialog d = new PrpDialog (prpcfg, icon);
				prpcfg = d.setVisible();
				// null means the user cancelled the dialog, so nothing is written.
				if (prpcfg == null)
					return false;
				
				// The request length is 2 plus the configuration's own length. For example, a
				// 10-byte configuration gives a 12-byte request.
				args = new Arguments (2 + prpcfg.getLength(), Subcodes61850.SUBCODE_SET_PRP, 1, prpcfg);
				n = dialog (args);
				if (n != null)
				{
					if (reboot (true) == 0)
						return true;
				}
			}
			catch (STPacketFormatException e) 
			{
				// A packet format error is reported with the GET subcode in the message and stops
				// the whole sequence.
				JOptionPane.showMessageDialog(officeFrame, "<html>Ошибка выполнения запроса: " + Subcodes61850.SUBCODE_GET_PRP + "<br>" + e.toString(), 
						"Error", 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Compacts the device flash memory. It saves the memory state, sends the pack request, drops
	 * the link, waits two seconds, reconnects and shows the before and after states side by side.
	 */
	private void packFlash ()
	{
		// Without a first memory state there is nothing to compare, so no pack is requested.
		MemoryStateResult msrOld = getMemoryState ();
		if (msrOld != null)
		{
			Arguments args = new Arguments (2, Subcodes61850.SUBCODE_MEMORY_PACK, 1);
			STConfigIEC61850 n = dialog(args);
			if (n != null)
			{
				// The device reboots after packing, so the link is closed before waiting.
				disconnect ();
				WaiterDialog wd = new WaiterDialog ("<html>Производится перезапись flash памяти<br>и перезагрузка модуля.<br>Пожалуйста, подождите....");
				wd.sleep(2000L);
				// connect reads the address from the selector again, clears the password and
				// reloads the tree, so the user may be asked for the password once more.
				connect ();
				if (isReady ())
				{
					MemoryStateResult msrNew = getMemoryState ();
					if (msrNew != null)
					{
						FlashStateDialog fsd = new FlashStateDialog (msrOld, msrNew, ST61850Utils.getIcon("61850/pack.png"));
						fsd.setVisible (true);
					}
				}
			}
		}
	}
	
	/**
	 * Reads one memory page in chunks. Each request carries the running offset, which grows by the
	 * length of each answer, until a response is flagged eof. A missing answer returns what was
	 * gathered so far: null on the first chunk, or a partial dump after that. For example, chunks
	 * of 200, 200 and 56 bytes, the last flagged eof, are requested at offsets 0, 200 and 400.
	 */
	private MemoryDump downloadMemoryDumpImpl (int page)
	{
		MemoryDump md = null;
		int addr = 0;
		int option = 0;
		STConfigIEC61850 n;
		
		do
		{ 	
			Arguments args = new Arguments (5, Subcodes61850.SUBCODE_MEMORY_READ, option, page, addr);
			n = dialog (args);
			if (n == null)
				return md;
			
			// The first chunk creates the dump for this page and later chunks are added to it.
			if (md == null)
				md = new MemoryDump (n.getData (), page);
			else
				md.add (n.getData(), 0);
			
			addr += n.getLength();
		}
		while (!n.eof());
		return md;
	}
	
	/**
	 * Reads all five memory areas one after another and packs them, with the model and serial,
	 * into one total for MemUtils. Any area whose first read got no answer is passed as null.
	 */
	protected void downloadMemoryDump ()
	{
		MemoryDump mdDataset = downloadMemoryDumpImpl (MEM_DATA_SET);
		MemoryDump mdReport = downloadMemoryDumpImpl (MEM_REPORT);
		MemoryDump mdGoosePub = downloadMemoryDumpImpl (MEM_GOOSE_PUB);
		MemoryDump mdGooseSub = downloadMemoryDumpImpl (MEM_GOOSE_SUB);
		MemoryDump mdOther = downloadMemoryDumpImpl (MEM_OTHER);
		
		MemoryDumpTotal total = new MemoryDumpTotal (modelString, serialString);
		total.setDatasetMemoryDump(mdDataset);
		total.setGoosePubMemoryDump(mdGoosePub);
		total.setGooseSubMemoryDump(mdGooseSub);
		total.setOtherMemoryDump(mdOther);
		total.setReportMemoryDump(mdReport);
		
		MemUtils.downloadMemoryDump(officeFrame.getView(), total);
	}
	
	/**
	 * Loads a dump chosen by the user, checked against the current memory state and model. After
	 * the preview is confirmed it writes the dump, reboots and reloads the tree.
	 */
	protected void uploadMemoryDump ()
	{
		MemoryStateResult msr = getMemoryState ();
		if (msr != null)
		{
			MemoryDumpTotal object = MemUtils.uploadMemoryDump (officeFrame.getView(), msr, modelString);
			if (object != null)
			{
				if (MemUtils.previewMemoryDump(object))
				{
					if (uploadMemoryDumpImpl (object))
						if (reboot (true) == 0)
							reloadAllConfiguration ((String)null);
				}
			}
		}
	}
	
	/**
	 * Writes pages 0 to 4 of the total in order, sending each page's prepared requests. It returns
	 * false at the first request without an answer; pages written before that point stay written.
	 * It also returns false when no page is present, and true when at least one write was
	 * answered.
	 */
	private boolean uploadMemoryDumpImpl (MemoryDumpTotal mdt)
	{
		boolean restart = false;
		for (int page = 0; page < 5; page++)
		{
			MemoryDump md = mdt.getMemoryDumpForPage(page);
			if (md != null)
			{
				Vector<Arguments> vargs = md.createWriteMemoryArgs ();
				for (int i = 0; i < vargs.size(); i++)
				{
					STConfigIEC61850 n = dialog (vargs.elementAt(i));
					if (n != null)
					{
						LOG.debug("memory write responce: " + new EditResult(n.getData()));
						// Any answered write marks the device as needing a restart; the answer
						// itself is only logged, not validated.
						restart = true;
					}
					else
						return false;
				}
				System.out.println(md);
			}
		}
		return restart;
	}
	
	/**
	 * Returns null when no answer came or the password prompt was cancelled. Most edit flows use
	 * this to stop before showing their dialogs.
	 */
	protected MemoryStateResult getMemoryState ()
	{
		Arguments args = new Arguments (2, Subcodes61850.SUBCODE_MEMORY_STATE, 0);
		STConfigIEC61850 n = dialog (args);
		if (n != null)
		{
			return new MemoryStateResult (n.getData());
		}
		return null;
	}
	
	/**
	 * The path is resolved by lookupNode only after the reload, so it is looked up in the rebuilt
	 * tree.
	 */
	protected void reloadAllConfiguration (String nodePathToExpand)
	{
		loadConfigurationTree();
		explorer.expandNodeAndSelect(explorer.lookupNode (nodePathToExpand));
	}
	
	/**
	 * Expands and selects the given node after the full reload.
	 */
	protected void reloadAllConfiguration (DefaultMutableTreeNode nodeToExpand)
	{
		loadConfigurationTree();
		explorer.expandNodeAndSelect(nodeToExpand);
	}
	
	/**
	 * After a subscriber is created or edited, reads that one subscriber back and refreshes its
	 * tree node and table. When editing, the name comes from the existing node; when creating, it
	 * comes from the request arguments.
	 */
	private void reloadGoSubNode (DefaultMutableTreeNode node, GoSubArgs vargs, boolean editing)
	{
		Arguments args;
		GoSubNode currentNode = null;
		String gosubName;
		if (editing)
			gosubName = ((GoSubNode)node.getUserObject()).getAddress();
		else 
			gosubName = vargs.getGooseName();
			
		// Same scheme as reloadReportNode. The first request is by name, and later ones continue
		// after the partially parsed node. An exception ends the loop with what was parsed so
		// far.
		reading:
		for (;;)
		{
			// Only the first request uses the name; later pages are requested relative to the
			// partly parsed node.
			if (currentNode == null)
				args = GoSubNode.getCommandArguments (gosubName);
			else
				args = GoSubNode.getCommandArguments (currentNode);
			try
			{
				STConfigIEC61850 n = dialog (args);
				if (n != null)
				{
					int length = n.getLength ();
					ByteBuffer b = n.getData ();
					if (b != null)
					{
						do
						{
							// The buffer ran out before the node was complete: at eof reading
							// stops, otherwise the next part is requested.
							if ( b.position() >= length)
							{
								if (n.eof ())
									break reading;
								else
									continue reading;
							}
							currentNode = GoSubNode.parseToGooseNode (b, currentNode);
						} while (!currentNode.isComplete ());
					    // A node already in the list is not added a second time.
					    if (!gosubNames.contains(currentNode))
					    	gosubNames.addElement(currentNode);
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace ();
			}
			// Reached after one complete node, after a missing answer or buffer, or after an
			// exception; each of these ends the loop.
			break;
		}
		// currentNode is null when nothing was parsed; it is passed on unchanged.
		explorer.refreshTreeAndTable(currentNode, node, editing);
	}
	
	/**
	 * Publisher counterpart of reloadGoSubNode with the same paging and completeness loop. Here a
	 * new publisher is looked up by its full name, and exceptions are logged rather than printed.
	 */
	private void reloadGoPubNode (DefaultMutableTreeNode node, GoPubArgs vargs, boolean editing)
	{
		Arguments args;
		GoPubNode currentNode = null;
		String gopubName;
		if (editing)
			gopubName = ((GoPubNode)node.getUserObject()).getAddress();
		else 
			gopubName = vargs.getGooseFullName();
		// The first request goes by name, later ones continue after currentNode; a page ending at
		// eof stops, otherwise another page is requested.
		reading:
		for (;;)
		{
			if (currentNode == null)
				args = GoPubNode.getCommandArguments (gopubName);
			else 
				args = GoPubNode.getCommandArguments (currentNode);
			try
			{
				STConfigIEC61850 n = dialog (args);
				if (n != null)
				{
					int length = n.getLength ();
					ByteBuffer b = n.getData ();
					if (b != null)
					{
						do
						{
							if ( b.position() >= length)
							{
								if (n.eof ())
									break reading;
								else
									continue reading;
							}
							currentNode = GoPubNode.parseToGooseNode (b, currentNode);
						} while (!currentNode.isComplete ());
					    if (!gopubNames.contains(currentNode))
					    	gopubNames.addElement(currentNode);
					}
				}
			}
			catch (Exception e) 
			{
				LOG.error(e);
			}
			break;
		}
		explorer.refreshTreeAndTable(currentNode, node, editing);
	}
	
	/**
	 * Decides whether an edit request worked. A valid EditResult sets the pending-reboot flag and
	 * returns true. An invalid result shows the device's edit error, and a missing answer or empty
	 * data shows an "unknown result" message; both of these return false.
	 */
	private boolean checkEditionResults (STConfigIEC61850 n)
	{
		if (n != null && n.getData() != null)
		{
			EditResult ed = new EditResult (n.getData());
			if (ed.isValid())
			{
				rebootRequered = true;
				return true;
			}
			else
			{
				JOptionPane.showMessageDialog(officeFrame, "<html>Ошибка редактирования: <font color='red'>" + ed.getEditError(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			JOptionPane.showMessageDialog(officeFrame, "<html>Ошибка редактирования: результат неизвестен!<br>Возможно не было ответа от устройства.", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Connector callback: refreshes the menus and the connected indicator. On disconnect it also
	 * stops the loader held in dataLoader, if any, and removes the import panel.
	 */
	@Override
	public void stateChanged(boolean connected) {
		explorer.checkMenuActions(null);
		if (!connected)
		{
			if (dataLoader != null)
				dataLoader.terminate();
			explorer.removeImportComponent ();
		}
		explorer.setConnected (connected);
		LOG.warn("Module connection state changed: CONNECTED is " + connected);
	}

	/**
	 * Always true: this explorer is reached only through the TCP connector.
	 */
	@Override
	public boolean isViaTcp() {
		return true;
	}

	@Override
	public JComponent getMainComponent() {
		return officeFrame.getRootPane();
	}

	/**
	 * Sends a control command with the selected number and mode in a request of length 7. The
	 * answer is only printed.
	 */
	@Override
	public void switchTu(int tuNumber, int mode) 
	{
		Arguments arg = new Arguments (7, Subcodes61850.SUBCODE_TU, 0, tuNumber, mode);
		STConfigIEC61850 p = dialog (arg);
		System.out.println (p);
		
	}
	
	/**
	 * The Class DataLoader.
	 */
	class DataLoader extends JDialog
	{
		
		/** The loader. */
		private final Loader loader;
		
		/** The lb title. */
		private final JLabel lbTitle = new JLabel ("Запрос выполняется, пожалуйста, подождите....");
		
		/** The lb progress. */
		private final JLabel lbProgress = new JLabel ("Запрос выполняется, пожалуйста, подождите....");
		
		/** The pb progress. */
		private final OfficeCircleProgress pbProgress = new OfficeCircleProgress ();
		
		/**
		 * Instantiates a new data loader.
		 */
		protected DataLoader ()
		{
			// Modal dialog owned by the frame, so setVisible(true) in load blocks the caller until
			// the dialog is hidden.
			super (officeFrame, true);
			initialize ();
			// The worker is created after initialize, so the labels it updates already exist.
			loader = new Loader (this);
			OfficeUtils.center (this);
		}
		
		/**
		 * Terminate.
		 */
		public void terminate ()
		{
			// cancel(true) interrupts the background thread if it is still running; the lock is
			// taken on the worker object itself.
			if (loader != null)
			{
				synchronized (loader)
				{
					loader.cancel (true);
				}
			}
		}
		
		/**
		 * Sets the progress string.
		 *
		 * @param message the message
		 */
		public void setProgress (String message)
		{
			// The message is wrapped as HTML so that the label can show long text.
			lbProgress.setText ("<html>" + message);
		}
		
		/**
		 * Sets the title message.
		 *
		 * @param message the message
		 */
		public void setRequest (String message)
		{
			lbTitle.setText (message);
		}
		
		/**
		 * Initialize dialog components.
		 */
		private void initialize ()
		{
			// No title bar, so the dialog cannot be closed by the user; only the worker's
			// completion hides it.
			setUndecorated (true);
			OfficePanel p = new OfficePanel (new BorderLayout (2, 2));
			Box box = Box.createVerticalBox ();
			p.setBorder (BorderFactory.createCompoundBorder (BorderFactory.createBevelBorder(BevelBorder.RAISED), new EmptyBorder (4, 4, 4, 4)));
			lbTitle.setFont (BOLD);
			Dimension d = lbTitle.getPreferredSize ();
			d.width *= 2;
			box.add (lbTitle);
			box.add (lbProgress);
			p.add (box, BorderLayout.CENTER);
			p.add (pbProgress, BorderLayout.WEST);
			// The progress indicator gets a fixed 64×64 size at the left of the message box.
			pbProgress.setPreferredSize (new Dimension (64, 64));
			setContentPane (p);
			pack ();
		}
		
		/**
		 * Load all data.
		 *
		 * @return the object
		 */
		public Object load ()
		{
			// Runs the worker and blocks in the modal setVisible until the listener hides the
			// dialog at DONE, then returns the worker's result. An interrupted or failed worker
			// yields null, which loadConfigurationTree treats as a failed load.
			Object obj = null;
			
			class SwingWorkerCompletionWaiter implements PropertyChangeListener 
			{
				@Override
				public void propertyChange(PropertyChangeEvent pevent) 
				{
					// Only the transition to DONE closes the dialog; progress events are ignored
					// here.
					if ("state".equals(pevent.getPropertyName())  && SwingWorker.StateValue.DONE == pevent.getNewValue())
						setVisible (false);    
				}
			}
			
			SwingWorkerCompletionWaiter sw;
			loader.addPropertyChangeListener (sw = new SwingWorkerCompletionWaiter ());       
			loader.execute();
			setVisible (true);
			// The listener is removed after the dialog closes, so it cannot react to later state
			// events.
			loader.removePropertyChangeListener (sw);
			
			try
			{
				obj = loader.get();
			} catch (InterruptedException | ExecutionException e) {
				// just do nothing
			}
			
			// After completion cancel has no further effect; it is a last stop in case the dialog
			// was closed some other way.
			loader.cancel (true);
			System.gc ();
			
			return obj;
		}
		
		/**
		 * The background data loading worker.
		 */
		class Loader extends SwingWorker <DefaultMutableTreeNode, Node61850>
		{

			/** The dialog. */
			private final DataLoader dialog;
			
			/**
			 * Instantiates a new loader.
			 *
			 * @param dialog the dialog
			 */
			Loader (DataLoader dialog)
			{
				this.dialog = dialog;
			}

			/**
			 * Read base config tree.
			 *
			 * @return the config node
			 */
			private ConfigNode readBaseConfigTree ()
			{
				// Pages through the device's flat list of configuration nodes and rebuilds the
				// hierarchy from each node's level. A deeper node becomes a child of the previous
				// node. An equal level becomes a sibling. A shallower node climbs parents until it
				// finds a lower level. For levels 0,1,2,2,1 named A to E: B goes under A, C under
				// B, D under B, and E climbs D→B→A and goes under A.
				Arguments args;
				ConfigNode currentNode = null, newNode = null, firstNode = null;
				while (true)
				{
					// A null node asks for the first page; afterwards the request continues after
					// the last parsed node.
					args = ConfigNode.getConfigArguments (newNode);
					dialog.setRequest (args.getSubcode().toString());
					dialog.setProgress (args.toString());
					try
					{
						STConfigIEC61850 n = dialog (args);
						if (n != null)
						{
							// A response whose number differs from the last sent number throws
							// away everything built so far and starts again from the first page.
							if (n.getNumber() != Arguments.getNumber())
							{
								LOG.warn ("Sent packet number " + Arguments.getNumber() + " not equal to received packet number " + n.getNumber());
								newNode = currentNode = firstNode = null;
								continue;
							}
							int length = n.getLength ();
							ByteBuffer b = n.getData ();
							if (b != null)
							{
								try 
								{
									// form mip and attach all nodes to the root
									while (length > b.position())
									{
										newNode = ConfigNode.parseToConfigNode (b);
										if (currentNode == null)
											firstNode = currentNode = newNode;
										else
										{
											if (newNode.getLevel() > currentNode.getLevel())
												newNode.setParent(currentNode);
											else if (newNode.getLevel() != currentNode.getLevel())
											{
												while (newNode.getLevel () <= currentNode.getLevel())
												{
													currentNode = currentNode.getParent ();
													// Climbing past the top leaves a null parent, so the
													// node is attached at top level.
													if (currentNode == null)
														break;
												}
												newNode.setParent(currentNode);
											}
											else // equal, attach to the current's parent
												newNode.setParent(currentNode.getParent ());
											currentNode = newNode;
										}
									}
								} catch (Exception e) {
									LOG.error("Unexpected exception!", e);
									// A parse error returns the part of the tree built so far.
									return firstNode;
								}
							}
							// A page without eof goes around the loop to ask for the next page.
							if (n.eof ())
								break;
						}
						else
							break;
					}
					catch (Exception e) 
					{
						e.printStackTrace ();
						break;
					}
				}
				dialog.setProgress ("Configuration tree building finished at " + firstNode + "!");
				return firstNode;
			}
			
			/* (non-Javadoc)
			 * @see javax.swing.SwingWorker#doInBackground()
			 */
			/**
			 * Do in background.
			 *
			 * @return the default mutable tree node
			 * @throws Exception the exception
			 */
			@Override
			protected DefaultMutableTreeNode doInBackground () throws Exception
			{
				// Runs on the worker thread. It clears the tree, builds the base configuration
				// under a new node, adjusts functional constraints, creates the configuration
				// subtree and then reads datasets, reports, logs and GOOSE entries into it. An
				// IllegalArgumentException returns null. Any other exception fails the worker and
				// reaches load as an ExecutionException, which also gives null.
				explorer.clearRoot ();
				try
				{
					// first read device configuration
					ConfigNode mipNode = readBaseConfigTree ();
					// add mip node to the explorer
					DefaultMutableTreeNode mipRoot = new DefaultMutableTreeNode (mipNode);
					explorer.getRootNode().add (mipRoot);
					
					// adjust to display actual functional constraint
					Utils61850.adjustFunctionalConstraint (mipNode);
					// create configuration tree node
					Utils61850.createConfigTree (mipRoot, mipNode);
					// read configuration for nodes
					readConfigTree (mipRoot);
				}
				catch (IllegalArgumentException e)
				{
					ST61850Utils.displayError(LOG, e);
					LOG.error("Background process error.", e);
					return null;
				}
				// This is SwingWorker's integer progress property, not the dialog's text setter.
				setProgress (100);
				return explorer.getRootNode ();
			}
			
			/**
			 * Read goose subscriber records.
			 *
			 * @param deviceRootNode the device root node
			 * @return the int
			 * @throws NodeParseException 
			 */
			private int readGoSub (DefaultMutableTreeNode deviceRootNode) throws NodeParseException
			{
				// Clears the subscriber names and pages through subscriber records, passing the
				// last node so that a record split across packets keeps being filled. It returns
				// the number of nodes attached, 0 if the device answered but sent none, or -1 if
				// no request was answered at all; a negative result stops readConfigTree.
				Vector<Node61850> gsNodes = null;
				Arguments args;
				GoSubNode currentNode = null;
				boolean replayed = false;
				
				gosubNames.clear ();
				
				while (true)
				{
					args = GoSubNode.getCommandArguments(currentNode);
					dialog.setRequest (args.getSubcode().toString());
					dialog.setProgress (args.toString());
					try
					{
						STConfigIEC61850 n = dialog (args);
						if (n != null)
						{
							replayed = true;
							int length = n.getLength ();
							ByteBuffer b = n.getData ();
							if (b != null)
							{
								while (b.position () < length)
								{
									if (gsNodes == null)
										gsNodes = new Vector<Node61850> ();
									currentNode = GoSubNode.parseToGooseNode (b, currentNode);
								    // A node returned again is neither added to the list nor
								    // attached twice.
								    if (!gsNodes.contains(currentNode))
								    {
								    	gosubNames.addElement(currentNode);
								    	gsNodes.addElement(currentNode);
								    }
								}
								if (n.eof ())
									break;
							}
							else
								break;
						}
						else
							break;
					}
					catch (Exception e) 
					{
						e.printStackTrace ();
						// An exception ends the loop and keeps the nodes read so far.
						break;
					}
				}
				if (gsNodes != null && !gsNodes.isEmpty ())
				{
					Utils61850.attachNodeToParent(deviceRootNode, gsNodes);
					return gsNodes.size();
				}
				else
					return replayed ? 0 : -1;
			}
			
			/**
			 * Read report or log.
			 *
			 * @param deviceRootNode the device root node
			 * @return the int 
			 * @throws NodeParseException the node parse exception
			 */
			private int readReportsOrLogs (DefaultMutableTreeNode deviceRootNode, Subcodes61850 optCode) throws NodeParseException
			{
				// Reads reports or logs depending on optCode, with the same paging and return
				// codes as readGoSub. Report names are cleared only for the report pass, so the
				// later log pass adds to them.
				Vector<Node61850> dataNodes = null;
				ReportNode currentNode = null;
				Arguments args;
				boolean replayed = false;

				if (optCode != Subcodes61850.SUBCODE_LOG)
					reportNames.clear ();
				STConfigIEC61850 n;
				do 
				{
					args = ReportNode.getCommandArguments (currentNode, optCode);
					dialog.setRequest (args.getSubcode().toString());
					dialog.setProgress (args.toString());
					
					n = dialog (args);
					if (n != null)
					{
						replayed = true;
						int length = n.getLength ();
						ByteBuffer b = n.getData ();
						if (b != null)
						{
							do
							{
								// The inner loop leaves when the buffer is used up, and the outer
								// loop then decides on eof.
								if (length <= b.position ())
									break;
								if (dataNodes == null)
									dataNodes = new Vector<Node61850> ();
								currentNode = ReportNode.parseToDataNode(b, currentNode);
							    if (!dataNodes.contains(currentNode))
							    {
							    	reportNames.addElement(currentNode);
							    	dataNodes.addElement(currentNode);
							    }
							} while (true);
						}
						else
							break;
					}
					else
						break;
				} while (!n.eof ());
				
				if (dataNodes != null && !dataNodes.isEmpty())
				{
					Utils61850.attachNodeToParent (deviceRootNode, dataNodes);
					return dataNodes.size ();
				}
				else
					return replayed ? 0 : -1;
			}
			
			/**
			 * Read dataset.
			 *
			 * @param deviceRootNode the device root node
			 * @return the int - 0 - not found, -1 - param read error, other - total count
			 * @throws NodeParseException the node parse exception
			 */
			private int readDataset  (DefaultMutableTreeNode deviceRootNode) throws NodeParseException
			{
				// Pages through dataset definitions and sorts each into the internal or external
				// list by comparing its device name with the device root's name. External ones go
				// under the root's parent. It returns the internal count, 0 if the device answered
				// without internal datasets (even when external ones were found), or -1 on no
				// answer or on any exception.
				DsNode currentNode = null;
				boolean replayed = false;
				
				internalDatasets.clear ();
				externalDatasets.clear ();
				
				try
				{
					boolean done = false;
					while (!done)
					{
						Arguments args = DsNode.getDatasetArguments (currentNode);
						STConfigIEC61850 n = dialog (args);
						dialog.setRequest (args.getSubcode().toString());
						dialog.setProgress (args.toString());
						if (n != null)
						{
							replayed = true;
							int length = n.getLength ();
							ByteBuffer b = n.getData ();
							if (b != null)
							{
								while (length > b.position ())
								{
									currentNode = DsNode.parseToDatasetNode (b, currentNode, deviceRootNode.toString());
									// Parsing receives the device root's name, and any dataset
									// reporting a different device name counts as external.
									if (!deviceRootNode.toString().equals(currentNode.getDeviceName()))
									{
										if (!externalDatasets.contains(currentNode))
											externalDatasets.addElement(currentNode);
									}
									else
									{
										if (!internalDatasets.contains(currentNode))
											internalDatasets.addElement(currentNode);
									}
								}
							} else
								done = true;
							
							if (n.eof ())
								done = true;
						}
						else
							done = true;
					}
					
					// External datasets hang under the parent of the device node, next to it
					// rather than inside it.
					if (!externalDatasets.isEmpty())
						Utils61850.attachExtDatasetsToParent ((DefaultMutableTreeNode)deviceRootNode.getParent(), externalDatasets);

					if (!internalDatasets.isEmpty())
					{
						Utils61850.attachDatasetsToParent(deviceRootNode, internalDatasets);
						return internalDatasets.size();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace ();
					return -1;
				}
				
				return replayed ? 0 : -1;
			}
			
			/**
			 * Read goose publisher records.
			 *
			 * @param deviceRootNode the device root node
			 * @return the int
			 * @throws NodeParseException 
			 */
			private int readGoPub (DefaultMutableTreeNode deviceRootNode) throws NodeParseException
			{
				// Publisher counterpart of readReportsOrLogs: it clears the publisher names, pages
				// through records and returns a count, 0, or -1 in the same way.
				Vector<Node61850> gsNodes = null;
				Arguments args;
				GoPubNode currentNode = null;
				boolean replayed = false;
				
				gopubNames.clear ();
				
				STConfigIEC61850 n;
				
				do 
				{
					args = GoPubNode.getCommandArguments (currentNode);
					
					n = dialog (args);
					dialog.setRequest(args.getSubcode().toString());
					dialog.setProgress(args.toString());
					
					if (n != null)
					{
						replayed = true;
						int length = n.getLength ();
						ByteBuffer b = n.getData ();
						if (b != null)
						{
							do
							{
								if (length <= b.position ())
									break;
								if (gsNodes == null)
									gsNodes = new Vector<Node61850> ();
								currentNode = GoPubNode.parseToGooseNode (b, currentNode);
							    if (!gsNodes.contains(currentNode))
							    {
							    	gopubNames.addElement(currentNode);
							    	gsNodes.addElement(currentNode);
							    }
							} while (true);
						}
						else
							break;
					}
					else
						break;
				} while (!n.eof ());
				
				if (gsNodes != null && !gsNodes.isEmpty())
				{
					Utils61850.attachNodeToParent(deviceRootNode, gsNodes);
					return gsNodes.size();
				}
				else
					return replayed ? 0 : -1;
			}

			/**
			 * Read configuration tree.
			 *
			 * @param deviceRootNode the device root node
			 */
			private void readConfigTree (DefaultMutableTreeNode deviceRootNode)
			{
				// Loads the configuration stages in a fixed order: datasets, reports, logs,
				// publishers, subscribers. After each stage the tree model is told that the device
				// node's structure changed. A negative result stops the remaining stages, and
				// reloadTree runs only when all five succeed.
				try
				{
					LOG.debug ("Загрузка в дерево конфигурационных нодов (DATASET)");
					if (readDataset (deviceRootNode) < 0)
						return;
					explorer.nodeStructureChanged (deviceRootNode);
					
					LOG.debug ("Загрузка в дерево конфигурационных нодов (REPORT)");
					if (readReportsOrLogs (deviceRootNode, Subcodes61850.SUBCODE_REPORT) < 0)
						return;
					explorer.nodeStructureChanged (deviceRootNode);
					
					LOG.debug ("Загрузка в дерево конфигурационных нодов (LOGS)");
					if (readReportsOrLogs (deviceRootNode, Subcodes61850.SUBCODE_LOG) < 0)
						return;
					explorer.nodeStructureChanged (deviceRootNode);
					
					LOG.debug ("Загрузка в дерево конфигурационных нодов (GOOSE PUB)");
					if (readGoPub  (deviceRootNode) < 0)
						return;
					explorer.nodeStructureChanged (deviceRootNode);

					LOG.debug ("Загрузка в дерево конфигурационных нодов (GOOSE SUB)");
					if (readGoSub (deviceRootNode) < 0)
						return;
					explorer.reloadTree();
				}
				catch (NodeParseException e)
				{
					// A node parse error is shown to the user and ends loading; the stages already
					// loaded stay in the tree.
					ST61850Utils.displayError (LOG, e);
				}
			}
		}

	}

	/**
	 * Dataset actions on the selected tree node. Each change is sent as edit requests; after a
	 * valid result and a reboot that returns 0, the tree is reloaded or adjusted.
	 */
	class DatasetProcessor 
	{
		/**
		 * Deletes the selected dataset after checking that nothing uses it and asking for
		 * confirmation. External datasets are addressed by full address, internal ones by short
		 * address.
		 */
		public void delete (boolean external)
		{
			TreePath path = explorer.getSelectionPath ();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)path.getLastPathComponent ();
			Object o = lastPathComponent.getUserObject ();
			String used;
			if (o instanceof DsNode)
			{
				DsNode ds = (DsNode)o;
				// A non-null usage message means the dataset is still referenced, so deletion is
				// refused.
				if ((used = explorer.getDatasetUsageMessage (ds)) != null)
				{
					JOptionPane.showMessageDialog (officeFrame, used, "Удалить DATASET", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				int a = JOptionPane.showConfirmDialog (officeFrame, "<html>Вы действительно хотите удалить DATASET: <b><tt><font color='#880000'>" + ds.getPath () + "</font></tt></b>?", 
														"Удалить DATASET", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					String ph = external ? ds.getAddress() : ds.getShortAddress ();
					// The length is the address length plus 1 plus 2. For example, an 8-character
					// address gives 11.
					Arguments args = new Arguments (ph.length () + 1 + 2, Subcodes61850.SUBCODE_DS_DELETE, 1, ph);
				
					if (checkEditionResults (dialog (args)) && reboot (true) == 0)
						reloadAllConfiguration ((DefaultMutableTreeNode)lastPathComponent.getParent());
				}
			}
			else
				explorer.warning ("<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является нодом типа DATASET!");
		}
		
		/**
		 * Shows the external-dataset dialog in create mode for a DeviceNode, or in edit mode for a
		 * TreePath whose last node holds a DsNode. It sends the resulting requests in order and
		 * stops at the first invalid result. If at least one request succeeded, it reboots and
		 * expands the dataset's path.
		 */
		public void modifyExternal (Object src)
		{
			MemoryStateResult mr = getMemoryState ();
			if (mr != null)
			{
				MemoryState dataSets = mr.getDataSetState ();
				Vector <Arguments> vargs = null;
				String pathToExpand = null; 
				if (src instanceof DeviceNode)
				{
					DeviceNode cn = (DeviceNode)src;
					vargs = new DsExtCreateDialog (cn.getName(), dataSets, MAIN_ICON).getDatasetPacket();
					pathToExpand = cn.getPath ();
				}
				else if (src instanceof TreePath)
				{
					DefaultMutableTreeNode lpc = (DefaultMutableTreeNode)((TreePath)src).getLastPathComponent();
					vargs = new DsExtCreateDialog ((DsNode)lpc.getUserObject(), dataSets, MAIN_ICON).getDatasetPacket();
					pathToExpand = ((DsNode)lpc.getUserObject()).getPath (); 
				}
				if (vargs != null)
				{
					boolean save = false;
					for (int v = 0; v < vargs.size (); v++)
					{
						// save stays true once any request succeeded, so a later failure still
						// leads to the reboot.
						if (checkEditionResults (dialog (vargs.elementAt(v))))
							save = true;
						else
							break;
					}
					if (save && reboot (true) == 0)
						reloadAllConfiguration (pathToExpand);
				}
			}
		}
		
		/**
		 * New internal datasets are created under the LLN0 node; without one only a warning is
		 * shown.
		 */
		public void create ()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null) 
				explorer.warning ("<html>Невозможно создать DATASET. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
			{
				ConfigNode n = (ConfigNode)lln0.getUserObject();
				modify (n);
			}
		}
		
		/**
		 * Only a selected DsNode can be edited; its tree node is passed so that modify takes the
		 * edit path.
		 */
		public void edit ()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (o instanceof DsNode)
				modify (lastPathComponent);
			else
				explorer.warning(
						"<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является нодом типа DATASET!", 
						"Редактирование DATASET");
		}
		
		
		/**
		 * Modify.
		 *
		 * @param src the src - can be a config node or DefaultMutableTreeNode user object is DsNode
		 */
		public void modify (Object src)
		{
			// A ConfigNode source opens the dialog in create mode with the prefix "/" + name + "$"
			// (for a node named LLN0, "/LLN0$"). Otherwise the tree node's DsNode is edited. Every
			// request must succeed before the reboot; the first failure returns, and earlier
			// requests are not undone.
			Vector <Arguments> vargs;
			MemoryStateResult mr = getMemoryState ();
			if (mr != null)
			{
				String pathToExpand;
				MemoryState dataSets = mr.getDataSetState ();
				if (src instanceof ConfigNode)
				{
					ConfigNode cn = (ConfigNode)src;
					vargs = new  DsCreateDialog (explorer.getDeviceNode (), "/" + cn.getName () + "$", internalDatasets, 
							dataSets, MAIN_ICON).getDataSet();
					pathToExpand = cn.getPath ();
				}
				else
				{
					DsNode dsn = (DsNode)((DefaultMutableTreeNode)src).getUserObject ();
					vargs = new  DsCreateDialog (explorer.getDeviceNode (), (DefaultMutableTreeNode)src, internalDatasets, 
							dataSets, MAIN_ICON).getDataSet();  
					pathToExpand = dsn.getPath ();
				}
					
				if (vargs != null)
				{
					for (int v = 0; v < vargs.size(); v++)
					{
						if (!checkEditionResults(dialog (vargs.elementAt(v))))
							return;
					}
					if (reboot (true) == 0)
						reloadAllConfiguration (pathToExpand);
				}
			}
		}
		
		/**
		 * Asks for an external device name. Cancel or an empty name gives null. An existing device
		 * node is reused; otherwise a new DeviceNode marked true is added under the root.
		 */
		private DefaultMutableTreeNode createExternalDeviceNode ()
		{
			String name = JOptionPane.showInputDialog ("Введите имя внешнего устройства в котором определен DATASET.", "");
			if (name == null || name.isEmpty()) return null;
				
			DefaultMutableTreeNode on = explorer.lookupDeviceNode (name);
			if (on == null)
			{
				on = new DefaultMutableTreeNode (new DeviceNode (name, true));
				explorer.getRootNode().add (on);
				explorer.reloadTree ();
			}
			
			return on;
		}
		
		/**
		 * Finds the device for a new external dataset: the selected DeviceNode, the nearest
		 * DeviceNode above the selection, or one named by the user when there is no selection or
		 * no DeviceNode ancestor.
		 */
		public void createExternal ()
		{
			TreePath path = explorer.getSelectionPath ();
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
				if (!(((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject () instanceof DeviceNode))
				{
					on = (DefaultMutableTreeNode)path.getLastPathComponent();
					o = on.getUserObject();
					while (!(o instanceof DeviceNode))
					{
						// Climbing past the root gives null, which falls back to asking for a
						// device name.
						on = (DefaultMutableTreeNode)on.getParent ();
						if (on == null)
						{
							on = createExternalDeviceNode();
							if (on != null)
								o = on.getUserObject();
							else
								return;
							break;
						}
						o = on.getUserObject();
					}
				}
				else
				{
					on = (DefaultMutableTreeNode)path.getLastPathComponent();
					o = on.getUserObject();
				}
			}
			modifyExternal (o);
		}
		
		/**
		 * Removes one variable from a dataset. Starting from the selection, it climbs until the
		 * parent holds a DsNode, so n becomes the variable directly under the dataset. For
		 * example, selecting a leaf under variable V of dataset D deletes V. If no dataset is
		 * found above, nothing happens.
		 */
		public void deleteVar (boolean external)
		{
			TreePath path = explorer.getSelectionPath ();
			if (path == null)
				return;
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)path.getLastPathComponent ();
			DefaultMutableTreeNode p = null;
			
			while (n != null)
			{
				 p = (DefaultMutableTreeNode)n.getParent();
				 if (p != null && p.getUserObject() instanceof DsNode)
					 break;

				 n = p;
			}
			
			if (n == null || p == null)
				return;
			
			String used;
			if ((used = explorer.getDatasetUsageMessage ((DsNode)p.getUserObject())) != null)
			{
				JOptionPane.showMessageDialog (officeFrame, used, "Удалить DATASET", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			int a = JOptionPane.showConfirmDialog (officeFrame, "<html>Вы действительно хотите удалить переменную: <b><tt><font color='#880000'>" + n + 
					"</font></tt></b> из <b><tt><font color='#880000'>" + p + "</font></tt></b>?", "DATASET", JOptionPane.YES_NO_CANCEL_OPTION);
			
			if (a == JOptionPane.YES_OPTION)
			{
				DsNode po = (DsNode)p.getUserObject();
				Node61850 no = (Node61850)n.getUserObject();
				// External datasets use the full address; for internal ones the device name is
				// removed from the address.
				String ph = po.isExternal() ? po.getAddress() : po.getAddress().replace(po.getDeviceName(), "");
				// The variable is sent as its path followed by its functional constraint in
				// brackets; for a path P with constraint ST this is "P[ST]".
				String vr = (external ? no.getPath() : no.getShortPath()) + "[" + ((Node61850)n.getUserObject()).getFunctionalConstraint() + "]";
				// The length is the address length plus 1 plus 2, plus the variable text length
				// plus 1.
				Arguments args = new Arguments (ph.length () + 1 + 2 + (vr.length() + 1), Subcodes61850.SUBCODE_DS_REM_VAR, 1, ph, vr);
				LOG.info("delete var '" + vr + "' from '" +  ph + "'");
				// On success only the variable node is removed from the tree; no full reload is
				// done.
				if (checkEditionResults (dialog (args)) && reboot (true) == 0)
					explorer.removeNodeFromParent (n);
			}	
		}
		
		/**
		 * Adds a variable to the selected dataset. For an external dataset the user types the
		 * variable name. For an internal one the variable is chosen from the device's internal
		 * signals, checked against the dataset memory state.
		 */
		public void addVar ()
		{
			TreePath path = explorer.getSelectionPath ();
			if (path == null)
				return;
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)path.getLastPathComponent ();
			if (n != null)
			{
				DsImpArgs vargs = null;
				DsNode dsn = (DsNode)n.getUserObject ();
				if (dsn.isExternal ())
				{
					DsVar var = DsExtCreateDialog.getVarName(officeFrame, dsn.getDeviceName());
					if (var == null) return;
					vargs = new DsImpArgs(dsn.getAddress());
					vargs.addVar(var.getDa(), var.getName());
				}
				else
				{
					DefaultMutableTreeNode mipNode = explorer.getDeviceNode ();
					Vector <ConfigNode> signals = new Vector <ConfigNode> ();
					
					ST61850Utils.getInternalSignals (mipNode, signals);
					
					MemoryStateResult msr = getMemoryState ();
					if (msr != null)
						vargs = new DsAddVarDialog (n, signals, msr.getDataSetState(), MAIN_ICON).getDataSet();
				}
				if (vargs != null)
				{
					// For external datasets the node to expand comes from the dataset name with
					// "$" turned into "."; for example "D/LLN0$DS1" becomes "D/LLN0.DS1".
					String nodePathToExpand = dsn.isExternal() ? vargs.getDataSetName ().replace("$", ".") : ((Node61850)n.getUserObject ()).getPath ();
					STConfigIEC61850 p = dialog (new Arguments (vargs.getLength(), Subcodes61850.SUBCODE_DS_ADD_VAR, 0, vargs));
					if (checkEditionResults (p) && reboot (true) == 0)
						reloadAllConfiguration (nodePathToExpand);
				}
			}
		}
	}
	
	/**
	 * Report actions. A selection inside a report is first moved up to its parent report node.
	 */
	class ReportProcessor
	{
		/**
		 * Deletes the selected report, or the report owning the selected attribute, after
		 * confirmation. The device name is removed from the address before it is sent.
		 */
		public void delete ()
		{
			TreePath path = explorer.getSelectionPath ();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)path.getLastPathComponent ();
			Object o = lastPathComponent.getUserObject ();
			if (!(o instanceof  ReportNode))
			{
				lastPathComponent = Utils61850.getAttributeParent (lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			if (o instanceof ReportNode)
			{
				ReportNode ds = (ReportNode)o;
				int a = JOptionPane.showConfirmDialog (officeFrame, "<html>Вы действительно хотите удалить отчет: <b><tt><font color='#880000'>" + 
														ds.getPath () + "</font></tt></b>?", "Удалить отчет", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					String ph = ds.getAddress().replace (ds.getDeviceName(), "").trim();
					Arguments args = new Arguments (ph.length () + 1 + 2, Subcodes61850.SUBCODE_RP_DELETE, 0, ph);
					
					if (checkEditionResults (dialog (args)))
					{
						if (reboot (true) == 0)
						{
							// After a successful delete and reboot the node is removed from the
							// tree locally; no full reload is done.
							explorer.removeDeletedNode(lastPathComponent);
						}
					}
				}
			}
			else
				explorer.warning ("<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является отчетом!");
		
		}
		
		/**
		 * Creates a report when src holds a ConfigNode, and edits it otherwise. The dialog gets
		 * the known report names and the reports memory state. After a valid result and reboot,
		 * only that report is read back.
		 */
		public void modify (DefaultMutableTreeNode src)
		{
			ReportArgs vargs;
			MemoryStateResult mr = getMemoryState ();

			if (mr != null)
			{
				boolean editing = !(src.getUserObject () instanceof ConfigNode);
				vargs = new RPCreateDialog(reportNames, mr.getReportsState(), MAIN_ICON).getReport(explorer.getDeviceNode (), src);
				if (vargs != null)
				{
					STConfigIEC61850 n = dialog (new Arguments(vargs.getLength (), Subcodes61850.SUBCODE_RP_CREATE, 0,  vargs));
					
					if (checkEditionResults (n) && reboot (true) == 0)
							reloadReportNode (src, vargs, editing);
				}
			}
		}
		
		/**
		 * New reports are placed under LLN0; without it only a warning is shown.
		 */
		public void create ()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null) 
				explorer.warning ("<html>Невозможно создать REPORT. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
				modify (lln0);
		}
		
		/**
		 * Edits the selected report, or the report owning the selected attribute.
		 */
		public void edit ()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject();
			if (!(o instanceof ReportNode))
			{
				lastPathComponent = Utils61850.getAttributeParent (lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			
			LOG.debug ("Will try to modify report [" + lastPathComponent + "]");
			if (o instanceof ReportNode)
				modify (lastPathComponent);
			else
				explorer.warning(
						"<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является нодом типа отчет!");
		}
	}
	
	/**
	 * GOOSE publisher and subscriber actions; each ends with reading back the changed entry or
	 * removing the deleted node.
	 */
	class GooseProcessor
	{
		/**
		 * Edits the subscriber in lnNode, or creates one under it. Creation needs at least one
		 * external dataset. The replace or create subcode follows the editing flag.
		 */
		public void modifySub (DefaultMutableTreeNode lnNode, boolean editing)
		{
			GoSubArgs vargs;
			MemoryStateResult mr = getMemoryState ();
			if (mr != null)
			{
				if (editing)
					vargs = new GoSubEditDialog(lnNode,  MAIN_ICON).getGoose();
				else
				{
					if (externalDatasets == null || externalDatasets.isEmpty())
					{
						JOptionPane.showMessageDialog(officeFrame, "<html>Нет ни одного внешнего DATASET!", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					vargs = new GoSubCreateDialog (lnNode, externalDatasets, gosubNames, mr, MAIN_ICON).getGoose();
				}
				if (vargs != null)
				{
					STConfigIEC61850 n = dialog (
							new Arguments(vargs.getLength(), editing ? Subcodes61850.SUBCODE_GS_SUB_REPLACE : Subcodes61850.SUBCODE_GS_SUB_CREATE, 0,  vargs));
					if (checkEditionResults (n) && reboot (true) == 0)
						reloadGoSubNode (lnNode, vargs, editing);
				}
			}
		}

		/**
		 * New publishers are placed under LLN0; without it only a warning is shown.
		 */
		public void createPub ()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null) 
				explorer.warning ("<html>Невозможно создать GOOSE PUB. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else
				modifyPub (lln0, false);
		}
		
		/**
		 * Creates or edits a publisher from the internal datasets and known publisher names. The
		 * replace or create subcode follows the editing flag, and the publisher is read back after
		 * the reboot.
		 */
		public void modifyPub (DefaultMutableTreeNode src, boolean editing)
		{
			GoPubArgs vargs;
			MemoryStateResult mr = getMemoryState (); 
			if (mr == null) return;
			if (editing)
				vargs = new GoPubModifyDialog(src, internalDatasets, gopubNames, mr, MAIN_ICON).getGoose();
			else
				vargs = new GoPubModifyDialog (src, internalDatasets, gopubNames, mr, MAIN_ICON).getGoose();
			
			if (vargs != null)
			{
				STConfigIEC61850 n = dialog (new Arguments(vargs.getLength(), 
						editing ? Subcodes61850.SUBCODE_GS_REPLACE : Subcodes61850.SUBCODE_GS_CREATE, 1, vargs));
				if (checkEditionResults (n) && reboot (true) == 0)
					reloadGoPubNode (src, vargs, editing);
			}
		}
		
		/**
		 * New subscribers are placed under LLN0; without it only a warning is shown.
		 */
		public void createSub ()
		{
			DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
			if (lln0 == null) 
				explorer.warning ("<html>Невозможно создать GOOSE SUB. В дереве отсутствует нод <b><tt><font color='#880000'>LLN0</font></tt></b>!");
			else 
				modifySub (lln0, false);
		}
		
		/**
		 * Edits the selected publisher or subscriber, moving from a selected attribute up to its
		 * owner first.
		 */
		public void edit ()
		{
			TreePath path = explorer.getSelectionPath();
			if (path == null) 
				return;	
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object o = lastPathComponent.getUserObject ();
			if (!(o instanceof GoSubNode) && !(o instanceof GoPubNode))
			{
				lastPathComponent = Utils61850.getAttributeParent (lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject ();
			}
			
			if (o instanceof GoPubNode)
				modifyPub (lastPathComponent, true);
			else if (o instanceof GoSubNode)
				modifySub (lastPathComponent, true);
			else 
				explorer.warning(
						"<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является нодом типа [GO PUB] или [GO SUB]!");
		}
		
		/**
		 * Adds records to, or removes one record from, a subscriber. Adding accepts the subscriber
		 * or one of its records and opens a dialog over external datasets and internal signals.
		 * Removing builds one request from the selected record as "path[FC],value" (for example
		 * "P[ST],V") plus the parent subscriber's address. Only when every request succeeds does
		 * it reboot and reload the subscriber.
		 */
		public void changeRecSub (TreePath path, boolean add)
		{
			DefaultMutableTreeNode gosubNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object o = gosubNode.getUserObject();
			Vector <GoSubRecArgs> vargs = null;
			if (!(o instanceof GoSubNode) && !(o instanceof AttributeNode))
			{
				explorer.warning ("<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является нодом типа [GOSUB] или [GOSUB REC]!");
				return;
			}
			if (add)
			{
				MemoryStateResult mr = getMemoryState ();
				if (mr != null)
				{
					Vector <ConfigNode> internalSignals = ST61850Utils.getSignalsForGosub (explorer.getRootNode ());
					
					if (o instanceof AttributeNode)				
						gosubNode = (DefaultMutableTreeNode)gosubNode.getParent ();
					
					GoSubAddRecDialog d = new GoSubAddRecDialog(gosubNode, externalDatasets, internalSignals, mr, MAIN_ICON);
					
					vargs = d.getGoose();
				}
			}
			else
			{
				AttributeNode an = (AttributeNode)gosubNode.getUserObject();
				vargs = new Vector <GoSubRecArgs> ();
				GoSubRecArgs a = new GoSubRecArgs();
				a.setCommand (Subcodes61850.SUBC_REMR_GOSUB_CFG);
				a.setRecord(an.getPath() + "[" + an.getFunctionalConstraint() + "]," + ((AttributeNode)gosubNode.getUserObject()).getValue());
				
				gosubNode = (DefaultMutableTreeNode)gosubNode.getParent();
				
				GoSubNode gsn = (GoSubNode)gosubNode.getUserObject();
				a.setGooseName(gsn.getAddress());
				vargs.addElement(a);
			}
			
			if (vargs != null && !vargs.isEmpty())
			{
				// Stays true only when every request gets a valid result, which is the condition
				// for the reboot.
				boolean rebooting = true;
				for (GoSubRecArgs arg : vargs)
				{
					if (!checkEditionResults (dialog (new Arguments(arg.getLength(), arg.getCommand(), 0, arg))))
					{
						rebooting = false;
						break;
					}
				}
				if (rebooting)
				{
					if (reboot (true) == 0)
						reloadGoSubNode (gosubNode, vargs.elementAt(0), true);
				}
			}
		}
		
		/**
		 * Delete.
		 */
		public void delete ()
		{
			// Deletes the selected publisher or subscriber, or the one owning the selected
			// attribute, after confirmation. The short address is sent with the matching delete
			// subcode, and on success the node is removed from the tree.
			TreePath path = explorer.getSelectionPath ();
			if (path == null)
				return;
			DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)path.getLastPathComponent ();
			Object o = lastPathComponent.getUserObject ();
			if (!(o instanceof  GoPubNode) && !(o instanceof  GoSubNode))
			{
				lastPathComponent = Utils61850.getAttributeParent (lastPathComponent);
				if (lastPathComponent == null)
					return;
				o = lastPathComponent.getUserObject();
			}
			if ((o instanceof GoPubNode) || (o instanceof GoSubNode))
			{
				boolean sub = (o instanceof GoSubNode);
				Node61850 ds = (Node61850)o;
				int a = JOptionPane.showConfirmDialog (officeFrame, "<html>Вы действительно хотите удалить событие: <b><tt><font color='#880000'>" + 
														ds.getPath () + "</font></tt></b>?", "Удалить", JOptionPane.YES_NO_CANCEL_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					String ph = ds.getShortAddress();
					Arguments args = new Arguments (ph.length () + 1 + 2, sub ? Subcodes61850.SUBCODE_GS_SUB_DELETE : 
						Subcodes61850.SUBCODE_GS_DELETE, 1, ph);
					LOG.debug ("Will try to delete goose [" + args + "]");
					if (checkEditionResults (dialog (args)))
					{
						if (reboot (true) == 0)
							explorer.removeDeletedNode (lastPathComponent);
					}
				}
			}
			else
				explorer.warning ("<html>Выбранный нод <b><tt><font color='#880000'>" + o + "</font></tt></b> не является событием!");
		}
	}
	
	/**
	 * Reads the memory state and, when asked to, shows it. If the dialog returns true, the device
	 * is rebooted, the tree reloaded, and LLN0 (or the device node taken before the reload)
	 * expanded and selected.
	 */
	private MemoryStateResult readMemoryState (boolean display)
	{
		MemoryStateResult mr = getMemoryState ();
		if (mr != null && display && displayMemoryStateDialog (mr))
			if (reboot (true) == 0)
			{
				DefaultMutableTreeNode mipRoot = explorer.getDeviceNode ();
				loadConfigurationTree ();
				DefaultMutableTreeNode lln0 = explorer.getLLN0Node();
				if (lln0 == null) lln0 = mipRoot;
				explorer.expandToLevel (lln0, 0);
				explorer.selectNode (lln0);
			}
		return mr;
	}
	
	/**
	 * After a report or log is created or edited, reads it back and refreshes its tree node and
	 * table. The first request uses the report name and the subcode chosen by the report type.
	 */
	private void reloadReportNode (DefaultMutableTreeNode node, ReportArgs vargs, boolean editing)
	{
		Arguments args = ReportNode.getCommandArguments (vargs.getReportName(), vargs.getReportType () == ReportNode.REPORT_LOG ? Subcodes61850.SUBCODE_LOG : Subcodes61850.SUBCODE_REPORT);
		ReportNode currentNode = null;
		// Loops until one complete ReportNode is read. An empty buffer that is not at eof breaks
		// out of nextRequest and asks for the next part, continuing after currentNode. At eof it
		// breaks out of reading. An exception ends the loop with what was parsed so far.
		reading:
		for (;;)
		{
			nextRequest:
			{
				try
				{
					STConfigIEC61850 n = dialog (args);
					if (n != null)
					{
						int length = n.getLength ();
						ByteBuffer b = n.getData ();
						if (b != null)
						{
							do
							{
								if ( b.position() >= length)
								{
									if (n.eof ())
										break reading;
									else
										break nextRequest;
								}
								currentNode = ReportNode.parseToDataNode (b, currentNode);
							} while (!currentNode.isComplete ());
							// A report already in the list is not added again.
							if (!reportNames.contains(currentNode))
								reportNames.addElement(currentNode);
						}
					}
					// Leaves the loop after a complete node, a missing answer or a missing buffer.
					break;
				}
				catch (Exception e) 
				{
					e.printStackTrace ();
					break reading;
				}
			}
			// request the next part of the report
			args = ReportNode.getCommandArguments (currentNode, vargs.getReportType () == ReportNode.REPORT_LOG ? Subcodes61850.SUBCODE_LOG : Subcodes61850.SUBCODE_REPORT);
		}
		explorer.refreshTreeAndTable (currentNode, node, editing);
	}
	
	/**
	 * Import node.
	 */
	public void importNode ()
	{
		// Sends the import panel's requests in order. The first invalid result stops everything,
		// including the reboot; requests already sent are not undone.
		Vector<Arguments> args = explorer.getArgumentsForImport();
		if (args != null)
		{
			STConfigIEC61850 n;
			for (int v = 0; v < args.size (); v++) 
			{
				n = dialog (args.elementAt(v));
				if (!checkEditionResults (n))
					return;
			}
			if (reboot (true) == 0)
				reloadAllConfiguration (explorer.getLLN0Node());
		}
	}
	
	/**
	 * Sends a request, asking for the password first when none is known. A cancelled prompt
	 * returns null, which every caller treats as "no answer".
	 */
	@Override
	public STConfigIEC61850 dialog (Arguments args) 
	{
		if (askForPassword ())
			return connector.dialog (args);
		else
			return null;
	}
	
	/**
	 * A true result from the dialog makes readMemoryState reboot and reload.
	 */
	private boolean displayMemoryStateDialog (MemoryStateResult msr)
	{
		return new IEC61850MemoryStateDialog (connector, msr, ST61850Utils.getIcon("61850.png")).showDialog();
	}
	
	/**
	 * Ask for password.
	 *
	 * @return true, if successful
	 */
	private boolean askForPassword ()
	{
		// -1 means no password is known. A password of 0 or more is stored and used until connect
		// resets it. A negative value from the prompt means cancel; it is not stored, so the next
		// request prompts again.
		if (STConfigIEC61850.getDevicePassword() != -1)
			return true;
		
		int password = new IEC61850PasswordDialog (officeFrame).getPassword ();
		if (password < 0)
			return false;

		STConfigIEC61850.setDevicePassword (password);
		return true;
	}
}
