/*
 * Shows an imported device tree in a Swing panel and turns the user's selection into a list of
 * protocol `Arguments` that create datasets, reports, and GOOSE publishers or subscribers. A tree
 * selection listener enables the import button and the PUB/SUB GOOSE checkboxes to suit the kind
 * of node selected. `getArgumentsForSelection` later reads that same selection and those
 * checkboxes. For each report or GOOSE entry it first finds the entry's dataset by searching the
 * whole imported tree, then emits that dataset's create entry ahead of the report or GOOSE entry.
 * The caller supplies the import and cancel actions and decides what to do with the returned
 * vector.
 */
package st61850.explorer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficePanel;
import st.office.gui.OfficePlainButton;
import st.office.gui.OfficeScrollPane;

import st61850.gui.TreeImpRenderer61850;
import st61850.gui.Utils61850;
import st61850.gui.nodes.ReportNode;
import st61850.gui.nodes.imp.DeviceNodeImp;
import st61850.gui.nodes.imp.DsMemberNodeImp;
import st61850.gui.nodes.imp.DsNodeImp;
import st61850.gui.nodes.imp.GooseNodeImp;
import st61850.gui.nodes.imp.GroupNodeImp;
import st61850.gui.nodes.imp.RptNodeImp;
import st61850.icd.dnd.DraggableTree;
import st61850.protocol.Arguments;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.DsImpArgs;
import st61850.protocol.data.GoPubArgs;
import st61850.protocol.data.GoSubArgs;
import st61850.protocol.data.ReportArgs;
import st61850.utils.Painter;

public class IEImporter extends OfficePanel {
	/**
	 * Indexes into `rbGo`: slot 0 is the publisher checkbox and slot 1 the subscriber checkbox.
	 */
	private static final int GO_PUB = 0;
	private static final int GO_SUB = 1;

	private final DefaultMutableTreeNode configRootNode;
	private final DefaultMutableTreeNode rootImp;
	private DraggableTree treeSrc;
	private final OfficePlainButton cmdImport;
	private final OfficePlainButton cmdCancel;
	/**
	 * Which of these two boxes are selected decides whether GOOSE nodes yield publisher arguments,
	 * subscriber arguments, both, or (for a single GOOSE node) a warning.
	 */
	private final OfficeCheckBox[] rbGo = new OfficeCheckBox[] { new OfficeCheckBox("PUB", true), new OfficeCheckBox("SUB", true) };
	private final JLabel lbGo = new JLabel("Import GOOSE as:");
	
	/**
	 * `actions` needs at least two entries: index 0 drives the import button and index 1 the
	 * cancel button. `rootImported` is both the displayed tree root and the tree searched for
	 * datasets.
	 */
	public IEImporter( DefaultMutableTreeNode configRootNode, DefaultMutableTreeNode rootImported, Action[] actions ) {
		this.configRootNode = configRootNode;
		this.rootImp = rootImported;
		this.cmdImport = new OfficePlainButton(actions[0]);
		this.cmdCancel = new OfficePlainButton(actions[1]);
		createImpInterface(rootImported);
	}
	
	public DefaultMutableTreeNode getConfigurationRootNode() {
		return configRootNode;
	}
	
	public DefaultMutableTreeNode getImportedRootNode() {
		return rootImp;
	}
	
	/**
	 * The import button starts disabled and only the selection listener turns it on.
	 */
	private JComponent createCommands() {
		Box b = Box.createHorizontalBox();
		b.setBorder(new EmptyBorder(4, 0, 4, 2));
		b.add(new Painter());
		b.add(lbGo);
		b.add(Box.createHorizontalStrut(2));
		b.add(rbGo[GO_PUB]);
		b.add(Box.createHorizontalStrut(2));
		b.add(rbGo[GO_SUB]);
		b.add(Box.createHorizontalGlue());
		b.add(cmdImport);
		cmdImport.setEnabled(false);
		b.add(Box.createHorizontalStrut(2));
		b.add(new Painter());
		b.add(cmdCancel);
		return b;
	}
	
	private void enabledGo( boolean b ) {
		rbGo[GO_PUB].setEnabled(b);
		rbGo[GO_SUB].setEnabled(b);
		lbGo.setEnabled(b);
	}
	
