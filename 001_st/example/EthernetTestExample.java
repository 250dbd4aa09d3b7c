// Example of the st.tests library: the part a factory-test program hands in. Run with Java's
// single-file source launcher on 001_st's classpath (see README); it is not part of the build.
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jssc.SerialPortException;
import st.model.STModel;
import st.model.gui.STModelListCellRenderer;
import st.model.gui.TestButton;
import st.model.gui.TestSettingsDialog;
import st.tests.ST450TestsEnum;
import st.tests.Test;
import st.tests.TestSettings;
import st.tests.Tester;
import st.tests.report.TestReportModel;
import st.utils.STModelUtils;

public class EthernetTestExample {

	/** Settings kept in a file of its own in the working directory. */
	static class ExampleSettings extends TestSettings {
		ExampleSettings() {
			// The file name is relative, so each working directory keeps its own settings file.
			super("example-test-settings.xml", true);
		}
	}

	/** The ST450 Ethernet test, described by its enum constant. */
	static class EthernetTest extends Test {
		/**
		 * Every Test getter below answers from this one enum constant, so symbol, description and
		 * port usage always agree.
		 */
		private final ST450TestsEnum code = ST450TestsEnum.ST450_TEST_ETH;

		@Override
		public boolean isSerialPortUsed() {
			return code.isSerialPortUsed();
		}

		@Override
		public boolean isSerialNumberUsed() {
			return code.isSerialNumberUsed();
		}

		@Override
		public boolean isEthernetUsed() {
			return code.isEthernetUsed();
		}

		@Override
		public String getSymbol() {
			return code.getSymbol();
		}

		@Override
		public Enum getCode() {
			return code;
		}

		@Override
		public String getDescription() {
			return code.getDescription();
		}
	}

	/** Runs the Ethernet test: connects to the address and port of the settings. */
	static class EthernetTester extends Tester {
		private final EthernetTest test;
		private final TestSettings settings;

		EthernetTester(TestReportModel model, EthernetTest test, TestSettings settings) {
			super(model);
			this.test = test;
			this.settings = settings;
		}

		@Override
		public Test[] getTests() {
			return new Test[] { test };
		}

		@Override
		public long getExecutedTestsMask() {
			// The mask names the same single test that getTests() returns.
			return ST450TestsEnum.ST450_TEST_ETH.getValue();
		}

		@Override
		protected Long doInBackground() {
			// The address and port are read when the run starts, so edits made in the settings
			// dialog apply to the next start.
			String target = settings.getEthAddress() + ":" + settings.getEthPort();
			running(test, 0, test.getDescription() + " (" + target + ")...");
			// Try-with-resources closes the socket as soon as it opens, because a connection that
			// opens is the whole test.
			try (Socket s = connectEhternet(settings.getEthAddress(), settings.getEthPort())) {
				success(test, 0, test.getDescription() + ": соединение с " + target + " установлено");
			} catch (IOException | SerialPortException e) {
				failed(test, 0, test.getDescription() + ": нет соединения с " + target + ", ", e);
			}
			// The result is the time in milliseconds since the run's start time.
			return System.currentTimeMillis() - getStartTime();
		}
	}

	public static void main(String[] args) {
		STModelUtils.initLogger();
		// The frame and all its components are built on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Пример: тест Ethernet ST450");
			TestSettings settings = new ExampleSettings();
			EthernetTest test = new EthernetTest();
			TestReportModel report = new TestReportModel();

			JList<Object> models = new JList<>(STModelUtils.loadModels(STModelUtils.ST450_MODEL_FILE, true, true, STModel.IMPORT_SUBSTITUTION_BOTH).toArray());
			models.setCellRenderer(new STModelListCellRenderer());

			JButton cmdSettings = new JButton("Настройки");
			cmdSettings.addActionListener(e -> new TestSettingsDialog(frame, settings).showSettings());
			JButton cmdStart = new JButton("Старт");
			// Each click makes a new Tester, so each run has its own instance and start time.
			cmdStart.addActionListener(e -> new EthernetTester(report, test, settings).execute());

			JPanel commands = new JPanel(new FlowLayout(FlowLayout.LEFT));
			commands.add(cmdSettings);
			commands.add(cmdStart);
			commands.add(new TestButton(test));

			frame.add(commands, BorderLayout.NORTH);
			frame.add(new JScrollPane(models), BorderLayout.WEST);
			frame.add(new JScrollPane(new JTable(report)), BorderLayout.CENTER);
			// Closing the window ends the JVM.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(800, 400);
			frame.setVisible(true);
		});
	}
}
