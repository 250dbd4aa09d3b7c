/*
 * Talks to one device over UDP: open() creates a socket with a 2-second receive timeout and
 * resolves the configured host, send() transmits a buffer to that host and port, and
 * dialog(ByteBuffer) or receive() return the reply as a little-endian buffer. dialog(ByteBuffer)
 * closes the socket after a reply, so the next send reopens it, and close() clears the socket and
 * address so open() starts fresh. A listener, if set, is told true on each new socket and false on
 * close(true). The static fill61850Data and packData write a command header and its
 * subcode-specific arguments into a caller-supplied buffer, while subclasses implement the typed
 * dialog and reboot.
 */
package st61850.protocol;

import java.awt.Window;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STHeaderFormatException;
import st.utils.protocol.STNotRespondedException;
import st.utils.protocol.STPacketFormatException;

import st61850.explorer.IEC61850TcpListener;
import st61850.protocol.data.DsImpArgs;
import st61850.protocol.data.GoPubArgs;
import st61850.protocol.data.GoSubArgs;
import st61850.protocol.data.GoSubRecArgs;
import st61850.protocol.data.PrpConfig;
import st61850.protocol.data.ReportArgs;
import st61850.protocol.data.STConfigIEC61850;
import st61850.utils.Device61850;
import st61850.utils.ST61850Utils;

public abstract class Processor61850 {

    private static final Logger logger = Logger.getLogger(Processor61850.class);
    /**
     * Created by open() and set to null by close(); dialog(ByteBuffer) closes it without clearing
     * it, which open() detects through isClosed().
     */
    private DatagramSocket udpSocket;
    private final int IP_PORT;
    /**
     * Resolved from ipAddressString each time open() builds a new socket; null before that and
     * after close().
     */
    private InetAddress ipAddress;
    private final String ipAddressString;
    private final Device61850 device;
    /**
     * Optional; when null, open and close make no state notifications.
     */
    private IEC61850TcpListener listener;

    public Processor61850(Device61850 device, String ipAddressString, int port) {
        IP_PORT = port;
        this.device = device;
        this.ipAddressString = ipAddressString;
    }

    public void setListener(IEC61850TcpListener listener) {
        this.listener = listener;
    }

    public Object getDevice() {
        return device;
    }

