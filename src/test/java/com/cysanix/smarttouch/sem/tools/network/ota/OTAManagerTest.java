/*
 * Runs one coupon issue through OTAManager after SEUtility.setServerType(app, true), with Host,
 * the OTA and coupon servers and a connected Transportation in place, and checks that the last
 * request the coupon host received has staging=Y in its query.
 */
package com.cysanix.smarttouch.sem.tools.network.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OtaServer;
import standin.StandInServer;

/** The server type set through SEUtility reaches the OTA and coupon server URLs (SEMS: SemsWorkersTest). */
@RunWith(RobolectricTestRunner.class)
public class OTAManagerTest {

	@Test
	public void serverTypeSetsTheStagingFlagOfTheScriptRequests() throws Exception {
		Host.start();
		OtaServer.start();
		Host.connect(Transportation.getInstance(Host.app()));
		// A null context makes setServerType return false; the call with the app context is the
		// one that switches the type.
		assertFalse(SEUtility.setServerType(null, true));
		assertTrue(SEUtility.setServerType(Host.app(), true));
		CouponIssueData coupon = new CouponIssueData();
		coupon.setCpid("10000100000000000009");
		// The card passed in is the repository's smartcard, read after the connect above.
		assertTrue(OTAManager.getInstance(Host.app()).requestIsuueCoupon(GlobalRepository.getInstance(Host.app()).getISmartcard(),
				Host.ICCID, Host.NOP_KEY, "STD_CPN", "D4100000300001", "", coupon));
		assertEquals("/coupon/script?staging=Y", StandInServer.lastRequest(OtaServer.COUPON_HOST).uri);
	}
}
