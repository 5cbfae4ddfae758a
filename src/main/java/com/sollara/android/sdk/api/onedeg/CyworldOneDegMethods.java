/*
 * Declares three request operations, each in three forms: a synchronous call returning a parsed
 * wrapper, a synchronous call returning the raw XML body, and a Listener form that starts the
 * request in the background.
 */
package com.sollara.android.sdk.api.onedeg;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.onedeg.data.CyProfileDataList;
import com.sollara.android.sdk.api.onedeg.data.OneDegDataList;
import com.sollara.android.sdk.api.onedeg.data.OneDegIdDataList;
import com.sollara.infra.auth.http.HttpParameter;

public interface CyworldOneDegMethods {
	public OneDegIdDataList retrieveOneDegListIds();
	public ResultDataString retrieveOneDegListIdsXml();
	/**
	 * Returns whether a background request was started; the implementation returns false only when
	 * listener is null.
	 */
	public boolean retrieveOneDegListIdsListener(ResultDataType resultType, CyworldOneDeg.OnCyworldOneDegResultEventListener listener);
	
	public OneDegDataList retrieveOneDegList();
	public ResultDataString retrieveOneDegListXml();
	public boolean retrieveOneDegListListener(ResultDataType resultType, CyworldOneDeg.OnCyworldOneDegResultEventListener listener);
	
	/**
	 * params goes out with the profile request; the other two requests take none.
	 */
	public CyProfileDataList retrieveMemberProfile(HttpParameter params[]);
	public ResultDataString retrieveMemberProfileXml(HttpParameter params[]);
	/**
	 * In the implementation, null params reuses the array from the previous request on the same
	 * instance.
	 */
	public boolean retrieveMemberProfileListener(HttpParameter params[], ResultDataType resultType, CyworldOneDeg.OnCyworldOneDegResultEventListener listener);
}
