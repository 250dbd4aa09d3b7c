// Stands in for iec61850.Gse of the company's OpenIEC61850 fork: the Communication/.../GSE address
// of a GOOSE control block, read from the SCL file (upstream parses no GSE).
package iec61850;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Gse {

	private int appid;
	private int vlanId;
	private int vlanPriority;
	private int[] mac = new int[6];
	private int minTime;
	private int maxTime;

	/**
	 * gse is a GSE element: Address/P of type MAC-Address ("01-0C-CD-01-00-01"), APPID and VLAN-ID
	 * (hex), VLAN-PRIORITY, then MinTime and MaxTime; a missing entry stays 0.
	 */
	Gse(Element gse) {
		NodeList ps = gse.getElementsByTagName("P");
		for (int i = 0; i < ps.getLength(); i++) {
			Element p = (Element) ps.item(i);
			String v = p.getTextContent().trim();
			switch (p.getAttribute("type")) {
			case "MAC-Address":
				String[] octets = v.split("-");
				mac = new int[octets.length];
				for (int j = 0; j < octets.length; j++) {
					mac[j] = Integer.parseInt(octets[j], 16);
				}
				break;
			case "APPID":
				appid = Integer.parseInt(v, 16);
				break;
			case "VLAN-ID":
				vlanId = Integer.parseInt(v, 16);
				break;
			case "VLAN-PRIORITY":
				vlanPriority = Integer.parseInt(v);
				break;
			}
		}
		minTime = time(gse, "MinTime");
		maxTime = time(gse, "MaxTime");
	}

	private static int time(Element gse, String tag) {
		Node n = gse.getElementsByTagName(tag).item(0);
		return n == null ? 0 : Integer.parseInt(n.getTextContent().trim());
	}

	public int getAppid() {
		return appid;
	}

	public int getVlanId() {
		return vlanId;
	}

	public int getVlanPriority() {
		return vlanPriority;
	}

	public int[] getMac() {
		return mac;
	}

	public String getMacString() {
		StringBuilder sb = new StringBuilder();
		for (int o : mac) {
			if (sb.length() > 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", o));
		}
		return sb.toString();
	}

	public int getMinTime() {
		return minTime;
	}

	public int getMaxTime() {
		return maxTime;
	}
}
