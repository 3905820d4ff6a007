package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when no smartcard is available.
 */
public class STIllegarSmartCardException extends Exception {

	public STIllegarSmartCardException(String message) {
		super(message);
	}
}
