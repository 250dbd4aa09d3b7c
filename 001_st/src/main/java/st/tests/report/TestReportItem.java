package st.tests.report;

import st.utils.common.TimeUtils;

/**
 * One line of a test report: the time since the run started, the message and whether it passed.
 */
public class TestReportItem
{
	/**
	 * Report item type of a progress line, which replaces the previous line.
	 */
	private static final int	TYPE_PROGRESS	= 8;
	
	/**
	 * The time is taken when the item is built, so the elapsed time shown runs up to creation, not
	 * up to display.
	 */
	private final long			time			= System.currentTimeMillis();
	private final long			startTime;
	private final int			type;
	private final String		message;
	private final boolean		success;
	private final int			hws;
	
	public TestReportItem(long startTime, int type, String message, boolean success, int hws)
	{
		this.startTime = startTime;
		this.type = type;
		this.message = message;
		this.success = success;
		this.hws = hws;
	}
	
	public boolean isProgress()
	{
		return type == TYPE_PROGRESS;
	}
	
	@Override
	public String toString()
	{
		// hws -1 means there is no code; otherwise it prints in hex, so 255 gives " (hws 0xff)".
		return "[" + TimeUtils.cvtMsecToHHMMSS(time - startTime) + "] " + (success ? "" : "ОШИБКА: ") + message
				+ (hws != -1 ? " (hws 0x" + Integer.toHexString(hws) + ")" : "");
	}
}
