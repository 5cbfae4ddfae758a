/*
 * Plain mutable record of one push job: the constructor copies every argument into the matching
 * public field with no checks, and callers then read and update status and byte counts directly on
 * the fields.
 */
package com.lge.media.lgpocketphoto.bluetooth;

/**
 * One OBEX Object Push job: the file to push, its type and the device it goes to.
 * Status values follow the Bluetooth share codes: 190 pending, 192 running, 200 success,
 * 4xx/5xx errors (494 storage full, 497 connection error).
 */
public class BluetoothOppShareInfo {
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_ERROR_SDCARD_FULL = 494;
    public static final int STATUS_OBEX_DATA_ERROR = 496;
    public static final int STATUS_CONNECTION_ERROR = 497;

    public int mId;
    public String mUri;
    public String mHint;
    public String mFilename;
    public String mMimetype;
    public int mDirection;
    public String mDestination;
    public int mVisibility;
    public int mConfirm;
    /**
     * BluetoothOppBatch.getPendingShare compares this field with STATUS_PENDING to pick the next
     * job of a batch, so a job leaves the queue only once this value is changed.
     */
    public int mStatus;
    /**
     * Byte counts are held as int, so the sizes stored here are limited to the int range.
     */
    public int mTotalBytes;
    public int mCurrentBytes;
    /**
     * BluetoothOppBatch copies this int into its own long mTimestamp field when a batch is started
     * from this job.
     */
    public int mTimestamp;
    public boolean mMediaScanned;

    public BluetoothOppShareInfo(int id, String uri, String hint, String filename, String mimetype,
                                 int direction, String destination, int visibility, int confirm,
                                 int status, int totalBytes, int currentBytes, int timestamp,
                                 boolean mediaScanned) {
        mId = id;
        mUri = uri;
        mHint = hint;
        mFilename = filename;
        mMimetype = mimetype;
        mDirection = direction;
        mDestination = destination;
        mVisibility = visibility;
        mConfirm = confirm;
        mStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mTimestamp = timestamp;
        mMediaScanned = mediaScanned;
    }
}
