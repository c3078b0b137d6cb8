/*
 * Posts status-bar notifications for downloads, install reminders and available updates. When the
 * singleton is created, it also starts an accessibility service with a logging callback.
 * notifyDownloading and onDownloadFinished fall back to notifyInstallReminder when no visible task
 * is listed. The downloading and install-reminder notices share id 8213, so each replaces the
 * other, while the update notice uses id 2. All posting goes through showNotification on one
 * channel. buildDownloadingNotification builds a matching notice for a foreground service but does
 * not post it.
 */
package com.tencent.belnonor.apps.obterel.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo.OppoBackupHelper;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy.AutoInstallStrategyFactory;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.qqpim.service.background.BackgroundTaskScheduler;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.obterel.config.ObteRelConfig;
import app.util4.ServiceStarter;

import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 软件管理相关待提醒事项集中提醒
 *
 */
public class ObterelNotifier {
    /**
     * volatile makes the fully constructed instance visible to other threads during getInstance's
     * double-checked locking.
     */
    private static volatile ObterelNotifier instance = null;
    private static final String TAG = "a";

    /**
     * Singleton
     */
    private ObterelNotifier() {
        // The accessibility start runs off the caller's thread. callback is already set at this
        // point, because field initializers run before the constructor body.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    startAccessibilityService();
                }
            });
        }
    }

    @TargetApi(16)
    private void startAccessibilityService() {
        // @TargetApi only silences lint; this check is what actually guards against running below
        // API 16.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            return;
        }
        try {
            Intent accessibilityIntent = new Intent(AppContext.context, PermissionAccessibility.class);
            // The callback's binder is wrapped in a parcelable so it can travel in the bundle to
            // PermissionAccessibility.
            IAccessibilityCallBackParcelable callbackWrapper = new IAccessibilityCallBackParcelable(
                        callback.asBinder());
            accessibilityIntent.setAction("ACTION_INIT_SERVICE");
            Bundle accessibilityBundle = new Bundle();
            accessibilityBundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            accessibilityBundle.putParcelable("accessibility_callback", callbackWrapper);
            accessibilityIntent.putExtra("accessibility_bundle", accessibilityBundle);
            accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, accessibilityIntent);
            // A second start with ACTION_CHECK_SERVICE_ALIVE follows the init request. Both go
            // through ServiceStarter, and any throwable is only printed.
            Intent checkLiveIntent =
                    new Intent(AppContext.context, PermissionAccessibility.class);
            checkLiveIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
            checkLiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            checkLiveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, checkLiveIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This binder stub is handed to the accessibility service. Each of its callbacks only writes
     * an error-level log line.
     */
    private IAccessibilityCallBack callback = new IAccessibilityCallBack.Stub() {
        @Override
        public void onServiceUnbind() throws RemoteException {
            FileLog.logError(TAG, "onServiceUnbind");
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {
            FileLog.logError(TAG, "onServiceDestroyed");
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            FileLog.logError(TAG, "onServiceConnected");
        }
    };

    /**
     * 获取实例
     *
     * @return ObterelNotifier实例
     */
    public static ObterelNotifier getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from building two instances.
        if (null == instance) {
            synchronized (ObterelNotifier.class) {
                if (null == instance) {
                    instance = new ObterelNotifier();
                }
            }
        }

        return instance;
    }

    /**
     * 有软件任务加入或下载中
     *
     * @param tasks       任务列表
     * @param isCheckFile 没有可见任务时是否提醒安装已下载完成的软件
     */
    public void notifyDownloading(final List<DownloadItem> tasks, final boolean isCheckFile) {
        // A null or empty list, or one with no visible task, goes to the install reminder with
        // isCheckFile passed through.
        if (tasks != null && tasks.size() > 0) {
            List<String> visibleSoftNames = new ArrayList<String>();
            for (DownloadItem workingItem : tasks) {
                if (workingItem.visible) {
                    visibleSoftNames.add(workingItem.appName);
                }
            }
            if (visibleSoftNames.size() > 0) {
                String clickToSee =
                        AppContext.context.getString(R.string.obterel_notification_click_to_see);
                String contentTitle = "";
                // A single visible task is named on its own. More than one uses the first name
                // plus the count, so [Foo, Bar, Baz] gives Foo and 3.
                if (visibleSoftNames.size() == 1) {
                    contentTitle =
                            AppContext.context.getString(
                                    R.string.obterel_notification_download_single_downloading,
                                    visibleSoftNames.get(0));
                } else {
                    contentTitle =
                            AppContext.context.getString(
                                    R.string.obterel_notification_download_batch_downloading,
                                    visibleSoftNames.get(0), visibleSoftNames.size());
                }
                Intent intent = new Intent(AppContext.context, FileTransferCenterActivity.class);
                intent.putExtra("JUMP_FROM_NOTIFICATION", true);
                // Request code 0 and the same component match the other FileTransferCenterActivity
                // intents, because extras are not compared. FLAG_CANCEL_CURRENT replaces the old
                // PendingIntent so the new extra takes effect.
                PendingIntent pIntent =
                        PendingIntent.getActivity(AppContext.context, 0, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                showNotification(contentTitle, contentTitle, clickToSee, pIntent,
                        8213);
            } else {
                notifyInstallReminder(isCheckFile);
            }
        } else {
            notifyInstallReminder(isCheckFile);
        }
    }

    /**
     * 下载完成
     *
     * @param workItem    当前任务
     * @param tasks       任务列表
     */
    public void onDownloadFinished(final DownloadItem workItem, final List<DownloadItem> tasks) {
        // Installing is skipped when OppoBackupHelper reports a recent OPPO channel. It is also
        // skipped for hidden tasks, for game reservations, and when versionName is empty or names
        // no existing file. versionName is the file path handed to the install activity.
        if (!OppoBackupHelper.isOppoChannelRecent()) {
            if (workItem.visible) {
                if (workItem.recoverMode != ObterelEntryScene.GAME_RESERVATION
                        && !TextUtils.isEmpty(workItem.versionName) && new File(workItem.versionName).exists()) {
                    SoftInstallReportHelper.startInstallActivity(workItem.packageName, workItem.versionName);
                    AutoInstallStrategyFactory.create().autoInstall(workItem);
                }
            }
        }
        // The notification is refreshed in every case. isCheckFile is true so that finished
        // downloads can get a reminder.
        notifyDownloading(tasks, true);
    }

    /**
     * 下载完成提醒安装
     * 遵循如下规则: 如果有正在进行中任务，直接忽略。如果有已下载完成的任务且需要提醒，则提醒安装。否则取消下载通知
     *
     * @param isCheckFile 是否提醒安装已下载完成的软件
     */
    public void notifyInstallReminder(boolean isCheckFile) {
        List<DownloadItem> tasks = DownloadCenter.getInstance().getVisibleTasks();
        // After reversing, the last finished task in getVisibleTasks order is the one named. For
        // example, [A done, B done] becomes [B, A], giving name B and count 2.
        Collections.reverse(tasks);
        int runCount = 0;
        int finishedCount = 0;
        String firstFinishedItemName = "";
        for (DownloadItem workingItem : tasks) {
            // Statuses other than FINISH, RUNNING, WAITING and START count toward neither total.
            if (workingItem.status == DownloadStatus.FINISH) {
                if (TextUtils.isEmpty(firstFinishedItemName)) {
                    firstFinishedItemName = workingItem.appName;
                }
                finishedCount++;
            } else if (workingItem.status == DownloadStatus.RUNNING
                    || workingItem.status == DownloadStatus.WAITING
                    || workingItem.status == DownloadStatus.START) {
                runCount++;
            }
        }

        // Any running, waiting or starting task leaves the current notification untouched. For
        // example, [A done, C running] returns here.
        if (runCount > 0) {
            // 有正在下载任务，直接忽略
            return;
        }
        if (finishedCount > 0 && isCheckFile) {
            // 提醒安装
            Intent intent = new Intent(AppContext.context, FileTransferCenterActivity.class);
            intent.putExtra("JUMP_FROM_REMIND_INSTALL_NOTIFICATION", true);
            PendingIntent pIntent = PendingIntent.getActivity(AppContext.context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            String msg =
                    AppContext.context.getString(R.string.obterel_reminde_soft_install_title_more,
                            firstFinishedItemName, finishedCount);
            showNotification(msg,
                    msg,
                    AppContext.context.getString(R.string.obterel_reminde_soft_install_des),
                    pIntent, 8213);
            SoftUseUploadController.reportCount(33467, false);
        } else {
            // When nothing is finished, or isCheckFile is false, the download service is stopped
            // and notification 8213 is removed. Errors here are only printed.
            try {
                BackgroundTaskScheduler.getInstance().stopDownloadService();
                ((NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(8213);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 每日检查,有已下载完成的软件时提醒安装
     */
    public void notifyDailyInstallReminder() {
        // This counts finished tasks the same way as notifyInstallReminder but skips the running
        // check. It reminds even while other tasks download, and it never cancels the notice.
        List<DownloadItem> tasks = DownloadCenter.getInstance().getVisibleTasks();
        Collections.reverse(tasks);
        int finishedCount = 0;
        String firstFinishedItemName = "";
        for (int i = 0; i < tasks.size(); i++) {
            DownloadItem item = tasks.get(i);
            if (item.status == DownloadStatus.FINISH) {
                if (TextUtils.isEmpty(firstFinishedItemName)) {
                    firstFinishedItemName = item.appName;
                }
                finishedCount++;
            }
        }
        if (finishedCount > 0) {
            Intent intent = new Intent(AppContext.context, FileTransferCenterActivity.class);
            // Each entry point sets its own boolean extra on the same activity intent.
            intent.putExtra("JUMP_FROM_BG_DAILY_CHECK", true);
            PendingIntent pIntent =
                    PendingIntent.getActivity(AppContext.context, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            String msg =
                    AppContext.context.getString(R.string.obterel_reminde_soft_install_title_more,
                            firstFinishedItemName, finishedCount);
            showNotification(msg,
                    msg,
                    AppContext.context.getString(R.string.obterel_reminde_soft_install_des),
                    pIntent, 8213);
            SoftUseUploadController.reportCount(33467, false);
        }
    }

    /**
     * 显示通知
     *
     * @param tickText 未使用
     * @param title    标题及状态栏滚动文字
     * @param content  内容
     * @param iIntent  点击intent
     * @param id       id
     */
    private static void showNotification(String tickText, String title, String content,
                                         PendingIntent iIntent, int id) {
        Bitmap bmp = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
        // setAutoCancel(false) keeps the notice after it is tapped. It goes away only when
        // cancelled by id or replaced under the same id.
        builder.setContentIntent(iIntent)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon_notification_common)
                .setLargeIcon(bmp)
                .setAutoCancel(false);
        // A failing notify is printed and not rethrown, so callers carry on.
        try {
            NotificationManager nm = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于前台服务的通知
     *
     * @return 下载通知
     */
    public static Notification buildDownloadingNotification() {
        // These are fixed literal strings, not string resources. The tap target and extra match
        // notifyDownloading, so tapping either notice opens the transfer center the same way.
        String ticker = "正在为你下载";
        String title = "正在为你下载";
        String content = "点击查看";
        Intent intent = new Intent(AppContext.context, FileTransferCenterActivity.class);
        intent.putExtra("JUMP_FROM_NOTIFICATION", true);
        PendingIntent iIntent =
                PendingIntent.getActivity(AppContext.context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap bmp = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
        builder.setContentIntent(iIntent).setTicker(ticker).setContentTitle(title)
                .setContentText(content).setSmallIcon(R.drawable.icon_notification_common)
                .setLargeIcon(bmp).setAutoCancel(false);
        // The notification is returned without being posted, so the caller chooses the id.
        return builder.build();
    }

    /**
     * 有软件更新发出更新提醒
     *
     * @param infos 更新列表
     */
    public void notifySoftUpdate(List<LocalAppInfo> infos) {
        // Nothing happens unless the ConfigStrategyFactory config has notifyBarTipsOpen set.
        ObteRelConfig config = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();
        if (config.notifyBarTipsOpen) {
            // 上次弹更新通知的时间
            long lastNotiTime =
                    SharedPrefsSettings.getInstance().getLong("L_T_S_S_N", 0L);
            // Both values are in milliseconds, so notifyBarTipsTimeInterval is compared as
            // milliseconds. Example: 86400000 allows one notification per day. abs() lets a clock
            // set backwards still count as elapsed time.
            long subTime = Math.abs(System.currentTimeMillis() - lastNotiTime);
            // Because L_T_S_S_N defaults to 0, the first subTime equals the current epoch time,
            // which passes any smaller interval. The test is strict, so a gap exactly equal to the
            // interval still waits.
            long days = config.notifyBarTipsTimeInterval;
            if (infos != null && infos.size() > 0 && subTime > days) {
                String contentTitle = "";
                if (infos.size() == 1) {
                    contentTitle = AppContext.context.getString(
                            R.string.obterel_notification_has_update_single,
                            infos.get(0).getAppName());
                } else {
                    contentTitle = AppContext.context.getString(
                            R.string.obterel_notification_has_update_batch,
                            infos.get(0).getAppName(), infos.size());
                }
                String contentMsg =
                        AppContext.context.getString(R.string.obterel_notification_click_to_update);
                // The tap target comes from JumpRouter's soft_update model with
                // JUMP_FROM_UPDATE_NOTIFICATION=true, instead of from an activity class.
                Intent intent = JumpRouter.createModelIntent("soft_update","JUMP_FROM_UPDATE_NOTIFICATION=true");
                PendingIntent iIntent =
                        PendingIntent.getActivity(AppContext.context, 0, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                showNotification(contentTitle, contentTitle, contentMsg, iIntent,
                        2);
                SoftUseUploadController.reportCount(30765, false);
                // The timestamp is saved only after a notice is posted. An empty list or a short
                // gap therefore leaves the interval running from the last notice actually shown.
                SharedPrefsSettings.getInstance().putLong("L_T_S_S_N",
                        System.currentTimeMillis());
            }
        }
    }
    public void init() {

    }
}
