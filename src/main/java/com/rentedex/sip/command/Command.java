package com.rentedex.sip.command;

/**
 * A command of the provider's web service.
 */
public interface Command {

	/**
	 * @return the web service method and its query, with @user@ and @password@ placeholders
	 */
	String getQuery();
}
