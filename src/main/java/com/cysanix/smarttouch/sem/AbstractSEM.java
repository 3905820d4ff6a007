package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;

/**
 * Base of the components: keeps the context, the component id, the keys, the state and the
 * connection, and binds through GlobalRepository.
 */
public abstract class AbstractSEM implements SEMConstants {

	protected Context m_oContext;
	protected String m_strAppKey;
	protected String m_strNopKey;
	protected SEManagerConnection m_onSEManagerConnection;
	protected GlobalRepository m_oGlobalRepository;
	protected AbstractSmartcard m_oSmartcard;
	/** Delivers results to the app on the main thread. */
	protected Handler m_oHandler;

	private final String m_strCompId;
	private volatile int m_nState = EVENT_STATE_NONE;
	private NOPObserver m_oObserver;

	protected AbstractSEM(Context context, String compId) {
		m_oContext = context;
		m_strCompId = compId;
		m_oHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Connects the component: checks stId, then asks the repository for the bind with the
	 * rights of appKey. The result arrives in connection's onServiceConnected or
	 * onServiceDisconnected.
	 */
	public void initialize(String appKey, String stId, SEManagerConnection connection) {
		LOG.info(">> initialize() [%s]", m_strCompId);
		int nState = EVENT_STATE_NONE;
		setState(nState);

		try {
			if (stId == null || stId.length() < 1) {
				throw new IllegalArgumentException("***** nopKey is invalid !!");
			}

			m_strAppKey = appKey;
			m_strNopKey = stId;
			m_onSEManagerConnection = connection;
			if (m_oGlobalRepository == null)
				m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			m_oGlobalRepository.requestBind(this, m_strAppKey, m_strNopKey, connection);
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			// As in TransportationWithoutRight: a null stId reports -2, an empty one -99.
			nState = stId == null ? EVENT_STATE_INVAILD_NOPKEY_ERROR : EVENT_STATE_UNKNOWN_ERROR;
			setState(nState);
			connection.onServiceDisconnected(getCompID(), nState);
		} catch (Exception e) {
			LOG.error(e);
			nState = EVENT_STATE_UNKNOWN_ERROR;
			setState(nState);
			connection.onServiceDisconnected(getCompID(), nState);
		}
	}

	/**
	 * Drops the component back to state 0; card calls fail until it is initialized again.
	 */
	@Override
	public void finalize() {
		setState(EVENT_STATE_NONE);
		m_oSmartcard = null;
	}

	public String getCompID() {
		return m_strCompId;
	}

	public int getState() {
		return m_nState;
	}

	/**
	 * Stores the state and hands it to the observer, if one is set.
	 */
	public void setState(int state) {
		m_nState = state;
		NOPObserver observer = m_oObserver;
		if (observer != null) observer.update(state);
	}

	public void setNOPObserver(NOPObserver observer) {
		m_oObserver = observer;
	}

	/**
	 * @return the SIM's serial number (ICCID)
	 */
	@SuppressWarnings("deprecation")
	protected String generateIccid() {
		TelephonyManager telephony = (TelephonyManager) m_oContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getSimSerialNumber();
	}

	/**
	 * Reads the BER-TLV item that starts at offset. Every offset inside the array gives a tag, so
	 * a walk over the array always moves on.
	 */
	protected TagInfo getTagInfo(byte[] data, int offset) {
		int pos = offset;
		boolean constructed = (data[pos] & 0x20) != 0;
		// a tag number of 1F in the low five bits goes on in the following bytes while bit 8 is set
		if ((data[pos] & 0x1F) == 0x1F) {
			while (++pos < data.length - 1 && (data[pos] & 0x80) != 0) {
			}
		}
		pos = Math.min(pos, data.length - 1);
		int tagGbn = pos - offset + 1;
		StringBuilder tag = new StringBuilder();
		for (int i = offset; i <= pos; i++) tag.append(String.format("%02X", data[i] & 0xFF));

		int len = 0;
		boolean skipLen = false;
		if (++pos < data.length) {
			len = data[pos] & 0xFF;
			// long form 81 xx: the length is in the next byte
			if (len == 0x81 && pos + 1 < data.length) {
				len = data[++pos] & 0xFF;
				skipLen = true;
			}
			pos++;
		}
		int bodyLen = Math.max(0, Math.min(len, data.length - pos));
		byte[] body = new byte[bodyLen];
		System.arraycopy(data, Math.min(pos, data.length), body, 0, bodyLen);
		return new TagInfo(tag.toString(), tagGbn, len, constructed, skipLen, body);
	}
}
