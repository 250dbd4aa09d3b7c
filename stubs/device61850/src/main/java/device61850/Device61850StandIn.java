// Stands in for an IEC 61850 device's configuration service (ST450 61850 module, TCP port 5001),
// the device the IEC 61850 explorer talks to. Own code, JDK only; listens on 127.0.0.1 only.
package device61850;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import device61850.DeviceModel.In;
import device61850.DeviceModel.Out;
import device61850.DeviceModel.Unit;

/**
 * Serves the explorer's TCP protocol: 12-byte little-endian header (type u16, length u16 total,
 * password u32, error u8, subcode u8, option u8, number u8), then the payload. Each request gets
 * one reply, written at once, with the request's number echoed; option 0xFF in a reply means
 * "more follows, ask again". Connections are served one after another; REBOOT answers, closes
 * the connection and waits for the reconnect.
 * <p>
 * Start: {@code java -cp stubs/device61850/target/classes device61850.Device61850StandIn [port] [-w PASSWORD]}
 */
public class Device61850StandIn {

    static final int TYPE = 450;
    static final int MORE = 0xFF;
    static final int ERR_INVALID_PASSWORD = 1;

    // subcodes
    static final int CONFIG_VAL = 4, DATASET = 5, REPORT = 6, LOG = 7, GOOSE = 8, MEMORY_STATE = 9,
            READ_GOSUB_CFG = 11, MEMORY_READ = 13, GET_PRP = 16, READ_SERIAL = 17, DELETE_CONF = 38,
            MEMORY_WRITE = 39, MEMORY_PACK = 42, SET_PRP = 46, REBOOT = 47, TU = 48;

    private final Long password;
    private final DeviceModel model = new DeviceModel();
    private int maxReply = 1000;
    private ServerSocket server;
    private volatile Socket client;
    private volatile boolean running;
    private Thread thread;

    /** Accepts any password. */
    public Device61850StandIn() {
        this(null);
    }

    /** @param password the decimal password the explorer must send, or null to accept any */
    public Device61850StandIn(String password) {
        this.password = password == null ? null : Long.parseLong(password);
    }

