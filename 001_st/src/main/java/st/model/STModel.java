/*
 * Holds the state shared by meter models: the nameplate, the technological-input flag, TC and TU
 * signal counts, RS485 and Ethernet counts, model code, validity and an optional firmware file
 * path. A subclass parses the nameplate and fills these through the public setters. It also
 * supplies the test mask, Ethernet check and HTML description through the abstract methods. The
 * type parameter is the subclass itself, so compareTo takes the same model type.
 */
package st.model;

import java.io.File;

/**
 *
 * Модель счётчика
 *
 * @param <T> must be typeof this!
 */
public abstract class STModel<T> implements Comparable<T> {

    /**
     * Шилдик счётчика
     */
    private final String shildic;
    /**
     * Испытания с технологическим входом
     */
    private final boolean useTechnologicalInput;
    private int tcNum;
    private int tuNum;
    private boolean valid;
    private int ethernetNum;
    private int serialNum;
    private boolean tcHv;
    private boolean tcHvA;
    private String modelCode;
    /**
     * Путь к файлу прошивки
     */
    private String hexFilePath = null;

    public void setHexFilePath(String path) {

        this.hexFilePath = path;
    }

    public String getHexFilePath() {

        return hexFilePath;
    }

    public boolean hasHexFilePath() {

        // An empty path counts as no path.
        return hexFilePath != null && !hexFilePath.isEmpty();

    }

    public String getHexFileName() {
        // Returns the part after the last platform separator, for example fw.hex from a/b/fw.hex
        // where the separator is a slash. A path with no separator, an empty path or null comes
        // back unchanged.
        if (hexFilePath != null && !hexFilePath.isEmpty()) {
            int n = hexFilePath.lastIndexOf(File.separatorChar);
            if (n != -1)
                return hexFilePath.substring(n + 1);
        }
        return hexFilePath;
    }

    /**
     * One bit per applicable test; ST500Model ignores service.
     */
    public abstract int getAvailableTestsMask(boolean service);

    public abstract String getModelDescriptionAsHtml();

    /**
     * Tells whether the given test mask needs an Ethernet connection.
     */
    public abstract boolean needEthernet(int mask);

    /**
     * Import substitution modes; the constructor keeps 1 and 2 and turns any other value into 3.
     */
    public static final int IMPORT_SUBSTITUTION_BOTH = 3;
    public static final int IMPORT_SUBSTITUTION_ONLY = 2;
    public static final int IMPORT_SUBSTITUTION_NONE = 1;
    private int importSubstitution;

    public STModel(String shildic, boolean useTechnologicalInput, int imp) {
        this.shildic = shildic;
        this.useTechnologicalInput = useTechnologicalInput;
        switch (imp) {
            case IMPORT_SUBSTITUTION_NONE:
                importSubstitution = IMPORT_SUBSTITUTION_NONE;
                break;
            case IMPORT_SUBSTITUTION_ONLY:
                importSubstitution = IMPORT_SUBSTITUTION_ONLY;
                break;
            default:
                importSubstitution = IMPORT_SUBSTITUTION_BOTH;
        }
    }

    public int getImportSubstitution() {
        return importSubstitution;
    }

    public boolean isTcHv() {
        return tcHv;
    }

    public void setTcHv(boolean b) {
        tcHv = b;
    }

    public boolean isTcHvA() {
        return tcHvA;
    }

    public void setTcHvA(boolean b) {
        tcHvA = b;
    }

    public void setTcNum(int tcNum) {
        this.tcNum = tcNum;
    }

    public void setTuNum(int tuNum) {
        this.tuNum = tuNum;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setEthernetNum(int ethernetNum) {
        this.ethernetNum = ethernetNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    @Override
    public String toString() {
        return shildic;
    }

    public boolean isUseTechnologicalInput() {
        return useTechnologicalInput;
    }

    public boolean hasEthernet() {
        return ethernetNum != 0;
    }

    /**
     * True for exactly two ports, not for at least one.
     */
    public boolean hasEthernet2() {
        return ethernetNum == 2;
    }

    public boolean hasSerial() {
        return serialNum != 0;
    }

    public boolean hasSerial2() {
        return serialNum == 2;
    }

    public int getEthernetNum() {
        return ethernetNum;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public String getModelCode() {
        return modelCode;
    }

    public int getTcNum() {
        return tcNum;
    }

    public int getTuNum() {
        return tuNum;
    }

    public boolean isValid() {
        return valid;
    }

    public String getShildic() {
        return shildic;
    }
}
