/*
 * Keeps one TCP socket to a configuration module and exchanges request and response packets over
 * it. connect replaces any existing socket. _dialog builds a packet from Arguments, drains unread
 * input, sends the packet, then reads the reply until the available byte count stops growing.
 * Failures on the stream close the socket, and listeners hear only actual changes of connected
 * state. reboot runs TcpRebooter on a SwingWorker behind a waiter dialog; the worker writes its
 * outcome to the shared rebooted field, which reboot returns after the dialog is hidden.
 */
package st61850.explorer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import st.utils.common.STUtilities;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STNotRespondedException;
import st.utils.protocol.STPacketFormatException;

import st61850.gui.WaiterDialog;
import st61850.protocol.Arguments;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.STConfigIEC61850;
import st61850.utils.IRebooter;
import st61850.utils.ST61850Utils;

public class IEC61850Tcp implements IRebooter {

    /**
     * Milliseconds used for the connect timeout, the socket read timeout, the reply wait in read
     * and the post-reboot probe window.
     */
    private static final int CONNECT_WAIT_TIMEOUT = 4_000;

    private static final Logger log = Logger.getLogger(IEC61850Tcp.class);

    private String address;
    private int port;
    private Socket socket;
    /**
     * Outcome code written by TcpRebooter on the worker thread and returned by reboot.
     */
    private int rebooted;
    /**
     * Carries reboot's argument into the worker, which turns it into the 1 or 0 of the reboot
     * request.
     */
    private boolean writeToMemory;

    /**
     * Null whenever no listener is registered.
     */
    private Vector<IEC61850TcpListener> listeners;
    private boolean connected = false;

    public IEC61850Tcp() {
        address = "localhost";
        port = 5001;
        writeToMemory = false;
    }

    /**
     * The stored flag is updated only while listeners exist, so an event goes out only when the
     * new state differs from the last one reported; for example, true is sent only if the previous
     * event was false.
     */
    private void fireStateChanged(boolean connected) {
        if (listeners != null && connected != this.connected) {
            this.connected = connected;
            for (IEC61850TcpListener listener : listeners) {
                listener.stateChanged(connected);
            }
        }
    }

