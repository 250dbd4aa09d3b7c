/*
 * Holds report settings as a plain bean with getters and setters. Its only computed member is
 * getLength, a byte size derived from the report and dataset names plus fixed parts, which
 * toString also prints.
 */
package st61850.protocol.data;

public class ReportArgs {

    /**
     * Either name may be null; getLength then counts one byte for it instead of its length plus
     * terminator.
     */
    private String reportName;
    private String datasetName;
    /**
     * Stored and printed only; getLength counts datasetName and reportName but not this field.
     */
    private String datasetFullName;
    private int reportType;
    /**
     * Starts at 1 unless setVersion changes it.
     */
    private int version = 1;
    private int triggers;
    private int options;
    private int bufTm;
    private int intgPd;

    /**
     * Calls getLength, so the printed length follows the current names rather than a stored value.
     */
    @Override
    public String toString() {
        return "ReportArgs{" +
                "length=" + getLength() +
                ", reportName=" + reportName +
                ", datasetName=" + datasetName +
                ", datasetFullName=" + datasetFullName +
                ", reportType=" + reportType +
                ", version=" + version +
                ", triggers=" + triggers +
                ", options=" + options +
                ", bufTm=" + bufTm +
                ", intgPd=" + intgPd +
                '}';
    }

    public int getLength() {
        // 14 fixed bytes, plus each name with one terminator byte (a single byte when null), plus
        // 2. For reportName "rpt" and a null dataset: 14 + 1 + 4 + 2 = 21.
        return 14
                + (datasetName != null ? datasetName.length() + 1 : 1)
                + (reportName != null ? reportName.length() + 1 : 1) + 2;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getDatasetFullName() {
        return datasetFullName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public void setDatasetFullName(String datasetFullName) {
        this.datasetFullName = datasetFullName;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTriggers() {
        return triggers;
    }

    public void setTriggers(int triggers) {
        this.triggers = triggers;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getBufTm() {
        return bufTm;
    }

    public void setBufTm(int bufTm) {
        this.bufTm = bufTm;
    }

    public int getIntgPd() {
        return intgPd;
    }

    public void setIntgPd(int intgPd) {
        this.intgPd = intgPd;
    }
}
