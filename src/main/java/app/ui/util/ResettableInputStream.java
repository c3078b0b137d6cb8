package app.ui.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can go back to a position marked earlier, so that one stream can be read
 * several times (first for the bitmap bounds, then for the bitmap itself). savePosition returns
 * the position; reset goes back to it while no more than the given limit has been read past it.
 * The stream offers no mark/reset of its own to readers (markSupported is false).
 */
class ResettableInputStream extends InputStream {

    private final InputStream in;
    private long offset;
    private long markedOffset = -1;
    private long limit;

    ResettableInputStream(InputStream in) {
        this.in = in.markSupported() ? in : new BufferedInputStream(in);
    }

    /**
     * Marks the current position, valid for the next readLimit bytes, and returns it.
     */
    public long savePosition(int readLimit) {
        in.mark(readLimit);
        markedOffset = offset;
        limit = offset + readLimit;
        return offset;
    }

    /**
     * Goes back to the position returned by savePosition.
     */
    public void reset(long token) throws IOException {
        if (token != markedOffset || offset > limit) {
            throw new IOException("Cannot reset to " + token);
        }
        in.reset();
        offset = token;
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
    public int read(byte[] buffer, int off, int length) throws IOException {
        int count = in.read(buffer, off, length);
        if (count != -1) {
            offset += count;
        }
        return count;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = in.skip(byteCount);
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
}
