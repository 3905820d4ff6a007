/*
 * Handles the delete-post-pay request by running the blocking sequence. A SEMS blocking request
 * for the aid supplies a tid. Only if it succeeds does the OTA manager block the applet on the
 * smartcard with that tid and version. The result code and tid reach the listener through one
 * terminate callback tagged with the delete-post-pay API type.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IBlocking;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestDeletePostPay extends AbstractWorker {
	/**
	 * The only value that tells the listener this run came from delete-post-pay, since the SEMS
	 * and OTA calls are the blocking ones.
	 */
	private final APITypeCode	apiType		= APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;
	private AbstractSmartcard	smartcard	= null;
	private String				aid			= null;
	private String				version		= null;
	private String				tid			= null;

	public WorkerToRequestDeletePostPay(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String version, OnWorkerListener onListener) {
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.version = version;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// 1. request blocking applet to sems
		IBlocking.Response responseOfBlocking = null;
		// Catches are ordered from specific to general. The two typed exceptions carry their error
		// code into the message, while any other exception gives ERROR_OP_INTERACTION_FAIL with a
		// null message.
		try {
			String strMdn = Telephone.getMdn(m_oContext);
			responseOfBlocking = SEMSManager.getInstance(m_oContext).blocking(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, strMdn, aid);
			tid = responseOfBlocking.getBody().getTid();

		}catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		}catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		}catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(null);
		}

		// 2. request blocking applet to ota
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				OTAManager mgr = OTAManager.getInstance(m_oContext);
				// Registered under apiType just for the OTA call, and reset with nulls both after
				// it and in the catch below.
				mgr.setOnWorkerListener(apiType, m_onListener);

				boolean bResult = mgr.blockingApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, version);
				mgr.setOnWorkerListener(null, null);
				if(!bResult) {
					throw new Exception("***** ota interaction fail !!");
				}
			}catch(Exception e) {
				LOG.error(e);
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}

		// tid is reported even on failure. It holds the SEMS value whenever the first step got
		// that far.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
		}
	}

}
