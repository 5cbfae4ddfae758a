/*
 * Runs an OBEX Object Push server on an RFCOMM socket while Bluetooth is on, starting and stopping
 * it with the adapter state broadcasts. One background thread accepts one connection at a time and
 * runs its OBEX session in receive(). receive() writes each pushed object to a new file and
 * reports the outcome through notifyResult(). Broadcasts are posted to the main thread.
 * mShareState is RECEIVING from the first packet of an object until its result, and other threads
 * read it through isShareState.
 */
package com.lge.media.lgpocketphoto.oppserver;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lge.media.lgpocketphoto.bluetooth.BluetoothOppShareInfo;
import com.lge.media.lgpocketphoto.bluetooth.ObexHelper;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * The app's OBEX Object Push server: a PC389 camera-printer pushes the photos it took (auto-save).
 * A received file is stored in the app folder; receive.start, receive.success (extra "value" = path)
 * and receive.fail (extra "value" = share status code, 494 when storage is full) are broadcast.
 */
public class BluetoothOppService extends Service {
    private static final String LOG_TAG = "BluetoothOppService";

    public static final UUID OPP_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");
    public static final int SHARE_STATE_IDLE = 0;
    public static final int SHARE_STATE_RECEIVING = 1;

    public class LocalBinder extends Binder {
        public BluetoothOppService getService() {
            return BluetoothOppService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This field is volatile because the listening thread writes it and bound clients read it.
     */
    private volatile int mShareState = SHARE_STATE_IDLE;
    private BluetoothServerSocket mServerSocket;
    private Thread mListenThread;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Turning Bluetooth on starts the server again. Turning it off closes the socket
            // before the adapter goes away.
            if (state == BluetoothAdapter.STATE_ON) {
                startListening();
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                stopListening();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        startListening();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mStateReceiver);
        stopListening();
        super.onDestroy();
    }

    public boolean isShareState(int state) {
        return mShareState == state;
    }

    public void stopService() {
        stopListening();
        stopSelf();
    }

