package com.tencent.transfer.ui;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.ApkUtil;
import com.tencent.transfer.tool.Constant;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the received apps off the main thread: the package files in the transfer's software folder
 * with what each package says about its app.
 */
final class LoadSoftListTask implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    LoadSoftListTask(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        final List<SoftToInstallItem> items = new ArrayList<SoftToInstallItem>();
        File[] files = new File(Constant.SDCARD_SOFTWARE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
                    SoftToInstallItem item = ApkUtil.getUninstallApkInfo(activity, file.getAbsolutePath());
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        final InstallSoftActivity target = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.adapter.setData(items);
            }
        });
        activity.onScanFinished();
    }
}
