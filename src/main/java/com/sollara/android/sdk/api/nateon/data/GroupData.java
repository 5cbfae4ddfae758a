/*
 * Reads the gid and gname strings from one group node; both return null when the wrapped node is
 * null.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class GroupData {
	private OpenSDKDataSet mDataSet = null;

	public GroupData(OpenSDKDataSet oDataSet) {
		mDataSet = oDataSet;
	}

	public String getGid() {
		return mDataSet != null ? mDataSet.getString("gid") : null;
	}

	public String getGname() {
		return mDataSet != null ? mDataSet.getString("gname") : null;
	}
}
