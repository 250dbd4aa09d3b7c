/*
 * Modal Swing dialog that collects the settings of one report: its name, dataset, buffered or
 * unbuffered type, buffer and integrity times, and trigger and option bitmasks. It serves both a
 * new report under a configuration node and an existing ReportNode. getReport fills the controls
 * from the tree node, shows the dialog, and after it closes returns a ReportArgs built from the
 * controls, or null when OK was not confirmed. A document listener on the name field keeps the
 * remaining-memory figure current and enables OK only while the name is non-empty and that figure
 * is positive. actionPerformed validates the input before marking the dialog confirmed.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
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
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeComboBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeRadioButton;
import st.office.utils.OfficeUtils;

import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.protocol.ModelNodeType;
import st61850.protocol.OptFields;
import st61850.protocol.TrgOps;
import st61850.protocol.data.MemoryState;
import st61850.protocol.data.ReportArgs;
import st61850.utils.DataSetNameDocument;
import st61850.utils.ST61850Utils;

public class RPCreateDialog extends OfficeDialog implements ActionListener
{
	/**
	 * Index i of this array maps to TrgOps.values()[i] in getReport and getReportTriggers, so the
	 * order here must follow the declaration order of TrgOps.
	 */
	private final OfficeCheckBox[] chTrg = { new OfficeCheckBox( TrgOps.TRG_OPT_DATA_CHANGED.getDsp( ), false ),
											 new OfficeCheckBox( TrgOps.TRG_OPT_QUALITY_CHANGED.getDsp( ), false ),
											 new OfficeCheckBox( TrgOps.TRG_OPT_DATA_UPDATE.getDsp( ), false ),
											 new OfficeCheckBox( TrgOps.TRG_OPT_INTEGRITY.getDsp( ), false ),
											 new OfficeCheckBox( TrgOps.TRG_OPT_GI.getDsp( ), false )
											}
	;

	/**
	 * Index i of this array maps to OptFields.values()[i] in getReport and getReportOptions, so
	 * the order here must follow the declaration order of OptFields.
	 */
	private final OfficeCheckBox[] chOpt =  { new OfficeCheckBox( OptFields.RPT_OPT_SEQ_NUM.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_TIME_STAMP.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_REASON_FOR_INCLUSION.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_DATA_SET.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_DATA_REFERENCE.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_BUFFER_OVERFLOW.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_ENTRY_ID.getDsp( ), false ),
											  new OfficeCheckBox( OptFields.RPT_OPT_CONF_REV.getDsp( ), false )
											}
	;

	 /**
	  * The button index is the report type value: 0 is the unbuffered report and 1 the buffered
	  * one.
	  */
	 private final OfficeRadioButton[] rbType = { new OfficeRadioButton( "Небуферизованный репорт", true ),
												  new OfficeRadioButton( "Репорт с буферизацией", false )
												}
	 ;

	 private final JLabel lbRoot = new JLabel( "/", SwingConstants.RIGHT );
	 private final JLabel lbName = new JLabel( "Название репорта:" );
	 private final JLabel lbMemory = new JLabel( "Размер доступной памяти: 0", SwingConstants.RIGHT );

	 private final JTextField txtReportName = new JTextField( 16 );
	 private final JSpinner spBufTm = new JSpinner( new SpinnerNumberModel( 0, 0, 65535, 1 ) );
	 private final JSpinner spIntgPd = new JSpinner( new SpinnerNumberModel( 0, 0, 65535, 1 ) );
	 /**
	  * Shared memory counter that getMemorySize reads, and whose allocated amount adjustMemorySize
	  * lowers when an existing report is edited.
	  */
	 private final MemoryState reportMemoryState;

	 /**
	  * Bytes the typed name takes: the text length plus one for a non-empty name, and zero when
	  * the field is empty.
	  */
	 private int nameLength = 0;
	 /**
	  * Fixed at zero, so it adds nothing in getMemorySize or adjustMemorySize.
	  */
	 private final int dataSetNameLength = 0;
	 /**
	  * Prefix ending in '$' that getReportName puts before the typed name; it must be set before
	  * any memory figure is computed, because getMemorySize reads its length.
	  */
	 private String reportParentName;
	 private String reportDeviceName;

	 private static final String ACT_OK = "ok";
	 private static final String ACT_CANCEL = "cancel";

	 /**
	  * Reports already present; exists checks these for name clashes.
	  */
	 private final Vector<ReportNode> reportNodes;

	 private final Action actionOk = OfficeUtils.createAction( "Готово", ST61850Utils.getChangeIcon(), ACT_OK, KeyStroke.getKeyStroke( 'S', InputEvent.CTRL_MASK ), this );

	 private final Action actionCancel = OfficeUtils.createAction( "Отмена", ST61850Utils.getCloseIcon(), ACT_CANCEL, KeyStroke.getKeyStroke( 'E', InputEvent.CTRL_MASK ), this );

	 /**
	  * createCommands places OK on the right.
	  */
	 private final OfficeCommandButton cmdCancel = new OfficeCommandButton( actionCancel );

	 private final OfficeCommandButton cmdOk = new OfficeCommandButton( actionOk );
	 private final OfficeComboBox cmbDataset = new OfficeComboBox( );
	 /**
	  * Stays true unless OK passes every check, so closing the dialog any other way makes
	  * getReport return null.
	  */
	 private boolean canceled = true;
	 private static final String EMPTY_ELEMENT = "<пусто>";

	 /**
	  * True when getReport received a configuration node, meaning a new report, and false for an
	  * existing ReportNode; it decides whether the type can be changed and whether duplicate names
	  * are checked.
	  */
	 private boolean creating;

	 public RPCreateDialog( Vector<ReportNode> reportNodes, MemoryState reportMemoryState, ImageIcon icon )
	 {
		 super( "Редактор репортов", icon, true );
		 this.reportMemoryState = reportMemoryState;
		 this.reportNodes = reportNodes;
		 createComponents( );
		 OfficeUtils.center( this );
	 }

	 /**
	  * Rebuilds the dataset combo with the EMPTY_ELEMENT placeholder at index 0, followed by the
	  * address of each DsNode under the logical-node children of mip. For an existing report it
	  * selects the DatSet attribute value; otherwise it selects the placeholder.
	  */
	 private void fillDatasets( DefaultMutableTreeNode mip, DefaultMutableTreeNode reportNode )
	 {
		 Vector<String> datasets = new Vector<String>( );
		 datasets.addElement( EMPTY_ELEMENT );

		 for( int i = 0; i < mip.getChildCount( ); ++i )
		 {
			 DefaultMutableTreeNode child = ( DefaultMutableTreeNode ) mip.getChildAt( i );
			 Object o = child.getUserObject( );
			 if( o instanceof Node61850 )
			 {
				 ConfigNode cfg = ( ConfigNode ) o;
				 if( cfg.getModelNodeType( ) == ModelNodeType.LogicalNodeModelType )
				 {
					 addDatsets( child, datasets );
				 }
			 }
		 }

		 cmbDataset.setModel( new DefaultComboBoxModel<String>( datasets ) );

		 if( reportNode != null )
		 {
			 ReportNode rn = ( ReportNode ) reportNode.getUserObject( );
			 String foo = rn.getAttributeValueByName( "DatSet" );
			 if( foo != null )
			 {
				 cmbDataset.setSelectedItem( foo );
			 }
			 else
			 {
				 cmbDataset.setSelectedIndex( 0 );
			 }
		 }
		 else
		 {
			 cmbDataset.setSelectedIndex( 0 );
		 }
	 }

	 /**
	  * Adds the address of each DsNode child of one logical node, skipping every other kind of
	  * child.
	  */
	 private void addDatsets( DefaultMutableTreeNode ln, Vector<String> datasets )
	 {
		 for( int i = 0; i < ln.getChildCount( ); ++i )
		 {
			 DefaultMutableTreeNode child = ( DefaultMutableTreeNode ) ln.getChildAt( i );
			 Object o = child.getUserObject( );
			 if( o instanceof DsNode )
			 {
				 DsNode dsn = ( DsNode ) o;
				 datasets.addElement( dsn.getAddress( ) );
			 }
		 }
	 }

	/**
	 * Runs only when an existing report is edited. That report's prefix and name, each plus one
	 * byte, are already counted in allocated, and getMemorySize subtracts them again through
	 * reportParentName and nameLength, so they are removed here to avoid counting them twice.
	 * Example: allocated 500, prefix "/LN$" (4) and name "rp" (2) give 500 - 5 - 0 - 3 = 492.
	 */
	private void adjustMemorySize( )
	{
		/* Убираем из занятой памяти то, что занято названием репорта:
		parent_name + report_name */
		reportMemoryState.setAllocated( reportMemoryState.getAllocated( ) -
										( reportParentName.length( ) + 1 ) -
										dataSetNameLength - ( txtReportName.getText( ).length( ) + 1 ) );
	}

	/**
	 * The editor fields fill the centre and the command buttons the bottom; pack sizes the dialog
	 * before the constructor centres it.
	 */
	private void createComponents( )
	{
		OfficePanel p = new OfficePanel( new BorderLayout( 4, 4 ) );
		p.setBorder( new EmptyBorder( 10, 4, 4, 4 ) );
		p.add( createEditorPanel( ), BorderLayout.CENTER );
		p.add( createCommands( ), BorderLayout.SOUTH );

		setContentPane( p );
		pack( );
	}

	private Component createEditorPanel( )
	{
		OfficePanel p = new OfficePanel( new GridBagLayout( ) );
		int y = 0;
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.insets = new Insets( 4, 4, 4, 4 );
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 4;
		gbc.ipadx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		p.add( lbName, OfficeUtils.bc( gbc, 0, y, 1, 1, 0, 1 ) );
		p.add( lbRoot, OfficeUtils.bc( gbc, 1, y, 1, 1, 0, 1 ) );
		p.add( txtReportName, OfficeUtils.bc( gbc, 2, y++, 1, 1, 1, 1 ) );

		// The document is replaced before the listener is attached, because a listener added to
		// the old document would not see later edits.
		txtReportName.setDocument( new DataSetNameDocument( ) );
		txtReportName.getDocument( ).addDocumentListener( new DocumentListener( )
		{
			// Recomputes nameLength after each insert or removal, then refreshes the memory label
			// and the OK state; for example "rp1" gives 4 and an empty field gives 0.
			private void update( )
			{
				nameLength = txtReportName.getText( ).length( );
				if( nameLength > 0 )
				{
					nameLength = nameLength + 1;
				}
				updateMemory( );
			}

			@Override
			public void insertUpdate( DocumentEvent e )
			{
				update( );
			}

			@Override
			public void removeUpdate( DocumentEvent e )
			{
				update( );
			}

			@Override
			public void changedUpdate( DocumentEvent e )
			{
				//this method is not necessary here
			}
		} );

		p.add( new JLabel( "DATASET репорта:" ), OfficeUtils.bc( gbc, 0, y, 1, 1, 0, 1 ) );
		p.add( cmbDataset, OfficeUtils.bc( gbc, 1, y++, 2, 1, 1, 1 ) );

		p.add( createEditType( ), OfficeUtils.bc( gbc, 0, y++, 3, 1, 1, 0 ) );
		p.add( new JLabel( "Задержка передачи, мсек:" ), OfficeUtils.bc( gbc, 0, y, 1, 1, 0, 0 ) );
		p.add( spBufTm, OfficeUtils.bc( gbc, 1, y++, 1, 1, 1, 0 ) );
		p.add( new JLabel( "Период передачи, мсек:" ), OfficeUtils.bc( gbc, 0, y, 1, 1, 0, 0 ) );
		p.add( spIntgPd, OfficeUtils.bc( gbc, 1, y++, 1, 1, 1, 0 ) );
		p.add( createEditTrigger( ), OfficeUtils.bc( gbc, 0, y++, 3, 1, 1, 0 ) );
		p.add( createEditOptions( ), OfficeUtils.bc( gbc, 0, y, 3, 1, 1, 0 ) );

		return p;
	}

	private Component createEditType( )
	{
		OfficePanel p = new OfficePanel( new GridLayout( rbType.length, 1, 2, 2 ) );
		ButtonGroup bg = new ButtonGroup( );
		for( OfficeRadioButton rbType1 : rbType )
		{
			bg.add( rbType1 );
			p.add( rbType1 );
		}
		p.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ), "Report type" ) );
		return p;
	}

	private Component createEditTrigger( )
	{
		OfficePanel p = new OfficePanel( new GridLayout( chTrg.length, 1, 2, 2 ) );
		for( OfficeCheckBox chTrg1 : chTrg )
		{
			p.add( chTrg1 );
		}
		p.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ), "Trigger options" ) );
		return p;
	}

	private Component createEditOptions( )
	{
		OfficePanel p = new OfficePanel( new GridLayout( chOpt.length, 1, 2, 2 ) );
		for( OfficeCheckBox chOpt1 : chOpt )
		{
			p.add( chOpt1 );
		}
		p.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ), "Report options" ) );
		return p;
	}

	private JComponent createCommands( )
	{
		Box box = Box.createHorizontalBox( );

		box.add( Box.createHorizontalGlue( ) );
		box.add( cmdCancel );
		box.add( Box.createHorizontalStrut( 4 ) );
		box.add( cmdOk );
		return box;
	}

	/**
	 * Shows the remaining memory, in red when it is zero or negative, then re-evaluates whether OK
	 * is enabled.
	 */
	private void updateMemory( )
	{
		int size = getMemorySize( );
		if( size > 0 )
		{
			lbMemory.setText( "<html>Размер доступной памяти <tt><b>" + size + "</b></tt> байт" );
		}
		else
		{
			lbMemory.setText( "<html><font color='red'>Размер доступной памяти <tt><b>" + size + "</b></tt> байт" );
		}
		checkActions( );
	}

	private void checkActions( )
	{
		actionOk.setEnabled( !txtReportName.getText( ).isEmpty( ) && checkMemorySize( ) );
	}

	 /**
	  * Enables the trigger boxes, option boxes and the two spinners according to what the edited
	  * report supports.
	  */
	 private void checkForReportType( ReportNode n )
	 {
		 boolean b = n.hasTriggers( );
		 for( OfficeCheckBox chTrg1 : chTrg )
		 {
			 chTrg1.setEnabled( b );
		 }
		 b = n.hasOptions( );
		 for( OfficeCheckBox chOpt1 : chOpt )
		 {
			 chOpt1.setEnabled( b );
		 }

		 b = n.hasBufTm( );
		 spBufTm.setEnabled( b );

		 b = n.hasIntgPd( );
		 spIntgPd.setEnabled( b );
	 }

	/**
	 * Prepares the controls for attachedNode, then shows the dialog and reads canceled afterwards,
	 * which relies on setVisible blocking until the dialog is disposed.
	 */
	public ReportArgs getReport( DefaultMutableTreeNode mip, DefaultMutableTreeNode  attachedNode )
	{
		Object uo = attachedNode.getUserObject( );
		int bufTm = 0;
		int intgPd = 0;
		int reportType = 0;
		int options = 0;
		int triggers = 0;

		if( uo instanceof ReportNode )
		{
			creating = false;
			ReportNode reportNode = ( ReportNode )uo;
			reportDeviceName = reportNode.getDeviceName( );
			// The prefix is set before setText, because setText fires the name listener, which
			// computes memory from reportParentName.
			reportParentName = "/" + reportNode.getParentName( ) + "$";
			txtReportName.setText( reportNode.getName( ) );
			// The name of an existing report cannot be edited.
			txtReportName.setEnabled( false );
			fillDatasets( mip, attachedNode );
			reportType = reportNode.getReportType( );
			triggers = reportNode.getTriggers( );
			options = reportNode.getOptions( );
			bufTm = reportNode.getBufTm( );
			intgPd = reportNode.getIntgPd( );
			checkForReportType( reportNode );
			adjustMemorySize( );
		}
		else if( uo instanceof ConfigNode )
		{
			creating = true;
			ConfigNode cn = ( ConfigNode )attachedNode.getUserObject( );

			// The device name is cut out of the path to leave the prefix; for example, path
			// "DEV/LLN0" with device "DEV" gives "/LLN0$".
			reportParentName = cn.getPath( ).replace( cn.getDeviceName( ), "" ).trim( ) + "$";
			reportDeviceName = cn.getDeviceName( );
			fillDatasets( mip, null );
		}

		lbRoot.setText( "<html><tt><b>" + reportParentName );
		// Type buttons can be changed only when creating a report; the stored type selects its
		// button by index.
		for( int i = 0; i < rbType.length; ++i )
		{
			rbType[ i ].setEnabled( creating );
			rbType[ i ].setSelected( reportType == i );
		}

		for( int i = 0; i < chOpt.length; ++i )
		{
			// A box is checked when its OptFields bit is set in the stored mask; a new report
			// starts with every box clear.
			chOpt[ i ].setSelected( ( options & OptFields.values( )[ i ].getValue( ) ) != 0 );
		}

		for( int i = 0; i < chTrg.length; ++i )
		{
			chTrg[ i ].setSelected( ( triggers & TrgOps.values( )[ i ].getValue( ) ) != 0 );
		}
		spBufTm.setValue( bufTm );
		spIntgPd.setValue( intgPd );
		// This call is needed because for a new report no setText happens, so the name listener
		// has not yet run.
		updateMemory( );
		setVisible( true );

		if( canceled )
		{
			return null;
		}

		return createReportArgs( );
	}

	private ReportArgs createReportArgs( )
	{
		ReportArgs args = new ReportArgs( );
		args.setReportName( getReportName( ) );
		args.setDatasetName( getDatasetName( false ) );
		args.setDatasetFullName( getDatasetName( true ) );
		// The spinner models are built from int values, so each getValue is an Integer.
		args.setBufTm( ( Integer )spBufTm.getValue( ) );
		args.setIntgPd( ( Integer )spIntgPd.getValue( ) );
		args.setReportType( getReportType( ) );
		args.setTriggers( getReportTriggers( ) );
		args.setOptions( getReportOptions( ) );
		return args;
	}

	/**
	 * Returns the index of the selected type button, or 0 if none is selected.
	 */
	private int getReportType( )
	{
		for( int i = 0; i < rbType.length; ++i )
		{
			if( rbType[ i ].isSelected( ) )
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * ORs together the TrgOps bit of each checked box; with no box checked the result is 0.
	 */
	private int getReportTriggers( )
	{
		int flag = 0;
		for( int i = 0; i < chTrg.length; ++i )
		{
			if( chTrg[ i ].isSelected( ) )
			{
				flag |= TrgOps.values( )[ i ].getValue( );
			}
		}

        System.out.println( "triggers(" + flag + ")='" + Integer.toBinaryString( flag ) + "'");

        return flag;
	}

	 private int getReportOptions( )
	{
		int flag = 0;
		for( int i = 0; i < chOpt.length; ++i )
		{
			if( chOpt[ i ].isSelected( ) )
			{
				flag |= OptFields.values( )[ i ].getValue( );
			}
		}

        System.out.println( "options(" + flag + ")='" + Integer.toBinaryString( flag ) + "'");

        return flag;

	}

	 /**
	  * Returns "" when the placeholder is selected. Otherwise it returns the full address, or,
	  * when full is false, only the part after the last '$'; for example "LD/LLN0$ds1" becomes
	  * "ds1".
	  */
	 private String getDatasetName( boolean full )
	 {
		 if( cmbDataset.getSelectedIndex( ) == 0 )
		 {
			 return "";
		 }

		 String datasetName = ( String )cmbDataset.getSelectedItem( );

		 if( datasetName != null )
		 {
			 if( !full )
			 {
				 int idx = datasetName.lastIndexOf( "$" );
				 if( idx != -1 )
				 {
					 datasetName = datasetName.substring( idx + 1 );
				 }
			 }

			 return datasetName;
		 }
		 return "";
	 }

	 /**
	  * A match counts only while creating, so an edited report is never flagged for its own name;
	  * the typed name is trimmed before the comparison.
	  */
	 private boolean exists( )
	{
		String name = txtReportName.getText( ).trim( );
		for( ReportNode n : reportNodes )
		{
			if( n.getName( ).equals( name ) && creating )
			{
				return true;
			}
		}
		return false;
	}

@Override
public void actionPerformed( ActionEvent e )
{
	String cmd = e.getActionCommand( );
	switch( cmd )
	{
	case ACT_CANCEL:
		canceled = true;
		dispose( );
		break;
	case ACT_OK:
		// Checks run in order: a non-empty name, a unique name, enough memory and a real dataset;
		// the first failure shows a warning and leaves the dialog open.
		String rptName = txtReportName.getText( );
		if( rptName.isEmpty( ) )
		{
			JOptionPane.showMessageDialog( this, "<html>Название репорта не должно быть пустым!", "Создать репорт", JOptionPane.WARNING_MESSAGE );
			return;
		}
		if( exists( ) )
		{
			JOptionPane.showMessageDialog( this, "<html>Репорт с таким именем уже существует!", "Создать репорт", JOptionPane.WARNING_MESSAGE );
			txtReportName.requestFocus( );
			txtReportName.setSelectionStart( 0 );
			// Selects the whole name so it can be retyped.
			txtReportName.setSelectionEnd( 1000 );
			return;
		}
		if( !checkMemorySize( ) )
		{
			JOptionPane.showMessageDialog( this, "<html>Недостаточно памяти для сохранения репорта!", "Создать репорт", JOptionPane.WARNING_MESSAGE );
			return;
		}
		String dsn = ( String )cmbDataset.getSelectedItem( );
		if( dsn == null || dsn.isEmpty( ) || cmbDataset.getSelectedIndex( ) == 0 )
		{
			JOptionPane.showMessageDialog( this, "<html>Не задан DATASET для репорта!", "Создать репорт", JOptionPane.WARNING_MESSAGE );
			return;
		}

		// This is the only place canceled is cleared, which makes getReport build and return the
		// arguments.
		canceled = false;
		dispose( );
		break;
	}
}

	/**
	 * Remaining bytes are the total size minus allocated memory, the name, the dataset name and
	 * the prefix plus one. Example: size 1000, allocated 900, name "rp1" (4) and prefix "/LLN0$"
	 * (7) give 89.
	 */
	private int getMemorySize( )
	{
		return reportMemoryState.getSize( ) - reportMemoryState.getAllocated( )
		- nameLength - dataSetNameLength - ( reportParentName.length( ) + 1 );
	}

	/**
	 * Zero remaining bytes counts as not enough.
	 */
	private boolean checkMemorySize( )
	{
		return getMemorySize( ) > 0;
	}

	/**
	 * For example, prefix "/LLN0$" and text "rp1" give "/LLN0$rp1".
	 */
	private String getReportName( )
	{
		return reportParentName + txtReportName.getText( );
	}
}
