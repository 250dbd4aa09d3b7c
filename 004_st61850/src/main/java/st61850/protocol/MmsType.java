/*
 * Enumerates MMS value types with numeric codes and short names, and converts values between text
 * and typed forms. toRealValue parses a string into a Boolean, Integer, Double or the string
 * itself, and toOriginalValue turns text back into the text form for the type. Both conversions
 * rely on switch fall-through, so a value that the declared type cannot parse is tried by the
 * following numeric cases in order. The enum also carries a standalone main that scans source
 * files for imports from one package.
 */
package st61850.protocol;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public enum MmsType {
    MMS_ARRAY(0, "array"),
    MMS_STRUCTURE(1, "structure"),
    MMS_BOOLEAN(2, "boolean"),
    MMS_BIT_STRING(3, "bit_string"),
    MMS_INTEGER(4, "integer"),
    MMS_UNSIGNED(5, "unsigned"),
    MMS_FLOAT(6, "float"),
    MMS_OCTET_STRING(7, "octet_string"),
    MMS_VISIBLE_STRING(8, "vis_string"),
    MMS_GENERALIZED_TIME(9, "gen_time"),
    MMS_BINARY_TIME(10, "bin_time"),
    MMS_BCD(11, "bcd"),
    MMS_OBJ_ID(12, "obj_id"),
    MMS_STRING(13, "string"),
    MMS_UTC_TIME(14, "utc_time"),
    MMS_DATA_ACCESS_ERROR(15, "data_access_error"),
    MMS_GOSUB_REC(100, "GOSUBREC");

    private final String dsp;
    private final int code;

    MmsType(int code, String dsp) {
        this.code = code;
        this.dsp = dsp;
    }

    /**
     * Recurses through directories and reads each file whose name ends in .java; other files are
     * ignored.
     */
    private static void check(File f, String mode, HashMap<String, Vector<String>> list) {
        if (f.isDirectory()) {
            for (final File fileEntry : f.listFiles()) {
                check(fileEntry, mode, list);
            }
        } else if (f.getName().endsWith(".java")) {
            read(f, mode, list);
        }
    }

    /**
     * For every line starting with import, strips the keyword plus one following character, so
     * "import a.B;" records "a.B;" with its semicolon. Each matching import maps to the list of
     * file paths that use it, with each path added once. Any read failure is swallowed, leaving
     * the map as filled so far.
     */
    private static void read(File f, String mode, HashMap<String, Vector<String>> list) {
        try {
            BufferedReader br = Files.newBufferedReader(Paths.get(f.getPath()));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("import")) {
                    line = line.substring("import".length() + 1).trim();
                    if (line.startsWith(mode)) {
                        if (!list.containsKey(line)) {
                            Vector<String> v = new Vector<>();
                            v.addElement(f.getPath());
                            list.put(line, v);
                        } else {
                            Vector<String> v = list.get(line);
                            if (!v.contains(f.getPath()))
                                v.addElement(f.getPath());
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
        }
    }

    /**
     * Prints, for each imported name under the package prefix, how many source files in the given
     * relative directory import it; the order follows HashMap iteration and is not sorted.
     */
    public static void main(String... args) {
        String mode = "org.openmuc";
        String path = "./src/iec61850";
        HashMap<String, Vector<String>> list = new HashMap<>();
        File f = new File(path);
        check(f, mode, list);
        Iterator<String> it = list.keySet().iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            Vector<String> v = list.get(key);
            System.out.println(v.size() + " : " + key);
        }
    }

    /**
     * Index 0 of the string (the reserved bit) is skipped; character i contributes bit i-1, so
     * "00101" gives 2 + 8 = 10.
     */
    private static int packBits(String str) {
        int reverse = 0;
        for (int i = 1, l = str.length(); i < l; i++) {
            if (str.charAt(i) == '1') {
                reverse += Math.pow(2, i - 1);
            }
        }
        return reverse;
    }

    private static String reverse(String str) {
        String reverse = "";
        for (int i = str.length() - 1; i >= 0; i--) {
            reverse += str.substring(i, i + 1);
        }
        return reverse;
    }

    public static Object toRealValue(MmsType type, String value) {
        if (value == null) return "";
        // a value that fails to convert falls through to the next conversion
        switch (type) {
            // Boolean.valueOf never throws, so boolean text always returns a Boolean, and anything
            // other than a case-insensitive true gives false.
            case MMS_BOOLEAN: {
                try {
                    return Boolean.valueOf(value);
                } catch (Exception e) {
                }
            }
            // packBits only tests for the character 1, so any text returns an Integer here and bit
            // strings never fall through.
            case MMS_BIT_STRING: {
                try {
                    return packBits(value);
                } catch (NumberFormatException e) {
                }
            }
            // An integer too large for int falls to the unsigned parse: "3000000000" returns
            // -1294967296, the same 32 bits read as signed.
            case MMS_INTEGER: {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
            }
            case MMS_UNSIGNED: {
                try {
                    return Integer.parseUnsignedInt(value);
                } catch (NumberFormatException e) {
                }
            }
            // Text with a fraction, such as "1.5", reaches this case from any of the integer cases
            // and returns the Double 1.5.
            case MMS_FLOAT: {
                try {
                    return Double.valueOf(value);
                } catch (NumberFormatException e) {
                }
            }
            // This is the last numeric attempt and reads the text as octal, so "17" gives 15; text
            // that fails here, such as "abc", is returned unchanged.
            case MMS_OCTET_STRING: {
                try {
                    return Integer.parseInt(value, 8);
                } catch (NumberFormatException e) {
                    return value;
                }
            }
            case MMS_ARRAY:
            case MMS_STRUCTURE:
            case MMS_VISIBLE_STRING:
            case MMS_GENERALIZED_TIME:
            case MMS_BINARY_TIME:
            case MMS_BCD:
            case MMS_OBJ_ID:
            case MMS_STRING:
            case MMS_UTC_TIME:
            case MMS_DATA_ACCESS_ERROR:
            default: {
                return value;
            }
        }
    }

    public static String toOriginalValue(MmsType type, String value) {
        if (value == null) return "";
        // a value that fails to convert falls through to the next conversion
        switch (type) {
            case MMS_BOOLEAN:
            case MMS_ARRAY:
            case MMS_STRUCTURE:
            case MMS_VISIBLE_STRING:
            case MMS_GENERALIZED_TIME:
            case MMS_BINARY_TIME:
            case MMS_BCD:
            case MMS_OBJ_ID:
            case MMS_STRING:
            case MMS_UTC_TIME:
            case MMS_DATA_ACCESS_ERROR: {
                return value;
            }
            case MMS_BIT_STRING: {
                try {
                    // Binary digits are written lowest bit first after the reserved bit, e.g. 10
                    // becomes "00101", the inverse of packBits.
                    return "0" + reverse(Integer.toBinaryString(Integer.valueOf(value)));
                } catch (NumberFormatException e) {
                }
            }
            case MMS_INTEGER: {
                try {
                    return Integer.valueOf(value).toString();
                } catch (NumberFormatException e) {
                }
            }
            // Integer.valueOf is signed, so an unsigned value above the int range, such as
            // "3000000000", fails here and comes out of the float case as "3000000000.000000".
            case MMS_UNSIGNED: {
                try {
                    return Integer.valueOf(value).toString();
                } catch (NumberFormatException e) {
                }
            }
            case MMS_FLOAT: {
                try {
                    // %f always gives six decimals, and the comma replacement keeps a decimal
                    // point in locales that use a decimal comma; for example "1.5" gives
                    // "1.500000".
                    return String.format("%f", Double.valueOf(value)).replace(",", ".");
                } catch (NumberFormatException e) {
                }
            }
            case MMS_OCTET_STRING: {
                try {
                    // Inverse of the octal parse, so "15" gives "17"; text that is still not an
                    // integer is returned as is.
                    return Integer.toOctalString(Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    return value;
                }
            }
            default: {
                return value;
            }
        }
    }

    public String getDsp() {
        return dsp;
    }

    public int getCode() {
        return code;
    }

    /**
     * Looks up by the code field, so 100 gives MMS_GOSUB_REC, while an unused code such as 16
     * gives null.
     */
    public static MmsType toType(int code) {
        for (MmsType value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }

    public String toString() {
        return dsp;
    }
}
