// Stands in for an IEC 61850 device (ST450 61850 module): the configuration it holds and the
// records it sends to the explorer. Own code, written from the byte layouts only.
package device61850;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * In-memory model of the stand-in device: one logical device with its data tree, datasets,
 * report/log control blocks, GOOSE publishers and subscribers, PRP settings. Each object is
 * turned into wire "units" (a header plus its first item, then one unit per further item), so a
 * long list can be cut into small replies and resumed after any unit.
 */
class DeviceModel {

    static final String LD = "LD0";

    // data attribute type ordinals (DataAttributeType on the explorer side)
    static final int BOOLEAN = 0, INT32 = 3, FLOAT32 = 10, ENUM = 12, VIS255 = 20, TIMESTAMP = 22,
            QUALITY = 23, DBPOS = 25, STRUCT = 27;
    // functional constraint ordinals
    static final int ST = 0, MX = 1, CF = 4, DC = 5, CO = 12, BR = 13, GO = 14, LG = 15, RP = 16;
    // MMS type codes
    static final int M_STRUCT = 1, M_BOOL = 2, M_BITS = 3, M_INT = 4, M_UNS = 5, M_FLOAT = 6,
            M_OCTET = 7, M_VIS = 8, M_BTIME = 10, M_UTC = 14;
    // memory pages
    static final int PAGE_DS = 0, PAGE_RP = 1, PAGE_GOPUB = 2, PAGE_GOSUB = 3, PAGE_OTHER = 4;
    static final int PAGE_SIZE = 8192;

    /** One record of the data tree: LD (type 0), LN (1), DO (2) or DA (3). */
    static final class Cfg {
        int type, level, fc, daType, mms, trg;
        String name, path, value;
    }

    static final class Member {
        String ref;
        int daType;
        Member(String ref, int daType) { this.ref = ref; this.daType = daType; }
    }

    /** Datasets, control blocks and GOOSE objects go by their full name "LD0/LLN0$xxx". */
    static class Named {
        String name;
    }

    static final class Dataset extends Named {
        List<Member> members = new ArrayList<>();
    }

    /** Report (type 0 unbuffered, 1 buffered) or log (type 2) control block. */
    static final class Rcb extends Named {
        String datSet;
        int type, confRev, trgOps, optFlds, bufTm, intgPd;
    }

    static final class GoPub extends Named {
        String datSet, goId;
        int confRev, prio, vid, appId, eth, t1, t2, n;
        byte[] mac;
    }

    static final class GoSub extends Named {
        String extDs;
        int appId, eth;
        List<String[]> recs = new ArrayList<>(); // {trigger "EXT/LN.DO.DA[FC]", internal signal}
    }

    /** A piece of a list reply; key names the point a continuation request resumes after. */
    record Unit(String owner, String key, byte[] bytes, boolean canEnd) {}

    final List<Cfg> config = new ArrayList<>();
    final List<Dataset> datasets = new ArrayList<>();
    final List<Rcb> rcbs = new ArrayList<>();
    final List<GoPub> pubs = new ArrayList<>();
    final List<GoSub> subs = new ArrayList<>();
    byte[] prp;
    /** Page contents written by MEMORY_WRITE; shown by MEMORY_READ instead of the model. */
    final byte[][] written = new byte[5][];
    /** Bytes left in flash by edits until MEMORY_PACK. */
    int flashGarbage;

    private final String[] pathStack = new String[8];

