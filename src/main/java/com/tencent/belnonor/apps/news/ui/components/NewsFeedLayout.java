/*
 * Shows recommended apps as a grid of topic sections inside a tab, loads them through a
 * TalleMexManager and keeps each row's download or install state in step with the download engine.
 * A load starts in loadFirstPage or from the reload button: it shows the spinner panel and calls
 * dataLoader.refresh(). The loader answers through downloadCallback, whose onDataLoaded is posted
 * to the main-looper handler. From there buildTopicItems turns the topics into rows, onDataLoaded
 * and onDataLoadError decide what to do with them, and an MSG_DATA_RESULT message lets
 * handleLoadedData merge them into softItems. Download events from the same callback find rows by
 * uniqueKey, update their fields and repaint them through refreshItemView, while taps go through
 * itemClickListener to showSmartDownloadDialog or performItemAction, which switches on the row's
 * downloadMode. Results are accepted only while pageShowing is true, so onStart or hideLoading
 * must run setPageShowing(true) before a load's answer arrives.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.TalleMexAdapter;
import com.tencent.belnonor.apps.tallemex.ui.TalleMexLabel;
import com.tencent.belnonor.apps.tallemex.ui.TalleMexSoftItem;
import com.tencent.belnonor.apps.tallemex.ui.TalleMexSpanLookup;
import com.tencent.belnonor.apps.tallemex.ui.ObterelTalleMexActivity;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSoftAdapter;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.install3.PackageChecker;
import app.tallemex.TalleMexManager;
import network.NetworkChecker;
import app.news.ManufacturerStats;
import operation.OperationReporter;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.ui.util.SettingsLauncher;
import app.util4.FileSizeFormat;
import app.util4.ServiceStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import uilib.components.QLinearLayout;

/**
 * The tab lifecycle hooks from NewsTabView (onStart, hideLoading, showLoading, showContentView,
 * onReset) only toggle pageShowing, start a first load or stop the loader; all list and download
 * work is driven by the handler messages and callbacks declared below.
 */
public class NewsFeedLayout extends QLinearLayout implements ProgressCallback, NewsTabView {
    /**
     * Log tag passed to every FileLog call in this class.
     */
    public static final String TAG = "q";
    private String name;
    private ScrollListener scrollDelegate;
    /**
     * Passed with tabType and the item name to the ManufacturerStats show and click reports.
     */
    private int positionId;
    private TalleMexManager dataLoader;
    /**
     * Time of the last accepted item click, read and written under a class lock in onItemClick to
     * drop taps that come less than 200 ms apart.
     */
    private long lastClickTime;
    private InstallCenter apkInstaller;
    private View emptyView;
    /**
     * Set when the loader returns a non-null but empty topic list, so hideLoading treats the tab
     * as already loaded even though the adapter holds no rows.
     */
    private boolean hasEmptyResult;
    protected ImageView slipView;
    protected WifiRefreshHeader refreshHeader; //下拉刷新框
    private LinearLayout headerView;
    private QCustomLoadingView footerLoadingView;
    private TextView footerText;
    private RelativeLayout rootView;
    private LinearLayout listNullLoading;
    private LinearLayout loadingContainer;

    /**
     * loading icon
     */
    private ImageView loadingIcon;
    private LinearLayout loadingFailContainer;
    private TextView loadFailedTitle;
    private Button reloadButton;

    private final int requestTimeout = 12000;
    /**
     * Message what codes handled in the handler's switch; boolean arguments travel in arg1 and
     * arg2 as 1 for true and 0 for false.
     */
    private final int MSG_DATA_RESULT = 1;
    private final int MSG_PULL_UP = 3;
    private final int MSG_TIP = 4;
    private final int MSG_HIDE_REFRESH = 5;
    private final int MSG_HIDE_TIP = 6;
    private final int MSG_HIDE_FOOTER = 7;
    private final int MSG_TIMEOUT = 8;
    private final int MSG_REFRESH = 9;

    private final int MSG_LOAD_MORE = 16;
    private final int MSG_LOAD_FAILED = 17;

    /**
     * A value of -1 means no height is known; showRefreshHeader applies explicit layout params
     * only when this is greater than zero.
     */
    private int refreshViewHeight = -1;
    /**
     * Lets onDataLoadError code 2 wait once for a background fetch before giving up; loadFirstPage
     * clears it so each new first load gets that one wait again.
     */
    private boolean sdcardRetried = false;
    /**
     * When true, scheduleRefresh waits 2000 ms instead of 50 ms and clears the flag, and
     * hideLoading scrolls the grid back to the top before clearing it.
     */
    private boolean newWifiConnection = false;

    /**
     * Marks that a refresh has been scheduled after a missing cache (codes 1 and 3) or missing
     * file (code 2); it stops codes 1 and 3 from scheduling a second refresh and is cleared by a
     * timeout, a code 5 result or a code 0 result.
     */
    private boolean retryFlag = false;

    /**
     * recycleview
     */
    private QRecycleView recyclerView = null;
    /**
     * Inner adapter over softItems; the RecyclerView holds it wrapped in a RecoverSoftAdapter
     * unless updateAdapter has to create a new one.
     */
    private TalleMexAdapter adapter = null;

    private boolean initialLoadPending = true;
    private final boolean autoRefreshEnabled = true;
    /**
     * Only read and reset by reportPageCounter, which logs it when greater than zero.
     */
    private int pageCounter = 0;
    private int lastRequestPosition = -1;
    private int lastRequestCount = 0;
    private int blockType = 0;
    private int blockSubType = -1;
    private PortalTabsListener portalTabsCallback = null;
    private boolean canAutoLoadMore = true;

    /**
     * Tab type 2 skips the "N updated" tip after a refresh and asks for ad data in loadFirstPage;
     * other values show the tip.
     */
    private int tabType = 1;


    /**
     * 标识本Tab是否正在显示页面，页面不可见时忽略请求回调
     */
    private volatile boolean pageShowing = false;
    private String requestContext = "";

    /**
     * Grid column count, reread from the GridLayoutManager in initViews and used by
     * buildTopicItems to pad each topic's last row.
     */
    private int spanCount = 3;

    /**
     * 列表数据
     */
    private ArrayList<TalleMexSoftItem> softItems = new ArrayList<>();


    /**
     * 入口
     */
    private ObterelEntryScene sourceType = ObterelEntryScene.MORE;

