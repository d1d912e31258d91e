package com.rentedex.sip.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the callback numbers for the callback button
 * 
 */
public final class CallbackNumberHandler extends DefaultHandler {
	
	/**
	 * Holds the result of the parser
	 */
	private List<String> numbers;
	
	/**
	 * The current parsed string in the xml
	 */
	private String currentText;

	/**
	 * Creates a new CallbackNumberHandler and sets the defaults values
	 */
	public CallbackNumberHandler() {
		// Numbers are only available after a parse, since the list is created in startDocument.
		currentText = null;
	}

	/**
	 * Returns the parser result with the numbers
	 * 
	 * @return parser result
	 */
	public final String[] getNumbers() {
		return numbers.toArray(new String[numbers.size()]);
	}

	@Override
	public final void startDocument() {
		numbers = new ArrayList<String>();
	}

	@Override
	public final void endDocument() {
		// Nothing to do here
	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		currentText = "";
	}

	/**
	 * This searches for callbacknumber tags and adds them to the list
	 */
	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) {

		// Numbers keep document order.
		if (localName.equals("callbacknumber")) {
			numbers.add(currentText);
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Whitespace-only chunks are ignored, so a callbacknumber element without text gives "".
		if (!StringUtils.isEmpty(new String(ch, start, length).trim())) {
			currentText = new String(ch, start, length);
		}
	}
}
