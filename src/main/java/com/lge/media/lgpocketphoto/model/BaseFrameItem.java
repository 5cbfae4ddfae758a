/*
 * Base for frame items. It keeps a Context and resolves drawable and layout resource ids by name
 * through Utils.getResourceId, returning 0 when the name cannot be found. Its thumbnail, frame and
 * description getters return 0 or an empty string, and subclasses can override them.
 */
package com.lge.media.lgpocketphoto.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lge.media.lgpocketphoto.utill.Utils;

public class BaseFrameItem {

    private Context mContext;

    public BaseFrameItem(Context context) {
        mContext = context;
    }

    /**
     * 0 is not a valid Android resource id, so callers can treat it as "no resource".
     */
    public int getThumbResID() {
        return 0;
    }

    public int getFrameResID(int position) {
        return 0;
    }

    protected int getDrawableId(String name) {
        try {
            return Utils.getResourceId(mContext, "drawable", name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    protected int getLayoutId(String name) {
        try {
            return Utils.getResourceId(mContext, "layout", name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getDesc() {
        return "";
    }

}
