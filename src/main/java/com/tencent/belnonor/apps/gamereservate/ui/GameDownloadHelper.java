/*
 * Gets a game onto the device from a DownloadItem. If the package is installed, it is launched. If
 * a finished download passes the signature check, it goes to the system installer. Anything else
 * is queued with DownloadCenter. Queuing runs on a background executor, and it can end in one of
 * three ways. With no network it stops with a toast. With the Google Play config set it opens a
 * market search. Otherwise it adds the task, but off Wi-Fi it first asks whether to wait for
 * Wi-Fi. One sanitized file name both looks up the task and locates the APK on disk, so the two
 * must stay in step.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import app.device.ConfigFacade;
import app.report2.ObteRelUsageReporter;
import app.pridano.SoftwareUtils;
import app.util3.StringSanitizer;

import executor.BackgroundExecutor;
import network.NetworkChecker;
import operation.OperationReporter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and keeps no state between calls; startGameDownload is its single
 * public entry point.
 */
public class GameDownloadHelper {
    public static final String TAG = "a";

    /**
     * The activity must be live, since later steps use it for resources, dialogs and
     * startActivity. A null activity or item makes the call a no-op. The branch depends first on
     * whether the package is installed, then on the status DownloadCenter reports for the item's
     * file name.
     */
    public static void startGameDownload(final Activity activity, final DownloadItem tmpItem) {
        if (activity == null || tmpItem == null) {
            return;
        }
        if (!SoftwareUtils.isPackageInstalled(AppContext.context,
                tmpItem.packageName)) {
            FileLog.logInfo(TAG, "未安装 " + tmpItem.packageName);
            // The lookup key must match the name used when the task was added, so buildApkFileName
            // supplies it here and for the on-disk path below.
            DownloadInfo dInfo = DownloadCenter.getInstance().getTaskStatus(
                    buildApkFileName(tmpItem.packageName, tmpItem.pageTitle));
            if (dInfo.status == DownloadStatus.FINISH) {
                FileLog.logInfo(TAG, "已下载 " + tmpItem.packageName);
                // The path is the download directory, a separator and the same sanitized name,
                // e.g. dir/name.apk. If either part changes, a finished download is no longer
                // found.
                final String path = DownloadCenter.getInstance().getDownloadDir()
                        + File.separator
                        + buildApkFileName(tmpItem.packageName,
                                tmpItem.pageTitle);
                // The finished file is checked against the item's sourceName before installing. On
                // failure the user only gets a toast and nothing is installed.
                if (!InstallCenter.verifySignature(path, tmpItem.sourceName)) {
                    // Posting through a main-looper Handler lets the toast show whichever thread
                    // this method was called on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.context,
                                    AppContext.context.getString(R.string.check_cert_md5_false),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                installApk(activity, path, tmpItem);
            } else {
                FileLog.logInfo(TAG, "未下载 " + tmpItem.packageName);
                DownloadStatus dstatus = dInfo.status;
                if (dstatus == DownloadStatus.PAUSE) {
                }
                // Any status other than FINISH, a paused one included, is sent through
                // startDownloadApp.
                startDownloadApp(activity, tmpItem);
                // startDownloadApp returns at once because its work runs on the executor, so this
                // operation report is sent before the network check or any dialog has happened.
                BelnoNorOperationObject object = new BelnoNorOperationObject();
                object.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                object.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, object);
                DownloadCenter
                        .getInstance()
                        .getTaskStatus(
                                buildApkFileName(tmpItem.packageName,
                                        tmpItem.pageTitle));
            }
        } else {
            FileLog.logInfo(TAG, "已安装 " + tmpItem.packageName);
            // Installed apps are opened directly, without consulting any download state.
            launchApp(activity, tmpItem);
        }

    }

