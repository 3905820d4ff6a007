/*
 * Drives Transportation's requests that fetch a script through SemsServer and OtaServer and run it
 * on the card, while a Host.Recorder collects results and dispatches. setUp starts the host and
 * both servers. connect takes the instance for a given context, connects it and clears the agent's
 * APDUs. success checks the code, the tid, the exact APDU list and the first, second and last
 * dispatches; refused checks the code and a null data. earlyChecksAnswerTheirCodes takes one
 * instance through bad parameters, a wrong package, a second request while one runs, a finalize
 * and a re-initialize under another key.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OtaServer;
import standin.SemsServer;
import standin.SeioAgentStandIn;

/** Transportation's requests that ask SEMS and run the OTA script; their early checks. */
@RunWith(RobolectricTestRunner.class)
public class TransportationOtaTest {

	private static final String TMONEY = "D4100000030001";
	private static final String CASHBEE = "D4100000140001";
	/**
	 * The package name under which lockTmoneyFromTheCashbeeApp makes its request.
	 */
	private static final String CASHBEE_PACKAGE = "com.ebcard.skcashbee";

	private SeioAgentStandIn agent;
	private Transportation transportation;
	/**
	 * Replaced on every connect, so the assertions use the recorder of the latest connection.
	 */
	private Host.Recorder recorder;

	@Before
	public void setUp() throws Exception {
		agent = Host.start();
		SemsServer.start();
		OtaServer.start();
	}

	private void connect(Context context) {
		transportation = Transportation.getInstance(context);
		recorder = Host.connect(transportation);
		agent.received.clear();
	}

	private Host.Result request(Runnable call, APITypeCode api) {
		call.run();
		Host.Result result = recorder.awaitResult();
		assertEquals(api, result.type);
		return result;
	}

	/** The request succeeds with tid after the script reached the card, and the app saw each step. */
	private void success(Runnable call, APITypeCode api, String opcode, String tid, String... script) {
		// success connects for itself, so each success test starts with a fresh recorder and an
		// empty received list.
		connect(Host.app());
		Host.Result result = request(call, api);
		assertEquals(APIResultCode.SUCCESS, result.code);
		assertEquals(tid, result.data);
		// The whole received list must equal the script, so the request may send nothing else to
		// the card.
		assertEquals(Arrays.asList(script), agent.received);
		assertEquals(api + " REQUEST " + opcode, recorder.dispatches.get(0));
		// The second dispatch names the first APDU with its position out of the script length, as
		// in APDU 1/3 for the three-command issue script.
		assertEquals(api + " APDU 1/" + script.length + " " + script[0], recorder.dispatches.get(1));
		assertEquals(api + " DONE OK", recorder.dispatches.get(recorder.dispatches.size() - 1));
	}

	@Test
	public void transportationEnable() {
		success(() -> transportation.requestTransportationEnable(Transportation.TYPE_OF_TMONEY),
				APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE, "ENABLE_APPLET", "enable-tmoney", "80F0400707D4100000030001");
	}

