/*
 * Holds a device network configuration that is parsed from, or written to, a little-endian layout.
 * The layout is IPv4 address, mask and gateway, an optional 6-byte MAC, the SNTP server address,
 * an SNTP enable flag and a time shift byte. Addresses are kept as int arrays of byte values and
 * can be set or read as dotted decimal strings; the MAC is shown as dotted hex. Whether a MAC is
 * present is decided while parsing and then drives both getSize and getDataByteBuffer, so the two
 * stay in step.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

public class NetConfig extends ST450PacketData {
    /**
     * Four 4-byte addresses plus the flag byte and the time shift byte; a MAC adds 6 more when
     * present.
     */
    private static final int SIZE = 18;
    private int[] ip = {192, 168, 17, 144};
    private int[] netMask = {255, 255, 255, 0};
    private int[] gw = {0, 0, 0, 0};
    private int[] sntp = {0, 0, 0, 0};

    private boolean useSNTP;
    private int timeShift;
    private int[] mac = null;

    @Override
    public NetConfig copy() {
        return new NetConfig(this);
    }

    /**
     * Copies values into this object's own default arrays instead of sharing the source's, so
     * changing a copy's elements leaves the original alone. arraycopy uses this side's lengths, 4
     * for each address.
     */
    NetConfig(NetConfig c) {
        System.arraycopy(c.ip, 0, ip, 0, ip.length);
        System.arraycopy(c.netMask, 0, netMask, 0, netMask.length);
        System.arraycopy(c.gw, 0, gw, 0, gw.length);
        System.arraycopy(c.sntp, 0, sntp, 0, sntp.length);
        // A MAC array is created only when the source has one, so hasMac and getSize give the same
        // answers for the copy and the source.
        if (c.mac != null) {
            mac = new int[6];
            System.arraycopy(c.mac, 0, mac, 0, mac.length);
        }
        this.useSNTP = c.useSNTP;

        this.timeShift = c.timeShift;
    }

    public NetConfig(ByteBuffer data, boolean hasCpuId) throws STPacketFormatException {
        super(data);
        ip = getAddressBytes(data);
        netMask = getAddressBytes(data);
        gw = getAddressBytes(data);
        // A MAC is read when 12 bytes or more remain. SNTP, flag and shift take 4 + 1 + 1 bytes, so
        // the extra 6 bytes are taken as the MAC.
        if (data.capacity() - data.position() >= 12) {
            mac = getAddressBytes(data, 6);
        }
        sntp = getAddressBytes(data);
        // Only bit 0 of the flag byte is used; the other bits are ignored.
        useSNTP = (NumberUtils.ubyte(data.get()) & 1) != 0;
        // The time shift is read as a signed byte, so it ranges from -128 to 127.
        timeShift = data.get();
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        // Fields are written in the same order the constructor reads them, so a parsed object
        // writes back the same layout. The position is reset to 0 before returning, so the caller
        // reads from the start.
        ByteBuffer d = ByteBuffer.allocate(getSize());
        d.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < ip.length; i++) {
            d.put((byte) NumberUtils.ubyte(ip[i]));
        }

        for (int i = 0; i < netMask.length; i++) {
            d.put((byte) NumberUtils.ubyte(netMask[i]));
        }

        for (int i = 0; i < gw.length; i++) {
            d.put((byte) NumberUtils.ubyte(gw[i]));
        }

        if (mac != null) {
            for (int i = 0; i < mac.length; i++) {
                d.put((byte) NumberUtils.ubyte(mac[i]));
            }
        }

        for (int i = 0; i < sntp.length; i++) {
            d.put((byte) NumberUtils.ubyte(sntp[i]));
        }

        d.put((byte) (useSNTP ? 1 : 0));
        d.put((byte) timeShift);
        d.position(0);
        return d;
    }

    public boolean hasMac() {
        return mac != null;
    }

    @Override
    public int getSize() {
        // With a MAC this is 24 bytes, without one 18.
        return SIZE + (mac != null ? 6 : 0);
    }

    private static int[] addressToIntArray(String addr) {
        return addressToIntArray(addr, 4);
    }

    private static int[] addressToIntArray(String addr, int num) {
        int a[] = new int[num];
        String[] sp = addr.split("\\.");
        for (int i = 0; i < a.length; i++) {
            a[i] = Integer.parseInt(sp[i]);
        }
        return a;
    }

    private static String addressArrayToString(int[] ar) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ar.length; i++) {
            if (i != 0) {
                sb.append(".");
            }
            sb.append(ar[i]);
        }
        return sb.toString();
    }

    /**
     * Each value is printed as two uppercase hex digits, so {0, 26, 43, 60, 77, 94} gives
     * "00.1A.2B.3C.4D.5E".
     */
    private static String addressArrayToHexString(int[] ar) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ar.length; i++) {
            if (i != 0) {
                sb.append(".");
            }
            sb.append(String.format("%02X", ar[i]));
        }
        return sb.toString();
    }


    private static int[] getAddressBytes(ByteBuffer data) {
        return getAddressBytes(data, 4);
    }

    /**
     * Consumes num bytes from the buffer's current position and advances it; each byte goes
     * through NumberUtils.ubyte.
     */
    private static int[] getAddressBytes(ByteBuffer data, int num) {
        int a[] = new int[num];
        for (int i = 0; i < num; i++) {
            a[i] = NumberUtils.ubyte(data.get());
        }
        return a;
    }

    @Override
    public String toString() {
        // The MAC is left out of this text.
        return "NetConfig{" +
                "ip=" + addressArrayToString(ip) +
                ", netMask=" + addressArrayToString(netMask) +
                ", gw=" + addressArrayToString(gw) +
                ", sntp=" + addressArrayToString(sntp) +
                ", useSNTP=" + useSNTP +
                ", timeShift=" + timeShift +
                '}';
    }

    public String getIpAsString() {
        return addressArrayToString(ip);
    }

    public String getNetMaskAsString() {
        return addressArrayToString(netMask);
    }

    public String getGwAsString() {
        return addressArrayToString(gw);
    }

    public String getSntpAsString() {
        return addressArrayToString(sntp);
    }

    public String getMacAsString() {
        if (mac != null) {
            return addressArrayToHexString(mac);
        }
        // Without a MAC, a zero placeholder of the same shape is returned instead of null.
        return "00.00.00.00.00.00";
    }

    /**
     * Returns the internal array itself, so writing into it changes this configuration; the other
     * array getters behave the same way.
     */
    public int[] getIp() {
        return ip;
    }

    public int getTimeShift() {
        return timeShift;
    }

    public void setTimeShift(int timeShift) {
        this.timeShift = timeShift;
    }

    /**
     * The array is stored as given, not copied, so later changes to the caller's array show up
     * here; the other int-array setters behave the same way.
     */
    public void setIp(int[] ip) {
        this.ip = ip;
    }

    public void setIp(String ip) {
        setIp(addressToIntArray(ip));
    }

    public void setGw(String ip) {
        setGw(addressToIntArray(ip));
    }

    public void setNetMask(String ip) {
        setNetMask(addressToIntArray(ip));
    }

    public void setSntp(String ip) {
        setSntp(addressToIntArray(ip));
    }

    public void setMac(String mac) {
        setMac(addressToIntArray(mac, 6));
    }

    public int[] getNetMask() {
        return netMask;
    }

    public void setNetMask(int[] netMask) {
        this.netMask = netMask;
    }

    public int[] getGw() {
        return gw;
    }

    public int[] getMac() {
        return mac;
    }

    public void setGw(int[] gw) {
        this.gw = gw;
    }

    public int[] getSntp() {
        return sntp;
    }

    public void setSntp(int[] sntp) {
        this.sntp = sntp;
    }

    public void setMac(int[] mac) {
        if (mac != null) {
            System.arraycopy(mac, 0, this.mac, 0, this.mac.length);
        }

    }

    public boolean isUseSNTP() {
        return useSNTP;
    }

    public void setUseSNTP(boolean useSNTP) {
        this.useSNTP = useSNTP;
    }
}
