/*
 * Checks the balance and purse-record reads of TransportationWithoutRight against the card image
 * that Host.start loads, once Host has connected the instance.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;

import com.cysanix.smarttouch.sem.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.skplanet.utils.BinaryUtil;

/** Reads of the bind without right (its own initialize, no registry rights). */
@RunWith(RobolectricTestRunner.class)
public class TransportationWithoutRightTest {

	private TransportationWithoutRight transportation;

	@Before
	public void setUp() throws Exception {
		Host.start();
		transportation = TransportationWithoutRight.getInstance(Host.app());
		// Each test starts from a connected instance, so the reads below need no connect of their
		// own.
		Host.connect(transportation);
	}

	@Test
	public void balances() {
		assertEquals(50000, transportation.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
		assertEquals(10000, transportation.getBalance(TransportationWithoutRight.TYPE_OF_CACHBEE));
		// A type that matches neither constant reads as -1.
		assertEquals(-1, transportation.getBalance(0));
	}

	@Test
	public void purseRecordIsTheRawReply() {
		// The expected hex is the whole reply including its trailing 9000, not only the record
		// data.
		assertEquals("010120260101202612310000C3500000000000000000000000009000",
				BinaryUtil.toHexString(transportation.readRecordPurse(1)));
		// a failing read is handed back as it is
		assertEquals("6D00", BinaryUtil.toHexString(transportation.readRecordPurse(2)));
	}
}
