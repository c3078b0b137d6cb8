package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSectionData;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.common.software.LocalAppInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import prefs.SharedPrefsSettings;
import app.valrorex.HistoryRecommendAdapter;
import app.obterel.callback2.ObterelViewCallback;
import app.obterel.recommend.ObterelRecoverLogic;

/**
 * Activity for the obterel recover and recommend lists. Download callbacks copy each task's state
 * into every list that can hold the same app, matching by taskId, so views built from any of these
 * lists show the same status.
 */
public class ObterelRecoverFragmentActivity extends PimBaseActivity {
    private static final String TAG;

    private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<>();
    private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<>();

    private RecoverHandler handler2;
    private View contentView;
    private RecyclerView recyclerView;
    private HistoryRecommendAdapter recoverAdapter;
    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList();
    private ObterelRecoverLogic recoverManager = null;
    private DownloadStateImageView downloadStateView;
    private ObterelViewMostUsedView mostUsedView;

    private List<BaseItemInfo> allItems = new ArrayList();
    private List<BaseItemInfo> allItems2 = new ArrayList();

    private List<BaseItemInfo> bannerInfos = new ArrayList();
    private List<BaseItemInfo> baseItems = new ArrayList();
    private List<BaseItemInfo> categoryItems = new ArrayList();
    private List<BaseItemInfo> newsList = new ArrayList();

    /**
     * gameCardItems, bannerItems, classifySoftItems, cloudList and pendingRankItems hold section
     * pages that arrive before dataLoaded is set. Each one is guarded by its own monitor.
     */
    private List<BaseItemInfo> gameCardItems = new ArrayList();
    private List<BaseItemInfo> gameItems = new ArrayList();
    private List<BaseItemInfo> bannerItems = new ArrayList();
    private List<BaseItemInfo> classifySoftItems = new ArrayList();
    private List<BaseItemInfo> cloudList = new ArrayList();
    private List<BaseItemInfo> pendingRankItems = new ArrayList();
    private List<BaseItemInfo> pendingTopicItems = new ArrayList();
    /**
     * bannerInfo holds the first entry of the held pages. A later entry is added to it only when
     * its downloadUrl matches.
     */
    private ObterelYyEntry bannerInfo;


    /**
     * pendingPosition and currentItemIndex stay -1 until onMostUsedLoaded delivers a position
     * above zero.
     */
    private int pendingPosition = -1;
    private int currentItemIndex = -1;

    /**
     * While isFirstLoad is true, load results go straight to handler2. Once it is false they are
     * parked in pendingMessage instead, and only the last parked one is kept.
     */
    private AtomicBoolean isFirstLoad = new AtomicBoolean(true);
    /**
     * pendingMessage is written under the lock on the class object, and every instance of this
     * activity shares that lock.
     */
    private Message pendingMessage;
    /**
     * dataLoaded decides whether a later section page is merged and sent at once or held back in
     * the lists above.
     */
    private boolean dataLoaded = false;
    private boolean hasNetLoaded = false;
    private boolean hasMore = false;
    /**
     * extraTaskPending is true when a page with loaded false arrived before the held pages could
     * be sent.
     */
    private AtomicBoolean extraTaskPending = new AtomicBoolean(false);
    protected long lastRefreshTime = 0L;

    protected boolean hasMore2 = false;

    private Handler handler;
    private TextView badgeCountView;
    private ImageView backIcon2;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private View footerView;
    private Boolean hasLoaded = false;
    private RecoverSoftItem selectedItem;
    private ObterelYyEntry recommendTopic;

