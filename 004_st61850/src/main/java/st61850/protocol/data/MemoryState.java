/*
 * Parses a device memory sector header from a ByteBuffer into fields and writes it back in the
 * same layout through toArray. The reading constructor uses whatever byte order the buffer already
 * has. allocated is the only field that can change after construction.
 */
package st61850.protocol.data;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;

/**
 * Header of one memory sector read from 14 bytes: a 4-byte address, three 2-byte values, two
 * single bytes and a 2-byte object count.
 */
public class MemoryState implements Serializable {

    private static final long serialVersionUID = -19032019L;

    private final long address;
    private final int size;
    private int allocated;
    private final int flags;
    private final int badIndex;
    private final int badCount;
    private final int objectCount;

    public MemoryState(ByteBuffer d) {

        // With fewer than 14 bytes left, all fields are zero and the buffer position is not moved.
        if (d == null || d.remaining() < 14) {
            this.address = 0;
            this.size = 0;
            this.allocated = 0;
            this.flags = 0;
            this.badIndex = 0;
            this.badCount = 0;
            this.objectCount = 0;
        } else {
            // Otherwise exactly 14 bytes are consumed and the position advances, so repeated calls
            // on one buffer read consecutive headers. getInt is signed, so an address with its top
            // bit set is kept as a negative long, and the int cast in toArray restores the same
            // four bytes.
            this.address = d.getInt();
            this.size = NumberUtils.ushort(d.getShort());
            this.allocated = NumberUtils.ushort(d.getShort());
            this.flags = NumberUtils.ushort(d.getShort());
            this.badIndex = NumberUtils.ubyte(d.get());
            this.badCount = NumberUtils.ubyte(d.get());
            this.objectCount = NumberUtils.ushort(d.getShort());
        }
    }

    /**
     * Fills every field with fixed constants instead of reading a buffer; the no-argument
     * constructor of MemoryStateResult builds all six states this way.
     */
    public MemoryState() {
        this.address = 80000;
        this.size = 2000;
        this.allocated = 512;
        this.flags = 132;
        this.badIndex = 2;
        this.badCount = 3;
        this.objectCount = 6;

    }

    public byte[] toArray() {
        // Writes the same 14-byte layout in little-endian order, matching what MemoryStateResult
        // sets before reading.
        ByteBuffer bf = ByteBuffer.allocate(14);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        // The casts keep only the low bits of each value, so a value too wide for its slot is cut:
        // an objectCount of 70000 is written as 4464.
        bf.putInt((int)address);
        bf.putShort((short) NumberUtils.ushort(size));
        bf.putShort((short) NumberUtils.ushort(allocated));
        bf.putShort((short) NumberUtils.ushort(flags));
        bf.put((byte) badIndex);
        bf.put((byte) badCount);
        bf.putShort((short) objectCount);
        // Resetting the position does not change what array() returns, which is always the whole
        // 14-byte backing array.
        bf.position(0);
        return bf.array();
    }

    @Override
    public String toString() {
        return "address=" + address +
                ", size=" + size +
                ", allocated=" + allocated +
                ", flags=" + flags +
                ", badIndex=" + badIndex +
                ", badCount=" + badCount +
                ", objectCount=" + objectCount;
    }

    public int getBadIndex() {
        return badIndex;
    }

    public int getBadCount() {
        return badCount;
    }


    public long getAddress() {
        return address;
    }

    public int getSize() {
        return size;
    }

    public int getAllocated() {
        return allocated;
    }

    public void setAllocated(int v) {
        this.allocated = v;
    }

    public int getFlags() {
        return flags;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getObjectCount() {
        return objectCount;
    }


}
