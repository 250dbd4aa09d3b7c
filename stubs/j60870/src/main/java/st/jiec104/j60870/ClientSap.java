// Stand-in for st.jiec104.j60870.ClientSap (company fork of j60870): connects through upstream
// org.openmuc.j60870.ClientConnectionBuilder; the timeouts are upstream's defaults (t1, t2, t3).
package st.jiec104.j60870;

import java.io.IOException;
import java.net.InetAddress;

import org.openmuc.j60870.ClientConnectionBuilder;

public class ClientSap {

	private static final int MAX_TIME_NO_ACK_RECEIVED = 15000;
	private static final int MAX_TIME_NO_ACK_SENT = 10000;
	private static final int MAX_IDLE_TIME = 20000;

	public Connection connect(InetAddress address, int port) throws IOException {
		ClientConnectionBuilder builder = new ClientConnectionBuilder(address).setPort(port);
		builder.setMaxTimeNoAckReceived(MAX_TIME_NO_ACK_RECEIVED);
		builder.setMaxTimeNoAckSent(MAX_TIME_NO_ACK_SENT);
		builder.setMaxIdleTime(MAX_IDLE_TIME);
		return new Connection(builder.build());
	}

	public int getMaxTimeNoAckReceived() {
		return MAX_TIME_NO_ACK_RECEIVED;
	}

	public int getMaxTimeNoAckSent() {
		return MAX_TIME_NO_ACK_SENT;
	}

	public int getMaxIdleTime() {
		return MAX_IDLE_TIME;
	}
}
