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

/**
 * 모바일카드 발행하기 위하여 서버와 정보를 주고 받고, 필요하다면 단말과 OTA와 같은 스마트카드 제어 및 데이터 교환을 필요로 한다.
 */
public class WorkerToRequestIssueMobileCard extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD;

	private AbstractSmartcard smartcard = null;
	private String aid = null;
	private String appletVersion = null;

	/**
	 * Transaction id from the SEMS install. It ties the later OTA install to that server request
	 * and is what the listener gets back.
	 */
	private String tid = null;

	/**
	 * instantiate a new worker for issuing card
	 * 
	 * @param context
	 * @param smartcard
	 * @param appKey
	 * @param nopId
	 * @param iccId
	 * @param packageName
	 * @param posId
	 * @param aid
	 * @param appletVersion
	 * @param listener
	 */
	public WorkerToRequestIssueMobileCard(Context context,
			AbstractSmartcard smartcard, String appKey, String nopId,
			String iccId, String packageName, String posId, String aid,
			String appletVersion, OnWorkerListener listener) {
		super(context, appKey, nopId, iccId, packageName, posId, listener);

		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
	}

	/**
	 * requesting to issue mobile card to server by using method of RequestIssueApplet.<br>
	 * after its issuance, this terminal will have been excuting 'issuing card' 
	 */
	@Override
	public void run() {
		APIResultCode rt = APIResultCode.SUCCESS;
		IInstall.Response responseOfInstall = null;

		try {
			// check MDN
			String _mdn = Telephone.getMdn(m_oContext);

			responseOfInstall = SEMSManager.getInstance(m_oContext).install(
					m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName,
					m_strCompId, aid, _mdn);

			// If install throws, this stays null, the OTA phase is skipped and the listener
			// receives null.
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
			// The two specific catches carry the server's error code. Anything else, such as a
			// response without a body, maps to operator failure with no code.
			LOG.error(e);
			rt = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			rt.setMessage(null);

		}

		// ota interaction
		if (APIResultCode.SUCCESS.equals(rt)) {
			try {
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);
				// The listener is passed under this API type so OTA callbacks are tagged with it.
				otaMgr.setOnWorkerListener(apiType, m_onListener);

				// issue the applet through OTA
				boolean bRet = otaMgr.requestIssueApplet(smartcard, m_strICCID,
						m_strNopKey, m_strCompId, tid, aid, appletVersion);

				// listener should be released after using it.
				otaMgr.setOnWorkerListener(null, null);

				// A false return is thrown so it shares the OTA failure code below.
				if (bRet == false) {
					throw new Exception("***** ota interaction fail");
				}

			} catch (Exception e) {
				LOG.error(e);
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				rt = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}

		}

		// Called once whatever the outcome, but only when a listener was supplied.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, rt, tid);
		}

	}

}
