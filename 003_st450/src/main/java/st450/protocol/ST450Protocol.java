package st450.protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Vector;

import jssc.SerialPortException;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;
import st.utils.common.STUtilities;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;

import st61850.protocol.Arguments;
import st61850.protocol.Processor61850;

/**
 * Низкоуровневые функции отправки пакетов
 */
public class ST450Protocol {

    /**
     * Reset kinds: the kind of a factory reset (CMD_FACTORY_DEF); rebootModule also sends RESET_NET
     * as the interface-number argument of CMD_RESET.
     */
    public static final int RESET_NET = 1;
    public static final int RESET_IEC104 = 0x2;
    public static final int RESET_IEC101 = 0x3;
    public static final int RESET_GW = 0x4;
    public static final int RESET_TS = 0x5;
    public static final int RESET_PASSWD = 0x6;
    public static final int RESET_ALL = 0x7;

    private final static Logger logger = Logger.getLogger(ST450Protocol.class);
    /**
     * Never assigned by the shown code, so the getter returns 0 unless set elsewhere.
     */
    private static int modulePassportOptions = 0;

    /**
     * @return the modulePassportOptions
     */
    public static int getModulePassportOptions() {
        return modulePassportOptions;
    }

    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param password новый пароль, передаём как четыре байта
     * @param cpuid тех адрес
     * @param opPassword старый пароль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createChangePasswordPacket(int password,
                                                        int cpuid[],
                                                        int opPassword,
                                                        boolean read) {
        ByteBuffer p;
        // The last argument is 1 when reading and 2 when writing the password.
        p = ST450PacketHeader.createPacketHeader(ST450OpCodes.CMD_SET_PASSWORD,
                                    4, cpuid, opPassword, read ? 1 : 2);
        // The new password goes as four bytes after the header; the header is expected to reserve
        // exactly 4 data bytes for it.
        p.putInt(NumberUtils.uint(password));
        return p;
    }
    
    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param address IEC адрес
     * @param password новый пароль, передаём как четыре байта
     * @param cpuid тех адрес
     * @param opPassword старый пароль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createChangePasswordPacketIec(int address,
                                                        int password,
                                                        int cpuid[],
                                                        int opPassword,
                                                        boolean read) {
        ByteBuffer p;
        p = ST450PacketHeader.createPacketHeader(address,
                                    ST450OpCodes.CMD_SET_PASSWORD,
                                    4, cpuid, opPassword, read ? 1 : 2);
        p.putInt(NumberUtils.uint(password));
        // Checksum covers bytes from offset 4 up to, but not including, the checksum byte itself;
        // it must be written after all data is put, or it misses the payload.
        p.put(p.capacity() - 2, (byte) checksumIec101(p, 4, p.capacity() - 2));
        // Frame ends with the 0x16 stop byte in the last position, so the header must allocate two
        // trailing bytes for checksum and stop byte.
        p.put(p.capacity() - 1, (byte) ST450PacketHeader.TSU_ENDCODE_IEC101);
        return p;
    }
    
    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param opcode код операции
     * @param data данные
     * @param module модуль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createSetPacket(ST450OpCodes opcode,
                                             ST450PacketData data,
                                             ST450Module module,
                                             int interfaceNumber) {
        ByteBuffer p;
        // With null data the header is built for zero data bytes and nothing is appended.
        p = ST450PacketHeader.createPacketHeader(opcode,
                                    (data != null) ? data.getSize() : 0,
                                    module.getCpuid(),
                                    module.getWritePassword(),
                                    interfaceNumber);
        if (data != null) {
            ByteBuffer d = data.getDataByteBuffer();
            // Rewind so the whole data buffer is copied; getDataByteBuffer may return it
            // positioned at its end after filling.
            d.position(0);
            p.put(d);
        }
        return p;
    }

    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param opcode код операции
     * @param data данные
     * @param module модуль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createSetPacketIec(ST450OpCodes opcode,
                                                ST450PacketData data,
                                                ST450Module module,
                                                int interfaceNumber) {
        ByteBuffer h;
        h = ST450PacketHeader.createPacketHeader(
                module.getIecAddress(),
                opcode,
                (data != null) ? data.getSize() : 0,
                module.getCpuid(),
                module.getWritePassword(),
                interfaceNumber);
        if (data != null) {
            ByteBuffer d = data.getDataByteBuffer();
            d.position(0);
            h.put(d);
        }
        // Absolute puts do not move the position, so the checksum and stop byte land in the two
        // trailing slots regardless of how much data was written.
        h.put(h.capacity() - 2, (byte) checksumIec101(h, 4, h.capacity() - 2));
        h.put(h.capacity() - 1, (byte) ST450PacketHeader.TSU_ENDCODE_IEC101);
        return h;
    }

    
    /**
     * Создаём пакет для поиска контроллера 
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createBroadcastPacketIec(String serial,
                                                        int readPassword,
                                                        int interfaceNumber) {
        ByteBuffer h;
        // Address 0xff and a null cpuid make this a broadcast search addressed by serial number
        // instead of a technical address.
        h = ST450PacketHeader.createPacketHeader(
                0xff,
                ST450OpCodes.CMD_GET_101CFG_BRC,
                serial.length(),
                null,
                readPassword,
                interfaceNumber);
        // Uses the platform default charset, so the byte count equals serial.length() only for
        // single-byte characters; otherwise the put overruns the space the header reserved.
        h.put(serial.getBytes());
        h.put(h.capacity() - 2, (byte) checksumIec101(h, 4, h.capacity() - 2));
        h.put(h.capacity() - 1, (byte) ST450PacketHeader.TSU_ENDCODE_IEC101);
        return h;
    }
    
    /**
     * Sums signed bytes, so values above 0x7f add negatively; the final mask brings the result
     * back into 0..255. Example: bytes 0x10 and 0xF0 sum to 16 + (-16) = 0, giving checksum 0x00,
     * the same as (0x10 + 0xF0) mod 256.
     */
    private static int checksumIec101(ByteBuffer b, int first, int last) {
        int ch = 0;
        for (int i = first; i < last; i++) {
            ch += b.get(i);
        }
        return (ch % 256) & 0xff;
    }
    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param opcode код операции
     * @param module модуль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createGetPacket(ST450OpCodes opcode, ST450Module module, int interfaceNumber) {
        return createGetPacket(opcode, module, null, interfaceNumber);
    }
    
    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param opcode код операции
     * @param module модуль
     * @param interfaceNumber номер интерфейса
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createGetPacket61850(ST450OpCodes opcode, ST450Module module, int interfaceNumber, Arguments args) {
        ByteBuffer packet = null;
        // Only CMD_READ_61850 carries a payload; any other opcode yields a bare header, and args
        // may then be null.
        if (opcode == ST450OpCodes.CMD_READ_61850) {
            // One byte more than the argument length is allocated; the 61850 filler is expected to
            // use it.
            packet = ByteBuffer.allocate(args.getLength() + 1);
            packet.order(ByteOrder.LITTLE_ENDIAN);
            Processor61850.fill61850Data(true, packet, args);
        }
        ByteBuffer h = ST450PacketHeader.createPacketHeader(opcode, 
                                    packet != null ? packet.capacity() : 0,
                                    module.getCpuid(),
                                    module.getReadPassword(),
                                    interfaceNumber);
        if (packet != null) {
            packet.position(0);
            h.put(packet);
        }
        return h;
    }

    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param opcode код операции
     * @param module модуль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createGetPacket(ST450OpCodes opcode,
                                             ST450Module module,
                                             ByteBuffer data,
                                             int interfaceNumber) {
        ByteBuffer h = ST450PacketHeader.createPacketHeader(opcode, 
                                    (data != null) ? data.capacity() : 0,
                                    module.getCpuid(),
                                    module.getReadPassword(),
                                    interfaceNumber);
        if (data != null) {
            data.position(0);
            h.put(data);
        }
        return h;
    }

