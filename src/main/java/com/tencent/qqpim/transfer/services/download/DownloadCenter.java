/*
 * Downloads whole files or thumbnails over HTTP and writes the received bytes back through a data
 * accessor. Added tasks go through splitTask, which turns each one into one or more ranged
 * sub-tasks on a shared queue. start launches three polling worker threads; each takes a task,
 * sends an encoded request, retries on failure and passes the raw response to a write queue. One
 * write thread, started on the first queued response, decodes each response and writes it. It
 * reports thumbnail results, while file results and the final done request come from
 * handleDownload after a file's last chunk. stop sets a flag that ends both loops and drops queued
 * tasks and collaborators.
 */
package com.tencent.qqpim.transfer.services.download;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.belnonor.transfer.services.data.DataAccessor;
import com.tencent.belnonor.transfer.services.data.PhotoDataSource;
import com.tencent.qqpim.transfer.services.data.dataprovider.access.ProviderData;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.MediaItem;
import com.tencent.qqpim.transfer.services.net.http.client.HttpClient2;
import com.tencent.qqpim.transfer.services.net.http.client.HttpProgressListener;
import com.tencent.qqpim.transfer.services.net.http.client.HttpSender;
import com.tencent.qqpim.transfer.services.protocol.ChunkData;
import com.tencent.qqpim.transfer.services.protocol.FileData;
import com.tencent.qqpim.transfer.services.protocol.FileSummary;
import com.tencent.qqpim.transfer.services.protocol.HeaderPacket;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 本类主要负责下载文件或者缩略图
 * 
 */
public class DownloadCenter implements Downloader {

    /**
     * When true, non-thumbnail tasks longer than blockSize are split into ranges of at most
     * blockSize bytes; set together with blockSize by setSplitConfig.
     */
    private boolean splitEnabled = false;

    /**
     * Last percentage reported for the current file; reset to 0 at a file's first chunk and raised
     * only in steps of 10 by progressListener.
     */
    private int progressPercent = 0;

    /**
     * Maximum byte length of each sub-task; must be positive whenever splitting is enabled, since
     * splitTask divides by it.
     */
    private int blockSize;

    // 添加下载任务队列
    private final Queue<DownloadTask> taskQueue = new LinkedBlockingQueue<DownloadTask>();

    // 记录相同文件拆分下载任务
    private final List<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();
    
    // 协议处理
    private PacketCodec protocolCodec;

    // HTTP发送
    private HttpSender httpTransport;

    // 数据读写
    private DataAccessor dataAccessor;

    /**
     * Task most recently taken by a worker in handleDownload; progressListener reads it to turn
     * request byte progress into a file percentage.
     */
    private DownloadTask currentTask;

    // 注册监听器
    private DownloadListener2 listener;

    /**
     * Keeps start from launching workers twice; a worker sets it back to false when it leaves its
     * loop after stop.
     */
    private boolean running;

    /**
     * Set by stop and never cleared in this class, so a later start launches workers that leave
     * their loop at once.
     */
    private boolean stopped;

    /**
     * Marks a live write thread; enqueueData checks and sets it under the instance lock so a new
     * write thread starts only when none is marked running.
     */
    private boolean writing;

    /**
     * Responses waiting to be decoded and written, created lazily by enqueueData and drained in
     * FIFO order by the write thread.
     */
    private Queue<WriteJob> writeQueue;
    
    /**
     * Sum of the per-request rates in KB/s; with speedCount it gives the average rate that is
     * logged after each download.
     */
    private long totalSpeed;
    
    private long speedCount;

    @Override
    public void setSplitConfig(boolean enabled, int partSize) {
        splitEnabled = enabled;
        blockSize = partSize;
    }

    /**
     * 设置下载进度监听器
     * 
     * @param listener
     */
    @Override
    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * 添加下载任务
     * 
     * @param task
     */
    @Override
    public void addTask(DownloadTask task) {
        // Splitting happens when the task is added, so a later setSplitConfig call does not change
        // tasks already queued.
        splitTask(task);
    }

    /**
     * 启动下载中心 启动3个下载线程
     */
    @Override
    public void start() {
        
        // A second start while running is ignored so no extra worker threads are spawned.
        if (running) {
            return;
        }
        running = true;

        // 开启多线程下载
        startDownloadThread(0);
        // All three workers share one task queue; their starts are staggered by 0, 200 and 400 ms
        // before each enters its polling loop.
        startDownloadThread(200);
        startDownloadThread(400);
    }

