/*
 * Unpacks a two-byte coupon attribute into eleven fields (bit flags and small bit-field codes) and
 * carries them across Android Parcels. The byte-array constructor is the decoding path.
 * writeToParcel and readFromParcel, reached through CREATOR and the Parcel constructor, must write
 * and read the fields in the same order and with the same types, because a Parcel holds no field
 * names. The getters and setters do no range checks, so a setter can store values wider than the
 * decoder ever yields.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.skplanet.utils.LOG;

public class MobileTouchCouponAttribute implements Parcelable {
    /**
     * Fields decoded from the first attribute byte: useCondition takes bits 7-5 (0-7),
     * discountType takes bit 4 (0 or 1), and the four booleans take bits 3 through 0 in
     * declaration order.
     */
    protected byte    useCondition;
    protected byte    discountType;
    protected boolean usePoint;
    protected boolean useMileage;
    protected boolean useMembership;
    protected boolean isDuplicateUse;

    /**
     * Fields decoded from the second attribute byte: isSelected takes bit 7, useType bits 6-5
     * (0-3), useCnt bits 4-2 (0-7), eventType bit 1 and issueType bit 0.
     */
    protected boolean isSelected;
    protected byte    useType;
    protected byte    useCnt;
    protected byte    eventType;
    protected byte    issueType;

    public MobileTouchCouponAttribute() {
        super();
    }

    /**
     * Reads only baAttribute[0] and baAttribute[1] and ignores any extra bytes. An array shorter
     * than two throws ArrayIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public MobileTouchCouponAttribute(byte[] baAttribute) {
        int nByteIndex = 0;

        // Each mask is applied before the shift, so the sign extension of a negative byte is cut
        // away and every result stays within its bit width. Example: byte 0xB5 (1011 0101) gives
        // useCondition 5, discountType 1, usePoint false, useMileage true, useMembership false and
        // isDuplicateUse true.
        useCondition = (byte)((baAttribute[nByteIndex] & 0xE0) >> 5);
        discountType = (byte)((baAttribute[nByteIndex] & 0x10) >> 4);
        usePoint = ((baAttribute[nByteIndex] & 0x08) == 0x00) ? false : true;
        useMileage = ((baAttribute[nByteIndex] & 0x04) == 0x00) ? false : true;
        useMembership = ((baAttribute[nByteIndex] & 0x02) == 0x00) ? false : true;
        isDuplicateUse = ((baAttribute[nByteIndex] & 0x01) == 0x00) ? false : true;

        nByteIndex++;
        // Example: second byte 0x9D (1001 1101) gives isSelected true, useType 0, useCnt 7 (0x1C
        // >> 2), eventType 0 and issueType 1.
        isSelected = ((baAttribute[nByteIndex] & 0x80) == 0x00) ? false : true;
        useType = (byte)((baAttribute[nByteIndex] & 0x60) >> 5);
        useCnt = (byte)((baAttribute[nByteIndex] & 0x1C) >> 2);
        eventType = (byte)((baAttribute[nByteIndex] & 0x02) >> 1);
        issueType = (byte)(baAttribute[nByteIndex] & 0x01);
    }

    public void dumpToLogcat() {
        LOG.info("#####################");
        LOG.info(" MTCouponAttribute");
        LOG.info("#####################");
        LOG.info(" useCondition : " + useCondition);
        LOG.info(" discountType : " + discountType);
        LOG.info(" usePoint : " + usePoint);
        LOG.info(" useMileage : " + useMileage);
        LOG.info(" useMembership : " + useMembership);
        LOG.info(" isDuplicateUse : " + isDuplicateUse);
        LOG.info(" isSelected : " + isSelected);
        LOG.info(" useType : " + useType);
        LOG.info(" useCnt : " + useCnt);
        LOG.info(" eventType : " + eventType);
        LOG.info(" issueType : " + issueType);
        LOG.info("#####################");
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

        // This sequence is the wire format that readFromParcel reads back in the same order: two
        // bytes, then five booleans written as ints 1 or 0, then four bytes.
        dest.writeByte(getUseCondition());
        dest.writeByte(getDiscountType());
        dest.writeInt(isPoint() ? 1 : 0);
        dest.writeInt(isMileage() ? 1 : 0);
        dest.writeInt(isMembership() ? 1 : 0);
        dest.writeInt(isDuplicateUse() ? 1 : 0);

        dest.writeInt(isSelected() ? 1 : 0);
        dest.writeByte(getUseType());
        dest.writeByte(getUseCnt());
        dest.writeByte(getEventType());
        dest.writeByte(getIssueType());
    }

    private void readFromParcel(Parcel in) {
        LOG.info(">> readFromParcel()");
        LOG.info("++ in : [%s]", in);

        setUseCondition(in.readByte());
        setDiscountType(in.readByte());
        // Only an int equal to 1 restores true; any other value reads as false.
        setPoint((in.readInt() == 1 ? true : false));
        setMileage((in.readInt() == 1 ? true : false));
        setMembership((in.readInt() == 1 ? true : false));
        setDuplicateUse((in.readInt() == 1 ? true : false));

        setSelected((in.readInt() == 1 ? true : false));
        setUseType(in.readByte());
        setUseCnt(in.readByte());
        setEventType(in.readByte());
        setIssueType(in.readByte());
    }

    /**
     * Used by CREATOR; the fields are filled only by readFromParcel, so the Parcel must be
     * positioned at data written by writeToParcel.
     */
    public MobileTouchCouponAttribute(Parcel in) {
        super();
        readFromParcel(in);
    }

    public static final Parcelable.Creator<MobileTouchCouponAttribute> CREATOR = new Parcelable.Creator<MobileTouchCouponAttribute>() {
        @Override
        public MobileTouchCouponAttribute createFromParcel(Parcel in) {
            return new MobileTouchCouponAttribute(in);
        }

        @Override
        public MobileTouchCouponAttribute[]  newArray(int size) {
            return new MobileTouchCouponAttribute[size];
        }
    };

    public void setUseCondition(byte useCondition) {
        this.useCondition = useCondition;
    }

    public byte getUseCondition() {
        return useCondition;
    }

    public void setDiscountType(byte discountType) {
        this.discountType = discountType;
    }

    public byte getDiscountType() {
        return discountType;
    }

    public void setPoint(boolean isPoint) {
        this.usePoint = isPoint;
    }

    public boolean isPoint() {
        return usePoint;
    }

    public void setMileage(boolean isMileage) {
        this.useMileage = isMileage;
    }

    public boolean isMileage() {
        return useMileage;
    }

    public void setMembership(boolean isMembership) {
        this.useMembership = isMembership;
    }

    public boolean isMembership() {
        return useMembership;
    }

    public void setDuplicateUse(boolean isDuplicateUse) {
        this.isDuplicateUse = isDuplicateUse;
    }

    public boolean isDuplicateUse() {
        return isDuplicateUse;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setUseType(byte useType) {
        this.useType = useType;
    }

    public byte getUseType() {
        return useType;
    }

    public void setUseCnt(byte useCnt) {
        this.useCnt = useCnt;
    }

    public byte getUseCnt() {
        return useCnt;
    }

    public void setEventType(byte eventType) {
        this.eventType = eventType;
    }

    public byte getEventType() {
        return eventType;
    }

    public void setIssueType(byte issueType) {
        this.issueType = issueType;
    }

    public byte getIssueType() {
        return issueType;
    }
}
