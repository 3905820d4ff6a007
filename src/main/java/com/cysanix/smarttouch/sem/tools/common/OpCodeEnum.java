package com.cysanix.smarttouch.sem.tools.common;

/**
 * Operation an OTA request asks for; one constant per OTAManager request method.
 */
public enum OpCodeEnum {
	ISSUE_APPLET,
	DELETE_APPLET,
	ENABLE_APPLET,
	LOCK_APPLET,
	UNLOCK_APPLET,
	BLOCKING_APPLET,
	LOCK_TRANS,
	SET_PPSE,
	SET_CONFIGDF,
	ISSUE_COUPON,
	ISSUE_TICKET,
	ISSUE_MEMBERSHIP
}
