/*
 * Contract for the resource layer: addFileList registers a task's files, addRequest queues a
 * decoded request to be answered, and stop ends serving.
 */
package com.tencent.qqpim.transfer.services.resource;

import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.qqpim.transfer.services.request.PendingRequest;

/**
 * 资源提供层接口
 */
public interface ResourceHandler {
    void addRequest(PendingRequest mgr);
    void addFileList(TransferTask task);
    void stop();
}
