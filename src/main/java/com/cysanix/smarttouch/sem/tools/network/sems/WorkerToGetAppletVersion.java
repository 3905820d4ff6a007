/*
 * Fetches the installable version of one applet, chosen by the AID given to the constructor, for
 * the card named by the ICCID, and reports it as a string. run calls SEMSManager.getAppletVersion
 * and reads getInstallableAppletVersion from the response body. In its finally block it sends that
 * string with the API type and result code to the listener.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;

public class WorkerToGetAppletVersion extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_VERSION;
	private String appletAid = null; 
	
	public WorkerToGetAppletVersion(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		
		appletAid = aid;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		IVersion.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		// Stays null unless the last statement of the try block completes, so the catch blocks
		// need no reset and failures report null.
		String version = null;
		try {
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, 
								m_strPkgName, m_strCompId, appletAid);
			
			version = response.getBody().getInstallableAppletVersion();
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			// A null response or body lands here as OP failure with no message.
			resultCode.setMessage(null);
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, version);
			}
		}
	}
}
