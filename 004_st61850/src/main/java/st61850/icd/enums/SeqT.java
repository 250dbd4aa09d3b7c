/*
 * Encodes the two sequence types as codes 0 and 1 with hyphenated labels, with unknown as -1. It
 * converts code strings to constants or writes the two known types as an XML EnumType block with
 * id "SEQT".
 */
package st61850.icd.enums;

public enum SeqT {
    pos_neg_zero(0,"pos-neg-zero"),
    dir_quad_zero(1,"dir-quad-zero"),
    unknown(-1,"unknown");

    SeqT(int val, String name) {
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
    public static SeqT strValueToEnum(String strValue){
        for(SeqT t: values())
            if(String.valueOf(t.getValue()).equals(strValue))
                return t;
        // Null or any text other than "0", "1" or "-1" yields pos_neg_zero, code 0.
        return pos_neg_zero;
    }

    public static String getEnumId(){
        return SeqT.class.getSimpleName().toUpperCase();
    }

    public static String toEnumType(String shift) {
        StringBuilder sb=new StringBuilder(shift+"<EnumType id=\""+SeqT.getEnumId()+"\">\n");
        // Only unknown carries -1, so the block has two EnumVal lines, ord 0 then ord 1.
        for(SeqT t: SeqT.values())
            if(t.getValue()!=-1)
                sb.append(shift).append("\t").append("<EnumVal ord=\"").append(t.getValue()).
                        append("\">").append(t).append("</EnumVal>\n");
        sb.append(shift).append("</EnumType>\n");
        return sb.toString();
    }

    private final int value;
    private final String name;
}
