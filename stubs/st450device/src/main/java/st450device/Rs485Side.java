// Stands in for the ST450 controller's RS485 line: reads one end of a socat pty pair as a plain
// file and speaks IEC-101 variable frames: 68 L L 68 C ADDR [ST450 packet] CS 16
// (L = bytes from C to before CS, CS = their sum mod 256). Only frames for its own address are answered.
package st450device;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class Rs485Side implements Runnable {

    private static final int START = 0x68, END = 0x16, CONTROL = 0x05;

    private final ST450Device device;
    private final String path;
    private final int address;
    private volatile boolean running;
    private FileInputStream in;
    private FileOutputStream out;
    private Thread thread;

    Rs485Side(ST450Device device, String path, int address) {
        this.device = device;
        this.path = path;
        this.address = address;
    }

    void start() throws IOException {
        in = new FileInputStream(path);
        out = new FileOutputStream(path);
        running = true;
        thread = new Thread(this, "st450-rs485");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        running = false;
        try {
            thread.join(1000);
            in.close();
            out.close();
        } catch (IOException | InterruptedException e) {
            // closing anyway
        }
    }

    @Override
    public void run() {
        byte[] buf = new byte[512];
        int n = 0;
        long last = 0;
        while (running) {
            try {
                int av = in.available();
                if (av <= 0) {
                    // an unfinished frame is dropped after 500 ms without bytes
                    if (n > 0 && System.currentTimeMillis() - last > 500) {
                        n = 0;
                    }
                    Thread.sleep(10);
                    continue;
                }
                n += in.read(buf, n, Math.min(av, buf.length - n));
                last = System.currentTimeMillis();
                n = frames(buf, n);
            } catch (IOException | InterruptedException e) {
                if (running) {
                    System.err.println("RS485: " + e);
                    running = false;
                }
            }
        }
    }

    /** Handles every whole frame at the start of buf; returns how many bytes are left. */
    private int frames(byte[] buf, int n) throws IOException {
        while (n > 0) {
            int skip = 0;
            if ((buf[0] & 0xFF) != START) {
                skip = 1;
            } else if (n >= 4 && (buf[1] != buf[2] || (buf[3] & 0xFF) != START || (buf[1] & 0xFF) < 2)) {
                skip = 1;
            } else if (n >= 4 && n >= (buf[1] & 0xFF) + 6) {
                int len = buf[1] & 0xFF;
                skip = len + 6;
                int cs = 0;
                for (int i = 4; i < 4 + len; i++) {
                    cs += buf[i];
                }
                if ((cs & 0xFF) == (buf[4 + len] & 0xFF) && (buf[5 + len] & 0xFF) == END
                        && (buf[5] & 0xFF) == address) {
                    byte[] reply = device.handle(buf, 6, len - 2);
                    if (reply != null) {
                        out.write(frame(reply));
                        out.flush();
                    }
                }
            }
            if (skip == 0) {
                break;
            }
            System.arraycopy(buf, skip, buf, 0, n - skip);
            n -= skip;
        }
        return n;
    }

    private byte[] frame(byte[] packet) {
        int len = packet.length + 2;
        byte[] f = new byte[len + 6];
        f[0] = START;
        f[1] = (byte) len;
        f[2] = (byte) len;
        f[3] = START;
        f[4] = CONTROL;
        f[5] = (byte) address;
        System.arraycopy(packet, 0, f, 6, packet.length);
        int cs = 0;
        for (int i = 4; i < 4 + len; i++) {
            cs += f[i];
        }
        f[4 + len] = (byte) cs;
        f[5 + len] = END;
        return f;
    }
}
