package com.lge.media.lgpocketphoto.edit.PopView;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the old editor's bottom pop-ups: a view that owns a PopupWindow. Subclasses set the
 * window up in preShow() and show it at the anchor.
 */
public class PopView extends View {
    protected View anchor;
    protected PopupWindow window;

    public PopView(Context context) {
        super(context);
        window = new PopupWindow(context);
    }

    public PopView(View anchor) {
        this(anchor.getContext());
        this.anchor = anchor;
    }

    /** Called by subclasses right before the window is shown. */
    protected void onShow() {
    }

    protected void preShow() {
        onShow();
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void dismiss() {
        window.dismiss();
    }
}
