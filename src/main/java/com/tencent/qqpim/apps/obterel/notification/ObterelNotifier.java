/*
 * Lazily created singleton that shows, refreshes and cancels the download-progress notification,
 * starts installs of finished packages and shows throttled update notifications. notifyDownloading
 * and cancelNotification share notification ID 8213, so each refresh replaces the previous one,
 * while the update notification uses ID 2 and is left alone by cancel. install picks silent root
 * install through the owned SoftInstaller when RootShell reports root, otherwise it opens the
 * system installer, reporting the install start first in both cases.
 */
package com.tencent.qqpim.apps.obterel.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelManageCenterActivity;
import com.tencent.qqpim.apps.obterel.install.InstallCallback;
import com.tencent.qqpim.apps.obterel.install.SoftInstaller;
import com.tencent.qqpim.a.d.e.timed.TimedConfig;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.jumpcontroller.JumpLauncher;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.stat.SoftInstallReportHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件下载、安装与更新通知
 * 
 */
public class ObterelNotifier {

    private ObterelNotifier() {

    }

    private static volatile ObterelNotifier instance;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each creating one.
     */
    public static ObterelNotifier getInstance() {
        if (instance == null) {
            synchronized (ObterelNotifier.class) {
                if (instance == null) {
                    instance = new ObterelNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Silent install results arrive here on a pool thread. Only failure acts: the softId that
     * install passed as packageName is handed to removeInstalledTask.
     */
    private InstallCallback installListener = new InstallCallback() {

        @Override
        public void onInstallSuccess2(String packageName) {
        }

        @Override
        public void onInstallFail(String packageName) {
            DownloadCenter.getInstance().removeInstalledTask(packageName);
        }

        @Override
        public void onRootGranted() {

        }

        @Override
        public void onRootDenied() {

        }


    };

    private SoftInstaller installer = new SoftInstaller(installListener);

    public void notifyDownloading(List<SoftItem2> taskList) {
        // A null or empty list clears the notification instead of showing an empty one.
        if (taskList == null || taskList.size() <= 0) {
            cancelNotification();
            return;
        }
        List<String> softNames = new ArrayList<String>();
        for (SoftItem2 task : taskList) {
            if (task.showNotification) {
                softNames.add(task.title);
            }
        }
        // Only tasks with showNotification set are counted: with three tasks of which two are
        // visible, the batch text gets the first visible title and the count 2; with none visible
        // the notification is cancelled.
        if (softNames.size() > 0) {
            String ticker = ContextHolder.context.getString(R.string.obterel_notification_click_to_see);
            String tip = "";
            if (softNames.size() == 1) {
                tip = ContextHolder.context.getString(R.string.obterel_notification_download_single_downloading, softNames.get(0));
            } else {
                tip = ContextHolder.context.getString(R.string.obterel_notification_download_batch_downloading, softNames.get(0),
                        softNames.size());
            }
            String title = tip;
            Intent intent = new Intent(ContextHolder.context, ObterelManageCenterActivity.class);
            intent.putExtra("JUMP_FROM_NOTIFICATION", true);
            
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this request code, so the
            // new intent and its extra are the ones delivered.
            PendingIntent pIntent = PendingIntent.getActivity(ContextHolder.context, 0, intent, 
                    PendingIntent.FLAG_CANCEL_CURRENT);
            showNotification(tip, title, ticker, pIntent, 8213);
        } else {
            cancelNotification();
        }
    }
    
    
    public void installAndNotify(SoftItem2 softItem, List<SoftItem2> taskList) {
        // Installs only items that show a notification and whose file exists; the download
        // notification is refreshed from taskList in every case.
        if (softItem.showNotification) {
            if (!TextUtils.isEmpty(softItem.filePath) && new File(softItem.filePath).exists()) {
                install(softItem);                
            }
        }
        notifyDownloading(taskList);
    }
    
    public void cancelNotification() {
        try {
            NotificationManager nm = (NotificationManager) ContextHolder.context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.cancel(8213);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showNotification(String tip, String title, String ticker, PendingIntent pIntent, int notificationID) {
        Bitmap bm = BitmapFactory.decodeResource(ContextHolder.context.getResources(), R.drawable.icon);

        NotificationCompat.Builder bd = new NotificationCompat.Builder(ContextHolder.context);
        // The title fills both ticker and content title and the ticker argument becomes the
        // content text; auto-cancel removes the notification when tapped.
        bd.setContentIntent(pIntent).setTicker(title).setContentTitle(title).setContentText(ticker).setSmallIcon(R.drawable.icon_notification).setLargeIcon(bm).setAutoCancel(true);
        
        try {
            NotificationManager nm = (NotificationManager) ContextHolder.context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.notify(notificationID, bd.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void install(SoftItem2 item) {
        // Report code for the install kind: 0 when needInstall is false, else 1 for installType 0
        // and 2 for any other installType; e.g. needInstall true with installType 3 gives 2.
        int installOperation = 0;
        if (item.needInstall) {
            installOperation = item.installType == 0 ? 1 : 2;
        } else {
            installOperation = 0;
        }

        if (SoftInstaller.isRootAvailable()) {
            // State becomes INSTALLING before the asynchronous install is posted, and
            // notifyDownloadEvent follows, so listeners see INSTALLING while pm runs; the result
            // comes later through installListener.
            item.state = TaskState.INSTALLING;
            SoftInstallReportHelper.beginInstall2(item.softId, item.url, item.versionCode, item.filePath, item.source, installOperation, 
                    1, item.position, item.layoutType, item.entryFrom, item.extraInfo);
            installer.installSilently(item.softId, item.filePath);
            DownloadCenter.getInstance().notifyDownloadEvent(item.taskKey);
        } else {
            // 普通安装

            SoftInstallReportHelper.beginInstall2(item.softId, item.url, item.versionCode, item.filePath,
            		item.source, installOperation, 0, item.position, item.layoutType, item.entryFrom,
                    item.extraInfo);
            // The seventh report argument is 0 here versus 1 in the root branch; the system
            // installer screen then takes over and no callback follows.
            SoftInstaller.openApk(ContextHolder.context, item.filePath);
        }
    }

    public void notifyUpdates(List<SoftwareItem> updateList) {
        //进行有更新通知展示
        TimedConfig timedConfig = ConfigRegistry.getSyncRecommendConfig().getObteRelConfigParam();
        // When notifyBarTipsOpen is false nothing is shown and the stored time is not updated.
        if (!timedConfig.notifyBarTipsOpen) {
            return;
        }

        long lastTime = PreferenceStore.getInstance().getLong("L_T_S_S_N", 0L);
        // Math.abs keeps the gap positive if the clock went backwards. With no stored time the
        // default 0 makes the gap the current epoch milliseconds, so the first call passes any
        // smaller interval; e.g. an 86400000 ms interval with the last notice two hours ago
        // (7200000 ms) skips showing.
        long interver = Math.abs(System.currentTimeMillis() - lastTime);
        long intervalTime = timedConfig.notifyBarTipsTimeInterval;

        if (updateList != null && updateList.size() > 0 && interver > intervalTime) {
            String tip = "";
            if (updateList.size() == 1) {
                tip = ContextHolder.context.getString(R.string.obterel_notification_has_update_single, updateList.get(0).getName());
            } else {
                tip = ContextHolder.context.getString(R.string.obterel_notification_has_update_batch, updateList.get(0).getName(), updateList.size());
            }
            String title = tip;
            String tickerText = ContextHolder.context.getString(R.string.obterel_notification_click_to_update);
            
            Intent intent2 = JumpLauncher.buildModelIntent("soft_update", "JUMP_FROM_UPDATE_NOTIFICATION=true");

            PendingIntent pIntent = PendingIntent.getActivity(ContextHolder.context, 0, intent2,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            showNotification(tip, title, tickerText, pIntent, 2);
            PerfStatsDelegate.recordCount(30765);
            // The time is stored only after a notification is shown, so the throttle measures from
            // the last one displayed.
            PreferenceStore.getInstance().putLong("L_T_S_S_N", System.currentTimeMillis());
        }
    }
}
