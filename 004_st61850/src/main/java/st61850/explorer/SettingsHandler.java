/*
 * SAX handler that copies explorer settings from XML into the given settings object.
 */
package st61850.explorer;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import st.utils.xml.ContentHandlerAdapter;

public class SettingsHandler extends ContentHandlerAdapter {

	private static final Logger logger = Logger.getLogger(SettingsHandler.class);
	private IEC61850ExplorerSettings settings = null;
	
	public SettingsHandler(IEC61850ExplorerSettings s) {
		settings = s;
	}
	
	/**
	 * Element names are matched case-insensitively. The `explorer` element sets the port (5001
	 * passed as default) and the last address, and each `device` element adds one address.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if( localName.compareToIgnoreCase("explorer")==0 ) {
			settings.setPort(getInteger(atts, "port", 5001));
			settings.setLastVisitedAddress(getString(atts, "address", null));
		} else if( localName.compareToIgnoreCase("device")==0 ) {
			settings.addAddress(getString(atts, "address", null));
		}
	}
}
