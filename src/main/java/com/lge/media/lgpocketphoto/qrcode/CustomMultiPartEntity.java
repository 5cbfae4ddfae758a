/*
 * Counts the bytes of a multipart body as MultipartEntity writes them and passes the running total
 * to a listener after every write.
 */
package com.lge.media.lgpocketphoto.qrcode;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart request body that tells its listener how many bytes have been written so far (the
 * video upload's progress bar).
 */
public class CustomMultiPartEntity extends MultipartEntity {
    private final ProgressListener mListener;

    public interface ProgressListener {
        void transferred(long num);
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each writeTo call gets a fresh counter, so a repeated write starts from zero. The
        // listener runs on the writing thread.
        super.writeTo(new FilterOutputStream(outstream) {
            private long mTransferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // The bulk write goes straight to the wrapped stream, because FilterOutputStream's
                // own version loops through write(int) and would count each byte twice. Example:
                // writes of 4096 and then 100 bytes report 4096 and then 4196.
                out.write(b, off, len);
                mTransferred += len;
                mListener.transferred(mTransferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                mListener.transferred(++mTransferred);
            }
        });
    }
}
