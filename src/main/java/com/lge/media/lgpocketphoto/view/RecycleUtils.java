package com.lge.media.lgpocketphoto.view;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees a view tree when its screen ends: drops drawables and image bitmaps so the old screens
 * do not keep their pictures alive after onDestroy.
 */
public class RecycleUtils {
    private static final String LOG_TAG = "RecycleUtils";

    private RecycleUtils() {
    }

    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        Drawable background = root.getBackground();
        if (background != null) {
            background.setCallback(null);
            root.setBackground(null);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // an AdapterView manages its own children
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
        Log.d(LOG_TAG, "recycled " + root.getClass().getSimpleName());
    }
}
