package com.tencent.qqpimsecure.pushcore.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushManager;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Opened by a push notification (PushDispatcher.showNotification puts the push's bundle under
 * "key_push_bundle"). It fires the pending intent the push handler gave the notification,
 * reports the click (response type 6) to the push handler service and closes at once.
 */
public class NotificationActivity extends Activity {

    private static final String TAG = "NotificationActivity";

    /** Response type of a clicked notification. */
    public static final int RESULT_NOTIFICATION_CLICKED = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = null;
        try {
            bundle = (intent == null) ? null : intent.getBundleExtra("key_push_bundle");
        } catch (Throwable t) {
            FileLog.logError(TAG, "getBundleExtra " + t);
        }
        if (bundle == null) {
            return;
        }
        final PushData data = new PushData(bundle);
        PendingIntent target = data.getNotificationPendingIntent();
        if (target != null) {
            try {
                target.send();
            } catch (PendingIntent.CanceledException e) {
                FileLog.logError(TAG, "send " + e);
            }
        }
        PushCore.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                PushManager pushManager = (PushManager) PushServiceRegistry.getInstance().getService(PushServiceRegistry.ID_PUSH_HANDLER);
                pushManager.dispatch(RESULT_NOTIFICATION_CLICKED, data.getBusinessId(), data);
            }
        });
    }
}
