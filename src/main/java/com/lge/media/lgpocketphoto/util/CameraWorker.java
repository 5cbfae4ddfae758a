package com.lge.media.lgpocketphoto.util;

/**
 * State of the old in-app camera. The album lists only photos taken up to mLastTime
 * (0: no limit), so a picture being written by the camera is not shown half saved.
 */
public class CameraWorker {
    public static long mLastTime = 0;

    private CameraWorker() {
    }
}
