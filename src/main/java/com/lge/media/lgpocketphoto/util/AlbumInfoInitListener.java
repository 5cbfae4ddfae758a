/*
 * Shows an album-name dialog that creates a new album folder, or renames an existing one when
 * oldPath is given. onInit fills in the editor and sets the create-or-rename state in mRoot,
 * mOldName and mTypeAppend, which the OK handler reads later. On OK the trimmed name is checked
 * for being empty, for forbidden characters and for an existing folder at root/name. The dialog is
 * then dismissed and a ProgressAsyncTask is run: its onData calls ImageDBManager to insert or
 * rename the folder, and its onPost turns the result code into a toast and a Bundle for the
 * caller's listener. Cancel sends null to that listener.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.AlbumActivity;
import com.lge.media.lgpocketphoto.R;

import java.io.File;

class AlbumInfoInitListener extends AlertWorker.OnInitListener {
    private final Activity activity;
    private final AlertWorker.OnAlertListener listener;
    private final String oldPath;
    /**
     * Parent directory of the album. In rename mode it comes from oldPath; in create mode it stays
     * null until the first OK press fills it from the album root path.
     */
    String mRoot = null;
    String mOldName = null;
    String mBucketId = null;
    /**
     * True means create a new album. It becomes false only when onInit finds an oldPath.
     */
    boolean mTypeAppend = true;

    AlbumInfoInitListener(AlertWorker.OnAlertListener baseListener, Activity activity, String oldPath, AlertWorker.OnAlertListener listener) {
        super(baseListener);
        this.activity = activity;
        this.oldPath = oldPath;
        this.listener = listener;
    }

    @Override
    public void onInit(final Dialog dlg, View root) {
        LayoutInflater factory = LayoutInflater.from(this.activity);
        View child_view = factory.inflate(R.layout.dialog_info_album_body, null);
        LinearLayout body_view = (LinearLayout) root.findViewById(R.id.idBody);
        body_view.addView(child_view);
        ((TextView) root.findViewById(R.id.idCaption)).setText(R.string.alert_caption_into_album);
        final EditText viewEdit = (EditText) child_view.findViewById(R.id.idTitle);
        viewEdit.setSelection(viewEdit.length());
        if (this.oldPath != null) {
            this.mTypeAppend = false;
            // Splits at the last '/' (char code 47). For example, "/x/Albums/Trip" gives mRoot
            // "/x/Albums" and mOldName "Trip". oldPath must contain a '/', otherwise substring(0,
            // -1) throws.
            int pos = this.oldPath.lastIndexOf(47);
            this.mRoot = this.oldPath.substring(0, pos);
            this.mOldName = this.oldPath.substring(pos + 1);
            viewEdit.setText(this.mOldName);
            viewEdit.setSelection(viewEdit.length());
        }
        Button okBtn = (Button) root.findViewById(R.id.idOK);
        okBtn.setText(R.string.dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeated taps while this click is handled. Each rejected input
                // turns it back on, and success dismisses the dialog instead.
                v.setEnabled(false);
                final String newAlbumName = viewEdit.getText().toString().trim();
                // A name of only spaces trims to "" and is rejected here.
                if (newAlbumName == null || newAlbumName.length() == 0) {
                    showToast(R.string.album_error_name_empty);
                    v.setEnabled(true);
                    return;
                }
                // True only when renaming, the name is unchanged and a listener exists. In that
                // case the caller gets workid 1 and nothing is touched on disk. With no listener,
                // an unchanged rename falls through, and the exists check below finds the current
                // folder.
                if (!(mTypeAppend || !newAlbumName.equals(mOldName) || listener == null)) {
                    Bundle b = new Bundle();
                    b.putInt("workid", 1);
                    dlg.dismiss();
                    listener.onClick(b);
                    return;
                }
                // Only reached with a null root in create mode, so the album root is looked up at
                // most once per dialog.
                if (mRoot == null) {
                    mRoot = AlbumActivity.AlbumManager.getMyAlbumRootPath();
                }
                // Rejects path separators and other characters not allowed in file names,
                // including the full-width backslash and won-sign forms.
                if (newAlbumName.contains("/") || newAlbumName.contains("＼") || newAlbumName.contains("￦") || newAlbumName.contains("\"") || newAlbumName.contains("\\") || newAlbumName.contains(":") || newAlbumName.contains("*") || newAlbumName.contains("?") || newAlbumName.contains("<") || newAlbumName.contains(">") || newAlbumName.contains("|")) {
                    showToast(R.string.album_error_name_vaild);
                    v.setEnabled(true);
                    return;
                }
                // For example, mRoot "/x/Albums" plus "Trip" gives "/x/Albums/Trip".
                final String newPath = new StringBuilder(String.valueOf(mRoot)).append("/").append(newAlbumName).toString();
                if (new File(newPath).exists()) {
                    showToast(R.string.album_error_name_already);
                    v.setEnabled(true);
                    return;
                }
                // The dialog is dismissed before the task starts, so any later error is reported
                // only by toast.
                String message;
                dlg.dismiss();
                ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask();
                // A create runs with a null progress message; a rename shows the renaming text.
                if (mTypeAppend) {
                    message = null;
                } else {
                    message = AppUtil.getString(R.string.album_working_rename);
                }
                progressAsyncTask.run(AlbumInfoInitListener.this.activity, message, new ProgressAsyncTask.OnTaskListener() {
                    // Starts at 2, which onPost treats as "nothing done" (workid 1) if onData
                    // never replaces it.
                    int mErrCode = 2;

                    @Override
                    public void onData(Intent data) {
                        if (AlbumInfoInitListener.this.mTypeAppend) {
                            this.mErrCode = ImageDBManager.insertFolder(newPath);
                        } else {
                            this.mErrCode = ImageDBManager.changeFolder(AlbumInfoInitListener.this.oldPath, newPath);
                        }
                    }

                    @Override
                    public void onPost(Intent data) {
                        Bundle b = new Bundle();
                        // Mapping: -2 is an invalid name, -1 a duplicate, 1 success with path and
                        // name under workid -1, 2 sends workid 1, and any other value is an
                        // unknown error. In the error cases the Bundle stays empty.
                        switch (this.mErrCode) {
                            case -2:
                                AlbumInfoInitListener.this.showToast(R.string.album_error_name_vaild);
                                break;
                            case -1:
                                AlbumInfoInitListener.this.showToast(R.string.album_error_name_already);
                                break;
                            case 1:
                                AlertWorker.showAlertToast(AlbumInfoInitListener.this.activity, new StringBuilder(String.valueOf(AppUtil.getString(R.string.alert_msg_work_ok))).append("\n(").append(newAlbumName).append(")").toString(), null);
                                b.putInt("workid", -1);
                                b.putString("albumPath", newPath);
                                b.putString("albumName", newAlbumName);
                                break;
                            case 2:
                                b.putInt("workid", 1);
                                break;
                            default:
                                AlbumInfoInitListener.this.showToast(R.string.album_error_name_unknown);
                                break;
                        }
                        // The listener gets the Bundle in every case, so it must handle an empty
                        // one.
                        if (AlbumInfoInitListener.this.listener != null) {
                            AlbumInfoInitListener.this.listener.onClick(b);
                        }
                    }
                });
                return;
            }
        });
        Button noBtn = (Button) root.findViewById(R.id.idCancel);
        noBtn.setTag(null);
        noBtn.setOnClickListener(mClickListener);
    }

    @Override
    public void OnCancel() {
        if (this.listener != null) {
            this.listener.onClick(null);
        }
    }

    /**
     * Builds a short toast and centers it before showing.
     */
    void showToast(int ResId) {
        AppUtil.createToast(this.activity, ResId, Toast.LENGTH_SHORT);
        AppUtil.setToastGravity(Gravity.CENTER, 0, 0);
        AppUtil.showToast();
    }
}
