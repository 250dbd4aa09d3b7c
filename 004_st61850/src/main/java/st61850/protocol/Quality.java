/*
 * Maps quality codes to named constants: the four validity values share the low two bits (0 to 3)
 * and every other constant is a single bit from 0x4 to 0x1000.
 */
package st61850.protocol;

public enum Quality {

    QUALITY_VALIDITY_GOOD(0X0, ""),
    QUALITY_VALIDITY_INVALID(0X2, ""),
    QUALITY_VALIDITY_RESERVED(0X1, ""),
    QUALITY_VALIDITY_QUESTIONABLE(0X3, ""),
    QUALITY_DETAIL_OVERFLOW(0X4, ""),
    QUALITY_DETAIL_OUT_OF_RANGE(0X8, ""),
    QUALITY_DETAIL_BAD_REFERENCE(0X10, ""),
    QUALITY_DETAIL_OSCILLATORY(0X20, ""),
    QUALITY_DETAIL_FAILURE(0X40, ""),
    QUALITY_DETAIL_OLD_DATA(0X80, ""),
    QUALITY_DETAIL_INCONSISTENT(0X100, ""),
    QUALITY_DETAIL_INACCURATE(0X200, ""),
    QUALITY_SOURCE_SUBSTITUTED(0X400, ""),
    QUALITY_TEST(0X800, ""),
    QUALITY_OPERATOR_BLOCKED(0X1000, "");
    private final int code;
    private final String dsp;

    private Quality(int code, String dsp) {
        this.code = code;
        this.dsp = dsp;
    }

    public int getCode() {
        return code;
    }

    public String getDsp() {
        return dsp;
    }

    /**
     * Returns the constant whose code equals the argument exactly, or null; a combined mask such
     * as 0x84 matches nothing, and 0 gives QUALITY_VALIDITY_GOOD.
     */
    public static Quality getQuality(int code) {
        for (Quality t : Quality.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return null;
    }
}
