/*
 * Drives Coupon and Ticket requests that go to the coupon server, run the script it returns on the
 * card and report back through a Host.Recorder. setUp starts the host and OtaServer and clears the
 * requests StandInServer has kept, so body() and the null checks see only this test's traffic.
 * connect clears the agent's received APDUs after connecting, so only what the request itself sent
 * is compared. success checks the result, the tail of the APDUs and the first and last dispatches.
 * refused checks only the result type and code, for inputs turned away before or during the
 * exchange.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OtaServer;
import standin.SeioAgentStandIn;
import standin.StandInServer;

/** Coupons and tickets issued and deleted through the coupon server's script; their early checks. */
@RunWith(RobolectricTestRunner.class)
public class CouponTicketServerTest {

	/**
	 * COUPON_ID is partner 01's first coupon and TICKET_ID belongs to the ticket booked as BK0001,
	 * both present in the card image, so the deletes find their records.
	 */
	private static final String COUPON_ID = "10000100000000000001";
	private static final String TICKET_ID = "2605020000000001";

	private SeioAgentStandIn agent;
	private Coupon coupon;
	private Ticket ticket;

	@Before
	public void setUp() throws Exception {
		agent = Host.start();
		OtaServer.start();
		StandInServer.clearRequests();
		coupon = Coupon.getInstance(Host.app());
		ticket = Ticket.getInstance(Host.app());
	}

	private Host.Recorder connect(AbstractSEM sem) {
		Host.Recorder recorder = Host.connect(sem);
		// Clearing after the connect drops the APDUs that the connection itself sent.
		agent.received.clear();
		return recorder;
	}

	/**
	 * Builds a complete coupon request for the given partner; the tests blank or vary one field of
	 * it to reach each early check.
	 */
	private static CouponIssueData couponData(String ptcode) {
		CouponIssueData data = new CouponIssueData();
		data.setPtcode(ptcode);
		data.setFsercode("0000000001");
		data.setCpid("10000100000000000009");
		data.setValiddate("20271231");
		data.setVerifycode("1234");
		return data;
	}

	/**
	 * bookingNo may be null, which ticketEarlyChecks uses to get ERROR_INVALID_PARAM.
	 */
	private static TicketIssueData ticketData(String ptcode, String bookingNo) {
		TicketIssueData data = new TicketIssueData();
		data.setPtcode(ptcode);
		data.setFsercode("0000000003");
		data.setBookingno(bookingNo);
		data.setRunningtime("202612011900");
		data.setTicketid("2612010000000003");
		data.setAuthcode("5678");
		return data;
	}

	/** The request succeeds with data after the script reached the card last, and the app saw each step. */
	private void success(Host.Recorder recorder, Runnable call, APITypeCode api, Object data, String... script) {
		call.run();
		// The request answers through the recorder, so awaitResult waits until the result arrives.
		Host.Result result = recorder.awaitResult();
		assertEquals(api, result.type);
		assertEquals(APIResultCode.SUCCESS, result.code);
		assertEquals(data, result.data);
		List<String> received = agent.received;
		// Only the tail of received is compared, so APDUs the request sends before the script stay
		// out of the check; with two script strings, the last two entries must match them in
		// order.
		assertEquals(Arrays.asList(script), received.subList(received.size() - script.length, received.size()));
		// The first dispatch only has to begin with the REQUEST tag, and whatever follows the tag
		// is left unchecked.
		assertEquals(api + " REQUEST", recorder.dispatches.get(0).substring(0, (api + " REQUEST").length()));
		assertEquals(api + " DONE OK", recorder.dispatches.get(recorder.dispatches.size() - 1));
	}

	private static String body() {
		return StandInServer.lastRequest(OtaServer.COUPON_HOST).body;
	}

	@Test
	public void issueCoupon() {
		Host.Recorder recorder = connect(coupon);
		// The result data is the new coupon's cpid from couponData, and two script commands reach
		// the card.
		success(recorder, () -> coupon.requestIssueCoupon(couponData("01")), APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON,
				"10000100000000000009", "80E2000004C1020001", "80E2800004C1020002");
		// The body sent to the coupon server must carry the host's ICCID and the STD_CPN component
		// id; the body is also the assertion message, so a failure shows what was sent.
		assertTrue(body(), body().contains("\"iccid\":\"" + Host.ICCID + "\"") && body().contains("\"componentId\":\"STD_CPN\""));
	}

	@Test
	public void deleteCouponSendsItsRecordIndex() {
		Host.Recorder recorder = connect(coupon);
		// Deleting returns the deleted coupon's id as its data.
		success(recorder, () -> coupon.requestDeleteCoupon(COUPON_ID, (byte) 0x01), APITypeCode.STD_CPN_REQUEST_DELETE_COUPON,
				COUPON_ID, "80E2800004C2020001");
		// COUPON_ID travels to the server together with record_index 1.
		assertTrue(body(), body().contains("\"issue_del\":\"Y\",\"issue_data\":{\"cpid\":\"" + COUPON_ID + "\",\"record_index\":1}"));
	}

	@Test
	public void issueTicket() {
		Host.Recorder recorder = connect(ticket);
		// Issuing a ticket returns the partner code 03 as its data rather than a ticket id.
		success(recorder, () -> ticket.requestIssueTicket(ticketData("03", "BK0003")), APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET,
				"03", "80E2000004C3020001", "80E2800004C3020002");
		assertTrue(body(), body().contains("\"issue_type\":\"TICKET\",\"issue_del\":\"N\""));
	}

