/*
 * Reads, issues and deletes coupons kept in a smart-card applet, and reports the outcomes to a
 * connection listener. Coupon queries run on the calling thread: the permission checks reload the
 * card handle from the global repository, then loadCoupons connects, selects the applet, searches
 * for matching record numbers, and reads and parses each record. Issue and delete requests run the
 * same checks, then pass a worker to the WorkerPoolExecutor and give it this object as its
 * listener. The listener methods post their results to the handler. Any failure before a worker
 * starts becomes an APIResultCode, which is posted as a result with null data.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.common.STMobileTouchRecordEmptyException;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteCoupon;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

/**
 * Acts as the coupon component and as the listener for its own workers, so results from workers
 * and early failures reach m_onSEManagerConnection through the same m_oHandler posting pattern.
 */
public class Coupon extends AbstractSEM implements AppletFeatures, AbstractWorker.OnWorkerListener {

	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	// final variables
	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋	
	public static final String	COMPONENT_ID = "STD_CPN";


	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	// final components
	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	private static Coupon	instance = null;

	/**
	 * Builds and sends the raw card commands; it is an inner class, so every command goes through
	 * the outer m_oSmartcard as it is at the moment of the call.
	 */
	private CardCommands	commands = null;



	/**
	 * Private so that instances are created only through getInstance, under the fixed
	 * COMPONENT_ID.
	 */
	private Coupon(Context oContext, String strComponentID) {
		super(oContext, strComponentID);

		LOG.info(">> Coupon()");
		LOG.info("++ context : [%s]", oContext);
		LOG.info("++ compName : [%s]", strComponentID);

		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
		// class-field initialization
		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
		commands = new CardCommands();
	}

	/**
	 * Lazily creates the single instance on the first call; on later calls the Context argument is
	 * only logged, and the instance keeps the Context it was first built with.
	 */
	public static Coupon getInstance(Context oContext) {

		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", oContext);

    	if(instance == null) {
    		instance = new Coupon(oContext, COMPONENT_ID);
    	}

    	return instance;
    }

	/**
	 * Only logs and defers to the superclass.
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}

	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	// override method
	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {

		// resultData is treated as a coupon ID string only for logging; the real delivery happens
		// in the finally block, so the listener receives the result even if the cast fails.
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]",api);		 
		LOG.info("++ result : [%s]",result);
		LOG.info("++ resultData : [%s]",resultData);
		try {
			
			// Both recognised APIs carry a String coupon ID as resultData; any other API skips
			// these branches and still falls through to delivery.
			if( APITypeCode.STD_CPN_REQUEST_DELETE_COUPON.equals(api) ) {
				
				String strCouponId = (String)resultData;
				LOG.info("++ strCouponId : [%s]", strCouponId);
				
			}else if ( APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON.equals(api) ) {
					
				String strCouponId = (String)resultData;
				LOG.info("++ strCouponId : [%s]", strCouponId);
				

			} 
			
			
		}catch (Exception e) {
            LOG.error(e);
        }

		finally {

			// With no listener attached, the worker's result is dropped rather than posted.
			if (m_onSEManagerConnection == null) return;

			// The callback runs on the handler's thread instead of the worker thread; api, result
			// and resultData are final so that the anonymous Runnable can capture them.
			m_oHandler.post(
				new Runnable() {

					@Override
					public void run() {

						SEMResultData objSEMResultData = SEMResultData.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);

						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				}
			);
		}
	}

	/**
	 * Forwards intermediate progress (status and message) from a worker, using the same handler
	 * hand-off as the final result.
	 */
	@Override
	public void onDispatchFromWorker (final APITypeCode api, final String status, final String message) {

		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		// Progress is discarded when no listener is connected.
		if (m_onSEManagerConnection == null) return;

		m_oHandler.post(
			new Runnable() {

				@Override
				public void run() {

					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);

					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			}
		);
	}

	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	// custom method
	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋

