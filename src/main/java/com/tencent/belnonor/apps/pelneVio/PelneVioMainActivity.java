/*
 * Shows a screen of software topics whose apps carry their current download state, and lets the
 * user download, pause, install or launch each app from the list. initData builds the views and
 * adapter, shows a checking dialog, starts the TopicLoader request and then registers download and
 * package-install callbacks, which onDestroy removes. Loaded topics and download events are turned
 * into SoftItem rows and handed to the adapter on the UI thread through runOnUiThread. The static
 * topicShown flag keeps the recommend topic out of later lists in the same process once a quick
 * install has run. Buttons also open contact sync or login, software recovery, uninstall, search
 * and the transfer center.
 */
package com.tencent.belnonor.apps.pelneVio;

import app.download.helper.DownloadItemConverter;
import app.device.ConfigFacade;
import app.install.InstallStrategyFactory;
import app.install3.PackageInstallMonitor;
import app.postlogin.FirstLoginTask;
import app.ui.util.SyncInitUtil;
import account.AccountInfo2;
import account.login2.ContactRecordCounter;
import login.LoginHelper;
import topic.loader.TopicLoader;
import topic.model.SoftTopic;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.pelneVio.ui.PelneVioAdapter;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelRecoverFragmentActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.TraceLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PelneVioMainActivity extends PimBaseActivity {
    /**
     * Static, so it outlives this activity instance. It is set in onQuickInstall and read in
     * showTopics, and nothing here resets it.
     */
    private static boolean topicShown = false;
    /**
     * Created in initData. onQuickInstall and handleSoftItem call saveToSdCard on it, so they rely
     * on initData having run first.
     */
    private TopicLoader dataFetcher;
    private RecyclerView recyclerView;
    private PelneVioAdapter adapter;
    /**
     * Shown by readJumpFromIntent before topics are requested, and dismissed by
     * jumpToBackUriIfNeeded once the load succeeds, fails or returns null.
     */
    private Dialog checkingDialog;
    /**
     * The adapter change goes through runOnUiThread, which runs it at once on the main thread and
     * queues it from any other thread. No null check is needed because the callback is registered
     * only after the adapter exists.
     */
    private PackageInstallMonitor.InstallCallback packageListener = new PackageInstallMonitor.InstallCallback() {
        @Override
        public void onPackageInstalled(String installedPackage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.markInstalled(installedPackage);
                }
            });
        }
    };
    /**
     * Each state event looks the task up again by package name and passes it to updateItem, which
     * ignores a null lookup. onRefresh, onDownloadsChanged and onRemoved do nothing.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onDownloadStarted(String packageName) {
            updateItem(DownloadCenter.getInstance().findTaskByName(packageName));
        }

        @Override
        public void onProgress(String packageName, int percent, long totalSize) {
            updateItem(DownloadCenter.getInstance().findTaskByName(packageName));
        }

        @Override
        public void onInstalled(String packageName, String apkPath) {
            updateItem(DownloadCenter.getInstance().findTaskByName(packageName));
        }

        @Override
        public void onError(String packageName, int code, String message) {
            updateItem(DownloadCenter.getInstance().findTaskByName(packageName));
        }

        @Override
        public void onPausedChanged(String packageName, boolean paused) {
            updateItem(DownloadCenter.getInstance().findTaskByName(packageName));
        }

        @Override
        public void onCancelled(String packageName) {
            updateItem(DownloadCenter.getInstance().findTaskByName(packageName));
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onDownloadsChanged() {
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> newList) {
            FileLog.logInfo(PelneVioMainActivity.this.toString(), "downloadAdd " + newList);
            // Each loaded item is redrawn on its own, so a list of n items posts n separate UI
            // runnables.
            for (DownloadItem item : newList) {
                updateItem(item);
            }
        }

        @Override
        public void onRemoved(String packageName) {
        }

        @Override
        public void onPackagesChecked(final List<String> packageNames) {
            // A null or empty list returns before any work is posted.
            if (packageNames == null || packageNames.isEmpty()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (String packageName : packageNames) {
                        adapter.resetDownload(packageName);
                    }
                }
            });
        }

        @Override
        public void onRecordUpdated(String packageName, String channel, String path) {
            // The record's channel and path are written onto the live task object before the
            // redraw. When no task matches the package, the event is dropped.
            DownloadItem item = DownloadCenter.getInstance().findTaskByName(packageName);
            if (item != null) {
                item.extraInfo = channel;
                item.iconPath = path;
                updateItem(item);
            }
        }
    };

    /**
     * Order matters here. The adapter is created before the loader starts and before the download
     * and install callbacks are registered, so none of them can reach a null adapter.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.layout_offline_alliance_main);
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.topbar);
        topBar.setBackgroundTransparent(true);
        topBar.setTitleText(R.string.more_data_offline_alliance, getResources().getColor(R.color.black));
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.pimui_back_def_black);
        recyclerView = (RecyclerView) findViewById(R.id.rv_category_rcmd);
        // This animator finishes change animations at once, so repeated progress updates of one
        // row redraw without a cross-fade.
        DefaultItemAnimator animator = new NoChangeItemAnimator();
        recyclerView.setItemAnimator(animator);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        adapter = new PelneVioAdapter(this);
        adapter.setSoftListener(new PelneVioAdapter.SoftItemListener() {
            @Override
            public void onQuickInstall(List<SoftItem> item) {
                FileLog.logInfo(PelneVioMainActivity.this.toString(), item + "");
                topicShown = true;
                dataFetcher.saveToSdCard(item);
                TransferCenterJumpUtils.start(PelneVioMainActivity.this, ObterelEntryScene.OFFLINE_ALLIANCE);
            }

            @Override
            public void onItemInstall(SoftItem item) {
                FileLog.logInfo(PelneVioMainActivity.this.toString(), "onItemClick " + item);
                handleSoftItem(item);
                adapter.updateItem(item);
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.search).setOnClickListener(clickListener);
        findViewById(R.id.download).setOnClickListener(clickListener);
        // onTopicsLoaded hands the list to showTopics, which does its own merging and posts only
        // the UI step. onLoadFailed dismisses the checking dialog and shows the network error
        // toast on the UI thread.
        dataFetcher = new TopicLoader(new TopicLoader.Listener() {
            @Override
            public void onTopicsLoaded(List<SoftTopic> topics) {
                FileLog.logInfo(PelneVioMainActivity.this.toString(), "onSucc " + topics);
                showTopics(topics);
                // The success toast appears only when the debug switch is on.
                if (ConfigFacade.isDebugSwitch()) {
                    ToastUtil.showToast("请求成功", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onLoadFailed() {
                FileLog.logInfo(PelneVioMainActivity.this.toString(), "onFail ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpToBackUriIfNeeded();
                        ToastUtil.showToastByResId(R.string.offline_alliance_network_exception, Toast
                                .LENGTH_SHORT);
                    }
                });
            }
        });
        // The dialog is shown before loadTopics, so either loader callback can dismiss it.
        readJumpFromIntent();
        if (ConfigFacade.isDebugSwitch()) {
            ToastUtil.showToast("请求软件数据", Toast.LENGTH_SHORT);
        }
        dataFetcher.loadTopics();
        bindClickListeners();
        // Both registrations are undone in onDestroy.
        DownloadCenter.getInstance().addListener(downloadListener);
        PackageInstallMonitor.getInstance().registerCallback(packageListener);
    }

    /**
     * Shows a cancelable checking dialog. It returns early while one is already showing, so
     * repeated calls never stack dialogs.
     */
    private void readJumpFromIntent() {
        if (checkingDialog != null && checkingDialog.isShowing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.alliance_checking_tips).setCancelable(true);
        checkingDialog = builder.create(3);
        checkingDialog.show();
    }

    /**
     * Dismisses the checking dialog if it is still up. Calling it again after dismissal does
     * nothing.
     */
    private void jumpToBackUriIfNeeded() {
        if (checkingDialog != null && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
        }
    }

    /**
     * Acts on the item's current downloadMode, which showTopics or updateItem filled from
     * DownloadCenter.
     */
    private void handleSoftItem(SoftItem softItem) {
        switch (softItem.downloadMode) {
            case PRE_DOWNLOADED:
            case FAIL:
            case WIFI_WAITING:
            case NORMAL:
            case PAUSE: {
                // Idle, failed and paused states move to WAITING, and the item is saved as a
                // one-element list. The boolean result is only logged.
                softItem.downloadMode = DownloadStatus.WAITING;
                ArrayList<SoftItem> list = new ArrayList<>(1);
                list.add(softItem);
                boolean result = dataFetcher.saveToSdCard(list);
                FileLog.logInfo(this.toString(), "download " + list + " result" + result);
            }
            break;
            case FINISH: {
                // For FINISH, channel holds the saved package path copied from savePath in
                // showTopics. If that file is gone, a toast is shown, the row is reset to NORMAL
                // with zeroed counters and redrawn, and the method returns without installing.
                File file = new File(softItem.channel);
                if (!file.exists()) {
                    Toast.makeText(this, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                            .show();
                    softItem.downloadMode = DownloadStatus.NORMAL;
                    softItem.downloadCount = 0;
                    softItem.publishTime = 0L;
                    DownloadItem item = DownloadItemConverter.toDownloadItem(softItem,
                            ObterelEntryScene.OFFLINE_ALLIANCE, true, 0);
                    updateItem(item);
                    return;
                }
                // The file exists, so the item is converted and passed as a one-element list to
                // the current install strategy.
                ArrayList<DownloadItem> list = new ArrayList<>(1);
                DownloadItem item = DownloadItemConverter.toDownloadItem(softItem,
                        ObterelEntryScene.OFFLINE_ALLIANCE, true, 0);
                list.add(item);
                InstallStrategyFactory.getInstallStrategy().install(list);
            }
            break;
            case START:
            case RUNNING:
            case WAITING: {
                // Active states pause the task by uniqueKey. rank, which showTopics filled from
                // progress, is cleared to 0.
                ArrayList<String> uniqueKeys = new ArrayList<>(1);
                uniqueKeys.add(softItem.uniqueKey);
                softItem.rank = 0;
                DownloadCenter.getInstance().pauseTasks(null, uniqueKeys);
            }
            break;
            case INSTALL_SUCCESS:
                // Any exception from launching, including one caused by the lack of a launch
                // intent, falls into the catch below.
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage(softItem.name));
                } catch (Exception e) {
                    e.printStackTrace();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getPackageManager().getPackageInfo(softItem.name, 0);
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // A missing package means the app was removed, so the row goes back to NORMAL
                    // and is redrawn. If the package exists but cannot be launched, nothing
                    // changes.
                    if (packageInfo == null) {
                        softItem.downloadMode = DownloadStatus.NORMAL;
                        softItem.downloadCount = 0;
                        updateItem(DownloadItemConverter.toDownloadItem(softItem,
                                ObterelEntryScene.OFFLINE_ALLIANCE, true, 0));
                    }
                }
                break;
            // Any other status is ignored.
            default:
                break;
        }
    }

    /**
     * Converts a download task into a row, clears its supported flag and posts the adapter update
     * to the UI thread. The debug log runs before the null check, so null updates are logged too.
     * A null item or a missing adapter changes nothing.
     */
    private void updateItem(DownloadItem item) {
        if (ConfigFacade.isDebugSwitch()) {
            FileLog.logInfo(this.toString(), "updateItem " + item);
        }
        if (item == null) {
            return;
        }
        if (adapter != null) {
            // The conversion runs on the calling thread. Only the final adapter call is posted,
            // and it captures the converted row.
            final SoftItem softItem = DownloadItemConverter.toSoftItem(item);
            softItem.supported = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateItem(softItem);
                }
            });
        }
    }

    /**
     * Removing both listeners stops the shared singletons from calling into this finished activity
     * or keeping a reference to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadCenter.getInstance().removeListener(downloadListener);
        PackageInstallMonitor.getInstance().unregisterCallback(packageListener);
    }

    /**
     * search and download got the shared listener in initData. These four get it here, after the
     * layout is set.
     */
    private void bindClickListeners() {
        findViewById(R.id.contact).setOnClickListener(clickListener);
        findViewById(R.id.software).setOnClickListener(clickListener);
        findViewById(R.id.transfer).setOnClickListener(clickListener);
        findViewById(R.id.uninstall).setOnClickListener(clickListener);
    }

    /**
     * Dispatches on the clicked view's id. An id without a case does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.software:
                    ObterelRecoverFragmentActivity.jump2Me(PelneVioMainActivity.this,
                            ObterelEntryScene.OFFLINE_ALLIANCE);
                    break;
                case R.id.contact:
                    jumpToContacts();
                    break;
                case R.id.uninstall:
                    // A failure to start the uninstall screen is only logged, and the user sees
                    // nothing.
                    try {
                        Intent i = new Intent(PelneVioMainActivity.this, UninstallAppListActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                        FileLog.logError(PelneVioMainActivity.this.toString(), e.getMessage());
                    }
                    break;
                case R.id.download:
                    TransferCenterJumpUtils.start(PelneVioMainActivity.this, ObterelEntryScene.OFFLINE_ALLIANCE);
                    break;
                case R.id.search:
                    Intent intent = new Intent(PelneVioMainActivity.this, ObterelSearchActivity.class);
                    try {
                        PelneVioMainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        FileLog.logError(this.toString(), e.toString());
                    }
                    break;
            }
        }
    };



    /**
     * Empty hook; this screen does all its setup in initData.
     */
    @Override
    protected void onUIInitFinished() {
    }

    /**
     * Builds the list of topics to show. A null list only dismisses the dialog and shows an error
     * toast. Merging runs on the calling thread, and only the final display step is posted.
     */
    private void showTopics(List<SoftTopic> topics) {
        if (topics == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jumpToBackUriIfNeeded();
                    ToastUtil.showToastByResId(R.string.error, Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        SoftTopic rcmd = null;
        final List<SoftTopic> categories = new ArrayList<>();
        // If several topics match the recommend timestamp, the last one wins. Topics without a
        // title or items are logged and dropped.
        for (SoftTopic topic : topics) {
            // the recommend column is handled separately below
            if (topic.timestamp == Long.valueOf("5000121").longValue()) {
                rcmd = topic;
            } else if (!TextUtils.isEmpty(topic.title) && topic.softItems != null && !topic.softItems.isEmpty()) {
                for (SoftItem item : topic.softItems) {
                    item.supported = false;
                    // Download state is copied into SoftItem fields as they stand: savePath to
                    // channel, status to downloadMode, progress to rank, attempts to downloadCount
                    // and sizeBytes to publishTime. handleSoftItem later reads channel as a file
                    // path.
                    DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                    item.channel = info.savePath;
                    item.downloadMode = info.status;
                    item.rank = info.progress;
                    // a pause with reason 3 is shown as waiting for Wi-Fi
                    if (info.status == DownloadStatus.PAUSE && info.progress == 3) {
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                    }
                    item.downloadCount = info.attempts;
                    item.publishTime = info.sizeBytes;
                    // url and md5 are copied only when the item has no language value and the task
                    // has a non-empty url, so existing values are kept.
                    if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(info.url)) {
                        item.language = info.url;
                        item.screenshotUrl = info.md5;
                    }
                }
                categories.add(topic);
            } else {
                FileLog.logInfo(this.toString(), "exceptional topic " + topic);
            }
        }
        // The recommend list is cut to at most 12 entries, so 20 items become 12 and 5 stay 5.
        // subList returns a view of the original list. These items get no download-state merge,
        // and the topic goes first unless topicShown is set.
        if (rcmd != null && rcmd.softItems != null) {
            int size = rcmd.softItems.size();
            int limit = size > 12 ? 12 : size;
            rcmd.softItems = rcmd.softItems.subList(0, limit);
            if (!topicShown) {
                categories.add(0, rcmd);
            }
        }
        // If categories is empty, showCategories returns early, but the checking dialog is still
        // dismissed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCategories(categories);
                jumpToBackUriIfNeeded();
            }
        });
    }

    /**
     * An empty or null list leaves both the container visibility and the adapter untouched.
     */
    private void showCategories(List<SoftTopic> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        findViewById(R.id.category_rcmd_vg).setVisibility(View.VISIBLE);
        adapter.setItems(topics);
        adapter.notifyDataSetChanged();
    }

    /**
     * When logged in, the local and server contact counts are passed to
     * SyncInitUtil.startSyncInitTimed. Otherwise a login starts with FirstLoginTask(false).
     */
    private void jumpToContacts() {
        if (AccountInfo2.getInstance().isLogined()) {
            int localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this);
            int netNum = ContactRecordCounter.getServerContactNum();
            TraceLog.log(this.toString() + "    login :  jump to init");
            TraceLog.log(this.toString() + "    jump2Init : netNum " + Integer.toString(netNum));
            SyncInitUtil.startSyncInitTimed(localNum, netNum, this, false);
        } else {
            TraceLog.log(this.toString() + "    unlogin :  jump to Login");
            LoginHelper.getInstance().login(this, new FirstLoginTask(false));
        }
    }

    /**
     * Every override except animateChange and the two change hooks delegates to
     * DefaultItemAnimator. Add, remove, move and appear animations therefore run as usual, and
     * only change animations are skipped.
     */
    private class NoChangeItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean getSupportsChangeAnimations() {
            return super.getSupportsChangeAnimations();
        }

        @Override
        public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
            super.setSupportsChangeAnimations(supportsChangeAnimations);
        }

        @Override
        public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
            return super.canReuseUpdatedViewHolder(viewHolder);
        }

        @Override
        public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView
                .ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
            // No change animation is scheduled; both holders are reported finished at once.
            dispatchAnimationFinished(oldHolder);
            // The old and new holder can be the same object when a view holder is reused. This
            // check reports it finished only once.
            if (newHolder != oldHolder) {
                dispatchAnimationFinished(newHolder);
            }
            // Returning false tells RecyclerView that no pending animation needs
            // runPendingAnimations.
            return false;
        }

        @Override
        public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo
                preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
            return super.animateDisappearance(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        @Override
        public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo
                preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return super.animateAppearance(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        @Override
        public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo
                preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return super.animatePersistence(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        /**
         * Empty change hooks: nothing extra happens around the instant change finish dispatched in
         * animateChange.
         */
        @Override
        public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        }

        @Override
        public void onChangeStarting(RecyclerView.ViewHolder item, boolean b) {
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder item) {
            super.onRemoveStarting(item);
        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item) {
            super.onRemoveFinished(item);
        }

        @Override
        public void onAddStarting(RecyclerView.ViewHolder item) {
            super.onAddStarting(item);
        }

        @Override
        public void onAddFinished(RecyclerView.ViewHolder item) {
            super.onAddFinished(item);
        }

        @Override
        public void onMoveStarting(RecyclerView.ViewHolder item) {
            super.onMoveStarting(item);
        }

        @Override
        public void onMoveFinished(RecyclerView.ViewHolder item) {
            super.onMoveFinished(item);
        }
    }

}
