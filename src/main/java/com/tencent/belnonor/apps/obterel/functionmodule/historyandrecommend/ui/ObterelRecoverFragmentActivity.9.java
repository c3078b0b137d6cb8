package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import app.AppContext;
import app.download.helper.DownloadItemConverter;
import app.device.ConfigFacade;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.obterel.recommend.ObterelRecoverLogic;
import app.valrorex.DataSetChangeListener;
import app.valrorex.HistoryRecommendAdapter;
import app.valrorex.SoftItemAdapter;
import app.util4.FileSizeFormat;
import app.util4.ServiceStarter;
import account.AccountApiProvider;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSectionData;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.WifiEnableDialog;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ObterelRecoverFragmentActivity extends PimBaseActivity {

    public enum ResultState {
        SUCCESS, FAIL, UNKNOW;
    }

    public enum ConfigType {
        MOST_USE,
        GAME_CONFIG
    }

    private static float sRatio;
    private boolean wifiTipShown = false;
    private boolean wifiTipEnabled = true;


    /**
     * Receives install broadcasts. Drops the package from the downloadable and most-used lists,
     * marks matching rows and topic items as INSTALL_SUCCESS, and keeps the search hint and the
     * update list in step.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action other than package-added is ignored.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // The data string has the form "package:<name>". The 8-character scheme is cut
                // off, so "package:com.example.app" becomes "com.example.app".
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring(8, packageName.length());
                }

                // A bare "package:" leaves an empty name, which nothing can match.
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // isVisible ends as the visible flag of the last place the package was found.
                // Most-used entries override downloadable ones, and pending recover rows override
                // both.
                boolean isVisible = false;
                if (downloadableItems != null) {
                    RecoverSoftItem riginalItem = null;

                    for (RecoverSoftItem recoverSoftItem : downloadableItems) {
                        if (recoverSoftItem.packageName.equals(packageName)) {
                            riginalItem = recoverSoftItem;
                            break;
                        }
                    }

                    if (riginalItem != null) {
                        isVisible = riginalItem.visible;
                        // Removal happens after the loop has ended. Removing inside the for-each
                        // would throw ConcurrentModificationException.
                        downloadableItems.remove(riginalItem);

                        if (recoverAdapter != null) {
                            recoverAdapter.notifyDataSetChanged();
                        }
                    }
                }

                if (allMostUsedItems != null) {
                    RecoverSoftItem riginalItem = null;
                    for (RecoverSoftItem softItem : allMostUsedItems) {
                        if (softItem.packageName.equals(packageName)) {
                            riginalItem = softItem;
                            break;
                        }
                    }

                    if (riginalItem != null) {
                        isVisible = riginalItem.visible;
                        // Only entries that are not visible lower mostUseCount. Removing a visible
                        // entry leaves the count unchanged.
                        if (!riginalItem.visible) {
                            mostUseCount--;
                        }
                        allMostUsedItems.remove(riginalItem);
                    }
                }

                // The title depends on the sizes of both lists, so it is recomputed after they
                // shrink.
                updateMostUsedTitle();

                // mark the matching data and single-card items as installed
                if (recoverItems != null) {
                    // index counts every row, matched or not, so it stays equal to the row's
                    // position in recoverItems.
                    int index = 0;
                    for (RecoverSoftItem recoverSoftItem : recoverItems) {
                        // Only DATA and SINGLE_CARD rows still waiting for install are marked.
                        // Every matching row is updated, not just the first.
                        if (recoverSoftItem.pendingInstall &&
                                (recoverSoftItem.viewType == RecoverSoftItem.RecoverViewType.DATA
                                        || recoverSoftItem.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD)
                                && recoverSoftItem.packageName.equals(packageName)) {

                            recoverSoftItem.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
                            isVisible = recoverSoftItem.visible;
                            refreshItemView(recoverSoftItem, index, true);
                        }
                        index++;
                    }
                }

                if (recommendTopic != null) {
                    // Only the first matching topic entry is marked, and no view is refreshed for
                    // it here.
                    for (RecoverSoftItem recoverSoftItem : recommendTopic.items) {
                        if (recoverSoftItem.packageName.equals(packageName)) {
                            recoverSoftItem.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
                            break;
                        }
                    }
                }


                updateSearchHint();
                if (recoverManager != null) {
                    recoverManager.removeUpdatedApp(packageName);
                }


                // The most-used view moves on only when a position is pending and the installed
                // package was not a visible entry.
                if (recoverManager != null
                        && pendingPosition != -1
                        && !isVisible) {
                    currentItemIndex++;
                    updateMostUsedView();
                }

            }
        }

    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity in memory.
     */
    private static class RecoverHandler extends Handler {

        private final WeakReference<ObterelRecoverFragmentActivity> activityRef;
        private boolean hasMoreData;

        public RecoverHandler(ObterelRecoverFragmentActivity view) {
            activityRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final ObterelRecoverFragmentActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // what 0 handles a load result, 4 a partial readiness report, 6 an extra section batch
            // and 9 a topic card refresh.
            switch (msg.what) {
                // This replaces the stored start time with the elapsed milliseconds. For example,
                // a stored 1000 at time 1600 becomes 600.
                case 0:
                    ((ObterelRecoverFragmentActivity) activity).lastRefreshTime = System.currentTimeMillis() - ((ObterelRecoverFragmentActivity) activity).lastRefreshTime;

                    switch (msg.arg1) {
                        // arg1 0 is success. Setting loadState to 3 stops later message 4 values
                        // from posting another message 0.
                        case 0:
                            ((ObterelRecoverFragmentActivity) activity).loadState = 3;
                            ((ObterelRecoverFragmentActivity) activity).errorView.setVisibility(View.GONE);
                            ((ObterelRecoverFragmentActivity) activity).initBannerView();

                            ((ObterelRecoverFragmentActivity) activity).initMostUsedView();

                            // When the new-app flag is set, single cards go in before the classify
                            // section, otherwise after it. The topic section follows the same rule
                            // with its own flag, so these flags decide the order of rows in the
                            // list.
                            if (((ObterelRecoverFragmentActivity) activity).recoverManager.hasNewAppFlag()) {
                                ((ObterelRecoverFragmentActivity) activity).flushSingleCards();
                            }
                            if (((ObterelRecoverFragmentActivity) activity).recoverManager.hasNewTopicFlag()) {
                                ((ObterelRecoverFragmentActivity) activity).addSectionItems
                                        (RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD
                                                , ((ObterelRecoverFragmentActivity) activity).newsList, true, false);
                            }
                            ((ObterelRecoverFragmentActivity) activity).addSectionItems
                                    (RecoverSoftItem.RecoverCategory.CLASSIFY, DownloadScene.OBTEREL_SOFT_LIST,
                                            ((ObterelRecoverFragmentActivity) activity).baseItems, false, true);

                            if (!((ObterelRecoverFragmentActivity) activity).recoverManager.hasNewAppFlag()) {
                                ((ObterelRecoverFragmentActivity) activity).flushSingleCards();
                            }
                            if (!((ObterelRecoverFragmentActivity) activity).recoverManager.hasNewTopicFlag()) {
                                ((ObterelRecoverFragmentActivity) activity).addSectionItems
                                        (RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD
                                                , ((ObterelRecoverFragmentActivity) activity).newsList, true, false);
                            }

                            ((ObterelRecoverFragmentActivity) activity).visibleItemReporter.clearCache();
                            ((ObterelRecoverFragmentActivity) activity).updateSearchHint();

                            ((ObterelRecoverFragmentActivity) activity).applyRecommendGroup();

                            // If extra work is pending, the current lists are handed to message 6
                            // and the finishing steps wait until that batch is applied.
                            if (((ObterelRecoverFragmentActivity) activity).extraTaskPending.get()) {
                                FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "\u7b2c\u4e00\u6b21\u7684  \u5904\u7406\u989d\u5916\u7684");
                                Message message = obtainMessage();
                                message.what = 6;

                                // Each slot pairs with a case 6 step: classifyItems feeds
                                // updateBanner, footerItems feeds addMostUsedItems, friendItems
                                // feeds handleClassifyCards, usefulItems feeds handleSingleCards,
                                // bannerItems feeds handleTopicCards and entry feeds
                                // addRecommendGroup. Keep both sides in step when changing either.
                                RecoverSectionData recoverSectionData = new RecoverSectionData();
                                // loaded false makes case 6 run the finishing steps after applying
                                // this batch. That is why case 0 skips them on this path.
                                recoverSectionData.loaded = false;
                                recoverSectionData.friendItems = ((ObterelRecoverFragmentActivity) activity).classifySoftItems;
                                recoverSectionData.footerItems = ((ObterelRecoverFragmentActivity) activity).gameItems;
                                recoverSectionData.classifyItems = ((ObterelRecoverFragmentActivity) activity).bannerItems;
                                recoverSectionData.entry = ((ObterelRecoverFragmentActivity) activity).bannerInfo;
                                recoverSectionData.usefulItems = ((ObterelRecoverFragmentActivity) activity).cloudList;
                                recoverSectionData.bannerItems = ((ObterelRecoverFragmentActivity) activity).pendingRankItems;
                                message.obj = recoverSectionData;
                                sendMessage(message);

                            } else {
                                // hasMoreData comes from message 4 with arg1 2. It stays false if
                                // that message never carried a value, and then loading is finished
                                // here.
                                if (!hasMoreData) {
                                    FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "\u7b2c\u4e00\u6b21\u7684  \u5168\u90e8\u7ed3\u675f");
                                    ((ObterelRecoverFragmentActivity) activity).hasExposed = true;
                                    ((ObterelRecoverFragmentActivity) activity).recoverManager.stopRecovering();
                                    // App scan registration runs only while this stored flag is
                                    // false, which is also the result when the key was never
                                    // written.
                                    if (!SharedPrefsSettings.getInstance().getBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", false)) {
                                        ((ObterelRecoverFragmentActivity) activity).recoverManager.registerAppScan();
                                    }
                                    ((ObterelRecoverFragmentActivity) activity).recoverManager.sendRecoverRequest();
                                    ((ObterelRecoverFragmentActivity) activity).recoverManager.cancelRecover();
                                    // Recommendations are loaded only when none exist yet. If some
                                    // exist, the button is shown instead.
                                    if (!((ObterelRecoverFragmentActivity) activity).hasRecommendedItems) {
                                        ((ObterelRecoverFragmentActivity) activity).recoverManager.loadRecommend();
                                    }
                                    if (((ObterelRecoverFragmentActivity) activity).hasRecommendedItems) {
                                        ((ObterelRecoverFragmentActivity) activity).mostUsedView.showMostUseButton();

                                    }
                                    // Pending topic items are added only once and then cleared.
                                    // Without a pending topic, selectedItem is appended when there
                                    // is more, and the contains check keeps it from being added
                                    // twice.
                                    if (((ObterelRecoverFragmentActivity) activity).pendingSectionType == 0 && ((ObterelRecoverFragmentActivity) activity).pendingTopicItems.size() > 0) {
                                        ((ObterelRecoverFragmentActivity) activity).addSectionItems
                                                (RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD
                                                        , ((ObterelRecoverFragmentActivity) activity).pendingTopicItems, true, false);
                                        ((ObterelRecoverFragmentActivity) activity).pendingTopicItems.clear();
                                    } else {
                                        if (((ObterelRecoverFragmentActivity) activity).hasMore) {
                                            if (!((ObterelRecoverFragmentActivity) activity).recoverItems.contains(((ObterelRecoverFragmentActivity) activity).selectedItem)) {
                                                ((ObterelRecoverFragmentActivity) activity).recoverItems.add(((ObterelRecoverFragmentActivity) activity).selectedItem);
                                            }
                                        }
                                    }

                                }
                            }

                            ((ObterelRecoverFragmentActivity) activity).adapter.notifyDataSetChanged();


                            // The timing log is written only for the first result, because the
                            // flag is cleared right after.
                            if (((ObterelRecoverFragmentActivity) activity).isRecoverMode) {
                                FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "Spend time : " + Long.toString(System.currentTimeMillis() - ((ObterelRecoverFragmentActivity) activity).startTime.longValue()) + " | soft sum " + Integer.toString(((ObterelRecoverFragmentActivity) activity).mostUseCount) + " | Has load : " + Boolean.toString(((ObterelRecoverFragmentActivity) activity).hasLoaded.booleanValue()));
                                ((ObterelRecoverFragmentActivity) activity).isRecoverMode = false;
                            }
                            break;

                        case -1:
                            ((ObterelRecoverFragmentActivity) activity).errorView.setVisibility(View.VISIBLE);
                            ((TextView) ((ObterelRecoverFragmentActivity) activity).errorView.findViewById(R.id.obterel_historyandrecommend_cant_get_data_text)).setText(R.string.obterel_network_fail);
                            break;

                        case -2:
                            // -2 shows the same network text as -1, but also resets the account's
                            // login key and starts login.
                            AccountApiProvider.getAccount().setLoginKey("");
                            ((ObterelRecoverFragmentActivity) activity).errorView.setVisibility(View.VISIBLE);

                            ((TextView) ((ObterelRecoverFragmentActivity) activity).errorView.findViewById(R.id.obterel_historyandrecommend_cant_get_data_text)).setText(R.string.obterel_network_fail);

                            ((ObterelRecoverFragmentActivity) activity).startLogin();
                            break;

                    }

                    ((ObterelRecoverFragmentActivity) activity).dismissLoadingDialog();


                    ((ObterelRecoverFragmentActivity) activity).dataLoaded = true;
                    ((ObterelRecoverFragmentActivity) activity).downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);
                    // After any load result, the indicator shows DOWNLOADING if any visible task
                    // is waiting, started or running, and NONE otherwise. The loop stops at the
                    // first match.
                    List<DownloadItem> tasks = DownloadCenter.getInstance().getVisibleTasks();
                    for (DownloadItem downloadItem : tasks) {
                        if (downloadItem.status == DownloadStatus.WAITING || downloadItem.status == DownloadStatus.START || downloadItem.status == DownloadStatus.RUNNING) {
                            ((ObterelRecoverFragmentActivity) activity).downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.DOWNLOADING);
                            break;
                        }
                    }

                    break;
                // Message 4 joins two halves of the load. arg1 1 and arg1 2 each report one half,
                // and only the second half to arrive posts message 0. For example, 2 then 1 moves
                // loadState from 0 to 2, then sends 0. The same half arriving twice does nothing,
                // and once loadState is 3 these messages are ignored.
                case 4:
                    int what = msg.arg1;
                    // Only arg1 2 carries a Boolean in obj. Message 0 later reads it to decide
                    // whether to finish loading.
                    if (msg.arg1 == 2 && msg.obj != null) {
                        hasMoreData = (Boolean) msg.obj;
                        FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "mHasMore:" + hasMoreData);

                    }

                    switch (((ObterelRecoverFragmentActivity) activity).loadState) {
                        case 0:
                            ((ObterelRecoverFragmentActivity) activity).loadState = what;
                            break;
                        case 1:
                            if (what == 2) {
                                ((ObterelRecoverFragmentActivity) activity).recoverHandler.sendEmptyMessage(0);
                            }
                            break;

                        case 2:
                            if (what == 1) {
                                ((ObterelRecoverFragmentActivity) activity).recoverHandler.sendEmptyMessage(0);
                            }
                            break;
                        case 3:
                            break;

                    }
                    break;
                // Applies one section batch step by step, logging the time of each step, then
                // notifies the adapter once for all of them.
                case 6:
                    RecoverSectionData recoverSectionData = (RecoverSectionData) msg.obj;
                    long startTime1 = System.currentTimeMillis();

                    ((ObterelRecoverFragmentActivity) activity).updateBanner(recoverSectionData.classifyItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "banner\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime1));
                    long startTime2 = System.currentTimeMillis();

                    ((ObterelRecoverFragmentActivity) activity).addMostUsedItems(recoverSectionData.footerItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u5e38\u7528\u8f6f\u4ef6\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime2));

                    long startTime3 = System.currentTimeMillis();
                    ((ObterelRecoverFragmentActivity) activity).handleClassifyCards(recoverSectionData.friendItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u5206\u7c7b\u8f6f\u4ef6\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime3));

                    long startTime4 = System.currentTimeMillis();
                    ((ObterelRecoverFragmentActivity) activity).handleSingleCards(recoverSectionData.usefulItems);

                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u5355\u4e2a\u5361\u7247\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime4));

                    long startTime5 = System.currentTimeMillis();
                    ((ObterelRecoverFragmentActivity) activity).handleTopicCards(recoverSectionData.bannerItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u4e13\u9898\u5361\u7247\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime5));

                    long startTime6 = System.currentTimeMillis();
                    ((ObterelRecoverFragmentActivity) activity).addRecommendGroup(recoverSectionData.entry);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u6e38\u620f\u5361\u7247\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime6));

                    long startTime7 = System.currentTimeMillis();

                    ((ObterelRecoverFragmentActivity) activity).adapter.notifyDataSetChanged();


                    ((ObterelRecoverFragmentActivity) activity).visibleItemReporter.clearCache();
                    ((ObterelRecoverFragmentActivity) activity).updateSearchHint();
                    // When loaded is false, the same finishing steps as in message 0 run here.
                    if (!recoverSectionData.loaded) {
                        FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "\u6279\u91cf\u5904\u7406\u5b8c\u6bd5");
                        ((ObterelRecoverFragmentActivity) activity).hasExposed = true;
                        ((ObterelRecoverFragmentActivity) activity).recoverManager.stopRecovering();
                        if (!SharedPrefsSettings.getInstance().getBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", false)) {
                            ((ObterelRecoverFragmentActivity) activity).recoverManager.registerAppScan();
                        }
                        ((ObterelRecoverFragmentActivity) activity).recoverManager.sendRecoverRequest();
                        ((ObterelRecoverFragmentActivity) activity).recoverManager.cancelRecover();
                        if (!((ObterelRecoverFragmentActivity) activity).hasRecommendedItems) {
                            ((ObterelRecoverFragmentActivity) activity).recoverManager.loadRecommend();
                        }
                        if (((ObterelRecoverFragmentActivity) activity).hasRecommendedItems) {
                            ((ObterelRecoverFragmentActivity) activity).mostUsedView.showMostUseButton();
                        }
                    }
                    break;

                case 9:
                    ((ObterelRecoverFragmentActivity) activity).refreshTopicCard();
                    break;

            }
        }


    }

    @Override
    protected void applyStatusBarColor() {
    }

    private static final String TAG;

    private RecyclerView recyclerView;
    private RecyclerView.RecycledViewPool viewPool;
    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();
    private View headerView;
    private DownloadStateImageView downloadStateView;
    private View footerView;
    private Message pendingMessage;

    private RecoverHandler recoverHandler;
    private ObterelRecoverLogic recoverManager = null;
    private List<BaseItemInfo> addedItems = new ArrayList<>();
    /**
     * loadState is 0 before any half is ready, 1 or 2 after one half is ready, and 3 once message
     * 0 has handled a successful result.
     */
    private int loadState = 0;
    private List<BaseItemInfo> baseItems = new ArrayList<>();

    private List<BaseItemInfo> newsList = new ArrayList<>();
    private List<BaseItemInfo> cachedItems = new ArrayList<>();
    private List<BaseItemInfo> gameItems = new ArrayList<>();
    private List<BaseItemInfo> bannerItems = new ArrayList<>();
    private List<BaseItemInfo> classifySoftItems = new ArrayList<>();

    protected boolean refreshing = false;
    private ObterelYyEntry recommendTopic;

    private View errorView;
    private RecoverSoftItem selectedItem;
    private ObterelYyEntry bannerInfo;
    private List<BaseItemInfo> cloudList = new ArrayList<>();
    private List<BaseItemInfo> pendingRankItems = new ArrayList<>();
    private List<BaseItemInfo> pendingTopicItems = new ArrayList<>();
    private SoftItemAdapter adapter;
    private InstallCenter installCenter;
    private ObterelEntryScene entrySource = ObterelEntryScene.MAINUI;
    /**
     * -1 means no position is pending.
     */
    private int pendingPosition = -1;
    private int currentItemIndex = -1;

    private boolean dataLoaded = false;


    private Handler uiHandler;
    private VisibleItemReporter visibleItemReporter;
    private boolean hasRecommendedItems;
    private boolean hasMore = false;
    private AtomicBoolean extraTaskPending = new AtomicBoolean(false);
    private boolean hasExposed = false;


    protected long lastRefreshTime = 0;

    private Long startTime;
    private Boolean isRecoverMode = true;
    private Boolean hasLoaded = false;
    private int pendingSectionType = 0;
    private int mostUseCount = 0;
    private ObterelViewMostUsedView mostUsedView;


    private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<>();
    private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<>();

    private HistoryRecommendAdapter recoverAdapter;

    /**
     * Offers three choices: download now, wait for Wi-Fi, or open the Wi-Fi settings page and
     * wait.
     */
    private void showWifiDownloadDialog(final SoftItem softItem,
                                        final DataSetChangeListener updateListener,
                                        final RecyclerView recyclerView,
                                        final SoftItemAdapter adapter,
                                        final ArrayList<RecoverSoftItem> items,
                                        final int position) {
        final WifiEnableDialog dialog = new WifiEnableDialog(this);
        // The size is passed in kilobytes, so 5,242,880 bytes is formatted from 5120.
        dialog.setApkSize(FileSizeFormat.formatSizeDecimal(softItem.sizeBytes / 1024L)).
                setOnWifiDialogClickListener(new WifiEnableDialog.WifiDialogClickListener() {
                    @Override
                    public void onDownloadClick() {
                        dialog.dismiss();
                        showWifiTipIfNeeded(updateListener, recyclerView, adapter, items, position);
                    }

                    @Override
                    public void onWaitClick() {
                        // Queues the item as WIFI_WAITING with rank 3. The download item's
                        // position is forced to 3, replacing the list position given to the
                        // converter.
                        dialog.dismiss();
                        SoftUseUploadController.reportCount(31794, false);
                        softItem.downloadStatus = DownloadStatus.WIFI_WAITING;
                        softItem.rank = 3;
                        List<DownloadItem> multiTask = new ArrayList<>();
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem, entrySource, false, position);
                        downloadItem.position = 3;
                        multiTask.add(downloadItem);
                        SharedPrefsSettings.getInstance().putBoolean("S_B_D_T_I", true);
                        try {
                            recoverManager.downloadItems(multiTask);
                        } catch (StorageUnavailableException e) {
                            SoftUseUploadController.reportCount(31186, false);
                            showSdcardError();
                            // A missing storage volume puts the item back to NORMAL so it can be
                            // tapped again. Lack of space marks it FAIL instead.
                            softItem.downloadStatus = DownloadStatus.NORMAL;
                            return;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187, false);
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, softItem.appName), Toast.LENGTH_SHORT).show();
                            //空间不够
                            softItem.downloadStatus = DownloadStatus.FAIL;
                            return;
                        } finally {
                            refreshAdapterItem(updateListener, recyclerView, position, softItem, true);
                        }

                    }

                    @Override
                    public void onRecommendClick() {
                        // Queues the item exactly as the wait choice does, after opening the Wi-Fi
                        // manager page.
                        dialog.dismiss();
                        WiFiRecommendUtils.openWifiManagerPageDefault();
                        SoftUseUploadController.reportCount(31794, false);
                        softItem.downloadStatus = DownloadStatus.WIFI_WAITING;
                        softItem.rank = 3;
                        List<DownloadItem> multiTask = new ArrayList<>();
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem, entrySource, false, position);
                        downloadItem.position = 3;
                        multiTask.add(downloadItem);
                        SharedPrefsSettings.getInstance().putBoolean("S_B_D_T_I", true);
                        try {
                            recoverManager.downloadItems(multiTask);
                        } catch (StorageUnavailableException e) {
                            SoftUseUploadController.reportCount(31186, false);
                            showSdcardError();
                            softItem.downloadStatus = DownloadStatus.NORMAL;
                            return;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187, false);
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, softItem.appName), Toast.LENGTH_SHORT).show();
                            //空间不够
                            softItem.downloadStatus = DownloadStatus.FAIL;
                            return;
                        } finally {
                            refreshAdapterItem(updateListener, recyclerView, position, softItem, true);
                        }
                    }
                }).show();
    }

    private void showWifiTipIfNeeded(DataSetChangeListener updateListener, RecyclerView recyclerView, SoftItemAdapter adapter, ArrayList<RecoverSoftItem> items, int position) {
        // The tip flag is set at most once, and only while enabled and the config flag is off. The
        // click is always handled afterwards.
        if (!wifiTipShown && wifiTipEnabled && !ConfigFacade.isFlagU()) {
            wifiTipShown = true;
        }
        //处理下载事件
        handleItemClick(updateListener, recyclerView, adapter, items, position);
    }

    /**
     * Chooses the most-used title from whether both lists are empty, only the downloadable list is
     * empty, or downloadable items remain, and from whether any downloadable item is not visible.
     */
    private void updateMostUsedTitle() {

        // Nothing to update until the most-used view exists.
        if (mostUsedView == null) {
            return;
        }

        //是否包含推荐的
        boolean isHasRecommend = false;

        for (RecoverSoftItem recoverSoftItem : downloadableItems) {
            if (!recoverSoftItem.visible) {
                isHasRecommend = true;
            }
        }

        if (downloadableItems.size() == 0 && allMostUsedItems.size() == 0) {
            if (isHasRecommend) {
                mostUsedView.setTitle(getString(R.string.obterel_mainui_most_use_all_recover));
            } else {
                mostUsedView.setTitle(getString(R.string.obterel_mainui_most_use_all_recover_recommend));
            }
        } else if (downloadableItems.size() == 0) {
            mostUsedView.setTitle(getString(R.string.obterel_manage_most_recovering, allMostUsedItems.size()));
        } else {
            if (isHasRecommend) {
                mostUsedView.setTitle(getString(R.string.obterel_most_use_download_num));
            } else {
                mostUsedView.setTitle(getString(R.string.obterel_most_use_download_num_recommend, downloadableItems.size()));
            }
        }

    }

    /**
     * Sends the click to the report service with the row position, the entry scene and the item's
     * download source, each given as an int.
     */
    private void reportItemClick(SoftItem softItem, int postion) {
        Intent intent = new Intent(this, ReportIntentService.class);
        intent.putExtra("position", postion);
        intent.putExtra("sourcefrom", entrySource.toInt());
        intent.putExtra("softboxitem", softItem);
        intent.putExtra("fromwhich", softItem.downloadSource.toInt());
        ServiceStarter.startServiceSafely(this, intent);
    }

}
