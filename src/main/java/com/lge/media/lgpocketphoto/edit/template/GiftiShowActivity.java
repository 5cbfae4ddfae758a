/*
 * Shows a web shop inside a WebView and hands a print link back to the caller as the activity
 * result. On phones the activity uses a translucent full-screen theme; on tablets its window is
 * sized like a dialog. onCreate registers this activity as the app's single dialog activity and
 * shows a cancelable progress dialog. It then loads either a release or test start URL, or a URL
 * taken from the launching intent's data. WebViewListener sends payment and app-store links to
 * external intents, ends the activity on print links, and lets other URLs load in place. NFC
 * handling is on only while the activity is resumed.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.util.Locale;

public class GiftiShowActivity extends Activity implements GestureDetector.OnGestureListener {
    /**
     * Cleared on the first onStart; nothing else in this class reads it.
     */
    boolean mStart = true;
    private Dialog mDialog;

    private WebView mWebView;

    private String mUrl;
    private String mlocal;

    /**
     * Set when the user cancels the progress dialog, so the dismiss listener can tell a cancel
     * apart from the dismiss in onPageFinished.
     */
    boolean mIsCancel = false;
    private View mErrorView;
    NFCManager nfcManager;
    private GestureDetector gestureScanner;


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enable in onResume; nfcManager is created in onCreate, which runs before
        // either.
        nfcManager.disable();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        nfcManager.enable();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tablet check has one model-based override. The theme must be set before
        // super.onCreate and setContentView for it to take effect.
        boolean nIsTalet = AppUtil.isTablet(this);
        String model = Build.MODEL;
        if (model.toLowerCase().contains("lg-f300")) {
            nIsTalet = false;
        }
        if (nIsTalet == false) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_giftishow);

        gestureScanner = new GestureDetector(this);

        if (nIsTalet == true) {
            Window nWindow = getWindow();
            WindowManager.LayoutParams nParams = new WindowManager.LayoutParams();
            // Copying the current attributes means only the width and height change.
            nParams.copyFrom(nWindow.getAttributes());

            nParams.width = AppUtil.getCustomDialogWidth(this);
            nParams.height = AppUtil.getCustomDialogHeight(this);
            nWindow.setAttributes(nParams);
        }
        
        nfcManager = new NFCManager(this);
       
        // Only one dialog activity is kept at a time: any previous one is finished and replaced.
        // The quit and print paths clear this registration.
        if (AppUtil.getDialogActivity() != null) {
            AppUtil.getDialogActivity().finish();
        }
        AppUtil.setDialogActivity(this);


        Bundle nExtra = getIntent().getExtras();
        // The intro_ani_disable extra swaps the fade-in for a hold transition.
        if (nExtra != null
            && nExtra.getBoolean("intro_ani_disable")) {
            overridePendingTransition(R.anim.hold, R.anim.hold);
        }
        else {
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
        
        // Must run before loading the page, because onReceivedError uses mErrorView.
        initLayout();

        // If showing the progress dialog throws, mDialog stays null and the page callbacks skip
        // all dialog handling.
        try {
            mDialog = AlertWorker.showProgressAlert(GiftiShowActivity.this, AppUtil.getString( R.string.activity_manual_working ), true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsCancel = true;
                }

            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a cancel finishes the activity; the dismiss after a page load leaves it
                    // open.
                    if(mIsCancel == true){
                        mDialog = null;
                        finish();
                    }
                }

            });
            mDialog.show();
        } catch (Exception e) {
            mDialog = null;
        }
        
        Locale locale = getResources().getConfiguration().locale;

        Log.e("ManualActivity", "locale.getDisplayLanguage(): " + locale.getLanguage());
        Log.e("ManualActivity", "locale.getDisplayLanguage(): " + locale.getLanguage());
        Log.e("ManualActivity", "locale.getDisplayLanguage(): " + locale.getLanguage());

        // Real mode
        if(AppUtil.isRelease()){
            mUrl = "http://m.giftishow.com/main/Main.mhows?_fromSite=lgpopo";
        }
        else{
            mUrl = "http://tm.giftishow.com/main/Main.mhows?_fromSite=lgpopo";
        }
        // Launch data overrides the start URL. The first 15 characters of the data string are
        // dropped and the rest is loaded, so a 40-character string yields its last 25 characters.
        Uri data = getIntent().getData();
        if (data != null) {
            Log.d("giftishow", data.toString());
            String deepUrl = data.toString();
            mUrl = deepUrl.substring(15);
        }

        
        
        mWebView = (WebView)findViewById(R.id.idWebView_giftishow);
        
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewListener());

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // Page alerts and confirms are shown as native dialogs that cannot be cancelled. Each
        // button resolves the JsResult so the page script can continue, and returning true tells
        // the WebView the dialog was handled.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

                new AlertDialog.Builder(GiftiShowActivity.this).setTitle("기프티쇼").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }

                }).setCancelable(false).create().show();

                return true;

            }



            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

                new AlertDialog.Builder(GiftiShowActivity.this).setTitle("기프티쇼").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }

                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setCancelable(false).create().show();

                return true;

            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mStart == true) {
            mStart = false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; the activity handles it only when there is
        // no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() ){
          mWebView.goBack();
          return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    
    private class WebViewListener extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean Willshow = true;
            // Opened through an external app, or through a download page if no app handles it.
            // Willshow stays true, so the WebView itself never loads this URL.
            if(url.startsWith("ispmobile")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                try {
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")); 
                    startActivity(intent2);
                }
            }

            else if(url.contains("http://market.android.com") ||
                    url.contains("vguard") ||
                    url.contains("droidxantivirus") ||
                    url.contains("smshinhanansimclick://") ||
                    url.contains("smshinhancardusim://") ||
                    url.contains("market://") ||
                    url.contains("v3mobile") ||
                    url.endsWith(".apk") ||
                    url.endsWith("ansimclick") ||
                    url.contains("http://m.ahnlab.com/kr/site/download") ||
                    url.contains("smhyundaiansimclick://") ||
                    url.contains("mpocketansimclick://") ||
                    url.contains("kftc-bankpay://")){
                // If no activity matches, true is returned and the WebView skips the URL. After a
                // successful launch Willshow becomes false, so the WebView also goes on to load
                // it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return Willshow;
                } 
                Willshow = false;			
            }

            else if (url.contains("print")) {
                String nurl=url.substring(21);
                Intent intent = new Intent();
                intent.putExtra("GiftiShowURL", nurl);
                setResult(Activity.RESULT_OK, intent);
                AppUtil.setDialogActivity(null);
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
                finish();
            }
            else {
                Willshow = false;
            }
            return Willshow;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // A load error hides the WebView and shows the error view in its place.
            mWebView.setVisibility(View.INVISIBLE);
            mErrorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress dialog reappears for every page load and is dismissed in
            // onPageFinished, where dismiss failures are ignored.
            if( mDialog != null )
                mDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if( mDialog != null )
            {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    // ignored
                }
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Refreshes mUrl from the WebView's current URL when a WebView exists; otherwise it returns
     * the last stored value.
     */
    private String getCurrentUrl() {
        if (mWebView != null) {
            mUrl = mWebView.getUrl();
        }

        return mUrl;
    }

    @Override
    protected void onDestroy() {
        // References are cleared and the view tree is recycled only after the superclass has torn
        // down the activity.
        super.onDestroy();
        nfcManager = null;
        mUrl = null;
        mWebView = null;
        mDialog = null;
        mlocal = null;
        mErrorView = null;
        gestureScanner = null;

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initLayout() {
    	mErrorView = findViewById(R.id.idErrorInfo_giftishow);
        mErrorView.setVisibility(View.INVISIBLE);
            
        View TopView = findViewById(R.id.include_top_view_giftishow);
        
        View mIdManualQuit = TopView.findViewById(R.id.idGiftishowQuit);

        mIdManualQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppUtil.setDialogActivity(null);
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Multi-touch events, such as pinch zoom, are kept out of the gesture detector. Every
        // event still goes through normal dispatch, whatever the detector does.
        if (ev.getPointerCount() < 2) {
            gestureScanner.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false when the current URL contains "_language.html" anywhere, since any lastIndexOf
     * result of 0 or more counts as a match, and true otherwise.
     */
    private boolean checkFlickEnableUrl() {
        boolean nRet = true;
        String nUrl = getCurrentUrl();
        int nIndex  = nUrl.lastIndexOf("_language.html");

        if (nIndex >= 0) {         //Match
            nRet = false;
        }

        return nRet;
    }

    /**
     * These return values affect only the gesture detector: dispatchTouchEvent ignores them and
     * always dispatches normally.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
