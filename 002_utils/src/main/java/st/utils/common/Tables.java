/*
 * Enum pairing each constant with a database table name string, read through getTable().
 * toTables() finds a constant by its declaration position, so reordering the constants changes
 * that mapping; any position outside 0..12 gives null.
 */
package st.utils.common;

/**
 * названия таблиц в БД
 */
public enum Tables {
    A_RESULT("A_RESULTS"),
    R_RESULT("R_RESULTS"),
    AP_RESULT("AP_RESULTS"),
    RP_RESULT("RP_RESULTS"),
    U_RESULT("U_RESULTS"),
    U1_RESULT("U1_RESULTS"),
    I_RESULT("I_RESULTS"),
    I1_RESULT("I1_RESULTS"),
    F_RESULT("F_RESULTS"),
    C_RESULT("C_RESULTS"),
    P_RESULT("P_RESULTS"),
    Q_RESULT("Q_RESULTS"),
    TPASSED("TPASSED");

    private final String table;

    Tables(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    public static Tables toTables(int x) {
        for(Tables t : Tables.values()) {
            if(t.ordinal() == x) {
                return t;
            }
        }
        return null;
    }
}
