/*
 * Drives a recommendation card that downloads, installs or opens a companion app, and reports its
 * state to the owning activity through Handler messages. showData loads stored local and server
 * data into SyncDataManager and signals whether the user is logged in; refreshServerData fetches
 * the server list in the background and stores it for a later showData. onActionClick chooses
 * between pausing, installing a verified finished APK, starting a download or launching the
 * installed app. A DownloadCenter listener registered in the constructor turns events for this
 * card's task key into what=4 messages and shares the downloading flag with onActionClick until
 * unregisterListener removes it.
 */
package app.gallery.rcmd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.AccountInfo2;
import app.AppContext;
import app.config.mainrecommend.MainRecommendConfig;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import operation.OperationReporter;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.pridano.SoftwareUtils;
import app.syncdata.GameInfoItem;
import app.syncdata.LocalDataItem;
import app.util3.StringSanitizer;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import quatevo.GameListFetcher;

public class RcmdDownloadPresenter {
    public static final String TAG = "";
    /**
     * Set at the start of startDownloadApp and cleared by the pause, error, installed and
     * package-check callbacks; while true, a click pauses the task instead of starting one.
     */
    private boolean downloading = false;
    private MainRecommendConfig appInfo;
    private Activity activity;
    private Handler handler;
    /**
     * Filled by showData from the live image count and passed to SyncDataManager together with the
     * stored local items.
     */
    private int localCount;
    /**
     * Entry-scene code reused as the report sort type and, through ObterelEntryScene.fromInt, as
     * the download's recoverMode.
     */
    private int sortType = ObterelEntryScene.MORE.toInt();
    private String extraParam = "";
    /**
     * Holds the task's md5 when it is copied in onActionClick; it is later sent as
     * DownloadItem.reportInfo and in usage reports.
     */
    private String extraInfo;
    /**
     * Cached by getTaskKey so the same key is used for the file name, DownloadItem.apkMd5 and
     * matching listener events.
     */
    private String taskKey;

