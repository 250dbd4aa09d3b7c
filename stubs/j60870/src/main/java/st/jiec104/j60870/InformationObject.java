// Stand-in for st.jiec104.j60870.InformationObject (company fork of j60870): wraps upstream
// org.openmuc.j60870.ie.InformationObject.
package st.jiec104.j60870;

public class InformationObject {

	private final org.openmuc.j60870.ie.InformationObject object;

	InformationObject(org.openmuc.j60870.ie.InformationObject object) {
		this.object = object;
	}

	public InformationElement[][] getInformationElements() {
		org.openmuc.j60870.ie.InformationElement[][] elements = object.getInformationElements();
		if (elements == null)
			return null;
		InformationElement[][] result = new InformationElement[elements.length][];
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null) {
				result[i] = new InformationElement[elements[i].length];
				for (int j = 0; j < elements[i].length; j++)
					result[i][j] = InformationElement.of(elements[i][j]);
			}
		}
		return result;
	}
}
