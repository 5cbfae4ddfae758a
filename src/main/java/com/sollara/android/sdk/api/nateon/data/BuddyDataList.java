/*
 * Reads a paged list reply: total_count, start_index and buddy_count default to 0 when the data
 * set is null, and each child of the buddies node is wrapped on request as a BuddyData.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class BuddyDataList extends ResponseHeaderData {

	public BuddyDataList(OpenSDKDataSet oDataSet) {
		super(oDataSet);
	}

	public int getTotal_count() {
		return mDataSet != null ? mDataSet.getInt("total_count", 0)
				: 0;
	}

	public int getStart_index() {
		return mDataSet != null ? mDataSet.getInt("start_index", 0) : 0;
	}

	public int getBuddy_count() {
		return mDataSet != null ? mDataSet.getInt("buddy_count", 0) : 0;
	}

	public int getBuddyDataListSize() {
		return mDataSet != null ? mDataSet.get("buddies").getChildCount() : 0;
	}

	/**
	 * A new BuddyData is built on each call, and an index at or past the buddies child count gives
	 * null; with 3 children, index 3 returns null.
	 */
	public BuddyData getBuddyData(int nIndex) {
		return mDataSet != null ? (nIndex < mDataSet.get("buddies")
				.getChildCount()) ? new BuddyData(mDataSet.get("buddies")
				.getChild(nIndex)) : null : null;
	}
}
