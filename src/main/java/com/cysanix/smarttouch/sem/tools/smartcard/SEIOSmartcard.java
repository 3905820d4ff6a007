package com.cysanix.smarttouch.sem.tools.smartcard;

import android.os.IBinder;
import android.os.Parcel;

import kr.co.skplanet.utils.LOG;

/**
 * The smartcard reached through the SEIO agent's binder: open, transmit and close are three
 * transaction codes. Open answers an int (positive: channel opened), transmit takes and answers a
 * byte array, close answers nothing.
 */
public class SEIOSmartcard extends AbstractSmartcard {

	public static final int TRANSACTION_OPEN = IBinder.FIRST_CALL_TRANSACTION;
	public static final int TRANSACTION_TRANSMIT = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int TRANSACTION_CLOSE = IBinder.FIRST_CALL_TRANSACTION + 2;

	private final IBinder m_oAgent;

	public SEIOSmartcard(IBinder agent) {
		m_oAgent = agent;
	}

	@Override
	public int connect() {
		Parcel reply = call(TRANSACTION_OPEN, null);
		try {
			return reply == null ? -1 : reply.readInt();
		} finally {
			if (reply != null) reply.recycle();
		}
	}

	@Override
	public void disconnect() {
		Parcel reply = call(TRANSACTION_CLOSE, null);
		if (reply != null) reply.recycle();
	}

	@Override
	public byte[] transmit(byte[] command) {
		Parcel reply = call(TRANSACTION_TRANSMIT, command);
		try {
			return reply == null ? null : reply.createByteArray();
		} finally {
			if (reply != null) reply.recycle();
		}
	}

	/** @return the reply parcel, or null when the agent could not be reached */
	private Parcel call(int code, byte[] command) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			if (code == TRANSACTION_TRANSMIT) data.writeByteArray(command);
			if (m_oAgent.transact(code, data, reply, 0)) {
				reply.setDataPosition(0);
				return reply;
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			data.recycle();
		}
		reply.recycle();
		return null;
	}
}
