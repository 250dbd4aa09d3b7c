/*
 * Builds the memory state dialog for a device reached through an IEC61850Tcp connection. The
 * Processor61850 handed to the base dialog sends its dialog and reboot calls to the connector, and
 * errors go to ST61850Utils.displayError.
 */
package st61850.explorer;

import java.awt.Window;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import st61850.gui.MemoryStateDialog;
import st61850.protocol.Arguments;
import st61850.protocol.Processor61850;
import st61850.protocol.data.MemoryStateResult;
import st61850.protocol.data.STConfigIEC61850;
import st61850.utils.Device61850;
import st61850.utils.ST61850Utils;

/**
 * Memory state dialog of the explorer: its requests go over the explorer's TCP connection.
 */
@SuppressWarnings("serial")
public class IEC61850MemoryStateDialog extends MemoryStateDialog {

	public IEC61850MemoryStateDialog(IEC61850Tcp connector, MemoryStateResult msResult, ImageIcon icon) {
		// The processor is built with null first and the connector's address and port. The read
		// and write flags are ignored and only the arguments go to the connector.
		super(null, msResult, new Processor61850(null, connector.getAddress(), connector.getPort()) {
			@Override
			public STConfigIEC61850 dialog(boolean read, boolean write, Arguments arg) {
				return connector.dialog(arg);
			}

			@Override
			public int reboot(Window wndn) {
				// The window argument is unused. The connector's reboot(true) result is returned
				// as is.
				return connector.reboot(true);
			}
		}, icon);
	}

	@Override
	public void displayError(Logger log, Device61850 d, Exception ex) {
		// Only the log and the exception are used; the device argument is dropped.
		ST61850Utils.displayError(log, ex);
	}
}