    /**
     * фунция с данными пакета должна возвращать ByteBuffer, пароль передаётся явно,
     * а не берётся из модуля
     * @param opcode код операции
     * @param module модуль
     * @param password пароль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createGetPacket(ST450OpCodes opcode,
                                             ST450Module module,
                                             ByteBuffer data,
                                             int password,
                                             int interfaceNumber) {
        ByteBuffer h = ST450PacketHeader.createPacketHeader(opcode, 
                                    (data != null) ? data.capacity() : 0,
                                    module.getCpuid(), 
                                    password, interfaceNumber);
        if (data != null) {
            data.position(0);
            h.put(data);
        }
        return h;
    }

    /**
     * фунция с данными пакета должна возвращать ByteBuffer,
     * так как в некоторых модулях данные бинарные, они могут содержать любые байты...
     * @param opcode код операции
     * @param module модуль
     * @return полностью сформированый пакет
     */
    public static ByteBuffer createGetPacketIec(ST450OpCodes opcode,
                                                ST450Module module,
                                                ByteBuffer data,
                                                int interfaceNumber) {
        ByteBuffer h;
        h = ST450PacketHeader.createPacketHeader(
                module.getIecAddress(),
                opcode,
                (data != null) ? data.capacity() : 0,
                module.getCpuid(),
                module.getReadPassword(),
                interfaceNumber);
        if (data != null) {
            data.position(0);
            h.put(data);
        }
        h.put(h.capacity() - 2, (byte) checksumIec101(h, 4, h.capacity() - 2));
        h.put(h.capacity() - 1, (byte) ST450PacketHeader.TSU_ENDCODE_IEC101);
        return h;
    }

