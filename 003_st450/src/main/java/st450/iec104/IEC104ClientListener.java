/*
 * Callbacks an IEC104Client fires on close, on establishment after the interrogation reply, on
 * type-139 ASDUs, and when its run loop ends.
 */
package st450.iec104;

import java.io.IOException;

import st.jiec104.j60870.ASdu;

public interface IEC104ClientListener {
	
	void iec104ConnectionClosed(IEC104Client source, IOException exception);
	
	void iec104ConnectionEstablished(IEC104Client source);
	
	void iec104AsduReceived139(IEC104Client source, ASdu asdu);
	
	void iec104ClientTerminated(IEC104Client source);
	
}
