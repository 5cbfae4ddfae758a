/*
 * Shows one of four settings pages in a WebView, chosen by the id of the current app position held
 * in the PocketPhotoDoc singleton. initialize, and update which just calls it, go through
 * initializeFragment to a per-page setup that configures the WebView and loads either a remote
 * page or a bundled asset. Remote pages load only when checkInternetConnection reports a connected
 * network; otherwise the WebView is hidden and the failure message shown instead. The inner client
 * hides the WebView while a page loads and reveals it when loading finishes. For the manual, a
 * finished page whose title contains "404" triggers a retry with the English manual, and
 * isClearHistory lets the page that ends that retry drop the failed entries from back history.
 */
package com.lge.media.lgpocketphoto.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.Observable;

public class SettingSubWebViewTypeFragment extends BaseSettingSubFragment {
    private static final String LOG_TAG = "WebViewFragment";
    private Context mContext;
    private View mInfoLayer;
    private TextView mInfo;
    private WebView mWeb;
    private TextView mFailMsg;
    /**
     * Last address passed to loadUrl by an initializer or by the English fallback in
     * onPageFinished; each of them overwrites it.
     */
    private String mUrl;
    /**
     * Set true just before the English fallback manual is loaded; the next finished page that ends
     * the retry chain clears the WebView history and resets the flag, so Back does not return to
     * the 404 page.
     */
    private boolean isClearHistory = false;

