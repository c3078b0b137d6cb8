/*
 * Downloads one task's remote file into a local file, either as a single full response or as a
 * series of HTTP Range requests that continue from the task's downloaded offset. run() holds a
 * per-key monitor for the whole transfer. Unless the caller says the remote info is known, run()
 * first probes the server to learn range support and total size, then opens the output file and
 * hands off to downloadUnbreakable or downloadBreakable. Both loops write bytes, update size,
 * progress and speed on the shared task, notify the listener, and resize the read buffer from
 * measured speed. Network-type errors go to handleException, which waits and retries; run's
 * finally block settles the final status and reports to the listener. setListener must be called
 * before start because run reports through the listener on every path, and cancel() may be called
 * from another thread to stop the work.
 */
package com.tencent.securedownload.sdk.common.module.networkload;

import com.tencent.wscl.wsdownloader.module.networkload.exception.DownloadException;
import com.tencent.wscl.wsdownloader.module.networkload.util.HttpConnection;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.HashMap;

import download.model.ConnectionType;

public final class DownloadThread<T extends NetworkLoadTask> extends Thread
{
    /**
     * SEGMENT_SIZE is 1024 * 300 = 307200 bytes, the base length of one Range request and the
     * probe range in initTask2.
     */
    private final static short SEGMENT_UNIT = 1024;
    private final static short SEGMENT_BASE_SIZE = 300;
    /*package*/ final static int SEGMENT_SIZE = SEGMENT_UNIT * SEGMENT_BASE_SIZE;
    /**
     * Maps a task key to a zero-length array that serves only as a monitor, so threads for the
     * same key run one after another. Access is guarded by the map's own monitor.
     */
    private final static HashMap<String, byte[]> bufferCache = new HashMap<String, byte[]>();
    /**
     * Changed only under the DownloadThread.class monitor, by addRunning and removeRunning.
     */
    private static int runningCount = 0;
    /**
     * Read-buffer sizes in KB, turned into bytes with << 10: 8192, 65536 and 131072. The index is
     * speed level minus one.
     */
    private static final short[] bufferSizesKb = new short[] { 8, 64, 128 };

    /**
     * Set once in the constructor to the shared per-key array from bufferCache.
     */
    private byte[] lock;
    /**
     * Volatile because cancel() clears it from another thread while the loops poll it. Once false,
     * the catch blocks record no error and run's finally sets status 4.
     */
    private volatile boolean running = true;
    private FileNetworkLoader<T> listener;
    private final T task;
    private final String filePath;
    /**
     * When false, run() calls initTask2 before downloading to fill supportsRange and totalSize.
     */
    private final boolean initDone;
    private final int segmentSize;
    /**
     * Volatile because cancel() reads it from another thread. The connection left open by
     * initTask2 is reused by the download methods rather than reopened.
     */
    private volatile HttpConnection connection = null;

    /**
     * Counts IOException retries in downloadBreakable, up to three. It is never reset and is
     * copied into task.retryCount when the task ends.
     */
    private byte ioRetryCount = 0;
    /**
     * Counts waits in handleException. It is reset to 0 after a successful probe and after each
     * chunk written in downloadBreakable, so a failure after progress gets fresh retries.
     */
    private byte networkRetryCount = 0;

    /**
     * @param initDone 是否已完成远程文件信息初始化
     */
    public DownloadThread(T task, boolean initDone, String filePath)
    {
        segmentSize = SEGMENT_SIZE;
        this.task = task;
        this.filePath = filePath;
        this.initDone = initDone;
        // The network type recorded here is the baseline. The read loops compare the current type
        // against it on every pass and throw -7052 when it differs.
        this.task.netType = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType();
        this.task.networkInfo = NetworkUtil.getNetworkName();
        // The lookup and insert happen together under the map's monitor, so two threads for the
        // same key always end up with the same array instance as their lock.
        synchronized (bufferCache)
        {
            byte[] caches = bufferCache.get(task.key);
            if (caches == null)
            {
                caches = new byte[0];
                bufferCache.put(task.key, caches);
            }
            lock = caches;
        }
        
    }
    