    /**
     * Bound to the main looper, so every case below runs on the UI thread; the layout is handed in
     * through a weak reference and a null one ends handling.
     */
    private WeakReferenceHandler<NewsFeedLayout> handler = new WeakReferenceHandler<NewsFeedLayout>(
            this, context.getApplicationContext().getMainLooper()) {
        @Override
        protected void onMessage(NewsFeedLayout outter, Message msg) {
            // The weakly held layout may already be gone when a delayed message fires.
            if (outter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DATA_RESULT:
                    // Sent by onDataLoadError: arg1 is the pull-up flag and arg2 is the
                    // new-session flag, both 0 in the messages built there.
                    boolean isPullUpOperation = (msg.arg1 == 1) ? true : false;
                    boolean isNewSession = (msg.arg2 == 1) ? true : false;

                    Bundle bundle = msg.getData();
                    // The code 0 path in onDataLoadError sends no Bundle, so noChanged falls back
                    // to false and the list goes through the normal merge.
                    boolean noChanged = bundle != null ? bundle.getBoolean("noChanged", false) : false;
                    outter.handleLoadedData(isPullUpOperation, isNewSession, (ArrayList<TalleMexSoftItem>) msg.obj, noChanged);
                    break;
                case MSG_PULL_UP:
                    Bundle b = msg.getData();
                    // Flags are read from the Bundle with defaults of false, true and false when a
                    // key is absent.
                    outter.reloadData(b.getBoolean("isPullUpOperation", false), b.getBoolean("needAdData", true), b.getBoolean("isNewSession", false));
                    break;
                case MSG_TIP:
                    outter.showRefreshTip((String) msg.obj);
                    break;
                case MSG_HIDE_REFRESH:
                    outter.hideRefreshHeader();
                    break;
                case MSG_HIDE_TIP:
                    outter.hideRefreshHeaderAnimated(true);
                    break;
                case MSG_HIDE_FOOTER:
                    // Shrinks headerView to zero height over 200 ms; only when that animation ends
                    // are the footer spinner and text hidden.
                    outter.collapseWithAnimation(headerView, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideFooter();
                        }
                    });
                    break;
                case MSG_TIMEOUT:
                    FileLog.logInfo(TAG, "request time out...");
                    // Drops any other queued timeout so one expiry is handled once, and resets
                    // retryFlag so a later missing-cache result can schedule a new refresh.
                    outter.handler.removeMessages(MSG_TIMEOUT);
                    outter.retryFlag = false;
                    // arg1 of 1 means the request was a pull-up; with rows present the failure
                    // shows in the footer or header, and with none the full failure panel appears.
                    outter.showRefreshHintOrEmpty(msg.arg1 == 1 ? true : false, true);
                    break;
                case MSG_REFRESH:
                    FileLog.logInfo(TAG, "MSG_DO_REFRESH");
                    outter.handler.removeMessages(MSG_REFRESH);
                    // sendRefreshMessage sets arg1 to 1, so doRefresh runs as user-triggered; arg2
                    // of 1 also switches the header to its upgrade text.
                    outter.doRefresh(msg.arg1 == 1 ? true : false);
                    if (msg.arg2 == 1) {
                        outter.showRefreshUpgrade();
                    }
                    break;

                case MSG_LOAD_MORE:
                    // arg1 is the pull-up flag and arg2 is passed as noChanged; both come from
                    // sendLoadMessage.
                    outter.showRefreshHintOrEmpty(msg.arg1 == 1, msg.arg2 == 1 ? true : false);
                    break;

                case MSG_LOAD_FAILED:
                    // Loader failures and login requests both land here and are treated as a
                    // failed refresh, not a failed load-more.
                    outter.showRefreshHintOrEmpty(false, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 单个APP列表item按钮点击回调
     */
    private TalleMexAdapter.OnItemActionListener itemClickListener = new TalleMexAdapter.OnItemActionListener() {
        // Runs when a row is bound; each enabled row starts the report service once per bind and
        // sends a show report, while disabled grid placeholders are skipped.
        @Override
        public void onPositionBound(int position) {
            TalleMexSoftItem item = softItems.get(position);
            if (!item.enabled) {
                return;
            }

            // The intent carries the list position, the entry scene and download scene as ints,
            // and the item itself.
            Intent intent = new Intent(context, ReportIntentService.class);
            intent.putExtra("position", position);
            intent.putExtra("sourcefrom", sourceType.toInt());
            intent.putExtra("softboxitem", item);
            intent.putExtra("fromwhich", item.downloadSource.toInt());
            ServiceStarter.startServiceSafely(context, intent);
            ManufacturerStats.reportNewsShow(positionId, tabType, item.name, position, "", 0);
        }

        // The row's button opens the detail screen instead of starting a download; disabled
        // placeholders do nothing.
        @Override
        public void onButtonClick(View v, int position) {

            TalleMexSoftItem item = softItems.get(position);

            if (!item.enabled) {
                return;
            }

            ManufacturerStats.reportNewsClick(positionId, tabType, item.name, position, "", 0);
            ObterelSoftwareDetailActivity.jumpToMe(context, item, sourceType, position);
        }

        // Main tap handler: it filters repeated taps, invalid positions and placeholders, sends a
        // click report, then picks between the mobile-data dialog and the direct action.
        @Override
        public void onItemClick(View v, int position) {
            // A tap within 200 ms of the last accepted one is dropped; for example, taps at 1000,
            // 1150 and 1250 ms accept the first and third, because the ignored tap does not move
            // lastClickTime.
            synchronized (ObterelTalleMexActivity.class) {
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
            }

            // The position must index softItems; anything outside that range is ignored before get
            // is called.
            if (position < 0 || position >= softItems.size()) {
                return;
            }
            TalleMexSoftItem item = softItems.get(position);

            if (!item.enabled) {
                return;
            }

            ManufacturerStats.reportNewsClick(positionId, tabType, item.name, position, "", 0);

            // On a mobile connection (not Wi-Fi and not unavailable), rows that are not yet
            // downloading get the smart download dialog; running, waiting, finished and installed
            // rows act at once.
            NetworkType networkType = NetworkUtil.getNetworkType();
            if (networkType != NetworkType.WIFI
                    && networkType != NetworkType.UNAVAILABLE) {
                //网络不是Wi-Fi
                if (item.downloadMode
                        == DownloadStatus.FAIL
                        || item.downloadMode == DownloadStatus.PAUSE
                        || item.downloadMode
                        == DownloadStatus.NORMAL
                        || item.downloadMode == DownloadStatus.PRE_DOWNLOADED
                        || item.downloadMode == DownloadStatus.WIFI_WAITING) {
                    //未下载状态,显示智能下载提示框
                    showSmartDownloadDialog(item, position);
                } else {
                    handleItemAction(item, position);
                }
            } else {
                handleItemAction(item, position);
            }
        }
    };

    /**
     * Set once by handleItemAction when the tip is enabled and the build is not a Google Play one.
     */
    private boolean wifiTipShown = false;
    private boolean wifiTipEnabled = true;

    /**
     * Receives both the topic data and the download events; results go to the handler, while
     * download events update softItems directly and rely on refreshItemView to post the view work.
     */
    private TalleMexManager.Callback downloadCallback = new TalleMexManager.Callback() {
        @Override
        public void onDataLoaded(final List<TopicInfo> topics, final String requestContext) {
            // Posting moves item building onto the main looper, where softItems and the views are
            // touched.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null topic list leaves hasEmptyResult as it was; only an empty list sets
                    // it.
                    if (topics != null && topics.size() == 0) {
                        hasEmptyResult = true;
                    }
                    buildTopicItems(topics, requestContext);
                }
            });
        }

        @Override
        public void onLoadFailed() {
            // Both failure callbacks share MSG_LOAD_FAILED, which shows the header tip or the full
            // failure panel depending on whether rows exist.
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }

        @Override
        public void onNeedLogin() {
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }

        // Marks the first enabled row whose uniqueKey matches as running; the loop stops at that
        // match, unlike the other download callbacks, which update every match.
        @Override
        public void onDownloadStarted(String downloadId) {
            // The index counts every row, placeholders and headers included, so it equals the
            // row's position in softItems.
            int index = 0;
            for (TalleMexSoftItem item : softItems) {
                if (item.enabled && item.uniqueKey.equals(downloadId)) {
                    item.downloadMode = DownloadStatus.RUNNING;
                    // notify is false here, so only a visible row's holder is rebound; an
                    // off-screen row just keeps its updated fields.
                    refreshItemView(item, index, false);
                    break;
                }
                index++;
            }
        }

