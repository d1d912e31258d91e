package com.rentedex.sip.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser which loads the value of a string element from the server response. 
 * 
 */
public final class StringResourceHandler extends DefaultHandler {

	/** Holds the result of the parser */
	private String value;
	
	/** The current parsed string in the xml */
	private String currentText;

	/**
	 * Creates a new StringResourceHandler and sets the defaults values
	 */
	public StringResourceHandler() {
		currentText = null;
		value = null;
	}

	/**
	 * Returns the parser result with the values
	 * 
	 * @return parser result
	 */
	public final String getValue() {
		// Null until a "string" element has ended.
		return value;
	}

	@Override
	public final void startDocument() {
		// Nothing to do here
	}

	@Override
	public final void endDocument() {
		// Nothing to do here
	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// Each element starts with no text.
		currentText = "";
	}

	/**
	 * This stores the text of the string element
	 */
	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {

		// With several string elements, the last one wins.
		if (localName.equals("string")) {
			value = currentText;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Unlike the other handlers, every chunk overwrites, whitespace included. If the parser
		// splits an element's text, only its last chunk is kept.
		currentText = new String(ch, start, length);
	}
}
