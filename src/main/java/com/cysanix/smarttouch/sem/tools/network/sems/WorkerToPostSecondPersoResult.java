/*
 * Posts the second perso result for the applet with the AID given to the constructor, on the card
 * named by the ICCID, through SEMSManager.postSecondPersoResult, and reports a boolean to the
 * listener. The response content is not read; only whether a response object came back decides the
 * flag. The flag goes with the API type and result code to onTerminateFromWorker in the finally
 * block.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IPerso;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;

public class WorkerToPostSecondPersoResult extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;
	private String appletAid = null; 
	
	public WorkerToPostSecondPersoResult(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		appletAid = aid;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		boolean bRet = true;
		IPerso.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.postSecondPersoResult(m_strAppKey, m_strNopKey, m_strICCID, 
						m_strPkgName, m_strCompId, appletAid);
			
			// A null response gives false but leaves the result code at SUCCESS, unlike the
			// failure paths, which set an error code.
			if(response != null){
				bRet = true;
			}else{
				bRet = false;
			}
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			bRet = false;
		} catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			bRet = false;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(null);
			// Every exception also reports false, so the caller must check the result code to tell
			// the cases apart.
			bRet = false;
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, bRet);
			}
		}
	}
}
