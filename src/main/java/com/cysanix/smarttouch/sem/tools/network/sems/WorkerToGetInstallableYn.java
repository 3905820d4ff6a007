/*
 * Asks SEMSManager.getInstallableYn whether the applet with the AID given to the constructor can
 * be installed on the card named by the ICCID. It reports the answer as the raw string from the
 * response body. Unlike the NFC and telco workers, no Y comparison is done here, so the listener
 * receives the value as sent.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstallable;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.skplanet.utils.LOG;

public class WorkerToGetInstallableYn extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN;
	private String appletAid = null; 
	
	public WorkerToGetInstallableYn(Context context, String appKey, String nopKey, String iccId, String pkgName, String compId, String aid,
			OnWorkerListener listener) {
		super(context, appKey, nopKey, iccId, pkgName, compId, listener);
		appletAid = aid;
	}

	@Override
	public void run() {
		// 바디구성 > 호출 > 응답리턴
		String installableYn = null;
		IInstallable.Response response = null;
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			SEMSManager semsManager = SEMSManager.getInstance(m_oContext);
			response = semsManager.getInstallableYn(m_strAppKey, m_strNopKey, m_strICCID, 
						m_strPkgName, m_strCompId, appletAid);
			
			// installableYn stays null if anything up to and including this line throws, since the
			// catch blocks do not touch it.
			installableYn = response.getBody().getInstallableYn();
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
			// Errors without their own handler, such as a null response, report OP failure with a
			// null message.
			resultCode.setMessage(null);
		} finally {
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, installableYn);
			}
		}
	}
}
