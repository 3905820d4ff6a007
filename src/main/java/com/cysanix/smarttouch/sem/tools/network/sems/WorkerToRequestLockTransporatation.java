package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILockTrans;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Telephone;

/**
 * SEMS 모듈과 통신하여 교통용 Applet 잠금 요청을 처리하는 클래스로서, 해당 클래스는 AbstractWorker 클래스를 상속받아 구현되었다. <br>
 * 하나의 Thread 형태로 구현되어 있다.
 * 
 *
 */
public class WorkerToRequestLockTransporatation extends AbstractWorker
{
	private final APITypeCode		apiType		= APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION;
	private AbstractSmartcard smartcard = null;
	private String  		  aid		= null;
	private String			  tid		= null;

	/**
	 * WorkerToRequestLockTransporatation 클래스의 생성자 함수이다. 내부적으로 부모 클래스인 AbstractWorker 클래스의 생성자 함수를 호출해 초기화 작업을 수행한다. <br>
	 * 
	 * @param context 응용앱 Context 객체
	 * @param appletSmartcard 교통용 Applet 잠금을 요청한 Smartcard 객체
	 * @param strAppKey 응용앱 Appkey
	 * @param strNopKey 응용앱 NopKey
	 * @param strICCID OTA 작업 대상인 USIM ICCID
	 * @param strPkgName 응용앱 PackageName
	 * @param strCompId 응용앱 CompanyId
	 * @param strAid Applet 고유 식별자
	 * @param onListener 이벤트 리스너를 응용앱에 전달하기 위한 콜백 객체
	 */
	public WorkerToRequestLockTransporatation(Context context, AbstractSmartcard appletSmartcard, String strAppKey, String strNopKey,
											  String strICCID, String strPkgName, String strCompId, String strAid,
											  OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);

		this.smartcard = appletSmartcard;
		this.aid = strAid;
	}

	@Override
	public void run()
	{
		// Starts as SUCCESS and is replaced only by a catch block. The OTA step below runs only
		// while it still equals SUCCESS.
		APIResultCode   eRet 			  = APIResultCode.SUCCESS;
		IVersion.Response responseOfVersion = null;
		String  strInstalledAppletVersion = null;
		ILockTrans.Response   responseOfLockTrans = null;

		try
		{
			String strMdn = Telephone.getMdn(m_oContext);

			// Smart Card Applet 상태 변경 요청에 필요한 2가지 API 선행 처리
			// 1. 현재 단말에 장착된 Applet 정보를 SEMS로부터 조회한다.
			responseOfVersion = SEMSManager.getInstance(m_oContext).getAppletVersion(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid);
			// The installed version read from SEMS is handed to the OTA lockTrans call. A null
			// response or body falls into the generic catch and is reported as
			// ERROR_OP_INTERACTION_FAIL.
			strInstalledAppletVersion = responseOfVersion.getBody().getInstalledAppletVersion();
			// 2. 애플릿 잠금 요청 처리에 필요한 TR-ID를 SEMS 제공받는다.
			responseOfLockTrans = SEMSManager.getInstance(m_oContext).lockTrans(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId, aid, strMdn);
			// tid stays null if any earlier call threw, and that null is still passed to the
			// listener at the end.
			tid = responseOfLockTrans.getBody().getTid();
		}
		catch (STSEMSProcException opE)
		{
			// 처리결과
			LOG.error(opE);
			eRet = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
			eRet.setMessage(opE.getErrorCode());
		}
		catch (STOpProcException opE)
		{
			// 처리결과
			LOG.error(opE);
			eRet = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			eRet.setMessage(opE.getErrorCode());
		}
		catch (Exception e)
		{
			// 처리결과
			LOG.error(e);
			eRet = APIResultCode.ERROR_OP_INTERACTION_FAIL;
			eRet.setMessage(null);
		}

		// Any SEMS-side failure skips the OTA step entirely, but the listener is still told the
		// error result.
		if (APIResultCode.SUCCESS.equals(eRet))
		{
			try
			{
				OTAManager otaMgr = OTAManager.getInstance(m_oContext);

				// 상태를 변경하기 위해 OTAManager에 요청
				otaMgr.setOnWorkerListener(apiType, m_onListener);
				// The listener is registered with this API type before the OTA call and cleared
				// after it returns.
				boolean bRet = otaMgr.lockTrans(smartcard, m_strICCID, m_strNopKey, m_strCompId, tid, aid, strInstalledAppletVersion);
				otaMgr.setOnWorkerListener(null, null);

				if (!bRet)
				{
					// A false return is turned into an exception so that it is reported as
					// ERROR_OTA_INTERACTION_FAIL through the catch below.
					throw new Exception("***** ota interaction fail !!");
				}
			}
			catch (Exception e)
			{
				// 처리결과
				LOG.error(e);
				OTAManager.getInstance(m_oContext).setOnWorkerListener(null, null);
				eRet = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
		}

		// 처리결과를 응용앱에 전달!
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, eRet, tid);
	}
}