    /**
     * Sends Range bytes=0-307199 to the alternate or primary URL. If the reply is not 206, it
     * reconnects to task.url with no Range header. A 206 reply sets supportsRange to true and
     * takes totalSize from the range total. A 200 reply takes totalSize from the content length.
     * Any other code leaves both fields unchanged. The open connection stays in the field, and the
     * download method that runs next reads its body. DownloadException goes to handleException in
     * init mode, which may call this method again; any other exception becomes code -2.
     */
    private void initTask2() throws DownloadException
    {
        try
        {
            String initurl = task.url;
            if (task.useAlternateUrl && task.alternateUrl != null && task.alternateUrl.trim().length() > 0)
                initurl = task.alternateUrl;
            Logger.i("DownloadThread", "initTask() url = " + initurl);
            connection = 
                    HttpConnection
                            .create(initurl);
            String sendRange = "bytes=" + 0 + '-' + (0 + segmentSize - 1);
            Logger.i("DownloadThread", "initTask() sendRange = " + sendRange);
            connection.setRequestProperty("Range", sendRange);
            if (connection.connect() != HttpURLConnection.HTTP_PARTIAL)
            {
                connection.close();
                connection = 
                        HttpConnection
                                .create(task.url);
                connection.connect();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_PARTIAL)
            {
                task.supportsRange = true;
                task.totalSize = connection.getRangeTotalLength();
                Logger.i("DownloadThread", "initTask() responseCode = " + responseCode + " mSize = " + task.totalSize);
            } else if (responseCode == HttpURLConnection.HTTP_OK)
            {
                task.supportsRange = false;
                task.totalSize = connection.getContentLength();
                Logger.i("DownloadThread", "initTask() responseCode = " + responseCode + " mSize = " + task.totalSize);
            }
            // A successful probe restores the full retry budget for later network errors.
            networkRetryCount = 0;
        } catch (DownloadException e)
        {
            handleException(true, e, null);
        } catch (Exception e)
        {
            throw new DownloadException(-2,
                    "init download task exception " + e.getClass().getName() + " errormsg:" + e.getMessage());
        }
    }

    void setListener(FileNetworkLoader<T> listener)
    {
        this.listener = listener;
    }

