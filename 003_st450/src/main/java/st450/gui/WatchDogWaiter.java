/*
 * Shows a modal, undecorated "waiting for controller reboot" dialog with an elapsed-time label
 * while a background SwingWorker sends a watchdog command and judges whether the controller
 * restarted. Both public entry points pass a worker to the private watchdog method. That method
 * attaches a listener, starts the worker and blocks in setVisible. When the worker finishes, the
 * listener stores its result in returnCode and disposes the dialog, and the method then returns
 * that code. The IEC 104 worker waits for connection events or a watchdog-test reply. The direct
 * worker judges from the result of a single protocol exchange.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import jssc.SerialPortException;

import st.jiec104.j60870.ASdu;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;
import st.utils.common.TimeUtils;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STPacketFormatException;

import st450.iec104.IEC104Client;
import st450.iec104.IEC104ClientListener;
import st450.module.ST450Module;
import st450.protocol.PacketErrorException;
import st450.protocol.ST450Error;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450Protocol;

//-----------------------------------------------------------------------------
public class WatchDogWaiter extends JDialog implements ActionListener
//-----------------------------------------------------------------------------
{
	/**
	 * The only positive code is success; each negative code names a kind of failure.
	 */
	public static final int WATCHDOG_FAILED = -1;
	public static final int WATCHDOG_DONE = 1;
	public static final int WATCHDOG_COMMAND_FAILED = -2;
	public static final int WATCHDOG_PASSWORD_FAILED = -3;
	private final JLabel label=new JLabel("00:00:00");
	private final JProgressBar pbar=new JProgressBar();
	/**
	 * Fires every 1000 ms on the event thread and calls actionPerformed; it is started in the
	 * constructor.
	 */
	private final Timer timer=new Timer(1000, this);
	/**
	 * The construction time, so the displayed elapsed time counts from when the dialog was
	 * created.
	 */
	private final long time=System.currentTimeMillis();
	//----------------------------------------------------------------------------
	public WatchDogWaiter(@SuppressWarnings("CanBeFinal") JFrame parent)
	//----------------------------------------------------------------------------
	{
		setUndecorated(true);
		setModal(true);
		createComponents();
		OfficeUtils.center(this);
		timer.start();
	}
	//----------------------------------------------------------------------------
	private void createComponents()
	//----------------------------------------------------------------------------
	{
		OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
		cont.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(12, 12, 12, 12)));
		cont.add(new JLabel("Ожидание перезагрузки контроллера, пожалуйста подождите..."), BorderLayout.NORTH);
		cont.add(label, BorderLayout.CENTER);
		cont.add(pbar, BorderLayout.SOUTH);
		pbar.setIndeterminate(true);
		setContentPane(cont);
		pack();
		setResizable(false);
	}
	//----------------------------------------------------------------------------
	public void setText(String text)
	//----------------------------------------------------------------------------
	{
		label.setText(text);
	}
	//----------------------------------------------------------------------------
	public static void main(String... args)
	//----------------------------------------------------------------------------
	{
		new WatchDogWaiter(null).setVisible(true);
	}
	//----------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e)
	//----------------------------------------------------------------------------
	{
		// Shows the milliseconds elapsed since construction; for example, after 65000 ms the label
		// shows timer2min(65000).
		setText(TimeUtils.timer2min(System.currentTimeMillis()-time));
	}
	//----------------------------------------------------------------------------
	private Integer returnCode=null;
	//----------------------------------------------------------------------------
	public int watchdogIec(ST450Module module,IEC104Client client,ByteBuffer buffer)
	//----------------------------------------------------------------------------
	{
		return watchdog(new WaiterIec(module,client, buffer));
	}
	//----------------------------------------------------------------------------
	public int watchdog(ST450Module module,ByteBuffer buffer)
	//----------------------------------------------------------------------------
	{
		return watchdog(new Waiter(module,buffer));
	}
	//----------------------------------------------------------------------------
	private int watchdog(SwingWorker waiter)
	//----------------------------------------------------------------------------
	{
		class SwingWorkerCompletionWaiter implements PropertyChangeListener {

			private final JDialog dialog;

			public SwingWorkerCompletionWaiter(JDialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void propertyChange(PropertyChangeEvent pevent) {
				// Other property changes, such as progress, are ignored; only the transition to
				// DONE ends the wait.
				if ("state".equals(pevent.getPropertyName())
						&& SwingWorker.StateValue.DONE == pevent.getNewValue()) {
					try{
						// get does not block here because the worker is already DONE. An exception
						// thrown from doInBackground arrives as an ExecutionException and becomes
						// WATCHDOG_FAILED.
						returnCode=(Integer)((SwingWorker)pevent.getSource()).get();
					}catch (InterruptedException | ExecutionException ex) {
						ex.printStackTrace();
						returnCode=WATCHDOG_FAILED;
					}
					// Hiding the modal dialog is what releases the blocked setVisible(true) call
					// below.
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
		}
		SwingWorkerCompletionWaiter sw;
		// The listener is registered before execute so that the DONE transition cannot fire
		// unobserved.
		waiter.addPropertyChangeListener(sw=new SwingWorkerCompletionWaiter(this));
		waiter.execute();
		setVisible(true); // this will block
		waiter.removePropertyChangeListener(sw); // to avoid the potential memory leak
		// Auto-unboxing relies on the listener having set returnCode before the dialog was closed.
		return returnCode;
	}
	//----------------------------------------------------------------------------
	@SuppressWarnings("FieldMayBeFinal")
	class WaiterIec extends SwingWorker <Integer,Object> implements IEC104ClientListener
	//----------------------------------------------------------------------------
	{
		private final IEC104Client client;
		private final ByteBuffer buffer;
		private final ST450Module module;
		/**
		 * Written by the client listener callbacks and read by the polling loop on the worker
		 * thread; volatile makes each write visible to the loop.
		 */
		private volatile boolean done;
		private volatile boolean failed;
		//----------------------------------------------------------------------------
		private WaiterIec(ST450Module module,IEC104Client client,ByteBuffer buffer)
		//----------------------------------------------------------------------------
		{
			this.client=client;
				this.buffer=buffer;
				this.module=module;
			}
		//----------------------------------------------------------------------------
		@Override
		protected Integer doInBackground() throws Exception
		//----------------------------------------------------------------------------
		{
			Integer code;
			failed=false;
			done=false;
			try{
				// The listener is added before sending, so a quick reply or disconnect is not
				// missed.
				client.addIEC104ClientListener(this);
				client.sendPacket(buffer);
				STUtilities.sleep(500);
				// After the initial 500 ms pause, the deadline is now plus the client's
				// no-acknowledgement limit, polled every 200 ms. For example, with a 15000 ms
				// limit the loop runs at most about 75 times, or about 15.5 s in total.
				long waittime=System.currentTimeMillis()+client.getMaxTimeNoAckReceived();
				while(!done&&waittime>System.currentTimeMillis()){
					STUtilities.sleep(200);
				}
				// No event before the deadline counts as a failure.
				if(!done){
					code=WATCHDOG_FAILED;
				} else {
					// done with failed false comes from a closed or terminated connection, meaning
					// the controller went away. done with failed true comes from a watchdog-test
					// reply, meaning it is still answering.
					code=failed?WATCHDOG_FAILED:WATCHDOG_DONE;
				}
			}catch (IOException e){
				// IOException covers the send failing; the listener is still removed below because
				// the catch falls through.
				code=WATCHDOG_COMMAND_FAILED;
			}
			client.removeIEC104ClientListener(this);
			return code;
		}
		//----------------------------------------------------------------------------
		//----------------------------------------------------------------------------
		@Override
		public void iec104ConnectionClosed(IEC104Client source, IOException exception)
			//----------------------------------------------------------------------------
		{
			// A closed connection is taken as the reboot the watchdog should cause; the exception
			// argument is ignored.
			failed=false;
			done=true;
		}
		//----------------------------------------------------------------------------
		@Override
		public void iec104ConnectionEstablished(IEC104Client source)
			//----------------------------------------------------------------------------
		{
		}
		//----------------------------------------------------------------------------
		@Override
		public void iec104AsduReceived139(IEC104Client source, ASdu asdu)
		//------------------
		{
			try{
				byte[] ar;
				// The first three bytes of the private information are skipped; for example, a
				// 10-byte array gives a 7-byte buffer holding bytes 3 to 9. Arrays of three bytes
				// or fewer are ignored.
				if((ar=asdu.getPrivateInformation())!=null&&ar.length>3){
					final ByteBuffer data;
					data = ByteBuffer.allocate(ar.length-3);
					data.put(ar,3,ar.length-3);
					// Byte order is set after the put, which is fine because it only affects
					// multi-byte reads.
					data.order(ByteOrder.LITTLE_ENDIAN);
					ST450Packet packet= new ST450Packet(data,source.getRemoteHost(),module);
					// Any other opcode leaves done unchanged, so the loop keeps waiting.
					if(packet.getOpcode()==ST450OpCodes.CMD_WATCHDOG_TEST){
						failed=true;
						done=true;
					}
				}
			}catch (STCommandErrorException | STPacketFormatException ex){
				// A packet that cannot be parsed is logged and does not change the flags, so it
				// neither ends nor fails the wait.
				System.err.println("bad packet received: "+ex);
			}
		}
		//----------------------------------------------------------------------------
		@Override
		public void iec104ClientTerminated(IEC104Client source)
			//----------------------------------------------------------------------------
		{
			// Termination is treated like a closed connection, meaning the watchdog worked.
			failed=false;
			done=true;
			System.out.println("Соединение разорвано, watchdog сработал (terminated)");
		}
	}
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	class Waiter extends SwingWorker <Integer,Object>
	//----------------------------------------------------------------------------
	{
		private final ByteBuffer buffer;
		private final ST450Module module;
		//----------------------------------------------------------------------------
		private Waiter(ST450Module module,ByteBuffer buffer)
		//----------------------------------------------------------------------------
		{
			this.buffer=buffer;
			this.module=module;
		}
		//----------------------------------------------------------------------------
		@Override
		protected Integer doInBackground() throws Exception
		//----------------------------------------------------------------------------
		{
			Integer code;
			try{
				// Sends the buffer and reads the reply; the outcome is judged from the returned
				// packet or the exception thrown.
				ST450Packet p=ST450Protocol.dialog(module,buffer);
				// A reply to the watchdog test (the controller did not restart) or with an error header
				// fails; no reply at all counts as done.
				code=(p!=null&&(p.getHeader().hasError()||p.getOpcode()==ST450OpCodes.CMD_WATCHDOG_TEST))?WATCHDOG_FAILED:WATCHDOG_DONE;
			}catch(SocketTimeoutException e){
				code=WATCHDOG_DONE; // контроллер перезагрузился, запрос сработал, закрылся сокет
			}catch(SerialPortException | STPacketFormatException | IOException e){
				// Errors in sending, in the serial port or in parsing the reply mean the command
				// itself could not be carried out.
				code=WATCHDOG_COMMAND_FAILED;
			}catch(PacketErrorException e){
				if(e.getError()==ST450Error.F_ERR_BAD_PASSWORD){// сбросить сохранённый пароль записи
					module.setWritePassword(-1);
				}
				// Any PacketErrorException yields WATCHDOG_PASSWORD_FAILED; the stored password is
				// cleared to -1 only when the error is F_ERR_BAD_PASSWORD.
				code=WATCHDOG_PASSWORD_FAILED;
			}
			return code;
		}
	}
}