        @Override
        public void onDownloadProgress(String downloadId, int progress, long downloadedSize) {
            if (softItems != null && softItems.size() > 0) {
                int index = 0;
                for (TalleMexSoftItem item : softItems) {
                    if (item.enabled && item.uniqueKey.equals(downloadId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        // downloadCount holds the percent done; performItemAction uses it to
                        // compute how many bytes remain.
                        item.downloadCount = progress;
                        item.downloadedSize = downloadedSize;
                        refreshItemView(item, index, false);
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadFinished(String downloadId, String filePath) {
            if (softItems != null && softItems.size() > 0) {
                int index = 0;
                for (TalleMexSoftItem item : softItems) {
                    if (item.enabled && item.uniqueKey.equals(downloadId)) {
                        // The finished file's path is kept in the language field, which
                        // installDownloadedItem opens as the package file.
                        item.language = filePath;
                        item.downloadMode = DownloadStatus.FINISH;
                        refreshItemView(item, index, true);
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadFailed(String downloadId, int errorCode, String message) {
            if (softItems != null && softItems.size() > 0) {
                int index = 0;
                for (TalleMexSoftItem item : softItems) {
                    if (item.enabled && item.uniqueKey.equals(downloadId)) {
                        // A failed download drops back to zero percent so the row shows a fresh
                        // start.
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        refreshItemView(item, index, true);
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadPaused(String downloadId, boolean userPaused) {
            if (softItems != null && softItems.size() > 0) {
                int index = 0;
                for (TalleMexSoftItem item : softItems) {
                    if (item.enabled && item.uniqueKey.equals(downloadId)) {
                        // With no Wi-Fi wait set the pause is plain; a user pause also clears the
                        // wait mode; any other pause while waiting for Wi-Fi shows WIFI_WAITING
                        // instead of PAUSE.
                        if (item.wifiWaitMode == 0) {
                            item.downloadMode = DownloadStatus.PAUSE;
                        } else if (userPaused) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            item.wifiWaitMode = 0;
                        } else {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        refreshItemView(item, index, true);
                    }
                    index++;
                }
            }
        }

        @Override
        public void onDownloadsRemoved(List<String> downloadIds) {
            // Each removed id scans the whole list, so removing k ids from n rows costs k times n
            // checks; matching rows return to NORMAL with zero progress and size.
            for (String downloadId : downloadIds) {
                if (softItems != null && softItems.size() > 0) {
                    int index = 0;
                    for (TalleMexSoftItem item : softItems) {
                        if (item.enabled && item.uniqueKey.equals(downloadId)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.downloadedSize = 0L;
                            refreshItemView(item, index, true);
                        }
                        index++;
                    }
                }
            }
        }

        @Override
        public void onWaitingForWifi(String downloadId) {
            if (softItems != null) {
                int index = 0;
                for (TalleMexSoftItem item : softItems) {
                    if (item.enabled && item.uniqueKey.equals(downloadId)) {
                        // Wait mode 3 matches what the smart download dialog sets, so
                        // onDownloadPaused later tells a system pause from a user pause.
                        item.wifiWaitMode = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        refreshItemView(item, index, true);
                    }
                    index++;
                }
            }
        }

        // Stores the new report context and the new URL data on matching rows without repainting
        // them, since neither field changes what is drawn.
        @Override
        public void onDownloadUrlUpdated(String downloadId, String contextData, String reportContext) {
            if (softItems != null) {
                for (TalleMexSoftItem item : softItems) {
                    if (item.enabled && item.uniqueKey.equals(downloadId)) {
                        item.reportContext = reportContext;
                        item.extraOne = contextData;
                    }
                }
            }
        }

        @Override
        public void onTaskEvent(String downloadId) {
        }

        @Override
        public void onQueueStarted() {
        }

        @Override
        public void onQueueStopped() {
        }

        @Override
        public void onQueueCleared() {
        }
    };

    /**
     * Counts failure panels shown by showLoadFailed(false); successful data resets it to 0, and
     * above 3 the panel switches to its second failure text.
     */
    private int retryCount;

    /**
     * The views are inflated before init creates the loader, and the loader takes downloadCallback
     * as its only listener.
     */
    public NewsFeedLayout(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        retryCount = 0;
        initViews();
        init(null);
    }

    private boolean isPageShowing() {
        return pageShowing;
    }

    /**
     * Only asks the loader to refresh; the result arrives later through
     * downloadCallback.onDataLoaded.
     */
    private void reloadData(boolean isPullDefaultData, boolean needAdData, boolean isNewSession) {
        dataLoader.refresh();
    }


    /**
     * Shows the empty view and stops the spinner while leaving the list and failure panel as they
     * are.
     */
    private void showEmptyView2() {
        emptyView.setVisibility(View.VISIBLE);
        if (loadingContainer.getVisibility() != View.GONE) {
            loadingContainer.setVisibility(View.GONE);
        }
        loadingIcon.clearAnimation();
    }

    /**
     * Merges a loaded batch into softItems: a noChanged batch only shows a failure hint or the
     * empty view, a non-empty batch is added, and a null or empty batch without noChanged shows
     * the full failure panel.
     */
    private void handleLoadedData(boolean isPullUpOperation, boolean isNewSession, ArrayList<TalleMexSoftItem> _portalInfos, boolean noChanged) {

        // noChanged comes from a code 5 result with an empty list; it keeps existing rows on
        // screen and tells the user the refresh found nothing.
        if (noChanged) {
            // If rows are already shown or some arrived, the list stays and the hint goes to the
            // footer (pull-up) or header (refresh); otherwise the empty view is shown.
            if ((adapter != null && adapter.getSize() > 0) || (_portalInfos != null && _portalInfos.size() != 0)) {
                showListView();
                retryCount = 0;
                if (isPullUpOperation) {
                    showFooterFailed();
                } else {
                    showRefreshTip(context.getString(R.string.refresh_news_failed));
                }

            } else {
                showEmptyView2();

            }
            return;
        }
        // A null list without noChanged reaches the final else; for example a code 5 result with
        // null items carries noChanged false and ends in showLoadFailed(false).
        if (_portalInfos != null && !_portalInfos.isEmpty()) {
            //获取新闻数据成功,显示列表
            showListView();
            retryCount = 0;
            //刷新隐藏头部.底部
            if (!isPullUpOperation) {
                // A new-session refresh shows the upgrade header; otherwise tab type 2 hides the
                // header at once and other tabs show a tip with the batch size.
                if (isNewSession)
                    showRefreshUpgrade();
                else {
                    if (tabType == 2) {
                        hideRefreshHeaderAnimated(false);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TIP;
                        // The tip counts every added item, including section footers, titles and
                        // placeholder cells, not just apps.
                        int num = _portalInfos.size();
                        String tipText = String.format(context.getString(R.string.update_news_tips), num);
                        msg.obj = tipText;
                        handler.sendMessage(msg);
                    }
                }
                if (isPullUpOperation) {
                    softItems.addAll(_portalInfos);
                } else {
                    // Refresh results go to the front, so with 10 rows and a batch of 4 the new
                    // rows take positions 0 to 3 and the old ones move to 4 to 13.
                    softItems.addAll(0, _portalInfos);
                }
                // The refresh branch asks the adapter to notify; the load-more branch below passes
                // false.
                updateAdapter(softItems, true);
            } else {
                // Load-more results are appended after the footer spinner is hidden.
                hideFooter();
                if (isPullUpOperation) {
                    softItems.addAll(_portalInfos);
                } else {
                    softItems.addAll(0, _portalInfos);
                }
                updateAdapter(softItems, false);
            }
        } else {
            // Covers both a null batch and an empty one that was not flagged noChanged.
            showLoadFailed(false);
        }

    }

    /**
     * The argument is forwarded as the pull-up flag and becomes arg2 of MSG_REFRESH, so true makes
     * the handler also show the upgrade header after refreshing.
     */
    private void scheduleRefresh(boolean doDelay) {
        // The flag is consumed here; for example with it set, scheduleRefresh(true) posts
        // MSG_REFRESH after 2000 ms and later calls use 50 ms.
        if (newWifiConnection) {
            newWifiConnection = false;
            sendRefreshMessage(2000, doDelay);
        } else {
            sendRefreshMessage(50, doDelay);
        }
    }

    private void sendRefreshMessage(long delay, boolean isPullUpOperation) {
        // Removing the pending message first means only the most recent schedule fires.
        handler.removeMessages(MSG_REFRESH);
        Message msg = handler.obtainMessage(MSG_REFRESH);
        msg.arg1 = 1;
        msg.arg2 = isPullUpOperation ? 1 : 0;
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void setPositionId(int id) {
        this.positionId = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Marks every enabled row with this package name as installed and repaints it with a notify
     * fallback.
     */
    @Override
    public void showTip(String packageName) {
        if (softItems != null) {
            int index = 0;
            for (TalleMexSoftItem item : softItems) {

                // The enabled check comes first, so placeholder rows are skipped before their
                // packageName is read.
                if (item.enabled && item.packageName.equals(packageName)) {
                    item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    boolean autoInstall = item.autoInstall;
                    refreshItemView(item, index, true);
                }
                index++;
            }
        }
    }

    @Override
    public void setBlockType(int blockType, int blockSubType) {
        this.blockType = blockType;
        this.blockSubType = blockSubType;
    }

    /**
     * Stops the footer spinner, and if the footer text is showing, swaps in the failure text after
     * 100 ms and collapses it 2500 ms later.
     */
    private void showFooterFailed() {
        if (footerLoadingView.getVisibility() == VISIBLE) {
            footerLoadingView.setVisibility(View.GONE);
            footerLoadingView.stopLoading();
        }

        if (footerText.getVisibility() == VISIBLE) {
            // Rescheduling MSG_HIDE_FOOTER here means a repeated failure restarts the 2500 ms
            // countdown instead of stacking hides.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerText.setText(context.getString(R.string.load_more_news_failed));
                    handler.removeMessages(MSG_HIDE_FOOTER);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_FOOTER, 2500);
                }
            }, 100);
        }

    }

    /**
     * Inflates the page, wires the grid to softItems through a wrapped adapter and a span lookup,
     * hides the empty view and binds the reload button.
     */
    private void initViews() {
        // The inflated root fills this layout; every child view is looked up inside it.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.software_earn_money_view_layout, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, param);

        /**
         * loading
         */
        listNullLoading = (LinearLayout) rootView.findViewById(R.id.list_is_null_loading);
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.loading_container);
        loadingFailContainer = (LinearLayout) rootView.findViewById(R.id.loading_fail_container);
        loadFailedTitle = (TextView) rootView.findViewById(R.id.load_failed_title);
        reloadButton = (Button) rootView.findViewById(R.id.load_fail_reload_button);
        loadingIcon = (ImageView) rootView.findViewById(R.id.findding);


        /**
         * List
         */
        recyclerView = (QRecycleView) rootView.findViewById(R.id.news_list_view);
        recyclerView.setHasFixedSize(true);
        adapter = new TalleMexAdapter(context, softItems);
        // The wrapper adds header rows in front of the inner adapter, so refreshItemView adds
        // getHeaderCount() to a list index to find the row on screen.
        RecoverSoftAdapter recoverAdapter = new RecoverSoftAdapter(adapter);
        recyclerView.setAdapter(recoverAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        // The span lookup gets the wrapped adapter, the column count and softItems, so the span
        // sizes follow the same list the adapter shows.
        gridLayoutManager.setSpanSizeLookup(new TalleMexSpanLookup((RecoverSoftAdapter) recyclerView.getAdapter(), gridLayoutManager.getSpanCount(), softItems));
        // Keeps spanCount equal to the manager's count; buildTopicItems uses it to pad rows.
        spanCount = gridLayoutManager.getSpanCount();
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.setItemActionListener(itemClickListener);

        /**
         * empty view
         */
        emptyView = findViewById(R.id.empty);
        // The empty view starts hidden and appears only through showEmptyView2.
        emptyView.setVisibility(View.GONE);

        // Retry from the failure panel shows the spinner and refreshes as a user-triggered load.
        bindReloadButton();

    }

    private void bindReloadButton() {
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading(true);
            }
        });
    }


    /**
     * 弹出智能下载提示框
     */
    private void showSmartDownloadDialog(final TalleMexSoftItem item, final int position) {
        // Positive button: wait for Wi-Fi by queueing the item with download mode 3 and marking it
        // WIFI_WAITING; negative button: download now through handleItemAction. The button label
        // shows size in KB from sizeBytes / 1024, for example 5242880 bytes gives 5120.
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                context, getClass());

        builder.setSecondaryMessageRes(R.string.obterel_smart_download_message)
                .setMessageRes(R.string.str_warmtip_title)
                .setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SoftUseUploadController.reportCount(31794, false);
                                SoftUseUploadController.reportCount(32452, false);
                                if (item.downloadSource == DownloadScene.OBTEREL_SPECIAL_MODEL_RECOMMEND) {
                                    SoftUseUploadController.reportCount(32455, false);
                                }
                                // The row is marked before queueing so the repaint in finally
                                // shows the waiting state unless an exception below replaces it.
                                item.downloadMode = DownloadStatus.WIFI_WAITING;
                                item.wifiWaitMode = 3;
                                List<DownloadItem> dList = new ArrayList<DownloadItem>();
                                DownloadItem di = DownloadItemConverter.toDownloadItem(item, sourceType, false, position);
                                // Download mode 3 on the queued item pairs with wifiWaitMode 3 on
                                // the row.
                                di.downloadMode = 3;
                                dList.add(di);
                                // Missing storage puts the row back to NORMAL and shows the
                                // no-SD-card dialog; too little space marks it FAIL and shows a
                                // toast naming the app.
                                try {
                                    dataLoader.addDownloads(dList);
                                } catch (StorageUnavailableException e1) {
                                    SoftUseUploadController.reportCount(31186, false);
                                    showNoSdcardDialog();
                                    item.downloadMode = DownloadStatus.NORMAL;
                                } catch (InsufficientSpaceException e2) {
                                    SoftUseUploadController.reportCount(31187, false);
                                    Toast.makeText(
                                            AppContext.context,
                                            context
                                                    .getString(
                                                            R.string.obterel_storage_not_enough,
                                                            item.name),
                                            Toast.LENGTH_SHORT).show();
                                    item.downloadMode = DownloadStatus.FAIL;
                                } finally {
                                    // Runs whether or not queueing threw, so the row always shows
                                    // its final state.
                                    refreshItemView(item, position, true);
                                }
                            }
                        })
                .setNegativeButton(
                        context.getString(
                                R.string.obterel_smart_download_immediately,
                                FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024L)),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SoftUseUploadController.reportCount(31793, false);
                                dialog.dismiss();
                                // Dismisses first, then runs the same path as a tap on Wi-Fi,
                                // which builds a download item that is not flagged as mobile.
                                handleItemAction(item, position);
                            }

                        });
        builder.create(2).show();
    }

