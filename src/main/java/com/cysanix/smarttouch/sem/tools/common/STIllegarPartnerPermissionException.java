package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the app key's rights do not list the partner code.
 */
public class STIllegarPartnerPermissionException extends Exception {

	public STIllegarPartnerPermissionException() {
		super();
	}
}
