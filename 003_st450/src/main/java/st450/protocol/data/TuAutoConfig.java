/*
 * Parses and encodes a TU-to-TS binding table plus an enable byte, with lengths taken from the
 * module's TU and TS counts. When both counts are positive, the payload holds one binding byte per
 * TU, then two bytes per TU that are skipped on read and written as zeros, then the enable byte.
 * Otherwise only the enable byte is present.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;

public class TuAutoConfig extends ST450PacketData {


    private final int tuCount;
    private final int tsCount;

    private int[] tsBind;
    private int[] cmd;
    private int enableTu;
    
    @Override
    public TuAutoConfig copy() {
            return new TuAutoConfig(this);
    }
    
    /**
     * Copies both arrays; a null source array becomes an empty one.
     */
    TuAutoConfig(TuAutoConfig c){
        tuCount = c.tuCount;
        tsCount = c.tsCount;
        enableTu = c.enableTu;
        if (c.tsBind != null){
            tsBind = new int[c.tsBind.length];
            System.arraycopy(c.tsBind, 0, tsBind, 0, tsBind.length);
        }else{
            tsBind = new int[0];
        }
        if (c.cmd != null) {
            cmd = new int[c.cmd.length];
            System.arraycopy(c.cmd, 0, cmd, 0, cmd.length);
        }else{
            cmd = new int[0];
        }
    }

    public TuAutoConfig(ByteBuffer data, ST450Module module) throws STPacketFormatException {
        super(data);
        tuCount=module.getTuCount();
        tsCount = module.getTsCount();
        if (tuCount>0 && tsCount > 0) {
            tsBind = new int[tuCount];
            for (int i = 0; i < tuCount; i++) {
                tsBind[i] = NumberUtils.ubyte(data.get());
            }
            data.position(data.position()+tuCount*2); // cmd bytes are skipped
        }else{
            tsBind = new int[0];
        }
        enableTu = NumberUtils.ubyte(data.get());
    }

    public int getTuCount() {
        return tuCount;
    }

    public int getTsCount() {
        return tsCount;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer d = ByteBuffer.allocate(getSize());
        d.order(ByteOrder.LITTLE_ENDIAN);

        if (tsCount > 0) {
            // Reads tsBind by index up to tuCount, so an array set through setTsBind needs at
            // least tuCount entries.
            for (int i = 0; i < tuCount; i++) {
                d.put((byte) NumberUtils.ubyte(tsBind[i]));
            }
            for (int i = 0; i < tuCount*2; i++) {
                d.put((byte)0);
            }
        }
        d.put((byte) NumberUtils.ubyte(enableTu));

        d.position(0);

        return d;
    }

    public int[] getTsBind() {
        return tsBind;
    }

    public void setTsBind(int[] tsBind) {
        this.tsBind = tsBind;
    }

    public int getEnableTu() {
        return enableTu;
    }

    public void setEnableTu(int enableTu) {
        this.enableTu = enableTu;
    }

    @Override
    public int getSize() {
        // Example with tuCount 4 and tsCount 8: 4 binding bytes + 8 zero bytes + 1 enable byte =
        // 13; with tsCount 0 only the enable byte counts.
        return tsCount == 0 ? 1 : tuCount*3 + 1;
    }

}