    public static void main(String[] args) throws Exception {
        int port = 5001;
        String pw = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-w") && i + 1 < args.length)
                pw = args[++i];
            else
                port = Integer.parseInt(args[i]);
        }
        Device61850StandIn d = new Device61850StandIn(pw);
        d.start(port);
        System.out.println("IEC 61850 device stand-in listening on 127.0.0.1:" + d.getPort()
                + (pw == null ? " (any password)" : " (password required)"));
        d.thread.join();
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port (see {@link #getPort()}). */
    public void start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        running = true;
        thread = new Thread(this::acceptLoop, "device61850-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Largest reply payload before a list is cut and continued (option 0xFF); default 1000. */
    public void setMaxReply(int maxReply) {
        this.maxReply = maxReply;
    }

    public void stop() {
        running = false;
        closeQuietly(client);
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try (Socket s = server.accept()) {
                client = s;
                serve(s);
            } catch (IOException e) {
                if (running)
                    System.err.println("stand-in: " + e);
            }
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null)
                s.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads requests until the peer closes or a REBOOT was answered. */
    private void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        byte[] h = new byte[12];
        while (true) {
            try {
                in.readFully(h);
            } catch (EOFException e) {
                return;
            }
            In hdr = new In(h);
            hdr.u16(); // type: 0xFFFF on the explorer's first request
            int length = hdr.u16();
            long pw = hdr.i32() & 0xFFFFFFFFL;
            hdr.u8(); // error
            int subcode = hdr.u8();
            hdr.u8(); // option
            int number = hdr.u8();
            byte[] payload = new byte[Math.max(0, length - 12)];
            in.readFully(payload);
            if (password != null && pw != password) {
                out.write(packet(ERR_INVALID_PASSWORD, subcode, 0, number, null));
                continue;
            }
            out.write(answer(subcode, number, new In(payload)));
            out.flush();
            if (subcode == REBOOT)
                return; // closing is the reboot; the explorer reconnects
        }
    }

    /** Builds one reply packet: header (type 450, total length, password 0) and payload. */
    static byte[] packet(int error, int subcode, int option, int number, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        Out o = new Out().u16(TYPE).u16(12 + n).u32(0).u8(error).u8(subcode).u8(option).u8(number);
        if (payload != null)
            o.raw(payload);
        return o.bytes();
    }

    private byte[] answer(int subcode, int number, In in) {
        switch (subcode) {
            case READ_SERIAL:
                return packet(0, subcode, 0, number, new Out().str("61850-000123").str("ST450-61850").bytes());
            case CONFIG_VAL:
                return listByKey(subcode, number, model.configUnits(), in.str());
            case DATASET: {
                String ds = in.str();
                String member = in.str();
                return listByKey(subcode, number, model.datasetUnits(), ds == null ? null : ds + "|" + (member == null ? "" : member));
            }
            case REPORT:
            case LOG:
            case GOOSE: {
                List<Unit> units = subcode == GOOSE ? model.goPubUnits() : model.rcbUnits(subcode == LOG);
                String name = in.str();
                int dot = name == null ? -1 : name.lastIndexOf('.');
                if (name == null || dot > name.lastIndexOf('$')) // none, or "LD0/LLN0$rpt.LastAttr": continue
                    return listByKey(subcode, number, units, name == null ? null : DeviceModel.full(name.substring(0, dot)) + name.substring(dot));
                return listByOwner(subcode, number, units, DeviceModel.full(name)); // "/LLN0$rpt": that one only
            }
            case READ_GOSUB_CFG: {
                String name = in.str();
                int received = in.u8();
                if (name != null && received == 0)
                    return listByOwner(subcode, number, model.goSubUnits(), DeviceModel.full(name));
                return listByKey(subcode, number, model.goSubUnits(), name == null ? null : DeviceModel.full(name) + "#" + received);
            }
            case MEMORY_STATE: {
                Out o = new Out();
                for (int i = 0; i < 6; i++)
                    o.raw(model.memoryState(i));
                return packet(0, subcode, 0, number, o.bytes());
            }
            case MEMORY_READ: {
                int page = in.u8();
                int addr = in.u16();
                if (page > 4)
                    return packet(0, subcode, 0, number, null);
                // the page reads as its 14-byte state followed by its content; addr counts from the state
                byte[] all = new Out().raw(model.memoryState(page)).raw(model.pageContent(page)).bytes();
                int from = Math.min(addr, all.length), to = Math.min(all.length, from + Math.max(maxReply, 14));
                byte[] chunk = new byte[to - from];
                System.arraycopy(all, from, chunk, 0, chunk.length);
                return packet(0, subcode, to < all.length ? MORE : 0, number, chunk);
            }
            case MEMORY_WRITE: {
                int page = in.u8();
                int pos = in.u16();
                if (pos == 0)
                    in.bytes(14); // the first chunk carries the page state first
                byte[] data = in.bytes(Integer.MAX_VALUE);
                if (page > 4)
                    return editResult(subcode, number, DeviceModel.PAGE_OTHER, DeviceModel.ED_NO_OBJ);
                byte[] old = pos == 0 || model.written[page] == null ? new byte[0] : model.written[page];
                byte[] page2 = new byte[Math.max(old.length, pos + data.length)];
                System.arraycopy(old, 0, page2, 0, old.length);
                System.arraycopy(data, 0, page2, pos, data.length);
                model.written[page] = page2;
                return editResult(subcode, number, page, 0);
            }
            case MEMORY_PACK:
                model.flashGarbage = 0;
                return packet(0, subcode, 0, number, null);
            case DELETE_CONF: {
                int index = in.u8();
                model.deleteConf(index, in.str());
                return editResult(subcode, number, Math.min(index, 4), 0);
            }
            case GET_PRP:
                return packet(0, subcode, 0, number, model.prp);
            case SET_PRP:
                model.prp = in.bytes(Integer.MAX_VALUE);
                return packet(0, subcode, 0, number, null);
            case TU: {
                // channel i32 (0 = XCBR1), mode u8 (bit 0 = on); switches XCBRn.Pos.stVal
                int channel = in.i32();
                int mode = in.u8();
                DeviceModel.Cfg pos = model.findCfg(DeviceModel.LD + "/XCBR" + (channel + 1) + ".Pos.stVal");
                if (pos != null)
                    pos.value = (mode & 1) != 0 ? "on" : "off";
                return packet(0, subcode, 0, number, null);
            }
            case REBOOT:
                return packet(0, subcode, 0, number, null);
            default: {
                int error;
                try {
                    error = model.edit(subcode, in);
                } catch (RuntimeException e) {
                    error = DeviceModel.ED_UNK; // the request did not parse
                }
                return editResult(subcode, number, DeviceModel.pageOf(subcode), error);
            }
        }
    }

    /** EditResult: freeSpace u16, flag u16 (1 = modified, not saved), badIndex, badCount, objectsCount, editError. */
    private byte[] editResult(int subcode, int number, int page, int error) {
        int free = DeviceModel.PAGE_SIZE - model.pageContent(page).length;
        byte[] r = new Out().u16(Math.max(free, 0)).u16(1).u8(0).u8(0).u8(model.objectCount(page)).u8(error).bytes();
        return packet(0, subcode, 0, number, r);
    }

    /** A list reply from the start (key null) or resuming after the unit with that key. */
    private byte[] listByKey(int subcode, int number, List<Unit> units, String key) {
        int start = 0;
        if (key != null) {
            start = -1;
            for (int i = 0; i < units.size(); i++)
                if (units.get(i).key().equals(key))
                    start = i + 1;
            if (start < 0)
                return packet(0, subcode, 0, number, null); // unknown point: nothing more
        }
        return list(subcode, number, units, start, null);
    }

    /** A list reply holding the named object only. */
    private byte[] listByOwner(int subcode, int number, List<Unit> units, String owner) {
        for (int i = 0; i < units.size(); i++)
            if (owner.equals(units.get(i).owner()))
                return list(subcode, number, units, i, owner);
        return packet(0, subcode, 0, number, null);
    }

    /** Packs units from start while they fit in maxReply; option 0xFF when more remain. */
    private byte[] list(int subcode, int number, List<Unit> units, int start, String owner) {
        Out o = new Out();
        int i = start;
        boolean mayEnd = true;
        while (i < units.size() && (owner == null || owner.equals(units.get(i).owner()))) {
            Unit u = units.get(i);
            if (o.size() > 0 && mayEnd && o.size() + u.bytes().length > maxReply)
                break;
            o.raw(u.bytes());
            mayEnd = u.canEnd();
            i++;
        }
        boolean more = i < units.size() && (owner == null || owner.equals(units.get(i).owner()));
        return packet(0, subcode, more ? MORE : 0, number, o.size() == 0 ? null : o.bytes());
    }
}