    /**
     * This method is synchronized with stopListening so that only one server thread exists at a
     * time. An existing thread or a disabled adapter makes it a no-op.
     */
    private synchronized void startListening() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mListenThread != null || adapter == null || !adapter.isEnabled()) return;
        try {
            mServerSocket = adapter.listenUsingRfcommWithServiceRecord("OBEX Object Push", OPP_UUID);
        } catch (IOException e) {
            Log.d(LOG_TAG, "listen failed: " + e);
            return;
        }
        final BluetoothServerSocket server = mServerSocket;
        mListenThread = new Thread(() -> {
            try {
                // Sessions are handled one after another on this thread. The loop ends when accept
                // throws, which closing the server socket in stopListening causes.
                while (true) {
                    receive(server.accept());
                }
            } catch (IOException e) {
                Log.d(LOG_TAG, "OPP server stopped: " + e);
            }
        }, "OppServer");
        mListenThread.start();
        Log.d(LOG_TAG, "OPP server listening");
    }

    private synchronized void stopListening() {
        if (mListenThread == null) return;
        try {
            // Closing the socket is what wakes the thread blocked in accept; the interrupt alone
            // does not.
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mListenThread.interrupt();
        mListenThread = null;
        mServerSocket = null;
    }

    // one OBEX session: CONNECT, PUT (one or more objects), DISCONNECT
    private void receive(BluetoothSocket socket) {
        File file = null;
        OutputStream output = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] packet;
            while ((packet = ObexHelper.readPacket(in)) != null) {
                int code = ObexHelper.code(packet);
                // CONNECT is answered with OK and the server's connect fields, and the session
                // keeps going.
                if (code == ObexHelper.OP_CONNECT) {
                    ObexHelper.writePacket(out, ObexHelper.RSP_OK, ObexHelper.connectFields());
                    continue;
                } else if (code == ObexHelper.OP_DISCONNECT || code == ObexHelper.OP_ABORT) {
                    ObexHelper.writePacket(out, ObexHelper.RSP_OK);
                    break;
                } else if ((code & 0x7F) != ObexHelper.OP_PUT) {
                    ObexHelper.writePacket(out, ObexHelper.RSP_BAD_REQUEST);
                    continue;
                }
                // The headers start at offset 3, after the opcode byte and the two-byte packet
                // length.
                Map<Integer, byte[]> headers = ObexHelper.headers(packet, 3);
                // The first PUT packet of an object opens its file. The declared length is checked
                // against free space first; a refusal sends Forbidden and a storage-full failure
                // without opening a file.
                if (file == null) {
                    File dir = Utils.getPocketPhotoLicenseFile();
                    long length = ObexHelper.u32(headers.get(ObexHelper.HEADER_LENGTH));
                    if (length > dir.getUsableSpace()) {
                        ObexHelper.writePacket(out, ObexHelper.RSP_FORBIDDEN);
                        notifyResult(null, BluetoothOppShareInfo.STATUS_ERROR_SDCARD_FULL);
                        continue;
                    }
                    file = newFile(dir, ObexHelper.text(headers.get(ObexHelper.HEADER_NAME)));
                    output = new FileOutputStream(file);
                    mShareState = SHARE_STATE_RECEIVING;
                    mHandler.post(() -> sendBroadcast(new Intent(PocketPhotoManager.Action.ACTION_OPP_SERVER_RECEIVE_START)));
                }
                // A final PUT carries the last chunk in End-of-Body, and the other PUTs carry it
                // in Body.
                byte[] body = headers.get(code == ObexHelper.OP_PUT_FINAL ? ObexHelper.HEADER_END_OF_BODY : ObexHelper.HEADER_BODY);
                if (body != null) output.write(body);
                // The final packet closes the file, reports success and clears file, so the next
                // PUT starts a new object.
                if (code == ObexHelper.OP_PUT_FINAL) {
                    output.close();
                    output = null;
                    notifyResult(file, BluetoothOppShareInfo.STATUS_SUCCESS);
                    file = null;
                }
                // Continue asks the sender for the next packet, and OK ends the object.
                ObexHelper.writePacket(out, code == ObexHelper.OP_PUT_FINAL ? ObexHelper.RSP_OK : ObexHelper.RSP_CONTINUE);
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "receive failed: " + e);
        } finally {
            try {
                if (output != null) output.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The partial file is deleted and a connection error broadcast; its stream was already
        // closed in the finally block.
        if (file != null) {
            // the session ended in the middle of an object
            file.delete();
            notifyResult(null, BluetoothOppShareInfo.STATUS_CONNECTION_ERROR);
        }
    }

    private static File newFile(File dir, String name) {
        if (name == null || name.isEmpty()) name = "img_" + System.currentTimeMillis() + ".jpg";
        // new File(name).getName() drops any directory part of the sent name, so "../a.jpg" is
        // stored as dir/a.jpg.
        File file = new File(dir, new File(name).getName());
        // An existing file is not overwritten; the new file gets the current milliseconds as a
        // prefix, as in "<millis>_a.jpg".
        return file.exists() ? new File(dir, System.currentTimeMillis() + "_" + file.getName()) : file;
    }

    private void notifyResult(File file, int status) {
        Log.d(LOG_TAG, "received " + file + " status " + status);
        // Every result, success or failure, puts the state back to idle.
        mShareState = SHARE_STATE_IDLE;
        final Intent intent;
        if (status == BluetoothOppShareInfo.STATUS_SUCCESS) {
            intent = new Intent(PocketPhotoManager.Action.ACTION_OPP_SERVER_RECEIVE_SUCCESS);
            intent.putExtra("value", file.getAbsolutePath());
        } else {
            intent = new Intent(PocketPhotoManager.Action.ACTION_OPP_SERVER_RECEIVE_FAIL);
            intent.putExtra("value", status);
        }
        mHandler.post(() -> sendBroadcast(intent));
    }
}
