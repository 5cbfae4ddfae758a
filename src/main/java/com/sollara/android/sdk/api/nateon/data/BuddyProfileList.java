/*
 * Exposes the children of a reply's buddies node as BuddyProfile objects, built anew on each get;
 * a null data set, or an index at or past the child count, yields null.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class BuddyProfileList extends ResponseHeaderData {

	public BuddyProfileList(OpenSDKDataSet oDataSet) {
		super(oDataSet);
	}

	public int getBuddyProfileDataSize() {
		return mDataSet != null ? mDataSet.get("buddies").getChildCount() : 0;
	}

	public BuddyProfile getBuddyProfileData(int nIndex) {
		return mDataSet != null ? (nIndex < mDataSet.get("buddies")
				.getChildCount()) ? new BuddyProfile(mDataSet.get("buddies")
				.getChild(nIndex)) : null : null;
	}

}
