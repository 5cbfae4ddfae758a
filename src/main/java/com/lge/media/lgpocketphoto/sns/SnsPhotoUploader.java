/*
 * Base class for per-SNS photo uploaders. The caller sets the listener, source path, bitmap and
 * message, then calls upload(), which runs a ProgressAsyncTask with an "uploading" message. The
 * task calls SnsUploaderListener in order: onPrev writes the bitmap to a temp file when there is
 * no path, onData runs the subclass upload, and onPost reports the result and then deletes any
 * temp file. Subclasses signal the outcome by setting mResponseString or mErrorString.
 */
package com.lge.media.lgpocketphoto.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;

import java.io.File;

public abstract class SnsPhotoUploader {
    public static final int UPLOADER_RESULT_OK = -1;
    public static final int UPLOADER_RESULT_FAIL = 0;

    protected OnUpLoaderResultListener mOnUpLoaderResultListener = null;
    protected Activity mActivity;
    protected String mUrl = null;
    protected String mErrorString = null;
    protected String mResponseString = null;
    protected Bitmap  mBitmap = null;
    /**
     * Default text, sent if setMsg is never called.
     */
    protected String mMsg =  "message";

    protected SnsPhotoUploader(Activity activity) {
        mActivity = activity;
    }

    public interface OnUpLoaderResultListener {
        void onUpLoaderResult(SnsPhotoUploader uploader, int result, String resultText);
    }

    public final void setOnUpLoaderResultListener(OnUpLoaderResultListener listener) {
        mOnUpLoaderResultListener = listener;
    }

    public final void setUrl(String sUrl) {
        mUrl = sUrl;
    }

    public final void setMsg(String sMsg) {
        mMsg = sMsg;
    }

    public final void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * The task reads the fields as they stand, so all setters must be called before this.
     */
    public final  void upload() {

        ProgressAsyncTask progressTask = new ProgressAsyncTask();
        progressTask.run(mActivity, AppUtil.getString(R.string.sns_msg_uploading), new SnsUploaderListener());
    }

    protected abstract void onData();

    /**
     * Success means only that mResponseString is non-null. On failure, mErrorString is passed
     * along and may be null.
     */
    protected final void onPost() {
        if(mOnUpLoaderResultListener != null) {
            if(mResponseString != null) {
                mOnUpLoaderResultListener.onUpLoaderResult(this, UPLOADER_RESULT_OK, mResponseString);
            }else{
                mOnUpLoaderResultListener.onUpLoaderResult(this, UPLOADER_RESULT_FAIL, mErrorString);
            }
        }
    }

    public class SnsUploaderListener extends ProgressAsyncTask.OnTaskListener {
        String mTempFile = null;
        @Override
        public void onData(Intent in) {
            SnsPhotoUploader.this.onData();
        }

        @Override
        public void onPost(Intent in) {
            SnsPhotoUploader.this.onPost();
            // The temp file is deleted only after the listener has been told the result.
            if(mTempFile != null) {
                new File(mTempFile).delete();
            }
        }

        @Override
        public void onPrev(Intent in) {
            // A temp file is made only when no path was given and a bitmap exists. If getTempFile
            // returns null, mUrl stays null for onData.
            if(mUrl == null && mBitmap != null) {
                File tempFile = ImageDBManager.getTempFile(mBitmap);
                if(tempFile != null) {
                    mTempFile  = tempFile.getAbsolutePath();
                    mUrl = mTempFile;
                }
            }
        }
    }
}
