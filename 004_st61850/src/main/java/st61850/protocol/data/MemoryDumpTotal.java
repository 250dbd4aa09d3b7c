/*
 * Bundles five page dumps of one device with its model, its serial and the time the object was
 * created, and records problems as bits in two masks. valid holds whole-dump flags for sector
 * overflow and wrong model, and outOfSertorSize holds one bit per page. compareSizes fills both
 * masks from a MemoryStateResult and setValid clears both. Page numbers from the implemented
 * STProtocol61850 interface select the matching dump, name or overflow bit.
 */
package st61850.protocol.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

import st61850.protocol.STProtocol61850;

public class MemoryDumpTotal implements Serializable, STProtocol61850 {


    /**
     * These are bits of valid; DUMP_VALID is the empty mask, so isValid holds only while no bit is
     * set.
     */
    public static int OUT_OF_SECTOR_SIZE = 1;
    public static int WRONG_MODEL = 1 << 1;
    public static int DUMP_VALID = 0;

    @SuppressWarnings("UnusedDeclaration")
    private static final Logger log = Logger.getLogger(MemoryDumpTotal.class);

    private static final long serialVersionUID = -18062019L;

    /**
     * dataset dump
     */
    private MemoryDump datasetMemoryDump;

    /**
     * reports dump
     */
    private MemoryDump reportMemoryDump;

    /**
     * goose-pub dump
     */
    private MemoryDump goosePubMemoryDump;

    /**
     * goose-sub dump
     */
    private MemoryDump gooseSubMemoryDump;

    /**
     * other
     */
    private MemoryDump otherMemoryDump;

    /**
     * collection date
     */
    private final Date dateOfDump;

    /**
     * model type
     */
    private final String deviceModel;

    /**
     * serial number of device
     */
    private final String deviceSerial;

    /**
     * flag of validation
     */
    private int valid;

    /**
     * bit mask of sectors whose size exceeds their allocated size
     */
    private int outOfSertorSize = 0;

    /**
     * A null model becomes "unknown"; the serial is kept as given, even when null, and the date is
     * fixed at construction.
     */
    public MemoryDumpTotal(String deviceModel, String deviceSerial) {
        this.dateOfDump = new Date();
        this.deviceModel = deviceModel == null ? "unknown" : deviceModel;
        this.deviceSerial = deviceSerial;
    }

    /**
     * Flags are only ever added by OR; setValid is the one way to clear them, and it also clears
     * the per-page mask.
     */
    public void setOutOfSectorSize() {
        valid |= OUT_OF_SECTOR_SIZE;
    }

    public void setWrongModel() {
        valid |= WRONG_MODEL;
    }

    public void setValid() {
        this.valid = DUMP_VALID;
        this.outOfSertorSize = 0;
    }

    /**
     * These are bits of outOfSertorSize, one per page. OUT_OF_DATASET_SECTOR_SIZE shares the value
     * 1 with OUT_OF_SECTOR_SIZE, but the two live in different fields.
     */
    public static int OUT_OF_DATASET_SECTOR_SIZE = 1;
    public static int OUT_OF_REPORT_SECTOR_SIZE = 1 << 1;
    public static int OUT_OF_GOPUB_SECTOR_SIZE = 1 << 2;
    public static int OUT_OF_GOSUB_SECTOR_SIZE = 1 << 3;
    public static int OUT_OF_OTHER_SECTOR_SIZE = 1 << 4;

    /**
     * compare sizes of sectors
     *
     * @param msr MemoryStateResult
     * @return boolean (true == pass, false - fail)
     */
    public boolean compareSizes(MemoryStateResult msr) {

        // All five dumps must be set, since each getter's result is used directly. Bits are only
        // added, so an overflow found earlier stays until setValid. For example, a 300-byte data
        // set dump against a state size of 256 and a 700-byte report dump against 600 give a mask
        // of 3, set OUT_OF_SECTOR_SIZE in valid and return false.
        if (msr.getDataSetState().getSize() < getDatasetMemoryDump().getContentSize())
            this.outOfSertorSize |= OUT_OF_DATASET_SECTOR_SIZE;

        if (msr.getReportsState().getSize() < getReportMemoryDump().getContentSize())
            this.outOfSertorSize |= OUT_OF_REPORT_SECTOR_SIZE;

        if (msr.getGoosePubState().getSize() < getGoosePubMemoryDump().getContentSize())
            this.outOfSertorSize |= OUT_OF_GOPUB_SECTOR_SIZE;

        if (msr.getGooseSubState().getSize() < getGooseSubMemoryDump().getContentSize())
            this.outOfSertorSize |= OUT_OF_GOSUB_SECTOR_SIZE;

        if (msr.getOtherState().getSize() < getOtherMemoryDump().getContentSize())
            this.outOfSertorSize |= OUT_OF_OTHER_SECTOR_SIZE;

        if (outOfSertorSize != 0)
            setOutOfSectorSize();


        return outOfSertorSize == 0;

    }

