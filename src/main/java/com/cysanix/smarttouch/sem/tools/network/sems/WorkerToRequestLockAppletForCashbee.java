/*
 * Locks the applet for the given AID in three steps. The installed applet version is first read
 * from SEMSManager, then a SEMS lock request with the device MDN returns a transaction id, and
 * finally OTAManager locks the applet on the smartcard using that id and the version that was
 * read. The listener receives the result once, with the transaction id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;

	private AbstractSmartcard smartcard = null;
	private String aid = null;

	/**
	 * Transaction id from the lock response. It remains null if either SEMS request fails, and it
	 * is passed to the listener regardless.
	 */
	private String tid = null;

	public WorkerToRequestLockAppletForCashbee(Context context,
			AbstractSmartcard smartcard, String appKey, String nopId,
			String iccId, String packageName, String posId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopId, iccId, packageName, posId, listener);

		this.smartcard = smartcard;
		this.aid = aid;
	}

	@Override
	public void run() {
		APIResultCode rt = APIResultCode.SUCCESS;
		IVersion.Response responseOfVersion = null;
		// Filled from the version query rather than from a constructor argument. It is what the
		// OTA lock call receives.
		String version = null;
		ILock.Response responseOfLock = null;

		// Both SEMS requests share this try, so a failed version query means the lock request is
		// never sent and tid stays null.
		try {
			// check MDN
			String _mdn = Telephone.getMdn(m_oContext);

			// version 정보 조회 - this version used to lock cashbee.
			responseOfVersion = SEMSManager.getInstance(m_oContext)
					.getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID,
							m_strPkgName, m_strCompId, aid);
			version = responseOfVersion.getBody().getInstalledAppletVersion();

			// lock cashbee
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
			// Any other exception, such as one from reading either response body, is reported as
			// an operator failure with no message.
			rt.setMessage(null);
		}

		// ota interaction
		if (APIResultCode.SUCCESS.equals(rt)) {
			try {
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);

				// The listener is attached only for the OTA lock call and is detached right after
				// it.
				otaMgr.setOnWorkerListener(apiType, m_onListener);

				// lock cashbee applet. (OTA)
				boolean bRet = otaMgr.lockApplet(smartcard, m_strICCID,
						m_strNopKey, m_strCompId, tid, aid, version);

				// 만약 등록해두었다면 사용후엔 해제 해야 한다.
				otaMgr.setOnWorkerListener(null, null);

				if (bRet == false) {
					throw new Exception("***** ota interaction fail !!");
				}

			} catch (Exception e) {
				LOG.error(e);
				// Detaches the listener again, because an exception from the OTA call bypasses the
				// detaching inside the try.
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				rt = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}

		}

		// Reached on every path, with tid null when either SEMS request failed.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, rt, tid);
		}

	}

}
