package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.http.NetworkType;
import com.tencent.belnonor.common.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import ads.NetworkChecker;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.install.InstallStrategyFactory;
import operation.OperationReporter;
import prefs.SharedPrefsSettings;
import app.obterel.recommend.ObterelRecoverLogic;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.valrorex.DataSetChangeListener;
import app.valrorex.HistoryRecommendAdapter;
import app.valrorex.SoftItemAdapter;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;

/**
 * 软件搬家历史、推荐页
 *
 */
public class ObterelRecoverFragmentActivity extends PimBaseActivity {

    private static final String TAG = "ObterelRecoverFragmentActivity";

    /**
     * UNKNOW is returned when the outcome is decided later by a button in the mobile-data dialog.
     */
    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW
    }

    /**
     * MOST_USE is the only list type for which a successful dialog start plays the rotation on the
     * most-used view.
     */
    public enum ListType {
        MOST_USE, GAME_CONFIG
    }

    private List<BaseItemInfo> allItems2 = new ArrayList<>();
    private List<BaseItemInfo> topicCardInfos2 = new ArrayList<>();
    private List<BaseItemInfo> bannerInfos = new ArrayList<>();
    private List<BaseItemInfo> newsList = new ArrayList<>();
    private List<BaseItemInfo> gameCardItems = new ArrayList<>();
    private List<BaseItemInfo> gameItems = new ArrayList<>();
    private List<BaseItemInfo> bannerItems = new ArrayList<>();
    private List<BaseItemInfo> classifySoftItems = new ArrayList<>();


    private View headerView;
    private RecyclerView recyclerView;
    private SoftItemAdapter adapter;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private RecoverHandler handler2;
    private Handler handler;

    private ObterelViewMostUsedView mostUsedView;
    private com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry recommendTopic;
    private RecoverSoftItem selectedItem;
    /** 下载状态图标 */
    private DownloadStateImageView downloadStateView;

    private int bannerBottom;
    private ImageView backIcon;
    private View contentView;
    private TextView searchHintView;

    private ObterelRecoverLogic recoverManager = null;
    private ObterelEntryScene entrySource = ObterelEntryScene.MAINUI;
    private int pendingPosition = -1;
    private int currentItemIndex = -1;
    protected long lastRefreshTime = 0L;
    protected boolean hasMore2 = false;
    private boolean autoDownloadTriggered = false;
    private boolean autoDownloadEnabled = true;

    /** 单独处理某一条目下载点击状态 */
    private void startSoftItemDownload(SoftItem softItem, int position, DataSetChangeListener adapter, RecyclerView view) {
        // Installs an already downloaded package for one item; handleItemClick sends FINISH items
        // here.
        SoftUseUploadController.reportCount(30781, false);
        String reportKey = com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder.buildReportKey(
                entrySource, position, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate);
        SoftUseUploadController.reportCountWithParam(30885, reportKey, false);
        final int isUpdate = softItem.hasUpdate ? 1 : 0;
        // softItem.channel is used as the local package path. If the file is gone, the item
        // returns to NORMAL with progress 0, so the next click downloads it again instead of
        // installing.
        File installPack = new File(softItem.channel);
        if (!installPack.exists()) {
            Toast.makeText(this, getString(com.tencent.belnonor.R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                    .show();
            softItem.downloadMode = DownloadStatus.NORMAL;
            softItem.downloadCount = 0;
            refreshAdapterItem(adapter, view, position, softItem, true);
            return;
        }

        // The install-begin report is sent before the installer starts, so it is recorded even if
        // installation is abandoned.
        SoftInstallReportHelper.reportInstallBegin(softItem.name, softItem.iconUrl, softItem.installType, softItem.channel,
                DownloadScene.OBTEREL_SOFT_LIST, isUpdate, 0,
                position, RcmReportItem.DisplayStyle.GRID, entrySource, "",
                softItem.developer, softItem.category, softItem.language, softItem.screenshotUrl);

        SoftInstallReportHelper.startInstallActivity(softItem.name, softItem.channel);//开始安装
        // The single item goes through the same install strategy as batches, wrapped in a
        // one-element list.
        List<DownloadItem> tmpDownloads = new ArrayList<>(1);
        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem, entrySource,
                false, 0);
        tmpDownloads.add(downloadItem);
        InstallStrategyFactory.getInstallStrategy().install(tmpDownloads);
    }

    /** 刷新本地数据列表 */
    private void refreshAdapterItem(final DataSetChangeListener adapter, RecyclerView view, final int position, SoftItem softItem, boolean refreshTag) {
        // A null adapter means nothing is refreshed. The notify always runs on the UI thread,
        // whatever thread calls this. HistoryRecommendAdapter gets a single-row change at
        // position; any other listener gets a full refresh. refreshTag and softItem don't change
        // the result.
        if(adapter!=null){
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(adapter instanceof HistoryRecommendAdapter){
                        ((HistoryRecommendAdapter)adapter).notifyItemChanged(position);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 多个下载
     */
    private ResultState startBatchDownload(List<Integer> pendingPositions, List<SoftItem> pendingItems, List<RecoverSoftItem> softItems, final DataSetChangeListener adapter, ListType listType) {
        // Queues every item in softItems that is not already downloading or done. Items in FINISH
        // or INSTALL_FAIL are not queued; their indices and items are appended to pendingPositions
        // and pendingItems for the caller. Returns UNKNOW when the mobile-data dialog is shown,
        // FAIL with no network or when queuing fails, and SUCCESS otherwise. That includes the
        // cases where nothing was queued or the market was opened instead.
        List<SoftItem> pendingDownload = new ArrayList<>();
        long totalSize = 0;
        // index counts every item in softItems, not only queued ones, so the positions recorded in
        // pendingPositions match the list.
        int index = 0;
        for (SoftItem softItem : softItems) {
            if (softItem.downloadMode == DownloadStatus.PAUSE
                    || softItem.downloadMode == DownloadStatus.NORMAL
                    || softItem.downloadMode == DownloadStatus.FAIL
                    || softItem.downloadMode == DownloadStatus.PRE_DOWNLOADED
                    || softItem.downloadMode == DownloadStatus.WIFI_WAITING) {

                if (softItem.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }
                //进入下载队列上报
                BelnoNorOperationObject softObj = new BelnoNorOperationObject();
                softObj.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                softObj.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, softObj);

                ObteRelUsageReporter.addObteRelItemLegacy(1, 1, softItem.packageName, softItem.name,
                        softItem.iconUrl, softItem.installType, softItem.description, softItem.hasUpdate, false,
                        softItem.sizeBytes, softItem.versionName, softItem.developer, softItem.category,
                        softItem.language, softItem.screenshotUrl);

                String reportKey = com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder.buildReportKey(
                        entrySource, index, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate);
                SoftUseUploadController.reportCountWithParam(30882, reportKey, false);
                SoftUseUploadController.reportCount(30720, false);
                SoftUseUploadController.reportCount(30910, false);
                if (softItem.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                    SoftUseUploadController.reportCount(30873, false);
                }
                // Items without a versionName are only reported and never queued, so they add
                // nothing to totalSize.
                if (android.text.TextUtils.isEmpty(softItem.versionName)) {
                    String value = "recover;" + AccountApiProvider.getAccount().getAccountName() + ";"
                            + softItem.name + ";" + softItem.iconUrl + ";" + softItem.installType;
                    SoftUseUploadController.reportCountWithParam(30772, value, false);
                } else {
                    recoverManager.recordDownloadSource(softItem.downloadSource);
                    // totalSize is the number of bytes still to fetch, scaled by the unfinished
                    // share of downloadCount, a percentage. For example, 20,000,000 bytes at 25
                    // gives 20,000,000 * 75 / 100 = 15,000,000. The multiply comes before the
                    // division so the integer division doesn't round the share down to zero.
                    totalSize += softItem.sizeBytes * (100 - softItem.downloadCount) / 100L;
                    pendingDownload.add(softItem);
                }
            } else if (softItem.downloadMode == DownloadStatus.FINISH
                    || softItem.downloadMode == DownloadStatus.INSTALL_FAIL) {
                pendingPositions.add(index);
                pendingItems.add(softItem);
            }
            index++;
        }
        // When nothing was queued, a toast is shown and SUCCESS is still returned.
        if (pendingDownload.size() == 0) {
            Toast.makeText(this, getString(com.tencent.belnonor.R.string.str_syncinit_soft_download_zero), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                boolean isMarketOnly = ConfigFacade.isMarketDownloadOnly();
                // In market-only mode each item opens a market search by name, and no download
                // task is created.
                if (isMarketOnly) {
                    for (SoftItem softItem : pendingDownload) {
                        SoftUseUploadController.reportCount(31185, false);
                        MarketLauncher.launchMarketSearch(this, softItem.name);
                    }
                } else {
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    // wifiOnly is true on any connection other than Wi-Fi. In that case the user
                    // chooses in the dialog, and the tasks start from its buttons rather than
                    // here.
                    final boolean wifiOnly = NetworkUtil.getNetworkType() != NetworkType.WIFI;
                    for (SoftItem softItem : pendingDownload) {
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem,
                                entrySource, wifiOnly, index);
                        downloadItems.add(downloadItem);

                    }
                    if (wifiOnly) {
                        showSmartDownloadDialog(downloadItems, pendingDownload, adapter, listType, totalSize);
                        return ResultState.UNKNOW;
                    } else {
                        return startDownloadTasks(downloadItems, pendingDownload, adapter);
                    }
                }
            } else {
                SoftUseUploadController.reportIntTriple(31184, 1, pendingDownload.size());
                showNetworkError();
                return ResultState.FAIL;
            }
        }
        return ResultState.SUCCESS;
    }

    /** 流量进行下载提示框 */
    private void showSmartDownloadDialog(final List<DownloadItem> downloadItems,
                                         final List<SoftItem> pendingItems,
                                         final DataSetChangeListener adapter,
                                         final ListType listType,
                                         long totalSize){
        // The dialog is not cancelable, so the only way out is one of the two buttons, and each of
        // them starts the tasks. The negative button label carries the remaining size in kilobytes
        // (totalSize / 1024).
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, this.getClass());
        dialogBuilder
                .setSecondaryMessageRes(com.tencent.belnonor.R.string.obterel_smart_download_message)
                .setMessageRes(com.tencent.belnonor.R.string.str_warmtip_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(com.tencent.belnonor.R.string.obterel_smart_download_wait_wifi,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(31794, false);
                                // Waiting for Wi-Fi marks every item WIFI_WAITING with rank 3, and
                                // forces every task to wifiOnly with position 3.
                                for (SoftItem softItem : pendingItems) {
                                    softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                                    softItem.rank = 3;
                                }
                                for (DownloadItem downloadItem : downloadItems) {
                                    downloadItem.wifiOnly = true;
                                    downloadItem.position = 3;
                                }
                                ResultState result = startDownloadTasks(downloadItems, pendingItems, adapter);
                                // The rotation plays only for the most-used list after a
                                // successful start. Any other list, or a failed start, flushes the
                                // pending items instead.
                                if(result == ResultState.SUCCESS && listType == ListType.MOST_USE){
                                    rotateyAnimRun(mostUsedView.getMostUseLayout());
                                }else{
                                    flushPendingItems();
                                }
                            }
                        })
                .setNegativeButton(getString(com.tencent.belnonor.R.string.obterel_smart_download_immediately,
                        FileSizeFormat.formatSizeMinimal(totalSize / 1024)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31793, false);
                        dialog.dismiss();
                        // Downloading now only moves the items to WAITING; the tasks keep the
                        // wifiOnly value they were built with.
                        for (SoftItem softItem : pendingItems) {
                            softItem.downloadMode = DownloadStatus.WAITING;
                        }
                        ResultState result = startDownloadTasks(downloadItems, pendingItems, adapter);
                        if(result == ResultState.SUCCESS && listType == ListType.MOST_USE){
                            rotateyAnimRun(mostUsedView.getMostUseLayout());
                        }else{
                            flushPendingItems();
                        }
                    }
                });
        Dialog dlg = dialogBuilder.create(2);
        dlg.show();
    }

    /**
     * Hands the tasks to recoverManager and returns SUCCESS once they are queued. On either
     * storage exception every item reverts to NORMAL and FAIL is returned. The adapter is
     * refreshed in all cases through the finally block.
     */
    private ResultState startDownloadTasks(List<DownloadItem> downloadItems, List<SoftItem> pendingItems, DataSetChangeListener adapter) {
        try {
            recoverManager.downloadItems(downloadItems);

            // autoDownloadTriggered is set once, on the first successful start, and only when
            // auto-download is enabled and market-only mode is off.
            if (!autoDownloadTriggered
                    && autoDownloadEnabled && !ConfigFacade.isMarketDownloadOnly()) {
                autoDownloadTriggered = true;
            }
            return ResultState.SUCCESS;

        } catch (StorageUnavailableException e) {
            SoftUseUploadController.reportIntTriple(31186, 1, pendingItems.size());
            showSdcardError();
            for (SoftItem softItem : pendingItems) {
                softItem.downloadMode = DownloadStatus.NORMAL;
            }
        } catch (InsufficientSpaceException e) {
            SoftUseUploadController.reportIntTriple(31187, 1, pendingItems.size());
            // The storage toast gets an empty argument because several items may be involved.
            Toast.makeText(ObterelRecoverFragmentActivity.this,
                            getString(com.tencent.belnonor.R.string.obterel_storage_not_enough, ""), Toast.LENGTH_SHORT)
                            .show();
            for (SoftItem softItem : pendingItems) {
                softItem.downloadMode = DownloadStatus.NORMAL;
            }

        } finally {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        return ResultState.FAIL;
    }

    /** 点击某个item的时候的处理 */
    private void handleItemClick(final DataSetChangeListener adapter, RecyclerView view, final SoftItemAdapter adapter2, ArrayList<RecoverSoftItem> softItems, final int posi) {
        // Returns early only when adapter2 is null and adapter or view is also null; a null
        // adapter2 with both adapter and view present continues. An out-of-range posi and free
        // items are ignored.
        if (adapter == null || view == null) {
            if (adapter2 == null) {
                return;
            }
        }
        if (posi >= softItems.size()) {
            return;
        }
        final RecoverSoftItem softItem = softItems.get(posi);
        if (softItem.isFree) {
            return;
        }
        // The action depends on the item's current download state: toggle, start, cancel, install
        // or open.
        switch (softItem.downloadMode) {
            case CHECK:
                // CHECK only flips visibility; no download is touched.
                softItem.visible = !softItem.visible;
                refreshAdapterItem(adapter, view, posi, softItem, true);
                break;
            case PRE_DOWNLOADED:
                // There is no break: PRE_DOWNLOADED reports its own count and then shares the
                // start path below.
                SoftUseUploadController.reportCount(30873, false);
            case FAIL:
            case WIFI_WAITING:// 等待wifi状态在wifi条件下和之前下载失败状态处理相同
            case NORMAL:
            case PAUSE:
                if (softItem.downloadMode == DownloadStatus.NORMAL && softItem.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31350, false);
                }
                if (softItem.downloadMode == DownloadStatus.NORMAL && softItem.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31353, false);
                }
                if (softItem.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }
                recoverManager.recordDownloadSource(softItem.downloadSource);
                //进入下载队列上报
                BelnoNorOperationObject softObj = new BelnoNorOperationObject();
                softObj.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                softObj.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, softObj);

                ObteRelUsageReporter.addObteRelItemLegacy(1, 1, softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType, softItem.description, softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer, softItem.category, softItem.language, softItem.screenshotUrl);

                String reportKey = com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder.buildReportKey(
                        entrySource, posi, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate);
                SoftUseUploadController.reportCountWithParam(30882, reportKey, false);
                SoftUseUploadController.reportCount(30720, false);
                SoftUseUploadController.reportCount(30910, false);

                if (TextUtils.isEmpty(softItem.versionName)) {
                    String value = "recover;" + AccountApiProvider.getAccount().getAccountName() + ";"
                            + softItem.name + ";" + softItem.iconUrl + ";" + softItem.installType;
                    SoftUseUploadController.reportCountWithParam(30772, value, false);
                } else {
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        // wifiOnly is true off Wi-Fi when the item was already waiting for Wi-Fi,
                        // or when the "S_B_D_T_I" setting is false, which is its default.
                        boolean wifiOnly = NetworkUtil.getNetworkType() != NetworkType.WIFI &&
                                (softItem.downloadMode == DownloadStatus.WIFI_WAITING || !SharedPrefsSettings.getInstance().getBoolean("S_B_D_T_I", false));
                        boolean isMarketOnly = ConfigFacade.isMarketDownloadOnly();
                        if (isMarketOnly) {
                            SoftUseUploadController.reportCount(31185, false);
                            MarketLauncher.launchMarketSearch(this, softItem.name);
                        } else {
                            // WAITING is set before queuing so the refreshed row shows it; the
                            // catch blocks overwrite it on failure.
                            softItem.downloadMode = DownloadStatus.WAITING;
                            List<DownloadItem> downloadItems = new ArrayList<>();
                            downloadItems.add(DownloadItemConverter.toDownloadItem(softItem,
                                    entrySource, wifiOnly, posi));
                            try {
                                recoverManager.downloadItems(downloadItems);
                            } catch (StorageUnavailableException e) {
                                SoftUseUploadController.reportCount(31186, false);
                                showSdcardError();
                                // Unavailable storage reverts the item to NORMAL, while lack of
                                // space marks it FAIL. The batch path reverts both cases to
                                // NORMAL.
                                softItem.downloadMode = DownloadStatus.NORMAL;
                            } catch (InsufficientSpaceException e) {
                                SoftUseUploadController.reportCount(31187, false);
                                Toast.makeText(this,
                                        getString(com.tencent.belnonor.R.string.obterel_storage_not_enough, softItem.packageName),
                                        Toast.LENGTH_SHORT).show();
                                softItem.downloadMode = DownloadStatus.FAIL;
                            } finally {
                                // adapter2 gets a direct single-row update; otherwise the refresh
                                // goes through refreshAdapterItem.
                                if (adapter2 != null) {
                                    adapter2.notifyItemChanged(posi);
                                } else {
                                    refreshAdapterItem(adapter, view, posi, softItem, true);
                                }
                            }
                        }
                    } else {
                        SoftUseUploadController.reportCount(31184, false);
                        showNetworkError();
                    }
                }
                break;
            case START:// 准备状态
            case RUNNING:
            case WAITING:
                // Clicking an item that is preparing, running or waiting cancels its task by
                // uniqueKey and resets its rank to 0.
                SoftUseUploadController.reportCount(30767, false);
                List<String> checkPack = new ArrayList<>();
                checkPack.add(softItem.uniqueKey);
                softItem.rank = 0;
                recoverManager.deleteDownloads(checkPack);
                break;
            case FINISH:
                // FINISH installs the downloaded package rather than downloading it again.
                startSoftItemDownload(softItem, posi, adapter, view);
                break;
            case INSTALL_SUCCESS: {
                if (softItem.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31395, false);
                } else if (softItem.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383, false);
                }
                String reportKey2 = com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder.buildReportKey(
                        entrySource, posi, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate);
                SoftUseUploadController.reportCountWithParam(30886, reportKey2, false);
                // The open-app dialog is always built and shown on the main thread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(ObterelRecoverFragmentActivity.this,
                                ObterelRecoverFragmentActivity.class);
                        dialogBuilder
                                .setMessageRes(com.tencent.belnonor.R.string.soft_download_reminder_title)
                                .setSecondaryMessage(
                                        AppContext.context.getString(com.tencent.belnonor.R.string.str_opp_third_app,
                                                softItem.packageName))
                                .setPositiveButtonRes(com.tencent.belnonor.R.string.str_OK,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Any failure to launch, including a null launch
                                                    // intent, lands in the catch. Only when the package
                                                    // lookup also fails is the item reset to NORMAL with
                                                    // progress 0, so it can be downloaded again. If the
                                                    // package is found, the row stays as it is.
                                                    Intent intent = ObterelRecoverFragmentActivity.this.getPackageManager()
                                                            .getLaunchIntentForPackage(softItem.name);
                                                    ObterelRecoverFragmentActivity.this.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    PackageInfo pi = null;
                                                    try {
                                                        pi = ObterelRecoverFragmentActivity.this.getPackageManager().getPackageInfo(softItem.name, 0);
                                                    } catch (PackageManager.NameNotFoundException e2) {
                                                        e2.printStackTrace();
                                                    }
                                                    if (pi == null) {
                                                        softItem.downloadMode = DownloadStatus.NORMAL;
                                                        softItem.downloadCount = 0;
                                                        if (adapter2 != null) {
                                                            adapter2.notifyItemChanged(posi);
                                                        } else {
                                                            refreshAdapterItem(adapter, view, posi, softItem, true);
                                                        }
                                                    }
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButtonRes(com.tencent.belnonor.R.string.str_cancel,
                                        new DialogInterface.OnClickListener() {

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
                        dialogBuilder.setCancelable(true);
                        Dialog dlg = dialogBuilder.create(2);
                        dlg.show();
                    }
                });
            }
            break;
            default:
                break;
        }
    }
}
