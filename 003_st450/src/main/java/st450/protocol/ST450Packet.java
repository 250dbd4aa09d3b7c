/*
 * Parses one reply from an ST450 module into a decoded header and, for opcodes that carry a
 * payload, a typed STData body. The constructor stamps the module's incoming exchange time and
 * rewinds the buffer in little-endian order. It then lets ST450PacketHeader consume the fixed
 * header and hands the same buffer, now positioned at the payload, to the data class chosen by
 * opcode. A null host address marks an IEC-101 framed reply, whose frame prefix the header skips.
 * Accessors mostly delegate to the header, and the packet's fields are final.
 */
package st450.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STData;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.data.ChannelStatistics100;
import st450.protocol.data.ChannelStatistics101;
import st450.protocol.data.ChannelStatistics104;
import st450.protocol.data.GWConfig;
import st450.protocol.data.Iec101Config;
import st450.protocol.data.Iec104Config;
import st450.protocol.data.ModuleArchive;
import st450.protocol.data.ModuleState;
import st450.protocol.data.ModuleStatistics;
import st450.protocol.data.NetConfig;
import st450.protocol.data.Passport;
import st450.protocol.data.Rtc;
import st450.protocol.data.TSConfig;
import st450.protocol.data.TuAutoConfig;

import st61850.protocol.data.STConfigIEC61850;

public class ST450Packet {
    private final ST450PacketHeader header;
    private final STData data;
    private final String hostAddress;

    public ST450Packet(ByteBuffer buf, ST450Module module) throws STPacketFormatException, STCommandErrorException {
        this(buf, null, module);
    }

    /**
     * Throws if the buffer is null, if the header is malformed, or if the payload length announced
     * by the header runs past the buffer's capacity; the data parsers may throw as well. The
     * module is passed to several parsers and supplies the option flags read for network config.
     */
    public ST450Packet(ByteBuffer buf, String hostAddress, ST450Module module) throws STPacketFormatException, STCommandErrorException {
        // The arrival time is recorded before any validation, so even a rejected packet updates
        // the module's exchange time.
        module.setExchangeTimeIn(new Date().getTime());
        if (buf == null) {
            throw new STPacketFormatException(ST450Error.ERROR_PACKET_IS_NULL.toString());
        }
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Decoding always starts from offset 0 wherever the caller left the position, and the
        // little-endian order covers both the header fields and the payload parsers reading this
        // same buffer.
        buf.position(0);
        header = new ST450PacketHeader(buf, hostAddress == null);

        // getDataLength is the total length minus the 32-byte header, so a length of 32 or less
        // leaves data null. Example: length 40 gives 8 payload bytes, which must fit between the
        // current position and the capacity.
        if (header.getDataLength() > 0) {
            if (buf.position() + header.getDataLength() > buf.capacity()) {
                throw new STPacketFormatException(ST450Error.ERROR_PACKET_TOO_SMALL + " - получено (" + (buf.capacity() - header.getSize()) + ") ожидалось (" + header.getDataLength() + ")");
            }
            switch (header.getOpcode()) {
                // The 61850 parser gets the payload length explicitly, the same value as
                // getDataLength, plus the header's error text when the module reported an error,
                // else null.
                case CMD_READ_61850:  data = new STConfigIEC61850(buf, header.getLength() - header.getSize(), header.hasError() ? header.getError().getDescription() : null); break;
                case CMD_GET_PASSPORT: data = new Passport(buf); break;
                case CMD_GET_CONFIG:   data = null; break;
                // Whether the network config carries CPU ids depends on the module's option flags.
                case CMD_GET_NETCFG:   data = new NetConfig(buf, ST450Module.hasCpuIds(module.getOptions())); break;
                case CMD_READ_RTC:     data = new Rtc(buf); break;
                case CMD_GET_101CFG:
                case CMD_GET_101CFG_BRC:     data = new Iec101Config(buf, module); break;
                case CMD_GET_104CFG:   data = new Iec104Config(buf, module); break;
                case CMD_GET_TSCFG:    data = new TSConfig(buf, module); break;
                case CMD_GET_GWCFG:    data = new GWConfig(buf); break;
                case CMD_GET_MODULE_STATISTICS: data = new ModuleStatistics(buf, module); break;
                case CMD_GET_CHANNEL_STATISTICS:
                    // The channel statistics layout depends on which interface was queried, 100,
                    // 101 or 104; any other interface number yields no data.
                    switch (header.getRequestInterfaceNumber()) {
                        case 100: data = new ChannelStatistics100(buf, module); break;
                        case 101: data = new ChannelStatistics101(buf); break;
                        case 104: data = new ChannelStatistics104(buf); break;
                        default: data = null;
                    }
                    break;
                case CMD_GET_ARCHIVE:  data = new ModuleArchive(buf, module); break;
                case CMD_GET_MODULE_STATUS: data = new ModuleState(buf, module); break;
                case CMD_GET_AUTO_TU: data = new TuAutoConfig(buf, module); break;

                // Opcodes without a parser here leave the payload bytes unread and data null.
                default: data = null;
            }
        } else {
            data = null;
        }
        this.hostAddress = hostAddress;
    }

    // Возвращает номер интерфейса ответа
    public int getReplayInterfaceNumber() {
        return header != null ? header.getReplayInterfaceNumber() : 1;
    }

    // Возвращает номер интерфейса запроса
    public int getRequestInterfaceNumber() {
        return header != null ? header.getRequestInterfaceNumber() : 1;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public ST450PacketHeader getHeader() {
        return header;
    }

    public STData getData() {
        return data;
    }

    public int getType() {
        return header.getType();
    }

    public int getLen() {
        return header.getLength();
    }

    public ST450OpCodes getOpcode() {
        return header.getOpcode();
    }

    public ST450Error getError() {
        return header.getError();
    }

    public int getIecAddress() {
        return header.getIecAddress();
    }

    public int getHw() {
        return header.getHw();
    }

    public int getSw() {
        return header.getSw();
    }

    public boolean isInWorkMode() {
        // Work mode means the test-mode bit defined in ModuleState is clear in the header's sw
        // word.
        return (getSw() & ModuleState.S_SW_IN_TEST_MODE) == 0;
    }
}
