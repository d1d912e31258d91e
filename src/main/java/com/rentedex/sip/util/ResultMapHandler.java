package com.rentedex.sip.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser which loads a map of keys to value lists from the server response. 
 * 
 */
public final class ResultMapHandler extends DefaultHandler {

	/** Holds the result of the parser */
	private Map<String, String[]> entries;
	
	/** The current parsed string in the xml */
	private String currentText;
	
	/** The current key, which as to be added later to the map */
	private String currentKey;

	/** all parsed values of the current key */
	private List<String> values;

	/**
	 * Creates a new ResultMapHandler and sets the defaults values
	 */
	public ResultMapHandler() {
		currentText = null;
		// An empty key means no entry is pending yet.
		currentKey = "";
	}

	/**
	 * Returns the parser result with the values
	 * 
	 * @return parser result
	 */
	public final Map<String, String[]> getEntries() {
		return entries;
	}

	@Override
	public final void startDocument() {
		// TreeMap keeps keys sorted, and that order becomes the call-thru country list.
		entries = new TreeMap<String, String[]>();
		values = new ArrayList<String>();
	}

	@Override
	public final void endDocument() {
		// Nothing to do here
	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// Each element starts with no text, so an empty one gets "" and not the previous text.
		currentText = "";
	}

	/**
	 * This searches for entries and the value of the entry and stores them
	 */
	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {

		// The closing result tag flushes the last pending key, if there is one.
		if (localName.equals("result")) {
			if (!StringUtils.isEmpty(this.currentKey)) {
				entries.put(currentKey, values.toArray(new String[values.size()]));
			}
		} else {
			// Elements that repeat one after another, ignoring case, collect into one array.
			// Example: <de>1</de><de>2</de><fr>3</fr></result> -> {"De": ["1","2"], "Fr": ["3"]}.
			// A key that reappears later replaces its earlier array.
			if (this.currentKey.equalsIgnoreCase(localName)) {
				values.add(currentText);
			} else {
				// normalize entry key
				if (!StringUtils.isEmpty(this.currentKey)) {
					entries.put(currentKey, values.toArray(new String[values
							.size()]));
					values = new ArrayList<String>();
				}
				// Needs a non-empty localName, which SAX supplies only when the parser is
				// namespace-aware; otherwise charAt(0) throws.
				String key = localName.toLowerCase();
				currentKey = String.valueOf(Character
						.toUpperCase(key.charAt(0)));
				currentKey += key.substring(1);

				values.add(currentText);
			}
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (!StringUtils.isEmpty(new String(ch, start, length).trim())) {
			currentText = new String(ch, start, length);
		}
	}
}