    DeviceModel() {
        cfg(0, 0, LD);
        cfg(1, 1, "LLN0");
        status("Mod", ENUM, M_INT, "on");
        da(3, "ctlModel", CF, ENUM, M_INT, 0, "status-only");
        status("Beh", ENUM, M_INT, "on");
        status("Health", ENUM, M_INT, "Ok");
        cfg(2, 2, "NamPlt");
        da(3, "vendor", DC, VIS255, M_VIS, 0, "ST");
        da(3, "swRev", DC, VIS255, M_VIS, 0, "1.0");
        da(3, "d", DC, VIS255, M_VIS, 0, "IEC 61850 device stand-in");
        cfg(1, 1, "LPHD1");
        cfg(2, 2, "PhyNam");
        da(3, "vendor", DC, VIS255, M_VIS, 0, "ST");
        status("PhyHealth", ENUM, M_INT, "Ok");
        status("Proxy", BOOLEAN, M_BOOL, "false");
        cfg(1, 1, "XCBR1");
        status("Mod", ENUM, M_INT, "on");
        status("Loc", BOOLEAN, M_BOOL, "false");
        status("OpCnt", INT32, M_INT, "0");
        status("Pos", DBPOS, M_BITS, "off");
        da(3, "ctlModel", CF, ENUM, M_INT, 0, "direct-with-normal-security");
        da(3, "Oper", CO, STRUCT, M_STRUCT, 0, "");
        da(4, "ctlVal", CO, BOOLEAN, M_BOOL, 0, "false");
        cfg(1, 1, "MMXU1");
        measured("TotW", "1234.5");
        measured("Hz", "50.0");
        cfg(1, 1, "GGIO1");
        status("Ind1", BOOLEAN, M_BOOL, "false");
        status("Ind2", BOOLEAN, M_BOOL, "true");

        dataset(LD + "/LLN0$DS1", LD + "/MMXU1$MX$TotW$mag$f", FLOAT32, LD + "/MMXU1$MX$Hz$mag$f", FLOAT32,
                LD + "/XCBR1$ST$Pos$stVal", DBPOS, LD + "/XCBR1$ST$Pos$q", QUALITY);
        dataset(LD + "/LLN0$DS2", LD + "/GGIO1$ST$Ind1$stVal", BOOLEAN, LD + "/GGIO1$ST$Ind2$stVal", BOOLEAN,
                LD + "/XCBR1$ST$Pos$stVal", DBPOS);
        dataset("EXT/LLN0$DSX", "EXT/GGIO1$ST$Ind1$stVal", BOOLEAN, "EXT/GGIO1$ST$Ind2$stVal", BOOLEAN);

        rcb(LD + "/LLN0$urcb01", 0, LD + "/LLN0$DS1", 1, 0x19, 0x6B, 0, 0);
        rcb(LD + "/LLN0$brcb01", 1, LD + "/LLN0$DS1", 1, 0x13, 0xFF, 100, 5000);
        rcb(LD + "/LLN0$log01", 2, LD + "/LLN0$DS2", 1, 0x03, 0, 0, 60000);

        GoPub g = new GoPub();
        g.name = LD + "/LLN0$gcb01";
        g.datSet = LD + "/LLN0$DS2";
        g.goId = "ST450_GOOSE1";
        g.confRev = 1; g.prio = 4; g.vid = 0; g.appId = 4097; g.eth = 1; g.t1 = 4; g.t2 = 2000; g.n = 4;
        g.mac = new byte[]{0x01, 0x0C, (byte) 0xCD, 0x01, 0x00, 0x01};
        pubs.add(g);

        GoSub s = new GoSub();
        s.name = LD + "/LLN0$gsub1";
        s.extDs = "EXT/LLN0$DSX";
        s.appId = 2; s.eth = 1;
        s.recs.add(new String[]{"EXT/GGIO1.Ind1.stVal[ST]", LD + "/GGIO1.Ind1.stVal"});
        s.recs.add(new String[]{"EXT/GGIO1.Ind2.stVal[ST]", LD + "/GGIO1.Ind2.stVal"});
        subs.add(s);

        // PRP: flags, sliding windows GOOSE/MMS, device name[60], password[16], one TU channel
        // (TU mode 1 "Direct normal", pulse mode 1 "Short impulse" of 500 ms)
        Out p = new Out().u16(1).u16(32).u16(32);
        p.fixed("ST450-61850", 60).fixed("", 16).u8(1).u32(30000).u8(1).u8(1).u16(500);
        prp = p.bytes();
    }

    // ---- building the data tree ----

    private Cfg cfg(int type, int level, String name) {
        Cfg c = new Cfg();
        c.type = type;
        c.level = level;
        c.name = name;
        c.path = level == 0 ? name + "/" : level == 1 ? pathStack[0] + name : pathStack[level - 1] + "." + name;
        pathStack[level] = c.path;
        config.add(c);
        return c;
    }

