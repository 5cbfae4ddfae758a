/*
 * Builds one of three firmware-update dialogs, chosen by id: 0 is the update prompt with a "don't
 * show again" box, 1 is the progress view and 2 is the failure notice. For id 1 the firmware is
 * first downloaded by DownloadFileFromServerAsyncTask when AlertWorker.FILE_NAME is
 * "tempFirmware.bin". That task reports back to mHander, which then calls updateFileToDevice;
 * otherwise the transfer starts at once. updateFileToDevice asks the SettingActivity's mtrans to
 * get ready and, on success, starts a Bulktransfer that drives the progress views. The class
 * shares static state in AlertWorker: the download task, the downloading flag, the bulk transfer
 * and the file parameters.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
import com.lge.media.lgpocketphoto.bluetooth.Bulktransfer;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;

class DeviceUpdateInitListener extends AlertWorker.OnInitListener {
    private final Activity activity;
    private final int id;
    private final AlertWorker.OnAlertListener listener;
    /**
     * These progress views are set only for id 1, and updateFileToDevice writes to them, so it
     * relies on onInit having run with id 1.
     */
    TextView nUpdateInfo = null;
    TextView nUpdateList = null;
    TextView nProgressInfo = null;
    ProgressBar nProgressBar = null;
    Button noBtn = null;
    /**
     * Set in onInit. The handler, the checkbox and the posted runnables use it to close the
     * dialog.
     */
    Dialog mAlert = null;
    Handler mHander;

    DeviceUpdateInitListener(AlertWorker.OnAlertListener baseListener, Activity activity, int id,
            AlertWorker.OnAlertListener listener) {
        super(baseListener);
        this.activity = activity;
        this.id = id;
        this.listener = listener;
        // what == 1: the firmware download finished, continue with the transfer to the device
        this.mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The downloading flag is cleared before the device transfer begins.
                    AlertWorker.isDownloadingFromServer = false;
                    updateFileToDevice();
                    return;
                }
                // Any other message passes the dialog itself to listener.onClick. Unlike OnCancel,
                // this path does not check listener for null.
                DeviceUpdateInitListener.this.listener.onClick(DeviceUpdateInitListener.this.mAlert);
            }
        };
    }

    final void updateFileToDevice() {
        try {
            // Result 0 means ready, 1 means a device error, and anything else reopens the failure
            // dialog. Any exception is caught below and only printed, including a failed cast when
            // activity is not a SettingActivity.
            int resut = ((SettingActivity) this.activity).mtrans.upgrade_ready(AlertWorker.SPP_MAXPAYLOAD, AlertWorker.SUB_CMD, AlertWorker.FILE_SIZE);
            Log.d("Orin", "updateFileToDivice: resut = " + resut);
            if (resut == 0) {
                this.nUpdateList.setText("");
                this.nUpdateList.setText(AppUtil.getString(R.string.firmware_downloading));
                // The progress bar, texts and cancel button are handed to the transfer, which is
                // stored in AlertWorker.mBulk so other code can reach it.
                AlertWorker.mBulk = new Bulktransfer(this.activity, this.nProgressBar, this.nProgressInfo, this.nUpdateList, this.noBtn, AlertWorker.SPP_MAXPAYLOAD, AlertWorker.FILE_NAME, AlertWorker.SUB_CMD, AlertWorker.FILE_SIZE);
                AlertWorker.mBulk.start();
            } else if (resut == 1) {
                AppUtil.createToast(this.activity, R.string.device_update_fail_device_error, Toast.LENGTH_LONG);
                AppUtil.showToast();
                // The dismiss is posted to the current thread's queue, so it runs after this call
                // returns rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUpdateInitListener.this.mAlert.dismiss();
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUpdateInitListener.this.mAlert.dismiss();
                        // The current dialog is replaced by a fresh one with id 2, the failure
                        // layout.
                        AlertWorker.showDeviceUpdate(DeviceUpdateInitListener.this.activity, 2);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(Dialog dlg, View root) {
        Button okBtn;
        this.mAlert = dlg;
        // Clears any earlier download task; only the id 1 path sets a new one.
        AlertWorker.downloadTask = null;
        // Id 0 and any unknown id use the alarm layout. Only ids 0, 1 and 2 wire up buttons.
        int rsrcID = R.layout.dialog_device_update_alarm;
        if (this.id == 1) {
            rsrcID = R.layout.dialog_device_updating;
        } else if (this.id == 2) {
            rsrcID = R.layout.dialog_device_update_fail;
        }
        LayoutInflater factory = LayoutInflater.from(this.activity);
        View child_view = factory.inflate(rsrcID, null);
        LinearLayout body_view = (LinearLayout) root.findViewById(R.id.idBody);
        body_view.addView(child_view);
        ((TextView) root.findViewById(R.id.idCaption)).setText(R.string.device_update_caption);
        // Tag for the OK button, read by the base click listener: obj[0] is -1 and obj[1] is the
        // checkbox state. For id 2, obj[1] stays null.
        final Object[] obj = new Object[2];
        obj[0] = Integer.valueOf(-1);
        if (this.id == 0) {
            CheckBox nNotLookCheck = (CheckBox) root.findViewById(R.id.idNotLook);
            final TextView nNotLookText = (TextView) root.findViewById(R.id.idNotLookText);
            SharedPreferences myPreferences = AppUtil.getPreferences();
            final SharedPreferences.Editor edit = myPreferences.edit();
            // When print_setting is true, the two first-generation notes are hidden.
            if (myPreferences.getBoolean("print_setting", false)) {
                ((TextView) root.findViewById(R.id.idUpdate_firstGen_1)).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.idUpdate_firstGen_2)).setVisibility(View.GONE);
            }
            nNotLookCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box saves nolook_check, clears FrameViewActivity.bUpdate and
                    // closes the dialog at once. Unchecking only saves false and greys the text.
                    if (isChecked) {
                        nNotLookText.setTextColor(Color.parseColor("#000000"));
                        edit.putBoolean("nolook_check", true);
                        edit.commit();
                        FrameViewActivity.bUpdate = false;
                        DeviceUpdateInitListener.this.mAlert.dismiss();
                    } else {
                        nNotLookText.setTextColor(Color.parseColor("#707070"));
                        edit.putBoolean("nolook_check", false);
                        edit.commit();
                    }
                    // Keeps the OK tag in step with the checkbox.
                    obj[1] = Boolean.valueOf(isChecked);
                }
            });
            // Seeds obj[1] with the box's state before any change event.
            obj[1] = Boolean.valueOf(nNotLookCheck.isChecked());
            okBtn = (Button) root.findViewById(R.id.idOK);
            okBtn.setTag(obj);
            okBtn.setOnClickListener(mClickListener);
            this.noBtn = (Button) root.findViewById(R.id.idCancel);
            this.noBtn.setTag(null);
            this.noBtn.setOnClickListener(mClickListener);
        } else if (this.id == 1) {
            this.nUpdateInfo = (TextView) root.findViewById(R.id.idUpdateInfo);
            this.nUpdateList = (TextView) root.findViewById(R.id.idUpdatingListData);
            this.nProgressInfo = (TextView) root.findViewById(R.id.idProgressText);
            this.nProgressBar = (ProgressBar) root.findViewById(R.id.idProgressBar);
            this.noBtn = (Button) root.findViewById(R.id.idCancel);
            this.noBtn.setTag(null);
            this.noBtn.setOnClickListener(mClickListener);
            SharedPreferences myPreferences = AppUtil.getPreferences();
            // Download address saved in preferences; the value given here is used when the key is
            // missing.
            String str_url = myPreferences.getString("firmware_download_url", "");
            // This file name means the firmware is not yet on the phone. The download starts
            // first, and mHander continues with the device transfer when it finishes.
            if (AlertWorker.FILE_NAME.equals("tempFirmware.bin")) {
                this.nProgressInfo.setText(new StringBuilder(String.valueOf(AppUtil.getString(R.string.device_updating_percent))).append(" 0%").toString());
                this.nUpdateList.setText(AppUtil.getString(R.string.file_downloading));
                AlertWorker.downloadTask = new DownloadFileFromServerAsyncTask(this.activity, this.nProgressBar, this.nProgressInfo, this.mHander);
                AlertWorker.downloadTask.execute(new String[]{str_url});
                // Set after execute; mHander clears it when the download reports what == 1.
                AlertWorker.isDownloadingFromServer = true;
            } else {
                updateFileToDevice();
            }
        } else if (this.id == 2) {
            okBtn = (Button) root.findViewById(R.id.idOk);
            okBtn.setTag(obj);
            okBtn.setOnClickListener(mClickListener);
        }
    }

    @Override
    public void OnCancel() {
        if (this.listener != null) {
            this.listener.onClick(null);
        }
    }
}
