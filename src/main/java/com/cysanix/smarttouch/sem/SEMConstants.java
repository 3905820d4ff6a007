package com.cysanix.smarttouch.sem;

/**
 * State codes passed to NOPObserver.update. Every failure code is negative and the other states
 * are zero or positive, so a state below zero marks any error. A new error code must stay negative
 * to keep that true.
 */
public interface SEMConstants {

	/**
	 * 없음
	 */
	static final int EVENT_STATE_NONE = 0;
	
	/**
	 * AppStore 와 연결되어 있는 상태
	 */
	static final int EVENT_STATE_CONNECTED = 50;
	
	/**
	 * AppStore 단말 연결 실패
	 * AppKey 가 다르거나 접근권한이 없어서 AppStore 에 연결을 할 수 없음을 의미함
	 */
	static final int EVENT_STATE_INVAILD_APPKEY_ERROR = -1;
	
	/**
	 * NOP 단말 연결 실패
	 * NOP 와 연결을 할 수 없거나 NOP 단말에 OP Streaming Service 가 설치되어 있지 않아 서버에 연결되지 않은 경우를 의미함.
	 */
	static final int EVENT_STATE_INVAILD_NOPKEY_ERROR = -2;
	
	/**
	 * 권한 획득 실패
	 * 플러그인에서 권한을 획득하지 못 한 경우를 의미함(AppStore 접근 권한, NOP 데이터 전송/전화 권한)
	 */
	static final int EVENT_STATE_GET_PERMISSION_ERROR = -10;
	
	/**
	 * 플러그인 권한 획득 실패(Native Plugin) 
	 * 신규 푸시 기능을 위한 Service,Data, Activity에 대한 권한을 얻지 못 한 경우를 의미함.
	 */
	static final int EVENT_STATE_COMPONENT_PERMISSION_ERROR = -20;
	
	/**
	 * SEIOAgent 바인드 실패
	 */
	static final int EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR = -30;

	/**
	 * SEIO 바인드 실패
	 */
	static final int EVENT_STATE_SEIO_BIND_FAIL_ERROR = -40;
	
	/**
	 * Unknown Error
	 */
	static final int EVENT_STATE_UNKNOWN_ERROR = -99;
}