    private void da(int level, String name, int fc, int daType, int mms, int trg, String value) {
        Cfg c = cfg(3, level, name);
        c.fc = fc;
        c.daType = daType;
        c.mms = mms;
        c.trg = trg;
        c.value = value;
    }

    /** A status DO: stVal, q, t (ST). */
    private void status(String name, int daType, int mms, String value) {
        cfg(2, 2, name);
        da(3, "stVal", ST, daType, mms, 1, value);
        da(3, "q", ST, QUALITY, M_BITS, 2, "0000000000000");
        da(3, "t", ST, TIMESTAMP, M_UTC, 0, "2024-01-01T00:00:00.000Z");
    }

    /** A measured DO: mag.f, q, t (MX). */
    private void measured(String name, String value) {
        cfg(2, 2, name);
        da(3, "mag", MX, STRUCT, M_STRUCT, 0, "");
        da(4, "f", MX, FLOAT32, M_FLOAT, 1, value);
        da(3, "q", MX, QUALITY, M_BITS, 2, "0000000000000");
        da(3, "t", MX, TIMESTAMP, M_UTC, 0, "2024-01-01T00:00:00.000Z");
    }

    private void dataset(String name, Object... refTypes) {
        Dataset d = new Dataset();
        d.name = name;
        for (int i = 0; i < refTypes.length; i += 2)
            d.members.add(new Member((String) refTypes[i], (Integer) refTypes[i + 1]));
        datasets.add(d);
    }

    private void rcb(String name, int type, String datSet, int confRev, int optFlds, int trgOps, int bufTm, int intgPd) {
        Rcb r = new Rcb();
        r.name = name; r.type = type; r.datSet = datSet; r.confRev = confRev;
        r.optFlds = optFlds; r.trgOps = trgOps; r.bufTm = bufTm; r.intgPd = intgPd;
        rcbs.add(r);
    }

    Cfg findCfg(String path) {
        for (Cfg c : config)
            if (c.path.equals(path))
                return c;
        return null;
    }

    // ---- names as the explorer sends them ----

    /** "/LLN0$DS1", "LLN0$DS1", "DS1" or "LD0/LLN0.gsub1" to the full "LD0/LLN0$..." form. */
    static String full(String s) {
        if (s == null || s.isEmpty())
            return "";
        if (s.startsWith("/"))
            s = LD + s;
        else if (!s.contains("/"))
            s = LD + "/" + (s.contains("$") || s.contains(".") ? "" : "LLN0$") + s;
        int i = s.indexOf('/');
        return s.substring(0, i + 1) + s.substring(i + 1).replace('.', '$');
    }

    /** A member "/MMXU1.TotW.mag.f[MX]" (or "EXT/...") to the reference "LD0/MMXU1$MX$TotW$mag$f". */
    static String ref(String var) {
        if (var.startsWith("/"))
            var = LD + var;
        else if (!var.contains("/"))
            var = LD + "/" + var;
        String fc = "ST";
        int b = var.lastIndexOf('[');
        if (b >= 0) {
            fc = var.substring(b + 1, var.indexOf(']', b));
            var = var.substring(0, b);
        }
        int slash = var.indexOf('/');
        String[] parts = var.substring(slash + 1).split("\\.");
        StringBuilder sb = new StringBuilder(var.substring(0, slash + 1)).append(parts[0]).append('$').append(fc);
        for (int i = 1; i < parts.length; i++)
            sb.append('$').append(parts[i]);
        return sb.toString();
    }

    /** The reference "LD0/MMXU1$MX$TotW$mag$f" as the explorer names a member: "LD0/MMXU1.TotW.mag.f[MX]". */
    static String memberKey(String ref) {
        int slash = ref.indexOf('/');
        String[] t = ref.substring(slash + 1).split("\\$");
        StringBuilder sb = new StringBuilder(ref.substring(0, slash + 1)).append(t[0]);
        for (int i = 2; i < t.length; i++)
            sb.append('.').append(t[i]);
        return sb.append('[').append(t.length > 1 ? t[1] : "").append(']').toString();
    }

