package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SeioAgentStandIn;

/** Balances, the transit applets and the post-pay AIDs behind the PPSE. */
@RunWith(RobolectricTestRunner.class)
public class TransportationTest {

	private static final String POSTPAY_MAIN = "D4100000400001";
	private static final String POSTPAY_OTHER = "D4100000410001";

	private SeioAgentStandIn agent;
	private Transportation transportation;

	@Before
	public void setUp() throws Exception {
		agent = Host.start();
		transportation = Transportation.getInstance(Host.app());
	}

	@Test
	public void balances() {
		Host.connect(transportation);
		assertEquals(50000, transportation.getBalance(Transportation.TYPE_OF_TMONEY));
		assertEquals(10000, transportation.getBalance(Transportation.TYPE_OF_CACHBEE));
		assertEquals(-1, transportation.getBalance(3));
	}

	@Test
	public void transitPassWhenExactlyOneApplet() throws Exception {
		Host.connect(transportation);
		// the sample card holds both T-money and Cashbee
		assertFalse(transportation.getTranitpassYn());
		Host.start();
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(
				new ComponentName(GlobalRepository.SEIO_PACKAGE_NAME, "com.cysanix.seio.SmartcardService"),
				new SeioAgentStandIn("card-tmoney.json"));
		Transportation tmoneyOnly = Transportation.getInstance(Host.app());
		Host.connect(tmoneyOnly);
		assertTrue(tmoneyOnly.getTranitpassYn());
	}

	@Test
	public void postPayListAfterTheLengthResend() {
		Host.connect(transportation);
		assertArrayEquals(new String[] { POSTPAY_MAIN, POSTPAY_OTHER }, transportation.getPostPayTransList());
		// the card answered 6C 18 to the first command
		assertTrue(agent.received.contains("8042000118"));
	}

	@Test
	public void setTheMainPostPayAndReadItBack() {
		Host.connect(transportation);
		assertTrue(transportation.setPostPayTransportation(POSTPAY_OTHER));
		assertTrue(agent.received.contains("8048000007" + POSTPAY_OTHER));
		assertFalse(transportation.setPostPayTransportation("D4100000990001"));
		// The card image is a stateless table: its PPSE SELECT reply always names POSTPAY_MAIN, so
		// that is what reads back. The reply nests 4F in 6F (81 length) / A5 / BF0C / 61 behind a
		// 9F10, so a walk that got a constructed tag, a two-byte tag or the 81 form wrong misses it.
		assertEquals(POSTPAY_MAIN, transportation.getMainPostPayTrans());
	}
}
