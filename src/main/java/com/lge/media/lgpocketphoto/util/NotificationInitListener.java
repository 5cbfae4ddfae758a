/*
 * Fills the notification dialog with its message, plus an extra paragraph when the
 * AvailableShakePrinting preference is true. The checkbox saves nolook_sticky_check on every
 * toggle, independent of which button is pressed. OK and Close both go to the base mClickListener
 * and differ only by tag (-1 and 0). Cancel sends null to the caller's listener.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

class NotificationInitListener extends AlertWorker.OnInitListener {
    private final AlertWorker.OnAlertListener listener;

    NotificationInitListener(AlertWorker.OnAlertListener baseListener, AlertWorker.OnAlertListener listener) {
        super(baseListener);
        this.listener = listener;
    }

    @Override
    public void onInit(Dialog dlg, View root) {
        String nMsg = root.getResources().getString(R.string.notification_text);
        // A missing preference counts as false, so only the base text is shown.
        if (AppUtil.getPreferences().getBoolean("AvailableShakePrinting", false)) {
            nMsg = new StringBuilder(String.valueOf(nMsg)).append(root.getResources().getString(R.string.notification_text_add)).toString();
        }
        ((TextView) root.findViewById(R.id.idMessage)).setText(nMsg);
        ((TextView) root.findViewById(R.id.idCheckNormalText)).setText(R.string.device_update_request_not_look_check);
        ((CheckBox) root.findViewById(R.id.idCheckNormal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences myPreferences = AppUtil.getPreferences();
                SharedPreferences.Editor edit = myPreferences.edit();
                // Written and committed on each toggle, so the choice persists even if the dialog
                // is then cancelled.
                edit.putBoolean("nolook_sticky_check", isChecked);
                edit.commit();
            }
        });
        Button okBtn = (Button) root.findViewById(R.id.idOK);
        okBtn.setText(R.string.check_update);
        // The tags -1 and 0 let the base listener tell the check-update button from the close
        // button.
        okBtn.setTag(Integer.valueOf(-1));
        okBtn.setOnClickListener(mClickListener);
        Button noBtn = (Button) root.findViewById(R.id.idCancel);
        noBtn.setText(R.string.button_top_buy_paper_close);
        noBtn.setTag(Integer.valueOf(0));
        noBtn.setOnClickListener(mClickListener);
        ((TextView) root.findViewById(R.id.idStickytitle)).setText(R.string.notification);
    }

    @Override
    public void OnCancel() {
        if (this.listener != null) {
            this.listener.onClick(null);
        }
    }
}
