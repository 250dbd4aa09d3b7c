/*
 * A Swing client that connects to an IEC 60870-5-104 station on port 2404, sends general
 * interrogations by hand or once a second, and lists the single-point states it receives. connect
 * opens the shared static connection and hands it a Client listener. Each single-point ASDU that
 * listener gets becomes one TsuTc row, posted to the table model on the event dispatch thread.
 * enableConnect switches the controls between the disconnected and connected layouts, and a
 * shutdown hook closes the connection on exit.
 */
package st450.iec104;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import st.jiec104.j60870.ASdu;
import st.jiec104.j60870.CauseOfTransmission;
import st.jiec104.j60870.ClientSap;
import st.jiec104.j60870.Connection;
import st.jiec104.j60870.ConnectionEventListener;
import st.jiec104.j60870.IeQualifierOfInterrogation;
import st.jiec104.j60870.IeSinglePointWithQuality;
import st.jiec104.j60870.InformationElement;
import st.jiec104.j60870.InformationObject;
import st.jiec104.j60870.TypeId;
import st.office.gui.OfficeCheckBox;
import st.office.gui.OfficeCommandButton;
import st.office.gui.OfficePanel;
import st.office.gui.OfficeScrollPane;
import st.office.gui.OfficeTable;
import st.office.utils.OfficeUtils;

public class TsuClientApp extends JFrame
{
	private static final Logger logger = Logger.getLogger( TsuClientApp.class );
	/**
	 * Static so the shutdown hook registered in main can close it; it stays null until the first
	 * successful connect and is replaced on each later one.
	 */
	private static Connection clientConnection;
	private static final long serialVersionUID = -8937610203139265898L;

	private final OfficeCommandButton cmdConnect = new OfficeCommandButton( "Подключиться" );
	private final OfficeCommandButton cmdDisconnect = new OfficeCommandButton( "Отключить" );
	private final OfficeCommandButton cmd100 = new OfficeCommandButton( "Общий опрос" );
	private final OfficeCheckBox ch100 = new OfficeCheckBox( "Автоматический опрос", false );
	private JTextField txtHost;
	private final JSpinner spinCommonAddress = new JSpinner( new SpinnerNumberModel( 1, 1, 255, 1 ) );

	private final TcModel model = new TcModel( 16 );
	private final OfficeTable table = new OfficeTable( model, new TcColumnModel() );

	class Client implements ConnectionEventListener
	{
		public Client()
		{
		}

		/**
		 * Builds one TsuTc per single-point ASDU, filling slots in the order the single-point
		 * elements appear across all information objects; e.g. three objects of one element each
		 * set slots 0, 1 and 2 and leave the rest false. Other ASDU types are ignored. TsuTc holds
		 * 16 slots, so one ASDU must carry at most 16 such elements.
		 */
		public void newASdu( ASdu aSdu )
		{
			if( aSdu.getTypeIdentification() == TypeId.M_SP_NA_1 )
			{
				InformationObject[] informationObjects = aSdu.getInformationObjects();
				if( informationObjects != null )
				{
					TsuTc tc = null;
					int index = 0;

					for( InformationObject io : informationObjects )
					{
						InformationElement[][] ies = io.getInformationElements();
						if( ies != null )
						{
							for( InformationElement[] iea : ies )
							{
								if( iea != null )
								{
									for( InformationElement e : iea )
									{
										if( e instanceof IeSinglePointWithQuality )
										{
											IeSinglePointWithQuality spwq = (IeSinglePointWithQuality) e;

											// The snapshot is created lazily, so an ASDU with no
											// single-point element adds no row.
											if( tc == null )
											{
												tc = new TsuTc( new Date() );
												index = 0;
											}

											tc.setStateAt( index, spwq.isOn() );
											tc.setValidAt( index, !spwq.isInvalid() );
											tc.setBlockedAt( index, spwq.isBlocked() );

											index++;
										}
									}
								}
							}
						}
					}

					if( tc != null )
					{
						final TsuTc row = tc;
						// Table model changes must happen on the event dispatch thread, so the row
						// is queued there; row is a final copy because tc is reassigned and so
						// cannot be captured by the lambda.
						SwingUtilities.invokeLater( () ->
						{
							// keep only the latest 10 snapshots
							model.addRow( new Object[] { row } );
							if( model.getRowCount() > 10 )
							{
								model.removeRow( 0 );
							}
						} );
					}
				}
			}
		}

		public void connectionClosed( java.io.IOException e )
		{
			System.out.print( "Received connection closed signal. Reason: " );
			if( e.getMessage() != null && !e.getMessage().isEmpty() )
			{
				System.out.println( e.getMessage() );
			}
			else
			{
				System.out.println( "unknown" );
			}
			enableConnect( true );
		}
	}

	private void createInterface()
	{
		OfficePanel p = new OfficePanel( new BorderLayout( 2, 2 ) );
		p.setBorder( new EmptyBorder( 4, 4, 4, 4 ) );

		p.add( createCommands(), BorderLayout.EAST );
		p.add( createTable(), BorderLayout.CENTER );

		setContentPane( p );

		pack();
	}

