package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * An app's row shows its new install state.
 */
final class ItemChangedRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final int position;

    ItemChangedRunnable(InstallSoftActivity activity, int position) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.position = position;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (position < activity.adapter.getCount()) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
