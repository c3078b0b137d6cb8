/*
 * Receives peer protocol requests, queues those for the four file-transfer methods, and handles
 * them one at a time on a single pooled worker thread. handleRequest feeds requestQueue and starts
 * the worker when none is running; the worker polls the queue and dispatchRequest routes each
 * request to a handler. A received file list is acknowledged at once and turned into download
 * tasks on a Downloader created on first use. That Downloader's listener reports list, thumbnail,
 * file and progress events through the callback, while thumbnail and file fetches go to a
 * ResourceHandler created on first use. stop is final: stopped is never cleared, so later requests
 * are ignored.
 */
package com.tencent.qqpim.transfer.services.handle;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.device.DeviceManager;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.belnonor.transfer.services.data.StoragePaths;
import com.tencent.qqpim.transfer.services.download.DownloadCenter;
import com.tencent.qqpim.transfer.services.download.DownloadListener2;
import com.tencent.qqpim.transfer.services.download.DownloadTask;
import com.tencent.qqpim.transfer.services.download.Downloader;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.qqpim.transfer.services.protocol.FileEntry;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.qqpim.transfer.services.resource.ResourceCenter;
import com.tencent.qqpim.transfer.services.resource.ResourceHandler;
import com.tencent.qqpim.ui.util.ScreenshotPaths;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 请求管理中心
 * <p/>
 * 请求先放入队列，由处理线程按请求类型分发给具体的处理方法。
 *
 */
public class RequestHandler implements TransferListener {

    /**
     * 待处理的请求队列
     */
    private final LinkedBlockingQueue<PendingRequest> requestQueue = new LinkedBlockingQueue<PendingRequest>();

    /** 处理停止标志 */
    private volatile boolean stopped = false;

    /** 处理线程是否运行 */
    private volatile boolean running = false;

    /** 回调函数 */
    private ResultCallback callback;

    /** 下载管理器 */
    private Downloader fileReceiver;

    /** 资源处理 */
    private ResourceHandler resourceHandler;

    /** 对端信息 */
    private PeerInfo peerInfo;

    /** 接收监听器,回报下来的是文件名称、缩略图路径、大图路径 */
    private final DownloadListener2 receiveListener = new DownloadListener2() {

        // Turns a finished download into a ResultInfo holding one FileInfo. Success maps to SUCC
        // or FAIL, and the task's thumb flag picks RECEIVE_THUMB or RECEIVE_FILE, so each entry
        // from handleSendList yields a thumbnail result and a file result. The callback is read at
        // each event, so after stop clears it, events are dropped.
        @Override
        public void onResult(boolean success, DownloadTask task) {

            if (callback != null) {
                ResultInfo r = new ResultInfo();
                if (success) {
                    r.status = ResultInfo.ResultStatus.SUCC;
                } else {
                    r.status = ResultInfo.ResultStatus.FAIL;
                }
                if (task.thumb) {
                    r.type = ResultInfo.ResultType.RECEIVE_THUMB;
                } else {
                    r.type = ResultInfo.ResultType.RECEIVE_FILE;
                }
                List<FileInfo> files = new ArrayList<FileInfo>();
                FileInfo file = new FileInfo();
                file.fileMd5 = task.fileMd5;
                file.fileName = task.fileName;
                file.fileDir = task.fileDir;
                file.size = task.size;
                file.thumbDir = task.thumbDir;
                // The task's url travels back in FileInfo.type, the same field addFiles reads a
                // url from.
                file.type = task.url;
                files.add(file);
                r.files = files;
                callback.onResult(r);
                Logger.i("RequestHandleCenter", "download r.resultType = " + r.type);
            }
        }

        // Progress events always carry SUCC and RECEIVE_FILE_PROCESS, with the downloader's value
        // copied into progress; unlike onResult, no url is copied.
        @Override
        public void onProgress(int p, DownloadTask task) {

            if (callback != null) {
                ResultInfo r = new ResultInfo();
                r.status = ResultInfo.ResultStatus.SUCC;
                r.type = ResultInfo.ResultType.RECEIVE_FILE_PROCESS;
                List<FileInfo> files = new ArrayList<FileInfo>();
                FileInfo file = new FileInfo();
                file.fileName = task.fileName;
                file.fileDir = task.fileDir;
                file.fileMd5 = task.fileMd5;
                file.thumbDir = task.thumbDir;
                file.size = task.size;
                files.add(file);
                r.files = files;
                r.progress = p;
                callback.onResult(r);
                Logger.i("RequestHandleCenter", "download r.resultType = " + r.type);
            }
        }
    };

