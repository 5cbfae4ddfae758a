/*
 * Declares four stream checks and notifications, each of which may throw IOException to abort the
 * caller's stream operation.
 */
package com.lge.media.lgpocketphoto.bluetooth;

import java.io.IOException;

public interface BaseStream {
    boolean continueOperation(boolean z, boolean z2) throws IOException;

    void ensureNotDone() throws IOException;

    void ensureOpen() throws IOException;

    void streamClosed(boolean z) throws IOException;
}
