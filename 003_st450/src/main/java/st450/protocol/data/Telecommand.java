/*
 * Encodes one telecommand as a fixed 10-byte little-endian payload: the channel index as 4 bytes,
 * then on/off as 1 or 0, the pause and the check value as 2 bytes each.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;

import st450.protocol.ST450PacketData;

public class Telecommand extends ST450PacketData {

    private final int index;
    private final boolean on;
    private final int pause;
    private final int sel;
    private final int check;

    @Override
    public Telecommand copy() {
        // Rebuilds the flag array from sel and check, so the copy holds the same values.
        return new Telecommand(index, new int[]{sel, check}, on, pause);
    }

    /**
     * flag must hold at least two elements: flag[0] becomes sel and flag[1] becomes check; sel is
     * kept for getSel but never encoded.
     */
    public Telecommand(int index, int[] flag, boolean on, int pause) {
        this.index = index;
        this.on = on;
        this.pause = pause;
        this.sel = flag[0];
        this.check = flag[1];
    }

    @Override
    public int getSize() {
        return 10;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(NumberUtils.uint(index));// telecommand channel number
        b.putShort((short) (on ? 1 : 0)); //telecommand command
        b.putShort((short) pause); //pause
        // pause and check are cast to short, so only their low 16 bits are sent.
        b.putShort((short) check);
        return b;
    }

    public int getSel() {
        return sel;
    }

    public int getCheck() {
        return check;
    }

    public int getIndex() {
        return index;
    }

    public boolean isOn() {
        return on;
    }

    public int getPause() {
        return pause;
    }
}
