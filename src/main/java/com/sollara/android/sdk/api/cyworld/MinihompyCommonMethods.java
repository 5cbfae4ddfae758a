package com.sollara.android.sdk.api.cyworld;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.cyworld.data.FolderItemList;
import com.sollara.android.sdk.api.cyworld.data.MenuOpenData;
import com.sollara.infra.auth.http.HttpParameter;

/**
 * The plain and Xml methods return only after the request completes, so they block the calling
 * thread. The listener variants start the request in the background, return at once, and report
 * false only for a null listener. Results reach the listener on the UI thread. A non-DataSet type
 * yields a ResultDataString.
 */
public interface MinihompyCommonMethods {

	//<---------------------------- 싸이 폴더 API --------------------------------->
	/**
	 * 싸이홈피 폴더 조회
	 * @param httpParams 요청 파라메터
	 * @return 폴더 정보
	 */
	public FolderItemList retrieveFolderList(HttpParameter[] httpParams);

	/**
	 * 싸이홈피 폴더 조회
	 * @param httpParams 요청 파라메터
	 * @return 폴더 정보(xml)
	 */
	public ResultDataString retrieveFolderListXml(HttpParameter[] httpParams);
	
	/**
	 * 싸이홈피 폴더 조회 리스너
	 * @param httpParams 요청 파라메터
	 * @param listener 결과값 처리 리스너
	 * @return 요청 시작 여부
	 */
	public boolean retrieveFolderListListener(HttpParameter[] httpParams, ResultDataType resultType, MinihompyCommon.OnMinihompyCommonResultEventListener listener);
	//<---------------------------- 싸이 폴더 API --------------------------------->
	
	
	//<---------------------------- 싸이 메뉴 API --------------------------------->
	/**
	 * 싸이홈피 메뉴 조회
	 * @param httpParams 요청 파라메터
	 * @return 메뉴 정보
	 */
	public MenuOpenData retrieveMenuOpen(HttpParameter[] httpParams);

	/**
	 * 싸이홈피 메뉴 조회
	 * @param httpParams 요청 파라메터
	 * @return 메뉴 정보(xml)
	 */
	public ResultDataString retrieveMenuOpenXml(HttpParameter[] httpParams);
	
	/**
	 * 싸이홈피 메뉴 조회 리스너
	 * @param httpParams 요청 파라메터
	 * @param listener 결과값 처리 리스너
	 * @return 요청 시작 여부
	 */
	public boolean retrieveMenuOpenListener(HttpParameter[] httpParams, ResultDataType resultType, MinihompyCommon.OnMinihompyCommonResultEventListener listener);
	//<---------------------------- 싸이 메뉴 API --------------------------------->
}
