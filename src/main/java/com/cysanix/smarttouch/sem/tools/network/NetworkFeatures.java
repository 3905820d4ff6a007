/*
 * Holds base URLs for four remote services as _D/_R pairs; interface fields are implicitly public
 * static final, so callers read them directly.
 */
package com.cysanix.smarttouch.sem.tools.network;

public interface NetworkFeatures{

	/**
	 * !!! WARNNING !!!
	 * 
	 * operation 환경에 따라 _D 디버그용, _R 로 수정해주세요
	 * 
	 * */
	public static final String NRMS_DOMAIN_NAME_D = "https://203.0.113.10:8443";
	public static final String NRMS_DOMAIN_NAME_R = "https://registry-server.example:8443";
	

	public static final String OP_DOMAIN_NAME_D = "https://203.0.113.11";
	public static final String OP_DOMAIN_NAME_R = "https://api-gateway.example";
	/**
	 * OP_VERSION has no _D/_R pair, so it applies to whichever OP domain is chosen.
	 */
	public static final String OP_VERSION = "1";
	
	/**
	 * Here _D is plain http and _R is https, so switching changes the scheme too.
	 */
	public static final String OTA_DOMAIN_NAME_D = "http://203.0.113.12";
	public static final String OTA_DOMAIN_NAME_R = "https://update-server.example";
	
	public static final String COUPON_DOMAIN_NAME_D = "http://203.0.113.13:9092";
	public static final String COUPON_DOMAIN_NAME_R = "https://voucher-server.example:8080";
}
