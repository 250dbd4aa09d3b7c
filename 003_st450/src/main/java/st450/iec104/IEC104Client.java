/*
 * Runs as a thread that keeps one IEC 60870-5-104 connection to a fixed host alive and passes its
 * events to registered listeners. The run loop connects when there is no open connection, starts
 * data transfer with itself as the ASDU handler, and sends an interrogation. After that it
 * rechecks the connection every 2 seconds. When an interrogation ASDU arrives, newASdu stores its
 * common address and reports the connection as established. sendPacket and sendTestCommand then
 * address that station, so they need run() to have connected first. terminate() only clears a
 * flag; the loop then closes the connection and reports termination.
 */
package st450.iec104;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

import st.jiec104.j60870.ASdu;
import st.jiec104.j60870.CauseOfTransmission;
import st.jiec104.j60870.ClientSap;
import st.jiec104.j60870.Connection;
import st.jiec104.j60870.ConnectionEventListener;
import st.jiec104.j60870.IeQualifierOfInterrogation;
import st.jiec104.j60870.IeUserDefined139;
import st.utils.common.STUtilities;

public final class IEC104Client extends Thread implements ConnectionEventListener {

	private static final Logger logger = Logger.getLogger(IEC104Client.class);

	/**
	 * Replaced on each reconnect, and null before the first connect and after a timeout.
	 */
	private Connection clientConnection;

	private final String remoteHost;
	private final int port;
	/**
	 * Stays -1 until a C_IC_NA_1 ASDU supplies the station's common address.
	 */
	private int baseStationAddress = -1;

	/**
	 * Created on the first add and reset to null when emptied, so the fire methods skip work when
	 * no one listens.
	 */
	private Vector<IEC104ClientListener> listeners = null;

	private final ClientSap clientSap = new ClientSap();
	/**
	 * Resolved once in the constructor, so a bad host name fails there with UnknownHostException.
	 */
	private final InetAddress address;

	private boolean running;

	public IEC104Client(String remoteHost, int port) throws UnknownHostException {
		super();
		this.port = port;
		this.remoteHost = remoteHost;
		this.address = InetAddress.getByName(remoteHost);

		// Closes any open connection when the JVM shuts down, even if terminate() was never
		// called.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				if (clientConnection != null)
					clientConnection.close();
			}
		});
	}

	public int getMaxTimeNoAckReceived() {
		return clientSap.getMaxTimeNoAckReceived();
	}

	public int getMaxTimeNoAckSent() {
		return clientSap.getMaxTimeNoAckSent();
	}

	public int getMaxIdleTime() {
		return clientSap.getMaxIdleTime();
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getPort() {
		return port;
	}

	public int getBaseStationAddress() {
		return baseStationAddress;
	}

	public void addIEC104ClientListener(IEC104ClientListener l) {
		if (listeners == null)
			listeners = new Vector<IEC104ClientListener>();
		// Registering the same listener twice has no effect.
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removeIEC104ClientListener(IEC104ClientListener l) {
		if (listeners != null) {
			if (listeners.contains(l)) {
				listeners.removeElement(l);
			}
			if (listeners.isEmpty())
				listeners = null;
		}
	}

	public void removeAllIEC104ClientListeners() {
		if (listeners != null) {
			listeners.removeAllElements();
			listeners = null;
		}
	}

	private void fireConnectionClosed(IOException e) {
		if (listeners != null)
			listeners.forEach(l -> l.iec104ConnectionClosed(this, e));

	}

	private void fireTerminated() {
		if (listeners != null)
			listeners.forEach(l -> l.iec104ClientTerminated(this));
	}

	private void fireConnectionEstablished() {
		if (listeners != null)
			listeners.forEach(l -> l.iec104ConnectionEstablished(this));
	}

	private void fire139(ASdu asdu) {
		if (listeners != null)
			listeners.forEach(l -> l.iec104AsduReceived139(this, asdu));
	}

	/**
	 * Throws NullPointerException if run() has not yet created a connection.
	 */
	public void sendTestCommand() throws IOException {
		clientConnection.testCommand(baseStationAddress);
	}

	public void sendPacket(ByteBuffer data) throws IOException {
		// Wraps the raw bytes as a type-139 information element and sends them as an interrogation
		// with cause REQUEST.
		IeUserDefined139 data139 = new IeUserDefined139(data);
		clientConnection.interrogation139(baseStationAddress, CauseOfTransmission.REQUEST, data139);
	}

	public Connection getClientConnection() {
		return clientConnection;
	}

	/**
	 * The loop notices this only after its current sleep, so the thread ends up to about 2 seconds
	 * later.
	 */
	public void terminate() {
		running = false;
	}

	@Override
	public void run() {
		logger.info("Client run method executed.");
		running = true;
		while (running) {
			try {
				// Only connects when needed; otherwise a pass just sleeps, so the loop acts as a
				// 2-second connection watchdog.
				if (clientConnection == null || clientConnection.isClosed()) {
					clientConnection = clientSap.connect(address, port);
					logger.info("Connected to remote host: " + remoteHost + "...");

					// This object receives every incoming ASDU and the connection-closed callback;
					// the second argument is a 5000 ms timeout.
					clientConnection.startDataTransfer(this, 5000);
					logger.info("Data transfer started...");

					// Interrogation to common address 1 with qualifier 0; the C_IC_NA_1 reply to
					// it triggers newASdu's established path.
					clientConnection.interrogation(1, CauseOfTransmission.DEACTIVATION, new IeQualifierOfInterrogation(0));
				}

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			} catch (TimeoutException e) {
				// Closing the connection and setting it to null makes the next pass reconnect from
				// scratch.
				logger.error("Connection timeout to host " + remoteHost + ". " + e);
				if (clientConnection != null) {
					clientConnection.close();
					clientConnection = null;
				}
			} catch (IOException e) {
				// A failed connect waits 1 second, then the loop retries.
				logger.info("Unable to connect to remote host: " + remoteHost + ". " + e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
		}

		// при остановке
		logger.info("Client run method exited by user...");
		if (clientConnection != null && !clientConnection.isClosed()) {
			clientConnection.close();
			clientConnection = null;
		}
		
		// Listeners hear about termination only after the connection has been closed.
		fireTerminated();
	}

	@Override
	public void newASdu(ASdu asdu) {

		// ASDUs without a type identification are ignored.
		if (asdu.getTypeIdentification() != null) {
			switch (asdu.getTypeIdentification()) {
			case C_IC_NA_1:
				// Later sends go to this common address.
				baseStationAddress = asdu.getCommonAddress();
				logger.info("Save base station address (" + baseStationAddress + ")");

				// controller has been connected
				fireConnectionEstablished();
				break;
			case PRIVATE_139: {
				fire139(asdu);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void connectionClosed(IOException e) {
		logger.info("Connection closed signal received, reason " + e);
		fireConnectionClosed(e);
	}

	/**
	 * Manual test that connects to a fixed host on port 2404 and keeps retrying until the process
	 * exits.
	 */
	public static void main(String[] args) throws IOException, UnknownHostException, TimeoutException {
		STUtilities.setLookAndFeel();

		IEC104Client c = new IEC104Client("192.168.17.144", 2404);
		c.start();
	}
}
