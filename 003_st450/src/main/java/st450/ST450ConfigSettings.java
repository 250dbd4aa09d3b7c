/*
 * Holds the tester's connection and report settings as one lazily created instance backed by an
 * XML file in the user's home directory. On first construction, if the file is missing, store
 * writes the current field defaults to it. load then parses the file, passing this object to a
 * SettingsHandler. store writes every field back in the same XML layout and overwrites the file.
 * Callers change values through the setters and must call store to keep them.
 */
package st450;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import st.utils.common.IoUtils;
import st.utils.xml.CommonParser;

import st450.xml.SettingsHandler;

/**
 * Настройки программы для тестирования ТСУ ST450.
 * 
 */
public class ST450ConfigSettings {

  /**
	 * Название файла настроек.
	 */
	private static final String SETTINGS_FILE_NAME = 
			IoUtils.getHomeDir(true) + File.separator + "st450-config.xml";

	private static final Logger L = Logger.getLogger(ST450ConfigSettings.class);

	/**
	 * Defaults used until load replaces them; they are also what createDefault writes when no file
	 * exists.
	 */
	private int rs485BaudRate = 19200;
	private int rs485Port = 2;
	private int rs485Address = 1;

	/**
	 * Final, so the port is always 5002 and store always writes that value.
	 */
	private final int ethPort = 5002;
	private String ethAddress = "192.168.17.231";
	
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private String reportDirectory = ".\\report"; 
	private String reportFileType = "pdf"; 
	private static ST450ConfigSettings instance = null;
	
	/**
	 * All false until load sets them; store writes tcp as 1/0 and iec as true/false, as the header
	 * comment in store describes.
	 */
	private boolean tcp, iec, expert;
	
	/**
	 * createDefault runs before load so that load has a file to parse on a first run; if parsing
	 * fails, the fields keep their defaults.
	 */
	ST450ConfigSettings() {
			
		File f = new File(SETTINGS_FILE_NAME);
		if (!f.exists()) 
			createDefault();
		
		load();
	}

	/**
	 * The first call builds the object and reads the file; later calls return the same object
	 * without rereading it.
	 */
	public static ST450ConfigSettings getInstance() {
		if(null == instance) 
			instance = new ST450ConfigSettings();
		return instance;
	}
	
  /**
   * A write failure is only logged and not thrown; the constructor still calls load afterwards.
   */
  private void createDefault() {
  	try {
  		store();
  	} catch (IOException ex) {
  		L.warn("Can't create default test settings file (" 
  				+ SETTINGS_FILE_NAME + ")", ex);
  	}
  }

	/**
	 * Returns false on an I/O or parse error and leaves the fields as they were; it can be called
	 * again to reread the file.
	 */
	public boolean load() {
		try {
			CommonParser p = new CommonParser();
			p.xmlParse(SETTINGS_FILE_NAME, new SettingsHandler(this));
			return true;
		} catch (IOException|SAXException e) {
			L.error("Error parsing settings file (" + SETTINGS_FILE_NAME + ").", e);
			return false;
		}
	}

	public final void store() throws IOException {
		StringBuilder pr = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1251\"?>");
		pr.append("<!--\n save-directory - папка для сохранения отчетов\n "
				+ "tcp - подключение по UDP если 1, если 0 то по RS485\n "
				+ "iec - подключение по ЬЭК104 если 1, если 0 то по UDP\n "
				+ "file-type - тип файла отчета\n");
		pr.append("	pdf - файл в формате PDF\n");
		pr.append("	html - файл в формате HTML\n");
		pr.append("	txt - обычный тектовый файл\n");
		pr.append("	txt - обычный тектовый файл\n");
		pr.append("-->\n");
		// The directory and type attribute values are escaped, so a quote or ampersand in them
		// still produces a file that load can parse. iec is written as true/false
		// while tcp is written as 1/0.
		pr.append("<st-tsu-config-settings iec='" + iec 
				+ "' save-directory='" + escapeXml(reportDirectory) 
				+ "' file-type='" + escapeXml(reportFileType)
				+ "' tcp='" + (tcp ? 1 : 0) + "'>");

		pr.append("<!--\n	Настройки параметров интерфейса Ethernet\n"
				+ "	port - порт подключения\n"
				+ "	address - IP адрес контроллера\n"
				+ "-->");
		pr.append("	<eth port='" + ethPort + "' address='" + ethAddress + "'/>");
		pr.append("<!--\n	Настройки параметров интерфейса RS485\n"
				+ "	port - порт подключения\n"
				+ "	baudrate - скорость обмена\n"
				+ "-->");
		pr.append("	<rs485 address='" + rs485Address 
				+ "' port='" + rs485Port + "' baudrate='" + rs485BaudRate + "'/>");
		
		pr.append("</st-tsu-config-settings>");
		// Replaces the whole file; an IOException reaches the caller, except through
		// createDefault, which catches it.
		IoUtils.writeFile(SETTINGS_FILE_NAME, pr.toString());
	
	}

	/**
	 * "&" must be replaced first, or the ampersands added by the later replacements would be
	 * escaped again; "a<b" becomes "a&lt;b". String.valueOf turns null into the text "null" rather
	 * than throwing.
	 */
	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}


	public boolean isTcp() {
		return tcp;
	}
	
	public boolean isIec() {
		return iec;
	}	
	public void setTcp(boolean tcp) {
		this.tcp = tcp;
	}

	public void setIec(boolean iec) {
		this.iec = iec;
	}
	
	public int getRs485Address() {
		return rs485Address;
	}

	public void setRs485Address(int rs485Address) {
		this.rs485Address = rs485Address;
	}

	public String getReportFileType() {
		return reportFileType;
	}

	public void setReportFileType(String reportFileType) {
		this.reportFileType = reportFileType;
	}

	public String getReportDirectory() {
		return reportDirectory;
	}

	public void setReportDirectory(String reportDirectory) {
		this.reportDirectory = reportDirectory;
	}




	public int getRs485BaudRate() {
		return rs485BaudRate;
	}

	public void setRs485BaudRate(int baudRate) {
		this.rs485BaudRate = baudRate;
	}

	public int getRs485Port() {
		return rs485Port;
	}

	public void setRs485Port(int rs485Port) {
		this.rs485Port = rs485Port;
	}

	public int getEthPort() {
		return ethPort;
	}

	public void setEthPort(int ethPort) {
	}

	public String getEthAddress() {
		return ethAddress;
	}

	public void setEthAddress(String ethAddress) {
		this.ethAddress = ethAddress;
	}
}
