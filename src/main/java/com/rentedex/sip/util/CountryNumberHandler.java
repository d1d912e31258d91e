package com.rentedex.sip.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the countries and numbers for the support dialog
 * from the server response.
 * 
 */
public final class CountryNumberHandler extends DefaultHandler {

	/** Holds the result of the parser */
	private CountryNumbers result;
	
	/** The current parsed string in the xml */
	private String currentText;

	/** all parsed cities */
	private List<String> cities;

	/** all parsed numbers */
	private List<String> numbers;

	/**
	 * Creates a new CountryNumberHandler and sets the defaults values
	 */
	public CountryNumberHandler() {
		currentText = null;
	}

	/**
	 * Returns the parser result with the cities and numbers
	 * 
	 * @return parser result
	 */
	public final CountryNumbers getResult() {
		// Call only after a parse, because the result and lists are created in startDocument.
		result.countries = cities.toArray(new String[cities.size()]);
		result.numbers = numbers.toArray(new String[numbers.size()]);

		return result;
	}

	@Override
	public final void startDocument() {
		// Fresh lists for each document, so one handler can parse several responses.
		result = new CountryNumbers(this);
		cities = new ArrayList<String>();
		numbers = new ArrayList<String>();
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
	 * This collects the city and number tags and adds them to the lists
	 */
	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
		// Cities and numbers are paired only by position, so a missing element shifts every later
		// pair.
		if (localName.equals("city")) {
			cities.add(currentText);
		}

		if (localName.equals("number")) {
			// Dashes are stripped, e.g. "030-12-34" -> "0301234".
			numbers.add(currentText.replaceAll("-", ""));
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Whitespace-only chunks between tags are ignored; an element with no text keeps "".
		if (!StringUtils.isEmpty(new String(ch, start, length).trim())) {
			currentText = new String(ch, start, length);
		}
	}
}
