/*
 * Progress dialog: the builder stores the message and auto-connect flag as fragment arguments.
 * build shows a spinner above the message, and onStart removes the dimming behind the window when
 * auto-connect is set.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * Modal progress dialog with a message. The auto-connect variant keeps the screen behind it undimmed.
 */
public class PPProgressDialogFragment extends PPBaseDialogFragment {
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_AUTO_CONNECT = "auto_connect";

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null, so the flag is cleared only when a dialog window exists.
        if (getArguments().getBoolean(ARG_AUTO_CONNECT) && getDialog() != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setView(new ProgressBar(getActivity()));
        // A null message leaves out the message view, because Builder.create skips it.
        builder.setMessage(getArguments().getString(ARG_MESSAGE));
        return builder;
    }

    public static class ProgressDialogBuilder extends PPBaseDialogBuilder<ProgressDialogBuilder> {
        private String mMessage;
        private boolean mIsAutoConnect;

        /**
         * Protected, so other classes get one through createBuilder.
         */
        protected ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, PPProgressDialogFragment.class);
        }

        public ProgressDialogBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public ProgressDialogBuilder setIsAutoConnect(boolean isAutoConnect) {
            mIsAutoConnect = isAutoConnect;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            // Only the message and flag go in here; the base builder adds its own keys afterwards.
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, mMessage);
            args.putBoolean(ARG_AUTO_CONNECT, mIsAutoConnect);
            return args;
        }

        @Override
        protected ProgressDialogBuilder self() {
            return this;
        }
    }
}