    /**
     * 处理点击列表项事件
     */
    private void handleItemAction(TalleMexSoftItem item, int position) {
        // Records once that the Wi-Fi tip applies, then hands off to performItemAction in every
        // case.
        if (!wifiTipShown && wifiTipEnabled && !ConfigFacade.isGooglePlay()) {
            wifiTipShown = true;
        }
        performItemAction(item, position);
    }

    /**
     * 处理点击列表项事件
     */
    private void performItemAction(TalleMexSoftItem item, int position) {
        // Guards against a position past the end of softItems; callers supply positions already
        // checked against the list.
        if (position >= softItems.size()) {
            return;
        }

        if (!item.enabled) {
            return;
        }

        // The row's downloadMode picks the action: start or resume, cancel, install, or open the
        // installed app.
        switch (item.downloadMode) {
            case PRE_DOWNLOADED:
                // PRE_DOWNLOADED sends one extra report and then falls into the start path below.
                SoftUseUploadController.reportCount(30873, false);
            case FAIL:
            case WIFI_WAITING:
            case NORMAL:
            case PAUSE:
                // A paused row is counted separately but then restarted like the other
                // not-yet-running states.
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }
                // Records the operation and the row's full package details before any checks that
                // may stop the download.
                BelnoNorOperationObject oo = new BelnoNorOperationObject();
                oo.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                oo.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, oo);
                ObteRelUsageReporter.addObteRelItemLegacy(1,
                        3, item.name, item.packageName,
                        item.versionName, item.versionCode,
                        item.signature,
                        item.autoInstall,
                        false, item.sizeBytes, item.extraOne, item.channel, item.recommendId, item.extraOne, item.md5);

                SoftUseUploadController
                        .reportCountWithParam(
                                30882,
                                ReportKeyBuilder.buildReportKey(
                                        sourceType,
                                        position, item.packageName, item.sourceTag, RcmReportItem.DisplayStyle.GRID, item.autoInstall),
                                false);
                SoftUseUploadController.reportCount(30720, false);
                SoftUseUploadController.reportCount(30910, false);
                SoftUseUploadController.reportCount(32452, false);
                if (item.downloadSource == DownloadScene.OBTEREL_SPECIAL_MODEL_RECOMMEND) {
                    SoftUseUploadController.reportCount(32455, false);
                }


