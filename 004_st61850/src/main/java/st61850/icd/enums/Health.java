/*
 * Gives the health states Ok, Warning and Alarm the codes 1 to 3, plus unknown as -1. It parses a
 * code string into a constant and emits the three known states as an XML EnumType block headed
 * with id "HEALTH".
 */
package st61850.icd.enums;

/**
 * Logical node data: Health of controlled object
 */
public enum Health {
    Ok(1, "Ok"),
    Warning(2, "Warning"),
    Alarm(3, "Alarm"),
    unknown(-1, "unknown");

    Health(int eval, String dsp) {
        enumValue = eval;
        description = dsp;
    }

    public int getValue() {
        return enumValue;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Resolving value from string
     * first parameter if something wrong
     *
     * @param strValue value in string
     * @return resolving value
     */
    public static Health strValueToEnum(String strValue) {
        for (Health t : values())
            if (String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Null or unmatched text such as "0" returns Ok, the same result as input "1".
        return Ok;
    }

    public static String getEnumId() {
        return Health.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift) {
        StringBuilder sb = new StringBuilder(shift + "<EnumType id=\"" + Health.getEnumId() + "\">\n");
        // The -1 check drops unknown, so the block holds exactly three EnumVal lines, with ords 1,
        // 2 and 3.
        for (Health t : Health.values())
            if (t.getValue() != -1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int enumValue;
    private final String description;
}
