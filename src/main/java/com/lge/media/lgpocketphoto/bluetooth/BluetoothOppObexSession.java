/*
 * Session contract: shares are added, then it is started with a Handler, and later stopped or
 * unblocked. Message codes 0 to 4 and a SESSION_TIMEOUT of 50000 are defined alongside.
 */
package com.lge.media.lgpocketphoto.bluetooth;

import android.os.Handler;

public interface BluetoothOppObexSession {
    public static final int MSG_CONNECT_TIMEOUT = 4;
    public static final int MSG_SESSION_COMPLETE = 1;
    public static final int MSG_SESSION_ERROR = 2;
    public static final int MSG_SHARE_COMPLETE = 0;
    public static final int MSG_SHARE_INTERRUPTED = 3;
    public static final int SESSION_TIMEOUT = 50000;

    void addShare(BluetoothOppShareInfo bluetoothOppShareInfo);

    void start(Handler handler);

    void stop();

    void unblock();
}
