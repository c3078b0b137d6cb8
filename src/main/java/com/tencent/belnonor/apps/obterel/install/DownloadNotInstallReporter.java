/*
 * Reports, at most once per 24 hours, each download record in FINISH status together with the
 * whole days elapsed since the time stored in its savePath. Each record goes to two analytics
 * channels. The work runs on the background executor, and the last-run timestamp is kept in shared
 * preferences.
 */
package com.tencent.belnonor.apps.obterel.install;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContext;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

/**
 * Reports apps that finished downloading but may not have been installed.
 *
 */

public class DownloadNotInstallReporter {

    public static void reportFinishedNotInstalled() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The default of 0 makes the first run always pass the interval check.
                long last = SharedPrefsSettings.getInstance().getLong("c_ap_o_d", 0);
                long now = System.currentTimeMillis();
                // report once a day
                if (now - last > 24 * 60 * 60 * 1000) {
                    // Stored before records are loaded, so an empty list or a later exception
                    // still suppresses reporting until the next day.
                    SharedPrefsSettings.getInstance().putLong("c_ap_o_d", now);
                    List<DownloadItem> list = new DownloadInfoDao(AppContext.context).getAllItems();
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    for (DownloadItem item : list) {
                        if (item.status == DownloadStatus.FINISH) {
                            try {
                                // savePath is read as epoch milliseconds; a non-numeric value
                                // throws NumberFormatException, which the empty catch absorbs,
                                // skipping only that item.
                                Long startTime = Long.parseLong(item.savePath);
                                long diff = System.currentTimeMillis() - startTime;
                                // Integer division truncates: 200,000,000 ms gives 200,000,000 /
                                // 86,400,000 = 2 days.
                                long days = diff / (1000 * 60 * 60 * 24);
                                // report
                                SoftUseUploadController.reportStringParams(33313,
                                        false, item.packageName, String.valueOf(days));
                                Map<String, String> params = new HashMap<>();
                                params.put("packageName", item.packageName);
                                params.put("time", String.valueOf(days));
                                UserAction.onUserAction("Software_Download_But_No_Install_Time", true, -1, -1, params, true);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });
    }

}
