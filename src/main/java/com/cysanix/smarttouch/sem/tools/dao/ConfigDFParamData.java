package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.ParamData;

/**
 * Parameter of the Config DF request, filled by the app and sent to the OTA server as JSON. The
 * field stays null until set.
 */
public class ConfigDFParamData extends ParamData {
	protected String adf_aid = null;

	/**
	 * @param adf_aid ADF AID (hex)
	 */
	public void setADFAID(String adf_aid) {
		this.adf_aid = adf_aid;
	}

	public String getADFAID() {
		return adf_aid;
	}
}
