/*
 * Each constant holds a web service method name, and getQuery appends the user and password query
 * with placeholders that CommandTask fills in.
 */
package com.rentedex.sip.command;

/**
 * The commands of the provider's web service.
 */
public enum CommandType implements Command {
	CallThrou("get_callthru_numbers"),
	Support("get_support_numbers"),
	PbxNumbers("get_pbxnumbers");

	private final String method;

	CommandType(String method) {
		this.method = method;
	}

	@Override
	public String getQuery() {
		return method + "?username=@user@&password=@password@";
	}
}
