package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the app key's rights do not list the component id.
 */
public class STIllegarCompPermissionException extends Exception {

	public STIllegarCompPermissionException() {
		super();
	}
}
