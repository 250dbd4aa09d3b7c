/*
 * Encodes a watchdog timeout as a 2-byte little-endian payload, where the (short) cast keeps only
 * the low 16 bits of the timeout; copy returns a new instance with the same timeout.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;

import st450.protocol.ST450PacketData;

public class Watchdog extends ST450PacketData {

    private int timeout;

    public Watchdog(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public  Watchdog copy(){
        return new Watchdog(timeout);
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) NumberUtils.ushort(timeout));
        return b;
    }

    public int getTimeout() {
        return timeout;
    }

}
