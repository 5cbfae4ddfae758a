/*
 * The base for the app's fragments. Once a fragment's view exists it calls initialize and then
 * tells the host PocketPhotoBaseActivity through onFragmentLoad; when the view is destroyed it
 * calls finalize.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;

import java.util.Observer;

public abstract class BaseFragment extends Fragment implements Observer {
    private static final String LOG_TAG = "BaseFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize runs after the view is created so subclasses can use their view fields; the
        // host must be a PocketPhotoBaseActivity or the cast fails.
        initialize();
        ((PocketPhotoBaseActivity)getActivity()).onFragmentLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // finalize overrides Object.finalize, so besides this call the garbage collector may also
        // run it.
        finalize();
    }

    public abstract void initialize();
    public abstract void finalize();
    public abstract void update();
    public abstract void saveResultData(Bundle data);
    public abstract void requestResultUpdate(Bundle data);
}
