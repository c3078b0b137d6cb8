/*
 * Background task whose run only asks the BackgroundServiceClient singleton to request the
 * pre-download list. It reads nothing from its parameter and sends no reply.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * 拉取应用预下载任务
 */
public class GetPredownloadTask extends BgTaskBase {
    
    public GetPredownloadTask(int taskType, Object param) {
        super(taskType, param);
    }

    @Override
    public void run() {
        // 请求预下载列表
        BackgroundServiceClient.getInstance().requestGetPreDownloadList2();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