    /**
     * Read later by the GETFILE_DONE reply for its name and ip; stop clears it.
     */
    @Override
    public void setPeerInfo(PeerInfo peerInfo) {
        this.peerInfo = peerInfo;
    }

    @Override
    public void setCallback(ResultCallback cb) {
        this.callback = cb;
    }


    @Override
    public void handleRequest(PendingRequest r) {

        Logger.i("RequestHandleCenter", "handleRequest method = " + r.request.info.method);

        if (stopped) {
            Logger.i("RequestHandleCenter", "handleRequest STOP RETURN");
            return;
        }

        RequestMethod method = r.request.info.method;
        // Any other method, and any request arriving after stop, is dropped without a reply.
        if (method == RequestMethod.METHOD_SENDLIST ||
                method == RequestMethod.METHOD_GETFILE ||
                method == RequestMethod.METHOD_GETTHUMBLIST ||
                method == RequestMethod.METHOD_GETFILE_DONE) {
            // The queue is unbounded, so offer always succeeds and never blocks the caller.
            requestQueue.offer(r);
        } else {
            return;
        }

        // 启动处理线程
        synchronized (requestQueue) {
            // Checking and setting running under the queue's monitor lets only one of several
            // concurrent callers start a worker; the worker clears the flag itself when it exits.
            if (!running) {
                running = true;
                startProcessing();
            }
        }
    }


    /**
     * Synchronized on this like dispatchRequest, so it waits for a request being handled to
     * finish. Clearing the queue discards pending requests without replies, and the worker exits
     * at its next loop check. Both workers are stopped and dropped, and the peer and callback are
     * cleared, so later listener events report nothing.
     */
    @Override
    public synchronized void stop() {
        Logger.i("RequestHandleCenter", "stop()");
        stopped = true;
        requestQueue.clear();
        if (fileReceiver != null) {
            fileReceiver.stop();
            fileReceiver = null;
        }
        if (resourceHandler != null) {
            resourceHandler.stop();
            resourceHandler = null;
        }
        this.peerInfo = null;
        this.callback = null;
    }

