package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the calling package may not use the API.
 */
public class STIllegarPackageNameException extends Exception {

	public STIllegarPackageNameException(String message) {
		super(message);
	}
}