    public DatagramSocket getUdpSocket() {
        return udpSocket;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    /**
     * Sends data, then waits for the first non-empty datagram from any sender. Each receive waits
     * up to the socket timeout (2000 ms after open()), and a timeout ends the call with
     * STNotRespondedException instead of retrying, so the 12-second loop bound only matters while
     * empty datagrams keep arriving, in which case null is returned.
     */
    public ByteBuffer dialog(ByteBuffer data) throws IOException, STNotRespondedException {
        // 8000 bytes caps the reply size; DatagramSocket.receive discards anything beyond the
        // buffer length.
        byte[] receiveData = new byte[8000];

        send(data);

        long sttime = System.currentTimeMillis();
        long timeout = sttime + 12000;
        while (System.currentTimeMillis() < timeout) {
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

            try {
                udpSocket.receive(receivePacket);

                if (receivePacket.getLength() <= 0) {
                    continue;
                }
                // Copies only the received length, so a 40-byte reply gives a 40-byte buffer
                // rather than an 8000-byte one.
                byte[] bb = new byte[receivePacket.getLength()];
                System.arraycopy(receivePacket.getData(), 0, bb, 0, receivePacket.getLength());
                ByteBuffer replay = ByteBuffer.wrap(bb);
                replay.order(ByteOrder.LITTLE_ENDIAN);
                // Closing here makes the next send() build a new socket through open(), which also
                // notifies the listener again.
                udpSocket.disconnect();
                udpSocket.close();
                return replay;
            } catch (SocketTimeoutException e) {
                // We didn't get anything
                throw new STNotRespondedException();
            }
        }
        return null;
    }

    /**
     * Subclasses perform a read and/or write exchange described by arg and return the resulting
     * configuration.
     */
    public abstract STConfigIEC61850 dialog(boolean read, boolean write, Arguments arg)
            throws
            STNotRespondedException, IOException, STCommandErrorException, STHeaderFormatException,
            STPacketFormatException;

    public abstract int reboot(Window wndn);

    /**
     * Errors while disconnecting or closing are ignored so the fields are cleared in every case;
     * fire chooses whether the listener hears stateChanged(false).
     */
    public void close(boolean fire) {
        try {
            if ((udpSocket != null)) {
                udpSocket.disconnect();
                udpSocket.close();
            }
        } catch (Exception e) {
        }
        udpSocket = null;
        ipAddress = null;
         if (fire && listener != null) {
            listener.stateChanged(false);
         }
    }

    public void close() {
        close(true);
    }

    /**
     * Does nothing while an open socket exists, so the call from every send() costs little. A new
     * socket gets an ephemeral local port, no broadcast and a 2000 ms receive timeout, and the
     * host name is resolved again; if it does not resolve, UnknownHostException is thrown after
     * the socket is already assigned.
     */
    public void open() throws
            SocketException, UnknownHostException {
        if (udpSocket == null || udpSocket.isClosed()) {
            udpSocket = new DatagramSocket();
            udpSocket.setBroadcast(false);
            udpSocket.setSoTimeout(2000);
            ipAddress = InetAddress.getByName(ipAddressString);
            if (listener != null) {
                listener.stateChanged(true);
            }

        }
    }

    public void send(ByteBuffer data) throws
            IOException {
        open();
        data.position(0);
        // The whole backing array is sent regardless of position or limit, so the buffer must be
        // sized to the exact packet; a 256-byte buffer holding 20 written bytes sends 256 bytes.
        // array() needs an array-backed, writable buffer.
        byte[] ar = data.array();
        DatagramPacket sendPacket = new DatagramPacket(ar, ar.length, ipAddress, IP_PORT);
        sendPacket.setData(ar);
        udpSocket.send(sendPacket);
    }

    /**
     * Discards pending datagrams and returns how many were read. The loop ends on the first 100 ms
     * gap, because the timeout exception is caught outside the loop, or after 10 seconds of steady
     * traffic; three queued replies followed by silence return 3 after about 100 ms. If no socket
     * is open the failure is swallowed and 0 is returned.
     */
    public int purge() {
        int count = 0;
        int oldTimeout = -1;
        try {
            // Only the count matters, so datagrams longer than 200 bytes are truncated without
            // effect.
            byte[] receiveData = new byte[200];
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            long timeout = System.currentTimeMillis() + 10000;
            // This lowers the socket timeout to 100 ms while purging; the previous timeout is put
            // back afterwards, so later dialog() and receive() calls keep their normal wait.
            oldTimeout = udpSocket.getSoTimeout();
            udpSocket.setSoTimeout(100);
            while (System.currentTimeMillis() < timeout) {
                udpSocket.receive(receivePacket);
                count++;
            }
        } catch (Exception e) {
        }
        try {
            // oldTimeout stays -1 when the failure came before it was read, as with a null socket,
            // so nothing is restored then.
            if (oldTimeout >= 0) {
                udpSocket.setSoTimeout(oldTimeout);
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Waits once for a datagram without sending, using the socket's current timeout, and leaves
     * the socket open, unlike dialog(ByteBuffer). An empty datagram yields null. The socket must
     * already be open, since this method does not call open().
     */
    public ByteBuffer receive() throws
            IOException, STNotRespondedException {
        byte[] receiveData = new byte[8000];

        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

        long tm = System.currentTimeMillis();
        try {
            udpSocket.receive(receivePacket);

            if (receivePacket.getLength() <= 0) {
                return null;
            }
            byte[] bb = new byte[receivePacket.getLength()];
            System.arraycopy(receivePacket.getData(), 0, bb, 0, receivePacket.getLength());
            ByteBuffer replay = ByteBuffer.wrap(bb);
            replay.order(ByteOrder.LITTLE_ENDIAN);
            return replay;
        } catch (SocketTimeoutException e) {
            // The message reports whole elapsed seconds, e.g. 2 after a 2000 ms timeout.
            throw new STNotRespondedException("Устройство не отвечает \u043f\u043ec\u043b\u0435 "
                    + ((System.currentTimeMillis() - tm) / 1000) + " сек. ожидания.");
        }

    }

    /**
     * Writes a three-byte header (subcode, option and the shared value from Arguments.getNumber())
     * at the buffer's current position, then the arguments. With read false only SUBCODE_DS_CREATE
     * serializes its arguments, each cast to String, and every other subcode writes the header
     * alone; with read true all encoding goes through packData. The same buffer is returned,
     * positioned after the last byte written.
     */
    public static ByteBuffer fill61850Data(boolean read, ByteBuffer packet, Arguments arg) {

        if (!read) {
            packet.put((byte) NumberUtils.ubyte(arg.getSubcode().getSubcode()));
            packet.put((byte) NumberUtils.ubyte(arg.getOption()));
            packet.put((byte) NumberUtils.ubyte(Arguments.getNumber()));
            Object[] obj = arg.getArgs();
            if (obj != null) {
                switch (arg.getSubcode()) {
                    case SUBCODE_DS_CREATE:
                        for (Object obj1 : obj) {
                            ST61850Utils.putString(packet, (String) obj1);
                        }
                        break;
                    default:
                        break;
                }
            }

        } else {
            packet.put((byte) NumberUtils.ubyte(arg.getSubcode().getSubcode()));
            packet.put((byte) NumberUtils.ubyte(arg.getOption()));
            packet.put((byte) NumberUtils.ubyte(Arguments.getNumber()));
            Object[] obj = arg.getArgs();
            packData(packet, arg, obj);
        }

        return packet;
    }

    /**
     * Appends the arguments for arg's subcode; a null obj writes nothing. Multi-byte values follow
     * the byte order the caller set on the buffer. A wrong element type or too few elements raises
     * ClassCastException or ArrayIndexOutOfBoundsException, and a full buffer raises
     * BufferOverflowException, leaving the earlier bytes written.
     */
    public static void packData(ByteBuffer packet, Arguments arg, Object... obj) {
        if (obj != null) {
            switch (arg.getSubcode()) {
                case SUBCODE_DS_CREATE:
                case SUBCODE_DS_ADD_VAR:
                case SUBCODE_DS_REPLACE: {
                    DsImpArgs ra = (DsImpArgs) obj[0];
                    ST61850Utils.putString(packet, ra.getDataSetName());
                    for (int i = 0; i < ra.getVarsCount(); i++) {
                        // Each variable is a byte 6, the attribute type's ordinal as one byte,
                        // then the variable name.
                        packet.put((byte) 6);
                        packet.put((byte) NumberUtils.ubyte(ra.getDataAttributeType(i).ordinal()));
                        ST61850Utils.putString(packet, ra.getVarName(i));
                    }

                    break;
                }
                case SUBCODE_TU: {
                    // A four-byte int from the first element, then only the low byte of the
                    // second.
                    packet.putInt((Integer) obj[0]);
                    packet.put(((Integer) obj[1]).byteValue());
                    break;
                }

                case SUBCODE_SET_PRP: {
                    PrpConfig prp = (PrpConfig) obj[0];
                    prp.pack(packet);
                    break;
                }
                case SUBCODE_MEMORY_PACK: {
                    break;
                }
                case SUBCODE_DS_DELETE: {
                    for (Object obj1 : obj) {
                        // Stops at the first non-String, so any Strings after it are not written.
                        if (!(obj1 instanceof String)) {
                            break;
                        }
                        ST61850Utils.putString(packet, (String) obj1);
                    }
                    break;
                }
                case SUBCODE_RP_REPLACE:
                case SUBCODE_RP_CREATE: {
                    ReportArgs ra = (ReportArgs) obj[0];
                    ST61850Utils.putString(packet, ra.getReportName());
                    ST61850Utils.putString(packet, ra.getDatasetName());
                    // Each one-byte field is preceded by 6 and each short by 7, the same prefixes
                    // the GOOSE cases below use.
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getReportType()));
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getVersion()));
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getTriggers()));
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getOptions()));
                    packet.put((byte) 7);
                    packet.putShort((short) NumberUtils.ushort(ra.getBufTm()));
                    packet.put((byte) 7);
                    packet.putShort((short) NumberUtils.ushort(ra.getIntgPd()));
                    break;
                }
                case SUBCODE_GS_REPLACE:
                case SUBCODE_GS_CREATE: {
                    GoPubArgs ra = (GoPubArgs) obj[0];
                    ST61850Utils.putString(packet, ra.getGooseName());
                    ST61850Utils.putString(packet, ra.getDatasetName());
                    ST61850Utils.putString(packet, ra.getAppIdString());
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getVersion()));
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getVlanPriority()));
                    packet.put((byte) 7);
                    packet.putShort((short) NumberUtils.ushort(ra.getVlanId()));
                    packet.put((byte) 7);
                    packet.putShort((short) NumberUtils.ushort(ra.getAppId()));
                    packet.put((byte) 14);

                    // One byte per element follows the 14, so the field length comes from the
                    // array; a six-element array adds six bytes.
                    int []mac = ra.getDestMac();
                    for(int i = 0; i < mac.length; i ++){
                        packet.put((byte) NumberUtils.ubyte(mac [i]));
                    }
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getEthernetNumber()));
                    packet.put((byte) 7);
                    packet.putShort((short) NumberUtils.ushort(ra.getT1()));
                    packet.put((byte) 7);
                    packet.putShort((short) NumberUtils.ushort(ra.getT2()));
                    packet.put((byte) 6);
                    packet.put((byte) NumberUtils.ubyte(ra.getN()));
                    break;
                }
                case SUBCODE_GS_SUB_CREATE:
                case SUBCODE_GS_SUB_REPLACE:
                    {
                            GoSubArgs ra = (GoSubArgs) obj[0];
                            ST61850Utils.putString(packet, ra.getGooseName());
                            ST61850Utils.putString(packet, ra.getDatasetName());
                            packet.put((byte) 7);
                            packet.putShort((short) NumberUtils.ushort(ra.getAppId()));
                            packet.put((byte) 6);
                            packet.put((byte) NumberUtils.ubyte(ra.getEthernetNumber()));
                        break;
                    }
                case SUBC_ADDR_GOSUB_CFG:{
                        GoSubRecArgs ra = (GoSubRecArgs) obj[0];
                        ST61850Utils.putString(packet, ra.getGooseName());
                        ST61850Utils.putString(packet, ra.getRecord());
                        break;
                    }
                case SUBC_REMR_GOSUB_CFG: {
                    GoSubRecArgs ra = (GoSubRecArgs) obj[0];
                    ST61850Utils.putString(packet, ra.getGooseName());
                    ST61850Utils.putString(packet, ra.getRecord());
                    break;
                }
                case SUBCODE_DELETE_CONF: {
                    // The first element goes as one byte, the second as a string.
                    packet.put((byte) NumberUtils.ubyte((Integer) obj[0]));
                    ST61850Utils.putString(packet, (String) obj[1]);
                    break;
                }
                case SUBCODE_MEMORY_READ: {
                    // One byte from the first element, then a 16-bit value from the second.
                    packet.put((byte) NumberUtils.ubyte((Integer) obj[0]));
                    packet.putShort((short) NumberUtils.ushort((Integer) obj[1]));
                    break;
                }
                case SUBCODE_MEMORY_WRITE: {
                    int i = 0;
                    packet.put((byte) NumberUtils.ubyte((Integer) obj[i++]));
                    packet.putShort((short) NumberUtils.ushort((Integer) obj[i++]));
                    // After the byte and short, every byte[] element is appended in order;
                    // elements of other types are skipped.
                    for (; i < obj.length ; i ++){
                        if(obj [i] instanceof byte[]){
                            packet.put((byte[]) obj [i]);
                        }
                    }
                    break;
                }
                case SUBCODE_READ_GOSUB_CFG:
                    // With fewer than two elements nothing follows the header.
                    if(obj.length >= 2){
                        int i = 0;
                        ST61850Utils.putString(packet, (String)obj [i ++]);
                        packet.put((byte) NumberUtils.ubyte((Integer)obj [i ++]));
                    }
                    break;
                default:
                    // Any other subcode writes every element as a string, so a non-String element
                    // causes ClassCastException.
                    for (Object obj1 : obj) {
                        ST61850Utils.putString(packet, (String) obj1);
                    }
            }
        }
    }

}
