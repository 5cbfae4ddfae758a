/*
 * Declares home-info retrieval in three forms: a raw-string result, a parsed CLogMemberInfoData
 * result, and an asynchronous form that returns a boolean and reports to a CLogCommon listener.
 */
package com.sollara.android.sdk.api.clog;

import com.sollara.android.sdk.api.clog.data.CLogMemberInfoData;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.infra.auth.http.HttpParameter;

public interface CLogCommonMethods {
	public ResultDataString getHomeInfoStr(HttpParameter[] params);
	public CLogMemberInfoData getHomeInfo(HttpParameter[] params);
	public boolean getHomeInfoListener(HttpParameter[] params, ResultDataType dataType, CLogCommon.OnCLogCommonResultEventListener listener);

	
}
