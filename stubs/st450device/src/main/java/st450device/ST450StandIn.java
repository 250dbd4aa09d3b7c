// Stands in for the ST450 controller: a program listening on 127.0.0.1 only, with UDP (default 5002),
// IEC-104 (default 2404) and, optionally, RS485 over one end of a socat pty pair (see st450-rs485.sh).
// Usable from tests: new ST450StandIn(0, 0).start() takes free ports (getUdpPort/getIecPort), stop() ends it.
package st450device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class ST450StandIn {

    public static final String HOST = "127.0.0.1";

    private final int udpPortWanted;
    private final int iecPortWanted;
    private final String rs485Path;
    private final ST450Device device;
    private DatagramSocket udp;
    private Thread udpThread;
    private Iec104Side iec;
    private Rs485Side rs485;

    /**
     * @param udpPort       UDP port, 0 = a free port, negative = no UDP
     * @param iecPort       IEC-104 port, 0 = a free port, negative = no IEC-104
     * @param rs485Path     the stand-in's end of the pty pair, null = no RS485
     * @param rsAddress     own IEC-101 address on RS485
     * @param commonAddress IEC-104 station common address
     */
    public ST450StandIn(int udpPort, int iecPort, String rs485Path, int rsAddress, int commonAddress) {
        this.udpPortWanted = udpPort;
        this.iecPortWanted = iecPort;
        this.rs485Path = rs485Path;
        this.device = new ST450Device(rsAddress, commonAddress);
    }

    /** UDP and IEC-104 only, RS485 address 1, common address 1. */
    public ST450StandIn(int udpPort, int iecPort) {
        this(udpPort, iecPort, null, 1, 1);
    }

    public ST450Device getDevice() {
        return device;
    }

    /** The bound UDP port, or -1 without UDP. */
    public int getUdpPort() {
        return udp != null ? udp.getLocalPort() : -1;
    }

    /** The bound IEC-104 port, or -1 without IEC-104. */
    public int getIecPort() {
        return iec != null ? iec.getPort() : -1;
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        if (udpPortWanted >= 0) {
            udp = new DatagramSocket(udpPortWanted, host);
            udpThread = new Thread(this::serveUdp, "st450-udp");
            udpThread.setDaemon(true);
            udpThread.start();
        }
        if (iecPortWanted >= 0) {
            iec = new Iec104Side(device);
            iec.start(iecPortWanted);
        }
        if (rs485Path != null) {
            rs485 = new Rs485Side(device, rs485Path, device.getRsAddress());
            rs485.start();
        }
        device.setRebootHook(() -> {
            if (iec != null) {
                iec.reboot(device.getSilentMillis());
            }
        });
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
        if (iec != null) {
            iec.stop();
        }
        if (rs485 != null) {
            rs485.stop();
        }
    }

    private void serveUdp() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] reply = device.handle(p.getData(), p.getOffset(), p.getLength());
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (SocketException e) {
                // socket closed by stop()
            } catch (IOException e) {
                System.err.println("UDP: " + e);
            }
        }
    }

    private static void usage() {
        System.out.println("usage: ST450StandIn [--udp PORT] [--iec PORT] [--rs485 PTY] [--address N] [--ca N] [--silent MS] [--no-watchdog]\n"
                + "  --udp PORT     UDP port on 127.0.0.1 (default 5002, -1 = off)\n"
                + "  --iec PORT     IEC-104 port on 127.0.0.1 (default 2404, -1 = off)\n"
                + "  --rs485 PTY    the stand-in's end of a socat pty pair (default: no RS485)\n"
                + "  --address N    own IEC-101 address on RS485 (default 1)\n"
                + "  --ca N         IEC-104 station common address (default 1)\n"
                + "  --silent MS    how long RESET / WATCHDOG_TEST keep the device silent (default 5000)\n"
                + "  --no-watchdog  WATCHDOG_TEST is answered and the device does not restart");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int udpPort = 5002, iecPort = 2404, address = 1, ca = 1;
        long silent = 5000;
        String pty = null;
        boolean watchdog = true;
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--udp": udpPort = Integer.parseInt(args[++i]); break;
                    case "--iec": iecPort = Integer.parseInt(args[++i]); break;
                    case "--rs485": pty = args[++i]; break;
                    case "--address": address = Integer.parseInt(args[++i]); break;
                    case "--ca": ca = Integer.parseInt(args[++i]); break;
                    case "--silent": silent = Long.parseLong(args[++i]); break;
                    case "--no-watchdog": watchdog = false; break;
                    default: usage(); System.exit(args[i].equals("--help") ? 0 : 2);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            usage();
            System.exit(2);
        }
        ST450StandIn standIn = new ST450StandIn(udpPort, iecPort, pty, address, ca);
        standIn.getDevice().setSilentMillis(silent);
        standIn.getDevice().setWatchdogFires(watchdog);
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("ST450 stand-in on " + HOST + ": UDP " + standIn.getUdpPort() + ", IEC-104 "
                + standIn.getIecPort() + ", RS485 " + (pty != null ? pty + " address " + address : "off")
                + ", common address " + ca);
        Thread.currentThread().join();
    }
}
