/*
 * Implements the engine by turning requests into tasks and passing them to one TaskRouter. Request
 * type 2 becomes a StreamTask and type 1 a PacketTask, and the request's retry count becomes the
 * task priority, which decides where the router places it. getNetType classifies the connection by
 * network type and IMSI prefix into codes 0 to 3, which DhwConnectStrategy uses to order its hosts
 * and ports.
 */
package com.tencent.qqpim.sdk.libs.netengine;

import com.tencent.qqpim.sdk.libs.netengine.transport.DataPacket;
import com.tencent.qqpim.sdk.libs.netengine.transport.PacketTask;
import com.tencent.qqpim.sdk.libs.netengine.transport.StreamTask;
import com.tencent.qqpim.sdk.libs.task.MessageListener;
import com.tencent.qqpim.sdk.libs.task.NormalScheduleStrategy;
import com.tencent.qqpim.sdk.libs.task.Task;
import com.tencent.qqpim.sdk.libs.task.TaskListener;
import com.tencent.qqpim.sdk.libs.task.TaskWrapper;
import com.tencent.qqpim.sdk.util.NetworkUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/***
 * 
 * 网络调度
 *
 */
public class NetManager implements TaskListener, NetEngine {
    private final TaskRouter router = new TaskRouter(new NormalScheduleStrategy());

    public NetManager() {
    }

    @Override
    public TaskWrapper startTask(MessageListener listener, NetRequest param) {
        TaskWrapper taskResult = null;
        Task task = null;
        // Types other than 1 and 2 create no task, so null is returned.
        int type = param.getType();
        if (2 == type) {
            task = new StreamTask(listener, param);
        } else if (1 == type) {
            task = new PacketTask(listener, param);
        }
        if (task != null) {
            // Priority equals the retry count, so a request created with 10 reaches TaskManager
            // and other values the scheduler.
            task.setPriority(param.getRetryCount());
            taskResult = router.dispatchTask(task);
        }
        return taskResult;
    }

    @Override
    public TaskWrapper sendData(TaskWrapper task, DataPacket data) {
        // A null task returns null without reaching the router.
        if (router != null && task != null) {
            return router.sendTaskData(task, data);
        }
        return null;
    }

    @Override
    public boolean stopTask(TaskWrapper task) {
        Logger.e("NetManager", "request stopNetTask");
        return router.stopTask(task);
    }

    @Override
    public long getUploadSize(TaskWrapper task) {
        // Upload size is read from the task's getDelay and download size from getEstimatedSize; a
        // missing wrapper or task gives 0.
        if (task != null && task.getTask() != null) {
            return task.getTask().getDelay();
        }
        return 0;
    }

    @Override
    public long getDownloadSize(TaskWrapper task) {
        if (task != null && task.getTask() != null) {
            return task.getTask().getEstimatedSize();
        }
        return 0;
    }

    /**
     * These listener callbacks have no effect.
     */
    @Override
    public void onTaskAdded(TaskWrapper task) {
    }

    @Override
    public void onTaskRemoved(TaskWrapper task) {
    }

    @Override
    public void onQueueEmpty() {
    }

    @Override
    public int getNetType() {
        int type = 1;
        int networkType = NetworkUtil.getNetworkType();
        // Network types 0 and 1 give 0 without reading the IMSI; otherwise an empty IMSI or
        // unmatched prefix also gives 0. E.g. network type 2 with an IMSI starting "46003" gives
        // 2.
        if (1 == networkType || networkType == 0) {
            type = 0;
        } else {
            String imsi = PlatformInfo.getImsi();

            // 按 IMSI 前缀区分
            if (imsi == null || imsi.length() <= 0) {
                type = 0;
            } else if (imsi.startsWith("46001")) {
                type = 1;
            } else if (imsi.startsWith("46003")) {
                type = 2;
            } else if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                type = 3;
            } else {
                type = 0;
            }
        }
        return type;
    }
}
