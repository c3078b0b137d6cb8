package com.tencent.transfer.ui;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.SharePrefUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Installs every listed app off the main thread: through the silent installer when the user
 * chose it, else one after the other through the system installer.
 */
final class InstallAllTask implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final List<SoftToInstallItem> items;

    InstallAllTask(InstallSoftActivity activity, List<SoftToInstallItem> items) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.items = items;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || items == null) {
            return;
        }
        if (SharePrefUtil.getInt("key_silent_install", -1) == 1) {
            InstallSoftActivity.silentInstallAll(activity);
        } else {
            InstallSoftActivity.queueInstallAll(activity);
        }
    }
}
