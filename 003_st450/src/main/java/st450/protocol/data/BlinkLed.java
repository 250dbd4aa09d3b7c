/*
 * Builds the payload of an LED blink command: a little-endian mask whose width depends on tsNum,
 * then the on flag and the pause as 16-bit values; the object is immutable, and copy returns an
 * equal instance.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st450.protocol.ST450PacketData;

public class BlinkLed extends ST450PacketData {

    private final int tsNum;
    private final long mask;
    private final boolean on;
    private final int pause;

    @Override
    public BlinkLed copy() {
        return new BlinkLed(tsNum, mask, on, pause);
    }

    public BlinkLed(int tsNum, long mask, boolean on, int pause) {
        this.tsNum = tsNum;
        this.mask = mask;
        this.on = on;
        this.pause = pause;
    }

    @Override
    public int getSize() {
        // A 2-byte mask plus two 2-byte fields gives 6 bytes for tsNum up to 16, otherwise a
        // 4-byte mask gives 8; tsNum 20 yields 8.
        return tsNum <= 16 ? 6 : 8;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        if (tsNum <= 16) {
            b.putShort((short) (mask & 0xFFFF));
        } else {
            b.putInt((int) (mask & 0xFFFFFFFF));
        }
        b.putShort((short) (on ? 1 : 0));
        b.putShort((short) pause);
        return b;
    }

    /**
     * @return the mask
     */
    public long getMask() {
        return mask;
    }

    /**
     * @return the on
     */
    public boolean isOn() {
        return on;
    }

    /**
     * @return the pause
     */
    public int getPause() {
        return pause;
    }
    
}