    /**
     * 停止下载中心
     */
    @Override
    public void stop() {
        // Setting stopped first makes the worker and write loops exit at their next check, and
        // clearing the queues discards every task not yet taken.
        stopped = true;
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
        dataAccessor = null;
        protocolCodec = null;
        httpTransport = null;
        listener = null;
        currentTask = null;
    }

    /**
     * 将整个下载任务封装成多个独立的下载子任务，并添加到下载队列中，按顺序下载
     * 
     * @param task
     */
    public void splitTask(DownloadTask task) {
        // A null task is ignored without logging.
        if (task == null) {
            return;
        }
        Logger.i("DownloadCenter", "add download task " + task.fileName);
        // 缩略图不拆分，直接加入队列
        if (task.thumb) {
            // Thumbnail tasks are queued as given; doDownloadThumb2 uses only their md5, url and
            // file name.
            taskQueue.add(task);
        } else if (splitEnabled && task.totalSize > blockSize) {
            // leaf counts the bytes not yet assigned to a sub-task.
            int leaf = task.totalSize;
            // Ceiling division: totalSize 2500 with blockSize 1000 gives count 3, and the loop
            // builds ranges (0,1000), (1000,1000), (2000,500) with index 1, 2, 3.
            int count = (task.totalSize / blockSize) + (task.totalSize % blockSize == 0 ? 0 : 1);
            int offset = 0;
            int index = 0;
            while (leaf > 0) {
                int length = leaf > blockSize ? blockSize : leaf;
                index++;
                // The offset is derived from the bytes still left before this piece is subtracted,
                // so pieces are contiguous.
                offset = task.totalSize - leaf;
                leaf -= length;
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.sessionId = task.sessionId;
                downloadTask.url = task.url;
                downloadTask.md5 = task.md5;
                downloadTask.fileType = task.fileType;
                downloadTask.fileName = task.fileName;
                downloadTask.totalSize = task.totalSize;
                downloadTask.offset = offset;
                downloadTask.length = length;
                downloadTask.index = index;
                downloadTask.count = count;
                taskQueue.add(downloadTask);
            }
        } else {
            // An unsplit file becomes one sub-task covering the whole file, index 1 of 1, so
            // handleDownload treats it as both first and last chunk.
            task.offset = 0;
            task.length = task.totalSize;
            task.index = 1;
            task.count = 1;
            taskQueue.add(task);
        }
    }
    
