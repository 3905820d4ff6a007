/*
 * Holds one mobile touch ticket, decoded from a fixed-layout byte record and passed between
 * Android components as a Parcelable. getParsingTicketObject walks the record from front to back
 * with a running offset and stores each field through the setters. Any exception along the way
 * makes it return null instead of a partly filled ticket. writeToParcel and readFromParcel,
 * reached through CREATOR, move the same twelve fields in the same order, so the two must change
 * together. The three byte-array fields are fixed-size buffers that setters copy into and getters
 * hand out directly.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

public class MobileTouchTicket implements Parcelable {
	// Base Field
	protected byte m_byPartnerID;	// 1Byte : ASCII DATA (HEX)
	protected byte m_byAffiliateID; // 1Byte : ASCII DATA (HEX)
	/**
	 * The shown code fills this buffer in place through setFranchiseID and readFromParcel and
	 * never replaces it, so it stays 10 bytes; the seat and auth buffers below work the same way
	 * with 8 bytes.
	 */
	protected byte[] m_baFranchiseID = new byte[10]; // 10Byte : BINARY DATA
	
	// Detail Field
	protected String m_strTicketNumber; // 6Byte : ASCII DATA
	protected String m_strTicketName; // 40Byte : Multibyte DATA (KSC5601)
	protected String m_strPlace; // 4Byte : Multibyte DATA (KSC5601)
	protected Date m_oTicketDate; // 5Byte : BCD DATA
	protected byte m_byTicketValue; // 1Byte : ASCII DATA (HEX)
	protected byte[] m_baSeatNumber = new byte[8]; // 8Byte : BINARY DATA
	protected String m_strTicketID; // 8Byte : BCD DATA
	protected byte[] m_baAuthCode = new byte[8]; // 8Byte : BINARY DATA
	protected byte m_byStatus; // 1Byte : ASCII DATA (HEX)
	
	public MobileTouchTicket() { }
	
	public MobileTouchTicket(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	/**
	 * Expects at least 93 bytes laid out as partner at offset 0, affiliate 1, franchise 2-11,
	 * number 12-17, title 18-57, place 58-61, date 62-66, value 67, seat 68-75, ticket ID 76-83,
	 * auth 84-91 and status 92. A null, empty or too-short input, or one whose first byte is 0xFF,
	 * ends in the catch block and yields null. Bytes after offset 92 are ignored.
	 */
	public static MobileTouchTicket getParsingTicketObject(byte[] baTicketData) {
		LOG.info(">> getParsingTicketObject()");
		LOG.info("++ baMembershipData : [%s]", Util.byteArrayToHexString(baTicketData));
		
		MobileTouchTicket ticket = new MobileTouchTicket();
		int nParsingIndex = 0;
		
		try {
			if ((baTicketData == null) || (baTicketData.length == 0) || (baTicketData[0] == (byte)0xFF)) {
				// Ignore Invalid Data
				throw new Exception("##### invaild baTicketData #####");
			}
			
			// Partner ID Field
			ticket.setPartnerID(baTicketData[nParsingIndex]);
			nParsingIndex += 1;
			LOG.info("PartnerID : " + ticket.getPartnerID());
			
			// Affiliate ID Field
			ticket.setAffiliateID(baTicketData[nParsingIndex]);
			nParsingIndex += 1;
			LOG.info("AffiliateID : " + ticket.getAffiliateID());
			
			// Franchise ID Field
			byte[] franchiseID = new byte[10];
			System.arraycopy(baTicketData, nParsingIndex, franchiseID, 0, 10);
			ticket.setFranchiseID(franchiseID);
			nParsingIndex += 10;
			Util.DumpPacket("franchiseID", ticket.getFranchiseID(), ticket.getFranchiseID().length);
			
			// Ticket Number Field
			byte[] ticketNumber = new byte[6];
			System.arraycopy(baTicketData, nParsingIndex, ticketNumber, 0, 6);
			// When Util.STRLEN reports zero the number falls back to "000000". Otherwise the
			// length returned by Util.TrimRight for the '\0' pad byte bounds the string, which is
			// decoded with the platform default charset.
			if (Util.STRLEN(ticketNumber) == 0) {
				ticket.setTicketNumber("000000");
			} else {
				int len = Util.TrimRight(ticketNumber, 0, '\0', 6);
				ticket.setTicketNumber((new String(ticketNumber, 0, len)));
			}
			nParsingIndex += 6;
			Util.DumpPacket("ticketNumber", ticketNumber, ticketNumber.length);
			LOG.info("Ticket Number : " + ticket.getTicketNumber());
			
			// Ticket Title Field
			byte[] ticketTitle = new byte[40];
			System.arraycopy(baTicketData, nParsingIndex, ticketTitle, 0, 40);
			if (Util.STRLEN(ticketTitle) == 0) {
				ticket.setTicketName("Mobile Touch Ticket");
			} else {
				// If the platform lacks the KSC5601 charset, the exception is only printed, the
				// name stays null and parsing goes on; the place field below behaves the same way.
				try {
					int len = Util.TrimRight(ticketTitle, 0, '\0', 40);
					ticket.setTicketName(new String(ticketTitle, 0, len, "KSC5601"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			nParsingIndex += 40;
			Util.DumpPacket("ticketTitle", ticketTitle, ticketTitle.length);
			LOG.info("Ticket Title : " + ticket.getTicketName());
			
			// Ticket Place Field
			byte[] ticketPlace = new byte[4];
			System.arraycopy(baTicketData, nParsingIndex, ticketPlace, 0, 4);
			if (Util.STRLEN(ticketPlace) == 0) {
				ticket.setPlace("Ticket Place");
			} else {
				try {
					int len = Util.TrimRight(ticketPlace, 0, '\0', 4);
					ticket.setPlace(new String(ticketPlace, 0, len, "KSC5601"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			nParsingIndex += 4;
			Util.DumpPacket("ticketPlace", ticketPlace, ticketPlace.length);
			LOG.info("Ticket Place : " + ticket.getPlace());
			
			// Ticket Date Field
			byte[] tickFromDateBCD = new byte[5];
			byte[] tickFromDateData = new byte[10];
			// Five BCD bytes unpack to ten digits, two per byte, read in the order yy MM dd HH mm (24-hour clock).
			// If parsing fails the date stays null, the log call below then throws, and the whole
			// result becomes null.
			SimpleDateFormat fromFormat = new SimpleDateFormat("yyMMddHHmm");
			System.arraycopy(baTicketData, nParsingIndex, tickFromDateBCD, 0, 5);
			// The date occupies 5 bytes of the record but 10 characters once unpacked, which is
			// why the two buffers differ in size.
			Util.UnPackData(tickFromDateData, 0, tickFromDateBCD, 0, 5);
			String dateFromStr = new String(tickFromDateData);
			try {
				ticket.setTicketDate(fromFormat.parse(dateFromStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			nParsingIndex += 5;
			Util.DumpPacket("expireDate(BCD)", tickFromDateBCD, tickFromDateBCD.length);
			Util.DumpPacket("startDateData(Unpack)", tickFromDateData, 5);
			LOG.info("startDate : " + ticket.getTicketDate().toLocaleString());
			
			// Ticket Value Field
			ticket.setTicketValue(baTicketData[nParsingIndex]);
			nParsingIndex += 1;
			LOG.info("ticket Value : " + ticket.getTicketValue());
			
			// Seat Number Field
			byte[] seatNumber = new byte[8];
			System.arraycopy(baTicketData, nParsingIndex, seatNumber, 0, 8);
			ticket.setSeatNumber(seatNumber);
			nParsingIndex += 8;
			Util.DumpPacket("seat Number", ticket.getSeatNumber(), ticket.getSeatNumber().length);
			
			// Ticket ID Field
			byte[] ticketIDBCD = new byte[8];
			byte[] ticketIDData = new byte[16];
			System.arraycopy(baTicketData, nParsingIndex, ticketIDBCD, 0, 8);
			// Each BCD byte yields two digit characters, so 8 bytes give a 16-character ID. For
			// example, the bytes 12 34 56 78 90 12 34 56 become "1234567890123456".
			Util.UnPackData(ticketIDData, 0, ticketIDBCD, 0, 8);
			
			ticket.setTicketID(new String(ticketIDData));
			nParsingIndex += 8;
			Util.DumpPacket("ticketID(BCD)", ticketIDBCD, ticketIDBCD.length);
			Util.DumpPacket("ticketID(Unpack)", ticketIDData, 8);
			LOG.info("ticketID : " + ticket.getTicketID());
			
			// Auth Number Field
			byte[] authNumber = new byte[8];
			System.arraycopy(baTicketData, nParsingIndex, authNumber, 0, 8);
			ticket.setAuthCode(authNumber);
			nParsingIndex += 8;
			Util.DumpPacket("auth Number", ticket.getAuthCode(), ticket.getAuthCode().length);
			
			// Ticket Status Field
			ticket.setStatus(baTicketData[nParsingIndex]);
			nParsingIndex += 1;
			LOG.info("ticket Status : " + ticket.getStatus());
			
			nParsingIndex += 1;
			
		} catch (Exception exception) {
			// Catches every failure, including an offset past the end of the input and the
			// null-date case. Callers therefore get null rather than a ticket cut off partway
			// through.
			LOG.error(exception);
			
			ticket = null;
		}
		
		return ticket;
	}
	
	/**
	 * Needs a ticket whose date is set, because toLocaleString is called on it directly. An object
	 * from the no-argument constructor that was never filled would throw here.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchTicket ("+ m_strTicketID +")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" 	+ Util.getHexChar(m_byPartnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x" 	+ Util.getHexChar(m_byAffiliateID));
		LOG.info(" m_baFranchiseID(HEX) : " 	+ Util.getHexString(m_baFranchiseID));
		LOG.info(" m_strTicketNumber : " 		+ m_strTicketNumber);
		LOG.info(" m_strTicketName : " 			+ m_strTicketName);
		LOG.info(" m_strPlace : " 				+ m_strPlace);
		LOG.info(" m_oTicketDate : " 			+ m_oTicketDate.toLocaleString());
		LOG.info(" m_byTicketValue : 0x" 		+ BinaryUtil.toHexString(m_byTicketValue));
		LOG.info(" m_baSeatNumber : " 			+ BinaryUtil.toHexString(m_baSeatNumber));
		LOG.info(" m_strTicketID : " 			+ m_strTicketID);
		LOG.info(" m_baAuthCode : "				+ BinaryUtil.toHexString(m_baAuthCode));
		LOG.info(" m_byStatus : 0x"				+ BinaryUtil.toHexString(m_byStatus));
		LOG.info("===========================================");
	}

	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		
		// Zero tells Android the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in readFromParcel, so adding, removing or
		// reordering a field on one side without the other shifts every later value. The date
		// travels as milliseconds from getTime, so it must be non-null.
		dest.writeByte(m_byPartnerID);
		dest.writeByte(m_byAffiliateID);
		dest.writeByteArray(m_baFranchiseID);
		dest.writeString(m_strTicketNumber);
		dest.writeString(m_strTicketName);
		dest.writeString(m_strPlace);
		dest.writeLong(m_oTicketDate.getTime());
		dest.writeByte(m_byTicketValue);
		dest.writeByteArray(m_baSeatNumber);
		dest.writeString(m_strTicketID);
		dest.writeByteArray(m_baAuthCode);
		dest.writeByte(m_byStatus);
	}
	
	private void readFromParcel(Parcel in) {
		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
		// Reads into the existing buffer rather than allocating one. The length written by
		// writeToParcel matches because it sends these same fixed-size arrays.
		in.readByteArray(m_baFranchiseID);
		m_strTicketNumber = in.readString();
		m_strTicketName = in.readString();
		m_strPlace = in.readString();
		// Rebuilt from the millisecond count, so the restored Date equals the written one but is a
		// new object.
		m_oTicketDate = new Date(in.readLong());
		m_byTicketValue = in.readByte();
		in.readByteArray(m_baSeatNumber);
		m_strTicketID = in.readString();
		in.readByteArray(m_baAuthCode);
		m_byStatus = in.readByte();
	}
	
	/**
	 * Android looks up this field to rebuild tickets from a Parcel. createFromParcel and newArray
	 * only delegate to createTicket and createTicketArray, which use the Parcel constructor and a
	 * plain array allocation.
	 */
	public static final Parcelable.Creator<MobileTouchTicket> CREATOR = new Parcelable.Creator<MobileTouchTicket>() {
		public MobileTouchTicket createTicket(Parcel in) {
			return new MobileTouchTicket(in);
		}
		
		public MobileTouchTicket[] createTicketArray(int size) {
			return new MobileTouchTicket[size];
		}
		
		@Override
		public MobileTouchTicket createFromParcel(Parcel parcel) {
			return createTicket(parcel);
		}
		
		@Override
		public MobileTouchTicket[] newArray(int size) {
			return createTicketArray(size);
		}
	};
	
	/* Getter & Setter */
	public byte getPartnerID() {
		return m_byPartnerID;
	}
	
	public void setPartnerID(byte mtPartnerID) {
		m_byPartnerID = mtPartnerID;
	}
	
	public byte getAffiliateID() {
		return m_byAffiliateID;
	}
	
	public void setAffiliateID(byte mtAffiliateID) {
		m_byAffiliateID = mtAffiliateID;
	}
	
	/**
	 * Returns the internal buffer itself, so a caller writing into it changes this ticket;
	 * getSeatNumber and getAuthCode behave the same way.
	 */
	public byte[] getFranchiseID() {
		return m_baFranchiseID;
	}
	
	public void setFranchiseID(byte[] mtFranchiseID) {
		// Copies exactly the first 10 bytes. A longer source has its extra bytes ignored, while a
		// shorter or null source makes System.arraycopy throw and leaves this buffer as it was.
		System.arraycopy(mtFranchiseID, 0, m_baFranchiseID, 0, 10);
	}
	
	public String getTicketNumber() {
		return m_strTicketNumber;
	}
	
	public void setTicketNumber(String mtTicketNumber) {
		m_strTicketNumber = mtTicketNumber;
	}
	
	public String getTicketName() {
		return m_strTicketName;
	}
	
	public void setTicketName(String mtTicketName) {
		m_strTicketName = mtTicketName;
	}
	
	public String getPlace() {
		return m_strPlace;
	}
	
	public void setPlace(String mtPlace) {
		m_strPlace = mtPlace;
	}

	public Date getTicketDate() {
		return m_oTicketDate;
	}
	
	public void setTicketDate(Date mtTicketDate) {
		m_oTicketDate = mtTicketDate;
	}
	
	public byte getTicketValue() {
		return m_byTicketValue;
	}
	
	public void setTicketValue(byte mtTicketValue) {
		m_byTicketValue = mtTicketValue;
	}
	
	public byte[] getSeatNumber() {
		return m_baSeatNumber;
	}
	
	public void setSeatNumber(byte[] mtSeatNumber) {
		// Same rule as setFranchiseID with 8 bytes: a source shorter than 8 bytes throws.
		System.arraycopy(mtSeatNumber, 0, m_baSeatNumber, 0, 8);
	}
	
	public String getTicketID() {
		return m_strTicketID;
	}
	
	public void setTicketID(String mtTicketID) {
		m_strTicketID = mtTicketID;
	}
	
	public byte[] getAuthCode() {
		return m_baAuthCode;
	}
	
	public void setAuthCode(byte[] mtAuthCode) {
		// Copies exactly 8 bytes into the existing auth buffer, with the same short-source rule as
		// the other array setters.
		System.arraycopy(mtAuthCode, 0, m_baAuthCode, 0, 8);
	}
	
	public byte getStatus() {
		return m_byStatus;
	}
	
	public void setStatus(byte mtStatus) {
		m_byStatus = mtStatus;
	}
}
