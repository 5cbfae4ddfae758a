/*
 * Base dialog fragment. onCreateDialog reads the request code and touch-outside flag written by
 * PPBaseDialogBuilder from the arguments, then asks the subclass's build to fill a Builder, whose
 * create lays out the content. Cancelling notifies every ISimpleDialogCancelListener found on the
 * target fragment and the activity. Builder creates its views in a fixed order (title, custom
 * layout, view, message, button row) and skips each part that was left unset.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's dialogs: a title, an optional custom view, a message and up to three buttons.
 * Button and cancel events go to the activity when it implements the listener interfaces.
 */
public abstract class PPBaseDialogFragment extends DialogFragment {
    static final String ARG_REQUEST_CODE = "request_code";
    static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

    protected int mRequestCode;

    /**
     * Subclasses fill the given builder from their arguments and return it.
     */
    protected abstract Builder build(Builder initialBuilder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Needs the arguments set by PPBaseDialogBuilder; a fragment made without them has none to
        // read.
        mRequestCode = args.getInt(ARG_REQUEST_CODE);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        dialog.setContentView(build(new Builder(getActivity())).create());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The same request code goes to every listener found.
        for (ISimpleDialogCancelListener listener : getDialogListeners(ISimpleDialogCancelListener.class)) {
            listener.onCancelled(mRequestCode);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> getDialogListeners(Class<T> listenerInterface) {
        List<T> listeners = new ArrayList<>();
        // The target fragment is checked first, then the activity. Either may be added, or both; a
        // null target fails isInstance.
        if (listenerInterface.isInstance(getTargetFragment())) {
            listeners.add((T) getTargetFragment());
        }
        if (listenerInterface.isInstance(getActivity())) {
            listeners.add((T) getActivity());
        }
        return listeners;
    }

    protected static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        /**
         * 0 means no layout to inflate.
         */
        private int mCustomViewRes;
        private View mView;
        private CharSequence mMessage;
        /**
         * 0 or less keeps the default size. Otherwise the single-argument setTextSize reads the
         * value as sp.
         */
        private int mMessageSize;
        private final List<Button> mButtons = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setCustomView(int layoutRes) {
            mCustomViewRes = layoutRes;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setHtmlMessage(String message) {
            mMessage = Html.fromHtml(message);
            return this;
        }

        public Builder setMessageSize(int size) {
            mMessageSize = size;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            // Buttons get the platform ids button1 to button3. Calling a setter twice adds a
            // second button with the same id, and buttons appear in call order.
            return addButton(text, listener, android.R.id.button1);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener, android.R.id.button2);
        }

        public Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener, android.R.id.button3);
        }

        private Builder addButton(CharSequence text, View.OnClickListener listener, int id) {
            Button button = new Button(mContext);
            button.setId(id);
            button.setText(text);
            // Only the caller's listener runs on a click, so the listener has to dismiss the
            // dialog itself.
            button.setOnClickListener(listener);
            mButtons.add(button);
            return this;
        }

        public View create() {
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setId(android.R.id.title);
                title.setText(mTitle);
                root.addView(title);
            }
            if (mCustomViewRes != 0) {
                // Inflated against root without attaching, so the layout's params come from its
                // LinearLayout parent.
                root.addView(LayoutInflater.from(mContext).inflate(mCustomViewRes, root, false));
            }
            if (mView != null) {
                root.addView(mView);
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setId(android.R.id.message);
                message.setText(mMessage);
                if (mMessageSize > 0) {
                    message.setTextSize(mMessageSize);
                }
                root.addView(message);
            }
            if (!mButtons.isEmpty()) {
                // A new LinearLayout is horizontal by default, so the buttons sit side by side.
                LinearLayout buttons = new LinearLayout(mContext);
                for (Button button : mButtons) {
                    buttons.addView(button);
                }
                root.addView(buttons);
            }
            return root;
        }
    }
}
