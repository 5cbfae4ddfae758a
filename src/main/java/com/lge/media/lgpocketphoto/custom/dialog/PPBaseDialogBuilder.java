/*
 * Fluent builder base for the dialogs. Subclasses return themselves from self() so chained setters
 * keep the subclass type, and they supply their own arguments through prepareArguments.
 * showAllowingStateLoss adds the request code and touch-outside flag to those arguments, creates
 * the fragment class by name and adds it to the fragment manager.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds and shows a {@link PPBaseDialogFragment}; subclasses add their own arguments.
 */
public abstract class PPBaseDialogBuilder<T extends PPBaseDialogBuilder<T>> {
    /**
     * Every dialog is added under this same tag.
     */
    public final static String DEFAULT_TAG = "pp_dialog";

    protected final Context mContext;
    protected final FragmentManager mFragmentManager;
    protected final Class<? extends PPBaseDialogFragment> mClass;

    private boolean mCancelable = true;
    private boolean mCancelableOnTouchOutside = true;
    /**
     * Request code reported to listeners when setRequestCode is never called.
     */
    private int mRequestCode = -42;

    public PPBaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends PPBaseDialogFragment> dialogFragmentClass) {
        // Keeps the application context, which Fragment.instantiate is given in place of an
        // activity.
        mContext = context.getApplicationContext();
        mFragmentManager = fragmentManager;
        mClass = dialogFragmentClass;
    }

    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        if (cancelable) {
            // Cancelling on an outside touch also turns on cancelling in general. A later
            // setCancelable(false) turns it off again but leaves the touch-outside flag true, so
            // call order matters.
            mCancelable = true;
        }
        return self();
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    public DialogFragment showAllowingStateLoss() {
        Bundle args = prepareArguments();
        // These base keys are written after prepareArguments, so they replace any subclass entries
        // with the same names.
        args.putBoolean(PPBaseDialogFragment.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
        args.putInt(PPBaseDialogFragment.ARG_REQUEST_CODE, mRequestCode);
        PPBaseDialogFragment fragment = (PPBaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        fragment.setCancelable(mCancelable);
        // The add goes through even after the activity's state is saved; the transaction can then
        // be lost on restore.
        mFragmentManager.beginTransaction().add(fragment, DEFAULT_TAG).commitAllowingStateLoss();
        return fragment;
    }
}
