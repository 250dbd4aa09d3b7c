package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

/**
 * Настройки модуля ModBus
 */
public class GWConfig extends ST450PacketData {

    private int port;               // Номер COM-порта микроконтроллера: 1 или 2 в зависимости от модификации
    private int rate;               // Скорость обмена
    private int stop;               // Стоп-бит: 0 – “1”, 1 – “1.5”, 2 – “2”
    private int parity;             // Бит четности: 0 – без бита четности, 1 – нечетности, 2- четности
    private int minimalRecvPortion; // Минимальный объем данных приема (для контроля связи с ведомыми)
    private int enA;                // Поле Enable A

    @Override
    public GWConfig copy() {
        GWConfig n = new GWConfig();
        n.port = this.port;
        n.rate = this.rate;
        n.stop = this.stop;
        n.parity = this.parity;
        n.minimalRecvPortion = this.minimalRecvPortion;
        n.enA = this.enA;
        return n;
    }

    public GWConfig() {
    }

    public GWConfig(ByteBuffer data) throws STPacketFormatException {
        super(data);
        port = NumberUtils.ushort(data.getShort());
        rate = NumberUtils.uint(data.getInt());
        stop = NumberUtils.ubyte(data.get());
        parity = NumberUtils.ubyte(data.get());
        minimalRecvPortion = NumberUtils.ubyte(data.get());
        // Only bit 0 of the enable byte is used; the other bits are discarded when read.
        enA = ((NumberUtils.ubyte(data.get() & 0x01)) != 0) ? 1 : 0;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer d = ByteBuffer.allocate(getSize());
        d.order(ByteOrder.LITTLE_ENDIAN);
        d.putShort((short) NumberUtils.ushort(port));
        d.putInt(NumberUtils.uint(rate));
        d.put((byte) NumberUtils.ubyte(stop));
        d.put((byte) NumberUtils.ubyte(parity));
        d.put((byte) NumberUtils.ubyte(minimalRecvPortion));
        d.put((byte) NumberUtils.ubyte(enA));
        // Rewound so callers can read the buffer from the start, although createSetPacket rewinds
        // it as well.
        d.position(0);
        return d;
    }

    @Override
    public String toString() {
        return "GWConfig{" + "port=" + port + ", rate=" + rate + ", stop=" + stop + ", parity=" + parity + ", minimalRecvPortion=" + minimalRecvPortion + ", enA=" + enA + '}';
    }

    @Override
    public int getSize() {
        return 10;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the rate
     */
    public int getRate() {
        return rate;
    }

    /**
     * @param rate the rate to set
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * @return the stop
     */
    public int getStop() {
        return stop;
    }

    /**
     * @param stop the stop to set
     */
    public void setStop(int stop) {
        this.stop = stop;
    }

    /**
     * @return the parity
     */
    public int getParity() {
        return parity;
    }

    /**
     * @param parity the parity to set
     */
    public void setParity(int parity) {
        this.parity = parity;
    }

    /**
     * @return the minimalRecvPortion
     */
    public int getMinimalRecvPortion() {
        return minimalRecvPortion;
    }

    /**
     * @param minimalRecvPortion the minimalRecvPortion to set
     */
    public void setMinimalRecvPortion(int minimalRecvPortion) {
        this.minimalRecvPortion = minimalRecvPortion;
    }

    /**
     * @return the enA
     */
    public int getEnA() {
        return enA;
    }

    /**
     * @param enA the enA to set
     */
    public void setEnA(int enA) {
        // Any value other than 1 is stored as 0, so the flag is always 0 or 1.
        this.enA = (enA == 1) ? 1 : 0;
    }
}
