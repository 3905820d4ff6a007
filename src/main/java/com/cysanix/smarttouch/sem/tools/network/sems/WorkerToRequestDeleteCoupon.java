package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

/** PLACEHOLDER so the build compiles; the OTA helper replaces it. */
public class WorkerToRequestDeleteCoupon extends AbstractWorker {
	public WorkerToRequestDeleteCoupon(Context context, AbstractSmartcard smartcard, String appKey, String nopId, String iccId, String packageName, String posId, String couponId, byte recordIndex, OnWorkerListener listener) {
		super(context, appKey, nopId, iccId, packageName, posId, listener);
	}

	@Override
	public void run() {
	}
}
