/*
 * Decodes a module's archive reply from a ByteBuffer into a header and a list of records, and
 * turns record fields into display text. The constructor reads the header, then reads hdr.num
 * records one after another from the same buffer. It builds state-change records when the archive
 * index equals LOG_TS and event-log records otherwise. Each record consumes its own bytes, so the
 * buffer position carries from one record to the next. Static helpers map archive types, event
 * codes and record values to strings. The class only decodes: its size and outgoing-buffer methods
 * return zero and null.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;
import st.utils.common.TimeUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450PacketData;

public class ModuleArchive extends ST450PacketData {
    private static final Logger logger = Logger.getLogger(ModuleArchive.class);
    /**
     * Archive index values, compared against the header's ind byte.
     */
    public static final int LOG_TS = 0;
    public static final int LOG_SETTINGS = 1;
    public static final int LOG_STARTSTP = 2;
    public static final int LOG_CONTROL = 3;
    /**
     * Group codes, taken from the high nibble of a PreciseTime validity byte.
     */
    public static final int TS_LOG_GROUP_TS = 1;
    public static final int TS_LOG_GROUP_HW = 2;
    public static final int TS_LOG_GROUP_SW = 3;
    /**
     * Event codes, read into LogArchRecord.evType and dispatched on in getEventName and
     * parseLogData.
     */
    public static final int LOG_EV_SET_CONF = 1;
    public static final int LOG_EV_HW_CHG = 2;
    public static final int LOG_EV_SET_TIME = 3;
    public static final int LOG_EV_START_DEV = 31;
    public static final int LOG_EV_104_CONNECT = 32;
    public static final int LOG_EV_104_CLOSED = 33;
    public static final int LOG_EV_101_CONNECT = 34;
    public static final int LOG_EV_104_STOPDT = 35;
    public static final int LOG_EV_101_CLOSED = 36;
    public static final int LOG_EV_TU_EXECUTE = 61;
    public static final int LOG_EV_TU_REFUSE = 62;
    private ResArchiveHdr hdr;
    /**
     * Stays null when the header reports zero records, so getRecords can return null.
     */
    private Vector<Object> arch;

    /**
     * Reads seven bytes in fixed order: error byte, archive index byte, four-byte first sequence
     * number, and record count byte.
     */
    class ResArchiveHdr {
        int error;
        int ind;
        int sqn;
        int num;

        ResArchiveHdr(ByteBuffer d) {
            error = NumberUtils.ubyte(d.get());
            ind = NumberUtils.ubyte(d.get());
            sqn = NumberUtils.uint(d.getInt());
            num = NumberUtils.ubyte(d.get());
        }
    }

    /**
     * Prints sample rows using the same split as the LOG_EV_SET_TIME case of parseLogData. The
     * first two values are the low and high 16-bit halves of a seconds count; for example {1, 2,
     * x} gives tm = 1 + (2 << 16) = 131073. The third value's high byte is printed as msec and its
     * low byte as sm.
     */
    public static void main(String... args) {
        int[][] data = {
                {46413, 8, 108, 0},
                {14542, 8708, 44095, 0},
                {25770, 8708, 44095, 0},
        };
        for (int[] row : data) {
            int i = 0;
            // Java evaluates the operands left to right, so row[0] is the low half and row[1] the
            // high half.
            long tm = row[i++] + (row[i++] << 16);
            int msec = row[i] >> 8;
            int sm = row[i] & 0xFF;
            System.out.println(TimeUtils.formatTimeInSecSince2000(tm) + ":" + msec + ":" + sm + " : " + Integer.toBinaryString(row[i]));
        }
    }

    /**
     * Reads seven bytes: four-byte seconds, two-byte milliseconds and one validity byte. When
     * validity is not ignored, a zero byte gives the "TC" label and leaves g at 0. A nonzero byte
     * takes its high nibble as the group, so 0x21 gives g = 2 and "HWS". A high nibble outside 1
     * to 3 keeps the empty label.
     */
    public class PreciseTime {
        int sec;
        int msec;
        int valid;
        String group = "";
        String timeStr;
        int g;

        PreciseTime(ByteBuffer d, boolean ignoreValid) {
            sec = NumberUtils.uint(d.getInt());
            msec = NumberUtils.ushort(d.getShort());
            valid = NumberUtils.ubyte(d.get());
            if (!ignoreValid) {
                if (valid != 0) {
                    g = (valid & 0xF0) >> 4;
                    switch (g) {
                        case TS_LOG_GROUP_TS:
                            group = "T\u0421";
                            break;
                        case TS_LOG_GROUP_HW:
                            group = "HWS";
                            break;
                        case TS_LOG_GROUP_SW:
                            group = "SWS";
                            break;
                    }
                } else {
                    group = "TC";
                    timeStr = "";
                }
            }
            // Runs on every path, so it overwrites any earlier value. The milliseconds are
            // zero-padded to three digits, so msec 7 becomes ":007".
            timeStr = TimeUtils.formatTimeInSecSince2000(sec) + String.format(":%03d", msec);
        }

        public int getSec() {
            return sec;
        }

        public int getMsec() {
            return msec;
        }

        public boolean isValid() {
            // Tests only the low nibble, so 0x21 counts as valid while 0x20 does not.
            return (valid & 0xF) == 1;
        }

        public int getValid() {
            return valid;
        }

        public String getGroupStr() {
            return group;
        }

        public int getGroup() {
            return g;
        }

        public String getTimeStr() {
            return timeStr;
        }
    }

    /**
     * The field width depends on the module's TS count. Above 16, state and changed are four bytes
     * each, so the record is 15 bytes; otherwise they are two bytes each, giving 11 bytes.
     */
    public class TsArchRecord {
        PreciseTime ts;
        int state;
        int changed;
        int sqn;

        TsArchRecord(ByteBuffer data, int tsCount, int sqn) {
            ts = new PreciseTime(data, false);
            state = tsCount > 16 ? NumberUtils.uint(data.getInt()) : NumberUtils.ushort(data.getShort());
            changed = tsCount > 16 ? NumberUtils.uint(data.getInt()) : NumberUtils.ushort(data.getShort());
            this.sqn = sqn;
        }

        public int getSqn() {
            return sqn;
        }

        public PreciseTime getTs() {
            return ts;
        }

        public int getState() {
            return state;
        }

        public int getChanged() {
            return changed;
        }
    }

    /**
     * Reads 16 bytes: a seven-byte time whose validity byte is not interpreted, one event byte,
     * and four two-byte words. The words are passed to parseLogData.
     */
    public class LogArchRecord {
        PreciseTime ts;
        int evType;
        int sqn;
        String data;

        LogArchRecord(int sqn, ByteBuffer data) {
            this.sqn = sqn;
            try {
                ts = new PreciseTime(data, true);
                evType = NumberUtils.ubyte(data.get());
                this.data = parseLogData(evType, new int[]{
                        NumberUtils.ushort(data.getShort()),
                        NumberUtils.ushort(data.getShort()),
                        NumberUtils.ushort(data.getShort()),
                        NumberUtils.ushort(data.getShort())
                });
            } catch (Exception e) {
                logger.error("error parsing log archive");
            }
        }

        public int getSqn() {
            return sqn;
        }

        public PreciseTime getTs() {
            return ts;
        }

        public int getEventType() {
            return evType;
        }

        public String getData() {
            return data;
        }
    }

    public static String getArchiveTypeName(int type) {
        switch (type) {
            case LOG_TS:
                return "Состояние ТС";
            case LOG_SETTINGS:
                return "Настройки";
            case LOG_STARTSTP:
                return "Перезапуски";
            case LOG_CONTROL:
                return "Управление";
        }
        // Unknown archive types give null.
        return null;
    }

    public static String getEventName(int eventType) {
        switch (eventType) {
            case LOG_EV_SET_CONF:
                return "Запись конфигурации";
            case LOG_EV_HW_CHG:
                return "Изменение HW статуса";
            case LOG_EV_SET_TIME:
                return "Установка времени";
            case LOG_EV_START_DEV:
                return "Старт контроллера";
            case LOG_EV_104_CONNECT:
                return "Подключение по МЭК104";
            case LOG_EV_104_CLOSED:
                return "Отключение по МЭК104";
            case LOG_EV_101_CONNECT:
                return "Подключение по МЭК101";
            case LOG_EV_104_STOPDT:
                return "Послан STOPDT_ACT (МЭК104)";
            case LOG_EV_101_CLOSED:
                return "Отключение по МЭК101";
            case LOG_EV_TU_EXECUTE:
                return "Выполнение ТУ";
            case LOG_EV_TU_REFUSE:
                return "Неверный параметр ТУ";
            default:
                return "Неизвестное событие (" + eventType + ")";
        }
    }

    /**
     * Maps the reason word of a LOG_EV_104_CLOSED event; any other code gives "?".
     */
    private static String getCloseReason(int r) {
        switch (r) {
            case 1:
                return "STOPDT";
            case 2:
                return "TESTFR";
            case 3:
                return "socket closed";
            default:
                return "?";
        }
    }

    /**
     * Each case reads the four words left to right through i++. For example, LOG_EV_SET_TIME with
     * words {0x1234, 0x0002, 0x0500} gives tm = 0x1234 + 0x20000 and msec = 5. Event types with no
     * case give "?". Any exception is logged and gives "ERROR".
     */
    private static String parseLogData(int eventType, int[] data) {
        try {
            int i = 0;
            switch (eventType) {
                case LOG_EV_SET_CONF:
                    // An exception from the opcode lookup falls to the catch below and yields
                    // "ERROR".
                    return ST450OpCodes.toOpcode(data[i++]).name() + ", инт:" + data[i++];
                case LOG_EV_HW_CHG:
                    return String.format("0x%04X -> 0x%04X (0x%04X), изменений %d", data[i++], data[i++], data[i++], data[i++]);
                case LOG_EV_SET_TIME: {
                    long tm = data[i++] + (data[i++] << 16);
                    int msec = data[i] >> 8;
                    return TimeUtils.formatTimeInSecSince2000(tm) + ":" + msec;
                }
                case LOG_EV_START_DEV:
                    return "";
                case LOG_EV_104_CONNECT:
                    return String.format("Soket:%d, port:%d, HWS:0x%04X SWS:0x%04X", data[i++], data[i++], data[i++], data[i++]);
                case LOG_EV_104_CLOSED:
                    return String.format("Soket:%d, причина:%s, HWS:0x%04X SWS:0x%04X", data[i++], getCloseReason(data[i++]), data[i++], data[i++]);
                case LOG_EV_101_CONNECT:
                    return String.format("UART:%d, ALT:\"%s\", HWS:0x%04X SWS:0x%04X", data[i++], data[i++] == 1 ? "2 alt tu" : "6 simple tu", data[i++], data[i++]);
                case LOG_EV_104_STOPDT:
                    return String.format("SOCK:%d, STATE:%d, HWS:0x%04X SWS:0x%04X", data[i++], data[i++], data[i++], data[i++]);
                case LOG_EV_101_CLOSED:
                    return "Отключение по МЭК101";
                case LOG_EV_TU_EXECUTE:
                    return String.format("ТУ:%d, Cmd:%d, Pulse:%d ALT:\"%s\"", data[i++], data[i++], data[i++], data[i++] == 1 ? "ALT" : "SIMPLE");
                // Uses fixed indexes: word 0 is the TU number, 1 the command, 2 the channel and 3
                // the error code. The error text defaults to the code in parentheses and is kept
                // when a case's channel test fails, so code 4 on channel 3 stays "(4)".
                case LOG_EV_TU_REFUSE: {
                    String sock = "" + data[2];
                    String err = "(" + data[3] + ")";
                    switch (data[3]) {
                        case 1:
                            err = "bad address | TU disabled";
                            break;
                        case 2:
                            if (data[2] < 2) {
                                err = "other object selected";
                            } else {
                                err = "other object|socket selected";
                            }
                            break;
                        case 3:
                            err = "need SEL before EXE";
                            break;
                        case 4:
                            if (data[2] < 2) {
                                err = "TU on other socket";
                            }
                            break;
                        case 5:
                            if (data[2] > 2) {
                                err = "bad frame length";
                            }
                            break;
                        case 6:
                            if (data[2] > 2) {
                                err = "cause exp. активация";
                            }
                            break;
                    }
                    // Channels 0 and 1 both show as "socket"; channels above 3 stay as the raw
                    // number.
                    switch (data[2]) {
                        case 0:
                        case 1:
                            sock = "socket";
                            break;
                        case 2:
                            sock = "UART 1";
                            break;
                        case 3:
                            sock = "UART 2";
                            break;
                    }
                    return String.format("ТУ:%d, Cmd:%d, Socket:\"%s\" Err:\"%s\"", data[0], data[1], sock, err);
                }
            }
            return "?";
        } catch (Exception e) {
            logger.warn(e);
            return "ERROR";
        }
    }

    /**
     * The header is read after super(data) returns. Records are numbered from hdr.sqn upward, and
     * the module is consulted only for its TS count, which sets the width of state records.
     */
    public ModuleArchive(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);
        hdr = new ResArchiveHdr(data);
        if (hdr.num > 0) {
            arch = new Vector<>();
            for (int i = 0; i < hdr.num; i++) {
                if (hdr.ind == LOG_TS)
                    arch.addElement(new TsArchRecord(data, module.getTsCount(), hdr.sqn + i));
                else
                    arch.addElement(new LogArchRecord(hdr.sqn + i, data));
            }
        }
    }

    /**
     * The flag chooses the state word or the changed word. The record's group then selects the
     * format: a binary string for TS (state 5 gives "101"), the ModuleState decoders for HW and
     * SW, and plain decimal otherwise.
     */
    public static String decodeTsStatus(TsArchRecord ts, boolean state) {
        switch (ts.getTs().getGroup()) {
            case TS_LOG_GROUP_TS:
                return Integer.toBinaryString(state ? ts.getState() : ts.getChanged());
            case TS_LOG_GROUP_HW:
                return ModuleState.getHwStat(state ? ts.getState() : ts.getChanged());
            case TS_LOG_GROUP_SW:
                return ModuleState.getSwStat(state ? ts.getState() : ts.getChanged());
        }
        return "" + (state ? ts.getState() : ts.getChanged());
    }

    public Vector<Object> getRecords() {
        return arch;
    }

    public int getArchiveType() {
        return hdr.ind;
    }

    public int getError() {
        return hdr.error;
    }

    public int getRecordCount() {
        return hdr.num;
    }

    /**
     * Returns first sequence plus count, which is one past the last record. For example, sqn 100
     * with 5 records gives 105, while the last record is numbered 104.
     */
    public int getLastSqn() {
        return hdr.sqn + hdr.num;
    }

    public int getFirstSqn() {
        return hdr.sqn;
    }

    @Override
    public String toString() {
        return "ModuleArchive{" +
                "hdr=" + hdr +
                ", arch=" + arch +
                '}';
    }

    @Override
    public int getSize() {
        // Returns zero because this reply is only decoded here and never encoded.
        return 0;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        return null;
    }
}
