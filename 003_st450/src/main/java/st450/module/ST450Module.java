/*
 * Holds the client-side state of one device that is reached over UDP, over an IEC link or over a
 * serial port, and keeps the latest configuration blocks that device reported. connect() opens the
 * transport that the chosen constructor fixed: a broadcast UDP socket with a 2 s receive timeout,
 * only a resolved address for IEC, or a new Comm for serial. disconnect() releases that transport,
 * and both methods then notify listeners with a state event. Each packet passed to
 * setPacket(ST450Packet) records its header time and status, routes its payload by runtime type
 * into the passport or a per-interface config field, and then fires one data-changed event. Status
 * and capability queries read the last packet and the passport, and fall back to fixed defaults
 * until these arrive.
 */
package st450.module;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

import jssc.SerialPortException;

import st.model.ST450Model;

import st450.comm.Comm;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;
import st450.protocol.data.GWConfig;
import st450.protocol.data.Iec101Config;
import st450.protocol.data.Iec104Config;
import st450.protocol.data.ModuleState;
import st450.protocol.data.NetConfig;
import st450.protocol.data.Passport;
import st450.protocol.data.TSConfig;
import st450.protocol.data.TuAutoConfig;

import st61850.utils.Device61850;

@SuppressWarnings("JavaDoc")
public class ST450Module extends Device61850 {

    /**
     * Capability bits tested against the passport option word by the static has* helpers; for
     * example, options 0x0005 report TU and temperature but not TS.
     */
    public static final int TU_OPT = 0x0001;
    public static final int TS_OPT = 0x0002;
    public static final int TEMPERATURE_OPT = 0x0004;
    public static final int WORK_TEST_OPT = 0x0008;

    public static final int IEC101_SUPPORT = 0x0010;
    public static final int IEC104_SUPPORT = 0x0020;

    public static final int IEC101_CONFIG = 0x0040;
    public static final int IEC104_CONFIG = 0x0080;

    public static final int GW_SUPPORT = 0x0100;
    public static final int TU_DRIVE_BY_TC = 0x0200;

    public static final int LOGICAL_BLOCK = 0x0400;
    public static final int TC_TIME_BY_STO = 0x0800;
    public static final int UART_EXISTS = 0x1000;
    public static final int CPUID_EXISTS = 0x2000;

    /**
     * Transport kinds returned by getModuleType, fixed by whichever constructor ran.
     */
    public static final int MODULE_UDP = 1;
    public static final int MODULE_RS485 = 2;
    public static final int MODULE_IEC = 4;
    /**
     * Twelve-element buffer, replaced as a whole by setCpuid when a passport packet arrives.
     */
    private int[] cpuid = new int[12];
    /**
     * The A fields take configs whose reply interface number is 1, and the B fields take configs
     * with any other number, including 0 or -1.
     */
    private NetConfig netConfigA;
    private Iec104Config iec104ConfigA;
    private Iec101Config iec101ConfigA;

    private NetConfig netConfigB;
    private Iec104Config iec104ConfigB;
    private Iec101Config iec101ConfigB;

    private TSConfig tsConfig;
    private GWConfig gwConfig;
    private Passport passport;
    private TuAutoConfig tuAutoConfig;

    /**
     * The socket is opened only in non-IEC network mode, while the address is resolved from
     * ipAddressRecv in both network modes and is set back to null by disconnect.
     */
    private DatagramSocket udpSocket = null;
    private InetAddress ipAddress = null;
    private final String ipAddressRecv;
    private final int port;
    /**
     * True for the network constructor (UDP or IEC) and false for the serial one; it selects the
     * branch taken in connect, disconnect and isConnected.
     */
    private final boolean tcp;
    /**
     * addModuleListener keeps this list free of duplicates, and events reach listeners in the
     * order they registered.
     */
    private Vector<ST450ModuleListener> listeners = new Vector<>();
    public String hostAddress;
    private ST450Packet lastPacket;
    private int writePassword = 1442896;
    private int readPassword = 1442896;
    private Comm comm;
    private final int baudrate;
    private int iecAddress;
    /**
     * Copied from the header flag of each packet and cleared on connect and disconnect;
     * isNeedReboot answers from the software status bit of the last packet instead.
     */
    private boolean needReboot;
    private final boolean iec;
    private boolean iecConnected;
    private final int moduleType;
    private long exchangeTimeIn;
    private long exchangeTimeOut;
    /**
     * Module-side time of the last packet header, in seconds plus a separate millisecond part.
     */
    private long moduleAtLastPacketTime;
    private int moduleAtLastPacketTimeMsec;

