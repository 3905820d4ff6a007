/*
 * Checks MoblieCredit's list of credit cards, its main card and setMainCard against the card image
 * that the agent serves, along with the APDUs the agent received. setUp connects one instance for
 * each test. aCardAloneInTheSecondSlot restarts the host, binds a new agent built on a card image
 * written to a temp file, and connects again so that the reads come from that image.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SeioAgentStandIn;

/** The credit cards of the payment system applet. */
@RunWith(RobolectricTestRunner.class)
public class MoblieCreditTest {

	/**
	 * Both ids are in the default card image, and MAIN_CARD is the one it reports as main.
	 */
	private static final String MAIN_CARD = "D4100000501010";
	private static final String OTHER_CARD = "D4100000502010";

	private SeioAgentStandIn agent;
	private MoblieCredit credit;

	@Before
	public void setUp() throws Exception {
		agent = Host.start();
		credit = MoblieCredit.getInstance(Host.app());
		Host.connect(credit);
	}

	@Test
	public void creditCardsOfBothSlotReplies() {
		assertArrayEquals(new String[] { MAIN_CARD, OTHER_CARD }, credit.getCreditCards());
		// slot 1 answered 6C 13 and was asked again with that length; slot 2 answered its FCI at once
		assertTrue(agent.received.contains("00CA010113"));
		assertFalse(agent.received.contains("00CA0102" + "13"));
	}

	@Test
	public void aCardAloneInTheSecondSlot() throws Exception {
		// The image goes into a temp file because the agent takes a file path for its card image.
		File image = File.createTempFile("card", ".json");
		image.deleteOnExit();
		Files.write(image.toPath(), ("{\"applets\": {\"325041592E5359532E4444463031\": {\"select\": \"9000\", \"apdus\": {"
				+ "\"00CA010014\": \"0100020F03000400050006000700080009000A009000\","
				+ "\"00CA010200\": \"A511BF0C0E610C4F07D41000005020108701029000\"}}}}").getBytes(StandardCharsets.UTF_8));
		Host.start();
		// Binding the service component to an agent built on the temp image means the connect
		// below reads this image, not the default.
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(
				new ComponentName(GlobalRepository.SEIO_PACKAGE_NAME, "com.cysanix.seio.SmartcardService"),
				new SeioAgentStandIn(image.getPath()));
		credit = MoblieCredit.getInstance(Host.app());
		Host.connect(credit);
		// Only the second slot holds a card here, so the list has OTHER_CARD alone.
		assertArrayEquals(new String[] { OTHER_CARD }, credit.getCreditCards());
	}

	@Test
	public void mainCard() {
		assertEquals(MAIN_CARD, credit.getMainCard());
	}

	@Test
	public void setMainCard() {
		// A card from the list is accepted, and its id is sent to the card after the 00DA000007
		// header.
		assertTrue(credit.setMainCard(OTHER_CARD));
		assertTrue(agent.received.contains("00DA000007" + OTHER_CARD));
		// An id that is not in the list and an empty id both return false.
		assertFalse(credit.setMainCard("D4100000599999"));
		assertFalse(credit.setMainCard(""));
		// The card image is a stateless table: its SELECT reply names MAIN_CARD whatever was set.
		assertEquals(MAIN_CARD, credit.getMainCard());
	}
}
