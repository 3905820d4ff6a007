package com.cysanix.smarttouch.sem.tools.dao;

/**
 * Applet versions on a USIM (IVersion body), filled by Gson from the SEMS reply. Fields stay null
 * when the reply leaves them out.
 */
public class STAppletVersion extends AbstractDao {
	protected String tid                        = null;
	protected String aid                        = null;
	protected String installed_applet_version   = null;
	protected String installable_applet_version = null;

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
	 * @return version installed on the USIM
	 */
	public String getInstalledAppletVersion() {
		return installed_applet_version;
	}

	/**
	 * @return version that can be installed
	 */
	public String getInstallableAppletVersion() {
		return installable_applet_version;
	}
}
