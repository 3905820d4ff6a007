/*
 * Makes the same getAppletLifeCycle call as WorkerToGetAppletLifeCycle for the applet whose AID is
 * given to the constructor. It reports only the life cycle string taken from the returned
 * STAppletStatus, under the APPLET_PERSO_GET_FIRST_PERSO_STATUS type. The finally block passes
 * that string, or null after a failure, with the result code to the listener.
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

public class WorkerToGetFirstPersoStatus extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS;
	private String appletAid = null; 
	
	public WorkerToGetFirstPersoStatus(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		appletAid = aid;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		String strResult = null;
		IStatus.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STAppletStatus status = null;
		try {
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getAppletLifeCycle(m_strAppKey, m_strNopKey, 
						m_strICCID, m_strPkgName, m_strCompId, appletAid);
			status = response.getBody();
			// A null body throws here and is reported by the generic catch; a null life cycle
			// value passes through as null with SUCCESS.
			strResult = status.getAppletLifeCycle();
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			// The callback reports strResult, not status, and strResult stays null on every
			// failure because its assignment is the last step of the try block.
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
			status = null;
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, strResult);
			}
		}
	}
}
