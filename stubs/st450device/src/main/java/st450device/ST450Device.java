// Stands in for the ST450 controller: the packet handler behind all three transports (UDP, IEC-104
// PRIVATE_139, RS485), with the blocks, passwords and archives a controller keeps.
// Request: 24-byte header (C2 01, length, opcode, cpuid[12], password u32, interface u16) + data.
// Reply:   32-byte header (C2 01, length, opcode, cpuid[12], interface word, error, hw, sw,
//          seconds since 2000 u32, ms u16) + data. All fields little-endian.
package st450device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ST450Device {

    public static final int DEFAULT_PASSWORD = 1442896;
    /** Passport counts. */
    public static final int TU = 4, TS = 8, TM = 1, GW = 1, RS = 2, ETH = 2;
    /** Passport options: TU 0x1, TS 0x2, TEMP 0x4, 101 0x10, 104 0x20, 101CFG 0x40, 104CFG 0x80, GW 0x100. */
    public static final int OPTIONS = 0x1F7;
    public static final String SERIAL = "4500000001-01";
    public static final String MODEL = "ST450-M2-8-4-1-R2EE";
    public static final String VERSION = "ST450 V3.5.18";
    public static final String BUILD_DATE = "11.11.2020";
    public static final byte[] CPUID = "ST450STANDIN".getBytes(StandardCharsets.US_ASCII);
    /** Records in the event archives of types 0 (TS), 1 (settings), 2 (restarts), 3 (control). */
    public static final int[] ARCHIVE_SIZES = {25, 12, 6, 3};
    public static final int HW = 0x8000;
    public static final int SW = 0x0001;

    // opcodes: the wire value is the ordinal of the configurator's opcode enum
    static final int GET_MODULE_STATUS = 3, GET_MODULE_STATISTICS = 4, GET_CHANNEL_STATISTICS = 5,
            GET_PASSPORT = 6, GET_NETCFG = 7, SET_NETCFG = 8, GET_101CFG = 9, SET_101CFG = 10, RESET = 11,
            GET_104CFG = 12, SET_104CFG = 13, GET_TSCFG = 14, SET_TSCFG = 15, SET_TIME = 16, GET_ARCHIVE = 17,
            GET_GWCFG = 18, SET_GWCFG = 19, SET_PASSWORD = 20, GET_101CFG_BRC = 21, WATCHDOG_TEST = 25,
            FACTORY_DEF = 24, CLEAR_ARC = 27, READ_RTC = 30, GET_AUTO_TU = 33, SET_AUTO_TU = 34, LAST_OPCODE = 37;
    /** Opcodes named GET_* or READ_*: they carry the read password, all others the write password. */
    private static final int[] READ_OPCODES = {1, 3, 4, 5, 6, 7, 9, 12, 14, 17, 18, 21, 26, 30, 33, 35, 37};

    static final int ERR_BAD_LENGTH = 1, ERR_BAD_OPCODE = 2, ERR_BAD_INTERFACE = 3, ERR_BAD_PASSWORD = 4,
            ERR_BAD_DATA = 6;

    private static final long EPOCH_2000_MS = 946684800000L;

    private final int rsAddress;
    private final int commonAddress;
    private final long startMs = System.currentTimeMillis();
    private final Map<Integer, byte[]> blocks = new HashMap<>();
    private final Map<Integer, byte[]> factory = new HashMap<>();
    private final int[] archiveSizes = ARCHIVE_SIZES.clone();
    private int readPassword = DEFAULT_PASSWORD;
    private int writePassword = DEFAULT_PASSWORD;
    private long clockOffsetMs;
    private int reboots = 3;
    private long silentMs = 5000;
    private volatile boolean watchdogFires = true;
    private volatile long silentUntil;
    private Runnable rebootHook;

    /**
     * @param rsAddress     IEC-101 address of RS485 channel A (also put in the IEC-101 blocks)
     * @param commonAddress IEC-104 station common address (also put in the IEC-104 blocks)
     */
    public ST450Device(int rsAddress, int commonAddress) {
        this.rsAddress = rsAddress;
        this.commonAddress = commonAddress;
        blocks.put(key(GET_NETCFG, 1), netConfig(1));
        blocks.put(key(GET_NETCFG, 2), netConfig(2));
        blocks.put(key(GET_101CFG, 1), iec101Config(5));
        blocks.put(key(GET_101CFG, 2), iec101Config(6));
        blocks.put(key(GET_104CFG, 1), iec104Config(2404));
        blocks.put(key(GET_104CFG, 2), iec104Config(2405));
        blocks.put(key(GET_TSCFG, 0), tsConfig());
        blocks.put(key(GET_GWCFG, 0), le(10).putShort((short) 2).putInt(9600).put((byte) 1).put((byte) 0)
                .put((byte) 1).put((byte) 1).array());
        blocks.put(key(GET_AUTO_TU, 0), le(3 * TU + 1).put(new byte[] {1, 2, 3, 4}).put(new byte[2 * TU])
                .put((byte) 3).array());
        factory.putAll(blocks);
    }

    public int getRsAddress() {
        return rsAddress;
    }

    public int getCommonAddress() {
        return commonAddress;
    }

    public synchronized int getReadPassword() {
        return readPassword;
    }

    public synchronized int getWritePassword() {
        return writePassword;
    }

    /** How long RESET and WATCHDOG_TEST keep the device silent (default 5000 ms). */
    public void setSilentMillis(long ms) {
        silentMs = ms;
    }

    public long getSilentMillis() {
        return silentMs;
    }

    /** false: WATCHDOG_TEST is answered (header only) and the device does not restart (default true). */
    public void setWatchdogFires(boolean fires) {
        watchdogFires = fires;
    }

    /** Run (on its own thread) when RESET or WATCHDOG_TEST makes the device "reboot". */
    public void setRebootHook(Runnable hook) {
        rebootHook = hook;
    }

    public boolean isSilent() {
        return System.currentTimeMillis() < silentUntil;
    }

    /** Single-point (TS) states, bit i = point i+1; they count up once a second. */
    public int tsBits() {
        return (int) ((System.currentTimeMillis() - startMs) / 1000) & 0xFFFF;
    }

    /**
     * Handles one request (24-byte header + data) and returns the reply (32-byte header + data),
     * or null when the device stays silent (rebooting, or not a request).
     */
    public synchronized byte[] handle(byte[] buf, int off, int len) {
        if (isSilent() || len < 24) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(buf, off, len).slice().order(ByteOrder.LITTLE_ENDIAN);
        if ((in.getShort(0) & 0xFFFF) != 0x01C2) {
            return null;
        }
        int length = Math.min(in.getShort(2) & 0xFFFF, len);
        int opcode = in.getShort(4) & 0xFFFF;
        int password = in.getInt(18);
        int iface = in.getShort(22) & 0xFFFF;
        byte[] data = length > 24 ? Arrays.copyOfRange(buf, off + 24, off + length) : new byte[0];

        if (opcode == 0 || opcode > LAST_OPCODE) {
            return reply(opcode, iface, ERR_BAD_OPCODE, null);
        }
        boolean read = Arrays.stream(READ_OPCODES).anyMatch(o -> o == opcode);
        if (password != (read ? readPassword : writePassword)) {
            return reply(opcode, iface, ERR_BAD_PASSWORD, null);
        }
        switch (opcode) {
            case GET_PASSPORT:
                return reply(opcode, iface, 0, passport());
            case GET_NETCFG:
            case GET_101CFG:
            case GET_101CFG_BRC:
            case GET_104CFG:
            case GET_TSCFG:
            case GET_GWCFG:
            case GET_AUTO_TU:
                return reply(opcode, iface, 0, blocks.get(key(opcode, iface)));
            case SET_NETCFG:
            case SET_101CFG:
            case SET_104CFG:
            case SET_TSCFG:
            case SET_GWCFG:
            case SET_AUTO_TU:
                int block = key(opcode == SET_AUTO_TU ? GET_AUTO_TU : opcode - 1, iface);
                // a block of the wrong length is refused and the stored one kept; the network
                // block is 18 bytes, or 24 with a MAC
                if (opcode == SET_NETCFG ? data.length != 18 && data.length != 24
                        : data.length != blocks.get(block).length) {
                    return reply(opcode, iface, ERR_BAD_LENGTH, null);
                }
                blocks.put(block, data);
                return reply(opcode, iface, 0, null);
            case SET_PASSWORD:
                // interface 1 = read password, 2 = write password (as the configurator's
                // createChangePasswordPacket encodes them)
                if (data.length < 4 || (iface != 1 && iface != 2)) {
                    return reply(opcode, iface, data.length < 4 ? ERR_BAD_LENGTH : ERR_BAD_INTERFACE, null);
                }
                int p = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (iface == 1) {
                    readPassword = p;
                } else {
                    writePassword = p;
                }
                return reply(opcode, iface, 0, null);
            case SET_TIME:
                if (data.length < 6) {
                    return reply(opcode, iface, ERR_BAD_LENGTH, null);
                }
                ByteBuffer t = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                long ms = (t.getInt() & 0xFFFFFFFFL) * 1000 + (t.getShort() & 0xFFFF);
                clockOffsetMs += ms - deviceTimeMs();
                return reply(opcode, iface, 0, null);
            case WATCHDOG_TEST:
                if (!watchdogFires) {
                    // the watchdog did not fire: the command is answered and the controller runs on
                    return reply(opcode, iface, 0, null);
                }
                // falls through: the watchdog restarts the controller
            case RESET:
                // the controller restarts: no reply, and nothing is answered for a while
                reboots++;
                silentUntil = System.currentTimeMillis() + silentMs;
                if (rebootHook != null) {
                    new Thread(rebootHook, "st450-reboot").start();
                }
                return null;
            case FACTORY_DEF:
                // cmd u16: 1 network, 2 IEC-104, 3 IEC-101 (channel = interface), 4 gateway,
                // 5 controller (TS and TU blocking), 6 passwords, 7 all
                if (data.length < 2) {
                    return reply(opcode, iface, ERR_BAD_LENGTH, null);
                }
                int cmd = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
                int[][] resetBlocks = {{}, {GET_NETCFG}, {GET_104CFG}, {GET_101CFG}, {GET_GWCFG}, {GET_TSCFG, GET_AUTO_TU}, {}};
                if (cmd == 0 || cmd > 7) {
                    return reply(opcode, iface, ERR_BAD_DATA, null);
                }
                if (cmd == 7) {
                    blocks.putAll(factory);
                } else {
                    for (int get : resetBlocks[cmd]) {
                        blocks.put(key(get, iface), factory.get(key(get, iface)));
                    }
                }
                if (cmd == 6 || cmd == 7) {
                    readPassword = writePassword = DEFAULT_PASSWORD;
                }
                return reply(opcode, iface, 0, null);
            case CLEAR_ARC:
                // interface 1..4 = archive type 0..3, 255 = all
                for (int i = 0; i < archiveSizes.length; i++) {
                    if (iface == 255 || iface == i + 1) {
                        archiveSizes[i] = 0;
                    }
                }
                return reply(opcode, iface, 0, null);
            case GET_MODULE_STATUS:
                return reply(opcode, iface, 0, moduleStatus());
            case GET_MODULE_STATISTICS:
                return reply(opcode, iface, 0, le(14).putShort((short) 1).putShort((short) 0).putShort((short) 1)
                        .putShort((short) 0).putShort((short) 5).putShort((short) 1).putShort((short) reboots).array());
            case GET_CHANNEL_STATISTICS:
                byte[] st = channelStatistics(iface);
                return reply(opcode, iface, st == null ? ERR_BAD_INTERFACE : 0, st);
            case READ_RTC:
                LocalDateTime d = deviceDateTime();
                return reply(opcode, iface, 0, new byte[] {(byte) (d.getYear() - 2000), (byte) d.getMonthValue(),
                        (byte) d.getDayOfMonth(), (byte) d.getHour(), (byte) d.getMinute(), (byte) d.getSecond()});
            case GET_ARCHIVE:
                if (data.length < 6) {
                    return reply(opcode, iface, ERR_BAD_LENGTH, null);
                }
                return reply(opcode, iface, 0, archivePage(data));
            default:
                // commands (ISSUE_TU, SHOW_LEDS, ...) and the rest: header only
                return reply(opcode, iface, 0, null);
        }
    }

    /** Block store key: the GET opcode and, for the A/B blocks, the channel 1/2. */
    private static int key(int getOpcode, int iface) {
        if (getOpcode == GET_101CFG_BRC) {
            getOpcode = GET_101CFG;
        }
        boolean ab = getOpcode == GET_NETCFG || getOpcode == GET_101CFG || getOpcode == GET_104CFG;
        return getOpcode * 10 + (ab ? (iface == 2 ? 2 : 1) : 0);
    }

    private byte[] reply(int opcode, int iface, int error, byte[] data) {
        int n = data == null ? 0 : data.length;
        long ms = deviceTimeMs();
        // low byte = request interface, bits 8-9 = reply interface (channel 1 or 2)
        int word = (iface & 0xFF) | ((iface == 2 ? 2 : 1) << 8);
        ByteBuffer b = le(32 + n).putShort((short) 0x01C2).putShort((short) (32 + n)).putShort((short) opcode)
                .put(CPUID).putShort((short) word).putShort((short) error).putShort((short) HW).putShort((short) SW)
                .putInt((int) (ms / 1000)).putShort((short) (ms % 1000));
        if (data != null) {
            b.put(data);
        }
        return b.array();
    }

    /** Device clock: local time since 2000 (as the configurator counts it), plus what SET_TIME moved. */
    private long deviceTimeMs() {
        return System.currentTimeMillis() - EPOCH_2000_MS + TimeZone.getDefault().getRawOffset() + clockOffsetMs;
    }

    private LocalDateTime deviceDateTime() {
        return LocalDateTime.ofEpochSecond(deviceTimeMs() / 1000 + EPOCH_2000_MS / 1000, 0, ZoneOffset.UTC);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] text(String s, int size) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), size);
    }

    private static int since2000(LocalDate date) {
        return (int) (date.toEpochDay() * 86400 - EPOCH_2000_MS / 1000);
    }

    /** tu, ts, tm, gw, rs, eth u8; serial 16; made u32; model 32; version 32; options u32; build date 32. */
    private static byte[] passport() {
        return le(126).put(new byte[] {TU, TS, TM, GW, RS, ETH}).put(text(SERIAL, 16))
                .putInt(since2000(LocalDate.of(2020, 11, 11))).put(text(MODEL, 32)).put(text(VERSION, 32))
                .putInt(OPTIONS).put(text(BUILD_DATE, 32)).array();
    }

    /** ip, mask, gateway, sntp (4 each), flags u8, time shift s8: 18 bytes, no MAC. */
    private static byte[] netConfig(int channel) {
        return le(18).put(new byte[] {127, 0, 0, (byte) channel}).put(new byte[] {(byte) 255, 0, 0, 0})
                .put(new byte[] {127, 0, 0, (byte) 254}).put(new byte[] {127, 0, 0, 1}).put((byte) 0).put((byte) 3)
                .array();
    }

    /** rate index, addr, tsBase, tuBase, tmBase u16, enA, bbt, qos: 11 bytes. */
    private byte[] iec101Config(int rate) {
        return le(11).put((byte) rate).put((byte) rsAddress).putShort((short) 1).putShort((short) 101)
                .putShort((short) 201).put((byte) 3).put((byte) 10).put((byte) 0xFF).array();
    }

    /** asdu, ioBaseTs, ioBaseTu, ioBaseTm u32; t0..t3, K, W, enA, enB u8; portA, portB u16: 28 bytes. */
    private byte[] iec104Config(int portB) {
        return le(28).putInt(commonAddress).putInt(1).putInt(101).putInt(201).put(new byte[] {30, 15, 10, 20, 12, 8, 3, 1})
                .putShort((short) 2404).putShort((short) portB).array();
    }

    /**
     * TU part (4 u16, enTU, altMode), TS part (tCycle u16, tf[ts]), one sensor (5 floats: low, high,
     * gate, aperture, scale; the configurator divides the raw reading by the scale), drift[ts].
     */
    private static byte[] tsConfig() {
        ByteBuffer b = le(10 + 2 + TS + 20 * TM + TS).putShort((short) 500).putShort((short) 1000)
                .putShort((short) 0).putShort((short) 0).put((byte) 1).put((byte) 0).putShort((short) 10);
        for (int i = 0; i < TS; i++) {
            b.put((byte) 5);
        }
        for (int i = 0; i < TM; i++) {
            b.putFloat(-40f).putFloat(85f).putFloat(1f).putFloat(0.5f).putFloat(10f);
        }
        return b.put(new byte[TS]).array();
    }

    /** hw, sw; TS raw/filtered/led u16, i2c errors; sensor raw s16 + status; 8 task states; start time, sqn, TU state. */
    private byte[] moduleStatus() {
        int ts = tsBits() & 0xFF;
        LocalDateTime start = LocalDateTime.ofEpochSecond(
                (startMs - EPOCH_2000_MS + TimeZone.getDefault().getRawOffset()) / 1000 + EPOCH_2000_MS / 1000, 0,
                ZoneOffset.UTC);
        ByteBuffer b = le(4 + 8 + 3 * TM + 8 + 12).putShort((short) HW).putShort((short) SW).putShort((short) ts)
                .putShort((short) ts).putShort((short) ts).putShort((short) 0);
        for (int i = 0; i < TM; i++) {
            b.putShort((short) 235).put((byte) 0);
        }
        for (int i = 0; i < 8; i++) {
            b.put((byte) 0x80);
        }
        return b.put(new byte[] {(byte) (start.getYear() - 2000), (byte) start.getMonthValue(),
                (byte) start.getDayOfMonth(), (byte) start.getHour(), (byte) start.getMinute(), (byte) start.getSecond()})
                .putInt(archiveSizes[0]).putShort((short) 0).array();
    }

    /** Layout chosen by the request interface: 100 (UDP), 101 (IEC-101), 104 (IEC-104); others null. */
    private static byte[] channelStatistics(int iface) {
        switch (iface) {
            case 100:
                return le(14).putInt(12000).putInt(15000).putShort((short) 1).putShort((short) 2).putShort((short) 0)
                        .array();
            case 101: {
                ByteBuffer b = le(30).putInt(3000).putInt(4000);
                for (int i = 0; i < 11; i++) {
                    b.putShort((short) (i + 1));
                }
                return b.array();
            }
            case 104: {
                ByteBuffer b = le(36);
                for (int ch = 0; ch < 2; ch++) {
                    b.putInt(5000 + ch).putInt(6000 + ch).putShort((short) (1 - ch)).putShort((short) 10)
                            .putShort((short) 12).putShort((short) 2).putShort((short) 0);
                }
                return b.array();
            }
            default:
                return null;
        }
    }

    /**
     * Request: type u8, start sqn u32, count u8. Reply: error u8, type u8, sqn u32 (= start),
     * num u8 (= min(count, 10, records left)), then the records; num 0 at the end.
     */
    private byte[] archivePage(byte[] request) {
        ByteBuffer r = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        int type = r.get() & 0xFF;
        long start = r.getInt() & 0xFFFFFFFFL;
        int count = r.get() & 0xFF;
        int size = type < archiveSizes.length ? archiveSizes[type] : 0;
        int num = (int) Math.max(0, Math.min(Math.min(count, 10), size - start));
        ByteBuffer b = le(7 + num * (type == 0 ? 11 : 16)).put((byte) 0).put((byte) type).putInt((int) start)
                .put((byte) num);
        int base = since2000(LocalDate.of(2024, 1, 1));
        for (int i = 0; i < num; i++) {
            int sqn = (int) start + i;
            b.putInt(base + 3600 * type + 60 * sqn).putShort((short) (10 * sqn % 1000));
            if (type == 0) {
                // valid 0x11: group 1 (TS), valid; state and changed (u16, ts <= 16)
                b.put((byte) 0x11).putShort((short) (sqn & 0xFF)).putShort((short) (1 << (sqn % TS)));
            } else {
                b.put((byte) 1);
                switch (type) {
                    case 1: // configuration written: opcode, interface
                        b.put((byte) 1).putShort((short) (sqn % 2 == 0 ? SET_104CFG : SET_NETCFG))
                                .putShort((short) 1).putShort((short) 0).putShort((short) 0);
                        break;
                    case 2: // controller start / IEC-104 connect: socket, port, hw, sw
                        b.put((byte) (sqn % 2 == 0 ? 31 : 32)).putShort((short) 0).putShort((short) 2404)
                                .putShort((short) HW).putShort((short) SW);
                        break;
                    default: // TU executed: tu, cmd, pulse, alt
                        b.put((byte) 61).putShort((short) (sqn % TU + 1)).putShort((short) 1).putShort((short) 500)
                                .putShort((short) 0);
                }
            }
        }
        return b.array();
    }
}
