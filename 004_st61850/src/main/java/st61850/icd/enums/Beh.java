/*
 * Maps each behaviour mode to an integer code and display text, and can turn that code back into a
 * constant or write all known modes as an XML EnumType block. Codes are compared as decimal
 * strings, and the unknown constant is left out of the XML.
 */
package st61850.icd.enums;

/**
 * Behaviour mode of LN
 */
public enum Beh {
    on(1, "on"),
    blocked(2, "blocked"),
    test(3, "test"),
    test_blocked(4, "test/blocked"),
    off(5, "off"),
    unknown(-1, "unknown");

    Beh(int eval, String dsp) {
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
     * Yields "BEH", which toEnumType uses as the id attribute.
     */
    public static String getEnumId(){
        return Beh.class.getSimpleName().toUpperCase();
    }

    /**
     * Resolving value from string
     * first parameter if something wrong
     * @param strValue value in string
     * @return resolving value
     */
    public static Beh strValueToEnum(String strValue){
        for(Beh t:values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Reached for null, blank or unmatched text such as "7"; input "-1" matches unknown
        // earlier in the loop.
        return on;
    }

    public static String toEnumType(String shift){
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+Beh.getEnumId()+"\">\n");
        for(Beh t: Beh.values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int enumValue;
    private final String description;
}
