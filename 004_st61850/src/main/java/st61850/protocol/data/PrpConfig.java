/*
 * Holds a configuration block and converts it to and from a little-endian byte layout. The layout
 * is three unsigned 16-bit values (a flag word and two sliding-window sizes), a 60-byte device
 * name, a 16-byte password and a one-byte count of Tu entries. Only when that count is above zero
 * do a 32-bit select timeout and four bytes per entry follow. The constructor parses this layout
 * from a buffer, pack writes it back in the same field order, and getLength gives its size. The
 * accessors read or change single bits of the flag word, or fields of one Tu entry chosen by
 * index.
 */
package st61850.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static st.utils.common.NumberUtils.ubyte;
import static st.utils.common.NumberUtils.uint;
import static st.utils.common.NumberUtils.ushort;
import st.utils.protocol.STData;
import st.utils.protocol.STPacketFormatException;

public class PrpConfig extends STData {


    /**
     * Slot widths in bytes for the name and password; pack writes one less than this of text and
     * then a zero byte, so at most 59 and 15 characters are kept.
     */
    public static final int DEVICE_NAME_MAX_LENGTH = 60;
    public static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * Control model values kept in the low bits of a Tu mode byte.
     */
    public static final int CDC_CTL_MODEL_DIRECT_NORMAL = 1;
    public static final int CDC_CTL_MODEL_SBO_NORMAL = 2;
    public static final int CDC_CTL_MODEL_DIRECT_ENHANCED = 4;
    public static final int CDC_CTL_MODEL_SBO_ENHANCED = 8;

    /**
     * Extra bits ORed into a Tu mode by setTuMode and tested by isTuHasCancel and
     * isTuTimeActivated.
     */
    public static final int CDC_CTL_MODEL_HAS_CANCEL = 0x10;
    public static final int CDC_CTL_MODEL_IS_TIME_ACTIVATED = 0x20;

    /**
     * Bits of prpFlags, each read by an is... method and set or cleared by the matching setter.
     */
    public static final int PRP_GOOSE_ENABLED_BIT = 0x1;
    public static final int PRP_MMS_ENABLED_BIT = 0x2;

    public static final int PRP_TU_OVER_GOOSE_ENABLE = 0x4;
    public static final int PRP_TU_OVER_61850_ENABLE = 0x8;

    public static final int PRP_GOOSE_PUB_ENABLED = 0x10;
    public static final int PRP_CRT_SYS_OBJECTS_ENABLED = 0x20;
    public static final int PRP_WRITE_DATA_FOR_SP_SV_CF_DC_ENABLED = 0x40;


    private int prpFlags;
    private int slideWindowSizeGoose;
    private int slideWindowSizeMms;

    private String deviceName;


    /**
     * One Tu entry, four bytes in the data: a mode byte, a pulse mode byte and a 16-bit duration.
     */
    class Tu {
        int tuMode;
        int pulseMode;
        int duration;
    }
    private String password;
    private int selTimeout;
    /**
     * Holds as many slots as the count byte read, or an empty array when the count is zero, so the
     * per-entry getters return 0 or false instead of indexing; with entries present, an index past
     * the end throws ArrayIndexOutOfBoundsException.
     */
    private Tu tu[];

    public PrpConfig(ByteBuffer bf) throws STPacketFormatException {
        super(bf);

        // Switches the caller's buffer to little-endian, and the setting stays on bf after the
        // constructor returns.
        bf.order(ByteOrder.LITTLE_ENDIAN);

        prpFlags = ushort(bf.getShort());
        slideWindowSizeGoose = ushort(bf.getShort());
        slideWindowSizeMms = ushort(bf.getShort());
        int value;
        // The name slot is read whole, so the buffer always advances 60 bytes even for a short
        // name. Bytes up to the first 0x00 or 0xFF are kept, each as the char of the same value,
        // so bytes 'A', 'B', 0x00 give AB.
        byte buf[] = new byte[DEVICE_NAME_MAX_LENGTH];
        bf.get(buf);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            value = ubyte(buf[i]);
            if (value == 0x00 || value == 0xFF) break;
            else sb.append((char)value);
        }
        deviceName = sb.toString();

