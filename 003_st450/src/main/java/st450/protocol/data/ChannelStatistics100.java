/*
 * Decodes a ModBus channel statistics reply: two 32-bit traffic counters, a 16-bit open-channel
 * flag, then a 16-bit connection counter for each serial port the module reports, with at most two
 * read. All fields are set once in the constructor, and getDataByteBuffer returns null, so this
 * class only reads replies.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;

/**
 * Статистика канала ModBUS
 */
public class ChannelStatistics100 extends ST450PacketData {

    private final boolean channelOpened;
    private final int inputTraffic;
    private final int outputTraffic;
    private final int gwConnectionsSinceReset1;
    private final int gwConnectionsSinceReset2;
    /**
     * The port count comes from the module at construction and is kept so that getSize can report
     * the reply length.
     */
    private final int rsCount;

    public ChannelStatistics100(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);
        rsCount = module.getRsCount();
        inputTraffic = NumberUtils.uint(data.getInt());     // входной поток
        outputTraffic = NumberUtils.uint(data.getInt());    // выходной поток
        channelOpened = NumberUtils.ushort(data.getShort()) != 0;   // признак открытого канала
        // Counters for ports the module lacks stay 0: with rsCount 1 only the first counter is
        // read, and the second is 0.
        if (rsCount > 0) {
            gwConnectionsSinceReset1 = NumberUtils.ushort(data.getShort());   // счетчик подключений
        } else {
            gwConnectionsSinceReset1 = 0;
        }
        if (rsCount > 1) {
            gwConnectionsSinceReset2 = NumberUtils.ushort(data.getShort());   // счетчик подключений
        } else {
            gwConnectionsSinceReset2 = 0;
        }
    }

    public int getGwConnectionsSinceReset1() {
        return gwConnectionsSinceReset1;
    }
    
    public int getGwConnectionsSinceReset2() {
        return gwConnectionsSinceReset2;
    }

    /**
     * @return открыт ли канал
     */
    public boolean isChannelOpened() {
        return channelOpened;
    }

    /**
     * @return входной поток (по сети - _из_ устройства)
     */
    public int getInputTraffic() {
        return inputTraffic;
    }

    /**
     * @return выходной поток (по сети - _в_ устройство)
     */
    public int getOutputTraffic() {
        return outputTraffic;
    }

    @Override
    public int getSize() {
        // Four plus four plus two fixed bytes, then two per port: rsCount 2 gives 14, and rsCount
        // 0 gives 10.
        return 10 + rsCount * 2;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        return null;
    }
}
