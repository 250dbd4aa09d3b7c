/*
 * Holds circuit breaker operating capability codes 1 to 5 with their hyphenated display names,
 * parses a code string back to a constant and renders the known codes as an XML EnumType listing.
 * toString and getName both give the display name, which becomes the XML element text.
 */
package st61850.icd.enums;

/**
 * Logical node data: Circuit breaker operating capability
 */
public enum CBOpCap {
    None(1, "None"),
    Open(2, "Open"),
    Close_Open(3, "Close-Open"),
    Open__Close_Open(4, "Open-Close-Open"),
    Close_Open_Close_Open(5, "Close-Open-Close-Open"),
    unknown(-1, "unknown");

    CBOpCap(int val, String name) {
        value = val;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static String getEnumId() {
        return CBOpCap.class.getSimpleName().toUpperCase();
    }

    @Override
    public String toString() {
        return name;
    }

    public static CBOpCap strValueToEnum(String strValue){
        for(CBOpCap t: CBOpCap.values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Text that matches no code, null included, yields None (code 1) rather than unknown.
        return None;
    }

    public static String toEnumType(String shift){
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+CBOpCap.getEnumId()+"\">\n");
        // Skipping -1 keeps unknown out, so with shift "" the block lists five entries, from
        // <EnumVal ord="1">None</EnumVal> to ord 5.
        for(CBOpCap t: CBOpCap.values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int value;
    private final String name;
}
