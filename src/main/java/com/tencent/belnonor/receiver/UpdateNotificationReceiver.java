/*
 * Handles broadcasts from the app's update notification: the action string selects clearing,
 * pausing, resuming, starting a download, installing a downloaded APK or opening a web page.
 * Starting and installing both first ask ScdCheckManager about the task id. Installing also
 * requires the APK's package name and signature to match the running app before an install
 * activity is launched. Download callbacks and check outcomes are posted to UpdateHandler, which
 * runs the notification, toast and install steps on its Looper. Progress state sits in static
 * fields shared by every instance, and every notify and cancel uses id 8213, so each update
 * replaces the last.
 */
package com.tencent.belnonor.receiver;

import app.ui.util.DownloadController;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.software.ApkParser;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.SoftwareUpdateArgs;
import com.tencent.belnonor.ui.components.AppUpdateNotifier;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import app.archive.ZipTypeDetector;
import app.report2.SoftUseUploadController;

import java.lang.ref.WeakReference;

import scd.check.ScdCheckCallback;
import scd.check.ScdCheckManager;
import scd.check.ScdCheckResult;

/**
 * 接受系统自动升级行为事件接收器
 */
public class UpdateNotificationReceiver extends BroadcastReceiver implements DownloadController.ProgressCallback {
    /**
     * Shared by all instances, so progress, result and failure updates all edit one builder. It is
     * created lazily in onReceive and dropped by cancelDownload, so the next broadcast rebuilds
     * it.
     */
    private static NotificationCompat.Builder notificationBuilder = null;
    /**
     * Fetched again on every onReceive. The HIDEPROGRESS handler case fetches it itself if it is
     * still null.
     */
    private NotificationManager notificationManager = null;
    /**
     * 用于下载APK的控制接口
     */
    private static DownloadController downloadController = null;
    /**
     * 记录下载进度百分比
     */
    private static int lastProgress = 0;
    /**
     * 是否已下载完成
     */
    private static boolean downloadDone = false;
    /**
     * 是否已取消或下载失败
     */
    private static boolean downloadCancelled = false;
    /**
     * 需要下载的大小
     */
    private int downloadSize = 0;

    /**
     * 需要下载的文件路径地址
     */
    private String url = null;

