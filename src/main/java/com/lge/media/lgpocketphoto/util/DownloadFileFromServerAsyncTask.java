/*
 * Downloads urls[0] on a background thread into the app's private file FW_FILE_NAME, publishing a
 * percentage after each chunk. onProgressUpdate shows it on the UI thread, and onPostExecute
 * deletes an incomplete file and then reports 1 or 0 to the handler. stopDownload sets a flag the
 * read loop checks before every read and cancels the task; a cancelled AsyncTask runs onCancelled
 * instead of onPostExecute, so the handler then gets no message. deleteExitFwFile is static so a
 * caller can clear an old file before a new download.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the printer firmware the firmware server named into the app's files
 * (AlertWorker.FILE_NAME, read back by Spptransfer), showing the progress in the update dialog.
 * The handler gets 1 when the file is complete, 0 when the download failed.
 */
public class DownloadFileFromServerAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private static final String LOG_TAG = "DownloadFileFromServer";
    static final String FW_FILE_NAME = "tempFirmware.bin";

    private final Activity mActivity;
    private final ProgressBar mProgressBar;
    private final TextView mProgressText;
    private final Handler mHandler;
    /**
     * Set on the UI thread and read by the background loop, hence volatile.
     */
    private volatile boolean mStop = false;

    public DownloadFileFromServerAsyncTask(Activity activity, ProgressBar progressBar, TextView progressText, Handler handler) {
        mActivity = activity;
        mProgressBar = progressBar;
        mProgressText = progressText;
        mHandler = handler;
    }

    /** Deletes a firmware file left from an earlier download. */
    public static void deleteExitFwFile(Context context) {
        File file = context.getFileStreamPath(FW_FILE_NAME);
        if (file.exists()) {
            Log.d(LOG_TAG, "delete " + file + ": " + file.delete());
        }
    }

    public void stopDownload() {
        mStop = true;
        cancel(false);
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // getContentLength is -1 when the server sends no length; progress then stays at 0 and
            // the size check at the end is skipped.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = mActivity.openFileOutput(FW_FILE_NAME, Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int done = 0;
            // read returns -1 at the end of the stream; a stop request ends the loop before the
            // next read.
            for (int n; !mStop && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // The long multiply keeps done * 100 from overflowing an int above about 21 MB;
                // for example, 2048 of 8192 bytes publishes 25.
                publishProgress(total > 0 ? (int) (done * 100L / total) : 0);
            }
            out.close();
            in.close();
            Log.d(LOG_TAG, "downloaded " + done + " bytes from " + urls[0]);
            // Complete only when not stopped and either the length was unknown or every byte
            // arrived; 4096 of 8192 bytes gives false.
            return !mStop && (total < 0 || done == total);
        } catch (IOException | RuntimeException e) {
            Log.d(LOG_TAG, "download failed: " + e);
            return false;
        } finally {
            // Runs on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressBar.setProgress(values[0]);
        mProgressText.setText(AppUtil.getString(R.string.device_updating_percent) + " " + values[0] + "%");
    }

    @Override
    protected void onPostExecute(Boolean complete) {
        // An unfinished file is removed before the handler hears of the failure, so it is never
        // read as firmware.
        if (!complete) {
            deleteExitFwFile(mActivity);
        }
        mHandler.sendEmptyMessage(complete ? 1 : 0);
    }
}
