/*
 * Decodes the 8-byte result of an edit operation into free space, a flag word, a bad-object index
 * and count, an object count and an EditErrors status, and interprets the flag bits.
 */
package st61850.protocol;

import java.nio.ByteBuffer;

import st.utils.common.NumberUtils;

public class EditResult {
    public static final int FLG_MOD_NOT_SAVED = 1;
    public static final int FLG_MEM_OVERLOAD = 2;
    public static final int FLG_HAS_BAD_OBJECTS = 4;

    private final int freeSpace;
    private final int flag;
    private final int objectsCount;
    private final int badIndex;
    private final int badCount;
    private final EditErrors editError;

    /**
     * Reads relative to the buffer's current position and byte order and advances it by 8: two
     * 16-bit fields (free space, then flags), then four single bytes (bad index, bad count, object
     * count, error code).
     */
    public EditResult(ByteBuffer d) {
        // A null buffer or one with a capacity under 8 bytes yields an all-zero result with
        // ED_NODAT.
        if (d == null || d.capacity() < 8) {
            this.freeSpace = 0;
            this.flag = 0;
            this.badIndex = 0;
            this.badCount = 0;
            this.objectsCount = 0;
            this.editError = EditErrors.ED_NODAT;
        } else {
            this.freeSpace = NumberUtils.ushort(d.getShort());
            this.flag = NumberUtils.ushort(d.getShort());
            this.badIndex = NumberUtils.ubyte(d.get());
            this.badCount = NumberUtils.ubyte(d.get());
            this.objectsCount = NumberUtils.ubyte(d.get());
            this.editError = EditErrors.toErrorCode(NumberUtils.ubyte(d.get()));
        }
    }

    public EditErrors getEditError() {
        return editError;
    }

    public int getBadIndex() {
        return badIndex;
    }

    public int getBadCount() {
        return badCount;
    }

    /**
     * Valid means the modified flag is set, the overload flag is clear and the status is ED_OK;
     * for example flag 1 with code 0 is valid, but flag 3 is not.
     */
    public boolean isValid() {
        return !isOverload() &&
                isModified() &&
                editError == EditErrors.ED_OK;
    }

    public boolean isModified() {
        return (EditResult.FLG_MOD_NOT_SAVED & flag) != 0;
    }

    public boolean isOverload() {
        return (EditResult.FLG_MEM_OVERLOAD & flag) != 0;
    }

    public boolean hasBadObjects() {
        return (EditResult.FLG_HAS_BAD_OBJECTS & flag) != 0 || badCount > 0;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public int getFlag() {
        return flag;
    }

    public int getObjectsCount() {
        return objectsCount;
    }
}
