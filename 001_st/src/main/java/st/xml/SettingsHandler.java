/*
 * Copies attributes of the eth, rs485, rs232 and test-settings elements into the TestSettings
 * given to the constructor. Element names are matched ignoring case, each missing attribute takes
 * the default shown, and other elements are ignored.
 */
package st.xml;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import st.tests.TestSettings;
import st.utils.xml.ContentHandlerAdapter;

public class SettingsHandler extends ContentHandlerAdapter {

	private final static Logger logger = Logger.getLogger(SettingsHandler.class);

	private TestSettings settings = null;

	public SettingsHandler(TestSettings s) {
		settings = s;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		// Each matching element overwrites the earlier values, so if an element appears twice the
		// later one wins.
		if (localName.compareToIgnoreCase("eth") == 0) {
			settings.setEthPort(getInteger(atts, "port", 4000));
			settings.setEthAddress(getString(atts, "address", "192.168.1.2"));

		} else if (localName.compareToIgnoreCase("rs485") == 0) {
			settings.setRs485Port(getInteger(atts, "port", 1));
			settings.setRs485BaudRate(getInteger(atts, "baudrate", 19200));

		} else if (localName.compareToIgnoreCase("rs232") == 0) {
			settings.setRs232Port(getInteger(atts, "port", 1));
			settings.setRs232BaudRate(getInteger(atts, "baudrate", 19200));
			// An absent hex attribute leaves the hex file directory as an empty string.
			settings.setHexFileDir(getString(atts, "hex", ""));
		} else if (localName.compareToIgnoreCase("test-settings") == 0) {
			settings.setReportDirectory(getString(atts, "report-directory", ".\\"));
			settings.setReportFileType(getString(atts, "report-file-type", "pdf"));
		}
	}
}
