/*
 * Parses incoming packets in two header formats and builds outgoing request packets. The TCP
 * constructor reads a 12-byte little-endian header (type 450 or 500, total length, password,
 * error, subcode, option, number), throws on any reported error and copies the payload. The UDP
 * constructor reads a 3-byte header of subcode, option and number. The static device code and
 * password are shared by every instance: the TCP constructor records the type as device code and
 * clears the password on a password error, and createPacket writes both into each outgoing header.
 */
package st61850.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static st.utils.common.NumberUtils.ubyte;
import static st.utils.common.NumberUtils.uint;
import static st.utils.common.NumberUtils.ushort;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STData;
import st.utils.protocol.STPacketFormatException;
import st.utils.protocol.st500.ST500Error;

import st61850.protocol.Arguments;
import st61850.protocol.Processor61850;
import st61850.protocol.Subcodes61850;

public class STConfigIEC61850 extends STData {

    public static final int MORE_DATA_OPTION = 0xFF;

    private Subcodes61850 subcode;
    /**
     * length is the payload size after the header, and data holds a separate copy of that payload,
     * or null when there is none.
     */
    private final int option, length, number;
    private final ByteBuffer data;
    private boolean udp;
    private int type;

    @Override
    public String toString() {
        return "(" + number + ") code=" + subcode + ", opt=" + option + ", len=" + length +
                ", data=" + ((data != null) ? data.capacity() + "" : "нет");
    }

    /**
     * Shared by all instances; -1 until set by a setter or, for the code, by a TCP packet.
     */
    private static int deviceCode = -1;
    private static int devicePassword = -1;

    /**
     * Reads length bytes from b's current position, advancing it, into a new array; the wrapped
     * result starts big-endian, so callers switch it to little-endian afterwards.
     */
    private static ByteBuffer copy(ByteBuffer b, int length) {
        byte[] bytes = new byte[length];
        b.get(bytes, 0, length);
        return ByteBuffer.wrap(bytes);
    }

    //TCP
    public STConfigIEC61850(ByteBuffer data) throws STPacketFormatException, STCommandErrorException {
        udp = false;
        if (data == null)
            throw new STPacketFormatException("Invalid packet, should not be null!");

        // Twelve bytes is the fixed header read below.
        if (data.capacity() < 12)
            throw new STPacketFormatException("Packet is too short (" + data.capacity() + ")!" );

        data.order(ByteOrder.LITTLE_ENDIAN);
        data.position(0);
        // The static device code is updated before the type check, so even a packet rejected here
        // changes it.
        deviceCode = type = ushort(data.getShort());
        if (type != 450 && type != 500)
            throw new STPacketFormatException("Wrong packet type (" + type + "), sould be 450/500");

        int dlength = ushort(data.getShort());
        if (dlength > data.capacity())
            throw new STPacketFormatException("Packet is too short (" +
                    data.capacity() + ") when length passed (" + dlength + ")");
        // A length of zero means no payload; otherwise the length counts the header, so values 1
        // to 11 cannot be valid.
        if (dlength > 0 && dlength < 12)
            throw new STPacketFormatException("Wrong packet length (" + dlength + ")");

        password = uint(data.getInt());
        error = ST500Error.getError(ubyte(data.get()));
        subcode = Subcodes61850.toSubcode(ubyte(data.get()));
        // The header is read up to the subcode before failing, so the exception carries both the
        // error and the subcode. An invalid-password reply also resets the stored password to -1.
        if (!error.equals(ST500Error.NO_ERROR)) {
            if (error.equals(ST500Error.INVALID_PASSWORD_ERR))
                devicePassword = -1;
            throw new STCommandErrorException(error, subcode);
        }
        option = ubyte(data.get());
        number = ubyte(data.get());
        if (dlength > 0) {
            // A stated length of 20 copies the 8 payload bytes that follow the header.
            length = dlength - 12;
            this.data = copy(data, length);
            this.data.order(ByteOrder.LITTLE_ENDIAN);
        }
        else {
            length = 0;
            this.data = null;
        }
    }

    //UDP
    public STConfigIEC61850(ByteBuffer b, int length, String errorMessage) throws STPacketFormatException {
        super(b);

        udp = true;

        // length counts the 3 header bytes and must be present in full: length 10 needs 10
        // remaining bytes and yields a 7-byte payload.
        if (length < 0 || b.remaining() < Math.max(length, 3)) {
            throw new STPacketFormatException("Packet is too short (" +
                    b.remaining() + ") when length passed (" + length + ")");
        }

        subcode = Subcodes61850.toSubcode(ubyte(b.get()));

        option = ubyte(b.get());
        number = ubyte(b.get());
        this.length = length - 3;
        if (length > 2) {
            data = copy(b, this.length);
            data.order(ByteOrder.LITTLE_ENDIAN);
        }
        else
            data = null;
    }
    private int password;

    private ST500Error error;

    public int getType() {
        return type;
    }

    public static int getDeviceCode() {
        return deviceCode;
    }

    public static int getDevicePassword() {
        return devicePassword;
    }

    public ST500Error getError() {
        return error;
    }

    public int getNumber() {
        return number;
    }

    public int getLength() {
        return length;
    }

    public ByteBuffer getData() {
        return data;
    }

    public Subcodes61850 getSubcode() {
        return subcode;
    }

    public int getOption() {
        return option;
    }

    /**
     * Returns true on the last reply: the option is not MORE_DATA_OPTION (0xFF), which the device
     * sends while more data follows.
     */
    public boolean eof() {
        return option != MORE_DATA_OPTION;
    }

    public static void setDevicePassword(int password) {
        devicePassword = password;
    }


    public static void setDeviceCode(int dc) {
        deviceCode = dc;
    }

    /**
     * Allocates args.getLength() + 10 bytes and stores that capacity as the length field. It
     * writes the shared device code and password, a zero error byte, the subcode, the option and
     * the static packet number, then hands the buffer, positioned after these, to
     * Processor61850.packData.
     */
    public static ByteBuffer createPacket(Arguments args) {
        ByteBuffer data = ByteBuffer.allocate(args.getLength() + 10);
        data.order(ByteOrder.LITTLE_ENDIAN);

        data.putShort((short) deviceCode);
        data.putShort((short) ushort(data.capacity()));
        data.putInt(uint(devicePassword));
        data.put((byte) 0);
        data.put((byte) args.getSubcode().getSubcode());
        data.put((byte) args.getOption());
        data.put((byte) ubyte(Arguments.getNumber()));

        Processor61850.packData(data, args, args.getArgs());

        return data;
    }
}
