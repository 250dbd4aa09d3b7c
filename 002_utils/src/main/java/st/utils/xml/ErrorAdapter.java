package st.utils.xml;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler of CommonParser: warnings and recoverable errors are logged, a fatal error
 * stops the parse.
 */
public class ErrorAdapter implements ErrorHandler
{
	private static final Logger logger = Logger.getLogger(ErrorAdapter.class);

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		logger.warn(describe(exception));
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		// A recoverable error is only logged, and the parse goes on.
		logger.error(describe(exception));
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		logger.error(describe(exception));
		// Rethrowing ends the parse, and xmlParse surfaces it as a SAXException.
		throw exception;
	}

	private static String describe(SAXParseException e) {
		// A message reads like "XML [3:15] ...", with the line and then the column.
		return "XML [" + e.getLineNumber() + ":" + e.getColumnNumber() + "] " + e.getMessage();
	}
}
