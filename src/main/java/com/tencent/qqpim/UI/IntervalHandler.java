package com.tencent.qqpim.UI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 1 from the interval list: arg1 is the chosen interval (seconds), saved by the page.
 */
final class IntervalHandler extends Handler {

    private final WeakReference<DataNotificationSetActivity> activityRef;

    IntervalHandler(DataNotificationSetActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<DataNotificationSetActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        DataNotificationSetActivity activity = activityRef.get();
        if (activity != null && msg.what == 1) {
            activity.setInterval(msg.arg1);
        }
    }
}
