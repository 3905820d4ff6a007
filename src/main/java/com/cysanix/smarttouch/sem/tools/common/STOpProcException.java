package com.cysanix.smarttouch.sem.tools.common;

/**
 * Failure of an operator (OP) server interaction, optionally with the server's error code.
 */
public class STOpProcException extends Exception {

	// error code from the server; null when not given
	private final String errorCode;

	public STOpProcException(String message) {
		this(message, null);
	}

	public STOpProcException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * @return the server's error code, or null
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