    /**
     * Network constructor: iec selects MODULE_IEC and otherwise MODULE_UDP, and baudrate stays 0
     * because no serial port is used.
     */
    public ST450Module(String ipAddress, int port, boolean iec, ST450ModuleListener listener) {
        this.ipAddressRecv = ipAddress;
        this.baudrate = 0;
        this.port = port;
        this.tcp = true;
        this.iec = iec;
        if (iec) {
            moduleType = MODULE_IEC;
        } else {
            moduleType = MODULE_UDP;
        }
        addModuleListener(listener);
    }

    /**
     * Serial constructor: port is the COM number, so port 3 at 9600 baud gives getCommAddress
     * "COM3,9600,E".
     */
    public ST450Module(int port, int baudrate, ST450ModuleListener listener) {
        this.ipAddressRecv = null;
        this.baudrate = baudrate;
        this.port = port;
        this.tcp = false;
        this.iec = false;
        moduleType = MODULE_RS485;
        addModuleListener(listener);
    }

    public long getExchangeTimeIn() {
        return exchangeTimeIn;
    }

    public void setExchangeTimeIn(long exchangeTimeIn) {
        this.exchangeTimeIn = exchangeTimeIn;
    }

    public long getExchangeTimeOut() {
        return exchangeTimeOut;
    }

    public void setExchangeTimeOut(long exchangeTimeOut) {
        this.exchangeTimeOut = exchangeTimeOut;
    }

    public int getModuleType() {
        return moduleType;
    }

    public static boolean hasTemperature(long options) {
        return (options & TEMPERATURE_OPT) != 0;
    }

    public static boolean hasTu(long options) {
        return (options & TU_OPT) != 0;
    }

    public static boolean hasTs(long options) {
        return (options & TS_OPT) != 0;
    }

    public static boolean hasCpuIds(long options) {
        return (options & CPUID_EXISTS) != 0;
    }

    public static boolean hasUart(long options) {
        return (options & UART_EXISTS) != 0;
    }

    /**
     * True only once a passport reporting at least one gateway has arrived.
     */
    public boolean hasGw() {
        return passport == null ? false : passport.getGwNum() > 0;
    }

    public static boolean hasTestWorkSwitch(long options) {
        return (options & WORK_TEST_OPT) != 0;
    }


    /**
     * Until a passport arrives only TU_OPT is reported, so hasTu is true and every other has*
     * check is false.
     */
    public long getOptions() {
        if (passport == null) {
            return TU_OPT;
        }
        return passport.getOptions();
    }

    /**
     * With no packet yet the status is 0, so this returns false.
     */
    public boolean isNeedReboot() {
        return (getSwStatus() & ModuleState.S_SW_CFG_SET) != 0;
    }

    public int getIecAddress() {
        return iecAddress;
    }

    public void setIecAddress(int iecAddress) {
        this.iecAddress = iecAddress;
    }

    public int getWritePassword() {
        return writePassword;
    }

    public void setWritePassword(int writePassword) {
        this.writePassword = writePassword;
    }

    public int getReadPassword() {
        return readPassword;
    }

    public void setReadPassword(int readPassword) {
        this.readPassword = readPassword;
    }

    public ST450Packet getLastPacket() {
        return lastPacket;
    }

    /**
     * -1 means no packet has been received yet.
     */
    public int getInterfaceReplay() {
        if (lastPacket != null) {
            return lastPacket.getHeader().getReplayInterfaceNumber();
        }
        return -1;
    }

