package com.lge.media.lgpocketphoto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.lge.media.lgpocketphoto.PocketPhotoApplication;
import com.lge.media.lgpocketphoto.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's D-Days (name -> background, start day, alpha), kept in the preferences file "dday" in
 * the order they were made, and the backgrounds a D-Day can have. getAll() and getNames() hand out
 * the live collections, so a list showing them sees later changes.
 * A D-Day's data: [0] background key, [1] start day (days since 1970-01-01), [2] alpha (0..1).
 */
public class DDayWorker {
    private static final String LOG_TAG = "DDayWorker";
    private static final String PREFERENCES = "dday";
    private static final String KEY_NAMES = "names";
    private static final String SEPARATOR = "\n";

    public static final int ERR_NONE = 0;
    public static final int ERR_NAME_ALREADY = -1;
    public static final int ERR_NAME_VALID = -2;

    private static Map<String, String[]> mDDays = null;
    private static List<String> mNames = null;
    private static Map<String, DDayRes> mResources = null;

    public static class DDayRes {
        public int mResId;
        public int mTxtClr;

        DDayRes(int resId, int textColor) {
            mResId = resId;
            mTxtClr = textColor;
        }

        public int getResId() {
            return mResId;
        }

        public int getTextColor() {
            return mTxtClr;
        }
    }

    private DDayWorker() {
    }

    private static SharedPreferences preferences() {
        return PocketPhotoApplication.Instance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static synchronized void load() {
        if (mNames != null) {
            return;
        }
        mNames = new ArrayList<String>();
        mDDays = new LinkedHashMap<String, String[]>();
        SharedPreferences pref = preferences();
        String names = pref.getString(KEY_NAMES, "");
        for (String name : names.split(SEPARATOR)) {
            String data = pref.getString("dday_" + name, null);
            if (name.length() > 0 && data != null) {
                mNames.add(name);
                mDDays.put(name, data.split(SEPARATOR));
            }
        }
    }

    private static void store() {
        SharedPreferences.Editor editor = preferences().edit().clear();
        StringBuilder names = new StringBuilder();
        for (String name : mNames) {
            String[] data = mDDays.get(name);
            names.append(name).append(SEPARATOR);
            editor.putString("dday_" + name, data[0] + SEPARATOR + data[1] + SEPARATOR + data[2]);
        }
        editor.putString(KEY_NAMES, names.toString()).commit();
    }

    /** The backgrounds by key, in the order the picker shows them. */
    public static synchronized Map<String, DDayRes> getResourcs() {
        if (mResources == null) {
            mResources = new LinkedHashMap<String, DDayRes>();
            mResources.put("back1", new DDayRes(R.drawable.dday_back1, Color.BLACK));
            mResources.put("back2", new DDayRes(R.drawable.dday_back2, Color.WHITE));
            mResources.put("back3", new DDayRes(R.drawable.dday_back3, Color.RED));
        }
        return mResources;
    }

    public static Map<String, String[]> getAll() {
        load();
        return mDDays;
    }

    public static List<String> getNames() {
        load();
        return mNames;
    }

    /** @return the D-Day's data, or null when there is none of that name */
    public static String[] get(String name) {
        load();
        return mDDays.get(name);
    }

    // the name is kept with the card's settings, which are comma separated
    private static boolean isValidName(String name) {
        return name != null && name.trim().length() > 0 && !name.contains(",") && !name.contains(SEPARATOR);
    }

    /** @return ERR_NONE, ERR_NAME_ALREADY or ERR_NAME_VALID */
    public static synchronized int appand(String name, String back, float alpha, long day) {
        load();
        if (!isValidName(name)) {
            return ERR_NAME_VALID;
        }
        if (mDDays.containsKey(name)) {
            return ERR_NAME_ALREADY;
        }
        mNames.add(name);
        mDDays.put(name, new String[]{back, Long.toString(day), Float.toString(alpha)});
        store();
        Log.d(LOG_TAG, "appand " + name + " day " + day);
        return ERR_NONE;
    }

    /** Changes a D-Day, possibly renaming it; it keeps its place in the list. */
    public static synchronized int update(String oldName, String newName, String back, float alpha, long day) {
        load();
        if (!isValidName(newName)) {
            return ERR_NAME_VALID;
        }
        if (!newName.equals(oldName) && mDDays.containsKey(newName)) {
            return ERR_NAME_ALREADY;
        }
        int index = mNames.indexOf(oldName);
        if (index < 0) {
            return appand(newName, back, alpha, day);
        }
        mNames.set(index, newName);
        mDDays.remove(oldName);
        mDDays.put(newName, new String[]{back, Long.toString(day), Float.toString(alpha)});
        store();
        return ERR_NONE;
    }

    public static synchronized void remove(String name) {
        load();
        mNames.remove(name);
        mDDays.remove(name);
        store();
    }
}
