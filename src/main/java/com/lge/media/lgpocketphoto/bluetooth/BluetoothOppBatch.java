package com.lge.media.lgpocketphoto.bluetooth;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * A batch of OBEX Object Push jobs that go to one device in one session.
 */
public class BluetoothOppBatch {
    private static final String LOG_TAG = "BluetoothOppBatch";

    public int mId;
    public final String mDestination;
    public final int mDirection;
    public final long mTimestamp;

    private final ArrayList<BluetoothOppShareInfo> mShares = new ArrayList<BluetoothOppShareInfo>();

    public BluetoothOppBatch(Context context, BluetoothOppShareInfo info) {
        mDestination = info.mDestination;
        mDirection = info.mDirection;
        mTimestamp = info.mTimestamp;
        mShares.add(info);
        Log.d(LOG_TAG, "new batch for " + mDestination + ": " + info.mUri);
    }

    // the first share that is still waiting to be sent, or null
    public BluetoothOppShareInfo getPendingShare() {
        for (BluetoothOppShareInfo info : mShares) {
            if (info.mStatus == BluetoothOppShareInfo.STATUS_PENDING) return info;
        }
        return null;
    }
}
