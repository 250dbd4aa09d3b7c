/*
 * Holds a logical node type, identified by "ST_" plus its class, with the data object types it
 * contains, and writes its opening LNodeType tag, either alone or followed by one line per data
 * object.
 */
package st61850.icd;

import java.util.Vector;

public class LnNodeType {

	public static final String DELIMITER = "_";
	public static final String ST_PREFIX = "ST_";

	private String id;
	private String lnClass;
	private Vector<DoType> doTypes;

	/**
	 * For lnClass "XCBR" the id is "ST_XCBR".
	 */
	public LnNodeType(String lnClass) {
		this.id = ST_PREFIX + lnClass;
		this.lnClass = lnClass;
	}

	/**
	 * Returns the internal vector itself, which is null until the first addDoType.
	 */
	public Vector<DoType> getDoTypes() {
		return doTypes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<LNodeType id=\"").append(getId()).append("\" lnClass=\"").append(getLnClass()).append("\">");
		if (doTypes != null) {
			for (DoType d : doTypes) {
				sb.append("\n\t").append(d);
			}
		}
		return sb.toString();
	}

	public String toXmlString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<LNodeType id=\"").append(getId()).append("\" lnClass=\"").append(getLnClass()).append("\">");
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public String getLnClass() {
		return lnClass;
	}

	public void addDoType(DoType doType) {
		if (doTypes == null) {
			doTypes = new Vector<>();
		}
		// DoType does not override equals, so only the very same instance is skipped.
		if (!doTypes.contains(doType)) {
			doTypes.addElement(doType);
		}
	}

	public DoType getDoTypeAt(int index) {
		if (doTypes != null && index < doTypes.size() && index >= 0) {
			return doTypes.elementAt(index);
		}
		return null;
	}

}
