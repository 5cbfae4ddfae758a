/*
 * Hosts the Facebook login page in a WebView and reports the outcome to a static
 * Facebook.DialogListener that the caller sets through setListener before starting the activity.
 * onCreate shows a progress dialog and sets up the WebView, and onStart then loads the "url"
 * intent extra a single time. FbWebViewClient watches each navigation: it sends fbconnect success
 * and cancel redirects to the listener and finishes the activity. The progress dialog is shown
 * when each page starts and dismissed when it finishes, and cancelling it or pressing Back reports
 * onCancel. NFC is enabled while the activity is resumed and disabled on pause.
 */
package com.lge.media.lgpocketphoto.sns.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.DialogError;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.Facebook;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.FacebookError;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.Util;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

public class FacebookLoginActivity extends Activity {

	private WebView mWebView;
	private Dialog mDialog;
	/**
	 * Stays true until the first onStart, so the login page loads once and is not reloaded when
	 * the activity restarts after being stopped.
	 */
	boolean mStart = true;
	/**
	 * Only the dialog's cancel listener sets this, so the dismiss listener can tell a user cancel
	 * apart from the routine dismiss done in onPageFinished.
	 */
	boolean mIsCancel = false;
	/**
	 * Shared through a static field because the activity is started by intent; onDestroy clears
	 * it.
	 */
	private static Facebook.DialogListener mListener;
	private String mUrl;
	/**
	 * URLs containing this text are loaded inside the WebView rather than handed to another app.
	 */
	static final String DISPLAY_STRING = "touch";

	//NFC
	NFCManager nfcManager;
	@Override
	protected void onPause() {
		super.onPause();
		nfcManager.disable();
	}
	@Override
	protected void onResume() {
		super.onResume();
		nfcManager.enable();
	}

	/**
	 * Must be called before the activity starts, since every outcome path calls mListener.
	 */
	public static void setListener(Facebook.DialogListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No other setResult call appears here; outcomes reach the caller only through mListener.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_sns_facebook_login);
		
		nfcManager = new NFCManager(this);
		
		// If the progress dialog cannot be created or shown, mDialog stays null and the page
		// callbacks skip it.
		try {
			mDialog = AlertWorker.showProgressAlert(FacebookLoginActivity.this,
					AppUtil.getString(R.string.sns_working_login), true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					mIsCancel = true;
				}
			});
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					// Dismissals from onPageFinished leave mIsCancel false and do nothing; only a
					// user cancel finishes the login.
					if (mIsCancel) {
						mDialog = null;
						finish();
						mListener.onCancel();
					}
				}
			});
			mDialog.show();
		} catch (Exception e) {
			mDialog = null;
		}

		mUrl = getIntent().getStringExtra("url");

		mWebView = (WebView) findViewById(R.id.idWebView);
		WebSettings webSettings = mWebView.getSettings();
		// The login page needs JavaScript to run.
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new FbWebViewClient());

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mStart) {
			mStart = false;
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;

		// Back always ends the login as a cancel instead of stepping back through WebView history;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {

				}
			}
			// Cleared so that a later onPageFinished does not touch the dismissed dialog.
			mDialog = null;
			mListener.onCancel();
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		nfcManager = null;
		
		mUrl = null;
		mListener = null;
		mWebView = null;
		mDialog = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	private class FbWebViewClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from loading the URL, and false lets it load; only URLs
		 * containing DISPLAY_STRING return false.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(
				android.webkit.WebView view, String url) {

			boolean ret = true;

			// The error is looked up first as "error" and then as "error_type"; access_denied or
			// OAuthAccessDeniedException counts as a user cancel, any other value becomes a
			// FacebookError, and no error at all means success with the parsed values.
			if (url.startsWith("fbconnect://success")) {
				Bundle values = Util.parseUrl(url);

				String error = values.getString("error");
				if (error == null) {
					error = values.getString("error_type");
				}

				if (error == null) {
					mListener.onComplete(values);
				} else if (error.equals("access_denied")
						|| error.equals("OAuthAccessDeniedException")) {
					mListener.onCancel();
				} else {
					mListener.onFacebookError(new FacebookError(error));
				}
				FacebookLoginActivity.this.finish();
			} else if (url.startsWith("fbconnect://cancel")) {
				mListener.onCancel();
				FacebookLoginActivity.this.finish();
			} else if (url.contains(DISPLAY_STRING)) {
				ret = false;
			} else {
				// Links outside the login flow open in an external viewer through ACTION_VIEW and
				// stay out of the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}

			return ret;
		}

		@Override
		public void onReceivedError(android.webkit.WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error ends the login with onError and closes the activity.
			mListener.onError(new DialogError(description, errorCode, failingUrl));
			FacebookLoginActivity.this.finish();
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url,
				android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The same dialog is shown again on every navigation, so each page load shows
			// progress.
			if (mDialog != null) {
				mDialog.show();
			}
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {

				}
			}
			super.onPageFinished(view, url);
		}

	}// ~ End FbWebViewClient

}// ~ End FacebookLoginActivity
