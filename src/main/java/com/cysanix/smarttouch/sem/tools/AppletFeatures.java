package com.cysanix.smarttouch.sem.tools;

/**
 * Applet AIDs the library selects on the card. LibraryFeatures extends this interface.
 */
public interface AppletFeatures {

  /**
   * AID of the SmartPay (mobile touch) applet that holds coupons, tickets and memberships.
   * Callers must not change the array.
   */
  byte[] AID_MOBILETOUCH_SMARTPAY = { (byte)0xD4, 0x10, 0x00, 0x00, 0x30, 0x00, 0x01 };
}
