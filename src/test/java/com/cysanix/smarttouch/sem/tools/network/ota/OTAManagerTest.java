package com.cysanix.smarttouch.sem.tools.network.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OtaServer;
import standin.SeioAgentStandIn;
import standin.StandInServer;

/** OTAManager's rules: result code "000", every APDU in order up to the first refused, each step told, the staging flag. */
@RunWith(RobolectricTestRunner.class)
public class OTAManagerTest {

	private static final String TMONEY = "D4100000030001";
	private static final String CASHBEE = "D4100000140001";
	private static final String SMARTPAY = "D4100000300001";

	private SeioAgentStandIn agent;
	private AbstractSmartcard card;
	private OTAManager ota;
	private final List<String> steps = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		agent = Host.start();
		OtaServer.start();
		Host.connect(Transportation.getInstance(Host.app()));
		card = GlobalRepository.getInstance(Host.app()).getISmartcard();
		agent.received.clear();
		StandInServer.clearRequests();
		ota = OTAManager.getInstance(Host.app());
		ota.setOnWorkerListener(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, new AbstractWorker.OnWorkerListener() {
			@Override
			public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {
			}

			@Override
			public void onDispatchFromWorker(APITypeCode api, String status, String message) {
				steps.add(api + " " + status);
			}
		});
	}

	@Test
	public void scriptRunsInOrderEachStepToldAndTheStagingFlagInTheUrl() {
		assertTrue(ota.requestIssueApplet(card, Host.ICCID, Host.NOP_KEY, "STD_TRP", "install-tmoney", TMONEY, "1.0.0"));
		assertEquals(Arrays.asList("80E602000C07D4100000030001000000", "80E80000034F0103", "80E60C000C07D4100000030001010000"),
				agent.received);
		assertEquals(0, agent.openChannels());
		String api = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION + " ";
		assertEquals(Arrays.asList(api + "REQUEST", api + "APDU 1/3", api + "APDU 2/3", api + "APDU 3/3", api + "DONE"), steps);
		StandInServer.Request request = StandInServer.lastRequest(OtaServer.HOST);
		assertEquals("/ota/script?staging=N", request.uri);
		assertTrue(request.body, request.body.contains("\"opcode\":\"ISSUE_APPLET\"") && request.body.contains("\"tid\":\"install-tmoney\"")
				&& request.body.contains("\"iccid\":\"" + Host.ICCID + "\""));

		// job 57: the server type set through SEUtility reaches OTA (and SEMS, see SemsWorkersTest)
		assertFalse(SEUtility.setServerType(null, true));
		assertTrue(SEUtility.setServerType(Host.app(), true));
		CouponIssueData coupon = new CouponIssueData();
		coupon.setCpid("10000100000000000009");
		assertTrue(ota.requestIsuueCoupon(card, Host.ICCID, Host.NOP_KEY, "STD_CPN", SMARTPAY, "", coupon));
		request = StandInServer.lastRequest(OtaServer.COUPON_HOST);
		assertEquals("/coupon/script?staging=Y", request.uri);
		assertTrue(request.body, request.body.contains("\"issue_type\":\"COUPON\",\"issue_del\":\"N\",\"issue_data\":{\"cpid\":\"10000100000000000009\"}"));
	}

	@Test
	public void aRefusedApduStopsTheScriptAndFails() {
		assertFalse(ota.requestIssueApplet(card, Host.ICCID, Host.NOP_KEY, "STD_TRP", "install-cashbee", CASHBEE, ""));
		assertEquals(Arrays.asList("80E602000C07D4100000140001000000", "80E80000034F0114"), agent.received);
		assertEquals(0, agent.openChannels());
		assertEquals(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION + " FAIL", steps.get(steps.size() - 1));
	}

	@Test
	public void aResultCodeOtherThan000SendsNothingToTheCard() {
		// no script for this applet, and none for a card the server does not know
		assertFalse(ota.lockTrans(card, Host.ICCID, Host.NOP_KEY, "STD_TRP", "lockTrans-cashbee", CASHBEE, "2.0.0"));
		assertFalse(ota.requestIssueApplet(card, "8982300000000000999", Host.NOP_KEY, "STD_TRP", "t", TMONEY, ""));
		assertTrue(agent.received.isEmpty());
		assertEquals(0, agent.openChannels());
		String api = APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION + " ";
		assertEquals(Arrays.asList(api + "REQUEST", api + "FAIL", api + "REQUEST", api + "FAIL"), steps);
	}
}
