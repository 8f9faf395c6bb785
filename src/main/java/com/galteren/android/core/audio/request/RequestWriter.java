package com.galteren.android.core.audio.request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Streams encoded audio into an open request body; close() ends the body.
 */
public class RequestWriter {
    private final OutputStream out;

    public RequestWriter(OutputStream out) {
        this.out = out;
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
    }

    public void close() throws IOException {
        // Data is flushed before the close, so the buffered audio goes into the body before the
        // body ends.
        out.flush();
        out.close();
    }
}
