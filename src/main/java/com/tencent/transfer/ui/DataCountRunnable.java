package com.tencent.transfer.ui;

import android.os.Message;

import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.ui.component.DataComponent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Shows the counted data on the pack screen: the count message carries counts and sizes by key
 * (1 contacts, 2 messages, 3 call log, 4 bookmarks, 5 calendar, 6 photos, 7 videos, 8 music).
 */
final class DataCountRunnable implements Runnable {

    private final WeakReference<PackActivity> activityRef;
    private final Map<Integer, DataNumObject> counts;

    DataCountRunnable(PackActivity activity, Message message) {
        activityRef = new WeakReference<PackActivity>(activity);
        counts = (Map<Integer, DataNumObject>) message.obj;
    }

    @Override
    public void run() {
        PackActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (Map.Entry<Integer, DataNumObject> entry : counts.entrySet()) {
            DataComponent component = componentOf(activity, entry.getKey());
            if (component != null) {
                component.setDataNumObject(entry.getValue());
            }
        }
        activity.calculateTotalSize();
        activity.updateSummaryText();
    }

    private static DataComponent componentOf(PackActivity activity, int key) {
        switch (key) {
            case 1:
                return activity.contactComponent;
            case 2:
                return activity.smsComponent;
            case 3:
                return activity.callLogComponent;
            case 4:
                return activity.bookmarkComponent;
            case 5:
                return activity.calendarComponent;
            case 6:
                return activity.photoComponent;
            case 7:
                return activity.videoComponent;
            case 8:
                return activity.musicComponent;
            default:
                return null;
        }
    }
}
