package com.cysanix.smarttouch.sem.tools.network;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * One server request run by WorkerPoolExecutor. A subclass does its work in run() and reports
 * the end to its listener exactly once.
 */
public abstract class AbstractWorker implements Runnable {

	/**
	 * Receives a worker's progress and its result.
	 */
	public interface OnWorkerListener {
		void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData);

		void onDispatchFromWorker(APITypeCode api, String status, String message);
	}

	protected Context m_oContext;
	protected String m_strAppKey;
	protected String m_strNopKey;
	protected String m_strICCID;
	protected String m_strPkgName;
	protected String m_strCompId;
	protected OnWorkerListener m_onListener;

	public AbstractWorker(Context context, String appKey, String nopKey, String iccId,
			String pkgName, String compId, OnWorkerListener listener) {
		m_oContext = context;
		m_strAppKey = appKey;
		m_strNopKey = nopKey;
		m_strICCID = iccId;
		m_strPkgName = pkgName;
		m_strCompId = compId;
		m_onListener = listener;
	}
}
