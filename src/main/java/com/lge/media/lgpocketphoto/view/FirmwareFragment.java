/*
 * Settings screen that shows whether the connected device's firmware is current, and drives the
 * download, send and install steps of an update. The whole screen is driven by mStatus.
 * fragmentInitialize runs dataInitialize, then displayView, then viewInitialize: the first derives
 * the status, the second picks one of four layers, and the third fills that layer and wires its
 * buttons. The fragment observes PocketPhotoDoc and re-runs that sequence when device info
 * changes. Each button click sets the status, redraws, and then hands the work to the hosting
 * SettingSubMenuActivity. IFWUpdateListener callbacks then report progress and move the status
 * from DOWNLOADING to SENDING, UPDATING and UPDATE_COMPLETE.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingSubMenuActivity;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.utill.IFWUpdateListener;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.Observable;

public class FirmwareFragment extends BaseSettingSubFragment {
    private static final String LOG_TAG = "FirmwareFragment";
    /**
     * Steps of the update flow. Each step carries a fixed int so it can be mapped back with
     * fromId.
     */
    public enum FW_UPDATE_STATUS {
        UNKNOWN(0), NEWEST(1), READY(2), DOWNLOADING(3), SENDING(4), UPDATING(5), UPDATE_COMPLETE(6);

        private final int value;
        private FW_UPDATE_STATUS(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over the constants. Any id with no match, for example 9 or -1, falls back
         * to NEWEST rather than UNKNOWN.
         */
        public static FW_UPDATE_STATUS fromId(int id) {
            for (FW_UPDATE_STATUS type : FW_UPDATE_STATUS.values()) {
                if (type.value() == id) {
                    return type;
                }
            }
            return NEWEST;
        }
    }

    Context mContext;

    DeviceModel mDModel;
    FWDataModel mFWModel;
    /**
     * Starts as NEWEST and is a field rather than view state, so it keeps its value when the view
     * is inflated again.
     */
    FW_UPDATE_STATUS mStatus = FW_UPDATE_STATUS.NEWEST;
    /**
     * Gates both cancel buttons. viewInitialize sets it false, fwDownload sets it true, and
     * fwUpdate sets it true only once send progress is above zero.
     */
    boolean isCancelEnabled = false;

    RelativeLayout mInfoLayer, mCheckLayer, mDownloadLayer, mUpdateLayer;
    TextView mInfoMsgView;

    // Ready
    TextView mCFwInfoView, mCFwVerInfoView, mCFwVerView, mNFwVerInfoView, mNFwVerView, mExceptionView;
    Button mUpdateBtn;

    // Download
    View mDWDevice, mDWStatusLayer;
    ImageView mDWIcon;
    TextView mDWStatus, mDWPer;
    ProgressBar mDWProgressBar;
    Button mDWCancelBtn;

    // Update
    View mUpdateDevice, mUDStatusLayer;
    ImageView mUpdateStatusImage, mDeviceInstallIcon;
    TextView mUpdateStatus, mUpdatePer;
    ProgressBar mUpdateProgressBar;
    Button mUpdateCancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        // Kept as the hosting activity; every firmware action later casts it to
        // SettingSubMenuActivity.
        mContext = getActivity();
        Log.d(LOG_TAG, "onCreate : mStatus : "+mStatus.value());
        Log.d(LOG_TAG, "onCreate : set mStatus : "+mStatus.value());
        View resultView = inflater.inflate(R.layout.fragment_firmware_view, container, false);

        // Info layer
        mInfoLayer = (RelativeLayout)resultView.findViewById(R.id.id_fw_info_layer);
        mInfoMsgView = (TextView)mInfoLayer.findViewById(R.id.id_fw_info_msg);

        // Check layer
        mCheckLayer = (RelativeLayout)resultView.findViewById(R.id.id_fw_check_layer);
        mCFwInfoView = (TextView)mCheckLayer.findViewById(R.id.id_fw_check_msg);
        mCFwVerInfoView = (TextView)mCheckLayer.findViewById(R.id.id_current_fw_ver_info);
        mCFwVerView = (TextView)mCheckLayer.findViewById(R.id.id_current_fw_ver);
        mNFwVerInfoView = (TextView)mCheckLayer.findViewById(R.id.id_new_fw_ver_info);
        mNFwVerView = (TextView)mCheckLayer.findViewById(R.id.id_new_fw_ver);
        mExceptionView = (TextView)mCheckLayer.findViewById(R.id.id_fw_update_exception);
        mUpdateBtn = (Button)mCheckLayer.findViewById(R.id.id_fw_update);

        // Download layer
        mDownloadLayer = (RelativeLayout)resultView.findViewById(R.id.id_fw_download_layer);
        mDWDevice = mDownloadLayer.findViewById(R.id.id_fw_dw_device);
        mDWIcon = (ImageView)mDownloadLayer.findViewById(R.id.id_fw_dw_icon);

        mDWStatusLayer = mDownloadLayer.findViewById(R.id.id_dw_status_layer);
        mDWStatus = (TextView)mDownloadLayer.findViewById(R.id.id_dw_status);
        mDWPer = (TextView)mDownloadLayer.findViewById(R.id.id_dw_per);
        mDWProgressBar = (ProgressBar)mDownloadLayer.findViewById(R.id.id_dw_progress_bar);
        mDWCancelBtn = (Button)mDownloadLayer.findViewById(R.id.id_dw_cancel);

        // Update layer
        mUpdateLayer = (RelativeLayout)resultView.findViewById(R.id.id_fw_update_layer);
        mUpdateDevice = mUpdateLayer.findViewById(R.id.id_fw_update_device);
        mUpdateStatusImage = (ImageView)mUpdateLayer.findViewById(R.id.id_update_status_img);
        mDeviceInstallIcon = (ImageView)mUpdateLayer.findViewById(R.id.id_device_install_icon);

        mUDStatusLayer = mUpdateLayer.findViewById(R.id.id_ud_status_layer);
        mUpdateStatus = (TextView)mUpdateLayer.findViewById(R.id.id_update_status);
        mUpdatePer = (TextView)mUpdateLayer.findViewById(R.id.id_update_per);
        mUpdateProgressBar = (ProgressBar)mUpdateLayer.findViewById(R.id.id_update_progress_bar);
        mUpdateCancelBtn = (Button)mUpdateLayer.findViewById(R.id.id_update_cancel);

        // Registers for PocketPhotoDoc notifications. It is paired with deleteObserver in
        // onDestroy, so update(Observable, Object) runs for as long as the fragment is alive.
        PocketPhotoDoc.getInstance().addObserver(this);
        return resultView;
    }

    @Override
    public void initialize() {
        fragmentInitialize();
    }

    public void fragmentInitialize() {
        // Both models are reloaded from the shared document on every pass, so a reconnect or a new
        // firmware record is picked up on redraw.
        mDModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        mFWModel = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
        // With no connected device the method returns before touching any view, leaving whatever
        // layer was last shown.
        if(mDModel == null) {
            return;
        }

        // The order matters: displayView and viewInitialize both switch on the status that
        // dataInitialize just settled. An exception in any step is only printed, so the screen can
        // be left partly updated.
        try {
            dataInitialize();
            displayView();
            viewInitialize();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void dataInitialize() {
        int status;
        try {
            // Reads 0 for up to date, 1 for an update available, and treats anything else,
            // including a thrown exception mapped to -1, as UNKNOWN.
            status = PocketPhotoDoc.getInstance().isNewestVer();
        } catch(Exception e) {
            status = -1;
        }

        // While a download, send or install is running, the status set by the click handlers is
        // kept. Otherwise a redraw triggered by a device-info notification would throw the screen
        // back to READY or NEWEST mid-operation.
        if ((mStatus == FW_UPDATE_STATUS.DOWNLOADING) ||
                (mStatus == FW_UPDATE_STATUS.SENDING) ||
                (mStatus == FW_UPDATE_STATUS.UPDATING)) {
            return;
        }

        // NEWEST
        if (status == 0) {
            mStatus = FW_UPDATE_STATUS.NEWEST;
        }
        // READY
        else if (status == 1) {
            mStatus = FW_UPDATE_STATUS.READY;
        }
        // UNKNOWN
        else {
            mStatus = FW_UPDATE_STATUS.UNKNOWN;
        }
    }

    /**
     * Shows exactly one of the four layers for each handled status. UPDATE_COMPLETE has no case,
     * so the layers stay as they were last set.
     */
    public void displayView() {
        switch(mStatus) {
            case UNKNOWN:
                mInfoLayer.setVisibility(View.GONE);
                mCheckLayer.setVisibility(View.VISIBLE);
                mDownloadLayer.setVisibility(View.GONE);
                mUpdateLayer.setVisibility(View.GONE);
                break;
            case NEWEST:
                mInfoLayer.setVisibility(View.VISIBLE);
                mCheckLayer.setVisibility(View.GONE);
                mDownloadLayer.setVisibility(View.GONE);
                mUpdateLayer.setVisibility(View.GONE);
                break;
            case READY:
                mInfoLayer.setVisibility(View.GONE);
                mCheckLayer.setVisibility(View.VISIBLE);
                mDownloadLayer.setVisibility(View.GONE);
                mUpdateLayer.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                mInfoLayer.setVisibility(View.GONE);
                mCheckLayer.setVisibility(View.GONE);
                mDownloadLayer.setVisibility(View.VISIBLE);
                mUpdateLayer.setVisibility(View.GONE);
                break;
            case SENDING:
            case UPDATING:
                mInfoLayer.setVisibility(View.GONE);
                mCheckLayer.setVisibility(View.GONE);
                mDownloadLayer.setVisibility(View.GONE);
                mUpdateLayer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the layer chosen by displayView and attaches button listeners. It is re-run on every
     * redraw, so each pass resets progress to 0 and replaces the listeners.
     */
    public void viewInitialize() {
        switch(mStatus) {
            case UNKNOWN:
                // Unknown status shows the exception text for device names DataParseHelper lists
                // as not supported, and the generic unknown message otherwise.
                if(DataParseHelper.getInstance().isFwNotSupportDevice(mDModel.getName()))
                    mCFwInfoView.setText(R.string.fw_update_exception);
                else
                    mCFwInfoView.setText(R.string.fw_update_unknow);

                mNFwVerView.setText("");
                mNFwVerInfoView.setText("");
                if (mDModel != null) {
                    // For the "ar" language the label and value swap TextViews, so the version
                    // number lands in the info view and the "current version" string in the value
                    // view.
                    if(PocketPhotoDoc.getInstance().getCurrentLanguage().equals("ar")) {
                        mCFwVerInfoView.setText(mDModel.getFirmwareVer());
                        mCFwVerView.setText(R.string.current_version);
                    }
                    else {
                        mCFwVerInfoView.setText(R.string.current_version);
                        mCFwVerView.setText(mDModel.getFirmwareVer());
                    }
                }
                // In the unknown state no update can be started, so the button and the exception
                // note are both hidden.
                mExceptionView.setVisibility(View.GONE);
                mUpdateBtn.setVisibility(View.GONE);
                break;
            case NEWEST:
                mInfoMsgView.setText(R.string.fw_update_unabled);
                break;
            case READY:
                mCFwInfoView.setText(R.string.fw_update_enabled);

                mNFwVerView.setText("");
                mNFwVerInfoView.setText("");
                if (mFWModel != null) {
                    String ver = mFWModel.getImageVer();
                    // Keeps the first four characters of the image version and splits them per
                    // character; the first three entries are joined with dots. A version string
                    // shorter than four characters throws here, and that exception is caught in
                    // fragmentInitialize.
                    ver = ver.substring(0, 4);
                    String vers[] = ver.split("");

                    if(PocketPhotoDoc.getInstance().getCurrentLanguage().equals("ar")) {
                        mNFwVerInfoView.setText(vers[0] + "." + vers[1] + "." + vers[2]);
                        mNFwVerView.setText(R.string.new_version);
                    }
                    else {
                        mNFwVerInfoView.setText(R.string.new_version);
                        mNFwVerView.setText(vers[0] + "." + vers[1] + "." + vers[2]);
                    }
                }
                else
                {
                    mNFwVerInfoView.setText("");
                    mNFwVerView.setText("");
                }

                if (mDModel != null) {
                    if(PocketPhotoDoc.getInstance().getCurrentLanguage().equals("ar"))
                    {
                        mCFwVerInfoView.setText(mDModel.getFirmwareVer());
                        mCFwVerView.setText(R.string.current_version);
                    }
                    else
                    {
                        mCFwVerInfoView.setText(R.string.current_version);
                        mCFwVerView.setText(mDModel.getFirmwareVer());
                    }
                    // Devices flagged as not supported get the exception note instead of an update
                    // button.
                    if(DataParseHelper.getInstance().isFwNotSupportDevice(mDModel.getName())) {
                        mExceptionView.setVisibility(View.VISIBLE);
                        mUpdateBtn.setVisibility(View.GONE);
                    }
                    else {
                        mExceptionView.setVisibility(View.GONE);
                        mUpdateBtn.setVisibility(View.VISIBLE);

                        // The button is only enabled when a firmware record exists in the
                        // document.
                        if (PocketPhotoDoc.getInstance().getCurrentFWDataModel() == null) {
                            mUpdateBtn.setEnabled(false);
                        } else {
                            mUpdateBtn.setEnabled(true);
                        }

                        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null path means no firmware file is available yet, so the flow
                                // starts with a download. Otherwise it skips straight to sending
                                // the existing file.
                                String path = getFwFilePath();
                                if (path == null){
                                    mStatus = FW_UPDATE_STATUS.DOWNLOADING;
                                    // The status is set before redrawing so that dataInitialize
                                    // keeps it and the matching layer appears. fwDownload must
                                    // come after the redraw, because viewInitialize resets
                                    // isCancelEnabled to false and fwDownload turns it back on.
                                    fragmentInitialize();
                                    fwDownload();
                                }
                                else {
                                    mStatus = FW_UPDATE_STATUS.SENDING;
                                    fragmentInitialize();
                                    fwUpdate(path);
                                }
                            }
                        });
                    }
                }
                else {
                    // Without a device there is no current version to show, so the value is blank
                    // and the button is visible but disabled.
                    if(PocketPhotoDoc.getInstance().getCurrentLanguage().equals("ar"))
                    {
                        mCFwVerInfoView.setText("");
                        mCFwVerView.setText(R.string.current_version);
                    }
                    else
                    {
                        mCFwVerInfoView.setText(R.string.current_version);
                        mCFwVerView.setText("");
                    }
                    mUpdateBtn.setVisibility(View.VISIBLE);
                    mUpdateBtn.setEnabled(false);
                }
                break;
            case DOWNLOADING:
                // The device picture matches the form factor Utils.isTablet reports.
                if(Utils.isTablet(getContext()))
                    mDWDevice.setBackgroundResource(R.drawable.img_tablet);
                else
                    mDWDevice.setBackgroundResource(R.drawable.img_phone);
                mDWIcon.setBackgroundResource(R.drawable.img_download);
                mDWStatus.setText(R.string.fw_ready);
                mDWPer.setText("0%");
                mDWProgressBar.setProgress(0);
                mDWProgressBar.setMax(100);
                // Sets the accessibility description to 0 percent so screen readers match the
                // reset bar.
                mDWStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_downloading_progress,
                        "0"));
                // Cancel stays inert until fwDownload enables it.
                isCancelEnabled = false;
                mDWCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while isCancelEnabled is false, rather than hiding
                        // the button.
                        if (isCancelEnabled) {
                            ((SettingSubMenuActivity) mContext).cancelFwDownload();
                        }
                    }
                });
                break;
            case SENDING:
            case UPDATING:
                if(Utils.isTablet(getContext()))
                    mUpdateDevice.setBackgroundResource(R.drawable.img_tablet);
                else
                    mUpdateDevice.setBackgroundResource(R.drawable.img_phone);
                mUpdateStatusImage.setBackgroundResource(R.drawable.img_file);
                // The install icon is hidden until the update callback reports that installation
                // has started (type 1) or finished (type 2).
                mDeviceInstallIcon.setVisibility(View.INVISIBLE);
                mUpdateStatus.setText(R.string.fw_ready);
                mUpdatePer.setText("0%");
                mUpdateProgressBar.setProgress(0);
                mUpdateProgressBar.setMax(100);
                mUDStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_updating_progress,
                        "0"));
                // Send cancellation only becomes possible after the first progress above zero
                // arrives in fwUpdate.
                isCancelEnabled = false;
                mUpdateCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCancelEnabled) {
                            ((SettingSubMenuActivity) mContext).cancelFwSend();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops document notifications that would otherwise try to redraw views of a destroyed
        // fragment.
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    @Override
    public void saveResultData(Bundle resultData) {

    }

    @Override
    public void requestResultUpdate(Bundle resultData) {

    }

    /**
     * Any refresh request redoes the full initialize sequence.
     */
    @Override
    public void update() {
        fragmentInitialize();
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(LOG_TAG, "Observable update");
        Log.d(LOG_TAG,"arg: "+arg+", Observable o: "+o.toString());
        // Only device-info notifications trigger a redraw; all other notification codes are
        // ignored. The argument is cast straight to int.
        if ((int)arg == Define.OBSERVERS_UPDATE_DEVICE_INFO){
            update();
        }
    }

    @Override
    public void finalize() {

    }

    @Override
    public boolean checkFinish() {
        // Reports that the screen may finish in every state except UPDATING, which is entered once
        // the file send is reported complete.
        return mStatus != FW_UPDATE_STATUS.UPDATING;
    }

    public FW_UPDATE_STATUS getFWUpdateStatus() {
        return mStatus;
    }

    private String getFwFilePath() {
        // The firmware file location comes from the hosting activity; null means nothing has been
        // downloaded yet.
        return ((SettingSubMenuActivity)mContext).getFwFilePath();
    }

    private void fwCheck() {
        ((SettingSubMenuActivity)mContext).fwCheck(new IFWUpdateListener() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onResult(Object... objects) {
                if (objects != null) {
                    mStatus = FW_UPDATE_STATUS.READY;
                    DataParseHelper.getInstance().parse(5, (byte[])objects[0]);
                } else {
                    mStatus = FW_UPDATE_STATUS.UNKNOWN;
                    fragmentInitialize();
                }
            }

            @Override
            public void onCancel() {
                PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
            }
        });
    }

    private void fwDownload() {
        // Enabled before the download starts, so the cancel button works from the first moment.
        isCancelEnabled = true;
        ((SettingSubMenuActivity)mContext).fwDownload(new IFWUpdateListener() {
            @Override
            public void onProgress(final double progress) {
                // Progress is posted to the UI thread. The status check drops late progress that
                // arrives after the screen has moved past DOWNLOADING.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStatus == FW_UPDATE_STATUS.DOWNLOADING) {
                            mDWIcon.setBackgroundResource(R.drawable.img_download);
                            mDWStatus.setText(R.string.fw_downloading);
                            mDWPer.setText(Utils.getPercent(progress) + "%");
                            // The bar max is 100, so progress is truncated to an int on that
                            // scale; for example, 42.7 shows as 42.
                            mDWProgressBar.setProgress((int) progress);
                            mDWStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_downloading_progress,
                                    String.valueOf(Utils.getPercent(progress))));
                        }
                    }
                });
            }

            @Override
            public void onResult(Object... objects) {
                // A missing result array or a null path both end in the activity's
                // download-failure handling.
                if (objects != null) {
                    final String filePath = (String) objects[0];
                    Log.d(LOG_TAG, "FW Download filePath: " + filePath);
                    if (filePath != null){
                        mDWIcon.setBackgroundResource(R.drawable.img_finish);
                        mDWStatus.setText(R.string.fw_download_complete);
                        mDWPer.setText("100%");
                        mDWProgressBar.setProgress(100);
                        mDWStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_downloading_progress,
                                "100"));
                        // The cancel button is hidden once the download is done, because the next
                        // step replaces this layer.
                        mDWCancelBtn.setVisibility(View.INVISIBLE);

                        Handler h = new Handler();
                        // After a 500 ms pause showing the finished download, the status moves to
                        // SENDING, the screen redraws to the update layer, and the downloaded file
                        // is sent.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStatus = FW_UPDATE_STATUS.SENDING;
                                fragmentInitialize();
                                fwUpdate(filePath);
                            }
                        }, 500);

                    }
                    else
                        ((SettingSubMenuActivity)mContext).fwDownloadFail();
                } else {
                    ((SettingSubMenuActivity)mContext).fwDownloadFail();
                }
            }

            @Override
            public void onCancel() {
                Log.d(LOG_TAG, "download onCancel");
                ((SettingSubMenuActivity)mContext).fwCancel(FW_UPDATE_STATUS.DOWNLOADING);
            }
        });
    }

    private void fwUpdate(final String fileName) {
        // Cancel is disabled until the first send progress above zero arrives.
        isCancelEnabled = false;
        ((SettingSubMenuActivity)mContext).fwUpdate(fileName, new IFWUpdateListener() {
            @Override
            public void onProgress(final double progress) {
                // Progress only updates the views while still sending. Once the status becomes
                // UPDATING, further progress is ignored.
                if (mStatus == FW_UPDATE_STATUS.SENDING) {
                    if (progress > 0) {
                        isCancelEnabled = true;
                    }
                    mUpdateStatus.setText(R.string.fw_file_sending);
                    mUpdatePer.setText(Utils.getPercent(progress) + "%");
                    mUpdateProgressBar.setProgress((int) progress);
                    mUDStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_updating_progress,
                            String.valueOf(Utils.getPercent(progress))));
                }
            }

            @Override
            public void onResult(Object... objects) {
                // The first element is a result code. -1 means the send failed. -2 means a device
                // error whose code is in the second element. 0 means the file was sent, and the
                // status becomes UPDATING. 1 means installation started. 2 means installation is
                // complete.
                int type = (int)objects[0];
                if (type == -1) {
                    ((SettingSubMenuActivity)mContext).fwUpdateFail();
                }
                else if (type == -2) {
                    ((SettingSubMenuActivity)mContext).fwUpdateDeviceError((int)objects[1]);
                }
                else {
                    if (type == 0) {
                        // Entering UPDATING makes checkFinish return false until completion.
                        mStatus = FW_UPDATE_STATUS.UPDATING;
                        mUpdateStatus.setText(R.string.fw_file_send_complete);
                        mUpdatePer.setText("100%");
                        mUpdateProgressBar.setProgress(100);
                        mUDStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_updating_progress,
                                "100"));
                    }
                    else if (type == 1) {
                        mUpdateStatus.setText(R.string.fw_file_update_start);
                        mUpdatePer.setText("100%");
                        mUpdateProgressBar.setProgress(100);
                        // Once installation has started the cancel button is removed and the
                        // install icon appears.
                        mUpdateCancelBtn.setVisibility(View.GONE);
                        mDeviceInstallIcon.setVisibility(View.VISIBLE);
                        mUDStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_updating_progress,
                                "100"));
                    }
                    else if (type == 2) {
                        // Leaving UPDATING lets checkFinish return true again before the activity
                        // is told the update is complete.
                        mStatus = FW_UPDATE_STATUS.UPDATE_COMPLETE;
                        mUpdateStatus.setText(R.string.fw_update_complete);
                        mUpdatePer.setText("100%");
                        mUpdateProgressBar.setProgress(100);
                        mUpdateCancelBtn.setVisibility(View.GONE);
                        mDeviceInstallIcon.setVisibility(View.VISIBLE);
                        mUDStatusLayer.setContentDescription(Utils.getStringFormat(R.string.desc_setting_fw_updating_progress,
                                "100"));
                        ((SettingSubMenuActivity)mContext).fwUpdateComplete();
                    }
                }
            }

            @Override
            public void onCancel() {
                Log.d(LOG_TAG, "download onCancel");
                ((SettingSubMenuActivity)mContext).fwCancel(FW_UPDATE_STATUS.SENDING);
            }
        });
    }
}
