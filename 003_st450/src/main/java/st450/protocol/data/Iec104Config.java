/*
 * Holds a configuration record for the ST450 module made of 32-bit address fields, single-byte
 * timeouts and counters, and two 16-bit port numbers. The constructor switches the given buffer to
 * little-endian and reads the fields in a fixed order. It reads the tu and temperature address
 * words only when the module's option bits enable them. getDataByteBuffer writes the same order
 * and getSize counts the same fields, so all three follow the one options value fixed at decode
 * time. A change to the layout has to be made in each of them.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;

public class Iec104Config extends ST450PacketData {

    /**
     * Bytes of the part that is always present: four for asduAddr, eight single-byte values and
     * two 16-bit ports. The ts base word is added separately in getSize.
     */
    private static final int SIZE = 16;
    private long asduAddr;
    private long ioBaseTs;
    private long ioBaseTu;
    private long ioBaseTm;
    private int openTimeout;
    private int sendTimeout;
    private int confTimeout;
    private int testFrTimeout;
    private int K;
    private int W;
    private int enA;
    private int enB;
    private int portA;
    private int portB;
    /**
     * Option bits from the module. It is final, so the same tu and temperature choices apply to
     * decoding, encoding and sizing for this instance and its copies.
     */
    private final long options;

    @Override
    public Iec104Config copy() {
        return new Iec104Config(this);
    }

    /**
     * Copies every field including options, so the copy encodes with the same layout as the
     * source.
     */
    Iec104Config(Iec104Config c) {
        this.asduAddr = c.asduAddr;
        this.ioBaseTs = c.ioBaseTs;
        this.ioBaseTu = c.ioBaseTu;
        this.ioBaseTm = c.ioBaseTm;
        this.openTimeout = c.openTimeout;
        this.sendTimeout = c.sendTimeout;
        this.confTimeout = c.confTimeout;
        this.testFrTimeout = c.testFrTimeout;
        this.K = c.K;
        this.W = c.W;
        this.enA = c.enA;
        this.enB = c.enB;
        this.portA = c.portA;
        this.portB = c.portB;
        this.options = c.options;
    }

    public Iec104Config(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);
        // Sets the byte order on the caller's buffer itself, so that buffer stays little-endian
        // after this constructor returns. It must come before the first multi-byte read.
        data.order(ByteOrder.LITTLE_ENDIAN);

        options = module.getOptions();
        asduAddr = NumberUtils.uint(data.getInt());
        ioBaseTs = NumberUtils.uint(data.getInt());
        // Optional words are read in this order, tu before temperature, matching the order used
        // when encoding.
        if (ST450Module.hasTu(options)) {
            ioBaseTu = NumberUtils.uint(data.getInt());
        }
        if (ST450Module.hasTemperature(options)) {
            ioBaseTm = NumberUtils.uint(data.getInt());
        }
        openTimeout = NumberUtils.ubyte(data.get());
        sendTimeout = NumberUtils.ubyte(data.get());
        confTimeout = NumberUtils.ubyte(data.get());
        testFrTimeout = NumberUtils.ubyte(data.get());
        K = NumberUtils.ubyte(data.get());
        W = NumberUtils.ubyte(data.get());
        enA = NumberUtils.ubyte(data.get());
        enB = NumberUtils.ubyte(data.get());
        portA = NumberUtils.ushort(data.getShort());
        portB = NumberUtils.ushort(data.getShort());
    }

    @Override
    public long getOptions() {
        return options;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer d = ByteBuffer.allocate(getSize());
        d.order(ByteOrder.LITTLE_ENDIAN);
        // Each (int) cast keeps only the low 32 bits of the long field, so any higher bits set
        // through a setter are dropped on encoding.
        d.putInt(NumberUtils.uint((int) asduAddr));
        d.putInt(NumberUtils.uint((int) ioBaseTs));
        if (ST450Module.hasTu(options)) {
            d.putInt(NumberUtils.uint((int) ioBaseTu));
        }
        if (ST450Module.hasTemperature(options)) {
            d.putInt(NumberUtils.uint((int) ioBaseTm));
        }
        d.put((byte) NumberUtils.ubyte(openTimeout));
        d.put((byte) NumberUtils.ubyte(sendTimeout));
        d.put((byte) NumberUtils.ubyte(confTimeout));
        d.put((byte) NumberUtils.ubyte(testFrTimeout));
        d.put((byte) NumberUtils.ubyte(K));
        d.put((byte) NumberUtils.ubyte(W));
        d.put((byte) NumberUtils.ubyte(enA));
        d.put((byte) NumberUtils.ubyte(enB));
        // Ports are written last, matching the end of the decoded layout.
        d.putShort((short) NumberUtils.ushort(portA));
        d.putShort((short) NumberUtils.ushort(portB));
        // Position is reset to zero so the full record can be read out from the start.
        d.position(0);
        return d;
    }

    @Override
    public String toString() {
        return "Iec104Config{" +
                "asduAddr=" + asduAddr +
                ", ioBaseTs=" + ioBaseTs +
                ", ioBaseTu=" + ioBaseTu +
                ", openTimeout=" + openTimeout +
                ", sendTimeout=" + sendTimeout +
                ", confTimeout=" + confTimeout +
                ", testFrTimeout=" + testFrTimeout +
                ", K=" + K +
                ", W=" + W +
                '}';
    }

    public int getEnA() {
        return enA;
    }

    public void setEnA(int enA) {
        this.enA = enA;
    }

    public int getEnB() {
        return enB;
    }

    public void setEnB(int enB) {
        this.enB = enB;
    }

    public int getPortA() {
        return portA;
    }

    public void setPortA(int portA) {
        this.portA = portA;
    }

    public int getPortB() {
        return portB;
    }

    public void setPortB(int portB) {
        this.portB = portB;
    }

    @Override
    public int getSize() {
        // With both tu and temperature enabled the size is 16 + 4 + 4 + 4 = 28 bytes. With neither
        // it is 20 bytes, because the ts word is always counted.
        int size = SIZE;
        size += 4;
        if (ST450Module.hasTu(options)) {
            size += 4;
        }
        if (ST450Module.hasTemperature(options)) {
            size += 4;
        }
        return size;
    }

    public long getAsduAddr() {
        return asduAddr;
    }

    public void setAsduAddr(long asduAddr) {
        this.asduAddr = asduAddr;
    }

    public long getIoBaseTs() {
        return ioBaseTs;
    }

    public long getIoBaseTm() {
        return ioBaseTm;
    }

    public void setIoBaseTm(long ioBaseTm) {
        this.ioBaseTm = ioBaseTm;
    }

    public void setIoBaseTs(long ioBaseTs) {
        this.ioBaseTs = ioBaseTs;
    }

    public long getIoBaseTu() {
        return ioBaseTu;
    }

    public void setIoBaseTu(long ioBaseTu) {
        this.ioBaseTu = ioBaseTu;
    }

    public int getOpenTimeout() {
        return openTimeout;
    }

    public void setOpenTimeout(int openTimeout) {
        this.openTimeout = openTimeout;
    }

    public int getSendTimeout() {
        return sendTimeout;
    }

    public void setSendTimeout(int sendTimeout) {
        this.sendTimeout = sendTimeout;
    }

    public int getConfTimeout() {
        return confTimeout;
    }

    public void setConfTimeout(int confTimeout) {
        this.confTimeout = confTimeout;
    }

    public int getTestFrTimeout() {
        return testFrTimeout;
    }

    public void setTestFrTimeout(int testFrTimeout) {
        this.testFrTimeout = testFrTimeout;
    }

    public int getK() {
        return K;
    }

    public void setK(int k) {
        K = k;
    }

    public int getW() {
        return W;
    }

    public void setW(int w) {
        W = w;
    }
}
