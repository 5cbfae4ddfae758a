/*
 * Holds Cyworld account state in a lazily created singleton: the OAuth access token, secret and
 * user key kept in shared preferences, plus an in-memory album folder number. The constructor
 * loads the consumer keys into the SDK Configuration and restores the saved values.
 * changeAuthToken, called after login and on logout, replaces the tokens, clears the user key and
 * folder cache, and pushes the tokens to the SDK through setAuthToken. The uploader reads the
 * folder and user key here and writes them back once found, and startLogin opens
 * CyWorldLoginActivity, which reports back through this singleton.
 */
package com.lge.media.lgpocketphoto.sns.cyworld;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.sns.SnsPhotoUploader;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.sollara.android.sdk.api.cyworld.MinihompyCommon;
import com.sollara.android.sdk.api.cyworld.MinihompyPhoto;
import com.sollara.android.sdk.api.cyworld.data.FolderItemList;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.conf.ConfigurationFactory;
import com.sollara.infra.auth.data.UserDataFactory;
import com.sollara.infra.auth.data.UserDataManager;
import com.sollara.infra.auth.xauth.AccessToken;

/*
 * 싸이월드 업로드 워커
 */
public class CyWorldWorker extends SnsWorker {
	/**
	 * Created on the first getInstance call with no locking.
	 */
	static CyWorldWorker mInstance = null;
	
	Configuration mConf = null;
	FolderItemList mFolderDataSet = null;
	/**
	 * -1 means no folder is chosen; the value is not persisted, so it resets with each new
	 * instance and on every token change.
	 */
	int mFolderNo = -1;
	SingatureResultListener mSingatureResultListener = null;
	
	String mUserKey;
	String mToken;
	String mSecret;
	
	CyWorldWorker() {
		String consumerKey =  AppUtil.getString(R.string.sns_cyworld_consumer_key);
		String consumerKeySecret = AppUtil.getString(R.string.sns_cyworld_consumer_key_secret);
		
		Configuration conf = ConfigurationFactory.getInstance();
		conf.setOAuthConsumerKey(consumerKey);
		conf.setOAuthConsumerSecret(consumerKeySecret);
		
		SharedPreferences myPreferences = AppUtil.getPreferences();
		mToken = myPreferences.getString("cyworld_token", null);
		mSecret = myPreferences.getString("cyworld_secret", null);
		mUserKey = myPreferences.getString("cyworld_userkey", null);
		
		mConf = conf;
		
		// Only a saved token is pushed to the SDK here; with none stored, setAuthToken is not
		// called at construction.
		if (mToken != null) {
			setAuthToken();
		}
	}
	
	public static CyWorldWorker getInstance() {
		if (mInstance == null) {
			mInstance = new CyWorldWorker();
		}
		
		return mInstance;
	}
	@Override
	public boolean isSignature() {
		boolean signedIn = false;
		
		if (mToken != null && mToken.length() != 0) {
			Context cont = AppUtil.getContext();
			
			if (UserDataManager.getInstance().isLogin(cont)) {
				signedIn = true;
			}
		}
		
		return signedIn;
	}
	
	@Override
	public SnsPhotoUploader createPhotoUploader() {
		return new CyWorldUploader(mActivity);
	}
	@Override
	public String getName() {
		return "cyworld";
	}
	
	@Override
	public void logOut() {
		// Logout is a token change to null, which also writes null to all three preference keys.
		changeAuthToken(null, null);
	}
	
	@Override
	public Bitmap getIconBitmap() {
		return null;
	}
	
	@Override
	public String getAccessToken() {
		return null;
	}
	
	@Override
	protected void init() {
	}
	
	public String getUserKey() {
		return mUserKey;
	}
	public void setUserKey(String sUserKey) {
		SharedPreferences myPreferences = AppUtil.getPreferences();
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString("cyworld_userkey", sUserKey);
		// commit writes synchronously, so the key is stored before the field is updated.
		editor.commit();
		mUserKey = sUserKey;
	}
	public void changeAuthToken(String strToken, String strSecret) {
		mToken = strToken;
		mSecret = strSecret;
		mUserKey = null;
		mFolderNo = -1;
		mFolderDataSet = null;
		
		SharedPreferences myPreferences = AppUtil.getPreferences();
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString("cyworld_token", mToken);
		editor.putString("cyworld_secret", mSecret);
		editor.putString("cyworld_userkey", null);
		editor.commit();
		
		// Runs even when the tokens are null, which saves a null-token AccessToken and sets null
		// access values on the Configuration.
		setAuthToken();
	}
	void setAuthToken() {
		Context cont = AppUtil.getContext();
		UserDataFactory userDataFactory = new UserDataFactory(cont);
		AccessToken accessToken = new AccessToken(mToken, mSecret);
		userDataFactory.saveAuthedData(accessToken);
		
		Configuration conf = ConfigurationFactory.getInstance();
		conf.setOAuthAccessToken(mToken);
		conf.setOAuthAccessTokenSecret(mSecret);
	}
	
	/**
	 * Builds a new SDK client on each call, using mConf and the current mActivity.
	 */
	MinihompyPhoto getMinihompyPhoto() {
		return new MinihompyPhoto(mActivity, mConf);
	}
	int getFolderNo() {
		return mFolderNo;
	}
	void setFolderNo(int folderNo) {
		mFolderNo = folderNo;
	}
	MinihompyCommon getMinihompyCommon() {
		return new MinihompyCommon(mActivity, mConf);
	}
	
	@Override
	public String getAutoString() {
		return AppUtil.getString(R.string.sns_cyworld_text_autotext);
	}
	
	@Override
	protected void startLogin() {
		Intent intent = new Intent();
		intent.setClass(mActivity, CyWorldLoginActivity.class);
		mActivity.startActivity(intent);
	}
	@Override
	public Bitmap getIconBitmap(View view) {
		return null;
	}
	
	@Override
	public String getCaption() {
		return AppUtil.getString(R.string.sns_cyworld_caption);
	}
	
	@Override
	public int getResIdOfUpLoadOk() {
		return R.string.sns_cyworld_msg_upload_ok;
	}
}
