/*
 * Exposes mobile-ticket operations on a smart card applet through one lazily created component
 * instance. The public request methods check their input, the NOP key, component and partner
 * permissions, and the applet's presence, then hand the card work to a WorkerPoolExecutor worker.
 * Failures are posted at once to the SEManager connection listener through m_oHandler. Successes
 * arrive later through onTerminateFromWorker, and progress arrives through onDispatchFromWorker.
 * Lookups open a card session, select the applet, run a search-record command and read every
 * returned record index into a map from record index to parsed ticket, using an inner helper that
 * builds raw APDUs and turns any non-success status into an exception.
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
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteTicket;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTicket;

import java.util.HashMap;
import java.util.Iterator;

import kr.co.skplanet.utils.BinaryUtil;
import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

/**
 * Relies on fields inherited from AbstractSEM: the card handle m_oSmartcard, the handler
 * m_oHandler, the repository m_oGlobalRepository, the NOP key and the connection listener. It also
 * serves as the listener for every worker it starts.
 */
public class Ticket extends AbstractSEM implements AppletFeatures, AbstractWorker.OnWorkerListener {

	/**
	 * Component ID
	 */
	public static final String COMPONENT_ID = "STD_TKT";

	/**
	 * 싱글톤 인스턴스
	 */
	private static Ticket instance = null;

	/**
	 * APDU Commands
	 */
	private ApduCommands commands = null;

	/**
	 * Ticket 컴포넌트 클래스 인스턴스 반환
	 */
	public static Ticket getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// Only the first call's context is stored. Later calls return the same instance and only
		// log the context they pass.
		if (instance == null) {
			instance = new Ticket(context, COMPONENT_ID);
		}

