/*
 * Identifies phases A, B and C by codes 0 to 2, with unknown as -1. It converts code strings to
 * constants and writes the three phases as an XML EnumType block with id "PHSID".
 */
package st61850.icd.enums;

/**
 * It values used for identify phases in the system
 */
public enum PhsId {
    A(0, "A"),
    B(1, "B"),
    C(2, "C"),
    unknown(-1, "unknown");

    PhsId(int val, String name) {
        value = val;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PhsId strValueToEnum(String strValue) {
        for (PhsId t : values())
            if (String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Anything but "0" to "2" or "-1", null included, resolves to A, code 0.
        return A;
    }

    public static String getEnumId() {
        return PhsId.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift) {
        StringBuilder sb = new StringBuilder(shift + "<EnumType id=\"" + PhsId.getEnumId() + "\">\n");
        // With shift "" each entry line starts with one tab, e.g. <EnumVal ord="2">C</EnumVal>.
        for (PhsId t : PhsId.values())
            if (t.getValue() != -1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int value;
    private final String name;
}