    public static boolean rebootModule(ST450Module module) throws IOException,
                                                                    SocketException,
                                                                    SerialPortException,
                                                                    IllegalArgumentException {
        // TCP modules are reached over the shared UDP socket; all others go through the serial
        // comm dialog with the IEC framing.
        if (module.isTcp()) {
            ByteBuffer data = ST450Protocol.createSetPacket(ST450OpCodes.CMD_RESET, null, module, ST450Protocol.RESET_NET);
            // For TCP IEC modules the reset packet is never sent; the method just reports success.
            if (!module.isIec()) {
                byte[] receiveData = new byte[250];
                data.position(0);
                byte[] ar = data.array();
                DatagramPacket sendPacket = new DatagramPacket(ar, ar.length, module.getIpAddress(), module.getPort());
                try {
                    module.getUdpSocket().send(sendPacket);
                } catch (IOException e) {
                    throw e;
                }
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                // Any receive failure, timeout included, counts as success, since the module may
                // reboot before replying.
                try {
                    module.getUdpSocket().receive(receivePacket);
                } catch (IOException e) {
                    // Ошибка не важна. До перезагрузки модуль может успеть ответить
                    return true;
                }
                // A received reply of nonzero length is treated as a failed reboot.
                return receivePacket.getLength() <= 0;
            } else {
                return true;
            }
        } else {
            ByteBuffer data = ST450Protocol.createSetPacketIec(ST450OpCodes.CMD_RESET, null, module, ST450Protocol.RESET_NET);
            ByteBuffer replay = module.getComm().dialog(data, true);
            // On serial links an absent reply means the module went down into reboot.
            return replay == null;
        }
    }
    
    /**
     * Drains stale datagrams so a later receive does not pick up an old reply. Every receive
     * either returns or times out after 100 ms, and the loop ends only through an exception, which
     * is swallowed; the 10 s deadline caps it if packets keep arriving.
     */
    private static void clearSocket(DatagramSocket s) {
        try {
            byte[] receiveData = new byte[200];
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            long timeout = System.currentTimeMillis() + 10000;
            s.setSoTimeout(100);
            while (System.currentTimeMillis() < timeout) {
                s.receive(receivePacket);
            }
        } catch (Exception ex) {
        }
    }
    
