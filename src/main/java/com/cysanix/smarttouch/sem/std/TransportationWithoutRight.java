/*
 * Reads transport-card balances and records from a smart card through one shared component
 * instance. getInstance creates the instance, and initialize must then store the keys and ask
 * GlobalRepository to bind, because card calls require the repository, the connected state and a
 * smart card. getBalance and readRecordPurse call checkReadyForCard and refuse to run while
 * WorkerPoolExecutor reports work. Each card routine then connects, selects an application ID,
 * sends one read command and disconnects in a finally block. The m_oSmartcard handle is shared
 * state: checkReadyForCard refreshes it and every card routine reads it.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

/**
 * Worker callbacks are accepted but only logged, so worker results never change this component's
 * state or any returned value.
 */
public class TransportationWithoutRight extends AbstractSEM implements
		AbstractWorker.OnWorkerListener {

	/**
	 * Used as the component ID for the superclass and as the first argument of every cmdSELECT
	 * call, so changing it affects both.
	 */
	public static final String COMPONENT_ID = "STD_TWR";

	/**
	 * 교통 카드(Without Right) 잔액 및 레코드 조회를 담당하는 컴포넌트의 싱글톤 instance
	 */
	private static TransportationWithoutRight instance = null;

	/**
	 * 캐시비 어플리케이션 패키지 명칭
	 */
	private final String cashbeePackageName = "com.ebcard.skcashbee";

	/**
	 * 스마트카드 어플리케이션 ID (티머니)
	 */
	private static final byte[] tmoneyAid;
	static {
		// Selected by getTmoneyBalance and by both record reads.
		tmoneyAid = new byte[] { (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00,
				0x01 };
	}

	/**
	 * 스마트카드 어플리케이션 ID (캐시비)
	 */
	private static final byte[] cashbeeAid;
	static {
		// Selected only by getCashbeeBalance; it differs from tmoneyAid only in its fifth byte.
		cashbeeAid = new byte[] { (byte) 0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01 };
	}
	
	/**
     * 잔액조회 카드타입
     */
	public static final int TYPE_OF_TMONEY = 1;
	/**
	 * These are the only type values getBalance accepts; any other value is logged as an error and
	 * yields -1.
	 */
	public static final int TYPE_OF_CACHBEE = 2;
	
	/**
     * 레코드 타입
     */
	private static final byte TRANS_RECORD_TYPE      = 28;    // 0x1C, 교통 이력 레코드
    /**
     * Each record type is sent as the fourth byte of the read-record command, right after the
     * one-byte record number.
     */
    private static final byte PURSE_RECORD_TYPE      = 36;    // 0x24, 정기권/정액권 레코드

	/**
	 * TransportationWithoutRight 컴포넌트 언트의 내부적인 작업을 위한
	 * TransportationWithoutRight 컴포넌트의 isntance 를 할당받도록 할 생성자로서, 반드시
	 * getInstance(Context context)를 통해서만 호출되먀 한번만 호출이 되도록 Singletone
	 * Pattern를 이용
	 * 
	 * @param context
	 *            컴포넌트가 사용할 Application의 Context
	 * @param compId
	 *            컴포넌트의 고유 ID
	 */
	private TransportationWithoutRight(Context context, String compId) {
		super(context, compId);

		LOG.info(">> TransportationWithoutRight()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * 컴포넌트 초기화를 위한 instance 획득시 사용되어야 하는 공개 메서드 TransportationWithoutRight
	 * 컴포넌트의 instacne를 생성하고 여러 번 호출되더라도 1개의 instance만 생성하도록 Singletone Pattern을 이용
	 * 
	 * @param context
	 *            컴포넌트가 사용할 Application의 Context
	 * @return TransportationWithoutRight instance를 반환
	 */
	public static TransportationWithoutRight getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// A context passed after the first call is ignored, because the instance built with the
		// first context is returned.
		if (instance == null)
			instance = new TransportationWithoutRight(context, COMPONENT_ID);

		return instance;
	}

	@Override
	public void initialize(String appKey, String stId,
			SEManagerConnection connection) {
		LOG.info(">> initialize()");
		LOG.info("++ appKey : [%s]", appKey);
		LOG.info("++ stId : [%s]", stId);
		LOG.info("++ connection : [%s]", connection);

		// The state is reset before any validation, so checkReadyForCard rejects card calls from
		// here until the connected state is set again.
		int nState = EVENT_STATE_NONE;
		setState(nState);

		try {
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(true);

			// A null or empty stId skips binding and goes straight to the error report in the
			// catch block.
			if (stId == null || stId.length() < 1) {
				LOG.info(">> initialize 0 - stId[" + stId + "]");
				throw new IllegalArgumentException(
						"***** nopKey is invalid !!");
			}

			m_strAppKey = appKey;
			m_strNopKey = stId;
			nState = EVENT_STATE_NONE;
			setState(nState);

			m_onSEManagerConnection = connection;
			// The repository is fetched once and kept, so later initialize calls reuse it.
			if (m_oGlobalRepository == null)
				m_oGlobalRepository = GlobalRepository
						.getInstance(m_oContext);
			// Binding uses the nop key and the caller's connection; this method never sets
			// EVENT_STATE_CONNECTED itself.
			m_oGlobalRepository.requestBindWithoutRight(this,
					m_strNopKey, connection);

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			LOG.info(">> initialize 1 - stId[" + stId + "]");
			// Example: stId null gives EVENT_STATE_INVAILD_NOPKEY_ERROR, while an empty stId gives
			// EVENT_STATE_UNKNOWN_ERROR.
			if (stId == null)
				nState = EVENT_STATE_INVAILD_NOPKEY_ERROR;	// 입력값 오류
			else
				nState = EVENT_STATE_UNKNOWN_ERROR;	// 알 수 없는 오류
			setState(nState);
			// Failures are reported through the caller's connection rather than thrown, so callers
			// learn of them by callback.
			connection.onServiceDisconnected(getCompID(), nState);
		} catch (Exception e) {
			LOG.error(e);
			nState = EVENT_STATE_UNKNOWN_ERROR;
			setState(nState);
			connection.onServiceDisconnected(getCompID(), nState);
		}
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result,
			Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
	}

	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
	}

	/**
     * 교통카드 잔액 조회
     * 
     * @param type 1 : 티머니, 2 : 캐쉬비
     * @return 잔액 정보, 오류 시 -1
     */
    public long getBalance(int type) {
    	LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);
		
        // -1 is the result for every failure, including a card that answers the read without a
        // success status.
        long lBalance = -1;

        try {
        	// The nop key stored by initialize must be non-empty; otherwise the exception is
        	// caught below and -1 is returned.
        	if( m_strNopKey == null || m_strNopKey.length() < 1 ) {
        		throw new STIllegarNopKeyException("***** invalid nopkey");
        	}
        	
            checkReadyForCard();

            // 스마트카드가 동작중 - 또 다른 스마트카드 명령은 오류 처리
            if (WorkerPoolExecutor.getInstance().isWorking()) {
                throw new Exception("***** smartcard is working");
            }
            
            // Example: type 2 runs getCashbeeBalance; type 3 throws, is caught, and leaves
            // lBalance at -1.
            switch(type) {
            case TYPE_OF_TMONEY:
                lBalance = getTmoneyBalance();
                break;
            case TYPE_OF_CACHBEE:
                lBalance = getCashbeeBalance();
                break;
            default:
            	throw new Exception("[ invalid parameter(type) ]");
            }
            
        } catch (Exception e) {
            LOG.error(e);
        }

        return lBalance;
    }
    
    private void checkReadyForCard() throws Exception {
		// Checks run in this order: repository present, state equal to EVENT_STATE_CONNECTED,
		// smart card present. The first check that fails throws.
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null)
			throw new STIllegarStateException(
					"***** component state is not connected !!");

		// m_oSmartcard is replaced before the state check, so even a failed check updates the
		// handle that the card routines use later.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50 : 연결 완료 상태
		if (getState() != EVENT_STATE_CONNECTED)
			throw new STIllegarStateException(
					"***** component state is not connected !!");

		if (m_oSmartcard == null)
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
	}

    /** 교통카드 잔액 조회(티머니) */
    private long getTmoneyBalance() {
        LOG.info(">> getTmoneyBalance()");

        long balance = -1;
        byte[] response = null;
        
        try {
        	if(m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");
        	// connect must return a positive value; zero or less aborts before any command is
        	// sent, and finally still calls disconnect.
        	if(m_oSmartcard.connect() <= 0) throw new Exception("[ Smartcard connection failed ]");
        	
        	byte[] CH3_CLOSE = new byte[] { 0x00, 0x70, (byte) 0x80, 0x03 };
        	// The reply is not checked, so a failure here does not stop the select that follows.
        	m_oSmartcard.transmit(CH3_CLOSE); // - 채널 3 close
        	
        	// - 잔액조회 AID SELECT
        	response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
        	if(!m_oSmartcard.isResponseSuccess(response)) throw new Exception("[ select failed ]");
        	
        	byte[] cmdReadBalance = new byte[] { (byte) 0x90, 0x4C, 0x00, 0x00, 0x04 };
        	response = m_oSmartcard.transmit(cmdReadBalance);
        	if( m_oSmartcard.isResponseSuccess(response) ) {
        		// Only the first four response bytes form the balance, converted by
        		// Util.BytesToIntByBidEndian; on a non-success reply, balance stays -1.
        		balance = Util.BytesToIntByBidEndian(response, 0, 4);
        		LOG.info("++ balance : [%s]", balance);
        	}
        	response = null;
        } catch (Exception e) {
            LOG.error(e);
        } finally {
        	// Disconnect runs after success and after every caught failure, so the card is
        	// released before the method returns.
        	if (m_oSmartcard != null) m_oSmartcard.disconnect();
        }

        return balance;        
    }
    
    /** 교통카드 잔액 조회(캐시비) */
    private long getCashbeeBalance() {
        LOG.info(">> getCashbeeBalance()");

        long balance = -1;
        byte[] response = null;
        
        try {
        	if(m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");
        	// Same sequence as getTmoneyBalance, except that cashbeeAid is selected and the raw
        	// reply is also logged as hex.
        	if(m_oSmartcard.connect() <= 0) throw new Exception("[ Smartcard connection failed ]");
        	
        	byte[] CH3_CLOSE = new byte[] { 0x00, 0x70, (byte) 0x80, 0x03 };
        	m_oSmartcard.transmit(CH3_CLOSE); // - 채널 3 close
        	
        	// - 잔액조회 AID SELECT
        	response = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);
        	if(!m_oSmartcard.isResponseSuccess(response)) throw new Exception("[ select failed ]");
        	
        	byte[] cmdReadBalance = new byte[] { (byte) 0x90, 0x4C, 0x00, 0x00, 0x04 };
        	response = m_oSmartcard.transmit(cmdReadBalance);
        	if( m_oSmartcard.isResponseSuccess(response) ) {
        		balance = Util.BytesToIntByBidEndian(response, 0, 4);
        		LOG.info("++ balance : [%s]", balance);
        		// This hex dump of the whole reply appears only on the cashbee path and only after
        		// a successful read.
        		LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
        	}
        	response = null;
        } catch (Exception e) {
            LOG.error(e);
        } finally {
        	if (m_oSmartcard != null) m_oSmartcard.disconnect();
        }

        return balance;        
    }
    
    /** 교통 수신 이력 조회 */
    private byte[] readRecordTrans(int  recordNumber) {
        // Unlike readRecordPurse, this method neither calls checkReadyForCard nor checks the
        // worker pool, so it relies on whatever m_oSmartcard the last check stored, and it skips
        // the channel-close command.
        LOG.info(">> readRecordTrans()");
        LOG.info("++ recordNumber : [%s]", recordNumber);

        byte[] response = null;
        
        try {
        	if(m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");
        	if(m_oSmartcard.connect() <= 0) throw new Exception("[ Smartcard connection failed ]");
        	
        	response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
        	if(!m_oSmartcard.isResponseSuccess(response)) throw new Exception("[ select failed ]");
        	
        	// The record number is cut to one byte: 257 becomes 1 and 300 becomes 44.
        	byte[] cmdReadRecord = new byte[] { 0x00, (byte) 0xB2, (byte) recordNumber, TRANS_RECORD_TYPE, 0x1A };
        	response = m_oSmartcard.transmit(cmdReadRecord);
        	// The throw only causes logging; response already holds the failing reply, and that
        	// reply is what the method returns.
        	if( !m_oSmartcard.isResponseSuccess(response) ) throw new Exception("[ select failed ]");
        } catch (Exception e) {
            LOG.error(e);
        } finally {
        	if (m_oSmartcard != null) m_oSmartcard.disconnect();
        }

        return response;        
    }
    
    /** 정기권/정액권 조회 */
    public byte[] readRecordPurse(int  recordNumber) {
        LOG.info(">> readRecordPurse()");
        LOG.info("++ recordNumber : [%s]", recordNumber);

        byte[] response = null;
        
        try {
        	// The same preconditions as getBalance apply here, run before any connect.
        	checkReadyForCard();
        	if (WorkerPoolExecutor.getInstance().isWorking()) throw new Exception("***** smartcard is working");
        } catch (Exception e) {
            LOG.error(e);
            // Returning here means the card is never connected, so no disconnect is needed.
            return null;
        }

        try {
        	if(m_oSmartcard == null) throw new Exception("[ invalid SmartCard ]");
        	if(m_oSmartcard.connect() <= 0) throw new Exception("[ Smartcard connection failed ]");
        	
        	response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
        	if(!m_oSmartcard.isResponseSuccess(response)) throw new Exception("[ select failed ]");
        	
        	// As in the transaction read, the record number wraps to one byte.
        	byte[] cmdReadRecord = new byte[] { 0x00, (byte) 0xB2, (byte) recordNumber, PURSE_RECORD_TYPE, 0x1A };
        	// Example: recordNumber 3 sends 3 as the record byte, followed by PURSE_RECORD_TYPE,
        	// so the card answers with that record of the purse type.
        	response = m_oSmartcard.transmit(cmdReadRecord);
        	if( !m_oSmartcard.isResponseSuccess(response) ) throw new Exception("[ select failed ]");
        } catch (Exception e) {
            LOG.error(e);
        } finally {
        	if (m_oSmartcard != null) m_oSmartcard.disconnect();
        }

        // Null when the component is not connected, the card is busy or missing, or connect fails.
        // Otherwise the last card response is returned, even a failing SELECT or read, so callers
        // must check its status themselves.
        return response;        
    }
}
