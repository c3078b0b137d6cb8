/*
 * Hands a timed push notification's saved info, taken from the Intent's
 * INTENT_EXTER_PUSH_TIMING_SAVE_INFO extra, to the background service; a null or non-Intent
 * parameter does nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;

import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * 定时推送通知任务
 */

public class PushTimingTask extends BgTaskBase {

    public PushTimingTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        if (mParam == null) {
            return;
        }
        // A missing extra is passed on to the background service as null.
        if (mParam instanceof Intent) {
            Intent intent = (Intent) mParam;
            // 获取定时推送相关信息
            String pushInfo = intent.getStringExtra("INTENT_EXTER_PUSH_TIMING_SAVE_INFO");
            // 交给后台服务处理
            BackgroundServiceClient.getInstance().pushTimingNotification2(pushInfo);

        }
    }
}