    /**
     * Retries only while the task has a network, the thread is running, and the error code is one
     * of the five listed. Because of the post-increment, counts 0, 1 and 2 pass and the fourth
     * call falls through. After a 10-second sleep it drops the connection. If the task started on
     * Wi-Fi and is now on another non-none network, or if no network is available, it recurses and
     * uses another attempt. Otherwise it adopts the current network and reruns the probe, or, for
     * a range download, resumes from downloadedSize.
     */
    private void handleException(boolean forInit, DownloadException ex, FileOutputStream fos) throws DownloadException
    {
        if (task.netType != ConnectionType.CT_NONE && running && networkRetryCount++ < 3 && (ex.getErrorCode() == -1052
                || ex.getErrorCode() == -3056
                || ex.getErrorCode() == -3054
                || ex.getErrorCode() == -3062
                || ex.getErrorCode() == -7052))
        {
            try
            {
                // An interrupt only cuts the wait short. The running check that follows still
                // decides whether to retry.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            if (running)
            {
                if (connection != null)
                {
                    connection.close();
                    connection = null;
                }
                ConnectionType curNetworkType = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType();
                if (task.netType == ConnectionType.CT_WIFI && curNetworkType != ConnectionType.CT_WIFI && curNetworkType != ConnectionType.CT_NONE)
                {
                    // This will not resume a Wi-Fi task on a different network. Once the attempts
                    // are used up, the else branch sees the type mismatch and throws -7052.
                    handleException(forInit, ex, fos);
                } else if (curNetworkType != ConnectionType.CT_NONE)
                {
                    task.netType = curNetworkType;
                    task.networkInfo = NetworkUtil.getNetworkName();
                    if (forInit)
                        initTask2();
                    else
                    {
                        if (task.supportsRange)
                            downloadBreakable(fos);
                    }
                } else
                    handleException(forInit, ex, fos);
            }
        } else
        {
            // With retries exhausted or not allowed, a changed network type is reported as -7052
            // instead of the original error.
            ConnectionType curNetworkType = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType();
            if (task.netType != curNetworkType)
                throw new DownloadException(-7052,
                        "network changes");
            else
                throw ex;
        }
    }

    @Override
    public void run()
    {
        // The counter is raised before taking the per-key lock, so threads still waiting for the
        // lock are counted too.
        addRunning();
        synchronized (lock)
        {
            FileOutputStream fos = null;
            FileChannel fileChannel = null;
            boolean reported = false;
            try
            {
                // Skips the work only when the task already looks complete. For example, 5000 of
                // 5000 bytes goes straight to the finished report, while 0 of 0 or 4000 of 5000
                // downloads.
                if (task.downloadedSize != task.totalSize || task.downloadedSize <= 0)
                {
                    if (!initDone)
                        initTask2();
                    // Without range support the file is rewritten from the start, so the offset is
                    // reset.
                    if (!task.supportsRange)
                        task.downloadedSize = 0;
                    // The file is opened in append mode only for range downloads. Otherwise any
                    // earlier partial content is truncated.
                    fos = new FileOutputStream(filePath, task.supportsRange);
                    fileChannel = fos.getChannel();
                    fileChannel.position(task.downloadedSize);
                    if (!task.supportsRange)
                    {
                        // 下载不分段
                        downloadUnbreakable(fos);
                    } else
                    {
                        // 下载分段
                        downloadBreakable(fos);
                    }
                    fos.flush();
                } else
                {
                    // Status 3 marks completion; the same value is set in the finally block when a
                    // download ends complete.
                    task.status = 3;
                    task.errorCode = 0;
                    task.errorMessage = "";
                    task.networkCheckResult = -1;
                    task.progress = 1.0f;
                    task.retryCount = ioRetryCount;
                    listener.onTaskFinished(task);
                    // Setting reported stops the finally block, which still runs after this
                    // return, from reporting a second time.
                    reported = true;
                    // The counter is lowered here because the return skips the call at the end of
                    // run.
                    removeRunning();
                    return;
                }
            } catch (DownloadException ex)
            {
                ex.printStackTrace();
                // After cancel() no error is recorded; the finally block sets status 4 instead.
                if (running)
                {
                    task.status = 2;
                    task.errorCode = ex.getErrorCode();
                    task.errorMessage = ex.getErrorMessage();
                }
            } catch (FileNotFoundException ex)
            {
                ex.printStackTrace();
                if (running)
                {
                    task.status = 2;
                    task.errorCode = -7001;
                    task.errorMessage = ex.getMessage();
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
                if (running)
                {
                    task.status = 2;
                    task.errorCode = -7002;
                    task.errorMessage = "final exception " + ex.getClass().getName() + " :"
                            + ex.getMessage();
                }
            } finally
            {
                // Counts as complete when at least totalSize bytes were written and the size is
                // positive. It also counts as complete in the no-range case where totalSize is
                // unknown: for example, totalSize -1, 120000 bytes read and no error gives status
                // 3. In the first case an error already recorded keeps its code but the status
                // becomes 3.
                if (task.downloadedSize >= task.totalSize && task.downloadedSize > 0
                        || task.status != 2 && running && !task.supportsRange
                                && task.totalSize <= 0 && task.downloadedSize > 0)
                {
                    if (task.status != 2)
                    {
                        task.errorCode = 0;
                        task.errorMessage = "";
                    }
                    task.networkCheckResult = -1;
                    task.status = 3;
                } else if (task.status == 2)
                {
                    // Only failed tasks get a network check result; completed ones carry -1.
                    task.networkCheckResult = NetworkUtil.checkNetwork(5);
                }
                task.proxyError = null;
                if (connection != null)
                {
                    task.connectedIp = connection.getServerAddress();
                    // When the server address is the loopback address and the task failed, the
                    // connection's response info is kept as proxyError.
                    if ("127.0.0.1".equals(task.connectedIp)
                            && task.status == 2)
                    {
                        // 如果是本地代理失败则需要读取ErrorCode
                        task.proxyError = connection.getResponseInfo();
                    }
                } else
                {
                    task.connectedIp = "";
                }
                task.retryCount = ioRetryCount;
                if (!running)
                    task.status = 4;
                // This is the single listener report for every path except the already-complete
                // early return.
                if (!reported)
                    listener.onTaskFinished(task);
                if (fileChannel != null)
                {
                    try
                    {
                        fileChannel.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fos != null)
                {
                    try
                    {
                        fos.flush();
                        fos.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Closing here releases any connection left by the download methods or by
                // handleException retries.
                if (connection != null)
                {
                    connection.close();
                    connection = null;
                }
            }
        }
        removeRunning();
    }

    /**
     * Uses the class monitor because runningCount is static and shared by all threads.
     */
    private void addRunning()
    {
        synchronized (DownloadThread.class)
        {
            ++DownloadThread.runningCount;
        }
    }

    private void removeRunning()
    {
        synchronized (DownloadThread.class)
        {
            --DownloadThread.runningCount;
        }
    }

    /**
     * 不分段下载
     * 
     * @throws DownloadException
     */
    private void downloadUnbreakable(FileOutputStream fos) throws DownloadException
    {
        BufferedInputStream bufferedInputStream = null;
        try
        {
            // Starts with the 64 KB buffer; the speed check below may switch it to 8 KB or 128 KB.
            byte[] buffer = new byte[bufferSizesKb[1] << 10];
            // When initTask2 has run, its connection (the no-Range request or the probe) is read
            // directly instead of opening a new one.
            if (connection == null)
            {
                String initurl = task.url;
                if (task.useAlternateUrl && task.alternateUrl != null && task.alternateUrl.trim().length() > 0)
                    initurl = task.alternateUrl;
               
                connection = 
                        HttpConnection
                                .create(initurl);
                connection.connect();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // 200
                bufferedInputStream =
                        new BufferedInputStream(connection.getInputStream(), buffer.length);

            } else
            {
                // 请求返回状态码不对
                throw new DownloadException(responseCode - 3000,
                        "unbreakable download response code is not 200 error, but " + responseCode);
            }

            int len = 0;
            long lastDownloadSize = 0;
            int dataSize = 0;
            boolean goodSpeed = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType() == ConnectionType.CT_WIFI;
            long startTime =System.currentTimeMillis();
            // lastDownloadSize and startTime are set once, so the speed below is the average since
            // this method began, not since the previous check.
            lastDownloadSize = task.downloadedSize;
            while (running)
            {
                // A network change here is rethrown as is, not passed to handleException, so it
                // ends the download through run's catch.
                if (task.netType != com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType())
                    throw new DownloadException(-7052, "network changes");
                if ((len = bufferedInputStream.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, len);
                    task.downloadedSize += len;
                    dataSize += len;
                } else
                {
                    // If the server sent more than the advertised size, the total is raised to
                    // match what arrived.
                    if (task.downloadedSize > task.totalSize && task.totalSize > 0)
                    {
                        task.totalSize = task.downloadedSize;
                    }
                    break;
                }
                // Progress is reported only when the total is known. Reaching the total stops
                // reading even if the stream still has data.
                if (task.totalSize <= 0 || task.totalSize > task.downloadedSize)
                {
                    if (task.totalSize > 0)
                    {
                        task.progress = (float) task.downloadedSize / (float) task.totalSize;
                        listener.onTaskProgress(task);
                    }
                } else
                {
                    task.progress = 1.0f;
                    break;
                }

                if (!running)
                    break;
                // The check runs each time more than 307200 bytes arrive since the last check.
                if (dataSize > SEGMENT_SIZE)
                {
                    // 每传输300K计算下网络状况
                    dataSize = 0;
                    long timeSpent = System.currentTimeMillis() - startTime;
                    if (timeSpent <= 0)
                        timeSpent = 1;
                    // Bytes per millisecond, roughly KB per second. For example, 3,000,000 bytes
                    // in 40,000 ms gives 75, which selects the 128 KB buffer. Values below 33
                    // select 8 KB and values below 65 select 64 KB.
                    int speed = (int) ((task.downloadedSize - lastDownloadSize) / timeSpent);
                    if (task.speed == 0)
                        task.speed = speed;
                    else
                        task.speed = (task.speed + speed) / 2;
                    if (speed < 33)
                    {
                        if (buffer.length != bufferSizesKb[0] << 10)
                        {
                            buffer = new byte[bufferSizesKb[0] << 10];
                        }
                    } else if (speed < 65)
                    {
                        if (buffer.length != bufferSizesKb[1] << 10)
                        {
                            buffer = new byte[bufferSizesKb[1] << 10];
                        }
                    } else
                    {
                        if (buffer.length != bufferSizesKb[2] << 10)
                        {
                            buffer = new byte[bufferSizesKb[2] << 10];
                        }
                    }
                }
            }

        } catch (DownloadException ex)
        {
            throw ex;
        } catch (UnsupportedEncodingException e)
        {
            throw new DownloadException(-59,
                    "unbreakable download unsupported encoding: " + e.getMessage());
        } catch (IOException e)
        {
            // 读取文件或者写文件出错
            throw new DownloadException(-7056,
                    "unbreakable download IOException: " + e.getMessage());
        } catch (Exception e)
        {
            throw new DownloadException(-2,
                    "unbreakable download Exception: " + e.getMessage());
        } finally
        {
            if (bufferedInputStream != null)
            {
                try
                {
                    bufferedInputStream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 分段下载
     * 
     * @throws DownloadException
     */
    private void downloadBreakable(FileOutputStream fos) throws DownloadException
    {
        // firstRequest lets the first pass from offset 0 read the connection left by initTask2
        // instead of sending its own range.
        boolean firstRequest = true;
        // errorPosition marks the stage reached (0 connect, 1 stream open, 2 read, 3 write, 4 and
        // 5 around the progress callback) and is added to the final IOException message.
        int errorPosition = 0;
        BufferedInputStream bufferedInputStream = null;
        // The speed level (1 to 3) multiplies the segment length and picks the buffer size.
        int newSpeedLevel = 1;
        byte[] buffer = new byte[bufferSizesKb[1] << 10];
        FileChannel tmpChannel = null;
        try
        {
            long startPos = 0;
            long endPos = 0;
            long lastDownloadSize = 0;
            boolean isWifi = false;
            while (running && task.progress != 1)
            {
                StringBuffer rangeStr = new StringBuffer();
                startPos = task.downloadedSize;
                // The range length is 307200 bytes times the level. For example, at offset 614400
                // and level 2 the request is bytes=614400-1228799, clamped to totalSize - 1.
                endPos = startPos + segmentSize * newSpeedLevel - 1;
                if (endPos >= task.totalSize)
                {
                    endPos = task.totalSize - 1;
                }
                // A start past the clamped end means every byte is already on disk, so the loop
                // ends.
                if (startPos > endPos)
                    break;
                rangeStr.append("bytes=").append(startPos).append('-').append(endPos);
                errorPosition = 0;
                if (running)
                {
                    // 非首次请求时基于原连接重新建立连接
                    if (connection != null)
                    {
                        // On the first pass from byte 0 an existing connection, such as the init
                        // probe, is read as is and this range is not sent. Other passes rebuild
                        // the connection with the new Range header.
                        if (!firstRequest || startPos != 0)
                        {
                            connection.close();
                            connection = 
                                    HttpConnection
                                            .recreate(connection);
                            // recreate builds a new connection from the closed one, and only then
                            // is the new Range header set on it.
                            connection.setRequestProperty("Range", rangeStr.toString());
                            connection.connect();
                        }
                    } else
                    {
                        String initurl = task.url;
                        if (task.useAlternateUrl && task.alternateUrl != null && task.alternateUrl.trim().length() > 0)
                            initurl = task.alternateUrl;
                                                 
                        connection = 
                                HttpConnection
                                        .create(initurl);
                        connection.setRequestProperty("Range", rangeStr.toString());
                        connection.connect();
                    }
                } else
                    break;
                if (!running)
                    break;
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_PARTIAL)
                {
                    // 206
                    long tmplong = connection.getRangeTotalLength();
                    // A 206 whose total differs from the known size stops the range download with
                    // -56. handleException does not retry this code.
                    if (tmplong > 0 && tmplong != task.totalSize)
                    {
                        task.supportsRange = false;
                        throw new DownloadException(-56,
                                "inconsistent total size!");
                    }
                    firstRequest = false;
                } else
                {
                    // Any status other than 206 fails as status minus 3000, for example 416
                    // becomes -2584 and 200 becomes -2800.
                    throw new DownloadException(responseCode - 3000,
                            "breakable download response code is not 206 error, but " + responseCode);
                }
                isWifi = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType() == ConnectionType.CT_WIFI;
                if (!running)
                    break;
                errorPosition = 1;
                bufferedInputStream =
                        new BufferedInputStream(connection.getInputStream(), buffer.length);
                int dataLength = 0;
                long startTime =System.currentTimeMillis();
                lastDownloadSize = task.downloadedSize;
                errorPosition = 1;
                while (running)
                {
                    errorPosition = 2;
                    // This network check throws -7052, which the outer catch passes to
                    // handleException for a wait and possible resume.
                    if (task.netType != com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType())
                        throw new DownloadException(-7052,
                                "network changes");
                    // End of stream normally means this range is used up; the outer loop then asks
                    // for the next one.
                    if ((dataLength = bufferedInputStream.read(buffer)) <= 0)
                    {
                        if (task.downloadedSize > task.totalSize && task.totalSize > 0)
                        {
                            task.totalSize = task.downloadedSize;
                            task.progress = 1.0f;
                            errorPosition = 2;
                        }
                        break;
                    }
                    if (running)
                    {
                        errorPosition = 3;
                        try
                        {
                            // Each chunk that arrives restores the network retry budget.
                            networkRetryCount = 0;
                            fos.write(buffer, 0, dataLength);
                            // Flushing after each write keeps the file length equal to
                            // downloadedSize. The IOException retry below resumes from that
                            // length.
                            fos.flush();
                            task.downloadedSize += dataLength;
                        } catch (IOException e)
                        {
                            throw new DownloadException(
                                    -7056,
                                    "breakable download write file IOException:"
                                    + e.getMessage());
                        }
                    } else
                    {
                        errorPosition = 2;
                        break;
                    }
                    // Once downloadedSize reaches totalSize, progress is set to 1, which also ends
                    // the outer loop.
                    if (task.totalSize > task.downloadedSize)
                    {
                        task.progress = (float) task.downloadedSize / (float) task.totalSize;
                        errorPosition = 4;
                        listener.onTaskProgress(task);
                        errorPosition = 5;
                    } else
                    {
                        task.progress = 1.0f;
                        errorPosition = 3;
                        break;
                    }
                }
                // The stream for this range is closed before the next request so it is not carried
                // into the next pass.
                if (bufferedInputStream != null)
                {
                    try
                    {
                        bufferedInputStream.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    bufferedInputStream = null;
                }
                long timeSpent = System.currentTimeMillis() - startTime;
                if (timeSpent <= 0)
                    timeSpent = 1;
                // Speed is measured per range. For example, 307200 bytes in 4000 ms gives 76,
                // which selects level 3: a 921600-byte next range and a 128 KB buffer.
                int speed = (int) ((task.downloadedSize - lastDownloadSize) / timeSpent);
                if (task.speed == 0)
                    task.speed = speed;
                else
                    task.speed = (task.speed + speed) / 2;
                if (speed < 33)
                {
                    newSpeedLevel = 1;
                } else if (speed < 65)
                {
                    newSpeedLevel = 2;
                } else
                    newSpeedLevel = 3;
                // The buffer is replaced only when its size must change. The next range's stream
                // is opened with the new length.
                if (buffer.length != bufferSizesKb[newSpeedLevel - 1] << 10)
                {
                    buffer = new byte[bufferSizesKb[newSpeedLevel - 1] << 10];
                }
            }
        } catch (DownloadException ex)
        {
            // handleException may wait and call this method again to resume from downloadedSize,
            // or it may throw.
            handleException(false, ex, fos);
        } catch (UnsupportedEncodingException e)
        {
            throw new DownloadException(-59,
                    "breakable download UnsupportedEncodingException encoding: " + e.getMessage());
        } catch (IOException e)
        {
            // Up to three IOException retries. Each one closes the current stream and connection,
            // takes the resume offset from the file's actual length, reopens the file for append,
            // and recurses. A failure during this setup is reported as -7056 with the try count.
            if (running && ioRetryCount++ < 3)
            {
                try
                {
                    fos.flush();
                    fos.close();
                    connection.close();
                    connection = null;
                    task.downloadedSize = new File(filePath).length();
                    fos = new FileOutputStream(filePath, true);
                    tmpChannel = fos.getChannel();
                    tmpChannel.position(task.downloadedSize);
                    // 重试
                    downloadBreakable(fos);
                } catch (IOException e0)
                {
                    e0.printStackTrace();
                    // 尝试重连过程中出现error抛出去
                    throw new DownloadException(
                            -7056,
                            "breakable download IOException on try " + ioRetryCount + " IOException:"
                            + e0.getMessage());
                }
            } else
            {
                throw new DownloadException(
                        -7056,
                        "breakable download IOException: " + e.getMessage() + " pos:" + errorPosition);
            }
        } catch (Exception ex)
        {
            // 无法处理的异常
            throw new DownloadException(
                    -2,
                    "breakable download Exception " + ex.getClass().getName() + " :" + ex.getMessage());
        } finally
        {
            if (bufferedInputStream != null)
            {
                try
                {
                    bufferedInputStream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                bufferedInputStream = null;
            }
            // Once any IO retry has happened, the stream held by this call is closed here. After a
            // retry that is the reopened stream, which the caller's finally never sees.
            if (ioRetryCount > 0)
                if (fos != null)
                    try
                    {
                        fos.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            if (tmpChannel != null)
            {
                try
                {
                    tmpChannel.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * running is cleared before the close so that a loop stopped by the close sees the cancel and
     * records no error. The field is read once into a local, so a concurrent reset to null between
     * the check and the close does no harm.
     */
    void cancel()
    {
        this.running = false;
        HttpConnection conn = connection;
        if (conn != null)
        {
            try
            {
                conn.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
