/*
 * Asks SEMS for the life cycle of the applet with the given aid and reports the life cycle string
 * to the listener, with no smartcard or OTA step.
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

public class WorkerToRequestIsTransIssued extends AbstractWorker {
	private final APITypeCode	apiType	= APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;
	private String				aid		= null;

	public WorkerToRequestIsTransIssued(Context context, String strAppKey, String strNopKey, String strICCID, String strPkgName, String strCompId, String aid, OnWorkerListener onListener) {
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		this.aid = aid;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// Stays null unless the life cycle lookup completes, so on any failure the listener
		// receives a non-SUCCESS code with a null result.
		String strResult = null;
		IStatus.Response response = null;
		STAppletStatus status = null;

		// The two typed exceptions copy their error code into the result message. Any other
		// exception gives ERROR_OP_INTERACTION_FAIL with a null message.
		try {
			response = SEMSManager.getInstance(m_oContext).getAppletLifeCycle(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid);

			status = response.getBody();
			strResult = status.getAppletLifeCycle();
		}catch (STSEMSProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			status = null;
		}catch (STOpProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
			status = null;
		}catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			resultCode.setMessage(null);
			status = null;
		}
		finally {
			// Notifying in finally means the callback runs after the caught failures as well as
			// after success.
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, resultCode, strResult);
			}
		}
	}
}