    private static String bits(int mask, int length) {
        StringBuilder sb = new StringBuilder("0"); // bit 0 of the 61850 bit string is reserved
        for (int i = 0; i < length - 1; i++)
            sb.append((mask >> i & 1) != 0 ? '1' : '0');
        return sb.toString();
    }

    // ---- wire units ----

    List<Unit> configUnits() {
        List<Unit> out = new ArrayList<>();
        for (int i = 0; i < config.size(); i++) {
            Cfg c = config.get(i);
            boolean children = i + 1 < config.size() && config.get(i + 1).level > c.level;
            Out o = new Out().u8(c.type).u8(children ? 1 : 0).u8(c.level).str(c.name);
            if (c.type == 3)
                o.u8(c.fc).u8(c.daType).u8(1).u8(c.trg).u8(c.mms).str(c.value);
            out.add(new Unit(null, c.path, o.bytes(), true));
        }
        return out;
    }

    List<Unit> datasetUnits() {
        List<Unit> out = new ArrayList<>();
        for (Dataset d : datasets) {
            Items it = new Items(d.name);
            for (int i = 0; i < d.members.size(); i++) {
                Member m = d.members.get(i);
                String key = memberKey(m.ref);
                Cfg c = findCfg(key.substring(0, key.indexOf('[')));
                it.add(d.name + "|" + key, new Out().str(m.ref).u8(m.daType).u8(i).str("").str(c != null ? c.value : ""));
            }
            addUnits(out, new Out().str(d.name).u8(0).u8(d.members.size()), it, d.name + "|", true);
        }
        return out;
    }

    List<Unit> rcbUnits(boolean logs) {
        List<Unit> out = new ArrayList<>();
        for (Rcb r : rcbs) {
            if ((r.type == 2) != logs)
                continue;
            Items it = new Items(r.name);
            int fc = r.type == 0 ? RP : r.type == 1 ? BR : LG;
            if (r.type == 2) {
                it.attr("LogEna", fc, M_BOOL, "true");
                it.attr("LogRef", fc, M_VIS, LD + "/LLN0$Log");
                it.attr("DatSet", fc, M_VIS, r.datSet);
                it.attr("TrgOps", fc, M_BITS, bits(r.trgOps, 6));
                it.attr("IntgPd", fc, M_UNS, "" + r.intgPd);
                it.struct("OldEntr", fc, "OldEntrTm", M_BTIME, "", "OldEnt", M_OCTET, "0000000000000000");
                it.struct("NewEntr", fc, "NewEntrTm", M_BTIME, "", "NewEnt", M_OCTET, "0000000000000000");
            } else {
                it.attr("RptID", fc, M_VIS, r.name.substring(r.name.lastIndexOf('$') + 1));
                it.attr("RptEna", fc, M_BOOL, "false");
                if (r.type == 0)
                    it.attr("Resv", fc, M_BOOL, "false");
                it.attr("DatSet", fc, M_VIS, r.datSet);
                it.attr("ConfRev", fc, M_UNS, "" + r.confRev);
                it.attr("OptFlds", fc, M_BITS, bits(r.optFlds, 10));
                it.attr("BufTm", fc, M_UNS, "" + r.bufTm);
                it.attr("SqNum", fc, M_UNS, "0");
                it.attr("TrgOps", fc, M_BITS, bits(r.trgOps, 6));
                it.attr("IntgPd", fc, M_UNS, "" + r.intgPd);
                it.attr("GI", fc, M_BOOL, "false");
                if (r.type == 1) {
                    it.attr("PurgeBuf", fc, M_BOOL, "false");
                    it.attr("EntryID", fc, M_OCTET, "0000000000000000");
                    it.attr("TimeOfEntry", fc, M_BTIME, "");
                }
            }
            addUnits(out, new Out().str(r.name).u8(r.type).u8(0).u8(it.keys.size()), it, r.name + ".", true);
        }
        return out;
    }

