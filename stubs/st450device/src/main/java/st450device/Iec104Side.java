// Stands in for the ST450 controller's IEC-104 side (upstream j60870 Server on 127.0.0.1):
// answers C_IC_NA_1 with the station common address (general interrogation: 16 single points),
// and PRIVATE_139 requests (3 bytes + ST450 request) with PRIVATE_139 replies (3 zero bytes + ST450 reply).
package st450device;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;

import org.openmuc.j60870.ASdu;
import org.openmuc.j60870.ASduType;
import org.openmuc.j60870.CauseOfTransmission;
import org.openmuc.j60870.Connection;
import org.openmuc.j60870.ConnectionEventListener;
import org.openmuc.j60870.Server;
import org.openmuc.j60870.ServerEventListener;
import org.openmuc.j60870.ie.IeSinglePointWithQuality;
import org.openmuc.j60870.ie.InformationObject;

class Iec104Side implements ServerEventListener {

    static final int POINTS = 16;

    private final ST450Device device;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private Server server;
    private ServerSocket serverSocket;
    private int port;

    Iec104Side(ST450Device device) {
        this.device = device;
    }

    int getPort() {
        return port;
    }

    synchronized void start(int p) throws IOException {
        running = true;
        // the factory keeps the socket so that the bound port is known when p is 0
        ServerSocketFactory factory = new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                return createServerSocket(port, 50, null);
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                return createServerSocket(port, backlog, null);
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws IOException {
                serverSocket = new GatedServerSocket(port, backlog, addr);
                return serverSocket;
            }
        };
        server = Server.builder().setBindAddr(InetAddress.getByName("127.0.0.1")).setPort(p)
                .setSocketFactory(factory).build();
        server.start(this);
        port = serverSocket.getLocalPort();
    }

    synchronized void stop() {
        running = false;
        close();
    }

    private void close() {
        if (server != null) {
            server.stop();
            server = null;
        }
        for (Connection c : connections) {
            c.close();
        }
        connections.clear();
    }

    /** Restart of the controller: drop every connection, refuse new ones for ms, then listen again. */
    void reboot(long ms) {
        synchronized (this) {
            if (!running) {
                return;
            }
            close();
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (running && server == null) {
                try {
                    start(port);
                } catch (IOException e) {
                    System.err.println("IEC-104: cannot listen again on " + port + ": " + e);
                }
            }
        }
    }

    @Override
    public void connectionIndication(Connection connection) {
        connections.add(connection);
        setListener(connection);
        // upstream's Connection starts reading in its constructor, before this call: an ASDU read
        // before the listener is set would be lost, so its socket reads nothing until now
        GatedSocket socket = GatedSocket.OPENING.get();
        if (socket != null) {
            GatedSocket.OPENING.remove();
            socket.gate.countDown();
        }
    }

    private void setListener(Connection connection) {
        connection.setConnectionListener(new ConnectionEventListener() {
            @Override
            public void newASdu(ASdu asdu) {
                try {
                    received(connection, asdu);
                } catch (IOException e) {
                    System.err.println("IEC-104: send failed: " + e);
                }
            }

            @Override
            public void connectionClosed(IOException cause) {
                connections.remove(connection);
            }

            @Override
            public void dataTransferStateChanged(boolean stopped) {
            }
        });
    }

    @Override
    public void serverStoppedListeningIndication(IOException e) {
    }

    @Override
    public void connectionAttemptFailed(IOException e) {
    }

    private void received(Connection c, ASdu asdu) throws IOException {
        // The common address of the request is never checked, and every answer carries this
        // station's address. An IEC 60870-5-104 station instead mirrors an ASDU for an unknown
        // common address with the negative flag and cause 46.
        int ca = device.getCommonAddress();
        int oa = Math.max(0, asdu.getOriginatorAddress());
        CauseOfTransmission cot = asdu.getCauseOfTransmission();
        // ASDUs of any other type, and PRIVATE_139 without cause REQUEST, get no answer at all.
        // The IEC 60870-5-104 standard has a station mirror an unknown type with the negative flag
        // and cause 44.
        if (asdu.getTypeIdentification() == ASduType.C_IC_NA_1) {
            // A C_IC_NA_1 whose cause is neither activation nor deactivation is echoed with that
            // same cause and no negative flag. The standard rejects it with the negative flag and
            // cause 45.
            CauseOfTransmission con = cot == CauseOfTransmission.ACTIVATION ? CauseOfTransmission.ACTIVATION_CON
                    : cot == CauseOfTransmission.DEACTIVATION ? CauseOfTransmission.DEACTIVATION_CON : cot;
            c.send(new ASdu(ASduType.C_IC_NA_1, false, con, false, false, oa, ca, asdu.getInformationObjects()));
            if (cot == CauseOfTransmission.ACTIVATION) {
                int bits = device.tsBits();
                InformationObject[] points = new InformationObject[POINTS];
                for (int i = 0; i < POINTS; i++) {
                    points[i] = new InformationObject(i + 1,
                            new IeSinglePointWithQuality((bits >> i & 1) != 0, false, false, false, false));
                }
                c.send(new ASdu(ASduType.M_SP_NA_1, false, CauseOfTransmission.INTERROGATED_BY_STATION, false, false,
                        oa, ca, points));
                c.send(new ASdu(ASduType.C_IC_NA_1, false, CauseOfTransmission.ACTIVATION_TERMINATION, false, false,
                        oa, ca, asdu.getInformationObjects()));
            }
        } else if (asdu.getTypeIdentification() == ASduType.PRIVATE_139 && cot == CauseOfTransmission.REQUEST) {
            byte[] p = asdu.getPrivateInformation();
            byte[] reply = p == null || p.length <= 3 ? null : device.handle(p, 3, p.length - 3);
            if (reply != null) {
                byte[] out = new byte[3 + reply.length];
                System.arraycopy(reply, 0, out, 3, reply.length);
                c.send(new ASdu(ASduType.PRIVATE_139, false, 1, CauseOfTransmission.REQUEST, false, false, oa, ca, out));
            }
        }
    }

    private static class GatedServerSocket extends ServerSocket {
        GatedServerSocket(int port, int backlog, InetAddress addr) throws IOException {
            super(port, backlog, addr);
        }

        @Override
        public Socket accept() throws IOException {
            Socket s = new GatedSocket();
            implAccept(s);
            return s;
        }
    }

    /** A socket whose input waits for the gate; the thread that builds the Connection marks it in OPENING. */
    private static class GatedSocket extends Socket {
        static final ThreadLocal<GatedSocket> OPENING = new ThreadLocal<>();
        final CountDownLatch gate = new CountDownLatch(1);
        private InputStream in;

        @Override
        public OutputStream getOutputStream() throws IOException {
            OPENING.set(this);
            return super.getOutputStream();
        }

        @Override
        public synchronized InputStream getInputStream() throws IOException {
            if (in == null) {
                in = new FilterInputStream(super.getInputStream()) {
                    @Override
                    public int read() throws IOException {
                        await();
                        return super.read();
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        await();
                        return super.read(b, off, len);
                    }
                };
            }
            return in;
        }

        private void await() throws IOException {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }
}
