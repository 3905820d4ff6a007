package com.cysanix.smarttouch.sem.tools.network.ota;

import android.content.Context;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.OpCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.HeaderOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OTAWorkerData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.Network;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.List;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;

/**
 * Singleton client of the OTA server (coupon, ticket and membership go to the coupon server).
 * Every request method fills an OTAWorkerData, POSTs it as JSON, and runs the APDU script of the
 * reply on the card: the result code must be "000" and every APDU must answer 90 00. Each step is
 * told to the listener set with setOnWorkerListener.
 */
public class OTAManager {

	/** Result code of a reply that the server accepted. */
	private static final String RESULT_CODE_SUCCESS = "000";

	/** Paths of the script requests; the staging flag follows as a query parameter. */
	private static final String OTA_SCRIPT_URL = (LibraryFeatures.IS_REAL_SERVER
			? NetworkFeatures.OTA_DOMAIN_NAME_R : NetworkFeatures.OTA_DOMAIN_NAME_D) + "/ota/script?staging=";
	private static final String COUPON_SCRIPT_URL = (LibraryFeatures.IS_REAL_SERVER
			? NetworkFeatures.COUPON_DOMAIN_NAME_R : NetworkFeatures.COUPON_DOMAIN_NAME_D) + "/coupon/script?staging=";

	/** issue_type values of the coupon server. */
	private static final String ISSUE_TYPE_COUPON = "COUPON";
	private static final String ISSUE_TYPE_TICKET = "TICKET";
	private static final String ISSUE_TYPE_MEMBERSHIP = "MEMBERSHIP";

	private static OTAManager instance = null;

	/**
	 * Kept on the singleton like SEMSManager's flag; "N" until setStagingYn.
	 */
	private String stagingYn = "N";

	private APITypeCode m_apiType = null;
	private AbstractWorker.OnWorkerListener m_onListener = null;

	/**
	 * Reply of the OTA and coupon servers: {"header": {...}, "apdus": ["hex", ...]}.
	 */
	private static class ResponseOfOta extends AbstractDao {
		protected HeaderOfOta header = null;
		protected List<String> apdus = null;
	}

	/**
	 * Record to delete on the coupon server: the coupon id (coupons only) and the record index.
	 */
	private static class DeleteIssueData extends IssueData {
		protected String cpid = null;
		protected int record_index = 0;
	}

	private OTAManager() {
		LOG.info(">> OTAManager()");
	}

	/**
	 * 인스턴스 가져오기
	 * @param context
	 * @return
	 */
	public static synchronized OTAManager getInstance(Context context) {
		LOG.info(">> getInstance()");
		if (instance == null) {
			instance = new OTAManager();
		}
		return instance;
	}

	/**
	 * 스테이징 사용여부 설정
	 * @param yn
	 */
	public void setStagingYn(String yn) {
		LOG.info(">> setStagingYn()");
		LOG.info("++ yn : [%s]", yn);
		stagingYn = yn;
	}

	/**
	 * Sets who hears the progress of the next requests, under which API type; null, null clears it.
	 */
	public void setOnWorkerListener(APITypeCode api, AbstractWorker.OnWorkerListener listener) {
		m_apiType = api;
		m_onListener = listener;
	}

