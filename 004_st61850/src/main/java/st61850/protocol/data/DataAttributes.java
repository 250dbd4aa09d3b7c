/*
 * Holds the description of one data attribute: the functional-constraint and type codes become
 * enums at construction, three further ints are stored raw, and a string value is the only field
 * that can change afterwards.
 */
package st61850.protocol.data;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;

public class DataAttributes {

    /**
     * Stays null when the five-argument constructor is used, until setValue fills it.
     */
    private String value;

    private final FunctionalConstraint fc;
    private final DataAttributeType type;
    private final int elementCount;
    private final int triggerOptions;
    private final int mmsValueType;

    /**
     * Delegates to the full constructor with a null value.
     */
    public DataAttributes(int fc, int type, int elementCount, int triggerOptions, int mmsValueType) {
        this(fc, type, elementCount, triggerOptions, mmsValueType, null);
    }

    public DataAttributes(int fc, int type, int elementCount, int triggerOptions, int mmsValueType, String value) {
        // The integer codes are converted once here, so the getters return the enum forms and the
        // raw codes are not kept.
        this.fc = FunctionalConstraint.toConstraint(fc);
        this.type = DataAttributeType.toType(type);
        this.elementCount = elementCount;
        this.triggerOptions = triggerOptions;
        this.mmsValueType = mmsValueType;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FunctionalConstraint getFc() {
        return fc;
    }

    @SuppressWarnings("UnusedDeclaration")
    public DataAttributeType getDataAttributeType() {
        return type;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getElementCount() {
        return elementCount;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getTriggerOptions() {
        return triggerOptions;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getMmsValueType() {
        return mmsValueType;
    }


    @Override
    public String toString() {
        // Lists the fields without the class name or braces; the value is quoted, so an unset
        // value prints as 'null'.
        return "value='" + value + '\'' +
                ", fc=" + fc +
                ", type=" + type +
                ", elementCount=" + elementCount +
                ", triggerOptions=" + triggerOptions +
                ", mmsValueType=" + mmsValueType;
    }
}
