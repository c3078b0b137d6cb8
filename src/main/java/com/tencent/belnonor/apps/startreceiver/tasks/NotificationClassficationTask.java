/*
 * Logs the run and then creates the app's notification channels through NotificationChannelHelper;
 * mParam is not read.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * @Description 通知分类
 */
public class NotificationClassficationTask extends BgTaskBase {

    private static final String TAG = NotificationClassficationTask.class.getSimpleName();

    public NotificationClassficationTask(int priority, Object param) {
        super(priority, param);
    }

    @Override
    public void run() {

        FileLog.logInfo(TAG, "run");

        NotificationChannelHelper.createNotificationChannels();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
