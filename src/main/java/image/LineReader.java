/*
 * Splits an ASCII byte stream into lines ending in \n or \r\n, reading through a fixed buffer.
 * readLine first scans the buffered bytes for a newline. If none is there, it collects the bytes
 * into a growing stream while fill keeps replacing the buffer. pos and end mark the unread window
 * and carry over between calls. All access locks on the input stream so close and readLine don't
 * interleave.
 */
package image;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 行读取器。
 * 缓冲读取 ASCII 编码数据，并支持读取行数据。
 * 从字节流中按行读取文本，支持 \r\n 和 \n 两种换行符。
 */
class LineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;
    private byte[] buffer;
    /**
     * Index of the next unread byte; together with end, bytes pos to end-1 are still unread.
     */
    private int pos;
    private int end;

    /**
     * 使用默认缓冲区容量（8KB）构造行读取器。
     *
     * @param in       输入流
     * @param charset  字符编码
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * 构造行读取器。
     *
     * @param in        输入流
     * @param capacity  缓冲区容量（字节）
     * @param charset   字符编码
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        } else if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        } else if (!charset.equals(ImageUtils.ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } else {
            this.in = in;
            this.charset = charset;
            this.buffer = new byte[capacity];
        }
    }

    /**
     * 读取一行文本。
     *
     * @return 读取到的行内容
     * @throws IOException 读取异常、流已结束或 LineReader 已关闭
     */
    public String readLine() throws IOException {
        // The lock is the final stream field rather than this, so readLine and close are
        // serialized even though close sets buffer to null.
        synchronized (this.in) {
            if (this.buffer == null) {
                throw new IOException("LineReader is closed");
            } else {
                // pos and end both start at 0, so the first call always fills the buffer.
                if (this.pos >= this.end) {
                    this.fill();
                }

                // 扫描缓冲区查找 \n
                for (int i = this.pos; i != this.end; ++i) {
                    if (this.buffer[i] == 10) {
                        int lineEnd;
                        // The i != pos test keeps the lookback inside the current line.
                        if (i != this.pos && this.buffer[i - 1] == 13) {
                            // \r\n 换行符，跳过 \r
                            lineEnd = i - 1;
                        } else {
                            // \n 换行符
                            lineEnd = i;
                        }

                        // Example: buffer "ab\r\ncd\n" with pos 0 returns "ab" and leaves pos at
                        // 4, on 'c'.
                        String result = new String(this.buffer, this.pos, lineEnd - this.pos, this.charset.name());
                        this.pos = i + 1;
                        return result;
                    }
                }

                // 缓冲区中无完整行，使用 ByteArrayOutputStream 拼接
                ByteArrayOutputStream out = new ByteArrayOutputStream(this.end - this.pos + 80) {
                    @Override
                    public String toString() {
                        // A \r written from one chunk may precede a \n that starts the next, so a
                        // trailing \r is dropped here; this also strips a \r\n found within a
                        // later chunk.
                        int length = this.count > 0 && this.buf[this.count - 1] == 13
                                ? this.count - 1 : this.count;
                        try {
                            return new String(this.buf, 0, length, LineReader.this.charset.name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };

                // Reaching end of stream makes fill throw EOFException out of readLine, so a final
                // line without \n is never returned.
                for (; ; ) {
                    // 写入当前缓冲区剩余数据
                    out.write(this.buffer, this.pos, this.end - this.pos);
                    // 当前缓冲区未找到 \n，标记为结束状态
                    this.end = -1;
                    // Setting end to -1 first empties the window, so fill fully replaces the
                    // buffer.
                    this.fill();

                    // 继续查找 \n
                    for (int i = this.pos; i != this.end; ++i) {
                        if (this.buffer[i] == 10) {
                            // 写入 \n 之前的数据
                            if (i != this.pos) {
                                out.write(this.buffer, this.pos, i - this.pos);
                            }
                            // 更新读取位置
                            this.pos = i + 1;
                            return out.toString();
                        }
                    }
                }
            }
        }
    }

    /**
     * 关闭行读取器并释放缓冲区。
     *
     * @throws IOException 底层流关闭异常
     */
    public void close() throws IOException {
        // A second close finds buffer null and does nothing; the null buffer then makes readLine
        // throw.
        synchronized (this.in) {
            if (this.buffer != null) {
                this.buffer = null;
                this.in.close();
            }

        }
    }

    /**
     * 从底层流填充缓冲区。
     *
     * @throws IOException 流已结束或读取异常
     */
    private void fill() throws IOException {
        // Reads up to a full buffer; the returned count may be smaller than the capacity.
        int result = this.in.read(this.buffer, 0, this.buffer.length);
        if (result == -1) {
            // End of stream is signalled by EOFException rather than a return value, and readLine
            // passes it on.
            throw new EOFException();
        } else {
            // 填充成功，更新读取位置
            this.pos = 0;
            this.end = result;
        }
    }
}
