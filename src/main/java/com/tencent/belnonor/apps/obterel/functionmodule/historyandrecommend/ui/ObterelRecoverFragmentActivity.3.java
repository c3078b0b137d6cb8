package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.AppContext;
import app.obterel.loader.RecoverDataManager;
import app.obterel.recommend.ObterelRecoverLogic;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.valrorex.BannerPagerAdapter;
import recoverlist.MostUsedSoftAdapter;
import app.valrorex.RecoverHistoryAdapter;
import app.valrorex.SoftItemAdapter;
import app.ui.util.ImageLoader;
import app.ui.util.StatusBarUtil;
import network.NetworkChecker;
import common.display.ScreenUtil;
import prefs.SharedPrefsSettings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.AppRecommendActivity;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSoftAdapter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSpanSizeLookup;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.http.NetworkType;
import com.tencent.belnonor.common.http.NetworkUtil;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;
import java.util.ArrayList;
import java.util.List;

public class ObterelRecoverFragmentActivity extends PimBaseActivity {

    private static final String TAG = "ObterelRecoverFragmentActivity";

    public static final String EXTRAS_FROM = ObterelRecoverFragmentActivity.class.getSimpleName() + "_extras_from";

    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW
    }

    private RecoverHandler handler2;

    private LinearLayout headerContainer;

    private List<CardView> bannerCards = new ArrayList<CardView>();

    private int pageIndex = 0;

    private boolean autoScrollEnabled = true;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(final int currentPosition) {
            // Turns off the previous dot before one is turned on below. This relies on
            // headerContainer having exactly one child per entry in bannerInfos.
            headerContainer.getChildAt(pageIndex).setEnabled(false);
            // Pages 0 and size + 1 are wrap-around copies; they jump to the real page at the other end
            int finalPosition = 1;
            // The pager holds bannerInfos.size() + 2 pages, and page 0 copies the last banner.
            // With 3 banners, pages run 0..4, so page 0 jumps to page 3 and lights dot 2.
            if (currentPosition == 0) {
                finalPosition = bannerInfos.size();
                headerContainer.getChildAt(bannerInfos.size() - 1).setEnabled(true);
                pageIndex = bannerInfos.size() - 1;
            } else if (currentPosition == bannerInfos.size() + 1) {
                // The last page copies the first banner. With 3 banners, page 4 jumps to page 1
                // (finalPosition keeps its default of 1) and lights dot 0.
                headerContainer.getChildAt(0).setEnabled(true);
                pageIndex = 0;
            } else {
                final int[] location = new int[2];
                mBannerViewPager.getLocationOnScreen(location);
                // Report the exposure only while the banner is on screen
                if (location[1] >= 0 && location[1] <= bannerBottom && autoScrollEnabled) {
                    FileLog.logError(TAG, "banner\u66dd\u5149");
                    // Real pages 1..size map to data indices 0..size-1. The exposure key also uses
                    // this 0-based index, not the page number.
                    final BaseItemInfo info = bannerInfos.get(currentPosition - 1);
                    if (info instanceof TopicInfo) {
                        TopicInfo topicInfo = (TopicInfo) info;
                        SoftUseUploadController.reportCountWithParam(30887,
                                ReportKeyBuilder.buildReportKey(entrySource, currentPosition - 1, "", topicInfo.title,
                                        RcmReportItem.DisplayStyle.GRID, true), false);
                    } else if (info instanceof RcmAppInfo) {
                        RcmAppInfo rcmAppInfo = (RcmAppInfo) info;
                        SoftUseUploadController.reportCountWithParam(30887,
                                ReportKeyBuilder.buildReportKey(entrySource, currentPosition - 1, rcmAppInfo.packageName, "",
                                        RcmReportItem.DisplayStyle.GRID, true), false);
                    } else if (info instanceof JumpUrlInfo) {
                        JumpUrlInfo jumpInfo = (JumpUrlInfo) info;
                        SoftUseUploadController.reportCountWithParam(30887,
                                ReportKeyBuilder.buildReportKey(entrySource, currentPosition - 1, "", jumpInfo.url,
                                        RcmReportItem.DisplayStyle.GRID, true), false);
                    }
                }
                headerContainer.getChildAt(currentPosition - 1).setEnabled(true);
                pageIndex = currentPosition - 1;
                finalPosition = currentPosition;
            }
            // Only a wrap-around copy differs from finalPosition. The jump is made without
            // animation so the switch from the copy to the real page is not seen.
            if (currentPosition != finalPosition) {
                mBannerViewPager.setCurrentItem(finalPosition, false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    };

    private RelativeLayout searchLayout;
    private int bannerBottom;
    private int bannerLocationY = 0;
    private static float bannerAlphaMin = 50f;
    private static float bannerAlphaMax = 50f;
    private static float bannerMarginTop = 20f;
    private static float bannerMarginBottom = 20f;
    private static float bannerScrollDistance = 140f;
    private boolean isBannerPaused = false;
    private List<BaseItemInfo> bannerInfos = new ArrayList<>();

    public ScrollViewPager mBannerViewPager;


    private BannerPagerAdapter.OnPageClickListener bannerClickListener = new BannerPagerAdapter.OnPageClickListener() {
        @Override
        public void onPageClick(final int position) {
            // The work runs on the UI thread. position is a data index into bannerInfos, not a
            // pager page; out-of-range values are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (position >= 0 && position < bannerInfos.size()) {
                        BaseItemInfo item = bannerInfos.get(position);
                        if (item instanceof RcmAppInfo) {
                            RcmAppInfo app = (RcmAppInfo) item;
                            SoftItem softItem = new SoftItem();
                            softItem.name = app.packageName;
                            ObterelSoftwareDetailActivity.jumpToMe(ObterelRecoverFragmentActivity.this, softItem, entrySource, 0);
                        } else if (item instanceof TopicInfo) {
                            TopicInfo topic = (TopicInfo) item;
                            SoftUseUploadController.reportCountWithParam(30888,
                                    ReportKeyBuilder.buildReportKey(entrySource, position, "", topic.title,
                                            RcmReportItem.DisplayStyle.GRID, true), false);
                            SoftUseUploadController.reportCount(30912, false);
                            AppRecommendActivity.jump2Me(ObterelRecoverFragmentActivity.this, topic, ObterelEntryScene.BANNER);
                        } else if (item instanceof JumpUrlInfo) {
                            JumpUrlInfo jumpInfo = (JumpUrlInfo) item;
                            // The click is reported before the network check, so it is counted
                            // even when the page is not opened offline.
                            SoftUseUploadController.reportCountWithParam(30888,
                                    ReportKeyBuilder.buildReportKey(entrySource, position, "", jumpInfo.url,
                                            RcmReportItem.DisplayStyle.GRID, true), false);

                            if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                ToastUtil
                                        .showToast(getResources().getString(R.string.synccontact_network_tips), Toast.LENGTH_SHORT);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("jsenabled", true);
                            bundle.putString("url", jumpInfo.url);
                            bundle.putBoolean("show_more", false);
                            BelnoNorWebViewActivity.jumpToMe(ObterelRecoverFragmentActivity.this, bundle);
                        }
                    }
                }
            });
        }
    };

    private int itemWidth;

    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();

    private int mostUseCount = 0;

    protected boolean hasMore2 = false;
    private boolean hasPendingUpdate = false;

    private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<>();

    private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<>();

    private ObterelViewMostUsedView mostUsedView;

    private MostUsedSoftAdapter recoverAdapter;

    private RecoverHistoryAdapter.ActionListener itemClickListener = new RecoverHistoryAdapter.ActionListener() {
        @Override
        public void onItemClick(int id) {
            // An id at or past the end of downloadableItems does nothing.
            if (downloadableItems.size() > id) {
                SoftItem temp = downloadableItems.get(id);
                ObterelSoftwareDetailActivity.jumpToMe(ObterelRecoverFragmentActivity.this, temp, entrySource, id);
            }
        }

        @Override
        public void onDownloadClick(int id) {
            ObterelRecoverFragmentActivity.this.onItemClick(recoverAdapter, mostUsedView.getRecyclerView(), null,
                    downloadableItems, new ArrayList<>(), new ArrayList<>(), id);
        }
    };

    private View bottomBarView;
    private View emptyView;

    private List<Integer> exposedPositions = new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private ImageView backIcon, backIcon2;
    private TextView searchHintView, badgeCountView;
    private int spanCount = 0;
    private boolean hasExposed = false;
    private InstallCenter installHelper;

    private List<SoftItem> pendingSoftItems = new ArrayList<>();

    private VisibleItemReporter exposeHandleThread;

    private Handler handler;

    private View cantGetDataView;
    private View contentView;

    private long lastClickTimestamp = 0L;
    private boolean autoDownloadTriggered = false;
    private boolean autoDownloadEnabled = true;
    private RecoverSoftItem selectedItem;

    private View loadingView;

    private Message pendingMessage;

    private int pendingPosition = -1;

    private DownloadStateImageView downloadStateView;

    private int currentItemIndex = -1;

    protected long lastRefreshTime = 0;

    public static void jump2Me(Context ctx, ObterelEntryScene from) {
        Intent intent = new Intent(ctx, ObterelRecoverFragmentActivity.class);
        if (Application.class.isInstance(ctx)) {
            // An Application context has no task of its own. Android requires NEW_TASK to start an
            // activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The scene travels as an int. It is read back with fromInt in initData.
        intent.putExtra(EXTRAS_FROM, from.toInt());
        ctx.startActivity(intent);

    }

    public enum ListType {
        MOST_USE,
        GAME_CONFIG
    }

    @Override
    protected void initData() {
        // This must run before setContentView below. Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTranslucentStatus();

        registerInstallReceiver();
        if (getIntent() != null) {
            int from = getIntent().getIntExtra(EXTRAS_FROM, -1);
            // A missing extra (-1) leaves entrySource at its default, MAINUI.
            if (from != -1) {
                entrySource = ObterelEntryScene.fromInt(from);
            }
        }
        recoverManager = new ObterelRecoverLogic(downloadListener);
        handler2 = new RecoverHandler(this);

        installHelper = new InstallCenter();
        itemWidth = ScreenUtil.dpToPx(160.0F);
        exposeHandleThread = new VisibleItemReporter("CalcuteExposeHandleThread");
        exposeHandleThread.setItemHeight(itemWidth);
        exposeHandleThread.setItems(downloadableItems);
        exposeHandleThread.setSourceType(entrySource);
        exposeHandleThread.start();
        // start() must come before getLooper(). Messages sent to handler are then handled by
        // exposeHandleThread as its callback, on that thread's looper.
        handler = new Handler(exposeHandleThread.getLooper(), exposeHandleThread);

        hasMore2 = RecoverDataManager.getInstance().isExtraLoad();
        selectedItem = new RecoverSoftItem();
        selectedItem.viewType = RecoverSoftItem.RecoverViewType.LOADING;
        selectedItem.visible = false;
        setContentView(R.layout.activity_moon_box);
        initViews5();
        cantGetDataView = findViewById(R.id.obterel_historyandrecommend_cant_get_data);

        findViewById(R.id.fresh_recycle_btn).setOnClickListener(clickListener);
        backIcon = findViewById(R.id.obterel_game);
        backIcon.setOnClickListener(clickListener);
        contentView = findViewById(R.id.obterel_game_layiout);
        searchHintView = findViewById(R.id.obterel_recover_search_tv);
        emptyView = findViewById(R.id.topview);
        badgeCountView = findViewById(R.id.update_soft_num);
        backIcon2 = findViewById(R.id.update_soft_none_icon);
        searchLayout = findViewById(R.id.rv_search);
        searchLayout.setOnClickListener(clickListener);

        recyclerView= findViewById(R.id.obterel_recycleview);
        recycledViewPool = recyclerView.getRecycledViewPool();
        // The pool is keyed by the view type's ordinal. Reordering RecoverViewType would move this
        // limit of 30 views to a different type.
        recycledViewPool.setMaxRecycledViews(RecoverSoftItem.RecoverViewType.DATA.ordinal(), 30);
        adapter = new SoftItemAdapter(this,recoverItems);
        final RecoverSoftAdapter rcmAdapter = new RecoverSoftAdapter(adapter);
        recyclerView.setAdapter(rcmAdapter);
        // Three columns; the prefetch count below is spanCount * 3 = 9 items, which is three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        layoutManager.setSpanSizeLookup(
                new RecoverSpanSizeLookup((RecoverSoftAdapter) recyclerView.getAdapter(), layoutManager.getSpanCount(), recoverItems));
        spanCount = layoutManager.getSpanCount();
        layoutManager.setInitialPrefetchItemCount(spanCount * 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        adapter.setListener(itemClickListener2);

        // Devices below API 11 never show the intro animation
        if (Build.VERSION.SDK_INT < 11) {
            SharedPrefsSettings.getInstance().putBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", true);
        }
        // Once the flag is set, the ViewStub is never inflated and bottomBarView stays null.
        if (!SharedPrefsSettings.getInstance().getBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", false)) {
            bottomBarView = ((ViewStub) findViewById(R.id.test)).inflate();
            findViewById(R.id.obterel_oepn_immediately).setOnClickListener(clickListener);
        }
    }

    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // The flag is ORed in so the window's existing flags are kept. This runs on API 19 and
            // up only.
            localLayoutParams.flags = (0x4000000 | localLayoutParams.flags);
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    private ObterelEntryScene entrySource = ObterelEntryScene.MAINUI;

    private ObterelRecoverLogic recoverManager = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending exposure messages are dropped before the looper quits. After the quit, later
        // sendEmptyMessage calls (as in onWindowFocusChanged) are not delivered.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.getLooper().quit();

        DialogManager.dismissAll(getClass());
        ObteRelUsageReporter.clearObteRel();

        if (mBannerViewPager != null) {
            mBannerViewPager.stopAutoScroll();
            mBannerViewPager.setOnPageChangeListener(null);
        }
        // This passes whether any exposure happened along with both item lists.
        recoverManager.release(hasExposed, allMostUsedItems, recoverItems);
        this.unregisterInstallReceiver();
        ImageLoader.getInstance(this).release();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        FileLog.logInfo(TAG, "onWindowFocusChanged");
        // This runs on both gaining and losing focus, and each time it queues another exposure
        // pass.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        if (recoverManager != null) {
            // Each resume cancels any recovery in progress before the base class resumes.
            recoverManager.cancelRecover();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View view = loadingView;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI. Without this scheme, the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    private InstallBroadcastReceiver installReceiver;

    private void unregisterInstallReceiver() {
        // The receiver is unregistered only if registration created it.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    private boolean isDefaultPositoionUnused;

    private int scrollOffset = 0;
    private SoftItemAdapter adapter;

    // Ignores clicks that follow the previous one within 200 ms
    private void handleItemClick(int position) {
        // The lock is on the class object, so it is shared by all instances of this activity. Only
        // accepted clicks move lastClickTimestamp. Taps at 0, 150 and 300 ms open the first and
        // third but drop the second. Math.abs also drops a click if the clock steps back by less
        // than 200 ms.
        synchronized (ObterelRecoverFragmentActivity.class) {
            if (Math.abs(System.currentTimeMillis() - lastClickTimestamp) < 200) {
                return;
            }
            lastClickTimestamp = System.currentTimeMillis();
        }
        // Positions outside recoverItems are ignored.
        if (position < 0 || position >= recoverItems.size()) {
            return;
        }
        RecoverSoftItem info = recoverItems.get(position);
        // Ignored or hidden items do nothing. Only DATA and SINGLE_CARD rows react; LOADING rows
        // and other types return.
        if (info.downloadMode == DownloadStatus.IGNORE || !info.visible) {
            return;
        }
        if (RecoverSoftItem.RecoverViewType.LOADING == info.viewType) {
            return;
        } else if (info.viewType != RecoverSoftItem.RecoverViewType.DATA && info.viewType != RecoverSoftItem.RecoverViewType.SINGLE_CARD) {
            return;
        }
        // A disabled item is a card that links to a topic or web page rather than a download.
        if (!info.enabled) {
            // Card items open the matching topic, or else the matching web link
            TopicInfo temp = null;
            List<BaseItemInfo> _items = info.items;
            // Picks the first TopicInfo whose title matches tagOne, ignoring case. temp is reset
            // after each miss, so a non-matching topic never survives the loop.
            for (BaseItemInfo _tempItem : _items) {
                if (_tempItem instanceof TopicInfo) {
                    temp = (TopicInfo) _tempItem;
                    if (temp.title.equalsIgnoreCase(info.tagOne)) {
                        break;
                    } else {
                        temp = null;
                    }
                }
            }
            if (temp == null) {
                JumpUrlInfo jump = null;
                // This is tried only when no topic matched. The link chosen is the first
                // JumpUrlInfo whose url equals the item's md5 field, ignoring case.
                for (BaseItemInfo tempItem2 : _items) {
                    if (tempItem2 instanceof JumpUrlInfo) {
                        jump = (JumpUrlInfo) tempItem2;
                        if (jump.url.equalsIgnoreCase(info.md5)) {
                            break;
                        } else {
                            jump = null;
                        }
                    }
                }
                // If neither a topic nor a link matches, the click does nothing.
                if (jump == null) {
                    return;
                }
                // This count is recorded before the network check, so it is counted even when the
                // page does not open.
                if (info.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383, false);
                }

                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    ToastUtil.showToast(getResources().getString(R.string.synccontact_network_tips), Toast.LENGTH_SHORT);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("jsenabled", true);
                bundle.putString("url", jump.url);
                bundle.putBoolean("show_more", false);
                BelnoNorWebViewActivity.jumpToMe(ObterelRecoverFragmentActivity.this, bundle);

                return;
            }
            // A matching topic always takes precedence over a matching link.
            SoftUseUploadController.reportCount(30913, false);
            AppRecommendActivity.jump2Me(ObterelRecoverFragmentActivity.this, temp, ObterelEntryScene.RECOVER);
            return;
        }
        // Free items do not react to a click.
        if (info.isFree) {
            return;
        }
        final NetworkType networkType = NetworkUtil.getCurrentNetworkType();
        // The confirmation dialog appears only on a metered connection (neither WIFI nor
        // UNAVAILABLE) and only for items that can still start or resume downloading. Every other
        // case, including no network, goes to showWifiTipIfNeeded.
        if (networkType != NetworkType.WIFI && networkType != NetworkType.UNAVAILABLE
                && (info.downloadMode == DownloadStatus.FAIL || info.downloadMode == DownloadStatus.PAUSE
                || info.downloadMode == DownloadStatus.NORMAL || info.downloadMode == DownloadStatus.PRE_DOWNLOADED
                || info.downloadMode == DownloadStatus.WIFI_WAITING)) {
            showWifiDownloadDialog(info, null, null, adapter, recoverItems, position);
        } else {
            showWifiTipIfNeeded(null, null, adapter, recoverItems, position);
        }
    }

}
