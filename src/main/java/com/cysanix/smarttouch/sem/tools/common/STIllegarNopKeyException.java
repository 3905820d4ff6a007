package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the NOP key (stId) is missing or invalid.
 */
public class STIllegarNopKeyException extends Exception {

	public STIllegarNopKeyException(String message) {
		super(message);
	}
}
