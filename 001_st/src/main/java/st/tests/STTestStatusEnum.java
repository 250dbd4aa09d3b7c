/*
 * Five test states, each bound to an icon that is loaded and scaled once when the enum class
 * initializes, so every caller gets the same icon instance for a given state.
 */
package st.tests;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import st.utils.STModelUtils;

public enum STTestStatusEnum {
	STATUS_DISABLE(STModelUtils.getScaledIcon(STModelUtils.getIcon("gray-ball.png"),32)),
	STATUS_RUNNING(STModelUtils.getScaledIcon(STModelUtils.getIcon("Time.png"),32)),
	STATUS_DONE(STModelUtils.getScaledIcon(STModelUtils.getIcon("green-ball.png"),32)),
	STATUS_WAIT(STModelUtils.getScaledIcon(STModelUtils.getIcon("blue-ball.png"),32)),
	STATUS_FAILED(STModelUtils.getScaledIcon(STModelUtils.getIcon("red-ball.png"),32));

	private final ImageIcon icon; 
	
	private STTestStatusEnum(ImageIcon icon){
		this.icon=icon;
	}
	
	/**
	 * Exposed only through the Icon interface.
	 */
	public Icon getIcon() {
		return icon;
	}

}