	private JComponent createCommands()
	{
		OfficePanel p = new OfficePanel( new GridBagLayout() );
		p.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets( 2, 2, 2, 2 );
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.ipady = 2;
		gbc.ipadx = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		int y = 0;
		int x = 0;

		p.add( new JLabel( "IP Адрес контроллера:" ), OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 0 ) );
		p.add( (txtHost = new JTextField( "192.168.17.144" )), OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 0 ) );
		p.add( new JLabel( "Адрес станции:" ), OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 0 ) );
		p.add( spinCommonAddress, OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 0 ) );

		// x++ puts Disconnect in the next column of the same row, since y only advances after it;
		// x is then reset for the full-width rows below.
		p.add( cmdConnect, OfficeUtils.bc( gbc, x++, y, 1, 1, 1, 0 ) );
		p.add( cmdDisconnect, OfficeUtils.bc( gbc, x, y++, 1, 1, 1, 0 ) );
		x = 0;
		p.add( cmd100, OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 0 ) );

		p.add( ch100, OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 0 ) );

		p.add( Box.createVerticalGlue(), OfficeUtils.bc( gbc, x, y++, 2, 1, 1, 1 ) );

		// connect returns true on success, so the negation disables the connect controls and
		// enables the session controls.
		cmdConnect.addActionListener( e -> enableConnect( !connect( txtHost.getText(), 2404 ) ) );
		cmdDisconnect.addActionListener( e -> 
		{
			// The automatic timer is stopped before closing so no interrogation is sent on a
			// closed connection; disconnect always returns true, restoring the disconnected
			// layout.
			if( timer100 != null )
				timer100.stop();
			enableConnect( disconnect() );
		} );
		cmd100.addActionListener( e -> send100() );

		ch100.addActionListener( e -> auto( ch100.isSelected() ) );

		return p;
	}
	
	private Timer timer100 = null;
	/**
	 * The timer is created once and reused; an initial delay of 0 sends the first interrogation at
	 * once, then one every 1000 ms. The manual button is disabled while it runs.
	 */
	private void auto(boolean start)
	{
		cmd100.setEnabled( !start );
		if( start )
		{
			if( timer100 == null )
			{
				timer100 = new Timer( 1000, e -> send100() );
				timer100.setInitialDelay( 0 );
				timer100.setRepeats( true );
			}
			timer100.start();
		}
		else
		{
			timer100.stop();
		}
	}

	private JComponent createTable()
	{
		OfficePanel p = new OfficePanel( new BorderLayout( 2, 2 ) );

		p.add( new OfficeScrollPane( table ), BorderLayout.CENTER );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		// The renderer applies to every column whose model reports TsuTc as its class.
		table.setDefaultRenderer( TsuTc.class, new TcRenderer() );
		OfficeUtils.setupJTable( table );

		return p;
	}

	private int getCommonAddress()
	{
		// The spinner model keeps the value within 1..255 and starts at 1.
		return ((Integer) spinCommonAddress.getValue()).intValue();
	}

	private void send100()
	{
		try
		{
			// Uses the station address from the spinner; an IOException is only logged, so a
			// failing send leaves the timer running.
			clientConnection.interrogation( getCommonAddress(), CauseOfTransmission.ACTIVATION, new IeQualifierOfInterrogation( 0 ) );
		}
		catch( IOException ex )
		{
			logger.error( "interogation (ACTIVATION): " + ex );
		}
	}

	/**
	 * flag true is the disconnected layout: host, address and Connect are editable while
	 * Disconnect, interrogation and the checkbox are disabled; false is the reverse. The checkbox
	 * is cleared in both cases.
	 */
	private void enableConnect( boolean flag )
	{
		cmdConnect.setEnabled( flag );
		cmdDisconnect.setEnabled( !flag );
		txtHost.setEnabled( flag );
		cmd100.setEnabled( !flag );
		spinCommonAddress.setEnabled( flag );
		ch100.setEnabled( !flag );
		ch100.setSelected( false );
	}

	public TsuClientApp()
	{
		super( "TSU: IEC104 Client application" );
		createInterface();

		enableConnect( true );
	}

	public static void main( String[] args )
	{
		try
		{
			// A failure to load the system look and feel is ignored, and Swing's default stays in
			// use.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		}
		catch( ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException e1 )
		{
		}

		TsuClientApp inter = new TsuClientApp();

		inter.setVisible( true );
		inter.setDefaultCloseOperation( EXIT_ON_CLOSE );

		// Closes the connection when the JVM exits, including exits through EXIT_ON_CLOSE.
		Runtime.getRuntime().addShutdownHook( new Thread()
		{
			@Override
			public void run()
			{
				if( clientConnection != null )
				{
					clientConnection.close();
				}
			}
		} );
	}

	private boolean disconnect()
	{
		if( clientConnection != null )
		{
			clientConnection.close();
		}

		return true;
	}

	private boolean connect( String remoteHost, int port )
	{
		final ClientSap clientSap = new ClientSap();
		InetAddress address;
		try
		{
			address = InetAddress.getByName( remoteHost );
		}
		catch( UnknownHostException e )
		{
			System.out.println( "Unknown host: " + remoteHost );
			return( false );
		}
		try
		{
			clientConnection = clientSap.connect( address, port );
			logger.info( "Successfully connected to remote host " + remoteHost + ":" + port );

		}
		catch( IOException e )
		{
			logger.error( "Unable to connect to remote host: " + remoteHost + ". " + e );
			return( false );
		}

		try
		{
			// Waits up to 5000 ms for data transfer to start; a timeout still returns true, so the
			// UI treats the link as connected, while an IOException returns false.
			clientConnection.startDataTransfer( new Client(), 5000 );
			logger.info( "Data transfer started successfully, awaiting for incomming sporadic..." );

			return true;
		}
		catch( TimeoutException e2 )
		{
			logger.error( "Starting data transfer timed out. " + e2 );
			return( true );
		}
		catch( IOException e )
		{
			logger.error( "Connection closed for the following reason: " + e );

			return( false );
		}
	}

}
