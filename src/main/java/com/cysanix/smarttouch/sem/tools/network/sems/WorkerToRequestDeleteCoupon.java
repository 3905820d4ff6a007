/*
 * Runs one coupon deletion as a pool worker. It lends its listener to the shared OTAManager so the
 * progress steps reach it, asks for the deletion on the coupon server, then clears that listener
 * again. It reports the end once with the coupon id. Any failure, a false return included, becomes
 * ERROR_COUPON_INTERACTION_FAIL.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;

/**
 * Requests the deletion of one coupon record over OTA against the fixed SmartPay applet AID. There
 * is no SEMS step first. The listener gets the coupon id.
 */
public class WorkerToRequestDeleteCoupon extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_CPN_REQUEST_DELETE_COUPON;

	private AbstractSmartcard smartcard = null;
	private String couponId = null;
	/**
	 * Kept as a byte; OTAManager sends it unsigned, so (byte) 0xFF goes out as record_index 255.
	 */
	private byte recordIndex = 0;

	public WorkerToRequestDeleteCoupon(Context context,
			AbstractSmartcard smartcard, String appKey, String nopId,
			String iccId, String packageName, String posId, String couponId,
			byte recordIndex, OnWorkerListener listener) {
		// posId becomes m_strCompId, the component id that run sends with the request.
		super(context, appKey, nopId, iccId, packageName, posId, listener);

		this.smartcard = smartcard;
		this.couponId = couponId;
		this.recordIndex = recordIndex;
	}

	@Override
	public void run() {
		APIResultCode rt = APIResultCode.SUCCESS;

		// ota interaction
		try {
			OTAManager otaMgr = OTAManager.getInstance(m_oContext);
			// Set before the request so its REQUEST, APDU and DONE or FAIL steps reach this
			// worker's listener under this worker's API type.
			otaMgr.setOnWorkerListener(apiType, m_onListener);

			// 쿠폰 삭제를 요청한다.
			boolean bRet = otaMgr.requestDeleteCoupon(smartcard, m_strICCID,
					m_strNopKey, m_strCompId, BinaryUtil
							.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", couponId, recordIndex);

			// 만약 등록해두었다면 사용후엔 해제 해야 한다.
			otaMgr.setOnWorkerListener(null, null);

			if (bRet == false) {
				// Sends a false result down the catch path, which sets the error code.
				throw new Exception("***** coupon server interaction fail !!");
			}

		} catch (Exception e) {
			LOG.error(e);
			// Cleared again because an exception from the request skips the clear in the try
			// block; the manager is a singleton, so a listener left set would hear later requests.
			OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
			rt = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;

		} finally {
			if (m_onListener != null) {
				// Runs on success and failure alike, so the listener gets exactly one end report;
				// rt is still SUCCESS only when nothing was thrown.
				m_onListener.onTerminateFromWorker(apiType, rt, couponId);
			}

		}

	}

}