    public Comm getComm() {
        return comm;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getCommAddress() {
        return "COM" + port + "," + baudrate + ",E";
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
        // Reported with the NO_OP code, the same code setCpuid uses, so listeners cannot tell
        // these two changes apart by code.
        fireDataChanged(new ST450ModuleEvent(this, ST450ModuleEvent.MODULE_DATA_CHANGED, ST450OpCodes.NO_OP));
    }

    /**
     * Final because both constructors call it while the object is still being built.
     */
    public final void addModuleListener(ST450ModuleListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public final void removeModuleListener(ST450ModuleListener l) {
        if (listeners.contains(l)) {
            listeners.removeElement(l);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread; an exception thrown by one propagates
     * out of forEach and the later listeners are not called.
     */
    private void fireStateChanged(final ST450ModuleEvent event) {
        listeners.forEach((l) -> {
            l.moduleStateChanged(event);
        });
    }

    private void fireDataChanged(final ST450ModuleEvent event) {
        listeners.forEach((l) -> {
            l.moduleDataChanged(event);
        });
    }

    public DatagramSocket getUdpSocket() {
        return udpSocket;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public String getIpAddressRecv() {
        return ipAddressRecv;
    }

    public int getPort() {
        return port;
    }

    public boolean isTcp() {
        return tcp;
    }

    public boolean isIec() {
        return iec;
    }

    public boolean isIecConnected() {
        return iecConnected;
    }

    public void setIecConnected(boolean b) {
        iecConnected = b;
    }

    /**
     * UDP mode checks for an open socket, IEC mode relies on the flag set through setIecConnected,
     * and serial mode asks Comm.
     */
    public boolean isConnected() {
        if (tcp) {
            if (!iec) {
                return udpSocket != null && !udpSocket.isClosed();
            } else {
                return iecConnected;
            }
        }
        return comm != null && comm.isConnected();
    }

    @Override
    public void disconnect() {
        // The disconnect event is fired even when nothing was open.
        if (tcp) {
            if (!iec) {
                // Any exception from close is ignored so the socket reference is still
                // dropped and listeners still get the event.
                try {
                    // When the socket is already null, the resulting NullPointerException is
                    // swallowed by the same catch.
                    udpSocket.close();
                } catch (Exception e) {
                }
                udpSocket = null;
            }
            ipAddress = null;
        } else {
            if (comm != null) {
                comm.disconnect();
                comm = null;
            }
        }
        needReboot = false;
        fireStateChanged(new ST450ModuleEvent(this, ST450ModuleEvent.MODULE_DISCONNECTED));
    }

    /**
     * A failure throws before needReboot is reset and before any event, so listeners hear only of
     * connects that succeed.
     */
    public void connect() throws SocketException, UnknownHostException, SerialPortException {
        if (tcp) {
            if (!iec) {
                // An existing socket makes the call a no-op, and no second connected event is
                // fired.
                if (udpSocket != null) {
                    return;
                }
                udpSocket = new DatagramSocket();
                // Broadcast lets datagrams go to a broadcast address, and each receive gives up
                // with SocketTimeoutException after 2000 ms.
                udpSocket.setBroadcast(true);
                udpSocket.setSoTimeout(2000);
            }
            ipAddress = InetAddress.getByName(ipAddressRecv);
        } else {
            // Reconnecting serial first closes the old port, which fires a disconnected event
            // before the new connected event.
            if (comm != null) {
                disconnect();
            }
            comm = new Comm(port, baudrate);
            comm.connect();
        }
        needReboot = false;
        fireStateChanged(new ST450ModuleEvent(this, ST450ModuleEvent.MODULE_CONNECTED));
    }


    public String getAddressString() {
        return getHostAddress();
    }

    @Override
    public void setErrorMessage(String message) {
        // Not used
    }

    @Override
    public void setPacket(Object packet) {
        // Not used
    }

    public String getSerialString() {
        if (passport != null) {
            return passport.getSerial();
        }
        return null;
    }

    public int[] getCpuid() {
        return cpuid;
    }

    public void setCpuid(int[] cpuid) {
        this.cpuid = cpuid;
        fireDataChanged(new ST450ModuleEvent(this, ST450ModuleEvent.MODULE_DATA_CHANGED, ST450OpCodes.NO_OP));
    }

    public NetConfig getNetConfigA() {
        return netConfigA;
    }

    public NetConfig getNetConfigB() {
        return netConfigB;
    }

    public Iec104Config getIec104ConfigA() {
        return iec104ConfigA;
    }

    public Iec104Config getIec104ConfigB() {
        return iec104ConfigB;
    }

    public Iec101Config getIec101ConfigA() {
        return iec101ConfigA;
    }

    public Iec101Config getIec101ConfigB() {
        return iec101ConfigB;
    }

    public TSConfig getTsConfig() {
        return tsConfig;
    }

    public TuAutoConfig getTuAutoConfig() {
        return tuAutoConfig;
    }

    public GWConfig getGwConfig() {
        return gwConfig;
    }

    /**
     * These counts come from the passport and are 0 until one arrives.
     */
    public int getTuCount() {
        return passport != null ? passport.getTuNum() : 0;
    }

    public boolean isAltMode() {
        return (getSwStatus() & ModuleState.S_SW_ALT_MODE) != 0;
    }

    public int getTsCount() {
        return passport != null ? passport.getTsNum() : 0;
    }

    public int getTmCount() {
        return passport != null ? passport.getTmNum() : 0;
    }

    public int getRsCount() {
        return passport != null ? passport.getRsNum() : 0;
    }

    public int getEthCount() {
        return passport != null ? passport.getEthNum() : 0;
    }

    public Passport getPassport() {
        return passport;
    }

    @Override
    public ST450Model getModel() {
        return passport != null ? passport.getSt450model() : null;
    }

    @Override
    public ST450Packet getPacket() {
        return lastPacket;
    }

    /**
     * Flipped rather than set on each packet, so an observer that compares it with the value it
     * saw before notices a new packet even when the reported time is unchanged.
     */
    private boolean moduleAtLastPacketTimeChanged = false;
    private long moduleTotalPacketCount;

    public long getLastPacketTime() {
        return moduleAtLastPacketTime;
    }

    public int getLastPacketTimeMsec() {
        return moduleAtLastPacketTimeMsec;
    }

    public boolean isModuleAtLastPacketTimeChanged() {
        return moduleAtLastPacketTimeChanged;
    }


    public long getModuleTotalPacketCount() {
        return moduleTotalPacketCount;
    }

    /**
     * A null packet is ignored without firing an event.
     */
    public void setPacket(ST450Packet packet) {
        if (packet == null) {
            return;
        }
        lastPacket = packet;
        // The header values are recorded before the payload is dispatched, so the status getters
        // already reflect this packet inside the listener callbacks.
        needReboot = packet.getHeader().isChangedButNotRestarted();

        moduleAtLastPacketTime = packet.getHeader().getTime();
        moduleAtLastPacketTimeMsec = packet.getHeader().getMilliseconds();
        moduleAtLastPacketTimeChanged = !moduleAtLastPacketTimeChanged;
        moduleTotalPacketCount++;

        // Read before dispatch; it selects the A or B slot for network and IEC configs.
        int interfaceNumber = packet.getReplayInterfaceNumber();
        if (packet.getData() instanceof ST450PacketData) {
            ST450PacketData data = (ST450PacketData) packet.getData();
            if (data instanceof Passport) {
                // setCpuid fires its own NO_OP data event before the passport is stored, so
                // listeners still see the old passport during that first event.
                setCpuid(packet.getHeader().getCpuid());
                setPassport((Passport) data);
            } else if (data instanceof TSConfig) {
                setTsConfig((TSConfig) data);
            } else if (data instanceof GWConfig) {
                setGwConfig((GWConfig) data);
            } else if (data instanceof Iec101Config) {
                setIec101Config((Iec101Config) data, interfaceNumber);
            } else if (data instanceof Iec104Config) {
                setIec104Config((Iec104Config) data, interfaceNumber);
            } else if (data instanceof NetConfig) {
                setNetConfig((NetConfig) data, interfaceNumber);
            } else if (data instanceof TuAutoConfig) {
                setTuAutoConfig((TuAutoConfig) data);
            }
        }
        // Exactly one event per packet, carrying its opcode, even when the payload matched none of
        // the types above.
        fireDataChanged(new ST450ModuleEvent(this, ST450ModuleEvent.MODULE_DATA_CHANGED, packet.getHeader().getOpcode()));
    }

    /**
     * Both status words read 0 until the first packet arrives.
     */
    public int getHwStatus() {
        return lastPacket != null ? lastPacket.getHw() : 0;
    }

    public int getSwStatus() {
        return lastPacket != null ? lastPacket.getSw() : 0;
    }

    private void setNetConfig(NetConfig netConfig, int interfaceNumber) {
        // Interface 1 goes to A; any other number, e.g. 2 or 0, goes to B.
        if (interfaceNumber == 1) {
            netConfigA = netConfig;
        } else {
            netConfigB = netConfig;
        }
    }

    private void setIec104Config(Iec104Config iec104Config, int interfaceNumber) {
        if (interfaceNumber == 1) {
            iec104ConfigA = iec104Config;
        } else {
            iec104ConfigB = iec104Config;
        }
    }

    private void setIec101Config(Iec101Config iec101Config, int interfaceNumber) {
        if (interfaceNumber == 1) {
            iec101ConfigA = iec101Config;
        } else {
            iec101ConfigB = iec101Config;
        }
    }

    private void setTsConfig(TSConfig tsConfig) {
        this.tsConfig = tsConfig;
    }

    private void setTuAutoConfig(TuAutoConfig tuAutoConfig) {
        this.tuAutoConfig = tuAutoConfig;
    }

    private void setGwConfig(GWConfig gwConfig) {
        this.gwConfig = gwConfig;
    }

    private void setPassport(Passport passport) {
        this.passport = passport;
    }
}
