/*
 * Maps numeric edit status codes from a device reply to constants with readable text; the codes
 * are sparse, so lookup goes by the code field rather than by position.
 */
package st61850.protocol;

public enum EditErrors {
    ED_OK(0, "OK"),
    ED_BAD_DAT(1, "Data out of range 1..8"),
    ED_BAD_LEN(2, "Bad data length"),
    ED_BAD_PRIORITY(3, "Bad Priority"),
    ED_BAD_VLANID(4, "Bad parameter value or parameter out of range"),
    ED_BAD_ETH(5, "Bad Ethernet number"),
    ED_BAD_DSTADDR(6, "Bad distination address, should be 01.0C.CD.01.XX.XX or goose parameters T1,T2,N"),
    ED_BAD_STR(9, "Unknown str type"),
    ED_DAT_TYP(11, "Unexpected data type in range 11..30"),
    ED_OBJ_EXT(31, "Object exists"),
    ED_NO_OBJ(32, "Object does not exists"),
    ED_NO_MEM(33, "No memory"),
    ED_NO_ITEM(34, "Object item does not exists"),
    ED_MEM_OVF(35, "Flash overflowed"),
    ED_BAD_OBJ(36, "Invalid object configuration"),
    ED_UNK(100, "Unknown error"),
    ED_NODAT(101, "Результат редактирования не известен.");

    /**
     * Extra code that toString appends when it is nonzero; only ED_UNK ever gets one, and
     * toErrorCode sets it.
     */
    private int unkcode = 0;
    private final int code;
    private final String dsp;

    EditErrors(int code, String dsp) {
        this.code = code;
        this.dsp = dsp;
    }

    public String toString() {
        return unkcode == 0 ? dsp : dsp + " [" + unkcode + "]";
    }

    private void setUnkCode(int code) {
        this.unkcode = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unmatched code such as 7 returns ED_UNK after storing 7, so it prints "Unknown error
     * [7]"; because ED_UNK is one shared constant, the stored code stays visible to every holder
     * until the next unmatched code replaces it.
     */
    public static EditErrors toErrorCode(int code) {
        for (EditErrors value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        ED_UNK.setUnkCode(code);
        return ED_UNK;
    }
}
