package com.tencent.qqpim.transfer.services.send;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;

/**
 * 向服务端发送请求
 */
public interface SendController {

    // 初始化
    void init(PeerInfo pairInfo);

    // 加入新任务
    void addTask(TransferTask task);

    // 设置任务执行结果监听器
    void setResultListener(SendResultListener l);

    // 执行所有任务
    void start();

    // 停止
    void stop();

}
