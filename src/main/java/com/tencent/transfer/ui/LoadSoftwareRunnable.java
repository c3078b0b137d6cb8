package com.tencent.transfer.ui;

import java.lang.ref.WeakReference;

/**
 * Reads the phone's installed apps for the software list off the main thread.
 */
final class LoadSoftwareRunnable implements Runnable {

    private final WeakReference<SoftListActivity> activityRef;

    LoadSoftwareRunnable(SoftListActivity activity) {
        activityRef = new WeakReference<SoftListActivity>(activity);
    }

    @Override
    public void run() {
        SoftListActivity activity = activityRef.get();
        if (activity != null) {
            SoftListActivity.loadSoftwareList(activity);
        }
    }
}