	@Test
	public void deleteTicketSendsItsRecordIndex() {
		Host.Recorder recorder = connect(ticket);
		// Deleting a ticket returns the record index 1 as its data, the same index that the body
		// carries.
		success(recorder, () -> ticket.requestDeleteTicket((byte) 0x03, "BK0001", TICKET_ID),
				APITypeCode.STD_TKT_REQUEST_DELETE_TICKET, 1, "80E2800004C4020001");
		assertTrue(body(), body().contains("\"issue_type\":\"TICKET\",\"issue_del\":\"Y\",\"issue_data\":{\"record_index\":1}"));
	}

	/**
	 * Unlike success, refused leaves data and dispatches unchecked.
	 */
	private static void refused(Host.Recorder recorder, Runnable call, APITypeCode api, APIResultCode code) {
		call.run();
		Host.Result result = recorder.awaitResult();
		assertEquals(api, result.type);
		assertEquals(code, result.code);
	}

	@Test
	public void aCardTheCouponServerDoesNotKnowIsACouponFailure() {
		Host.Recorder recorder = connect(coupon);
		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Changing the SIM serial after connecting makes the request carry an ICCID that the
		// coupon server has no card for.
		shadowOf(telephony).setSimSerialNumber("8982300000000000999");
		refused(recorder, () -> coupon.requestIssueCoupon(couponData("01")), APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON,
				APIResultCode.ERROR_COUPON_INTERACTION_FAIL);
		// The failure comes before any script runs, so the card receives nothing after the
		// connect.
		assertTrue(agent.received.isEmpty());
	}

	@Test
	public void couponEarlyChecks() {
		Host.Recorder recorder = connect(coupon);
		CouponIssueData noCode = couponData("01");
		// A blank verify code is enough to fail the parameter check.
		noCode.setVerifycode("");
		refused(recorder, () -> coupon.requestIssueCoupon(noCode), APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON,
				APIResultCode.ERROR_INVALID_PARAM);
		refused(recorder, () -> coupon.requestDeleteCoupon("", (byte) 0x01), APITypeCode.STD_CPN_REQUEST_DELETE_COUPON,
				APIResultCode.ERROR_INVALID_PARAM);
		// Partner 03 belongs to tickets, so the coupon request fails on partner permission.
		refused(recorder, () -> coupon.requestIssueCoupon(couponData("03")), APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON,
				APIResultCode.ERROR_PARTNER_PERMISSION_FAIL);
		// partner 02 has no coupon the card finds
		refused(recorder, () -> coupon.requestDeleteCoupon("10000100000000000002", (byte) 0x02),
				APITypeCode.STD_CPN_REQUEST_DELETE_COUPON, APIResultCode.ERROR_MOBILETOUCH_RECORD_EMPTY);
		// partner 01 has coupons, none with this id
		refused(recorder, () -> coupon.requestDeleteCoupon("10000100000000000009", (byte) 0x01),
				APITypeCode.STD_CPN_REQUEST_DELETE_COUPON, APIResultCode.ERROR_MOBILETOUCH_RECORD_EMPTY);
		// Once finalized, the request fails on component state instead of reaching the server.
		coupon.finalize();
		refused(recorder, () -> coupon.requestIssueCoupon(couponData("01")), APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON,
				APIResultCode.ERROR_INVALID_COMPONENT_STATE);
		// None of the refused requests above reached the coupon server.
		assertNull(StandInServer.lastRequest(OtaServer.COUPON_HOST));
	}

	@Test
	public void ticketEarlyChecks() {
		Host.Recorder recorder = connect(ticket);
		refused(recorder, () -> ticket.requestIssueTicket(ticketData("03", null)), APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET,
				APIResultCode.ERROR_INVALID_PARAM);
		refused(recorder, () -> ticket.requestDeleteTicket((byte) 0x03, "BK0001", ""), APITypeCode.STD_TKT_REQUEST_DELETE_TICKET,
				APIResultCode.ERROR_INVALID_PARAM);
		refused(recorder, () -> ticket.requestDeleteTicket((byte) 0x01, "BK0001", TICKET_ID),
				APITypeCode.STD_TKT_REQUEST_DELETE_TICKET, APIResultCode.ERROR_PARTNER_PERMISSION_FAIL);
		// no ticket matches: nothing is asked, and the failure is reported
		refused(recorder, () -> ticket.requestDeleteTicket((byte) 0x03, "BK0009", TICKET_ID),
				APITypeCode.STD_TKT_REQUEST_DELETE_TICKET, APIResultCode.ERROR_UNKNOWN);
		// None of these ticket refusals reached the coupon server either.
		assertNull(StandInServer.lastRequest(OtaServer.COUPON_HOST));

		// an app key whose rights lack this component
		ticket.initialize("SAMPLE-APP-KEY-0002", Host.NOP_KEY, recorder);
		// Waiting until getState() returns 50 makes the request below run against the
		// re-initialized ticket, which reuses the same recorder.
		Host.await(() -> ticket.getState() == 50);
		refused(recorder, () -> ticket.requestIssueTicket(ticketData("03", "BK0003")), APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET,
				APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL);
	}
}
