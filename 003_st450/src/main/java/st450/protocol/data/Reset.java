/*
 * Builds a 4-byte little-endian reset request: the command as a 2-byte value, followed by a 2-byte
 * field with all bits set.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;

import st450.protocol.ST450PacketData;

public class Reset extends ST450PacketData {


    private int cmd;

    @Override
    public Reset copy() {
        return new Reset(cmd);
    }

    public Reset(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) NumberUtils.ushort(cmd));
        // -1 as a short writes two bytes with every bit set.
        b.putShort((short) -1);
        return b;
    }

    public int getCommand() {
        return cmd;
    }
}