	/**
	 * Applet 설치
	 */
	public boolean requestIssueApplet(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> requestIssueApplet()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.ISSUE_APPLET, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * Applet 활성화
	 */
	public boolean enableApplet(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> enableApplet()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.ENABLE_APPLET, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * Applet 잠금
	 */
	public boolean lockApplet(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> lockApplet()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.LOCK_APPLET, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * Applet 차단
	 */
	public boolean blockingApplet(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> blockingApplet()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.BLOCKING_APPLET, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * Applet 삭제
	 */
	public boolean requestDeleteApplet(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> requestDeleteApplet()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.DELETE_APPLET, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * 교통 Applet 잠금
	 */
	public boolean lockTrans(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> lockTrans()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.LOCK_TRANS, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * Applet 잠금 해제
	 */
	public boolean unLockApplet(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> unLockApplet()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.UNLOCK_APPLET, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * PPSE 설정
	 */
	public boolean requestSetPpse(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> requestSetPpse()");
		return request(smartcard, OTA_SCRIPT_URL, newData(OpCodeEnum.SET_PPSE, iccid, nopId, compId, tid, aid, version));
	}

	/**
	 * ConfigDF 설정
	 */
	public boolean requestSetConfigDF(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String tid, String aid, String version, ConfigDFParamData param) {
		LOG.info(">> requestSetConfigDF()");
		OTAWorkerData data = newData(OpCodeEnum.SET_CONFIGDF, iccid, nopId, compId, tid, aid, version);
		data.setParamData(param);
		return request(smartcard, OTA_SCRIPT_URL, data);
	}

	/**
	 * 멤버십 발행 (쿠폰 서버)
	 */
	public boolean requestIsuueMembership(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String aid, String version, MembershipIssueData membership) {
		LOG.info(">> requestIsuueMembership()");
		return request(smartcard, COUPON_SCRIPT_URL, newIssueData(OpCodeEnum.ISSUE_MEMBERSHIP, ISSUE_TYPE_MEMBERSHIP, "N", iccid, nopId, compId, aid, version, membership));
	}

	/**
	 * 쿠폰 발행 (쿠폰 서버)
	 */
	public boolean requestIsuueCoupon(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String aid, String version, CouponIssueData coupon) {
		LOG.info(">> requestIsuueCoupon()");
		return request(smartcard, COUPON_SCRIPT_URL, newIssueData(OpCodeEnum.ISSUE_COUPON, ISSUE_TYPE_COUPON, "N", iccid, nopId, compId, aid, version, coupon));
	}

	/**
	 * 티켓 발행 (쿠폰 서버)
	 */
	public boolean requestIsuueTicket(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String aid, String version, TicketIssueData ticket) {
		LOG.info(">> requestIsuueTicket()");
		return request(smartcard, COUPON_SCRIPT_URL, newIssueData(OpCodeEnum.ISSUE_TICKET, ISSUE_TYPE_TICKET, "N", iccid, nopId, compId, aid, version, ticket));
	}

	/**
	 * 쿠폰 삭제 (쿠폰 서버): the coupon issue request with issue_del "Y", the coupon id and its
	 * record index.
	 */
	public boolean requestDeleteCoupon(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String aid, String version, String couponId, byte recordIndex) {
		LOG.info(">> requestDeleteCoupon()");
		DeleteIssueData record = new DeleteIssueData();
		record.cpid = couponId;
		record.record_index = recordIndex & 0xFF;
		return request(smartcard, COUPON_SCRIPT_URL, newIssueData(OpCodeEnum.ISSUE_COUPON, ISSUE_TYPE_COUPON, "Y", iccid, nopId, compId, aid, version, record));
	}

	/**
	 * 티켓 삭제 (쿠폰 서버): the ticket issue request with issue_del "Y" and the record index.
	 */
	public boolean requestDeleteTicket(AbstractSmartcard smartcard, String iccid, String nopId, String compId, String aid, String version, byte recordIndex) {
		LOG.info(">> requestDeleteTicket()");
		DeleteIssueData record = new DeleteIssueData();
		record.record_index = recordIndex & 0xFF;
		return request(smartcard, COUPON_SCRIPT_URL, newIssueData(OpCodeEnum.ISSUE_TICKET, ISSUE_TYPE_TICKET, "Y", iccid, nopId, compId, aid, version, record));
	}

	private OTAWorkerData newData(OpCodeEnum opcode, String iccid, String nopId, String compId, String tid, String aid, String version) {
		OTAWorkerData data = new OTAWorkerData();
		data.setOpCode(opcode);
		data.setIccid(iccid);
		data.setNopId(nopId);
		data.setCompId(compId);
		data.setTid(tid);
		data.setInstanceAid(aid);
		data.setAppletVersion(version);
		return data;
	}

	private OTAWorkerData newIssueData(OpCodeEnum opcode, String issueType, String issueDel, String iccid, String nopId, String compId, String aid, String version, IssueData issue) {
		OTAWorkerData data = newData(opcode, iccid, nopId, compId, null, aid, version);
		data.setIssueType(issueType);
		data.setIssueDel(issueDel);
		data.setIssueData(issue);
		return data;
	}

	/**
	 * POSTs data to url and runs the script of the reply on the card, in order, up to the first
	 * APDU that fails.
	 * @return true only when the server answered "000" and every APDU succeeded
	 */
	private boolean request(AbstractSmartcard smartcard, String url, OTAWorkerData data) {
		Gson gson = new Gson();
		boolean connected = false;
		try {
			String body = gson.toJson(data);
			LOG.info("++ request : [%s]", body);
			dispatch("REQUEST", data.getOpCode().name());

			String jsonOfResponse = Network.getServerMessage(url + stagingYn, null, body, "POST");
			LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

			ResponseOfOta response = gson.fromJson(jsonOfResponse, ResponseOfOta.class);
			if (response == null || response.header == null) {
				throw new Exception("***** response is empty");
			}
			if (!RESULT_CODE_SUCCESS.equals(response.header.getResultCode())) {
				throw new Exception("***** result code : " + response.header.getResultCode() + " " + response.header.getResultMsg());
			}

			List<String> apdus = response.apdus;
			int count = apdus == null ? 0 : apdus.size();

			if (smartcard.connect() <= 0) {
				throw new Exception("***** smartcard connect failed");
			}
			connected = true;

			for (int i = 0; i < count; i++) {
				dispatch("APDU " + (i + 1) + "/" + count, apdus.get(i));

				byte[] reply = smartcard.transmit(BinaryUtil.parseHexString(apdus.get(i)));
				if (!smartcard.isResponseSuccess(reply)) {
					throw new Exception("***** apdu " + (i + 1) + " failed : " + BinaryUtil.toHexString(reply));
				}
			}

			dispatch("DONE", response.header.getResultMsg());
			return true;

		} catch (Exception e) {
			LOG.error(e);
			dispatch("FAIL", e.getMessage());
			return false;

		} finally {
			if (connected) {
				smartcard.disconnect();
			}
		}
	}

	private void dispatch(String status, String message) {
		LOG.info("++ %s : [%s]", status, message);
		if (m_onListener != null) {
			m_onListener.onDispatchFromWorker(m_apiType, status, message);
		}
	}
}
