/*
 * Abstract device contract that exposes a model, serial and address strings and a module TCP port,
 * and accepts packets and error messages.
 */
package st.device;

import st.model.STModel;

public abstract class STDevice {

	public abstract STModel getModel();
	
	public abstract String getSerialString();
	
	public abstract String getAddressString();

	public abstract long getSerial();

	public abstract void setPacket(Object o);
	
	public abstract void setErrorMessage(String errorMessage);
	
	public abstract int getModuleTcpPort();
}