    public SettingSubWebViewTypeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_setting_sub_webview_type, container, false/*attachToRoot*/);

        mInfoLayer = view.findViewById(R.id.id_info_layout);
        mInfo = view.findViewById(R.id.id_info);

        mWeb = view.findViewById(R.id.id_web);
        // Starting state is the WebView shown and the failure message hidden; the initializers and
        // the client change these two views from here on.
        mWeb.setVisibility(View.VISIBLE);
        mFailMsg = view.findViewById(R.id.id_network_fail);
        mFailMsg.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void initialize() {
        Log.d(LOG_TAG, "initialize");
        initializeFragment();
    }

    /**
     * Re-runs the whole setup, so the page is reloaded for whatever app position id is current.
     */
    @Override
    public void update() {
        initialize();
    }


    @Override
    public void finalize() {

    }

    @Override
    public boolean checkFinish() {
        // Always true here, whereas UsedGuideFragment always returns false.
        boolean ret = true;

        return ret;
    }

    @Override
    public void requestResultUpdate(Bundle bundle) {

    }

    @Override
    public void saveResultData(Bundle bundle) {

    }

    /**
     * Uses the app position id to pick a page; an id outside these four cases loads nothing and
     * leaves the WebView empty.
     */
    private void initializeFragment() {
        int id = PocketPhotoDoc.getInstance().getAppPos().getId();

        // ids of the setting sub screens shown in this web view
        switch (id) {
            case Define.VIEW_MANUAL_ID:
                initializeManual(null);
                break;
            case Define.VIEW_TERMS_ID:
                initializeTermsOfUse();
                break;
            case Define.VIEW_OPEN_SOURCE_LICENSE_ID:
                initializeOpenSourceLicense();
                break;
            case Define.VIEW_PRIVATE_INFO_PROTECT_ID:
                initializePrivateInfoProtect();
                break;
        }

    }

    public WebView getWebView() {
        return mWeb;
    }

    /**
     * A null url_download means the address is built from the device model and a country string;
     * initializeFragment always passes null.
     */
    private void initializeManual(String url_download) {
        mInfo.setText(Utils.getString(R.string.manual));
        mInfoLayer.setVisibility(View.GONE);
        // Offline, nothing is loaded and only the failure message is shown.
        if (checkInternetConnection(getContext())) {
            if (url_download == null) {
                String manual_address_country = Utils.getString(R.string.manual_address_country);
                String model = DataParseHelper.getInstance().getCurrentDeviceModelTypeToString().toLowerCase();
                // Any model string containing "241" gets one fixed manual page and ignores the
                // country string.
                if (model.contains("241")) {
                    mUrl = "http://guide.example/html/pd241/kr/kr_main.html";
                } else {
                    // Example: model "AB12" lowercased to "ab12" with country string "xx" gives
                    // html/ab12/xx/xx_main.html on the guide host.
                    mUrl = "http://guide.example/html/" + model + "/" + manual_address_country + "/" + manual_address_country + "_main.html";
                }
            } else {
                mUrl = url_download;
            }
            // Every initializer repeats this setup: JavaScript on, pinch zoom on, on-screen zoom
            // buttons hidden.
            mWeb.getSettings().setJavaScriptEnabled(true);
            mWeb.setWebViewClient(new SubSettingWebViewClient());
            mWeb.getSettings().setBuiltInZoomControls(true);
            mWeb.getSettings().setSupportZoom(true);
            mWeb.getSettings().setDisplayZoomControls(false);

            // Only the manual sets a download listener; each download URL is handed to whatever
            // app handles ACTION_VIEW for it instead of being fetched by the WebView.
            mWeb.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            mWeb.loadUrl(mUrl);
        } else {
            mWeb.setVisibility(View.INVISIBLE);
            mFailMsg.setVisibility(View.VISIBLE);
        }
    }

    private void initializePrivateInfoProtect() {
        mInfo.setText(Utils.getString(R.string.private_info_protect));
        mInfoLayer.setVisibility(View.GONE);
        if (checkInternetConnection(getContext())) {

            mUrl = "https://account.example/customer/privacy.html";

            mWeb.getSettings().setJavaScriptEnabled(true);
            mWeb.setWebViewClient(new SubSettingWebViewClient());
            mWeb.getSettings().setBuiltInZoomControls(true);
            mWeb.getSettings().setSupportZoom(true);
            mWeb.getSettings().setDisplayZoomControls(false);
            mWeb.loadUrl(mUrl);
        } else {
            mWeb.setVisibility(View.INVISIBLE);
            mFailMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The license and terms pages come from bundled assets, so neither checks connectivity.
     */
    private void initializeOpenSourceLicense() {
        mInfo.setText(Utils.getString(R.string.open_source_license));
        mInfoLayer.setVisibility(View.GONE);
        mUrl = "file:///android_asset/OSSNotice-691_LG Pocket Photo APP (Android)_170823.html";
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setWebViewClient(new SubSettingWebViewClient());
        mWeb.getSettings().setBuiltInZoomControls(true);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.getSettings().setDisplayZoomControls(false);
        mWeb.loadUrl(mUrl);
    }

    private void initializeTermsOfUse() {
        mInfo.setText(Utils.getString(R.string.terms));
        mInfoLayer.setVisibility(View.GONE);
        // The asset name is the terms_file string resource plus ".html"; for example a value
        // "terms_xx" loads terms/terms_xx.html from the app assets.
        String file_name = Utils.getString(R.string.terms_file);
        file_name += ".html";
        mUrl = "file:///android_asset/terms/" + file_name;
        Log.d(LOG_TAG, "initializeTermsOfUse:url: " + mUrl);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setWebViewClient(new SubSettingWebViewClient());
        mWeb.getSettings().setBuiltInZoomControls(true);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.getSettings().setDisplayZoomControls(false);

        mWeb.loadUrl(mUrl);
    }

    /**
     * True only when an active network exists and reports both available and connected; no active
     * network gives false.
     */
    private boolean checkInternetConnection(Context ctx) {
        boolean is_internet = false;
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isAvailable() && conn.getActiveNetworkInfo().isConnected()) {
            is_internet = true;
        }
        return is_internet;
    }

    /**
     * One client class serves all four pages and decides when mWeb and mFailMsg are shown.
     */
    private class SubSettingWebViewClient extends WebViewClient {

        /**
         * Checks connectivity on every navigation. Links whose text after the last dot is "pdf" in
         * any case open in an external viewer; example: "Guide.PDF" gives "PDF", lowercased to
         * "pdf". Other links load into the same view. A link with no dot uses the whole string as
         * its extension. Returns false in every branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.e(LOG_TAG, "shouldOverrideUrlLoading");
            if (checkInternetConnection(getContext())) {
                mWeb.setVisibility(View.VISIBLE);
                mFailMsg.setVisibility(View.INVISIBLE);

                String uri = null;
                // Only the getUrl call is guarded; below that API level uri stays null and nothing
                // is loaded here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = request.getUrl().toString();
                }

                if (uri != null) {
                    Log.d(LOG_TAG, "shouldOverrideUrlLoading: uri: " + uri);
                    String file_extension = uri.substring(uri.lastIndexOf(".") + 1);
                    if ("pdf".equals(file_extension.toLowerCase())) {
                        Uri target = Uri.parse(uri);
                        Intent viewer = new Intent(Intent.ACTION_VIEW, target);
                        startActivity(viewer);
                    } else {
                        view.loadUrl(uri);
                    }
                }
            } else {
                mWeb.setVisibility(View.INVISIBLE);
                mFailMsg.setVisibility(View.VISIBLE);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(LOG_TAG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            mWeb.setVisibility(View.INVISIBLE);
            mFailMsg.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(LOG_TAG, "onPageFinished: " + url);
            super.onPageFinished(view, url);

            int id = PocketPhotoDoc.getInstance().getAppPos().getId();
            // manual screen: fall back to the English manual when the page is missing
            if (id == Define.VIEW_MANUAL_ID) {
                String pageTitle = mWeb.getTitle();
                String[] separated = pageTitle.split("-");
                Log.e(LOG_TAG, "onPageFinished pageTitle: " + pageTitle);
                Log.e(LOG_TAG, "onPageFinished separated: " + separated);

                // A missing page is recognised by its title text, not by HTTP status, since
                // onReceivedHttpError only logs.
                if (pageTitle.contains("404")) {
                    if (checkInternetConnection(getContext())) {
                        String model = DataParseHelper.getInstance().getCurrentDeviceModelTypeToString().toLowerCase();
                        // For models containing "389" or "pocket", only the last path segment is
                        // checked. Only "389" models retry in English; a "pocket" model without
                        // "389" shows the page it got. Example: model "ab389" finishing at
                        // .../de/de_main.html gives check_url "de_main.html" and a retry at
                        // html/ab389/en/en_main.html.
                        if (model.contains("389") || model.contains("pocket")) {
                            String[] parseUrl = url.split("/");
                            String check_url = parseUrl[parseUrl.length - 1];
                            Log.e(LOG_TAG, "onPageFinished check_url: " + check_url);
                            if (model.contains("389") && !check_url.contains("en_main")) {
                                mUrl = "http://guide.example/html/" + model + "/en/en_main.html";
                                isClearHistory = true;
                                mWeb.loadUrl(mUrl);
                            } else {
                                if (isClearHistory) {
                                    mWeb.clearHistory();
                                    isClearHistory = false;
                                }
                                mWeb.setVisibility(View.VISIBLE);
                                mFailMsg.setVisibility(View.INVISIBLE);
                            }
                        } else if (!url.contains("en_main")) {
                            mUrl = "http://guide.example/html/" + model + "/en/en_main.html";
                            isClearHistory = true;
                            mWeb.loadUrl(mUrl);
                        } else {
                            if (isClearHistory) {
                                mWeb.clearHistory();
                                isClearHistory = false;
                            }
                            mWeb.setVisibility(View.VISIBLE);
                            mFailMsg.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A 404 while offline ends any retry chain, clears history if a fallback
                        // was loaded, and shows the failure message.
                        if (isClearHistory) {
                            mWeb.clearHistory();
                            isClearHistory = false;
                        }
                        mWeb.setVisibility(View.INVISIBLE);
                        mFailMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isClearHistory) {
                        mWeb.clearHistory();
                        isClearHistory = false;
                    }
                    mWeb.setVisibility(View.VISIBLE);
                    mFailMsg.setVisibility(View.INVISIBLE);
                }
            } else {
                mWeb.setVisibility(View.VISIBLE);
                mFailMsg.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * These error callbacks only log; visibility is still set by onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(LOG_TAG, "onReceivedError deprecated" + errorCode);
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(LOG_TAG, "onReceivedError M" + error.getErrorCode());
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e(LOG_TAG, "onReceivedHttpError" + errorResponse.getStatusCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(LOG_TAG, "onReceivedSslError");
            super.onReceivedSslError(view, handler, error);
        }
    }
}
