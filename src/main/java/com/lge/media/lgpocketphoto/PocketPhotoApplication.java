package com.lge.media.lgpocketphoto;

import android.app.Application;

/**
 * The application: keeps its own instance for the classes that need a context outside an activity.
 */
public class PocketPhotoApplication extends Application {
    private static PocketPhotoApplication sInstance;

    public static PocketPhotoApplication Instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