    /**
     * 开启线程下载任务
     */
    private void startDownloadThread(final long sleepMillis) {
        // Workers run as non-daemon, normal-priority threads submitted through the shared pool
        // manager.
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        ThreadPoolManager.getInstance().executeNamed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 开始前休息一会儿
                    if (sleepMillis > 0) {
                        Thread.sleep(sleepMillis);
                    }
                    // 初始化下载HTTP和协议
                    initClients();
                    // An empty queue is rechecked every 50 ms rather than blocking, so the loop
                    // notices stop within one sleep.
                    while (!stopped) {
                        DownloadTask task = pollTask();
                        if (task != null) {
                            if (task.thumb) {
                                doDownloadThumb2(task);
                            } else {
                                handleDownload(task);
                            }
                        } else {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }   
                    // Clearing running here lets start be called again after this worker exits.
                    running = false;
                } catch (Throwable e) {
                    // Any exception ends this worker's loop entirely, because the catch lies
                    // outside the loop; the other workers keep running.
                    Logger.e("DownloadCenter", "Thread DOWNLOAD_HANDLE:" + e.toString());
                }
            }
        }, "Download");
    }

    private void removePending(DownloadTask task) {
        // pendingTasks is guarded by the instance monitor, the same lock enqueueData holds.
        synchronized (this) {
            if (pendingTasks.size() > 0) {
                pendingTasks.remove(task);
            }
        }
    }

    private void clearPending() {
        synchronized (this) {
            if (pendingTasks.size() > 0) {
                pendingTasks.clear();
            }
        }
    }
    
    private DownloadTask pollTask() {
        // Returns null on an empty queue; if another worker takes the head between peek and poll,
        // poll also returns null, which the caller treats as empty.
        if (taskQueue != null && taskQueue.peek() != null) {
            return taskQueue.poll();
        }
        return null;
    }

    /**
     * 从任务队列中得到一个任务进行下载
     */
    private void handleDownload(DownloadTask task) {
        Logger.i("DownloadCenter", "handleDownloadFile() begin md5 " + task.md5);
        
        currentTask = task;
        
        // A file's first chunk resets the percentage and reports 0 before any bytes arrive.
        if (task.index == 1) {
            progressPercent = 0;
            if (listener != null) {
                listener.onProgress(0, currentTask);
            }
        }
        
        boolean result = true;

        // Each chunk gets up to three attempts, 500 ms apart after a failure; success means only
        // that a response was received and queued, not yet decoded or written.
        int retryTimes = 3;
        for (int i = 0; i < retryTimes; i++) {
            if (i > 0) {
                Logger.e("DownloadCenter", "handleDownloadFile download retry times = " + i);
            }
            result = downloadFile(task, task.offset, task.length, task.count, task.index);
            // 如果下载成功，就返回成功，如果失败了重新下载
            if (result) {
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.i("DownloadCenter", "download result = " + result);

        if (result) {
            removePending(task);
        } else {
            clearPending();
        }

        // 下载失败时丢弃同一文件的剩余分块
        if (!result && task.index < task.count) {
            DownloadTask tmpTask = null;
            // Only same-md5 tasks at the head of the queue are dropped, so chunks behind another
            // file's task or already taken by another worker are not removed; the failure is
            // reported once, with the failed chunk.
            while ((tmpTask = taskQueue.peek()) != null && tmpTask.md5.equals(task.md5)) {
                tmpTask = taskQueue.poll();
            }
            notifyResult(result, task);
        } else if (task.index == task.count) {
            // 如果是一个文件下载完成,发送文件完成命令
            if (result) {
                // A successful last chunk sends the done request before onResult; the write thread
                // handles the data separately, so it may still be queued when the listener is
                // told.
                sendFileDone2(task);
            }
            // A failed last chunk also lands here and reports false without sending the done
            // request; successful middle chunks report nothing.
            notifyResult(result, task);
            Logger.i("DownloadCenter", "handleDownloadFile() end md5 " + task.md5 + " result " + result);

        }

    }

    private boolean downloadFile(DownloadTask task, int offset, int length, int count, int index) {
        boolean result = false;
        
        Logger.i("DownloadCenter", "download begin fileName=" + task.fileName);

        try {
            // Used heap (total minus free) and the heap limit are only logged.
            long m = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            long n = Runtime.getRuntime().maxMemory();
            Logger.d("DownloadCenter", "doDownloadFile() allMemory = " + n + " leaf = " + (n - m));

            RequestInfo ri = new RequestInfo();

            FileSummary fi = new FileSummary();
            // FileSummary carries the byte range: count holds the start offset and total the
            // length, e.g. 1000 and 1000 for the second 1000-byte chunk.
            fi.md5 = task.md5;
            fi.count = offset;
            fi.total = length;

            byte[] requestData = null;

            requestData = protocolCodec.encodeRequest(RequestMethod.METHOD_GETFILE, ri, fi);
            
            Logger.i("DownloadCenter", "download request begin");
            long d = System.currentTimeMillis();
            // progressListener receives byte progress for this request, which it adds to the
            // task's offset.
            byte[] response = httpTransport.send(task.url, requestData, progressListener);
            // 数据接收完毕，开始分析数据
            if (response == null) {
                Logger.e("DownloadCenter", "doDownload() response == null");
            } else {
                long downloadTime = (System.currentTimeMillis() - d);
                
                // 获取实际网络速率，耗时不足1毫秒时按1毫秒计算
                long sleepRate = (response.length*1000L)/(1024*Math.max(downloadTime, 1));
                totalSpeed += sleepRate;
                ++speedCount;
                Logger.i("DownloadCenter", "download end downloadTime = " + downloadTime + " downloadSize = " + response.length + " sleepRate = " + sleepRate + " kb/s av = " + totalSpeed/speedCount);
                
                // The raw response is queued for the write thread, so decoding or write errors
                // there do not change this attempt's result.
                enqueueData(false, task, response);
                result = true;
            }
        } catch (Throwable e) {
            // Any exception, including a null codec or client after stop, counts as a failed
            // attempt.
            Logger.e("DownloadCenter", "doDownloadFile() e = " + e.toString());
        }

        return result;
    }

    private void sendFileDone2(DownloadTask task) {
        // Up to three attempts; an attempt succeeds when the response decodes to a non-null
        // header. If the codec or client is null, the loop ends without sending, and the caller
        // learns nothing either way.
        int retryTimes = 3;
        for (int i = 0; i < retryTimes; i++) {
            RequestInfo ri = new RequestInfo();
            if (protocolCodec != null && httpTransport != null) {
                byte[] requestData = null;
                requestData = protocolCodec.encodeRequest(RequestMethod.METHOD_GETFILE_DONE, ri,
                        task.md5);
                byte[] response = httpTransport.send(task.url, requestData);
                HeaderPacket headerPacket = protocolCodec.decodeResponse(response,
                        RequestMethod.METHOD_GETFILE_DONE);
                if (headerPacket != null) {
                    Logger.i("DownloadCenter", "sendFileDone() succ " + task.md5);
                    return;
                } else {
                    Logger.e("DownloadCenter", "sendFileDone() fail " + task.md5 + " retry times = "
                            + i);
                }
            }
        }
    }

    /**
     * 下载缩略图
     * 
     * @param task
     */
    private void doDownloadThumb2(DownloadTask task) {
        boolean result = false;
        Logger.i("DownloadCenter", "doDownloadThumb() begin md5 = " + task.md5);
        RequestInfo ri = new RequestInfo();
        FileSummary fi = new FileSummary();
        fi.md5 = task.md5;
        byte[] requestData = null;
        // The thumbnail request names only the md5 and is encoded once, then reused for every
        // retry.
        requestData = protocolCodec
                .encodeRequest(RequestMethod.METHOD_GETTHUMBLIST, ri, fi);

        int retryTimes = 3;
        // Retries follow each other with no delay, and only a null response counts as failure.
        for (int i = 0; i < retryTimes; i++) {
            byte[] result2 = httpTransport.send(task.url, requestData);
            if (result2 != null) {
                enqueueData(true, task, result2);
                result = true;
                break;
            }
        }

        // Only a send failure is reported here; on success, onResult comes later from the write
        // thread with parseThumbList's outcome.
        if (!result) {
            notifyResult(result, task);
        }

        Logger.i("DownloadCenter", "doDownloadThumb() end md5 = " + task.md5);

    }

    /**
     * 初始化Client传输对象
     */
    private void initClients() {
        // Created once and shared; a later call finds them set and keeps them.
        if (protocolCodec == null) {
            protocolCodec = new ProtocolProcessImpl();
        }

        if (httpTransport == null) {
            httpTransport = new HttpClient2();
        }
    }

    private void notifyResult(boolean result, DownloadTask task) {
        Logger.i("DownloadCenter", "download succ " + task.fileName);
        // Results are dropped once stop has cleared the listener.
        if (listener != null) {
            listener.onResult(result, task);
        }
    }

    /**
     * 解析缩略图列表并写入数据，有写入则返回true
     * 
     * @param task
     * @param data
     * @return
     */
    private boolean parseThumbList(DownloadTask task, byte[] data) {
        boolean result = false;
        HeaderPacket protocolInfo = protocolCodec.decodeResponse(data,
                RequestMethod.METHOD_GETTHUMBLIST);

        if (protocolInfo == null) {
            Logger.i("DownloadCenter", "doDownloadThumb() fail protocolInfo == null");
        } else {
            // The body is cast to a list of FileData; each entry with content is written as a full
            // stream from 0 to its length under the task's file name, and result becomes true if
            // at least one is written.
            List<FileData> pThumbList = (List<FileData>) protocolInfo.body;
            if (pThumbList != null && pThumbList.size() != 0) {
                if (dataAccessor == null) {
                    // The accessor is created lazily by whichever parse method runs first, then
                    // shared.
                    dataAccessor = new PhotoDataSource();
                }

                for (FileData filedata : pThumbList) {
                    if (filedata != null && filedata.content != null) {
                        MediaItem mi = new MediaItem();
                        mi.setChecked(true);
                        mi.setPayload(filedata.content);
                        mi.setStart(0);
                        mi.setEnd(filedata.content.length);
                        mi.setName(task.fileName);
                        ProviderData pd = new ProviderData();
                        pd.setDataType(ProviderData.DataType.MEDIASTREAM);
                        pd.setData(mi);
                        dataAccessor.writeBack(pd);
                        result = true;
                    }
                }
            } else {
                Logger.i("DownloadCenter", "pThumbList == null");
            }
        }
        return result;
    }

    private boolean parseFileData(DownloadTask task, byte[] data) {
        
        boolean result = false;
        // The response size and elapsed time are only logged.
        int allSize = data.length;
        long writeAllTime = System.currentTimeMillis();
        HeaderPacket protocolInfo = protocolCodec.decodeResponse(data, RequestMethod.METHOD_GETFILE);

        if (protocolInfo == null) {
            Logger.e("DownloadCenter", "doDownload() protocolInfo == null");
        } else {
            // Start and end come from the decoded chunk's offset and length fields, not from the
            // task's range.
            ChunkData cd = (ChunkData) protocolInfo.body;
            if (cd == null) {
                result = false;
            } else {
                MediaItem mi = new MediaItem();
                mi.setPayload(cd.data);
                mi.setStart(cd.offset);
                mi.setEnd(cd.length);
                mi.setName(task.fileName);
                ProviderData pd = new ProviderData();
                pd.setDataType(ProviderData.DataType.MEDIASTREAM);
                pd.setData(mi);
                if (dataAccessor == null) {
                    dataAccessor = new PhotoDataSource();
                }
                dataAccessor.writeBack(pd);
                result = true;

                Logger.d("DownloadCenter", "allSize = " + allSize + " writeAllTime = "
                        + (System.currentTimeMillis() - writeAllTime));
            }
        }
            
        return result;
    }
    
    /**
     * 采用异步写的方式,即将写的数据入写队列,由单独的线程写入.<br>
     * @param success 是否为缩略图数据
     * @param task 任务
     * @param data 数据
     */
    private synchronized void enqueueData(boolean success, DownloadTask task, byte[] data) {
        // Synchronized so that adding a job and deciding whether to start a write thread happen as
        // one step; null data is ignored.
        if (data == null) {
            return;
        }
        if (writeQueue == null) {
            writeQueue = new LinkedBlockingQueue<WriteJob>();
        }
        writeQueue.add(new WriteJob(success, task, data));
        if (!writing) {
            writing = true;
            startWriteThread();
        }
    }
    
    private void startWriteThread() {
        // One write thread drains the queue, sleeping 500 ms when it is empty, until stop.
        ThreadPoolManager.getInstance().executeNamed(new Runnable() {
            
            @Override
            public void run() {
                try {
                    while (!stopped) {
                        WriteJob job = writeQueue.poll();
                        if (job != null) {
                            // Thumbnail jobs report what parseThumbList returns after the
                            // write. File chunks are reported by handleDownload
                            // instead.
                            if (job.success) {
                                // Thumbnail jobs report what parseThumbList returns after the
                                // write, while file chunks are reported by handleDownload.
                                notifyResult(parseThumbList(job.task, job.data), job.task);
                            } else {
                                parseFileData(job.task, job.data);
                            }
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Clearing writing lets a later enqueueData start a new write thread.
                    writing = false;
                } catch (Throwable e) {
                    Logger.e("DownloadCenter", "Thread DOWNLOAD_HANDLE:" + e.toString());
                }
            }
        }, "WriteData");
    }
        
    /**
     * One queued response: success marks thumbnail data, parsed as a list, rather than a file
     * chunk, and the task supplies the file name.
     */
    class WriteJob {
        
        public boolean success;
        
        public DownloadTask task;
        
        public byte[] data;
        
        public WriteJob(boolean success, DownloadTask task, byte[] data) {
            this.success = success;
            this.task = task;
            this.data = data;
        }
        
    }
    
    /**
     * Reads currentTask and listener once into locals, so stop setting them to null during a call
     * does not affect it.
     */
    private final HttpProgressListener progressListener = new HttpProgressListener() {
        
        @Override
        public void onProgress(boolean uploadOrDownload, int progress, int total) {
            DownloadTask task = currentTask;
            DownloadListener2 target = listener;
            if (task == null || target == null) {
                return;
            }
            // Example: a chunk at offset 2000 of a 5000-byte file with 500 bytes received gives
            // 2500, i.e. 50%.
            int current = task.offset + progress;
            int fullSize = task.totalSize;
            // A zero totalSize skips reporting and avoids dividing by zero.
            if (fullSize != 0) {
                current = current > fullSize ? fullSize : current;
                int newProgress = (int) ((current*100L)/fullSize);
                // The reported value rises by 10 at most per callback: from 0, a jump to 35
                // reports 10 now, and later calls report 20 and 30 while the gap stays at least
                // 10.
                if ((newProgress - progressPercent) >= 10) {
                    progressPercent += 10;
                    target.onProgress(progressPercent, task);
                }
            }
        }
    };
}
