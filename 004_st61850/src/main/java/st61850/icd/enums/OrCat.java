/*
 * Encodes origin categories as codes 0 to 8 with hyphenated labels, resolves a code string to its
 * constant and serialises the nine known categories into an XML EnumType block with id "ORCAT".
 * getName and toString return the same label.
 */
package st61850.icd.enums;

/**
 * Logical node data: Origin category
 */
public enum OrCat {
    not_supported(0,"not-supported"),
    bay_control(1,"bay-control"),
    station_control(2,"station-control"),
    remote_control(3,"remote-control"),
    automatic_bay(4,"automatic-bay"),
    automatic_station(5,"automatic-station"),
    automatic_remote(6,"automatic-remote"),
    maintenance(7,"maintenance"),
    process(8,"process"),
    unknown(-1,"unknown");

    OrCat(int val, String name){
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

    /**
     * Resolving value from string
     * first parameter if something wrong
     * @param strValue value in string
     * @return resolving value
     */
    public static OrCat strValueToEnum(String strValue){
        // Matching is exact string equality against the decimal code, so "03" or " 3" do not match
        // code 3 and fall through.
        for(OrCat t: values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // The fallback is code 0, so "9" and null both resolve to not_supported.
        return not_supported;
    }

    public static String getEnumId(){
        return OrCat.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift) {
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+OrCat.getEnumId()+"\">\n");
        // unknown, declared last, is the only constant skipped.
        for(OrCat t: OrCat.values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int value;
    private final String name;
}
