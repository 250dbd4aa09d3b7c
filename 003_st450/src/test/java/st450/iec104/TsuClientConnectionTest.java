package st450.iec104;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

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
import st450device.ST450StandIn;

/**
 * TsuClientApp's connection path: connect, start data transfer, general interrogation, single
 * points back; and a refused connection.
 */
class TsuClientConnectionTest {

    /**
     * Filled by the connection's listener thread and drained by interrogate.
     */
    private final BlockingQueue<ASdu> received = new LinkedBlockingQueue<>();

    private final ConnectionEventListener listener = new ConnectionEventListener() {
        @Override
        public void newASdu(ASdu aSdu) {
            received.add(aSdu);
        }

        @Override
        public void connectionClosed(IOException e) {
        }
    };

    // the states of the single points of the next M_SP_NA_1 after an interrogation
    private String interrogate(Connection connection) throws Exception {
        // Clearing drops ASDUs left over from earlier traffic, so the poll only sees replies to
        // this interrogation.
        received.clear();
        // Common address 1, qualifier 0.
        connection.interrogation(1, CauseOfTransmission.ACTIVATION, new IeQualifierOfInterrogation(0));
        // Each poll waits up to five seconds, and other type IDs are skipped. The loop ends when a
        // poll times out and returns null.
        for (ASdu a; (a = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (a.getTypeIdentification() == TypeId.M_SP_NA_1) {
                StringBuilder states = new StringBuilder();
                for (InformationObject io : a.getInformationObjects())
                    for (InformationElement[] iea : io.getInformationElements())
                        for (InformationElement e : iea)
                            states.append(((IeSinglePointWithQuality) e).isOn() ? '1' : '0');
                return states.toString();
            }
        }
        // fail always throws; the return is there only so the method compiles.
        return fail("no single points");
    }

    @Test
    void interrogationBringsSinglePointsThatChange() throws Exception {
        ST450StandIn device = new ST450StandIn(-1, 0);
        device.start();
        Connection connection = new ClientSap().connect(InetAddress.getLoopbackAddress(), device.getIecPort());
        try {
            connection.startDataTransfer(listener, 5000);
            String first = interrogate(connection);
            assertEquals(16, first.length());
            Thread.sleep(1100);
            assertNotEquals(first, interrogate(connection));
        } finally {
            connection.close();
            device.stop();
        }
    }

    @Test
    void nothingListeningRefusesTheConnection() throws Exception {
        int port;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening on
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertThrows(IOException.class, () -> new ClientSap().connect(InetAddress.getLoopbackAddress(), port));
    }
}
