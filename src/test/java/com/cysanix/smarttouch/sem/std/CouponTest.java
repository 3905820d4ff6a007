/*
 * Exercises Coupon's reads against the card image that the host serves. These cover coupons listed
 * by partner and by partner plus affiliate, the applet check, and the exception for a partner
 * outside the coupon component. setUp only starts the host and takes the instance. Each test
 * connects on its own, so the last test can initialize Transportation under a different app key
 * instead.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coupon reads, the applet check and the partner and component rights they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	private Coupon coupon;

	@Before
	public void setUp() throws Exception {
		Host.start();
		coupon = Coupon.getInstance(Host.app());
	}

	/**
	 * Collects coupon ids into a set so the comparison ignores the order of the list; duplicate
	 * ids would collapse into one entry.
	 */
	private static Set<String> ids(List<MobileTouchCoupon> coupons) {
		Set<String> ids = new HashSet<>();
		for (MobileTouchCoupon c : coupons) ids.add(c.getCouponID());
		return ids;
	}

	@Test
	public void couponsOfAPartner() throws Exception {
		Host.connect(coupon);
		// Partner 01 yields exactly these two ids, and adding affiliate 0x21 in the next test
		// narrows them to the first.
		assertEquals(new HashSet<>(Arrays.asList("10000100000000000001", "10000300000000000003")),
				ids(coupon.getCouponsInfoByPartner((byte) 0x01)));
	}

	@Test
	public void couponsOfAPartnerAndAffiliate() throws Exception {
		Host.connect(coupon);
		List<MobileTouchCoupon> list = coupon.getCouponsInfoByPartnerAffiliate((byte) 0x01, (byte) 0x21);
		assertEquals(1, list.size());
		assertEquals("10000100000000000001", list.get(0).getCouponID());
	}

	@Test
	public void appletIssuedWhenItSelects() {
		Host.connect(coupon);
		// Once connected, the check is true for the card image's coupon applet.
		assertTrue(coupon.isAppletIssued());
	}

	@Test
	public void unpermittedPartnerThrows() {
		Host.connect(coupon);
		// 03 is a ticket partner, not a coupon partner
		assertThrows(STIllegarPartnerPermissionException.class, () -> coupon.getCouponsInfoByPartner((byte) 0x03));
		assertThrows(STIllegarPartnerPermissionException.class,
				() -> coupon.getCouponsInfoByPartnerAffiliate((byte) 0x03, (byte) 0x21));
	}

	@Test
	public void rightsFollowTheAppKey() throws Exception {
		// the second app key does not list STD_TRP: that component reads nothing
		Transportation transportation = Transportation.getInstance(Host.app());
		Host.Recorder other = new Host.Recorder();
		// A fresh Recorder receives this initialize's callbacks, and awaiting its connected field
		// makes the read below run only after the connection reports back.
		transportation.initialize("SAMPLE-APP-KEY-0002", Host.NOP_KEY, other);
		Host.await(() -> other.connected != null);
		// -1 is the refused read, the same value that CardRulesTest expects from a finalized
		// component.
		assertEquals(-1, transportation.getBalance(Transportation.TYPE_OF_TMONEY));
	}
}
