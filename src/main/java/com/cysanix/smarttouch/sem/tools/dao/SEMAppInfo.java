package com.cysanix.smarttouch.sem.tools.dao;

import java.util.List;
import java.util.Map;

/**
 * An app's entry in the registry server, filled by Gson from its JSON reply: the package name and
 * the rights the app key grants. Every field stays null when the reply leaves it out.
 */
public class SEMAppInfo extends AbstractDao {
	protected String						pkg_name	= null;
	protected List<String>					components	= null;
	protected Map<String, List<String>>		partners	= null;
	protected List<String>					aids		= null;

	/**
	 * @return the app's package name, sent to the servers
	 */
	public String getPkgName() {
		return pkg_name;
	}

	/**
	 * @return the component ids the app may use, e.g. "STD_CPN"
	 */
	public List<String> getComponents() {
		return components;
	}

	/**
	 * @return partner codes the app may use, by partner type such as "CPN" or "TKT"
	 */
	public Map<String, List<String>> getPartners() {
		return partners;
	}

	/**
	 * @return the applet AIDs (hex) the app may use
	 */
	public List<String> getAids() {
		return aids;
	}
}
