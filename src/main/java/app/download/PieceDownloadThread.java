/*
 * Downloads one byte span of a task through successive HTTP Range requests and hands each block it
 * reads to a shared buffer pool, which another thread drains. run calls downloadRange in a loop.
 * The catch blocks in downloadRange pass any failure to retryOnError, which either sleeps and sets
 * retryPending so that run calls downloadRange again, or rethrows so that run reports the error.
 * Progress is kept in downloadedBytes, so a retry resumes at the first byte not yet received.
 * After enqueuing data the thread signals notifyLock, it blocks on pauseLock while the pool's
 * pending queue exceeds blockCount, and cancel clears running and wakes it.
 */
package app.download;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wsdownloader.module.networkload.util.HttpConnection;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import download.error.SimpleNetworkException;
import download.listener.DownloadListener2;
import download.model.ConnectionType;
import download.model.RequestInfo;
import download.model.WorkerThread;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 断点下载过程中的子线程类
 * 按 Range 分段读取数据并放入缓冲池, 出错时重试
 */
public class PieceDownloadThread<T extends NetworkLoadTask> extends WorkerThread {

    private final T task;
    int pieceIndex;
    long startOffset, endOffset, pieceLength;
    /**
     * Bytes of this piece already received, counted from startOffset. A non-zero constructor value
     * resumes a partial piece.
     */
    long downloadedBytes;
    String url;
    String fileName;
    private DownloadListener2 listener;
    private IoBufferManager bufferPool;
    /**
     * 线程同步锁，用于阻塞下载子线程
     */
    private final Object pauseLock;
    /**
     * Notified after every enqueued block and after every range, so threads waiting on it can
     * consume the pool.
     */
    private final Object notifyLock;
    private volatile boolean running = true;
    /**
     * Set only by retryOnError when it arranges a retry; run checks it after each downloadRange
     * call.
     */
    private boolean retryPending;
    /**
     * 分片大小
     */
    private long rangeSize;
    int retryCount; //累计重试次数, 读到数据时置零

    private int blockCount; // 块缓冲队列过高时，停止读取网络
    private int emptyReadCount; //缓冲队列为空时的读取次数
    /**
     * The heap budget that decides whether the request window may grow; see the check after each
     * range.
     */
    private long memoryLimit;
    /**
     * Live thread count shared with the caller; it splits the free-memory budget per thread.
     */
    private AtomicInteger activeThreads;
    private HttpConnection connection = null;

