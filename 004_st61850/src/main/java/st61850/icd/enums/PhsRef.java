/*
 * Holds the phase reference codes A, B and C as 0 to 2, plus unknown as -1, with the same parsing
 * and XML EnumType output as the phase identifiers but under id "PHSREF".
 */
package st61850.icd.enums;

/**
 * It values can be used to data sources for
 * extract phase information
 */
public enum PhsRef {
    A(0, "A"),
    B(1, "B"),
    C(2, "C"),
    unknown(-1, "unknown");

    PhsRef(int val, String name) {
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

    public static PhsRef strValueToEnum(String strValue){
        for(PhsRef t: values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Null or unmatched text gives A, code 0; "-1" gives unknown.
        return A;
    }

    public static String getEnumId(){
        return PhsRef.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift){
        // The opening tag carries the shift, each entry gets one extra tab and the closing tag
        // gets the shift again, so the caller sets the whole nesting depth.
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+PhsRef.getEnumId()+"\">\n");
        for(PhsRef t: PhsRef.values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int value;
    private final String name;
}
