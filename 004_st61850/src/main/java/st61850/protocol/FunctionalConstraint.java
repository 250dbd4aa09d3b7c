/*
 * Lists the functional constraints with numeric codes and short names, and resolves either form
 * back to a constant, falling back to _unkn_.
 */
package st61850.protocol;

public enum FunctionalConstraint {
    ST(0, "ST"),
    MX(1, "MX"),
    SP(2, "SP"),
    SV(3, "SV"),
    CF(4, "CF"),
    DC(5, "DC"),
    SG(6, "SG"),
    SE(7, "SE"),
    SR(8, "SR"),
    OR(9, "OR"),
    BL(10, "BL"),
    EX(11, "EX"),
    CO(12, "CO"),
    BR(13, "BR"),
    GO(14, "GO"),
    LG(15, "LG"),
    RP(16, "RP"),
    XX(17, "XX"),
    ALL(-3, "ALL"),
    _unkn_(-2, "UNK"),
    NONE(-1, "");

    private final int code;
    private final String scode;

    FunctionalConstraint(int code, String scode) {
        this.code = code;
        this.scode = scode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Matches the declaration position, not the code field: for ST through XX both run 0..17, but
     * ALL, _unkn_ and NONE sit at positions 18, 19 and 20, so -1 gives _unkn_ and 18 gives ALL.
     */
    public static FunctionalConstraint toConstraint(int code) {
        for (FunctionalConstraint value : values()) {
            if (value.ordinal() == code)
                return value;
        }

        return FunctionalConstraint._unkn_;
    }

    public static FunctionalConstraint toConstraint(String code) {
        for (FunctionalConstraint value : values()) {
            if (value.scode.equalsIgnoreCase(code))
                return value;
        }
        return FunctionalConstraint._unkn_;
    }

    public String toString() {
        return scode;
    }
}
