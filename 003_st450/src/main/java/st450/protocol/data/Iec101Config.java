/*
 * Holds one configuration record for the ST450 module: it is decoded from a packet buffer, edited
 * through setters and encoded back for sending. The constructor reads a fixed sequence of unsigned
 * bytes and 16-bit words. The tu and temperature bases are present only when the module's option
 * bits enable them. getDataByteBuffer and getSize make the same two option checks, so the read
 * layout, write layout and size must change together.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;

public class Iec101Config extends ST450PacketData {

    /**
     * Counts the four single-byte fields rate, addr, enA and bbt. getSize adds the 16-bit bases
     * and the trailing byte on top of it.
     */
    private static final int SIZE = 4; // min size
    private int rate;                  // baudrate
    private int addr;                  // device address
    private int tsBase;                // base address for binary inputs
    private int tuBase;                // base address for binary outputs
    private int tmBase;                // base address for temperature values
    private int enA;
    /**
     * Option bits taken from the module at decode time. It is final, so the layout chosen when
     * reading is the same one used when writing and sizing.
     */
    private final long options;
    private int bbt;                   // byte-to-byte timeout
    private boolean brChanged = false; // baudrate change flag;

    private int qos = 0; // quality of service, not a parameter (read-only, not saved to device)

    @Override
    public Iec101Config copy() {
        return new Iec101Config(this);
    }

    /**
     * Copies the configured values and options. In the new instance brChanged and qos keep their
     * field defaults.
     */
    Iec101Config(Iec101Config c) {
        this.options = c.options;
        this.rate = c.rate;
        this.addr = c.addr;
        this.tsBase = c.tsBase;
        this.tuBase = c.tuBase;
        this.tmBase = c.tmBase;
        this.enA = c.enA;
        this.bbt = c.bbt;
    }

    public Iec101Config(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);

        // Options must be known before the optional fields below are read, since they decide
        // whether the tu and temperature words are in the buffer.
        this.options = module.getOptions();
        rate = NumberUtils.ubyte(data.get());
        addr = NumberUtils.ubyte(data.get());
        tsBase = NumberUtils.ushort(data.getShort());
        if (ST450Module.hasTu(options)) {
            tuBase = NumberUtils.ushort(data.getShort());
        }
        if (ST450Module.hasTemperature(options)) {
            tmBase = NumberUtils.ushort(data.getShort());
        }
        enA = NumberUtils.ubyte(data.get());
        bbt = NumberUtils.ubyte(data.get());
        // The last byte of the record is kept as qos.
        qos = NumberUtils.ubyte(data.get());
    }

    public boolean isBaudrateChanged() {
        return brChanged;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer d = ByteBuffer.allocate(getSize());
        // Multi-byte bases are encoded low byte first.
        d.order(ByteOrder.LITTLE_ENDIAN);

        d.put((byte) NumberUtils.ubyte(rate));
        d.put((byte) NumberUtils.ubyte(addr));
        d.putShort((short) NumberUtils.ushort(tsBase));
        if (ST450Module.hasTu(options)) {
            d.putShort((short) NumberUtils.ushort(tuBase));
        }
        if (ST450Module.hasTemperature(options)) {
            d.putShort((short) NumberUtils.ushort(tmBase));
        }
        d.put((byte) NumberUtils.ubyte(enA));
        d.put((byte) NumberUtils.ubyte(bbt));
        // The trailing byte is always sent as 0xFF, so a qos value read from the device never goes
        // back into the packet.
        d.put((byte) NumberUtils.ubyte(0xFF));
        // Rewinds to the start so the caller can read the whole record from position zero.
        d.position(0);
        return d;
    }

    public int getByteToByteTimeout() {
        return bbt;
    }

    public void setByteToByteTimeout(int bbt) {
        this.bbt = bbt;
    }

    @Override
    public String toString() {
        return "Iec101Config{" +
                "rate=" + rate +
                ", addr=" + addr +
                ", tsBase=" + tsBase +
                ", tuBase=" + tuBase +
                ", qos=" + qos +
                '}';
    }

    /**
     * Four fixed bytes plus two for the ts base, which is always present, two for each enabled tu
     * or temperature base, and one trailing byte. With both enabled, 4 + 6 + 1 = 11 bytes; with
     * neither, 7 bytes.
     */
    @Override
    public int getSize() {
        int size = SIZE;
        size += 2;
        if (ST450Module.hasTu(options)) {
            size += 2;
        }
        if (ST450Module.hasTemperature(options)) {
            size += 2;
        }
        return size + 1;
    }

    @Override
    public long getOptions() {
        return options;
    }

    public int getTmBase() {
        return tmBase;
    }

    public void setTmBase(int tmBase) {
        this.tmBase = tmBase;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        // The flag reflects only the latest call. With rate 9, setRate(10) sets it true, and a
        // following setRate(10) resets it to false because the value no longer differs.
        brChanged = rate != this.rate;
        this.rate = rate;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public int getTsBase() {
        return tsBase;
    }

    public void setTsBase(int tsBase) {
        this.tsBase = tsBase;
    }

    public int getTuBase() {
        return tuBase;
    }

    public void setTuBase(int tuBase) {
        this.tuBase = tuBase;
    }

    public int getEnA() {
        return enA;
    }

    public void setEnA(int enA) {
        this.enA = enA;
    }
}
