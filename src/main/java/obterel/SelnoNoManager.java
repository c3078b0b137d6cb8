/*
 * Drives downloading and installing of app items for one screen, and relays download-engine events
 * back to it as status changes. User actions enter through downloadItem, downloadItems or
 * downloadItemsWithSource. They then pass network and Wi-Fi checks, sometimes through a prompt
 * dialog that re-enters the flow, before being reported, converted to DownloadItem tasks and
 * queued on the shared DownloadCenter singleton; finished items go to installItem. Engine
 * callbacks arrive on downloadListener, are filtered by selectedIds when filtering is on, and
 * funnel through the notify helpers into the one DownloadStatusListener. The value stored under
 * the "H_S_N_S_W_W_D" preference key is shared state read by several paths: 1 comes from either
 * prompt's download choice, 2 from single-item wait choices and 3 from batch wait choices.
 */
package obterel;

import app.ui.util.SettingsLauncher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.WifiEnableDialog;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.install.InstallStrategyFactory;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.obterel.recommend.ObterelRecoverLogic;
import app.launcher.AppLauncher;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;

public class SelnoNoManager {

    /**
     * Receives coarse engine events with no package filtering: onTasksStarted is fired from the
     * engine's onRefresh, and onTasksFinished from onDownloadsChanged.
     */
    public interface DownloadStateCallback {
        void onTasksFinished();
        void onTasksStarted();
    }

    /**
     * Single sink for per-package updates. The notify helpers fill these slots by position:
     * progress goes to downloadCount, total to offset, the extra flag to rank, and the two
     * trailing strings to rankString and downloadExtra. Unused numeric slots get -1 and unused
     * strings get "".
     */
    public interface DownloadStatusListener {
        void onStatusChanged(String packageName, DownloadStatus status, int downloadCount, long offset,
                int rank, String rankString, String downloadExtra);
    }

    /**
     * Invoked after a user action has queued or changed an item, so the owner can redraw its list.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    private boolean autoDownload = true;
    /**
     * Set to true the first time handleItem runs and never reset in this class.
     */
    private boolean downloadStarted = false;
    private ObterelRecoverLogic taskCache;
    /**
     * Entry scene used when building report keys and when converting items for installation; it is
     * not reassigned here.
     */
    private ObterelEntryScene downloadTopic = ObterelEntryScene.GAME_TOPIC;
    private Activity activity;
    private InstallCenter installManager;
    private DownloadStatusListener statusListener;
    private RefreshCallback refreshCallback;
    private DownloadStateCallback stateCallback;
    /**
     * Set by setMode. 1 sends every downloadItem call straight to the Wi-Fi waiting queue, 2 skips
     * the Wi-Fi prompt, and any other value, including the default 0, uses the prompting path.
     */
    private int downloadMode;
    /**
     * Keys whose engine events are forwarded while filterEnabled is true. The set grows through
     * setFilterIds and downloadItem and is never cleared here.
     */
    private HashSet<String> selectedIds;
    private boolean filterEnabled;

    private static final String logTag = "a";