	private void createImpInterface(DefaultMutableTreeNode rootImported) {
		treeSrc = new DraggableTree(rootImported);
		setLayout(new BorderLayout(2, 2));
		add(createCommands(), BorderLayout.NORTH);
		add( new OfficeScrollPane(treeSrc), BorderLayout.CENTER );
		treeSrc.setCellRenderer(new TreeImpRenderer61850());
		treeSrc.setShowsRootHandles(true);
		treeSrc.setEditable(false);
		treeSrc.setExpandsSelectedPaths(true);
		// Node kinds are matched by exact class equality, so a subclass of any node type falls
		// into the final branch and disables import.
		treeSrc.getSelectionModel().addTreeSelectionListener(e -> {
				TreePath path = treeSrc.getSelectionPath();
				
				if( path != null ) {
					DefaultMutableTreeNode last = (DefaultMutableTreeNode)path.getLastPathComponent();
					Object o = last.getUserObject();
					
					if( o.getClass().equals(DsNodeImp.class) ) {
						cmdImport.setToolTipText("Импорт DATASET");
						cmdImport.setEnabled(true);
						enabledGo(false);
					} else if( o.getClass().equals( RptNodeImp.class) ) {
						RptNodeImp uo = (RptNodeImp)o;
						cmdImport.setToolTipText("Импорт " + (uo.isBuffered() ? "BUFFERED" : "UNBUFFERED") + " REPORT");
						cmdImport.setEnabled(true);
						enabledGo(false);
						
					} else if( o.getClass().equals(GooseNodeImp.class) ) {
						cmdImport.setToolTipText("Импорт GOOSE PUB");
						cmdImport.setEnabled(true);
						enabledGo(true);
					} else if( o.getClass().equals(DeviceNodeImp.class) ) {
						cmdImport.setToolTipText("Импортировать ВСЕ");
						cmdImport.setEnabled(true);
						enabledGo(true);
					} else if( o.getClass().equals(GroupNodeImp.class) ) {
						GroupNodeImp uo = (GroupNodeImp)o;
						String foo = "Импортировать все ";
						// group types: 0 - datasets, 1 - buffered reports, 2 - unbuffered reports, 3 - goose
						switch( uo.getGroupType() ) {
						case GroupNodeImp.GROUP_OF_DATASETS: foo += "DATASETs"; enabledGo(false); break;
						case GroupNodeImp.GROUP_OF_BREPORTS: foo += "BUFFERED REPORT"; enabledGo(false); break;
						case GroupNodeImp.GROUP_OF_UREPORTS: foo += "UNBUFFERED REPORT"; enabledGo(false); break;
						// The tooltip records the PUB checkbox state at selection time and is not
						// refreshed when the checkbox changes later.
						case GroupNodeImp.GROUP_OF_GOOSE: foo += "GOOSE " + (rbGo[GO_PUB].isSelected() ? "PUB" : "SUB"); enabledGo(true); break;
						}
						cmdImport.setToolTipText(foo);
						cmdImport.setEnabled(true);
					} else {
						System.out.println("Selected " + o.getClass());
						cmdImport.setToolTipText("Импорт...");
						cmdImport.setEnabled(false);
						
						enabledGo(false);
					}
				} else {
					cmdImport.setEnabled(false);
					enabledGo(false);
				}
		});
		
		// The tree is expanded once at construction, and only when an imported root exists.
		if( rootImp != null )
			Utils61850.expandToLevel(treeSrc, rootImp, 100);
	}
	
	/**
	 * Builds one `SUBCODE_DS_CREATE` entry: the dataset is named by its node address, and each
	 * member is added with its data attribute type and long name, in member order.
	 */
	private Arguments getDatasetArguments( DsNodeImp dsn ) {
		DsImpArgs obj = new DsImpArgs(dsn.getAddress());
		
		for( DsMemberNodeImp d : dsn.getMembers() ) {
			// Важливо! тут LongName - повне ім'я сигнала
			obj.addVar( d.getDataAttributeType(), d.getLongName() );
		}
		return new Arguments(obj.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 0, obj);
	}
	
	/**
	 * Same as `getDatasetArguments`, but the device name is prepended directly, with no separator,
	 * to the dataset name and to every member name. For example, device `IED1` and address
	 * `LD0/DS1` give `IED1LD0/DS1`.
	 */
	private Arguments getDatasetExtArguments( DsNodeImp ds ) {
		DsImpArgs obj = new DsImpArgs(ds.getDeviceName() + ds.getAddress());
		
		for( DsMemberNodeImp d : ds.getMembers() ) {
			obj.addVar( d.getDataAttributeType(), d.getDeviceName() + d.getLongName() );
		}
		return new Arguments(obj.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 0, obj);
	}
	
