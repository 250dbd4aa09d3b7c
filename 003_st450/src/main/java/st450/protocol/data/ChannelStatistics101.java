package st450.protocol.data;

import java.nio.ByteBuffer;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

/**
 * Статистика канала IEC101
 */
public class ChannelStatistics101 extends ST450PacketData {

    private final int openedChannelsCount;
    private final int inputTraffic;
    private final int outputTraffic;
    private final int tsArchRecordsPassedCount;
    private final int tsArchRecordsAddedCount;
    private final int tsArchReadRecordPosition;
    private final int badHeader;        //некорректно распознанный управляющий код кадра
    private final int badAddress;       //некорректно записанный ТС в поле кадра
    private final int badCheckSum;      //некорректно посчитанная контроле сумма
    private final int brokenPackets;    //битые пакеты
    private final int fragmentCount;    //пакеты, не закрытые младшим байтом
    private final int respondedCount;   //кадры, ответы на пакеты с другого канала
    private final int receivedCount;    //корректно принятые пакеты

    public ChannelStatistics101(ByteBuffer data) throws STPacketFormatException {
        super(data);
        inputTraffic = NumberUtils.uint(data.getInt());     // входной поток
        outputTraffic = NumberUtils.uint(data.getInt());    // выходной поток
        openedChannelsCount = NumberUtils.ushort(data.getShort());   // количество открытых каналов
        tsArchRecordsPassedCount = NumberUtils.ushort(data.getShort());
        tsArchRecordsAddedCount = NumberUtils.ushort(data.getShort());
        tsArchReadRecordPosition = NumberUtils.ushort(data.getShort());
        badHeader = NumberUtils.ushort(data.getShort());   // некорректно распознанный управляющий код кадра
        badAddress = NumberUtils.ushort(data.getShort());   // некорректно записанный ТС в поле кадра
        badCheckSum = NumberUtils.ushort(data.getShort());   // некорректно посчитанная контроле сумма
        brokenPackets = NumberUtils.ushort(data.getShort());   // битые пакеты
        fragmentCount = NumberUtils.ushort(data.getShort());   // пакеты, не закрытые младшим байтом
        respondedCount = NumberUtils.ushort(data.getShort());   // кадры, ответы на пакеты с другого канала
        receivedCount = NumberUtils.ushort(data.getShort());   // корректно принятые пакеты
    }

    @Override
    public int getSize() {
        // 2*4 + 11*2 = 30 bytes, matching the reads in the constructor.
        return 30;
    }

    public int getBadHeader() {
        return badHeader;
    }

    public int getBadAddress() {
        return badAddress;
    }

    public int getBadCheckSum() {
        return badCheckSum;
    }

    public int getBrokenPackets() {
        return brokenPackets;
    }

    public int getFragmentCount() {
        return fragmentCount;
    }

    public int getRespondedCount() {
        return respondedCount;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    /**
     * @return количество открытых каналов
     */
    public int getOpenedChannelsCount() {
        return openedChannelsCount;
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

    /**
     * @return the tsArchRecordsPassedCount
     */
    public int getTsArchRecordsPassedCount() {
        return tsArchRecordsPassedCount;
    }

    /**
     * @return the tsArchRecordsAddedCount
     */
    public int getTsArchRecordsAddedCount() {
        return tsArchRecordsAddedCount;
    }

    /**
     * @return the tsArchReadRecordPosition
     */
    public int getTsArchReadRecordPosition() {
        return tsArchReadRecordPosition;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        // Read-only reply; it has no payload to send.
        return null;
    }
}
