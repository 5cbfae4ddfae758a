/*
 * Lets the user pick a template card from an inflated layout in a bottom pop-up, where every
 * CheckBox with a String tag is a card and mCurrent tracks the checked one. A tap moves the check
 * at once and tells the listener the new name along with the previous card. requestFilter can then
 * roll the check back if the caller fails to apply the template.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.PopView.PopView;

/**
 * Bottom pop-up of the photo cards (detail_photo_popup) or letter cards (detail_letter_popup) of the
 * template editor: each CheckBox is tagged with its template name; idChange switches to the other list.
 */
public class PopPickTemplate extends PopView {
    private static final String LOG_TAG = "PopPickTemplate";

    public boolean isLetter = false;

    private final View mRoot;
    /**
     * This is the checked card, shared by the click handler and requestFilter. It is null when the
     * current name has no card in this layout.
     */
    private CheckBox mCurrent = null;
    private TemplateChangeListener mChangeListener = null;

    public static abstract class TemplatePopListener {
        public abstract void onTemplateClick(PopPickTemplate pop, String newName, CheckBox oldCheck);
    }

    public static abstract class TemplateChangeListener {
        public abstract void onChange(String newName);
    }

    public PopPickTemplate(View anchor, int layoutRes) {
        super(anchor);
        mRoot = LayoutInflater.from(anchor.getContext()).inflate(layoutRes, null);
        setContentView(mRoot);
    }

    public void setOnChangeListener(TemplateChangeListener listener) {
        mChangeListener = listener;
    }

    /** With bOK false the pick failed: the old card is checked again. */
    public void requestFilter(boolean bOK, CheckBox oldCheck) {
        // With bOK true the click has already moved the check, so nothing changes. Example: A is
        // checked and the user taps B; the listener gets B's name and A, and requestFilter(false,
        // A) unchecks B and checks A again.
        if (!bOK) {
            if (mCurrent != null) {
                mCurrent.setChecked(false);
            }
            mCurrent = oldCheck;
            if (mCurrent != null) {
                mCurrent.setChecked(true);
            }
        }
    }

    /**
     * The window setup is the same as the level pop-up's: transparent, full width, focusable and
     * closed by an outside touch.
     */
    @Override
    protected void preShow() {
        onShow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void show(final CheckBox button, final String currentName, final TemplatePopListener listener) {
        button.setChecked(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.setChecked(false);
            }
        });
        preShow();
        window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // findViewWithTag searches the whole layout tree, and a missing or non-CheckBox match
        // leaves no card checked.
        View found = mRoot.findViewWithTag(currentName);
        mCurrent = found instanceof CheckBox ? (CheckBox) found : null;
        if (mCurrent != null) {
            mCurrent.setChecked(true);
        }
        // A tap on the card that is already checked first toggles it off, as a CheckBox does;
        // unchecking oldCheck and then checking v leaves it checked.
        bindCards(mRoot, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox oldCheck = mCurrent;
                if (oldCheck != null) {
                    oldCheck.setChecked(false);
                }
                mCurrent = (CheckBox) v;
                mCurrent.setChecked(true);
                Log.d(LOG_TAG, "card " + v.getTag());
                if (listener != null) {
                    listener.onTemplateClick(PopPickTemplate.this, (String) v.getTag(), oldCheck);
                }
            }
        });
        // The name passed on is the one show() was given, not any card picked since.
        mRoot.findViewById(R.id.idChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    mChangeListener.onChange(currentName);
                }
            }
        });
    }

    /**
     * Walks the view tree depth first and does not search inside a tagged CheckBox.
     */
    private static void bindCards(View view, View.OnClickListener listener) {
        if (view instanceof CheckBox && view.getTag() instanceof String) {
            view.setOnClickListener(listener);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindCards(((ViewGroup) view).getChildAt(i), listener);
            }
        }
    }
}
