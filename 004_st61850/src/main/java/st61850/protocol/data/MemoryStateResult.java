/*
 * Holds the six sector headers a device reports in one reply (datasets, reports, GOOSE publish and
 * subscribe, other, and flash), each as a MemoryState. The RES_ constants number them 0 to 5, with
 * RES_COUNT equal to 6, and getMemoryStateAt and getMemoryStateFor map such an index to the header
 * and to its label. MemoryDumpTotal.compareSizes reads the sizes of the first five.
 */
package st61850.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MemoryStateResult {

    public static final int RES_DATASETS = 0;
    public static final int RES_REPORTS = RES_DATASETS + 1;
    public static final int RES_GOOSE_PUB = RES_REPORTS + 1;
    public static final int RES_GOOSE_SUB = RES_GOOSE_PUB + 1;
    public static final int RES_OTHER = RES_GOOSE_SUB + 1;
    public static final int RES_FLASH = RES_OTHER + 1;
    public static final int RES_COUNT = RES_FLASH + 1;


    private final MemoryState dataSetState;
    private final MemoryState reportsState;
    private final MemoryState goosePubState;
    private final MemoryState gooseSubState;
    private final MemoryState otherState;
    private final MemoryState flashState;

    /**
     * Builds all six headers from the fixed-value constructor of MemoryState, without any buffer.
     */
    public MemoryStateResult() {
        this.dataSetState = new MemoryState();
        this.reportsState = new MemoryState();
        this.goosePubState = new MemoryState();
        this.gooseSubState = new MemoryState();
        this.otherState = new MemoryState();
        this.flashState = new MemoryState();
    }

    public MemoryStateResult(ByteBuffer data) {
        // Changes the order of the caller's buffer, which stays little-endian afterwards, and data
        // must be non-null. Reading starts at the current position and takes 84 bytes when they
        // are available. With 50 bytes remaining, the first three states read 42 bytes, 8 are
        // left, and the last three become all zeros.
        data.order(ByteOrder.LITTLE_ENDIAN);
        // The assignment order must match the constant order because each state reads the next 14
        // bytes.
        this.dataSetState = new MemoryState(data);
        this.reportsState = new MemoryState(data);
        this.goosePubState = new MemoryState(data);
        this.gooseSubState = new MemoryState(data);
        this.otherState = new MemoryState(data);
        this.flashState = new MemoryState(data);
    }

    public static int getMemoryStateCount() {
        return RES_COUNT;
    }

    /**
     * Returns null for any index outside 0 to 5, including RES_COUNT.
     */
    public static String getMemoryStateFor(int index) {
        switch (index) {
            case RES_DATASETS:
                return "Datasets";

            case RES_REPORTS:
                return "Reports";

            case RES_FLASH:
                return "Flash";

            case RES_GOOSE_PUB:
                return "Goose (PUB)";

            case RES_GOOSE_SUB:
                return "Goose (SUB)";

            case RES_OTHER:
                return "Others";
        }

        return null;
    }

    /**
     * Also returns null for any index outside 0 to 5.
     */
    public MemoryState getMemoryStateAt(int index) {
        switch (index) {
            case RES_DATASETS:
                return dataSetState;

            case RES_REPORTS:
                return reportsState;

            case RES_FLASH:
                return flashState;

            case RES_GOOSE_PUB:
                return goosePubState;

            case RES_GOOSE_SUB:
                return gooseSubState;

            case RES_OTHER:
                return otherState;
        }

        return null;
    }

    public MemoryState getDataSetState() {
        return dataSetState;
    }

    public MemoryState getReportsState() {
        return reportsState;
    }

    public MemoryState getGoosePubState() {
        return goosePubState;
    }

    public MemoryState getGooseSubState() {
        return gooseSubState;
    }

    public MemoryState getOtherState() {
        return otherState;
    }

    public MemoryState getFlashState() {
        return flashState;
    }
}
