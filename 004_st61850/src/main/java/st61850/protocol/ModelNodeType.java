/*
 * Names the kinds of nodes in the data model; toString prints each as a two-letter code.
 */
package st61850.protocol;

public enum ModelNodeType {

    LogicalDeviceModelType("LD"),
    LogicalNodeModelType("LN"),
    DataObjectModelType("DO"),
    DataAttributeModelType("DA"),
    ReportModelType("RP"),
    DataSetModelType("DS"),
    GooseModelType("GO"),
    RootModelType("RN"),
    GroupModelType("GR"),
    GooseAttributeModelType("GA"),
    UnknownModelType("");


    private final String code;

    ModelNodeType(String code) {
        this.code = code;
    }

    /**
     * Matches the declaration position, so 0 gives LogicalDeviceModelType and 9 gives
     * GooseAttributeModelType; any other number gives UnknownModelType.
     */
    public static ModelNodeType toType(int type) {
        for (ModelNodeType value : ModelNodeType.values()) {
            if (value.ordinal() == type)
                return value;
        }
        return UnknownModelType;
    }

    public String toString() {
        return this.code;
    }

}
