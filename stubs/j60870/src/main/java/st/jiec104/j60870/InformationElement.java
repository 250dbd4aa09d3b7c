// Stand-in for st.jiec104.j60870.InformationElement (company fork of j60870): an element of an upstream
// org.openmuc.j60870.ie.InformationObject; only single points are told apart.
package st.jiec104.j60870;

public class InformationElement {

	InformationElement() {
	}

	static InformationElement of(org.openmuc.j60870.ie.InformationElement element) {
		if (element instanceof org.openmuc.j60870.ie.IeSinglePointWithQuality)
			return new IeSinglePointWithQuality((org.openmuc.j60870.ie.IeSinglePointWithQuality) element);
		return new InformationElement();
	}
}
