/*
 * Runs one printer session: run() connects the SPP socket on its own thread, then reads 32-byte
 * frames and hands each to dispatch(). dispatch() sends frames either to the oldest pending
 * device-info request or, while mJob is set, to mJobFrames, which the print thread
 * (runOutput/push) and the firmware calls drain through waitFrame(). When the read loop ends,
 * LINK_DOWN goes into mJobFrames so waiting jobs stop at once. fwUpdateReady must come before
 * fwUpdate, because it turns mJob on and fwUpdate turns it off when it ends. closeTransfer sets
 * every stop flag and closes the socket from any thread.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lge.media.lgpocketphoto.bluetooth.BluetoothOppBatch;
import com.lge.media.lgpocketphoto.bluetooth.BluetoothOppShareInfo;
import com.lge.media.lgpocketphoto.bluetooth.ObexHelper;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth link to a Pocket Photo printer. Commands and device info go over SPP (RFCOMM): the
 * phone sends the frames DataParseHelper builds, the printer answers with 32-byte frames
 * `55 55 01 xx <type> ...`. Photos are pushed over OBEX Object Push; the printer reports the
 * start (type 01) and the end (type 02) of the file on SPP with its status in byte 7. The print mode and
 * copies the print screen leaves in PocketPhotoDoc go with the photo as OBEX application parameters.
 * Results go to the caller's Handler as the PocketPhotoManager messages 50/51/60-65.
 */
public class PocketPhotoTransfer extends Thread {
    private static final String LOG_TAG = "PocketPhotoTransfer";

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    public static final UUID OPP_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");

    /**
     * Every SPP reply is read as exactly this many bytes; the type is at index 4 and the status at
     * index 7.
     */
    private static final int FRAME_LENGTH = 32;
    /**
     * Bounds both a waitFrame() poll and how long a device-info request stays pending before it is
     * reported as 65.
     */
    private static final long REPLY_TIMEOUT = 10000;
    /**
     * Used when fwUpdate gets a payload of BULK_HEADER or less: payload 0 gives 100 - 10 = 90 data
     * bytes per frame.
     */
    private static final int DEFAULT_PAYLOAD = 100;
    private static final int BULK_HEADER = 10; // command header + 3-byte length
    /**
     * Sentinel compared by identity, never by content; real frames always have FRAME_LENGTH bytes.
     */
    private static final byte[] LINK_DOWN = new byte[0];

    // OBEX application parameters of a print: tag, length, value
    private static final int PARAM_PRINT_MODE = 0x01;
    /**
     * Each parameter is tag, length 1, one value byte, so the mode and copies are cut to their low
     * 8 bits.
     */
    private static final int PARAM_COPIES = 0x02;

    private final String mAddress;
    private final Handler mHandler;

    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    private InputStream mIn;
    private OutputStream mOut;
    /**
     * True only after an SPP connect succeeded; push waits for SPP start and end frames only when
     * it is set.
     */
    private boolean mSpp = false;
    /**
     * Set by closeTransfer from another thread; a connect failure while it is set is reported as
     * BT_CANCEL, and write() refuses.
     */
    private volatile boolean mClosed = false;

    /**
     * Commands, cancel packets and firmware frames come from different threads; the lock keeps one
     * packet's bytes together on the stream.
     */
    private final Object mWriteLock = new Object();
    // requests waiting for a device-info reply (64 ok / 65 not ok)
    private final LinkedList<int[]> mPending = new LinkedList<int[]>();
    // frames of the running print or firmware job
    private final BlockingQueue<byte[]> mJobFrames = new LinkedBlockingQueue<byte[]>();
    /**
     * While set, dispatch gives every frame except device info to the running job instead of to a
     * pending request.
     */
    private volatile boolean mJob = false;
    private volatile boolean mStopSession = false;
    private volatile boolean mFwCancel = false;
    private volatile boolean mFwStop = false;

