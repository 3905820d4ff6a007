package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;

/**
 * Membership to issue, filled by the app and sent to the coupon server as JSON. The field stays
 * null until set.
 */
public class MembershipIssueData extends IssueData {
	protected String ptcode = null;

	/**
	 * @param ptcode partner code
	 */
	public void setPtcode(String ptcode) {
		this.ptcode = ptcode;
	}

	public String getPtcode() {
		return ptcode;
	}
}