    public RcmdDownloadPresenter(@NonNull Activity activity, @NonNull GalleryRcmdActivity.ActivityHandler handler,
                                 @NonNull MainRecommendConfig info) {
        this.handler = handler;
        this.appInfo = info;
        this.activity = activity;
        // The listener stays registered with the DownloadCenter singleton until unregisterListener
        // runs, so events keep reaching this presenter and its handler until then.
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    public void refreshServerData() { //服务端数据
        FileLog.logInfo(TAG, "refreshServerData");
        // The fetch is started from a background executor, so the caller's thread is never
        // blocked; showData reads the stored result later rather than this callback updating the
        // UI.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new GameListFetcher().fetch(new GameListFetcher.GameListCallback() {
                    @Override
                    public void onResult(List<GameInfoItem> serverList) {
                        FileLog.logInfo(TAG, "onResult " + serverList);
                        // Zero-count entries are removed in place before saving, so the stored
                        // list holds only entries with a count; a null list is neither filtered
                        // nor saved.
                        filterServerList(serverList);
                        if (serverList != null) {
                            ServerDataStore serverDataStore = new ServerDataStore();
                            serverDataStore.saveServerData(serverList);
                        }
                    }
                });

            }
        });

    }

    /**
     * Reads synchronously from ServerDataStore and the image scanner, then sends what=0 with arg1
     * 3 when logged in or arg1 2 when not; the server part is only loaded for a logged-in account.
     */
    public void showData() {
        FileLog.logInfo(TAG, "showData");
        ServerDataStore serverDataStore = new ServerDataStore();
        // Local items come from the stored copy, while the count below is read live from the
        // scanner, so the two can differ.
        List<LocalDataItem> localDataItems = serverDataStore.loadLocalData();
        localCount = LocalMediaIndex.getLocalCount();
        FileLog.logInfo(TAG, "mLocalCount=" + localCount);
        SyncDataManager.getInstance().setLocalData(localDataItems, localCount);

        if (AccountInfo2.getInstance().isLogined()) {
            List<GameInfoItem> serverDataItems = serverDataStore.loadServerData();
            if (serverDataItems != null) {
                int totalCount = 0;
                for (GameInfoItem item : serverDataItems) {
                    if (item != null) {
                        // Null entries and entries with status 3 add nothing to the total, though
                        // status-3 entries can still be among the items shown.
                        if (item.status != 3) {
                            totalCount += item.count;
                        }
                    }
                }
                // At most four entries are shown while the total covers the whole list: ten items
                // give subList(0, 4), two items give subList(0, 2), an empty list gives an empty
                // sublist with total 0.
                int expectedSize = 4;
                if (expectedSize > serverDataItems.size())
                    expectedSize = serverDataItems.size();
                SyncDataManager.getInstance().setServerData(serverDataItems.subList(0, expectedSize), totalCount);
            }
            // arg1 3 is sent even when no server data was stored, so the logged-in state does not
            // depend on the fetch having completed.
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = 3;
            handler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Removes the listener added in the constructor; without this call the DownloadCenter keeps
     * invoking it after the screen is gone.
     */
    public void unregisterListener() {
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    public void onActionClick() {
        // A running download is paused only for this card's task key; downloading is cleared
        // later, when onPausedChanged reports it.
        if (downloading) {
            List<String> taskKeys = new ArrayList<>();
            taskKeys.add(getTaskKey());
            DownloadCenter.getInstance().pauseTasks(null, taskKeys);
        } else if (!SoftwareUtils.isPackageInstalled(activity, appInfo.packageName)) {
            FileLog.logInfo(TAG, "" + appInfo.packageName);
            // The task's recorded status decides the branch: a finished file is installed, any
            // other status starts or restarts the download.
            DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(getTaskKey());
            if (info.status == DownloadStatus.FINISH) {
                FileLog.logInfo(TAG, "" + appInfo.packageName);
                // The APK file is named after the task key inside the DownloadCenter directory,
                // matching the key given to DownloadItem.apkMd5.
                String downloadPath = DownloadCenter.getInstance().getDownloadDir() + File.separator + getTaskKey();
                // Installation goes ahead only when the file's signature matches the configured
                // certMd5; otherwise only a toast is shown and the file is left as is.
                if (InstallCenter.verifySignature(downloadPath, appInfo.certMd5)) {
                    installApk(downloadPath);
                    SoftUseUploadController.reportCountWithParam(31127, buildStatsParams(), false);
                    SoftInstallReportHelper.reportInstallBegin(appInfo.packageName,
                            "0", 0, downloadPath,
                             DownloadScene.APP_INSTALL,
                            3, 0, 0,
                            RcmReportItem.DisplayStyle.CARD,
                            ObterelEntryScene.fromInt(sortType),
                            "", extraParam, "", "",
                            "");

                    SoftInstallReportHelper.startInstallActivity(appInfo.packageName, downloadPath);
                } else {
                    // Posting to the main looper makes the toast show on the UI thread whichever
                    // thread runs this.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            Toast.makeText(AppContext.context, AppContext.context.getString(R.string.check_cert_md5_false), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            } else {
                FileLog.logInfo(TAG, "" + appInfo.packageName);
                // A paused task gets an extra resume report before the download is restarted.
                if (info.status == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }
                // Only the downloading flag is set synchronously; the network checks and queueing
                // run on a background thread, so the status read below may still be the old one.
                startDownloadApp();
                SoftUseUploadController.reportCountWithParam(31123, buildStatsParams(), false);
                BelnoNorOperationObject operation = new BelnoNorOperationObject();
                operation.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                operation.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, operation);
                SoftUseUploadController.reportCount(30910, false);
                DownloadInfo taskStatus = DownloadCenter.getInstance().getTaskStatus(getTaskKey());
                // When no businessStream is configured, the task's url and md5 are copied in and
                // reused by later reports; the background task started above reads these same
                // fields when it builds its DownloadItem.
                if (TextUtils.isEmpty(appInfo.businessStream)) {
                    if (!TextUtils.isEmpty(taskStatus.url)) {
                        appInfo.businessStream = taskStatus.url;
                        extraInfo = taskStatus.md5;
                    }
                }
                ObteRelUsageReporter.addObteRelItemLegacy(1, sortType, appInfo.nativeTitle, appInfo.packageName, "0",
                        0, "", true, false, 0L,
                        appInfo.nativeIcon, extraParam, "", appInfo.businessStream, extraInfo);
            }
        } else {
            FileLog.logInfo(TAG, "" + appInfo.packageName);
            // The package is already installed, so the click only launches it.
            openGalleryApp();
            SoftUseUploadController.reportCountWithParam(31128, buildStatsParams(), false);
        }
    }

    private void installApk(String downloadPath) {
        // Any failure to build or start the install intent is printed and swallowed, so the click
        // never throws.
        try {
            Intent localIntent = InstallCenter.buildInstallIntent(downloadPath);
            activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openGalleryApp() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // the exception that then follows is caught and printed below.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.gallerymanager");
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String buildStatsParams() {
        String statsParam = String.format(Locale.getDefault(), "", sortType,
                0, appInfo.packageName,
                "", 0, DeviceInfoFacade.getBuildNo(), AccountInfo2.getInstance().getAccountType(),
                AccountInfo2.getInstance().getAccount(), 1);
        return statsParam;
    }

    private String getTaskKey() {
        // Built on first use, or again if blank: package name plus version name, with null treated
        // as empty, plus ".apk", then sanitized. For example package a.b with version 1.2 gives
        // a.b1.2.apk before sanitizing.
        if (StringUtil.isBlank(taskKey)) {
            taskKey = appInfo.packageName +
                    StringUtil.nullToEmpty(appInfo.nativeVersionName) + ".apk";
            taskKey = StringSanitizer.sanitizeName(taskKey);
        }
        return taskKey;
    }

    private void startDownloadApp() {
        FileLog.logDebug(TAG, "startDownloadApp " + appInfo.packageName);
        // Set before any check, so even the no-network and market branches below leave downloading
        // true.
        downloading = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without a network nothing is queued; only a report and a toast, both on the UI
                // thread.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    final String tipText = activity.getResources()
                            .getString(R.string.synccontact_network_tips);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(31184, false);
                            ToastUtil.showToast(tipText,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // On Google Play builds the user is sent to a market search for the package
                    // instead of downloading the APK directly.
                    if (ConfigFacade.isGooglePlay()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SoftUseUploadController.reportCount(31185, false);
                                MarketLauncher.launchMarketSearch(activity, appInfo.packageName);
                            }
                        });
                    } else {
                        // Any network type other than WiFi, mobile data included, leads to the
                        // confirmation dialog below.
                        boolean showWifiTips = NetworkUtil.getNetworkType() != NetworkType.WIFI;
                        final List<DownloadItem> downloadList = new ArrayList<>();
                        final DownloadItem down = new DownloadItem();
                        // apkMd5 carries the task key, which is what onItemsLoaded compares
                        // against.
                        down.apkMd5 = getTaskKey();
                        down.appName = appInfo.nativeAppName;
                        if (TextUtils.isEmpty(down.appName)) {
                            down.appName = appInfo.nativeTitle;
                        }
                        down.packageName = appInfo.packageName;
                        down.iconUrl = appInfo.nativeDownloadUrl;
                        down.downloadUrl = appInfo.nativeAppLogo;
                        if (TextUtils.isEmpty(down.downloadUrl)) {
                            down.downloadUrl = appInfo.nativeIcon;
                        }
                        down.position = 0;
                        // On WiFi the item starts WiFi-only; off WiFi the dialog buttons below
                        // overwrite this field before queueing.
                        down.wifiOnly = !showWifiTips;
                        down.paused = true;
                        down.autoInstall = true;
                        down.deleteApk = false;
                        down.sequence = 0;
                        down.viewStyle = RcmReportItem.DisplayStyle.CARD;
                        down.traceId = "";
                        down.scene = DownloadScene.APP_INSTALL;
                        down.recoverMode = ObterelEntryScene.fromInt(sortType);
                        down.recommendId = extraParam;
                        down.salesId = "";
                        down.extraInfo = appInfo.businessStream;
                        down.reportInfo = extraInfo;
                        downloadList.add(down);
                        // Off WiFi, a non-cancelable dialog lets the user wait for WiFi or
                        // download at once; nothing is queued until a button is pressed.
                        if (showWifiTips) {
                            SoftUseUploadController.reportCount(31792, false);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                                            activity, activity.getClass());
                                    builder.setSecondaryMessageRes(R.string.obterel_smart_download_message)
                                            .setMessageRes(R.string.str_warmtip_title)
                                            .setCancelable(false)
                                            .setIconRes(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {

                                                            SoftUseUploadController.reportCount(31794, false);

                                                            dialog.dismiss();
                                                            // Waiting for WiFi marks the item with position 3
                                                            // and wifiOnly, then queues it through the
                                                            // non-priority path, which also sends the wait text
                                                            // to the handler.
                                                            down.position = 3;
                                                            down.wifiOnly = true;
                                                            startDownload(downloadList, false);
                                                        }
                                                    })
                                            .setNegativeButton(activity.getString(R.string.obterel_smart_download_immediately_no_size),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            SoftUseUploadController.reportCount(31793, false);
                                                            dialog.dismiss();
                                                            down.wifiOnly = false;
                                                            // Downloading now clears wifiOnly and queues the
                                                            // item as high priority from the UI thread.
                                                            startDownload(downloadList, true);
                                                        }
                                                    });
                                    builder.create(2)
                                            .show();
                                }
                            });
                        } else {
                            // On WiFi the item is queued as high priority straight from the
                            // background thread.
                            startDownload(downloadList, true);
                        }
                    }
                }
            }
        });

    }

    /**
     * first selects addHighPriorityTasks over retryAddDownloadTasks; storage failures are turned
     * into a dialog or toast plus a report, and downloading is not reset in these cases.
     */
    private void startDownload(List<DownloadItem> downloadList, boolean first) {
        FileLog.logInfo(TAG, "downloadApp " + downloadList + " " + first);
        try {
            if (first) {
                DownloadCenter.getInstance().addHighPriorityTasks(downloadList);
            } else {
                DownloadCenter.getInstance().retryAddDownloadTasks(downloadList);
                // Only the wait-for-WiFi path sends what=1, carrying the wait message string as
                // obj.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = activity.getString(R.string.obterel_smart_download_wait_wifi);
                handler.sendMessage(message);
            }
        } catch (StorageUnavailableException ex) {
            showNoSdcardDialog();
            SoftUseUploadController.reportCount(31186, false);
            ex.printStackTrace();
        } catch (InsufficientSpaceException ex) {
            if (activity != null && appInfo != null) {
                // Concatenating with "" turns a null title into the text "null" instead of
                // throwing.
                ToastHelper.showToast(activity.getString(R.string.obterel_storage_not_enough, "" + appInfo.nativeTitle));
            }
            SoftUseUploadController.reportCount(31187, false);
            ex.printStackTrace();
        }
    }

    private void showNoSdcardDialog() {
        // Posted to the main thread because startDownload can run on the background executor.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                        activity, getClass());
                builder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.create(1)
                        .show();
            }
        });
    }

    /**
     * Edits the list in place: non-null items whose count is 0 are collected, then removed with
     * removeAll; null items stay. For example counts [0, 5, null, 0] leave [5, null].
     */
    private void filterServerList(List<GameInfoItem> serverList) {
        if (serverList == null) {
            return;
        }

        List<GameInfoItem> needRemove = new ArrayList<>();
        for (GameInfoItem item : serverList) {
            if (item != null && item.count == 0) {
                needRemove.add(item);
            }
        }

        FileLog.logInfo(TAG, "serverList.size=" + serverList.size() + " needRemove.size=" + needRemove.size());
        serverList.removeAll(needRemove);
    }

    /**
     * Every callback that takes an identifier, except onRemoved, ignores events for other tasks;
     * state goes to the handler as what=4 with arg1 5 started, 1 progress, 3 installed, 4 error, 2
     * paused and 6 removed.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onDownloadStarted(String identifier) {
            FileLog.logInfo(TAG, "downloadBegin " + identifier);
            if (!getTaskKey().equals(identifier)) {
                return;
            }
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = 5;
            handler.sendMessage(message);
        }

        @Override
        public void onProgress(String identifier, int progress, long downloadId) {
            FileLog.logInfo(TAG, "downloadProgress " + identifier + " " + progress);
            if (!getTaskKey().equals(identifier)) {
                return;
            }
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = 1;
            // The progress value is passed through unchanged in arg2 for the handler to display.
            message.arg2 = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onInstalled(String identifier, String packageName) {
            FileLog.logInfo(TAG, "downloadSuccess " + identifier);
            if (!getTaskKey().equals(identifier)) {
                return;
            }
            // A completed install ends the download state, so the next click re-checks whether the
            // package is installed.
            downloading = false;
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = 3;
            handler.sendMessage(message);
            SoftUseUploadController.reportCount(33221, false);
        }

        @Override
        public void onError(String identifier, int errorCode, String errorMessage) {
            FileLog.logInfo(TAG, "downloadFail " + identifier);
            if (!getTaskKey().equals(identifier)) {
                return;
            }
            // After an error the next click goes through the start branch again, which restarts
            // the download.
            downloading = false;

            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = 4;
            handler.sendMessage(message);
        }

        @Override
        public void onPausedChanged(String identifier, boolean isPause) {
            FileLog.logInfo(TAG, "downloadPause " + identifier);
            if (!getTaskKey().equals(identifier)) {
                return;
            }

            // Clearing the flag here is what makes the next click resume rather than pause again.
            downloading = false;
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = 2;
            handler.sendMessage(message);
            SoftUseUploadController.reportCount(33238, false);
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> itemList) {
            FileLog.logInfo(TAG, "downloadAd " + itemList);
            if (itemList != null) {
                for (DownloadItem item : itemList) {
                    // Sends a progress message with arg2 left at 0 as soon as this card's task
                    // appears in a loaded list; the loop stops at the first match.
                    if (getTaskKey().equals(item.apkMd5)) {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.arg1 = 1;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }

        }

        @Override
        public void onRecordUpdated(String identifier, String first, String second) {

        }

        @Override
        public void onRemoved(String identifier) {
            FileLog.logInfo(TAG, "downloadInstallSuccess " + identifier);
            // Sent for any identifier, since no task-key check is made here.
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = 6;
            handler.sendMessage(message);
        }

        @Override
        public void onPackagesChecked(List<String> identifiers) {
            FileLog.logInfo(TAG, "downloadDelete " + identifiers);
            // Only clears the downloading flag when this task's key is in the list; no message is
            // sent to the handler.
            for (String identifier : identifiers) {
                if (getTaskKey().equals(identifier)) {
                    downloading = false;
                    break;
                }
            }
        }

        @Override
        public void onDownloadsChanged() {
            FileLog.logInfo(TAG, "downloadAllPause ");
        }

        @Override
        public void onRefresh() {
            FileLog.logInfo(TAG, "downloadStart ");
        }

        @Override
        public void onCancelled(String identifier) {
            FileLog.logInfo(TAG, "downloadAddButPause ");
        }

    };
}