    /**
     * 启动处理线程
     */
    private void startProcessing() {
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        ThreadPoolManager.getInstance().executeNamed(new Runnable() {
            @Override
            public void run() {
                Logger.i("RequestHandleCenter", "run()");
                // Polls instead of blocking, sleeping 100 ms when the queue is empty, so the
                // stopped flag is seen even with no traffic. An interrupt only cuts one sleep
                // short and the loop goes on.
                while (!stopped) {
                    PendingRequest r = requestQueue.poll();
                    if (r != null) {
                        dispatchRequest(r);
                    } else {
                        // 目前没数据，暂停100ms
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared only on exit; because stopped is never reset, handleRequest returns
                // before it could start a new worker.
                running = false;
            }
        }, "RequestHandle");
    }

    /**
     * 数据分发
     */
    private synchronized void dispatchRequest(PendingRequest r) {

        // A request polled just before stop took the lock is dropped here, so no handler runs
        // after teardown.
        if (stopped) {
            return;
        }
        RequestMethod method = r.request.info.method;
        switch (method) {
            case METHOD_SENDLIST:
                handleSendList(r);
                break;
            case METHOD_GETTHUMBLIST:
                handleGetThumbList(r);
                break;
            case METHOD_GETFILE:
                handleGetFile(r);
                break;
            case METHOD_GETFILE_DONE:
                handleGetFileDone(r);
                break;
            default:
                break;
        }
    }


    /**
     * 处理接收文件列表
     */
    private void handleSendList(PendingRequest r) {

        Logger.i("RequestHandleCenter", "handleSendList() begin");

        // The reply is a SENDLIST header with default fields and no body. It is written and closed
        // before the list is parsed, so the sender gets its acknowledgement even when the body is
        // null.
        PacketCodec processor = new ProtocolProcessImpl();
        TransferHeader info = new TransferHeader();
        byte[] finalResult = processor.encode(RequestMethod.METHOD_SENDLIST, info, null);
        r.httpRequest.writeBody(finalResult);
        r.httpRequest.close();
        // 解析列表
        Logger.i("RequestHandleCenter", "handleSendList() response");

        RequestPacket packet = r.request;
        List<FileEntry> fileList = (List<FileEntry>) packet.body;
        // A null body ends the work after the acknowledgement, with no callback and no downloads.
        if (fileList != null) {
            // 下载数据
            if (fileReceiver == null) {
                fileReceiver = new DownloadCenter();
                fileReceiver.setListener(receiveListener);
            }

            // 获取连接设备
            PairRecord device = DeviceManager.getInstance().getDevice(packet.info.sessionId);
            // info.length is the request's chunk count. Only when it exceeds 1 is split mode
            // configured, using the device's platform value capped at 1024*1024: 2,000,000 becomes
            // 1048576, and 65536 stays 65536. The cap is written back into the PairRecord, so it
            // persists for later lists from that session.
            int len = packet.info.length;
            if (len > 1) {
                /**
                 * 分片大小最大为1M
                 */
                if (device.platform > 1024 * 1024) {
                    device.platform = 1024 * 1024;
                }
                fileReceiver.setSplitConfig(true, device.platform);
            }

            Logger.i("RequestHandleCenter", "handleSendList() notice begin");

            // 先通知上层，文件列表
            if (callback != null) {
                // The whole list is announced before any download is queued. Each entry's path
                // serves as the md5 and its name is reduced by localFileName, matching what the
                // later per-task events report.
                List<FileInfo> files = new ArrayList<FileInfo>();
                for (final FileEntry entry : fileList) {
                    FileInfo file = new FileInfo();
                    file.fileDir = StoragePaths.getStorePath();
                    file.fileName = localFileName(entry.name);
                    file.fileMd5 = entry.path;
                    file.thumbDir = StoragePaths.getThumbPath();
                    file.size = entry.size;
                    files.add(file);
                }
                ResultInfo r2 = new ResultInfo();
                r2.status = ResultInfo.ResultStatus.SUCC;
                r2.type = ResultInfo.ResultType.RECEIVE_FILE_LIST;
                r2.files = files;
                callback.onResult(r2);
            }

            Logger.i("RequestHandleCenter", "handleSendList() real begin");

            new DownloadTask();
            // Each entry becomes two split tasks under the same local name, the thumbnail first
            // and then the full file, so n entries give 2n tasks before start runs them.
            for (final FileEntry entry : fileList) {
                String entryName = localFileName(entry.name);
                DownloadTask task = new DownloadTask();
                task.thumb = true;
                task.size = entry.size;
                task.url = device.getUrl();
                task.fileMd5 = entry.path;
                task.fileName = entryName;
                task.fileDir = StoragePaths.getStorePath();
                task.thumbDir = StoragePaths.getThumbPath();
                task.split = true;
                fileReceiver.addTask(task);
                DownloadTask task1 = new DownloadTask();
                task1.thumb = false;
                task1.size = entry.size;
                task1.url = device.getUrl();
                task1.fileMd5 = entry.path;
                task1.fileName = entryName;
                task1.fileDir = StoragePaths.getStorePath();
                task1.thumbDir = StoragePaths.getThumbPath();
                task1.split = true;
                fileReceiver.addTask(task1);
            }

            fileReceiver.start();
            Logger.i("RequestHandleCenter", "handleSendList() notice begin");
        }

        Logger.i("RequestHandleCenter", "handleSendList() end");
    }

    /**
     * 取文件名的最后一段，保证文件落在存储目录内
     */
    private static String localFileName(String name) {
        // A null name passes through unchanged.
        if (name == null) {
            return null;
        }
        // File.getName keeps only what follows the last separator, so "a/b/c.jpg" and "../c.jpg"
        // both become "c.jpg", keeping the target inside the store directory.
        String base = new File(name).getName();
        // A name whose last part is "." or "..", such as "x/..", has no file part and becomes an
        // empty string.
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * 获取缩略图
     */
    private void handleGetThumbList(PendingRequest r) {

        // GETTHUMBLIST and GETFILE share one ResourceHandler created on first use. The reply is
        // left to it, since this method neither writes nor closes the HTTP request.
        if (resourceHandler == null) {
            resourceHandler = new ResourceCenter();
        }
        resourceHandler.addRequest(r);
    }


    /**
     * 获取文件
     */
    private void handleGetFile(PendingRequest r) {
        // Same hand-off as handleGetThumbList.
        if (resourceHandler == null) {
            resourceHandler = new ResourceCenter();
        }
        resourceHandler.addRequest(r);
    }

    /**
     * GETFILE DONE 获取文件完成协议
     */
    private void handleGetFileDone(PendingRequest r) {
        // The body is expected to be the finished file's md5 string.
        String md5 = (String) r.request.body;
        Logger.i("RequestHandleCenter", "handleGetFileDone() file md5 = " + md5);
        PacketCodec processor = new ProtocolProcessImpl();
        TransferHeader info = new TransferHeader();
        // The reply header uses fileMd5 and fileName to carry the peer's name and ip, the same
        // mapping as TransferHeader.fromTransferInfo without total.
        info.fileMd5 = peerInfo.name;
        info.fileName = peerInfo.ip;
        byte[] finalResult = processor.encode(RequestMethod.METHOD_GETFILE_DONE, info, null);
        r.httpRequest.writeBody(finalResult);
        r.httpRequest.close();
        // Reported as SEND_FILE, with a file name that ScreenshotPaths derives from the md5.
        if (callback != null) {
            ResultInfo r2 = new ResultInfo();
            r2.status = ResultInfo.ResultStatus.SUCC;
            r2.type = ResultInfo.ResultType.SEND_FILE;
            List<FileInfo> files = new ArrayList<FileInfo>();
            FileInfo file = new FileInfo();
            file.fileName = ScreenshotPaths.getFileName(md5);
            file.fileMd5 = md5;
            files.add(file);
            r2.files = files;
            callback.onResult(r2);
        }
    }

    /**
     * 添加文件
     */
    @Override
    public void addFiles(List<FileInfo> files) {
        // Null or empty input queues and starts nothing.
        if (files == null || files.size() == 0)
            return;
        // Each file becomes one non-thumbnail split task whose url comes from FileInfo.type. The
        // size is narrowed to int, so it must fit in an int.
        for (FileInfo file : files) {
            DownloadTask task = new DownloadTask();
            task.thumb = false;
            task.fileMd5 = file.fileMd5;
            task.url = file.type;
            task.size = (int) file.size;
            task.fileName = file.fileName;
            task.fileDir = StoragePaths.getStorePath();
            task.thumbDir = StoragePaths.getThumbPath();
            task.split = true;
            fileReceiver.addTask(task);
        }
        fileReceiver.start();
    }

    /**
     * Runs on the caller's thread without the lock that dispatchRequest holds, and passes the
     * summary to the shared ResourceHandler, creating it if needed.
     */
    @Override
    public void handleFileSummary(TransferTask task) {
        if (resourceHandler == null) {
            resourceHandler = new ResourceCenter();
        }
        resourceHandler.addFileList(task);
    }
}
