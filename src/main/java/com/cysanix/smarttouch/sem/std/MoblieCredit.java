/*
 * Lists, reads and sets the credit card applets on a secure element through one shared component
 * instance. Each public call checks the nop key and runs ensureSmartcardReady, which takes the
 * smartcard from the global repository and checks the state and the component permission. The call
 * then refuses to run while the worker pool is busy, connects, and disconnects in finally.
 * getCreditCards selects the payment system, has readPaymentSysStatus load the slot table, then
 * calls readCardAidByIndex once per slot; these fill the shared fields m_mCardAids and
 * mMainCardAid. Worker callbacks are reposted on m_oHandler and forwarded to
 * m_onSEManagerConnection.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.Arrays;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

public class MoblieCredit extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/** 컴포넌트의 고유 아이디 */
	public static final String COMPONENT_ID = "STD_MCD";
	
	/** MoblieCredit의 인스턴스 */
	private static MoblieCredit instance = null;
	
	/** AID of the payment system */
	private static final byte[] paymentSysAid = { 0x32, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31 };
	/**
	 * Number of slots in the status table; each slot takes two bytes, which is why
	 * readPaymentSysStatus asks for 20 bytes.
	 */
	private static final int cardSlotCount = 10;
	
	/**
	 * Per-slot copy of the status table: byte [0] is sent as P2 to fetch that slot's AID, and byte
	 * [1] is the presence flag compared with the BYTE_PAYMENT_SYS_* values.
	 */
	private byte[][] m_mCardStatus = new byte[cardSlotCount][2];
	/**
	 * Sized by readPaymentSysStatus to the number of present slots and filled by
	 * readCardAidByIndex; set back to null when getCreditCards fails.
	 */
	private String[] m_mCardAids;
	private int m_mCardCount;
	/**
	 * Set by readMainCardAid, or by readCardAidByIndex for the slot flagged MASTER, so
	 * getCreditCards also refreshes it.
	 */
	private String mMainCardAid;
	
	/**
	 * NOEXIST slots are skipped; EXIST and MASTER both count as present, and MASTER also marks the
	 * main card.
	 */
	public static final byte BYTE_PAYMENT_SYS_NOEXIST = 0x00;
	public static final byte BYTE_PAYMENT_SYS_EXIST = 0x0F;
	public static final byte BYTE_PAYMENT_SYS_MASTER = (byte)0xFF;
	/**
	 * First byte of a GET DATA reply that already holds the data, so readCardAidByIndex parses it
	 * without sending a second command.
	 */
	public static final byte BYTE_TAG_FCI_TEMPLATE = (byte)0xA5;

	
	private MoblieCredit(Context context, String compID) {
		super(context, compID);
		LOG.info(">> Credit()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}
	
	/**
	 * Creates the instance on the first call only; later calls return that first instance and
	 * ignore the context they pass.
	 */
	public static MoblieCredit getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		if(instance == null) {
			instance = new MoblieCredit(context, MoblieCredit.COMPONENT_ID);
		}
		return instance;
	}
	
	/**
	 * @brief class에 대한 종료자
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	/**
	 * Posts to m_oHandler so the listener runs on the handler's thread; the shared SEMResultData
	 * object is filled inside run, and the result is dropped when no listener is set.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMResultData objSEMResultData = SEMResultData.getInstance();
					objSEMResultData.setType(api);
					objSEMResultData.setResultCode(result);
					objSEMResultData.setData(resultData);
					
					m_onSEManagerConnection.onResultAPI(objSEMResultData);
				}
			});
		}
	}

	/**
	 * Same path as onTerminateFromWorker, for progress status and messages carried in the shared
	 * SEMDispatchData object.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}
	
	/**
	 * Returns null when the nop key is empty, the component is not ready, the worker is busy,
	 * connect fails, or the payment system SELECT returns null.
	 */
	public String[] getCreditCards() {
		LOG.info(">> getCreditCards()");
		m_mCardAids = null;
		mMainCardAid = null;
		byte[] response = null;
		
		try {
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			ensureSmartcardReady();
			
			// Checked before connect, so the card is not taken while a worker job is using it.
			if(WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			if(m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			// Select PaymentSys
			response = m_oSmartcard.cmdSELECT(paymentSysAid);
			if(response == null) {
				return null;
			}

			readPaymentSysStatus();
			for(int i=0; i<cardSlotCount; i++) {
				readCardAidByIndex(m_mCardStatus[i]);
			}
			
		} catch (Exception e) {
			LOG.error(e);
			m_mCardAids = null;
		} finally {
			// Runs on every path, including the early return of null after the SELECT.
			if(m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		return m_mCardAids;
	}
	
	/**
	 * Reads the main card from the payment system's SELECT response; any exception leaves the
	 * result null.
	 */
	public String getMainCard() {
		LOG.info(">> getMainCard()");
		mMainCardAid = null;
		
		try {
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			ensureSmartcardReady();
			
			if(WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			if(m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			readMainCardAid(paymentSysAid);
		} catch (Exception e) {
			LOG.error(e);
			mMainCardAid = null;
		} finally {
			if(m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		return mMainCardAid;
	}
	
	/**
	 * Parses the hex AID string to bytes and writes it with PUT DATA after selecting the payment
	 * system; any exception or a nonzero writeMainCardAid result gives false.
	 */
	public boolean setMainCard(String aid) {
		LOG.info(">> setMainCard()");
		LOG.info("++ aid : [%s]", aid);
		boolean bResult = true;

		try {
			
			if(aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if(m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			ensureSmartcardReady();
			
			if(WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			if(m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			m_oSmartcard.cmdSELECT(paymentSysAid);
			
			byte[] byteAid = BinaryUtil.parseHexString(aid);
			int ret = writeMainCardAid(byteAid);
			if(ret != 0) {
				throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
			} 

		} catch (Exception e) {
			LOG.error(e);
			bResult = false;
		} finally {
			if(m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return bResult;
	}	
	
	/**
	 * 
	 * @param aid
	 * @throws Exception
	 */
	private void checkAppletAccess(String aid) throws Exception {
		LOG.info(">> beforeExecute()");
		ensureSmartcardReady();
		
		m_oGlobalRepository.checkPermissionApplets(aid);
	}
	
	/**
	 * @throws Exception
	 */
	private void ensureSmartcardReady() throws Exception {
		LOG.info(">> beforeExecute()");
		if(m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		} else {
			m_oSmartcard = m_oGlobalRepository.getISmartcard();
		}
		
		// 50: connected state
		if(getState() != EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException("***** component state is not connected !!");
		} else if(m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		m_oGlobalRepository.checkPermissionComponents(this.getCompID());
	}

	/**
	 * Byte 26 of the SELECT response holds the AID length and the AID starts at byte 27; for
	 * example, response[26] = 7 gives bytes 27 to 33 as 14 hex characters. A response of 27 bytes
	 * or fewer sets the main card to null.
	 */
	private boolean readMainCardAid(byte[] aid) {
		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));
		
		boolean ret = false;
		int lenAID = 0;
		byte[] response = m_oSmartcard.cmdSELECT(aid);
		if(response.length > 27) {
			lenAID = response[26];
			mMainCardAid = BinaryUtil.toHexString(response, 27, lenAID);  
			ret = true;
		} else {
			mMainCardAid = null;			
		}
			
		return ret;
	}
	
	/**
	 * GET DATA with P1 0x01, P2 0x00 and Le 20; bytes 2i and 2i+1 of the reply belong to slot i.
	 * For example, if only slots 0 and 3 are flagged EXIST or MASTER, the count is 2. On a failed
	 * status word nothing changes, so m_mCardStatus keeps its old values.
	 */
	private boolean readPaymentSysStatus() {
		LOG.info(">> cmdGETDATAforPaymentSysStatus()");
		boolean ret = false;
		
		// GET DATA
		byte[] cmdGetData = {0x00, (byte)0xCA, 0x01, 0x00, 20};
		byte[] response = null;

		response = m_oSmartcard.transmit(cmdGetData);
		if(m_oSmartcard.isResponseSuccess(response)) {
			m_mCardCount = 0;
			for(int i=0; i< cardSlotCount; i++) {
				if((response[i*2 + 1] == BYTE_PAYMENT_SYS_EXIST) || 
						(response[i*2 + 1] == BYTE_PAYMENT_SYS_MASTER)) {
					m_mCardCount++;
				}
			}
			LOG.info("++ mCardCount : [%s]", m_mCardCount);
			LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]", Util.byteArrayToHexString(response));
			// The array is sized by the number of present slots, and readCardAidByIndex stores
			// the AIDs in slot order.
			m_mCardAids = new String[m_mCardCount];
			
			for(int j=0; j<cardSlotCount; j++){
				m_mCardStatus[j][0] = response[j*2 + 0];
				m_mCardStatus[j][1] = response[j*2 + 1];
			}
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Sends GET DATA with P2 set to the slot's index byte and Le 0. A 6C reply carries the exact
	 * length in its second byte (ISO 7816-4), so the command is resent with that Le. For example,
	 * 6C 20 gives Le 32, and the status word is then read from response[32] and response[33]. In
	 * both success branches the AID length is at byte 8 and the AID starts at byte 9. Any other
	 * first byte is logged, nothing is stored, and the method still returns true.
	 */
	private boolean readCardAidByIndex(byte[] aAidIndexType) {
		LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
		LOG.info("++ status : [%s]", Util.byteArrayToHexString(aAidIndexType));
		boolean ret = false;
		
		if (aAidIndexType[1] == BYTE_PAYMENT_SYS_NOEXIST) return false;
		// Present slots fill m_mCardAids in slot order, so each card takes the first free entry.
		int aidIndex = Arrays.asList(m_mCardAids).indexOf(null);
		
		// GET DATA
		byte[] cmdGetDataFirst = {0x00, (byte)0xCA, 0x01, 0x00, 0};
		byte[] cmdGetDataSecond = {0x00, (byte)0xCA, 0x01, 0x00, 0};
		byte[] response = null;
		
		// Both commands are aimed at the same slot; only the second one gets a corrected Le.
		cmdGetDataFirst[3] = aAidIndexType[0];
		cmdGetDataSecond[3] = aAidIndexType[0];

		response = m_oSmartcard.transmit(cmdGetDataFirst);
		if(response != null) {
			if(response[0] == (byte)0x6C) {
				cmdGetDataSecond[4] = response[1];
				int lenRes = cmdGetDataSecond[4];
				LOG.info("++ lenRes : [%s]", lenRes);
				response = m_oSmartcard.transmit(cmdGetDataSecond);
				if(response != null) {
					if(response[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0] && response[lenRes+1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
						int lenAID = response[8];						
						LOG.info("++ lenAID : [%s]", lenAID);
						LOG.info("++ aidIndex : [%s]", aidIndex);
						m_mCardAids[aidIndex] = "";
						m_mCardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
						LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");
						if(aAidIndexType[1] == BYTE_PAYMENT_SYS_MASTER ) {
							mMainCardAid = m_mCardAids[aidIndex];
							LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
						}
						ret = true;
					} else {
						LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n" + BinaryUtil.toHexString(response, 0, response.length));
					}
				}
			} else if(response[0] == BYTE_TAG_FCI_TEMPLATE) {
				int lenAID = response[8];						
				LOG.info("++ lenAID : [%s]", lenAID);
				LOG.info("++ aidIndex : [%s]", aidIndex);
				m_mCardAids[aidIndex] = "";
				m_mCardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
				LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");
				if(aAidIndexType[1] == BYTE_PAYMENT_SYS_MASTER ) {
					mMainCardAid = m_mCardAids[aidIndex];
					LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
				}
				ret = true;
			} else {
				// 문제가 있음.. 무조건 발생하면 안됨.
				LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n" + BinaryUtil.toHexString(response, 0, response.length));
				ret = true;
			}			
		}
		return ret;
	}
	
	private int writeMainCardAid(byte[] aAid) {
		LOG.info(">> cmdPUTDATAforSetMainCard()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aAid));
		
		// Starts at -8, so a null response or an unlisted status word also gives -8; only
		// RESULT_SUCCESS gives 0.
		int ret = -8;
		
		// PUT DATA
		int aidLen = aAid.length;
		// Command layout is CLA 00, INS DA, P1 and P2 00, then Lc set to the AID length, then the
		// AID bytes; for example, a 7-byte AID makes a 12-byte command.
		byte[] cmdPutData = new byte[5+aidLen];
		cmdPutData[0] = (byte)0x00;
		cmdPutData[1] = (byte)0xDA;
		cmdPutData[2] = (byte)0x00;
		cmdPutData[3] = (byte)0x00;
		cmdPutData[4] = (byte)aidLen;
		for(int i=0; i<aidLen; i++) {
			cmdPutData[5+i] = aAid[i];
		}
		byte[] response = null;
				
		response = m_oSmartcard.transmit(cmdPutData);
		if(response != null) {
			LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(response));
			if(response[0] == AbstractSmartcard.RESULT_SUCCESS[0] && response[1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
				ret = 0;
			} else if(response[0] == AbstractSmartcard.ERROR_LENGTH[0] && response[1] == AbstractSmartcard.ERROR_LENGTH[1]) {
				ret = -8;
			} else if(response[0] == AbstractSmartcard.ERROR_P1P2[0] && response[1] == AbstractSmartcard.ERROR_P1P2[1]) {
				ret = -8;
			} else if(response[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0] && response[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1]) { 
				ret = -8;
			}
		}
		
		return ret;
	}
}
