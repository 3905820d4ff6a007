package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;

/**
 * Coupon to issue, filled by the app and sent to the coupon server as JSON. Fields stay null
 * until set.
 */
public class CouponIssueData extends IssueData {
	protected String ptcode     = null;
	protected String fsercode   = null;
	protected String cpid       = null;
	protected String validdate  = null;
	protected String verifycode = null;

	/**
	 * @param ptcode partner code
	 */
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}

	public String getPtcode() {
		return ptcode;
	}

	/**
	 * @param fsercode franchise code
	 */
	public void setFsercode(String fsercode) {
		this.fsercode = fsercode;
	}

	public String getFsercode() {
		return fsercode;
	}

	/**
	 * @param cpid coupon id
	 */
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getCpid() {
		return cpid;
	}

	/**
	 * @param validdate valid date
	 */
	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}

	public String getValiddate() {
		return validdate;
	}

	/**
	 * @param verifycode verification code
	 */
	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getVerifycode() {
		return verifycode;
	}
}
