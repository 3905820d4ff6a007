package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the app key is missing or invalid.
 */
public class STIllegarAppKeyException extends Exception {

	public STIllegarAppKeyException(String message) {
		super(message);
	}
}
