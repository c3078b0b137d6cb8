/*
 * Handles clicks on system DownloadManager notifications. The clicked downloads are removed from
 * DownloadManager, and the app's own visible download tasks linked to those ids are paused by
 * their apkMd5.
 */
package com.tencent.belnonor.apps.obterel.install.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle intents from DownloadManager
 *
 */
public class DownloadManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // Null or empty id arrays are ignored.
            if (ids != null && ids.length > 0) {
                // Remove the clicked downloads from the system DownloadManager.
                dm.remove(ids);
                // Pause the matching download tasks.
                List<String> pausedIds = new ArrayList<>();
                List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
                // Each clicked id is compared with every visible task's installTime; a task
                // matching more than one id is added more than once.
                for (long id : ids) {
                    for (DownloadItem itm : list) {
                        if (itm.installTime == id) {
                            pausedIds.add(itm.apkMd5);
                        }
                    }
                }
                // Called even when no task matched, in which case the list is empty.
                DownloadCenter.getInstance().pauseTasks(null, pausedIds);
            }
        }
    }
}
