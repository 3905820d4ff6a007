/*
 * Enables an applet. A SEMS enable request for the aid returns a tid. Then, only on SUCCESS, the
 * OTA manager enables the applet on the smartcard with that tid and the version given to the
 * constructor. The listener, if present, receives one terminate call with the final result code
 * and tid.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IEnable;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToRequestEnableApplet extends AbstractWorker {
	private final APITypeCode	apiType		= APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;
	private AbstractSmartcard	smartcard	= null;
	private String				aid			= null;
	/**
	 * Caller-supplied applet version, used only by the OTA step. Unlike the transportation
	 * workers, this one does not ask SEMS for it.
	 */
	private String				version		= null;
	private String				tid			= null;

	public WorkerToRequestEnableApplet(Context context, AbstractSmartcard smartcard, String strAppkey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, String version, OnWorkerListener onListener) {
		super(context, strAppkey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartcard;
		this.aid = aid;
		this.version = version;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// 1. request enable applet to sems
		IEnable.Response responseOfEnable = null;
		// Any exception here leaves resultCode other than SUCCESS, so the OTA step below is not
		// attempted. Only the typed exceptions add an error code as the message.
		try {
			String strMdn = Telephone.getMdn(m_oContext);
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

		// 2. request enable applet to ota
		if(APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				OTAManager mgr = OTAManager.getInstance(m_oContext);
				mgr.setOnWorkerListener(apiType, m_onListener);

				// The listener stays registered on the manager only across this call. The next
				// line and the catch both reset it with nulls.
				boolean bResult = mgr.enableApplet(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, version);
				mgr.setOnWorkerListener(null, null);
				// Folding a false return into an exception sends it through the catch, giving
				// ERROR_OTA_INTERACTION_FAIL with no message set.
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
