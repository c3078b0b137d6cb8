/*
 * Receives whether a queued task's request got a decodable reply.
 */
package com.tencent.qqpim.transfer.services.send;

import com.tencent.qqpim.transfer.logic.TransferTask;

/**
 * 任务执行结果监听器
 */
public interface SendResultListener {
    void onResult(boolean result, TransferTask task);

}
