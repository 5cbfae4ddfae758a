package com.lge.media.lgpocketphoto.pocketphoto;

public class JNILIB {
    static {
        // Loads the native library once, when this class is first initialized.
        System.loadLibrary("Progressive");
    }

    /**
     * @param filePath jpeg 파일의 path
     */
    public native int isProgressive(String filePath);
}
