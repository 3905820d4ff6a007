/*
 * Runs the workers that only query SEMS or the vendor host, plus Transportation's two SEMS
 * requests, against the servers started in setUp, and checks both the parsed result and the URI
 * each request used. The staging flag is checked before and after SEUtility.setServerType(app,
 * true), so the order of calls inside that test matters. The last test walks the error branches:
 * an error category in the reply becomes the message, a result code other than 000 is an OP
 * failure, and a missing body or header is an OP failure with no message.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SemsServer;
import standin.StandInServer;

/** The SEMS-only workers and Transportation's two SEMS requests; verifyResponse's branches. */
@RunWith(RobolectricTestRunner.class)
public class SemsWorkersTest {

	private static final String PKG = "com.example.wallet";
	private static final String COMP = "STD_MBT";
	private static final String TMONEY = "D4100000030001";
	private static final String SMARTPAY = "D4100000300001";

	@Before
	public void setUp() throws Exception {
		Host.start();
		SemsServer.start();
		// The request record is cleared so lastRequest and lastUri see only this test's calls.
		StandInServer.clearRequests();
	}



	/**
	 * Unlike the helper in OtaWorkersTest this checks only the API type and SUCCESS, and returns
	 * the outcome so each test can cast and inspect its data.
	 */
	private static Host.Outcome success(Function<Host.Outcome, AbstractWorker> worker, APITypeCode api) {
		Host.Outcome outcome = Host.run(worker);
		assertEquals(api, outcome.api);
		assertEquals(APIResultCode.SUCCESS, outcome.code);
		return outcome;
	}

	private static String lastUri(String host) {
		// The URI of the latest request to the given host, path and query string together.
		return StandInServer.lastRequest(host).uri;
	}

	@Test
	public void appletListAndUsimInfo() {
		Host.Outcome list = success(l -> new WorkerToAppletListByAll(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, l),
				APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL);
		List<?> applets = (List<?>) list.data;
		assertEquals(3, applets.size());
		assertEquals("TRANS", ((STAppletInfo) applets.get(1)).getAppletType());
		assertEquals("LOCKED", ((STAppletInfo) applets.get(1)).getAppletLifeCycle());
		StandInServer.Request request = StandInServer.lastRequest(SemsServer.HOST);
		assertEquals(Host.APP_KEY, request.appKey);
		// The nopAgent query value is PHONE, the device MDN, the package and the component id,
		// joined by semicolons.
		assertTrue(request.uri, request.uri.endsWith("nopAgent=PHONE;" + Host.MDN + ";" + PKG + ";" + COMP));

		// the profile id is cut from the ICCID (characters 6-10)
		STUsimCardInfo usim = (STUsimCardInfo) success(l -> new WorkerToGetUsimInfo(Host.app(), Host.APP_KEY, Host.NOP_KEY,
				Host.ICCID, PKG, COMP, l), APITypeCode.MGR_USIM_GET_USIM_INFO).data;
		assertEquals("00000", usim.getCpfId());
		assertEquals("SampleCard", usim.getUsimVendor());
	}

	@Test
	public void nfcAndTelcoUserChecksAskByTheDeviceMdn() {
		// Both checks return Boolean true as data and address the vendor host with the device MDN
		// in the path; the resident number goes out as the jumin query parameter.
		assertEquals(true, success(l -> new WorkerToAuthNfcYn(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, l),
				APITypeCode.NFC_AUTH_AUTH_NFC_YN).data);
		assertTrue(lastUri(SemsServer.VENDOR_HOST).startsWith("/nfc/devices/" + Host.MDN + "/available?"));
		assertEquals(true, success(l -> new WorkerToAuthTelcoUser(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP,
				"9001011234567", l), APITypeCode.TELCO_AUTH_AUTH_TELCO_USER).data);
		assertTrue(lastUri(SemsServer.VENDOR_HOST).startsWith("/nfc/devices/" + Host.MDN + "/telco-user?jumin=9001011234567&"));
	}

