/*
 * Shows a modal, undecorated dialog with a circular progress indicator and a message, and blocks
 * the caller for a given time. sleep starts a background worker that counts the shared timeout
 * field down, and a listener hides the dialog when the worker reaches DONE. Because the dialog is
 * modal, setVisible(true) returns only after that hide. The listener is then detached and the
 * worker cancelled.
 */
package st61850.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficeCircleProgress;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;

public class WaiterDialog extends JDialog {

	private Waiter waiter = null;
	private final JLabel lbFound = new JLabel("<html>Производиться перезапись flash памяти.<br>Пожалуйста, подождите....");
	private final OfficeCircleProgress pbProgress = new OfficeCircleProgress();
	private long timeout;
	
	public WaiterDialog(String message){
		initialize(message);
		OfficeUtils.center(this);
	}
	
	private void initialize(String message) {
		setUndecorated(true);
		setModal(true);
		OfficePanel p = new OfficePanel(new BorderLayout(18, 18));
		p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), new EmptyBorder(18, 18, 18, 18)));
		lbFound.setText(message);
		Dimension d = lbFound.getPreferredSize();
		d.width *= 2;
		p.add(lbFound, BorderLayout.CENTER);
		p.add(pbProgress, BorderLayout.WEST);
		pbProgress.setPreferredSize(new Dimension(64, 64)); 
		setContentPane(p);
		pack();
	}
	
	/**
	 * Blocks for about tm milliseconds in 100 ms steps; e.g. 250 counts down 250, 150, 50, -50, so
	 * there are three sleeps. With zero or a negative value the loop is skipped and the dialog
	 * closes as soon as the worker completes.
	 */
	public void sleep(long tm) {
		timeout = tm;
		waiter = new Waiter();
		
		class SwingWorkerCompletionWaiter implements PropertyChangeListener {
			@Override
			public void propertyChange(PropertyChangeEvent pevent) {
				if ("state".equals(pevent.getPropertyName()) && SwingWorker.StateValue.DONE == pevent.getNewValue()) {
					setVisible(false);
				}
			}
		}
		
		SwingWorkerCompletionWaiter sw;
		waiter.addPropertyChangeListener(sw = new SwingWorkerCompletionWaiter());
		waiter.execute();
		// The modal show blocks here until the listener hides the dialog on DONE.
		setVisible(true);
		waiter.removePropertyChangeListener(sw);
		waiter.cancel(true);
		waiter = null;
	}

	/**
	 * Decrements the outer timeout field by 100 after each sleep and reports 100% progress once it
	 * reaches zero or below.
	 */
	class Waiter extends SwingWorker<Integer, Object> {
		@Override
		protected Integer doInBackground() throws Exception {
			int sleepInterval = 100;
			while (timeout > 0){
				STUtilities.sleep(sleepInterval);
				timeout-=sleepInterval;
			}
			setProgress(100);
			return 1;
		}
	}
}
