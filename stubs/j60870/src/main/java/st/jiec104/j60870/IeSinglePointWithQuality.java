// Stand-in for st.jiec104.j60870.IeSinglePointWithQuality (company fork of j60870): wraps upstream
// org.openmuc.j60870.ie.IeSinglePointWithQuality.
package st.jiec104.j60870;

public class IeSinglePointWithQuality extends InformationElement {

	private final org.openmuc.j60870.ie.IeSinglePointWithQuality point;

	IeSinglePointWithQuality(org.openmuc.j60870.ie.IeSinglePointWithQuality point) {
		this.point = point;
	}

	public boolean isOn() {
		return point.isOn();
	}

	public boolean isInvalid() {
		return point.isInvalid();
	}

	public boolean isBlocked() {
		return point.isBlocked();
	}
}
