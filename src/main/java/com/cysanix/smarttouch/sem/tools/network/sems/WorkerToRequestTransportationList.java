package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.skplanet.utils.LOG;

/**
 * SEMS 모듈과 통신하여 SmartCard에 설치된 모든 교통용 Applet의 정보를 요청하여 처리하는 클래스로서, 해당 클래스는 AbstractWorker 클래스를 상속받아 구현되었다. <br>
 * 하나의 Thread 형태로 구현되어 있다.
 * 
 *
 */
public class WorkerToRequestTransportationList extends AbstractWorker
{
	private final APITypeCode		apiType		= APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST;

	/**
	 * WorkerToRequestTransportationList 클래스의 생성자 함수이다. 내부적으로 부모 클래스인 AbstractWorker 클래스의 생성자 함수를 호출해 초기화 작업을 수행한다. <br>
	 * 
	 * @param context 응용앱 Context 객체
	 * @param strAppKey 응용앱 Appkey
	 * @param strNopKey 응용앱 NopKey
	 * @param strICCID OTA 작업 대상인 USIM ICCID
	 * @param strPkgName 응용앱 PackageName
	 * @param strCompId 응용앱 CompanyId
	 * @param onListener 이벤트 리스너를 응용앱에 전달하기 위한 콜백 객체
	 */
	public WorkerToRequestTransportationList(Context context, String strAppKey, String strNopKey, String strICCID, String strPkgName,
			String strCompId, OnWorkerListener onListener)
	{
		super(context, strAppKey, strNopKey, strICCID, strPkgName, strCompId, onListener);
	}

	@Override
	public void run()
	{
		// There is no OTA step here. The result depends only on the single SEMS query.
		APIResultCode		eRet					  = APIResultCode.SUCCESS;
		List<STAppletInfo>	listAppletInfos			  = null;
		IApplets.Response   responseOfApplets = null;

		try
		{
			responseOfApplets  = SEMSManager.getInstance(m_oContext).requestTransportationList(m_strAppKey, m_strNopKey, m_strICCID, m_strPkgName, m_strCompId);
			// On any failure listAppletInfos remains null, so the listener receives null together
			// with the error code. A null response or body is reported as
			// ERROR_OP_INTERACTION_FAIL.
			listAppletInfos	   = responseOfApplets.getBody().getList();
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
		finally
		{
			// Placed in finally so that the listener is notified once on success and after every
			// caught failure, with eRet already set by the matching catch block.
			if (m_onListener != null)
				m_onListener.onTerminateFromWorker(apiType, eRet, listAppletInfos);
		}
	}

}
