/*
 * Shows a model-specific online manual in a WebView and lets the user turn its pages by swiping
 * sideways. onCreate picks the start URL from preference flags, and onStart loads it once.
 * ManualWebViewClient then handles every link: it records the six-character folder after "/html/"
 * as "flickingModel", hands PDF links to a download, and loads other pages in place. onFling
 * builds the URL of the next or previous page from the current URL, that stored folder and the
 * mUrlStrArr suffix list. A progress dialog is shown while each page loads, and cancelling it
 * closes the screen.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.util.Locale;

public class ManualActivity extends Activity implements GestureDetector.OnGestureListener {
    /**
     * Message codes that fileDownload posts to handler when a PDF cannot be opened on older
     * platforms.
     */
    private static final int MANUAL_DOWNLOAD_FAIL = 1;
    private static final int MANUAL_VIEWER_NOT_FOUND = 2;
    private static final int SWIPE_LEFT_TO_RIGHT = 0;
    /**
     * Fling limits in pixels (distance) and pixels per second (velocity), as reported by
     * GestureDetector.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_RIGHT_TO_LEFT = 1;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureScanner;
    private Dialog mDialog;
    private View mErrorView;
    private String mUrl;
    private WebView mWebView;
    private String mlocal;
    NFCManager nfcManager;
    /**
     * True until the first onStart, so the manual is loaded only once and not reloaded each time
     * the screen returns to the foreground.
     */
    boolean mStart = true;
    /**
     * Set only by the progress dialog's cancel listener; the dismiss listener finishes the
     * activity only when it is true.
     */
    boolean mIsCancel = false;
    /**
     * Page suffixes in reading order. loadFlickUrl finds the current page's position here and
     * steps one entry either way, so the first and last entries bound the swipe range.
     */
    private String[] mUrlStrArr = new String[]{"_main", "_sub01", "_sub02", "_sub03", "_sub04", "_sub05", "_sub06", "_sub07", "_sub08", "_sub09", "_sub10", "_sub11"};
    final Handler handler = new ManualHandler();

    class ManualHandler extends Handler {
        ManualHandler() {
        }

        public void handleMessage(Message nMsg) {
            switch (nMsg.what) {
                default:
            }
        }
    }

    class DialogDismissListener implements DialogInterface.OnDismissListener {
        DialogDismissListener() {
        }

        public void onDismiss(DialogInterface dialog) {
            // A dismiss that follows a cancel closes the screen, while the dismiss from
            // onPageFinished leaves it open because no cancel came first.
            if (ManualActivity.this.mIsCancel) {
                ManualActivity.this.mDialog = null;
                ManualActivity.this.finish();
            }
        }
    }

    class DialogCancelListener implements DialogInterface.OnCancelListener {
        DialogCancelListener() {
        }

        public void onCancel(DialogInterface dialog) {
            ManualActivity.this.mIsCancel = true;
        }
    }

    class TopMenuCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        TopMenuCheckedChangeListener() {
        }

        /**
         * Each tab opens its screen with intro_ani_disable set, then finishes this one so the
         * screens replace each other instead of stacking.
         */
        public void onCheckedChanged(RadioGroup nRadioGroup, int nResID) {
            Intent nIntent;
            if (nResID == R.id.idRaidobutton_type1) {
                nIntent = new Intent(ManualActivity.this, SettingActivity.class);
                nIntent.putExtra("intro_ani_disable", true);
                ManualActivity.this.startActivity(nIntent);
                ManualActivity.this.finish();
            } else if (nResID == R.id.idRaidobutton_type2) {
                nIntent = new Intent(ManualActivity.this, HelpActivity.class);
                nIntent.putExtra("intro_ani_disable", true);
                ManualActivity.this.startActivity(nIntent);
                ManualActivity.this.finish();
            } else if (nResID == R.id.idRaidobutton_type3) {
                nIntent = new Intent(ManualActivity.this, BuyPaperActivity.class);
                nIntent.putExtra("intro_ani_disable", true);
                ManualActivity.this.startActivity(nIntent);
                ManualActivity.this.finish();
            }
        }
    }

    private class ManualWebViewClient extends WebViewClient {
        private ManualWebViewClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("ManualActivity", "shouldOverrideUrlLoading url: " + url);
            int startPosition = url.indexOf("/html/") + 6;
            String flickingModel = url.substring(startPosition, startPosition + 6);
            SharedPreferences pref = ManualActivity.this.getSharedPreferences("preferences", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("flickingModel", flickingModel);
            edit.commit();
            // PDF links are never opened in the WebView; every other link is loaded explicitly
            // here, so returning true stops the WebView from loading it a second time.
            if (url.endsWith(".pdf")) {
                fileDownload(url);
            } else {
                ManualActivity.this.mUrl = url;
                view.loadUrl(url);
                ManualActivity.this.mWebView.setVisibility(View.VISIBLE);
                // Undoes what onReceivedError did, so a page that loads after an error becomes
                // visible again.
                ManualActivity.this.mErrorView.setVisibility(View.INVISIBLE);
            }
            return true;
        }

        private void fileDownload(final String url) {
            Log.e("ManualActivity", "android.os.Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
            // Before Honeycomb the URL goes to any app that handles a VIEW intent, started on a
            // worker thread; failures are reported to handler as message codes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            ManualActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ManualActivity.this.handler.sendEmptyMessage(MANUAL_VIEWER_NOT_FOUND);
                            Log.e("ManualActivity", "ActivityNotFoundException ");
                        } catch (Exception e2) {
                            ManualActivity.this.handler.sendEmptyMessage(MANUAL_DOWNLOAD_FAIL);
                            Log.e("ManualActivity", "Exception ");
                        }
                    }
                }).start();
            } else {
                DownloadManager.Request nRequest = new DownloadManager.Request(Uri.parse(url));
                // The file keeps its last path segment as its name, so ".../docs/guide.pdf" is
                // saved as "guide.pdf" in the public Downloads folder.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                Log.e("ManualActivity", "fileName: " + fileName);
                nRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                nRequest.allowScanningByMediaScanner();
                // The download notification stays visible while it runs and after it completes.
                nRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                ((DownloadManager) ManualActivity.this.getSystemService("download")).enqueue(nRequest);
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Swaps the WebView for the error panel; shouldOverrideUrlLoading swaps them back on
            // the next link.
            ManualActivity.this.mWebView.setVisibility(View.INVISIBLE);
            ManualActivity.this.mErrorView.setVisibility(View.VISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("Tomas", "URL: " + url);
            super.onPageStarted(view, url, favicon);
            // Every page load reopens the progress dialog. mDialog is null if creating it failed
            // in onCreate or after the back key cleared it.
            if (ManualActivity.this.mDialog != null) {
                ManualActivity.this.mDialog.show();
            }
        }

        public void onPageFinished(WebView view, String url) {
            if (ManualActivity.this.mDialog != null) {
                try {
                    // Any exception from dismissing is ignored, for example when the window is
                    // already gone.
                    ManualActivity.this.mDialog.dismiss();
                } catch (Exception e) {
                }
            }
            super.onPageFinished(view, url);
        }
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Example: a swipe from x=400 to x=250 with velocityX -800 moves 150 > 120 at speed 800 > 200,
     * so it loads the next page. A vertical drift over 250 pixels ignores the fling. Any exception
     * is swallowed, and the fling is always reported as handled.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.e("onFling", "e1 count: " + e1.getPointerCount() + ", e2 count: " + e2.getPointerCount());
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return true;
            }
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (checkFlickEnableUrl()) {
                    loadFlickUrl(SWIPE_RIGHT_TO_LEFT);
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && checkFlickEnableUrl()) {
                loadFlickUrl(SWIPE_LEFT_TO_RIGHT);
            }
        } catch (Exception e) {
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
        // Paired with nfcManager.enable in onResume, so NFC handling is switched on only while
        // this screen is in the foreground.
        this.nfcManager.disable();
    }

    protected void onResume() {
        super.onResume();
        this.nfcManager.enable();
    }

    protected void onCreate(Bundle savedInstanceState) {
        boolean nIsTalet = AppUtil.isTablet(this);
        // Devices whose model name contains "lg-f300" always get the phone layout, whatever
        // isTablet reports.
        if (Build.MODEL.toLowerCase().contains("lg-f300")) {
            nIsTalet = false;
        }
        if (!nIsTalet) {
            // The theme has to be set before super.onCreate and setContentView for it to apply.
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        this.gestureScanner = new GestureDetector(this);
        if (nIsTalet) {
            // On tablets the window is resized to the custom dialog width and height from AppUtil.
            Window window = getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.copyFrom(window.getAttributes());
            wl.width = AppUtil.getCustomDialogWidth(this);
            wl.height = AppUtil.getCustomDialogHeight(this);
            window.setAttributes(wl);
        }
        this.nfcManager = new NFCManager(this);
        Bundle extras = getIntent().getExtras();
        // Without the intro_ani_disable extra the screen fades in; the tab screens pass it so the
        // switch uses the hold animation instead.
        if (extras == null || !extras.getBoolean("intro_ani_disable")) {
            overridePendingTransition(R.anim.fade, R.anim.hold);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.hold);
        }
        initLayout();
        try {
            // The dialog can be cancelled; cancelling sets mIsCancel, and the dismiss that follows
            // then finishes the activity. If creation throws, mDialog stays null and the page
            // callbacks skip it.
            this.mDialog = AlertWorker.showProgressAlert(this, AppUtil.getString(R.string.activity_manual_working), true);
            this.mDialog.setOnCancelListener(new DialogCancelListener());
            this.mDialog.setOnDismissListener(new DialogDismissListener());
            this.mDialog.show();
        } catch (Exception e) {
            this.mDialog = null;
        }
        Locale locale = getResources().getConfiguration().locale;
        Log.e("ManualActivity", "locale.getDisplayLanguage(): " + locale.getLanguage());
        String localCountry = locale.getLanguage();
        Log.e("ManualActivity", "locale.getDisplayLanguage(): " + localCountry);
        Log.e("ManualActivity", "locale.getDisplayLanguage(): " + localCountry);
        SharedPreferences pref = getSharedPreferences("preferences", MODE_PRIVATE);
        boolean isPD241 = pref.getBoolean("is_pd241", false);
        boolean isPD238 = pref.getBoolean("is_pd238", false);
        boolean isPD251 = pref.getBoolean("is_pd251", false);
        boolean isPD261 = pref.getBoolean("is_pd261", false);
        boolean isPD269 = pref.getBoolean("is_pd269", false);
        // The first flag set, in this order, picks the index page; if none is set, the last URL is
        // the fallback.
        if (isPD241) {
            this.mUrl = "http://manual-guide.example/html/pd241/index.html";
        } else if (isPD238) {
            this.mUrl = "http://manual-guide.example/html/pd238/index.html";
        } else if (isPD251) {
            this.mUrl = "http://manual-guide.example/html/pd251/index.html";
        } else if (isPD261) {
            this.mUrl = "http://manual-guide.example/html/pd261/index.html";
        } else if (isPD269) {
            this.mUrl = "http://manual-guide.example/html/pd269/index.html";
        } else {
            this.mUrl = "http://manual-guide.example/html/pd239/index.html";
        }
        this.mWebView = (WebView) findViewById(R.id.idWebView);
        // The WebView is only set up here; the first page is loaded in onStart.
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.setWebViewClient(new ManualWebViewClient());
        this.mWebView.getSettings().setBuiltInZoomControls(true);
        this.mWebView.getSettings().setSupportZoom(true);
    }

    protected void onStart() {
        super.onStart();
        if (this.mStart) {
            this.mStart = false;
            // Cache, history and view are cleared before the first load, so the manual is fetched
            // fresh each time the activity is created.
            this.mWebView.clearCache(true);
            this.mWebView.clearHistory();
            this.mWebView.clearView();
            this.mWebView.loadUrl(this.mUrl);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only single-pointer events reach the gesture detector, so two-finger zooming does not
        // turn pages. Every event still goes to super, so the WebView keeps its scrolling and
        // zoom.
        if (ev.getPointerCount() < 2) {
            this.gestureScanner.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initLayout() {
        this.mErrorView = findViewById(R.id.idErrorInfo);
        this.mErrorView.setVisibility(View.INVISIBLE);
        View nTopViews = findViewById(R.id.include_top_view);
        RadioGroup nRadioGroup = (RadioGroup) nTopViews.findViewById(R.id.radiogroup_setting);
        ((TextView) nTopViews.findViewById(R.id.idCaption)).setText(R.string.button_top_manual);
        // The current tab is checked before the listener is attached, so this initial check does
        // not start another screen.
        nRadioGroup.check(R.id.idRaidobutton_type4);
        nRadioGroup.setOnCheckedChangeListener(new TopMenuCheckedChangeListener());
        findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE);
        nTopViews.findViewById(R.id.idQuit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ManualActivity.this.finish();
                // Besides finishing, the quit button clears AppUtil's dialog activity and plays a
                // fade-out; the back key in onKeyDown does neither.
                AppUtil.setDialogActivity(null);
                ManualActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.mDialog != null) {
            try {
                this.mDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // Clearing mDialog stops the page callbacks from showing or dismissing the dialog again
        // while the activity finishes.
        this.mDialog = null;
        finish();
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        this.nfcManager = null;
        this.mUrl = null;
        this.mWebView = null;
        this.mDialog = null;
        // The window's root view goes to RecycleUtils.recursiveRecycle before garbage collection
        // is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private String getCurrentUrl() {
        if (this.mWebView != null) {
            // Refreshes mUrl from the WebView, so the flick helpers work from the page actually
            // shown, including links the user followed.
            this.mUrl = this.mWebView.getUrl();
        }
        return this.mUrl;
    }

    private boolean checkFlickEnableUrl() {
        // Swiping is disabled on any page whose URL contains "_language.html".
        return getCurrentUrl().lastIndexOf("_language.html") < 0;
    }

    // Returns the folder that follows the model part of the current URL, up to the next '/'.
    private String getManualLocal() {
        String url = getCurrentUrl();
        String checkUrlStr = getSharedPreferences("preferences", MODE_PRIVATE).getString("flickingModel", "");
        String subUrl = url.substring(url.lastIndexOf(checkUrlStr) + checkUrlStr.length());
        return subUrl.substring(0, subUrl.lastIndexOf('/'));
    }

    private void loadFlickUrl(int direction) {
        String url = getCurrentUrl();
        String checkUrlStr = getSharedPreferences("preferences", MODE_PRIVATE).getString("flickingModel", "");
        String mainUrl = url.substring(0, url.lastIndexOf(checkUrlStr) + checkUrlStr.length());
        String localStr = getManualLocal();
        int urlIndex = 0;
        // The first suffix found in the URL sets the index. If none is found, it stays 0, so the
        // page is treated as "_main".
        for (int i = 0; i < this.mUrlStrArr.length; i++) {
            if (url.lastIndexOf(this.mUrlStrArr[i]) > 0) {
                urlIndex = i;
                break;
            }
        }
        switch (direction) {
            case SWIPE_LEFT_TO_RIGHT:
                if (urlIndex - 1 >= 0) {
                    this.mUrl = mainUrl + localStr + "/" + localStr + this.mUrlStrArr[urlIndex - 1] + ".html";
                    this.mWebView.loadUrl(this.mUrl);
                    return;
                }
                return;
            case SWIPE_RIGHT_TO_LEFT:
                if (urlIndex + 1 <= this.mUrlStrArr.length - 1) {
                    this.mUrl = mainUrl + localStr + "/" + localStr + this.mUrlStrArr[urlIndex + 1] + ".html";
                    this.mWebView.loadUrl(this.mUrl);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
