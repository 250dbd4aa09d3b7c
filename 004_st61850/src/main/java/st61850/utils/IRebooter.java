package st61850.utils;

/**
 * Results of reboot: zero or above means no failure, negative values mark a failure.
 */
public interface IRebooter {

	public static final int REBOOT_SUCCESS = 0;
	
	public static final int REBOOT_SKIPPED = 1;
	
	public static final int REBOOT_FAILED = -1;
	
	public static final int REBOOT_RECONNECT_FAILED = -2;
	
	/**
	 * Reboots the module, writing the configuration to flash when asked; returns one of the
	 * constants above. A rebooter that reboots another way keeps this default.
	 */
	default int reboot(boolean writeToMemory) {
		return REBOOT_SKIPPED;
	}
	
}
