/*
 * Fills the given settings object from the attributes of three SAX element names: "eth", "rs485"
 * and "st-tsu-config-settings". Element names are matched without regard to case, and elements
 * with any other name are ignored. Each setter receives the value read by a getter whose last
 * argument is the built-in default, for example port 5002 for "eth". A later element with the same
 * name overwrites earlier values.
 */
package st450.xml;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import st.utils.xml.ContentHandlerAdapter;

import st450.ST450ConfigSettings;

public class SettingsHandler extends ContentHandlerAdapter {
	/**
	 * Логер
	 */
	private static final Logger logger = Logger.getLogger(SettingsHandler.class);
	
	/**
	 * Настройки программы
	 */
	private ST450ConfigSettings settings = null;
	/**
	 * Конструктор
	 */
	public SettingsHandler(ST450ConfigSettings newSettings) {
		settings = newSettings;
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.compareToIgnoreCase("eth") == 0) {
			settings.setEthPort(getInteger(atts, "port", 5002));
			settings.setEthAddress(getString(atts, "address", "192.168.1.2"));
		} else if (localName.compareToIgnoreCase("rs485") == 0) {
			settings.setRs485Port(getInteger(atts, "port", 1));
			settings.setRs485BaudRate(getInteger(atts, "baudrate", 19200));
			settings.setRs485Address(getInteger(atts, "address", 1));
		} else if (localName.compareToIgnoreCase("st-tsu-config-settings") == 0) {
			// The default report directory is the current directory, written with a backslash
			// separator.
			settings.setReportDirectory(getString(atts, "save-directory", ".\\"));
			settings.setReportFileType(getString(atts, "file-type", "pdf"));
			settings.setTcp(getBoolean(atts, "tcp", true));
			settings.setIec(getBoolean(atts, "iec", false));
		}
	}

}
