package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * The app just installed leaves the list (its package file stays for the user to delete).
 */
final class ItemInstalledRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    ItemInstalledRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int position = activity.adapter.getPositionInList(activity.selectedItem);
        if (position != -1) {
            activity.adapter.removeItem(position);
            activity.updateTopBarButton();
        }
    }
}
