/*
 * Calls SEMSManager.getSktUserYn and reports whether the answer was Y. The request carries the app
 * and NOP keys, package name, compId, the value from Telephone.getMdn and the jumin string given
 * to the constructor. The result code and flag reach the listener from the finally block once per
 * run, whatever the outcome.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.ISKTUser;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

public class WorkerToAuthTelcoUser extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.TELCO_AUTH_AUTH_TELCO_USER;
	/**
	 * Set once from the constructor's jumin argument and sent unchanged with the request; nothing
	 * here checks it for null or format.
	 */
	private String residentNo = null; 
	public WorkerToAuthTelcoUser(Context context, String appKey, String nopKey,  String iccId, String pkgName, String compId, String jumin,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		
		residentNo = jumin;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		boolean bRet = true;
		ISKTUser.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			String mdn = Telephone.getMdn(m_oContext);
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getSktUserYn(m_strAppKey, m_strNopKey, 
						m_strPkgName, m_strCompId, mdn, residentNo);
			// Case-insensitive match on "Y"; any other value, including null, yields false with
			// SUCCESS.
			bRet = ("Y".equalsIgnoreCase(response.getBody().getResultYn()))?true:false;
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
			bRet = false;
		} finally {
			// Without a listener the result is discarded.
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, bRet);
			}
		}
	}
}
