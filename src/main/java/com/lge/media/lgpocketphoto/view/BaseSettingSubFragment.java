/*
 * Base class for settings sub-menu fragments: its own lifecycle and update hooks are empty no-ops,
 * subclasses must implement checkFinish, and each resume asks the host activity to announce the
 * current title for accessibility.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;

import com.lge.media.lgpocketphoto.SettingSubMenuActivity;

import java.util.Observable;

public abstract class BaseSettingSubFragment extends BaseFragment {


    @Override
    public void saveResultData(Bundle result) {
    }

    abstract public boolean checkFinish();

    @Override
    public void requestResultUpdate(Bundle result) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onResume() {
        // The cast below requires the host activity to be a SettingSubMenuActivity, so any other
        // host throws ClassCastException on resume.
        super.onResume();
        ((SettingSubMenuActivity) getActivity()).currentSettingSubMenuTitleForAccessibility();
    }

    @Override
    public void finalize() {
    }

    @Override
    public void update() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

}
