/*
 * Carries a time to set on the device as whole seconds plus milliseconds, written as a 4-byte
 * seconds value and a 2-byte millisecond value in little-endian order.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

public class SetTimeData extends ST450PacketData {


    private long time;//sec
    private int msec;

    @Override
    public SetTimeData copy() {
        return new SetTimeData(time * 1000 + msec);
    }

    /**
     * Reads only the 4-byte seconds value; msec stays 0.
     */
    public SetTimeData(ByteBuffer data) throws STPacketFormatException {
        super(data);
        time = NumberUtils.uint(data.getInt());
    }

    /**
     * Takes milliseconds and splits them, so 1234567 gives time 1234 and msec 567. Integer
     * division rounds toward zero, so -1500 gives time -1 and msec -500.
     */
    public SetTimeData(long time) {
        this.time = time / 1000;
        msec = (int) (time - this.time * 1000);
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes seconds, unlike the long constructor, which takes milliseconds; msec is left
     * unchanged.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getSize() {
        return 6;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(NumberUtils.uint((int) time));
        b.putShort((short) NumberUtils.ushort(msec));
        return b;
    }
}