	@Test
	public void appletQueriesCarryTheStagingFlagWhereTheRequestTakesOne() {
		STAppletDetailInfo info = (STAppletDetailInfo) success(l -> new WorkerToGetAppletInfo(Host.app(), Host.APP_KEY,
				Host.NOP_KEY, Host.ICCID, PKG, COMP, SMARTPAY, l), APITypeCode.APPLET_INFO_GET_APPLET_INFO).data;
		assertEquals("SmartPay", info.getAppletName());
		assertEquals("3.1.0", info.getAppletVersion());

		STAppletStatus status = (STAppletStatus) success(l -> new WorkerToGetAppletLifeCycle(Host.app(), Host.APP_KEY,
				Host.NOP_KEY, Host.ICCID, PKG, COMP, SMARTPAY, l), APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE).data;
		assertEquals("PERSONALIZED", status.getAppletLifeCycle());
		// The lifecycle query carries no staging parameter at all, unlike the installable, version
		// and perso requests below.
		assertFalse(lastUri(SemsServer.HOST).contains("staging="));
		assertEquals("PERSONALIZED", success(l -> new WorkerToGetFirstPersoStatus(Host.app(), Host.APP_KEY, Host.NOP_KEY,
				Host.ICCID, PKG, COMP, SMARTPAY, l), APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS).data);

		assertEquals("Y", success(l -> new WorkerToGetInstallableYn(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG,
				COMP, SMARTPAY, l), APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN).data);
		// Before any setServerType call the flag is staging=N.
		assertTrue(lastUri(SemsServer.HOST).contains("/installable?version=1&staging=N&nopAgent="));

		// Switching the server type turns the flag of the following requests into staging=Y, and
		// the setting holds for the rest of this test.
		assertTrue(SEUtility.setServerType(Host.app(), true));
		assertEquals("3.1.0", success(l -> new WorkerToGetAppletVersion(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID,
				PKG, COMP, SMARTPAY, l), APITypeCode.APPLET_INFO_GET_APPLET_VERSION).data);
		assertTrue(lastUri(SemsServer.HOST).contains("/version?version=1&staging=Y&nopAgent="));

		assertEquals(true, success(l -> new WorkerToPostSecondPersoResult(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID,
				PKG, COMP, SMARTPAY, l), APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT).data);
		StandInServer.Request perso = StandInServer.lastRequest(SemsServer.HOST);
		// The second perso result is sent as a POST, with the ICCID and the AID in the path.
		assertEquals("POST", perso.method);
		assertTrue(perso.uri.startsWith("/nfc/usim/" + Host.ICCID + "/applets/" + SMARTPAY + "/perso?version=1&staging=Y&"));
	}

	@Test
	public void transportationAsksSemsForIssueStateAndTransitApplets() {
		Transportation transportation = Transportation.getInstance(Host.app());
		// connect returns a recorder through which both Transportation requests report, so each
		// awaitResult waits for that request's outcome before the checks.
		Host.Recorder recorder = Host.connect(transportation);

		transportation.requestIsTransIssued(TMONEY);
		Host.Result issued = recorder.awaitResult();
		assertEquals(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, issued.type);
		assertEquals(APIResultCode.SUCCESS, issued.code);
		// For the issue-state request the data is the applet's lifecycle string.
		assertEquals("PERSONALIZED", issued.data);
		assertTrue(lastUri(SemsServer.HOST).startsWith("/nfc/usim/" + Host.ICCID + "/applets/" + TMONEY + "/status?"));

		transportation.requestTransportationList();
		Host.Result list = recorder.awaitResult();
		assertEquals(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, list.type);
		assertEquals(APIResultCode.SUCCESS, list.code);
		assertEquals(TMONEY, ((STAppletInfo) ((List<?>) list.data).get(0)).getAid());
		// The transit list is asked for with Transportation's own component id and
		// appletType=TRANS at the end of the query.
		assertTrue(lastUri(SemsServer.HOST).endsWith(";" + Host.MDN + ";" + PKG + ";" + Transportation.COMPONENT_ID
				+ "&appletType=TRANS"));
	}

	private static Host.Outcome appletInfo(String aid) {
		Host.Outcome outcome = Host.run(l -> new WorkerToGetAppletInfo(Host.app(), Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, aid, l));
		// Used only for failing AIDs, so it also checks that no data comes back.
		assertNull(outcome.data);
		return outcome;
	}

	@Test
	public void serverErrorsAndIncompleteRepliesMapToTheirResultCodes() {
		// error categories: the server's code becomes the message
		Host.Outcome nfc = appletInfo("D4100000990001");
		assertEquals(APIResultCode.ERROR_SEMS_INTERACTION_FAIL, nfc.code);
		assertEquals("NFC-4001", nfc.message);
		Host.Outcome system = appletInfo("D4100000990002");
		// A SYS-category error maps to an OP failure rather than a SEMS one, with its code still
		// as the message.
		assertEquals(APIResultCode.ERROR_OP_INTERACTION_FAIL, system.code);
		assertEquals("SYS-5001", system.message);
		// result code other than "000" is the message
		Host.Outcome code = appletInfo("D4100000990004");
		assertEquals(APIResultCode.ERROR_OP_INTERACTION_FAIL, code.code);
		assertEquals("101", code.message);
		// no reply body (404), no header, no body: an OP failure without a code
		for (String aid : new String[] { "D4100000990006", "D4100000990003", "D4100000990005" }) {
			Host.Outcome outcome = appletInfo(aid);
			// Each AID is passed as the assertion message, so a failure names the AID that caused
			// it.
			assertEquals(aid, APIResultCode.ERROR_OP_INTERACTION_FAIL, outcome.code);
			assertNull(aid, outcome.message);
		}
	}
}