	/**
	 * 쿠폰을 삭제한다.
	 * 결과는 onResultAPI() 콜백(STD_CPN_REQUEST_DELETE_COUPON)으로 전달된다.
	 * 
	 * @param couponId 쿠폰ID
	 * @param partnerId 제휴사 코드
	 */
	public void requestDeleteCoupon (final String couponId, final byte partnerId){
		
		LOG.info(">> requestDeleteCoupon()");
		LOG.info("++ couponId : [%s]", couponId);
		LOG.info("++ partnerId : [%s]", partnerId);
		

		// Stays SUCCESS only when a worker has been started; each catch below replaces it, and the
		// finally block posts a failure result only for non-SUCCESS codes.
		APIResultCode resultCode = APIResultCode.SUCCESS;
	    
		try {			

			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// parameter validation check
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			
			if ( couponId == null || couponId.length() < 1) {
				// An empty or null ID is mapped to ERROR_INVALID_PARAM by the first catch.
				throw new IllegalArgumentException("***** couponId is invalid !!");
			}

			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// precondition check	
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			if (m_strNopKey == null || m_strNopKey.length() < 1) throw new STIllegarNopKeyException("***** invalid nopkey");

			// The byte partner code is turned into its hex text form for the repository check;
			// this call also checks that the component is ready and sets m_oSmartcard, which
			// loadCoupons needs.
			checkPartnerPermission("CPN", Util.getHexChar(partnerId));
			
			
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// find coupon Record
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// 검색 타입 0x03: 제휴사 코드 + 쿠폰 상태
			HashMap<Byte, MobileTouchCoupon> mapCoupons = loadCoupons((byte)0x03, partnerId, (byte)0xFF, (byte)0x00);

			// loadCoupons returns null on any card error and an empty map when nothing matches;
			// both cases are reported as ERROR_MOBILETOUCH_RECORD_EMPTY.
			if (mapCoupons == null || mapCoupons.size() < 1) {
				throw new STMobileTouchRecordEmptyException("***** coupons empty");
			}

			// getAppInfo is looked up here, before the loop, so that the package name is available
			// for the worker.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());

			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// excute worker
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
		 
			MobileTouchCoupon coupon;
			// The map key is the card record number; the loop looks for the first record whose
			// coupon ID equals the requested one, and that record number goes to the worker.
			for (byte couponIdx : mapCoupons.keySet()) {			
				coupon = mapCoupons.get(couponIdx);
				
				if( couponId.equals(coupon.getCouponID()) ) {
				
					// The worker gets the record number as well as the coupon ID, so that it can
					// act on that one card record; this object is passed as the listener that
					// later receives the result.
					WorkerToRequestDeleteCoupon worker = new WorkerToRequestDeleteCoupon(
						m_oContext,
						m_oSmartcard,
						null,
						m_strNopKey,
						generateIccid(),
						appInfo.getPkgName(),
						COMPONENT_ID,
						couponId,
						couponIdx,
						this
					);
						workerExecutor.execute(worker);
					// Returning here leaves resultCode at SUCCESS, so the finally block posts
					// nothing and the worker alone reports the outcome.
					return;
				}
			}
			// Reached only when no loaded coupon has the requested ID, which gives the same error
			// code as an empty card.
			throw new STMobileTouchRecordEmptyException("***** coupon not found");


		} catch ( IllegalArgumentException e) {
			// The catches list the specific exception types before the general Exception, so each
			// known failure keeps its own result code and anything else becomes ERROR_UNKNOWN.
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
		} catch (STMobileTouchRecordEmptyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_MOBILETOUCH_RECORD_EMPTY;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL; 
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL; 
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN; 
		}
	
		finally {
	
			// Posts the early failure as a result of type STD_CPN_REQUEST_DELETE_COUPON, so the
			// caller gets exactly one result whichever way the request ends.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_CPN_REQUEST_DELETE_COUPON, resultCode, null);

				m_oHandler.post(
					new Runnable() {

						@Override
						public void run() {
							m_onSEManagerConnection.onResultAPI(objSEMResultData);
						}
					}
				);
			}
		}

	}

	
	/**
	 * 쿠폰을 발급 받는다.
	 * 결과는 onResultAPI() 콜백(STD_CPN_REQUEST_ISSUE_COUPON)으로 전달된다.
	 * 
	 * @param coupon 발급할 쿠폰정보
	 */
	public void requestIssueCoupon (final CouponIssueData coupon) {
		
		LOG.info(">> requestIssueCoupon()");
		LOG.info("++ coupon : [%s]", coupon);

		// Works like the delete path: SUCCESS means a worker was started and will report back;
		// anything else is posted from the finally block.
		APIResultCode resultCode = APIResultCode.SUCCESS;
	    
		try {			

			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// parameter validation check
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			
			if ( coupon == null ) {
				// The coupon and each of its five string fields (Ptcode, Fsercode, Cpid,
				// Validdate, Verifycode) must be non-null and non-empty, otherwise the result is
				// ERROR_INVALID_PARAM.
				throw new IllegalArgumentException("***** coupon is invalid !!");
			}
			if ( coupon.getPtcode() == null || coupon.getPtcode().length() < 1) {
				throw new IllegalArgumentException("***** coupon.getPtcode() is invalid !!");
			}
			if ( coupon.getFsercode() == null || coupon.getFsercode().length() < 1) {
				throw new IllegalArgumentException("***** coupon.getFsercode() is invalid !!");
			}
			if ( coupon.getCpid() == null || coupon.getCpid().length() < 1) {
				throw new IllegalArgumentException("***** coupon.getCpid() is invalid !!");
			}
			if ( coupon.getValiddate() == null || coupon.getValiddate().length() < 1) {
				throw new IllegalArgumentException("***** coupon.getValiddate() is invalid !!");
			}
			if ( coupon.getVerifycode() == null || coupon.getVerifycode().length() < 1) {
				throw new IllegalArgumentException("***** coupon.getVerifycode() is invalid !!");
			}

			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// precondition check	
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			if (m_strNopKey == null || m_strNopKey.length() < 1) throw new STIllegarNopKeyException("***** invalid nopkey");

			// The partner code comes from the coupon as text, unlike the delete and query paths,
			// which convert a byte code with Util.getHexChar.
			checkPartnerPermission("CPN", coupon.getPtcode());

			// Looked up by COMPONENT_ID; only its package name is passed on to the worker.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			// excute worker
			//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
		 
			// Unlike delete, issue does not read the card first: the whole coupon is handed to the
			// worker and nothing is checked against existing records.
			WorkerToRequestIssueCoupon worker = new WorkerToRequestIssueCoupon(
				m_oContext,
				m_oSmartcard,
				null,
				m_strNopKey,
				generateIccid(),
				appInfo.getPkgName(),
				COMPONENT_ID,
				coupon,
				this
			);
					
			workerExecutor.execute(worker);


		} catch ( IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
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
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL; 
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN; 
		}
		
		finally {
	
			// Failures found before execute are posted as STD_CPN_REQUEST_ISSUE_COUPON results
			// with null data.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_CPN_REQUEST_ISSUE_COUPON, resultCode, null);

				m_oHandler.post(
					new Runnable() {

						@Override
						public void run() {
							m_onSEManagerConnection.onResultAPI(objSEMResultData);
						}
					}
				);
			}
		}

	}	
	
	/**
	 * 각 협력사의 쿠폰 정보를 가져온다.
	 * 
	 * @param partnerId 제휴사 코드
	 * @return 쿠폰정보 (없거나 오류 시 null)
	 */
	public List<MobileTouchCoupon> getCouponsInfoByPartner(byte partnerId) throws STIllegarPartnerPermissionException {
		// Returns null both when the partner has no coupons and on any error other than a partner
		// permission failure, so callers cannot tell those two cases apart.
		LOG.info(">> getCouponsInfoByPartner()");
		LOG.info("++ partnerId : [%s]", partnerId);

		List<MobileTouchCoupon> listCoupons = null;
		HashMap<Byte, MobileTouchCoupon> mapCoupons = null;
		try {

			if (m_strNopKey == null || m_strNopKey.length() < 1) throw new STIllegarNopKeyException("***** invalid nopkey");

			checkPartnerPermission("CPN", Util.getHexChar(partnerId));

			// Refuses to open the card while any pooled worker is busy; the plain Exception thrown
			// here is caught below and yields null.
			if (WorkerPoolExecutor.getInstance().isWorking()) throw new Exception("***** smartcard is working");

			// 검색 타입 0x03: 제휴사 코드 + 쿠폰 상태
			mapCoupons = loadCoupons ((byte)0x03, partnerId, (byte)0xFF, (byte)0x00);
			// The list is filled in HashMap key order, which need not follow record-number order.
			if ( mapCoupons != null && mapCoupons.size() > 0 ) {
				listCoupons = new ArrayList<MobileTouchCoupon>();
				
				for (byte couponIdx : mapCoupons.keySet()) {			
					listCoupons.add(mapCoupons.get(couponIdx));
				}
			}
			
		} catch (STIllegarPartnerPermissionException e) {
				LOG.error(e);
				// Only a partner permission failure reaches the caller, as a new exception without
				// the original message; every other failure is turned into a null return.
				throw new STIllegarPartnerPermissionException();
			
		} catch (Exception e) {
			LOG.error(e);
			listCoupons = null;
		}

		return listCoupons;
	}
	
	
	/**
	 * 각 협력사 affiliate 코드의 쿠폰 정보를 가져온다.
	 * 
	 * @param partnerId 제휴사 코드
	 * @param affiliateId 제휴사 서브코드
	 * @return 쿠폰정보 (없거나 오류 시 null)
	 */
	public List<MobileTouchCoupon> getCouponsInfoByPartnerAffiliate(byte partnerId, byte affiliateId ) throws STIllegarPartnerPermissionException {
		// Works like getCouponsInfoByPartner, but also narrows the search by affiliate code using
		// search type 0x05.
		LOG.info(">> getCouponsInfoByPartnerAffiliate()");
		LOG.info("++ partnerId : [%s]", partnerId);
		LOG.info("++ affiliateId : [%s]", affiliateId);

		List<MobileTouchCoupon> listCoupons = null;
		HashMap<Byte, MobileTouchCoupon> mapCoupons = null;
		try {

			if (m_strNopKey == null || m_strNopKey.length() < 1) throw new STIllegarNopKeyException("***** invalid nopkey");

			checkPartnerPermission("CPN", Util.getHexChar(partnerId));
			
			// The same guard as in the partner-only query: the card is not used while a worker is
			// running.
			if (WorkerPoolExecutor.getInstance().isWorking()) throw new Exception("***** smartcard is working");

			// 검색 타입 0x05: 제휴사 코드 + 서브 코드 + 쿠폰 상태
			mapCoupons = loadCoupons ((byte)0x05, partnerId, affiliateId, (byte)0x00);			
			
			// An empty map and a null map both give null, never an empty list.
			if ( mapCoupons != null && mapCoupons.size() > 0 ) {
				listCoupons = new ArrayList<MobileTouchCoupon>();
				
				for (byte couponIdx : mapCoupons.keySet()) {			
					listCoupons.add(mapCoupons.get(couponIdx));
				}
			}
			
			
		} catch (STIllegarPartnerPermissionException e) {
				LOG.error(e);
				// As in the partner-only query, only the permission failure is passed on to the
				// caller.
				throw new STIllegarPartnerPermissionException();
				
		} catch (Exception e) {
			LOG.error(e);
			listCoupons = null;
		}

		return listCoupons;
	}

	/**
	 * 쿠폰 애플릿이 발급 되었는 지 체크한다.
	 * 
	 * @return <code>true</code> - 애플릿 선택 성공. <code>false</code> - 선택 실패<br>
	 */
	public boolean isAppletIssued() {
		// Checks only that the applet can be selected; unlike the other entry points, it runs no
		// component or permission checks and uses whatever m_oSmartcard holds at that moment.
		LOG.info(">> isAppletIssued()");

		byte[] response = null;
		int nRet = -1;

		if (m_oSmartcard == null) {
			LOG.error("-- returned : [false]");

			return false;
		}

		// A negative return value is the only failure tested here; loadCoupons treats zero as a
		// failure as well.
		nRet = m_oSmartcard.connect();
		if (nRet < 0) {
			LOG.error("-- returned : [false]");
			return false;
		}

		response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
		if (!m_oSmartcard.isResponseSuccess(response)) {
	
			// The connection is closed on the failed-select path too, so a negative answer does
			// not leave the card connected.
			m_oSmartcard.disconnect();

			LOG.error("-- returned : [false]");
			return false;	
		}
		
		m_oSmartcard.disconnect();

		return true;
	}

	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	// private method
	//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
	private void checkPartnerPermission(String partnerType, String partnerCd) throws Exception {
		// Runs checkComponentReady first, then asks the repository to check permission for the
		// partner type and code; the repository call may throw the partner permission exception
		// that callers map to ERROR_PARTNER_PERMISSION_FAIL.
		LOG.info(">> beforeExecute()");

		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
		// component state check
		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
		checkComponentReady();

		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋
		// partner permission check
		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋	
		m_oGlobalRepository.checkPermissionPartners(partnerType, partnerCd);
	}


	/**
	 * Throws on the first check that fails, in this order: no repository, component not connected,
	 * no smartcard, then the component permission check in the repository.
	 */
	private void checkComponentReady() throws Exception {
		LOG.info(">> beforeExecute()");

		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋・＋＋＋＋＋＋＋＋＋＋
		// global 값이 아직 설정 안됨
		//＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋・＋＋＋＋＋＋＋＋＋＋
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// Reloads the card handle from the repository on every check, before the state test, so
		// later card calls use the repository's current smartcard.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		//＋＋＋＋・＋＋＋＋＋＋＋＋
		// component state check (50: connected)
		//＋＋＋＋・＋＋＋＋＋＋＋＋
		if (getState() != EVENT_STATE_CONNECTED) {
			// Any state other than EVENT_STATE_CONNECTED is rejected with the same exception type
			// as a missing repository.
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		//＋＋＋＋＋＋＋＋＋・＋＋＋＋＋
		// smartcard check
		//＋＋＋＋＋＋＋＋＋・＋＋＋＋＋
		if (m_oSmartcard == null) {
			// A null handle here means the repository has no card, which is reported separately as
			// ERROR_INVALID_SMARTCARD.
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		} 

		//＋＋＋＋＋＋＋＋＋＋＋＋・＋＋
		// component permission check
		//＋＋＋＋＋＋＋＋＋＋＋＋・＋＋	
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}


	/**
	 * Each method builds one command APDU, sends it through m_oSmartcard.transmit and throws if
	 * isResponseSuccess rejects the reply; connecting and disconnecting are left to the caller.
	 */
	private class CardCommands {
		
		/**
		 * These bytes are placed directly in the P2 position of READ RECORD and UPDATE RECORD, and
		 * in the third byte of the search command; readRecord and updateRecord accept only
		 * sfiIndex, sfiCoupon and sfiCardInfo.
		 */
		public static final byte 			sfiIndex       = 0x0C;
		public static final byte 			sfiCoupon        = 0x14;
		public static final byte 			sfiStatus        = 0x02;
		public static final byte 			sfiCardInfo      = 0x2C;
		

		/** Select Administrative applet 
		 * @throws Exception */
					
		public byte[] selectApplet() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");	
			//=================================================================					
			byte[] response = null;
			
			// Every sequence in loadCoupons and deleteCouponRecord starts with this select, so the
			// search, read and update commands are addressed to this applet.
			response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response) );

			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[select] failed");
			}

			return response;
		}
		
		/**
		 * Builds a search command for the given search type, sends it, and returns the raw reply,
		 * whose data bytes loadCoupons reads as a list of one-byte record numbers.
		 */
		public byte[] searchRecord(byte bySearchSfi,byte searchType, byte partnerID,byte status,byte affiliateID)  throws Exception{
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			//=================================================================					
			byte[] cmdRecord = null;
			byte[] response  = null;

			// Every command starts with the same four bytes (A0, A2, SFI, search type); types
			// other than 0x00 add a parameter count followed by that many parameters, for example
			// type 0x03 with partner 0x12 and status 0x00 gives A0 A2 02 03 02 12 00.
			switch(searchType)
			{
				case 0x00:	// 1회용 쿠폰 모두 		
									cmdRecord = new byte[4];

									cmdRecord[0] = (byte)0xA0;  // Search Command MSG
									cmdRecord[1] = (byte)0xA2;  // --- 고정값
									cmdRecord[2] = bySearchSfi; // 검색 SFI
									cmdRecord[3] = (byte)0x00; // 인덱스 검색 타입
			break;	  
			
			case 0x01:	// 제휴사 코드
									cmdRecord = new byte[6];

									cmdRecord[0] = (byte)0xA0;  // Search Command MSG
									cmdRecord[1] = (byte)0xA2;  // --- 고정값
									cmdRecord[2] = bySearchSfi; // 검색 SFI
									cmdRecord[3] = (byte)0x01; // 인덱스 검색 타입
									cmdRecord[4] = (byte)0x01;  // 파라미터 갯수
									cmdRecord[5] = partnerID;  

			break;

			case 0x02:	     //쿠폰 상태
									cmdRecord = new byte[6];

									cmdRecord[0] = (byte)0xA0;  // Search Command MSG
									cmdRecord[1] = (byte)0xA2;  // --- 고정값
									cmdRecord[2] = bySearchSfi; // 검색 SFI
									cmdRecord[3] = (byte)0x02; // 인덱스 검색 타입
									cmdRecord[4] = (byte)0x01;  // 파라미터 갯수
									cmdRecord[5] = status;  
			break;

			case 0x03:		//제휴사 코드, 쿠폰 상태
									cmdRecord = new byte[7];

									cmdRecord[0] = (byte)0xA0;  // Search Command MSG
									cmdRecord[1] = (byte)0xA2;  // --- 고정값
									cmdRecord[2] = bySearchSfi; // 검색 SFI
									cmdRecord[3] = (byte)0x03; // 인덱스 검색 타입
									cmdRecord[4] = (byte)0x02;  // 파라미터 갯수 
									cmdRecord[5] = partnerID;  // 제휴사 코드
									cmdRecord[6] = status;  // 스테이터스

			break;

			case 0x04:		//제휴사 코드, 서브 코드
									cmdRecord = new byte[7];

									cmdRecord[0] = (byte)0xA0;  // Search Command MSG
									cmdRecord[1] = (byte)0xA2;  // --- 고정값
									cmdRecord[2] = bySearchSfi; // 검색 SFI
									cmdRecord[3] = (byte)0x04; // 인덱스 검색 타입
									cmdRecord[4] = (byte)0x02;  // 파라미터 갯수 
									cmdRecord[5] = partnerID;  // 제휴사 코드
									cmdRecord[6] = affiliateID;  // 서브 코드

			break;

			case 0x05: // 제휴사 코드, 서브 코드, 쿠폰 상태
									cmdRecord = new byte[8];

									cmdRecord[0] = (byte)0xA0;  // Search Command MSG
									cmdRecord[1] = (byte)0xA2;  // --- 고정값
									cmdRecord[2] = bySearchSfi; // 검색 SFI
									cmdRecord[3] = (byte)0x05; // 인덱스 검색 타입
									cmdRecord[4] = (byte)0x03;  // 파라미터 갯수 
									cmdRecord[5] = partnerID; // 제휴사 코드
									cmdRecord[6] = affiliateID; // 서브 코드
									cmdRecord[7] = status;  // 스테이터스
			break;

			default:
			break;
			}

			// A failed status word becomes a plain Exception, which loadCoupons catches and turns
			// into a null map.
			response = m_oSmartcard.transmit(cmdRecord);				
			
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[searchRecord] failed");
			}

			return response;
		}
					
		/**
		 * Sends an ISO 7816 READ RECORD (00 B2, record number, SFI, expected length); the fifth
		 * byte is the fixed length that belongs to the requested file.
		 */
		public byte[] readRecord(byte byReadSfi, byte byRecordNo) throws Exception{
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			//=================================================================					
			byte[] cmdRecord = null;
			byte[] response  = null;
			cmdRecord = new byte[5];
			
			cmdRecord[0] = (byte)0x00;
			cmdRecord[1] = (byte)0xB2;
			cmdRecord[2] = byRecordNo;
			cmdRecord[3] = byReadSfi;
			// Any SFI outside the three known files is rejected before anything is sent to the
			// card.
			if(byReadSfi == sfiIndex){
				cmdRecord[4] = (byte)0x2C;
			}
			else if(byReadSfi == sfiCoupon){
				cmdRecord[4] = (byte)0x45;
			}
			else if(byReadSfi == sfiCardInfo){
				cmdRecord[4] = (byte)0x5E;
			}
			else{
				throw new Exception("##### sfi is invalidate #####");
			}

			response = m_oSmartcard.transmit(cmdRecord);				

			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[readRecord] failed");
			}
			return response;
		}
				
		/**
		 * Sends an ISO 7816 UPDATE RECORD; the 74-byte buffer holds the 5 header bytes and up to
		 * 69 data bytes, which is the coupon length 0x45.
		 */
		public byte[] updateRecord(byte byUpdateSfi, byte byRecordNo, byte[] baCouponData) throws Exception{
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
			//=================================================================					
			byte[] cmdRecord = null;
			byte[] response  = null;
			cmdRecord = new byte[74];
			
			cmdRecord[0] = (byte)0x00;
			cmdRecord[1] = (byte)0xDC;
			cmdRecord[2] = byRecordNo;
			cmdRecord[3] = byUpdateSfi;
			if(byUpdateSfi == sfiIndex){
				cmdRecord[4] = (byte)0x2C;
			}
			else if(byUpdateSfi == sfiCoupon){
				cmdRecord[4] = (byte)0x45;
			}
			else if(byUpdateSfi == sfiCardInfo){
				cmdRecord[4] = (byte)0x5E;
			}
			else{
				throw new Exception("##### sfi is invalidate #####");
			}
			
			// Copies the data right after the header; data longer than 69 bytes would overrun the
			// buffer and throw before anything is sent.
			System.arraycopy( baCouponData, 0, cmdRecord, 5, baCouponData.length );

			response = m_oSmartcard.transmit(cmdRecord);				

			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[readRecord] failed");
			}
			return response;
		}
		
		/**
		 * Sends a VERIFY command (00 20 00 0A) carrying an 8-byte PIN; deleteCouponRecord sends it
		 * before writing to a coupon record.
		 */
		public byte[] verifyAdminPin() throws Exception{
			LOG.info("###########################################################");
			LOG.info("## Verify PIN (Admin) ");
			LOG.info("###########################################################");
			//=================================================================					
			byte[] cmdRecord = null;
			byte[] response  = null;
			cmdRecord = new byte[13];

			cmdRecord[0] = (byte)0x00;
			cmdRecord[1] = (byte)0x20;
			cmdRecord[2] = (byte)0x00;	
			cmdRecord[3] = (byte)0x0A;

			// The length byte 0x08 must match the eight PIN bytes that follow, which gives the
			// 13-byte command.
			cmdRecord[4] = (byte)0x08;
			// 관리자 PIN (8 bytes)
			cmdRecord[5] = (byte)0x00;	
			cmdRecord[6] = (byte)0x00;
			cmdRecord[7] = (byte)0x00;	
			cmdRecord[8] = (byte)0x00;	
			cmdRecord[9] = (byte)0x00;	
			cmdRecord[10] = (byte)0x00;	
			cmdRecord[11] = (byte)0x00;	
			cmdRecord[12] = (byte)0x00;	

			response = m_oSmartcard.transmit(cmdRecord);				

			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[readRecord] failed");
			}
			return response;
		}
					
					
				
	}
	
	/**
	 * 검색 타입과 제휴사 코드로 쿠폰 정보를 가져온다. 
	 */
	private HashMap<Byte, MobileTouchCoupon> loadCoupons (byte searchType, byte partnerID,	byte affiliateID, byte status) {
		
		// Connects, selects, searches the sfiStatus file for matching record numbers, then reads
		// each coupon record from sfiCoupon; the map it returns is keyed by record number.
		LOG.info(">> processGetCoupon()");
		LOG.info("++ p2 : [%s]", Util.getHexChar(searchType));
		LOG.info("++ partnerID : [%s]", Util.getHexChar(partnerID));
		LOG.info("++ affiliateID : [%s]", Util.getHexChar(affiliateID));
		LOG.info("++ status : [%s]", status);
		
		HashMap<Byte, MobileTouchCoupon> mapCoupons = null;
		byte[] response = null;
		try {
			
			// Both zero and negative connect results count as failure; the finally block still
			// calls disconnect.
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
			
			//Select Admin Applet
			response = commands.selectApplet();

			//Search Coupon  
			response = commands.searchRecord(CardCommands.sfiStatus, searchType,  partnerID,status,affiliateID);
		
			mapCoupons = new HashMap<Byte, MobileTouchCoupon>();
			
			// The last two bytes of the reply are the status word, and each remaining byte is a
			// record number; for example the reply 01 03 90 00 gives records 01 and 03.
			byte[] baCouponIdx = new byte[response.length - 2];
			System.arraycopy(response, 0, baCouponIdx, 0, response.length - 2);
			LOG.error("++ couponIdx[%s]", BinaryUtil.toHexString(baCouponIdx) );
			
			
			for (byte byCouponIdx : baCouponIdx) {
			
				// Only the type 0x00 search skips 0xFF entries; for other types every returned
				// byte is read as a record number.
				if(searchType == 0x00){	
					if(byCouponIdx == (byte) 0xFF){
						continue;
					}
					response = commands.readRecord(CardCommands.sfiCoupon, byCouponIdx);
				}
				else{
					response = commands.readRecord(CardCommands.sfiCoupon, byCouponIdx);
				}

				// Removes the two status bytes again, leaving only the record contents for
				// parsing.
				byte[] baCouponData = new byte[response.length - 2];
				System.arraycopy(response, 0, baCouponData, 0, response.length - 2);					

				// A record whose first byte is 0xFF counts as empty; deleteCouponRecord fills
				// records entirely with 0xFF, so deleted coupons are skipped here.
				if( baCouponData[0] != (byte) 0xFF ){

					// Records that cannot be parsed come back null and are left out silently, so
					// the map can hold fewer entries than there are record numbers.
					MobileTouchCoupon coupon =  MobileTouchCoupon.getParsingCouponObject(baCouponData);

					if (coupon != null) {
						mapCoupons.put(byCouponIdx, coupon);
					}
				}
			}

		} catch (Exception e) {
			// Any failure in connect, select, search or any read throws away coupons already
			// gathered and returns null, not a partial map.
			LOG.error(e);
			mapCoupons = null;

		} finally {
			// Disconnects on both success and failure so that the card is not left connected
			// between operations.
			if (m_oSmartcard != null) {
	        	m_oSmartcard.disconnect();
	        }
		}

		return mapCoupons;
	}

	/**
	 * 레코드 번호 기준 쿠폰 삭제
	 */
	private boolean deleteCouponRecord(int index ) {
		
		// Deletes a coupon locally by overwriting its record with 0xFF bytes, after the select and
		// the PIN verify; it returns false on any failure.
		LOG.info(">> processDeleteCouponWithRecordNum()");
		LOG.info("++ index : [%s]", index);

		byte[] response = null;
		try {
			
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
							
			//Select Admin Applet
			response = commands.selectApplet();
			
			//Verify PIN (Admin)
			response = commands.verifyAdminPin();
			
			//Update Coupon
			byte[] baUpdateCoupon = new byte[69];
			// Fills all 69 bytes with 0xFF; loadCoupons then reads the leading 0xFF as an empty
			// slot.
			Util.MEMSET(baUpdateCoupon, 0, (byte)0xff, baUpdateCoupon.length);

			// The int index is cast to a byte record number, so only values from 0 to 255 reach
			// the card unchanged; for example 300 becomes 44.
			response = commands.updateRecord(CardCommands.sfiCoupon, (byte) index, baUpdateCoupon);

		} catch (Exception e) {
			LOG.error(e);
			LOG.error("++ response : [%s]", Util.byteArrayToHexString(response));
			// The log records the last card response before the failure; the finally block still
			// disconnects before false is returned.
			return false;

		} finally {
			if (m_oSmartcard != null) {
	        	m_oSmartcard.disconnect();
	        }
		}

		return true;
	}
	
}
