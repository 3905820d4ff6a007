/*
 * Manages transport-card applets on a smart card through the smartcard handle held by the global
 * repository, and exposes this as a single shared component. Asynchronous requests check the keys
 * and the component state, then queue a network worker on WorkerPoolExecutor with this object as
 * its listener. The worker reports back through onTerminateFromWorker and onDispatchFromWorker,
 * and both are relayed on m_oHandler to m_onSEManagerConnection. Synchronous queries (balances,
 * applet availability, the post-pay list and the main post-pay AID) open their own card session
 * instead: they connect, SELECT an AID, exchange commands and disconnect in a finally block. After
 * its key checks, every public request and query runs checkState, which re-reads m_oSmartcard from
 * the repository. Several of them also refuse to run while the worker pool reports it is busy.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAppKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPackageNameException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeletePostPay;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableAppletForTrans;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestEnableTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIsTransIssued;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockAppletForTmoney;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestSetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestTransportationList;

import java.util.ArrayList;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

/**
 * A single instance is kept in the static field, and it serves as the listener of every worker it
 * starts, so all worker results come back to this same object.
 */
public class Transportation extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	//Component ID
	public static final String COMPONENT_ID = "STD_TRP";
	
	//private member variables.
	private static Transportation instance = null;
    /**
     * Package that checkPackageName expects the running app to have. In any other app,
     * requestLockTmoney stops with ERROR_INVALID_PACKAGE before any worker is queued.
     */
    private final String cashbeePackageName = "com.ebcard.skcashbee";
    /**
     * Applet AID used for TYPE_OF_TMONEY. The balance read and the availability probe select it as
     * raw bytes, while the enable and lock workers receive it as a hex string.
     */
    private static final byte[] tmoneyAid =
            new byte[] { (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01 };

    /**
     * Applet AID used for TYPE_OF_CACHBEE, in the same two ways as tmoneyAid. The two arrays
     * differ only in their fifth byte.
     */
    private static final byte[] cashbeeAid =
            new byte[] { (byte) 0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01 };

	
    /**
     * Selected before the post-pay commands in getPostPayTransList, setPostPayTransportation and
     * getMainPostPayTrans. Its SELECT response is what selectAndParseMain walks.
     */
    private static final byte PPSE_AID[] = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x04, 0x52, 0x00, 0x01 }; 

    /**
     * Type codes accepted by getBalance and requestTransportationEnable. Any other value is
     * rejected there as invalid.
     */
    public static final int TYPE_OF_TMONEY = 1;
    public static final int TYPE_OF_CACHBEE = 2;
    
    /**
     * Result slot for getMainPostPayTrans. It is cleared at the start of each call and filled as a
     * side effect of selectAndParseMain, so it holds only the latest call's answer and is shared
     * through the single instance.
     */
    private String      mainPostPayAid;
    
	/**
	 * Summery of constructor
	 * @param context
	 */
	private Transportation(Context context, String compID)
	{
		// The constructor is private, so the only instance comes from getInstance, which always
		// passes COMPONENT_ID.
		super(context, compID);
		LOG.info(">> Transportation()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
		
	}
	
	/**
	 * Summery of getInstance
	 * @return
	 */
	public static Transportation getInstance(Context context)
	{
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		// Created lazily on the first call, with that call's context. Contexts passed on later
		// calls are only logged and never replace the first one.
		if(instance == null)
		{
			instance = new Transportation(context, COMPONENT_ID);
		}
		return instance;
	}
	
	@Override
	public void finalize()  
	{
		// Only logs before handing over to AbstractSEM.finalize.
		LOG.info(">> finalize()");
		
		//finalize
		super.finalize();
	}
	
	/**
	 * implement method of interface OnWorkerListener
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		
		// Called by a worker when it finishes. The branches below only cast the result data to a
		// String transaction ID and log it. API codes that have no branch, such as
		// STD_TRP_REQUEST_TRANSPORTATION_LIST, skip straight to forwarding.
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		// If the result data is not a String, the failed cast is caught and logged here, so
		// delivery in the finally block still happens.
		try{
			
			if( APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE.equals(api) )
			{
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY.equals(api) )
			{
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE.equals(api) )
			{
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED.equals(api) )
			{
				LOG.info("++ STD_TRP_REQUEST_IS_TRANS_ISSUED");
				
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION.equals(api) )
			{
				LOG.info("++ STD_TRP_REQUEST_ISSUE_TRANSPORTATION");
				
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION.equals(api) )
			{
				LOG.info("++ STD_TRP_REQUEST_LOCK_TRANSPORTATION");
				
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION.equals(api) )
			{
				LOG.info("++ STD_TRP_REQUEST_ENABLE_TRANSPORTATION");
				
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY.equals(api) )
			{
				LOG.info("++ STD_TRP_REQUEST_DELETE_POST_PAY");
				
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
			else if( APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF.equals(api) )
			{
				LOG.info("++ STD_TRP_REQUEST_SET_CONFIGDF");
				
				final String tid = (String)resultData;
				
				LOG.info("++ tid : [%s]", tid);
			}
		}catch(Exception e)
	    {
		    LOG.error(e);
		
	    }finally{
			// Runs whether or not the logging failed. The original api, result code and data are
			// wrapped in SEMResultData and delivered on m_oHandler's thread. When no connection
			// listener is registered, the result is dropped.
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						// Filled inside the posted Runnable, so the values are set on the handler
						// thread just before the listener sees them.
						final SEMResultData objSEMResultData = SEMResultData.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}	
	}
	
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		
		// Relays a worker's intermediate status and message to the connection listener on
		// m_oHandler's thread. Nothing is sent when no listener is registered.
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		if(m_onSEManagerConnection != null)
		{
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					final SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}
	
	/**
	 * Reads a balance synchronously from the applet chosen by type. It returns -1 in each of these
	 * cases: the nop key is missing, the component is not ready, the pool is busy, the type is
	 * unknown, or the card read fails. Errors are logged, never thrown to the caller.
	 */
	public long getBalance(int type)
	{
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);
		
		long lBalance = -1;
		
		try
		{
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }
			
            // Also refreshes m_oSmartcard, which getTmoneyBalance and getCashbeeBalance use next.
            checkState();

            // Direct card access is refused while a worker runs, because workers are handed the
            // same m_oSmartcard handle.
            if (WorkerPoolExecutor.getInstance().isWorking()) {
            	throw new Exception("***** smartcard is working");
            }
            
            // An unknown type throws into the catch below, so the caller only sees -1.
            switch (type) {
            	case TYPE_OF_TMONEY:
            	{
            		lBalance = getTmoneyBalance();
            		
            		break;
            	}
                
            	case TYPE_OF_CACHBEE:
            	{
            		lBalance = getCashbeeBalance();
            		
                    break;
            	}
            	
            	default :
            	{
            		throw new Exception("[ invalid parameter(type) ]");
            	}
            }		                    
		}
        catch (Exception e)
        {
            LOG.error(e);
        }
		
		return lBalance;
	}
	
	/**
	 * Returns true only when exactly one of the two applets can be selected. For example, tmoney
	 * selectable and cashbee not gives true != false, so true; both selectable, or neither, gives
	 * false. Any failed precondition also yields false.
	 */
	public boolean getTranitpassYn()
	{
		LOG.info(">> getTranitpassYn()");
		
		boolean bResult = true;
		
		try
		{
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }
			
            checkState();

            if (WorkerPoolExecutor.getInstance().isWorking()) {
            	throw new Exception("***** smartcard is working");
            }
            
        	// Each probe connects and disconnects on its own, so the two SELECTs run in separate
        	// card sessions.
        	bResult = (isAvailableTMoney() == isAvailableCashbee()) ? false:true;
        	
            // Turning the false case into an exception sends it to the catch, which logs it and
            // keeps the result false.
            if (bResult == false) {
            	throw new Exception("[ isAvailableTMoney() == isAvailableCashbee() ]");
            }
        }
        catch (Exception e)
        {
        	LOG.error(e);
        	bResult = false;
        }
		
		return bResult;
	}
	
	/**
	 * Starts an asynchronous enable of the applet chosen by type. A synchronous failure is mapped
	 * to an APIResultCode and posted at once as STD_TRP_REQUEST_TRANSPORTATION_ENABLE with null
	 * data. On success nothing is posted here; the outcome arrives later through
	 * onTerminateFromWorker.
	 */
	public void requestTransportationEnable(int type) {
        APIResultCode resultCode = APIResultCode.SUCCESS;

        // Checks run in a fixed order: type, app key, nop key, component state, then the busy
        // pool. The first one that fails decides the reported code.
        try {
            // check parameters
            if (type != TYPE_OF_TMONEY && type != TYPE_OF_CACHBEE) {
                throw new IllegalArgumentException("***** invalid type");
            }
            
            if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkState();

            if (WorkerPoolExecutor.getInstance().isWorking()) {
            	throw new Exception("***** smartcard is working");
            }
            
            // The component's app info supplies the package name sent to the worker. generateIccid
            // is evaluated when the worker is built.
            final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
            
            String aid = null;                        
            // Any type other than TYPE_OF_TMONEY reaching this point is TYPE_OF_CACHBEE, since
            // other values were already rejected.
            if (type == TYPE_OF_TMONEY) {
            	aid = BinaryUtil.toHexString(tmoneyAid);          	
            } else {
            	aid = BinaryUtil.toHexString(cashbeeAid);
            }
            
			WorkerToRequestEnableAppletForTrans worker = new WorkerToRequestEnableAppletForTrans(m_oContext, m_oSmartcard,
			m_strAppKey, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);                    
            
        } catch (IllegalArgumentException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarAppKeyException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_APPKEY;
        } catch (STIllegarNopKeyException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
        } catch (STIllegarStateException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException e)	{
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (STIllegarPackageNameException e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
        } catch (Exception e) {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_UNKNOWN;
        } finally {
        	// Only failures are reported here. A SUCCESS code means a worker was queued and will
        	// report on its own.
        	if (!APIResultCode.SUCCESS.equals(resultCode)) {
            	final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE, resultCode, null);
            	m_oHandler.post(new Runnable() {
                	@Override
                    public void run() {
                    	m_onSEManagerConnection.onResultAPI(objSEMResultData);
                	}
            	});
        	}
    	}
	}

	public void requestLockTmoney()
	{
		// Asynchronously locks the applet at tmoneyAid. It takes no parameter, so an unexpected
		// IllegalArgumentException would land in the generic catch as ERROR_UNKNOWN.
		LOG.info(">> requestLockTmoney()");
		
		APIResultCode resultCode = APIResultCode.SUCCESS;// 초기값 SUCCESS
		
		try
		{
			//Exception시 요기서 바로 exception 처리됨.
			if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            // Runs checkState first and then the package check. State and smartcard errors
            // therefore win over ERROR_INVALID_PACKAGE.
            checkPackageName();
            if (WorkerPoolExecutor.getInstance().isWorking()) {
            	throw new Exception("***** smartcard is working");
            }
            
			// As in requestTransportationEnable, the worker gets the AID as a hex string.
			String aid = BinaryUtil.toHexString(tmoneyAid);
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestLockAppletForTmoney worker = new WorkerToRequestLockAppletForTmoney(m_oContext, m_oSmartcard,
			m_strAppKey, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
        }
        catch (STIllegarAppKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_APPKEY;
        }
        catch (STIllegarNopKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
        }
        catch (STIllegarStateException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }
        catch (STIllegarSmartCardException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }
        catch (STIllegarCompPermissionException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }
        catch (STIllegarPackageNameException e)	//illegal package name
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
        }
        catch (Exception e)
        {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }
        finally 
		{
        	// A failure is posted under STD_TRP_REQUEST_LOCK_TMONEY with null data.
        	if (!APIResultCode.SUCCESS.equals(resultCode))
    		{
            	final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, resultCode, null);
				m_oHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
        	}
        	
        }	
	}
	
	/**
	 * Compares the package name of the app this code runs in, read through PackageManager, with
	 * cashbeePackageName. A mismatch throws STIllegarPackageNameException, which callers map to
	 * ERROR_INVALID_PACKAGE.
	 */
	private void checkPackageName() throws Exception 
	{
		checkState();

		PackageManager pm = null;
		PackageInfo info = null;
		
		pm = m_oContext.getPackageManager();
		info = pm.getPackageInfo(m_oContext.getPackageName(), 0);
		
		if(!cashbeePackageName.equals(info.packageName)) 
            throw new STIllegarPackageNameException("***** invalid application use");
	}
	
	/**
	 * Runs checkState and then has the repository check the given AID against its applet
	 * permissions.
	 */
	private void checkAidPermission(String aid) throws Exception {
		LOG.info(">> beforeExecute()");

        checkState();

		m_oGlobalRepository.checkPermissionApplets(aid);
	}
	
	/**
	 * Shared precondition for the card-touching entry points, and the order matters. The
	 * repository null test comes first because later steps dereference it. m_oSmartcard is then
	 * re-read from the repository even if the state test that follows fails. The state must be
	 * EVENT_STATE_CONNECTED, then a non-null smartcard is required, and the repository's
	 * permission check for getCompID() runs last.
	 */
	private void checkState() throws Exception {
		LOG.info(">> beforeExecute()");

        if (m_oGlobalRepository == null) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        if (getState() != EVENT_STATE_CONNECTED) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        if (m_oSmartcard == null) {
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }

		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
	/**
	 * Opens its own card session and selects tmoneyAid tagged with COMPONENT_ID. It then sends the
	 * fixed read command and converts the first four response bytes with
	 * Util.BytesToIntByBidEndian. The result is -1 if any step fails, and the card is disconnected
	 * in every case.
	 */
	private long getTmoneyBalance() {
		LOG.info(">> getTmoneyBalance()");
		
		long balance = -1;
        byte[] response = null;
        
        try {
        	if(m_oSmartcard==null)	throw new Exception("[ invalid SmartCard ]");
            // A connect() result of zero or below counts as a failure.
            if (m_oSmartcard.connect() <= 0) {
            	throw new Exception("[ Smartcard connection failed ]");
            }
            
            response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid); // STD_TRP SELECT
            if (!m_oSmartcard.isResponseSuccess(response)) {
            	throw new Exception("[ select failed ]");
            }

            byte cmdReadBalance[] = new byte[] { (byte) 0x90, 0x4c, 0x00, 0x00, 0x04 };
            response = m_oSmartcard.transmit(cmdReadBalance);
            
            // An unsuccessful read response is not turned into an exception; the balance simply
            // stays -1.
            if (m_oSmartcard.isResponseSuccess(response)) {
            	balance = Util.BytesToIntByBidEndian(response, 0, 4);
            	LOG.info("++ balance : [%s]", balance);
            }
            response = null;
        } catch (Exception e) {
            LOG.error(e);
            
        } finally {
            if (m_oSmartcard != null) {
                m_oSmartcard.disconnect();
            }
        }
        
        return balance;		                    
	}
	
	/**
	 * Follows the same sequence as getTmoneyBalance but against cashbeeAid, and also logs the full
	 * response in hex.
	 */
	private long getCashbeeBalance() {
		LOG.info(">> getCashbeeBalance()");
		
		long balance = -1;
        byte[] response = null;
        
        try {
        	if (m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");

        	if (m_oSmartcard.connect() <= 0) {
            		throw new Exception("[ Smartcard connection failed ]");
            }
            
            response = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid); // STD_TRP SELECT
            if (!m_oSmartcard.isResponseSuccess(response)) {
            	throw new Exception("[ select failed ]");
            }

            byte cmdReadBalance[] = new byte[] { (byte) 0x90, 0x4c, 0x00, 0x00, 0x04 };
            response = m_oSmartcard.transmit(cmdReadBalance);
            
            // The hex log reads response.length, which is only reached after isResponseSuccess
            // accepted the response.
            if (m_oSmartcard.isResponseSuccess(response)) {
            	balance = Util.BytesToIntByBidEndian(response, 0, 4);
            	LOG.info("++ balance : [%s]", balance);
            	LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
            }
            response = null;
        } catch (Exception e) {
            LOG.error(e);
            
        } finally {
        	if (m_oSmartcard != null) {
            	m_oSmartcard.disconnect();
            }
        }
        
        return balance;
	}

	private boolean isAvailableTMoney()
	{
		// Probes whether tmoneyAid can be selected. The result is true only if connect succeeds
		// and the SELECT response is successful; the card is disconnected afterwards.
		LOG.info(">> isAvailableTMoney()");
		
		boolean bResult = true;
        byte[] response = null;
        
        try {
        	if(m_oSmartcard==null) throw new Exception("[ invalid SmartCard ]");
            
        	if(m_oSmartcard.connect() <= 0) {
            	throw new Exception("[ Smartcard connection failed ]");
            }
            
            // Uses the cmdSELECT overload without a component ID, unlike the balance read.
            response = m_oSmartcard.cmdSELECT(tmoneyAid); // STD_TRP SELECT
            if (!m_oSmartcard.isResponseSuccess(response)) {
            	throw new Exception("[ select failed ]");
            }
        }catch (Exception e) {
        	LOG.error(e);
        	bResult = false;
        } finally {
            if (m_oSmartcard != null) {
                m_oSmartcard.disconnect();
            }
        }
		return bResult;
	}

	private boolean isAvailableCashbee()
	{
		// Runs the same probe as isAvailableTMoney, but for cashbeeAid.
		LOG.info(">> isAvailableCashbee()");
		
		boolean bResult = true;
        byte[] response = null;
        
        try {
        	if(m_oSmartcard==null)	throw new Exception("[ invalid SmartCard ]");
            
        	if(m_oSmartcard.connect() <= 0) {
            	throw new Exception("[ Smartcard connection failed ]");
            }
            
            response = m_oSmartcard.cmdSELECT(cashbeeAid); 
            if (!m_oSmartcard.isResponseSuccess(response)) {
            	throw new Exception("[ select failed ]");
            }
        }catch (Exception e) {
        	LOG.error(e);
        	bResult = false;
        } finally {
            if (m_oSmartcard != null) {
                m_oSmartcard.disconnect();
            }
        }
		return bResult;
	}
	
	public void requestIsTransIssued(String aid) {
		// Asks asynchronously whether the given AID is issued. The worker gets no smartcard
		// handle, and the busy pool is not checked. On a synchronous failure the posted result
		// carries false as its data, where the other requests post null.
		LOG.info(">> requestIsTransIssued()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
        try {
            // A null or empty AID is rejected as ERROR_INVALID_PARAM before the key checks.
            if(aid == null || aid.length() < 1) {
            	throw new IllegalArgumentException("***** aid is invalid !!");
            }
            
            if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }
            
            checkState();
            
			//관련된 App 정보 셋팅
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			
			WorkerToRequestIsTransIssued worker = new WorkerToRequestIsTransIssued(m_oContext,
			m_strAppKey, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
            
        } catch (IllegalArgumentException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarAppKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_APPKEY;
        } catch (STIllegarNopKeyException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (STIllegarAidPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }  catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        } finally {
            if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, resultCode, false);
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }	
	}
	
	public void requestIssueTransportation(String aid) {
		// Queues an issue operation for the given AID and passes an empty string as the worker's
		// extra argument. No busy check is made, and a failure posts
		// STD_TRP_REQUEST_ISSUE_TRANSPORTATION with null data.
		LOG.info(">> requestIssueMCard()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if (m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkState();

			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();

			WorkerToRequestIssueTransportation worker = new WorkerToRequestIssueTransportation( m_oContext, m_oSmartcard,
			m_strAppKey, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", this);
			workExecutor.execute(worker);

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	public void requestLockTransportation(String aid) {
		// Queues a lock for the given AID. Unlike the issue and delete requests, the AID goes to
		// the worker without a null or empty check. The busy pool is checked after checkState.
		LOG.info(">> requestLockTransportation()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			// check keys
			if (m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestLockTransporatation worker = new WorkerToRequestLockTransporatation(
					m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);

			workerExecutor.execute(worker);

		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	public void requestEnableTransportation(String aid) {
		// Queues an enable for the given AID with the same checks as requestLockTransportation;
		// the AID is passed on as given.
		LOG.info(">> requestEnableTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			//Exception시 요기서 바로 exception 처리됨.
			if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }	

            checkState();
            
            if (WorkerPoolExecutor.getInstance().isWorking()) {
            	throw new Exception("***** smartcard is working");
            }
            
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestEnableTransportation worker = new WorkerToRequestEnableTransportation(
			m_oContext, m_oSmartcard, m_strAppKey, m_strNopKey,
			generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
				
			workerExecutor.execute(worker);
			
        }
        catch (IllegalArgumentException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_PARAM;
        }
        catch (STIllegarAppKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_APPKEY;
        }
        catch (STIllegarNopKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
        }
        catch (STIllegarStateException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }
        catch (STIllegarSmartCardException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }
        catch (STIllegarCompPermissionException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }
        catch (STIllegarPackageNameException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
        }
        catch (Exception e)
        {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }
        finally
        {
        	if (!APIResultCode.SUCCESS.equals(resultCode)) 
            {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION, resultCode, null);
                m_oHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        	
        }	
	}

	public void requestTransportationList() {
		// Queues a fetch of the transport list. There is no AID, no smartcard handle for the
		// worker and no busy check. onTerminateFromWorker has no branch for this API, so its
		// result is forwarded without its data being logged.
		LOG.info(">> requestTransportationList()");
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			//Exception시 요기서 바로 exception 처리됨.
			if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }

            checkState();
            
			// App info is looked up by getCompID() here, while the worker is still given
			// COMPONENT_ID.
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestTransportationList worker = new WorkerToRequestTransportationList(
			m_oContext, m_strAppKey, m_strNopKey,
			generateIccid(), appInfo.getPkgName(), COMPONENT_ID, this);
				
			workerExecutor.execute(worker);
			
        }
        catch (STIllegarAppKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_APPKEY;
        }
        catch (STIllegarNopKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
        }
        catch (STIllegarStateException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }
        catch (STIllegarSmartCardException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }
        catch (STIllegarCompPermissionException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }
        catch (Exception e)
        {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }
        finally
        {
        	if (!APIResultCode.SUCCESS.equals(resultCode)) 
            {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, resultCode, null);
                m_oHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }	
	}
	
	public void requestDeletePostPay(String aid) {
		// Queues deletion for the given AID with an empty extra argument. A null or empty AID
		// gives ERROR_INVALID_PARAM, and no busy check is made.
		LOG.info(">> requestBlockingApplet()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if (m_strAppKey == null || m_strAppKey.length() < 1) {
				throw new STIllegarAppKeyException("***** invalid appkey");
			}

			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkState();

			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestDeletePostPay worker = new WorkerToRequestDeletePostPay(m_oContext, m_oSmartcard,
			m_strAppKey, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", this);
			workExecutor.execute(worker);

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarAppKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_APPKEY;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	public void requestSetConfigDF(ConfigDFParamData data) {
		// Queues a configuration write described by data, and the AID sent to the worker comes
		// from data.getADFAID(). A null data object maps to ERROR_INVALID_PARAM, even though the
		// message mentions the AID.
		LOG.info(">> requestSetConfigDF()");
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try
		{
			if (data == null) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }
            
            if (m_strAppKey == null || m_strAppKey.length() < 1) {
                throw new STIllegarAppKeyException("***** invalid appkey");
            }

            if (m_strNopKey == null || m_strNopKey.length() < 1) {
                throw new STIllegarNopKeyException("***** invalid nopkey");
            }
            
            // Read after the key checks but before checkState, so it is logged even when the
            // component turns out not to be ready. The AID itself is not checked for null or
            // empty.
            String aid = data.getADFAID();
            LOG.info("++ aid : [%s]", aid);

            checkState();
            
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();

			WorkerToRequestSetConfigDF worker = new WorkerToRequestSetConfigDF(m_oContext, m_oSmartcard,
			m_strAppKey, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", data,this);
			workExecutor.execute(worker);
			
        }
        catch (IllegalArgumentException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_PARAM;
        }
        catch (STIllegarAppKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_APPKEY;
        }
        catch (STIllegarNopKeyException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
        }
        catch (STIllegarStateException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }
        catch (STIllegarSmartCardException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }
        catch (STIllegarCompPermissionException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }
        catch (STIllegarAidPermissionException e)
        {
        	LOG.error(e);
        	resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }
        catch (Exception e)
        {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }
        finally
        {
        	if (!APIResultCode.SUCCESS.equals(resultCode)) 
            {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, resultCode, null);
                m_oHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        	
        }	
	}
	
	public String[] getPostPayTransList() {
		// Synchronously lists the AIDs found under tag 0x4F in the answer to a fixed command, sent
		// after selecting PPSE_AID. It returns null, not an empty array, when none are found or
		// any step fails, and it always disconnects.
		LOG.info(">> getPostPayTransList()");

		String cardAids[] = null;
		byte[] response = null;
		ArrayList<String> listAID = new ArrayList<String>();

		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// Only a negative connect() result counts as a failure here, unlike the balance reads.
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			response = m_oSmartcard.cmdSELECT(PPSE_AID);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			// command ends at the header. command2 repeats that header plus one length byte, which
			// is filled only if the card asks for a specific length.
			byte[] command = new byte[] { (byte) 0x80, 0x42, 0x00, 0x01 };
			byte[] command2 = new byte[] { (byte) 0x80, 0x42, 0x00, 0x01, 0x00 };

			response = m_oSmartcard.transmit(command);
			// A null response skips parsing and leaves cardAids null.
			if(response != null) {
				// 0x6C: resend with the length given by the card
				if(response[0] == 0x6c) {
					command2[4] = response[1];
	
					// Worked example: if the card answers 6C 1A, command2 ends in 0x1A and lenRes
					// logs 26.
					int lenRes = command2[4];
					LOG.info("++ lenRes : [%s]", lenRes);
	
					response = m_oSmartcard.transmit(command2);
				}
				if (!m_oSmartcard.isResponseSuccess(response)) {
					throw new Exception("[ read failed ]");
				}
	
				// The scan treats the body as one-byte tag, one-byte length and value entries, and
				// stops before the last two bytes. Example: 4F 02 AA BB 90 00 has len 6; the 4F
				// entry yields the hex of AA BB, offset reaches 4 and the loop ends.
				int offset = 0;
				int len = response.length;
				int lenAID = 0;
	
				// 0x4F 멤버만 조회
				while (offset < (len - 2)) {
					if (response[offset++] == 0x4F) {
						// Length
						lenAID = response[offset++];
						// Only the AID body is converted, starting right after its length byte,
						// and offset then jumps past it.
						String aid = BinaryUtil.toHexString(response, offset, lenAID);
						LOG.info("++ aid : [%s]", aid);
						listAID.add(aid);
						offset += lenAID;
					} else {
						// Any other tag is stepped over by its length byte without reading its
						// value.
						lenAID = response[offset++];
						offset += lenAID;
					}
				}
	
				// Converted only when something was found, which is why an empty list reaches the
				// caller as null.
				if (listAID.size() > 0) {
					cardAids = listAID.toArray(new String[listAID.size()]);
				}
				response = null;
			}
		} catch (Exception e) {
	
			LOG.error(e);
			cardAids = null;
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
	
		return cardAids;
	}

	public boolean setPostPayTransportation(String aid) {
		// Synchronously sends the given AID in a command after selecting PPSE_AID. It returns true
		// only if that command's response is successful, otherwise false, and always disconnects.
		boolean result = false;

		LOG.info(">> setPostPayTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		byte[] response = null;

		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			response = m_oSmartcard.cmdSELECT(PPSE_AID);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

			// The command is laid out as four fixed header bytes, then the AID length, then the
			// AID bytes. Example: if aid parses to 7 bytes, command is 12 bytes long with
			// command[4] = 7 and the AID in command[5] to command[11].
			byte[] bAid = BinaryUtil.parseHexString(aid);
			int aidLen = bAid.length;
			byte[] command = new byte[5 + aidLen];
			command[0] = (byte) 0x80;
			command[1] = (byte) 0x48;
			command[2] = (byte) 0x00;
			command[3] = (byte) 0x00;
			command[4] = (byte) aidLen;

			for (int i = 0; i < aidLen; i++) {
				command[5 + i] = bAid[i];
			}

			// A failed response throws into the catch, which leaves result false.
			byte[] response2 = m_oSmartcard.transmit(command);
			if (!m_oSmartcard.isResponseSuccess(response2)) {
				throw new Exception("[ read failed ]");
			}
			result = true;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		return result;
	}
	
	public String getMainPostPayTrans() {
		LOG.info(">> getMainPostPayTrans()");
		
		// Cleared first so a value from an earlier call cannot be returned by this one.
		mainPostPayAid = null;
		
		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkState();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// The boolean result is ignored; only the field it sets matters. selectAndParseMain
			// disconnects in its own finally, and this method's finally disconnects again.
			selectAndParseMain(PPSE_AID);		
						
		} catch (Exception e) {
			LOG.error(e);
			// Any failure, even one after the field was set, returns null.
			mainPostPayAid = null;
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return mainPostPayAid;
	}

	private boolean selectAndParseMain(byte [] aid) {
		// Selects the given AID and walks the response as a chain of entries described by
		// getTagInfo. Only tag 4F changes state: its body as hex goes into mainPostPayAid and ret
		// becomes true, so with several 4F entries the last one wins. The other listed tags are
		// only logged, and unlisted tags are passed over.
		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

		byte[]  response = null;
		String  tag;
		String  data;
		TagInfo ti;

		boolean ret = false;

		try {
			response = m_oSmartcard.cmdSELECT(aid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			// The whole response, including any trailing status bytes, is scanned until offset
			// reaches its length.
			int total_len = response.length;
			int offset = 0;
			while(total_len > offset) {
				ti = getTagInfo(response, offset);
				tag = ti.getTagStr();
				// data is reset for each entry, so a value from the previous tag never shows up in
				// the next tag's log.
				data = null;
				
				if (tag == null) {
					continue;
				}

				// Tag Data
				if (tag.equals("84")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"DF Name : "+data);
				} else if (tag.equals("50")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"PayType : "+data);
				} else if (tag.equals("47")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"지원항목 : "+data);
				} else if (tag.equals("43")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"ID Center : "+data);
				} else if (tag.equals("11")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"잔액조회 명령 : "+data);
				} else if (tag.equals("4F")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"교통호환 ADF AID : "+data);
					// Reaching a 4F entry is what makes the method report true.
					ret = true;
					mainPostPayAid = data;
				} else if (tag.equals("9F10")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"부가정보파일 : "+data);
				} else if (tag.equals("45")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"카드 소지자 정보 : "+data);
				} else if (tag.equals("5F24")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"유효기간 : "+data);
				} else if (tag.equals("12")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"카드일련번호 : "+data);
				} else if (tag.equals("13")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"카드관리번호 : "+data);
				} else if (tag.equals("bF0C")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] "+"카드사업자 임의정보 : "+data);
				} 
				
				// Advances past the entry: by getTagGbn() + 1 when getHasTag() is set, and
				// otherwise also past getLen() body bytes. Example: getTagGbn() 1, getLen() 3 and
				// no hasTag give offset += 5.
				if (ti.getHasTag()) {
					offset += ti.getTagGbn() + 1;
				} else {
					offset += ti.getTagGbn() + ti.getLen() + 1;
				}
				
				// skip one more byte when the tag info asks for it
				if (ti.getSkipLen()) {
					offset++;
				}
			}
			
		} catch (Exception e) {
			// Errors are only logged, so the caller gets whatever ret and mainPostPayAid held when
			// the exception happened.
			LOG.error(e);

		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return ret;
	}	
}
