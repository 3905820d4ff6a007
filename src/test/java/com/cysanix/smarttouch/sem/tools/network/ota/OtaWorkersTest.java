/*
 * Runs each worker end to end through Host.run, where SEMS is asked first where the worker needs
 * it and the OTA or coupon server then hands back the APDU script the agent receives. The success
 * helper checks the result code, API type and data, that the agent got exactly the script's APDUs
 * in order, and that the progress steps open with the API's REQUEST and close with its DONE. The
 * last test covers a SEMS error and a coupon server reply that has no script.
 */
package com.cysanix.smarttouch.sem.tools.network.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestBlockingApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueMobileCard;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueRoyalty;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockApplet;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockAppletForCashbee;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestSetPPSE;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestUnLockApplet;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OtaServer;
import standin.SemsServer;
import standin.SeioAgentStandIn;
import standin.StandInServer;

/** The workers that ask SEMS (or nothing) and then run the OTA or coupon server's script. */
@RunWith(RobolectricTestRunner.class)
public class OtaWorkersTest {

	private static final String PKG = "com.example.wallet";
	private static final String COMP = "STD_MCD";
	private static final String TMONEY = "D4100000030001";
	private static final String CASHBEE = "D4100000140001";
	private static final String SMARTPAY = "D4100000300001";
	private static final String PPSE = "A0000004520001";

	private SeioAgentStandIn agent;
	private AbstractSmartcard card;

	@Before
	public void setUp() throws Exception {
		agent = Host.start();
		SemsServer.start();
		OtaServer.start();
		// Transportation is connected before the repository's smartcard is read into card, the
		// object every worker here is given.
		Host.connect(Transportation.getInstance(Host.app()));
		card = GlobalRepository.getInstance(Host.app()).getISmartcard();
		// Clearing the agent's log and the servers' request record here leaves only what a worker
		// sends, so the exact script comparison and lastRequest see nothing from the connect.
		agent.received.clear();
		StandInServer.clearRequests();
	}



	/** Runs the worker; it must succeed with data after sending the script to the card. */
	private void success(Function<Host.Outcome, AbstractWorker> worker, APITypeCode api, Object data, String... script) {
		Host.Outcome outcome = Host.run(worker);
		assertEquals(APIResultCode.SUCCESS, outcome.code);
		assertEquals(api, outcome.api);
		assertEquals(data, outcome.data);
		// agent.received must equal the script as a whole list, so a missing, extra or reordered
		// APDU fails the test.
		assertEquals(Arrays.asList(script), agent.received);
		// Steps are named after the API type, so for issueApplet the first is
		// APPLET_PERSO_REQUEST_ISSUE_APPLET REQUEST and the last APPLET_PERSO_REQUEST_ISSUE_APPLET
		// DONE.
		assertEquals(api + " REQUEST", outcome.steps.get(0));
		assertEquals(api + " DONE", outcome.steps.get(outcome.steps.size() - 1));
	}

