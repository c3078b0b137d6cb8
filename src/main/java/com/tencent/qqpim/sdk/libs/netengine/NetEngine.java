/*
 * Operations the adapter needs from a network engine: starting a task from a request with a
 * listener, sending packets through the returned wrapper, stopping it, reading its transfer sizes
 * and a net type.
 */
package com.tencent.qqpim.sdk.libs.netengine;

import com.tencent.qqpim.sdk.libs.netengine.transport.DataPacket;
import com.tencent.belnonor.sdk.libs.task.MessageListener;
import com.tencent.belnonor.sdk.libs.task.TaskWrapper;

/***
 * 
 * 引擎接口
 *
 */
public interface NetEngine {
    public TaskWrapper startTask(MessageListener task, NetRequest request);

    public TaskWrapper sendData(TaskWrapper task, DataPacket data);

    public boolean stopTask(TaskWrapper task);

    public long getUploadSize(TaskWrapper task);

    public long getDownloadSize(TaskWrapper task);

    public int getNetType();
}
