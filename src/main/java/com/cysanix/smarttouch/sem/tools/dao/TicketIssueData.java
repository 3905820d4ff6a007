package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;

/**
 * Ticket to issue, filled by the app and sent to the coupon server as JSON. Fields stay null
 * until set.
 */
public class TicketIssueData extends IssueData {
	protected String ptcode      = null;
	protected String fsercode    = null;
	protected String bookingno   = null;
	protected String runningtime = null;
	protected String ticketid    = null;
	protected String authcode    = null;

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
	 * @param bookingno booking number
	 */
	public void setBookingno(String bookingno) {
		this.bookingno = bookingno;
	}

	public String getBookingno() {
		return bookingno;
	}

	/**
	 * @param runningtime running time
	 */
	public void setRunningtime(String runningtime) {
		this.runningtime = runningtime;
	}

	public String getRunningtime() {
		return runningtime;
	}

	/**
	 * @param ticketid ticket id
	 */
	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}

	public String getTicketid() {
		return ticketid;
	}

	/**
	 * @param authcode auth code
	 */
	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}

	public String getAuthcode() {
		return authcode;
	}
}
