/*
 * Drives a bottom sheet attached to a given view and records which editing menu it currently
 * shows. The constructor takes the view's BottomSheetBehavior, starts it hidden and cancels
 * dragging. show(int) stores the menu code, expands the sheet and announces the menu name for
 * accessibility, then sends a focus event after a delay. hide resets the code to TYPE_NULL. State
 * is read from and set on the wrapped behavior rather than on this object, even though the class
 * extends BottomSheetBehavior.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.utill.Utils;

public class BaseBottomSheetBehavior extends BottomSheetBehavior {

    private static final String LOG_TAG = "EBSB";
    View mView;
    BottomSheetBehavior mBehavior;
    Context mContext;

    /**
     * Code of the menu currently shown. It is TYPE_NULL when no menu is shown and is restored by
     * every hide call.
     */
    int mMenuStatus = TYPE_NULL;

    public static final int TYPE_NULL = 100;
    public static final int TYPE_DECO = 101;     // deco mode
    public static final int TYPE_STICKER = 102;
    public static final int TYPE_TEXT = 103;
    public static final int TYPE_TEXT_EDIT = 104;
    public static final int TYPE_TEXT_COLOR = 105;
    public static final int TYPE_BRUSH = 106;
    public static final int TYPE_BRUSH_KINDS = 107;
    public static final int TYPE_ALPHA = 108;
    public static final int TYPE_LETTER = 109;
    public static final int TYPE_FILTER = 110;
    public static final int TYPE_LEVEL = 111;
    public static final int TYPE_SUB_FRAME = 112;
    public static final int TYPE_FRAME = 113;
    public static final int TYPE_COLLAGE = 114;
    public static final int TYPE_ROTATE = 115;
    public static final int TYPE_IMAGE_ROTATE = 116;
    public static final int TYPE_TEMPLATE_ROTATE = 117;

    public static final int STATE_SHOW = BottomSheetBehavior.STATE_EXPANDED;
    public static final int STATE_HIDDEN = BottomSheetBehavior.STATE_HIDDEN;

    /**
     * The context must be a PocketPhotoBaseActivity, because show(int) casts it to one.
     */
    public BaseBottomSheetBehavior(View view) {
        this(PocketPhotoDoc.getContext(), view);
    }

    public BaseBottomSheetBehavior(Context context, View view) {
        mContext = context;
        mView = view;
        // BottomSheetBehavior.from throws if the view's layout params do not carry a
        // BottomSheetBehavior.
        mBehavior = BottomSheetBehavior.from(mView);
        mBehavior.setHideable(true);
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Skipping the collapsed state lets the sheet move directly between hidden and expanded.
        mBehavior.setSkipCollapsed(true);
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Each drag start is answered by re-expanding, so the user cannot pull the sheet
                // down by hand.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
        });
    }

    public BottomSheetBehavior getBehavior() {
        return mBehavior;
    }

    /**
     * Returns true only when the sheet was not already hidden. The menu code is reset either way.
     */
    public boolean hide() {
        setMenuStatus(BaseBottomSheetBehavior.TYPE_NULL);
        if (mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        return false;
    }

    /**
     * Works as a toggle. For example, with TYPE_BRUSH open, hide(TYPE_BRUSH) hides it and returns
     * true, while hide(TYPE_FILTER) also hides the brush menu but returns false, signalling that
     * the requested menu was not the open one.
     */
    public boolean hide(int type) {
        if (getMenuStatus() == type) {
            hide();
            return true;
        } else if(getMenuStatus() != TYPE_NULL) {
            hide();
        }
        return false;
    }

    public void show() {
        if (mBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void show(int menuStatus) {
        setMenuStatus(menuStatus);
        show();
        ((PocketPhotoBaseActivity)mContext).announceForAccessibility(getMenuTypeName());
        // The focus event is posted 100 ms later on the calling thread's looper, after the expand
        // request has been made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 100);
    }

    /**
     * True for every state except hidden, including dragging and settling.
     */
    public boolean isShow() {
        return mBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Forwards to the wrapped behavior, so the setting reaches the sheet on the view rather than
     * this instance.
     */
    @Override
    public void setSkipCollapsed(boolean state) {
        mBehavior.setSkipCollapsed(state);
    }

    public void setMenuStatus(int status) {
        mMenuStatus = status;
    }

    public int getMenuStatus() {
        return mMenuStatus;
    }

    protected String getMenuTypeName() {
        return getMenuTypeName(mMenuStatus);
    }

    /**
     * Maps a menu code to its spoken name. Codes without a branch, such as TYPE_NULL, TYPE_DECO or
     * TYPE_TEXT, yield an empty string, so show(int) then announces nothing useful.
     */
    protected String getMenuTypeName(int status) {
        if (status == TYPE_STICKER) {
            return Utils.getString(R.string.deco_sticker);
        } else if (status == TYPE_BRUSH) {
            return Utils.getString(R.string.deco_brush);
        } else if (status == TYPE_BRUSH_KINDS) {
            return Utils.getStringFormat(R.string.desc_com_kinds, Utils.getString(R.string.deco_brush));
        } else if (status == TYPE_LETTER) {
            return Utils.getString(R.string.deco_letter);
        } else if (status == TYPE_FRAME) {
            return Utils.getString(R.string.frame_frame);
        } else if (status == TYPE_COLLAGE) {
            return Utils.getString(R.string.frame_collage);
        } else if (status == TYPE_FILTER) {
            return Utils.getString(R.string.edit_filter);
        } else if (status == TYPE_LEVEL) {
            return Utils.getString(R.string.edit_correct);
        } else if (status == TYPE_ROTATE) {
            return Utils.getString(R.string.frame_frame) + " " + Utils.getString(R.string.frame_rotate);
        } else if (status == TYPE_TEXT_EDIT) {
            return Utils.getStringFormat(R.string.desc_com_style, Utils.getString(R.string.deco_text));
        } else if (status == TYPE_TEXT_COLOR) {
            return Utils.getStringFormat(R.string.desc_com_color, Utils.getString(R.string.deco_text));
        } else if (status == TYPE_ALPHA) {
            return Utils.getString(R.string.alpha);
        }
        return "";
    }
}
