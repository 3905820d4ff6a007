/*
 * Connects a Ticket instance to the card image and checks the applet check and the lookup of a
 * ticket by partner and booking number. That lookup covers the parsed date, the null for an
 * unknown booking number and the exception for a partner outside the ticket component.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ticket: the applet check and a ticket by its booking number. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	private Ticket ticket;

	@Before
	public void setUp() throws Exception {
		Host.start();
		ticket = Ticket.getInstance(Host.app());
		Host.connect(ticket);
	}

	@Test
	public void appletIssuedWhenItSelects() {
		assertTrue(ticket.isAppletIssued());
	}

	@Test
	public void ticketByBookingNumber() throws Exception {
		MobileTouchTicket found = ticket.getTicket((byte) 0x03, "BK0002");
		assertEquals("BK0002", found.getTicketNumber());
		assertEquals("2607150000000002", found.getTicketID());
		assertEquals("SUMMER MUSICAL", found.getTicketName());
		// the card's BCD time 2607151230 is on the 24-hour clock
		assertEquals("2026-07-15 12:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(found.getTicketDate()));
		// An unknown booking number returns null rather than throwing.
		assertNull(ticket.getTicket((byte) 0x03, "BK0009"));
		// 01 is a coupon partner, not a ticket partner
		assertThrows(STIllegarPartnerPermissionException.class, () -> ticket.getTicket((byte) 0x01, "BK0001"));
	}
}
