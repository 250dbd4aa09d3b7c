/*
 * Static helpers for Swing and serial-port code: one-time log4j setup from a properties file that
 * is created when missing, fixed baud-rate and COM-name lists, square icon scaling, hex dumps of
 * byte buffers, and three checksums. The dump methods read through the buffer's position and then
 * put it back, so the caller's position is unchanged afterwards. The only shared state is
 * loggerInitialized, which is set once configuration has run.
 */
package st.utils.common;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.PropertyConfigurator;

@SuppressWarnings({"UtilityClassWithoutPrivateConstructor", "UtilityClass", "MagicConstant"})
public class STUtilities {
    // Set only after PropertyConfigurator.configure runs, so a failed properties-file write leaves
    // it false and the next initLogger call tries again.
    private static boolean loggerInitialized = false;

    // Writes a log4j configuration that sends DEBUG and above both to the console and to a rolling
    // file of at most 5MB with 5 backups.
    private static void createDefaultLoggerPropertiesFile(String pname, String name) throws FileNotFoundException {
        PrintWriter p = new PrintWriter(new File(pname));
        p.println("# Root logger option");
        p.println("log4j.rootLogger=DEBUG, stdout, file");

        p.println("# Redirect log messages to console");
        p.println("log4j.appender.stdout=org.apache.log4j.ConsoleAppender");
        p.println("log4j.appender.stdout.Target=System.out");
        p.println("log4j.appender.stdout.layout=org.apache.log4j.PatternLayout");
        p.println("#log4j.appender.stdout.layout.ConversionPattern=%d{yyyy-MM-dd HH:mm:ss} %-5p %c{1}:%L - %m%n");
        p.println("log4j.appender.stdout.layout.ConversionPattern = "
                + "[%p] %d{dd.MM.yy HH:mm:ss} %c{1}[%L]: %m%n");

        p.println("# Redirect log messages to a log file, support file rolling.");
        p.println("log4j.appender.file=org.apache.log4j.RollingFileAppender");
        // The source holds four backslashes per separator, so the file gets two, and the
        // properties loader reads those back as one; the log lands in logs under the working
        // directory as name plus .log.
        p.println("log4j.appender.file.File=" + ".\\\\logs\\\\" + name + ".log");
        p.println("log4j.appender.file.MaxFileSize=5MB");
        p.println("log4j.appender.file.MaxBackupIndex=5");
        p.println("log4j.appender.file.layout=org.apache.log4j.PatternLayout");
        p.println("log4j.appender.file.layout.ConversionPattern="
                + "[%p] %d{dd.MM.yy HH:mm:ss} %c{1}[%L]: %m%n");

        // Closing flushes the buffered lines; until then the file may still be empty.
        p.close();
    }

    public static void initLogger(String logFileName) {
        if (loggerInitialized) {
            return;
        }

        // The path is relative, so the file is looked up and created in the process working
        // directory; an existing file is used as is and never overwritten.
        final String fname = ".\\logger.properties";
        if (!Files.exists(Paths.get(fname))) {
            try {
                createDefaultLoggerPropertiesFile(fname, logFileName);
            } catch (Exception e) {
                // Leaves log4j unconfigured and the flag false.
                return;
            }
        }
        PropertyConfigurator.configure(fname);
        loggerInitialized = true;
    }

    private static final String[] BAUDRATES_LIST = new String[]{
            "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"
    };

    public static String[] getBaudrateList() {
        // Returns the shared static array itself, so a caller that writes into it changes what
        // later calls see.
        return BAUDRATES_LIST;
    }

    public static String[] getSerialPortList() {
        // The names are generated, not detected: always 100 entries, COM1 through COM100.
        String[] foo = new String[100];
        for (int i = 0; i < foo.length; i++) {
            foo[i] = "COM" + (i + 1);
        }
        return foo;
    }

    public static ImageIcon getSmallIcon(ImageIcon icon) {
        return getScaledIcon(icon, 16);
    }

    public static ImageIcon getScaledIcon(ImageIcon icon, int size) {
        Image img = icon.getImage();
        // Width and height are both set to size, so a non-square image is stretched to a square.
        Image newimg = img.getScaledInstance(size, size, Image.SCALE_SMOOTH);
        ImageIcon newIcon = new ImageIcon(newimg);
        return newIcon;
    }