    /** 下载游戏 */
    private static void startDownloadApp(final Activity activity,
            final DownloadItem item) {
        FileLog.logInfo(TAG, "startDownloadApp " + item.packageName);

        // The network and config checks run on the executor. Every UI step below goes through
        // runOnUiThread, so it reaches the UI thread whatever thread the executor uses.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!NetworkChecker
                        .isNetworkAvailable(AppContext.context)) {
                    final String showText = activity.getResources().getString(
                            R.string.synccontact_network_tips);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(showText,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                    return;
                }

                // With the Google Play config set, nothing is queued here; the user is sent to a
                // market search for the package instead.
                boolean goGooglePlay = ConfigFacade
                        .isGooglePlay();
                if (goGooglePlay) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MarketLauncher.launchMarketSearch(activity, item.packageName);
                        }
                    });
                } else {
                    // isWifiLike is true for every network type other than Wi-Fi, and that is the
                    // case in which the user is asked how to download.
                    boolean isWifiLike = NetworkUtil.getNetworkType() != NetworkType.WIFI;

                    // A one-item list, final so the dialog listeners can capture it and hand it to
                    // downloadApp.
                    final List<DownloadItem> itemsList = new ArrayList<DownloadItem>();
                    itemsList.add(item);

                    // 联网方式影响到下载方式的展示
                    if (isWifiLike) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogManager.DialogBuilder selectBuilder = new DialogManager.DialogBuilder(
                                        activity,
                                        getClass());
                                selectBuilder
                                .setMessageRes(R.string.obterel_smart_download_message)
                                .setTitleRes(R.string.str_warmtip_title)
                                .setCancelable(false)
                                .setIconRes(android.R.drawable.ic_dialog_alert)
                                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // Choosing to wait for Wi-Fi sets position and
                                                // wifiOnly on the item, then passes false as
                                                // isBatchDownload.
                                                item.position = 3;
                                                item.wifiOnly = true;
                                                downloadApp(activity,
                                                        itemsList, false);
                                            }
                                        })
                                        .setNegativeButton(activity
                                                .getString(R.string.obterel_smart_download_immediately_no_size),
                                                new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // Choosing to download now clears wifiOnly and
                                                // passes true as isBatchDownload.
                                                item.wifiOnly = false;
                                                downloadApp(activity,
                                                        itemsList, true);
                                            }
                                        });
                                // The dialog is not cancelable, so it closes only through one of
                                // its two buttons, and each button dismisses it before queuing.
                                selectBuilder
                                .create(2)
                                        .show();
                            }
                        });
                    } else {
                        // On Wi-Fi the task is added straight from the executor thread with no
                        // dialog, and item.wifiOnly keeps whatever value the caller gave it.
                        downloadApp(activity, itemsList, true);
                    }
                }
            }
        });
    }

    /** 开始下载 */
    private static void downloadApp(final Activity activity, List<DownloadItem> items,
            boolean isBatchDownload) {
        // Runs on the executor thread (Wi-Fi path) or on the UI thread (dialog buttons), which is
        // why storage errors go through showStorageError rather than a direct toast.
        FileLog.logInfo(TAG, "downloadApp " + items + " " + isBatchDownload);

        // Both values of isBatchDownload make the same call. Storage failures are logged and shown
        // to the user as a toast.
        try {
            if (isBatchDownload) {
                DownloadCenter.getInstance().retryAddDownloadTasks(items);
            } else {
                DownloadCenter.getInstance().retryAddDownloadTasks(items);
            }
        } catch (StorageUnavailableException e) {
            FileLog.logError(TAG, e.toString());
            showStorageError(activity);
        } catch (InsufficientSpaceException e) {
            FileLog.logError(TAG, e.toString());
            showStorageError(activity);
        }

    }

    /** 存储不可用或空间不足时提示用户 */
    private static void showStorageError(final Activity activity) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so both callers of downloadApp are covered.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("存储不可用或空间不足，无法下载", Toast.LENGTH_SHORT);
            }
        });
    }

    /** 安装Apk */
    private static void installApk(Activity activity, String path, DownloadItem tmpItem) {
        // Usage is reported before the installer is started, so the report is recorded even if the
        // intent fails to launch.
        if (tmpItem != null) {
            ObteRelUsageReporter.addObteRelItemLegacy(
                    8,
                    1,
                    tmpItem.appName,
                    tmpItem.packageName,
                    tmpItem.pageTitle,
                    tmpItem.versionCode, tmpItem.sourceName, true, false,
                    tmpItem.fileSize, tmpItem.iconUrl, tmpItem.recommendId,
                    "", tmpItem.extraInfo, "");
        }

        try {
            Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("file://" + path);
            installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(installApkIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动应用
     */
    private static void launchApp(Activity activity, DownloadItem item) {
        try {
            PackageManager mPm = activity.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launchable activity.
            // Any exception thrown while starting the intent is caught and logged, not propagated.
            Intent intent = mPm.getLaunchIntentForPackage(item.packageName);
            activity.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }

    private static String buildApkFileName(String pkgName, String pageTitle) {
        // Joins package name, pageTitle and ".apk" before sanitizing; e.g. "com.example.game" and
        // "v2" give "com.example.gamev2.apk" as the input to sanitizeName.
        String result = pkgName + pageTitle + ".apk";
        return StringSanitizer.sanitizeName(result);
    }

}
