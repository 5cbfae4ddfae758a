package com.sollara.android.sdk.api.nateon;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.nateon.data.BuddyDataList;
import com.sollara.android.sdk.api.nateon.data.BuddyProfileList;
import com.sollara.android.sdk.api.nateon.data.ResponseHeaderData;
import com.sollara.infra.auth.http.HttpParameter;

/**
 * NateOnBuddy's Interface Definition
 * @description
 * 				친구관리 부분에 관한 하위 메소드 interface 선언
 */
public interface NateOnBuddyMethods {

	/**
	 * getBuddyList
	 * @param HttpParameter parameter
	 * @return BuddyDataList object
	 */
	BuddyDataList getBuddyList(HttpParameter[] params);
	
	/**
	 * getBuddyListXml
	 * @param HttpParameter parameter
	 * @return Xml object
	 */
	ResultDataString getBuddyListXml(HttpParameter[] params);
	
	/**
	 * getBuddyListListener
	 * @param HttpParameter parameter
	 * @return boolean result
	 */
	boolean getBuddyListListener(HttpParameter[] params, ResultDataType resultType, NateOnBuddy.OnNateOnBuddyEventListener l);
	
	/**
	 * getBuddyProfiles
	 * @param HttpParameter parameter
	 * @return BuddyProfileList object
	 */
	BuddyProfileList getBuddyProfiles(HttpParameter[] params);
	
	/**
	 * getBuddyProfilesXml
	 * @param HttpParameter parameter
	 * @return Xml object
	 */
	ResultDataString getBuddyProfilesXml(HttpParameter[] params);
	
	/**
	 * getBuddyProfilesListener
	 * @param HttpParameter parameter
	 * @return boolean result
	 */
	boolean getBuddyProfilesListener(HttpParameter[] params, ResultDataType resultType, NateOnBuddy.OnNateOnBuddyEventListener l);
	
	/**
	 * addBuddy
	 * @param HttpParameter parameter
	 * @return ResponseHeaderData object
	 */
	ResponseHeaderData addBuddy(HttpParameter[] params);
	
	/**
	 * addBuddyXml
	 * @param HttpParameter parameter
	 * @return Xml object
	 */
	ResultDataString addBuddyXml(HttpParameter[] params);
	
	/**
	 * addBuddyListener
	 * @param HttpParameter parameter
	 * @return boolean result
	 */
	boolean addBuddyListener(HttpParameter[] params, ResultDataType resultType, NateOnBuddy.OnNateOnBuddyEventListener l);
}
