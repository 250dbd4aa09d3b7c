/*
 * Starts an openiec61850 ServerSap built from test.icd on a free loopback port. Client.mmsPort is
 * pointed at that port and the server model is retrieved through Client. The test checks that one
 * attribute and one dataset are present, and the server is stopped in finally even when an
 * assertion fails.
 */
package st61850.icd;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openmuc.openiec61850.BasicDataAttribute;
import org.openmuc.openiec61850.Fc;
import org.openmuc.openiec61850.ServerEventListener;
import org.openmuc.openiec61850.ServerModel;
import org.openmuc.openiec61850.ServerSap;
import org.openmuc.openiec61850.ServiceError;

class ClientTest {

	@Test
	void retrievesTheModelOfAServer() throws Exception {
		ServerSap server = ServerSap.getSapsFromSclFile(new File(ClientTest.class.getResource("/test.icd").getPath()).getPath()).get(0);
		// A free port is found by opening a ServerSocket on port 0; the socket is closed before
		// the server binds to that port.
		try (ServerSocket s = new ServerSocket(0)) {
			server.setPort(s.getLocalPort());
		}
		server.setBindAddress(InetAddress.getByName("127.0.0.1"));
		server.startListening(new ServerEventListener() {
			// The listener accepts writes with a null error list and does nothing on stop.
			@Override
			public List<ServiceError> write(List<BasicDataAttribute> bdas) {
				return null;
			}

			@Override
			public void serverStoppedListening(ServerSap serverSAP) {
			}
		});
		try {
			Client.mmsPort = server.getPort();
			ServerModel model = Client.retriveModel("127.0.0.1");
			assertNotNull(model);
			assertNotNull(model.findModelNode("ST450LD0/GGIO1.Ind1.stVal", Fc.ST));
			assertNotNull(model.getDataSet("ST450LD0/LLN0.DS1"));
		} finally {
			server.stop();
		}
	}
}
