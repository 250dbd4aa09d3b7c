package st61850.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of a data set, report or GOOSE name: only the characters of an IEC 61850 object name
 * (Latin letters, digits, underscore) are let in; a typed or pasted text with any other character
 * is refused whole.
 */
@SuppressWarnings("serial")
public class DataSetNameDocument extends PlainDocument {

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// The whole inserted text must match, so one bad character refuses it all; empty text
		// passes and null is ignored. Removals are not checked.
		if (str != null && str.matches("[A-Za-z0-9_]*")) {
			super.insertString(offs, str, a);
		}
	}
}
