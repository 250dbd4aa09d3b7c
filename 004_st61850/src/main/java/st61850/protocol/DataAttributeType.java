/*
 * Enumerates data attribute types with display names and converts to them from three sources: a
 * display name matched case-insensitively, an openiec61850 BdaType, or an ordinal. The name lookup
 * falls back to UNK, the BdaType mapping falls back to NONE or UNK, and the ordinal lookup falls
 * back to null. Because toString returns the display name and the names are distinct, a constant
 * turned into text can be read back by the string lookup.
 */
package st61850.protocol;

import org.openmuc.openiec61850.BdaType;

public enum DataAttributeType {
    BOOLEAN("BOOLEAN"),
    INT8("INT8"),
    INT16("INT16"),
    INT32("INT32"),
    INT64("INT64"),
    INT128("INT128"),
    INT8U("INT8U"),
    INT16U("INT16U"),
    INT24U("INT24U"),
    INT32U("INT32U"),
    FLOAT32("FLOAT32"),
    FLOAT64("FLOAT64"),
    ENUMERATED("Enum"),
    OCTET_STRING_64("Octet64"),
    OCTET_STRING_6("Octet6"),
    OCTET_STRING_8("Octet8"),
    VISIBLE_STRING_32("VisString32"),
    VISIBLE_STRING_64("VisString64"),
    VISIBLE_STRING_65("VisString65"),
    VISIBLE_STRING_129("VisString129"),
    VISIBLE_STRING_255("VisString255"),
    UNICODE_STRING_255("Unicode255"),
    TIMESTAMP("Timestamp"),
    QUALITY("Quality"),
    CHECK("Check"),
    DBPOS("Dbpos"),
    GENERIC_BITSTRING("BitString"),
    CONSTRUCTED("Struct"),
    ENTRY_TIME("EntryTime"),
    PHYCOMADDR("PhyComAddr"),
    NONE(""),
    UNK("UNK")
    ;

    /**
     * Display name; toType(String) matches it case-insensitively and toString returns it.
     */
    private final String name;

    DataAttributeType(String name) {
        this.name = name;
    }

    /**
     * Linear scan in declaration order; for example "enum" and "ENUM" both give ENUMERATED, while
     * any name not listed gives UNK.
     */
    public static DataAttributeType toType(String code) {
        for (DataAttributeType value : values()) {
            if (value.name.equalsIgnoreCase(code))
                return value;
        }
        return UNK;
    }

    /**
     * Any BdaType not listed below gives NONE, while the tap command, trigger conditions, option
     * fields and reason-for-inclusion types give UNK.
     */
    public static DataAttributeType toType(BdaType bdaType) {
        // Starting from NONE means a null argument skips the switch and returns NONE; INT24U,
        // ENUMERATED, GENERIC_BITSTRING, CONSTRUCTED and PHYCOMADDR are never produced by this
        // mapping.
        DataAttributeType at = DataAttributeType.NONE;
        if (null != bdaType)
            switch (bdaType) {
                case BOOLEAN: {
                    at = BOOLEAN;
                    break;
                }
                case INT8: {
                    at = INT8;
                    break;
                }
                case INT16: {
                    at = INT16;
                    break;
                }
                case INT32: {
                    at = INT32;
                    break;
                }
                case INT64: {
                    at = INT64;
                    break;
                }
                case INT128: {
                    at = INT128;
                    break;
                }
                case INT8U: {
                    at = INT8U;
                    break;
                }
                case INT16U: {
                    at = INT16U;
                    break;
                }
                case INT32U: {
                    at = INT32U;
                    break;
                }
                case FLOAT32: {
                    at = FLOAT32;
                    break;
                }
                case FLOAT64: {
                    at = FLOAT64;
                    break;
                }
                // Octet strings always map to the 8-byte variant; the 6- and 64-byte variants come
                // only from the string or ordinal lookups.
                case OCTET_STRING: {
                    at = OCTET_STRING_8;
                    break;
                }
                // Visible strings map to UNICODE_STRING_255, as Unicode strings do, so no BdaType
                // ever yields one of the VISIBLE_STRING constants.
                case VISIBLE_STRING: {
                    at = UNICODE_STRING_255;
                    break;
                }
                case UNICODE_STRING: {
                    at = UNICODE_STRING_255;
                    break;
                }
                case TIMESTAMP: {
                    at = TIMESTAMP;
                    break;
                }
                case ENTRY_TIME: {
                    at = ENTRY_TIME;
                    break;
                }
                case CHECK: {
                    at = CHECK;
                    break;
                }
                case QUALITY: {
                    at = QUALITY;
                    break;
                }
                case DOUBLE_BIT_POS: {
                    at = DBPOS;
                    break;
                }
                case TAP_COMMAND: {
                    at = UNK;
                    break;
                }
                case TRIGGER_CONDITIONS: {
                    at = UNK;
                    break;
                }
                case OPTFLDS: {
                    at = UNK;
                    break;
                }
                case REASON_FOR_INCLUSION: {
                    at = UNK;
                    break;
                }
                default: {
                    at = NONE;
                    break;
                }
            }
        return at;
    }

    /**
     * Matches the declaration position, so 0 gives BOOLEAN and 12 gives ENUMERATED; a negative or
     * too large code gives null rather than UNK.
     */
    public static DataAttributeType toType(int code) {
        for (DataAttributeType value : values()) {
            if (value.ordinal() == code)
                return value;
        }
        return null;
    }

    public String toString() {
        return name;
    }

}
