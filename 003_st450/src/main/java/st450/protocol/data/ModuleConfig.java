/*
 * Holds a module configuration as six section objects and serializes five of them into one
 * little-endian buffer. getSize and getDataByteBuffer use the same sections in the same order
 * (net, Iec101, Iec104, TS, passport), so the allocated buffer is filled exactly. The gateway
 * section is held and copied but not written. Sections arrive through the setters, and every
 * section a method touches must be non-null before that method is called.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

public class ModuleConfig extends ST450PacketData {
    private NetConfig netConfig;
    private Iec101Config iec101Config;
    private Iec104Config iec104Config;
    private TSConfig tsConfig;

    private GWConfig gwConfig;

    private Passport passport;

    @Override
    public ModuleConfig copy() {
        return new ModuleConfig(this);
    }

    /**
     * Copies each section through its own copy method, so all six sections, gateway included, must
     * be non-null.
     */
    ModuleConfig(ModuleConfig c){
        netConfig = c.netConfig.copy();
        iec101Config = c.iec101Config.copy();
        iec104Config = c.iec104Config.copy();
        tsConfig = c.tsConfig.copy();
        gwConfig = c.gwConfig.copy();
        passport = c.passport.copy();
    }

    /**
     * Only passes the buffer to the superclass; every section stays null until its setter is
     * called.
     */
    public ModuleConfig(ByteBuffer data) throws STPacketFormatException {
        super(data);
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        // The size comes from getSize, which sums the same five sections written below, so a
        // change to one list must be made in the other.
        ByteBuffer d = ByteBuffer.allocate(getSize());
        d.order(ByteOrder.LITTLE_ENDIAN);
        d.put(netConfig.getDataByteBuffer());
        d.put(iec101Config.getDataByteBuffer());
        d.put(iec104Config.getDataByteBuffer());
        d.put(tsConfig.getDataByteBuffer());
        d.put(passport.getDataByteBuffer());
        // Rewinds the buffer so the caller reads from the first section rather than from the end
        // of the written data.
        d.position(0);
        return d;
    }

    @Override
    public int getSize() {
        return netConfig.getSize() + iec101Config.getSize() + iec104Config.getSize() + tsConfig.getSize() + passport.getSize();
    }

    public GWConfig getGwConfig() {
        return gwConfig;
    }

    public void setGwConfig(GWConfig gwConfig) {
        this.gwConfig = gwConfig;
    }

    public Passport getPassport() {
        return passport;
    }

    @Override
    public String toString() {
        return "ModuleConfig{ \n" +
                "passport=" + passport +
                ",\nnetConfig=" + netConfig +
                ",\niec101Config=" + iec101Config +
                ",\niec104Config=" + iec104Config +
                ",\ntsConfig=" + tsConfig +
                "\n}";
    }

    public NetConfig getNetConfig() {
        return netConfig;
    }

    public Iec101Config getIec101Config() {
        return iec101Config;
    }

    public Iec104Config getIec104Config() {
        return iec104Config;
    }

    public TSConfig getTsConfig() {
        return tsConfig;
    }

    public void setNetConfig(NetConfig netConfig) {
        this.netConfig = netConfig;
    }

    public void setIec101Config(Iec101Config iec101Config) {
        this.iec101Config = iec101Config;
    }

    public void setIec104Config(Iec104Config iec104Config) {
        this.iec104Config = iec104Config;
    }

    public void setTsConfig(TSConfig tsConfig) {
        this.tsConfig = tsConfig;
    }

    public void setPassport(Passport passport) {
        this.passport = passport;
    }
}
