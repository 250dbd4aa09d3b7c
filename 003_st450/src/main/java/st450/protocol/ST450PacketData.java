/*
 * Base for ST450 payload types: subclasses report a fixed byte size and supply their bytes as a
 * ByteBuffer, and the parsing constructor rejects a buffer with fewer than getSize() bytes left.
 */
package st450.protocol;

import java.nio.ByteBuffer;

import st.utils.protocol.STData;
import st.utils.protocol.STPacketFormatException;

public abstract class ST450PacketData extends STData {

    public abstract int getSize();

    public ST450PacketData copy() { return null; }

    public abstract ByteBuffer getDataByteBuffer();

    public long getOptions() {
        return 0;
    }

    public ST450PacketData() {
        super();
    }

    public ST450PacketData(ByteBuffer buf) throws STPacketFormatException {
        super(buf);
        // Space is measured to capacity, not limit, and getSize runs here before subclass fields
        // are initialised.
        int size = buf.capacity() - buf.position();
        if (size < getSize()) {
            throw new STPacketFormatException("буфер данных слишком короткий (" + size + ") ожидалось (" + getSize() + ").");
        }
    }
}
