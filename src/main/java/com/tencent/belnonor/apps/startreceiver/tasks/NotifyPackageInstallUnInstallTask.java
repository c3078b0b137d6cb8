/*
 * Handles package added, removed and replaced broadcasts that arrive as an Intent parameter, but
 * only after the privacy dialog has been accepted. Each branch strips the "package:" prefix from
 * the intent's data string. It then passes the bare name to the download center, background
 * service, backup cache, uninstall cache and local app scanner, with cache and scanner work run on
 * BackgroundExecutor. A removal that is not part of a replace may also open
 * UninstallDialogActivity on the main thread, when stored thresholds and a random draw allow it.
 * Any Intent with a non-empty action that passes its branch's checks, including an unmatched
 * action, ends by reloading the recover list and caching it for a notification refresh.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.v3.advbk.BackupAppCache;
import com.tencent.belnonor.apps.uninstall.UninstallDialogActivity;
import com.tencent.belnonor.apps.uninstall.UninstallAppCache;
import com.tencent.belnonor.apps.tinker.callback.TinkerProcessHelper;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.Random;

import executor.BackgroundExecutor;
import app.AppContext;
import app.launcher.AppLauncher;
import app.notification.NotificationController;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import cache.json.JsonListCache;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import selnono.RecoverSoftModel;
import prefs.SharedPrefsSettings;

/**
 * 处理PACKAGE_ADDED/PACKAGE_REMOVED/PACKAGE_REPLACED广播事件
 */
public class NotifyPackageInstallUnInstallTask extends BgTaskBase {
    private static final String TAG = "NotifyPackageInstall";

    public NotifyPackageInstallUnInstallTask(int task, Object param) {
        super(task, param);
    }

