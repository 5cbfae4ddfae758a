/*
 * Configured in chained calls (setPermissions, setPermissionListener, optionally
 * setPermissionReCommandCheck), then started with check. check sorts the permissions that are not
 * granted into ones to ask for and ones already counted as refused. If there is nothing to ask, it
 * reports at once. Otherwise it adds a headless RequestFragment to the activity. That fragment
 * asks, re-checks each asked permission on the result, removes itself and hands the merged denied
 * list back to report.
 */
package com.lge.media.lgpocketphoto.custom.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

/**
 * Checks runtime permissions and asks the user for the ones not granted yet,
 * then reports to the {@link PermissionListener}.
 */
public class Permission {
    private static final String LOG_TAG = "Permission";
    private static final String TAG_REQUEST = "permission_request";

    private Context mContext;
    private PermissionListener mListener;
    /**
     * Empty by default, so check without setPermissions reports granted at once when a listener is
     * set.
     */
    private String[] mPermissions = new String[0];
    private boolean mReCommandCheck;

    public Permission(Context context) {
        mContext = context;
    }

    public Permission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public Permission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * When set, a permission the user refused with "don't ask again" is reported denied without asking.
     */
    public Permission setPermissionReCommandCheck(boolean reCommandCheck) {
        mReCommandCheck = reCommandCheck;
        return this;
    }

    public void check() {
        ArrayList<String> needed = new ArrayList<>();
        ArrayList<String> refused = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again". With the flag set, a permission never asked before also
            // lands in refused.
            if (mReCommandCheck && mContext instanceof FragmentActivity
                    && !ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) mContext, permission)) {
                refused.add(permission);
            } else {
                needed.add(permission);
            }
        }
        Log.d(LOG_TAG, "check needed: " + needed + ", refused: " + refused);
        // Nothing to ask: the refused list is reported directly, and an empty list means granted.
        if (needed.isEmpty()) {
            report(refused);
            return;
        }
        // The owner and the refused list go into plain fields, and only the permission names go
        // into the arguments. The cast below requires mContext to be a FragmentActivity.
        RequestFragment fragment = new RequestFragment();
        fragment.mOwner = this;
        fragment.mRefused = refused;
        Bundle args = new Bundle();
        args.putStringArray(TAG_REQUEST, needed.toArray(new String[needed.size()]));
        fragment.setArguments(args);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_REQUEST).commitAllowingStateLoss();
    }

    /**
     * Does nothing without a listener. It calls onPermissionGranted only when the denied list is
     * empty, otherwise onPermissionDenied with the whole list.
     */
    private void report(ArrayList<String> denied) {
        if (mListener == null) {
            return;
        }
        if (denied.isEmpty()) {
            mListener.onPermissionGranted();
        } else {
            mListener.onPermissionDenied(denied);
        }
    }

    /**
     * Invisible fragment that asks the system for the permissions and receives the answer.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set by check. A fragment the system recreates by itself has no owner.
         */
        Permission mOwner;
        ArrayList<String> mRefused = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has no owner, so it removes itself without asking or reporting.
            if (mOwner == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // A single request code is used, and onRequestPermissionsResult does not check it.
            requestPermissions(getArguments().getStringArray(TAG_REQUEST), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Starts from the permissions check already counted as refused, then adds each asked
            // one that is still not granted.
            ArrayList<String> denied = new ArrayList<>(mRefused);
            // a request dismissed without an answer comes back empty: what the phone holds counts
            for (String permission : getArguments().getStringArray(TAG_REQUEST)) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            // The fragment removes itself before the callback, so the listener runs with the
            // request finished.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mOwner.report(denied);
        }
    }
}
