/*
 * Runs a SAX parse of a local XML file, feeding its events to a caller-supplied
 * ContentHandlerAdapter and reporting problems through an ErrorAdapter. Each call builds a fresh
 * reader with external general and parameter entities switched off. One overload takes a file path
 * string; the other takes a URL and reads the file named by its decoded path.
 */
package st.utils.xml;

import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class CommonParser
{
	private String	vendorParserClass = "org.apache.xerces.parsers.SAXParser";
	public void xmlParse(String xmlURI,ContentHandlerAdapter handler)
			throws IOException, SAXException
	{
		XMLReader	reader = XMLReaderFactory.createXMLReader();
		ErrorHandler	eHandler = new ErrorAdapter();

		// external entities are not resolved
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.setErrorHandler(eHandler);
		// The string is opened as a file path with FileReader, so the text is read in the platform
		// default charset, not in the encoding the XML declaration names.
		InputSource inputSource = new InputSource(new FileReader(xmlURI));
		reader.parse(inputSource);
	}

	/**
	 * A literal plus in the path is escaped as %2B first, so that URLDecoder, which turns plus
	 * into a space, keeps it; for example, /data/a+b%20c.xml opens /data/a+b c.xml.
	 */
	public void xmlParse(URL xmlURI,ContentHandlerAdapter handler) throws IOException, SAXException
	{
		XMLReader	reader = XMLReaderFactory.createXMLReader();
		ErrorHandler	eHandler = new ErrorAdapter();

		// external entities are not resolved
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.setErrorHandler(eHandler);
		// Only the URL's path part is used, so this works for file URLs; percent-escapes in the
		// path are decoded as UTF-8.
		InputSource inputSource = new InputSource(new FileReader(
				URLDecoder.decode(xmlURI.getFile().replace("+", "%2B"), "UTF-8")));
		reader.parse(inputSource);
	}


}
