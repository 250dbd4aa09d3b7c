/*
 * Holds the settings for subscribing to one GOOSE message: goose, device and data set names, an
 * app id and an Ethernet number, all plain fields with setters. getLength needs datasetName and
 * gooseName to be set, and getGooseFullName joins the device and goose names with no separator.
 */
package st61850.protocol.data;

public class GoSubArgs {

    private String gooseName;
    private String deviceName;
    private String datasetName;
    private int appId;
    private int ethernetNumber;

    public int getLength() {
        // Each name adds its length plus one, then a fixed 7 is added: data set "DS" and goose
        // "GO" give 3 + 3 + 7 = 13.
        return  datasetName.length() + 1 + gooseName.length() + 1 + 7;
    }

    @Override
    public String toString() {
        return "GoSubArgs(name=" + gooseName +
                ", device=" + deviceName +
                ", dataset=" + datasetName +
                ", app=" + appId +
                ", ethn=" + ethernetNumber +
                ')';
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGooseName() {
        return gooseName;
    }

    public String getGooseFullName() {
        return deviceName + gooseName;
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

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getEthernetNumber() {
        return ethernetNumber;
    }

    public void setEthernetNumber(int ethernetNumber) {
        this.ethernetNumber = ethernetNumber;
    }
}
