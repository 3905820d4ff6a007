package com.cysanix.smarttouch.sem.tools.dao;

/**
 * One applet of the USIM applet list (IApplets body list), filled by Gson from the SEMS reply.
 * Fields stay null when the reply leaves them out.
 */
public class STAppletInfo extends AbstractDao {
	protected String aid               = null;
	protected String applet_name       = null;
	protected String applet_type       = null;
	protected String applet_version    = null;
	protected String applet_life_cycle = null;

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
	 * @return applet type, e.g. "TRANS" for a transit applet
	 */
	public String getAppletType() {
		return applet_type;
	}

	/**
	 * @return installed applet version
	 */
	public String getAppletVersion() {
		return applet_version;
	}

	/**
	 * @return applet life cycle state
	 */
	public String getAppletLifeCycle() {
		return applet_life_cycle;
	}
}
