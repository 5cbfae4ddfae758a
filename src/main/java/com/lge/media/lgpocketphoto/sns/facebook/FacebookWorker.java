/*
 * Facebook implementation of SnsWorker, kept as a lazily created shared instance that owns one
 * Facebook client built from the app id string resource. init restores a saved session and
 * registers listeners that save the session when authentication succeeds and clear it when logout
 * finishes. startLogin runs authorization, and LoginDialogListener turns each outcome into a
 * resultSingature code. Photo uploads and profile picture fetches both depend on the client's
 * access token.
 */
package com.lge.media.lgpocketphoto.sns.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.sns.SnsPhotoUploader;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.AsyncFacebookRunner;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.BaseRequestListener;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.DialogError;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.Facebook;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.FacebookError;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.SessionEvents;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.SessionStore;
import com.lge.media.lgpocketphoto.util.AppUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FacebookWorker extends SnsWorker {

	/**
	 * Overwritten from the string resource each time a worker is constructed.
	 */
	private static String APP_ID = null;
	private static FacebookWorker mInstance = null;

	private Bitmap mIconBmp = null;
	private Facebook m_facebook;

	public FacebookWorker() {
		APP_ID = AppUtil.getString(R.string.sns_facebook_api_key);
		m_facebook = new Facebook(APP_ID);
	}

	/**
	 * Created on the first call and reused after that, so every caller shares one Facebook
	 * session.
	 */
	public static FacebookWorker getInstance() {
			return (mInstance != null) 
					? mInstance : (mInstance = new FacebookWorker());
	}

	@Override
	public SnsPhotoUploader createPhotoUploader() {
		return new FacebookUploader(mActivity);
	}

	@Override
	public Bitmap getIconBitmap(final View view) {
		// Fetches the profile picture off the main thread and sets it on the view, which must be
		// an ImageView; the method returns null at once and the image arrives later in
		// onPostExecute.
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				URL pictureURL = null;
				try {
					// The current access token is sent as a query parameter; with no token, Java
					// string concatenation appends the text "null".
					pictureURL = new URL(
							"https://graph.facebook.com/me/picture?type=normal&method=GET&access_token="
									+ getAccessToken());
					try {
						mIconBmp = BitmapFactory.decodeStream(pictureURL
								.openConnection().getInputStream());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// An IOException leaves mIconBmp holding any earlier bitmap, and that earlier
				// bitmap is shown.
				if (mIconBmp != null) {
					((ImageView) view).setImageBitmap(mIconBmp);
				}
				super.onPostExecute(result);
			}

		};

		mTask.execute();

		return null;
	}

	@Override
	public Bitmap getIconBitmap() {
		URL pictureURL = null;
		try {
			pictureURL = new URL(
					"https://graph.facebook.com/me/picture?type=normal&method=GET&access_token="
							+ getAccessToken());
			try {
				mIconBmp = BitmapFactory.decodeStream(pictureURL
						.openConnection().getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return mIconBmp;
	}

	@Override
	public String getName() {
		return "facebook";		
	}
	
	@Override
	public boolean isSignature() {
		return m_facebook.isSessionValid();
	}

	@Override
	public void logOut() {
		// Fires the logout-begin event and sends an asynchronous logout whose completion triggers
		// onLogoutFinish, which clears the stored session; the local token is cleared at once
		// without waiting for that.
		SessionEvents.onLogoutBegin();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(m_facebook);
		asyncRunner.logout(mActivity, new LogoutRequestListener());
		m_facebook.setAccessToken(null);
	}

	@Override
	protected void init() {
		// Restores the saved session before registering listeners; each call registers two more
		// SesstionListener instances.
		SessionStore.restore(m_facebook, mActivity);
		SessionEvents.addAuthListener(new SesstionListener());
		SessionEvents.addLogoutListener(new SesstionListener());
	}

	@Override
	protected void startLogin() {
		m_facebook.authorize2(mActivity, new String[] { "publish_stream",
				"user_photos", "email" }, new LoginDialogListener());

	}
	
	/**
	 * Maps a success to RESULT_OK, a Facebook or dialog error to RESULT_FAIL, and a cancel to
	 * RESULT_BACK, and fires the matching SessionEvents login event first in each case.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			resultSingature(SnsWorker.RESULT_OK);
		}

		public void onFacebookError(FacebookError fbE) {
			SessionEvents.onLoginError(fbE.getMessage());
			resultSingature(SnsWorker.RESULT_FAIL);
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			resultSingature(SnsWorker.RESULT_FAIL);
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
			resultSingature(SnsWorker.RESULT_BACK);
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			SessionEvents.onLogoutFinish();
		}
	}
	
	/**
	 * One class serves both listener roles: it persists the session on auth success and clears
	 * stored data when logout finishes, using the application context from AppUtil.
	 */
	public class SesstionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			Context context = AppUtil.getContext();
			SessionStore.save(m_facebook, context);
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
			
		}

		@Override
		public void onLogoutFinish() {
			Context context = AppUtil.getContext();
			SessionStore.clear(context);
		}
		
	}

	/**
	 * @return the facebook
	 */
	public Facebook getFacebook() {
		return m_facebook;
	}
	@Override
	public String getAutoString() {
		return AppUtil.getString(R.string.sns_facebook_text_autotext);
	}

	@Override
	public String getCaption() {
		return AppUtil.getString(R.string.sns_facebook_caption);
	}

	@Override
	public int getResIdOfUpLoadOk() {
		return R.string.sns_facebook_msg_upload_ok;
	}
	@Override
	public String getAccessToken() {
		// Reads the client's mAccessToken field directly; after logOut it is null.
		return m_facebook.mAccessToken;
	}
}
