/*
 * Locks an applet in two stages. A SEMS lock request for the given AID and the device MDN returns
 * a transaction id, and only if that succeeds does OTAManager lock the applet on the smartcard
 * with that id and the constructor's applet version. The listener is then told the result once,
 * with the transaction id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILock;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestLockApplet extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;

	/**
	 * Transaction id from the lock response. It stays null when the SEMS request fails, and it is
	 * still what the listener receives.
	 */
	private String tid = null;

	public WorkerToRequestLockApplet(Context context,
			AbstractSmartcard smartcard, String appKey, String nopId,
			String iccId, String packageName, String posId, String aid,
			String appletVersion, OnWorkerListener listener) {
		super(context, appKey, nopId, iccId, packageName, posId, listener);

		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
	}

	@Override
	public void run() {
		// Stays SUCCESS until a catch replaces it. The OTA stage only runs while it is SUCCESS.
		APIResultCode rt = APIResultCode.SUCCESS;
		ILock.Response responseOfLock = null;

		try {
			// check MDN
			String _mdn = Telephone.getMdn(m_oContext);

			responseOfLock = SEMSManager.getInstance(m_oContext).lock(
					m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName,
					m_strCompId, aid, _mdn);

			tid = responseOfLock.getBody().getTid();

		} catch (STSEMSProcException e) {
			LOG.error(e);
			rt = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			rt.setMessage(e.getErrorCode());

		} catch (STOpProcException e) {
			LOG.error(e);
			rt = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			rt.setMessage(e.getErrorCode());

		} catch (Exception e) {
			LOG.error(e);
			rt = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			// Any other exception, including one raised while reading the response body, counts as
			// an operator failure and sets no message.
			rt.setMessage(null);
		}

		// ota interaction
		if (APIResultCode.SUCCESS.equals(rt)) {
			try {
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);

				// The listener is registered on the manager only for the OTA lock call and is
				// cleared right after it.
				otaMgr.setOnWorkerListener(apiType, m_onListener);

				// Applet 을 잠근다.
				boolean bRet = otaMgr.lockApplet(smartcard, m_strICCID,
						m_strNopKey, m_strCompId, tid, aid, appletVersion);

				// 만약 등록해두었다면 사용후엔 해제 해야 한다.
				otaMgr.setOnWorkerListener(null, null);

				if (bRet == false) {
					throw new Exception("***** ota interaction fail !!");
				}

			} catch (Exception e) {
				LOG.error(e);
				// Clears the listener again, since an exception from the OTA call skips the
				// clearing inside the try.
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				rt = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}

		}

		// Reached on every path. tid is still null if the SEMS stage failed.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, rt, tid);
		}

	}

}
