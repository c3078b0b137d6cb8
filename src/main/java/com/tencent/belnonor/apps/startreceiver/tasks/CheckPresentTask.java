/*
 * Reminds the user to install apps whose downloads in the download center have finished. Finished
 * items are counted, and the first one supplies the image and name. Their packages are then
 * compared with the list saved at the last notice. A new package resets a stored counter to 1 and
 * saves the current list; otherwise reminders repeat until the counter reaches 3. sendNotification
 * loads the image synchronously with Glide, and either listener outcome hands off to
 * sendPresentNotification, which reports an event and shows the notice.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.alarm2.NotificationHelper;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.receiver.IntentPackageHelper;

import app.report2.SoftUseUploadController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prefs.SharedPrefsSettings;

import app.AppContext;

/**
 * 检查下载完成的应用并通知用户安装
 *
 */
public class CheckPresentTask extends BgTaskBase {
    public CheckPresentTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    /**
     * 有下载完成的应用时提示安装：
     * 有新的待安装应用则提示并重置计数，否则最多再提示3次。
     */
    @Override
    public void run() {
        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();

        Set<String> previousUnIntalledPkgs = new HashSet<>();
        StringBuilder unIntalledPkgs = new StringBuilder();

        int downloadedTimes = 0;
        String imageUrl = "";
        String appName = "";

        if (items.size() > 0) {
            for (DownloadItem item : items) {
                if (item.status == DownloadStatus.FINISH) {
                    downloadedTimes++;
                    // Only the first finished item sets imageUrl and appName, and its downloadUrl
                    // is what gets passed to Glide as the image source.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = item.downloadUrl;
                        appName = item.appName;
                    }
                    // The set is used for the difference with the stored list. The builder holds
                    // the same packages joined with ";" in the order found, which is the format
                    // split apart again below.
                    previousUnIntalledPkgs.add(item.packageName);
                    unIntalledPkgs.append(item.packageName).append(";");
                }
            }
        }

        // When nothing has finished, no notice is sent and nothing is stored, so the saved list
        // and counter keep their values until a finished item appears again.
        if (downloadedTimes > 0) {
            Set<String> lastUnInstalledPkgs = new HashSet<>();

            String lastList = SharedPrefsSettings.getInstance().getString("LAST_TIME_NOTIFICATION_APP_LIST", "");
            int lastTimes = SharedPrefsSettings.getInstance().getInt("LAST_TIME_NOTIFICATION_TIMES", 0);

            if (!TextUtils.isEmpty(lastList)) {
                String[] lastArray = lastList.split(";");
                if (lastArray != null && lastArray.length > 0) {
                    for (String pkg : lastArray) {
                        lastUnInstalledPkgs.add(pkg);
                    }
                }
            }
            // Afterwards the set holds only finished packages missing from the last notified list.
            // For example, finished {a,b} against stored "a;" leaves {b}, which gives a fresh
            // notice. A shrinking list, such as stored "a;b;" with only {a} finished, leaves the
            // set empty and is treated as a repeat.
            previousUnIntalledPkgs.removeAll(lastUnInstalledPkgs);
            if (previousUnIntalledPkgs.size() > 0) {//说明有新增待安装的应用
                sendNotification(imageUrl, appName, downloadedTimes);
                SharedPrefsSettings.getInstance().putString("LAST_TIME_NOTIFICATION_APP_LIST", unIntalledPkgs.toString());
                SharedPrefsSettings.getInstance().putInt("LAST_TIME_NOTIFICATION_TIMES", 1);
            } else {
                // Counter trace: a new package stores 1. Later runs with nothing new notify at 1
                // and at 2, storing 2 and then 3, and stop once they read 3.
                if (lastTimes < 3) {
                    sendNotification(imageUrl, appName, downloadedTimes);
                    SharedPrefsSettings.getInstance().putInt("LAST_TIME_NOTIFICATION_TIMES", lastTimes + 1);
                }
            }
        }
        // The result is saved on every run, whether or not a notice was sent.
        saveResult(null, false);
    }


    /**
     * submit().get() blocks the calling thread until Glide finishes. Both listener methods send
     * the notice, so a failed image load still notifies, using the app icon. On a failed load,
     * get() then throws, and the catch only prints the error, after the notice has already gone
     * out.
     */
    private void sendNotification(String imageUrl, final String appName, final int downloadedTimes) {
        try {
            Glide.with(AppContext.context).asBitmap().load(imageUrl).listener(
                    new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // The title resource is filled with the app name and the number of
                            // finished downloads. For example, 3 finished items pass 3 even though
                            // only the first item's name is shown.
                            String title = AppContext.context.getResources().getString(R.string.downloadcenterinstall_title, appName, downloadedTimes);
                            String message = AppContext.context.getResources().getString(R.string.downloadcenterinstall_message);
                            sendPresentNotification(title, message, BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            String title = AppContext.context.getResources().getString(R.string.downloadcenterinstall_title, appName, downloadedTimes);
                            String message = AppContext.context.getResources().getString(R.string.downloadcenterinstall_message);
                            sendPresentNotification(title, message, bitmap);
                            return false;
                        }
                    }
            ).submit().get();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Counts event 34046, then shows notice 9897. Tapping its button fires the InstallAction
     * broadcast, whose Intent first passes through IntentPackageHelper.setOwnPackage.
     */
    private void sendPresentNotification(String title, String message, Bitmap icon) {
        SoftUseUploadController.reportCount(34046, false);
        NotificationHelper.showInstallAppNoticeSimple(9897, title, title, message, icon, AppContext.context.getResources().getString(R.string.downloadcenterinstall),
                PendingIntent.getBroadcast(AppContext.context, 0, IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.action.InstallAction")), 0));
    }


    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
