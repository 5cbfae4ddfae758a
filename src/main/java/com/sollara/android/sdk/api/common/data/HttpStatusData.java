package com.sollara.android.sdk.api.common.data;

/**
 * HTTP 요청 실패시 에러 메시지
 */
public class HttpStatusData {
	/**
	 * Stays 0 until set. Request methods fill it from the response, and the error message only for
	 * non-200 codes.
	 */
	private int mHttpStatusCode = 0; // http 응답 코드
	private String mErrorMessage = null; // 에러 메시지
	
	public void setHttpStatusCode(int nHttpStatusCode){
		mHttpStatusCode = nHttpStatusCode;
	}
	
	public int getHttpStatusCode(){
		return mHttpStatusCode;
	}
	
	public void setErrorMessage(String sErrMessage){
		mErrorMessage = sErrMessage;
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}
}
