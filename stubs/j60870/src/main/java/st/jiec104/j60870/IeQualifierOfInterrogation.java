// Stand-in for st.jiec104.j60870.IeQualifierOfInterrogation (company fork of j60870): wraps upstream
// org.openmuc.j60870.ie.IeQualifierOfInterrogation.
package st.jiec104.j60870;

public class IeQualifierOfInterrogation {

	private final org.openmuc.j60870.ie.IeQualifierOfInterrogation qualifier;

	public IeQualifierOfInterrogation(int value) {
		qualifier = new org.openmuc.j60870.ie.IeQualifierOfInterrogation(value);
	}

	org.openmuc.j60870.ie.IeQualifierOfInterrogation upstream() {
		return qualifier;
	}
}
