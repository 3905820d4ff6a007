/*
 * Reads the life cycle status of one applet, chosen by the AID given to the constructor, on the
 * card named by the ICCID, and reports it as an STAppletStatus. run calls
 * SEMSManager.getAppletLifeCycle and takes the response body as the result. In its finally block
 * it sends the API type, result code and status to the listener.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;

public class WorkerToGetAppletLifeCycle extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;
	private String appletAid = null; 
	
	public WorkerToGetAppletLifeCycle(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		
		appletAid = aid;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		IStatus.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STAppletStatus status = null;
		try {
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getAppletLifeCycle(m_strAppKey, m_strNopKey, 
					m_strICCID, m_strPkgName, m_strCompId, appletAid);
			
			// The whole body is passed on; WorkerToGetFirstPersoStatus makes the same call but
			// reports only the life cycle string from it.
			status = response.getBody();
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			status = null;
		} catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			status = null;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(null);
			// Each catch leaves status null, so the listener gets null together with a failure
			// code.
			status = null;
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, status);
			}
		}
	}
}