    /**
     * Returns false, so this task is never discarded when another task is waiting to run.
     */
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        FileLog.logInfo(this.toString() + " test_install ", "NotifyPackageInstallUnInstallTask.run()");
        // A null parameter or missing privacy consent ends the task before the payload is logged
        // or anything else happens.
        if (mParam == null) {
            FileLog.logError(this.toString(), "mParam==null!");
            return;
        }
        if (!PrivacyDialogActivity.hasAllowed()) {
            return;
        }
        FileLog.logInfo(this.toString(), " mParam=" + String.valueOf(mParam));
        // A parameter that is not an Intent passes the checks above but does nothing.
        if (mParam instanceof Intent) {
            final Intent intent = (Intent) mParam;
            String action = intent.getAction();
            FileLog.logInfo(this.toString(), "action=" + action);
            if (TextUtils.isEmpty(action)) {
                FileLog.logError(this.toString(), "action is empty!");
                return;
            }
            // The data string is normally "package:" followed by the name, and only the part after
            // the prefix is passed on. Without the prefix, the background runnable still uses the
            // whole string, while the synchronous calls below are skipped.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getDataString();
                FileLog.logInfo(this.toString(), "packageName=" + packageName);
                if (TextUtils.isEmpty(packageName)) {
                    FileLog.logError(this.toString(), "packageName is empty!");
                    return;
                }
                // The runnable re-reads the data string from the captured intent, which was
                // already checked non-empty above, and may run before, during or after the
                // synchronous calls that follow.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        String packageName = intent.getDataString();
                        if (packageName.startsWith("package:")) {
                            packageName = packageName.substring("package:".length(), packageName.length());
                        }

                        UninstallAppCache.getInstance().addApp(packageName);
                        LocalAppScanner mLocalSoftScanner = new LocalAppScanner(AppContext.context);
                        mLocalSoftScanner.removeAppInfo(packageName);
                        BackupAppCache.getInstance().reloadAppsAsync();
                        if("com.tencent.belnonor.shortcut".equals(packageName)) {
                            SoftUseUploadController.reportCount(37975, false);
                        }
                    }
                });

                if (packageName.startsWith("package:")) {
                    String subStr = packageName.substring("package:".length(), packageName.length());
                    // 通知下载中心该包已安装
                    DownloadCenter.getInstance().onPackageInstalled(subStr);

                    // 通知后台服务包添加
                    BackgroundServiceClient.getInstance().addLocalSoft2(subStr);
                    BackgroundServiceClient.getInstance().addUpdateLocalSoft2(subStr);
                    // 标记选中该包
                    SoftBackupManager.getInstance().selectPackage(subStr);

                    SoftInstallReportHelper.reportInstallCheck(subStr);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                final String dataString = intent.getDataString();

                // EXTRA_REPLACING is true when the removal is the first half of an update, so
                // caches and the dialog are left alone for upgrades. The added branch has no such
                // check, so an update also passes through it.
                if (TextUtils.isEmpty(dataString) || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }

                // The dialog logic runs inside this background runnable and receives the raw data
                // string, still prefixed; handleShowDialogLogic strips the prefix itself.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        String packageName = intent.getDataString();
                        if (packageName.startsWith("package:")) {
                            packageName = packageName.substring("package:".length(), packageName.length());
                        }

                        UninstallAppCache.getInstance().removeApp(packageName);

                        // 处理弹框逻辑
                        handleShowDialogLogic(dataString);

                        LocalAppScanner mLocalSoftScanner = new LocalAppScanner(AppContext.context);
                        mLocalSoftScanner.addAppInfo(packageName);
                        BackupAppCache.getInstance().reloadAppsAsync();
                    }
                });

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String packageName = intent.getDataString();

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // On a replace only the background service and the install-check report are told;
                // the caches and scanner are not touched.
                if (packageName.startsWith("package:")) {
                    String subStr = packageName.substring("package:".length(), packageName.length());
                    // 通知后台服务包替换
                    BackgroundServiceClient.getInstance().replaceLocalSoft2(subStr);
                    BackgroundServiceClient.getInstance().replaceUpdateLocalSoft2(subStr);
                    SoftInstallReportHelper.reportInstallCheck(subStr);
                }
            }

            // Only onRecoverLoaded has a body: it stores the list under KEY_CAN_UPDATE_SOFT_DATA
            // and then asks the notification to refresh. A failed load writes nothing.
            new RecoverSoftModel(new RecoverSoftModel.RecoverSoftListener() {
                @Override
                public void onRecoverLoaded(List<RecoverSoftItem> list) {
                    JsonListCache.saveList("KEY_CAN_UPDATE_SOFT_DATA", list);
                    NotificationController.getInstance().requestRefresh();
                }

                @Override
                public void onRecoverLoadFailed() {

                }

                @Override
                public void onPackageResult(String packageName, String extraName, String msg) {

                }

                @Override
                public void onDownloadWaiting(String packageName) {

                }

                @Override
                public void onDownloadPaused(String packageName) {

                }

                @Override
                public void onDownloadProgress(String packageName, int errorCode, long progress) {

                }

                @Override
                public void onDownloadDone(String packageName) {

                }

                @Override
                public void onDownloadError(String packageName, int progress, String msg) {

                }

                @Override
                public void onDownloadStateChanged(String packageName, String errorCode) {

                }

                @Override
                public void onKeywordsUpdated(List<String> keywords) {

                }
            }, null).loadRecoverList();
        }
    }

    /**
     * Expects the raw data string. A value without the "package:" prefix is ignored entirely,
     * including the background-service removal calls.
     */
    private void handleShowDialogLogic(String packageName) {
        if (packageName.startsWith("package:")) {
            String subStr = packageName.substring("package:".length(), packageName.length());
            // 通知后台服务包删除
            BackgroundServiceClient.getInstance().removeLocalSoft2(subStr);
            BackgroundServiceClient.getInstance().removeUpdateLocalSoft2(subStr);

            // 读取弹框相关的配置和本地弹框记录
            int cloudInstallOverTime = SharedPrefsSettings.getInstance().getInt("UNINSTALL_CLOUD_INSTALL_OVERTIME", 1);
            // Defaults apply when a key was never stored: more than 1 day since install, 30 days
            // between dialogs, 1 dialog in total, a 50% dialog draw and a 25% report draw.
            int cloudInterval = SharedPrefsSettings.getInstance().getInt("UNINSTALL_CLOUD_INTERVAL", 30);
            int cloudAllTimes = SharedPrefsSettings.getInstance().getInt("UNINSTALL_CLOUD_ALL_TIMES", 1);
            int cloudProbability = SharedPrefsSettings.getInstance().getInt("UNINSTALL_CLOUD_PROBABILITY", 50);
            int cloudReportProbability = SharedPrefsSettings.getInstance().getInt("UNINSTALL_CLOUD_REPORT_PROBABILITY", 25);
            // A stored time of 0 makes the interval check pass for any real clock. With the
            // default 30 days the gap must exceed 30 × 86,400,000 = 2,592,000,000 ms, more than an
            // int holds, which is why the multiplier uses 24L.
            long lastTimeShowUninstallDialog = SharedPrefsSettings.getInstance().getLong("UNINSTALL_LAST_TIME_SHOW_DIALOG", 0);
            boolean jumpToSecure = SharedPrefsSettings.getInstance().getBoolean("UNINSTALL_JUMPTO_SECURE", false);
            boolean secureIsInstalled = AppLauncher.isAppInstalled("com.tencent.qqpimsecure");
            boolean isUninstallSecure = subStr.contains("com.tencent.qqpimsecure");
            // Install age must be strictly greater than the threshold: with the default 1, day 2
            // qualifies and day 1 does not.
            boolean withInOverTime = PushReminderHelper.getDaysSinceInstall() > cloudInstallOverTime;

            // 距上次弹框的时间间隔
            boolean canPopUp = System.currentTimeMillis() - lastTimeShowUninstallDialog > cloudInterval * 24L * 60 * 60 * 1000;

            // 弹框总次数
            boolean times = SharedPrefsSettings.getInstance().getInt("UNINSTALL_DIALOG_SHOW_TIMES", 0) < cloudAllTimes;

            // This draw is taken once and reused in the final condition; the report below makes
            // its own separate draw.
            boolean hitRandom = hitRandom(cloudProbability);

            // The dialog is allowed only while the download center has no active tasks.
            boolean empty = CollectionUtils.isCollectionEmpty(DownloadCenter.getInstance().getActiveTasks());

            // 按概率上报是否跳转的数据
            if (!secureIsInstalled && !isUninstallSecure && jumpToSecure) {
                // The report depends only on the app state, the background check and its own draw,
                // not on interval, show count, install age, the dialog draw or downloads. So
                // reports are counted even when no dialog is shown.
                if (TinkerProcessHelper.isAppInBackground() && hitRandom(cloudReportProbability)) {
                    SoftUseUploadController.reportCount(35657, false);
                }
            }

            // 条件全部满足时在主线程弹框
            if (!secureIsInstalled && !isUninstallSecure && jumpToSecure && TinkerProcessHelper.isAppInBackground() && withInOverTime && canPopUp && times && hitRandom && empty) {
                // The timestamp and counter written here feed canPopUp and times for later
                // removals. The counter is read and incremented as two separate steps.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showSecureDialog(AppContext.context);
                        SharedPrefsSettings.getInstance().putLong("UNINSTALL_LAST_TIME_SHOW_DIALOG", System.currentTimeMillis());
                        int dialogShowTimes = SharedPrefsSettings.getInstance().getInt("UNINSTALL_DIALOG_SHOW_TIMES", 0);
                        SharedPrefsSettings.getInstance().putInt("UNINSTALL_DIALOG_SHOW_TIMES", dialogShowTimes + 1);
                    }
                });
            }

        }
    }


    /**
     * Draws a value from 1 to 100 and hits when the draw is at most value. So 50 hits for 50 of
     * the 100 outcomes, 0 or less never hits, and 100 or more always hits. Each call creates a new
     * Random seeded with the current time.
     */
    private boolean hitRandom(int value) {
        return new Random(System.currentTimeMillis()).nextInt(100) + 1 <= value;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
     * Activity. FLAG_ACTIVITY_NO_USER_ACTION suppresses the user-leave-hint callback on the
     * activity being moved back.
     */
    private void showSecureDialog(Context context) {
        Intent intent = new Intent(context, UninstallDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }
}