		return instance;
	}

	/**
	 * Ticket 컴포넌트 클래스 Consturctor
	 */
	private Ticket(Context context, String compId) {
		super(context, compId);
		LOG.info(">> Ticket()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);

		// ApduCommands is an inner class, so its methods read this instance's m_oSmartcard when
		// they run, not when the helper is created.
		commands = new ApduCommands();
	}

	/**
	 * @see com.cysanix.smarttouch.sem.AbstractSEM#finalize()
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}

	/**
	 * @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener#onTerminateFromWorker(com.cysanix.smarttouch.sem.tools.common.APITypeCode,
	 *      com.cysanix.smarttouch.sem.tools.common.APIResultCode, java.lang.Object)
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api,
			final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// Issue results are cast to String and delete results to Integer. A value of another type
		// throws ClassCastException, which is caught and logged, and the finally block still
		// forwards the result unchanged.
		try {
			if (APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET.equals(api)) {
				String strPartnerId = (String) resultData;
				LOG.info("++ strPartnerId : [%s]", strPartnerId);
			} else if (APITypeCode.STD_TKT_REQUEST_DELETE_TICKET.equals(api)) {
				int nRecordIndex = (Integer) resultData;
				LOG.info("++ nRecordIndex : [%s]", nRecordIndex);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The result goes through m_oHandler, so the listener runs on the handler's thread.
			// Nothing is delivered if no connection listener is set.
			if (this.m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData objSEMResultData = SEMResultData
								.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener#onDispatchFromWorker(com.cysanix.smarttouch.sem.tools.common.APITypeCode,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api,
			final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		// Progress reports take the same handler path as final results. They are dropped when no
		// connection listener is registered.
		if (this.m_onSEManagerConnection != null) {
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
	 * 티켓 발행을 요청한다. 입력값과 컴포넌트 상태를 확인한 뒤 Worker를 통해 발행을 진행하며, 실패한 경우 결과를
	 * onResultAPI로 전달한다.
	 */
	public void requestIssueTicket(final TicketIssueData ticket) {
		LOG.info(">> requestIssueTicket()");
		LOG.info("++ ticket : [%s]", ticket);

		// 결과 코드를 담는다.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		// resultCode stays SUCCESS only when a worker was submitted. The finally block posts only
		// error codes, so a successful issue reports back later through onTerminateFromWorker.
		try {
			if (ticket == null) {
				throw new IllegalArgumentException(
						"***** ticket is invalid !!");
			}

			// Each of the six string fields must be non-null and non-empty. The first one that
			// fails throws IllegalArgumentException, which becomes ERROR_INVALID_PARAM, and the
			// fields after it are not checked.
			if (ticket.getPtcode() == null || ticket.getPtcode().length() < 1) {
				throw new IllegalArgumentException(
						"***** ticket.getPtcode() is invalid !!");
			}

			if (ticket.getFsercode() == null
					|| ticket.getFsercode().length() < 1) {
				throw new IllegalArgumentException(
						"***** ticket.getFsercode() is invalid !!");
			}

			if (ticket.getBookingno() == null
					|| ticket.getBookingno().length() < 1) {
				throw new IllegalArgumentException(
						"***** ticket.getBookingno() is invalid !!");
			}

			if (ticket.getRunningtime() == null
					|| ticket.getRunningtime().length() < 1) {
				throw new IllegalArgumentException(
						"***** ticket.getRunningtime() is invalid !!");
			}

			if (ticket.getTicketid() == null
					|| ticket.getTicketid().length() < 1) {
				throw new IllegalArgumentException(
						"***** ticket.getTicketid() is invalid !!");
			}

			if (ticket.getAuthcode() == null
					|| ticket.getAuthcode().length() < 1) {
				throw new IllegalArgumentException(
						"***** ticket.getAuthcode() is invalid !!");
			}

			// NOPKEY가 없으면 예외 처리
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// 선행 Partner 권한 확인
			checkPartnerPermission("TKT", ticket.getPtcode());

			// Applet 존재 여부 확인
			if (!isAppletExist()) {
				// isAppletExist uses the m_oSmartcard that checkComponentState has just refreshed
				// inside the permission check, so this test must come after that check. A missing
				// applet is a plain Exception and is reported as ERROR_UNKNOWN.
				throw new Exception("[ Applet not exist ]");
			}

			SEMAppInfo appInfo = m_oGlobalRepository
					.getAppInfo(COMPONENT_ID);

			// Worker pool을 얻어온다.
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
					.getInstance();
			// The worker gets the card, the NOP key, the ICCID from generateIccid, the package
			// name and this object as its listener. Its completion comes back as
			// STD_TKT_REQUEST_ISSUE_TICKET.
			WorkerToRequestIssueTicket worker = new WorkerToRequestIssueTicket(
					m_oContext, m_oSmartcard, null, m_strNopKey,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID,
					ticket, this);

			// 예약된 작업을 실행한다.
			workerExecutor.execute(worker);

		} catch (IllegalArgumentException e) {
			LOG.error(e);

			// ERROR_INVALID_PARAM:
			// 입력 파라미터가 유효하지 않은 경우
			resultCode = APIResultCode.ERROR_INVALID_PARAM;

		} catch (STIllegarNopKeyException e) {
			LOG.error(e);

			// ERROR_INVALID_NOPKEY:
			// 현재 설정되어 있는 NOP KEY가 유효하지 않은 경우
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;

		} catch (STIllegarStateException e) {
			LOG.error(e);

			// ERROR_INVALID_COMPONENT_STATE:
			// 컴포넌트 연결 상태가 초기화 되지 않은 경우
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

		} catch (STIllegarSmartCardException e) {
			LOG.error(e);

			// ERROR_INVALID_SMARTCARD:
			// 유효한 스마트카드가 감지되지 않는 경우
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;

		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);

			// ERROR_COMPONENT_PERMISSION_FAIL:
			// 사용할 수 없는 컴포넌트 인 경우
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);

			// ERROR_PARTNER_PERMISSION_FAIL: 사용할 수 없는 Partner인 경우
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;

		} catch (Exception e) {
			// The specific exception types are caught before this generic catch, so only errors
			// that match none of them become ERROR_UNKNOWN.
			LOG.error(e);

			// ERROR_UNKNOWN:
			// 그 밖에 알수 없는 오류가 발생한 경우
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {
			// Failures are reported with null data, posted through the handler like worker
			// results.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET,
								resultCode, null);

				// Posting Runnable Message
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * 발행된 티켓 중 Partner ID, Booking No, Ticket ID가 일치하는 티켓의 삭제를 요청한다. 실패한 경우 결과를
	 * onResultAPI로 전달한다.
	 */
	public void requestDeleteTicket(final byte partnerId,
			final String bookingNo, final String ticketId) {
		LOG.info(">> requestDeleteTicket()");
		LOG.info("++ partnerId : [%s]", BinaryUtil.toHexString(partnerId));
		LOG.info("++ bookingNo : [%s]", bookingNo);
		LOG.info("++ ticketId : [%s]", ticketId);

		// 결과 코드를 담는다.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			// partnerId is a single byte with no validation. For the permission check it is
			// converted by Util.getHexChar, while searching and matching use the raw byte.
			if (bookingNo == null || bookingNo.length() < 1) {
				throw new IllegalArgumentException(
						"***** bookingNo is invalid !!");
			}

			if (ticketId == null || ticketId.length() < 1) {
				throw new IllegalArgumentException(
						"***** ticketId is invalid !!");
			}

			// NOPKEY체크
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// 선행 Partner 권한 확인
			checkPartnerPermission("TKT", Util.getHexChar(partnerId));

			if (!isAppletExist()) {
				throw new Exception("[ Applet not exist ]");
			}

			// Mode 0x03 searches by partner ID and status, with status 0x00; the affiliate byte
			// 0xFF is not part of this mode's command. A null map means the card session, select
			// or search failed, and it takes the "no exist tickets" branch.
			final HashMap<Byte, MobileTouchTicket> tickets = getTickets(
					(byte) 0x03, partnerId, (byte) 0xFF, (byte) 0x00);

			if (tickets == null || tickets.size() < 1) {
				throw new Exception("[ no exist tickets ]");
			} else {
				// If no record matches, no worker runs and the call reports ERROR_UNKNOWN.
				SEMAppInfo appInfo = m_oGlobalRepository
						.getAppInfo(COMPONENT_ID);

				// Worker pool을 얻어온다.
				WorkerPoolExecutor workerExecutor = WorkerPoolExecutor
						.getInstance();

				// The first record whose ticket ID, partner byte and booking number all match
				// wins. The two strings are compared case-insensitively and the partner byte
				// exactly. The worker gets the map key, which is the record index: with {0x01: A,
				// 0x04: B} and only B matching, the worker deletes index 0x04. HashMap order is
				// undefined, so if several records match, which one is chosen is not fixed.
				Iterator<Byte> iterator = tickets.keySet().iterator();
				while (iterator.hasNext()) {
					Byte key = iterator.next();
					MobileTouchTicket t = tickets.get(key);

					LOG.info("++ t.getTicketID() : [%s]", t.getTicketID());
					LOG.info("++ t.getPartnerID() : [%s]",
							BinaryUtil.toHexString(t.getPartnerID()));
					LOG.info("++ t.getTicketNumber() : [%s]",
							t.getTicketNumber());

					if (ticketId.equalsIgnoreCase(t.getTicketID())
							&& partnerId == t.getPartnerID()
							&& bookingNo.equalsIgnoreCase(t.getTicketNumber())) {
						// worker 작업을 생성한다.
						WorkerToRequestDeleteTicket worker = new WorkerToRequestDeleteTicket(
								m_oContext, m_oSmartcard, null, m_strNopKey,
								generateIccid(), appInfo.getPkgName(),
								COMPONENT_ID, key, this);

						// 예약된 작업을 실행한다.
						workerExecutor.execute(worker);
						// Returning here skips the catch blocks. The finally block still runs, but
						// resultCode is SUCCESS, so nothing is posted and the result comes from
						// the worker.
						return;
					}
				}
				throw new Exception("[ no matching ticket ]");
			}

		} catch (IllegalArgumentException e) {
			LOG.error(e);

			// ERROR_INVALID_PARAM:
			// 입력 파라미터가 유효하지 않은 경우
			resultCode = APIResultCode.ERROR_INVALID_PARAM;

		} catch (STIllegarNopKeyException e) {
			LOG.error(e);

			// ERROR_INVALID_NOPKEY:
			// 현재 설정되어 있는 NOP KEY가 유효하지 않은 경우
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;

		} catch (STIllegarStateException e) {
			LOG.error(e);

			// ERROR_INVALID_COMPONENT_STATE:
			// 컴포넌트 연결 상태가 초기화 되지 않은 경우
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

		} catch (STIllegarSmartCardException e) {
			LOG.error(e);

			// ERROR_INVALID_SMARTCARD:
			// 유효한 스마트카드가 감지되지 않는 경우
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;

		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);

			// ERROR_COMPONENT_PERMISSION_FAIL:
			// 사용할 수 없는 컴포넌트 인 경우
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);

			// ERROR_PARTNER_PERMISSION_FAIL: 사용할 수 없는 Partner인 경우
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;

		} catch (Exception e) {
			LOG.error(e);

			// ERROR_UNKNOWN:
			// 그 밖에 알수 없는 오류가 발생한 경우
			resultCode = APIResultCode.ERROR_UNKNOWN;

		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData objSEMResultData = SEMResultData
						.getInstance(APITypeCode.STD_TKT_REQUEST_DELETE_TICKET,
								resultCode, null);

				// Posting Runnable Message
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * 특정 파트너 코드 및 Booking Code 정보를 기반으로 발행된 티켓 정보를 반환한다. 찾지 못하거나 오류가 발생하면
	 * null을 반환한다.
	 * 
	 * @throws STIllegarPartnerPermissionException
	 */
	public MobileTouchTicket getTicket(byte partnerId, String bookingNo)
			throws STIllegarPartnerPermissionException {

		LOG.info(">> getTicket()");
		LOG.info("++ partnerId : [%s]", partnerId);
		LOG.info("++ bookingNo : [%s]", bookingNo);
		// Because this stays null, the method returns either a record found in the loop or null.
		// Every failure except a partner permission error ends in null, including a bad booking
		// number or NOP key.
		final MobileTouchTicket ticket = null;

		try {
			if (bookingNo == null || bookingNo.length() < 1) {
				throw new IllegalArgumentException(
						"***** bookingNo is invalid !!");
			}

			// NOPKEY체크
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			// 선행 Partner 권한 확인
			checkPartnerPermission("TKT", Util.getHexChar(partnerId));

			// While the worker pool reports work in progress, this returns null instead of opening
			// its own card session. The delete path makes no such check.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			if (!isAppletExist()) {
				throw new Exception("[ Applet not exist ]");
			}

			// 상태(0x00)를 기준으로 발행된 Ticket 정보를 가져온다.
			HashMap<Byte, MobileTouchTicket> tickets = getTickets(
					(byte) 0x02, (byte) 0xFF, (byte) 0xFF, (byte) 0x00);

			// 가져온 전체ticket에서 partnerId와 bookingno로 필터링 한다.
			if (tickets == null || tickets.size() < 1) {
				throw new Exception("[ tickets is empty ]");
			} else {
				// Partner filtering happens here because mode 0x02 searches by status only. The
				// booking number is compared case-sensitively, unlike in requestDeleteTicket, and
				// a record with a null ticket number throws NullPointerException, which is caught
				// and yields null.
				Iterator<Byte> iterator = tickets.keySet().iterator();
				while (iterator.hasNext()) {
					Byte key = iterator.next();
					MobileTouchTicket t = tickets.get(key);
					if (t.getPartnerID() == partnerId
							&& t.getTicketNumber().equals(bookingNo)) {
						return t;
					}
				}
			}
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			// A new exception is thrown with no message or cause, so callers learn only the
			// failure type.
			throw new STIllegarPartnerPermissionException();
		} catch (Exception e) {
			LOG.error(e);
		}

		return ticket;
	}

	/**
	 * Smartcard 내 모바일티켓 Applet이 기존에 설치되어 있는지 확인한다. Applet이 설치되어 있는 상태이면 TRUE를
	 * 반환한다.
	 */
	public boolean isAppletIssued() {
		// Each call opens a card session, selects the applet and closes the session again.
		return isAppletExist();
	}

	/**
	 * 컴포넌트 상태와 SEManager 연결상태, Smartcard 상태 및 Partner 권한을 체크한다.
	 * 
	 * 예외처리는 메서드 사용 쪽에서 처리한다. STIllegarStateException
	 * STIllegarSmartCardException STIllegarCompPermissionException
	 * STIllegarPartnerPermissionException
	 * 
	 * @throws Exception
	 */
	private void checkPartnerPermission(String partnerType, String partnerCd)
			throws Exception {
		// Component and card state are checked first, so the partner check runs only for a
		// connected component with a refreshed card handle.
		LOG.info(">> beforeExecute()");

		// 컴포넌트 연결 상태 및 Smartcard 상태 체크를 실시한다.
		checkComponentState();

		// 선행 Partner 조회 및 설정
		m_oGlobalRepository.checkPermissionPartners(partnerType, partnerCd);
	}

	/**
	 * 컴포넌트 상태와 SEManager 연결상태, Smartcard 상태를 체크한다.
	 * 
	 * 예외처리는 메서드 사용 쪽에서 처리한다. STIllegarStateException
	 * STIllegarSmartCardException STIllegarCompPermissionException
	 * 
	 * @throws Exception
	 */
	private void checkComponentState() throws Exception {
		LOG.info(">> beforeExecute()");

		// 연결된 상태인지 검사한다.
		{
			// SEManager와의 연결상태를 확인한다.
			if (m_oGlobalRepository == null) {
				throw new STIllegarStateException(
						"***** component state is not connected !!");
			}

			// 본 컴포넌트의 연결상태를 확인한다. (50: 연결된 상태)
			m_oSmartcard = m_oGlobalRepository.getISmartcard();
			if (getState() != EVENT_STATE_CONNECTED) {
				throw new STIllegarStateException(
						"***** component state is not connected !!");
			}

			if (m_oSmartcard == null) {
				throw new STIllegarSmartCardException(
						"***** smartcard is not available !!");
			}
		}

		// 컴포넌트 권한을 확인한다.
		{
			// Any exception from checkPermissionComponents propagates to the caller's catch
			// blocks.
			m_oGlobalRepository.checkPermissionComponents(getCompID());
		}
	}

	/**
	 * Smartcard 내 모바일티켓 Applet이 설치 유무를 확인한다.
	 */
	private boolean isAppletExist() {
		LOG.info(">> isExistApplet()");
		byte[] response = null;
		int nRet = -1;

		// Returns false without touching the card when there is no handle, when connect returns a
		// negative value, or when SELECT fails. After a successful connect, each of these paths
		// disconnects.
		if (m_oSmartcard == null) {
			LOG.error("-- returned : [false]");
			return false;
		}

		// 1. Smartcard 연결을 한다.
		nRet = m_oSmartcard.connect();

		if (nRet < 0) {
			LOG.error("-- returned : [false]");
			return false;
		}

		// 2. Applet에 대해서 SELECT을 수행한다.
		response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
		if (!m_oSmartcard.isResponseSuccess(response)) {
			m_oSmartcard.disconnect();
			LOG.error("-- returned : [false]");
			return false;
		}

		// 3. Smartcard와 연결을 종료한다.
		m_oSmartcard.disconnect();

		return true;
	}

	/**
	 * 검색 조건에 맞는 티켓을 가지고 온다. Record Index를 Key로 하는 MAP을 반환한다.
	 */
	private HashMap<Byte, MobileTouchTicket> getTickets(byte mode,
			byte partnerID, byte affiliateID, byte status) {

		LOG.info(">> processGetTicket()");
		LOG.info("++ p2 : [%s]", mode);
		LOG.info("++ partnerID : [%s]", partnerID);
		LOG.info("++ affiliateID : [%s]", affiliateID);
		LOG.info("++ status : [%s]", status);

		// 최종 반환될 Response를 담기위한 MAP
		HashMap<Byte, MobileTouchTicket> mapTickets = null;

		byte[] response = null;

		try {
			// A null m_oSmartcard throws NullPointerException here, which is caught, and the
			// method returns null; the finally guard skips disconnect.
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}

			// 티켓 조회
			// 1. Applet Select
			response = commands.selectApplet();

			// 2. 조건에 맞는 티켓의 Index를 검색한다.
			response = commands.searchRecord(commands.SFI_MODE, mode,
					partnerID, status, affiliateID);

			// The map exists only after select and search have succeeded. A null return therefore
			// means the session, select or search failed, while a non-null map may hold only part
			// of the records if a later read fails.
			mapTickets = new HashMap<Byte, MobileTouchTicket>();

			// ###################################################################
			// ## 티켓의 전체 Index와 Ticket 정보를 가져온다.
			// ###################################################################
			byte[] baIndexOfTicket = new byte[response.length - 2];
			// The trailing two-byte ISO 7816 status word is removed and each remaining byte is a
			// record index: a response {0x01, 0x03, 0x90, 0x00} gives indices {0x01, 0x03}. A
			// response shorter than two bytes makes the array size negative and is caught as a
			// failure.
			System.arraycopy(response, 0, baIndexOfTicket, 0,
					response.length - 2);

			// Only mode 0x00 skips index bytes equal to 0xFF; the other modes read every index
			// byte.
			for (byte byTicketIdx : baIndexOfTicket) {
				if (mode == 0x00) {
					if (byTicketIdx == (byte) 0xFF)
						continue;

					response = commands
							.readRecord(commands.SFI_DATA, byTicketIdx);
				} else {
					response = commands
							.readRecord(commands.SFI_DATA, byTicketIdx);
				}

				// ## Data Response
				byte[] baTicketData = new byte[response.length - 2];
				System.arraycopy(response, 0, baTicketData, 0,
						response.length - 2);

				// A record whose first data byte is 0xFF is skipped, as is one the parser returns
				// as null. A repeated index replaces the earlier entry under the same key.
				if (baTicketData[0] != (byte) 0xFF) {
					MobileTouchTicket ticket = MobileTouchTicket
							.getParsingTicketObject(baTicketData);
					if (ticket != null) {
						mapTickets.put(byTicketIdx, ticket);
					}
				}
			}

		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The session is closed after success or failure whenever a card handle exists.
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return mapTickets;
	}

	/**
	 * Ticket 컴포넌트 클래스에서 Smartcard에 전달할 APDU Command 클래스
	 */
	private class ApduCommands {

		/**
		 * readRecord and updateRecord accept only SFI_INDEX, SFI_INFO and SFI_DATA and throw for
		 * any other value; getTickets searches SFI_MODE and reads SFI_DATA.
		 */
		public static final byte SFI_INDEX = 0x0C;
		public static final byte SFI_INFO = 0x14;
		public static final byte SFI_DATA = 0x2C;
		public static final byte SFI_MODE = 0x05;

		/**
		 * 1.1 Applet Select: Smartcard 내 모바일티켓 Applet을 선택한다.
		 */
		public byte[] selectApplet() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			byte[] response = null;

			// Uses the same AID as isAppletExist. A non-success status throws, which stops
			// getTickets before any search.
			response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);

			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response));

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[select] failed");
			}

			return response;
		}

		/**
		 * 1.2. Search Record: 특정 SFI에 대한 Record Search를 진행한다. mode에 따라 Partner ID,
		 * Affiliate ID, Status를 검색 조건으로 사용한다.
		 */
		public byte[] searchRecord(byte bySearchSfi, byte mode,
				byte partnerID, byte status, byte affiliateID) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;
			byte[] response = null;

			// Each command is two fixed bytes, the SFI, the mode, then for modes 0x01 to 0x05 a
			// count byte followed by that many criteria bytes: one for 0x01 and 0x02, two for 0x03
			// and 0x04, three for 0x05. For example, mode 0x03 with partner 0x12 and status 0x00
			// on SFI_MODE builds {A0 A2 05 03 02 12 00}.
			switch (mode) {
			case 0x00:
				cmdRecord = new byte[4];
				cmdRecord[0] = (byte) 0xA0;
				cmdRecord[1] = (byte) 0xA2;
				cmdRecord[2] = bySearchSfi;
				cmdRecord[3] = (byte) 0x00;
				break;
			case 0x01:
				cmdRecord = new byte[6];
				cmdRecord[0] = (byte) 0xA0;
				cmdRecord[1] = (byte) 0xA2;
				cmdRecord[2] = bySearchSfi;
				cmdRecord[3] = (byte) 0x01;
				cmdRecord[4] = (byte) 0x01;
				cmdRecord[5] = partnerID;
				break;
			case 0x02:
				cmdRecord = new byte[6];
				cmdRecord[0] = (byte) 0xA0;
				cmdRecord[1] = (byte) 0xA2;
				cmdRecord[2] = bySearchSfi;
				cmdRecord[3] = (byte) 0x02;
				cmdRecord[4] = (byte) 0x01;
				cmdRecord[5] = status;
				break;
			case 0x03:
				cmdRecord = new byte[7];
				cmdRecord[0] = (byte) 0xA0;
				cmdRecord[1] = (byte) 0xA2;
				cmdRecord[2] = bySearchSfi;
				cmdRecord[3] = (byte) 0x03;
				cmdRecord[4] = (byte) 0x02;
				cmdRecord[5] = partnerID;
				cmdRecord[6] = status;
				break;
			case 0x04:
				cmdRecord = new byte[7];
				cmdRecord[0] = (byte) 0xA0;
				cmdRecord[1] = (byte) 0xA2;
				cmdRecord[2] = bySearchSfi;
				cmdRecord[3] = (byte) 0x04;
				cmdRecord[4] = (byte) 0x02;
				cmdRecord[5] = partnerID;
				cmdRecord[6] = affiliateID;
				break;
			case 0x05:
				cmdRecord = new byte[8];
				cmdRecord[0] = (byte) 0xA0;
				cmdRecord[1] = (byte) 0xA2;
				cmdRecord[2] = bySearchSfi;
				cmdRecord[3] = (byte) 0x05;
				cmdRecord[4] = (byte) 0x03;
				cmdRecord[5] = partnerID;
				cmdRecord[6] = affiliateID;
				cmdRecord[7] = status;
				break;

			default:
				break;
			}

			// The response is returned with its status word still attached; getTickets strips the
			// last two bytes.
			response = m_oSmartcard.transmit(cmdRecord);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[searchRecord] failed");
			}

			return response;
		}

		/**
		 * 1.3. Read Record: 특정 SFI의 Record Index에 대한 정보를 Read 처리한다.
		 */
		public byte[] readRecord(byte byReadSfi, byte byRecordNo)
				throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;
			byte[] response = null;

			// Follows the ISO 7816 READ RECORD layout: class 0x00, INS 0xB2, P1 the record number,
			// P2 the SFI byte as given, and a final expected-length byte chosen per SFI. Any other
			// SFI throws before anything is sent to the card.
			cmdRecord = new byte[5];
			cmdRecord[0] = (byte) 0x00;
			cmdRecord[1] = (byte) 0xB2;
			cmdRecord[2] = byRecordNo;
			cmdRecord[3] = byReadSfi;
			if (byReadSfi == SFI_INDEX) {
				cmdRecord[4] = (byte) 0x2C;
			} else if (byReadSfi == SFI_INFO) {
				cmdRecord[4] = (byte) 0x45;
			} else if (byReadSfi == SFI_DATA) {
				cmdRecord[4] = (byte) 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			response = m_oSmartcard.transmit(cmdRecord);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

		/**
		 * 1.4. Update Record: 특정 SFI의 Record Index를 주어진 Data로 Update 처리한다.
		 * 
		 * @throws Exception
		 */
		public byte[] updateRecord(byte byUpdateSfi, byte byRecordNo,
				byte[] baTicketData) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;
			byte[] response = null;

			// The buffer is always 74 bytes: a five-byte header with INS 0xDC, then the data
			// copied from offset 5. Data longer than 69 bytes makes System.arraycopy throw
			// IndexOutOfBoundsException, and shorter data leaves trailing zero bytes in the
			// command.
			cmdRecord = new byte[74];
			cmdRecord[0] = (byte) 0x00;
			cmdRecord[1] = (byte) 0xDC;
			cmdRecord[2] = byRecordNo;
			cmdRecord[3] = byUpdateSfi;
			if (byUpdateSfi == SFI_INDEX) {
				cmdRecord[4] = (byte) 0x2C;
			} else if (byUpdateSfi == SFI_INFO) {
				cmdRecord[4] = (byte) 0x45;
			} else if (byUpdateSfi == SFI_DATA) {
				cmdRecord[4] = (byte) 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			System.arraycopy(baTicketData, 0, cmdRecord, 5,
					baTicketData.length);

			response = m_oSmartcard.transmit(cmdRecord);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}
			return response;
		}

		/**
		 * 1.5. Verify PIN (Admin): Admin PIN을 검증한다.
		 */
		public byte[] verifyAdminPin() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Verify PIN (Admin) ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;
			byte[] response = null;

			// Builds an ISO 7816 VERIFY command: INS 0x20, P1 0x00, P2 0x0A and a length byte of
			// 0x08, followed by eight PIN bytes at offsets 5 to 12.
			cmdRecord = new byte[13];
			cmdRecord[0] = (byte) 0x00;
			cmdRecord[1] = (byte) 0x20;
			cmdRecord[2] = (byte) 0x00;
			cmdRecord[3] = (byte) 0x0A;
			cmdRecord[4] = (byte) 0x08;
			// Admin PIN (8 bytes, placeholder)
			cmdRecord[5] = (byte) 'X';
			cmdRecord[6] = (byte) 'X';
			cmdRecord[7] = (byte) 'X';
			cmdRecord[8] = (byte) 'X';
			cmdRecord[9] = (byte) 'X';
			cmdRecord[10] = (byte) 'X';
			cmdRecord[11] = (byte) 'X';
			cmdRecord[12] = (byte) 'X';

			response = m_oSmartcard.transmit(cmdRecord);

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

	} // ENd inner class ApduCommands
}
