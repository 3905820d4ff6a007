/*
 * Blocks an applet in two steps. A SEMS blocking request for the aid returns a tid. Only if that
 * succeeds does the OTA manager block the applet on the smartcard, using that tid and version. The
 * resulting code and tid then go to the listener through one terminate callback, when a listener
 * is set.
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

public class WorkerToRequestBlockingApplet extends AbstractWorker {
	private final APITypeCode	apiType		= APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET;
	private AbstractSmartcard	smartcard	= null;
	private String				aid			= null;
	private String				version		= null;
	/**
	 * Set from the SEMS response body. If the SEMS step throws first, it keeps its earlier value,
	 * which is null on a fresh worker.
	 */
	private String				tid			= null;

	public WorkerToRequestBlockingApplet(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String version, OnWorkerListener onListener) {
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
		// Each catch turns its exception into a non-SUCCESS code, which skips the OTA step. The
		// two typed exceptions also copy their error code into the message.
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
				// The listener is registered on the OTA manager under apiType only for this call.
				// It is reset with nulls afterwards, either here or in the catch.
				mgr.setOnWorkerListener(apiType, m_onListener);

				boolean bResult = mgr.blockingApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, version);
				mgr.setOnWorkerListener(null, null);
				// A false result is rethrown so it lands in the same catch, which sets
				// ERROR_OTA_INTERACTION_FAIL without setting a message.
				if(!bResult) {
					throw new Exception("***** ota interaction fail !!");
				}
			}catch(Exception e) {
				LOG.error(e);
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}

		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
		}
	}

}
