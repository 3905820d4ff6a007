/*
 * Checks that each component's card reads give up when the component is finalized or when the
 * shared worker pool is busy. setUp starts the host, takes each of the six components from
 * getInstance on Host.app() and connects every one, so both tests begin from connected components.
 * One test finalizes all six and expects null, false or -1 from the reads. The other parks a task
 * in WorkerPoolExecutor and expects the same kinds of refusal while that task waits.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The state and worker pool checks in front of the card reads. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

	private MobileTouch mobileTouch;
	private Coupon coupon;
	private Ticket ticket;
	private Transportation transportation;
	private TransportationWithoutRight withoutRight;
	private MoblieCredit credit;

	@Before
	public void setUp() throws Exception {
		// Host.start comes first because Host.app() supplies the context that every getInstance
		// call below receives.
		Host.start();
		mobileTouch = MobileTouch.getInstance(Host.app());
		coupon = Coupon.getInstance(Host.app());
		ticket = Ticket.getInstance(Host.app());
		transportation = Transportation.getInstance(Host.app());
		withoutRight = TransportationWithoutRight.getInstance(Host.app());
		credit = MoblieCredit.getInstance(Host.app());
		// Connecting all six first means a refusal in finalizedReadsNothing comes from finalize,
		// not from a component that was never connected.
		Host.connect(mobileTouch);
		Host.connect(coupon);
		Host.connect(ticket);
		Host.connect(transportation);
		Host.connect(withoutRight);
		Host.connect(credit);
	}

	@Test
	public void finalizedReadsNothing() throws Exception {
		// All six are finalized before the first read, so every read below runs against the
		// finalized state.
		mobileTouch.finalize();
		coupon.finalize();
		ticket.finalize();
		transportation.finalize();
		withoutRight.finalize();
		credit.finalize();
		// before any checked read: those fetch the card again ahead of their state check
		assertFalse(coupon.isAppletIssued());
		assertFalse(ticket.isAppletIssued());
		assertNull(withoutRight.readRecordPurse(1));
		assertNull(mobileTouch.getTicketByAll());
		assertNull(coupon.getCouponsInfoByPartnerAffiliate((byte) 0x01, (byte) 0x21));
		assertNull(ticket.getTicket((byte) 0x03, "BK0001"));
		// getBalance returns a number, so its refusal shows up as -1 rather than null or false.
		assertEquals(-1, transportation.getBalance(Transportation.TYPE_OF_CACHBEE));
		assertFalse(transportation.getTranitpassYn());
		assertFalse(transportation.setPostPayTransportation("D4100000400001"));
		assertNull(transportation.getMainPostPayTrans());
		assertEquals(-1, withoutRight.getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));
		assertNull(credit.getCreditCards());
		assertNull(credit.getMainCard());
		assertFalse(credit.setMainCard("D4100000501010"));
	}

	@Test
	public void busyWorkerPoolRefusesReads() throws Exception {
		// The latch keeps the pooled task waiting until the finally block counts it down, which
		// holds the pool busy for every assertion in between.
		CountDownLatch release = new CountDownLatch(1);
		WorkerPoolExecutor.getInstance().execute(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the pool thread still shows the interruption
				// after the task returns.
				Thread.currentThread().interrupt();
			}
		});
		try {
			// With that one task still waiting, each read below is expected to be refused.
			assertNull(mobileTouch.getMembershipByAll());
			assertNull(coupon.getCouponsInfoByPartner((byte) 0x01));
			assertNull(ticket.getTicket((byte) 0x03, "BK0001"));
			assertEquals(-1, transportation.getBalance(Transportation.TYPE_OF_TMONEY));
			assertNull(transportation.getPostPayTransList());
			assertEquals(-1, withoutRight.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
			assertNull(withoutRight.readRecordPurse(1));
			assertNull(credit.getCreditCards());
			assertFalse(credit.setMainCard("D4100000501010"));
		} finally {
			// Counting down in finally ends the pooled task even when an assertion above fails.
			release.countDown();
		}
	}
}
