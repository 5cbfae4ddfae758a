package com.lge.media.lgpocketphoto.edit.PopView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

/**
 * Speech bubbles of the template editor: the first-use guides over the card (photo, profile QR,
 * memo; a tap closes them) and the "hide" bubble of a long-pressed QR code.
 */
public class Pop extends PopupWindow {
    private static final String LOG_TAG = "Pop";
    public static final String EVENT_HIDE = "hide";

    public interface OnPopupListener {
        void onEvent(String eventName, Bundle eventData);
    }

    Pop(Context context, int textRes) {
        super(context);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setPadding(16, 12, 16, 12);
        setContentView(text);
        setBackgroundDrawable(new ColorDrawable(0xcc000000));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static Pop guide(RelativeLayout body, int textRes, int gravity) {
        if (body == null || body.getWindowToken() == null) {
            return null;
        }
        Pop pop = new Pop(body.getContext(), textRes);
        pop.showAtLocation(body, gravity, 0, 0);
        Log.d(LOG_TAG, "guide " + body.getResources().getResourceEntryName(textRes));
        return pop;
    }

    /** How to move and zoom the photo, over the middle of the card. */
    public static Pop guidePopup(RelativeLayout body, boolean vert) {
        return guide(body, R.string.detail_guide_photo, Gravity.CENTER);
    }

    /** Where the profile QR code goes: the top corner of the card. */
    public static Pop profilePopup(RelativeLayout body, boolean vert) {
        return guide(body, R.string.detail_guide_profile, Gravity.TOP | (vert ? Gravity.RIGHT : Gravity.LEFT));
    }

    /** Where the memo goes: the bottom of the card. */
    public static Pop memoPopup(RelativeLayout body, boolean vert) {
        return guide(body, R.string.detail_guide_memo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A "hide" bubble at (x, y) off the anchor; a tap on it hides the anchor's item through the listener.
     */
    public static void hidePopup(View anchor, int x, final OnPopupListener listener, int y) {
        final Pop pop = new Pop(anchor.getContext(), R.string.detail_hide);
        pop.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                if (listener != null) {
                    listener.onEvent(EVENT_HIDE, null);
                }
            }
        });
        pop.showAsDropDown(anchor, x, y);
    }
}
