package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Applet detail information (IAppletInfo body), filled by Gson from the SEMS reply. Fields stay
 * null when the reply leaves them out.
 */
public class STAppletDetailInfo extends AbstractDao {
	protected String tid            = null;
	protected String aid            = null;
	protected String applet_name    = null;
	protected String applet_type    = null;
	protected String applet_version = null;

	/**
	 * @return transaction id
	 */
	public String getTid() {
		return tid;
	}

	/**
	 * @return applet AID (hex)
	 */
	public String getAid() {
		return aid;
	}

	/**
	 * @return applet name
	 */
	public String getAppletName() {
		return applet_name;
	}

	/**
	 * @return applet type
	 */
	public String getAppletType() {
		return applet_type;
	}

	/**
	 * @return latest applet version
	 */
	public String getAppletVersion() {
		return applet_version;
	}
}
