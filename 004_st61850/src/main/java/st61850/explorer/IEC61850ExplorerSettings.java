package st61850.explorer;

import java.io.IOException;
import java.util.Vector;

import st.utils.common.IoUtils;

/**
 * Explorer settings kept in explorer.xml: the TCP port, the last visited address and the list of
 * known addresses. The list is the one the IP combo box shows, so addresses added there are saved
 * too.
 */
public class IEC61850ExplorerSettings {

	/**
	 * 5001 is kept when the file gives no port.
	 */
	private int port = 5001;
	private String lastVisitedAddress;
	private final Vector<String> addresses = new Vector<>();

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getLastVisitedAddress() {
		return lastVisitedAddress;
	}

	public void setLastVisitedAddress(String address) {
		this.lastVisitedAddress = address;
	}

	public Vector<String> getAddresses() {
		return addresses;
	}

	/**
	 * null and known addresses are ignored.
	 */
	public void addAddress(String address) {
		// Duplicates and null are dropped, so each address is saved once, in the order first
		// added.
		if (address != null && !addresses.contains(address)) {
			addresses.addElement(address);
		}
	}

	/**
	 * Writes what SettingsHandler reads: explorer port and address, one device element per address.
	 */
	public void save(String fileName) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<explorer port=\"" + port + "\"");
		// The address attribute is left out when no address was visited.
		if (lastVisitedAddress != null) {
			sb.append(" address=\"").append(lastVisitedAddress).append("\"");
		}
		sb.append(">\n");
		// One device element per address, in list order.
		for (String a : addresses) {
			sb.append("\t<device address=\"").append(a).append("\"/>\n");
		}
		sb.append("</explorer>\n");
		IoUtils.writeFile(fileName, sb.toString());
	}
}
