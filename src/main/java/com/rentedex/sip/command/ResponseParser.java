/*
 * Each public method builds a fresh SAX handler, feeds it the response string and returns what
 * that handler collected.
 */
package com.rentedex.sip.command;

import com.voipswitch.util.Logger;
import com.rentedex.sip.util.CountryNumberHandler;
import com.rentedex.sip.util.CountryNumbers;
import com.rentedex.sip.util.ResultMapHandler;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses the web service's XML answers. The handlers read localName, so the parser is
 * namespace-aware.
 */
public final class ResponseParser {

	public Map<String, String[]> parseResultMap(String response) {
		ResultMapHandler handler = new ResultMapHandler();
		parse(response, handler);
		return handler.getEntries();
	}

	public CountryNumbers parseCountryNumbers(String response) {
		CountryNumberHandler handler = new CountryNumberHandler();
		parse(response, handler);
		return handler.getResult();
	}

	/**
	 * A parse failure is only logged and not rethrown, so callers get whatever the handler had
	 * gathered up to that point.
	 */
	private static void parse(String response, DefaultHandler handler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness SAX may leave localName empty, and the handlers match
			// elements by localName.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(response)), handler);
		} catch (Exception e) {
			Logger.error("Cannot parse response: " + response, e);
		}
	}
}
