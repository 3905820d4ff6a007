/*
 * Issues a transportation applet in two stages. SEMSManager registers an install for the given AID
 * with the device MDN and returns a transaction id. Only if that succeeds does OTAManager issue
 * the applet on the smartcard using that id and the applet version supplied at construction. The
 * result and the transaction id are then passed to the listener once.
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

public class WorkerToRequestIssueTransportation extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;

	/**
	 * Transaction id taken from the install response body. It is null if the SEMS stage fails
	 * before it is set, and the listener still receives it then.
	 */
	private String tid = null;

	public WorkerToRequestIssueTransportation(Context context,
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
		// Holds SUCCESS until a catch replaces it. The OTA stage is skipped once it holds any
		// failure code.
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
			rt = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			// Covers every other exception, such as one from reading the response body, as an
			// operator failure without a message.
			rt.setMessage(null);

		}

		// ota interaction
		if (APIResultCode.SUCCESS.equals(rt)) {
			try {
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);
				// The listener is attached to the manager only around the OTA call and is detached
				// again straight after it.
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
				// Detaches the listener again, because an exception from the OTA call bypasses the
				// detaching inside the try.
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				rt = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}

		}

		// Reached on every path. With a SEMS failure, tid is still null here.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, rt, tid);
		}

	}

}
