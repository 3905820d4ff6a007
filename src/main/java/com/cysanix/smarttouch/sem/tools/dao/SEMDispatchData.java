package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Progress report of a running API, handed to SEManagerConnection.onDispatchAPI. Like
 * SEMResultData there is one shared instance, so copy the values out before the next report.
 */
public class SEMDispatchData {

	// 요청된 API TYPE
	protected APITypeCode	api		= null;

	// 진행 상태
	protected String		status	= null;

	// 진행 메시지
	protected String		message	= null;

	/**
	 * @param type API TYPE
	 */
	public void setType( APITypeCode type ) {
		api = type;
	}

	/**
	 * @return Requested API TYPE
	 */
	public APITypeCode getType() {
		return api;
	}

	/**
	 * @param status progress status
	 */
	public void setStatus( String status ) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * @param message progress message
	 */
	public void setMessage( String message ) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A fresh instance reports NONE with null status and message.
	 */
	private SEMDispatchData() {
		api = APITypeCode.NONE;
	}

	private static SEMDispatchData instance = null;

	/**
	 * All callers share one lazily created object.
	 */
	public static synchronized SEMDispatchData getInstance() {
		if (instance == null) {
			instance = new SEMDispatchData();
		}
		return instance;
	}
}
