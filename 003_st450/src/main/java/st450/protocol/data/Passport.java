/*
 * Parses a device passport record. It holds six one-byte counts, a 16-byte serial, a 4-byte
 * manufacture value, and 32-byte model and version fields, followed by an options word and a
 * 32-byte build date that are read only if the buffer still holds them. Text fields end at a zero
 * byte (serial and model also at 255), and the position then jumps to the field's fixed end, so
 * short strings do not shift later fields. The version text is rewritten with a marker that
 * getVersionMMR later searches for to extract major, minor and revision numbers. getDataByteBuffer
 * writes a fixed 88-byte layout, the size getSize reports.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

import st.model.ST450Model;
import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

public class Passport extends ST450PacketData {
    /**
     * Marker that replaces " V" in the version text and that getVersionMMR searches for.
     */
    private static final String VERSION_PREFFIX = "® V";
    private static final int SERIAL_LENGTH = 16;
    private static final int MODEL_LENGTH = 32;
    private static final int VERSION_LENGTH = 32;
    private static final int BUILD_DATE_LENGTH = 32;
    private int tuNum;
    private int tsNum;
    private int rsNum;
    private int ethNum;
    private String version;
    private String buildDate;
    private String model;
    private String serial;
    private long made;
    /**
     * Set to 1 when the buffer ends before the options word.
     */
    private final long options;
    private int tmNum;
    private int gwNum;
    private ST450Model st450model;

    @Override
    public Passport copy() {
        return new Passport(this);
    }

    /**
     * The strings and the ST450Model reference are shared with the source; the remaining fields
     * are primitive copies.
     */
    Passport(Passport c) {
        this.tuNum = c.tuNum;
        this.tsNum = c.tsNum;
        this.rsNum = c.rsNum;
        this.ethNum = c.ethNum;
        this.version = c.version;
        this.buildDate = c.buildDate;
        this.model = c.model;
        this.st450model = c.st450model;
        this.serial = c.serial;
        this.made = c.made;
        this.options = c.options;
        this.tmNum = c.tmNum;
        this.gwNum = c.gwNum;
    }


    public Passport(ByteBuffer data) throws STPacketFormatException {
        super(data);
        tuNum = NumberUtils.ubyte(data.get());
        tsNum = NumberUtils.ubyte(data.get());
        tmNum = NumberUtils.ubyte(data.get());
        gwNum = NumberUtils.ubyte(data.get());

        rsNum = NumberUtils.ubyte(data.get());
        ethNum = NumberUtils.ubyte(data.get());

        // The field end is saved before reading, so the position can be moved there even when the
        // loop stops early at a terminator.
        int pos = data.position() + SERIAL_LENGTH;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < SERIAL_LENGTH; i++) {
            int bi = NumberUtils.ubyte(data.get());
            if (bi == 0 || bi == 255) {
                break;
            }
            sb.append((char) bi);
        }
        // An empty serial, as when the first byte is 0 or 255, is stored as null.
        if (sb.length() == 0) {
            this.serial = null;
        } else {
            this.serial = sb.toString();
        }
        data.position(pos);

        this.made = NumberUtils.uint(data.getInt());

        pos = data.position() + MODEL_LENGTH;
        sb = new StringBuilder();
        for (int i = 0; i < MODEL_LENGTH; i++) {
            int bi = NumberUtils.ubyte(data.get());
            if (bi == 0 || bi == 255) {
                break;
            }
            sb.append((char) bi);
        }
        // A missing model also leaves st450model null; otherwise an ST450Model is built from the
        // text.
        if (sb.length() == 0) {
            this.model = null;
            this.st450model = null;
        } else {
            this.model = sb.toString();
            this.st450model = new ST450Model(this.model);
        }
        data.position(pos);
        sb = new StringBuilder();
        pos = data.position() + VERSION_LENGTH;
        for (int i = 0; i < VERSION_LENGTH; i++) {
            int bi = NumberUtils.ubyte(data.get());
            if (bi == 0) {
                break;
            }
            sb.append((char) bi);
        }
        if (sb.length() == 0) {
            this.version = null;
        } else {
            // Only a zero byte ends the version, unlike serial and model. Example: "X V1.2.3-r"
            // becomes "X® V1.2.3-r".
            this.version = sb.toString().replace(" V", VERSION_PREFFIX);
        }

        data.position(pos);
        // The check is against the limit, so a record without the trailing options word still
        // parses and options becomes 1.
        if (data.limit() >= data.position() + 4) {
            options = data.getInt();
        } else {
            options = 1;
        }
        sb = new StringBuilder();
        // The build date is read only when all 32 bytes are available; otherwise it stays null.
        if (data.limit() >= data.position() + BUILD_DATE_LENGTH) {
            for (int i = 0; i < BUILD_DATE_LENGTH; i++) {
                int bi = NumberUtils.ubyte(data.get());
                if (bi == 0) {
                    break;
                }
                sb.append((char) bi);
            }
        }
        if (sb.length() == 0) {
            this.buildDate = null;
        } else {
            this.buildDate = sb.toString();
        }

    }

    public int getTmNum() {
        return tmNum;
    }

    public int getGwNum() {
        return gwNum;
    }

    @Override
    public long getOptions() {
        return options;
    }

    public int getRsNum() {
        return rsNum;
    }

    public int getEthNum() {
        return ethNum;
    }

    public int getTuNum() {
        return tuNum;
    }

    public int getTsNum() {
        return tsNum;
    }

    @Override
    public int getSize() {
        // 16 + 4 + 32 + 32 + 4 = 88 bytes. This matches the four count bytes, serial, manufacture
        // value, model and version that getDataByteBuffer writes.
        return SERIAL_LENGTH + 4 + MODEL_LENGTH + VERSION_LENGTH + 4;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) NumberUtils.ubyte(tuNum));
        b.put((byte) NumberUtils.ubyte(tsNum));
        b.put((byte) NumberUtils.ubyte(rsNum));
        b.put((byte) NumberUtils.ubyte(ethNum));
        packString(serial, SERIAL_LENGTH, b);
        b.putInt(NumberUtils.uint((int) made));
        packString(model, MODEL_LENGTH, b);
        packString(version, VERSION_LENGTH, b);
        return b;
    }

    /**
     * Each character is written as one byte and the rest of the field is padded with 0. A null
     * string is written as all zeros.
     */
    public static void packString(String foo, int length, ByteBuffer b){
        // Exactly length bytes are always written, so characters past length are dropped. Each
        // char goes through NumberUtils.ubyte before the cast to byte.
        for(int i = 0; i < length; i++){
            if(foo == null || foo.length() <= i) {
                b.put((byte)0);
            } else {
                b.put((byte) NumberUtils.ubyte(foo.charAt(i)));
            }
        }
    }

    public String getVersion() {
        // A build date, when present, is appended after a fixed separator; a null version appears
        // as the text "null".
        return version + (buildDate != null ? " от " + buildDate : "");
    }

    /**
     * Returns null when there is no version or no marker, or when there is no build date and no
     * "-" after the marker. With a build date, everything after the marker is parsed; without one,
     * only the part up to the last "-". Dots are swapped for "#" before splitting because split
     * takes a regular expression. Example: "X® V1.2.3-r" with no build date gives "1.2.3" and {1,
     * 2, 3}. Missing or non-numeric parts stay 0.
     */
    public int[] getVersionMMR() {
        int v[] = null;
        if (version != null) {
            int index = version.lastIndexOf(VERSION_PREFFIX);
            if (index != -1) {
                String foo[] = null;
                if (buildDate != null) {
                    foo = version.substring(index + VERSION_PREFFIX.length()).replace(".", "#").split("#");
                } else {
                    int index2 = version.lastIndexOf("-");
                    if (index2 >= index + VERSION_PREFFIX.length()) {
                        foo = version.substring(index + VERSION_PREFFIX.length(), index2).replace(".", "#").split("#");
                    }
                }
                if (foo != null) {
                    v = new int[3];
                    for (int i = 0; i < foo.length && i < 3; i++) {
                        try {
                            v[i] = Integer.parseInt(foo[i].trim());
                        } catch (NumberFormatException e) {
                            v[i] = 0;
                        }
                    }
                }
            }
        }
        return v;
    }

    public ST450Model getSt450model() {
        return st450model;
    }

    public String getModel() {
        return model;
    }

    /**
     * Rebuilds st450model from the new text so the two fields stay in step.
     */
    public void setModel(String model) {
        this.model = model;
        this.st450model = new ST450Model(this.model);
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public long getMade() {
        return made;
    }

    public void setMade(long made) {
        this.made = made;
    }

    public Date getDate(){
        Calendar c = Calendar.getInstance();
        // made is a count of seconds; it is shifted by a fixed offset and then scaled to
        // milliseconds.
        c.setTimeInMillis((made + 946684800L)*1000);
        return c.getTime();
    }

    @Override
    public String toString() {
        // The serial is right-aligned in 16 columns and the model in 20.
        return String.format("%16s : %20s : %s", getSerial(), getModel(), getVersion());
    }

}
