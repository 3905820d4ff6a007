package com.cysanix.smarttouch.sem.tools.common;

/**
 * Failure reported by SEMS itself (error category "nfc"), with the server's error code.
 */
public class STSEMSProcException extends Exception {

	// error code from the server; null when not given
	private final String errorCode;

	public STSEMSProcException(String message, String errorCode) {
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
