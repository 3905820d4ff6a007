/*
 * Builds a membership record from a raw byte block and carries it across Android Parcels.
 * getParsingMembershipObject reads a partner byte, an affiliate byte and 20 packed track 2 bytes,
 * and unpacks the track to text. It splits that text into member number, yyMM expiry and CVC, then
 * reads a status byte and a 20-byte name. Any exception along the way makes it return null.
 * writeToParcel and readFromParcel must keep one field order, and the track 2 array is a fixed
 * 20-byte buffer that both the parser and the Parcel reader fill in place.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

public class MobileTouchMembership implements Parcelable {
    protected byte    m_byPartnerID;
    protected byte    m_byAffiliateID;
    /**
     * Fixed 20-byte buffer; setTrack2Data and readFromParcel copy into it rather than replacing
     * it, and getTrack2Data returns this same array.
     */
    protected byte[]  m_baTrack2Data = new byte[20];

    protected byte    m_byMemStatus;
    protected String  m_strMemName;
    protected String  m_strMemNumber;
    protected Date    m_oExpireDate;
    protected String  m_strMemCVC;

    /**
     * Returns null for null or empty input, for a first byte of 0xFF, and for any exception while
     * parsing, such as input too short for the 22 leading bytes. If the track text does not split
     * into exactly two parts, the object is still returned with only the IDs and the track 2 bytes
     * set.
     */
    public static MobileTouchMembership getParsingMembershipObject(byte[] baMembershipData) {
        LOG.info(">> getParsingMembershipObject()");
        // raw data holds track 2 and CVC, so only its length is logged
        LOG.info("++ baMembershipData length : [%s]", (baMembershipData == null) ? 0 : baMembershipData.length);

        MobileTouchMembership oMTMembership = new MobileTouchMembership();

        int nParsingIndex = 0;

        try {
            if((baMembershipData != null) && (baMembershipData.length != 0) && (baMembershipData[0] != (byte)0xFF)) {
                oMTMembership.setPartnerID(baMembershipData[nParsingIndex++]);           
                oMTMembership.setAffiliateID(baMembershipData[nParsingIndex++]);

                byte[] baTemp = new byte[20];

                System.arraycopy(baMembershipData, nParsingIndex, baTemp, 0, 20);
                nParsingIndex += 20;

                oMTMembership.setTrack2Data(baTemp);

                byte[] baTrack2Data = new byte[40];

                // The 20 packed bytes go into a 40-byte buffer, which is then read as text using
                // the platform default charset.
                Util.UnPackData(baTrack2Data, 0, baTemp, 0, 20);

                String strTrack2Data = new String(baTrack2Data);

                // track 2 layout: <member number>d<YYMM><CVC>...
                String[] straTrack2Data = strTrack2Data.split("d");

                // String.split drops trailing empty parts, so for example "1234d" yields one part.
                // Whenever the count is not 2, the member number, expiry, CVC, status and name are
                // all skipped.
                if(straTrack2Data.length == 2) {
                    oMTMembership.setMemNumber(straTrack2Data[0]);

                    SimpleDateFormat oDateFormat = new SimpleDateFormat("yyMM");

                    // Characters 0-3 after the 'd' hold the expiry. A parse failure is only logged
                    // and leaves the date null, but text shorter than 4 characters throws to the
                    // outer catch, and the method then returns null.
                    String strDate = straTrack2Data[1].substring(0, 4);

                    try {
                        oMTMembership.setExpireDate(oDateFormat.parse(strDate));
                    }
                    catch (Exception e) {
                        LOG.error(e);
                    }

                    // Characters 4-6 after the 'd' become the CVC; text shorter than 7 characters
                    // throws to the outer catch, giving null.
                    oMTMembership.setMemCVC(straTrack2Data[1].substring(4, 7));

                    // The status byte sits at index 22, after partner (0), affiliate (1) and track
                    // 2 (2-21), and the name takes indexes 23 through 42. Input shorter than 43
                    // bytes throws to the outer catch.
                    oMTMembership.setMembershipStatus(baMembershipData[nParsingIndex++]);

                    baTemp = new byte[20];

                    System.arraycopy(baMembershipData, nParsingIndex, baTemp, 0, 20);

                    // A name field that Util.STRLEN counts as empty gets a fixed default name.
                    // Otherwise the bytes up to the end index from Util.TrimRight are used, with
                    // TrimRight called with a space and the length 20. A failure there is logged
                    // and leaves the name null.
                    if (Util.STRLEN(baTemp) == 0) {
                        oMTMembership.setMemebershipName("SmartPay 멤버십");
                    }
                    else {
                        try {
                            int nEndIndex = Util.TrimRight(baTemp, 0, ' ', 20);

                            oMTMembership.setMemebershipName(new String(baTemp, 0, nEndIndex));
                        }
                        catch (Exception e) {
                            LOG.error(e);
                        }
                    }

                    nParsingIndex += 20;
                }

                nParsingIndex++;
            }
            else {
                throw new Exception("##### invaild baMembershipData #####");
            }
        }
        catch (Exception e) {
            LOG.error(e);

            oMTMembership = null;
        }

        return oMTMembership;
    }

    public void dumpToLogcat() {
        LOG.info("===========================================");
        LOG.info(" MobileTouchMembership");
        LOG.info("===========================================");
        LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID));
        LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID));
        LOG.info(" m_baTrack2Data(HEX) : ****");
        LOG.info(" m_byMemStatus(HEX) : 0x" + Util.getHexChar(m_byMemStatus));
        LOG.info(" m_strMemName : " + m_strMemName);
        LOG.info(" m_strMemNumber(MemNumber) : " + m_strMemNumber);
        // Track 2 and CVC are printed as asterisks, and a null expiry prints as null.
        LOG.info(" m_oExpireDate(ExpireDate) : " + (m_oExpireDate == null ? null : m_oExpireDate.toLocaleString()));
        LOG.info(" m_strMemCVC(CVC) : ***");
        LOG.info("===========================================");
    }

    @Override
    public int describeContents() {
        LOG.info(">> describeContents()");
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        LOG.info(">> writeToParcel()");
        LOG.info("++ dest : [%s]", dest);
        LOG.info("++ flags : [%s]", flags);

        dest.writeByte(m_byPartnerID);
        dest.writeByte(m_byAffiliateID);
        dest.writeByteArray(m_baTrack2Data);

        dest.writeByte(m_byMemStatus);
        dest.writeString(m_strMemName);
        dest.writeString(m_strMemNumber);
        // A null m_oExpireDate (expiry not parsed) is written as Long.MIN_VALUE and read back as null.
        dest.writeLong(m_oExpireDate == null ? Long.MIN_VALUE : m_oExpireDate.getTime());
        dest.writeString(m_strMemCVC);
    }

    private void readFromParcel(Parcel in) {
        LOG.info(">> readFromParcel()");
        LOG.info("++ in : [%s]", in);

        m_byPartnerID = in.readByte();
        m_byAffiliateID = in.readByte();
        // Fills the existing 20-byte array rather than allocating a new one, so the writer must
        // have sent an array of that size.
        in.readByteArray(m_baTrack2Data);

        m_byMemStatus = in.readByte();
        m_strMemName = in.readString();
        m_strMemNumber  = in.readString();
        long lExpireDate = in.readLong();
        m_oExpireDate = lExpireDate == Long.MIN_VALUE ? null : new Date(lExpireDate);
        m_strMemCVC = in.readString();
    }

    /**
     * Used by CREATOR; readFromParcel expects data written by writeToParcel in the same order.
     */
    public MobileTouchMembership(Parcel in) {
        super();
        readFromParcel(in);
    }

    public static final Parcelable.Creator<MobileTouchMembership> CREATOR = new Parcelable.Creator<MobileTouchMembership>() {
        @Override
        public MobileTouchMembership createFromParcel(Parcel in) {
            return new MobileTouchMembership(in);
        }

        @Override
        public MobileTouchMembership[]  newArray(int size) {
            return new MobileTouchMembership[size];
        }
    };

    public MobileTouchMembership() {
        super();
    }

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

    public byte[] getTrack2Data() {
        return m_baTrack2Data;
    }

    public void setTrack2Data(byte[] mtTrack2Data) {
        // Copies exactly 20 bytes into the held buffer: a shorter source throws, and a longer one
        // contributes only its first 20 bytes.
        System.arraycopy(mtTrack2Data, 0, m_baTrack2Data, 0, 20);
    }

    public byte getMembershipStatus() {
        return m_byMemStatus;
    }

    public void setMembershipStatus(byte mtMembershipStatus) {
        m_byMemStatus = mtMembershipStatus;
    }

    public String getMemebershipName() {
        return m_strMemName;
    }

    public void setMemebershipName(String mtMemebershipName) {
        m_strMemName = mtMemebershipName;
    }

    public String getMemNumber() {
        return m_strMemNumber;
    }

    public void setMemNumber(String mtMemNumber) {
        m_strMemNumber = mtMemNumber;
    }

    public Date getExpireDate() {
        return m_oExpireDate;
    }

    public void setExpireDate(Date mtExpireDate) {
        m_oExpireDate = mtExpireDate;
    }

    public String getMemCVC() {
        return m_strMemCVC;
    }

    public void setMemCVC(String mtMemCVC) {
        m_strMemCVC = mtMemCVC;
    }
}
