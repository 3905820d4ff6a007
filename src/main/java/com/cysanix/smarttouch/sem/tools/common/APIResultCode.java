package com.cysanix.smarttouch.sem.tools.common;

/**
 * Result code of an API call. Each constant carries one message, shared by every caller; a worker
 * sets it (e.g. to the server's error code) before it reports the constant.
 */
public enum APIResultCode {
	SUCCESS,
	ERROR_UNKNOWN,
	ERROR_INVALID_PARAM,
	ERROR_INVALID_APPKEY,
	ERROR_INVALID_NOPKEY,
	ERROR_INVALID_PACKAGE,
	ERROR_INVALID_COMPONENT_STATE,
	ERROR_INVALID_SMARTCARD,
	ERROR_COMPONENT_PERMISSION_FAIL,
	ERROR_PARTNER_PERMISSION_FAIL,
	ERROR_AID_PERMISSION_FAIL,
	ERROR_MOBILETOUCH_RECORD_EMPTY,
	ERROR_SEMS_INTERACTION_FAIL,
	ERROR_OP_INTERACTION_FAIL,
	ERROR_OTA_INTERACTION_FAIL,
	ERROR_COUPON_INTERACTION_FAIL;

	// null until set
	private volatile String message = null;

	/**
	 * @param message result message, may be null
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the message last set, or null
	 */
	public String getMessage() {
		return message;
	}
}
