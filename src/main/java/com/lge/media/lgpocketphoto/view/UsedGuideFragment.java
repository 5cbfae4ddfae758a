/*
 * Shows a static user guide of stacked sections, adjusted to the printer model and the screen
 * type. onCreateView looks up nine section views and six images nested inside six of the sections.
 * initialize then shows section 2 only for NFC models and section 8 only when isPC389Model is
 * true, and picks tablet or phone drawables for the images. initialize registers this fragment as
 * an observer of PocketPhotoDoc and onDestroy removes it.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.utill.Utils;

public class UsedGuideFragment extends BaseSettingSubFragment {
    private static final String LOG_TAG = "SettingSubListFragment";

    View mGuide_0;
    View mGuide_1;
    View mGuide_2;
    View mGuide_3;
    View mGuide_4;
    View mGuide_5;
    View mGuide_6;
    View mGuide_7;
    View mGuide_8;

    ImageView mGuideImg_02;
    ImageView mGuideImg_04;
    ImageView mGuideImg_05;
    ImageView mGuideImg_06;
    ImageView mGuideImg_07;
    ImageView mGuideImg_08;

    public UsedGuideFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_used_guide_view, container, false/*attachToRoot*/);

        // Each image is found inside its own section, so the numbers are offset by one: mGuide_1
        // holds image 02, mGuide_3 holds image 04 and so on; sections 0, 2 and 8 have no image
        // field.
        mGuide_0 = view.findViewById(R.id.id_guide_0);
        mGuide_8 = view.findViewById(R.id.id_guide_8);
        mGuide_1 = view.findViewById(R.id.id_guide_1);
        mGuideImg_02 = mGuide_1.findViewById(R.id.id_guide_img_02);
        mGuide_2 = view.findViewById(R.id.id_guide_2);
        mGuide_3 = view.findViewById(R.id.id_guide_3);
        mGuideImg_04 = mGuide_3.findViewById(R.id.id_guide_img_04);
        mGuide_4 = view.findViewById(R.id.id_guide_4);
        mGuideImg_05 = mGuide_4.findViewById(R.id.id_guide_img_05);
        mGuide_5 = view.findViewById(R.id.id_guide_5);
        mGuideImg_06 = mGuide_5.findViewById(R.id.id_guide_img_06);
        mGuide_6 = view.findViewById(R.id.id_guide_6);
        mGuideImg_07 = mGuide_6.findViewById(R.id.id_guide_img_07);
        mGuide_7 = view.findViewById(R.id.id_guide_7);
        mGuideImg_08 = mGuide_7.findViewById(R.id.id_guide_img_08);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    /**
     * Must run after onCreateView, since every view used here is set there. Repeated calls add the
     * same observer again, which java.util.Observable ignores.
     */
    @Override
    public void initialize() {
        Log.d(LOG_TAG, "initialize");
        PocketPhotoDoc.getInstance().addObserver(this);
        if (PocketPhotoDoc.getInstance().isNFCModel()) {
            mGuide_2.setVisibility(View.VISIBLE);
        } else {
            mGuide_2.setVisibility(View.GONE);
        }

        if (PocketPhotoDoc.getInstance().isPC389Model()) {
            mGuide_8.setVisibility(View.VISIBLE);
        } else {
            mGuide_8.setVisibility(View.GONE);
        }

        // Both branches set the same six images, through setBackgroundResource, so each drawable
        // becomes the view background rather than its image source.
        if (Utils.isTablet(getContext())) {
            mGuideImg_02.setBackgroundResource(R.drawable.tablet_img_userguide_02);
            mGuideImg_04.setBackgroundResource(R.drawable.tablet_img_userguide_04);
            mGuideImg_05.setBackgroundResource(R.drawable.tablet_img_userguide_05);
            mGuideImg_06.setBackgroundResource(R.drawable.tablet_img_userguide_06);
            mGuideImg_07.setBackgroundResource(R.drawable.tablet_img_userguide_07);
            mGuideImg_08.setBackgroundResource(R.drawable.tablet_img_userguide_08);
        } else {
            mGuideImg_02.setBackgroundResource(R.drawable.img_userguide_02);
            mGuideImg_04.setBackgroundResource(R.drawable.img_userguide_04);
            mGuideImg_05.setBackgroundResource(R.drawable.img_userguide_05);
            mGuideImg_06.setBackgroundResource(R.drawable.img_userguide_06);
            mGuideImg_07.setBackgroundResource(R.drawable.img_userguide_07);
            mGuideImg_08.setBackgroundResource(R.drawable.img_userguide_08);
        }
    }

    @Override
    public boolean checkFinish() {
        // Always false here, whereas the web view fragment always returns true.
        boolean ret = false;

        return ret;
    }

    @Override
    public void finalize() {

    }

}
