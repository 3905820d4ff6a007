package com.cysanix.smarttouch.sem.tools.smartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

/**
 * A channel to the secure element on the USIM. A subclass opens and closes the channel and passes
 * APDUs; this class builds the SELECT command and reads status words.
 */
public abstract class AbstractSmartcard {

	/** ISO 7816 status word 90 00: success. */
	public static final byte[] RESULT_SUCCESS = { (byte) 0x90, 0x00 };
	/** ISO 7816 status word 67 00: wrong length. */
	public static final byte[] ERROR_LENGTH = { 0x67, 0x00 };
	/** ISO 7816 status word 6A 86: incorrect P1 P2. */
	public static final byte[] ERROR_P1P2 = { 0x6A, (byte) 0x86 };
	/** ISO 7816 status word 6A 82: application not found. */
	public static final byte[] ERROR_NOT_FOUND_AID = { 0x6A, (byte) 0x82 };

	/**
	 * Opens the channel to the secure element.
	 * @return a positive value on success, a negative value on failure
	 */
	public abstract int connect();

	/** Closes the channel opened by connect. */
	public abstract void disconnect();

	/**
	 * Sends one command APDU.
	 * @return the response APDU (data and status word), or null when the card did not answer
	 */
	public abstract byte[] transmit(byte[] command);

	/**
	 * Selects an application by name: 00 A4 04 00 Lc AID 00.
	 */
	public byte[] cmdSELECT(byte[] aid) {
		byte[] command = new byte[aid.length + 6];
		command[1] = (byte) 0xA4;
		command[2] = 0x04;
		command[4] = (byte) aid.length;
		System.arraycopy(aid, 0, command, 5, aid.length);
		return transmit(command);
	}

	/**
	 * Selects an application by name for the given component.
	 */
	public byte[] cmdSELECT(String compId, byte[] aid) {
		LOG.info("++ select [%s] for [%s]", Util.byteArrayToHexString(aid), compId);
		return cmdSELECT(aid);
	}

	/**
	 * @return true when the response ends with the status word 90 00
	 */
	public boolean isResponseSuccess(byte[] response) {
		return response != null && response.length >= 2
				&& response[response.length - 2] == RESULT_SUCCESS[0]
				&& response[response.length - 1] == RESULT_SUCCESS[1];
	}
}
