/*
 * Asks SEMSManager for every applet on the card named by the ICCID and reports the list to the
 * listener. run passes the keys and identifiers held by AbstractWorker to getAppletListByAll and
 * takes the list from the response body. In its finally block it hands the API type, a result code
 * and the list, or null on failure, to onTerminateFromWorker.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.skplanet.utils.LOG;

/**
 * 특정 NOP 업체에서 USIM의 전체 Applet 정보
 */

public class WorkerToAppletListByAll extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL;
	
	public WorkerToAppletListByAll(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		List<STAppletInfo> listAppletInfos = null;
		IApplets.Response response = null;
		// Replaced only in a catch block, so a normal return reports SUCCESS.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getAppletListByAll(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId);			
			// A null response or body throws here and is reported through the generic catch as
			// ERROR_OP_INTERACTION_FAIL with no message.
			listAppletInfos = response.getBody().getList();
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			// The error code from the exception is stored on the shared APIResultCode constant
			// itself.
			resultCode.setMessage(e.getErrorCode());
			listAppletInfos = null;
		}catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			listAppletInfos = null;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(null);
			listAppletInfos = null;
		}finally{
			if(m_onListener != null){
				m_onListener.onTerminateFromWorker(apiType, resultCode, listAppletInfos);
			}
		}
	}
}
