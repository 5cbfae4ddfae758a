/*
 * Runs the Nate OAuth 1.0a login for Cyworld inside a WebView. onCreate shows a cancelable
 * progress dialog and attaches the page client. onStart builds the consumer and provider once and
 * loads the request-token authorization page. The page client catches the redirect to the callback
 * scheme and exchanges the verifier for an access token. Success, request-token failure, the back
 * key and cancelling the dialog each report a result code to the shared CyWorldWorker through
 * resultSingature, and the one progress dialog is shown on every page start and dismissed on every
 * page finish.
 */
package com.lge.media.lgpocketphoto.sns.cyworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;
import com.sollara.android.sdk.oauth.NateOAuthConsumer;
import com.sollara.android.sdk.oauth.NateOAuthProvider;
import com.sollara.android.sdk.oauth.basic.DefaultNateOAuthConsumer;
import com.sollara.android.sdk.oauth.basic.DefaultNateOAuthProvider;

public class CyWorldLoginActivity extends Activity {
	private WebView webOauthLogin = null;
	private NateOAuthConsumer mConsumer = null;
	private NateOAuthProvider mProvider = null;
	/**
	 * True until the first onStart, so the token request and page load run only once even though
	 * onStart repeats when the activity comes back to the foreground.
	 */
	boolean mStart = true;
	/**
	 * Set only by the dialog's cancel listener, so the dismiss listener can tell a user cancel
	 * from the dismissals done on each page finish.
	 */
	boolean mIsCancel = false;
	
	/**
	 * 콜백 URL. 인증 과정이 진행된 후 이쪽으로 리턴된다.
	 */
	public static Uri CALLBACK_URI = Uri.parse("Nate://Nate");
	NFCManager nfcManager;
	private Dialog mDialog;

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
		// Starts as canceled, so any exit that does not reach the success branch leaves
		// RESULT_CANCELED for the caller.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_sns_cyworld_login);
		
		nfcManager = new NFCManager(CyWorldLoginActivity.this);
		try {
			mDialog = AlertWorker.showProgressAlert(this, 
					AppUtil.getString(R.string.sns_working_login), true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mIsCancel = true;
				}
			});
			// Dismiss also fires on every page finish; only after a cancel does it finish and
			// report RESULT_BACK, and mDialog is nulled first so later show and dismiss calls skip
			// it.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mIsCancel) {
						mDialog = null;
						finish();
						CyWorldWorker.getInstance().resultSingature(SnsWorker.RESULT_BACK);
					}
				}
			});
			mDialog.show();
		} catch (Exception e1) {
			mDialog = null;
		}
		
		// UI 구성
		webOauthLogin = (WebView) findViewById(R.id.idWebView);
		webOauthLogin.setWebViewClient(new NateOAuthWebClient());
	}
	@Override
	protected void onStart() {
		super.onStart();

		if (mStart) {
			mStart = false;
			// Turns off HTTP keep-alive for the whole process through the system property read by
			// the platform HTTP stack, before the token request is made.
			System.setProperty("http.keepAlive", "false");

			// Must run before retrieveRequestToken, because it creates mConsumer and mProvider,
			// which are null until then.
			registerHandler();

			String oauthUrl = null;
			try {
				// Returns the authorization page URL; on any exception the activity reports
				// RESULT_FAIL and finishes without loading a page.
				oauthUrl = mProvider.retrieveRequestToken(mConsumer,
						CALLBACK_URI.toString());
			} catch (Exception e) {
				Log.d("---", "접속URL실패");
				if (mDialog != null) {
					try {
						mDialog.dismiss();
					} catch (Exception e1) {}
				}
				mDialog = null;
				CyWorldWorker worker = CyWorldWorker.getInstance();
				worker.resultSingature(SnsWorker.RESULT_FAIL);
				finish();
				return;
			}

			webOauthLogin.loadUrl(oauthUrl);
			webOauthLogin.requestFocus();
		}
	}
	private void registerHandler() {
		mConsumer = new DefaultNateOAuthConsumer(
				getResources().getString(R.string.sns_cyworld_consumer_key),
				getResources().getString(R.string.sns_cyworld_consumer_key_secret));
		mProvider = new DefaultNateOAuthProvider(
				"https://oauth.nate.com/OAuth/GetRequestToken/V1a",
				"https://oauth.nate.com/OAuth/GetAccessToken/V1a",
				"https://oauth.nate.com/OAuth/Authorize/V1a");

		// 웹뷰 설정
		webOauthLogin.getSettings().setJavaScriptEnabled(true);
		webOauthLogin.setVerticalScrollbarOverlay(true);
		webOauthLogin.setVerticalScrollBarEnabled(true);
		webOauthLogin.setVerticalFadingEdgeEnabled(false);
		webOauthLogin.setHorizontalScrollbarOverlay(true);
		webOauthLogin.setHorizontalScrollBarEnabled(true);
		webOauthLogin.setHorizontalFadingEdgeEnabled(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always ends the login rather than stepping back through WebView history, and
		// reports RESULT_BACK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {}
			}
			mDialog = null;
			CyWorldWorker worker = CyWorldWorker.getInstance();
			worker.resultSingature(SnsWorker.RESULT_BACK);
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		nfcManager = null;
		webOauthLogin = null;
		mConsumer = null;
		mProvider = null;
		mDialog = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	private class NateOAuthWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			if (mDialog != null) {
				mDialog.show();
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);

			/**
			 * 콜백이 호출 되는게 아니라 먼저 레드렉션이 발생한다.
			 * 그러나 이 때 콜백URL에 쿼리 파라메터가 붙은 상태이므로 
			 * 일단 인증이 진행된 다음에 발생하는 레드직션이다.
			 * 콜백URL이 포함되어있다면 인증처리후 바로 리턴한다.
			 */
			if(url!=null && CALLBACK_URI.getScheme().equalsIgnoreCase(uri.getScheme())){
				String verifier = uri.getQueryParameter("oauth_verifier");
				Log.d("Verifier","Verifier : "+(verifier != null ? "received" : "null"));
				
				try {
					// Exchanges the verifier for an access token held in mConsumer; if this throws
					// or either value is null, control falls through and the callback URL is
					// loaded in the WebView, leaving the activity open with no result reported.
					mProvider.retrieveAccessToken(mConsumer, verifier);
					
					String strToken = mConsumer.getToken();
					String strTokenSecret = mConsumer.getTokenSecret();
					Log.d("Token","Token : "+(strToken != null ? "received" : "null"));
					Log.d("TokenSecret","TokenSecret : "+(strTokenSecret != null ? "received" : "null"));
					
					if(strToken!=null && strTokenSecret!=null){
						CyWorldWorker worker = CyWorldWorker.getInstance();
						worker.changeAuthToken(strToken, strTokenSecret);
						setResult(RESULT_OK);
						worker.resultSingature(SnsWorker.RESULT_OK);
						finish();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {}
			}
			
			super.onPageFinished(view, url);
		}
	}
}
