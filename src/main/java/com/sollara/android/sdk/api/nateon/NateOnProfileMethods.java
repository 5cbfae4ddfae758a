/*
 * Declares the profile operations that NateOnProfile implements: reading the caller's profile,
 * changing the nickname and changing the profile image. Each comes as a parsed-data call, a
 * raw-text call returning ResultDataString, and a listener call that takes a ResultDataType.
 */
package com.sollara.android.sdk.api.nateon;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.nateon.data.MyProfileData;
import com.sollara.android.sdk.api.nateon.data.ResponseHeaderData;
import com.sollara.infra.auth.http.HttpParameter;

public interface NateOnProfileMethods {

	public MyProfileData getMyProfile();

	public ResultDataString getMyProfileXml();

	/**
	 * In NateOnProfile the boolean of these listener calls only tells whether the request was
	 * started, not whether it succeeded.
	 */
	public boolean getMyProfileListener(ResultDataType resultDataType,
			NateOnProfile.OnNateOnProfileEventListener listener);

	public ResponseHeaderData setModifyNickName(HttpParameter[] parameters);

	public ResultDataString setModifyNickNameXml(HttpParameter[] parameters);

	public boolean setModifyNickNameListener(HttpParameter[] parameters,
			ResultDataType resultDataType, NateOnProfile.OnNateOnProfileEventListener listener);

	public ResponseHeaderData setModifyProfileImage(HttpParameter[] parameters);

	public ResultDataString setModifyProfileImageXml(HttpParameter[] parameters);

	public boolean setModifyProfileImageListener(HttpParameter[] parameters,
			ResultDataType resultDataType, NateOnProfile.OnNateOnProfileEventListener listener);
}
