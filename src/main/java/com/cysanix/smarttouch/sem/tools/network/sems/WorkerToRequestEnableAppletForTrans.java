/*
 * Enables a transportation applet in three steps. First, SEMS reports the installed version of the
 * aid's applet. Next, SEMS accepts an enable request and returns a tid. Finally, the OTA manager
 * enables the applet on the smartcard with that tid and version. Both SEMS calls share one try
 * block, so a failure in either skips the rest. The listener gets one terminate call with the
 * result code and tid, when one was given.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IEnable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestEnableAppletForTrans extends AbstractWorker {
	private final APITypeCode	apiType		= APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE;
	private AbstractSmartcard	smartcard	= null;
	private String				aid			= null;
	/**
	 * Filled from the SEMS enable response. If either SEMS call throws first, it stays at its
	 * earlier value, which is null for a fresh worker.
	 */
	private String				tid			= null;

	public WorkerToRequestEnableAppletForTrans(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener) {
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		IVersion.Response responseOfVersion = null;
		// Installed applet version, taken from SEMS rather than from the caller. Only the OTA step
		// reads it.
		String version = null;
		IEnable.Response responseOfEnable = null;
		try {
			// 1. get version of applet
			responseOfVersion = SEMSManager.getInstance(m_oContext).getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid);
			version = responseOfVersion.getBody().getInstalledAppletVersion();

			// 2. request enable applet to sems
			String strMdn = Telephone.getMdn(m_oContext);
			// Reached only if the version lookup returned normally, so the enable request is never
			// sent when the version step throws.
			responseOfEnable = SEMSManager.getInstance(m_oContext).enable(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, strMdn, aid);
			tid = responseOfEnable.getBody().getTid();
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

		// 3. request enable applet to ota
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				OTAManager mgr = OTAManager.getInstance(m_oContext);
				// The listener is registered under apiType only across the OTA call. It is reset
				// with nulls afterwards on both the success and catch paths.
				mgr.setOnWorkerListener(apiType, m_onListener);

				boolean bResult = mgr.enableApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, version);
				mgr.setOnWorkerListener(null, null);
				if(!bResult) {
					throw new Exception("***** ota interactioni fail !!");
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
