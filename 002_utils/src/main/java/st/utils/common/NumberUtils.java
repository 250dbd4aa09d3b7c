/*
 * Static numeric helpers: a tiny-value clamp, unsigned views of signed ints, truncating rounding,
 * and text renderings of bits, bytes and primitive arrays. The methods are independent and keep no
 * state except the shared decimal formatter, which format() guards by locking the class.
 */
package st.utils.common;

import java.text.DecimalFormat;

public class NumberUtils {
    /**
     * Decimal places used by the one-argument round(); with 3, the value 1.23456 becomes 1.234.
     */
    private static final int DEFAULT_DECIMAL_PLACES = 3;
    /**
     * Always prints at least one integer digit and exactly two decimals, so 0.5 becomes 0.50;
     * DecimalFormat is not thread-safe, which is why format() is synchronized.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.00");

    /**
     * обрезает все значения меньше 10**(-12) до нуля
     * @param v
     * @return
     */
    public static double zero(double v) {
        // The bound is strict, so exactly 1e-12 is kept; tiny negative values also become 0.
        if(Math.abs(v) < Math.pow(10, -12)) {
            return 0;
        }

        return v;
    }

    public static String toBinaryString(int val, int len) {
        // Bits are written from the last slot backward, so the least significant bit ends up
        // rightmost and bits above len are dropped; len must be at least 1 because the do-while
        // writes before it tests. Example: val 5 with len 4 gives white, black, white, black
        // squares.
        char [] buf = new char[len];

        do {
            buf[--len] = ((val & 1) == 0) ? '\u25A1' : '\u25A0';
            // Unsigned shift, so a negative val feeds zeros in from the left instead of repeating
            // the sign bit.
            val >>>= 1;
        } while (len > 0);

        return new String(buf);
    }

    public static String toBytesString(int [] bytes) {
        if(bytes == null || bytes.length == 0) {
            return "<пусто>";
        }

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < bytes.length; i++) {
            if(i != 0) {
                sb.append(".");
            }
            // Each int prints as at least two uppercase hex digits, so [1, 255] gives 01.FF; a
            // negative int prints all eight digits of its two's complement.
            sb.append(String.format("%02X", bytes[i]));
        }

        return sb.toString();
    }

    public static int ubyte(int value) {
        // Maps a signed byte value in -128..-1 to 128..255, so -1 gives 255; non-negative input
        // comes back unchanged.
        return value < 0 ? 256 + value : value;
    }

    public static int ushort(short value) {
        // Keeps the low 16 bits, so (short) -1 gives 65535.
        return 0xFFFF & value;
    }
    public static int ushort(int value) {
        return 0xFFFF & value;
    }

    public static int uint(int value) {
        return (int) ulong(value);
    }

    public static long ulong(int value) {
        // Zero-extends, so -1 gives 4294967295.
        return 0xFFFFFFFFL & value;
    }

    public static long ulong(long value) {
        return ~0L & value;
    }

    public static double p2(double v) {
        return v * v;
    }

    public static double round(double value, int decimals) {
        // 10^decimals is cast to int, so decimals must stay at or below 9 for the base to fit.
        int base = (int) Math.pow(10, decimals);
        double scaled = value * base;
        double nearest = Math.rint(scaled);
        // The nearest value is kept only if it equals the input exactly; otherwise the scaled
        // value is floored. So round(1.2346, 3) gives 1.234, and round(-1.2341, 3) gives -1.235.
        return (nearest / base == value ? nearest : Math.floor(scaled)) / base;
    }

    public static double round(double value) {
        return round(value, DEFAULT_DECIMAL_PLACES);
    }

    public synchronized static String format(double value) {
        return DECIMAL_FORMAT.format(value);
    }

    /*
    * получить строку из double и fraction число знаков после
    * запятой
     */

    public static String doubleString(double value, int fraction) {
        String fmt = "%." + fraction + "f";
        // String.format follows the default locale, which may use a comma as the separator; the
        // replace keeps a dot. With fraction 2, the value 3.14159 gives 3.14.
        return String.format(fmt, value).replace(",", ".");
    }

    public static String arrayString(boolean[] ar) {
        // Both null and empty arrays give an empty string; elements are joined with semicolons, so
        // {true, false} gives true;false.
        if (ar == null || ar.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ar.length; i++) {
            if (i != 0) {
                sb.append(";");
            }
            sb.append(String.valueOf(ar[i]));
        }
        return sb.toString();
    }

    public static String arrayString(float[] ar) {
        if (ar == null || ar.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ar.length; i++) {
            if (i != 0) {
                sb.append(";");
            }
            sb.append(String.valueOf(ar[i]));
        }
        return sb.toString();
    }

    public static String arrayString(int[] ar, String delimiter) {
        if (ar == null || ar.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ar.length; i++) {
            if (i != 0) {
                sb.append(delimiter);
            }
            sb.append(String.valueOf(ar[i]));
        }
        return sb.toString();
    }
    public static String arrayString(int[] ar) {
       return arrayString(ar, ";");
    }
}
