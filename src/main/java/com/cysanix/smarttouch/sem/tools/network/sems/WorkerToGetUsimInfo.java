/*
 * Takes a five-character slice of the ICCID, uses it to look up card data through
 * SEMSManager.getUsimInfo, and reports the STUsimCardInfo body to the listener. The ICCID itself
 * is not sent, only the slice, together with the app and NOP keys, package name and compId. The
 * finally block reports the record, or null after a failure, with the result code.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile.IUsimInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;

/**
 * 특정 NOP 업체에서 USIM Card 정보
 */

public class WorkerToGetUsimInfo extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_USIM_INFO;
	
	public WorkerToGetUsimInfo(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
	}

	@Override
	public void run() {
		STUsimCardInfo oUsimCardInfo = null;
		IUsimInfo.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// Takes characters 6 through 10, five in all: for an ICCID of 89820012345678901234
			// this yields 12345. A null ICCID, or one shorter than 11 characters, throws here and
			// is reported by the generic catch as OP failure with no message.
			String cpfId = m_strICCID.substring(6, 11);
			
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getUsimInfo(m_strAppKey, m_strNopKey, 
					m_strPkgName, m_strCompId, cpfId);
			
			oUsimCardInfo = response.getBody();
		} catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			oUsimCardInfo = null;
		} catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			oUsimCardInfo = null;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(null);
			oUsimCardInfo = null;
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, oUsimCardInfo);
			}
		}
	}
}