    public static ImageIcon getIcon32(ImageIcon icon) {
        return getScaledIcon(icon, 32);
    }

    public static ImageIcon getIcon48(ImageIcon icon) {
        return getScaledIcon(icon, 48);
    }

    public static String bytesToString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Each byte is cast straight to char, so ASCII maps to itself while a negative byte
            // sign-extends; for example, -1 becomes U+FFFF.
            sb.append(String.valueOf((char) b[i]));
        }
        return sb.toString();
    }

    public static String byteBufferToString(ByteBuffer b, int length) {
        if (b != null) {
            String foo = "";
            // Relative get() moves the position, so it is saved here and restored below; fewer
            // than length remaining bytes makes get() throw. Each byte becomes two hex digits and
            // a space, so 0x0A gives "0A ".
            int pos = b.position();
            for (int i = 0; i < length; i++) {
                foo += String.format("%02X ", NumberUtils.ubyte(b.get()));
            }
            b.position(pos);
            return foo;
        }
        return "";
    }

    public static byte[] stringToBytes(String foo) {
        // A newline is added only when missing, so "AT" and "AT\n" produce the same bytes.
        if (!foo.endsWith("\n")) {
            foo += "\n";
        }
        // getBytes() uses the platform default charset.
        byte b[] = foo.getBytes();
        return b;
    }

    /*
     * my own look and feel
     */
    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel("st.office.OfficeLookAndFeel");
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException e) {
            // On failure the current look and feel stays in place and only a message is printed.
            System.err.println("installing look and feel exception: " + e);
        }
    }


    public static int caleCRC16CheckSum(byte[] data, int from) {
        // Starts with all 16 bits set: 0xFFFF masks to 65535 and narrows back to the short -1.
        short crc = (short) NumberUtils.ushort((short) 0xFFFF);

        // Covers from through the end of the array; each byte is moved to the top of the 16-bit
        // register before its eight shift steps.
        for (int i = from; i < data.length; i++) {
            crc ^= (data[i] << 8);

            for (int j = 0; j < 8; j++)
                crc = (short) NumberUtils.uint(((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : (crc << 1));
        }

        // The short CRC is masked to 16 bits so it is returned as 0..65535.
        return crc & 0xFFFF;
    }

    public static String removeCr(String foo) {
        // Null and empty input come back unchanged; otherwise every carriage return anywhere in
        // the text is removed and the ends are trimmed.
        if (foo == null || foo.length() <= 0) {
            return foo;
        }
        return foo.replace("\r", "").trim();
    }

    /**
     * распечатать содержимое ByteBuffer
     *
     * @param b
     */
    public static void dumpByteBuffer(String title, ByteBuffer b) {
        String foo = "";
        if (b != null) {
            int pos = b.position();
            // Rewinds to 0 so the whole range up to the limit is shown; when the saved position
            // equals the limit, no byte is bracketed.
            b.position(0);
            // Walks from index 0 up to the limit, and brackets the byte at
            // the caller's position before restoring that position.
            for (int i = 0; i < b.limit(); i++) {
                if (b.position() != pos) {
                    foo += String.format("%02X ", NumberUtils.ubyte(b.get()));
                } else {
                    // выделим байт укзываемым позиционной меткой
                    foo += String.format("[%02X] ", NumberUtils.ubyte(b.get()));
                }
            }
            b.position(pos);
            // Reports capacity as len, which can differ from the limit that the loop walked.
            System.out.println(title + " len=" + b.capacity() + ", pos=" + pos + ", data=[" + foo + "]");
        } else {
            System.out.println(title + " NULL");
        }
    }

    public static String byteBufferToString(ByteBuffer b) {
        StringBuilder foo = new StringBuilder();
        if (b != null) {
            int pos = b.position();
            b.position(0);
            for (int i = 0; i < b.limit(); i++) {
                if (b.position() != pos) {
                    foo.append(String.format("%02X ", NumberUtils.ubyte(b.get())));
                } else {
                    // выделим байт укзываемым позиционной меткой
                    foo.append(String.format("[%02X] ", NumberUtils.ubyte(b.get())));
                }
                // Breaks the line after every 36 bytes, so a 40-byte buffer gives 36 bytes on the
                // first line and 4 on the second.
                if ((i + 1) % 36 == 0) {
                    foo.append("\n");
                }

            }
            b.position(pos);
        } else {
            // A null buffer gives the literal text NULL rather than an empty string.
            foo.append("NULL");
        }
        return foo.toString();
    }

    public static String byteBufferToString(int startPos, ByteBuffer b) {
        StringBuilder foo = new StringBuilder();
        if (b != null) {
            int pos = b.position();
            // i counts the bytes read since startPos, so the 36-byte line breaks are measured from
            // startPos; a saved position below startPos is never bracketed.
            b.position(startPos);
            // The loop runs from startPos to the limit. A startPos beyond the limit throws on
            // position().
            for (int i = 0; b.position() < b.limit(); i++) {
                if (b.position() != pos) {
                    foo.append(String.format("%02X ", NumberUtils.ubyte(b.get())));
                } else {
                    // выделим байт укзываемым позиционной меткой
                    foo.append(String.format("[%02X] ", NumberUtils.ubyte(b.get())));
                }
                if ((i + 1) % 36 == 0) {
                    foo.append("\n");
                }

            }
            b.position(pos);
        } else {
            foo.append("NULL");
        }
        return foo.toString();
    }

    public static void sleep(int msec) {
        try {
            // An interrupt ends the wait early, and the method returns normally without throwing.
            Thread.sleep(msec);
        } catch (InterruptedException e) {
        }
    }

    /*
    * рассчитать crc-16
    */
    public static short getCrc16(ByteBuffer b, int pos, int cpos) {
        // Reflected CRC-16: the register starts at 0xFFFF, and the bytes from pos up to but not
        // including cpos are folded in low bit first with polynomial 0xA001. Absolute get(p)
        // leaves the buffer position untouched. The result is a short, so values above 0x7FFF come
        // back negative; masking with 0xFFFF gives the unsigned value.
        short crcr = (short) 0xffff;

        for (int p = pos; p < cpos; p++) {
            short a = (short) NumberUtils.ubyte(b.get(p));
            crcr = (short) (crcr ^ a);
            for (short i = 0; i < 8; i++) {
                short flg = (short) (crcr & 1);
                crcr >>= 1;
                // Shifting a short sign-extends, so this mask clears the top bit to make the shift
                // logical: 0x8000 shifts to 0xC000 and masks to 0x4000.
                crcr &= 0x7FFF;
                if (flg != 0) {
                    crcr = (short) (crcr ^ 0xA001);
                }
            }
        }
        return crcr;
    }

    /*
     * рассчитать контрольную сумму (сумма байт по модулю 256)
     * на вход ByteBuffer и позиции
     */
    public static int getCheckSumForIec101(ByteBuffer b, int first, int last) {
        int ch = 0;
        for (int i = first; i < last; i++) {
            // Bytes are added as signed values, and last is exclusive.
            ch += b.get(i);
        }
        // The remainder can be negative, and the mask folds it into 0..255: bytes 0x80 and 0x01
        // sum to -127, which masks to 0x81, the unsigned sum mod 256.
        return ((ch % 256) & 0xFF);
    }

    /*
     * рассчитать контрольную сумму для массива
     * байт из ByteBuffer
     */
    public static int checksum(ByteBuffer bf, int first, int last) {
        // Indices refer to the backing array; a buffer without an accessible array makes array()
        // throw.
        return checksum(bf.array(), first, last);
    }

    /*
     * рассчитать контрольную сумму для массива
     * байт
     */
    public static int checksum(byte[] b, int first, int last) {
        int ch = 0;
        // Here last is inclusive, unlike in getCheckSumForIec101.
        for (int i = first; i <= last; i++) {
            ch += b[i];
        }
        // Returns the negated sum mod 256, so all the bytes plus this value total 0 mod 256: 0x01
        // and 0x02 sum to 3 and give 0xFD.
        return (-(ch % 256)) & 0xFF;
    }

    /*
     * "изменить размер" массива
     */
    public static Object resizeArray(Object oldArray, int newSize) {
        // Reflection lets this work for any array type, primitive arrays included; a non-array
        // argument makes getLength throw IllegalArgumentException.
        int oldSize = Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = Array.newInstance(
                elementType, newSize);
        // Copies only the shared prefix: shrinking drops the tail, and growing leaves the new
        // slots at their default value (0, false or null). A new array is returned even when the
        // size does not change.
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0) {
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        }
        return newArray;
    }
}
