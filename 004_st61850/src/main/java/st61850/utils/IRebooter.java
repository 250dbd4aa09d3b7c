package st61850.utils;

public interface IRebooter {

	public static final int REBOOT_SUCCESS = 0;
	
	public static final int REBOOT_SKIPPED = 1;
	
	public static final int REBOOT_FAILED = -1;
	
	public static final int REBOOT_RECONNECT_FAILED = -2;
	
}
