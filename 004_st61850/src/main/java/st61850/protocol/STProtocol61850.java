/*
 * Shared integer constants: the two write-to-memory flag values, a maximum data length of 232, and
 * memory codes 0 through 5.
 */
package st61850.protocol;

public interface STProtocol61850 {

    final public int WRITE_TO_MEMORY_FLAG = 1;
    final public int NO_WRITE_TO_MEMORY_FLAG = 0;
    final public int MAX_DATA_LENGTH = 232;
    final public int MEM_DATA_SET = 0x0;
    final public int MEM_REPORT = 0x1;
    final public int MEM_GOOSE_PUB = 0x2;
    final public int MEM_GOOSE_SUB = 0x3;
    final public int MEM_OTHER = 0x4;
    final public int MEM_PAGES = 0x5;
}
