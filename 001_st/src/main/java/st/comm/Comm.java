package st.comm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

import st.utils.common.STUtilities;

/**
 * Base serial port communication class.
 */
public class Comm {
	
	/**
	 * Logs purge, read, write and close failures instead of throwing them, so callers only see the
	 * return codes.
	 */
	private static final Logger logger = Logger.getLogger(Comm.class);
	
	protected SerialPort serialPort = null;
	protected int baudRate;
	protected int portNumber;
	protected int parity;

	/**
	 * Milliseconds; dialog polls every 150 ms, so about 13 polls fit before it gives up.
	 */
	protected static final long RESPONCE_WAIT_TIMEOUT = 2000;

	
	/**
	 * Create a Comm utility class.
	 * @param portNumber - number of serial port to use for connection
	 * @param baudRate - speed of communication on this port 
	 * @param parity - 0 - SerialPort.PARITY_NONE, 1- SerialPort.PARITY_ODD, 2 - SerialPort.PARITY_EVEN
	 */
	public Comm(int portNumber, int baudRate, int parity) {
		this.parity = parity;
		this.portNumber = portNumber;
		this.baudRate = baudRate;
	}

	public Comm(int portNumber, int baudRate) {
		this(portNumber, baudRate, SerialPort.PARITY_NONE);
	}

	public int getBaudRate() {
		return baudRate;
	}
	
	public int getPortNumber() {
		return portNumber;
	}

	public int getParity() {
		return parity;
	}

	/**
	 * Send data in the packet and return number of bytes written. 
	 * @param buffer ByteBuffer to send 
	 * @return number of bytes sent, or -1 on failure
	 */
	public int send(ByteBuffer buffer) {
		// Purging first drops bytes left over from an earlier exchange, so a reply is not mixed
		// with stale input.
		if(serialPort != null && serialPort.isOpened()) {
			purge();
			if(write(buffer.array())) {
				// Reports the whole backing array as sent; a buffer with an offset array or a
				// limit below capacity still sends and counts all of it.
				return buffer.capacity();
			}
		}
		return -1;
	}
	
	/**
	 * Returns 1 on success and 0 on a port error; a null port throws NullPointerException, so call
	 * only after connect.
	 */
	public int purge() {
		
		try {
			serialPort.purgePort(SerialPort.PURGE_TXCLEAR | SerialPort.PURGE_RXCLEAR);
			return 1;
		} catch (SerialPortException e) {
			logger.error("error purge input buffer: " + e);
		}
		return 0;
	}
	
	/**
	 * Returns number of bytes available.
	 * @return number of bytes available, or -1 on error
	 */
	public int available() {
		// Stays -1 when the port errors, which dialog treats like no data yet.
		int av = -1;
		try {
			av = serialPort.getInputBufferBytesCount();
		} catch (SerialPortException e) {
			logger.error("error getInputBufferBytesCount exception: " + e);
		}
		
		return av;
	}
	
	public SerialPort getSerialPort() {
		return serialPort;
	}
	
	private boolean write(byte[] b) {
		
		try {
			return serialPort.writeBytes(b);
		} catch (SerialPortException e) {
			logger.error("error writing bytes to serial port: " + e);
		}
		return false;
	}
	
