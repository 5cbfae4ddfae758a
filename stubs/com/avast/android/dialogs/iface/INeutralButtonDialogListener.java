// Stand-in for the avast android-styled-dialogs listener interface (library not served): the members the app calls.
package com.avast.android.dialogs.iface;

public interface INeutralButtonDialogListener {
    void onNeutralButtonClicked(int requestCode);
}
