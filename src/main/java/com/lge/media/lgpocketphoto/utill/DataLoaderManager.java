/*
 * A process-wide singleton that starts the app's photo loaders through an activity's support
 * LoaderManager and relays their progress to one listener at a time. loadRun stores the listener
 * and calls initLoader or restartLoader. The LoaderManager then calls onCreateLoader, which builds
 * a PocketPhotoImageLoader, hands it the listener, forces the load and signals onLoadStart.
 * onLoadFinished passes the result on and clears the listener, so each load needs its own loadRun.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;

public class DataLoaderManager implements LoaderManager.LoaderCallbacks<Object> {
    /**
     * These are the two loader ids; onCreateLoader maps any other id to a null loader.
     */
    public static final int LOADER_ALL_PHOTO_DATA = 0x00000000;
    public static final int LOADER_LAST_PHOTO_DATA = 0x00010000;

    protected static final String LOG_TAG = "DataLoaderManager";

    private static volatile DataLoaderManager mLoader = null;
    /**
     * Static, and replaced on every getInstance call with the context PocketPhotoDoc supplies;
     * loaders are built with it.
     */
    private static Context mContext;

    onLoaderListener mLoaderListener;

    /**
     * 60 * 1000 = 60,000 ms, the minimum gap since the last loadRun that isCheckLoadEnabled
     * requires.
     */
    private static final long LOAD_ENABLED_DELAY = 60 * 1000;
    private long mLastLoadTime = 0;

    public interface onLoaderListener {
        public void onLoadStart();
        public void onLoading(int loaded, int total);
        public void onLoadComplete(Object resultObject);
    }

    private DataLoaderManager() {}

    public static DataLoaderManager getInstance() {
        PocketPhotoDoc.getInstance();
        return getInstance(PocketPhotoDoc.getContext());
    }

    private static DataLoaderManager getInstance(Context context) {
        mContext = context;
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that check outside it.
        if (mLoader == null) {
            synchronized (DataLoaderManager.class) {
                if (mLoader == null)
                    mLoader = new DataLoaderManager();
            }
        }

        return mLoader;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Object> loader = null;
        switch (id) {
            case LOADER_ALL_PHOTO_DATA:
                loader = new PocketPhotoImageLoader(mContext);
                break;
            case LOADER_LAST_PHOTO_DATA:
                // Only the last-photo loader receives the Bundle args; the all-photo loader is
                // built without them.
                loader = new PocketPhotoImageLoader(mContext, args);
                break;
            default:
                break;
        }

        if(loader == null) {
            return null;
        }

        ((PocketPhotoImageLoader)loader).setOnLoaderListener(mLoaderListener);

        // Starts the background load here instead of relying on onStartLoading, which
        // AsyncTaskLoader leaves empty.
        loader.forceLoad();

        if(mLoaderListener != null) {
            mLoaderListener.onLoadStart();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if(loader instanceof PocketPhotoImageLoader) {
            if(mLoaderListener != null) {
                mLoaderListener.onLoadComplete(data);
            }
        }

        // Cleared after each delivery, so a later redelivery of the same result reaches no
        // listener unless loadRun sets a new one.
        mLoaderListener = null;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {}

    private boolean isCheckLoadEnabled() {
        long loadTime = System.currentTimeMillis();
        Log.d(LOG_TAG, "loadTime: "+loadTime+", mLastLoadTime: "+mLastLoadTime);
        Log.d(LOG_TAG, "load delay check: " + (loadTime - mLastLoadTime) + " ?  LOAD_ENABLED_DELAY: " + LOAD_ENABLED_DELAY);

        // Example: a last load at 1,000,000 ms and a current time of 1,059,999 give 59,999, under
        // 60,000, so the result is false; at 1,060,000 it is true.
        return (loadTime - mLastLoadTime >= LOAD_ENABLED_DELAY);
    }

    public void loadRun(Context context, int loader, Bundle args, onLoaderListener listener) {
        Log.d(LOG_TAG, "PocketPhotoActivity onLoadStart loadRun Time: " + PocketPhotoDoc.getInstance().checkLoadStartDelay());
        mLoaderListener = listener;
        // The context must be a FragmentActivity; any other Context throws ClassCastException
        // here.
        LoaderManager lm = ((FragmentActivity)context).getSupportLoaderManager();
        Loader<Object> mLoadData = lm.getLoader(loader);
        // An existing loader with this id is restarted so the new args take effect, since
        // initLoader on an existing id reuses that loader and its data.
        if(mLoadData == null){
            lm.initLoader(loader, args, this);
        }else{
            lm.restartLoader(loader, args, this);
        }

        mLastLoadTime = System.currentTimeMillis();
    }
}
