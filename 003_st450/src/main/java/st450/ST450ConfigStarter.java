/*
 * Starts the program: it sets up logging under "st450config" and the look and feel, and logs a
 * start banner. It then passes the location this class was loaded from, together with the
 * arguments, to StartScreen, which launches ST450Config.
 */
package st450;

import java.net.URL;

import org.apache.log4j.Logger;

import st.office.utils.StartScreen;
import st.utils.common.STUtilities;

/**
 * Стартовый класс программы для проверки и настройки ТСУ ST450.
 * 
 */
public class ST450ConfigStarter {
	
	public static void main(String arg[]) {
		STUtilities.initLogger("st450config");
		STUtilities.setLookAndFeel();
	
		Logger logger = Logger.getLogger(ST450ConfigStarter.class);
		logger.info("************************************************************************************");
		logger.info("PROGRAM STARTED");
		logger.info("************************************************************************************");

    URL url = ST450ConfigStarter.class.getProtectionDomain().getCodeSource().getLocation();
    logger.info(url);
		
		StartScreen.setURL(url);
		StartScreen.start(ST450Config.class, arg);
	}
	
}