    List<Unit> goPubUnits() {
        List<Unit> out = new ArrayList<>();
        for (GoPub g : pubs) {
            Items it = new Items(g.name);
            StringBuilder mac = new StringBuilder();
            for (byte b : g.mac)
                mac.append(String.format("%02X", b & 0xFF));
            it.attr("GoEna", GO, M_BOOL, "true");
            it.attr("GoID", GO, M_VIS, g.goId);
            it.attr("DatSet", GO, M_VIS, g.datSet);
            it.attr("ConfRev", GO, M_UNS, "" + g.confRev);
            it.attr("NdsCom", GO, M_BOOL, "false");
            it.struct("DstAddress", GO, "Addr", M_OCTET, mac.toString(), "PRIORITY", M_UNS, "" + g.prio,
                    "VID", M_UNS, "" + g.vid, "APPID", M_UNS, "" + g.appId);
            it.attr("MinTime", GO, M_UNS, "" + g.t1);
            it.attr("MaxTime", GO, M_UNS, "" + g.t2);
            it.attr("FixedOffs", GO, M_BOOL, "false");
            addUnits(out, new Out().str(g.name).u8(g.eth).u16(g.t1).u16(g.t2).u8(g.n).u8(it.keys.size()), it, g.name + ".", true);
        }
        return out;
    }

    List<Unit> goSubUnits() {
        List<Unit> out = new ArrayList<>();
        for (GoSub s : subs) {
            Items it = new Items(s.name);
            for (int i = 0; i < s.recs.size(); i++)
                it.add(s.name + "#" + (i + 1), new Out().str(s.recs.get(i)[0]).str(s.recs.get(i)[1]));
            // a subscriber without records must not end a reply: its continuation (name, 0) reads as a by-name request
            addUnits(out, new Out().str(s.name).str(s.extDs).u16(s.appId).u8(s.eth).u8(s.recs.size()), it, s.name + "#0", false);
        }
        return out;
    }

    /** The items of one object (attributes, members or records), each with the key that resumes after it. */
    private static final class Items {
        final String owner;
        final List<byte[]> bytes = new ArrayList<>();
        final List<String> keys = new ArrayList<>();

        Items(String owner) { this.owner = owner; }

        void add(String key, Out o) {
            keys.add(key);
            bytes.add(o.bytes());
        }

        void attr(String name, int fc, int mms, String value) {
            add(owner + "." + name, new Out().str(name).u8(fc).u8(mms).str(value));
        }

        /** A structure attribute: parts given as name, mms, value triples (same fc). */
        void struct(String name, int fc, Object... parts) {
            Out o = new Out().str(name).u8(fc).u8(M_STRUCT).u8(parts.length / 3);
            for (int i = 0; i < parts.length; i += 3)
                o.str((String) parts[i]).u8(fc).u8((Integer) parts[i + 1]).str((String) parts[i + 2]);
            add(owner + "." + name, o);
        }
    }

    /** The header travels with the first item, so no reply ends right after a bare header. */
    private static void addUnits(List<Unit> out, Out head, Items it, String emptyKey, boolean emptyCanEnd) {
        if (it.bytes.isEmpty())
            out.add(new Unit(it.owner, emptyKey, head.bytes(), emptyCanEnd));
        for (int i = 0; i < it.bytes.size(); i++)
            out.add(new Unit(it.owner, it.keys.get(i), i == 0 ? head.raw(it.bytes.get(0)).bytes() : it.bytes.get(i), true));
    }

    // ---- edits ----

    static final int ED_OK = 0, ED_NO_OBJ = 32, ED_NO_ITEM = 34, ED_UNK = 100;

    /** The memory page an edit subcode works on. */
    static int pageOf(int subcode) {
        if (subcode >= 19 && subcode <= 23) return PAGE_DS;
        if (subcode >= 24 && subcode <= 26) return PAGE_RP;
        if (subcode >= 27 && subcode <= 29) return PAGE_GOPUB;
        return PAGE_GOSUB;
    }

    private static <T extends Named> T find(List<T> list, String name) {
        for (T t : list)
            if (t.name.equals(name))
                return t;
        return null;
    }

