package com.cysanix.smarttouch.sem.tools.dao;

/**
 * USIM basic information (IUsimInfo body), filled by Gson from the SEMS reply. Fields stay null
 * when the reply leaves them out.
 */
public class STUsimCardInfo extends AbstractDao {
	protected String tid         = null;
	protected String cpf_id      = null;
	protected String usim_vendor = null;
	protected String usim_model  = null;

	/**
	 * @return transaction id
	 */
	public String getTid() {
		return tid;
	}

	/**
	 * @return card profile id
	 */
	public String getCpfId() {
		return cpf_id;
	}

	/**
	 * @return USIM maker
	 */
	public String getUsimVendor() {
		return usim_vendor;
	}

	/**
	 * @return USIM model
	 */
	public String getUsimModel() {
		return usim_model;
	}
}
