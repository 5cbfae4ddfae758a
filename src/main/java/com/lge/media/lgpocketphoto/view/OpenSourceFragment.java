/*
 * Settings sub-screen that only inflates a static open-source layout; every lifecycle and observer
 * hook required by BaseSettingSubFragment is left empty.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgpocketphoto.R;

import java.util.Observable;

/**
 * Holds no state and never registers with the document, so the empty update methods are never
 * needed.
 */
public class OpenSourceFragment extends BaseSettingSubFragment {
    private static final String LOG_TAG = "OpenSourceFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        return inflater.inflate(R.layout.fragment_open_source_view, container, false);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void saveResultData(Bundle resultData) {

    }

    @Override
    public void requestResultUpdate(Bundle resultData) {

    }

    @Override
    public void update() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void finalize() {

    }

    @Override
    public boolean checkFinish() {
        // Returns true unconditionally. The firmware screen, by contrast, returns false while
        // updating.
        return true;
    }
}
