/*
 * Carries out a ConfigDF setting request in two stages: SEMSManager is asked for a transaction ID
 * for the applet, and only if that succeeds is the ID passed, with the smartcard, applet version
 * and ConfigDF parameters, to the shared OTAManager. The worker's listener is registered on
 * OTAManager only for the length of the OTA call and is cleared again on both the normal and the
 * exception path. Whatever the outcome, run() ends by reporting the API type, the result code and
 * the transaction ID to the listener, if one was given.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;

/**
 * SEMS 모듈과 통신하여 ConfigDF 설정 요청을 처리하는 클래스로서, 해당 클래스는 AbstractWorker 클래스를 상속받아 구현되었다. <br>
 * 하나의 Thread 형태로 구현되어 있다.
 * 
 *
 */
public class WorkerToRequestSetConfigDF extends AbstractWorker
{
	
	/**
	 * Tags both the OTAManager listener registration and the final result callback for this
	 * request.
	 */
	private final APITypeCode	  apiType 	 = APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF;
	private AbstractSmartcard	  smartcard	 = null;
	private String		    	  aid		 = null;
	private String		    	  appletVersion = null;
	/**
	 * Set only from the SEMS response in run(). It stays null when the SEMS stage fails, and that
	 * null is what the listener then receives.
	 */
	private String	    		  tid		 = null;
	/**
	 * Forwarded unchanged to OTAManager. The SEMS request itself does not carry it.
	 */
	private ConfigDFParamData	  configDfParam = null;
	
	public WorkerToRequestSetConfigDF(Context context, AbstractSmartcard smartcard, String strAppKey, String strNopKey,
									  String strICCID, String strPkgName, String strCompId, String strAid, String appletVersion,
									  ConfigDFParamData configDFData, OnWorkerListener onListener)
	{
				
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
		
		this.smartcard	   = smartcard;
		this.aid		   = strAid;
		this.appletVersion = appletVersion;
		this.configDfParam = configDFData;
	}

	@Override
	public void run()
	{
		// Starts as SUCCESS and is overwritten by the first stage that fails. The OTA stage runs
		// only while it is still SUCCESS.
		APIResultCode		apiResult	= APIResultCode.SUCCESS;
		ISetConfigDF.Response	responseForSetConfigDF	= null;		
		
		try
		{			
			// The SEMS call sends the app credentials, ICCID and AID, but not the applet version
			// or the ConfigDF data.
			responseForSetConfigDF = SEMSManager.getInstance(m_oContext).setConfigDF(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid);
			
			tid = responseForSetConfigDF.getBody().getTid();			
		}
		catch(STSEMSProcException opE)
		{
			// 처리결과
			LOG.error(opE);
			apiResult = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			// Attaches the SEMS error code to the result constant so the listener receives it with
			// the failure.
			apiResult.setMessage(opE.getErrorCode());
		}
		catch(STOpProcException opE)
		{
			// 처리결과
			LOG.error(opE);
			apiResult = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResult.setMessage(opE.getErrorCode());
		}
		catch(Exception e)
		{
			// 처리결과
			LOG.error(e);
			// Any other exception, such as a NullPointerException from a response without a body,
			// maps to the operator failure code with no message.
			apiResult = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			apiResult.setMessage(null);
		}
		
		
		if (APIResultCode.SUCCESS.equals(apiResult))
		{
			try
			{
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);

				// 상태를 변경하기 위해 OTAManager에 요청
				otaMgr.setOnWorkerListener(apiType, m_onListener);
				// A failure may come back as false rather than as an exception. The false is
				// turned into an exception below so that both kinds of failure share one catch
				// block.
				boolean bRet = otaMgr.requestSetConfigDF(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, appletVersion, configDfParam);
				// Cleared right after the call so the OTAManager instance does not keep this
				// worker's listener for a later request.
				otaMgr.setOnWorkerListener(null, null);

				if (!bRet)
				{
					throw new Exception("***** ota interaction fail !!");
				}
			}
			catch (Exception e)
			{
				// 처리결과
				LOG.error(e);
				// Clears the listener again because an exception thrown by requestSetConfigDF
				// skips the clearing in the try block.
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				apiResult = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}

		// 처리결과를 응용앱에 전달!
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, apiResult, tid);
	}
}