	@Test
	public void issueApplet() {
		// Three APDUs come back for this item, the first and third carrying the TMONEY AID, and
		// they must reach the agent in that order.
		success(l -> new WorkerToRequestIssueApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, TMONEY,
				"1.1.0", l), APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET, "install-tmoney",
				"80E602000C07D4100000030001000000", "80E80000034F0103", "80E60C000C07D4100000030001010000");
	}

	@Test
	public void deleteApplet() {
		success(l -> new WorkerToRequestDeleteApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, TMONEY,
				"1.0.0", l), APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET, "delete-tmoney", "80E40000094F07D4100000030001");
	}

	@Test
	public void enableApplet() {
		success(l -> new WorkerToRequestEnableApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, TMONEY,
				"1.0.0", l), APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET, "enable-tmoney", "80F0400707D4100000030001");
	}

	@Test
	public void blockingApplet() {
		// Enable, blocking, lock and unlock each send one APDU that differs only in the byte after
		// 80F040, while the AID part stays the same.
		success(l -> new WorkerToRequestBlockingApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, TMONEY,
				"1.0.0", l), APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET, "blocking-tmoney", "80F040FF07D4100000030001");
	}

	@Test
	public void lockApplet() {
		success(l -> new WorkerToRequestLockApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, TMONEY,
				"1.0.0", l), APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET, "lock-tmoney", "80F0408307D4100000030001");
	}

	@Test
	public void unlockApplet() {
		success(l -> new WorkerToRequestUnLockApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, TMONEY,
				"1.0.0", l), APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET, "unlock-tmoney", "80F0400307D4100000030001");
	}

	@Test
	public void lockAppletForCashbeeSendsTheInstalledVersion() {
		// This constructor takes no version, so the 2.0.0 that must appear in the OTA request body
		// comes from the worker, not from the test.
		success(l -> new WorkerToRequestLockAppletForCashbee(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG,
				"STD_TRP", CASHBEE, l), APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE, "lock-cashbee", "80F0408307D4100000140001");
		assertTrue(StandInServer.lastRequest(OtaServer.HOST).body.contains("\"version\":\"2.0.0\""));
	}

	@Test
	public void setPpse() {
		// The worker is given the PPSE AID, but the APDU it sends carries D4100000400001, as the
		// script for that item holds.
		success(l -> new WorkerToRequestSetPPSE(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP, PPSE, "1.0.0",
				l), APITypeCode.STD_CRD_REQUEST_SET_PPSE, "setPpse-ppse", "80E2800009DF0207D4100000400001");
	}

	@Test
	public void issueMobileCard() {
		success(l -> new WorkerToRequestIssueMobileCard(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP,
				SMARTPAY, "3.1.0", l), APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD, "install-smartpay",
				"80E602000C07D4100000300001000000", "80E80000034F0130", "80E60C000C07D4100000300001010000");
	}

	@Test
	public void issueRoyaltyAsksTheCouponServer() {
		MembershipIssueData membership = new MembershipIssueData();
		membership.setPtcode("01");
		// The app key is null here, and the data handed back is the ptcode set on the membership.
		success(l -> new WorkerToRequestIssueRoyalty(Host.app(), card, null, Host.NOP_KEY, Host.ICCID, PKG, "STD_MBT", membership,
				l), APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY, "01", "80E2800004C5020001");
		assertTrue(StandInServer.lastRequest(OtaServer.COUPON_HOST).body.contains(
				"\"issue_type\":\"MEMBERSHIP\",\"issue_del\":\"N\",\"issue_data\":{\"ptcode\":\"01\"}"));
	}

	@Test
	public void aSemsErrorStopsBeforeTheOtaServerAndACouponServerRefusalIsACouponFailure() {
		// D4100000990001 is an AID the SEMS server answers with error NFC-4001, which becomes the
		// outcome's message.
		Host.Outcome sems = Host.run(l -> new WorkerToRequestIssueApplet(Host.app(), card, Host.APP_KEY, Host.NOP_KEY, Host.ICCID, PKG, COMP,
				"D4100000990001", "", l));
		assertEquals(APIResultCode.ERROR_SEMS_INTERACTION_FAIL, sems.code);
		assertEquals("NFC-4001", sems.message);
		assertNull(sems.data);
		// No request reached the OTA host and no progress step was reported, so the worker stops
		// at the SEMS error.
		assertNull(StandInServer.lastRequest(OtaServer.HOST));
		assertTrue(sems.steps.isEmpty());

		MembershipIssueData membership = new MembershipIssueData();
		membership.setPtcode("01");
		// The OTA handler answers result code E01 with no APDUs when its data has no script for
		// the item's ICCID and key; here that reply becomes ERROR_COUPON_INTERACTION_FAIL while
		// the data is still the ptcode.
		Host.Outcome coupon = Host.run(l -> new WorkerToRequestIssueRoyalty(Host.app(), card, null, Host.NOP_KEY, "8982300000000000999", PKG,
				"STD_MBT", membership, l));
		assertEquals(APIResultCode.ERROR_COUPON_INTERACTION_FAIL, coupon.code);
		assertEquals("01", coupon.data);
		// Nothing is sent to the card when the coupon server returns no script.
		assertTrue(agent.received.isEmpty());
	}
}