    /**
     * 构造函数
     */
    public UpdateNotificationReceiver() {
        FileLog.logError("UpdateNotificationReceiver", "UpdateNotificationReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo("UpdateNotificationReceiver", "onReceive()");
        // Reports the start to BgCmdAccessor before any checks, so broadcasts with a null intent
        // or an empty action are still recorded.
        BgCmdAccessor.onAutoStartup(29360128, 34);
        if (intent == null) {
            FileLog.logError("UpdateNotificationReceiver", "onReceive():intent null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            FileLog.logError("UpdateNotificationReceiver", "onReceive():action null");
            return;
        }

        try {

            // Update parameters are captured only when the intent carries fromUpdateNotification.
            // The continue and download branches and openBrowser read the fields set here, which
            // belong to this receiver instance alone.
            if (intent.getBooleanExtra("fromUpdateNotification", false)) {
                saveUpdateArgs(intent);
            }

            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(AppContext.context, "CHANEL_DATA_CHANGE_REMINDER");
            }

            notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Actions are matched by exact string. An unrecognised action falls through every
            // branch and does nothing beyond the setup above.
            if (action.equals("com.tencent.belnonor.notification.clear")) {
                FileLog.logInfo("UpdateNotificationReceiver", "CLEAR_ACTION");
                cancelDownload();
            } else if (action.equals("com.tencent.belnonor.notification.pause")) {
                FileLog.logInfo("UpdateNotificationReceiver", "PAUSE_ACTION");
                // The pause and continue branches only flip the shared downloadingFlag, when it
                // exists. The actual stop or resume is delegated to BackgroundServiceClient, and
                // resume passes the updateArgs saved from this same intent.
                if (AppUpdateNotifier.downloadingFlag != null) {
                    AppUpdateNotifier.downloadingFlag.set(false);
                }
                BackgroundServiceClient.getInstance().stopSoftwareUpdate2();
            } else if (action.equals("com.tencent.belnonor.notification.continue")) {
                FileLog.logInfo("UpdateNotificationReceiver", "CONTINUE_ACTION");
                if (AppUpdateNotifier.downloadingFlag != null) {
                    AppUpdateNotifier.downloadingFlag.set(true);
                }
                BackgroundServiceClient.getInstance().softwareUpdateImmediately2(updateArgs);
            } else if (action.equals("com.tencent.belnonor.notification.install")) {
                FileLog.logInfo("UpdateNotificationReceiver", "INSTALL_ACTION");
                // An absent update_apkpath extra becomes null, and installApk then returns without
                // doing anything.
                String apkPath = intent.getStringExtra("update_apkpath");
                boolean isAutoDownload = intent.getBooleanExtra("is_auto_download", false);
                // A missing taskId extra yields 0, which installApk then uses as the key of the
                // check request.
                long taskId = intent.getLongExtra("taskId", 0);
                FileLog.logInfo("UpdateNotificationReceiver", "taskId = " + taskId);
                installApk(apkPath, isAutoDownload, taskId);
            } else if (action.equals("com.tencent.belnonor.notification.download")) {
                FileLog.logInfo("UpdateNotificationReceiver", "DOWNLOAD_ACTION");
                startDownload();

                // The flag is set after startDownload returns, which may be before the check
                // callback has run.
                if (AppUpdateNotifier.downloadingFlag != null) {
                    AppUpdateNotifier.downloadingFlag.set(true);
                }
            }else if(action.equals("com.tencent.belnonor.notification.browser")){
                FileLog.logInfo("UpdateNotificationReceiver", "JUMP_TO_BROWSER");
                openBrowser();
            }
        } catch (Exception e) {
            // Any exception from the branches is reported to CrashReport instead of propagating
            // out of onReceive.
            CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
        }
    }

    /**
     * 更新参数
     */
    private SoftwareUpdateArgs updateArgs;

    /**
     * 开始下载
     */
    private void startDownload() {
        // A timestamp of zero or below skips the check and starts the update at once. Zero is what
        // saveUpdateArgs stores when the taskId extra is absent.
        if (updateArgs.timestamp <= 0) {
            BackgroundServiceClient.getInstance().softwareUpdateImmediately2(updateArgs);
        } else {
            if (doubleChecker == null) {
                doubleChecker = new ScdCheckManager();
            }
            // A null result, a retCode other than 0, or res 1 all start the update. res 0 shows
            // the str_update_the_latest toast. A taskNo that differs from the timestamp, or any
            // other res, does nothing. For example, timestamp 42 with taskNo 42, retCode 0 and res
            // 0 only shows the toast.
            doubleChecker.requestScdCheck(updateArgs.timestamp, new ScdCheckCallback() {
                @Override
                public void onResult(ScdCheckResult doubleCheck) {
                    if (doubleCheck == null) {
                        FileLog.logInfo("UpdateNotificationReceiver", "doubleCheck == null");
                        BackgroundServiceClient.getInstance().softwareUpdateImmediately2(updateArgs);
                        return;
                    }
                    FileLog.logInfo("UpdateNotificationReceiver", "doubleCheck.taskId:mSoftwareUpdateObject.taskId = " + doubleCheck.taskNo + ":" + updateArgs.timestamp);
                    if (doubleCheck.taskNo == updateArgs.timestamp) {
                        if (doubleCheck.retCode == 0) {
                            if (doubleCheck.res == 1) {
                                FileLog.logInfo("UpdateNotificationReceiver", "EDCheckRes._E_DCHECK_RES_YES");
                                BackgroundServiceClient.getInstance().softwareUpdateImmediately2(updateArgs);
                            } else if (doubleCheck.res == 0) {
                                FileLog.logError("UpdateNotificationReceiver", "EDCheckRes._E_DCHECK_RES_NO");
                                // The toast is posted through the handler, so it shows on the
                                // handler's Looper whichever thread delivers the callback.
                                handler.sendEmptyMessage(UpdateHandler.MSG_TOAST);
                            }
                        } else {
                            BackgroundServiceClient.getInstance().softwareUpdateImmediately2(updateArgs);
                        }
                    }
                }
            });
        }
    }

    /**
     * 双检测
     */
    private ScdCheckManager doubleChecker;

    /**
     * Runs on whatever thread the download controller reports from. The byte count is boxed into
     * msg.obj as a Long, which the DOWNLOADING case unboxes for updateProgress.
     */
    @Override
    public void onProgress(long progress) {
        Message msg = handler.obtainMessage();
        msg.what = UpdateHandler.MSG_DOWNLOAD_DOWNLOADING;
        msg.obj = progress;
        handler.sendMessage(msg);

    }

    @Override
    public void onComplete() {
        // Completion is posted as MSG_DOWNLOAD_DOWNLOADDONE, which the handler routes to
        // showDownloadFailed.
        handler.sendEmptyMessage(UpdateHandler.MSG_DOWNLOAD_DOWNLOADDONE);
    }

    /**
     * Copies extras into a fresh SoftwareUpdateArgs: buildNo to versionName, url to packageName,
     * downLoadSize to fileSize, version to downloadUrl, versionIntString to filePath and taskId to
     * timestamp. The url and downloadSize fields are also kept for openBrowser and updateProgress.
     * Absent strings stay null and absent numbers become 0.
     */
    private void saveUpdateArgs(Intent intent) {
        String buildNo = intent.getStringExtra("buildNo");
        url = intent.getStringExtra("url");
        downloadSize = intent.getIntExtra("downLoadSize", 0);
        String downloadUrl = intent.getStringExtra("version");
        String filePath = intent.getStringExtra("versionIntString");
        long taskId = intent.getLongExtra("taskId", 0);
        updateArgs = new SoftwareUpdateArgs();
        updateArgs.versionName = buildNo;
        updateArgs.packageName = url;
        updateArgs.fileSize = downloadSize;
        updateArgs.downloadUrl = downloadUrl;
        updateArgs.filePath = filePath;
        updateArgs.timestamp = taskId;
        FileLog.logInfo("UpdateNotificationReceiver", "mSoftwareUpdateObject.taskId = " + updateArgs.timestamp);
    }

    /**
     * 安装APK
     *
     * @param apkPath        apk路径
     * @param isAutoDownload 是否为自动下载
     * @param taskId         任务ID
     */
    private void installApk(final String apkPath, final boolean isAutoDownload, final long taskId) {
        // A null or empty path ends here, before any report, notification change or check.
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        // Auto and manual downloads are counted under different report ids before the check runs.
        if (isAutoDownload) {
            SoftUseUploadController.reportCount(30742, false);
        } else {
            SoftUseUploadController.reportCount(30743, false);
        }
        // The progress notification is hidden through the handler as soon as installation is
        // requested, whatever the check later returns.
        handler.sendEmptyMessage(UpdateHandler.MSG_DOWNLOAD_HIDEPROGRESS);

        if (doubleChecker == null) {
            doubleChecker = new ScdCheckManager();
        }
        // Uses the same outcome rules as startDownload, keyed by taskId. A null result, a non-zero
        // retCode or res 1 go on to verification, and res 0 shows the toast. A mismatched taskNo
        // leaves the notification hidden and installs nothing.
        doubleChecker.requestScdCheck(taskId, new ScdCheckCallback() {
            @Override
            public void onResult(ScdCheckResult doubleCheck) {
                if (doubleCheck == null) {
                    FileLog.logInfo("UpdateNotificationReceiver", "doubleCheck == null");

                    verifyApkThenInstall(apkPath);

                    return;
                }
                if (doubleCheck.taskNo == taskId) {
                    if (doubleCheck.retCode == 0) {
                        if (doubleCheck.res == 1) {
                            FileLog.logInfo("UpdateNotificationReceiver", "EDCheckRes._E_DCHECK_RES_YES");

                            verifyApkThenInstall(apkPath);
                        } else if (doubleCheck.res == 0) {
                            FileLog.logError("UpdateNotificationReceiver", "EDCheckRes._E_DCHECK_RES_NO");
                            handler.sendEmptyMessage(UpdateHandler.MSG_TOAST);
                        }
                    } else {

                        verifyApkThenInstall(apkPath);
                    }
                }
            }
        });

    }

    /**
     * 校验成功后调用安装主逻辑
     */
    private void verifyApkThenInstall(String path) {
        // Verification runs on the callback's thread, and only the outcome is posted. A match
        // posts MSG_GOINSTALL with the path in msg.obj; otherwise MSG_REINSTALL_FRAGMENT shows the
        // safety tip.
        if (checkPackageAndSignature(path)) {
            FileLog.logInfo("UpdateNotificationReceiver", "judgePackageNameAndSignature path = " + path);
            Message msg = Message.obtain();
            msg.what = UpdateHandler.MSG_GOINSTALL;
            msg.obj = path;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(UpdateHandler.MSG_REINSTALL_FRAGMENT);
        }
    }

    /**
     * 判断包名和签名
     *
     * @param path apk路径
     * @return true:相等 false:不等
     */
    private boolean checkPackageAndSignature(String path) {
        FileLog.logInfo("UpdateNotificationReceiver", "judgePackageNameAndSignature() path = " + path);
        String myAppPackageName = AppContext.context.getPackageName();

        FileLog.logInfo("UpdateNotificationReceiver", "myAppPackageName = " + myAppPackageName);
        // The package name comes from parsing the archive. If parsing fails, info is null, the
        // name comparison is skipped and the decision rests on the signature check alone.
        PackageInfo info = AppContext.context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        if (info != null) {
            String apkPackageName = info.applicationInfo.packageName;
            FileLog.logInfo("UpdateNotificationReceiver", "apkPackageName = " + apkPackageName);
            if (!myAppPackageName.equals(apkPackageName)) {
                FileLog.logInfo("UpdateNotificationReceiver", "包名不相等");
                return false;
            }
        }
        // The archive's signature hex is compared case-insensitively with this app's first
        // signature. A null APK signature rejects the file. A null own signature also rejects it,
        // because equalsIgnoreCase(null) is false.
        String apkSignatur = ApkParser.getSignatureHex(path);

        final String myAppSignature = getSignature(AppContext.context);

        FileLog.logInfo("UpdateNotificationReceiver", "myAppSignature:apkSignatur = " + myAppSignature + " : " + apkSignatur);
        if ((apkSignatur == null) || (myAppPackageName == null) || (apkSignatur.equalsIgnoreCase(myAppSignature) == false)) {
            FileLog.logInfo("UpdateNotificationReceiver", "签名不相等");
            return false;
        }

        return true;
    }

    /**
     * 取得本应用签名信息
     *
     * @param context
     * @return String
     */
    private String getSignature(Context context) {
        PackageInfo packageInfo;
        try {
            // Only the first entry of the installed package's signatures is read and returned as
            // its character string. Any exception while reading it yields null.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures[0].toCharsString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Resets the shared progress state. Setting downloadCancelled to true makes later
        // updateProgress and showDownloadFailed calls return early.
        lastProgress = 0;
        downloadDone = false;
        downloadCancelled = true;
        if (downloadController != null) {
            downloadController.startDownload();
        }
        // Removes the notification under the shared id, then drops the controller and builder so
        // the next onReceive creates a new builder.
        notificationManager.cancel(8213);
        downloadController = null;
        notificationBuilder = null;
    }

    private void openBrowser(){
        // These resets happen before url is checked, so they take effect even when there is
        // nothing to open.
        downloadController = null;
        AppUpdateNotifier.downloadingFlag.set(false);
        AppUpdateNotifier.isShowing = false;
        if(TextUtils.isEmpty(url)){
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setFlags first replaces any flags with CLEAR_TOP, then NEW_TASK is added on top.
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    /**
     * 显示下载结果
     *
     * @param retCode
     */
    private void showDownloadResult(int retCode) {
        // The downloading flag and progress are reset even when no controller exists and the
        // method returns early.
        AppUpdateNotifier.downloadingFlag.set(false);
        lastProgress = 0;
        if (downloadController == null) {
            return;
        }

        downloadController.startDownload();

        // retCode arrives as msg.arg1 of MSG_DOWNLOAD_DOWNLOADRESULT. Value 1 shows a finished
        // state whose tap sends the install action. Any other value shows a failed state whose tap
        // and dismissal both send clear. Both variants remove the progress bar with setProgress(0,
        // 0, false).
        if (retCode == 1) {
            notificationBuilder.setContentTitle(
                    AppContext.context.getString(R.string.str_topbar_belnonor_download_finish))
                    .setContentText(AppContext.context.getString(R.string.str_topbar_click_to_install_belnonor))
                    .setTicker(AppContext.context.getString(R.string.str_topbar_belnonor_download_finish))
                    .setContentIntent(
                            PendingIntent.getBroadcast(AppContext.context,
                                    0,
                                    IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.install")),
                                    0))
                    .setDeleteIntent(
                            PendingIntent.getBroadcast(AppContext.context,
                                    0,
                                    IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
                    .setProgress(0, 0, false);
            try {
                // Posting under the same id replaces the progress notification; a failure to post
                // is only printed.
                notificationManager.notify(8213, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notificationBuilder.setContentTitle(AppContext.context.getString(R.string.str_topbar_download_failed))
                    .setContentText("")
                    .setTicker(AppContext.context.getString(R.string.str_topbar_download_failed))
                    .setContentIntent(
                            PendingIntent.getBroadcast(AppContext.context,
                                    0,
                                    IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
                    .setDeleteIntent(
                            PendingIntent.getBroadcast(AppContext.context,
                                    0,
                                    IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
                    .setProgress(0, 0, false);
            try {
                notificationManager.notify(8213, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新下载进度信息
     *
     * @param download 已下载大小
     */
    private void updateProgress(long download) {
        // Progress is ignored once the download is cancelled or finished.
        if (downloadCancelled) {
            return;
        }

        if (downloadDone) {
            return;
        }

        FileLog.logDebug("UpdateNotificationReceiver",
                ",getNeedDownloadSize:" + downloadSize + ", download:" + download);
        // A downloadSize of 0, the default when the extra is absent, skips the update and so
        // avoids dividing by zero.
        if (downloadSize != 0) {
            // The percentage is download*100/downloadSize, shifted right by 10, which divides by
            // 1024 with truncation. For example, downloadSize 1000 with download 512000 gives
            // 51200, which shifts to 50. A download of 1024000 gives 100.
            int thisProgress = (int) (((download * 100) / (long) downloadSize) >> 10);
            // Only a strictly larger percentage posts, so repeats and backward steps cost no
            // notification. Values above 100 are dropped without touching lastProgress.
            if ((lastProgress != thisProgress) && (thisProgress > lastProgress)) {
                if (thisProgress > 100) {
                    return;
                }
                FileLog.logDebug("UpdateNotificationReceiver", "current progress:" + thisProgress);
                notificationBuilder
                        .setProgress(100, thisProgress, false)
                        .setContentTitle(
                                AppContext.context.getString(R.string.str_update_down_percent, thisProgress)).setContentText(
                        "");
                try {
                    notificationManager.notify(8213,
                            notificationBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recorded after the post attempt, even if notify threw, so the same percentage is
                // not posted again.
                lastProgress = thisProgress;
            }
        }
    }

    /**
     * 显示下载失败
     */
    private void showDownloadFailed() {

        // Once this has run, downloadCancelled is true, so repeated failure or completion messages
        // show the failed notification only once. Setting it also stops further progress updates.
        if (downloadCancelled) {
            return;
        }
        downloadDone = false;
        lastProgress = 0;
        downloadCancelled = true;
        downloadController.startDownload();
        // The old notification is cancelled before the failed one is posted under the same id.
        notificationManager.cancel(8213);
        notificationBuilder.setContentTitle(AppContext.context.getString(R.string.str_topbar_download_failed)).setContentText("").setTicker(AppContext.context.getString(R.string.str_topbar_download_failed))
                .setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0, IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0)).setDeleteIntent(PendingIntent.getBroadcast(AppContext.context, 0, IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0)).setProgress(0, 0, false);

        try {
            notificationManager.notify(8213, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the receiver only weakly, so a queued message does not keep it reachable. Messages
     * that arrive after the receiver has been collected are dropped.
     */
    private static final class UpdateHandler extends Handler {
        /**
         * The implicit no-argument Handler constructor binds this handler to the Looper of the
         * thread that constructs the receiver.
         */
        UpdateHandler(UpdateNotificationReceiver receiver) {
            receiverRef = new WeakReference<UpdateNotificationReceiver>(receiver);
        }

        private WeakReference<UpdateNotificationReceiver> receiverRef;

        @Override
        public void handleMessage(Message msg) {
            UpdateNotificationReceiver receiver = receiverRef.get();
            if (receiver == null) {
                return;
            }
            switch (msg.what) {
                case UpdateHandler.MSG_DOWNLOAD_DOWNLOADING:
                    // The cast expects the Long boxed by onProgress.
                    receiver.updateProgress((Long) msg.obj);
                    break;
                case UpdateHandler.MSG_DOWNLOAD_DOWNLOADDONE:
                    receiver.showDownloadFailed();

                    break;
                case UpdateHandler.MSG_DOWNLOAD_DOWNLOADRESULT:
                    receiver.showDownloadResult(msg.arg1);
                    break;
                case UpdateHandler.MSG_DOWNLOAD_DONEFAILED:
                    receiver.showDownloadFailed();
                    break;
                case UpdateHandler.MSG_DOWNLOAD_HIDEPROGRESS:
                    // This case may run on an instance whose onReceive has not set the manager, so
                    // it fetches one itself before cancelling id 8213.
                    if (receiver.notificationManager == null) {
                        receiver.notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    if (receiver.notificationManager != null) {
                        receiver.notificationManager.cancel(8213);
                    }
                    break;
                case UpdateHandler.MSG_TOAST:
                    ToastUtil.showToastByResId(R.string.str_update_the_latest, Toast.LENGTH_LONG);
                    break;
                case UpdateHandler.MSG_GOINSTALL:
                    String path = (String) msg.obj;
                    FileLog.logInfo("UpdateNotificationReceiver", "path = " + path);
                    // Type 2 shows a tampering warning, reports it and returns without installing.
                    // Types 3 and 1 are each reported under their own id, and installation
                    // continues, as it does for any other type.
                    int type = ZipTypeDetector.detectType(path);
                    if (type == 2) {
                        Toast.makeText(AppContext.context, "安装包被第三方软件恶意篡改，存在风险", Toast.LENGTH_SHORT).show();
                        SoftUseUploadController.reportStringParams(33460, false, new String[]{AppContext.context.getPackageName()});
                        return;
                    } else if (type == 3) {
                        SoftUseUploadController.reportStringParams(33459, false, new String[]{AppContext.context.getPackageName()});
                    } else if (type == 1) {
                        SoftUseUploadController.reportStringParams(33461, false, new String[]{AppContext.context.getPackageName()});
                    }

                    // Building or starting the install activity may throw. The error is logged and
                    // the handler carries on.
                    try {
                        Intent installIntent = InstallCenter.buildInstallIntent(path);
                        AppContext.context.startActivity(installIntent);
                    } catch (Exception e) {
                        FileLog.logError("UpdateNotificationReceiver", "installApp():" + e.toString());
                    }
                    break;
                case UpdateHandler.MSG_REINSTALL_FRAGMENT:
                    ToastUtil.showToastWithGravity(AppContext.context.getString(R.string.safety_tips), Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                default:
                    break;
            }
        }

        /**
         * DOWNLOADING and GOINSTALL carry their data in msg.obj, and DOWNLOADRESULT carries its
         * result in msg.arg1.
         */
        public static final int MSG_DOWNLOAD_DOWNLOADING = 1;

        public static final int MSG_DOWNLOAD_DOWNLOADRESULT = 2;

        public static final int MSG_DOWNLOAD_DONEFAILED = 3;

        public static final int MSG_DOWNLOAD_DOWNLOADDONE = 4;

        public static final int MSG_TOAST = 5;

        public static final int MSG_DOWNLOAD_HIDEPROGRESS = 6;

        public static final int MSG_GOINSTALL = 7;

        public static final int MSG_REINSTALL_FRAGMENT = 8;
    }

    /**
     * UI消息循环机制
     */
    private final Handler handler = new UpdateHandler(this);
}