    private static <T extends Named> T findOrAdd(List<T> list, String name, Supplier<T> create) {
        T t = find(list, name);
        if (t == null) {
            t = create.get();
            t.name = name;
            list.add(t);
        }
        return t;
    }

    /** Applies one edit request to the model; returns the EditResult error code (0 = done). */
    int edit(int subcode, In in) {
        switch (subcode) {
            case 19, 21, 23 -> { // DS_ADD_VAR, DS_CREATE, DS_REPLACE: name, then (06 daType var) per member
                String name = full(in.str());
                if (subcode == 19 && find(datasets, name) == null)
                    return ED_NO_OBJ;
                Dataset d = findOrAdd(datasets, name, Dataset::new);
                if (subcode != 19)
                    d.members.clear();
                while (in.more()) {
                    int type = in.num();
                    String var = in.str();
                    if (var == null || var.isEmpty())
                        break;
                    String r = ref(var);
                    if (d.members.stream().noneMatch(m -> m.ref.equals(r)))
                        d.members.add(new Member(r, type));
                }
            }
            case 20 -> { // DS_REM_VAR: name, member
                Dataset d = find(datasets, full(in.str()));
                if (d == null)
                    return ED_NO_OBJ;
                String r = ref(in.str());
                if (!d.members.removeIf(m -> m.ref.equals(r)))
                    return ED_NO_ITEM;
            }
            case 22, 25, 28, 34 -> { // DS_DELETE, RP_DELETE, GS_DELETE, GS_SUB_DELETE
                String name = full(in.str());
                List<? extends Named> list = subcode == 22 ? datasets : subcode == 25 ? rcbs : subcode == 28 ? pubs : subs;
                if (!list.removeIf(x -> x.name.equals(name)))
                    return ED_NO_OBJ;
            }
            case 24, 26 -> { // RP_CREATE (also the explorer's edit), RP_REPLACE
                Rcb r = findOrAdd(rcbs, full(in.str()), Rcb::new);
                r.datSet = full(in.str());
                r.type = in.num();
                r.confRev = in.num();
                r.trgOps = in.num();
                r.optFlds = in.num();
                r.bufTm = in.num();
                r.intgPd = in.num();
            }
            case 27, 29 -> { // GS_CREATE, GS_REPLACE
                GoPub g = findOrAdd(pubs, full(in.str()), GoPub::new);
                g.datSet = full(in.str());
                g.goId = in.str();
                g.confRev = in.num();
                g.prio = in.num();
                g.vid = in.num();
                g.appId = in.num();
                in.u8(); // 14: six MAC bytes follow
                g.mac = in.bytes(6);
                g.eth = in.num();
                g.t1 = in.num();
                g.t2 = in.num();
                g.n = in.num();
            }
            case 33, 35 -> { // GS_SUB_CREATE, GS_SUB_REPLACE: records are kept
                GoSub s = findOrAdd(subs, full(in.str()), GoSub::new);
                s.extDs = in.str();
                s.appId = in.num();
                s.eth = in.num();
            }
            case 36, 37 -> { // SUBC_ADDR_GOSUB_CFG, SUBC_REMR_GOSUB_CFG: name, "trigger,internal"
                GoSub s = find(subs, full(in.str()));
                if (s == null)
                    return ED_NO_OBJ;
                String rec = in.str();
                int comma = rec.lastIndexOf(',');
                String[] r = {rec.substring(0, comma), rec.substring(comma + 1)};
                if (subcode == 36)
                    s.recs.add(r);
                else if (!s.recs.removeIf(x -> x[0].equals(r[0]) && x[1].equals(r[1])))
                    return ED_NO_ITEM;
            }
            default -> {
                return ED_UNK;
            }
        }
        written[pageOf(subcode)] = null;
        flashGarbage += 32;
        return ED_OK;
    }