	@Test
	public void lockTmoneyFromTheCashbeeApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = CASHBEE_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = CASHBEE_PACKAGE;
		// Installing a package with this name lets the package manager find the name that the
		// wrapper below reports.
		shadowOf(Host.app().getPackageManager()).installPackage(info);
		// The wrapper reports the other package name, so the request is made as if from that
		// package.
		connect(new ContextWrapper(Host.app()) {
			@Override
			public String getPackageName() {
				return CASHBEE_PACKAGE;
			}
		});
		Host.Result result = request(transportation::requestLockTmoney, APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY);
		assertEquals(APIResultCode.SUCCESS, result.code);
		assertEquals("lock-tmoney", result.data);
		assertEquals(Arrays.asList("80F0408307D4100000030001"), agent.received);
		// With a single APDU, the dispatches are REQUEST, then APDU 1/1, then DONE OK at index 2.
		assertEquals(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY + " DONE OK", recorder.dispatches.get(2));
	}

	@Test
	public void issueTransportation() {
		success(() -> transportation.requestIssueTransportation(TMONEY), APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION,
				"ISSUE_APPLET", "install-tmoney", "80E602000C07D4100000030001000000", "80E80000034F0103",
				"80E60C000C07D4100000030001010000");
	}

	@Test
	public void lockTransportation() {
		success(() -> transportation.requestLockTransportation(TMONEY), APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION,
				"LOCK_TRANS", "lockTrans-tmoney", "80E2800005DF010201FF");
	}

	@Test
	public void enableTransportation() {
		success(() -> transportation.requestEnableTransportation(TMONEY), APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION,
				"ENABLE_APPLET", "enable-tmoney", "80F0400707D4100000030001");
	}

	@Test
	public void deletePostPay() {
		success(() -> transportation.requestDeletePostPay("D4100000400001"), APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY,
				"BLOCKING_APPLET", "blocking-postpay", "80F040FF07D4100000400001");
	}

	@Test
	public void setConfigDF() {
		ConfigDFParamData data = new ConfigDFParamData();
		data.setADFAID(TMONEY);
		success(() -> transportation.requestSetConfigDF(data), APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, "SET_CONFIGDF",
				"setConfigDF-tmoney", "80E2800009DF0307D4100000030001");
	}

	@Test
	public void aScriptTheCardRefusesIsAnOtaFailureWithTheTid() {
		connect(Host.app());
		Host.Result result = request(() -> transportation.requestIssueTransportation(CASHBEE),
				APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION);
		assertEquals(APIResultCode.ERROR_OTA_INTERACTION_FAIL, result.code);
		assertEquals("install-cashbee", result.data);
		// Only two APDUs went out before the failure, and the result still carries the tid
		// install-cashbee.
		assertEquals(2, agent.received.size());
		assertTrue(recorder.dispatches.get(recorder.dispatches.size() - 1).startsWith(
				APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION + " FAIL "));
	}

	private void refused(Runnable call, APITypeCode api, APIResultCode code) {
		Host.Result result = request(call, api);
		assertEquals(code, result.code);
		// Refused requests carry no data.
		assertNull(result.data);
	}

	@Test
	public void earlyChecksAnswerTheirCodes() {
		connect(Host.app());
		// 3 is not one of the accepted transportation types.
		refused(() -> transportation.requestTransportationEnable(3), APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE,
				APIResultCode.ERROR_INVALID_PARAM);
		refused(() -> transportation.requestIssueTransportation(""), APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION,
				APIResultCode.ERROR_INVALID_PARAM);
		refused(() -> transportation.requestDeletePostPay(null), APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY,
				APIResultCode.ERROR_INVALID_PARAM);
		refused(() -> transportation.requestSetConfigDF(null), APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF,
				APIResultCode.ERROR_INVALID_PARAM);
		// only the Cashbee app may lock T-money
		refused(transportation::requestLockTmoney, APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, APIResultCode.ERROR_INVALID_PACKAGE);

		// a second request while the first one runs
		transportation.requestLockTransportation(TMONEY);
		// The lock started just above is still running, so this request is turned away at once
		// with ERROR_UNKNOWN.
		refused(() -> transportation.requestEnableTransportation(TMONEY), APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION,
				APIResultCode.ERROR_UNKNOWN);
		// The lock's own SUCCESS arrives afterwards and is awaited before the finalize.
		assertEquals(APIResultCode.SUCCESS, recorder.awaitResult().code);

		transportation.finalize();
		// After finalize the request fails on component state.
		refused(() -> transportation.requestLockTransportation(TMONEY), APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION,
				APIResultCode.ERROR_INVALID_COMPONENT_STATE);

		// an app key whose rights lack this component
		transportation.initialize("SAMPLE-APP-KEY-0002", Host.NOP_KEY, recorder);
		// Waiting for getState() to return 50 makes the request below run against the
		// re-initialized component.
		Host.await(() -> transportation.getState() == 50);
		refused(() -> transportation.requestIssueTransportation(TMONEY), APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION,
				APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL);
	}
}