    /**
     * Adapter registered on DownloadCenter in the constructor. When filtering is on, each
     * per-package callback first drops events for keys outside selectedIds. It then maps the event
     * to a DownloadStatus: start and progress to RUNNING, install to FINISH, error to FAIL, pause
     * to PAUSE, cancel to WIFI_WAITING, record update to WAITING, and package check to NORMAL.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onRefresh() {
            if (stateCallback != null) {
                stateCallback.onTasksStarted();
            }
        }

        @Override
        public void onDownloadsChanged() {
            if (stateCallback != null) {
                stateCallback.onTasksFinished();
            }
        }

        @Override
        public void onDownloadStarted(String packageName) {
            FileLog.logInfo(logTag, "downloadBegin  " + packageName);
            if (filterEnabled && !selectedIds.contains(packageName)) {
                return;
            }
            notifyStatus(packageName, DownloadStatus.RUNNING);
        }

        @Override
        public void onProgress(String packageName, int progress, long total) {
            FileLog.logInfo(logTag, packageName + "  " + progress + "  " + total);
            if (filterEnabled && !selectedIds.contains(packageName)) {
                return;
            }
            notifyProgress(packageName, DownloadStatus.RUNNING, progress, total);
        }

        @Override
        public void onInstalled(String packageName, String filePath) {
            if (filterEnabled && !selectedIds.contains(packageName)) {
                return;
            }
            notifyStatus(packageName, DownloadStatus.FINISH);
        }

        @Override
        public void onError(String key, int errorCode, String errorReason) {
            if (filterEnabled && !selectedIds.contains(key)) {
                return;
            }
            notifyStatus(key, DownloadStatus.FAIL);
        }

        @Override
        public void onPausedChanged(String packageName, boolean isWifiOnly) {
            FileLog.logInfo(logTag, "downloadPause  " + packageName);
            if (filterEnabled && !selectedIds.contains(packageName)) {
                return;
            }
            notifyStatus(packageName, DownloadStatus.PAUSE);
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> items) {
            FileLog.logInfo(logTag, "downloadAdd  ");
        }

        // Each checked package that passes the filter is reset to NORMAL with zero progress;
        // filtered packages are skipped without ending the loop.
        @Override
        public void onPackagesChecked(List<String> pkgNames) {
            for (String pkgName : pkgNames) {
                if (filterEnabled && !selectedIds.contains(pkgName)) {
                    continue;
                }
                notifyProgress(pkgName, DownloadStatus.NORMAL, 0, 0);
            }
        }

        @Override
        public void onRemoved(String url) {
        }

        // A cancellation is surfaced as WIFI_WAITING with 3 in the rank slot, while the other
        // events send -1 there.
        @Override
        public void onCancelled(String packageName) {
            FileLog.logInfo(logTag, "downloadAddButPause  " + packageName + "  ");
            if (filterEnabled && !selectedIds.contains(packageName)) {
                return;
            }
            notifyStatusWithFlag(packageName, DownloadStatus.WIFI_WAITING, 3);
        }

        // The icon URL and status message travel in the listener's rankString and downloadExtra
        // slots, with status WAITING.
        @Override
        public void onRecordUpdated(String pkgName, String iconUrl, String statusMsg) {
            if (filterEnabled && !selectedIds.contains(pkgName)) {
                return;
            }
            notifyWaiting(pkgName, iconUrl, statusMsg);
        }
    };

    /**
     * Registers the adapter on the process-wide DownloadCenter at once, so events can arrive
     * before setMode or setFilterIds is called; until then they pass unfiltered. The registration
     * lasts until unregisterListener is called.
     */
    public SelnoNoManager(Activity activity, DownloadStatusListener listener) {
        this.activity = activity;
        DownloadCenter.getInstance().addListener(downloadListener);
        installManager = new InstallCenter();
        statusListener = listener;
        selectedIds = new HashSet<>();
    }

    public SelnoNoManager setMode(int mode) {
        downloadMode = mode;
        return this;
    }

    /**
     * Merges ids into the existing set rather than replacing it. A null argument changes nothing
     * and leaves filtering as it was, and once enabled, filtering stays on for this instance.
     */
    public void setFilterIds(HashSet<String> ids) {
        if (ids != null) {
            selectedIds.addAll(ids);
            filterEnabled = true;
        }
    }

