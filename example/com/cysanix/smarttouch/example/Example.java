package com.cysanix.smarttouch.example;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.std.MobileTouch;
import com.cysanix.smarttouch.sem.std.Transportation;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's use of the library, run under Robolectric as the host: the host's part (SEIO agent
 * stand-in on a card image, phone number, SIM serial, registry stand-in) comes from Host; then
 * MobileTouch and Transportation are initialized with the sample app key and read the card.
 * Another card image: -Dstandin.card=/path/to/card.json
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Host.start();
		MobileTouch mobileTouch = MobileTouch.getInstance(Host.app());
		Host.connect(mobileTouch);
		Transportation transportation = Transportation.getInstance(Host.app());
		Host.connect(transportation);

		for (MobileTouchMembership membership : mobileTouch.getMembershipByAll())
			System.out.println("membership: " + membership.getMemebershipName() + " " + membership.getMemNumber());
		for (MobileTouchCoupon coupon : mobileTouch.getCouponByAll())
			System.out.println("coupon: " + coupon.getCouponID() + " " + coupon.getCouponName());
		for (MobileTouchTicket ticket : mobileTouch.getTicketByAll())
			System.out.println("ticket: " + ticket.getTicketNumber() + " " + ticket.getTicketName());
		System.out.println("T-money balance: " + transportation.getBalance(Transportation.TYPE_OF_TMONEY));
	}
}
