/*
 * Holds the settings for publishing one GOOSE message: names, an app id in numeric and string
 * form, VLAN priority and id, an Ethernet number, a six-byte destination MAC, and the ints t1, t2
 * and n, all stored without checks. getLength uses three of the strings, so gooseName, datasetName
 * and appIdString must be set before it is called.
 */
package st61850.protocol.data;

public class GoPubArgs {

    private String gooseName;
    private String deviceName;
    private String datasetName;
    private String appIdString;
    private int appId;
    /**
     * Starts at 1 unless setVersion changes it.
     */
    private int version = 0x01;
    private int vlanPriority;
    private int vlanId;
    private int ethernetNumber;

    private int t1, t2, n;

    /**
     * Fixed at six entries; each int is one MAC byte, printed by toString as two hex digits.
     */
    private final int[] destMac = new int[6];

    public int getLength() {
        // A fixed 29 plus each string's length plus one per string: data set "DS", app id "0001"
        // and goose "GO" give 29 + 3 + 5 + 3 = 40.
        return 29 + datasetName.length() + 1 + appIdString.length() + 1 + gooseName.length() + 1;
    }

    @Override
    public String toString() {
        // i advances once per argument, and Java evaluates arguments left to right, so the six
        // format slots receive destMac[0] through destMac[5] in order.
        int i = 0;
        return "GoPubArgs{" +
                "gooseName=" + gooseName +
                ", datasetName=" + datasetName +
                ", appIdString=" + appIdString +
                ", appId=" + appId +
                ", vlanPriority=" + vlanPriority +
                ", vlanId=" + vlanId +
                ", destMac=" + String.format("%02X.%02X.%02X.%02X.%02X.%02X", destMac[i++], destMac[i++], destMac[i++], destMac[i++], destMac[i++], destMac[i++]) +
                '}';
    }

    public int getT1() {
        return t1;
    }

    public void setT1(int t1) {
        this.t1 = t1;
    }

    public int getT2() {
        return t2;
    }

    public void setT2(int t2) {
        this.t2 = t2;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public void setDeviceName(String foo) {
        this.deviceName = foo;
    }

    /**
     * Plain concatenation with no separator: device "IED1" and goose "GO1" give "IED1GO1"; a
     * device name that was never set appears as "null".
     */
    public String getGooseFullName() {
        return deviceName + gooseName;
    }

    public String getGooseName() {
        return gooseName;
    }

    public void setGooseName(String gooseName) {
        this.gooseName = gooseName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getAppIdString() {
        return appIdString;
    }

    public void setAppIdString(String appIdString) {
        this.appIdString = appIdString;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVlanPriority() {
        return vlanPriority;
    }

    public void setVlanPriority(int vlanPriority) {
        this.vlanPriority = vlanPriority;
    }

    public int getVlanId() {
        return vlanId;
    }

    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    public int getEthernetNumber() {
        return ethernetNumber;
    }

    public void setEthernetNumber(int ethernetNumber) {
        this.ethernetNumber = ethernetNumber;
    }

    /**
     * Returns the internal array itself, so writes into it change this object.
     */
    public int[] getDestMac() {
        return destMac;
    }

    /**
     * Copies into the existing six-entry array: a shorter input leaves the remaining bytes
     * unchanged, and a longer one makes System.arraycopy throw an IndexOutOfBoundsException.
     */
    public void setDestMac(int[] destMac) {
        System.arraycopy(destMac, 0, this.destMac, 0, destMac.length);
    }
}