	/**
	 * Method used for communication protocol exchange.
	 * <br> Send data in buffer passed, wait for RESPONCE_WAIT_TIMEOUT reply before null result returned. 
	 * Called when standard send-waitForReplay-receive protocol used. 
	 * @param buffer - ByteBuffer to send
	 * @param waitReplay - true if replay expected
	 * @return ByteBuffer of received data until null if response is not received
	 * @throws SerialPortException throws on different serial port errors. 
	 * @throws IllegalArgumentException if some param got wrong value 
	 */
	public ByteBuffer dialog(ByteBuffer buffer, boolean waitReplay) throws SerialPortException, IllegalArgumentException {
		if(serialPort != null && serialPort.isOpened()) {
			if(buffer != null && buffer.capacity() != 0) {
				STUtilities.dumpByteBuffer("SEND", buffer);
				// Any result other than the full capacity, including -1 from a closed port,
				// becomes a SerialPortException.
				if(send(buffer) == buffer.capacity()) {
					if(waitReplay) {
						long timeout = System.currentTimeMillis() + RESPONCE_WAIT_TIMEOUT;
						int readyToRead = 0;	
						int av = 0;
						// read only once the available byte count has stopped growing between polls
						while((timeout - System.currentTimeMillis() > 0)) {
							av = available();
				
							if(av > 0) {
								// The count must be equal on two polls in a row, 150 ms apart; a
								// reply that keeps arriving past the timeout yields null.
								if(readyToRead == av) {	
									byte [] b = serialPort.readBytes(av);
									
									ByteBuffer rbuff = ByteBuffer.wrap(b);
									// Replies are read as little-endian; wrap uses big-endian
									// unless set.
									rbuff.order(ByteOrder.LITTLE_ENDIAN);
									logger.debug("RECV("+av+"/"+readyToRead+") " + STUtilities.byteBufferToString(rbuff));	
									return rbuff;
								} else {
									readyToRead = av;
								}
							}
							logger.debug("sleeping ("+av+"/"+readyToRead+")...");
							STUtilities.sleep(150);
						}
						// The timeout is in milliseconds, so this message's unit does not match
						// the value.
						logger.debug("no replay after " + RESPONCE_WAIT_TIMEOUT + " secs.");
					} else {
						// Without waitReplay, null means sent successfully, not a missing reply.
						return null;
					}
				} else {
					throw new SerialPortException(serialPort.getPortName(), "dialog", "Can't write buffer to port.");
				}
			} else {
				throw new IllegalArgumentException("buffer to send can't be NULL.");
			}
		} else {
			throw new SerialPortException((serialPort!=null?serialPort.getPortName():"NULL"), "dialog", "Port is NULL or do not opened yet");
		}
		// Reached only when the wait timed out.
		return null;
	}

	public boolean isConnected() {
		return serialPort != null && serialPort.isOpened();
	}
	
	public void connect() throws SerialPortException {
		
		// Closes any port already open, so connect can be called again to reopen with the current
		// settings.
		disconnect();
		
		// The port name is built as "COM" plus the number.
		serialPort = new SerialPort("COM" + portNumber);

		serialPort.openPort();
		serialPort.setRTS(false);
			
		serialPort.setDTR(false);

		// Always 8 data bits and 1 stop bit; only the baud rate and parity can be set.
		serialPort.setParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, parity);
		
		// The line states are set in this order with RTS ending low and DTR low; keep the order if
		// the sequence matters to the device.
		serialPort.setRTS(true);
		serialPort.setDTR(false);
		serialPort.setRTS(false);
	}
	
	public boolean disconnect() {  
		
		boolean flag = false;
		
		if (serialPort != null && serialPort.isOpened()) {
			try {
				flag = serialPort.closePort();
			} catch (SerialPortException e) {
				logger.error("error closing serial port: " + e);
			}
		}
		// Cleared even if closing failed, so isConnected is false afterwards and connect makes a
		// new port.
		serialPort = null;
		return flag;
	}
	
	/**
	 * Pulses RTS around writing one byte, then drops DTR and aborts and clears both buffers;
	 * returns false at the first line change that fails.
	 */
	public boolean resetRts() {
		
		try {
			if(!serialPort.setRTS(true)) {
				return false;
			}
			logger.debug("SET_RTS success");
			
			serialPort.writeByte((byte)0x14);
			
			if(!serialPort.setRTS(false)) {
				return false;
			}
			logger.debug("CLS_RTS success");
					
			if(!serialPort.setDTR(false)) {
				return false;
			}
			logger.debug("CLS_DTR success");
			
			serialPort.purgePort(SerialPort.PURGE_TXABORT | SerialPort.PURGE_TXCLEAR | SerialPort.PURGE_RXABORT | SerialPort.PURGE_RXCLEAR);
			return true;
		} catch (SerialPortException e) {
			logger.error("error reseting rts: " + e);
		}
		
		return false;
	}
}
