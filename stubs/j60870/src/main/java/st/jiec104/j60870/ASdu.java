// Stand-in for st.jiec104.j60870.ASdu (company fork of j60870): wraps upstream org.openmuc.j60870.ASdu.
package st.jiec104.j60870;

public class ASdu {

	private final org.openmuc.j60870.ASdu aSdu;

	ASdu(org.openmuc.j60870.ASdu aSdu) {
		this.aSdu = aSdu;
	}

	/**
	 * null for a type the fork's TypeId here does not name.
	 */
	public TypeId getTypeIdentification() {
		return TypeId.of(aSdu.getTypeIdentification());
	}

	public int getCommonAddress() {
		return aSdu.getCommonAddress();
	}

	/**
	 * The bytes after the common address.
	 */
	public byte[] getPrivateInformation() {
		return aSdu.getPrivateInformation();
	}

	public InformationObject[] getInformationObjects() {
		org.openmuc.j60870.ie.InformationObject[] objects = aSdu.getInformationObjects();
		if (objects == null)
			return null;
		InformationObject[] result = new InformationObject[objects.length];
		for (int i = 0; i < objects.length; i++)
			result[i] = new InformationObject(objects[i]);
		return result;
	}
}
