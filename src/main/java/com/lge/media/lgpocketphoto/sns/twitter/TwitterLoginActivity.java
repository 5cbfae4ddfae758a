/*
 * Runs the Twitter PIN sign-in screen. onStart starts LoginAsync once; it fetches a request token
 * off the UI thread, then enables the button and loads the authorization page into the WebView,
 * whose client shows and hides the progress dialog around page loads. The user types the PIN shown
 * there, and the button's handler trades the request token and PIN for an access token on a new
 * thread. It stores the token through TwitterWorker. Every path out (success, failure, back key,
 * cancelled dialog) reports a result through resultSingature and finishes.
 */
package com.lge.media.lgpocketphoto.sns.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {

	NFCManager nfcManager;

	/**
	 * Written by LoginAsync's background thread; while it is still null the button handler ignores
	 * clicks.
	 */
	private RequestToken m_requestToken = null;
	/**
	 * Taken from the TwitterWorker singleton, so the request token and the PIN exchange run on the
	 * client whose consumer key the worker set.
	 */
	private Twitter mTwitter = null;
	private Dialog mDialog;
	private Button m_authenticationButton;
	/**
	 * Keeps the request-token fetch to one run per instance, since onStart runs again after every
	 * stop and restart.
	 */
	boolean mStart = true;
	/**
	 * Set only by cancelling the dialog, so the dismiss listener finishes the activity on a user
	 * cancel and not when a page finishes loading.
	 */
	boolean mIsCancel = false;
	/**
	 * Read by the runnable LoginAsync posts, so it does not touch views after onDestroy.
	 */
	boolean isDestroy=false;

	public TwitterLoginActivity() {
		mTwitter = TwitterWorker.getInstance().getTwitter();
	}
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Canceled is the default result; only a successful PIN exchange replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.activity_sns_twitter_login);

		nfcManager = new NFCManager(this);

		try {
			mDialog = AlertWorker.showProgressAlert(this,
					AppUtil.getString(R.string.sns_working_login), false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mIsCancel = true;
				}
			});
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (mIsCancel) {
						mDialog = null;
						finish();
						TwitterWorker.getInstance().resultSingature(SnsWorker.RESULT_BACK);
					}
				}
			});
			mDialog.show();
		} catch (Exception e) {
			mDialog = null;
		}

		m_authenticationButton = (Button) findViewById(R.id.authenticationButton);
		m_authenticationButton.setOnClickListener(authenticationBottonListener);
		// Stays disabled until a request token exists and the authorization page is loading.
		m_authenticationButton.setEnabled(false);
		((WebView) findViewById(R.id.loginWeb)).loadUrl("about:blank");

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (mStart) {
			mStart = false;
			new LoginAsync().execute();
		}
	}



	/**
	 * PIN 번호에 대한 인증 정보를 불러옵니다.
	 */
	private void getAccessToken() {

		EditText code = (EditText) findViewById(R.id.pinText);
		final String sPin = code.getText().toString();
		final Twitter twitter = mTwitter;
		final RequestToken requestToken = m_requestToken;
		// Disabled before the thread starts so a second click cannot start a second exchange.
		m_authenticationButton.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
		int resultLogin = SnsWorker.RESULT_FAIL;

		

		// An empty PIN skips the network call, so the result stays RESULT_FAIL.
		if (!sPin.equals("")) {
			try {
				/**
				 * 트위터에 정보를 요청 합니다.
				 * */
				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, sPin);

				

				// changeAuthToken saves the token and secret to preferences and rebuilds the
				// worker's authorization, so later uploads are signed.
				TwitterWorker.getInstance().changeAuthToken(
						accessToken.getToken(), accessToken.getTokenSecret());
				Log.v("@>-,-`-----*", "login complete");

				setResult(RESULT_OK);
				
				resultLogin = SnsWorker.RESULT_OK;
			} catch (TwitterException e) {

				// A rejected PIN leaves the shared client with no access token.
				twitter.setOAuthAccessToken(null);
				e.printStackTrace();

				Log.v("@>-,-`-----*", "Exception occured during getAccessToken()");

			}
		}

		if (sPin.equals("")) {
			twitter.setOAuthAccessToken(null);
		}

		final int result = resultLogin;
		// Success, failure and an empty PIN all end here: the result is reported and the activity
		// finished on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				TwitterWorker.getInstance().resultSingature(result);
				finish();
			}
		});
			}
		}).start();
	}

	/**
	 * 인증하기 버튼 클릭시
	 */
	private View.OnClickListener authenticationBottonListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (m_requestToken != null)
				getAccessToken();
		}
	};

	


	/**
	 * 백버튼 눌렀을 때
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bValue = false;
		// Back dismisses the dialog, reports RESULT_BACK, clears any stored Twitter token through
		// logOut, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {

				}
			}
			mDialog = null;
			TwitterWorker.getInstance().resultSingature(SnsWorker.RESULT_BACK);
			TwitterWorker.getInstance().logOut();
			finish();
			bValue = true;
		} else {
			bValue = super.onKeyDown(keyCode, event);
		}

		return bValue;
	}
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so a runnable still queued from LoginAsync sees it.
		isDestroy=true;
		super.onDestroy();

		nfcManager = null;


		m_requestToken = null;
		mTwitter = null;
		mDialog = null;
		m_authenticationButton = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown again at the start of every page load, for example the redirect after the user
			// approves.
			if (mDialog != null) {
				mDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {

				}
			}
			super.onPageFinished(view, url);
		}
	}

	private class LoginAsync extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {

			try {
				// A network call, so it runs in the background; the view work it leads to is
				// posted to the UI thread.
				m_requestToken = mTwitter.getOAuthRequestToken();
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isDestroy) {
							try {
								m_authenticationButton.setEnabled(true);
								WebView loginWebPage=(WebView) findViewById(R.id.loginWeb);
								// JavaScript is turned on before the authorization page loads.
								loginWebPage.getSettings().setJavaScriptEnabled(true);
								loginWebPage.setWebViewClient(new TwitterWebViewClient());
								loginWebPage.loadUrl(m_requestToken.getAuthorizationURL());
							} catch (NullPointerException e) {
							}
						}
					}
				});
			} catch (TwitterException e) {
				// On failure the dialog is dismissed and nulled so page callbacks skip it,
				// RESULT_FAIL is reported on the UI thread, and the activity closes.
				Log.d("---", "접속URL실패");
				e.printStackTrace();
				if (mDialog != null) {
					try {
						mDialog.dismiss();
					} catch (Exception e1) {

					}
				}
				mDialog = null;


				runOnUiThread(new Runnable() {
					public void run() {
						TwitterWorker.getInstance().resultSingature(SnsWorker.RESULT_FAIL);
					}
				});

				finish();
			}
			return null;
		}
	}


}
