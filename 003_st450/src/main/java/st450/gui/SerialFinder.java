/*
 * Scans a range of IEC addresses on a serial line for controllers while a dialog shows progress.
 * find starts a SwingWorker that sets the module's address to each value from start to stop, sends
 * a passport request and keeps every packet that comes back. A property listener hides and
 * disposes the dialog once the worker reaches DONE, and closing the window cancels the worker.
 * find reads the results after setVisible returns, so it depends on that call blocking until the
 * dialog is hidden.
 */
package st450.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import jssc.SerialPortException;

import org.apache.log4j.Logger;

import st.office.gui.OfficeDialog;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.PacketErrorException;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450Protocol;
import st450.utils.Common;

public class SerialFinder extends OfficeDialog {

	private static final ImageIcon ICON32 = Common.getIcon("32/Google-Custom-Search.png");

	private static final Logger logger = Logger.getLogger(SerialFinder.class);

	private Finder finder = null;
	private final JLabel lbFound = new JLabel("Идет поиск контроллеров, пожалуйста, подождите....");
	private final JLabel lbProgress = new JLabel("...");
	private final JLabel lbProgress2 = new JLabel("...");
	private static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 12);
	/**
	 * Filled by the worker and returned by find as the same Vector instance.
	 */
	private final Vector<ST450Packet> packets = new Vector<>();
	private final ST450Module module;
	private final int startAddress;
	private final int stopAddress;
	/**
	 * When true, the scan stops at the first address that answers.
	 */
	private final boolean first;

	public SerialFinder(final ST450Module module, final int[] addresses, final boolean first) {
		super("Поиск контроллеров на линии...", ICON32, true);
		this.module = module;
		// Only the first two elements are read, as inclusive bounds: {1, 3} polls addresses 1, 2
		// and 3.
		startAddress = addresses[0];
		stopAddress = addresses[1];
		this.first = first;
		initialize();
		OfficeUtils.center(this);
	}

	private void initialize() {
		final OfficePanel p = new OfficePanel(new GridLayout(3, 1, 4, 4));
		p.setBorder(new EmptyBorder(12, 4, 4, 4));
		lbFound.setFont(BOLD_FONT);
		Dimension d = lbFound.getPreferredSize();
		d.width *= 2;
		p.add(lbFound);
		p.add(lbProgress);
		p.add(lbProgress2);
		setContentPane(p);
		pack();
	}

	public Vector<ST450Packet> find() {
		finder = new Finder();
		// Add cancel listener
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				cancel();
			}

			@Override
			public void windowClosed(final WindowEvent e) {
				cancel();
			}

			private void cancel() {
				logger.warn("Module finder canceled.");
				try {
					// cancel(true) also interrupts the worker, and any failure to cancel is
					// ignored.
					finder.cancel(true);
				} catch (Exception ex) {
				}
			}
		});
		// Wait for completion
		class SwingWorkerCompletionWaiter implements PropertyChangeListener {

			private final JDialog dialog;

			public SwingWorkerCompletionWaiter(final JDialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void propertyChange(final PropertyChangeEvent pevent) {
				// DONE is reached on normal completion, on an exception or on cancellation, and
				// hiding the dialog then lets setVisible in find return.
				if ("state".equals(pevent.getPropertyName()) && SwingWorker.StateValue.DONE == pevent.getNewValue()) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
		}
		SwingWorkerCompletionWaiter waiter;
		finder.addPropertyChangeListener(waiter = new SwingWorkerCompletionWaiter(this));
		// Start
		finder.execute();
		// Dialog
		setVisible(true);
		// Runs only once the dialog has been hidden; the listener is detached and the worker
		// reference dropped before the results are handed back.
		finder.removePropertyChangeListener(waiter);
		finder = null;
		return packets;
	}

	class Finder extends SwingWorker<Vector<ST450Packet>, Object> {

		@Override
		protected Vector<ST450Packet> doInBackground() throws Exception {
			lbProgress2.setText("Обнаружено " + packets.size() + " контроллеров");
			for (int i = startAddress; i <= stopAddress; ++i) {
				// The remaining count excludes the current address: for start 1 and stop 3,
				// address 1 shows 2 left.
				lbProgress.setText("Опрос адреса " + i + ", осталось " + (stopAddress - i));
				// Cancellation is checked once per address; after it, the loop still runs to the
				// end but sends nothing.
				if (!isCancelled()) {
					// Any of the caught failures for an address counts as no controller there, and
					// the scan moves on to the next one.
					try {
						// Changes the module's address in place, so after the scan it holds the
						// last address polled.
						module.setIecAddress(i);
						final ByteBuffer buffer = ST450Protocol.createGetPacketIec(ST450OpCodes.CMD_GET_PASSPORT, module, null, 1);
						final ST450Packet packet = ST450Protocol.dialog(module, buffer);
						if (packet != null) {
							// Found
							packets.addElement(packet);
							lbProgress2.setText("Обнаружено " + packets.size() + " контроллеров");
							if (first) {
								break;
							}
						}
					} catch (IllegalArgumentException | IOException | PacketErrorException | SerialPortException | STPacketFormatException ex) {
						// Not found
					}
				}
			}
			return packets;
		}

	}
}