    /**
     * Every handler walks the same four lists. Rows from downloadableItems and recoverItems are
     * redrawn; allMostUsedItems and recommendTopic.items are only updated in place. Each item's
     * taskId must be non-null, because equals is called on it.
     */
    private ObterelViewCallback downloadListener = new ObterelViewCallback() {
        @Override
        public void onDownloadWifiWaiting(String taskId) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                // position counts the entries before the match, so it is the item's index in
                // downloadableItems. It is passed as the row index for mostUsedView's
                // RecyclerView; a match at the third entry refreshes row 2.
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        // wifiWaitFlag stays nonzero until a user pause clears it.
                        // onDownloadPaused reads it to tell a user pause from a wait for Wi-Fi.
                        item.wifiWaitFlag = 3;
                        item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        item.wifiWaitFlag = 3;
                        item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        item.wifiWaitFlag = 3;
                        item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null) {
                // In recoverItems only soft rows of type DATA or SINGLE_CARD match, and there is
                // no break, so every such row with this taskId is redrawn. pos counts every row,
                // headers included, so it stays the index in recoverItems.
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem recommendList = (RecoverSoftItem) iterator.next();
                    if (recommendList.isSoftItem && (recommendList.viewType == RecoverSoftItem.RecoverViewType.DATA || recommendList.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && recommendList.taskId.equals(taskId)) {
                        recommendList.wifiWaitFlag = 3;
                        recommendList.downloadStatus = DownloadStatus.WIFI_WAITING;
                        refreshItemView(recommendList, pos, true);
                    }

                    ++pos;
                }
            }

        }

        @Override
        public void onTaskEvent(String taskId) {
        }

        // A pause sets the status in one of three ways. With wifiWaitFlag 0 it is a plain PAUSE.
        // With the flag set, a user pause gives PAUSE and clears the flag, while any other pause
        // keeps the flag and shows WIFI_WAITING.
        @Override
        public void onDownloadPaused(String taskId, boolean userTriggered) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        if (item.wifiWaitFlag == 0) {
                            item.downloadStatus = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            item.downloadStatus = DownloadStatus.PAUSE;
                            item.wifiWaitFlag = 0;
                        } else {
                            item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        }
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        if (item.wifiWaitFlag == 0) {
                            item.downloadStatus = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            item.downloadStatus = DownloadStatus.PAUSE;
                            item.wifiWaitFlag = 0;
                        } else {
                            item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        }
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        if (item.wifiWaitFlag == 0) {
                            item.downloadStatus = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            item.downloadStatus = DownloadStatus.PAUSE;
                            item.wifiWaitFlag = 0;
                        } else {
                            item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        }
                        break;
                    }
                }
            }
            // The size check only skips creating an iterator for an empty list; the result is the
            // same without it.
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();
                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                        if (items.wifiWaitFlag == 0) {
                            items.downloadStatus = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            items.downloadStatus = DownloadStatus.PAUSE;
                            items.wifiWaitFlag = 0;
                        } else {
                            items.downloadStatus = DownloadStatus.WIFI_WAITING;
                        }
                        refreshItemView(items, pos, true);
                    }
                    ++pos;
                }
            }


        }

        // Progress updates the status, percent and speed. Unlike the state changes, it passes
        // false as the last argument of both refresh calls.
        @Override
        public void onDownloadProgress(String taskId, int percent, long downloadSpeed) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.RUNNING;
                        item.progress = percent;
                        item.downloadSpeed = downloadSpeed;

                        refreshAdapterItem(
                                recoverAdapter
                                , mostUsedView.getRecyclerView()
                                , position
                                , item, false);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.RUNNING;
                        item.progress = percent;
                        item.downloadSpeed = downloadSpeed;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.RUNNING;
                        item.progress = percent;
                        item.downloadSpeed = downloadSpeed;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();
                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                        items.downloadStatus = DownloadStatus.RUNNING;
                        items.progress = percent;
                        items.downloadSpeed = downloadSpeed;
                        refreshItemView(items, pos, false);
                    }
                    ++pos;
                }
            }

        }

        @Override
        public void onDownloadStarted(String taskId) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.RUNNING;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.RUNNING;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                        items.downloadStatus = DownloadStatus.RUNNING;
                        refreshItemView(items, pos, true);
                    }

                    ++pos;
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.RUNNING;
                        break;
                    }
                }
            }

        }

        // absolute is stored as filePath in all four lists, so each list holds the path of the
        // finished file.
        @Override
        public void onDownloadFinished(String taskId, String absolute) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        item.filePath = absolute;
                        item.downloadStatus = DownloadStatus.FINISH;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }

            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        item.filePath = absolute;
                        item.downloadStatus = DownloadStatus.FINISH;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        item.filePath = absolute;
                        item.downloadStatus = DownloadStatus.FINISH;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                        items.filePath = absolute;
                        items.downloadStatus = DownloadStatus.FINISH;
                        refreshItemView(items, pos, true);
                    }

                    ++pos;
                }
            }

        }

        // Progress is reset to 0 together with FAIL in all four lists, so no list keeps the
        // percent from the failed run.
        @Override
        public void onDownloadFailed(String taskId, int errorCode, String errorMessage) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.FAIL;
                        item.progress = 0;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.FAIL;
                        item.progress = 0;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        item.downloadStatus = DownloadStatus.FAIL;
                        item.progress = 0;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                        items.downloadStatus = DownloadStatus.FAIL;
                        items.progress = 0;
                        refreshItemView(items, pos, true);
                    }

                    ++pos;
                }
            }

        }

        // The indicator is left alone while recoverManager reports a recovery in progress.
        // recoverManager must be set before any task event arrives. The change is posted with
        // runOnUiThread because it touches a view.
        @Override
        public void onHasRunningTask() {
            if (!ObterelRecoverFragmentActivity.this.recoverManager.isRecovering()) {
                ObterelRecoverFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObterelRecoverFragmentActivity.this.downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.DOWNLOADING);
                    }
                });
            }

        }

        // Only channel and source change here, so no row is redrawn.
        @Override
        public void onDownloadInfoChanged(String taskId, String source, String channel) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.taskId.equals(taskId)) {
                        item.channel = channel;
                        item.source = source;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.taskId.equals(taskId)) {
                        item.channel = channel;
                        item.source = source;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.taskId.equals(taskId)) {
                        item.channel = channel;
                        item.source = source;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                for (RecoverSoftItem items :
                        recoverItems) {
                    if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                        items.channel = channel;
                        items.source = source;
                    }
                }
            }
        }

        // Deleted tasks go back to NORMAL with progress and speed 0 in every list, and taskIds
        // must be non-null. In allMostUsedItems every match is reset, not just the first.
        @Override
        public void onDownloadsDeleted(List<String> taskIds) {
            Iterator iterator = taskIds.iterator();

            while (iterator.hasNext()) {
                String taskId = (String) iterator.next();
                if (downloadableItems != null) {
                    int position = 0;
                    for (RecoverSoftItem item :
                            downloadableItems) {
                        if (item.taskId.equals(taskId)) {
                            item.downloadStatus = DownloadStatus.NORMAL;
                            item.progress = 0;
                            item.downloadSpeed = 0;
                            refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                            break;
                        }
                        position++;
                    }
                }
                if (allMostUsedItems != null) {
                    for (RecoverSoftItem item :
                            allMostUsedItems) {
                        if (item.taskId.equals(taskId)) {
                            item.downloadStatus = DownloadStatus.NORMAL;
                            item.progress = 0;
                            item.downloadSpeed = 0;
                        }
                    }
                }
                if (recoverItems != null && recoverItems.size() > 0) {
                    int pos = 0;
                    Iterator itemIterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();
                    while (itemIterator.hasNext()) {
                        RecoverSoftItem items = (RecoverSoftItem) itemIterator.next();
                        if (items.isSoftItem && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.taskId.equals(taskId)) {
                            items.downloadStatus = DownloadStatus.NORMAL;
                            items.progress = 0;
                            items.downloadSpeed = 0;
                            refreshItemView(items, pos, true);
                        }
                        ++pos;
                    }
                }
                if (recommendTopic != null && recommendTopic.items != null) {
                    for (RecoverSoftItem item :
                            recommendTopic.items) {
                        if (item.taskId.equals(taskId)) {
                            item.downloadStatus = DownloadStatus.NORMAL;
                            item.progress = 0;
                            item.downloadSpeed = 0;
                            break;
                        }
                    }
                }
            }

            // refreshMostUsed runs once for the whole batch of ids, not once per id.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMostUsed(false);
                }
            });
        }

        @Override
        public void onNoRunningTask() {
            if (!ObterelRecoverFragmentActivity.this.recoverManager.isRecovering()) {
                ObterelRecoverFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObterelRecoverFragmentActivity.this.downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);
                    }
                });
            }

        }

        // Failure and empty both send what 0 and differ only in arg1: -1 for failure, -2 for
        // empty.
        @Override
        public void onLoadFailed() {
            Message message = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
            message.what = 0;
            message.arg1 = -1;
            // After the first load the result is parked rather than sent. A later result
            // overwrites a parked one that has not been taken yet.
            if (!ObterelRecoverFragmentActivity.this.isFirstLoad.get()) {
                synchronized (ObterelRecoverFragmentActivity.class) {
                    ObterelRecoverFragmentActivity.this.pendingMessage = message;
                    return;
                }
            }
            ObterelRecoverFragmentActivity.this.handler2.sendMessage(message);
        }

        @Override
        public void onLoadEmpty() {
            Message message = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
            message.what = 0;
            message.arg1 = -2;
            if (!ObterelRecoverFragmentActivity.this.isFirstLoad.get()) {
                synchronized (ObterelRecoverFragmentActivity.class) {
                    ObterelRecoverFragmentActivity.this.pendingMessage = message;
                    return;
                }
            }
            ObterelRecoverFragmentActivity.this.handler2.sendMessage(message);

        }

        // Section pages arrive one after another. The first fills this activity's lists directly.
        // Later pages are merged with the held pages and sent as what 6 when dataLoaded is set,
        // and held back otherwise.
        @Override
        public void onSectionDataLoaded(RecoverSectionData data) {
            FileLog.logInfo(TAG, "banner size：" + data.classifyItems.size() + " useful size:" + data.usefulItems.size() + " baseItemSize：" + data.friendItems.size() +
                    " hasMore:" + data.loaded);
            // hasMore is taken from every page, the first one included.
            hasMore=data.hasMore;
            //初次加载
            if (ObterelRecoverFragmentActivity.this.hasNetLoaded == false) {
                // The first page is appended to the lists and reported as what 4 with arg1 2;
                // local items use arg1 1. obj carries data.loaded as a Boolean.
                ObterelRecoverFragmentActivity.this.hasNetLoaded = true;
                baseItems.addAll(data.friendItems);
                allItems2.addAll(data.usefulItems);
                categoryItems.addAll(data.topicItems);
                newsList.addAll(data.bannerItems);
                gameItems.addAll(data.footerItems);
                bannerInfos.addAll(data.classifyItems);
                recommendTopic=data.entry;

                Message msg = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
                msg.what = 4;
                msg.arg1 = 2;
                msg.obj = data.loaded;

                FileLog.logInfo(TAG, "netLoadFinish:" + isFirstLoad.get());
                // As on the failure path, a first page that arrives after the first load is parked
                // rather than sent.
                if (isFirstLoad.get() == false) {
                    synchronized (ObterelRecoverFragmentActivity.class) {
                        pendingMessage = msg;
                    }
                } else {
                    ObterelRecoverFragmentActivity.this.handler2.sendMessage(msg);
                }

            } else {
                if (ObterelRecoverFragmentActivity.this.dataLoaded) {
                    // merge the pages held back so far into this one and send it
                    FileLog.logInfo(TAG, "处理之前存在的");
                    // A page with no entry of its own takes the held one. After this step
                    // bannerInfo is always null, so a held entry is sent at most once.
                    if (data.entry == null) {
                        data.entry = bannerInfo;
                        bannerInfo = null;
                    } else if (data.entry != null && bannerInfo!=null && bannerInfo.downloadUrl.equals(data.entry.downloadUrl)) {
                        bannerInfo.items.addAll(data.entry.items);
                    }
                    if (bannerInfo != null) {
                        bannerInfo=null;
                    }
                    // Each held list is drained into the page under its own lock and then cleared,
                    // so no held item is sent twice. The merge helpers here take the held list
                    // first and the page list second; the holding branch below passes them the
                    // other way round.
                    synchronized (gameCardItems) {
                        data.usefulItems.addAll(gameCardItems);
                        gameCardItems.clear();
                    }
                    synchronized (bannerItems) {
                        List<BaseItemInfo> bannerEntry=mergeItemsByCode(bannerItems, data.classifyItems);
                        data.classifyItems.addAll(bannerEntry);
                        bannerItems.clear();
                    }
                    synchronized (classifySoftItems) {
                        List<BaseItemInfo> bannerEntry=mergeTopicsByType(classifySoftItems, data.friendItems);
                        data.classifyItems.addAll(bannerEntry);
                        classifySoftItems.clear();
                    }
                    synchronized (cloudList) {
                        List<BaseItemInfo> bannerEntry=mergeTopicsByKey(cloudList, data.topicItems);
                        data.topicItems.addAll(bannerEntry);
                        cloudList.clear();
                    }
                    synchronized (pendingRankItems) {
                        List<BaseItemInfo> infos=mergeTopicsByName(pendingRankItems, data.bannerItems);
                        data.bannerItems.addAll(infos);
                        pendingRankItems.clear();
                    }
                    FileLog.logInfo(TAG, "处理之前存在的, 处理完毕, 发送消息");
                    Message msg = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
                    msg.what = 6;
                    msg.obj = data;
                    ObterelRecoverFragmentActivity.this.handler2.sendMessage(msg);

                } else {
                    // the list is not ready yet: hold this page back
                    FileLog.logInfo(TAG, "开始囤积");
                    // Each incoming list is merged into its held list under the same lock the
                    // draining branch uses.
                    synchronized (classifySoftItems) {
                        List<BaseItemInfo> infos=mergeTopicsByType(data.friendItems, classifySoftItems);
                        classifySoftItems.addAll(infos);
                    }
                    synchronized (bannerItems) {
                        List<BaseItemInfo> infos=mergeItemsByCode( data.classifyItems,bannerItems);
                        bannerItems.addAll(infos);
                    }
                    synchronized (cloudList) {
                        List<BaseItemInfo> infos=mergeTopicsByKey(data.topicItems, cloudList);
                        cloudList.addAll(infos);
                    }
                    synchronized (pendingRankItems) {
                        List<BaseItemInfo> infos=mergeTopicsByName(data.bannerItems, pendingRankItems);
                        pendingRankItems.addAll(infos);
                    }
                    synchronized (gameCardItems) {
                        gameCardItems.addAll(data.usefulItems);
                    }
                    // The first held entry wins, and bannerInfo.downloadUrl must be non-null. A
                    // later entry is added only when its downloadUrl equals the held one; an entry
                    // with a different URL is dropped.
                    if (bannerInfo == null) {
                        bannerInfo = data.entry;
                    } else if (data.entry != null && bannerInfo.downloadUrl.equals(data.entry.downloadUrl)) {
                        bannerInfo.items.addAll(data.entry.items);
                    }

                    // A page with loaded false causes the held lists to be sent. If dataLoaded has
                    // become true by now, they go out as one page. If not, extraTaskPending
                    // records that they are still waiting.
                    if (!data.loaded) {
                        if (ObterelRecoverFragmentActivity.this.dataLoaded) {
                            extraTaskPending.set(false);
                            Message msg = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
                            msg.what = 6;
                            RecoverSectionData sectionData = new RecoverSectionData();
                            sectionData.loaded = false;
                            // The page refers to the held lists themselves, not copies, so they
                            // must not be cleared before handler2 has used the page.
                            sectionData.friendItems = classifySoftItems;
                            sectionData.usefulItems = gameCardItems;
                            sectionData.classifyItems = bannerItems;
                            sectionData.entry = bannerInfo;
                            sectionData.topicItems = cloudList;
                            sectionData.bannerItems = pendingRankItems;
                            msg.obj = sectionData;
                            ObterelRecoverFragmentActivity.this.handler2.sendMessage(msg);
                        } else {
                            extraTaskPending.set(true);
                        }
                    }
                    FileLog.logInfo(TAG, "结束囤积");
                }


            }
        }

        // A non-empty list replaces pendingTopicItems. A null or empty list sets hasMore to false
        // and leaves the previous items in place. what 9 is sent in both cases.
        @Override
        public void onExtraItemsLoaded(List<BaseItemInfo> data) {
            if (data != null && data.size() > 0) {
                pendingTopicItems.clear();
                pendingTopicItems.addAll(data);

            } else {
                hasMore = false;
            }
            handler2.sendEmptyMessage(9);
        }

        // Local items replace allItems completely, and data must be non-null. They are reported as
        // what 4 with arg1 1, the same code the first network page uses with arg1 2.
        @Override
        public void onLocalItemsLoaded(List<BaseItemInfo> data) {
            ObterelRecoverFragmentActivity.this.allItems.clear();
            ObterelRecoverFragmentActivity.this.allItems.addAll(data);
            Message msg = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
            msg.what = 4;
            msg.arg1 = 1;
            ObterelRecoverFragmentActivity.this.handler2.sendMessage(msg);

        }

        // The count is read before posting, so the runnable shows the size at callback time. With
        // 3 apps the badge shows "3" and the back icon is hidden; with 0 the badge is hidden and
        // the icon is shown.
        @Override
        public void onLocalAppsLoaded(List<LocalAppInfo> data) {
            int count = data.size();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (count > 0) {
                        badgeCountView.setVisibility(View.VISIBLE);
                        badgeCountView.setText(Integer.toString(count));
                        backIcon2.setVisibility(View.GONE);
                    } else {
                        badgeCountView.setVisibility(View.GONE);
                        backIcon2.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Positions of 0 or less are ignored, and so is everything while the stored flag read
        // below is true. Both values are written on the UI thread just before updateMostUsedView
        // runs.
        @Override
        public void onMostUsedLoaded(int position, final int index) {
            boolean isEmpty = SharedPrefsSettings.getInstance().getBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", false);
            if (position > 0 && !isEmpty) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingPosition = position;
                        currentItemIndex = index;
                        updateMostUsedView();
                    }
                });
            }
        }

        @Override
        public void onTaskEnd() {
        }

        // The parameter shadows the categoryItems field. Its list replaces the content of
        // gameItems and must be non-null.
        @Override
        public void onGameItemsLoaded(List<BaseItemInfo> categoryItems) {
            ObterelRecoverFragmentActivity.this.gameItems.clear();
            ObterelRecoverFragmentActivity.this.gameItems.addAll(categoryItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildFriendRecommend();
                }
            });

        }


    };


    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW;
    }


    public enum ListType {
        MOST_USE,
        GAME_CONFIG;
    }


}
