// Stand-in for st.jiec104.j60870.CauseOfTransmission (company fork of j60870): the causes the project
// names, handed on to upstream org.openmuc.j60870.CauseOfTransmission by name.
package st.jiec104.j60870;

public enum CauseOfTransmission {
	ACTIVATION, DEACTIVATION, REQUEST;

	org.openmuc.j60870.CauseOfTransmission upstream() {
		return org.openmuc.j60870.CauseOfTransmission.valueOf(name());
	}
}
