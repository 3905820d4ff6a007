package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when no matching record is found on the card.
 */
public class STMobileTouchRecordEmptyException extends Exception {

	public STMobileTouchRecordEmptyException(String message) {
		super(message);
	}
}
