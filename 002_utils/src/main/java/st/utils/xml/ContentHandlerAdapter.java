/*
 * Provides a SAX ContentHandler whose callbacks all do nothing, so a subclass overrides only the
 * events it needs. It also has static helpers that look up an attribute by name and return the
 * caller's default when the attribute is absent. Otherwise they convert its text, and the numeric
 * helpers also fall back to the default when parsing fails.
 */
package st.utils.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ContentHandlerAdapter implements ContentHandler
{

	@Override
	public void setDocumentLocator(Locator locator) {


	}

	@Override
	public void startDocument() throws SAXException {


	}

	@Override
	public void endDocument() throws SAXException {


	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {


	}

	@Override
	public void endPrefixMapping(String prefix) {


	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {


	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {


	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {


	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {


	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {


	}


    /**
     * Reads decimal only: "42" gives 42, while "0x2A", "4.2" or a value beyond int range gives
     * defaultValue.
     */
    public static int getInteger(Attributes atts,String attributeName,int defaultValue)
    {
        String valueStr = atts.getValue(attributeName);
        if (valueStr != null)
        {
            int val;
            try
            {
                val = Integer.parseInt(valueStr);
                return val;
            }
            catch (Exception z)
            {
            }
        }
        return defaultValue;
    }

    /**
     * Only NumberFormatException is caught, so a value such as "abc" or one beyond long range
     * returns defaultValue.
     */
    public static long getLong(Attributes atts,String attributeName,long defaultValue)
    {
        String valueStr = atts.getValue(attributeName);
        if (valueStr != null)
        {
            try
            {
                return Long.parseLong(valueStr);
            }
            catch (NumberFormatException nfE)
            {
            }
        }
        return defaultValue;
    }

    /**
     * Matching is done on the lowercased text, so "FALSE" and "No" give false, as do the Cyrillic
     * words нет and н. Any other value that is present, such as "off" or "2", gives true.
     */
    public static boolean getBoolean(Attributes atts,String attributeName,boolean defaultValue)
    {
        String valueStr = atts.getValue(attributeName);
        if (valueStr != null)
        {
            valueStr=valueStr.toLowerCase();
            switch (valueStr)
            {
                case "0":
                case "нет":
                case "false":
                case "no":
                case "n":
                case "н":
                    return false;
                default:
                    return true;
            }
        }
        return defaultValue;
    }

    /**
     * Uses Double.parseDouble, so "1e3" gives 1000.0 and "NaN" gives NaN; text it rejects, such as
     * "1,5", gives defaultValue.
     */
    public static double getDouble(Attributes atts,String attributeName,double defaultValue)
    {
        String valueStr = atts.getValue(attributeName);
        if (valueStr != null)
        {
            double val;
            try
            {
                val = Double.parseDouble(valueStr);
                return val;
            }
            catch (Exception z)
            {
            }
        }
        return defaultValue;
    }

    /**
     * An attribute that is present but empty returns the empty string, not defaultValue.
     */
    public static String getString(Attributes atts,String attributeName,String defaultValue)
    {
        String valueStr = atts.getValue(attributeName);
        if (valueStr != null)
            return valueStr;
        else
            return defaultValue;
    }

	// decimal first, then hexadecimal with or without the 0x prefix
	protected static int getInt(Attributes attributes,String tag,int def)
	{
		String a = attributes.getValue(tag);
		if (a!=null) {
			a = a.toLowerCase();
			// Plain decimal is tried first, so "10" gives 10, not 16.
			try{
				def = Integer.parseInt(a);
			}catch (Exception zz){
				try{
					// Reached only when decimal parsing fails: "ff" becomes "0xff" and decodes to
					// 255, and "0X1F", already lowercased to "0x1f", gives 31. If this also fails,
					// as for "zz", the incoming def is returned unchanged.
					if (!a.startsWith("0x")) a = "0x"+a;
					def = Integer.decode(a);
				}catch (Exception z){}
			}
		}
		return def;
	}
}
