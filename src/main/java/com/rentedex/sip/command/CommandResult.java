package com.rentedex.sip.command;

/**
 * A command's status and the lines of its response.
 */
public final class CommandResult {

	private final ResultStatus status;
	private final String[] lines;

	public CommandResult(ResultStatus status, String[] lines) {
		this.status = status;
		this.lines = lines;
	}

	public ResultStatus getStatus() {
		return status;
	}

	public String[] getLines() {
		return lines;
	}
}