    /**
     * Only records the target and the manager state; nothing connects until start() runs run() on
     * this thread.
     */
    public PocketPhotoTransfer(Context context, String address, boolean isPaired, Handler handler) {
        super(LOG_TAG);
        mAddress = address;
        mHandler = handler;
        PocketPhotoManager.getInstance().setManagerState(isPaired
                ? PocketPhotoManager.Status.CONNECTING_PAIRED_DEVICE : PocketPhotoManager.Status.CONNECTING_BT_DEVICE);
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = adapter.getRemoteDevice(mAddress);
        String name = mDevice.getName();
        // Discovery still running would slow the RFCOMM connect.
        adapter.cancelDiscovery();
        // first-generation models have no SPP: they only take photos over OPP
        boolean spp = name == null || !DataParseHelper.getInstance().isSppNotConnectModelCheck(name);
        try {
            if (spp) {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                mIn = new BufferedInputStream(mSocket.getInputStream());
                mOut = mSocket.getOutputStream();
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "connect failed: " + e);
            closeSocket();
            mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_SOCKET_CONNECT_FAIL,
                    mClosed ? PocketPhotoManager.BT_CANCEL : 0, 0).sendToTarget();
            return;
        }
        mSpp = spp;
        PocketPhotoDoc.getInstance().setSppSupportModel(spp);
        Log.d(LOG_TAG, "connected " + name + " spp: " + spp);
        mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_SOCKET_CONNECTED, new Object[] {name, mAddress}).sendToTarget();
        // Non-SPP models need no reader; mDevice stays set so push can still open OPP sockets.
        if (!spp) return;

        try {
            byte[] frame;
            // Ends on end of stream (null) or on an IOException, such as the socket being closed
            // by closeTransfer.
            while ((frame = readFrame()) != null) {
                dispatch(frame);
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "SPP read ended: " + e);
        }
        Log.d(LOG_TAG, "SPP link closed");
        // Wakes a job blocked in waitFrame now rather than after REPLY_TIMEOUT.
        mJobFrames.offer(LINK_DOWN);
        closeSocket();
    }

    // one reply frame, starting at its 55 55 mark; null when the link has closed
    private byte[] readFrame() throws IOException {
        byte[] frame = new byte[FRAME_LENGTH];
        int n = 0;
        while (n < FRAME_LENGTH) {
            int b = mIn.read();
            if (b < 0) return null;
            // Only the first two bytes are checked: any other byte there starts over, so 55 12 55
            // 55 ... drops the first 55 and the 12 and keeps the frame from the second 55 55.
            if (n < 2 && b != 0x55) {
                n = 0;
                continue;
            }
            frame[n++] = (byte) b;
        }
        return frame;
    }

    private void dispatch(byte[] frame) {
        boolean info = frame[4] == DataParseHelper.TYPE_DEVICE_SETTING_INFO;
        // Device-info frames still answer pending requests while a job runs.
        if (mJob && !info) {
            mJobFrames.offer(frame);
            return;
        }
        int[] request;
        synchronized (mPending) {
            // Replies are matched to requests only by arrival order, oldest first; the frame's
            // content is not checked against the api.
            request = mPending.poll();
        }
        if (request == null) {
            Log.d(LOG_TAG, "frame nobody waits for, type " + frame[4]);
            return;
        }
        // arg1 is the request's api and obj the frame; a frame of another type that answers a
        // request gives 65.
        mHandler.obtainMessage(info ? PocketPhotoManager.BLUETOOTH_RESPONSE_SET_DEVINFO_OK
                : PocketPhotoManager.BLUETOOTH_RESPONSE_SET_DEVINFO_NOT_OK, request[0], 0, frame).sendToTarget();
    }

    private boolean write(byte[] packet) {
        synchronized (mWriteLock) {
            // Failures come back as false, never as an exception; a closed or non-SPP link refuses
            // every write.
            if (mOut == null || mClosed) return false;
            try {
                mOut.write(packet);
                mOut.flush();
                return true;
            } catch (IOException e) {
                Log.d(LOG_TAG, "write failed: " + e);
                return false;
            }
        }
    }

    // the next frame of the running job, or null on time-out or a closed link
    private byte[] waitFrame() {
        try {
            byte[] frame = mJobFrames.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
            // Put back so that every later waitFrame also sees the closed link instead of waiting
            // for the time-out.
            if (frame == LINK_DOWN) mJobFrames.offer(LINK_DOWN);
            return frame == LINK_DOWN ? null : frame;
        } catch (InterruptedException e) {
            return null;
        }
    }

    // setMode: the printer answers with its device info, reported as 64 (or 65 on a wrong or missing reply)
    public void requestDevice(final int api, byte[] packet, boolean setMode) {
        // An array wraps the api so that LinkedList.remove, which uses equals (identity for
        // arrays), drops this request and not another with the same api.
        final int[] request = {api};
        if (setMode) {
            synchronized (mPending) {
                mPending.add(request);
            }
            // failRequest reports only a request that is still pending, so a reply that came first
            // means no second message.
            mHandler.postDelayed(() -> failRequest(request), REPLY_TIMEOUT);
        }
        // A failed write fails the request at once; the delayed failRequest then finds nothing and
        // stays silent.
        if (!write(packet) && setMode) failRequest(request);
    }

    public void requestDevice(int api, byte[] packet) {
        requestDevice(api, packet, false);
    }

    private void failRequest(int[] request) {
        boolean waiting;
        synchronized (mPending) {
            waiting = mPending.remove(request);
        }
        if (waiting) {
            mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_RESPONSE_SET_DEVINFO_NOT_OK, request[0], 0, null).sendToTarget();
        }
    }

    /**
     * The cancel packet gets no pending entry, so no reply is awaited or reported.
     */
    public void sendPrintCancel(int api, byte[] packet) {
        Log.d(LOG_TAG, "sendPrintCancel api: " + api);
        write(packet);
    }

    // ============= Print over OBEX Object Push ========================

    public void runOutput(BluetoothOppBatch batch) {
        final BluetoothOppShareInfo share = batch.getPendingShare();
        // Only the batch's pending share is sent on each call.
        if (share == null) return;
        mStopSession = false;
        mJobFrames.clear();
        // Without SPP no reader fills mJobFrames, so job routing stays off.
        mJob = mSpp;
        // Pushing runs on its own thread so the caller is not blocked and run() keeps reading SPP
        // replies.
        new Thread(() -> {
            int error = push(share);
            mJob = false;
            Log.d(LOG_TAG, "push " + share.mUri + " status " + share.mStatus + " error " + error);
            if (share.mStatus == BluetoothOppShareInfo.STATUS_SUCCESS) {
                mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_SEND_COMPLETE).sendToTarget();
            } else {
                mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_SEND_FAIL, error, 0).sendToTarget();
            }
        }, "OppPush").start();
    }

    // pushes the share; returns the printer's status code when it refused or failed the print
    private int push(BluetoothOppShareInfo share) {
        share.mStatus = BluetoothOppShareInfo.STATUS_RUNNING;
        BluetoothSocket socket = null;
        try {
            File file = new File(Uri.parse(share.mUri).getPath());
            byte[] data = ObexHelper.readFile(file);
            share.mTotalBytes = data.length;
            if (mDevice == null) throw new IOException("not connected");
            socket = mDevice.createRfcommSocketToServiceRecord(OPP_UUID);
            socket.connect();
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            // Returns the largest OBEX packet the printer accepts; each chunk below is sized from
            // it.
            int max = ObexHelper.connect(in, out);
            PocketPhotoDoc doc = PocketPhotoDoc.getInstance();
            byte[] params = {PARAM_PRINT_MODE, 1, (byte) doc.getTempPrintMode(), PARAM_COPIES, 1, (byte) doc.getTempMultiple()};
            byte[] headers = concat(ObexHelper.textHeader(ObexHelper.HEADER_NAME, file.getName()),
                    ObexHelper.asciiHeader(ObexHelper.HEADER_TYPE, share.mMimetype),
                    ObexHelper.intHeader(ObexHelper.HEADER_LENGTH, data.length),
                    ObexHelper.header(ObexHelper.HEADER_APP_PARAMETERS, params));

            int offset = 0;
            boolean last = false;
            for (boolean first = true; !last; first = false) {
                byte[] head = first ? headers : new byte[0];
                // 6 bytes are kept for the packet's opcode and length (3) and the body header's
                // tag and length (3). With max 1024 and 100 header bytes, the first packet carries
                // 918 data bytes and later ones 1018; an empty file is sent as one final PUT with
                // an empty end-of-body.
                int n = Math.min(data.length - offset, max - 6 - head.length);
                last = offset + n >= data.length;
                ObexHelper.writePacket(out, last ? ObexHelper.OP_PUT_FINAL : ObexHelper.OP_PUT, head,
                        ObexHelper.header(last ? ObexHelper.HEADER_END_OF_BODY : ObexHelper.HEADER_BODY,
                                Arrays.copyOfRange(data, offset, offset + n)));
                offset += n;
                byte[] answer = ObexHelper.readPacket(in);
                // The start frame is awaited after the first OBEX answer; a time-out counts as
                // status 0 and the push goes on.
                if (first && mSpp) {
                    // the printer tells on SPP whether it can take the file
                    byte[] start = waitFrame();
                    int status = start == null ? 0 : start[7] & 0xFF;
                    // arg1 is 1 when the printer refused, arg2 the printer's status byte.
                    mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_SEND_FIRST_PACKET, status != 0 ? 1 : 0, status).sendToTarget();
                    if (status != 0) {
                        share.mStatus = BluetoothOppShareInfo.STATUS_OBEX_DATA_ERROR;
                        return status;
                    }
                }
                // Each PUT before the last must get CONTINUE and the final one OK; anything else
                // ends as a connection error.
                if (answer == null || ObexHelper.code(answer) != (last ? ObexHelper.RSP_OK : ObexHelper.RSP_CONTINUE)) {
                    throw new IOException("OBEX put refused");
                }
                share.mCurrentBytes = offset;
                mHandler.obtainMessage(PocketPhotoManager.BLUETOOTH_SEND_PACKET, offset, data.length).sendToTarget();
                // A stop takes effect only between packets; once the last one is sent the push
                // runs to the end.
                if (mStopSession && !last) {
                    ObexHelper.writePacket(out, ObexHelper.OP_ABORT);
                    ObexHelper.readPacket(in);
                    share.mStatus = BluetoothOppShareInfo.STATUS_CANCELED;
                    return 0;
                }
            }
            ObexHelper.writePacket(out, ObexHelper.OP_DISCONNECT);
            // The answer to DISCONNECT is read but not checked.
            ObexHelper.readPacket(in);

            int status = 0;
            if (mSpp) {
                // Unlike the start frame, a missing end frame fails the print, with status 0.
                byte[] end = waitFrame();
                status = end == null ? 0 : end[7] & 0xFF;
                if (end == null || status != 0) {
                    share.mStatus = BluetoothOppShareInfo.STATUS_OBEX_DATA_ERROR;
                    return status;
                }
            }
            share.mStatus = BluetoothOppShareInfo.STATUS_SUCCESS;
            return status;
        } catch (IOException e) {
            Log.d(LOG_TAG, "push failed: " + e);
            share.mStatus = BluetoothOppShareInfo.STATUS_CONNECTION_ERROR;
            // A connection error returns 0, so SEND_FAIL carries arg1 0.
            return 0;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Joins the parts in order into one new array; with no parts the result is empty.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] all = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, offset, part.length);
            offset += part.length;
        }
        return all;
    }

    public void stopSession() {
        mStopSession = true;
    }

    // ============= Firmware update ========================

    // sends UPGRADE_READY; returns the printer's status (0 ready, 16 ready), another status code, or -1
    public int fwUpdateReady(byte[] packet) {
        mFwCancel = false;
        mFwStop = false;
        // Frames left from an earlier job must not be taken for this job's answer.
        mJobFrames.clear();
        mJob = true;
        byte[] answer = write(packet) ? waitFrame() : null;
        int status = answer == null ? -1 : answer[7] & 0xFF;
        // A status-0 answer of a type other than start of file counts as failure (-1).
        if (answer != null && answer[4] != DataParseHelper.TYPE_START_OF_FILE && status == 0) status = -1;
        // mJob stays on only when the printer is ready, so fwUpdate receives its frames; otherwise
        // replies go back to pending requests.
        if (status != 0 && status != 16) mJob = false;
        return status;
    }

    // sends the file in BULK frames of at most payload bytes; 0 done, -1 failed, -2 cancelled, else a status code
    public int fwUpdate(String path, int payload, byte[] header, Handler handler) {
        try {
            byte[] data = ObexHelper.readFile(new File(path));
            // With payload 512 each frame carries 502 data bytes after the 10-byte header.
            int room = (payload > BULK_HEADER ? payload : DEFAULT_PAYLOAD) - BULK_HEADER;
            for (int offset = 0; offset < data.length; ) {
                if (mFwCancel) {
                    write(DataParseHelper.getInstance().getPocketPhotoApi(PocketPhotoManager.API_CANCEL, 2));
                    return -2;
                }
                int n = Math.min(room, data.length - offset);
                byte[] frame = new byte[BULK_HEADER + n];
                // header must be no longer than BULK_HEADER; its bytes 7 to 9 are overwritten with
                // the chunk length, big-endian: 502 gives 00 01 F6.
                System.arraycopy(header, 0, frame, 0, header.length);
                frame[7] = (byte) (n >> 16);
                frame[8] = (byte) (n >> 8);
                frame[9] = (byte) n;
                System.arraycopy(data, offset, frame, BULK_HEADER, n);
                // A stop ends with -1 and sends no cancel packet, while a cancel sends API_CANCEL
                // and returns -2.
                if (mFwStop || !write(frame)) return -1;
                offset += n;
                // Progress in percent as a Double: 502 of 2008 bytes gives 25.0.
                handler.obtainMessage(15, Double.valueOf(offset * 100.0 / data.length)).sendToTarget();
                Thread.sleep(10);
            }
            // the printer confirms the transfer (02), starts flashing (04 00) and reports success (04 01)
            byte[] answer;
            // A time-out or closed link ends the loop and the update with -1.
            while ((answer = waitFrame()) != null) {
                if (answer[4] == DataParseHelper.TYPE_END_OF_FILE && answer[7] == 0) {
                    handler.obtainMessage(20).sendToTarget();
                } else if (answer[4] == DataParseHelper.TYPE_UPGRADE && answer[5] == 0) {
                    handler.obtainMessage(16).sendToTarget();
                } else if (answer[4] == DataParseHelper.TYPE_UPGRADE && answer[5] == 1) {
                    handler.obtainMessage(17).sendToTarget();
                    return 0;
                } else {
                    // Any other frame ends the update with its status byte, or -1 when that byte
                    // is 0.
                    return answer[7] != 0 ? answer[7] & 0xFF : -1;
                }
            }
            return -1;
        } catch (IOException | InterruptedException e) {
            Log.d(LOG_TAG, "fwUpdate failed: " + e);
            return -1;
        } finally {
            // Runs on every return, so later frames go back to pending requests.
            mJob = false;
        }
    }

    public void fwUpdateCancel() {
        mFwCancel = true;
    }

    public void fwUpdateStop() {
        mFwStop = true;
    }

    // ============= Close ========================

    private void closeSocket() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeTransfer() {
        Log.d(LOG_TAG, "closeTransfer " + mAddress);
        // Set first so that run's failure path and write() see the close.
        mClosed = true;
        mStopSession = true;
        mFwStop = true;
        // Closing the socket unblocks the read in run(), which then offers LINK_DOWN to any
        // waiting job.
        closeSocket();
        // Interrupts only this session's own thread; the push and firmware threads stop through
        // the flags set above.
        interrupt();
    }
}
