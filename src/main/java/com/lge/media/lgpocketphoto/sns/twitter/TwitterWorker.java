/*
 * Holds the single Twitter client and its sign-in state for the app's SNS framework. The
 * constructor reads keys from string resources, creates the client with the consumer key and
 * secret, and applies any token and secret saved in preferences. changeAuthToken, called by the
 * login screen and by logOut with nulls, saves the pair and reapplies it through setAuthToken.
 * That method rebuilds the OAuthAuthorization used for Twitpic uploads and sets or clears the
 * client's access token. startLogin opens TwitterLoginActivity, which completes the exchange and
 * calls back into this class.
 */
package com.lge.media.lgpocketphoto.sns.twitter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.sns.SnsPhotoUploader;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterWorker extends SnsWorker {
	/**
	 * These static keys stay null until the first TwitterWorker is built, and each construction
	 * refills them from resources.
	 */
	public static String TWITPIC_API_KEY = null;
	public static String TWITTER_CONSUMER_KEY = null;
	public static String TWITTER_CONSUMER_SECRET = null;

	static TwitterWorker mInstance = null;
	/**
	 * Null whenever no token is set; isSignature and createImageUploadFactory both read it.
	 */
	private OAuthAuthorization mAuth;
	private Twitter mTwitter = null;
	String mToken = null;
	String mSecret = null;
	String mUserID = null;
	/**
	 * Last avatar fetched, returned again when the user lookup gives no user.
	 */
	private Bitmap mIconBmp = null;
	protected void init(){

	}
	public static TwitterWorker getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new TwitterWorker();
		return mInstance;
	}

	public TwitterWorker() {
		super();
		TWITPIC_API_KEY = AppUtil.getString(R.string.sns_twitter_api_key);
		TWITTER_CONSUMER_KEY = AppUtil.getString(R.string.sns_twitter_consumer_key);
		TWITTER_CONSUMER_SECRET = AppUtil.getString(R.string.sns_twitter_consumer_key_secret);

		// The client must exist before setAuthToken, which writes its access token.
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(TWITTER_CONSUMER_KEY,
				TWITTER_CONSUMER_SECRET);
		SharedPreferences myPreferences = AppUtil
				.getPreferences();

		// These are the same preference keys changeAuthToken writes, so a saved session is
		// restored at startup.
		mToken = myPreferences.getString("twitter_token",
				null);
		mSecret = myPreferences.getString("twitter_secret",
				null);
		setAuthToken(); // a session kept from an earlier sign-in, as CyWorldWorker does

	}

	@Override
	public String getName() {
		return "twitter";

	}

	@Override
	public String getCaption() {
		return AppUtil
				.getString(R.string.sns_twitter_caption);
	}

	@Override
	public Bitmap getIconBitmap() {
		// Reads the user id from the client's access token, looks the user up, and fetches the
		// avatar by screen name. If the lookup yields no user, the earlier cached bitmap, possibly
		// null, is returned.
		long id = 0;
		User user = null;
		try {
			id = mTwitter.getOAuthAccessToken().getUserId();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		try {
			user = mTwitter.showUser(id);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		if (user == null) {
			return mIconBmp;
		}
		return mIconBmp = getURLBitmap("http://api.twitter.com/1/users/profile_image?screen_name="
				+ user.getScreenName());

	}
	@Override
	public String getAccessToken(){
		return null;
	}
	@Override
	public Bitmap getIconBitmap(View view){
		long id = 0;
		User user = null;
		try {
			id = mTwitter.getOAuthAccessToken().getUserId();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		try {
			user = mTwitter.showUser(id);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		if (user == null) {
			return mIconBmp;
		}
		return mIconBmp = getURLBitmap("http://api.twitter.com/1/users/profile_image?screen_name="
				+ user.getScreenName());
	}
	@Override
	public String getAutoString() {
		return AppUtil
				.getString(R.string.sns_twitter_text_autotext);
	}

	@Override
	public SnsPhotoUploader createPhotoUploader() {
		return new TwitterUploader(mActivity);
	}



	@Override
	protected void startLogin() {
		Intent intent = new Intent();
		intent.setClass(mActivity, TwitterLoginActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	public boolean isSignature() {

		// A null or empty token means signed out, and no authorization is built for it.
		if (mToken == null || mToken.length() == 0) {

			return false;
		}

		// A non-null token gives setAuthToken a non-null authorization, which is rebuilt here when
		// missing.
		if (null == mAuth) {
			setAuthToken();
			if (mAuth == null) {
				return false;
			}
		}

		return mAuth.isEnabled();

	}
	@Override
	public void logOut() {

		// Nulls clear the saved preferences and the client's token, and also drop mAuth.
		changeAuthToken(null, null);

	}

	public void changeAuthToken(String strToken, String strSecret) {
		mToken = strToken;
		mSecret = strSecret;

		SharedPreferences myPreferences = AppUtil.getPreferences();
		SharedPreferences.Editor mEditor = myPreferences.edit();

		// Android's editor treats a null value as removal, so after logout the constructor reads
		// back its null default.
		mEditor.putString("twitter_token", mToken);
		mEditor.putString("twitter_secret", mSecret);
		mEditor.commit();

		// Reapplied only after the commit, so memory and preferences hold the same pair.
		setAuthToken();

	}
	void setAuthToken() {

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
		cb.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

		cb.setOAuthAccessToken(mToken);
		cb.setOAuthAccessTokenSecret(mSecret);
		mAuth = new OAuthAuthorization(cb.build());

		// A token sets an AccessToken on the shared client. A null token clears it and drops
		// mAuth, so isSignature returns false.
		if (mToken != null) {
			mTwitter.setOAuthAccessToken(new AccessToken(mToken, mSecret));

		} else if (mToken == null) {
			mTwitter.setOAuthAccessToken(null);
			mAuth = null;
		}


	}

	ImageUpload createImageUploadFactory() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		// Only the Twitpic key is set here; the signing comes from mAuth, passed to the factory.
		cb.setMediaProviderAPIKey(TWITPIC_API_KEY);
		Configuration conf = cb.build();

		return new ImageUploadFactory(conf).getInstance(
				MediaProvider.TWITPIC, mAuth);
	}

	Twitter getTwitter() {
		return mTwitter;
	}
	@Override
	public int getResIdOfUpLoadOk(){
		return R.string.sns_twitter_msg_upload_ok;
	}

}