	/**
	 * Returns the dataset entry followed by the `SUBCODE_RP_CREATE` entry. If the report's dataset
	 * is not found under `rootImp`, it returns an empty vector and the report is silently skipped.
	 */
	private Vector<Arguments> getReportArguments( RptNodeImp rptn ) {
		Vector<Arguments> args = new Vector<>();
		
		DsNodeImp ds = getDataSetNode(rootImp, rptn.getDatSet() );
		if( ds != null ) {
			args.addElement(getDatasetArguments(ds));
			
			ReportArgs reportArguments = new ReportArgs();
			
			reportArguments.setReportName(rptn.getAddress());
			reportArguments.setDatasetName(rptn.getDatSetName());
			reportArguments.setReportType( rptn.isBuffered() ? ReportNode.REPORT_BUF : ReportNode.REPORT_NBUF);
			reportArguments.setVersion(1);
			reportArguments.setTriggers(rptn.getTrgOps());
			reportArguments.setOptions(rptn.getOptFlds());
			// The buffer time and integrity period are narrowed to `int` for `ReportArgs`.
			reportArguments.setBufTm((int)rptn.getBufTm());
			reportArguments.setIntgPd((int)rptn.getIntgPd());
			
			args.addElement( new Arguments(reportArguments.getLength(), Subcodes61850.SUBCODE_RP_CREATE, 0, reportArguments) );
		}
		return args;
	}
	
	/**
	 * Returns the dataset entry then a `SUBCODE_GS_CREATE` entry, or an empty vector when the
	 * dataset is not found.
	 */
	private Vector<Arguments> getGoosePubArguments( GooseNodeImp goose ) {
		Vector<Arguments> args = new Vector<>();
		DsNodeImp ds = getDataSetNode( rootImp, goose.getDataset() );
		
		if( ds != null ) {
			args.addElement(getDatasetArguments(ds));
			
			GoPubArgs goargs = new GoPubArgs();
			goargs.setGooseName(goose.getAddress());
			goargs.setDatasetName(goose.getDataSetName());
			goargs.setAppId(goose.getAppId());
			goargs.setAppIdString(goose.getAppIdString());
			goargs.setDestMac(goose.getMacAddr());
			// Interface 0, version 1, and the timing values `T1=5000`, `T2=500`, `N=2` are fixed
			// here rather than taken from the imported node.
			goargs.setEthernetNumber(0);
			goargs.setVersion(1);
			goargs.setVlanId(goose.getVlanId());
			goargs.setVlanPriority(goose.getVlanPriority());
			goargs.setT1(5000);
			goargs.setT2(500);
			goargs.setN(2);
			
			args.addElement(new Arguments(goargs.getLength(), Subcodes61850.SUBCODE_GS_CREATE, 0, goargs));
		}
		
		return args;
	}
	
	/**
	 * The subscriber variant uses the device-prefixed dataset names from `getDatasetExtArguments`
	 * and the GOOSE node's external dataset name. It returns an empty vector when the dataset is
	 * not found.
	 */
	private Vector<Arguments> getGooseSubArguments( GooseNodeImp goose ) {
		DsNodeImp ds = getDataSetNode( rootImp, goose.getDataset() );
		if( ds != null ) {
			Vector<Arguments> args = new Vector<>();
			args.addElement(getDatasetExtArguments(ds));
			
			GoSubArgs goargs = new GoSubArgs();
			goargs.setGooseName(goose.getAddress());
			goargs.setDatasetName(goose.getExtDataSetName());
			goargs.setAppId(goose.getAppId());
			goargs.setEthernetNumber(0);
			args.addElement(new Arguments(goargs.getLength(), Subcodes61850.SUBCODE_GS_SUB_CREATE, 0, goargs));
			return args;
		}
		return new Vector<>();
	}
	
	/**
	 * Depth-first search through the children of `root`, returning the first `DsNodeImp` whose
	 * address equals `dsname`. It does not descend into dataset nodes themselves, and it returns
	 * `null` when nothing matches.
	 */
	private static DsNodeImp getDataSetNode( DefaultMutableTreeNode root, String dsname ) {
		DefaultMutableTreeNode ch;
		for( int i = 0; i < root.getChildCount(); i++ ) {
			ch = (DefaultMutableTreeNode)root.getChildAt(i);
			if( ch.getUserObject() instanceof DsNodeImp ) {
				DsNodeImp ds = (DsNodeImp)ch.getUserObject();
				if( ds.getAddress().equals(dsname) )
					return ds;
			} else if( !ch.isLeaf() ) {
				DsNodeImp ds = getDataSetNode( ch, dsname );
				if( ds != null )
					return ds;
			}
		}
		return null;
	}
	
