package com.rentedex.sip.util;

/**
 * Holds the countries and numbers loaded
 * from the server response. 
 * 
 */
public final class CountryNumbers {

	/**
	 * Creates a new CountryNumbers object with a reference to the parser
	 * 
	 * @param parser the parser which fills this object
	 */
	public CountryNumbers(CountryNumberHandler parser) {
		// countries[i] pairs with numbers[i]. Both stay null until the handler's getResult fills
		// them.
		this.parser = parser;
	}
	/**
	 * The country cities.
	 */
	public String[] countries;

	/**
	 * The numbers of the cities.
	 */
	public String[] numbers;

	/**
	 * The parser of the class.
	 */
	final CountryNumberHandler parser;
}
