/*
 * Calls SEMSManager.authNfcYn and reports the answer to the listener as a boolean. run sends the
 * value from Telephone.getMdn with the app and NOP keys, package name and compId; the ICCID is not
 * sent. In its finally block it passes the API type, result code and flag to
 * onTerminateFromWorker.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.IAvailable;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

/**
 * 단말 NFC Feature 확인
 */

public class WorkerToAuthNfcYn extends AbstractWorker {
	private APITypeCode apiType = APITypeCode.NFC_AUTH_AUTH_NFC_YN;
	
	public WorkerToAuthNfcYn(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		boolean bRet = true;
		IAvailable.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			String mdn = Telephone.getMdn(m_oContext);
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.authNfcYn(m_strAppKey, m_strNopKey, 
						m_strPkgName, m_strCompId, mdn);
			// equalsIgnoreCase makes "y" count as true, and a null resultYn gives false rather
			// than an exception; a null response or body still throws and falls into the generic
			// catch.
			bRet = ("Y".equalsIgnoreCase(response.getBody().getResultYn()))?true:false;
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			// Every failure path reports false alongside the error code, so the flag alone cannot
			// tell a negative answer from a failed call.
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
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, bRet);
			}
		}
	}
}
