/*
 * Mutable holder for one STTestStatusEnum, starting at STATUS_WAIT.
 */
package st.tests;

public class STTestStatus {
	private STTestStatusEnum status=STTestStatusEnum.STATUS_WAIT;
	
	public STTestStatusEnum getStatus() {
		return status;
	}

	/**
	 * Reports whether the value differed; a null argument throws.
	 */
	public boolean setStatus(STTestStatusEnum status){
		boolean changed = !status.equals(this.status);
		this.status = status;
		return changed;
	}
}
