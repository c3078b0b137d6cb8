/*
 * Downloads one piece of a task's file, the byte span from startOffset to endOffset, as a sequence
 * of HTTP range requests, and hands each chunk it reads to a consumer through a shared DataBlock
 * queue. The queue and the two lock objects are shared with that consumer: the producer notifies
 * producerLock after each chunk, and after each range it waits on consumerLock while the queue
 * holds more than blockNum blocks. run repeats downloadWithRange while handleError has set
 * retryPending, and each retry resumes at startOffset + downloaded. cancel clears running and
 * wakes the wait, and a cancelled thread reports nothing to its listener. Otherwise the listener
 * hears onPieceFinished when downloaded equals pieceSize, and onPieceFailed with the last error in
 * any other case.
 */
package com.tencent.wscl.wsdownloader.module.networkload.piece;

import com.tencent.wscl.wsdownloader.module.networkload.exception.DownloadException;
import com.tencent.wscl.wsdownloader.module.networkload.listener.PieceListener;
import com.tencent.wscl.wsdownloader.module.networkload.common.BaseDownloadThread;
import com.tencent.wscl.wsdownloader.module.networkload.common.DataBlock;
import download.model.ConnectionType;
import com.tencent.wscl.wsdownloader.module.networkload.net.HttpConnection;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PieceDownloadThread<T extends NetworkLoadTask> extends BaseDownloadThread {
    private final String tag = "PieceDownloadThread";
    private final T task;
    private PieceListener listener;
    /**
     * Progress state for this piece; downloaded counts bytes already handed to the queue and is
     * the resume point.
     */
    int pieceIndex;
    long startOffset;
    long endOffset;
    long pieceSize;
    long downloaded;
    String url;
    String filePath;
    int retryCount;
    /**
     * Bytes asked for in one range request before the growth multiplier is applied.
     */
    private long rangeSize;
    /**
     * Queue length above which the producer blocks on consumerLock after a range.
     */
    private int blockNum;
    private HttpConnection connection = null;
    /**
     * Volatile because cancel clears it from another thread while run checks it between steps.
     */
    private volatile boolean running = true;
    /**
     * Set only by handleError; tells run to call downloadWithRange again.
     */
    private boolean retryPending;

    private AtomicLong bytesCounter;
    private Queue<DataBlock> dataQueue;
    private Object consumerLock;
    private Object producerLock;
    private static final short[] SIZES = {8, 64, 128};
    /**
     * Counts chunks that found the queue empty before being added, a sign that the consumer is
     * starved.
     */
    private int idleCount;
    /**
     * Heap ceiling used when deciding whether larger ranges fit: 7/8 of the JVM maximum.
     */
    private final long memoryLimit = Runtime.getRuntime().maxMemory() * 7 / 8;
    /**
     * Shared count that divides the free heap between concurrent threads when ranges grow.
     */
    private AtomicInteger activeCount = new AtomicInteger();

    /**
     * Example: totalBuffer = 1048576 gives rangeSize 524288 (half the buffer) and blockNum 128
     * (the buffer in 8192-byte blocks).
     */
    public PieceDownloadThread(int pieceIndex, long startOffset, long endOffset, long downloaded,
                               String filePath, T task, Queue<DataBlock> dataQueue, Object consumerLock, Object producerLock,
                               AtomicLong bytesCounter, long totalBuffer, AtomicInteger activeCount) {
        this.task = task;
        this.pieceIndex = pieceIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        // The backup URL is used only when useBackupUrl is set and backupUrl is non-blank;
        // otherwise task.url is used.
        this.url = this.task.useBackupUrl && this.task.backupUrl != null && this.task.backupUrl.trim().length() > 0 ? this.task.backupUrl : this.task.url;
        this.filePath = filePath;
        // Because pieceSize is end minus start, the piece is complete when downloaded equals it.
        this.pieceSize = endOffset - startOffset;
        this.downloaded = downloaded;
        this.dataQueue = dataQueue;
        this.consumerLock = consumerLock;
        this.producerLock = producerLock;
        this.bytesCounter = bytesCounter;
        rangeSize = (int) (totalBuffer / 2);
        blockNum = (int) (totalBuffer / 8192L);
        this.activeCount = activeCount;
    }

    public void setListener(PieceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        DownloadException failure = null;
        try {
            // retryPending is cleared before each attempt, so a pass ends the loop unless
            // handleError asks for another.
            do {
                retryPending = false;
                downloadWithRange();
            } while (retryPending);
        } catch (DownloadException e) {
            e.printStackTrace();
            failure = e;
        } catch (Exception e) {
            e.printStackTrace();
            failure = new DownloadException(-2, e.getMessage());
        } catch (Error error) {
            error.printStackTrace();
            StackTraceElement[] stack = error.getStackTrace();
            StringBuilder sb = new StringBuilder();
            if (stack != null) {
                for (StackTraceElement el : stack) {
                    sb.append(el).append(" ");
                }
            }
            failure = new DownloadException(-2, sb.toString());
        } finally {
            // A cancelled thread (running false) calls neither listener method.
            if (running) {
                if (downloaded == pieceSize) {
                    if (listener != null) listener.onPieceFinished(pieceIndex);
                } else if (listener != null) {
                    listener.onPieceFailed(pieceIndex, failure);
                }
            }
        }
    }

    private void downloadWithRange() throws DownloadException {

        BufferedInputStream inputStream = null;
        Logger.e(tag, "mRangeSize:" + rangeSize);
        Logger.e(tag, "BLOCK_NUM:" + blockNum);
        try {
            byte[] buffer = new byte[8192];
            // number of range sizes requested per round, grows while memory allows
            byte multiplier = 1;
            boolean isFirst = true;

            while (running) {
                if (downloaded == pieceSize) {
                    break;
                }
                StringBuffer rangeHeader = new StringBuffer();
                // Example: startOffset 1000, downloaded 200, rangeSize 524288, multiplier 1 gives
                // from 1200 and to 525488, clamped to endOffset.
                long tempSize = 1L * rangeSize * multiplier;
                long from = startOffset + downloaded;
                long to = tempSize + from;
                if (to > endOffset)
                    to = endOffset;
                if (from >= to) {
                    break;
                }
                rangeHeader.append("bytes=").append(from).append('-').append(to);

                if (!running) {
                    break;
                }
                // Each call starts with a null connection, because the finally block and
                // handleError clear it, so the first round creates one. Later rounds disconnect
                // and recreate it with the new Range header.
                if (connection == null) {
                    connection = HttpConnection.create(url);
                    connection.setHeader("Range", rangeHeader.toString());
                    connection.connect();
                } else if (!isFirst) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = HttpConnection.recreate(connection);
                    connection.setHeader("Range", rangeHeader.toString());
                    connection.connect();
                }

                if (!running) {
                    break;
                }
                // Anything but 206 Partial Content fails the attempt and goes through handleError.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new DownloadException(-3068,
                            "breakable download response code is not 206 error, but " + connection.getResponseCode());
                }
                long contentLen = connection.getContentLength();
                if (contentLen > 0 && contentLen != task.totalSize) {
                    throw new DownloadException(-4065,
                            "inconsistent total size!");
                }
                if (isFirst) {
                    isFirst = false;
                }
                if (!running) {
                    break;
                }
                inputStream = new BufferedInputStream(connection.getInputStream(), buffer.length);
                long startTime = System.currentTimeMillis();
                int len;
                while (running) {
                    // The inner loop ends when the stream ends, when the piece is complete, or
                    // when the thread is cancelled; the outer loop then asks for the next range.
                    len = inputStream.read(buffer);
                    if (len <= 0) {
                        if (downloaded >= pieceSize && pieceSize > 0) {
                            downloaded = pieceSize;
                        }
                        break;
                    }
                    if (!running) {
                        break;
                    }
                    // Any successful read resets the retry budget, so handleError limits
                    // consecutive failures, not the total.
                    retryCount = 0;
                    int size = dataQueue.size();
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    DataBlock dataBlock = new DataBlock();
                    dataBlock.pieceIndex = pieceIndex;
                    dataBlock.data = data;
                    // The block carries the piece's startOffset, not the position of this chunk.
                    dataBlock.startOffset = startOffset;
                    dataBlock.filePath = filePath;
                    dataQueue.add(dataBlock);
                    // size was read before the add, so this counts chunks that found the queue
                    // empty.
                    if (size == 0) {
                        this.idleCount++;
                    }
                    downloaded += len;
                    // Wakes any consumer waiting on producerLock for new data.
                    synchronized (producerLock) {
                        try {
                            producerLock.notifyAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // downloaded is clamped to pieceSize so that the equality checks in run and at
                    // the top of the loop see completion.
                    if (downloaded >= pieceSize && pieceSize > 0) {
                        downloaded = pieceSize;
                        break;
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    inputStream = null;
                }

                // the queue was found empty often: request larger ranges if memory allows
                if (idleCount > 10) {
                    int size = activeCount.get();
                    if (size <= 0) {
                        size = 1;
                    }
                    // Example: with rangeSize 524288 and multiplier 1, growth needs 2097152 bytes
                    // below (memoryLimit − totalMemory) / activeCount; then blockNum becomes 256.
                    if (rangeSize * (multiplier + 1) * 2L < (memoryLimit - Runtime.getRuntime().totalMemory()) / size) {
                        multiplier++;
                        blockNum = (int) (rangeSize * multiplier * 2L / 8192L);
                    }
                    this.idleCount = 0;
                }

                synchronized (producerLock) {
                    try {
                        producerLock.notifyAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Backpressure: wait, with no timeout, until the consumer or cancel notifies
                // consumerLock. An interrupt is only logged and the loop goes on.
                synchronized (consumerLock) {
                    // Re-checks running under the lock, so a cancel that has already notified does
                    // not leave this thread waiting.
                    if (running && dataQueue.size() > blockNum) {
                        try {
                            consumerLock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (DownloadException e) {
            e.printStackTrace();
            closeStreams(null, null, inputStream);
            // handleError may arrange a retry, which run performs by calling this method again,
            // resuming from startOffset + downloaded.
            handleError(e);
        } catch (IOException e) {
            e.printStackTrace();
            closeStreams(null, null, inputStream);
            handleError(new DownloadException(-7056,
                    "downloadWithRange breakable download write file IOException:" + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            closeStreams(null, null, inputStream);
            handleError(new DownloadException(-2,
                    "downloadWithRange breakable download Exception " + e.getClass().getName() + " :" + e.getMessage()));
        } finally {
            // This runs before any retry starts. Closing twice is harmless here.
            closeStreams(null, null, inputStream);
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            Logger.e(tag, "读线程：" + pieceIndex + "结束");
        }
    }

    /**
     * Closes whichever of the three resources are non-null and logs failures without rethrowing;
     * this class passes only the input stream.
     */
    private void closeStreams(FileChannel mChannel, FileOutputStream mFos, BufferedInputStream inputstream) {
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mFos != null) {
            try {
                mFos.flush();
                mFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputstream != null) {
            try {
                inputstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Up to three attempts are allowed while running, since the counter is read before it is
     * incremented. The listed error codes wait 10 seconds and others wait 1 second. When the
     * retries are used up, or the thread is cancelled, the original exception is rethrown, or
     * -7052 if the connection type differs from the one recorded on the task.
     */
    private void handleError(DownloadException e) throws DownloadException {
        if (running && retryCount++ < 3 && e != null) {
            long sleepTime = 1 * 1000L;
            if (e.getErrorCode() == -1052
                    || e.getErrorCode() == -3056
                    || e.getErrorCode() == -3054
                    || e.getErrorCode() == -3055
                    || e.getErrorCode() == -3062
                    || e.getErrorCode() == -7052
                    || e.getErrorCode() == -7056) {
                sleepTime = 10 * 1000L;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (running) {
                // Cleared so the retry opens a new connection.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                ConnectionType currentNetType = NetworkUtil.getConnectionType();
                if (currentNetType != ConnectionType.CT_NONE) {
                    task.networkType = currentNetType;
                    task.networkInfo = NetworkUtil.getNetworkName();
                    retryPending = true;
                } else {
                    // With no network, this calls itself again, sleeping and using up another
                    // retry. It ends either with a retry once the network returns or with an
                    // exception.
                    handleError(e);
                }
            }
        } else {
            ConnectionType currentNetType = NetworkUtil.getConnectionType();
            if (task.networkType != currentNetType) {
                throw new DownloadException(-7052,
                        "piecedownloadthread tryNetConnect network changes");
            }
            throw e;
        }
    }

    /**
     * Waking consumerLock lets a producer blocked on backpressure see running false and stop. The
     * disconnect can also end a blocking read.
     */
    public void cancel() {
        running = false;
        synchronized (consumerLock) {
            consumerLock.notifyAll();
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