	/**
	 * Returns `null` when nothing is selected, when the node kind is unhandled, or when a single
	 * GOOSE node is selected with neither checkbox set. Otherwise it returns a vector, which may
	 * be empty when no dataset was found.
	 */
	public Vector<Arguments> getArgumentsForSelection() {
		Vector<Arguments> args = null;
		TreePath path = treeSrc.getSelectionPath();
		
		if( path != null ) {
			DefaultMutableTreeNode last = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object o = last.getUserObject();
			// The device case emits, in order: all datasets, unbuffered reports, buffered reports,
			// GOOSE publishers, then GOOSE subscribers. Each report and GOOSE entry carries its
			// own dataset entry, so a dataset can appear more than once.
			if( o.getClass().equals(DsNodeImp.class) ) {
				args = new Vector<Arguments>();
				args.addElement(getDatasetArguments((DsNodeImp)o));
			} else if( o.getClass().equals(DeviceNodeImp.class) ) {
				args = new Vector<>();
				
				for( DsNodeImp d : ((DeviceNodeImp)o).getDatasets() ) 
					args.addElement( getDatasetArguments(d) );
				
				for( RptNodeImp d : ((DeviceNodeImp)o).getUreports() )
					args.addAll( getReportArguments(d) );
				
				for( RptNodeImp d : ((DeviceNodeImp)o).getBreports() )
					args.addAll( getReportArguments(d) );
				
				Vector<GooseNodeImp> goose = ((DeviceNodeImp)o).getGoosePub();
				
				if( rbGo[GO_PUB].isSelected() )
					for( GooseNodeImp d : goose )
						args.addAll( getGoosePubArguments(d) );
				
				if( rbGo[GO_SUB].isSelected() )
					for( GooseNodeImp d : goose )
						args.addAll( getGooseSubArguments(d) );
				
				
			} else if( o.getClass().equals(RptNodeImp.class) ) {
				args = new Vector<Arguments>();
				args.addAll( getReportArguments( (RptNodeImp)o ) );
			} else if( o.getClass().equals(GooseNodeImp.class) ) {
				// A `null` return here lets the caller tell "user must choose a GOOSE type" apart
				// from an empty result.
				if( !rbGo[GO_PUB].isSelected() && !rbGo[GO_SUB].isSelected() ) {
					JOptionPane.showMessageDialog(this, "Необходимо выбрать тип GOOSE для импорта в поле: <b><i>" + lbGo.getText() + "</i></b>!", "Warning", JOptionPane.WARNING_MESSAGE);
					return null;
				}
				
				args = new Vector<Arguments>();
				// With both boxes set, the publisher pair comes first and the subscriber pair
				// second.
				if( rbGo[GO_PUB].isSelected() )
					args.addAll( getGoosePubArguments( (GooseNodeImp)o ) );
				if( rbGo[GO_SUB].isSelected() )
					args.addAll( getGooseSubArguments( (GooseNodeImp)o ) );
			} else if( o.getClass().equals(GroupNodeImp.class) ) {
				
				GroupNodeImp uo = (GroupNodeImp)o;
				
				// Members are cast according to the group type, so a member of another type throws
				// `ClassCastException`. A group type not listed here leaves `args` null.
				switch( uo.getGroupType() ) {
				case GroupNodeImp.GROUP_OF_DATASETS:
					args = new Vector<>();
					for( Object n : uo.getMembers() ) 
						args.addElement(getDatasetArguments((DsNodeImp)n));
					break;
					
				// Both report groups build arguments the same way; buffered versus unbuffered
				// comes from each report node's own `isBuffered` flag.
				case GroupNodeImp.GROUP_OF_BREPORTS:
					args = new Vector<>();
					for( Object n : uo.getMembers() ) 
						args.addAll( getReportArguments((RptNodeImp)n) );
					break;
					
				case GroupNodeImp.GROUP_OF_UREPORTS:
					args = new Vector<>();
					for( Object n : uo.getMembers() ) 
						args.addAll( getReportArguments((RptNodeImp)n) );
					break;
					
				case GroupNodeImp.GROUP_OF_GOOSE:
					
					args = new Vector<>();
					if( rbGo[GO_PUB].isSelected() )
						for( Object n : uo.getMembers() )
							args.addAll(getGoosePubArguments( (GooseNodeImp)n ));
					
					if( rbGo[GO_SUB].isSelected() )
						for( Object n : uo.getMembers() )
							args.addAll(getGooseSubArguments( (GooseNodeImp)n ));
					break;
				}
			}
		}
		return args;
	}

}
