package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the component is not in the connected state.
 */
public class STIllegarStateException extends Exception {

	public STIllegarStateException(String message) {
		super(message);
	}
}
