/*
 * Sends a request to the ST450 over serial port COM<n> with jSSC and, if asked, reads one reply
 * frame. connect opens and configures the port and must come before dialog. dialog first discards
 * pending input, then writes the whole buffer. It then polls for a start byte, two equal length
 * bytes and length+3 more bytes, and returns them as one little-endian buffer. disconnect closes
 * the port and clears it, so connect can be called again.
 */
package st450.comm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;
import st.utils.common.STUtilities;

import st450.protocol.ST450PacketHeader;

public class Comm implements SerialPortEventListener {

	private static final Logger logger = Logger.getLogger(Comm.class);

	/**
	 * Null before connect and after disconnect; purge, available, write and resetRts assume it is
	 * non-null.
	 */
	private SerialPort serial_port = null;
	
	/**
	 * Set by serialEvent and reset by dialog; dialog itself decides what to read through
	 * available.
	 */
	private int ready_to_read = 0;

	private int baud_rate;
	private int portNumber;
	private int parity;

	/**
	 * In milliseconds, applied separately to each stage of reading a reply, so a full reply can
	 * take up to about three times this.
	 */
	private static final long RESPONCE_WAIT_TIMEOUT = 500;

	public Comm(int com_number, int baud, int parity){
		this.parity = parity;
		portNumber = com_number;
		baud_rate = baud;
	}

	public  Comm(int communication_port_number, int communication_baudrate){
		this(communication_port_number, communication_baudrate, SerialPort.PARITY_EVEN);
	}