    /**
     * Returns the whole per-page mask, not a page number; use isOutOfSectorSize to test a single
     * page.
     */
    public int getOutOfSizeSertorNumber() {
        return outOfSertorSize;
    }

    public boolean isWrongModel() {
        return (valid & WRONG_MODEL) != 0;
    }

    /**
     * isWrongModel tests one bit while this requires the whole mask to be zero, so a dump flagged
     * only for overflow is neither wrong-model nor valid.
     */
    public boolean isValid() {
        return valid == DUMP_VALID;
    }

    /**
     * Five matches the five page fields that getMemoryDumpForPage can return.
     */
    public static int getMemoryDumpPagesCount() {
        return 5;
    }

    /**
     * Prints to standard output and skips pages that were never set.
     */
    public static void dump(MemoryDumpTotal t) {
        System.out.println("Date of dump: " + t.dateOfDump);
        System.out.println("Device model: " + t.deviceModel);
        System.out.println("Device serial: " + t.deviceSerial);

        if (t.datasetMemoryDump != null) {
            System.out.println("DATASETS\n");
            MemoryDump.dump(t.datasetMemoryDump);
        }

        if (t.reportMemoryDump != null) {
            System.out.println("REPORTS\n");
            MemoryDump.dump(t.reportMemoryDump);
        }

        if (t.goosePubMemoryDump != null) {
            System.out.println("GOOSE (PUB)\n");
            MemoryDump.dump(t.goosePubMemoryDump);
        }

        if (t.gooseSubMemoryDump != null) {
            System.out.println("GOOSE (SUB)\n");
            MemoryDump.dump(t.gooseSubMemoryDump);
        }

        if (t.otherMemoryDump != null) {
            System.out.println("OTHERS\n");
            MemoryDump.dump(t.otherMemoryDump);
        }
    }

    /**
     * Returns null both for an unknown page and for a page whose dump was never set.
     */
    public MemoryDump getMemoryDumpForPage(int page) {

        switch (page) {
            case MEM_DATA_SET:
                return datasetMemoryDump;

            case MEM_REPORT:
                return reportMemoryDump;

            case MEM_GOOSE_PUB:
                return goosePubMemoryDump;

            case MEM_GOOSE_SUB:
                return gooseSubMemoryDump;

            case MEM_OTHER:
                return otherMemoryDump;

            default:
                return null;
        }
    }

    /**
     * The labels match those printed by dump; any other page gives "UNK".
     */
    public static String getMemoryDumpPageName(int page) {
        switch (page) {
            case MEM_DATA_SET:
                return "DATASETS";

            case MEM_REPORT:
                return "REPORTS";

            case MEM_GOOSE_PUB:
                return "GOOSE (PUB)";

            case MEM_GOOSE_SUB:
                return "GOOSE (SUB)";

            case MEM_OTHER:
                return "OTHERS";
        }

        return "UNK";
    }

    /**
     * Reads the page's bit as compareSizes left it; an unknown page gives false.
     */
    public boolean isOutOfSectorSize(int page) {
        switch (page) {
            case MEM_DATA_SET:
                return (outOfSertorSize & OUT_OF_DATASET_SECTOR_SIZE) != 0;

            case MEM_REPORT:
                return (outOfSertorSize & OUT_OF_REPORT_SECTOR_SIZE) != 0;

            case MEM_GOOSE_PUB:
                return (outOfSertorSize & OUT_OF_GOPUB_SECTOR_SIZE) != 0;

            case MEM_GOOSE_SUB:
                return (outOfSertorSize & OUT_OF_GOSUB_SECTOR_SIZE) != 0;

            case MEM_OTHER:
                return (outOfSertorSize & OUT_OF_OTHER_SECTOR_SIZE) != 0;
        }

        return false;
    }

    public Date getDateOfDump() {
        return dateOfDump;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public MemoryDump getDatasetMemoryDump() {
        return datasetMemoryDump;
    }

    public void setDatasetMemoryDump(MemoryDump datasetMemoryDump) {
        this.datasetMemoryDump = datasetMemoryDump;
    }

    public MemoryDump getReportMemoryDump() {
        return reportMemoryDump;
    }

    public void setReportMemoryDump(MemoryDump reportMemoryDump) {
        this.reportMemoryDump = reportMemoryDump;
    }

    public MemoryDump getGoosePubMemoryDump() {
        return goosePubMemoryDump;
    }

    public void setGoosePubMemoryDump(MemoryDump goosePubMemoryDump) {
        this.goosePubMemoryDump = goosePubMemoryDump;
    }

    public MemoryDump getGooseSubMemoryDump() {
        return gooseSubMemoryDump;
    }

    public void setGooseSubMemoryDump(MemoryDump gooseSubMemoryDump) {
        this.gooseSubMemoryDump = gooseSubMemoryDump;
    }

    public MemoryDump getOtherMemoryDump() {
        return otherMemoryDump;
    }

    public void setOtherMemoryDump(MemoryDump otherMemoryDump) {
        this.otherMemoryDump = otherMemoryDump;
    }
}
