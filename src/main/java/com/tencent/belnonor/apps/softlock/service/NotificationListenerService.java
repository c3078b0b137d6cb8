/*
 * Only logs notifications being posted and removed, with no other action. On creation it reports
 * an automatic startup to BgCmdAccessor with two fixed arguments, after super.onCreate() has run.
 */
package com.tencent.belnonor.apps.softlock.service;

import android.annotation.TargetApi;
import android.service.notification.StatusBarNotification;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * TargetApi only silences lint. The platform NotificationListenerService this extends exists from
 * API 18.
 */
@TargetApi(18)
public final class NotificationListenerService extends android.service.notification.NotificationListenerService {

    private final String TAG = "NotificationListenerService";

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        FileLog.logInfo(TAG,"devuser-onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        FileLog.logInfo(TAG,"devuser-onNotificationRemoved");
    }

    @Override
    public void onCreate() {
        FileLog.logInfo(TAG, "devuser-onCreate");
        super.onCreate();
        BgCmdAccessor.onAutoStartup(29360128, 41);
    }

}
