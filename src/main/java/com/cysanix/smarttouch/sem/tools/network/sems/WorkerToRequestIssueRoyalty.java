/*
 * Asks OTAManager to issue a membership to the smartcard, passing the AID_MOBILETOUCH_SMARTPAY AID
 * in hex, an empty string and the membership data. There is no SEMS stage before it. The listener
 * then receives the outcome and the membership's ptcode.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;

public class WorkerToRequestIssueRoyalty extends AbstractWorker {

	private APITypeCode apiType = APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY;

	private AbstractSmartcard smartcard = null;
	private MembershipIssueData membership = null;

	public WorkerToRequestIssueRoyalty(Context context,
			AbstractSmartcard smartcard, String appKey, String nopId,
			String iccId, String packageName, String posId,
			MembershipIssueData membership, OnWorkerListener listener) {
		super(context, appKey, nopId, iccId, packageName, posId, listener);

		this.smartcard = smartcard;
		this.membership = membership;
	}

	@Override
	public void run() {
		// Remains SUCCESS unless the catch runs. A false return from the OTA call is rethrown as
		// an exception so it reaches the same catch.
		APIResultCode rt = APIResultCode.SUCCESS;

		// ota interaction
		try {
			OTAManager otaMgr = OTAManager.getInstance(m_oContext);
			otaMgr.setOnWorkerListener(apiType, m_onListener);

			// 멤버십 발행을 요청한다.
			boolean bRet = otaMgr.requestIsuueMembership(smartcard, m_strICCID,
					m_strNopKey, m_strCompId, BinaryUtil
							.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", membership);

			// 만약 등록해두었다면 사용후엔 해제 해야 한다.
			otaMgr.setOnWorkerListener(null, null);

			if (bRet == false) {
				throw new Exception("***** coupon server interaction fail !!");
			}

		} catch (Exception e) {
			LOG.error(e);
			// Clears the listener again, because an exception from the OTA call skips the clearing
			// inside the try.
			OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
			// Any failure here is reported with the coupon interaction failure code, the same code
			// the coupon worker uses, and no message is set.
			rt = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;

		} finally {
			// Runs in finally, so the listener hears the result on every path, keyed by the
			// membership's ptcode.
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, rt, membership
						.getPtcode());
			}

		}

	}

}