    public void setStateCallback(DownloadStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Checks the network once for the whole list, then runs each item through downloadItem, so the
     * per-item mode and Wi-Fi rules apply to each one. An empty list does nothing.
     */
    public void downloadItems(List<SoftItem> itemList) {
        if (!isReady()) {
            showNetworkError();
            return;
        }
        for (SoftItem item : itemList) {
            downloadItem(item);
        }
    }

    /**
     * Stamps every item with scene, then splits the list by current state. Idle or resumable items
     * (WIFI_WAITING, PRE_DOWNLOADED, FAIL, NORMAL, PAUSE) are queued together through
     * startBatchDownload, and FINISH items are installed. Items in START, RUNNING or WAITING are
     * neither queued nor installed here.
     */
    public void downloadItemsWithSource(List<SoftItem> itemList, DownloadScene scene) {
        if (!isReady()) {
            showNetworkError();
            return;
        }
        List<SoftItem> waitingList = new ArrayList<>();
        List<SoftItem> downloadingList = new ArrayList<>();
        List<SoftItem> finishedList = new ArrayList<>();
        for (SoftItem item : itemList) {
            item.downloadSource = scene;
            if (item.downloadMode == DownloadStatus.WIFI_WAITING
                    || item.downloadMode == DownloadStatus.PRE_DOWNLOADED
                    || item.downloadMode == DownloadStatus.FAIL
                    || item.downloadMode == DownloadStatus.NORMAL
                    || item.downloadMode == DownloadStatus.PAUSE) {
                waitingList.add(item);
            }
            if (item.downloadMode == DownloadStatus.START
                    || item.downloadMode == DownloadStatus.RUNNING
                    || item.downloadMode == DownloadStatus.WAITING) {
                downloadingList.add(item);
            }
            if (item.downloadMode == DownloadStatus.FINISH) {
                finishedList.add(item);
            }
        }
        // The batch is queued unforced before installs begin. Off Wi-Fi it may therefore stop at
        // the size prompt, while the finished items are still installed.
        startBatchDownload(waitingList, false, scene);
        openFinishedItems(finishedList);
    }

    /**
     * Queues a list as one engine request. Off Wi-Fi and not forced, it shows the size prompt and
     * returns, unless the stored choice is 3. The prompt's buttons call back in either with
     * forceDownload true or after storing 3, so the second pass gets past this check. Example:
     * items of 10485760 and 5242880 bytes give a totalSize of 15728640, which the dialog divides
     * by 1024 to 15360 before formatting.
     */
    private void startBatchDownload(List<SoftItem> itemList, boolean forceDownload, DownloadScene scene) {
        if (itemList == null || itemList.size() == 0) {
            return;
        }

        List<DownloadItem> downloadItems = new ArrayList<>();
        // Becomes true only when the call is forced while off Wi-Fi; on Wi-Fi, or under stored
        // choice 3, it stays false.
        boolean wifiOnly = false;

        if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
            if (forceDownload) {
                wifiOnly = true;
            } else if (SharedPrefsSettings.getInstance().getInt("H_S_N_S_W_W_D", -1) != 3) {
                long totalSize = 0;
                for (SoftItem item : itemList) {
                    totalSize += item.sizeBytes;
                }
                showWifiDialog(null, true, totalSize, itemList, scene);
                return;
            }
        }

        for (SoftItem item : itemList) {
            // Report type 1 marks a fresh install and 3 an update. Each item is reported twice,
            // with first argument 2 and then 1.
            int reportType = !item.hasUpdate ? 1 : 3;
            ObteRelUsageReporter.addObteRelItem(
                    2,
                    reportType,
                    item.packageName,
                    item.name,
                    item.iconUrl,
                    item.installType,
                    item.description,
                    item.hasUpdate,
                    false,
                    item.sizeBytes,
                    item.versionName,
                    item.developer,
                    item.category,
                    item.language,
                    item.screenshotUrl,
                    item.permissions,
                    item.position
            );
            ObteRelUsageReporter.addObteRelItem(
                    1,
                    reportType,
                    item.packageName,
                    item.name,
                    item.iconUrl,
                    item.installType,
                    item.description,
                    item.hasUpdate,
                    false,
                    item.sizeBytes,
                    item.versionName,
                    item.developer,
                    item.category,
                    item.language,
                    item.screenshotUrl,
                    item.permissions,
                    item.position
            );
            reportItem(item);
            // Converted with scene GAME_TOPIC and the item's position, after which the task's
            // scene field is overwritten with the item's download source.
            DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, ObterelEntryScene.GAME_TOPIC, wifiOnly, item.position);
            downloadItem.scene = item.downloadSource;
            // The state moves to WAITING before the engine call, so the finally block reports
            // WAITING when queuing succeeds.
            item.downloadMode = DownloadStatus.WAITING;
            // Forced batches, and batches under stored choice 3, get position 3 on every task;
            // otherwise the converter's position is kept.
            if (forceDownload || SharedPrefsSettings.getInstance().getInt("H_S_N_S_W_W_D", -1) == 3) {
                downloadItem.position = 3;
            }
            downloadItems.add(downloadItem);
        }
        // Storage failures roll every item back to NORMAL, while other exceptions are only printed
        // and leave the items in WAITING. In each case the finally block notifies each item's
        // current state.
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
        } catch (StorageUnavailableException e) {
            showNoSdCardDialog();
            for (SoftItem item : itemList) {
                item.downloadMode = DownloadStatus.NORMAL;
            }
        } catch (InsufficientSpaceException e) {
            showStorageNotEnoughDialog("");
            for (SoftItem item : itemList) {
                item.downloadMode = DownloadStatus.NORMAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (SoftItem item : itemList) {
                notifyItemStatus(item);
            }
        }
    }

    /**
     * Sends a count report only for three item sources: OBTEREL_RECOMMEND and OBTEREL_RECOVER
     * under id 30882, and SYNCINIT_SECOND_RCMD_PAGE under id 30876. The key is built from the item
     * name, tag, grid style and update flag. Other sources are not reported here.
     */
    private void reportItem(SoftItem item) {
        switch (item.downloadSource) {
            case OBTEREL_RECOMMEND:
            case OBTEREL_RECOVER:
                SoftUseUploadController.reportCountWithParam(
                        30882,
                        ReportKeyBuilder.buildReportKey(
                                downloadTopic,
                                0,
                                item.name,
                                item.tagOne,
                                RcmReportItem.DisplayStyle.GRID,
                                item.hasUpdate
                        ),
                        false
                );
                break;
            case SYNCINIT_SECOND_RCMD_PAGE:
                SoftUseUploadController.reportCountWithParam(
                        30876,
                        ReportKeyBuilder.buildReportKey(
                                downloadTopic,
                                0,
                                item.name,
                                item.tagOne,
                                RcmReportItem.DisplayStyle.GRID,
                                item.hasUpdate
                        ),
                        false
                );
                break;
            default:
                break;
        }
    }

    /**
     * Hands each item to installItem in list order; a null or empty list does nothing.
     */
    private void openFinishedItems(List<SoftItem> finishedList) {
        if (finishedList == null || finishedList.size() == 0) {
            return;
        }

        for (SoftItem item : finishedList) {
            installItem(item);
        }
    }

    /**
     * The item's uniqueKey is added to selectedIds before the network check, so it is recorded
     * even when the call then stops for lack of a connection.
     */
    public void downloadItem(SoftItem item) {
        if (selectedIds != null) {
            selectedIds.add(item.uniqueKey);
        }
        if (!isReady()) {
            showNetworkError();
            return;
        }
        switch (downloadMode) {
            case 1:
                // Mode 1 passes the item to startDownload as WIFI_WAITING whatever its current
                // state, with no prompt and no handleStatus dispatch.
                startDownload(item, DownloadStatus.WIFI_WAITING);
                if (refreshCallback != null) {
                    refreshCallback.onRefresh();
                }
                break;
            case 2:
                handleItem(item);
                if (refreshCallback != null) {
                    refreshCallback.onRefresh();
                }
                break;
            default:
                // && binds before ||, so the prompt shows in two cases: a prompt is due and the
                // item is idle or resumable, or the item is already WIFI_WAITING while off Wi-Fi.
                // Example: on mobile data with no stored choice and the item in PAUSE, the dialog
                // shows; the same item on Wi-Fi goes to handleItem.
                if (shouldPromptWifi() && isResumable(item)
                        || item.downloadMode == DownloadStatus.WIFI_WAITING && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    // A single-item prompt passes no batch list and scene OTHER; only the item and
                    // its size are used.
                    showWifiDialog(item, false, 0L, null, DownloadScene.OTHER);
                } else {
                    handleItem(item);
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh();
                    }
                }
        }
    }

    /**
     * States from which a new download may start; used only to decide whether to prompt.
     */
    private boolean isResumable(SoftItem item) {
        return item.downloadMode == DownloadStatus.FAIL
                || item.downloadMode == DownloadStatus.PAUSE
                || item.downloadMode == DownloadStatus.NORMAL
                || item.downloadMode == DownloadStatus.PRE_DOWNLOADED;
    }

    /**
     * Only checks that some connection exists; Wi-Fi is checked separately.
     */
    private boolean isReady() {
        return NetworkChecker.isNetworkAvailable(AppContext.context);
    }

    private boolean isNotWifi() {
        return NetworkUtil.getNetworkType() != NetworkType.WIFI;
    }

    /**
     * Stored choices 1 and 2 suppress the prompt, while 3 (a batch choice) and an unset key (read
     * as 0 here) do not. The prompt is due only on a connected network that is not Wi-Fi. Example:
     * on mobile data with stored value 3, currentChoice is 0 and this returns true.
     */
    private boolean shouldPromptWifi() {
        int currentChoice = (SharedPrefsSettings.getInstance().getInt("H_S_N_S_W_W_D", 0) == 1
                || SharedPrefsSettings.getInstance().getInt("H_S_N_S_W_W_D", 0) == 2) ? 1 : 0;
        NetworkType netType = NetworkUtil.getNetworkType();
        return netType != NetworkType.WIFI && netType != NetworkType.UNAVAILABLE && currentChoice == 0;
    }

    private boolean isSdCardAvailable() {
        return FileUtils.isExternalStorageMounted();
    }

    /**
     * Posts to the main thread and skips the dialog if the activity is null or finishing. The
     * positive button opens settings through SettingsLauncher.
     */
    private void showNetworkError() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(activity);
                            }
                        });
                builder.create(1).show();
            }
        });
    }

    /**
     * Shown after StorageUnavailableException from the engine; its only button dismisses it.
     */
    private void showNoSdCardDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create(1).show();
            }
        });
    }

    /**
     * packageName is formatted into the message; the batch path passes an empty string.
     */
    private void showStorageNotEnoughDialog(final String packageName) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                String message = activity.getString(R.string.obterel_storage_not_enough, packageName);
                builder.setMessage(message).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create(1).show();
            }
        });
    }

    // Asks how to proceed off Wi-Fi; the choice is stored under "H_S_N_S_W_W_D".
    private void showWifiDialog(final SoftItem item, final boolean isBatch, final long totalSize, final List<SoftItem> batchItems, final DownloadScene scene) {
        // Returns without a prompt if the activity is null or finishing; nothing is queued then,
        // and the stored choice is unchanged. The size shown is bytes divided by 1024, taken from
        // totalSize for a batch and from the item otherwise.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WifiEnableDialog dialog = new WifiEnableDialog(activity);
                String sizeStr = FileSizeFormat.formatSizeMinimal((isBatch ? totalSize : item.sizeBytes) / 1024L);
                dialog.setApkSize(sizeStr)
                        .setOnWifiDialogClickListener(new WifiEnableDialog.WifiDialogClickListener() {
                            @Override
                            public void onWaitClick() {
                                if (!isBatch) {
                                    SharedPrefsSettings.getInstance().putInt("H_S_N_S_W_W_D", 2);
                                    startDownload(item, DownloadStatus.WIFI_WAITING);
                                } else {
                                    SharedPrefsSettings.getInstance().putInt("H_S_N_S_W_W_D", 3);
                                    startBatchDownload(batchItems, false, scene);
                                }
                                if (refreshCallback != null) {
                                    refreshCallback.onRefresh();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onRecommendClick() {
                                if (!isBatch) {
                                    SharedPrefsSettings.getInstance().putInt("H_S_N_S_W_W_D", 2);
                                    WiFiRecommendUtils.openWifiManagerPageDefault();
                                    startDownload(item, DownloadStatus.WIFI_WAITING);
                                } else {
                                    SharedPrefsSettings.getInstance().putInt("H_S_N_S_W_W_D", 3);
                                    WiFiRecommendUtils.openWifiManagerPageDefault();
                                    startBatchDownload(batchItems, false, scene);
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onDownloadClick() {
                                if (!isBatch) {
                                    SharedPrefsSettings.getInstance().putInt("H_S_N_S_W_W_D", 1);
                                    handleItem(item);
                                } else {
                                    SharedPrefsSettings.getInstance().putInt("H_S_N_S_W_W_D", 1);
                                    startBatchDownload(batchItems, true, scene);
                                }
                                if (refreshCallback != null) {
                                    refreshCallback.onRefresh();
                                }
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Queues one item after setting its state to mode; a null item is ignored. Missing storage
     * resets the item to NORMAL, low space marks it FAIL with the package name in the dialog, and
     * other exceptions are printed. The finally block always notifies the resulting state.
     */
    private void startDownload(SoftItem item, DownloadStatus mode) {
        if (item == null) {
            return;
        }

        item.downloadMode = mode;
        List<DownloadItem> downloadItems = new ArrayList<>();
        // wifiOnly is true only when off Wi-Fi, mode is not WIFI_WAITING and the stored choice is
        // not 2. Example: mobile data, mode WAITING and stored 1 give true; the same call with
        // stored 2 gives false.
        boolean wifiOnly = !(NetworkUtil.getNetworkType() == NetworkType.WIFI || item.downloadMode == DownloadStatus.WIFI_WAITING
                || SharedPrefsSettings.getInstance().getInt("H_S_N_S_W_W_D", -1) == 2);

        // Report type 3 marks an update and 1 a fresh install, reported once with first argument
        // 1.
        if (item.hasUpdate) {
            ObteRelUsageReporter.addObteRelItem(1, 3, item.packageName, item.name,
                    item.iconUrl, item.installType, item.description, item.hasUpdate, false, item.sizeBytes,
                    item.versionName, item.developer, item.category, item.language, item.screenshotUrl, item.permissions,
                    item.position);
        } else {
            ObteRelUsageReporter.addObteRelItem(1, 1, item.packageName, item.name,
                    item.iconUrl, item.installType, item.description, item.hasUpdate, false, item.sizeBytes,
                    item.versionName, item.developer, item.category, item.language, item.screenshotUrl, item.permissions,
                    item.position);
        }
        reportItem(item);

        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, ObterelEntryScene.GAME_TOPIC, wifiOnly, item.position);
        downloadItem.scene = item.downloadSource;
        // WIFI_WAITING tasks, and every task while the stored choice is 2, get position 3.
        if (mode == DownloadStatus.WIFI_WAITING || SharedPrefsSettings.getInstance().getInt("H_S_N_S_W_W_D", -1) == 2) {
            downloadItem.position = 3;
        }
        downloadItems.add(downloadItem);
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
        } catch (StorageUnavailableException e) {
            showNoSdCardDialog();
            item.downloadMode = DownloadStatus.NORMAL;
        } catch (InsufficientSpaceException e) {
            showStorageNotEnoughDialog(item.packageName);
            item.downloadMode = DownloadStatus.FAIL;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            notifyItemStatus(item);
        }
    }

    /**
     * Marks that a download was handled, then dispatches on the item's current state.
     */
    private void handleItem(final SoftItem item) {
        if (!downloadStarted) {
            downloadStarted = true;
        }
        handleStatus(item);
    }

    /**
     * Acts as a toggle driven by the item's state. Idle states start a download, active states
     * pause it, FINISH installs, and INSTALL_SUCCESS offers to open the app. CHECK only re-sends
     * the current state, and any other state does nothing.
     */
    private void handleStatus(final SoftItem item) {
        switch (item.downloadMode) {
            case CHECK:
                notifyItemStatus(item);
                break;
            case PRE_DOWNLOADED:
            case FAIL:
            case WIFI_WAITING:
            case NORMAL:
            case PAUSE:
                // Items without a version name are ignored silently, with no notification.
                if (TextUtils.isEmpty(item.versionName)) {
                    return;
                }
                isNotWifi();
                // In market mode the item is sent to a market search by its name and no download
                // starts.
                if (ConfigFacade.isGooglePlay()) {
                    MarketLauncher.launchMarketSearch(activity, item.name);
                    return;
                }
                // Starts with state WAITING, so startDownload sets wifiOnly from the network and
                // the stored choice.
                startDownload(item, DownloadStatus.WAITING);
                break;
            case START:
            case RUNNING:
            case WAITING:
                // Pauses by uniqueKey with rank reset to 0; the state itself changes only when the
                // engine reports the pause.
                List<String> keys = new ArrayList<>();
                keys.add(item.uniqueKey);
                item.rank = 0;
                DownloadCenter.getInstance().pauseTasks(null, keys);
                break;
            case FINISH:
                installItem(item);
                break;
            case INSTALL_SUCCESS:
                // The dialog is built on the main thread and names the package; OK tries to launch
                // it.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, SelnoNoManager.class);
                        builder.setTitleRes(R.string.soft_download_reminder_title)
                                .setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.packageName))
                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If launching fails and the package lookup also fails,
                                        // the item is treated as not installed and reset to NORMAL
                                        // with a zero count, so it can be downloaded again. If the
                                        // package is still found, the state is left as is.
                                        try {
                                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(item.packageName);
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            PackageInfo info = null;
                                            try {
                                                info = activity.getPackageManager().getPackageInfo(item.packageName, 0);
                                            } catch (PackageManager.NameNotFoundException ex) {
                                                ex.printStackTrace();
                                            }
                                            if (info == null) {
                                                item.downloadMode = DownloadStatus.NORMAL;
                                                item.downloadCount = 0;
                                                notifyItemStatus(item);
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setCancelable(true);
                        builder.create(2).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * HOME_UNINSTALL items are launched using item.channel as it stands, with no engine lookup.
     * For other items, item.channel is overwritten with the engine's save path for uniqueKey
     * before use.
     */
    public void installItem(SoftItem item) {
        if (item.downloadSource == DownloadScene.HOME_UNINSTALL) {
            AppLauncher.launchApp(item.channel);
            return;
        }
        boolean isUpdate = item.hasUpdate;

        item.channel = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey).savePath;

        File file = new File(item.channel);
        // A missing file shows a toast on the UI thread and resets the item to NORMAL with a zero
        // count, so the next tap downloads it again.
        if (!file.exists()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getString(R.string.obterel_install_package_has_delete),
                            Toast.LENGTH_SHORT).show();
                }
            });
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            notifyItemStatus(item);
        } else {
            // Install start is reported with scene NEW_GAME and 1 for an update or 0 otherwise,
            // before the install activity and the install strategy are started.
            SoftInstallReportHelper.reportInstallBegin(
                    item.name,
                    item.iconUrl,
                    item.installType,
                    item.channel,
                    DownloadScene.NEW_GAME,
                    isUpdate ? 1 : 0,
                    0,
                    0,
                    RcmReportItem.DisplayStyle.GRID,
                    downloadTopic,
                    "",
                    item.developer,
                    item.category,
                    item.language,
                    item.screenshotUrl
            );
            SoftInstallReportHelper.startInstallActivity(item.name, item.channel);
            List<DownloadItem> installItems = new ArrayList<>();
            // The item is converted with wifiOnly true and position 0 for the install strategy.
            installItems.add(DownloadItemConverter.toDownloadItem(item, downloadTopic, true, 0));
            InstallStrategyFactory.getInstallStrategy().install(installItems);
        }
    }

    /**
     * Sends the item's own state with no progress data.
     */
    private void notifyItemStatus(SoftItem item) {
        notifyStatus(item.packageName, item.downloadMode);
    }

    private void notifyStatus(String pkgName, DownloadStatus status) {
        notifyStatusFull(pkgName, status, -1, -1, -1, "", "");
    }

    private void notifyStatusWithFlag(String pkgName, DownloadStatus status, int extra) {
        notifyStatusFull(pkgName, status, -1, -1, extra, "", "");
    }

    private void notifyWaiting(String pkgName, String key, String packageName) {
        notifyStatusFull(pkgName, DownloadStatus.WAITING, -1, -1, -1, key, packageName);
    }

    private void notifyProgress(String pkgName, DownloadStatus status, int progress, long total) {
        notifyStatusFull(pkgName, status, progress, total, -1, "", "");
    }

    /**
     * Every notify helper ends here; with no listener set, updates are dropped.
     */
    private void notifyStatusFull(String pkgName, DownloadStatus status, int progress, long total, int extra, String statusMsg, String rankType) {
        if (statusListener != null) {
            statusListener.onStatusChanged(pkgName, status, progress, total, extra, statusMsg, rankType);
        }
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Removes the adapter from DownloadCenter, after which engine events no longer reach this
     * instance's listeners.
     */
    public void unregisterListener() {
        DownloadCenter.getInstance().removeListener(downloadListener);
    }
}
