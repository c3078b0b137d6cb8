package com.tencent.belnonor.ui.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so that it can go back to a position saved with savePosition, e.g. to decode an
 * image's bounds and then decode it again from the start. A stream without mark support is
 * buffered. Going back works while no more than the saved read limit has been read past the
 * position; otherwise reset throws IOException.
 */
public class MarkableInputStream extends InputStream {
    private final InputStream in;
    private long offset;
    private long markOffset = -1;

    public MarkableInputStream(InputStream in) {
        this.in = in.markSupported() ? in : new BufferedInputStream(in);
    }

    /**
     * Marks the current position and returns it as the token for reset.
     */
    public long savePosition(int readLimit) {
        in.mark(readLimit);
        markOffset = offset;
        return offset;
    }

    /**
     * Goes back to the position saved under token, which must be the latest savePosition result.
     */
    public void reset(long token) throws IOException {
        if (token != markOffset) {
            throw new IOException("Cannot reset to " + token + ", saved position is " + markOffset);
        }
        in.reset();
        offset = markOffset;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
            offset++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int count = in.read(buffer, off, len);
        if (count != -1) {
            offset += count;
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        offset += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
