/*
 * The constructor does all the work: it opens the file, matches the first two bytes against the
 * JPEG, PNG, GIF and BMP signatures, and for a JPEG walks the marker segments to the first frame
 * header to learn whether it is progressive. Any read error is logged, so an unreadable or unknown
 * file keeps the format "unknown" and an empty MIME type. The getters only return what the
 * constructor found.
 */
package com.lge.media.lgpocketphoto.utill;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the header of an image file: its format, MIME type and, for a JPEG, whether it is progressive.
 */
public class ImageInfo {
    private static final String LOG_TAG = "ImageInfo";

    private String mFormatName = "unknown";
    private String mMimeType = "";
    private boolean mProgressive;

    public ImageInfo(String path) {
        // try-with-resources closes the file on every path.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            // read gives -1 at end of file, so a file shorter than two bytes matches no format.
            int b1 = in.read(), b2 = in.read();
            if (b1 == 0xFF && b2 == 0xD8) {
                set("jpeg", "image/jpeg");
                // The format is set before the scan, so a JPEG cut off mid-header stays "jpeg"
                // when the scan's EOFException reaches the catch.
                readJpegFrames(in);
            } else if (b1 == 0x89 && b2 == 'P') {
                set("png", "image/png");
            } else if (b1 == 'G' && b2 == 'I') {
                set("gif", "image/gif");
            } else if (b1 == 'B' && b2 == 'M') {
                set("bmp", "image/bmp");
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "ImageInfo " + path + ": " + e);
        }
    }

    private void set(String formatName, String mimeType) {
        mFormatName = formatName;
        mMimeType = mimeType;
    }

    // Walks the JPEG markers up to the first start-of-frame: SOF2 (0xC2) means progressive.
    private void readJpegFrames(DataInputStream in) throws IOException {
        while (true) {
            // Every segment starts with 0xFF; any other byte ends the scan with mProgressive still
            // false.
            int marker = in.readUnsignedByte();
            if (marker != 0xFF) {
                return;
            }
            int type = in.readUnsignedByte();
            // 0xFF fill bytes may come before the marker type and are skipped.
            while (type == 0xFF) {
                type = in.readUnsignedByte();
            }
            // The start-of-frame markers are C0 to CF, except C4 (Huffman tables), C8 (reserved)
            // and CC (arithmetic conditioning).
            if (type >= 0xC0 && type <= 0xCF && type != 0xC4 && type != 0xC8 && type != 0xCC) {
                mProgressive = type == 0xC2 || type == 0xC6 || type == 0xCA || type == 0xCE;
                return;
            }
            // End of image or start of scan before any frame header: there is nothing more to
            // learn.
            if (type == 0xD9 || type == 0xDA) {
                return;
            }
            // The segment length counts its own two bytes, so a length of 16 skips the 14 bytes
            // that follow.
            in.skipBytes(in.readUnsignedShort() - 2);
        }
    }

    public String getFormatName() {
        return mFormatName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public boolean isProgressive() {
        return mProgressive;
    }
}
