/*
 * Base for reply wrappers: keeps the parsed data set in a protected field that subclasses read,
 * and adds rcode and rmsg getters to the HTTP status state inherited from HttpStatusData.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class ResponseHeaderData extends HttpStatusData {

	protected OpenSDKDataSet mDataSet = null;

	public ResponseHeaderData(OpenSDKDataSet oDataSet) {
		mDataSet = oDataSet;
	}

	public String getRcode() {
		return mDataSet != null ? mDataSet.getString("rcode") : null;
	}

	public String getRmsg() {
		return mDataSet != null ? mDataSet.getString("rmsg") : null;
	}
}
