// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.api.common.SimpleAlertDialog (not published): an
// alert with a title, a message and an OK button.
package com.sollara.android.sdk.api.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleAlertDialog {

    public static void show(Context context, String title, String message) {
        show(context, title, message, null);
    }

    public static void show(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