    public void addIEC61850TcpListener(IEC61850TcpListener l) {
        if (listeners == null) {
            listeners = new Vector<>();
        }
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public void removeIEC61850TcpListener(IEC61850TcpListener l) {
        if (listeners != null && listeners.contains(l)) {
            listeners.removeElement(l);
            // Setting the empty vector back to null also stops fireStateChanged from tracking
            // state.
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isReady() {
        // A socket whose connect threw stays assigned but is unconnected, so it fails this test.
        return (socket != null) && socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown() && !socket.isOutputShutdown();
    }

    public void connect(String address, int port) throws IOException, ConnectException {
        this.address = address;
        this.port = port;
        connect();
    }

    private void connect() throws IOException, ConnectException {
        // Any previous socket is closed first, so listeners see false before the new true.
        disconnect();
        socket = new Socket();
        // Read timeout: a blocking read on this socket gives up after the same 4 s.
        socket.setSoTimeout(CONNECT_WAIT_TIMEOUT);
        SocketAddress sockaddr = new InetSocketAddress(address, port);
        socket.connect(sockaddr, CONNECT_WAIT_TIMEOUT);
        fireStateChanged(true);
    }

    private void reconnect() throws IOException, ConnectException {
        log.debug("reconnect to " + address + ":" + port + ", socket=" + socket);
        connect();
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
                log.warn(ex);
            }
            socket = null;
            fireStateChanged(false);
        }
    }

    /**
     * Wraps _dialog so callers get null on any failure; an STNotRespondedException is also
     * reported through displayError.
     */
    public STConfigIEC61850 dialog(Arguments args) {
        try {
            return _dialog(args);
        } catch (IOException ex) {
        } catch (STNotRespondedException ex) {
            ST61850Utils.displayError(log, ex);
        }
        return null;
    }

    private boolean send(ByteBuffer packet) {
        try {
            InputStream in = socket.getInputStream();
            long av;
            // Discards bytes left from earlier exchanges so that read cannot take them for the
            // reply to this packet.
            while ((av = in.available()) > 0) {
                in.skip(av);
            }
        } catch (Exception ex) {
            ST61850Utils.displayError(log, ex);
            disconnect();
            return false;
        }

        try {
            OutputStream out = socket.getOutputStream();
            // Sends the entire backing array regardless of the buffer's position and limit.
            out.write(packet.array());
            out.flush();
        } catch (Exception ex) {
            ST61850Utils.displayError(log, ex);
            disconnect();
            return false;
        }
        return true;
    }

    public STConfigIEC61850 _dialog(Arguments args) throws STNotRespondedException, IOException {
        ByteBuffer buffer = STConfigIEC61850.createPacket(args);
        log.debug("Send: " + args + ", " + STUtilities.byteBufferToString(buffer));
        if (send(buffer)) {
            // Format and command errors are shown and yield null while the link is kept; stream
            // errors and silence drop the connection and are rethrown.
            try {
                return read();
            } catch (STPacketFormatException ex) {
                ST61850Utils.displayError(log, ex);
            } catch (STCommandErrorException ex) {
                ST61850Utils.displayError(log, ex);
            } catch (IOException ex) {
                ST61850Utils.displayError(log, ex);
                disconnect();
                throw ex;
            } catch (STNotRespondedException ex) {
                disconnect();
                throw ex;
            }
        }
        return null;
    }

    private STConfigIEC61850 read() throws IOException, STPacketFormatException, STCommandErrorException, STNotRespondedException {
        InputStream in = socket.getInputStream();
        // Polls every 20 ms until two consecutive counts match. With counts 0, 10, 10 the loop
        // stops at the third poll with av1 = 10. While nothing arrives, av1 stays -1, so the loop
        // runs until the timeout and the not-responded exception follows.
        long timeout = System.currentTimeMillis() + CONNECT_WAIT_TIMEOUT;
        long av = -1, av1 = -1;
        while (System.currentTimeMillis() < timeout) {
            av = in.available();
            if (av == av1) {
                break;
            } else if (av > 0) {
                av1 = av;
            }
            STUtilities.sleep(20);
        }

        if (av1 > 0) {
            // Re-reads the count in case more bytes came after the last poll, then reads them in a
            // single call.
            av1 = in.available();
            byte[] data = new byte[(int) av1];
            in.read(data);
            return new STConfigIEC61850(ByteBuffer.wrap(data));
        }
        throw new STNotRespondedException("Модуль не ответил на запрос.");
    }

    @Override
    public int reboot(boolean writeToMemory) {
        rebooted = REBOOT_FAILED;
        this.writeToMemory = writeToMemory;
        TcpRebooter rebooter = new TcpRebooter();
        WaiterDialog waiter = new WaiterDialog("Перезагрузка модуля, пожалуйста подождите...");
        // Hides the waiter when the worker reaches DONE, which ends the wait at the setVisible
        // call below.
        class SwingWorkerCompletionWaiter implements PropertyChangeListener {

            @Override
            public void propertyChange(PropertyChangeEvent pevent) {
                if ("state".equals(pevent.getPropertyName()) && SwingWorker.StateValue.DONE == pevent.getNewValue()) {
                    waiter.setVisible(false);
                }
            }
        }
        SwingWorkerCompletionWaiter sw;
        rebooter.addPropertyChangeListener(sw = new SwingWorkerCompletionWaiter());
        rebooter.execute();
        waiter.setVisible(true);
        // Once the waiter is hidden on completion, the listener is removed and the result is read
        // from rebooted.
        rebooter.removePropertyChangeListener(sw);

        rebooter.cancel(true);
        rebooter = null;
        System.gc();
        log.info("Rebooter returned " + rebooted);
        return rebooted;
    }

    /**
     * Runs the reboot sequence off the event thread. It moves rebooted from REBOOT_FAILED to
     * REBOOT_RECONNECT_FAILED to REBOOT_SUCCESS as each stage passes.
     */
    class TcpRebooter extends SwingWorker<Integer, Object> {

        @Override
        protected Integer doInBackground() throws Exception {
            //send reboot request
            Arguments args = new Arguments(2, Subcodes61850.SUBCODE_REBOOT, writeToMemory ? 1 : 0);
            rebooted = REBOOT_FAILED;
            log.info("Rebooting with args: " + args);
            STConfigIEC61850 packet = dialog(args);
            // No reply to the reboot request ends the attempt as REBOOT_FAILED.
            if (packet == null) {
                setProgress(100);
                return rebooted;
            }
            log.warn("Module responded for reboot command!");

            //then disconnect and wait for reconnect
            disconnect();

            log.info("Reconnecting...");
            rebooted = REBOOT_RECONNECT_FAILED;
            // Gives the module 2 s before the first reconnect, then retries for up to 20 s with
            // 100 ms pauses; each attempt can itself block for up to the 4 s connect timeout.
            STUtilities.sleep(2000);
            long tm = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < tm) {
                try {
                    reconnect();
                    log.debug("Reconnected to " + address + ": " + (tm - System.currentTimeMillis()));
                    break;
                } catch (Exception eo) {
                    log.warn(eo);
                    log.debug("Try to connect to " + address + ": " + (tm - System.currentTimeMillis()));
                }
                STUtilities.sleep(100);
            }
            // A live socket alone is not success: the module must also answer a serial-number read
            // within 4 s, polled every 250 ms.
            if (isReady()) {
                log.info("Module reconnected and ready to work!");
                tm = System.currentTimeMillis() + CONNECT_WAIT_TIMEOUT;
                args = new Arguments(2, Subcodes61850.SUBCODE_READ_SERIAL, 0);
                while (tm > System.currentTimeMillis()) {
                    if (dialog(args) != null) {
                        log.info("Module responded for request!");
                        rebooted = REBOOT_SUCCESS;
                        break;
                    }
                    log.debug("Wait for responce: " + (tm - System.currentTimeMillis()));
                    STUtilities.sleep(250);
                }
            }
            setProgress(100);
            return rebooted;
        }
    }
}
