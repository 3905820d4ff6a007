/*
 * Decodes a fixed-layout coupon record into a MobileTouchCoupon and moves it between Android
 * components as a Parcelable. getParsingCouponObject walks the byte array with a running index,
 * unpacks the packed-digit fields into digit strings, dates and a long, and returns null whenever
 * any step throws. writeToParcel and readFromParcel must stay in the same field order, because a
 * Parcel is read back purely by position; CREATOR is what Android calls to rebuild a coupon
 * through the Parcel constructor. The three byte-array fields are fixed-size buffers that the
 * setters and readFromParcel copy into rather than replace.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

public class MobileTouchCoupon implements Parcelable {
	
	/**
	 * Ten-byte buffer owned by the coupon. setFranchiseID and readFromParcel copy into it, and
	 * getFranchiseID hands out this same array, so callers that modify it change the coupon.
	 */
	protected byte[] m_baFranchiseID = new byte[10]; 
	protected String m_strCouponID;                 // BCD->아스키로 변환 필요
	protected MobileTouchCouponAttribute m_oAttribute;
	protected Date m_oStartDate; // BCD->Long
	protected Date m_oEndDate; // BCD->Long
	protected String m_strCouponName; // EUC-KR
	protected String m_strDiscountInfo; // BCD->아스키로 변환 필요
	protected byte[] m_baAdjustmentID = new byte[3]; 
	protected byte m_byStatus; // 주의: Char JAVA 에서 Byte와 맞춘다.
	protected long m_lBasePaymentPee;  // BCD -> Long 처리
	protected byte m_byCanUsingCnt;
	protected byte[] m_baAuthCode = new byte[3];
	
	protected byte m_byPartnerID;
	protected byte m_byAffiliateID;

	
	public MobileTouchCoupon(){
	}

	public MobileTouchCoupon( Parcel in ) {
		readFromParcel( in );
	}
	
	/**
	 * Returns null for a null or empty array, for a first byte of 0xFF, and for any failure while
	 * decoding. The fields sit at fixed offsets: partner 0, affiliate 1, franchise 2–11, coupon ID
	 * 12–21, attribute 22–23, dates 24–31, name 32–51, discount 52–54, adjustment 55–57, base fee
	 * 58–61, status 62, use count 63, auth code 64–66. An array shorter than 67 bytes makes an
	 * arraycopy throw, which is caught here, so the method returns null.
	 */
	public static MobileTouchCoupon getParsingCouponObject( byte[] baCouponData ) {
		
		LOG.info(">> getParsingCouponObject()");	
		LOG.info("++ baCouponData : [%s]", Util.byteArrayToHexString(baCouponData));
		
		MobileTouchCoupon  spCoupon = new MobileTouchCoupon();
		
		int nParsingIndex = 0;		
	
		try {
			
			// The length check must come before baCouponData[0] is read, or an empty array would
			// throw before the 0xFF test.
			if(	baCouponData == null
                    || baCouponData.length == 0
				|| ((byte) 0xFF == baCouponData[0]) ) {
				throw new Exception("##### invaild baCouponData #####");
			}
			

			//
			// byte m_byPartnerID;  // [변경] 파트너 ID
			spCoupon.setPartnerID( baCouponData[nParsingIndex++] );
			
			// byte m_byAffiliateID;  // [변경] 브랜드 ID
			spCoupon.setAffiliateID( baCouponData[nParsingIndex++] );

			// byte[] m_baFranchiseID[ Max=10 ]; // [변경] 가맹점 ID
			byte[] franchiseID = new byte[10];
			
			System.arraycopy(baCouponData, nParsingIndex, franchiseID, 0, 10 );
			
			spCoupon.setFranchiseID(franchiseID);
			
			nParsingIndex+=10;

			//
			// [10] Coupon ID
			// byte[] m_baCouponID[ Max=10 ]; 
			// [STR] Coupon ID
			// byte[] m_strCouponID[ Max=20 ];

			byte[] couponBCD = new byte[10];
			// The unpacked buffer is twice the packed length. Ten packed bytes become a
			// 20-character ID.
			byte[] couponID = new byte[20];
			System.arraycopy(baCouponData, nParsingIndex, couponBCD, 0, 10);
			Util.UnPackData(couponID, 0, couponBCD, 0, 10);

			spCoupon.setCouponID( new String(couponID) );
			nParsingIndex+=10;

			LOG.info("++ couponBCD : [%s]", Util.byteArrayToHexString(couponBCD));
			LOG.info("++ couponID : [%s]", Util.byteArrayToHexString(couponID));

			//
			// [2] Coupon 사용 시 설정되는 수정 Flag
			// byte[] m_byArrAttribute[ Max=2 ]; 
			byte[] couponAttr = new byte[2];
			System.arraycopy(baCouponData, nParsingIndex, couponAttr, 0, 2);
			spCoupon.setAttribute(couponAttr);
			nParsingIndex+=2;

			LOG.info("++ couponAttr : [%s]", Util.byteArrayToHexString(couponAttr));

			
			//
			// [8] Coupon 유효 시작 일시/종료 일시
			// 	[BCD] 유효 시작 일시y/m/d/h
			// 	byte[] m_StartDate[ Max=4 ];
			//	[BCD] 유효 종료 일시y/m/d/h
			//	byte[] m_EndDate[ Max=4 ];			
			byte[] expireDateBCD = new byte[8];
			byte[] startDateData = new byte[8];
			byte[] endDateData = new byte[8];
			// Each date unpacks to an 8-character string in this yyMMddHH pattern. A string the
			// pattern cannot parse throws ParseException, and the whole coupon is then discarded.
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHH");
			System.arraycopy(baCouponData, nParsingIndex, expireDateBCD, 0, 8);
			// The first four packed bytes hold the start date and the last four hold the end date,
			// all from the single eight-byte block.
			Util.UnPackData(startDateData, 0, expireDateBCD, 0, 4);
			Util.UnPackData(endDateData, 0, expireDateBCD, 4, 4);
						
			String startDateStr = new String(startDateData);
			String endDateStr = new String(endDateData);

			spCoupon.setStartDate( format.parse(startDateStr) );			
			spCoupon.setEndDate( format.parse(endDateStr) );
			nParsingIndex+=8;

			LOG.info("++ expireDateBCD : [%s]", Util.byteArrayToHexString(expireDateBCD));
			LOG.info("++ startDateData : [%s]", Util.byteArrayToHexString(startDateData));
			LOG.info("++ endDateData : [%s]", Util.byteArrayToHexString(endDateData));

			
			//
			// [20] 쿠폰명
            // byte[] m_strCouponName[ Max=20 ];
			//  -쿠폰명이 비어 있으면 기본 쿠폰명으로 설정 
            byte[] couponName = new byte[20];
			System.arraycopy(baCouponData, nParsingIndex, couponName, 0, 20);
            // A name with zero length falls back to a fixed default name instead of being decoded.
            if ( 0 == Util.STRLEN(couponName) ) {
                //  SmartPay 쿠폰으로 처리함. 
                spCoupon.setCouponName("SmartPay 쿠폰");
            } else {
                // Trailing spaces are cut off, so only the first len bytes are decoded with the
                // Korean KSC5601 charset.
                int len = Util.TrimRight( couponName, 0, ' ', 20 );
                spCoupon.setCouponName( new String(couponName, 0, len, "KSC5601") );
            }
			nParsingIndex+=20;

			LOG.info("++ couponName : [%s]", Util.byteArrayToHexString(couponName));

			
			// [3] 할인 금액/ 할인률
			// [BCD]
			// byte[] m_Payment[ Max=3 ]; 
			byte[] paymentBCD = new byte[3];
			byte[] paymentData = new byte[6];
			System.arraycopy(baCouponData, nParsingIndex, paymentBCD, 0, 3);
			Util.UnPackData(paymentData, 0, paymentBCD, 0, 3);
			
			// The discount is kept as its six-digit string, not as a number.
			spCoupon.setDiscountInfo( new String(paymentData) );
			nParsingIndex+=3;

			LOG.info("++ paymentBCD : [%s]", Util.byteArrayToHexString(paymentBCD));
			LOG.info("++ paymentData : [%s]", Util.byteArrayToHexString(paymentData));
			
			
			// [3] 정산 ID
            // [BCD] 
			byte[] adjustmentID = new byte[3];
			System.arraycopy(baCouponData, nParsingIndex, adjustmentID, 0, 3);
			
			spCoupon.setAdjustmentID(adjustmentID);
			nParsingIndex+=3;

			LOG.info("++ adjustmentID : [%s]", Util.byteArrayToHexString(adjustmentID));

			
			// [4] 기본 결제 금액 [BCD]
			// byte[] m_BasePaymentPee[ Max=4 ]; 
			byte[] baseBCD = new byte[4];
			byte[] baseData = new byte[8];
			System.arraycopy(baCouponData, nParsingIndex, baseBCD, 0, 4);
			Util.UnPackData(baseData, 0, baseBCD, 0, 4);
			
			// The eight unpacked characters must all be digits. Any other character throws
			// NumberFormatException, and the method returns null.
			spCoupon.setBasePaymentPee( Long.valueOf(new String(baseData)) );
			nParsingIndex+=4;

			LOG.info("++ baseBCD : [%s]", Util.byteArrayToHexString(baseBCD));
			LOG.info("++ baseData : [%s]", Util.byteArrayToHexString(baseData));

			
			//
			// [1] 쿠폰 상태
            // byte m_Status; 
			spCoupon.setStatus( baCouponData[nParsingIndex++] );
			

			// [1] 쿠폰 사용 가능 횟수
            // byte m_CanUsingCnt; 
			spCoupon.setCanUsingCnt( baCouponData[nParsingIndex++] );

			
			//
			// [3] 쿠폰 인증번호 [BCD]
			// byte[] m_strAuthCode[ Max=3 ]; 
			byte[] couponAuth = new byte[3];
			System.arraycopy(baCouponData, nParsingIndex, couponAuth, 0, 3);
			
			spCoupon.setAuthCode(couponAuth);
			nParsingIndex+=3;

			LOG.info("++ couponAuth : [%s]", Util.byteArrayToHexString(couponAuth));
			
			//
			// [1] 사용 포인트 적립 가능 여부
			nParsingIndex++;			
			
			//
			// [1] 결제 후 사용 가능 브랜드 사용 여부
			nParsingIndex++;			

		} catch(Exception e) {
			// Every exception, from bad length, bad date, bad number or bad charset, ends here,
			// and callers only see null.
			LOG.error(e);
			spCoupon = null;
		}

		return spCoupon;
	}
	
	/**
	 * MobileTouch 쿠폰 정보를 로그캣에 출력 
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchCoupon ("+m_strCouponID+")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x"+Util.getHexChar(m_byPartnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x"+Util.getHexChar(m_byAffiliateID));
		LOG.info(" m_baFranchiseID(HEX) : "+Util.getHexString(m_baFranchiseID));
		LOG.info(" m_strCouponID : "+m_strCouponID);
		LOG.info(" m_oAttribute : ");
		m_oAttribute.dumpToLogcat();
		LOG.info(" m_oStartDate : "+m_oStartDate.toLocaleString());
		LOG.info(" m_oEndDate : "+m_oEndDate.toLocaleString());
		LOG.info(" m_strCouponName : "+m_strCouponName);
		LOG.info(" m_strDiscountInfo : "+m_strDiscountInfo);
		LOG.info(" m_baAdjustmentID(HEX) : "+Util.getHexString(m_baAdjustmentID));
		LOG.info(" m_byStatus : "+m_byStatus);
		LOG.info(" m_lBasePaymentPee : "+m_lBasePaymentPee);
		LOG.info(" m_byCanUsingCnt : "+m_byCanUsingCnt);
		LOG.info(" m_baAuthCode(HEX) : "+Util.getHexString(m_baAuthCode));
		LOG.info(" -------------- ");
		LOG.info(" SmartWallet Coupon ID : "+getSWCouponID());
		LOG.info(" -------------- ");
		LOG.info("===========================================");
	}
	
	/**
	 * Zero tells Android the parcel carries no file descriptors.
	 */
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	/**
	 * The write order must match readFromParcel exactly, and both dates must be non-null. Byte
	 * arrays are written with a length prefix.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeByte( this.m_byPartnerID );
		dest.writeByte( this.m_byAffiliateID );
		dest.writeByteArray( this.m_baFranchiseID, 0, 10 );

		dest.writeString( m_strCouponID );
		dest.writeParcelable( m_oAttribute, PARCELABLE_WRITE_RETURN_VALUE );
		// Dates travel as epoch milliseconds and are rebuilt with new Date(long) on the reading
		// side.
		dest.writeLong( m_oStartDate.getTime() );
		dest.writeLong( m_oEndDate.getTime() );
		dest.writeString( m_strCouponName );
		dest.writeString( m_strDiscountInfo );
		dest.writeByteArray( m_baAdjustmentID, 0, 3 );
		dest.writeByte( m_byStatus );
		dest.writeLong( m_lBasePaymentPee );
		dest.writeByte( m_byCanUsingCnt );
		dest.writeByteArray( m_baAuthCode, 0, 3 );		
		
		return;
	}
	
	/**
	 * Parcel(Intent에 추가된 객체)에서 MobileTouchCoupon 데이터를 복사한다.
	 * @param in MobileTouchCoupon이 저장되어 있는 Parcel
	 */
	private void readFromParcel( Parcel in ) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", in);		
		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
				    
		// createByteArray reads the length-prefixed array that writeByteArray wrote. Only its
		// first 10 bytes are copied into the existing buffer, so the buffer never changes size.
		byte[] franchiseID = in.createByteArray();
		System.arraycopy( franchiseID, 0, m_baFranchiseID, 0, 10 );
				    
			m_strCouponID = in.readString();
			// The attribute's own class loader is passed so readParcelable can find
			// MobileTouchCouponAttribute when the receiving side's default loader cannot.
			ClassLoader loader = MobileTouchCouponAttribute.class.getClassLoader();
			m_oAttribute = in.readParcelable(loader);
			m_oStartDate = new Date( in.readLong() );
			m_oEndDate = new Date( in.readLong() );
			m_strCouponName = in.readString();
			m_strDiscountInfo = in.readString();
			
			byte[] adjustmentID = in.createByteArray();
			System.arraycopy( adjustmentID, 0, m_baAdjustmentID, 0, 3 );
			
			m_byStatus = in.readByte();
			m_lBasePaymentPee = in.readLong();
			
			m_byCanUsingCnt = in.readByte();
			
			byte[] authCode = in.createByteArray();
			System.arraycopy( authCode, 0, m_baAuthCode, 0, 3 );
	}
	
	 /**
	  * Android uses createFromParcel to rebuild a coupon from an Intent extra, and newArray for
	  * arrays of coupons. Both go through the helper methods below.
	  */
	 public static final Parcelable.Creator<MobileTouchCoupon> CREATOR = new Parcelable.Creator<MobileTouchCoupon>() {  
	        public MobileTouchCoupon createCoupon(Parcel in) {  
	            return new MobileTouchCoupon(in);
	        }  
	  
	        public MobileTouchCoupon[] createCouponArray(int size) {
	            return new MobileTouchCoupon[size];  
	        }  

			@Override
			public MobileTouchCoupon createFromParcel(Parcel source) {
				return createCoupon(source);  
			}

			@Override
			public MobileTouchCoupon[] newArray(int size) {
			  return createCouponArray(size);
			}  
	    };
	
	    //
	    /** GETTER / SETTER METHODS */
	    //////////////////////////////////////////////////////////////////////////////////////////////////////////
		public byte getPartnerID(){
			return m_byPartnerID;
		}
		
		public void setPartnerID( byte mtPartnerID ){
			m_byPartnerID = mtPartnerID;
		}
		
		public byte getAffiliateID(){
			return m_byAffiliateID;
		}
		
		public void setAffiliateID( byte mtAffiliateID ){
			m_byAffiliateID = mtAffiliateID;			
		}
		
		public byte[] getFranchiseID(){
			return m_baFranchiseID;
		}
		
		/**
		 * Copies exactly 10 bytes, so the argument needs at least 10 bytes, or arraycopy throws.
		 * Any extra bytes are ignored.
		 */
		public void setFranchiseID( byte[] mtFranchiseID ){
			System.arraycopy( mtFranchiseID, 0, m_baFranchiseID, 0, 10 );
		}
		
		public String getCouponID(){
			return m_strCouponID;
		}

		public void setCouponID( String mtCouponID ){
			m_strCouponID = mtCouponID;
		}
		
		public MobileTouchCouponAttribute getAttribute(){
			return m_oAttribute;
		}
		
		public void setAttribute( MobileTouchCouponAttribute mtAttribute ){
			m_oAttribute = mtAttribute;
		}
		
		/**
		 * Builds the attribute object from the raw two flag bytes taken during parsing.
		 */
		public void setAttribute( byte[] baAttribute ){
			m_oAttribute = new MobileTouchCouponAttribute( baAttribute );
		}
		
		public Date getStartDate(){
			return m_oStartDate;
		}
		
		public void setStartDate( Date mtStartDate ){
			m_oStartDate = mtStartDate;
		}
		
		public Date getEndDate(){
			return m_oEndDate;
		}
		
		public void setEndDate( Date mtEndDate ){
			m_oEndDate = mtEndDate;
		}
		
		public String getCouponName(){
			return m_strCouponName;
		}

		public void setCouponName(String mtCouponName){
			m_strCouponName = mtCouponName;
		}

		public String getDiscountInfo(){
			return m_strDiscountInfo;
		}
		
		public void setDiscountInfo( String mtDiscountInfo ){
			m_strDiscountInfo = mtDiscountInfo;
		}
		
		public byte[] getAdjustmentID(){
			return m_baAdjustmentID;
		}
		
		public void setAdjustmentID( byte[] mtAdjustmentID ){
			// Copies exactly 3 bytes into the fixed buffer, following the same rule as
			// setFranchiseID.
			System.arraycopy( mtAdjustmentID, 0, m_baAdjustmentID, 0, 3 );
		}
		
		public byte getStatus(){
			return m_byStatus;
		}
		
		public void setStatus( byte mtStatus ){
			m_byStatus = mtStatus;
		}
		
		public long getBasePaymentPee(){
			return m_lBasePaymentPee;
		}
		
		public void setBasePaymentPee( long mtBasePaymentPee ){
			m_lBasePaymentPee = mtBasePaymentPee;
		}
		
		public byte getCanUsingCnt(){
			return m_byCanUsingCnt;
		}
		
		public void setCanUsingCnt( byte mtCanUsingCnt ){
			m_byCanUsingCnt = mtCanUsingCnt;
		}
		
		public byte[] getAuthCode(){
			return m_baAuthCode;
		}
		
		public void setAuthCode( byte[] mtAuthCode ){
			System.arraycopy( mtAuthCode, 0, m_baAuthCode, 0, 3 );
		}		
		
		/**
		 * 쿠폰 아이디 앞에 6자리를 SmartWallet Coupon ID로 리턴함 
		 * @return SmartWallet Coupon ID
		 */
		public int getSWCouponID() {
			// -1 marks a coupon whose ID was never set.
			if(m_strCouponID == null){
				return -1;
			}
			
			// Parses the first six digits of the unpacked ID, so an ID beginning "123456" gives
			// 123456. An ID shorter than six characters, or one with a non-digit in them, throws
			// from substring or Integer.valueOf.
			return Integer.valueOf(m_strCouponID.substring(0, 6));
		}
}
