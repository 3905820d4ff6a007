/*
 * Reads the membership, coupon and ticket records of the card image through MobileTouch and checks
 * their parsed fields. It also checks that each record type survives a round trip through an
 * Android Parcel. setUp connects a MobileTouch instance, so every test reads the same records. The
 * parcel check writes a record, rewinds, reads a copy through the type's CREATOR and compares
 * every instance field by reflection, recursing into a MobileTouchCouponAttribute field.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.cysanix.smarttouch.sem.Host;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCouponAttribute;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SmartPay records of stubs/data/card.json read through MobileTouch. */
@RunWith(RobolectricTestRunner.class)
public class MobileTouchTest {

	private MobileTouch mobileTouch;

	@Before
	public void setUp() throws Exception {
		Host.start();
		mobileTouch = MobileTouch.getInstance(Host.app());
		Host.connect(mobileTouch);
	}

	@Test
	public void membershipsAreTheParsedRecords() throws Exception {
		// record 3 has affiliate FF and record 4 is deleted (FF); 5-31 are absent
		List<MobileTouchMembership> list = mobileTouch.getMembershipByAll();
		assertEquals(2, list.size());
		MobileTouchMembership first = list.get(0);
		assertEquals(0x01, first.getPartnerID());
		assertEquals(0x11, first.getAffiliateID());
		assertEquals("9410123456789012", first.getMemNumber());
		// The expiry is compared with the same yyMM parse, which gives the start of December 2027
		// in the default time zone.
		assertEquals(new SimpleDateFormat("yyMM").parse("2712"), first.getExpireDate());
		assertEquals("123", first.getMemCVC());
		assertEquals(0, first.getMembershipStatus());
		assertEquals("CAFE POINT", first.getMemebershipName());
		assertEquals("9420987654321098", list.get(1).getMemNumber());
	}

	@Test
	public void couponsWithStatusZero() {
		List<MobileTouchCoupon> list = mobileTouch.getCouponByAll();
		// Three coupons have status zero, and their order follows the card's records.
		assertEquals(3, list.size());
		MobileTouchCoupon first = list.get(0);
		assertEquals("10000100000000000001", first.getCouponID());
		assertEquals(100001, first.getSWCouponID());
		assertEquals(0x21, first.getAffiliateID());
		assertEquals("COFFEE 1000 OFF", first.getCouponName());
		assertEquals("001000", first.getDiscountInfo());
		assertEquals(12000, first.getBasePaymentPee());
		assertEquals("10000200000000000002", list.get(1).getCouponID());
		// an empty name field gets the default name
		assertEquals("SmartPay 쿠폰", list.get(2).getCouponName());
	}

	@Test
	public void ticketsWithStatusZero() {
		List<MobileTouchTicket> list = mobileTouch.getTicketByAll();
		// Two tickets have status zero; BK0001 comes first.
		assertEquals(2, list.size());
		assertEquals(0x03, list.get(0).getPartnerID());
		assertEquals("BK0001", list.get(0).getTicketNumber());
		assertEquals("SPRING CONCERT", list.get(0).getTicketName());
		assertEquals("HALL", list.get(0).getPlace());
		assertEquals("2605020000000001", list.get(0).getTicketID());
		assertEquals("BK0002", list.get(1).getTicketNumber());
	}

	@Test
	public void recordsSurviveAParcel() throws Exception {
		// The first record of each list is round-tripped with its own type's CREATOR.
		assertParcels(mobileTouch.getMembershipByAll().get(0), MobileTouchMembership.CREATOR);
		assertParcels(mobileTouch.getCouponByAll().get(0), MobileTouchCoupon.CREATOR);
		assertParcels(mobileTouch.getTicketByAll().get(0), MobileTouchTicket.CREATOR);
		// a track 2 without its separator leaves the expiry date unset
		byte[] noSeparator = new byte[44];
		Arrays.fill(noSeparator, (byte) 0x11);
		assertParcels(MobileTouchMembership.getParsingMembershipObject(noSeparator), MobileTouchMembership.CREATOR);
	}

	private static <T extends Parcelable> void assertParcels(T record, Parcelable.Creator<T> creator) throws Exception {
		Parcel parcel = Parcel.obtain();
		record.writeToParcel(parcel, 0);
		// Rewinding to 0 after writing lets createFromParcel read from the first written value.
		parcel.setDataPosition(0);
		assertSameFields(record, creator.createFromParcel(parcel));
		parcel.recycle();
	}

	private static void assertSameFields(Object expected, Object actual) throws Exception {
		// getDeclaredFields covers only the record's own class, so fields inherited from a
		// superclass are not compared.
		for (Field field : expected.getClass().getDeclaredFields()) {
			// Static fields such as CREATOR belong to the class, not the record, so they are
			// skipped.
			if (Modifier.isStatic(field.getModifiers())) continue;
			// setAccessible lets the check read private fields of both objects.
			field.setAccessible(true);
			Object value = field.get(expected);
			// An attribute object is compared field by field through recursion; any other value
			// goes through Objects.deepEquals, which compares arrays element by element and treats
			// two nulls as equal, as with an unset expiry.
			if (value instanceof MobileTouchCouponAttribute) assertSameFields(value, field.get(actual));
			else assertTrue(field.getName(), Objects.deepEquals(value, field.get(actual)));
		}
	}
}
