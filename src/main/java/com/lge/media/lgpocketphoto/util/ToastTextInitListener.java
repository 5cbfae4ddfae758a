/*
 * Shows a plain text string as a timed message with both buttons hidden. After the delay it
 * dismisses mAlert and calls the listener with "delay". A delay of 0 falls back to 2000 ms.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

class ToastTextInitListener extends AlertWorker.OnInitListener {
    private final long delay;
    private final AlertWorker.OnAlertListener listener;
    private final String str;

    ToastTextInitListener(AlertWorker.OnAlertListener baseListener, String str, long delay, AlertWorker.OnAlertListener listener) {
        super(baseListener);
        this.str = str;
        this.delay = delay;
        this.listener = listener;
    }

    @Override
    public void onInit(Dialog dlg, View root) {
        ((TextView) root.findViewById(R.id.idMessage)).setText(this.str);
        Button okBtn = (Button) root.findViewById(R.id.idOK);
        okBtn.setVisibility(View.GONE);
        Button noBtn = (Button) root.findViewById(R.id.idCancel);
        noBtn.setVisibility(View.GONE);
        // 2000 ms is used unless the caller gave a non-zero delay.
        long delay = Integer.valueOf("2000").intValue();
        if (this.delay != 0) {
            delay = this.delay;
        }
        Handler handler = new Handler();
        Runnable alertRun = new Runnable() {
            @Override
            public void run() {
                // Not guarded as in the resource variant: if dismiss throws, the exception
                // propagates and the listener is not called.
                mAlert.dismiss();
                if (listener != null) {
                    listener.onClick("delay");
                }
            }
        };
        // Runs once on the current thread's looper after the chosen delay.
        handler.postDelayed(alertRun, delay);
    }

    @Override
    public void OnCancel() {
        if (this.listener != null) {
            this.listener.onClick(null);
        }
    }
}
