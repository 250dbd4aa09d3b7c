/*
 * Opens an IEC 104 link to a module behind a modal wait dialog and confirms it by reading the
 * module's passport. connect() resets the shared flags, creates a client on port 2404, starts a
 * Runner, and blocks in the Waiter dialog. The Runner starts the client thread and waits up to 30
 * seconds for connecting to be cleared by the established callback. It then sends a passport
 * request and waits up to 10 seconds for running to be cleared by the type-139 callback. Callbacks
 * on the client thread record any failure in message. When the Runner is DONE, ConnectionWaiter
 * closes the dialog, detaches the listener, and on failure stops the client and shows the message.
 */
package st450.iec104;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

import st.jiec104.j60870.ASdu;
import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;
import st.utils.common.STUtilities;
import st.utils.common.TimeUtils;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.module.ST450ModuleEvent;
import st450.module.ST450ModuleListener;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450Protocol;

public class IECConnector implements IEC104ClientListener {

	private static final Logger logger = Logger.getLogger(IECConnector.class);

	private final Waiter waiter;

	private Runner runner;

	/**
	 * connecting is true until the established or closed callback; running is true until a
	 * type-139 reply or the closed callback.
	 */
	private boolean connecting;
	private boolean running;

	/**
	 * null means no error; the Runner fails when it is set, and ConnectionWaiter shows it to the
	 * user.
	 */
	private String message;

	private IEC104Client iec104client;

	private ST450Module module;

	public IECConnector(JFrame parent) {
		waiter = new Waiter(parent);
	}

	/***************************************************************************
	 * IEC104ClientListener implementation
	 **************************************************************************/

	@Override
	public void iec104ConnectionClosed(IEC104Client source, IOException exception) {

		// Clearing both flags ends whichever wait loop is active, and the message set below makes
		// the Runner return false.
		running = false;
		connecting = false;

		message = "<html>Соединение с контроллером " + source.getRemoteHost() + " закрыто!<br><font color='red'>" + exception;
	}

	@Override
	public void iec104ConnectionEstablished(IEC104Client source) {
		connecting = false;
	}

	@Override
	public void iec104AsduReceived139(IEC104Client source, ASdu asdu) {
		try {
			// TODO checkBuffer
			byte[] ar = asdu.getPrivateInformation();
			// The first 3 bytes of the payload are skipped; for example, a 20-byte array gives a
			// 17-byte little-endian buffer for ST450Packet.
			if (ar != null && ar.length > 3) {

				ByteBuffer data = ByteBuffer.allocate(ar.length - 3);
				data.put(ar, 3, ar.length - 3);
				data.order(ByteOrder.LITTLE_ENDIAN);

				ST450Packet packet = new ST450Packet(data, source.getRemoteHost(), module);
				// invoke listener
				module.setPacket(packet);
				module.setIecAddress(asdu.getCommonAddress());

				// инициировать прекращение поиска
				module.setIecConnected(true);

			} else {
				// Too short or missing payload: the message is set, so the Runner reports failure.
				message = "<html>Получен слишком короткий пакет (" + (ar != null ? ar.length : 0) + "bt)!";
			}

		} catch (STCommandErrorException | STPacketFormatException ex) {
			logger.error("bad packet received: " + ex);
			message = "<html>Ошибка обмена.<br><font color='red'>" + ex;
		}

		// останавливаем поток ждущий response
		running = false;
	}

	@Override
	public void iec104ClientTerminated(IEC104Client source) {
		logger.warn("IEC104 client terminated!");
	}

	/***************************************************************************
	 * Subroutines
	 **************************************************************************/
	class Runner extends SwingWorker<Boolean, String> {

		@Override
		protected void process(List chunks) {
			waiter.setText(chunks.get(chunks.size() - 1).toString());
		}

