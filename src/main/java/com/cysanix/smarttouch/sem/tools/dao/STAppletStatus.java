package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Applet status on a USIM (IStatus body), filled by Gson from the SEMS reply. Fields stay null
 * when the reply leaves them out.
 */
public class STAppletStatus extends AbstractDao {
	protected String tid               = null;
	protected String aid               = null;
	protected String applet_life_cycle = null;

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
	 * @return applet life cycle state, passed on as text
	 */
	public String getAppletLifeCycle() {
		return applet_life_cycle;
	}
}