                // With no download URL the row cannot be fetched; a report with account, package
                // and version is sent and nothing else happens.
                if (TextUtils.isEmpty(item.extraOne)) {
                    SoftUseUploadController
                            .reportCountWithParam(
                                    30772,
                                    "recover;"
                                            + AccountApiProvider.getAccount()
                                            .getAccount() + ";"
                                            + item.packageName + ";"
                                            + item.versionName + ";"
                                            + item.versionCode, false);
                    break;
                }

                // Without a network connection only the settings dialog is shown and the row keeps
                // its state.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    SoftUseUploadController.reportCount(31184, false);
                    showNetErrorDialog();
                    break;
                }

                // 非Wi-Fi网络下载提示
                boolean isDownloadInUnWifi = false;
                // On a non-Wi-Fi connection the toast shows the remaining size; for example
                // 10240000 bytes at 40 percent gives 10240000 * 60 / 100 / 1024 = 6000 KB, and the
                // item is queued as a mobile download.
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    Toast.makeText(
                            context,
                            context.getString(
                                    R.string.obterel_download_under_gprs_wording,
                                    FileSizeFormat
                                            .formatSizeMinimal(
                                                    item.sizeBytes * (100 - item.downloadCount)
                                                            / 100L / 1024L)),
                            Toast.LENGTH_SHORT).show();
                    isDownloadInUnWifi = true;
                }

                // 使用应用市场下载软件
                if (ConfigFacade.isGooglePlay()) {
                    // Google Play builds open the market search for the package instead of
                    // downloading here.
                    SoftUseUploadController.reportCount(31185, false);
                    MarketLauncher.launchMarketSearch(context, item.packageName);
                    break;
                }

                // Set before queueing so the repaint in finally shows the queued state unless a
                // storage exception changes it.
                item.downloadMode = DownloadStatus.WAITING;


                // Only this one item is queued; the position goes into the download item for
                // reporting.
                List<DownloadItem> dList = new ArrayList<DownloadItem>();
                dList.add(DownloadItemConverter
                        .toDownloadItem(item,
                                sourceType, isDownloadInUnWifi, position));
                try {
                    dataLoader.addDownloads(dList);
                } catch (StorageUnavailableException e1) {
                    SoftUseUploadController.reportCount(31186, false);
                    showNoSdcardDialog();
                    // Missing storage puts the row back to NORMAL so the next tap tries again; too
                    // little space marks it FAIL.
                    item.downloadMode = DownloadStatus.NORMAL;
                } catch (InsufficientSpaceException e2) {
                    SoftUseUploadController.reportCount(31187, false);
                    Toast.makeText(
                            context,
                            context.getString(R.string.obterel_storage_not_enough,
                                    item.name), Toast.LENGTH_SHORT).show();
                    item.downloadMode = DownloadStatus.FAIL;
                } finally {
                    refreshItemView(item, position, true);
                }

                break;
            // Tapping a queued or running row cancels it; wifiWaitMode is cleared first so a later
            // pause callback is not read as a Wi-Fi wait.
            case WAITING:
            case START:
            case RUNNING:
                SoftUseUploadController.reportCount(30767, false);
                List<String> downloadItemIds = new ArrayList<String>();
                downloadItemIds.add(item.uniqueKey);
                item.wifiWaitMode = 0;
                // The row is not changed here; its state changes when the loader reports back, and
                // onDownloadsRemoved resets it to NORMAL.
                dataLoader.removeDownloads(downloadItemIds);
                break;
            case FINISH:

                // A finished row installs the file saved in its language field.
                installDownloadedItem(item, position);

                break;
            case INSTALL_SUCCESS:

                // The report differs by card type; rows from grid topics send none of these two.
                if (item.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31395, false);
                } else if (item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383, false);
                }

                SoftUseUploadController
                        .reportCountWithParam(
                                30886,
                                ReportKeyBuilder.buildReportKey(
                                        sourceType,
                                        position, item.packageName, item.sourceTag, RcmReportItem.DisplayStyle.GRID, item.autoInstall),
                                false);
                // Launching uses the package's launch intent; if this throws, the package is
                // looked up again.
                try {
                    PackageManager pm = context.getPackageManager();
                    Intent i = pm.getLaunchIntentForPackage(item.packageName);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the package is gone the row returns to NORMAL with zero progress; if it
                    // still exists the row keeps its installed state.
                    PackageInfo pkgInfo = null;
                    try {
                        pkgInfo = context.getPackageManager()
                                .getPackageInfo(item.packageName, 0);
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    if (pkgInfo == null) {
                        item.downloadMode = DownloadStatus.NORMAL;
                        item.downloadCount = 0;
                        refreshItemView(item, position, true);
                    }
                }
                break;
            default:
                break;

        }
    }

    private void installDownloadedItem(TalleMexSoftItem item, int position) {
        SoftUseUploadController.reportCount(30781, false);
        SoftUseUploadController
                .reportCountWithParam(
                        30885,
                        ReportKeyBuilder.buildReportKey(sourceType,
                                position, item.packageName, item.sourceTag, RcmReportItem.DisplayStyle.GRID, item.autoInstall),
                        false);

        // Read before the file check so the same value reaches the install report.
        boolean autoInstall = item.autoInstall;
        File downloadFile = new File(item.language);
        // A deleted package file shows a toast and resets the row to NORMAL so the next tap
        // downloads again.
        if (!downloadFile.exists()) {
            Toast.makeText(context, context.getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            refreshItemView(item, position, true);
            return;
        }
        // Start Install
        SoftInstallReportHelper.reportInstallBegin(
                item.packageName, item.versionName,
                item.versionCode, item.language, DownloadScene.OBTEREL_MODEL_RECOMMEND,
                autoInstall ? 1 : 0, 0,
                position, RcmReportItem.DisplayStyle.GRID, sourceType, "", item.channel, item.recommendId, item.extraOne, item.md5);
        // The install start is reported and recorded before the installer is called with the same
        // file path.
        SoftInstallReportHelper.startInstallActivity(item.packageName,
                item.language);
        InstallCenter.install(context, item.language);
    }

    /**
     * 提示SD卡不存在对话框
     */
    private void showNoSdcardDialog() {

        // Single OK button that only dismisses; the caller has already reset the row.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                context, getClass());

        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create(1).show();
    }

    /**
     * 提示网络设置对话框
     */
    private void showNetErrorDialog() {

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                context, getClass());

        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The only button opens the system network settings.
                                SettingsLauncher.openSettings(context);
                            }
                        });
        builder.create(1).show();
    }

    /**
     * List为空的情况下失败或者加载中提示
     */
    private void showLoadFailed(boolean loading) {
        // Both modes hide the empty view and the list and show the panel used when there are no
        // rows; the flag then picks spinner or failure text.
        emptyView.setVisibility(View.GONE);
        if (recyclerView.getVisibility() != View.GONE) {
            recyclerView.setVisibility(View.GONE);
        }
        if (listNullLoading.getVisibility() != View.VISIBLE) {
            listNullLoading.setVisibility(View.VISIBLE);
        }
        // Loading mode hides the failure part, shows the container and starts the spinner
        // animation on the icon.
        if (loading) {
            if (loadingFailContainer.getVisibility() != View.GONE) {
                loadingFailContainer.setVisibility(View.GONE);
            }
            if (loadingContainer.getVisibility() != View.VISIBLE) {
                loadingContainer.setVisibility(View.VISIBLE);
            }
            Animation loadingAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
            loadingIcon.startAnimation(loadingAnimation);

        } else {
            if (loadingFailContainer.getVisibility() != View.VISIBLE) {
                loadingFailContainer.setVisibility(View.VISIBLE);
            }
            // Each failure shown here counts; the first three show the first text and the fourth
            // in a row switches to the second, until data resets the count.
            retryCount += 1;
            if (retryCount > 3) {
                loadFailedTitle.setText(context.getString(R.string.load_news_failed2));
            } else {
                loadFailedTitle.setText(context.getString(R.string.load_news_failed));
            }
            if (loadingContainer.getVisibility() != View.GONE) {
                loadingContainer.setVisibility(View.GONE);
            }
            loadingIcon.clearAnimation();
        }
    }

    /**
     * Shows the list and hides the panel used when there are no rows, stopping the spinner when
     * that panel was visible.
     */
    private void showListView() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (listNullLoading.getVisibility() != View.GONE) {
            listNullLoading.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        }

    }

    /**
     * Shows the spinner panel first so the screen is in loading state before the refresh is sent.
     */
    private void startLoading(boolean isUserTriggered) {
        FileLog.logInfo(TAG, "startLoading");
        showLoadFailed(true);
        doRefresh(isUserTriggered);
    }

    private void showRefreshUpgrade() {
        showRefreshHeader();
        // Text and state are set only when the header is not already in state 4, so repeat calls
        // leave it untouched.
        if (refreshHeader.getState() != 4) {
            refreshHeader.showLoadingText(context.getString(R.string.refresh_header_summary_upgrade));
            refreshHeader.setState(4);
        }
    }

    /**
     * Tolerates a header that was never set; a visible header is hidden and reset, and its
     * refreshing flag and state are cleared either way.
     */
    private void hideRefreshHeader() {
        if (refreshHeader == null) {
            return;
        }
        if (refreshHeader.getVisibility() != View.GONE) {
            refreshHeader.setVisibility(View.GONE);
            refreshHeader.resetHeader();
        }
        refreshHeader.refreshing = false;
        refreshHeader.setState(0);
    }

    private void showRefreshTip(String tip) {
        if (refreshHeader == null) {
            return;
        }
        // The tip stays for 1000 ms; removing the pending hide first makes a new tip restart that
        // timer.
        refreshHeader.showDone(tip);
        handler.removeMessages(MSG_HIDE_TIP);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 1000);
    }

    /**
     * 显示下拉刷新的View
     */
    private void showRefreshHeader() {
        // A hidden header gets a centred full-width layout of refreshViewHeight before it is
        // shown, and only when that height is known.
        if (refreshHeader.getVisibility() != View.VISIBLE) {
            if (refreshViewHeight > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshViewHeight);
                lp.gravity = Gravity.CENTER;
                refreshHeader.setLayoutParams(lp);
            }
            refreshHeader.setVisibility(View.VISIBLE);
            FileLog.logInfo(TAG, "showRefreshLoadingView , mRefreshViewHeight = " + refreshViewHeight);

        }
    }

    /**
     * 使用动画来隐藏下拉刷新的View和footerview
     */
    private void collapseWithAnimation(final View view, Animation.AnimationListener listener) {
        // The start height is taken once, so the animation shrinks from the height the view had
        // when it began.
        final int originalHeight = view.getHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {

                // Height falls linearly to zero; for example with 120 px at interpolated time 0.25
                // it is 120 - 30 = 90 px.
                view.getLayoutParams().height = originalHeight
                        - (int) (originalHeight * interpolatedTime);
                view.requestLayout();

            }

            // Reporting changed bounds makes the parent lay out again each frame while the height
            // shrinks.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            a.setAnimationListener(listener);
        }
        // Fixed 200 ms run; the listener, when given, does the real hiding once the height reaches
        // zero.
        a.setDuration(200);
        view.startAnimation(a);
    }

    private void hideRefreshHeaderAnimated(boolean indicatorHide) {
        // Animated hiding runs only while the header is visible; a header already gone is left as
        // is and its state is not reset.
        if (indicatorHide) {
            if (refreshHeader.getVisibility() != View.GONE) {
                collapseWithAnimation(refreshHeader, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideRefreshHeader();
                    }
                });
            }
        } else {
            // Non-animated path resets the header at once, as the tab type 2 refresh path needs.
            hideRefreshHeader();
        }
    }

    /**
     * 隐藏Footer
     */
    private void hideFooter() {
        // Both footer views are hidden and the spinner is stopped even if it was already hidden.
        if (footerLoadingView.getVisibility() != View.GONE) {
            footerLoadingView.setVisibility(View.GONE);
        }
        if (footerText.getVisibility() != View.GONE) {
            footerText.setVisibility(GONE);
        }

        footerLoadingView.stopLoading();
    }

    private void updateAdapter(ArrayList<TalleMexSoftItem> items, boolean notify) {
        // When no adapter exists a new inner one is set directly on the RecyclerView, without the
        // RecoverSoftAdapter wrapper.
        if (adapter == null) {
            adapter = new TalleMexAdapter(context, items);
            adapter.updateItems(items, notify);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(items, notify);
        }
    }

    public void init(Bundle savedInstanceState) {
        // The loader reports everything through downloadCallback; the installer instance is kept
        // in apkInstaller.
        dataLoader = new TalleMexManager(downloadCallback);
        apkInstaller = new InstallCenter();
    }

    private void fillDownloadState(TalleMexSoftItem item, RcmAppInfo appInfo) {
        // An installed package wins over any download record; otherwise the row copies the task
        // status from DownloadCenter.
        if (PackageChecker.isPackageInstalled(AppContext.context, appInfo.packageName)) {
            item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
        } else {
            DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
            // Save path, status and progress come from the task record; the path goes into
            // language, where install and finish code read it.
            item.language = downloadInfo.savePath;
            item.downloadMode = downloadInfo.status;
            item.rank = downloadInfo.progress;
            // A paused task whose progress is 3 is shown as waiting for Wi-Fi rather than paused.
            if (downloadInfo.status == DownloadStatus.PAUSE && downloadInfo.progress == 3) {
                item.downloadMode = DownloadStatus.WIFI_WAITING;
            }
            item.downloadCount = downloadInfo.attempts;
            item.downloadedSize = downloadInfo.sizeBytes;
            // Size text is built from sizeBytes in KB, e.g. 2097152 bytes becomes 2048 for the
            // formatter.
            item.sizeText = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024L);
            // The task's URL and MD5 fill in only when the row has no URL yet, so a URL from the
            // recommendation data is kept.
            if (TextUtils.isEmpty(item.extraOne) && !TextUtils.isEmpty(downloadInfo.url)) {
                item.extraOne = downloadInfo.url;
                item.md5 = downloadInfo.md5;
            }
        }
    }

    /**
     * 将专题数据转换为列表项，单个应用的专题显示为单卡片，多个应用的专题显示为标题加网格
     */
    private void buildTopicItems(List<TopicInfo> topics, String requestContext) {
        // Rows are built in display order: single-app topics become one card, and multi-app topics
        // become a footer row, a title row, the app cells and padding cells; one more footer row
        // closes the batch.
        ArrayList<TalleMexSoftItem> topicItems = new ArrayList<>();
        // A null or empty topic list yields an empty batch, which still goes to onDataLoaded and
        // ends as a noChanged result.
        if (topics != null && topics.size() > 0) {
            for (TopicInfo topic : topics) {
                if (topic.apps != null && topic.apps.size() > 0) {
                    // A one-app topic becomes a wide card tagged with the special model scene
                    // instead of a grid section.
                    if (topic.apps.size() == 1) {
                        // Apps the loader cannot convert are skipped; the continue moves on even
                        // when nothing was added.
                        TalleMexSoftItem item = dataLoader.toTalleMexItem(topic.apps.get(0));
                        if (item != null) {
                            item.downloadSource = DownloadScene.OBTEREL_SPECIAL_MODEL_RECOMMEND;
                            item.viewType = TalleMexSoftItem.ViewType.SINGLE_CARD;
                            fillDownloadState(item, topic.apps.get(0));
                            if (!TextUtils.isEmpty(topic.title)) {
                                // The title is split on '|' and used only with three or more
                                // parts: "A|B|C|D" fills A, B and C, while "A|B" leaves all three
                                // unset.
                                String[] parts = topic.title.split("\\|");
                                if (parts != null && parts.length >= 3) {
                                    item.titleA = parts[0];
                                    item.titleB = parts[1];
                                    item.titleC = parts[2];
                                }
                            }
                            topicItems.add(item);
                        }
                        continue;
                    }
                    // Only converted apps count, so a topic whose apps all fail to convert adds no
                    // rows at all.
                    List<TalleMexSoftItem> appItems = new ArrayList<>();
                    for (RcmAppInfo appInfo : topic.apps) {
                        TalleMexSoftItem item = dataLoader.toTalleMexItem(appInfo);
                        if (item != null) {
                            item.downloadSource = DownloadScene.OBTEREL_MODEL_RECOMMEND;
                            item.viewType = TalleMexSoftItem.ViewType.DATA;
                            fillDownloadState(item, appInfo);
                            appItems.add(item);
                        }
                    }
                    // The footer row goes before the title, so each grid section is set off from
                    // what comes before it.
                    if (appItems.size() > 0) {
                        TalleMexSoftItem footer = new TalleMexSoftItem();
                        footer.viewType = TalleMexSoftItem.ViewType.FOOTER;
                        topicItems.add(footer);
                        TalleMexSoftItem titleItem = new TalleMexSoftItem();
                        titleItem.viewType = TalleMexSoftItem.ViewType.TOPIC_TITLE;
                        if (!TextUtils.isEmpty(topic.title)) {
                            String[] parts = topic.title.split("\\|");
                            if (parts != null && parts.length >= 3) {
                                titleItem.titleA = parts[0];
                                titleItem.titleB = parts[1];
                                titleItem.titleC = parts[2];
                            }
                        }
                        TalleMexLabel label = new TalleMexLabel();
                        label.id = softItems.size();
                        label.text = String.valueOf(titleItem.titleC);
                        topicItems.add(titleItem);
                        topicItems.addAll(appItems);
                        // Pads the last grid row to full width: with 3 columns and 7 apps, 7 % 3 =
                        // 1, so 2 placeholders make 9 cells in 3 full rows.
                        if (appItems.size() % spanCount != 0) {
                            addPlaceholderItems(topicItems, spanCount - appItems.size() % spanCount);
                        }
                    }
                }
            }
            TalleMexSoftItem footer = new TalleMexSoftItem();
            footer.viewType = TalleMexSoftItem.ViewType.FOOTER;
            topicItems.add(footer);
        }
        // Passed as request 0 with retCode 0 and noChanged false, which onDataLoaded sends down
        // the code 5 success path.
        onDataLoaded(0, blockType, false, false, 0, topicItems);
    }

    /**
     * 补齐网格最后一行的空白项
     */
    private void addPlaceholderItems(List<TalleMexSoftItem> target, int count) {
        // Placeholders are disabled DATA cells, so the click and bind handlers return before
        // reading their fields.
        for (int index = 0; index < count; index++) {
            TalleMexSoftItem item = new TalleMexSoftItem();
            item.viewType = TalleMexSoftItem.ViewType.DATA;
            item.enabled = false;
            target.add(item);
        }
    }

    /**
     * 刷新单个列表项，可见时直接更新ViewHolder，否则按需通知适配器
     */
    private void refreshItemView(final TalleMexSoftItem item, final int position, boolean notify) {
        // Finds the row on screen to rebind it in place, falling back to notifyItemChanged only
        // when notify is true.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        if (recyclerAdapter instanceof RecoverSoftAdapter) {
            // List positions are shifted by the wrapper's header count; for example with one
            // header, list index 5 is adapter position 6.
            int adapterPosition = ((RecoverSoftAdapter) recyclerAdapter).getHeaderCount() + position;
            // Only rows inside the visible range are rebound directly; others use the notify
            // fallback.
            if (firstVisible <= adapterPosition && adapterPosition <= lastVisible) {
                View view = recyclerView.getLayoutManager().findViewByPosition(adapterPosition);
                // A row in the visible range may still not be laid out yet; in that case nothing
                // is done, even with notify set.
                if (view == null) {
                    return;
                }
                // The holder is read from a tag on the row view; only data cells and single cards
                // have a status to rebind.
                RecyclerView.ViewHolder tag = (RecyclerView.ViewHolder) view.getTag(R.id.tag_obterel_view_holder);
                if (tag instanceof TalleMexAdapter.DataViewHolder) {
                    final TalleMexAdapter.DataViewHolder holder = (TalleMexAdapter.DataViewHolder) tag;
                    // Rebinding is posted so it runs on the UI thread after the current pass, with
                    // the item fields already updated.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            holder.bindStatus(holder, item);
                        }
                    });
                } else if (tag instanceof TalleMexAdapter.SingleCardViewHolder) {
                    final TalleMexAdapter.SingleCardViewHolder holder = (TalleMexAdapter.SingleCardViewHolder) tag;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            holder.bindStatus(holder, item);
                        }
                    });
                } else if (notify) {
                    // Any other holder type is refreshed through the inner adapter with the plain
                    // list position.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                }
            } else if (notify) {
                // Rows off screen are refreshed only when the caller asked for notify; progress
                // updates pass false and skip this.
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        } else if (notify) {
            // With a plain adapter in place, updateAdapter's fallback, only the notify path is
            // available.
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onStart() {
        FileLog.logInfo(TAG, "onResume...");
        // Marks the page visible so loader results arriving later are accepted by onDataLoaded.
        setPageShowing(true);
        if (!isDataReady()) {
            loadFirstPage();
        }
    }

    @Override
    public void showContentView() {
        // Clears pageShowing, so results arriving after this are dropped in onDataLoaded.
        setPageShowing(false);
    }


    @Override
    public void onStop() {
        onHidden();
    }

    /**
     * Hides the page, logs and resets the page counter, then stops the loader; results that still
     * arrive are dropped because pageShowing is false.
     */
    @Override
    public void onReset() {
        setPageShowing(false);
        onPageHidden();
        reportPageCounter();
        dataLoader.stop();
    }

    /**
     * Stored only; nothing in this class calls the delegate.
     */
    public void setDelegateOnScrollListener(ScrollListener delegateOnScrollListener) {
        this.scrollDelegate = delegateOnScrollListener;
    }

    /**
     * Sets the height in the view's existing layout params, so slipView must already have params.
     */
    public void setSlipViewHight(int slpHight) {
        ViewGroup.LayoutParams layoutParams = slipView.getLayoutParams();
        layoutParams.height = slpHight;
        slipView.setLayoutParams(layoutParams);
    }

    private void showRefreshHintOrEmpty(boolean isPullUpOperation, boolean noChanged) {
        // The adapter's row count decides where the failure goes: a header or footer hint over
        // existing rows, or the full failure panel.
        if (adapter != null && adapter.getSize() > 0) {
            FileLog.logInfo(TAG, "当前列表数据不为空，在header或footer提示...");
            showRetryOrRefresh(isPullUpOperation);
        } else {
            FileLog.logInfo(TAG, "当前列表数据为空，显示加载失败的View...");
            showLoadFailed(false);

        }
    }

    /**
     * Pull-up failures go to the footer; refresh failures show a header tip that hides after 1000
     * ms.
     */
    private void showRetryOrRefresh(boolean isPullUpOperation) {
        if (isPullUpOperation) {
            showFooterFailed();
        } else {
            showRefreshTip(context.getString(R.string.refresh_news_failed));
        }
    }

    private void requestData(NewsRequestKind.Action action, int blockType, boolean isNewSession, boolean hasAd) {
        // Starts a loader refresh; its answer comes back through downloadCallback.onDataLoaded.
        dataLoader.refresh();

    }

    private void doRefresh(boolean isUserTriggered) {
        // The user-triggered flag is passed on to requestData.
        FileLog.logInfo(TAG, "doReFresh:" + isUserTriggered);
        requestData(NewsRequestKind.Action.GET_PORTAL_INFO, blockType, false, isUserTriggered);
    }

    @Override
    public void hideLoading() {
        FileLog.logInfo(TAG, "call onPageShown method, blockType = " + blockType + ", tab type = " + tabType);
        // Sends a tab show report each time the tab is shown, then marks it visible before any
        // data decisions.
        ManufacturerStats.reportTabShow(positionId, tabType, name);
        setPageShowing(true);
        hideRefreshHeader();
        // Rows already present, or an earlier empty answer, count as loaded, so no new request is
        // sent; otherwise a first load starts.
        if ((adapter != null && adapter.getSize() > 0) || hasEmptyResult) {
            lastRequestPosition = -1;
            lastRequestCount = 0;
            // A new Wi-Fi connection scrolls the grid back to the first row; the flag is cleared
            // right after.
            if (newWifiConnection) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(0);
            }
            setIsNewWiFiConnection(false);
            isDataReady();
        } else {
            // A tab with no rows and no empty answer shows the spinner and requests data.
            loadFirstPage();
        }
        onPageVisible();
    }

    @Override
    public void setIsNewWiFiConnection(boolean isNewWiFiConnection) {
        this.newWifiConnection = isNewWiFiConnection;
    }

    /**
     * Only logs the count and resets it to zero when it is positive.
     */
    private void reportPageCounter() {
        if (pageCounter > 0) {
            FileLog.logInfo(TAG, "上报用户一个会话中手动操作加载新闻资讯的页数， counter = " + pageCounter);
            pageCounter = 0;
        } else {
            FileLog.logInfo(TAG, "用户没有操作过，只是进来看看了看就退出了，不上报...");
        }
    }

    @Override
    public void showLoading() {
        // Clears pageShowing so results arriving while hidden are dropped.
        setPageShowing(false);
    }

    public void setDelegatePortalTabsDataCallBack(
            PortalTabsListener callback) {
        this.portalTabsCallback = callback;
    }

    @Override
    public void setCanAutoDoLoadMore(boolean canDo) {
        this.canAutoLoadMore = canDo;
    }

    /**
     * Exposes the recycler view as the tab's scrollable host.
     */
    @Override
    public ScrollableViewHelper.ScrollableHost getScrollableProvider() {
        return recyclerView;
    }

    @Override
    public void setTabType(int i) {
        this.tabType = i;
    }

    /**
     * Filters a finished request: results are dropped while the page is hidden, retCode 0 goes
     * down the code 5 success path, retCode 4 means a duplicate request is still running, and any
     * other code shows a failure.
     */
    private void onDataLoaded(int requestId, int blockType, boolean noChanged, boolean needAd, int retCode, ArrayList<TalleMexSoftItem> portalInfoList) {
        FileLog.logInfo(TAG,
                "OnReqDataFinish, mBlockType = " + this.blockType
                        + " , blockType = " + blockType + " , errorCode = "
                        + retCode + " , isPageShowing = " + isPageShowing());
        // A hidden page ignores the result entirely, leaving softItems and the views unchanged.
        if (!isPageShowing()) {
            return;
        }

        if (retCode == 0) {
            // 已经加载成功了，停止超时倒计时
            handler.removeMessages(MSG_TIMEOUT);
            // noChanged is forwarded as the pull-up flag, so a batch from buildTopicItems merges
            // as a refresh at the front of the list.
            onDataLoadError(5, portalInfoList,
                    NewsRequestKind.Action.GET_PORTAL_INFO,
                    noChanged);

        } else if (retCode != 4) {
            FileLog.logInfo(TAG,
                    "后台拉取新闻资讯数据失败...");
            handler.removeMessages(MSG_TIMEOUT);
            // noChanged goes through as the pull-up flag of MSG_LOAD_MORE, which picks footer or
            // header for the failure hint.
            sendLoadMessage(noChanged, false);
        } else {
            FileLog.logInfo(TAG,
                    "后台已经在拉取资讯了，重复的操作被过滤，等等...");
        }
    }

    /**
     * Codes 1 and 3 schedule one refresh; code 2 waits once and then shows failure; code 5 sends
     * the data with a noChanged flag; code 0 and any other code send the data without one.
     */
    private void onDataLoadError(int resultCode, ArrayList<TalleMexSoftItem> portalItems,
                                 NewsRequestKind.Action action, boolean isPullUpOperation) {
        FileLog.logInfo(TAG, "load news data error code = " + resultCode);

        // Only the first missing-cache result schedules a refresh; further ones return quietly
        // while retryFlag is set.
        if (resultCode == 3
                || resultCode == 1) {
            FileLog.logInfo(
                    TAG,
                    "没有缓存，isRetryFlag = "
                            + retryFlag);
            if (!retryFlag) {
                FileLog.logInfo(TAG,
                        "没有缓存，需要做一次下拉刷新...");
                // Set before scheduling so a second cache miss during the 50 or 2000 ms delay does
                // not queue another refresh.
                retryFlag = true;
                scheduleRefresh(false);
            }
            return;
        } else if (resultCode == 2) {
            // The first missing file only sets the retry flags and waits; the second reports
            // failure and clears retryFlag.
            if (!sdcardRetried) {
                sdcardRetried = true;
                retryFlag = true;
                FileLog.logInfo(TAG,
                        "load news data, SD卡文件找不到了，等待后台拉取...");
            } else {
                FileLog.logInfo(TAG,
                        "load news data, SD卡文件找不到了，但是已经失败过一次，这次就不再重试了，直接显示失败...");
                // The timeout is cancelled because this failure is shown now.
                handler.removeMessages(MSG_TIMEOUT);
                retryFlag = false;
                sendLoadMessage(false, false);
            }
            return;
        } else if (resultCode == 5) {
            // A real result cancels the pending timeout and ends any retry in progress.
            handler.removeMessages(MSG_TIMEOUT);
            retryFlag = false;
            Message msg = handler.obtainMessage();
            msg.what = MSG_DATA_RESULT;
            msg.obj = portalItems;
            msg.arg1 = isPullUpOperation ? 1 : 0;
            msg.arg2 = 0;

            Bundle bundle = new Bundle();
            // An empty list is flagged noChanged; a null list is not, which makes handleLoadedData
            // show the full failure panel.
            if (portalItems != null && portalItems.size() == 0) {
                bundle.putBoolean("noChanged", true);
            } else {
                bundle.putBoolean("noChanged", false);
            }
            msg.setData(bundle);
            handler.sendMessage(msg);

            return;
        } else if (resultCode == 0) {
            // A retry that reached code 0 clears the flag; with rows shown nothing extra happens;
            // an empty list after reading the cache schedules a refresh that also shows the
            // upgrade header.
            if (retryFlag) {
                retryFlag = false;
                FileLog.logInfo(TAG,
                        "通过失败重试来到这一步的，肯定是最新的新闻资讯了，不用再去做下来刷新的操作...");
            } else if (adapter != null && adapter.getSize() > 0) {

                FileLog.logInfo(TAG,
                        "用户操作导致的新闻资讯内容更新，直接更新内容就好了...");
            } else {
                FileLog.logInfo(TAG,
                        "刚刚进入到发现TAB，到这里是读取缓存成功， 我们还需要拉取最新的新闻资讯内容给用户的...");
                scheduleRefresh(true);
            }
        }

        // Code 0 and any unlisted code send the data without a Bundle, so the handler reads
        // noChanged as false.
        Message msg = handler.obtainMessage();
        msg.what = MSG_DATA_RESULT;

        msg.obj = portalItems;
        msg.arg1 = isPullUpOperation ? 1 : 0;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Returns whether the value actually changed; callers here ignore the result.
     */
    private boolean setPageShowing(boolean isShowing) {
        if (pageShowing != isShowing) {
            pageShowing = isShowing;
            return true;
        }

        return false;
    }

    private void loadFirstPage() {
        // Resetting this lets a missing-file result wait once more for this new load.
        sdcardRetried = false;
        showLoadFailed(true);
        // Ad data is requested only for tab type 2; the answer arrives through downloadCallback.
        reloadData(false, tabType == 2, false);
    }

    private void sendLoadMessage(boolean isPullUpOperation, boolean isNewSession) {
        // A pending load-failure message is replaced, so only the latest failure is shown.
        handler.removeMessages(MSG_LOAD_MORE);
        Message msg = handler.obtainMessage();
        msg.what = MSG_LOAD_MORE;
        msg.arg1 = isPullUpOperation ? 1 : 0;
        msg.arg2 = isNewSession ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void onPageVisible() {
    }

    private void onHidden() {
    }

    private boolean isDataReady() {
        return true;
    }

    private void onPageHidden() {
    }

    @Override
    public void onProgress(int percent, boolean isRecommendMode,
                           boolean showSpeed, int speed) {
    }

    @Override
    public void showTipWithType(String app, int type) {
    }

    @Override
    public void showEmptyView() {
    }

    public void setCurrentItem(int tabID) {
        // do nothing.
    }

    @Override
    public void setLastRequestContext(String context) {
    }

}
