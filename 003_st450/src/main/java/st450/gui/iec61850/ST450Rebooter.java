/*
 * Shows an undecorated modal dialog with a spinner while a background worker sends a reset command
 * to the module, then polls it until it answers again. reboot() stores the processor, device and
 * password in fields that the worker reads, and starts the worker. It then blocks in
 * setVisible(true) until a state listener hides the dialog when the worker is DONE. The result
 * comes back through the shared rebooted field rather than through the worker's get(). It is -1
 * when the reset exchange fails, -2 when the module gave no reply after reconnecting, and 0 once
 * it replied.
 */
package st450.gui.iec61850;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import st.office.gui.OfficeCircleProgress;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;
import st.utils.protocol.STNotRespondedException;

import st450.module.ST450Module;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Protocol;
import st450.utils.Common;

import st61850.utils.IRebooter;

public class ST450Rebooter extends JDialog implements IRebooter {

	private static final Logger logger = Logger.getLogger(ST450Rebooter.class);

	/**
	 * A new worker is created for each reboot() call and cleared to null after the dialog closes.
	 */
	private Loader loader = null;

	private final JLabel lbFound = new JLabel("Перезагрузка контроллера, пожалуйста, подождите....");
	private final OfficeCircleProgress pbProgress = new OfficeCircleProgress();

	private static final Font BOLD = new Font("Tahoma", Font.BOLD, 12);

	/**
	 * device, proc and password are set by reboot() before the worker starts, and doInBackground
	 * reads them.
	 */
	private ST450Module device;
	private ST450Processor proc;

	/**
	 * Written on the worker thread and read by reboot() only after the modal dialog has been
	 * hidden.
	 */
	private int rebooted;
	private int password;

	/**
	 * With no processor set, this only shows the dialog, and setVisible blocks because the dialog
	 * is modal.
	 */
	public static void main(String... args) {
		new ST450Rebooter().setVisible(true);
	}

	public ST450Rebooter() {
		super();
		initialize();

		OfficeUtils.center(this);
	}

	private void initialize() {

		// Being modal makes setVisible(true) in reboot() block the caller until the worker's DONE
		// state hides the dialog.
		setUndecorated(true);
		setModal(true);

		OfficePanel p = new OfficePanel(new BorderLayout(18, 18));
		p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), new EmptyBorder(18, 18, 18, 18)));

		lbFound.setFont(BOLD);
		Dimension d = lbFound.getPreferredSize();
		d.width *= 2;

		p.add(lbFound, BorderLayout.CENTER);
		p.add(pbProgress, BorderLayout.WEST);
		pbProgress.setPreferredSize(new Dimension(64, 64));

		setContentPane(p);
		pack();
	}

	/***************************************************************************
	 * Subroutines
	 **************************************************************************/
	public int reboot(ST450Processor proc, int password) {

		// Preset to failure so that a run which never gets past the reset exchange reports -1.
		rebooted = -1;

		device = proc.getDevice();
		this.password = password;
		this.proc = proc;
		// A SwingWorker can be executed only once, so each call needs a fresh Loader.
		loader = new Loader();

		// wait for SwingWorker thread completed...
		PropertyChangeListener pcl = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent pevent) {
				// State changes are delivered on the event thread, so hiding the dialog here lets
				// the blocked setVisible(true) return.
				if ("state".equals(pevent.getPropertyName())) {
					// пока не сдвинется к терминальному стейту DONE
					if (SwingWorker.StateValue.DONE == pevent.getNewValue()) {
						// setVisible(true) прервётся и вернётся управление в
						// setVisible(true)
						setVisible(false);
					}
				}
			}
		};
		loader.addPropertyChangeListener(pcl);

		// The worker must be started before setVisible(true), because that call does not return
		// until the worker finishes.
		loader.execute();

		setVisible(true);

		// In the normal path the worker is already DONE here, so removing the listener only
		// detaches it.
		loader.removePropertyChangeListener(pcl);
		loader.cancel(true);
		loader = null;

		// GC
		System.gc();

		logger.info("Rebooter returned " + rebooted);

		return rebooted;
	}

	/***************************************************************************
	 * Loader
	 **************************************************************************/
	class Loader extends SwingWorker<Integer, Object> {

		@Override
		protected Integer doInBackground() throws Exception {

			rebooted = -1;

			// Reset packet built with the password and the RESET_NET argument; it is sent once on
			// its own connection.
			ByteBuffer data = ST450Protocol.createGetPacket(ST450OpCodes.CMD_RESET, device, null, password, ST450Protocol.RESET_NET);
			try {
				// If any of open, dialog or close throws, the outer catch runs and rebooted stays
				// -1.
				proc.open();
				proc.dialog(data);
				proc.close();

				logger.info("Module responded for reboot command!");
				// время необходимое для выключения питания
				STUtilities.sleep(2000);

				logger.info("Reconnecting...");
				// предварительное значение
				rebooted = -2;

				try {
					proc.open();

					// A 30-second deadline with a 250 ms pause per attempt allows at most about
					// 120 passport requests.
					long tm = System.currentTimeMillis() + 30000;
					logger.info("Wait for first responce " + (tm - System.currentTimeMillis()) / 1000 + " secs");
					// отправляем запросы пока не получим пакет
					while (tm > System.currentTimeMillis()) {
						try {
							data = ST450Protocol.createGetPacket(ST450OpCodes.CMD_GET_PASSPORT, device, 0);
							// Any non-null reply is taken as proof that the module has restarted.
							if (proc.dialog(data) != null) {
								logger.info("Module responded for request!");
								// модуль перезагрузился
								rebooted = 0;
								break;
							}
						} catch (IOException | IllegalArgumentException | STNotRespondedException e2) {
							logger.warn(e2);
						}
						STUtilities.sleep(250);
					}
				} catch (SocketException | UnknownHostException eo) {
					logger.warn(eo);
				}
			} catch (Exception e) {
				Common.displayError(logger, device, e);
				device.setPacket(null);
			}
			// Runs after both the success and the failure paths.
			proc.close();

			setProgress(100);

			// reboot() ignores this return value and reads the rebooted field instead.
			return rebooted;
		}
	};

}
