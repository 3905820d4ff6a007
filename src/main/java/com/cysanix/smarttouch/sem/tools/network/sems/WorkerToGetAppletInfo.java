/*
 * Fetches the detail record for one applet, chosen by the AID given to the constructor, and passes
 * it to the listener as an STAppletDetailInfo. The request carries the app and NOP keys, package
 * name and compId, but not the ICCID held by AbstractWorker. The response body itself is the
 * result object. The finally block reports it, or null after any failure, together with the result
 * code.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;

public class WorkerToGetAppletInfo extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_INFO;
	private String appletAid = null; 
	
	public WorkerToGetAppletInfo(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		
		appletAid = aid;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		IAppletInfo.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		STAppletDetailInfo oAppletInfo = null;
		try {
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getAppletInfo(m_strAppKey, m_strNopKey, 
						m_strPkgName, m_strCompId, appletAid);
			
			// The body is handed over as is, so a response whose body is null reports null with
			// SUCCESS.
			oAppletInfo = response.getBody();
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			oAppletInfo = null;
		} catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			oAppletInfo = null;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			// Unexpected exceptions, including a null response, share the OP failure code but
			// carry a null message.
			resultCode.setMessage(null);
			oAppletInfo = null;
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, oAppletInfo);
			}
		}
	}
}
