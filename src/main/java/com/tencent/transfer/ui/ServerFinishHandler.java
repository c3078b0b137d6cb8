package com.tencent.transfer.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Messages of the receiver's finish screen: 1 imports the received contacts, messages, call log,
 * calendar and bookmarks (obj is the transfer's result list).
 */
final class ServerFinishHandler extends Handler {

    private final WeakReference<ServerFinishActivity> activityRef;

    ServerFinishHandler(ServerFinishActivity activity) {
        activityRef = new WeakReference<ServerFinishActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ServerFinishActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == 1) {
            activity.doImportLocalData((List) msg.obj);
        }
    }
}
