package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * 이 클래스는 기본적으로 싱글톤으로 생성되어야 한다.
 */
public class SEMResultData {
	
	// 요청된 API TYPE
	protected APITypeCode     api = null;

	// 리턴값
	protected APIResultCode   result_code = null;
	
	// 처리된 결과 값
	protected Object          data = null;

	
	
	/**
	 * @param type API TYPE
	 */
	public void setType( APITypeCode type ) {
		api = type;
	}
	
	/**
	 * API 타입을 얻는다.
	 * @return Requested API TYPE 
	 */
	public APITypeCode getType() {
		return api;
	}
	
	/**
	 * @param code 리턴 코드 
	 */
	public void setResultCode( APIResultCode code ) {
		result_code = code;
	}

	/**
	 * 리턴 코드 얻기
	 * @return 리턴 코드 
	 */
	public APIResultCode getResultCode() {
		return result_code;
	}
	
	
	/**
	 * @param data 처리된 결과 데이터
	 */
	public void setData( Object data ) {
		this.data = data;
	}
	
	/**
	 * 처리된 결과 데이터 
	 * @return 처리된 결과 데이터
	 */
	public Object getData() {
		return data;
	}
	
	
	
	/**
	 * Until set, a fresh instance reports NONE with ERROR_UNKNOWN and null data.
	 */
	private SEMResultData() {
		api = APITypeCode.NONE;
		result_code = APIResultCode.ERROR_UNKNOWN;
		data = null;
	}
	
	private SEMResultData( APITypeCode type, APIResultCode resultCode, Object data ) {
		api = type;
		result_code = resultCode;
		this.data = data;
	}
	
	private static SEMResultData instance = null;
	/**
	 * All callers share one lazily created object.
	 */
	public static SEMResultData getInstance() {
		if (instance == null) {
			instance = new SEMResultData();
		}
		return instance;
	}
	
	/**
	 * Every call overwrites type, code and data on the one shared instance, so a result obtained
	 * earlier changes too; copy the values out before the next call.
	 */
	public static SEMResultData getInstance( 
			APITypeCode type, APIResultCode resultCode, Object data ) {
		if (instance == null) {
			instance = new SEMResultData();
		}
		instance.setType(type);
		instance.setResultCode(resultCode);
		instance.setData(data);
		
		return instance;
	}
}
