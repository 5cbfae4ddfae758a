/*
 * Print-mode settings page with two choices, paper-full and image-full, shown as selectable check
 * images. initialize() must follow onCreateView; it marks the connected device's current mode and
 * sets the info text. A tap on either row updates mType and the marks, and getSelectMode() returns
 * the choice to the caller. The observer and result hooks do nothing, and checkFinish() always
 * allows leaving.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.Observable;

public class PrintModeFragment extends BaseSettingSubFragment implements View.OnClickListener {

    private static final String LOG_TAG = "PrintModeFragment";

    private TextView mInfo;

    ImageView mPaperFull;
    ImageView mImageFull;

    /**
     * Chosen mode; it is set only through changePrintMode.
     */
    int mType;

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void update() {

    }

    @Override
    public void saveResultData(Bundle bundle) {

    }

    @Override
    public void requestResultUpdate(Bundle bundle) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(LOG_TAG, "onCreateView");

        final View root = inflater.inflate(R.layout.fragment_print_mode, container, false);

        mInfo = (TextView) root.findViewById(R.id.id_info);

        root.findViewById(R.id.id_paper_full_selected).setOnClickListener(this);
        root.findViewById(R.id.id_image_full_selected).setOnClickListener(this);

        mPaperFull = (ImageView) root.findViewById(R.id.id_radio_check_0);
        mImageFull = (ImageView) root.findViewById(R.id.id_radio_check_1);

        return root;
    }


    public void initialize(){
        changePrintMode(PocketPhotoDoc.getInstance().getConnectDeviceItem().getPrintMode());
        mInfo.setText(Utils.getString(R.string.print_mode_sub_title));
    }

    public int getSelectMode() {
        return mType;
    }

    public void finalize(){

    }

    public boolean checkFinish(){
        return true;
    }

    /**
     * Stores any mode, but only the two known constants change the check marks; any other value
     * leaves both marks as they were.
     */
    private void changePrintMode(int mode) {
        mType = mode;
        if (mType == PocketPhotoManager.MODE_IMAGE_FULL) {
            mImageFull.setSelected(true);
            mPaperFull.setSelected(false);
        } else if (mType == PocketPhotoManager.MODE_PAPER_FULL) {
            mPaperFull.setSelected(true);
            mImageFull.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one mode; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.id_paper_full_selected:
                changePrintMode(PocketPhotoManager.MODE_PAPER_FULL);
                break;
            case R.id.id_image_full_selected:
                changePrintMode(PocketPhotoManager.MODE_IMAGE_FULL);
                break;
        }
    }
}
