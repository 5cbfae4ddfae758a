/*
 * Extends BuddyData with more fields read from the same node: nickname and online_status strings,
 * birthday and birthday_type ints that fall back to 0, and the groups child list.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class BuddyProfile extends BuddyData {

	public BuddyProfile(OpenSDKDataSet oDataSet) {
		super(oDataSet);
	}

	public String getNickname() {
		return mDataSet != null ? mDataSet.getString("nickname")
				: null;
	}

	public String getOnline_status() {
		return mDataSet != null ? mDataSet.getString("online_status")
				: null;
	}

	public int getBirthday() {
		return mDataSet != null ? mDataSet.getInt("birthday", 0) : 0;
	}

	public int getBirtyday_type() {
		return mDataSet != null ? mDataSet.getInt("birthday_type", 0)
				: 0;
	}

	public int getGroupDataCount() {
		return mDataSet != null ? mDataSet.get("groups").getChildCount() : 0;
	}

	/**
	 * Builds a new GroupData for the child at nIndex on each call; nIndex equal to or above the
	 * groups child count returns null.
	 */
	public GroupData getGroupData(int nIndex) {
		return mDataSet != null ? (nIndex < mDataSet.get("groups")
				.getChildCount()) ? new GroupData(mDataSet.get("groups")
				.getChild(nIndex)) : null : null;
	}
}
