/*
 * Builds a BgMsg from the caller's arguments and hands it to the BackgroundServiceClient
 * singleton. sendMessage fills the command code and leaves taskIds null. sendTaskMessage fills the
 * task id list and leaves cmd at 0.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Parcelable;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 任务管理命令发送客户端
 *
 */
final class BgCommandClient {

    /**
     * 发送消息到后台服务中
     * @param cmd
     * @param param
     * @param taskParam
     */
    @Deprecated
    static void sendMessage(int cmd, Parcelable param, BgTaskParam taskParam) {
        BgMsg bgMsg = new BgMsg();
        bgMsg.cmd = cmd;
        bgMsg.param = param;
        if (taskParam != null) {
            bgMsg.taskParam = taskParam;
        }
        //发送消息
        try {
            // Any Throwable is caught and only logged, so a failed send never reaches the caller,
            // which gets no result either way.
            BackgroundServiceClient.getInstance().sendMsgToBgStartServer(bgMsg);
            FileLog.logInfo("BgCommandClient", "BgTask sendMsgToBgStartServer bgMsg.cmd = " + bgMsg.cmd);
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError("BgCommandClient", e.toString());
        }
    }

    /**
     * 发送消息到后台服务中
     * @param taskIds
     * @param param
     * @param taskParam
     */
    static void sendTaskMessage(List<Integer> taskIds, Parcelable param, BgTaskParam taskParam) {
        BgMsg bgMsg = new BgMsg();
        bgMsg.taskIds = taskIds;
        bgMsg.param = param;
        bgMsg.taskParam = taskParam;
        // 发送异步消息
        try {
            BackgroundServiceClient.getInstance().sendMsgToBgStartServer(bgMsg);
            FileLog.logInfo("BgCommandClient", "BgTask sendMessageToServer bgMsg.taskId=" + bgMsg.taskIds);
        } catch (Exception e) {
            FileLog.logError("BgCommandClient", e.toString());
        }
    }

}
