/*
 * Shows a simple dialog whose title, custom layout, plain or HTML message, text size and up to
 * three buttons all travel through the fragment's arguments Bundle. DialogBuilder gathers the
 * values through chained setters, and prepareArguments writes them into a Bundle under the ARG_
 * keys. On the fragment side, build reads each value back through its getter and passes only the
 * non-empty ones to the base Builder. Each button click notifies every registered listener of the
 * matching interface with mRequestCode, then dismisses the dialog.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.avast.android.dialogs.iface.INegativeButtonDialogListener;
import com.avast.android.dialogs.iface.INeutralButtonDialogListener;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;

import java.util.List;

public class PPSimpleDialogFragment extends PPBaseDialogFragment {
    /**
     * These keys are the only link between prepareArguments, which writes them, and the getters,
     * which read them, so both sides must use the same constant.
     */
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_CUSTOM_VIEW = "custom_view";
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_HTML_MESSAGE = "html_message";
    protected static final String ARG_MESSAGE_SIZE = "message_size";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";
    protected static final String ARG_NEUTRAL_BUTTON = "neutral_button";

    /**
     * Static entry point: it returns a DialogBuilder tied to this fragment class, so callers chain
     * setters on it instead of constructing the fragment directly.
     */
    public static DialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new DialogBuilder(context, fragmentManager, PPSimpleDialogFragment.class);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    protected Builder build(Builder builder) {
        final CharSequence title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        final int customViewRes = getCustomView();
        // A layout id of 0 means no custom view; it matches both the getter's default and the
        // builder's unset field.
        if (customViewRes != 0) {
            builder.setCustomView(customViewRes);
        }

        final CharSequence message = getMessage();
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
            // The message size is applied only together with a message, so a size set without any
            // message text has no effect.
            builder.setMessageSize(getMessageSize());
        }

        final String htmlMessage = getHtmlMessage();
        // When both a plain and an HTML message are present, both setters run, plain first, and
        // each applies the same size.
        if (!TextUtils.isEmpty(htmlMessage)) {
            builder.setHtmlMessage(htmlMessage);
            builder.setMessageSize(getMessageSize());
        }

        final CharSequence positiveButtonText = getPositiveButtonText();
        if (!TextUtils.isEmpty(positiveButtonText)) {
            // Every positive listener receives mRequestCode before dismiss runs, so listeners
            // still see the dialog open while they handle the click.
            builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                        listener.onPositiveButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }

        final CharSequence negativeButtonText = getNegativeButtonText();
        if (!TextUtils.isEmpty(negativeButtonText)) {
            // Works the same way as the positive button, but dispatches to the negative-button
            // listeners.
            builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (INegativeButtonDialogListener listener : getNegativeButtonDialogListeners()) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }

        final CharSequence neutralButtonText = getNeutralButtonText();
        if (!TextUtils.isEmpty(neutralButtonText)) {
            // Works the same way again, for the neutral-button listeners.
            builder.setNeutralButton(neutralButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (INeutralButtonDialogListener listener : getNeutralButtonDialogListeners()) {
                        listener.onNeutralButtonClicked(mRequestCode);
                    }
                    dismiss();
                }
            });
        }

        return builder;
    }

    protected CharSequence getTitle() {
        // All getters read from getArguments(), so the fragment must carry an arguments Bundle
        // before build runs.
        return getArguments().getCharSequence(ARG_TITLE);
    }

    protected int getCustomView() {
        // Returns 0 when the key is absent, which build treats as no custom view.
        return getArguments().getInt(ARG_CUSTOM_VIEW, 0);
    }

    protected CharSequence getMessage() {
        return getArguments().getCharSequence(ARG_MESSAGE);
    }

    protected String getHtmlMessage() {
        return getArguments().getString(ARG_HTML_MESSAGE);
    }
    protected int getMessageSize() {
        // If the key is absent this returns 0; the builder, however, always writes its field,
        // which defaults to 18.
        return getArguments().getInt(ARG_MESSAGE_SIZE);
    }
    protected CharSequence getPositiveButtonText() {
        return getArguments().getCharSequence(ARG_POSITIVE_BUTTON);
    }

    protected CharSequence getNegativeButtonText() {
        return getArguments().getCharSequence(ARG_NEGATIVE_BUTTON);
    }

    protected CharSequence getNeutralButtonText() {
        return getArguments().getCharSequence(ARG_NEUTRAL_BUTTON);
    }

    protected List<IPositiveButtonDialogListener> getPositiveButtonDialogListeners() {
        // Gathers the listeners of the given interface type through the base class's
        // getDialogListeners; these lists drive the click loops in build.
        return getDialogListeners(IPositiveButtonDialogListener.class);
    }

    protected List<INegativeButtonDialogListener> getNegativeButtonDialogListeners() {
        return getDialogListeners(INegativeButtonDialogListener.class);
    }

    protected List<INeutralButtonDialogListener> getNeutralButtonDialogListeners() {
        return getDialogListeners(INeutralButtonDialogListener.class);
    }

    /**
     * Fluent builder: each setter stores one value and returns this. The int overloads resolve
     * resource ids right away through mContext, and if a setter is called more than once, the last
     * call wins.
     */
    public static class DialogBuilder extends PPBaseDialogBuilder<DialogBuilder> {

        private CharSequence mTitle;
        private int mCustomView;
        private CharSequence mMessage;
        private String mHtmlMessage;
        /**
         * Default text size, so a message has a size even when setMessageSize is never called.
         */
        private int mMessageSize=18;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private CharSequence mNeutralButtonText;

        protected DialogBuilder(Context context, FragmentManager fragmentManager,
                                Class<? extends PPSimpleDialogFragment> dialogFragmentClass) {
            super(context, fragmentManager, dialogFragmentClass);
        }

        public DialogBuilder setTitle(int titleResourceId) {
            // getString yields a plain String with styling dropped. By contrast, setMessage(int)
            // uses getText, which keeps styled text.
            mTitle = mContext.getString(titleResourceId);
            return this;
        }

        public DialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public DialogBuilder setCustomView(int layoutResourceId) {
            mCustomView = layoutResourceId;
            return this;
        }

        public DialogBuilder setMessage(int messageResourceId) {
            mMessage = mContext.getText(messageResourceId);
            return this;
        }

        /**
         * Stored separately from mMessage, so a dialog can carry both a plain and an HTML message
         * at once.
         */
        public DialogBuilder setHtmlMessage(String message) {
            mHtmlMessage = message;
            return this;
        }
        
        public DialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public DialogBuilder setMessageSize(int messageSize) {
            mMessageSize = messageSize;
            return this;
        }

        public DialogBuilder setPositiveButtonText(int textResourceId) {
            mPositiveButtonText = mContext.getString(textResourceId);
            return this;
        }

        public DialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }

        public DialogBuilder setNegativeButtonText(int textResourceId) {
            mNegativeButtonText = mContext.getString(textResourceId);
            return this;
        }

        public DialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        public DialogBuilder setNeutralButtonText(int textResourceId) {
            mNeutralButtonText = mContext.getString(textResourceId);
            return this;
        }

        public DialogBuilder setNeutralButtonText(CharSequence text) {
            mNeutralButtonText = text;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle arguments = new Bundle();
            arguments.putCharSequence(ARG_TITLE, mTitle);
            arguments.putInt(ARG_CUSTOM_VIEW, mCustomView);
            arguments.putCharSequence(ARG_MESSAGE, mMessage);
            arguments.putString(ARG_HTML_MESSAGE, mHtmlMessage);
            arguments.putInt(ARG_MESSAGE_SIZE, mMessageSize);
            arguments.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            arguments.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            arguments.putCharSequence(ARG_NEUTRAL_BUTTON, mNeutralButtonText);

            return arguments;
        }

        @Override
        protected DialogBuilder self() {
            return this;
        }
    }
}
