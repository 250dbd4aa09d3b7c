/*
 * Parses a module statistics payload whose layout depends on channel counts from the ST450Module
 * passed in. The RS count decides whether zero, one or two pairs of 101/104 channel counters are
 * present. The TU count decides whether a success and failure pair follows, and a reboot counter
 * always ends the payload. Absent fields are set to 0, so every getter returns a value. getSize
 * applies the same rules, so it agrees with what the constructor consumed.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;

public class ModuleStatistics extends ST450PacketData {
    private final int opened101channelsCount1;
    private final int opened101channelsCount2;
    private final int opened104channelsCount1;
    private final int opened104channelsCount2;
    private final int tuSuccessCount;
    private final int tuFailedCount;
    private final int hwRebootCount;
    private final int rsCount;
    private final int tuCount;
    private final int ethCount;

    @Override
    public ModuleStatistics copy() {
        return new ModuleStatistics(this);
    }

    /**
     * Copy constructor used by copy(). It copies every field, including the rs, tu and eth counts
     * that drove parsing, and does not go through the superclass buffer constructor.
     */
    ModuleStatistics(ModuleStatistics c) {
        this.opened101channelsCount1 = c.opened101channelsCount1;
        this.opened101channelsCount2 = c.opened101channelsCount2;
        this.opened104channelsCount1 = c.opened104channelsCount1;
        this.opened104channelsCount2 = c.opened104channelsCount2;
        this.tuSuccessCount = c.tuSuccessCount;
        this.tuFailedCount = c.tuFailedCount;
        this.hwRebootCount = c.hwRebootCount;
        this.rsCount = c.rsCount;
        this.tuCount = c.tuCount;
        this.ethCount = c.ethCount;
    }


    /**
     * Each field is a 2-byte value passed through NumberUtils.ushort, read in a fixed order: first
     * 101 count, second 101 count, first 104 count, second 104 count, TU pair, reboot count. For
     * example, with rsCount 1 and tuCount 0 it reads the first 101 count, the first 104 count and
     * the reboot count, 6 bytes in all.
     */
    public ModuleStatistics(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);
        // The counts come from the module, not from the payload, so the module must describe the
        // device that sent the data or the reads fall out of step with the layout.
        rsCount = module.getRsCount();
        tuCount = module.getTuCount();
        ethCount = module.getEthCount();

        if (rsCount > 0) {
            opened101channelsCount1 = NumberUtils.ushort(data.getShort());
        } else {
            opened101channelsCount1 = 0;
        }
        if (rsCount > 1) {
            opened101channelsCount2 = NumberUtils.ushort(data.getShort());
        } else {
            opened101channelsCount2 = 0;
        }
        // The 104 counters come after both 101 counters on the wire, so these checks stay in this
        // order and must not be regrouped per channel.
        if (rsCount > 0) {
            opened104channelsCount1 = NumberUtils.ushort(data.getShort());
        } else {
            opened104channelsCount1 = 0;
        }
        if (rsCount > 1) {
            opened104channelsCount2 = NumberUtils.ushort(data.getShort());
        } else {
            opened104channelsCount2 = 0;
        }
        if (tuCount > 0) {
            tuSuccessCount = NumberUtils.ushort(data.getShort());
            tuFailedCount = NumberUtils.ushort(data.getShort());
        } else {
            tuSuccessCount = 0;
            tuFailedCount = 0;
        }
        hwRebootCount = NumberUtils.ushort(data.getShort());
    }

    public int getOpened101channelsCount1() {
        return opened101channelsCount1;
    }

    public int getOpened101channelsCount2() {
        return opened101channelsCount2;
    }

    public int getOpened104channelsCount1() {
        return opened104channelsCount1;
    }

    public int getOpened104channelsCount2() {
        return opened104channelsCount2;
    }

    public int getTuSuccessCount() {
        return tuSuccessCount;
    }

    public int getTuFailedCount() {
        return tuFailedCount;
    }

    public int getTuCount() {
        return tuCount;
    }

    public int getRsCount() {
        return rsCount;
    }

    public int getEthCount() {
        return ethCount;
    }

    public int getHwRebootCount() {
        return hwRebootCount;
    }

    @Override
    public int getSize() {
        // For example, with rsCount 2 and tuCount 1 this gives 2 + 4 + 8 = 14.
        return 2 + (tuCount > 0 ? 4 : 0) + 4 * Math.min(rsCount, 2);
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        return null;
    }
}
