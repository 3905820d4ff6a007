/*
 * Deletes an applet in two steps. The SEMS delete request for the aid yields a tid. Only after it
 * succeeds is the OTA manager asked to delete the applet from the smartcard with that tid and
 * appletVersion. One terminate callback then hands the listener the result code and tid, if a
 * listener was supplied.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IDelete;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestDeleteApplet extends AbstractWorker {
	/**
	 * Tags both the OTA listener registration and the final callback, so the listener can tell
	 * this delete apart from other operations.
	 */
	private final APITypeCode	apiType			= APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET;
	private AbstractSmartcard	smartcard		= null;
	private String				aid				= null;
	private String				appletVersion	= null;
	private String				tid				= null;

	public WorkerToRequestDeleteApplet(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String appletVersion, OnWorkerListener onListener) {
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.appletVersion = appletVersion;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// 1. request delete applet to sems
		IDelete.Response responseOfDelete = null;
		// For example, an STSEMSProcException here gives ERROR_SEMS_INTERACTION_FAIL carrying its
		// error code. The OTA branch is then skipped and tid stays unset.
		try {
			String strMdn = Telephone.getMdn(m_oContext);
			responseOfDelete = SEMSManager.getInstance(m_oContext).delete(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid, strMdn);
			tid = responseOfDelete.getBody().getTid();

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

		// 2. request delete applet to ota
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				OTAManager mgr = OTAManager.getInstance(m_oContext);
				// Registration lasts only for the OTA call. It is reset with nulls right after the
				// call and again in the catch, which covers both a thrown exception and a false
				// result.
				mgr.setOnWorkerListener(apiType, m_onListener);

				boolean bResult = mgr.requestDeleteApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, appletVersion);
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

		// Runs whether or not either step failed. When the first step succeeded but the second
		// failed, the listener sees the OTA failure code.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
		}
	}

}
