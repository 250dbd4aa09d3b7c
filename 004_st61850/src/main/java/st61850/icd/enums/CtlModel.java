/*
 * Lists the control model codes 0 to 4, each paired with a hyphenated label, and converts between
 * code strings, constants and an XML EnumType listing. strValueToEnum and toEnumType both walk
 * values() in declaration order, so the listing is ordered by code.
 */
package st61850.icd.enums;

public enum CtlModel {
    status_only(0,"status-only"),
    direct_with_normal_security(1,"direct-with-normal-security"),
    sbo_with_normal_security(2,"sbo-with-normal-security"),
    direct_with_enhanced_security(3,"direct-with-enhanced-security"),
    sbo_with_enhanced_security(4,"sbo-with-enhanced-security"),
    unknown(-1,"-unknown-");

    CtlModel(int eval,String dsp){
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
    public static CtlModel strValueToEnum(String strValue){
        for(CtlModel t:values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Any string that is not one of "-1" to "4", null included, falls back to status_only,
        // code 0.
        return status_only;
    }

    public static String getEnumId(){
        return CtlModel.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift){
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+CtlModel.getEnumId()+"\">\n");
        // With shift "\t" each entry line starts with two tabs, e.g. <EnumVal
        // ord="3">direct-with-enhanced-security</EnumVal>.
        for(CtlModel t: CtlModel.values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int enumValue;
    private final String description;
}