    /**
     * @param bufferPool 内存缓冲池
     */
    public PieceDownloadThread(int pieceIndex,
                               long startOffset,
                               long endOffset,
                               long downloadedBytes,
                               String fileName,
                               T task,
                               IoBufferManager bufferPool,
                               Object pauseLock,
                               Object notifyLock,
                               long rangeSize,
                               AtomicInteger activeThreads) {
        // Seven eighths of the maximum heap. The fallback below uses 2097152 bytes (2 MiB) if that
        // comes out as zero.
        memoryLimit = Runtime.getRuntime().maxMemory() * 7 / 8;
        this.task = task;
        this.pieceIndex = pieceIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.url = this.task.url;
        this.fileName = fileName;
        this.pieceLength = endOffset - startOffset;
        this.downloadedBytes = downloadedBytes;
        this.bufferPool = bufferPool;
        this.pauseLock = pauseLock;
        this.notifyLock = notifyLock;
        // Each request asks for half of the given rangeSize. For example, 1048576 gives a window
        // of 524288 bytes.
        this.rangeSize = (int) (rangeSize / 2L);
        // Computed from the full parameter in blocks of 8192 bytes, so 1048576 gives a queue
        // threshold of 128.
        this.blockCount = (int) (rangeSize / 8192);
        this.activeThreads = activeThreads;
        if (0 == memoryLimit) {
            memoryLimit = 2097152L;
        }

        this.setName("PieceDownloadThread " + pieceIndex + "， " + startOffset + ", " + endOffset);
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Reports to the listener only while running is still true, so a cancelled thread stays
     * silent. onStatus means the piece is complete. onFinished carries the error, which is null if
     * the loop ended short without an exception.
     */
    @Override
    public void run() {
        SimpleNetworkException ex = null;
        try {
            do {
                retryPending = false;
                downloadRange();
            } while (retryPending);
        } catch (SimpleNetworkException e1) {
            e1.printStackTrace();
            ex = e1;
        } catch (Exception e2) {
            e2.printStackTrace();
            ex = new SimpleNetworkException(-20, e2.getMessage());
        } catch (Error error) {
            error.printStackTrace();
            StackTraceElement[] arr = error.getStackTrace();
            StringBuilder b = new StringBuilder();
            if (null != arr) {
                for (StackTraceElement el : arr) {
                    b.append(el);
                    b.append(" ");
                }
            }
            ex = new SimpleNetworkException(-20, b.toString());
        } finally {
            if (running) {
                if (downloadedBytes == pieceLength) {
                    if (null != listener) {
                        listener.onStatus(pieceIndex);
                    }
                } else {
                    if (null != listener) {
                        listener.onFinished(pieceIndex, ex);
                    }
                }
            }
        }
    }

    /**
     * 将文件分段下载
     */
    private void downloadRange() throws SimpleNetworkException {
        FileLog.logError("PieceDownloadThread", "mRangeSize:" + rangeSize);
        FileLog.logError("PieceDownloadThread", "BLOCK_NUM:" + blockCount);
        BufferedInputStream inputStream = null;
        try {
            byte[] block = new byte[8192];

            StringBuffer sBuffer = new StringBuffer();

            // Multiplier on rangeSize for the request window. It only grows, after more than ten
            // reads that found the pool queue empty.
            byte multi = 1;
            boolean isFirstRequest = true;
            while (running) {
                if (downloadedBytes == pieceLength) {
                    break;
                }
                sBuffer.delete(0, sBuffer.length());

                // The window starts at the first byte not yet received and is capped at endOffset.
                // With startOffset 0, 100000 bytes done, rangeSize 524288 and multi 1, the header
                // is bytes=100000-624288.
                long startPos = startOffset + downloadedBytes;
                long currentRangeSize = rangeSize * multi;
                long endPos = startPos + currentRangeSize;
                if (endPos > endOffset) {
                    endPos = endOffset;
                }

                // Stops when nothing remains, which also covers a piece of zero length.
                if (startPos >= endPos)
                    break;

                sBuffer.append("bytes=").append(startPos).append('-').append(endPos);
                if (!running) {
                    break;
                }
                // The connection is null on entry because the finally block and retryOnError reset
                // it. Each later range closes it and recreates it with the new Range header.
                if (connection == null) {
                    connection = HttpConnection.create(url);
                    connection.setRequestProperty("Range", sBuffer.toString());
                    connection.connect();
                } else if (!isFirstRequest) {
                    if (null != connection) {
                        connection.close();
                    }
                    connection = HttpConnection.recreate(connection);
                    connection.setRequestProperty("Range", sBuffer.toString());
                    connection.connect();
                }

                if (!running) {
                    break;
                }

                int response = connection.getResponseCode();

                // Any status other than 206 gives -29. That code is not in the ten-second list, so
                // it is retried after one second.
                if (response != 206) {
                    // Server doesn't support breaking connections
                    throw new SimpleNetworkException(-29
                            , "breakable download response code is not 206 error, but " + connection.getResponseCode());
                }

                long length = connection.getRangeTotalLength();

                // The server's full resource length must match the task's totalBytes. A zero or
                // negative value skips the check.
                if (length > 0 && length != task.totalBytes) {
                    throw new SimpleNetworkException(-21
                            , "inconsistent total size!");
                }

                if (isFirstRequest) {
                    isFirstRequest = false;
                }

                if (!running) {
                    break;
                }
                inputStream = new BufferedInputStream(connection.getInputStream(), block.length);

                int bytesReaded = 0;
                while (running) {
                    bytesReaded = inputStream.read(block);
                    // End of stream ends this range. The outer loop then either finishes or
                    // requests the next window.
                    if (bytesReaded <= 0) {
                        if (downloadedBytes >= pieceLength && pieceLength > 0) {
                            downloadedBytes = pieceLength;
                        }
                        break;
                    }
                    if (!running) {
                        break;
                    }
                    // Data arrived, so the retry budget in retryOnError starts again from zero.
                    retryCount = 0;
                    int bufferEmptySize = 0;
                    // The queue size is sampled before this block is added. Zero means the
                    // consumer had caught up, which counts toward growing the window.
                    bufferEmptySize = bufferPool.pendingSize();
                    byte[] buffer = bufferPool.obtainBuffer(bytesReaded);

                    System.arraycopy(block, 0, buffer, 0, bytesReaded);

                    // Each block gets its own pooled buffer, sized exactly to the bytes read,
                    // because the 8192-byte read array is reused. The chunk is tagged with
                    // pieceIndex so the consumer knows which piece it belongs to.
                    RequestInfo info = bufferPool.obtainChunk();
                    info.type = pieceIndex;
                    info.data = buffer;
                    info.size = startOffset;
                    info.url = fileName;
                    bufferPool.enqueue(info);

                    if (bufferEmptySize == 0) {
                        emptyReadCount++;
                    }

                    downloadedBytes += bytesReaded;

                    synchronized (notifyLock) {
                        try {
                            notifyLock.notifyAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Clamps the count when the last read goes past the piece end, so run sees an
                    // exact match with pieceLength.
                    if (downloadedBytes >= pieceLength && pieceLength > 0) {
                        downloadedBytes = pieceLength;
                        break;
                    }
                }

                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Grows the window only if doubling rangeSize*(multi+1) fits this thread's share
                // of heap not yet allocated. With rangeSize 524288 and multi 1, 2097152 bytes must
                // be less than (memoryLimit - totalMemory)/threads; blockCount then becomes 256.
                if (emptyReadCount > 10) {
                    int activeThreadsFinal = activeThreads.get();
                    if (activeThreadsFinal <= 0) {
                        activeThreadsFinal = 1;
                    }
                    if (rangeSize * (multi + 1) * 2 < (memoryLimit - Runtime.getRuntime().totalMemory()) / activeThreadsFinal) {
                        multi += 1;
                        blockCount = (int) (rangeSize * multi * 2 / 8192);
                    }
                    emptyReadCount = 0;
                }

                synchronized (notifyLock) {
                    try {
                        notifyLock.notifyAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Backpressure: if the queue holds more than blockCount chunks, the thread waits
                // once for a notify on pauseLock, for example from cancel, before requesting the
                // next range.
                synchronized (pauseLock) {
                    if (running && bufferPool.pendingSize() > blockCount) {
                        try {
                            pauseLock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (SimpleNetworkException ioe0) {
            ioe0.printStackTrace();
            closeStreams(null, null, inputStream);
            // A retry is arranged here and run calls downloadRange again after this finally.
            retryOnError(ioe0);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            closeStreams(null, null, inputStream);
            retryOnError(new SimpleNetworkException(-13, "downloadWithRange breakable download write file IOException:" + ioe.getMessage()));
        } catch (Exception e1) {
            e1.printStackTrace();
            closeStreams(null, null, inputStream);
            retryOnError(new SimpleNetworkException(-17, "downloadWithRange breakable download Exception " + e1.getClass().getName() + " :" + e1.getMessage()));
        } finally {
            // Always drops the connection so that the next downloadRange call, after a retry,
            // opens a new one.
            closeStreams(null, null, inputStream);
            if (null != connection) {
                connection.close();
                connection = null;
            }
            FileLog.logError("PieceDownloadThread", "读线程：" + pieceIndex + "结束");
        }
    }

    /**
     * 关闭所有流
     */
    private void closeStreams(FileChannel output, FileOutputStream outStream, BufferedInputStream inputStream) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (outStream != null) {
            try {
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Allows up to three retries in a row without data, because retryCount is reset whenever a
     * read succeeds. When the budget is spent, or the thread was cancelled, it throws: -5 if there
     * is no network, otherwise the original error.
     */
    private void retryOnError(SimpleNetworkException e) throws SimpleNetworkException {
        if (running && retryCount++ < 3 && e != null) {
            long delay = 1000;

            // 以下错误码等待 10 秒后重试, 其余等待 1 秒
            switch (e.getErrorCode()) {
                case -5:
                case -10:
                case -9:
                case -12:
                case -11:
                case -15:
                case -16:
                case -8:
                case -13:
                    delay = 10000;
                    break;
            }

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // After the sleep the thread may have been cancelled; in that case it returns without
            // setting retryPending, so run stops.
            if (running) {
                if (null != connection) {
                    connection.close();
                    connection = null;
                }
                // 重试之前判断是否有网络连接
                ConnectionType type = NetworkUtil.getConnectionType();

                // With no network, the recursive call spends another retry and waits again. Once
                // three attempts are used up, it throws -5.
                if (type == ConnectionType.CT_NONE) {
                    retryOnError(e);
                } else {
                    task.networkType = type;
                    task.localPath = NetworkUtil.getNetworkName();
                    retryPending = true;
                }
            }
        } else {
            ConnectionType type = NetworkUtil.getConnectionType();
            if (type == ConnectionType.CT_NONE) {
                throw new SimpleNetworkException(-5, "piecedownloadthread no network");
            }
            throw e;
        }
    }

    /**
     * Clearing the volatile flag stops every loop at its next check. The notify frees a thread
     * blocked on pauseLock, and closing the connection can unblock a pending read.
     */
    public void cancel() {
        running = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        if (null != connection) {
            connection.close();
            connection = null;
        }
    }


}
