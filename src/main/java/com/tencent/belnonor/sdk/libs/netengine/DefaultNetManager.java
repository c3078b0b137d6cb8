/*
 * Turns NetRequest objects into transport tasks and hands them to a single NetCoordinator built
 * with a NormalScheduleStrategy. It then exposes stop, send and byte-count queries over the
 * returned TaskHandle. It also classifies the current carrier from the network type and the
 * subscriber identity, and DhwConnectStrategy uses that to order server addresses. Its own
 * TaskEvents callbacks are empty.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.net.NetTaskTcp;
import app.net.NullSendTask;
import app.net.SendTask;
import sdk.transfer.callback.NormalScheduleStrategy;
import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskEvents;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskListener;
import sdk.transfer.callback.TaskStrategy;

public class DefaultNetManager implements NetManager, TaskEvents {
    private final NetCoordinator coordinator;

    public DefaultNetManager() {
        TaskStrategy strategy = new NormalScheduleStrategy();
        coordinator = new NetCoordinator(strategy);
    }

    /**
     * Request type 2 builds a NetTaskTcp and type 1 a NullSendTask; any other type, including
     * NetRequest's default 0, returns null without starting anything. The request's retry count
     * becomes the task priority, which NetCoordinator uses to pick a route: DhwNetAdapter passes
     * 10, so its connections go to ThreadTaskManager.
     */
    @Override
    public TaskHandle startTask(TaskListener cb, NetRequest request) {
        final int type = request.getType();
        Task task = null;
        if (2 == type) {
            task = new NetTaskTcp(cb, request);
        } else if (1 == type) {
            task = new NullSendTask(cb, request);
        }
        if (task == null) {
            return null;
        }
        task.setPriority(request.getRetryCount());
        return coordinator.startTask(task);
    }

    @Override
    public TaskHandle sendData(TaskHandle connection, SendTask sendTask) {
        if (coordinator == null || connection == null) {
            return null;
        }
        return coordinator.dispatchTask(connection, sendTask);
    }

    @Override
    public boolean stopTask(TaskHandle connection) {

        FileLog.logError("NetManager", "request stopNetTask");

        return coordinator.stopTask(connection);
    }

    @Override
    public long getUploadSize(TaskHandle connection) {
        if (connection == null || connection.getTask() == null) {
            return 0;
        }
        return connection.getTask().getSentBytes();
    }

    @Override
    public long getDownloadSize(TaskHandle connection) {
        if (connection == null || connection.getTask() == null) {
            return 0;
        }
        return connection.getTask().getRecvBytes();
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onTaskAdded(TaskHandle event) {

    }

    @Override
    public void onTaskRemoved(TaskHandle event) {

    }

    /**
     * Network types 0 and 1 give 0 before the subscriber identity is read. Otherwise the
     * identity's prefix maps three groups of codes to 1, 2 and 3. A null, empty or unmatched
     * identity gives 0, which DhwConnectStrategy treats as the getServerPort-first case.
     */
    @Override
    public int getCarrierType() {
        final int type = NetworkTypeUtil.getNetworkType();
        if (1 == type
                || 0 == type) {
            return 0;
        }
        final String thirdPartyKey = PlatformInfo.getImsi();
        if (thirdPartyKey != null && thirdPartyKey.length() > 0) {
            if (thirdPartyKey.startsWith("46001")) {
                return 1;
            }
            if (thirdPartyKey.startsWith("46003")) {
                return 2;
            }
            if (thirdPartyKey.startsWith("46000")
                    || thirdPartyKey.startsWith("46002")
                    || thirdPartyKey.startsWith("46007")) {
                return 3;
            }
        }
        return 0;
    }

}