    public static ST450Packet dialog(ST450Module module, ByteBuffer data)
            throws 
            PacketErrorException,
            STPacketFormatException,
            STCommandErrorException,
            SerialPortException,
            IllegalArgumentException,
            IOException {
        
        if (module.isTcp()) {
            byte[] receiveData = new byte[250];
            data.position(0);
            // Sends a copy of exactly capacity bytes, so later changes to the caller's buffer
            // cannot alter what is on the wire.
            byte[] copy = new byte[data.capacity()];
            byte[] ar = data.array();
            System.arraycopy(ar, 0, copy, 0, copy.length);
            DatagramPacket sendPacket = new DatagramPacket(copy, copy.length, module.getIpAddress(), module.getPort());
            // Must run before send; after it, the socket timeout is still 100 ms until reset
            // below.
            clearSocket(module.getUdpSocket());
            module.setExchangeTimeOut(new Date().getTime());
            module.getUdpSocket().send(sendPacket);
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            long timeout = System.currentTimeMillis() + 10000;
            // A timeout here throws SocketTimeoutException out of dialog instead of returning
            // null.
            module.getUdpSocket().setSoTimeout(10000);
            ST450Packet packet;
            while (System.currentTimeMillis() < timeout) {
                module.getUdpSocket().receive(receivePacket);
                // Datagrams from other hosts are ignored; the loop keeps waiting until the 10 s
                // deadline.
                if (receivePacket.getLength() > 0 && receivePacket.getAddress().getHostAddress().equals(module.getIpAddressRecv())) {
                    byte[] bb = new byte[receivePacket.getLength()];
                    // Copies only the received length, since the 250-byte receive buffer is reused
                    // between reads.
                    System.arraycopy(receivePacket.getData(), 0, bb, 0, receivePacket.getLength());
                    ByteBuffer replay = ByteBuffer.wrap(bb);
                    packet = new ST450Packet(replay, receivePacket.getAddress().getHostAddress(), module);
                    if (packet.getHeader().hasError()) {
                        throw new PacketErrorException(packet.getError());
                    }

                    // The last reply is stored on the module before returning.
                    module.setPacket(packet);
                    return packet;
                }
            }
            // Reached only if non-matching datagrams keep arriving until the deadline expires.
            return null;
        } else {
            module.setExchangeTimeOut(new Date().getTime());
            ByteBuffer replay = module.getComm().dialog(data, true);
            // No reply on the serial link is reported as null rather than as an exception.
            if (replay == null) {
                return null;
            }
            ST450Packet packet = new ST450Packet(replay, module);
            if (packet.getHeader().hasError()) {
                throw new PacketErrorException(packet.getError());
            }
            module.setPacket(packet);
            return packet;
        }
    }
    

    /**
     * Сканирование сети: ловит все пакеты до таймаута и возвращает их.
     */
    public static Vector<ST450Packet> lookup(ST450Module module, ByteBuffer data)
        throws
            PacketErrorException,
            STCommandErrorException,
            IOException,
            SocketException,
            STPacketFormatException
            {

        byte[] receiveData = new byte[250];
        data.position(0);
        byte[] ar = data.array();
        DatagramSocket updSocket = module.getUdpSocket();

        DatagramPacket sendPacket = new DatagramPacket(ar, ar.length, module.getIpAddress(), module.getPort());
        updSocket.send(sendPacket);
        long timeout = System.currentTimeMillis() + 10000;
        // Stays null when no datagram arrives, so callers must handle null rather than an empty
        // vector.
        Vector<ST450Packet> packets = null;
        // Collection ends at the first 4 s of silence, or at the overall 10 s deadline, whichever
        // comes first.
        updSocket.setSoTimeout(4000);
        logger.debug("sent packet to inet address " + module.getIpAddress());
        while (System.currentTimeMillis() < timeout) {
            // A new DatagramPacket each round resets its length to the full buffer; a reused
            // packet would shrink to the last received length.
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            try {
                updSocket.receive(receivePacket);
                if (receivePacket.getLength() > 0) {
                    logger.debug("received packet from " + receivePacket.getAddress());
                    byte[] bb = new byte[receivePacket.getLength()];
                    System.arraycopy(receivePacket.getData(), 0, bb, 0, receivePacket.getLength());
                    ByteBuffer replay = ByteBuffer.wrap(bb);
                    if (packets == null) {
                        packets = new Vector<>();
                    }
                    System.out.println("RECV:\n" + STUtilities.byteBufferToString(replay));
                    // Replies from every address are accepted, unlike dialog, which filters by the
                    // module's receive address.
                    packets.addElement(new ST450Packet(replay, receivePacket.getAddress().getHostAddress(), module));

                }
            } catch (SocketTimeoutException e) {
                break;
            }
        }
        return packets;
    }
}
