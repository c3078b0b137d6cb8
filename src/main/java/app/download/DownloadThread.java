/*
 * Downloads one task's URL to a local file on its own thread, first probing with a Range request
 * to learn the length and whether partial responses are served. When the server answers 206, the
 * file is preallocated and split among piece threads that feed a shared chunk queue drained by a
 * single writer thread. This object receives their callbacks, tracks per-piece byte counts and
 * waits on a lock until the writer reports its end. When only 200 is served, the body is streamed
 * straight into the file. Failures are retried up to three times after a delay, and the outcome is
 * recorded on the task and handed to the reporter when run ends.
 */
package app.download;

import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wsdownloader.module.networkload.util.HttpConnection;
import com.tencent.wscl.wsdownloader.module.networkload.util.IoErrorUtil;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import download.error.SimpleNetworkException;
import download.listener.DownloadListener2;
import download.model.ConnectionType;
import download.model.ProgressInfo;
import download.model.RequestInfo;
import network.download.FileNetworkLoadServiceBinder;

/**
 * 多线程分段下载器：多个线程分段下载数据，单独的线程负责写文件
 */
public final class DownloadThread<T extends NetworkLoadTask> extends Thread implements
        DownloadListener2 {

    private static final String TAG = "DownloadThread";
    /**
     * Maps a task's savePath to a zero-length array used only as a monitor, so two instances
     * saving to the same path run their run() bodies one after the other.
     */
    private static final HashMap<String, byte[]> bufferCache = new HashMap<String, byte[]>();
    /**
     * Read-buffer sizes in KB, turned into bytes with << 10; for example 64 << 10 is 65536.
     */
    private static final short[] bufferSizesKb = {8, 64, 128};
    /**
     * Counts run() calls in progress across all instances; changed only under the class monitor in
     * enterThread and leaveThread.
     */
    private static int activeThreadCount = 0;
    private final byte[] taskLock;
    private final T task;
    private final String savePath;
    /**
     * Size of the probe request in initTask2: 300 * 1024 = 307200 bytes, sent as bytes=0-307199.
     */
    private final int initialRangeBytes = 300 * 1024;
    /**
     * Reused scratch buffer for the piece-progress text built in onProgress.
     */
    private StringBuffer progressText;
    /**
     * Bytes received per piece id, counted from that piece's own start; seeded from saved progress
     * on resume and serialised into task.contentType.
     */
    private HashMap<Integer, Long> pieceProgress;
    private AtomicBoolean running = new AtomicBoolean(true);           //线程是否在运行
    /**
     * Volatile because cancel closes it from another thread while run is using it.
     */
    private volatile HttpConnection connection = null;
    /**
     * Incremented by handleError on each retry and reset to 0 when initTask2 succeeds.
     */
    private byte state = 0;        //重试/断点，状态
    private FileNetworkLoadServiceBinder<T> reporter;
    /**
     * Monitor on which downloadWithRange waits until onTaskUpdate sets writeEnded or cancel runs.
     */
    private final Object pieceLock = new Object();
    private ArrayList<PieceDownloadThread> pieceThreads;
    /**
     * Mirrors activeThreadCount and is handed to every piece thread.
     */
    private AtomicInteger runningCount;
    /**
     * Pieces still downloading, keyed by piece id; onStatus removes each as it succeeds and the
     * last removal ends the writer.
     */
    private HashMap<Integer, ProgressInfo> pieces;
    /**
     * Number of pieces for ranged downloads; it also fixes the split that saved progress is
     * matched against on resume.
     */
    private int threadCount;
    private String saveDir;
    /**
     * Set by cancel; decides whether an unfinished ranged download ends with status 2 or status 1
     * in onTaskUpdate.
     */
    private boolean resumable;
    /**
     * Chunk queue shared by the piece threads, which fill it, and the DataWriteThread, which
     * drains it; a chunk with finished set tells the writer to stop.
     */
    private IoBufferManager dataQueue = new IoBufferManager();
    /**
     * Memory budget passed to pieces and writer, chosen in the constructor.
     */
    private long bufferLimit;
    private final Object queueLock = new Object();
    private final Object progressLock = new Object();
    /**
     * Error from the last failing piece, reported by onTaskUpdate if the file comes up short.
     */
    private SimpleNetworkException lastException;
    /**
     * Guarded by pieceLock; true once the writer has reported its end.
     */
    private boolean writeEnded = false;

    public DownloadThread(T task, String savePath, String saveDir) {
        pieceThreads = new ArrayList<PieceDownloadThread>();
        runningCount = new AtomicInteger();
        pieces = new HashMap<Integer, ProgressInfo>();
        threadCount = 2;
        resumable = true;
        pieceProgress = new HashMap<Integer, Long>();
        progressText = new StringBuffer();

        this.task = task;
        this.savePath = savePath;
        this.saveDir = saveDir;
        // Connection type and network name are recorded now and refreshed by handleError before
        // each retry.
        this.task.networkType = NetworkUtil.getConnectionType();
        this.task.localPath = NetworkUtil.getNetworkName();

        // Headroom is maxMemory minus totalMemory. Under 2 MB the budget is 1 MB, else half the
        // headroom; for example 30 MB of headroom gives a 15 MB bufferLimit, while the queue
        // itself is capped at 10 MB below.
        long freeMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
        if (freeMemory < 2 * 1024 * 1024) {
            bufferLimit = 1 * 1024 * 1024;
        } else {
            bufferLimit = freeMemory / 2;
        }

        if (bufferLimit > 10 * 1024 * 1024) {
            dataQueue.init(10 * 1024 * 1024);
        } else {
            dataQueue.init((int) bufferLimit);
        }
        // The lock is looked up and stored under bufferCache's own monitor so two constructors for
        // one path get the same object.
        synchronized (bufferCache) {
            byte[] lock = bufferCache.get(task.savePath);
            if (lock == null) {
                lock = new byte[0];
                bufferCache.put(task.savePath, lock);
            }
            taskLock = lock;
        }
        setName("DownloadThread");
    }

    /**
     * 先尝试带Range请求，失败时改为普通请求，并取得文件长度
     */
    private void initTask2() throws SimpleNetworkException {
        try {
            String url = task.url;
            FileLog.logInfo(TAG, "initTask() url = " + url);
            connection = HttpConnection.create(url);
            FileLog.logInfo(TAG, "initTask() sendRange = " + "bytes=0-" + (initialRangeBytes - 1));
            connection.setRequestProperty("Range", "bytes=0-" + (initialRangeBytes - 1));
            // If the probe is not answered with 206, the connection is reopened without a Range
            // header so the body can be read from byte 0.
            if (connection.connect() != 206) {
                connection.close();
                connection = HttpConnection.create(task.url);
                connection.connect();
            }
            // A 206 sets task.paused to true and takes the length from the range total; a 200 sets
            // it to false and uses Content-Length. Any other code leaves both untouched and run
            // records it as a failure.
            int responseCode = connection.getResponseCode();
            if (responseCode == 206) {
                task.paused = true;
                task.totalBytes = connection.getRangeTotalLength();
                FileLog.logInfo(TAG, "initTask() responseCode = " + responseCode + " mSize = "
                        + task.totalBytes);
            } else if (responseCode == 200) {
                task.paused = false;
                task.totalBytes = connection.getContentLength();
                FileLog.logInfo(TAG, "initTask() responseCode = " + responseCode + " mSize = "
                        + task.totalBytes);
            }
            // A successful probe resets the retry counter used by handleError.
            state = 0;
        } catch (SimpleNetworkException ne) {
            FileLog.logError(TAG, ne.getErrorCode() + " " + ne.getErrorMessage());
            // handleError either reruns this method after a delay or rethrows; when the rerun
            // succeeds, run continues with the new connection.
            handleError(true, ne, null);
        } catch (Exception e) {
            // Any non-network exception is wrapped with code -14 and is not retried.
            throw new SimpleNetworkException(-14, "init download task exception "
                    + e.getClass().getName() + " errormsg:" + e.getMessage());
        }
    }

    public void setReporter(FileNetworkLoadServiceBinder<T> reporter) {
        this.reporter = reporter;
    }

    /**
     * 处理下载失败
     */
    private void handleError(boolean ranged, SimpleNetworkException ne, FileOutputStream output)
            throws SimpleNetworkException {
        // Retries only while a network is known, the thread is not cancelled and fewer than three
        // retries have run: state is compared before it is incremented, so values 0, 1 and 2 pass.
        // For example a -13 error waits 10000 ms, an unlisted code 3000 ms.
        if (task.networkType != ConnectionType.CT_NONE && running.get() && state++ < 3) {
            int errorCode = ne.getErrorCode();
            long rt = 3000;
            if (errorCode == -5
                    || errorCode == -10
                    || errorCode == -9
                    || errorCode == -12
                    || errorCode == -11
                    || errorCode == -15
                    || errorCode == -16
                    || errorCode == -8
                    || errorCode == -13
                    || errorCode == -17) {
                rt = 10000;
            }
            try {
                sleep(rt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A cancel during the sleep makes the method return without reconnecting.
            if (running.get()) {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                ConnectionType type = NetworkUtil.getConnectionType();
                // With still no network the method recurses, which uses up another retry through
                // state.
                if (type == ConnectionType.CT_NONE) {
                    handleError(ranged, ne, output);
                } else {
                    //网络可用时重新开始
                    task.networkType = type;
                    task.localPath = NetworkUtil.getNetworkName();
                    // ranged is true for a failed probe, which reruns initTask2; false reruns the
                    // whole streaming download.
                    if (ranged) {
                        initTask2();
                    } else {
                        downloadWithoutRange();
                    }
                }
            }
        } else {
            // Out of retries or cancelled: a missing network is reported as -5 in place of the
            // original error.
            if (NetworkUtil.getConnectionType() == ConnectionType.CT_NONE) {
                throw new SimpleNetworkException(-5,
                        "downloadthread no network");
            }
            throw ne;
        }
    }

    @Override
    public void run() {
        // The counter is raised before taking taskLock, so instances waiting for the same path are
        // counted too; both the early return and the normal end call leaveThread.
        enterThread();
        synchronized (taskLock) {
            try {
                // A task whose saved offset already equals its positive length is marked done
                // without any request.
                if (task.startOffset == task.totalBytes && task.startOffset > 0) {
                    task.status = 3;
                    task.retryTimes = 0;
                    task.tempPath += "";
                    task.errorCode = -1;
                    task.progress = 1;
                    leaveThread();
                    return;
                }
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // mkdirs can fail without throwing, so the directory is checked afterwards;
                // failure is recorded with code -7 and status 2.
                if (!file.isDirectory()) {
                    task.retryTimes = -7;
                    task.tempPath = "create saveDir fail. saveDir:" + saveDir;
                    task.status = 2;
                } else {
                    //先向服务器请求取得任务文件长度
                    initTask2();

                    int responseCode = connection.getResponseCode();
                    String tempMsg;
                    if (responseCode == 200 || responseCode == 206) {
                        // task.paused is true only after a 206 probe; that path needs the file
                        // preallocated before pieces write into it.
                        if (task.paused) {
                            if (prepareFile()) {
                                downloadWithRange();
                            } else {
                                task.status = 2;
                            }
                        } else {
                            downloadWithoutRange();
                        }
                    } else {
                        // Any other status is recorded as a failure with the HTTP code stored in
                        // retryTimes.
                        task.status = 2;
                        tempMsg = "获取文件信息失败，http返回码为：" + responseCode;
                        task.tempPath = tempMsg;
                        task.retryTimes = responseCode;
                    }
                }
            } catch (SimpleNetworkException ex) {
                FileLog.logError(TAG, ex.getErrorCode() + "  " + ex.getErrorMessage());
                ex.printStackTrace();
                // After cancel, errors from the closed connection are not recorded as failures.
                if (running.get()) {
                    task.status = 2;
                    task.retryTimes = ex.getErrorCode();
                    task.tempPath = task.tempPath + " " + ex.getErrorMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (running.get()) {
                    task.status = 2;
                    task.retryTimes = -14;
                    task.tempPath = task.tempPath + " final exception " + e.getClass().getName()
                            + " :" + e.getMessage();
                }
            } finally {
                //已完成
                if ((task.startOffset >= task.totalBytes && task.startOffset > 0)
                        || (task.status != 2 && running.get() && !task.paused
                        && task.totalBytes <= 0 && task.startOffset > 0)) {
                    // Reached when the offset covers a positive length, or when a non-range stream
                    // of unknown length (totalBytes <= 0) got some bytes without error while still
                    // running; a prior status 2 keeps its error fields.
                    if (task.status != 2) {
                        task.retryTimes = 0;
                        task.tempPath += " ";
                    }
                    task.errorCode = -1;
                    task.status = 3;

                } else {
                    if (task.status == 2) {
                        task.errorCode = -1;
                    }
                }
                // md5 is cleared, then filled with the response details only when the server
                // address is the loopback address and the task failed.
                task.md5 = null;
                if (connection != null) {
                    task.lastError = connection.getServerAddress();
                    if ("127.0.0.1".equals(task.lastError) && task.status == 2) {
                        task.md5 = connection.getResponseInfo();
                    }
                } else {
                    task.lastError = "";
                }
                // A cancelled task ends with status 1 whatever happened above.
                if (!running.get()) {
                    task.status = 1;
                }
                // The reporter gets the task whenever this block completes, whether the download
                // finished, failed or was cancelled.
                reporter.pauseTask(task);
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }
        }
        leaveThread();

    }

    /**
     * 利用RandomAccessFile在磁盘中创建相应空间以储存下载的文件
     */
    private boolean prepareFile() {
        // An existing file is kept as it is and not resized, so piece data already written
        // survives a resume.
        if (new File(savePath).exists()) {
            return true;
        }

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(new File(savePath), "rw");
            // With a positive length the file is grown to full size so pieces can write at their
            // own offsets; an unknown length leaves it empty.
            if (task.totalBytes > 0) {
                raf.setLength(task.totalBytes);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // -18 is the general I/O failure code; SD card errors map to -3 and a full card to -4,
            // with the message kept in tempPath.
            int retryCode = -18;
            if (IoErrorUtil.isSdCardError(e)) {
                retryCode = -3;
            } else if (IoErrorUtil.isSdCardFull(e)) {
                retryCode = -4;
            }
            task.retryTimes = retryCode;
            task.tempPath = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            task.retryTimes = -18;
            task.tempPath = e.getMessage();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Updates the shared static count under the class monitor and copies it into this instance's
     * runningCount.
     */
    private void enterThread() {
        synchronized (DownloadThread.class) {
            activeThreadCount++;
            runningCount.set(activeThreadCount);
        }

    }

    /**
     * Counterpart to enterThread, lowering the same shared count.
     */
    private void leaveThread() {
        synchronized (DownloadThread.class) {
            activeThreadCount--;
            runningCount.set(activeThreadCount);
        }

    }

    /*不支持断点的文件下载实现方法*/
    private void downloadWithoutRange() throws SimpleNetworkException {
        FileChannel channel = null;
        BufferedInputStream bis = null;
        FileOutputStream output = null;
        try {
            // Starts with a 64 KB buffer; it is resized later from the measured speed.
            byte[] buffer = new byte[bufferSizesKb[1] << 10];
            // The server sends from byte 0 without a Range header, so the file is rewritten from
            // the start and startOffset restarts at 0.
            task.startOffset = 0;
            // The file is opened without append, so earlier bytes are truncated to match the
            // restart from 0.
            output = new FileOutputStream(savePath, false);
            channel = output.getChannel();
            channel.position(task.startOffset);
            // Normally the connection from initTask2 is reused; it is null when handleError closed
            // it before a retry.
            if (connection == null) {
                connection = HttpConnection.create(task.url);
                connection.connect();
            }
            int serverResponeCode = connection.getResponseCode();
            //支持断点的文件服务器会返回206 只有文件服务器不支持才会返回200
            if (serverResponeCode != 200) {
                // Thrown inside the try, so it reaches the SimpleNetworkException catch and
                // handleError like other network errors.
                throw new SimpleNetworkException(-30,
                        "downloadWithoutRange unbreakable download response code is not 200 error, but "
                                + connection.getResponseCode());
            }

            bis = new BufferedInputStream(connection.getInputStream(), buffer.length);

            int byteRead = 0;
            long oldOffset = task.startOffset, ts = System.currentTimeMillis();
            ConnectionType type = NetworkUtil.getConnectionType();
            int recvBytes = 0;
            while (running.get()) {
                // Network loss is checked before each read and raised as -5, which handleError
                // retries after 10000 ms.
                if (NetworkUtil.getConnectionType() == ConnectionType.CT_NONE) {
                    throw new SimpleNetworkException(-5,
                            "downloadWithoutRange network changes");
                }
                if ((byteRead = bis.read(buffer)) > 0) {
                    output.write(buffer, 0, byteRead);
                    task.startOffset += byteRead;
                    recvBytes += byteRead;
                    // Stops as soon as a known length is reached, even if the stream holds more.
                    if (task.totalBytes > 0 && task.totalBytes <= task.startOffset) {
                        task.progress = 1.0f;
                        break;
                    }

                    if (task.totalBytes > 0) {
                        task.progress = task.startOffset * 1.0f / task.totalBytes;
                        reporter.reportProgress(task);
                    }
                    if (!running.get()) {
                        break;
                    }

                    // Speed is measured after each 300 KB as bytes per millisecond since this
                    // method began, and averaged with the previous task.speed. For example 614400
                    // bytes in 4000 ms gives 153, which is 65 or more and selects the 128 KB
                    // buffer; below 33 selects 8 KB and 33 to 64 selects 64 KB.
                    if (recvBytes > 300 * 1024) {
                        long diff = System.currentTimeMillis() - ts;
                        // Guards against dividing by zero when the clock has not advanced.
                        if (diff <= 0) {
                            diff = 1;
                        }
                        int speed = (int) ((task.startOffset - oldOffset) / diff);
                        if (task.speed == 0) {
                            task.speed = speed;
                        } else {
                            task.speed = (task.speed + speed) / 2;
                        }
                        if (speed < 33) {
                            if (buffer.length != (bufferSizesKb[0] << 10)) {
                                buffer = new byte[bufferSizesKb[0] << 10];
                            }
                        } else if (speed < 65) {
                            if (buffer.length != (bufferSizesKb[1] << 10)) {
                                buffer = new byte[bufferSizesKb[1] << 10];
                            }
                        } else {
                            if (buffer.length != (bufferSizesKb[2] << 10)) {
                                buffer = new byte[bufferSizesKb[2] << 10];
                            }
                        }
                        recvBytes = 0;
                    }
                } else {
                    // A read of -1 or 0 ends the loop; the length is only corrected when it was
                    // known and exceeded.
                    if (task.startOffset > task.totalBytes && task.totalBytes > 0) {
                        // 实际数据量超过声明的总长度时，以实际数据量为准
                        task.totalBytes = task.startOffset;
                    }
                    break;
                }
            }
        } catch (SimpleNetworkException ne) {
            // Streams are closed before the retry so the rerun of this method can reopen the file
            // from the start.
            closeStreams(channel, output, bis);
            handleError(false, ne, null);
            return;
        } catch (UnsupportedEncodingException ua) {
            // Caught before IOException because it is a subclass of it; it is rethrown as -31
            // without a retry.
            throw new SimpleNetworkException(-31,
                    "downloadWithoutRange unbreakable download unsupported encoding: "
                            + ua.getMessage());
        } catch (IOException ie) {
            // Other I/O errors become -13, which handleError retries after 10000 ms.
            closeStreams(channel, output, bis);
            handleError(false,
                    new SimpleNetworkException(-13,
                            "downloadWithoutRange unbreakable download IOException: "
                                    + ie.getMessage()), null);
            return;
        } catch (Exception e) {
            // -14 is not in handleError's long-delay list, so it is retried after 3000 ms.
            closeStreams(channel, output, bis);
            handleError(false, new SimpleNetworkException(-14,
                    "downloadWithoutRange unbreakable download Exception: " + e.getMessage()), null);
            return;
        } finally {
            // Closes the streams on the normal path too, including when the loop stops after
            // cancel.
            closeStreams(channel, output, bis);
        }
    }

    /**
     * Each close sits in its own try so a failure on one does not skip the rest; the output is
     * flushed before it is closed.
     */
    private void closeStreams(FileChannel channel, FileOutputStream output, BufferedInputStream bis) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (output != null) {
            try {
                output.flush();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bis != null) {
            try {
                bis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads saved piece progress from task.contentType in the form onProgress writes: pieces
     * joined by | and each written as id-bytes. For example 0-200|1-500 gives piece 0 at 200 bytes
     * and piece 1 at 500. Entries that do not split into exactly two parts are skipped; a number
     * that fails to parse clears the whole list so every piece starts fresh.
     */
    private void parseRanges(ArrayList<ProgressInfo> offsetList) {
        if (!TextUtils.isEmpty(task.contentType)) {
            FileLog.logError(TAG, task.contentType);
            String[] ranges = task.contentType.split("\\|");
            if (ranges != null) {
                for (int i = 0; i < ranges.length; i++) {
                    String[] offsets = ranges[i].split("-");
                    if (offsets == null || offsets.length != 2) {
                        continue;
                    }
                    try {
                        ProgressInfo po = new ProgressInfo();
                        // The piece id is carried in state and the byte count in downloaded.
                        po.state = Integer.valueOf(offsets[0]);
                        po.downloaded = Long.valueOf(offsets[1]);
                        offsetList.add(po);
                    } catch (Exception e) {
                        e.printStackTrace();
                        offsetList.clear();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 执行断点下载
     */
    private void downloadWithRange() {
        pieces.clear();

        // Each piece gets totalBytes / threadCount bytes and the last also takes the remainder.
        // For example 1001 bytes with two pieces gives diff 500: piece 0 covers 0-499 and piece 1
        // covers 500-1000.
        long diff = task.totalBytes / threadCount;
        ArrayList<ProgressInfo> list = new ArrayList<ProgressInfo>();
        parseRanges(list);
        boolean byInfo = false;
        if (list.size() != 0) {
            Collections.sort(list, new PieceOffsetComparator());
            byInfo = true;
            // threadCount keeps its value and saved entries are matched by pieceId, so a resumed
            // task keeps the split it was started with.
        }
        for (int i = 0; i < threadCount; ++i) {
            ProgressInfo po = new ProgressInfo();
            long startPoint = i * diff;
            if (byInfo) {
                long saved = 0;
                // If one id appears more than once, the last entry wins.
                for (ProgressInfo info : list) {
                    if (info.state == i) {
                        saved = info.downloaded;
                    }
                }
                // The saved count is measured from the piece's start, so adding it to i * diff
                // resumes where that piece stopped, and seeding pieceProgress keeps later counts
                // cumulative. With 0-200|1-500 in the example, piece 0 resumes at 200 and piece 1
                // at 1000.
                startPoint += saved;
                po.state = i;
                pieceProgress.put(po.state, saved);
            } else {
                po.state = i;
            }
            long endPoint = (i + 1) * diff - 1;
            if (i == threadCount - 1) {
                endPoint = task.totalBytes - 1;
            }
            po.downloaded = startPoint;
            po.total = endPoint;
            // Each piece gets its own side path made from savePath and the index.
            po.path = savePath + "." + i;
            FileLog.logError(TAG, po.state + ":" + po.downloaded + "-" + po.total);
            // A piece whose saved progress already passes its end is skipped; for piece 1 above, a
            // saved 501 would give start 1001 past end 1000.
            if (endPoint >= startPoint) {
                pieces.put(i, po);
                PieceDownloadThread thread = new PieceDownloadThread(i, startPoint, endPoint,
                        0, po.path, task, dataQueue, progressLock, queueLock, bufferLimit, runningCount);
                thread.setListener(this);
                thread.setPriority(Thread.MAX_PRIORITY);
                pieceThreads.add(thread);
                // Threads are still created after a cancel, but only started while running.
                if (running.get()) {
                    thread.start();
                }
            }
        }
        // The single writer drains dataQueue into savePath; with no piece thread at all there is
        // nothing to fetch and the task counts as fully downloaded.
        if (pieceThreads.size() != 0) {
            DataWriteThread dwt = new DataWriteThread(savePath, dataQueue, progressLock, queueLock,
                    bufferLimit);
            dwt.setWriteListener(this);
            if (running.get()) {
                dwt.start();
            }
            if (running.get()) {
                synchronized (pieceLock) {
                    try {
                        // The loop guards against wakeups before the writer has ended; cancel also
                        // notifies pieceLock so the wait ends.
                        while (running.get() && !writeEnded) {
                            pieceLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            task.startOffset = task.totalBytes;
        }
        FileLog.logError(TAG, "结束了");

    }

    /**
     * May be called from another thread. Clearing pending chunks and queuing a finished marker
     * lets the writer stop without writing stale data; piece threads are then cancelled and the
     * run thread is released from its wait in downloadWithRange.
     */
    public void cancel(boolean resume) {
        running.set(false);
        resumable = resume;
        // Copied to a local so the null check and the close use the same reference even if run
        // clears the field meanwhile.
        HttpConnection conn = connection;
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileLog.logError(TAG, "mDownloadDataQueue size:" + dataQueue.pendingSize());
        dataQueue.clearPending();
        RequestInfo temp = dataQueue.obtainChunk();
        temp.finished = true;
        dataQueue.enqueue(temp);
        FileLog.logError(TAG, dataQueue.pendingSize() + "");
        //wakeup the writeThread
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
        stopPieces();
        synchronized (pieceLock) {
            pieceLock.notifyAll();
        }

    }

    /**
     * Called by a piece thread with each chunk size. It advances the task's offset and fraction,
     * adds to that piece's count, and rewrites task.contentType as id-bytes pairs joined by |, the
     * form parseRanges reads back; for example counts {0=200, 1=500} become 0-200|1-500.
     */
    @Override
    public void onProgress(int pid, long size) {
        try {
            if (running.get()) {
                task.startOffset += size;
                task.progress = 1.0f * task.startOffset / task.totalBytes;
                Long val = pieceProgress.get(pid);
                if (val == null) {
                    pieceProgress.put(pid, size);
                } else {
                    val += size;
                    pieceProgress.put(pid, val);
                }
                try {
                    if (progressText.length() > 0) {
                        progressText.delete(0, progressText.length());
                    }
                    Set<Map.Entry<Integer, Long>> entrys = pieceProgress.entrySet();
                    for (Map.Entry<Integer, Long> e : entrys) {
                        progressText.append(e.getKey()).append("-").append(e.getValue())
                                .append("|");
                    }
                    if (progressText.length() > 0) {
                        // Drops the trailing | left by the loop.
                        progressText.deleteCharAt(progressText.length() - 1);
                    }
                } catch (Exception e) {
                    // If building the text fails, an empty buffer is used so contentType becomes
                    // empty rather than partial.
                    progressText = new StringBuffer();
                }
                task.contentType = progressText.toString();
                if (running.get()) {
                    reporter.reportProgress(task);
                }
            }
        } catch (SimpleNetworkException e) {
            // reportProgress can throw SimpleNetworkException; it is logged and the download goes
            // on.
            e.printStackTrace();
        }
    }

    /**
     * Called when a piece fails. The error is kept for onTaskUpdate, every piece is stopped and,
     * unless cancelled, a finished marker is queued so the writer ends and reports.
     */
    @Override
    public void onFinished(int id, SimpleNetworkException e) {
        FileLog.logError(TAG, "downloadFail:" + id);
        lastException = e;
        stopPieces();
        if (running.get()) {
            FileLog.logError(TAG, dataQueue.pendingSize() + "");
            RequestInfo temp = dataQueue.obtainChunk();
            temp.finished = true;
            dataQueue.enqueue(temp);
            FileLog.logError(TAG, dataQueue.pendingSize() + "");
            //wakeup the writeThread
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }
    }

    /**
     * Each listener is cleared before cancelling so stopped pieces send no more callbacks here.
     */
    private void stopPieces() {
        try {
            for (PieceDownloadThread dt : pieceThreads) {
                if (dt != null && (dt instanceof PieceDownloadThread)) {
                    dt.setListener(null);
                    dt.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a piece succeeds. Removal is synchronised because pieces call back from their
     * own threads, and only the removal that empties the map queues the finished marker for the
     * writer.
     */
    @Override
    public void onStatus(int id) {
        FileLog.logError(TAG, "downlaodSuccess:" + id);
        synchronized (this) {
            if (running.get()) {
                pieces.remove(id);
                if (pieces.size() == 0) {
                    RequestInfo temp = dataQueue.obtainChunk();
                    temp.finished = true;
                    dataQueue.enqueue(temp);
                    //wakeup the writeThread
                    synchronized (queueLock) {
                        queueLock.notifyAll();
                    }
                }
            }
        }

    }

    /**
     * Called by the writer when it ends, with its error or null. A writer error or a short file
     * marks the task failed: status 2 if resumable, 1 after cancel(false); a piece error saved by
     * onFinished supplies the code. Setting writeEnded and notifying pieceLock then lets
     * downloadWithRange return.
     */
    @Override
    public void onTaskUpdate(SimpleNetworkException e) {
        FileLog.logError(TAG, "pieceDownloadWriteEnd");
        if (e != null) {
            stopPieces();
            if (resumable) {
                task.status = 2;
            } else {
                task.status = 1;
            }
            task.retryTimes = e.getErrorCode();
            task.tempPath += e.getErrorMessage();
        } else {
            if (task.startOffset < task.totalBytes) {
                if (resumable) {
                    task.status =2;
                }else {
                    task.status = 1;
                }
                if (lastException != null) {
                    task.retryTimes = lastException.getErrorCode();
                    task.tempPath += lastException.getErrorMessage();
                    lastException = null;
                }
            }
        }
        synchronized (pieceLock) {
            writeEnded = true;
            pieceLock.notifyAll();
        }
    }
}
