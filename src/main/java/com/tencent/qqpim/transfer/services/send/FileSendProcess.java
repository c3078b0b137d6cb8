/*
 * Sends queued transfer tasks to a peer as SENDLIST requests. init must run first to create the
 * queue, HTTP client and codec. After that, addTask queues work and start drains the queue on one
 * named pool thread. Each task becomes a list of FileEntry records plus a RequestInfo built from
 * the PeerInfo. It is encoded and sent up to three times until the codec decodes a reply, and the
 * outcome goes to the SendResultListener. stop sets a flag and empties the queue, so the loop ends
 * before taking another task.
 */
package com.tencent.qqpim.transfer.services.send;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.qqpim.transfer.services.protocol.FileEntry;
import com.tencent.qqpim.transfer.services.protocol.FileTypes;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.net.http.client.HttpClient2;
import com.tencent.qqpim.transfer.services.net.http.client.HttpSender;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class FileSendProcess implements SendController {

    private LinkedBlockingQueue<TransferTask> taskQueue;
    private HttpSender httpClient;
    private SendResultListener resultListener;
    private PacketCodec protocol;
    private PeerInfo transferConfig;
    /**
     * Only stop assigns this, setting it to true, so after stop a later start exits its loop at
     * once.
     */
    private boolean stopped;


    @Override
    public void init(PeerInfo peerinfo) {
        this.taskQueue = new LinkedBlockingQueue<TransferTask>();
        this.httpClient = new HttpClient2();
        this.protocol = new ProtocolProcessImpl();
        this.transferConfig = peerinfo;
    }

    @Override
    public void addTask(TransferTask task) {
        taskQueue.add(task);
    }


    @Override
    public void setResultListener(SendResultListener l) {
        this.resultListener = l;
    }

    @Override
    public void start() {
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        ThreadPoolManager.getInstance().executeNamed(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // poll does not wait, so the loop ends as soon as the queue is empty; tasks
                    // added afterwards need another start.
                    TransferTask task = taskQueue.poll();
                    if (task != null && !stopped) {
                        sendTask(task);
                    } else {
                        break;
                    }
                }
            }
        }, "sendFileList");


    }

    @Override
    public void stop() {
        stopped = true;
        // Pending tasks are dropped without a result callback; a task already inside sendTask
        // still finishes and reports.
        taskQueue.clear();
    }


    /**
     * 同步执行任务
     */
    private void sendTask(TransferTask task) {
        Logger.i("SendProcess", "exeTask() begin");

        final String taskid = task.taskId;
        //发送列表
        List<FileEntry> fl = new ArrayList<FileEntry>();
        FileEntry fe = null;
        for (FileInfo fi : task.files) {
            fe = new FileEntry();
            // The entry's path field carries the file MD5, and every entry is typed as image data
            // regardless of the file.
            fe.path = fi.fileMd5;
            // intValue keeps only the low 32 bits. For example, a size of 3,000,000,000 becomes
            // -1,294,967,296.
            fe.size = Long.valueOf(fi.size).intValue();
            fe.type = FileTypes.FileType.DATA_TYPE_IMAGE;
            fe.name = fi.fileName;
            fl.add(fe);
        }
        // 构建请求包
        RequestInfo request = new RequestInfo();
        request.fileName = transferConfig.name;
        request.platform = transferConfig.pairInfo;
        request.sessionId = transferConfig.ip;
        request.filePath = transferConfig.model;
        request.flags = transferConfig.platform;
        request.fileMd5 = transferConfig.imei;
        byte[] sendData = null;

        // When encoding yields null, the task is neither sent nor reported to the listener.
        sendData = protocol.encodeRequest(RequestMethod.METHOD_SENDLIST, request, fl);
        if (sendData != null) {
            // 执行请求
            boolean result = false;
            byte[] recvData = null;
            // Success is decided only by decodeResponse returning non-null, even when send
            // returned null. If the first two replies fail to decode and the third decodes, result
            // becomes true after three sends; three failures leave it false.
            for (int i = 0; i < 3; i++) {
                recvData = httpClient.send(taskid, sendData);
                if (protocol.decodeResponse(recvData, RequestMethod.METHOD_SENDLIST) != null) {
                    result = true;
                    break;
                }
            }


            // 回调结果
            if (resultListener != null) {
                // Called on the sending thread, once for each task that encoded.
                resultListener.onResult(result, task);
            }

            Logger.i("SendProcess", "exeTask() end");
        }
    }


}
