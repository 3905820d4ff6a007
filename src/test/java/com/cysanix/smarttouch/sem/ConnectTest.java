/*
 * Checks how a component connects against the test host. A registered key reaches the connected
 * state, while bad keys and an unreachable SEIO agent end in a disconnect whose code equals the
 * component's state. The without-right variant connects even with an unknown app key, and finalize
 * drops a connected component back to state 0. Every test starts from Host.start, so no singleton
 * state carries over.
 */
package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.cysanix.smarttouch.sem.std.MobileTouch;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.std.TransportationWithoutRight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connecting a component, its error codes, the bind without right, finalize. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	@Before
	public void setUp() throws Exception {
		// Resets every singleton and sets the phone data and the bound agent afresh before each
		// test.
		Host.start();
	}

	/**
	 * Waits for either callback, asserts that no connection came and that the disconnect code
	 * equals getState(), then returns that code for the caller to compare.
	 */
	private static int failedState(AbstractSEM sem, String appKey, String stId) {
		Host.Recorder recorder = new Host.Recorder();
		sem.initialize(appKey, stId, recorder);
		Host.await(() -> recorder.disconnectCode != null || recorder.connected != null);
		assertNull(recorder.connected);
		assertEquals(sem.getState(), (int) recorder.disconnectCode);
		return recorder.disconnectCode;
	}

	@Test
	public void registeredAppKeyConnectsAndTheObserverSeesTheStates() {
		MobileTouch mobileTouch = MobileTouch.getInstance(Host.app());
		List<Integer> states = new ArrayList<>();
		mobileTouch.setNOPObserver(states::add);
		Host.Recorder recorder = Host.connect(mobileTouch);
		assertEquals(MobileTouch.COMPONENT_ID, recorder.connected);
		// The observer sees state 0 and then 50, the value getState() holds once connected.
		assertEquals(Arrays.asList(0, 50), states);
	}

	@Test
	public void errorsReportTheirStateCodes() {
		MobileTouch mobileTouch = MobileTouch.getInstance(Host.app());
		assertEquals(SEMConstants.EVENT_STATE_INVAILD_APPKEY_ERROR, failedState(mobileTouch, "UNKNOWN-KEY", Host.NOP_KEY));
		// A null stId fails as an invalid NOP key, but an empty one fails as an unknown error, so
		// the two cases report different codes.
		assertEquals(SEMConstants.EVENT_STATE_INVAILD_NOPKEY_ERROR, failedState(mobileTouch, Host.APP_KEY, null));
		assertEquals(SEMConstants.EVENT_STATE_UNKNOWN_ERROR, failedState(mobileTouch, Host.APP_KEY, ""));
	}

	/**
	 * Two different components and two ways of missing the agent both report the same bind-fail
	 * code.
	 */
	@Test
	public void missingAgentFailsTheBind() {
		// the agent's binder is null
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(
				new ComponentName(GlobalRepository.SEIO_PACKAGE_NAME, "Missing"), null);
		assertEquals(SEMConstants.EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR,
				failedState(Transportation.getInstance(Host.app()), Host.APP_KEY, Host.NOP_KEY));
		// the system refuses the bind
		shadowOf(Host.app()).declareActionUnbindable(GlobalRepository.SEIO_SERVICE_ACTION);
		assertEquals(SEMConstants.EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR,
				failedState(MobileTouch.getInstance(Host.app()), Host.APP_KEY, Host.NOP_KEY));
	}

	@Test
	public void withoutRightBindsWithoutTheRegistry() {
		TransportationWithoutRight transportation = TransportationWithoutRight.getInstance(Host.app());
		Host.Recorder recorder = new Host.Recorder();
		// This key fails the registered path in errorsReportTheirStateCodes, so connecting here
		// shows that this variant does not check it.
		transportation.initialize("UNKNOWN-KEY", Host.NOP_KEY, recorder);
		Host.await(() -> recorder.connected != null);
		assertEquals(50, transportation.getState());
		// Once connected, GlobalRepository holds a smartcard channel.
		assertNotNull(GlobalRepository.getInstance(Host.app()).getISmartcard());
	}

	@Test
	public void finalizeLeavesTheConnectedState() {
		MobileTouch mobileTouch = MobileTouch.getInstance(Host.app());
		Host.connect(mobileTouch);
		mobileTouch.finalize();
		assertEquals(0, mobileTouch.getState());
		assertNull(mobileTouch.getMembershipByAll());
	}
}