        buf = new byte[PASSWORD_MAX_LENGTH];
        bf.get(buf);
        sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            value = ubyte(buf[i]);
            if (value == 0x00 || value == 0xFF)
                break;
            else sb.append((char)value);
        }
        password = sb.toString();

        // The count is one unsigned byte, so there are at most 255 entries; with zero, neither
        // selTimeout nor any entry is present in the data.
        int tuCount = ubyte(bf.get());

        if (tuCount > 0) {
            selTimeout = uint(bf.getInt());
            tu = new Tu[tuCount];

            // Reading also stops when the position reaches the buffer capacity, and any slots not
            // reached stay null.
            for(int i = 0; i < tu.length && bf.position() < bf.capacity(); i++) {
                tu[i] = new Tu();
                tu[i].tuMode = ubyte(bf.get());
                tu[i].pulseMode = ubyte(bf.get());
                tu[i].duration = ushort(bf.getShort());
            }
        }
        else {
            selTimeout = 0;
            tu = new Tu[0];
        }
    }





    /**
     * Writes the fields in the constructor's order and widths using d's current byte order, which
     * this method does not set. A null name or password is replaced in the field itself by an
     * empty string.
     */
    public void pack(ByteBuffer d) {

        d.putShort((short) ushort(prpFlags));
        d.putShort((short) ushort(slideWindowSizeGoose));
        d.putShort((short) ushort(slideWindowSizeMms));

        if (deviceName == null) deviceName = "";

        // Writes 59 name bytes, padding with zeros past the end of the string, then one more zero,
        // for 60 bytes in all. The (byte) cast keeps the low eight bits of each char, and
        // characters past the 59th are dropped.
        for(int i = 0; i < PrpConfig.DEVICE_NAME_MAX_LENGTH - 1; i++) {
            if(i < deviceName.length())
                d.put((byte) ubyte(deviceName.charAt(i)));
            else d.put((byte)0);
        }
        d.put((byte)0);

        if (password == null) password = "";

        for(int i = 0; i < PrpConfig.PASSWORD_MAX_LENGTH - 1; i++) {
            if(i < password.length())
                d.put((byte) ubyte(password.charAt(i)));
            else d.put((byte)0);
        }
        d.put((byte)0);

        // Only the low byte of the entry count is written; selTimeout and the entries follow only
        // when there is at least one entry, matching the constructor.
        d.put((byte) tu.length);


        if (tu.length > 0) {
            d.putInt(selTimeout);
            if (tu.length > 0) {
                for(int i = 0; i < tu.length; i++) {
                    d.put((byte) ubyte(tu[i].tuMode));
                    d.put((byte) ubyte(tu[i].pulseMode));
                    d.putShort((short) ushort(tu[i].duration));
                }
            }
        }

    }

    /**
     * The fixed part is 16 + 60 + three 2-byte values + the count byte = 83. With entries, add 4
     * for selTimeout and 4 per entry: two entries give 83 + 4 + 8 = 95, which matches what pack
     * writes.
     */
    public int getLength() {
        int len = PASSWORD_MAX_LENGTH + DEVICE_NAME_MAX_LENGTH + 2*3 + 1;
        if (tu.length > 0)
            len += 4 + 4*tu.length;
        return len;
    }

    /**
     * Masks the mode to its low three bits, dropping the cancel and time bits, so a stored 0x31
     * returns 1.
     */
    public int getTuMode(int tuIndex) {
        if (tu.length > 0)
            return tu[tuIndex].tuMode & 7;
        else return 0;
    }

    /**
     * Returns the mode byte as stored, flag bits included.
     */
    public int getTuValue(int tuIndex) {
        if (tu.length > 0)
            return tu[tuIndex].tuMode;
        else return 0;
    }

    public int getPulseMode(int tuIndex) {
        if (tu.length > 0)
            return tu[tuIndex].pulseMode;
        else return 0;
    }

    public void setPulseMode(int m, int tuIndex) {
        if (tu.length > 0)
            tu[tuIndex].pulseMode = m;
    }

    public int getPulseDuration(int tuIndex) {
        if (tu.length > 0)
            return tu[tuIndex].duration;
        else return 0;
    }

    public void setPulseDuration(int dur, int tuIndex) {
        if (tu.length > 0)
            tu[tuIndex].duration = dur;
    }

    public boolean isTuHasCancel(int tuIndex) {
        if (tu.length > 0)
            return (tu[tuIndex].tuMode & CDC_CTL_MODEL_HAS_CANCEL) != 0;
        return false;
    }

    public boolean isTuTimeActivated(int tuIndex) {
        if (tu.length > 0)
            return (tu[tuIndex].tuMode & CDC_CTL_MODEL_IS_TIME_ACTIVATED) != 0;
        return false;
    }

    /**
     * ORs the requested bits into m before storing it, so m = 2 with cancel true and time false
     * stores 0x12. Bits already present in m are kept even when cancel or time is false. Does
     * nothing when there are no entries.
     */
    public void setTuMode(int m, boolean cancel, boolean time, int tuIndex) {
        if (tu.length > 0) {
           if (cancel) m |= CDC_CTL_MODEL_HAS_CANCEL;
           if (time) m |= CDC_CTL_MODEL_IS_TIME_ACTIVATED;
           tu[tuIndex].tuMode = m;
        }
    }

    public int getTuNum() {
        return tu.length;
    }

    public int getSelTimeout() {
        return selTimeout;
    }

    public void setSelTimeout(int selTimeout) {
        this.selTimeout = selTimeout;
    }

    /**
     * Leaves out the password, selTimeout and the entries.
     */
    @Override
    public String toString() {
        return
                "prpFlags=" + prpFlags +
                        ", swsGoose=" + slideWindowSizeGoose +
                        ", swsMms=" + slideWindowSizeMms +
                        ", deviceName='" + deviceName + '\'';
    }



    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }



    public int getPrpFlags() {
        return prpFlags;
    }

    public boolean isTuOverGooseEnabled() {
        return (prpFlags & PRP_TU_OVER_GOOSE_ENABLE) != 0;
    }

    public boolean isTuOver61850Enabled() {
        return (prpFlags & PRP_TU_OVER_61850_ENABLE) != 0;
    }

    public boolean isCreateSystemObjectsEnabled() {
        return (prpFlags & PRP_CRT_SYS_OBJECTS_ENABLED) != 0;
    }

    /**
     * Each flag setter sets or clears one bit of prpFlags and keeps the others.
     */
    public void setCreateSystemObjectsEnabled(boolean b) {
        if (b)
            prpFlags |= PRP_CRT_SYS_OBJECTS_ENABLED;
        else prpFlags &= (~ PRP_CRT_SYS_OBJECTS_ENABLED);
    }

    public boolean isWriteDataForSpSvCfDcEanbled() {
        return (prpFlags & PRP_WRITE_DATA_FOR_SP_SV_CF_DC_ENABLED) != 0;
    }

    public void setWriteDataForSpSvCfDcEanbled(boolean b) {
        if (b)
            prpFlags |= PRP_WRITE_DATA_FOR_SP_SV_CF_DC_ENABLED;
        else prpFlags &= (~ PRP_WRITE_DATA_FOR_SP_SV_CF_DC_ENABLED);
    }

    public boolean isGoosePubEnabled() {
        return (prpFlags & PRP_GOOSE_PUB_ENABLED) != 0;
    }

    public boolean isPrpForGooseEnabled() {
        return (prpFlags & PRP_GOOSE_ENABLED_BIT) != 0;
    }

    public boolean isPrpForMmsEnabled() {
        return (prpFlags & PRP_MMS_ENABLED_BIT) != 0;
    }

    public void setTuOverGooseEnabled(boolean b) {
        if (b)
            prpFlags |= PRP_TU_OVER_GOOSE_ENABLE;
        else prpFlags &= (~ PRP_TU_OVER_GOOSE_ENABLE);
    }

    public void setTuOver61850Enabled(boolean b) {
        if (b)
            prpFlags |= PRP_TU_OVER_61850_ENABLE;
        else prpFlags &= (~ PRP_TU_OVER_61850_ENABLE);
    }

    public void setGoosePubEnabled(boolean b) {
        if (b)
            prpFlags |= PRP_GOOSE_PUB_ENABLED;
        else prpFlags &= (~ PRP_GOOSE_PUB_ENABLED);
    }

    public void setPrpForGooseEnabled(boolean b) {
        if (b)
            prpFlags |= PRP_GOOSE_ENABLED_BIT;
        else prpFlags &= (~ PRP_GOOSE_ENABLED_BIT);
    }

    public void setPrpForMmsEnabled(boolean b) {
        if (b)
            prpFlags |= PRP_MMS_ENABLED_BIT;
        else prpFlags &= (~ PRP_MMS_ENABLED_BIT);
    }

    /**
     * Replaces the whole flag word; pack writes only its low 16 bits.
     */
    public void setPrpFlags(int prpFlags) {
        this.prpFlags = prpFlags;
    }








    public int getSlideWindowSizeGoose() {
        return slideWindowSizeGoose;
    }

    public void setSlideWindowSizeGoose(int slideWindowSizeGoose) {
        this.slideWindowSizeGoose = slideWindowSizeGoose;
    }

    public int getSlideWindowSizeMms() {
        return slideWindowSizeMms;
    }

    public void setSlideWindowSizeMms(int slideWindowSizeMms) {
        this.slideWindowSizeMms = slideWindowSizeMms;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


}
