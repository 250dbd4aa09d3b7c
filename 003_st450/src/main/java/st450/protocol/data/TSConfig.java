/*
 * Holds a module's TU, TS and temperature settings and converts them between a packet buffer and
 * fields. The ByteBuffer constructor first takes the options and the TS and TM counts from the
 * module. It then reads each section the option flags enable, in the fixed order TU, TS,
 * temperature, drift times. getDataByteBuffer writes the same sections in the same order into a
 * little-endian buffer sized by getSize. Both follow the current array lengths, so arrays replaced
 * through the setters change the encoded length, and copy makes a deep copy through the
 * package-private copy constructor.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.model.ST450Model;
import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;
import st450.utils.Common;

public class TSConfig extends ST450PacketData {

    private int tuShortPulse;
    private int tuLongPulse;
    private int tuDisabled;
    private int tuBlock;
    private int enTU;
    private int tuAltMode;
    private int tCycle;
    /**
     * One unsigned byte per TS channel; initialize allocates it with tsCount entries, but it is
     * encoded and counted only when the options enable TS.
     */
    private int[] tf;
    /**
     * Per-channel drift bytes; the parser empties this array when the packet holds fewer than
     * tsCount of them, which also drops them from getSize.
     */
    private int[] randomDriftTime;

    private long options;
    private int tsCount;
    private int tmCount;
    /**
     * Set from the module's model: true only when a model exists and reports two or more Ethernet
     * ports; it adds no bytes to the size or the encoding.
     */
    private final boolean hasEth2;

    public static class TmConfig {

        /**
         * Five 4-byte floats per entry, in the order low, high, gate, aper, scale.
         */
        public static final int SIZE = 20;

        private float tmLow;
        private float tmHigh;
        private float tmGate;
        private float tmAper;
        private float tmScale;

        public float getTmScale() {
            return tmScale;
        }

        public void setTmScale(float tmScale) {
            this.tmScale = tmScale;
        }

        public float getTmLow() {
            return tmLow;
        }

        public void setTmLow(float tmLow) {
            this.tmLow = tmLow;
        }

        public float getTmHigh() {
            return tmHigh;
        }

        public void setTmHigh(float tmHigh) {
            this.tmHigh = tmHigh;
        }

        public float getTmGate() {
            return tmGate;
        }

        public void setTmGate(float tmGate) {
            this.tmGate = tmGate;
        }

        public float getTmAper() {
            return tmAper;
        }

        public void setTmAper(float tmAper) {
            this.tmAper = tmAper;
        }
    }

    /**
     * Must run before any section is parsed, because the read loops and getSize depend on the
     * counts and arrays it sets; the constructor ignores its returned size.
     */
    private int initialize(ST450Module module) {
        options = module.getOptions();
        tsCount = module.getTsCount();
        tmCount = module.getTmCount();
        tf = new int[tsCount];
        randomDriftTime = new int[tsCount];
        return getSize();
    }

    @Override
    public TSConfig copy() {
        return new TSConfig(this);
    }

    /**
     * Deep copy: arrays and TmConfig entries are duplicated, so changes to the copy never reach
     * the source; randomDriftTime and tmConfig must be non-null in the source.
     */
    TSConfig(TSConfig c) {
        options = c.options;
        tsCount = c.tsCount;
        tmCount = c.tmCount;
        // tf is sized from c.tf, which setTf may have replaced with another length or with null.
        tf = c.tf != null ? new int[c.tf.length] : null;
        if (tf != null && tf.length > 0) {
            System.arraycopy(c.tf, 0, tf, 0, tf.length);
        }
        randomDriftTime = new int[c.randomDriftTime.length];
        if (c.randomDriftTime.length > 0) {
            System.arraycopy(c.randomDriftTime, 0, randomDriftTime, 0, randomDriftTime.length);
        }
        tuShortPulse = c.tuShortPulse;
        tuLongPulse = c.tuLongPulse;
        tuDisabled = c.tuDisabled;
        tuBlock = c.tuBlock;
        enTU = c.enTU;
        tuAltMode = c.tuAltMode;
        tCycle = c.tCycle;
        tmConfig = new TmConfig[c.tmConfig.length];
        if (tmConfig.length > 0) {
            for (int i = 0; i < tmConfig.length; i++) {
                tmConfig[i] = new TmConfig();
                tmConfig[i].setTmLow(c.tmConfig[i].getTmLow());
                tmConfig[i].setTmHigh(c.tmConfig[i].getTmHigh());
                tmConfig[i].setTmGate(c.tmConfig[i].getTmGate());
                tmConfig[i].setTmAper(c.tmConfig[i].getTmAper());
                tmConfig[i].setTmScale(c.tmConfig[i].getTmScale());
            }
        }
        hasEth2 = c.hasEth2;
    }

    private final TmConfig[] tmConfig;

    public TSConfig(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);

        initialize(module);

        // TU section, 10 bytes: four unsigned 16-bit values followed by two unsigned bytes.
        if (ST450Module.hasTu(options)) {
            tuShortPulse = NumberUtils.ushort(data.getShort());
            tuLongPulse = NumberUtils.ushort(data.getShort());
            tuDisabled = NumberUtils.ushort(data.getShort());
            tuBlock = NumberUtils.ushort(data.getShort());
            enTU = NumberUtils.ubyte(data.get());
            tuAltMode = NumberUtils.ubyte(data.get());
        }

        // TS section: a 16-bit cycle value and one byte per channel, so 2 + tsCount bytes.
        if (ST450Module.hasTs(options)) {
            tCycle = NumberUtils.ushort(data.getShort());
            if (tsCount > 0) {
                for (int i = 0; i < tf.length; i++) {
                    tf[i] = NumberUtils.ubyte(data.get());
                }
            } else {
                tf = new int[0];
            }
        }

        if (ST450Module.hasTemperature(options)) {
            // Each entry consumes 20 bytes; with the temperature flag cleared the array is empty
            // rather than null.
            tmConfig = new TmConfig[tmCount];
            for (int i = 0; i < tmConfig.length; i++) {
                tmConfig[i] = new TmConfig();
                tmConfig[i].setTmLow(data.getFloat());
                tmConfig[i].setTmHigh(data.getFloat());
                tmConfig[i].setTmGate(data.getFloat());
                tmConfig[i].setTmAper(data.getFloat());
                tmConfig[i].setTmScale(data.getFloat());
            }
        } else {
            tmConfig = new TmConfig[0];
        }
        if (ST450Module.hasTs(options)) {
            // Drift bytes are read only when at least tsCount bytes remain before the buffer's
            // capacity; for tsCount 8 with 5 bytes left, the array becomes empty and those 5 bytes
            // stay unread.
            if (tsCount > 0 && data.capacity() - data.position() >= tsCount) {
                for (int i = 0; i < randomDriftTime.length; i++) {
                    randomDriftTime[i] = NumberUtils.ubyte(data.get()) ;
                }
            } else {
                randomDriftTime = new int[0];
            }
        }
        ST450Model model = module.getModel();
        hasEth2 = model != null && model.getEthernetNum() >= 2;
    }

    public boolean isHasEth2() {
        return hasEth2;
    }


    public int[] getRandomDriftTime() {
        return randomDriftTime;
    }

    public void setRandomDriftTime(int[] randomDriftTime) {
        this.randomDriftTime = randomDriftTime;
    }

    @Override
    public long getOptions() {
        return options;
    }

    public int getTsCount() {
        return tsCount;
    }

    public int getTmCount() {
        return tmCount;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        // The buffer is sized by getSize, so every byte written below fits exactly; each (short)
        // or (byte) cast keeps only the low 16 or 8 bits of a field.
        ByteBuffer d = ByteBuffer.allocate(getSize());
        d.order(ByteOrder.LITTLE_ENDIAN);

        if (ST450Module.hasTu(options)) {
            d.putShort((short) NumberUtils.ushort(tuShortPulse));
            d.putShort((short) NumberUtils.ushort(tuLongPulse));
            d.putShort((short) NumberUtils.ushort(tuDisabled));
            d.putShort((short) NumberUtils.ushort(tuBlock));
            d.put((byte) NumberUtils.ubyte(enTU));
            d.put((byte) NumberUtils.ubyte(tuAltMode));
        }

        if (ST450Module.hasTs(options)) {
            d.putShort((short) NumberUtils.ushort(tCycle));
            for (int i = 0; i < tf.length; i++) {
                d.put((byte) NumberUtils.ubyte(tf[i]));
            }
        }

        if (ST450Module.hasTemperature(options)) {
            for (TmConfig tmConfig1 : tmConfig) {
                d.putFloat(tmConfig1.tmLow);
                d.putFloat(tmConfig1.tmHigh);
                d.putFloat(tmConfig1.tmGate);
                d.putFloat(tmConfig1.tmAper);
                d.putFloat(tmConfig1.tmScale);
            }
        }

        // Drift bytes come last, after the temperature section, in the same order the constructor
        // reads them.
        if (ST450Module.hasTs(options)) {
            for (int i = 0; i < randomDriftTime.length; i++) {
                d.put((byte) NumberUtils.ubyte(randomDriftTime[i]));
            }
        }

        if (hasEth2) {
            // no second Ethernet settings are written
        }

        // Rewinds so the caller reads from the first byte; the limit already equals the capacity
        // because the buffer is filled exactly.
        d.position(0);

        return d;
    }

    @Override
    public String toString() {
        return "TSConfig{"
                + " tsNum=" + tf.length
                + ", tuAltMode=" + tuAltMode
                + ", tCycle=" + tCycle
                + ", tf=" + Common.intArrayToString(tf)
                + '}';
    }

    @Override
    public final int getSize() {
        // Example with TU, TS and temperature enabled, tsCount 8, tmCount 2 and drift bytes
        // present: 10 + 8 + 2 + 8 + 40 = 68; without drift bytes the size is 60.
        int size = 0;

        if (ST450Module.hasTu(options)) {
            size += 10;
        }
        if (ST450Module.hasTs(options)) {
            size += tf.length;
            size += 2; // TCycle
            size += randomDriftTime.length;
        }
        if (ST450Module.hasTemperature(options)) {
            // Uses tmCount rather than tmConfig.length; the parser makes them equal whenever the
            // temperature flag is set.
            size += TmConfig.SIZE * tmCount;
        }
        if (hasEth2) {
            // no second Ethernet settings are counted
        }
        return size;
    }

    public int getTuBlock() {
        return tuBlock;
    }

    public void setTuBlock(int tuBlock) {
        this.tuBlock = tuBlock;
    }

    public TmConfig[] getTmConfig() {
        return tmConfig;
    }

    /**
     * Reports the current tf length, which can differ from tsCount after setTf; a null array
     * counts as zero.
     */
    public int getTsNum() {
        return tf != null ? tf.length : 0;
    }

    public int[] getTf() {
        return tf;
    }

    /**
     * The new length feeds directly into getSize and the encoded TS section.
     */
    public void setTf(int[] tf) {
        this.tf = tf;
    }

    public int getTCycle() {
        return tCycle;
    }

    public void setTCycle(int tCycle) {
        this.tCycle = tCycle;
    }

    public int getTuShortPulse() {
        return tuShortPulse;
    }

    public void setTuShortPulse(int tuShortPulse) {
        this.tuShortPulse = tuShortPulse;
    }

    public int getTuLongPulse() {
        return tuLongPulse;
    }

    public void setTuLongPulse(int tuLongPulse) {
        this.tuLongPulse = tuLongPulse;
    }

    public int getTuDisabled() {
        return tuDisabled;
    }

    public void setTuDisabled(int tuDisabled) {
        this.tuDisabled = tuDisabled;
    }

    public int getEnTU() {
        return enTU;
    }

    public void setEnTU(int enTU) {
        this.enTU = enTU;
    }

    public int getTuAltMode() {
        return tuAltMode;
    }

    public void setTuAltMode(int tuAltMode) {
        this.tuAltMode = tuAltMode;
    }

}
