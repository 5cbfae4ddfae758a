/*
 * Shows a photo-upload screen for one SNS worker, which is picked by the "sns_id" intent extra.
 * The photo preview comes from a bitmap extra, an album item or a file path, and the screen has an
 * editable message field. Send builds an uploader from the worker and runs it. The result comes
 * back through mPhotoUpLoaderResultListener. On success it stores the returned text under the
 * worker's name, notifies the static mListener and shows a toast. Whether the upload succeeds or
 * fails, the activity closes once the alert is clicked. NFC is enabled while the screen is
 * resumed, and every field, including the static listener, is cleared in onDestroy.
 */
package com.lge.media.lgpocketphoto.sns;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.sns.facebook.FacebookWorker;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.util.ImageItem;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SnsPhotoUpLoadActivity extends Activity{
    /**
     * Static, so every instance shares it; it is set from outside before launch and reset to null
     * in onDestroy.
     */
    public static OnUpLoadListener mListener = null;
    SnsWorker mWorker;
    ImageItem mImageItem = null;
    String mPath = null;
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

    public abstract static class OnUpLoadListener {
        public abstract void onUpLoaderResult(SnsWorker worker, boolean bSucess, String errText);
    }

    /**
     * On OK, resultText is the uploader's response string, saved under mWorker.getName(). It goes
     * into the album item if one exists, otherwise into the image DB row for mPath, and nowhere if
     * both are null. Only success reaches mListener.
     */
    private SnsPhotoUploader.OnUpLoaderResultListener mPhotoUpLoaderResultListener = new SnsPhotoUploader.OnUpLoaderResultListener() {

        @Override
        public void onUpLoaderResult(SnsPhotoUploader uploader, int result, String resultText) {
            // mWorker is nulled in onDestroy, so a result that arrives after destruction is
            // dropped.
            if(mWorker == null) return;
            if(result == SnsPhotoUploader.UPLOADER_RESULT_OK) {
                if(mImageItem == null) {
                    if(mPath != null) {
                        ContentValues vlues = new ContentValues();
                        vlues.put(mWorker.getName(), resultText);
                        ImageDBManager.extUpdate(mPath, vlues);
                    }
                }else{
                    mImageItem.setExtData(mWorker.getName(), resultText);
                }
                
                if(mListener != null) mListener.onUpLoaderResult(mWorker, true, resultText);
                AlertWorker.showAlertToast(SnsPhotoUpLoadActivity.this, mWorker.getResIdOfUpLoadOk(), new AlertWorker.OnAlertListener() {
                    
                    @Override
                    public void onClick(Object param) {
                        finish();
                    }
                });
            }else{
                AlertWorker.showAlertOK(SnsPhotoUpLoadActivity.this, R.string.alert_msg_upload_fail, new AlertWorker.OnAlertListener() {
                    
                    @Override
                    public void onClick(Object param) {
                        finish();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcManager = new NFCManager(this);
        AppUtil.initAppUtil(this);
        // The value is -1 when the extra is absent; the worker returned then is whatever
        // AppUtil.getSnsWorker maps it to.
        int iSnsID = getIntent().getIntExtra("sns_id", -1);
        mWorker = AppUtil.getSnsWorker(iSnsID);
        // Binds the worker to this activity and runs its init(), so it must come before any other
        // worker call.
        mWorker.initActivity(this);
        setContentView(R.layout.activity_sns_upload);
        TextView view_caption =  (TextView) findViewById(R.id.idCaption);
        view_caption.setText(mWorker.getCaption());
        // checkNetworkAvailable always returns true, so init() always runs here.
        if(checkNetworkAvailable()) init();
    }

    public boolean checkNetworkAvailable() {
        return true;
    }

    /**
     * Shows a toast for the given string resource and closes the activity when it is clicked.
     */
    void finishAlert(int id) {
        AlertWorker.showAlertToast(this, id, new AlertWorker.OnAlertListener() {
            @Override
            public void onClick(Object param) {
                finish();
            }
        });
    }

    void init() {
        final EditText viewEdit = (EditText) findViewById(R.id.idMessage);
        Intent intent = getIntent();
        String strMessage = intent.getStringExtra("img_msg");
        viewEdit.setText(strMessage);
        final Bundle exs = intent.getExtras();
        // The index is -1 when the extra is missing; mImageItem is whatever AlbumWorker.get
        // returns for it.
        mImageItem = AlbumWorker.get(intent.getIntExtra("index", -1));
        final Bitmap bitmap = (Bitmap) exs.get("img_data");
        mPath = intent.getStringExtra("path");
        // Preview priority is the bitmap extra, then the album item's micro thumbnail, then the
        // file at mPath. If none exists, the image view is left unset.
        if(bitmap != null) {
            ImageView imageView =  (ImageView) findViewById(R.id.idImage);
            imageView.setImageBitmap(bitmap);
        }else{
            if(mImageItem != null) {
                ImageView imageView =  (ImageView) findViewById(R.id.idImage);
                imageView.setImageBitmap(mImageItem.getImageMicro());
            }else{
                if(mPath != null) {
                    ImageView imageView =  (ImageView) findViewById(R.id.idImage);
                    imageView.setImageURI(Uri.fromFile(new File(mPath)));
                }
            }
        }
        // A Facebook worker is handed the view and fills the icon itself; other workers return a
        // bitmap, which is set only if non-null.
        if(mWorker instanceof FacebookWorker) {
            ImageView imageView =  (ImageView) findViewById(R.id.idIcon);
            mWorker.getIconBitmap(imageView);
        }else{
            Bitmap bitmap_up = mWorker.getIconBitmap();
            if(bitmap_up != null) {
                ImageView imageView =  (ImageView) findViewById(R.id.idIcon);
                imageView.setImageBitmap(bitmap_up);
            }
        }

        findViewById(R.id.idSend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                SnsPhotoUploader uploader = mWorker.createPhotoUploader();
                uploader.setOnUpLoaderResultListener(mPhotoUpLoaderResultListener);
                // Source priority is mPath, then the album item's path, then null. With null, the
                // uploader writes the bitmap to a temp file before uploading.
                uploader.setUrl(mPath != null ? mPath : (mImageItem != null ? mImageItem.getPath() : null));
                uploader.setBitmap(bitmap);
                uploader.setMsg(((EditText)findViewById(R.id.idMessage)).getText().toString());
                uploader.upload();
            }
        });

        viewEdit.requestFocus();
        // Focus is requested first, and the keyboard is forced open 100 ms later from a timer
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(viewEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Uses the message field's window token to close the soft keyboard before the upload's
     * progress display starts.
     */
    void hideKeyboard() {
        EditText viewEdit = (EditText) findViewById(R.id.idMessage);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(viewEdit.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nfcManager = null;
        mWorker = null;
        mImageItem = null;
        mPath = null;
        // Clearing the static listener keeps it from outliving this screen, so callers must set it
        // again for each launch.
        mListener = null;
        // Recycles resources held by the view tree before requesting garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
}
