/*
 * Issues an applet in two stages. A SEMS install request for the given AID and the device MDN
 * yields a transaction id, and only if that succeeds does OTAManager perform the issuance on the
 * smartcard with that id. The outcome is reported once to the listener, together with the
 * transaction id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstall;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestIssueApplet extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;

	/**
	 * Transaction id from the SEMS install response. It stays null when that request fails, and it
	 * is what the listener receives in either case.
	 */
	private String tid = null;

	public WorkerToRequestIssueApplet(Context context,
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
		// Starts as SUCCESS. Any catch below replaces it, and the OTA stage runs only while it is
		// still SUCCESS.
		APIResultCode rt = APIResultCode.SUCCESS;
		IInstall.Response responseOfInstall = null;

		try {
			// check MDN
			String _mdn = Telephone.getMdn(m_oContext);

			responseOfInstall = SEMSManager.getInstance(m_oContext).install(
					m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName,
					m_strCompId, aid, _mdn);

			tid = responseOfInstall.getBody().getTid();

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
			// Any other exception, including one raised while reading the response body, is
			// reported as an operator failure with no message.
			rt = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			rt.setMessage(null);

		}

		// ota interaction
		if (APIResultCode.SUCCESS.equals(rt)) {
			try {
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);
				// The worker's listener is registered on the manager only for the duration of the
				// OTA call and is cleared again right after it.
				otaMgr.setOnWorkerListener(apiType, m_onListener);

				// Applet 설치 한다.
				boolean bRet = otaMgr.requestIssueApplet(smartcard, m_strICCID,
						m_strNopKey, m_strCompId, tid, aid, appletVersion);

				// 만약 등록해두었다면 사용후엔 해제 해야 한다.
				otaMgr.setOnWorkerListener(null, null);

				if (bRet == false) {
					throw new Exception("***** ota interaction fail");
				}

			} catch (Exception e) {
				LOG.error(e);
				// Clears the listener again, because an exception from the OTA call skips the
				// clearing inside the try.
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				rt = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}

		}

		// Reached on every path, with tid still null when the SEMS stage failed.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, rt, tid);
		}

	}

}
