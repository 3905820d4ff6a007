/*
 * Reads membership, coupon and ticket records from a mobile-touch applet on a smart card and
 * returns them as parsed lists. Each public getter first requires a non-empty nop key, then runs
 * checkReady, which binds the smart card handle from the global repository and checks that the
 * component is connected and permitted. It then refuses to proceed while the worker pool is busy.
 * The private readers open a card connection, select the applet, send search and read-record
 * commands built by CardCommands, and disconnect in a finally block. CardCommands sends through
 * the outer m_oSmartcard, so checkReady must set that handle before any command goes out.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.ArrayList;
import java.util.List;

import kr.co.skplanet.utils.LOG;
import kr.co.skplanet.utils.Util;

/**
 * Shared component whose nop key, repository and smart card handle are inherited fields reused
 * across every call.
 */
public class MobileTouch extends AbstractSEM implements AppletFeatures {

	/**
	 * Passed to the superclass constructor as this component's ID, which checkReady later submits
	 * to the permission check.
	 */
	public static final String	COMPONENT_ID	= "STD_MBT";

	/**
	 * Created on the first getInstance call; the context given on later calls is logged but
	 * otherwise ignored.
	 */
	private static MobileTouch	instance		= null;

	/**
	 * Created once per instance; it keeps no card state of its own and always uses the outer
	 * class's current smart card handle.
	 */
	private CardCommands		commands		= null;

	/**
	 * 생성자.
	 * <p>
	 * 외부에서는 getInstance()를 사용.
	 * <p>
	 * 
	 * @param context
	 *            context
	 * @param compID
	 *            Component ID
	 */
	private MobileTouch(Context context, String compID) {
		super(context, compID);

		LOG.info(">> MobileTouch()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);

		commands = new CardCommands();
	}

	/**
	 * Returns the single instance, building it with COMPONENT_ID only when none exists yet.
	 */
	public static MobileTouch getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		if (instance == null) {
			instance = new MobileTouch(context, COMPONENT_ID);
		}
		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");

		super.finalize();
	}

	/**
	 * SEM에 저장된 모든 멤버십 가져오기.
	 * <p>
	 * 
	 * @return List<MobileTouchMembership>
	 */
	public List<MobileTouchMembership> getMembershipByAll() {
		// Returns null if any precondition throws, and otherwise a list that may be empty. A
		// failed read of one record only drops that record, because readMembership catches its own
		// errors.
		LOG.info(">> getMembershipByAll()");
		List<MobileTouchMembership> listMembership = null;
		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkReady();

			// Rejects the call while background work is using the card, so the two do not
			// interleave commands on it.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			listMembership = new ArrayList<MobileTouchMembership>();
			MobileTouchMembership membership;
			// Record numbers run from 1 to 31 inclusive. Each readMembership call opens and closes
			// its own connection, so this loop makes 31 separate connect, select and read cycles.
			for (int i = 0; i < 31; i++) {
				membership = readMembership((byte) (i + 1));
				// An affiliate ID of -1 marks an unused slot, so only filled records reach the
				// list.
				if (membership != null && membership.getAffiliateID() != -1) {
					listMembership.add(membership);
					membership.dumpToLogcat();
				}
			}
		} catch (Exception ex) {
			LOG.error(ex);
		}