    /** DELETE_CONF: index (0 datasets, 1 reports, 2 goose-pub, 3 goose-sub), "*" = all, "BAD" = the faulty ones (none here). */
    void deleteConf(int index, String what) {
        if (!"*".equals(what))
            return;
        switch (index) {
            case PAGE_DS -> datasets.clear();
            case PAGE_RP -> rcbs.clear();
            case PAGE_GOPUB -> pubs.clear();
            case PAGE_GOSUB -> subs.clear();
            default -> { }
        }
        if (index < 5)
            written[index] = null;
        flashGarbage += 32;
    }

    /** Little-endian reader for request payloads. */
    static final class In {
        private final java.nio.ByteBuffer b;

        In(byte[] payload) {
            b = java.nio.ByteBuffer.wrap(payload).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        }

        boolean more() { return b.hasRemaining(); }
        int u8() { return b.hasRemaining() ? b.get() & 0xFF : 0; }
        int u16() { return b.remaining() >= 2 ? b.getShort() & 0xFFFF : 0; }
        int i32() { return b.remaining() >= 4 ? b.getInt() : 0; }

        byte[] bytes(int n) {
            byte[] v = new byte[Math.min(n, b.remaining())];
            b.get(v);
            return v;
        }

        /** A typed number: 6 then one byte, 7 then a u16. */
        int num() { return u8() == 7 ? u16() : u8(); }

        /** A 0-terminated string; null when nothing is left. */
        String str() {
            if (!b.hasRemaining())
                return null;
            int start = b.position();
            while (b.hasRemaining() && b.get() != 0) { }
            int end = b.position() - (b.get(b.position() - 1) == 0 ? 1 : 0);
            return new String(b.array(), start, end - start, StandardCharsets.ISO_8859_1);
        }
    }

    // ---- memory pages ----

    byte[] pageContent(int page) {
        if (written[page] != null)
            return written[page];
        List<Unit> units = switch (page) {
            case PAGE_DS -> datasetUnits();
            case PAGE_RP -> { List<Unit> u = rcbUnits(false); u.addAll(rcbUnits(true)); yield u; }
            case PAGE_GOPUB -> goPubUnits();
            case PAGE_GOSUB -> goSubUnits();
            default -> List.of(new Unit(null, "", prp, true));
        };
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Unit u : units)
            b.writeBytes(u.bytes());
        return b.toByteArray();
    }

    int objectCount(int page) {
        return switch (page) {
            case PAGE_DS -> datasets.size();
            case PAGE_RP -> rcbs.size();
            case PAGE_GOPUB -> pubs.size();
            case PAGE_GOSUB -> subs.size();
            default -> 1;
        };
    }

    /** address u32, size u16, allocated u16, flags u16, badIndex u8, badCount u8, objectCount u16: 14 bytes. */
    byte[] memoryState(int index) {
        if (index == 5) {
            int used = flashGarbage, count = 0;
            for (int p = 0; p < 5; p++) {
                used += pageContent(p).length;
                count += objectCount(p);
            }
            return new Out().u32(0x08080000).u16(0xFFFF).u16(Math.min(used, 0xFFFF)).u16(0).u8(0).u8(0).u16(count).bytes();
        }
        return new Out().u32(0x20000000 + index * PAGE_SIZE).u16(PAGE_SIZE).u16(pageContent(index).length)
                .u16(0).u8(0).u8(0).u16(objectCount(index)).bytes();
    }

    /** Little-endian writer for the records. */
    static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out u8(int v) { b.write(v); return this; }
        Out u16(int v) { b.write(v); b.write(v >> 8); return this; }
        Out u32(int v) { return u16(v).u16(v >> 16); }
        Out raw(byte[] v) { b.writeBytes(v); return this; }

        /** A string is its bytes followed by 0. */
        Out str(String s) { b.writeBytes((s == null ? "" : s).getBytes(StandardCharsets.ISO_8859_1)); b.write(0); return this; }

        /** A zero-padded fixed-size text field. */
        Out fixed(String s, int size) {
            byte[] t = new byte[size];
            byte[] v = s.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(v, 0, t, 0, Math.min(v.length, size - 1));
            return raw(t);
        }

        int size() { return b.size(); }
        byte[] bytes() { return b.toByteArray(); }
    }
}
