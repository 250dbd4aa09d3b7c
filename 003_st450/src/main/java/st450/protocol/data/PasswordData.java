/*
 * Carries a password as a 4-byte little-endian payload. The int constructor sets the value to
 * send, and copy builds a new instance from that value.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

public class PasswordData extends ST450PacketData {

    private int password;

    @Override
    public PasswordData copy() {
        return new PasswordData(password);
    }

    /**
     * Only the superclass handles the buffer here; password keeps its default 0.
     */
    public PasswordData(ByteBuffer data) throws STPacketFormatException {
        super(data);
    }

    public PasswordData(int password) {
        this.password = password;
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(NumberUtils.uint(password));
        return b;
    }
}
