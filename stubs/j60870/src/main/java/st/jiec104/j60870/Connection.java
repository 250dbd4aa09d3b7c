// Stand-in for st.jiec104.j60870.Connection (company fork of j60870): hands on to upstream
// org.openmuc.j60870.Connection; interrogation139 sends a PRIVATE_139 ASDU.
package st.jiec104.j60870;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeoutException;

import org.openmuc.j60870.ASduType;

public class Connection {

	private final org.openmuc.j60870.Connection connection;

	Connection(org.openmuc.j60870.Connection connection) {
		this.connection = connection;
	}

	/**
	 * The fork reports an unanswered STARTDT as TimeoutException; upstream as InterruptedIOException.
	 */
	public void startDataTransfer(final ConnectionEventListener listener, int timeout)
			throws IOException, TimeoutException {
		try {
			connection.startDataTransfer(new org.openmuc.j60870.ConnectionEventListener() {
				@Override
				public void newASdu(org.openmuc.j60870.ASdu aSdu) {
					listener.newASdu(new ASdu(aSdu));
				}

				@Override
				public void connectionClosed(IOException e) {
					listener.connectionClosed(e);
				}

				@Override
				public void dataTransferStateChanged(boolean stopped) {
				}
			}, timeout);
		} catch (InterruptedIOException e) {
			throw new TimeoutException(e.getMessage());
		}
	}

	public void interrogation(int commonAddress, CauseOfTransmission cot, IeQualifierOfInterrogation qualifier)
			throws IOException {
		connection.interrogation(commonAddress, cot.upstream(), qualifier.upstream());
	}

	/**
	 * Sends a PRIVATE_139 ASDU: information object address 0 (3 bytes), then the element's bytes.
	 */
	public void interrogation139(int commonAddress, CauseOfTransmission cot, IeUserDefined139 element)
			throws IOException {
		byte[] data = element.getBytes();
		byte[] privateInformation = new byte[3 + data.length];
		System.arraycopy(data, 0, privateInformation, 3, data.length);
		connection.send(new org.openmuc.j60870.ASdu(ASduType.PRIVATE_139, false, 1, cot.upstream(), false, false, 0,
				commonAddress, privateInformation));
	}

	public void testCommand(int commonAddress) throws IOException {
		connection.testCommand(commonAddress);
	}

	public void close() {
		connection.close();
	}

	public boolean isClosed() {
		return connection.isClosed();
	}
}