		return listMembership;
	}

	/**
	 * SEM에 저장된 쿠폰 중 상태코드가 0인 쿠폰 가져오기.
	 * <p>
	 * 
	 * @return List<MobileTouchCoupon>
	 */
	public List<MobileTouchCoupon> getCouponByAll() {
		LOG.info(">> getCouponByAll()");
		List<MobileTouchCoupon> listCoupon = null;
		// Mode 2 searches by status code alone. The two 0xFF IDs are placed in the object but are
		// not used by the mode-2 command that searchRecord builds.
		byte searchMode = (byte) 0x02; // 2: 상태코드 검색
		byte partnerID = (byte) 0xFF; // 0~255
		byte affiliateID = (byte) 0xFF; // 0~255
		byte status = 0x00;

		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkReady();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			listCoupon = readCoupons(searchMode, partnerID, affiliateID, status);
			if (listCoupon != null && listCoupon.size() > 0) {
				for (MobileTouchCoupon coupon : listCoupon) {
					coupon.dumpToLogcat();
				}
			}
		} catch (Exception ex) {
			LOG.error(ex);
			// Any failure, including one raised inside readCoupons, is reported to the caller as
			// null rather than an empty list.
			listCoupon = null;
		}

		return listCoupon;
	}

	/**
	 * SEM에 저장된 이용권 중 상태코드가 0인 이용권 가져오기.
	 * <p>
	 * 
	 * @return List<MobileTouchTicket>
	 */
	public List<MobileTouchTicket> getTicketByAll() {
		LOG.info(">> getTicketByAll()");
		List<MobileTouchTicket> listTicket = null;
		byte searchMode = (byte) 0x02; // 2: 상태코드 검색
		byte partnerID = (byte) 0xFF; // 0~255
		byte affiliateID = (byte) 0xFF; // 0~255
		byte status = 0x00;

		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}

			checkReady();

			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// readTickets returns whatever list it built before an exception, so a ticket failure
			// can still produce a non-null result here.
			listTicket = readTickets(searchMode, partnerID, affiliateID, status);
			if (listTicket != null && listTicket.size() > 0) {
				for (MobileTouchTicket ticket : listTicket) {
					ticket.dumpToLogcat();
				}
			}
		} catch (Exception ex) {
			LOG.error(ex);
			listTicket = null;
		}
		return listTicket;
	}

	/**
	 * SEM 사용을 위한 사전 체크.
	 * <p>
	 * 
	 * @throws Exception
	 *             상태 불건전시에 발생
	 */
	private void checkReady() throws Exception {
		// Order matters: the repository must exist before the smart card can be fetched from it,
		// and the handle is refreshed on every call so the readers and CardCommands use the
		// current card. Anything the permission check throws propagates to the caller.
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

		// 신뢰할 수  있는 컴포넌트인지 확인.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * SEM에 저장된 멤버십 정보 가져오기.
	 * <p>
	 * 
	 * @param recordNo
	 *            레코드 번호(1~31)
	 * @return MobileTouchMembership
	 */
	private MobileTouchMembership readMembership(int recordNo) {
		// Returns null when the connection, applet select, read or parse fails, and disconnects in
		// every case. The int is cast to a byte for the command, so only values up to 255 reach
		// the card unchanged.
		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", recordNo);
		MobileTouchMembership membership = null;
		byte[] data = null;

		try {
			if (recordNo < 0) {
				throw new Exception("##### invalid recordNo #####");
			}
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}

			// Select applet - 모바일터치 애플릿 선택
			data = commands.selectApplet();

			// For record 3 this sends 00 B2 03 0C 2C, asking for 0x2C (44) bytes from the
			// membership file.
			data = commands.readRecord(CardCommands.MEMBERSHIP_SFI, (byte) recordNo);

			// 멤버십 정보 추출
			membership = MobileTouchMembership.getParsingMembershipObject(data);
		} catch (Exception ex) {
			LOG.error(ex);
			membership = null;
		} finally {
			// Runs even after a failed connect, so disconnect is called on every path where the
			// handle exists.
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return membership;
	}

	/**
	 * SEM에 저장된 쿠폰 정보 가져오기.
	 * <p>
	 * 
	 * @param searchMode
	 *            쿠폰 검색 방식
	 * @param partnerID
	 *            파트너 코드
	 * @param affiliateID
	 *            제휴사 코드
	 * @param status
	 *            쿠폰 상태코드
	 * @return List<MobileTouchCoupon>
	 */
	private List<MobileTouchCoupon> readCoupons(byte searchMode, byte partnerID, byte affiliateID, byte status) {
		// Searches the coupon index file for matching record numbers, then reads each one from the
		// coupon data file within a single connection. In this method a connect result of zero or
		// below counts as failure.
		LOG.info(">> processGetCoupon()");
		List<MobileTouchCoupon> listCoupon = null;
		byte[] data = null;

		try {
			// connect
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}

			// Select applet - 모바일터치 애플릿 선택
			data = commands.selectApplet();

			// Caller's argument order is partner, affiliate, status, while searchRecord takes
			// partner, status, affiliate; the values are reordered here to match.
			data = commands.searchRecord(CardCommands.COUPON_SEARCH_SFI, searchMode, partnerID, status, affiliateID);
			listCoupon = new ArrayList<MobileTouchCoupon>();

			// The response ends with a two-byte status word; every byte before it is one record
			// index. For a response of 01 03 90 00, records 1 and 3 are read.
			byte[] couponIndex = new byte[data.length - 2];
			System.arraycopy(data, 0, couponIndex, 0, data.length - 2);

			for (byte index : couponIndex) {
				// Only in mode 0, where the card returns the whole index table, is 0xFF (-1)
				// treated as an empty entry and skipped. Both branches otherwise issue the same
				// read.
				if (searchMode == 0) {
					if (index == -1) {
						continue;
					}

					data = commands.readRecord(CardCommands.COUPON_SFI, index);
				} else {
					data = commands.readRecord(CardCommands.COUPON_SFI, index);
				}

				byte[] couponData = new byte[data.length - 2];
				System.arraycopy(data, 0, couponData, 0, data.length - 2);

				// A coupon whose first data byte is 0xFF is treated as empty and is not parsed.
				if (couponData[0] == (byte) 0xFF) {
					continue;
				}

				// 쿠폰 정보 추출
				MobileTouchCoupon coupon = MobileTouchCoupon.getParsingCouponObject(couponData);

				// A parse that yields null is dropped silently instead of failing the whole
				// search.
				if (coupon != null) {
					listCoupon.add(coupon);
				}
			}
		} catch (Exception ex) {
			LOG.error(ex);
			// Clearing the list means a failure on any single coupon discards the coupons already
			// collected.
			listCoupon = null;
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return listCoupon;
	}

	/**
	 * SEM에 저장된 이용권 정보 가져오기.
	 * <p>
	 * 
	 * @param searchMode
	 *            검색 모드
	 * @param partnerID
	 *            파트너 코드
	 * @param affiliateID
	 *            제휴사 코드
	 * @param status
	 *            이용권 상태 값
	 * @return List<MobileTouchTicket>
	 */
	private List<MobileTouchTicket> readTickets(byte searchMode, byte partnerID, byte affiliateID, byte status) {
		// Follows the same search-then-read sequence as readCoupons over the ticket files. A
		// connect result of zero passes here, and the list is not cleared when an exception
		// occurs.
		LOG.info(">> processGetTicket()");
		LOG.info("++ p2 : [%s]", searchMode);
		LOG.info("++ partnerID : [%s]", partnerID);
		LOG.info("++ affiliateID : [%s]", affiliateID);
		LOG.info("++ status : [%s]", status);
		List<MobileTouchTicket> listTicket = null;

		byte[] data = null;

		try {
			// 커넥트
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}

			// Select applet - 모바일터치 애플릿 선택
			data = commands.selectApplet();

			data = commands.searchRecord(CardCommands.TICKET_SEARCH_SFI, searchMode, partnerID, status, affiliateID);
			listTicket = new ArrayList<MobileTouchTicket>();

			// As with coupons, the trailing two status bytes are removed and each remaining byte
			// is a ticket record number.
			byte[] ticketIndex = new byte[data.length - 2];
			System.arraycopy(data, 0, ticketIndex, 0, data.length - 2);

			for (byte index : ticketIndex) {

				if (searchMode == 0) {
					if (index == -1) {
						continue;
					}

					data = commands.readRecord(CardCommands.TICKET_SFI, index);
				} else {
					data = commands.readRecord(CardCommands.TICKET_SFI, index);
				}

				byte[] ticketData = new byte[data.length - 2];
				System.arraycopy(data, 0, ticketData, 0, data.length - 2);

				// A ticket whose first byte is 0xFF is an empty slot and is skipped.
				if (ticketData[0] == (byte) 0xFF) {
					continue;
				}

				// 이용권 정보 파싱
				MobileTouchTicket ticket = MobileTouchTicket.getParsingTicketObject(ticketData);

				if (ticket != null) {
					listTicket.add(ticket);
				}
			}
		} catch (Exception ex) {
			LOG.error(ex);
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return listTicket;
	}

	/**
	 * 
	 * <pre>
	 * 명령어 정보 set
	 * Select, Search, Read, Update
	 * 
	 * </pre>
	 */
	private class CardCommands {
		/** 멤버십 SFI */
		public static final byte	MEMBERSHIP_SFI		= 0x0C;
		/** 쿠폰 SFI */
		public static final byte	COUPON_SFI			= 0x14;
		/** 쿠폰검색용 SFI */
		public static final byte	COUPON_SEARCH_SFI	= 0x02;
		/** 이용권 SFI */
		public static final byte	TICKET_SFI			= 0x2C;
		/** 이용권 검색용 SFI */
		public static final byte	TICKET_SEARCH_SFI	= 0x05;

		/**
		 * Selects the mobile-touch applet by its AID. Every reader calls this right after
		 * connecting, because the search and read commands that follow are addressed to that
		 * applet.
		 */
		public byte[] selectApplet() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			byte[] response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);

			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response));

			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[select] failed");
			}

			return response;
		}

		/**
		 * 레코드 검색 명령.
		 * <p>
		 * 
		 * @param searchSfi
		 *            : 검색 파일 코드
		 * @param searchMode
		 *            : 검색 방식
		 * @param partnerID
		 *            : 파트너 코드
		 * @param status
		 *            : 상태코드
		 * @param affiliateID
		 *            : 제휴사 코드
		 * @return byte[] : 전달받은 응답 데이터
		 * @throws Exception
		 */
		public byte[] searchRecord(byte searchSfi, byte searchMode, byte partnerID, byte status, byte affiliateID) throws Exception {
			// Builds the command as A0 A2, the search file, the mode, a count of parameter bytes,
			// then the parameters. For mode 2 on the coupon index with status 0 it sends A0 A2 02
			// 02 01 00. Modes 3 and 4 carry two parameter bytes and mode 5 carries three.
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;
			byte[] response = null;

			switch (searchMode) {
				case (byte) 0x00 : // 인덱스 가져오기
					cmdRecord = new byte[4];
					cmdRecord[0] = (byte) 0xA0;
					cmdRecord[1] = (byte) 0xA2;
					cmdRecord[2] = searchSfi;
					cmdRecord[3] = 0x00;
					break;

				case (byte) 0x01 : // 파트너코드 찾기
					cmdRecord = new byte[6];
					cmdRecord[0] = (byte) 0xA0;
					cmdRecord[1] = (byte) 0xA2;
					cmdRecord[2] = searchSfi;
					cmdRecord[3] = 0x01;
					cmdRecord[4] = 0x01;
					cmdRecord[5] = partnerID;
					break;

				case (byte) 0x02 : // 상태코드 찾기
					cmdRecord = new byte[6];
					cmdRecord[0] = (byte) 0xA0;
					cmdRecord[1] = (byte) 0xA2;
					cmdRecord[2] = searchSfi;
					cmdRecord[3] = 0x02;
					cmdRecord[4] = 0x01;
					cmdRecord[5] = status;
					break;

				case (byte) 0x03 : // 파트너코드, 상태코드 찾기
					cmdRecord = new byte[7];
					cmdRecord[0] = (byte) 0xA0;
					cmdRecord[1] = (byte) 0xA2;
					cmdRecord[2] = searchSfi;
					cmdRecord[3] = 0x03;
					cmdRecord[4] = 0x02;
					cmdRecord[5] = partnerID;
					cmdRecord[6] = status;
					break;

				case (byte) 0x04 : // 파트너코드, 제휴사 코드 찾기
					cmdRecord = new byte[7];
					cmdRecord[0] = (byte) 0xA0;
					cmdRecord[1] = (byte) 0xA2;
					cmdRecord[2] = searchSfi;
					cmdRecord[3] = 0x04;
					cmdRecord[4] = 0x02;
					cmdRecord[5] = partnerID;
					cmdRecord[6] = affiliateID;
					break;

				case (byte) 0x05 : // 파트너코드, 제휴사 코드, 상태코드 찾기
					cmdRecord = new byte[8];
					cmdRecord[0] = (byte) 0xA0;
					cmdRecord[1] = (byte) 0xA2;
					cmdRecord[2] = searchSfi;
					cmdRecord[3] = 0x05;
					cmdRecord[4] = 0x03;
					cmdRecord[5] = partnerID;
					cmdRecord[6] = affiliateID;
					cmdRecord[7] = status;
					break;

				default :
					break;
			}

			// 시작
			response = m_oSmartcard.transmit(cmdRecord);
			// A response that the card reports as unsuccessful is raised as an exception, which
			// the calling reader catches.
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[searchRecord] failed");
			}

			return response;
		}

		/**
		 * 레코드 읽기 명령.
		 * <p>
		 * 
		 * @param sfi
		 *            : 파일 코드
		 * @param recordNo
		 *            : 레코드 번호
		 * @return byte[] : 전달받은 응답 데이터
		 * @throws Exception
		 */
		public byte[] readRecord(byte sfi, byte recordNo) throws Exception {
			// Uses the ISO 7816-4 READ RECORD instruction (B2), with the record number in P1 and
			// the sfi byte passed unchanged as P2. The last byte is the expected length, which
			// depends on the file: 44 bytes for membership, 69 for coupons and 94 for tickets. Any
			// other sfi throws before anything is sent.
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			byte[] cmdReadRecord = null;
			byte[] response = null;

			cmdReadRecord = new byte[5];
			cmdReadRecord[0] = (byte) 0x00;
			cmdReadRecord[1] = (byte) 0xB2;
			cmdReadRecord[2] = recordNo;
			cmdReadRecord[3] = sfi;
			if (sfi == MEMBERSHIP_SFI) {
				cmdReadRecord[4] = (byte) 0x2C;
			} else if (sfi == COUPON_SFI) {
				cmdReadRecord[4] = (byte) 0x45;
			} else if (sfi == TICKET_SFI) {
				cmdReadRecord[4] = (byte) 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			// 시작
			response = m_oSmartcard.transmit(cmdReadRecord);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
		}

		/**
		 * Applet Record Update 명령
		 * <p>
		 * 
		 * @param sfi
		 *            : 파일 코드
		 * @param recordNo
		 *            : 레코드 번호
		 * @param data
		 *            : 기록할 데이터
		 * @return byte[] : 전달받은 응답 데이터
		 * @throws Exception
		 */
		public byte[] updateRecord(byte sfi, byte recordNo, byte[] data) throws Exception {
			// Uses the ISO 7816-4 UPDATE RECORD instruction (DC). The header layout matches
			// readRecord, and the fifth byte takes the same per-file length value.
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
			byte[] cmdUpdateRecord = null;
			byte[] response = null;

			// The buffer is 74 bytes: five header bytes followed by up to 69 bytes of record data.
			cmdUpdateRecord = new byte[74];
			cmdUpdateRecord[0] = (byte) 0x00;
			cmdUpdateRecord[1] = (byte) 0xDC;
			cmdUpdateRecord[2] = recordNo;
			cmdUpdateRecord[3] = sfi;
			if (sfi == MEMBERSHIP_SFI) {
				cmdUpdateRecord[4] = (byte) 0x2C;
			} else if (sfi == COUPON_SFI) {
				cmdUpdateRecord[4] = (byte) 0x45;
			} else if (sfi == TICKET_SFI) {
				cmdUpdateRecord[4] = (byte) 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}

			// Record data is written directly after the five-byte header, starting at offset 5.
			System.arraycopy(data, 0, cmdUpdateRecord, 5, data.length);

			// 시작
			response = m_oSmartcard.transmit(cmdUpdateRecord);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}

			return response;
		}
	}
}
