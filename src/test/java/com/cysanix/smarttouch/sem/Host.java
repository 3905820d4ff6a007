package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import standin.RegistryServer;
import standin.SeioAgentStandIn;

/**
 * The host's part for tests: a clean process, the phone's number and SIM serial, the SEIO agent
 * stand-in and the registry stand-in, and a connection that records what the library reports.
 */
public final class Host {

	public static final String APP_KEY = "SAMPLE-APP-KEY-0001";
	public static final String NOP_KEY = "ST-0001";
	public static final String MDN = "01012345678";
	public static final String ICCID = "8982300000000000001";
	public static final String CARD_IMAGE = "card.json";

	private static final String[] SINGLETONS = { "std.MobileTouch", "std.Coupon", "std.Ticket",
			"std.Transportation", "std.TransportationWithoutRight", "std.MoblieCredit", "GlobalRepository",
			"tools.network.sems.SEMSManager", "tools.network.ota.OTAManager", "tools.network.WorkerPoolExecutor" };

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts every singleton from a clean state and does the host's part; returns the agent. */
	public static SeioAgentStandIn start() throws Exception {
		await(() -> !WorkerPoolExecutor.getInstance().isWorking());
		for (String name : SINGLETONS) {
			Field field = Class.forName("com.cysanix.smarttouch.sem." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		Application app = app();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number(MDN);
		shadowOf(telephony).setSimSerialNumber(ICCID);
		RegistryServer.start();
		SeioAgentStandIn agent = new SeioAgentStandIn(System.getProperty("standin.card", CARD_IMAGE));
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(GlobalRepository.SEIO_PACKAGE_NAME, "com.cysanix.seio.SmartcardService"), agent);
		return agent;
	}

	/** Initializes sem with the sample keys and waits until it is connected. */
	public static Recorder connect(AbstractSEM sem) {
		Recorder recorder = new Recorder();
		sem.initialize(APP_KEY, NOP_KEY, recorder);
		await(() -> recorder.connected != null || recorder.disconnectCode != null);
		assertTrue("not connected: " + recorder.disconnectCode, sem.getState() == SEMConstants.EVENT_STATE_CONNECTED);
		return recorder;
	}

	/** Runs the main looper until condition holds (at most 20 s). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What a worker told its listener; the message is read when it reports (the codes are shared). */
	public static final class Outcome implements AbstractWorker.OnWorkerListener {
		public final List<String> steps = new ArrayList<>();
		public volatile APITypeCode api;
		public volatile APIResultCode code;
		public volatile String message;
		public volatile Object data;

		@Override
		public void onTerminateFromWorker(APITypeCode api, APIResultCode code, Object data) {
			this.api = api;
			this.data = data;
			this.message = code.getMessage();
			this.code = code;
		}

		@Override
		public void onDispatchFromWorker(APITypeCode api, String status, String message) {
			steps.add(api + " " + status);
		}
	}

	/** Runs the worker through the pool as an app does and waits for its report. */
	public static Outcome run(Function<Outcome, AbstractWorker> worker) {
		Outcome outcome = new Outcome();
		WorkerPoolExecutor.getInstance().execute(worker.apply(outcome));
		await(() -> outcome.code != null);
		return outcome;
	}

	/** One result as onResultAPI saw it (the library reuses one result object). */
	public static final class Result {
		public final Object type;
		public final Object code;
		public final String message;
		public final Object data;

		Result(SEMResultData result) {
			type = result.getType();
			code = result.getResultCode();
			message = result.getResultCode() == null ? null : result.getResultCode().getMessage();
			data = result.getData();
		}
	}

	/** Records the callbacks a component makes. */
	public static final class Recorder extends SEManagerConnection {
		public volatile String connected;
		public volatile Integer disconnectCode;
		public final List<Result> results = new ArrayList<>();
		public final List<String> dispatches = new ArrayList<>();

		@Override
		public void onServiceConnected(String reason) {
			connected = reason;
		}

		@Override
		public void onServiceDisconnected(String reason, int errorCode) {
			disconnectCode = errorCode;
		}

		@Override
		public void onResultAPI(SEMResultData result) {
			results.add(new Result(result));
		}

		@Override
		public void onDispatchAPI(SEMDispatchData data) {
			dispatches.add(data.getType() + " " + data.getStatus() + " " + data.getMessage());
		}

		/** Waits for the oldest result not taken yet and takes it. */
		public Result awaitResult() {
			await(() -> !results.isEmpty());
			return results.remove(0);
		}
	}
}
