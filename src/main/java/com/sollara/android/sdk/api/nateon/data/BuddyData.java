/*
 * Wraps one parsed data-set node and reads its name, id and buddy_flag string fields, returning
 * null for each when built with a null node.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class BuddyData {
	protected OpenSDKDataSet mDataSet = null;

	public BuddyData(OpenSDKDataSet oDataSet) {
		mDataSet = oDataSet;
	}

	public String getName() {
		return mDataSet != null ? mDataSet.getString("name") : null;
	}

	public String getId() {
		return mDataSet != null ? mDataSet.getString("id") : null;
	}

	public String getFlag() {
		return mDataSet != null ? mDataSet.getString("buddy_flag")
				: null;
	}

}
