package com.rentedex.sip.util;

import com.voipswitch.util.Logger;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.settings.ApplicationSettings;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

/**
 * String helper methods
 * 
 */
public final class StringUtils {

	/**
	 * Returns true, when string is null or empty
	 * 
	 * @param value string to check
	 * 
	 * @return true, when string is null or empty
	 */
	public static boolean isEmpty(String value) {
		// Only null and "" count as empty; whitespace such as " " does not. Use isBlank to treat
		// whitespace-only text as empty.
		return value == null || value.equals("");
	}
	
	/**
	 * Returns true, when string is null, empty or contains only whitespace(s)
	 * 
	 * @param value string to check
	 * 
	 * @return true, when string is null, empty or contains only whitespace(s)
	 */
	public static boolean isBlank(String value) {
		// trim() strips every char up to U+0020, so control characters count as blank too.
		return value == null || value.trim().equals("");
	}
	
	/**
	 * Returns string created from a separator and items
	 * 
	 * @param separator separator
	 * @param value items
	 * 
	 * @return string created from a separator and items
	 */
	public static String join(String separator, String ... value) {
		StringBuilder builder = new StringBuilder();
		
		// Null items are skipped with no separator of their own. The separator is added before
		// later items are known, e.g. join(",", "a", null, "b") gives "a,b" but join(",", "a",
		// null) gives "a,".
		for(int i = 0; i < value.length; i++) {
			if(value[i] != null) {
				builder.append(value[i]);
				if(i < value.length - 1) {
					builder.append(separator);
				} else {
					break;
				}
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Replaces @user@ and @password@ tokens in string and returns string with user credentials
	 * 
	 * @param original string to fill by credentials
	 * 
	 * @return string with filled credentials
	 */
	public static String fillCredentials(String original) {
		ApplicationSettings preferences = VippieApplication.getSettings();
		String user = preferences.getUser();
		String password = preferences.getPassword();
		
		// Every occurrence of each token is replaced. A null user or password makes String.replace
		// throw.
		String credentialsFilled = original.replace("@user@", user).replace("@password@", password);
		return credentialsFilled;
	}
	
	/**
	 * 
	 * Transfer a string with possible illegal chars to a properly escaped URL string.
	 * 
	 * @param s the url string with possible illegal chars.
	 * @return an escaped URL, or null if it cannot be escaped.
	 */
	public static String escapeUrl(String s) {
		try {
			// Decoding first keeps escaped input from being escaped twice, e.g. "a%20b" -> "a b"
			// -> "a%20b". URLDecoder also turns "+" into a space. Any failure is logged and yields
			// null.
			String decodedURL = URLDecoder.decode(s,"UTF-8");
			URL url = new URL(decodedURL);
			String encodedURL = new URI(url.getProtocol(), url.getUserInfo(),
					url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef()).toURL().toString();

			return encodedURL;
		} catch (Exception e) {
			Logger.info("Cannot escape illegal characters", e);
		}
		return null;
	}

}
