package com.rentedex.sip.command;

/**
 * How a command ended.
 */
public enum ResultStatus {
	OK,
	/** The web service refused the request, such as for wrong credentials. */
	REFUSED,
	/** The request could not be made or answered. */
	FAILED
}
