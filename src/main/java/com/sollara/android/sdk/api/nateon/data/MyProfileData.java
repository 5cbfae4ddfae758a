/*
 * Reads a single profile from a reply data set, next to the rcode and rmsg header fields inherited
 * from ResponseHeaderData. String getters return null and the int getters birthday, birthday_type
 * and sex return 0 when the data set is null; for the ints, 0 is also the default passed to getInt
 * with the key.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class MyProfileData extends ResponseHeaderData {

	public MyProfileData(OpenSDKDataSet oDataSet) {
		super(oDataSet);
	}

	public String getName() {
		return mDataSet != null ? mDataSet.getString("name") : null;
	}

	public String getId() {
		return mDataSet != null ? mDataSet.getString("id") : null;
	}

	public String getLogin_type() {
		return mDataSet != null ? mDataSet.getString("login_type") : null;
	}
	
	public String getIntroduce() {
		return mDataSet != null ? mDataSet.getString("introduce") : null;
	}

	public String getNickname() {
		return mDataSet != null ? mDataSet.getString("nickname") : null;
	}

	public int getBirthday() {
		return mDataSet != null ? mDataSet.getInt("birthday", 0) : 0;
	}

	public int getBirthday_type() {
		return mDataSet != null ? mDataSet.getInt("birthday_type", 0)
				: 0;
	}
	
	public String getImage_url() {
		return mDataSet != null ? mDataSet.getString("image_url") : null;
	}
	
	public int getSex() {
		return mDataSet != null ? mDataSet.getInt("sex", 0) : 0;
	}
}
