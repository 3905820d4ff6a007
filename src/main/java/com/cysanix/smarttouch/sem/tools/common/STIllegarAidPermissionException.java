package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when the app key's rights do not list the applet AID.
 */
public class STIllegarAidPermissionException extends Exception {

	public STIllegarAidPermissionException() {
		super();
	}
}
