// Stand-in for the company's console window (st.console.gui.StConsole): a plain-Swing log viewer.
package st.console.gui;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/** One window that shows the program's log4j output from the moment it is first asked for. */
public class StConsole extends JFrame {

	private static StConsole instance;

	private final JTextArea text = new JTextArea(30, 100);

	/** Appends every log event of the root logger to the text area. */
	private class TextAreaAppender extends AppenderSkeleton {

		TextAreaAppender() {
			setLayout(new PatternLayout("%d{HH:mm:ss,SSS} %-5p [%t] %c{1} - %m%n"));
		}

		@Override
		protected void append(LoggingEvent event) {
			StringBuilder sb = new StringBuilder(getLayout().format(event));
			String[] trace = event.getThrowableStrRep();
			if (trace != null) {
				for (String line : trace) {
					sb.append(line).append('\n');
				}
			}
			SwingUtilities.invokeLater(() -> {
				text.append(sb.toString());
				text.setCaretPosition(text.getDocument().getLength());
			});
		}

		@Override
		public boolean requiresLayout() {
			return true;
		}

		@Override
		public void close() {
		}
	}

	private StConsole() {
		super("Консоль");
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setContentPane(new JScrollPane(text));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		Logger.getRootLogger().addAppender(new TextAreaAppender());
	}

	public static synchronized StConsole getInstance() {
		if (instance == null) {
			instance = new StConsole();
		}
		return instance;
	}
}
