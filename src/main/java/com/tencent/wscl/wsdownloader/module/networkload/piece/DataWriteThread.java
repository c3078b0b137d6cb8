/*
 * Drains a shared queue of DataBlocks on its own thread and writes each block into one file at
 * that block's piece offset. Each piece index gets its own RandomAccessFile, positioned once at
 * startPos plus the bytes already written for that piece, so later blocks of the piece follow on.
 * The thread waits on queueLock while the queue is empty and calls notifyAll on dataLock once the
 * queue is short. An isEnd block, or a failure it gives up on, closes every file and calls
 * onFinish.
 */
package com.tencent.wscl.wsdownloader.module.networkload.piece;

import com.tencent.wscl.wsdownloader.module.networkload.exception.DownloadException;
import com.tencent.wscl.wsdownloader.module.networkload.listener.PieceListener;
import com.tencent.wscl.wsdownloader.module.networkload.core.BaseDownloadThread;
import com.tencent.wscl.wsdownloader.module.networkload.core.DataBlock;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

public class DataWriteThread extends BaseDownloadThread {
    private volatile boolean running = true;
    // 待写入数据队列
    private Queue<DataBlock> queue;
    // 文件路径
    private String filePath;
    /**
     * Consecutive write failures; reset to 0 after every successful write.
     */
    private int errorCount;
    // 队列低水位，队列长度小于该值时唤醒等待在dataLock上的线程
    private int queueLowWater = 0;
    /**
     * One handle per piece index, all on the same file, so each piece keeps its own file pointer
     * while blocks of different pieces interleave in the queue.
     */
    private HashMap<Integer, RandomAccessFile> openFiles = new HashMap<>();
    // 记录每个片段写入的字节数
    private HashMap<Integer, Long> writtenBytes = new HashMap<>();

    private Object dataLock;
    private Object queueLock;

    private PieceListener listener;
    private AtomicLong written;

    public DataWriteThread(String filePath, Queue<DataBlock> queue, Object dataLock, Object queueLock, AtomicLong writtenBytes, long queueCapacity) {
        this.dataLock = dataLock;
        this.queueLock = queueLock;
        this.queue = queue;
        this.filePath = filePath;
        this.written = writtenBytes;
        // Threshold in queued blocks: a capacity of 81920 gives 10, and any capacity under 8192
        // gives 0.
        this.queueLowWater = (int) (queueCapacity / 8192L);
    }

    public void setListener(PieceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        DataBlock retry = null;
        while (running) {
            // A block that failed to write is taken again before polling, so it is neither lost
            // nor reordered within its piece.
            DataBlock fb = retry != null ? retry : queue.poll();//取出一个，队列为空时返回null
            retry = null;

            if (fb == null) {
                synchronized (queueLock) {
                    try {
                        // Rechecked under the lock so the thread does not wait while a block is
                        // already queued; after waking or an interrupt the loop polls again.
                        if (queue.isEmpty()) {
                            queueLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            // End blocks carry no data; they stop the loop and report success through
            // onFinish(null).
            if (fb.isEnd) {
                Logger.e("DataWriteThread", "allEnd");
                closeAllFiles();
                openFiles.clear();
                if (listener != null)
                    listener.onFinish(null);
                break;
            }
            RandomAccessFile randomfile = null;
            try {
                randomfile = openFiles.get(fb.pieceIndex);
                // A new handle resumes where the piece left off: startPos 1000 with 3000 bytes
                // already written seeks to 4000.
                if (randomfile == null) {
                    randomfile = new RandomAccessFile(new File(filePath), "rw");
                    openFiles.put(fb.pieceIndex, randomfile);
                    Long currentPointer = writtenBytes.get(fb.pieceIndex);
                    if (currentPointer == null) {
                        currentPointer = 0l;
                    }
                    randomfile.seek(fb.startPos + currentPointer);
                }

                randomfile.write(fb.data);
                errorCount = 0;

                Long currentPointer = writtenBytes.get(fb.pieceIndex);

                if (currentPointer == null) {
                    writtenBytes.put(fb.pieceIndex, (long) fb.data.length);
                } else {
                    currentPointer += fb.data.length;
                    writtenBytes.put(fb.pieceIndex, currentPointer);
                }

                // With a low-water mark of 0 this condition is never true.
                if (queue.size() < queueLowWater) {
                    synchronized (dataLock) {
                        try {
                            dataLock.notifyAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (listener != null)
                    listener.onProgress(fb.pieceIndex, fb.data.length);
            } catch (IOException e) {
                Logger.e("DataWriteThread", "ioexception:" + e.getMessage());
                e.printStackTrace();
                // Post-increment means failures seen with errorCount 0 to 3 are retried, giving a
                // block up to four retries; the fifth consecutive failure reports
                // DownloadException -7056.
                if (errorCount++ <= 3) {
                    if (randomfile != null) {
                        try {
                            randomfile.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // The handle is dropped and the byte count was not advanced, so the retry
                        // reopens and seeks back to the same position.
                        openFiles.remove(fb.pieceIndex);
                    }
                    retry = fb;
                    continue;
                } else {
                    if (randomfile != null) {
                        try {
                            randomfile.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    closeAllFiles();
                    openFiles.clear();
                    if (listener != null) {
                        listener.onFinish(new DownloadException(-7056, "DataWriteThread ioexception:" + e.getMessage()));
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e("DataWriteThread", "exception:" + e.getMessage());
                e.printStackTrace();
                // Errors other than IOException are not retried.
                if (listener != null) {
                    closeAllFiles();
                    openFiles.clear();
                    listener.onFinish(new DownloadException(-7002, "DataWriteThread exception:" + e.getMessage()));
                    break;
                }
            }
        }
    }

    private void closeAllFiles() {
        for (Map.Entry<Integer, RandomAccessFile> entry : openFiles.entrySet()) {
            RandomAccessFile raf = entry.getValue();
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
