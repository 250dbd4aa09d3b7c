/*
 * Abstract device contract: disconnect, report serial, model and address strings, record an error
 * message, and store or return a packet object.
 */
package st61850.utils;

import st.model.STModel;

public abstract class Device61850 {

	public abstract void disconnect();

	public abstract String getSerialString();

	public abstract STModel getModel();

	public abstract String getAddressString();

	public abstract void setErrorMessage(String message);

	public abstract void setPacket(Object packet);
	
	public abstract Object getPacket();

}
