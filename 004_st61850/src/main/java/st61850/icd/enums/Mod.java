/*
 * Gives the operating modes on, blocked, test, test/blocked and off the codes 1 to 5, with unknown
 * as -1. It converts between code strings and constants, or writes the known modes as an XML
 * EnumType block with id "MOD". Its codes and labels match the behaviour modes constant for
 * constant.
 */
package st61850.icd.enums;

/**
 * Operating mode of LN
 */
public enum Mod {
    on(1, "on"),
    blocked(2, "blocked"),
    test(3, "test"),
    test_blocked(4, "test/blocked"),
    off(5, "off"),
    unknown(-1, "unknown");

    Mod(int eval, String dsp) {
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
     * @param strValue value in string
     * @return resolving value
     */
    public static Mod strValueToEnum(String strValue){
        for(Mod t:values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Unmatched or null input returns on, code 1; only "-1" yields unknown.
        return on;
    }

    public static String getEnumId(){
        return Mod.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift) {
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+Mod.getEnumId()+"\">\n");
        for(Mod t:values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int enumValue;
    private final String description;
}
