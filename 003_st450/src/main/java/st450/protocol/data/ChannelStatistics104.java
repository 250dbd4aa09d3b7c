/*
 * Decodes an IEC104 channel statistics reply made of two consecutive blocks with the same 18-byte
 * layout. Fields with suffix 1 come from the first block and those with suffix 2 from the second.
 * All values are set once in the constructor in wire order, and getDataByteBuffer returns null, so
 * this class only reads data.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

/**
 * Статистика канала IEC104
 */
public class ChannelStatistics104 extends ST450PacketData {
    /**
     * The declaration order here is not the wire order; the constructor defines the layout.
     */
    private final int openedChannelsCount1;
    private final int inputTraffic1;
    private final int outputTraffic1;
    private final int tsArchRecordsPassedCount1;
    private final int tsArchRecordsAddedCount1;
    private final int tsArchReadRecordPosition1;
    private final int openedChannelsCount2;
    private final int inputTraffic2;
    private final int outputTraffic2;
    private final int tsArchRecordsPassedCount2;
    private final int tsArchRecordsAddedCount2;
    private final int tsArchReadRecordPosition2;
    private final int reqWithBadAsduAddress1;
    private final int reqWithBadAsduAddress2;

    /**
     * Each relative get advances data, and the constructor's own reads consume 36 bytes; a buffer
     * with fewer remaining throws BufferUnderflowException partway through, as ByteBuffer's
     * getters do.
     */
    public ChannelStatistics104(ByteBuffer data) throws STPacketFormatException {
        super(data);
        // Block 1 layout: two 4-byte counters, then five 2-byte counters, so 8 + 10 = 18 bytes.
        inputTraffic1 = NumberUtils.uint(data.getInt());     // входной поток
        outputTraffic1 = NumberUtils.uint(data.getInt());    // выходной поток
        openedChannelsCount1 = NumberUtils.ushort(data.getShort());   // количество открытых каналов
        tsArchRecordsPassedCount1 = NumberUtils.ushort(data.getShort());
        tsArchRecordsAddedCount1 = NumberUtils.ushort(data.getShort());
        tsArchReadRecordPosition1 = NumberUtils.ushort(data.getShort());
        // The bad-ASDU-address counter closes each block, so it is read before block 2 starts,
        // even though its field is declared after block 2's fields.
        reqWithBadAsduAddress1 = NumberUtils.ushort(data.getShort());
        // Block 2 begins 18 bytes after the first read and repeats block 1's layout field for
        // field.
        inputTraffic2 = NumberUtils.uint(data.getInt());     // входной поток
        outputTraffic2 = NumberUtils.uint(data.getInt());    // выходной поток
        openedChannelsCount2 = NumberUtils.ushort(data.getShort());   // количество открытых каналов
        tsArchRecordsPassedCount2 = NumberUtils.ushort(data.getShort());
        tsArchRecordsAddedCount2 = NumberUtils.ushort(data.getShort());
        tsArchReadRecordPosition2 = NumberUtils.ushort(data.getShort());
        reqWithBadAsduAddress2 = NumberUtils.ushort(data.getShort());
    }

    /**
     * There are only getters, no setters, so an instance reflects exactly the one reply it was
     * built from.
     */
    public int getReqWithBadAsduAddress1() {
        return reqWithBadAsduAddress1;
    }

    public int getReqWithBadAsduAddress2() {
        return reqWithBadAsduAddress2;
    }

    @Override
    public int getSize() {
        // The constructor reads 2 * (8 + 10) = 36 bytes.
        return 36;
    }

    /**
     * @return количество открытых каналов
     */
    public int getOpenedChannelsCount1() {
        return openedChannelsCount1;
    }

    /**
     * @return входной поток (по сети - _из_ устройства)
     */
    public int getInputTraffic1() {
        return inputTraffic1;
    }

    /**
     * @return выходной поток (по сети - _в_ устройство)
     */
    public int getOutputTraffic1() {
        return outputTraffic1;
    }

    /**
     * @return the tsArchRecordsPassedCount
     */
    public int getTsArchRecordsPassedCount1() {
        return tsArchRecordsPassedCount1;
    }

    /**
     * @return the tsArchRecordsAddedCount
     */
    public int getTsArchRecordsAddedCount1() {
        return tsArchRecordsAddedCount1;
    }

    /**
     * @return the tsArchReadRecordPosition
     */
    public int getTsArchReadRecordPosition1() {
        return tsArchReadRecordPosition1;
    }

    /**
     * @return количество открытых каналов
     */
    public int getOpenedChannelsCount2() {
        return openedChannelsCount2;
    }

    /**
     * @return входной поток (по сети - _из_ устройства)
     */
    public int getInputTraffic2() {
        return inputTraffic2;
    }

    /**
     * @return выходной поток (по сети - _в_ устройство)
     */
    public int getOutputTraffic2() {
        return outputTraffic2;
    }

    /**
     * @return the tsArchRecordsPassedCount
     */
    public int getTsArchRecordsPassedCount2() {
        return tsArchRecordsPassedCount2;
    }

    /**
     * @return the tsArchRecordsAddedCount
     */
    public int getTsArchRecordsAddedCount2() {
        return tsArchRecordsAddedCount2;
    }

    /**
     * @return the tsArchReadRecordPosition
     */
    public int getTsArchReadRecordPosition2() {
        return tsArchReadRecordPosition2;
    }


    /**
     * Returns null, so no outgoing payload is built from these statistics; passing this object as
     * data to createSetPacket would fail when that method calls position on the returned buffer.
     */
    @Override
    public ByteBuffer getDataByteBuffer() {
        return null;
    }
}
