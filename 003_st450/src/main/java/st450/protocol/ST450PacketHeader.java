/*
 * Encodes outgoing request headers and decodes the fixed 32-byte reply header of the ST450
 * protocol, optionally wrapped in an IEC-101 variable-length frame. Every createPacketHeader
 * overload funnels into the six-argument form, which writes the optional frame prefix and the
 * 24-byte request header in little-endian order. It returns the buffer positioned just after the
 * header so that data can be appended. Decoding runs once in the constructor using the caller's
 * byte order: it checks the start code, then unpacks length, opcode, CPU id, selector flags,
 * error, hw/sw words and timestamp into fields exposed by getters.
 */
package st450.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.common.STUtilities;
import st.utils.common.TimeUtils;
import st.utils.protocol.STPacketFormatException;

public class ST450PacketHeader {
    public static final int MAX_PACKET_LENGTH = 256;
    public static final int TSU_START_CODE = 0x1C2;
    /**
     * Reply header: start code, length, opcode, 12-byte CPU id, selector, error, hw, sw, 4-byte
     * time and msec, 2+2+2+12+2+2+2+2+4+2 = 32 bytes.
     */
    public static final int TSU_HEADER_LENGTH = 0x20;
    /**
     * Request header as written by createPacketHeader: start code, length, opcode, 12-byte CPU id,
     * 4-byte password and interface number, 24 bytes.
     */
    public static final int TSU_HEADER_LENGTH_RECV = 0x18;

    public static final int TSU_IEC101_RESPONCE_CODE = 0x05;
    public static final int TSU_CHECKSUM_IEC101 = 1;
    public static final int TSU_ENDCODE_IEC101 = 0x16;
    public static final int TSU_ENDCODE_IEC101_LEN = 1;
    public static final int TSU_START2_IEC101 = 0x68;

    /**
     * The 6 frame bytes written before the request header (two start bytes, two length bytes,
     * control, address) plus its 24 bytes; adding checksum and end code gives the 32-byte minimum.
     */
    public static final int TSU_HEADER_LENGTH_IEC101 = 30;
    public static final int TSU_MIN_PACKET_LENGTH_IEC101 = TSU_HEADER_LENGTH_IEC101 + TSU_ENDCODE_IEC101_LEN + TSU_CHECKSUM_IEC101;

    private int type;
    private int length;
    private ST450OpCodes opcode;
    private final int[] cpuid = new int[12];
    private ST450Error error;
    private int interfaceReplay;
    private int interfaceRequest;
    private long time;
    private int msec;
    private boolean changedButNotRestarted;
    private int iecAddress;
    private int hw;
    private int sw;
    private boolean isTsu;
    private boolean isCfgChanged;

    /**
     * Always the reply header size, even for IEC-framed packets whose 6-byte prefix comes before
     * it.
     */
    public int getSize() {
        return TSU_HEADER_LENGTH;
    }

    public static ByteBuffer createPacketHeader(ST450OpCodes opcode, int password) {
        return createPacketHeader(opcode, 0, password, 1);
    }

    /**
     * adr >= 0 selects IEC-101 framing. The buffer is then sized with two extra trailing bytes for
     * checksum and end code, which are not written here. The returned position is 30 when framed
     * and 24 when bare.
     */
    public static ByteBuffer createPacketHeader(int adr, ST450OpCodes opcode, int dataLength, int[] cpuid, int password, int interfaceNumber) {
        ByteBuffer buf;
        int capacity;
        if (adr >= 0) {
            buf = ByteBuffer.allocate(TSU_HEADER_LENGTH + dataLength);
            // user data plus control and address bytes
            int userDataLen = TSU_HEADER_LENGTH_RECV + dataLength + 2;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put((byte) TSU_START2_IEC101);
            buf.put((byte) NumberUtils.ubyte(userDataLen));
            buf.put((byte) NumberUtils.ubyte(userDataLen));
            buf.put((byte) TSU_START2_IEC101);
            buf.put((byte) TSU_IEC101_RESPONCE_CODE);
            buf.put((byte) adr);
            // Example: dataLength 10 gives userDataLen 36 in both frame length bytes, 34 in the
            // header length field, and a 42-byte buffer.
            capacity = userDataLen - TSU_CHECKSUM_IEC101 - TSU_ENDCODE_IEC101_LEN;
        } else {
            buf = ByteBuffer.allocate(TSU_HEADER_LENGTH_RECV + dataLength);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // Bare requests put the whole buffer size, header plus data, in the length field.
            capacity = buf.capacity();
        }
        buf.putShort((short) TSU_START_CODE);
        buf.putShort((short) capacity);
        // The opcode goes out as its enum ordinal, so reordering ST450OpCodes changes the wire
        // values.
        buf.putShort((short) opcode.ordinal());

        // A null cpuid leaves the 12 freshly allocated zero bytes. A non-null array needs exactly
        // 12 entries, because each entry writes one byte and any other count shifts the password
        // and interface fields.
        if (cpuid == null) {
            buf.position(buf.position() + 12);
        } else {
            for (int i = 0; i < cpuid.length; i++) {
                buf.put((byte) NumberUtils.ubyte(cpuid[i]));
            }
        }

        buf.putInt(NumberUtils.uint(password));
        buf.putShort((short) interfaceNumber);
        return buf;
    }

    public static ByteBuffer createPacketHeader(ST450OpCodes opcode, int dataLength, int password, int interfaceNumber) {
        return createPacketHeader(-1, opcode, dataLength, null, password, interfaceNumber);
    }

    public static ByteBuffer createPacketHeader(int adr, ST450OpCodes opcode, int dataLength, int password, int interfaceNumber) {
        return createPacketHeader(adr, opcode, dataLength, null, password, interfaceNumber);
    }