	public int getBaudRate() {
		return baud_rate;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public int getParity(){
		return parity;
	}

	/**
	 * Writes buffer.array() whole, ignoring position and limit, and counts it as sent only if the
	 * array length equals capacity. Returns -1 if the port is closed or the write fails.
	 */
	private int send(ByteBuffer buffer){
		if( serial_port == null || !serial_port.isOpened())
			return -1;

		int len = -1;
		// Clears stale input so that leftover bytes from an earlier reply are not read as the
		// start of this one.
		purge();

		if(write(buffer.array()))
			len = buffer.capacity();

		return len;
	}

	/**
	 * Reads and discards everything waiting; returns the count found, or -1 if it could not be
	 * queried.
	 */
	private int purge(){
		int av = available();
		if(av > 0){
			try{
				byte[]b = serial_port.readBytes(av);
				if(b != null)
					logger.debug("clean the input buffer: " + b.length);
			}
			catch(SerialPortException e){
				logger.error("error purge input buffer: " + e);
			}
		}
		return av;
	}

	/**
	 * Returns -1 on error, which the callers' "< 1" and "< 2" checks treat as no data.
	 */
	private int available(){
		try{
			return serial_port.getInputBufferBytesCount();
		}
		catch(SerialPortException e){
			logger.error("error getInputBufferBytesCount exception: " + e);
			return -1;
		}
	}

	private boolean write(byte[]b){
		try{
			return serial_port.writeBytes(b);
		}
		catch(SerialPortException e){
			logger.error("error writing bytes to serial port: " + e);
			return false;
		}
	}

	/**
	 * Throws if the port is not open, the buffer is null or empty, or the write is short. Returns
	 * null if no reply is wanted, if nothing valid arrives in time, or if the two length bytes
	 * differ.
	 */
	public ByteBuffer dialog(ByteBuffer buffer, boolean wait_replay) throws SerialPortException, IllegalArgumentException{
		ready_to_read = 0;

		if(serial_port == null || !serial_port.isOpened())
			throw new SerialPortException((serial_port == null) ? "NULL" : serial_port.getPortName(), "dialog", "Port is NULL or not opened yet");

		if(buffer == null || buffer.capacity() == 0)
			throw new IllegalArgumentException("buffer to send can't be NULL.");

		if(send(buffer) != buffer.capacity())
			throw new SerialPortException(serial_port.getPortName(), "dialog", "Can't write buffer to port.");

		if(!wait_replay)
			return null;

		// ждем возврата пакета не более RESPONCE_WAIT_TIMEOUT мс на каждом этапе:
		// стартовый байт, два байта длины (должны совпадать), затем тело пакета.
		final byte sb = ST450PacketHeader.TSU_START2_IEC101;
		boolean finish = false;
		ByteBuffer rbuff;

		long timeout = System.currentTimeMillis() + RESPONCE_WAIT_TIMEOUT;

		while(System.currentTimeMillis() < timeout && !finish){
			if(available() < 1){
				STUtilities.sleep(100);
				continue;
			}

			// Any byte other than the start byte is consumed and dropped, with a 100 ms pause
			// before the next one is checked.
			final int sb_ = NumberUtils.ubyte(serial_port.readBytes(1)[0]);
			if(sb_ != sb){
				logger.debug("Wrong byte of packet start (" + sb_ + ")");
				// это не стартовый байт, ждем дальше.
				STUtilities.sleep(100);
				continue;
			}

			// Once the start byte has been seen, the wait restarts for the length bytes.
			timeout = System.currentTimeMillis() + RESPONCE_WAIT_TIMEOUT;

			while(System.currentTimeMillis() < timeout && !finish){
				if(available() < 2){
					STUtilities.sleep(100);
					continue;
				}

				// здесь получаем длину. она должна совпадать.
				byte []bl = serial_port.readBytes(2);
				final int l1 = NumberUtils.ubyte(bl[0]);
				final int l2 = NumberUtils.ubyte(bl[1]);
				// The start and length bytes are already consumed at this point, and finish makes
				// every loop exit, so dialog returns null.
				if(l1 != l2){
					logger.debug("Wrong packet length (" + l1 + " != " + l2 + ")");
					// если не совпадает, то будем считать, что это не то.
					finish = true;
					break;
				}

				timeout = System.currentTimeMillis() + RESPONCE_WAIT_TIMEOUT;
				while(System.currentTimeMillis() < timeout && !finish){
					// Waits for the body: for l1 = 5 it needs 8 bytes, and the frame is 1 + 2 + 8
					// = 11 bytes.
					if(available() < (3 + l1)){
						STUtilities.sleep(100);
						continue;
					}

					byte[]b = serial_port.readBytes(3 + l1);
					// l1 + 6 equals 1 + 2 + (3 + l1), so the buffer ends up exactly full. Its
					// position is left at capacity, so callers must flip or rewind it before
					// relative reads.
					rbuff = ByteBuffer.allocate(l1 + 6);
					rbuff.order(ByteOrder.LITTLE_ENDIAN);
					rbuff.position(0);

					rbuff.put((byte) NumberUtils.ubyte(sb_));
					rbuff.put(bl);
					rbuff.put(b);

					return rbuff;
				}
				STUtilities.sleep(100);
			}
			STUtilities.sleep(100);
		}

		logger.debug("no replay after " + RESPONCE_WAIT_TIMEOUT + " secs.");

		return null;
	}
	/**
	 * Records only receive events with a positive byte count; all other events are ignored.
	 */
	public void serialEvent(SerialPortEvent event) {
		if(!event.isRXCHAR() || event.getEventValue() <= 0){
			return;
		}
		ready_to_read = event.getEventValue();
	}

	public boolean isConnected() {
		return serial_port != null && serial_port.isOpened();
	}

	/**
	 * Closes any previous port first. The name is built from the number, so 2 gives "COM2". After
	 * the RTS/DTR toggling, both lines end low before the listener is added.
	 */
	public void connect() throws SerialPortException {
		disconnect();

		serial_port = new SerialPort("COM" + portNumber);
    serial_port.openPort();
	  serial_port.setRTS(false);
	  serial_port.setDTR(false);
    serial_port.setParams(baud_rate, 8, 1, parity);
    serial_port.setRTS(true);
	  serial_port.setDTR(false);
	  serial_port.setRTS(false);
    serial_port.addEventListener(this, SerialPort.MASK_RXCHAR | SerialPort.MASK_RXFLAG);
	}

	/**
	 * Returns true only when an open port closed without error; the reference is cleared in every
	 * case, so isConnected reports false afterwards.
	 */
	public boolean disconnect(){
		boolean success = false;

		if(serial_port != null && serial_port.isOpened()){
			try {
				success = serial_port.closePort();
			}
			catch(SerialPortException e){
				logger.error("error closing serial port: " + e);
			}
		}
		serial_port = null;
		return success;
	}

	/**
	 * Must be called after connect. It raises RTS, writes one byte, lowers RTS and then DTR, and
	 * purges both port buffers. It returns false as soon as a line change fails or an exception
	 * occurs.
	 */
	public boolean resetRts(){
		try {
			if(!serial_port.setRTS(true))
				return false;
			logger.debug("SET_RTS success");
		  serial_port.writeByte((byte) 0x14);

		  if(!serial_port.setRTS(false))
				return false;
		  logger.debug("CLS_RTS success");

		  if(!serial_port.setDTR(false))
				return false;

		  logger.debug("CLS_DTR success");

		  serial_port.purgePort(SerialPort.PURGE_RXABORT | SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_TXABORT | SerialPort.PURGE_TXCLEAR);
		}
		catch(SerialPortException e){
			logger.error("error reseting rts: " + e);
			return false;
		}
		return true;
	}
}
