/*
 * Static helpers for the application: one-time log4j setup, bit testing, loading and rescaling
 * bundled icons, and loading the model catalogue from XML. loadModels runs a SAX parse through
 * ModelsHandler into a vector and restores the bundled default catalogue when the file cannot be
 * read. It ends the process with a separate exit code for each case it cannot recover from, and
 * otherwise returns the models sorted by their natural order.
 */
package st.utils;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.SAXException;

import st.model.ST450Model;
import st.model.STModel;
import st.utils.common.IoUtils;
import st.utils.xml.CommonParser;
import st.xml.ModelsHandler;

public class STModelUtils {

	private final static Logger LOGGER = Logger.getLogger(STModelUtils.class);
	
	public static final String ST500_MODEL_FILE = "st500models.xml";
	public static final String ST450_MODEL_FILE = "st450models.xml";
	
	private static boolean loggerInitialized = false;
	
	/**
	 * Prints one hard-coded model code through ST450Model's toString and its HTML description;
	 * nothing else in the class calls it.
	 */
	public static void main(String... args) {
		ST450Model m;
		String[] st450 = new String[] {
						"ST450-M2-0-12-0-EE",
						};
		for (String s: st450) {
			System.out.println(m = new ST450Model(s));
			System.out.println(m.getModelDescriptionAsHtml());
		}
	}
//=================================================================
	public static void initLogger() {
		if (loggerInitialized) {
			return;
		}
		loggerInitialized = true;
		// Resolved against the working directory; when the file is absent, log4j.properties from
		// /st/resources on the classpath is used instead.
		Path path = Paths.get(".\\logger.properties");
		if (Files.exists(path)) {
			PropertyConfigurator.configure(path.toString());
		} else {
			System.err.println("Logger properties file \"" + path + "\" does not exists, use default properties for logging.");
			PropertyConfigurator.configure(STModelUtils.class.getResource("/st/resources/log4j.properties"));
		}
	}	
	
	public static boolean isSet(int mask, int bit) {
		// Bits count from zero: for mask 10 and bit 3, 2^3 = 8 and 10 & 8 = 8, giving true; for
		// bit 2, 10 & 4 = 0 gives false.
		return ((mask & (int)Math.pow(2, bit)) != 0);
	}
	
	public static ImageIcon getIcon(String path) {
		// A resource that is not found makes the ImageIcon constructor throw, so the catch falls
		// back to empty.png from the same folder.
		try {
			return new ImageIcon(STModelUtils.class.getResource("/st/resources/" + path));
		} catch (Exception e) {
			System.err.println("Can't create icon: " + path);
			return new ImageIcon(STModelUtils.class.getResource("/st/resources/empty.png"));
		}
	}
	
	public static ImageIcon getSmallIcon(ImageIcon icon) {
		return getScaledIcon(icon, 16);
	}
	
	public static ImageIcon getScaledIcon(ImageIcon icon, int size) {
		Image img = icon.getImage();  
		// Always scales to a size by size square, whatever the aspect ratio of the source.
		Image newimg = img.getScaledInstance( size, size,  java.awt.Image.SCALE_SMOOTH );
		ImageIcon newIcon = new ImageIcon( newimg );
		return newIcon;		
	}
	
	public static ImageIcon getIcon32(ImageIcon icon) {
		return getScaledIcon(icon, 32);
	}
	
	public static ImageIcon getIcon48(ImageIcon icon) {
		return getScaledIcon(icon, 48);
	}	

	
		
	/**
	 * st450 chooses between the ST450 and ST500 model classes and the matching bundled default
	 * file; first allows one reload after that default is restored; importSubstitution is handed
	 * to ModelsHandler as a filter.
	 */
	public static Vector<STModel> loadModels(String modelsFile, boolean st450, boolean first, int importSubstitution) {				
			Vector<STModel> mtmp = new Vector<>();
			try {
				CommonParser p = new CommonParser();
				p.xmlParse(modelsFile, new ModelsHandler(mtmp, st450, importSubstitution));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, 
								  "<html>Ошибка загрузки файла описания моделей " + modelsFile + "!" + 
									"<br><font color='red'>" + e + 
									"<br></font>Этот файл будет создан в рабочей папке программы." + 
									"<br>При необходимости отредактируйте его и перезапустите программу.",
									"Error",
									JOptionPane.WARNING_MESSAGE);
				// After a successful restore, only a call with first set retries, and the retry
				// passes false. If the read fails a second time, the file is written again and the
				// process exits with -1 instead of looping.
				try { 		
					// Restore the bundled default models file into the working directory
					InputStream is = STModel.class.getResourceAsStream(st450 ? "/st/model/" + ST450_MODEL_FILE : "/st/model/" + ST500_MODEL_FILE);
					IoUtils.writeFile(modelsFile, IoUtils.readFile(is));
					LOGGER.debug("Writing default models file as " + modelsFile);
					if (first) {
						return loadModels(modelsFile, st450, false, importSubstitution);
					}
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(null, 
							  "<html>Ошибка создания файла описания моделей " + modelsFile + "!" + 
								"<br><font color='red'>" + ex,
								"Error",
								JOptionPane.ERROR_MESSAGE);
					LOGGER.error("Can't create default models description file, " + ex);
					System.exit(-3);				
				}				
				System.exit(-1);
			} catch (SAXException e) {
				LOGGER.error("Error parsing models file (" + modelsFile + "), " + e);
				System.exit(-4);
			}
			// A file that parses but yields no model passing the imp filter still ends the
			// program, with code -2.
			if (mtmp.isEmpty()) {
				LOGGER.error("Нет описания моделей ТСУ, exiting...");						
				JOptionPane.showMessageDialog(null, 
						  "Нет описания моделей ТСУ, exiting...",
						  "Error",
						  JOptionPane.ERROR_MESSAGE);
				System.exit(-2);
			}
			return sortModels(mtmp);
	}
	
	private static Vector<STModel> sortModels(Vector<STModel> mtmp) {
		Collections.sort(mtmp);
		return mtmp;
	}
	
}
