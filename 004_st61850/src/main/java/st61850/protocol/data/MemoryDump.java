/*
 * Holds one memory page read from a device: a MemoryState header parsed from the front of a
 * buffer, with the bytes after it as content that later buffers can extend. createWriteMemoryArgs
 * splits the content into write-command Arguments and puts the header only in the first one. size
 * mirrors content.length after each add and stays 0 while content is null.
 */
package st61850.protocol.data;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Vector;

import st.utils.common.NumberUtils;
import st.utils.common.STUtilities;

import st61850.protocol.Arguments;
import st61850.protocol.STProtocol61850;
import st61850.protocol.Subcodes61850;

public class MemoryDump implements Serializable {


    private static final long serialVersionUID = -19032019L;

    /**
     * current memory state
     */
    private final MemoryState state;

    private final int page;

    private byte[] content;

    private int size = 0;

    /**
     * MemoryState consumes the 14 header bytes when enough remain, so the position passed to add
     * points just past them; a null buffer leaves a zero state, null content and a size of 0.
     */
    public MemoryDump(ByteBuffer data, int page) {
        state = new MemoryState(data);
        this.page = page;

        if (data != null)
            add(data, data.position());

    }

    /**
     * Returns at most len bytes from pos, cut to what remains: content of 300 bytes, pos 218 and
     * len 232 leave 82 bytes. Without content it returns two zero bytes.
     */
    private byte[] packData(int pos, int len) {
        if (content != null) {
            byte[] ar;
            if (content.length - pos > len)
                ar = new byte[len];
            else {
                len = content.length - pos;
                ar = new byte[len];
            }

            System.arraycopy(content, pos, ar, 0, len);
            return ar;
        }

        return new byte[]{0, 0};
    }

    public Vector<Arguments> createWriteMemoryArgs() {
        Vector<Arguments> vargs = new Vector<>();
        Arguments arg;
        int pos, option;

        byte[] data;

        option = 0;

        // pos advances by each chunk's actual length, and empty content gives an empty Vector.
        // Option stays 0 throughout. A 500-byte content with a 14-byte header yields chunks of 218
        // bytes at pos 0, 232 at pos 218 and 50 at pos 450.
        for (pos = 0; pos < getContentSize(); pos += data.length) {

            if (vargs.isEmpty()) {

                // the first packet also carries the memory state header
                byte[] ms = state.toArray();

                // Header and data together stay within 232 bytes; with a 14-byte header the first
                // chunk holds 218 bytes.
                data = packData(pos, STProtocol61850.MAX_DATA_LENGTH - ms.length);

                // The length counts the payload plus five bytes: option, number, page and position.
                arg = new Arguments(ms.length + data.length + 5, Subcodes61850.SUBCODE_MEMORY_WRITE, option, page, pos, ms, data);
            } else {
                data = packData(pos, STProtocol61850.MAX_DATA_LENGTH);
                arg = new Arguments(data.length + 5, Subcodes61850.SUBCODE_MEMORY_WRITE, option, page, pos, data);
            }

            vargs.addElement(arg);

        }

        return vargs;
    }

    public static void dump(MemoryDump d) {
        System.out.println("\tpage: " + d.page);
        System.out.println("\tsize: " + d.size);
        System.out.println("\tmemory state: " + d.state.toString());

        if (d.content != null) {
            System.out.print("\tcontent: " + d.content.length + "\n\t");
            // The break comes before every sixteenth byte, so the first row holds 15 bytes and
            // later rows hold 16.
            for (int i = 1; i <= d.content.length; i++) {
                if ((i % 16) == 0)
                    System.out.print("\n\t");
                System.out.printf("%02X ", d.content[i - 1]);
            }
        }

    }

    public MemoryState getMemoryState() {
        return state;
    }

    public int getPage() {
        return page;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Appends everything from startPos to the end of the buffer's backing array, ignoring its
     * limit, so the buffer must be array-backed. Content of 100 bytes plus a 64-byte buffer read
     * from 0 grows to 164.
     */
    public void add(ByteBuffer data, int startPos) {
        int pos;

        if (content == null) {
            pos = 0;
            content = new byte[data.capacity() - startPos];
        } else {
            pos = content.length;
            content = (byte[]) STUtilities.resizeArray(content, content.length + data.capacity() - startPos);
        }

        byte[] ar = data.array();
        System.arraycopy(ar, startPos, content, pos, ar.length - startPos);
        size = content.length;
    }

    @Override
    public String toString() {
        return "MemoryDump{" +
                "state=[" + state +
                "], page=" + page +
                ", size=" + getContentSize() +
                ", content=[\n" + tstr(content) +
                "\n]";
    }

    private static String tstr(byte[] b) {
        if (b != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                sb.append(String.format(" %02X", NumberUtils.ubyte(b[i])));
                // A newline follows indexes 16, 32 and so on, so the first row holds 17 bytes and
                // later rows hold 16.
                if (i != 0 && (i % 16) == 0)
                    sb.append("\n");
            }

            return sb.toString();
        }

        return "NULL";
    }

    public int getContentSize() {
        return size;
    }
}