    public static ByteBuffer createPacketHeader(ST450OpCodes opcode, int dataLength, int[] cpuid, int password, int interfaceNumber) {
        return createPacketHeader(-1, opcode, dataLength, cpuid, password, interfaceNumber);
    }

    public ST450PacketHeader(ByteBuffer buf) throws STPacketFormatException {
        decode(buf, false);
    }

    public ST450PacketHeader(ByteBuffer buf, boolean iec) throws STPacketFormatException {
        decode(buf, iec);
    }

    /**
     * Reads fields in wire order, so on return the position is at the payload start: offset 32, or
     * 38 when iec.
     */
    private void decode(ByteBuffer buf, boolean iec) throws STPacketFormatException {
        if (buf == null) {
            throw new STPacketFormatException(ST450Error.ERROR_PACKET_IS_NULL.getDescription());
        }
        if (buf.capacity() < TSU_HEADER_LENGTH) {
            throw new STPacketFormatException(ST450Error.ERROR_PACKET_TOO_SMALL + " (" + buf.capacity() + " байт)");
        }
        // In IEC-101 framing the first five prefix bytes are skipped and the sixth is kept as the
        // link address.
        if (iec) {
            buf.get();
            buf.get();
            buf.get();
            buf.get();
            buf.get();
            iecAddress = NumberUtils.ubyte(buf.get());
        }
        type = NumberUtils.ushort(buf.getShort());
        System.out.println("HEADER:\n" + STUtilities.byteBufferToString(buf));

        if (type != TSU_START_CODE) {
            throw new STPacketFormatException(ST450Error.ERROR_PACKET_START_BYTE + " (" + String.format("0x%02X", type) + ")");
        }

        length = NumberUtils.ushort(buf.getShort());
        opcode = ST450OpCodes.toOpcode(NumberUtils.ushort(buf.getShort()));
        for (int i = 0; i < cpuid.length; i++) {
            cpuid[i] = NumberUtils.ubyte(buf.get());
        }

        // getShort sign-extends, so a negative value means the top bit was set. The low byte is
        // the request interface, and bits 8 to 14 form the reply byte: its 0x10 bit marks TSU and
        // its low two bits give the reply interface number.
        int sel = buf.getShort();
        changedButNotRestarted = sel < 0;
        sel &= 0x7fff;
        interfaceRequest = sel & 0xFF;
        interfaceReplay = (sel & 0xFF00) >> 8;

        isTsu = (interfaceReplay & 0x10) != 0;
        isCfgChanged = (interfaceReplay & 0x80) != 0;
        interfaceReplay &= 0x3;

        error = ST450Error.getError(NumberUtils.ushort(buf.getShort()));
        hw = NumberUtils.ushort(buf.getShort()); // hw
        sw = NumberUtils.ushort(buf.getShort());  // sw
        time = NumberUtils.uint(buf.getInt());  // seconds since 2000
        msec = NumberUtils.ushort(buf.getShort());  // msec from current second

    }
    /**
     * Prints how a sample selector splits. -28415 masked to 15 bits is 0x1101, which gives request
     * interface 1 and reply byte 0x11, so isTsu is true and the reply interface is 1.
     */
    public static void main(String... args) {
        int sel = -28415;

        sel &= 0x7fff;
        int interfaceRequest = sel & 0xFF;
        int interfaceReplay = (sel & 0xFF00) >> 8;
        boolean isTsu = (interfaceReplay & 0x10) != 0;
        boolean isCfgChanged = (interfaceReplay & 0x80) != 0;
        interfaceReplay &= 0x3;

        System.out.printf("%32s\n", Integer.toBinaryString(sel));
        sel &= 0x7fff;
        System.out.printf("%32s\n", Integer.toBinaryString(sel));
        System.out.printf("%32s = %d\n", Integer.toBinaryString(interfaceRequest), interfaceRequest);
        System.out.printf("%32s = %d\n", Integer.toBinaryString(interfaceReplay), interfaceReplay);
        System.out.println("isTsu = " + isTsu + ", isCfgChanged = " + isCfgChanged);
    }

    public int getHw() {
        return hw;
    }

    public int getSw() {
        return sw;
    }

    public int getIecAddress() {
        return iecAddress;
    }

    public boolean isChangedButNotRestarted() {
        return changedButNotRestarted;
    }

    @Override
    public String toString() {
        return "PacketHeader{" +
                "type=" + type +
                ", length=" + length +
                ", opcode=" + opcode +
                ", cpuid=" + NumberUtils.toBytesString(cpuid) +
                ", error=" + error + " (" + error.getCode() + ")" +
                ", channel=Rep" + interfaceReplay + "/Req" + interfaceRequest +
                ", time=" + TimeUtils.formatTime(TimeUtils.cvtSecondsSince2000ToDate(time), false) + " (" + time + ")" +
                ", msec=" + msec +
                '}';
    }

    public int getReplayInterfaceNumber() {
        return interfaceReplay;
    }

    public int getRequestInterfaceNumber() {
        return interfaceRequest;
    }

    public long getTime() {
        return time;
    }

    public int getMilliseconds() {
        return msec;
    }

    /**
     * Returns the internal array itself, so changes made by a caller alter this header.
     */
    public int[] getCpuid() {
        return cpuid;
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    /**
     * Negative when the length field is under 32, which ST450Packet treats as no payload.
     */
    public int getDataLength() {
        return length - TSU_HEADER_LENGTH;
    }

    public ST450OpCodes getOpcode() {
        return opcode;
    }

    public ST450Error getError() {
        return error;
    }

    public boolean hasError() {
        return error != ST450Error.F_ERR_NONE;
    }
}
