/*
 * Contract the transfer service drives: set the peer and callback, feed incoming requests, add
 * files to download, pass transfer summaries on, then stop.
 */
package com.tencent.qqpim.transfer.services.handle;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.qqpim.transfer.services.request.PendingRequest;

import java.util.List;

/**
 * 传输服务
 *
 */
public interface TransferListener {

    /**
     * 设置对端信息
     */
    void setPeerInfo(PeerInfo peerInfo);

    /**
     * 设置回调函数
     */
    void setCallback(ResultCallback callback);

    /**
     * 分析并处理请求
     */
    void handleRequest(PendingRequest code);

    /**
     * 结束
     */
    void stop();

    /**
     * 添加文件
     */
    void addFiles(List<FileInfo> files);

    /**
     * Passes a transfer task to the resource side directly, without going through the request
     * queue.
     */
    void handleFileSummary(TransferTask task);
}