		@Override
		public Boolean doInBackground() {

			long timer = System.currentTimeMillis();
			// The deadline is compared by subtraction in the loop below; elapsed time is published
			// every 250 ms.
			long timeout = timer + 30000; // таймаут 30 секунд

			iec104client.start();

			// искусственный слип т.к. терминируем через переменную
			STUtilities.sleep(250);

			// ожидание подключения к серверу
			while (connecting && System.currentTimeMillis() - timeout < 0) {
				publish(new String[] { "Ожидание подключения: " + TimeUtils.cvtMsecToHHMMSS(System.currentTimeMillis() - timer) });
				STUtilities.sleep(250);
			}

			// Still connecting after the loop means the deadline passed; a message already set by
			// a callback is kept.
			if (connecting) {
				// timeout!!!
				if (message == null)
					message = "Таймаут ожидания подключения к контроллеру " + module.getIpAddressRecv();
				return false;
			}

			// иначе соединение подключено, можно продолжить тестирование
			logger.info("Connection established!");

			// do request to module for passport
			ByteBuffer buffer = ST450Protocol.createGetPacket(ST450OpCodes.CMD_GET_PASSPORT, module, 1);
			try {
				iec104client.sendPacket(buffer);

				timer = System.currentTimeMillis();
				timeout = timer + 10000; // таймаут 10 секунд

				// ожидание ответа от модуля
				while (running && System.currentTimeMillis() - timeout < 0) {
					publish(new String[] { "Ожидание паспортных данных: " + TimeUtils.cvtMsecToHHMMSS(System.currentTimeMillis() - timer) });
					STUtilities.sleep(250);
				}

				// running still true means no reply arrived within 10 seconds.
				if (running) {
					// timeout!!!
					if (message == null)
						message = "Таймаут ожидания ответа от контроллера " + module.getIpAddressRecv();
					return false;
				}

				// the connection closed or the reply could not be used
				if (message != null)
					return false;

				// если всё хорошо
				logger.info("Passport data received!");

			} catch (IOException e) {
				message = "<html>Ошибка обмена с контроллером (чтение пасспортных данных)!<br><font color='red'>" + e;
				return false;
			}

			// полностью завершиться только после прихода последнего пакета и
			// обработки последующих действий
			module.setHostAddress(iec104client.getRemoteHost());

			return true;
		}
	}

	/**
	 * Modal dialog
	 * 
	 * @throws UnknownHostException
	 */
	public IEC104Client connect(ST450Module module) throws UnknownHostException {

		this.module = module;

		// State is reset on each call, so a connector can be reused for a new module.
		message = null;
		running = true;
		connecting = true;

		ConnectionWaiter sw = new ConnectionWaiter(waiter);
		runner = new Runner();
		runner.addPropertyChangeListener(sw);

		// A new client thread is needed each time, because a Java Thread can be started only once.
		iec104client = new IEC104Client(module.getIpAddressRecv(), 2404);
		iec104client.addIEC104ClientListener(this);

		// Must run before setVisible, because the modal Waiter blocks this thread until the Runner
		// is DONE.
		runner.execute();

		waiter.setVisible(true);

		// can be removed after waiter closed
		runner.removePropertyChangeListener(sw);

		// Returns null when the Runner failed, because ConnectionWaiter clears the field before
		// the modal loop lets setVisible return.
		return iec104client;
	}

	class ConnectionWaiter implements PropertyChangeListener {

		private final JDialog dialog;

		public ConnectionWaiter(JDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {

			// Runs on the event thread once the Runner finishes, whatever its result.
			if ("state".equals(event.getPropertyName()) && SwingWorker.StateValue.DONE == event.getNewValue()) {
				dialog.setVisible(false);
				dialog.dispose();

				try {
					// The Runner is already DONE, so get() returns at once.
					boolean replay = runner.get();

					// стираем прослушивалку
					iec104client.removeIEC104ClientListener(IECConnector.this);

					if (!replay) {
						// soft client termination
						iec104client.terminate();
						iec104client = null;
						JOptionPane.showMessageDialog(null, message, "IEC104", JOptionPane.ERROR_MESSAGE);
					}

				} catch (InterruptedException | ExecutionException ex) {
					logger.error("Can't get runner returned code. ", ex);
				}
			}
		}
	}

	/***************************************************************************
	 * Waiter dialog
	 **************************************************************************/
	class Waiter extends JDialog {
		
		private final JLabel label = new JLabel("Загрузка...");
		private final JProgressBar pbar = new JProgressBar();

		public Waiter(JFrame parent) {
			setUndecorated(true);
			setModal(true);
			createComponents();

			OfficeUtils.center(this);
		}

		private void createComponents() {
			OfficePanel cont = new OfficePanel(new BorderLayout(4, 4));
			cont.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(12, 12, 12, 12)));

			cont.add(new JLabel("Подключение к контроллеру, пожалуйста подождите..."), BorderLayout.NORTH);
			cont.add(label, BorderLayout.CENTER);
			cont.add(pbar, BorderLayout.SOUTH);

			pbar.setIndeterminate(true);

			setContentPane(cont);
			pack();
			setResizable(false);
		}

		/**
		 * Called from Runner.process on the event thread with the latest elapsed-time text.
		 */
		public void setText(String text) {
			label.setText(text);
		}

	}

	/*
	 * TEST
	 */
	public static void main(String... args) throws UnknownHostException {

		
		// Manual test that connects to a fixed address and prints module events to stdout.
		IECConnector c = new IECConnector(null);
		c.connect(new ST450Module("192.168.17.144", 2404, true, 
				new ST450ModuleListener() {

			@Override
			public void moduleStateChanged(ST450ModuleEvent event) {
				System.out.println("moduleStateChanged:" + event);
			}

			@Override
			public void moduleDataChanged(ST450ModuleEvent event) {
				System.out.println("moduleDataChanged:" + event);
			}
		
		}));
	}

}
