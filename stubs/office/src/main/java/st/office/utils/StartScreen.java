// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import org.apache.log4j.Logger;

/**
 * Starts a program behind a splash: a small undecorated window with the program name and the
 * URL given by setURL, shown while the main method of the program runs.
 */
public class StartScreen {

	private static URL url;

	public static void setURL(URL u) {
		url = u;
	}

	public static void start(Class<?> mainClass, String[] args) {
		JWindow splash = new JWindow();
		JPanel p = new JPanel(new BorderLayout(8, 8));
		p.setBackground(Colors.chHARMONIOUS_BLUE_L);
		p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Colors.clLightSteelBlue, 2),
				BorderFactory.createEmptyBorder(24, 32, 16, 32)));
		JLabel name = new JLabel(mainClass.getSimpleName(), JLabel.CENTER);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 20f));
		p.add(name, BorderLayout.CENTER);
		JLabel info = new JLabel("Загрузка..." + (url == null ? "" : "  " + url), JLabel.CENTER);
		info.setForeground(Color.DARK_GRAY);
		p.add(info, BorderLayout.SOUTH);
		splash.setContentPane(p);
		splash.pack();
		splash.setLocationRelativeTo(null);
		splash.setVisible(true);
		try {
			mainClass.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			Logger.getLogger(StartScreen.class).error("main of " + mainClass.getName() + " failed", e.getCause());
		} catch (ReflectiveOperationException e) {
			Logger.getLogger(StartScreen.class).error("no public static main(String[]) in " + mainClass.getName(), e);
		} finally {
			splash.dispose();
		}
	}
}
