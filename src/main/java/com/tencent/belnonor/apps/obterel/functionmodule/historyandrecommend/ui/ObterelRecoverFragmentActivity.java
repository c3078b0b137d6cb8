/*
 * Runs the screen where a signed-in user gets back apps. The screen is a three-column grid with a
 * banner header, a panel of most-used apps to download, grouped app cards, topic cards, single
 * cards and a floating recommend entry. ObterelRecoverLogic loads the data and reports through
 * downloadListener. Those callbacks either hold pages back or post messages to RecoverHandler,
 * which builds the grid only after both the local list and the first network page have arrived,
 * and later merges further pages into it. Download callbacks find the same task, by uniqueKey, in
 * four collections and redraw the matching rows. Clicks pass through time guards into a state
 * machine keyed on downloadMode, with dialogs when a download would start off wifi. While the
 * intro animation plays, isFirstLoad is false and load messages wait in pendingMessage until the
 * animation ends or the user skips it.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelUpdateActivity;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import app.report2.SoftUseUploadController;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import prefs.SharedPrefsSettings;
import app.valrorex.SoftItemAdapter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.VisibleItemReporter;
import app.obterel.recommend.ObterelRecoverLogic;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSectionData;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import java.util.Iterator;
import app.valrorex.HistoryRecommendAdapter;
import app.obterel.callback2.ObterelViewCallback;
import app.AppContext;
import app.obterel.loader.RecoverDataManager;
import app.report2.ObteRelUsageReporter;
import app.valrorex.BannerPagerAdapter;
import app.valrorex.RecoverHistoryAdapter;
import app.ui.util.ImageLoader;
import app.ui.util.StatusBarUtil;
import network.NetworkChecker;
import common.display.ScreenUtil;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;
import com.tencent.belnonor.apps.recommend.AppRecommendActivity;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSoftAdapter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSpanSizeLookup;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.obterel.history.ObterelHistoryViewHolder;
import app.ui.util.MiuiJumpUtil;
import app.util3.FileStore;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverToSearchObject;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchActivity;
import com.tencent.wscl.wslib.platform.StringUtil;
import feature.flag.SystemFeatures;
import account.AccountApiProvider;
import account.AccountInfoApi;
import app.util4.FileSizeFormat;
import login.LoginHelper;
import app.postlogin.ReturnOkAndFinishTask;
import app.obterel.recommend.RecommendCache;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.tencent.belnonor.apps.recommend.object.FlatAppInfo;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.wscl.wslib.platform.Logger;
import android.view.ViewTreeObserver;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecyclerViewHelper;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecyclerViewHelper;
import com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui.ObterelManageMostUseAppActivity;
import com.tencent.belnonor.common.software.LocalAppScanner;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import java.io.File;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.install.InstallStrategyFactory;
import operation.OperationReporter;
import app.report2.SoftInstallReportHelper;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.valrorex.DataSetChangeListener;
import app.util4.MainThread2;
import android.content.BroadcastReceiver;
import app.util4.ServiceStarter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.WifiEnableDialog;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import java.lang.ref.WeakReference;

/**
 * 软件历史
 */
public class ObterelRecoverFragmentActivity extends PimBaseActivity {
    public static final String COME_FROM_OBTEREL = "COME_FROM_OBTEREL";
    public static final String COME_FROM_SYNC_INIT = "COME_FROM_SYNC_INIT";
    private static final String TAG = ObterelRecoverFragmentActivity.class.getSimpleName();

    /**
     * Intent extra that holds ObterelEntryScene.toInt(). jump2Me and the manage-center click write
     * it, and initData reads it back with fromInt.
     */
    public static final String EXTRAS_FROM = "EXTRAS_FROM";

    /**
     * Result extra read in onActivityResult for request code 1. The package names in it go to
     * requestDelSoftResult and are also used to adjust pendingPosition and currentItemIndex.
     */
    public static final String DEL_PACKAGE_NAME_LIST = "DEL_PACKAGE_NAME_LIST";

    /**
     * This result extra and the next one are passed together to applyUsefulPackageChanges: names
     * to move into the most-used list, and names to move out of it.
     */
    public static final String USEFUL_PACKAGE_NAME_NEED_ADD_LIST = "USEFUL_PACKAGE_NAME_NEED_ADD_LIST";

    public static final String USEFUL_PACKAGE_NAME_NEED_DEL_LIST = "USEFUL_PACKAGE_NAME_NEED_DEL_LIST";

    /**
     * These banner values are static, so every instance of the activity shares them. The global
     * layout listener in initBannerView writes the min, max and scroll-distance values once per
     * banner inflation.
     */
    private static float bannerAlphaMin;
    private static float bannerAlphaMax;
    private static float bannerMarginTop;
    private static float bannerMarginBottom;
    private static float bannerScrollDistance;
    /**
     * Inner adapter over recoverItems. RecoverSoftAdapter wraps it and adds header views, so
     * positions given to this adapter are data positions. refreshItemView adds the header count
     * only when it asks the layout manager for a view.
     */
    private SoftItemAdapter adapter;
    /**
     * Filled by onLocalItemsLoaded. Every builder of list rows checks contains() against it and
     * shows a hit as INSTALL_SUCCESS instead of reading a download task.
     */
    private List<BaseItemInfo> allItems = new ArrayList<>();
    /**
     * Gate for building the list. 0 means nothing has arrived; 1 or 2 is the arg1 of the first
     * what-4 message (1 for local items, 2 for the first network page); 3 is set once the what-0
     * success branch has built the list. showContent skips its loading dialog at 3.
     */
    private int loadState = 0;
    /**
     * Raw most-used entries, from the first network page and from later pages through
     * addMostUsedItems.
     */
    private List<BaseItemInfo> allItems2 = new ArrayList<>();
    /** 下载状态图标 */
    private DownloadStateImageView downloadStateView;
    /**
     * The real banner entries. The pager shows them with one wrap-around copy at each end, so
     * pager page p shows bannerInfos.get(p - 1).
     */
    private List<BaseItemInfo> bannerInfos = new ArrayList<>();
    /**
     * One invisible LOADING row, created in initData. It is appended to recoverItems while hasMore
     * says more topic cards may come, and removed again before those cards are added.
     */
    private RecoverSoftItem selectedItem;
    private View loadingView;
    /**
     * Backing list of the main grid, shared with SoftItemAdapter and RecoverSpanSizeLookup. Each
     * group is a TOPIC_TITLE row, then DATA rows padded with invisible DATA rows to a multiple of
     * spanCount, then an invisible FOOTER row. insertGroupItems, removeItemFromGroup and
     * removeGroupItems scan for that shape.
     */
    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();
    /**
     * A load message held back while isFirstLoad is false. showContent and the intro animation's
     * end listener send it and clear it, and checkAndLoad drops it. Only the latest held message
     * survives, since each callback overwrites it.
     */
    private Message pendingMessage;
    /**
     * Row callbacks from SoftItemAdapter. Positions index recoverItems directly, and only DATA and
     * SINGLE_CARD rows react, so titles, footers and the loading row are ignored.
     */
    private SoftItemAdapter.ItemListener itemClickListener2 = new SoftItemAdapter.ItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            RecoverSoftItem selectedItem = recoverItems.get(position);
            if (selectedItem.viewType == RecoverSoftItem.RecoverViewType.DATA || selectedItem.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) {
                handleItemClick(position);
            }
        }

        @Override
        public void onItemBound(int position) {
            // Each onItemBound call for an enabled DATA or SINGLE_CARD row goes to
            // reportItemClick. Disabled card rows are never reported from here.
            RecoverSoftItem selectedItem = recoverItems.get(position);
            if ((selectedItem.viewType == RecoverSoftItem.RecoverViewType.DATA || selectedItem.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && selectedItem.enabled) {
                reportItemClick(selectedItem, position);
            }
        }

        @Override
        public void onButtonClick(View view, int position) {
            RecoverSoftItem item = recoverItems.get(position);
            if (item.viewType == RecoverSoftItem.RecoverViewType.DATA || item.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) {
                // IGNORE rows and disabled card rows never open the detail page from the row
                // button.
                if (item.downloadMode == DownloadStatus.IGNORE) {
                    return;
                }
                if (!item.enabled || !(item.viewType == RecoverSoftItem.RecoverViewType.DATA || item.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD)) {
                    return;
                }
                // The detail page gets the row's index in recoverItems, not the adapter position
                // that includes the headers.
                ObterelSoftwareDetailActivity.jumpToMe(ObterelRecoverFragmentActivity.this, item, entrySource, position);
            }
        }
    };
    /**
     * A swipe only resyncs the most-used panel. refreshMostUsed(true) falls back to a full
     * checkAndLoad only when that panel has not been built yet.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SoftUseUploadController.reportCount(31657, false);
            refreshMostUsed(true);
        }
    };
    /**
     * Distance over which the banner follows the list. The banner layout listener copies it from
     * bannerScrollDistance.
     */
    private int bannerTopOffset = 0;
    /**
     * Running sum of every dy passed to onScrolled. Scrolling 40 px toward the end and then 15 px
     * back leaves 25.
     */
    private int totalScrollY = 0;
    /**
     * Last RecyclerView scroll state, where 0 is idle. refreshTopicCard and the first-build path
     * in RecoverHandler add topic cards only while it is 0. The idle branch of scrollListener then
     * adds any cards that arrived during the scroll.
     */
    private int pendingSectionType = 0;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Stored so that code outside this listener can tell whether the list is still moving.
            pendingSectionType = newState;
            if (newState != 0) {
                // While the list moves, the adapter is put into its loading mode. The floating
                // recommend entry is dimmed to half alpha while the list can still scroll down.
                // Below API 14 canScrollVertically is not called and the entry is always dimmed.
                adapter.setLoading(true);
                if (Build.VERSION.SDK_INT >= 14) {
                    if (recyclerView.canScrollVertically(1)) {
                        setTopBarAlpha(0.5f);
                    }
                } else {
                    setTopBarAlpha(0.5f);
                }
            } else {
                // Once idle, the adapter leaves loading mode. If more content lies below, the
                // entry turns opaque and clickable again; at the very bottom it goes transparent
                // and its view is hidden.
                adapter.setLoading(false);
                if (Build.VERSION.SDK_INT >= 14) {
                    if (recyclerView.canScrollVertically(1)) {
                        showTopBarOpaque();
                    } else {
                        setTopBarAlpha(0.0f);
                        contentView.setVisibility(View.GONE);
                    }
                }
                // Topic cards that arrived during the scroll are added here. The loading row is
                // taken out first, one group per card is appended, and the whole list rebinds.
                // hasExposed keeps this from running before the first full load has finished.
                if (hasExposed && pendingTopicItems.size() > 0) {
                    if (recoverItems.contains(selectedItem)) {
                        recoverItems.remove(selectedItem);
                    }
                    addTopicGroup(RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD, pendingTopicItems, true, false);
                    pendingTopicItems.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is positive when scrolling toward the end, so totalScrollY grows as the user
            // moves down the list.
            ObterelRecoverFragmentActivity.this.totalScrollY += dy;
            // hand the scroll delta to the handler, then ask it to refresh
            Message msg = handler.obtainMessage();
            // These messages go to the looper of the exposure thread, not to the UI thread. what 2
            // carries the boxed dy, and what 1 is the same recompute request that
            // onWindowFocusChanged sends. onDestroy removes both kinds before it quits that
            // looper.
            msg.what = 2;
            msg.obj = dy;
            handler.sendMessage(msg);
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * One listener for every clickable view on the screen; the view id picks the action.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.obterel_recover_manage_center_layout:
                    SoftUseUploadController.reportCount(30874, false);
                    Intent intent = new Intent(ObterelRecoverFragmentActivity.this, FileTransferCenterActivity.class);
                    intent.putExtra(EXTRAS_FROM, ObterelEntryScene.RECOVER.toInt());
                    // Request code 2 makes onActivityResult resync the most-used panel when the
                    // transfer center returns.
                    startActivityForResult(intent, 2);
                    break;
                case R.id.obterel_back_close:
                    // Stores a flag that later steps read. Once it is set, onMostUsedLoaded stops
                    // updating the backup numbers, and the final load steps in RecoverHandler skip
                    // registerAppScan.
                    SharedPrefsSettings.getInstance().putBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", true);
                    break;
                case R.id.obterel_recover_update_layout:
                    SoftUseUploadController.reportCount(31559, false);
                    Intent i = new Intent(ObterelRecoverFragmentActivity.this, ObterelUpdateActivity.class);
                    // The update page gets the local app list only after recoverManager reports it
                    // has loaded; otherwise it starts without that extra.
                    if (recoverManager.isLoaded()) {
                        i.putParcelableArrayListExtra("UPDATE_LIST", recoverManager.getLocalApps());
                    }
                    startActivity(i);
                    break;
                case R.id.obterel_recover_topbar_left:
                    View view = loadingView;
                    finish();
                    break;
                case R.id.fresh_recycle_btn:
                    checkAndLoad();
                    break;
                case R.id.obterel_oepn_immediately:
                    SoftUseUploadController.reportCount(31565, false);
                    // Skips the rest of the intro animation and shows the list at once, which also
                    // sends any held load message.
                    showContent();
                    break;
                case R.id.obterel_game:
                    SoftUseUploadController.reportCount(31786, false);
                    // The floating recommend entry is hidden and marked selected, so
                    // setTopBarAlpha and showTopBarOpaque no longer show it. handleRecoverAction
                    // then acts on its link type.
                    contentView.setVisibility(View.GONE);
                    recommendTopic.selected = true;
                    handleRecoverAction();
                    break;
                case R.id.rv_search:
                    jumpToSearch();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Badge for the count from onLocalAppsLoaded. backIcon2 is shown in its place when the count
     * is 0.
     */
    private TextView badgeCountView;
    private int itemWidth;
    private ImageView backIcon2;
    /**
     * Icon of the floating recommend entry. Its click listener is removed while the entry is
     * dimmed during scrolls and put back when the entry turns opaque.
     */
    private ImageView backIcon;
    private View headerDivider;
    /**
     * Bound to the looper of exposeHandleThread, so its messages are handled on that thread, not
     * on the UI thread.
     */
    private Handler handler;
    private View emptyView;
    private TextView searchHintView;
    private View bottomBarView;
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Thread that works out visible items for exposure reports. This class gives it
     * downloadableItems, the item height, the header view, the most-used RecyclerView and the
     * viewport bottom.
     */
    private VisibleItemReporter exposeHandleThread;
    private LinearLayout headerContainer;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private InstallBroadcastReceiver installReceiver;
    /**
     * Container of the floating recommend entry. Its visibility and alpha follow the scroll state
     * and whether the entry has been opened.
     */
    private View contentView;
    private RelativeLayout bannerContainer;
    public ImageView mBg;
    /**
     * Height of the main RecyclerView, measured once after layout. A banner page is reported only
     * when the pager's top y on screen lies between 0 and this value, and the exposure thread uses
     * it as its viewport bottom.
     */
    private int bannerBottom;
    private BannerPagerAdapter bannerHelper;
    private RecyclerView recyclerView;
    /**
     * Header panel listing most-used apps that can still be downloaded. It is null until the first
     * successful build, and refreshMostUsed, updateMostUsedTitle and updateMostUsedView check for
     * that.
     */
    private ObterelViewMostUsedView mostUsedView;
    public RelativeLayout mBanner;
    public ScrollViewPager mBannerViewPager;
    /**
     * Recommend entry held back from network pages that arrived before the list was built. Later
     * held pages whose entry has the same downloadUrl add their items to it.
     */
    private ObterelYyEntry bannerInfo;
    private View footerView;
    /**
     * Set in onUIInitFinished and used only to log how long the first build took.
     */
    private Long startTime;
    private InstallCenter installHelper;

    /**
     * Outcome of startBatchDownload and startDownloadTasks. UNKNOW means the outcome waits on the
     * mobile-data dialog.
     */
    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW;
    }

    /**
     * Tells showSmartDownloadDialog where a confirmed batch came from: MOST_USE collapses the
     * most-used panel afterwards, GAME_CONFIG does not.
     */
    public enum ListType {
        MOST_USE,
        GAME_CONFIG;
    }

    /**
     * Classify topics from the first network page, plus later topics that formed new groups.
     * handleClassifyCards appends the apps of matching cards to these.
     */
    private List<BaseItemInfo> baseItems = new ArrayList<>();
    /**
     * Single cards shown so far, merged by title in handleSingleCards.
     */
    private List<BaseItemInfo> categoryItems = new ArrayList<>();
    /**
     * Topic cards shown so far. handleTopicCards appends apps to a matching entry or adds the
     * card.
     */
    private List<BaseItemInfo> newsList = new ArrayList<>();
    /**
     * Holds usefulItems of network pages that arrived before the list was built. This list and the
     * four hold lists after gameItems are each locked on the list itself while onSectionDataLoaded
     * fills or drains them.
     */
    private List<BaseItemInfo> gameCardItems = new ArrayList<>();
    /**
     * Footer items of the first network page, replaced wholesale by onGameItemsLoaded.
     */
    private List<BaseItemInfo> gameItems = new ArrayList<>();
    /**
     * Holds the classifyItems (banner entries) of early pages, merged by primaryText.
     */
    private List<BaseItemInfo> bannerItems = new ArrayList<>();
    /**
     * Holds the friendItems (classify topics) of early pages, merged by category.
     */
    private List<BaseItemInfo> classifySoftItems = new ArrayList<>();
    /**
     * Holds the topicItems of early pages, merged by title.
     */
    private List<BaseItemInfo> cloudList = new ArrayList<>();
    /**
     * Holds the bannerItems (topic cards) of early pages, merged by name.
     */
    private List<BaseItemInfo> pendingRankItems = new ArrayList<>();
    /**
     * Extra topic cards from onExtraItemsLoaded, kept until the first load has finished and the
     * list is idle.
     */
    private List<BaseItemInfo> pendingTopicItems = new ArrayList<>();
    /**
     * Defaults to MAINUI and is replaced from EXTRAS_FROM. It goes into every report key and every
     * DownloadItem built here.
     */
    private ObterelEntryScene entrySource = ObterelEntryScene.MAINUI;
    private Dialog gameDialog;
    private Dialog tipDialog;

    /**
     * -1 until onMostUsedLoaded supplies a positive value. Deletions from the manage page subtract
     * from it, and the install receiver advances currentItemIndex only once it is set.
     */
    private int pendingPosition = -1;

    /**
     * Passed with pendingPosition to the most-used view. The install receiver raises it, and
     * deletions of packages that are still installed lower it.
     */
    private int currentItemIndex = -1;

    /**
     * UI线程更新handler
     */
    private RecoverHandler handler2;
    /**
     * False while the intro animation plays. Load callbacks then park their message in
     * pendingMessage instead of sending it; showContent and the animation end set it back to true.
     */
    private AtomicBoolean isFirstLoad = new AtomicBoolean(true);
    /**
     * Number of grid columns, 3 from the layout manager. Every group is padded to a multiple of
     * it.
     */
    private int spanCount = 0;
    /**
     * Set by RecoverHandler after its first what-0 message. From then on, new network pages are
     * merged with the hold lists and sent as what-6 pages instead of being held.
     */
    private boolean dataLoaded = false;
    /**
     * Tells the first network page, which fills the base lists, apart from later pages.
     */
    private boolean hasNetLoaded = false;
    /**
     * Entry behind the floating recommend view. Its items are also updated by each download
     * callback and by the install receiver.
     */
    private ObterelYyEntry recommendTopic;
    /**
     * Set by processMostUsedItems. It picks the panel title and whether the final load step calls
     * loadRecommend or shows the most-use button.
     */
    private boolean hasRecommendedItems;
    private ObterelRecoverLogic recoverManager = null;
    /**
     * Copied from each network page. When it is set, the first build appends the loading row; an
     * empty onExtraItemsLoaded clears it.
     */
    private boolean hasMore = false;
    /**
     * Set when the last network page arrived before the list was built. The first build then sends
     * the hold lists as one more what-6 page.
     */
    private AtomicBoolean extraTaskPending = new AtomicBoolean(false);
    /**
     * True once the last page has been applied; before that, extra topic cards are only held. It
     * is also passed to recoverManager.release.
     */
    private boolean hasExposed = false;
    /**
     * Holds the start time set in checkAndLoad until the what-0 message turns it into elapsed
     * milliseconds. A start at 1 000 and handling at 1 800 gives 800.
     */
    protected long lastRefreshTime = 0L;
    protected boolean hasMore2 = false;

    private Boolean isRecoverMode = true;
    private Boolean hasLoaded = false;

    /**
     * Rows of the most-used panel that can still be downloaded or installed. They are a subset, by
     * name, of allMostUsedItems, and this list is shared with HistoryRecommendAdapter and the
     * exposure thread.
     */
    private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<>();

    /**
     * Every most-used app, including ones already downloading. refreshMostUsed rebuilds
     * downloadableItems from it.
     */
    private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<>();

    private HistoryRecommendAdapter recoverAdapter;

    /**
     * Callbacks from ObterelRecoverLogic. Download events find the task by uniqueKey in
     * downloadableItems, allMostUsedItems, recommendTopic.items and recoverItems. Only rows of
     * downloadableItems and recoverItems are redrawn; the other two only change state for later
     * binds.
     */
    private ObterelViewCallback downloadListener = new ObterelViewCallback() {
        @Override
        public void onDownloadWifiWaiting(String taskId) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                // position counts rows of downloadableItems, which are the rows of recoverAdapter.
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.rank = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.rank = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.rank = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        break;
                    }
                }
            }
            // Every matching row of recoverItems is updated, not just the first, so an app that
            // appears in several groups changes everywhere. pos is the data position that
            // refreshItemView turns into an adapter position.
            if (ObterelRecoverFragmentActivity.this.recoverItems != null) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem recommendList = (RecoverSoftItem) iterator.next();
                    if (recommendList.enabled && (recommendList.viewType == RecoverSoftItem.RecoverViewType.DATA || recommendList.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && recommendList.uniqueKey.equals(taskId)) {
                        recommendList.rank = 3;
                        recommendList.downloadMode = DownloadStatus.WIFI_WAITING;
                        refreshItemView(recommendList, pos, true);
                    }

                    ++pos;
                }
            }

        }

        @Override
        public void onTaskEvent(String taskId) {
        }

        @Override
        public void onDownloadPaused(String taskId, boolean userTriggered) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        if (item.rank == 0) {
                            item.downloadMode = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            item.rank = 0;
                        } else {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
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
                    if (item.uniqueKey.equals(taskId)) {
                        if (item.rank == 0) {
                            item.downloadMode = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            item.rank = 0;
                        } else {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        if (item.rank == 0) {
                            item.downloadMode = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            item.rank = 0;
                        } else {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();
                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                        if (items.rank == 0) {
                            items.downloadMode = DownloadStatus.PAUSE;
                        } else if (userTriggered) {
                            items.downloadMode = DownloadStatus.PAUSE;
                            items.rank = 0;
                        } else {
                            items.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        refreshItemView(items, pos, true);
                    }
                    ++pos;
                }
            }


        }

        @Override
        public void onDownloadProgress(String taskId, int percent, long downloadSpeed) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = percent;
                        item.publishTime = downloadSpeed;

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
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = percent;
                        item.publishTime = downloadSpeed;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = percent;
                        item.publishTime = downloadSpeed;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();
                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                        items.downloadMode = DownloadStatus.RUNNING;
                        items.downloadCount = percent;
                        items.publishTime = downloadSpeed;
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
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                        items.downloadMode = DownloadStatus.RUNNING;
                        refreshItemView(items, pos, true);
                    }

                    ++pos;
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        break;
                    }
                }
            }

        }

        @Override
        public void onDownloadFinished(String taskId, String absolute) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.channel = absolute;
                        item.downloadMode = DownloadStatus.FINISH;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }

            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.channel = absolute;
                        item.downloadMode = DownloadStatus.FINISH;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.channel = absolute;
                        item.downloadMode = DownloadStatus.FINISH;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                        items.channel = absolute;
                        items.downloadMode = DownloadStatus.FINISH;
                        refreshItemView(items, pos, true);
                    }

                    ++pos;
                }
            }

        }

        @Override
        public void onDownloadFailed(String taskId, int errorCode, String errorMessage) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                int position = 0;
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                        break;
                    }
                    position++;
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                int pos = 0;
                Iterator iterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();

                while (iterator.hasNext()) {
                    RecoverSoftItem items = (RecoverSoftItem) iterator.next();
                    if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                        items.downloadMode = DownloadStatus.FAIL;
                        items.downloadCount = 0;
                        refreshItemView(items, pos, true);
                    }

                    ++pos;
                }
            }

        }

        @Override
        public void onHasRunningTask() {
            // The top icon is left alone while recoverManager reports a recovery in progress;
            // otherwise it is switched on the UI thread.
            if (!ObterelRecoverFragmentActivity.this.recoverManager.isRecovering()) {
                ObterelRecoverFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObterelRecoverFragmentActivity.this.downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.DOWNLOADING);
                    }
                });
            }

        }

        @Override
        public void onDownloadInfoChanged(String taskId, String source, String channel) {
            if (ObterelRecoverFragmentActivity.this.downloadableItems != null) {
                for (RecoverSoftItem item :
                        downloadableItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.channel = channel;
                        item.language = source;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.allMostUsedItems != null) {
                for (RecoverSoftItem item :
                        allMostUsedItems) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.channel = channel;
                        item.language = source;
                        break;
                    }
                }
            }
            if (recommendTopic != null && recommendTopic.items != null) {
                for (RecoverSoftItem item :
                        recommendTopic.items) {
                    if (item.uniqueKey.equals(taskId)) {
                        item.channel = channel;
                        item.language = source;
                        break;
                    }
                }
            }
            if (ObterelRecoverFragmentActivity.this.recoverItems != null && ObterelRecoverFragmentActivity.this.recoverItems.size() > 0) {
                for (RecoverSoftItem items :
                        recoverItems) {
                    if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                        items.channel = channel;
                        items.language = source;
                    }
                }
            }
        }

        @Override
        public void onDownloadsDeleted(List<String> taskIds) {
            Iterator iterator = taskIds.iterator();

            while (iterator.hasNext()) {
                String taskId = (String) iterator.next();
                if (downloadableItems != null) {
                    int position = 0;
                    for (RecoverSoftItem item :
                            downloadableItems) {
                        if (item.uniqueKey.equals(taskId)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.publishTime = 0;
                            refreshAdapterItem(recoverAdapter, mostUsedView.getRecyclerView(), position, item, true);
                            break;
                        }
                        position++;
                    }
                }
                if (allMostUsedItems != null) {
                    for (RecoverSoftItem item :
                            allMostUsedItems) {
                        // There is no break here, so every most-used entry with that key is reset.
                        if (item.uniqueKey.equals(taskId)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.publishTime = 0;
                        }
                    }
                }
                if (recoverItems != null && recoverItems.size() > 0) {
                    int pos = 0;
                    Iterator itemIterator = ObterelRecoverFragmentActivity.this.recoverItems.iterator();
                    while (itemIterator.hasNext()) {
                        RecoverSoftItem items = (RecoverSoftItem) itemIterator.next();
                        if (items.enabled && (items.viewType == RecoverSoftItem.RecoverViewType.DATA || items.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && items.uniqueKey.equals(taskId)) {
                            items.downloadMode = DownloadStatus.NORMAL;
                            items.downloadCount = 0;
                            items.publishTime = 0;
                            refreshItemView(items, pos, true);
                        }
                        ++pos;
                    }
                }
                if (recommendTopic != null && recommendTopic.items != null) {
                    for (RecoverSoftItem item :
                            recommendTopic.items) {
                        if (item.uniqueKey.equals(taskId)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.publishTime = 0;
                            break;
                        }
                    }
                }
            }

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

        @Override
        public void onLoadFailed() {
            // what 0 with arg1 -1 makes RecoverHandler show the network-failure view.
            Message message = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
            message.what = 0;
            message.arg1 = -1;
            // While the intro animation runs, the message is parked instead of sent, and a later
            // parked message replaces it.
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
            // arg1 -2 makes RecoverHandler clear the login key and start the login flow.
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

        @Override
        public void onSectionDataLoaded(RecoverSectionData data) {
            // One network page arrives here. The first page fills the base lists and enters the
            // loadState gate as what 4 with arg1 2. A later page is either merged with what was
            // held back and sent as a what-6 page, or held back because the list is not built yet.
            FileLog.logInfo(TAG, "banner size：" + data.classifyItems.size() + " useful size:" + data.usefulItems.size() + " baseItemSize：" + data.friendItems.size() +
                    " hasMore:" + data.loaded);
            // hasMore follows the newest page. data.loaded is the flag the handler treats as "more
            // pages follow": a page with it false ends the load.
            hasMore=data.hasMore;
            //初次加载
            if (ObterelRecoverFragmentActivity.this.hasNetLoaded == false) {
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
                // obj carries data.loaded. The handler keeps it as hasMoreData, and the first
                // build finishes the load only when it is false.
                msg.obj = data.loaded;

                FileLog.logInfo(TAG, "netLoadFinish:" + isFirstLoad.get());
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
                    // The held entry and the page entry combine only when their downloadUrl
                    // matches. Otherwise the page keeps its own entry and the held one is dropped.
                    if (data.entry == null) {
                        data.entry = bannerInfo;
                        bannerInfo = null;
                    } else if (data.entry != null && bannerInfo!=null && bannerInfo.downloadUrl.equals(data.entry.downloadUrl)) {
                        bannerInfo.items.addAll(data.entry.items);
                        data.entry = bannerInfo;
                    }
                    if (bannerInfo != null) {
                        bannerInfo=null;
                    }
                    // Each hold list is merged into the page. The helper adds a held topic's apps
                    // to the matching page topic and returns the held items that found no match,
                    // which are appended; then the hold list is emptied. Held topic A [x] with
                    // page topics A [y] and B [z] gives A [y, x] and B [z].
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
                        data.friendItems.addAll(bannerEntry);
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
                    // Holding back merges the other way. Page items are merged into the hold
                    // lists, and only page items with no match are appended to them.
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
                    // The first entry seen is kept. A later entry is merged into it only when the
                    // downloadUrl matches.
                    if (bannerInfo == null) {
                        bannerInfo = data.entry;
                    } else if (data.entry != null && bannerInfo.downloadUrl.equals(data.entry.downloadUrl)) {
                        bannerInfo.items.addAll(data.entry.items);
                    }

                    // A page with loaded false is the last one.
                    if (!data.loaded) {
                        // dataLoaded is read again here. If the handler has built the list since
                        // the check above, the hold lists are sent at once as the final page;
                        // otherwise extraTaskPending asks the first build to send them.
                        if (ObterelRecoverFragmentActivity.this.dataLoaded) {
                            extraTaskPending.set(false);
                            Message msg = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
                            msg.what = 6;
                            RecoverSectionData sectionData = new RecoverSectionData();
                            sectionData.loaded = false;
                            // The page gets copies of the held lists, which are then emptied so a
                            // later page does not send the same items again.
                            sectionData.friendItems = new ArrayList<>(classifySoftItems);
                            sectionData.usefulItems = new ArrayList<>(gameCardItems);
                            sectionData.classifyItems = new ArrayList<>(bannerItems);
                            sectionData.entry = bannerInfo;
                            sectionData.topicItems = new ArrayList<>(cloudList);
                            sectionData.bannerItems = new ArrayList<>(pendingRankItems);
                            classifySoftItems.clear();
                            gameCardItems.clear();
                            bannerItems.clear();
                            bannerInfo = null;
                            cloudList.clear();
                            pendingRankItems.clear();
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

        @Override
        public void onExtraItemsLoaded(List<BaseItemInfo> data) {
            // A non-empty batch replaces the held topic cards; an empty or null one only clears
            // hasMore. In both cases what 9 makes refreshTopicCard add the cards or drop the
            // loading row.
            if (data != null && data.size() > 0) {
                pendingTopicItems.clear();
                pendingTopicItems.addAll(data);

            } else {
                hasMore = false;
            }
            handler2.sendEmptyMessage(9);
        }

        @Override
        public void onLocalItemsLoaded(List<BaseItemInfo> data) {
            // Replaces allItems, then enters the loadState gate as what 4 with arg1 1. The list is
            // built only after the network side has also reported.
            ObterelRecoverFragmentActivity.this.allItems.clear();
            ObterelRecoverFragmentActivity.this.allItems.addAll(data);
            Message msg = ObterelRecoverFragmentActivity.this.handler2.obtainMessage();
            msg.what = 4;
            msg.arg1 = 1;
            ObterelRecoverFragmentActivity.this.handler2.sendMessage(msg);

        }

        @Override
        public void onLocalAppsLoaded(List<LocalAppInfo> data) {
            // Shows the count as a badge: 5 apps shows "5" and hides the plain icon, and 0 hides
            // the badge.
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

        @Override
        public void onMostUsedLoaded(int position, final int index) {
            // Ignored when position is 0 or less, or once the stored flag is set. Otherwise the UI
            // thread stores both numbers and passes them to the most-used view.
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

        @Override
        public void onGameItemsLoaded(List<BaseItemInfo> categoryItems) {
            // gameItems is replaced, then buildFriendRecommend runs on the UI thread. It reads the
            // first entry of gameCardItems, not of gameItems.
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

    /**
     * One CardView per pager page, wrap copies included. setupBanner and updateBanner add to it,
     * and initBannerView clears it.
     */
    private List<CardView> bannerCards = new ArrayList<CardView>();

    /**
     * Index into bannerInfos, and into the dot row, of the one enabled indicator dot.
     */
    private int pageIndex = 0;

    /**
     * Also required before a banner page is reported as seen.
     */
    private boolean autoScrollEnabled = true;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(final int currentPosition) {
            // The previous dot is turned off first, and exactly one dot is turned on below.
            headerContainer.getChildAt(pageIndex).setEnabled(false);
            // Pages 0 and size + 1 are wrap-around copies; they jump to the real page at the other end
            int finalPosition = 1;
            // With 3 banners the pager has pages 0 to 4. Page 0 jumps to page 3 and page 4 jumps
            // to page 1, both without animation, so a swipe never reaches an end. Only pages 1 to
            // 3 are reported.
            if (currentPosition == 0) {
                finalPosition = bannerInfos.size();
                headerContainer.getChildAt(bannerInfos.size() - 1).setEnabled(true);
                pageIndex = bannerInfos.size() - 1;
            } else if (currentPosition == bannerInfos.size() + 1) {
                headerContainer.getChildAt(0).setEnabled(true);
                pageIndex = 0;
            } else {
                final int[] location = new int[2];
                mBannerViewPager.getLocationOnScreen(location);
                // Report the exposure only while the banner is on screen
                if (location[1] >= 0 && location[1] <= bannerBottom && autoScrollEnabled) {
                    FileLog.logError(TAG, "banner\u66dd\u5149");
                    // Page p shows bannerInfos[p - 1]. The report key uses that 0-based index plus
                    // the topic title, package name or URL, depending on the entry type.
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
            // setCurrentItem with false moves straight to the real page without a scroll
            // animation.
            if (currentPosition != finalPosition) {
                mBannerViewPager.setCurrentItem(finalPosition, false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    };

    private RelativeLayout searchLayout;

    /**
     * Screen y of bannerContainer, stored after layout.
     */
    private int bannerLocationY = 0;

    private boolean isBannerPaused = false;

    private BannerPagerAdapter.OnPageClickListener bannerClickListener = new BannerPagerAdapter.OnPageClickListener() {
        // position indexes bannerInfos, and out-of-range positions do nothing. An app entry opens
        // the detail page with only its package name set, a topic opens the recommend page, and a
        // URL opens the web view unless there is no network.
        @Override
        public void onPageClick(final int position) {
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

    /**
     * Count of apps that are not installed and not recommended, across groups and the most-used
     * list. It feeds the search hint, and the removal helpers and the install receiver lower it.
     */
    private int mostUseCount = 0;

    /**
     * Set by processMostUsedItems when a non-recommended or update row is present. It picks which
     * report the most-used download click sends.
     */
    private boolean hasPendingUpdate = false;

    /**
     * Callbacks from HistoryRecommendAdapter; id indexes downloadableItems.
     */
    private RecoverHistoryAdapter.ActionListener itemClickListener = new RecoverHistoryAdapter.ActionListener() {
        @Override
        public void onItemClick(int id) {
            if (downloadableItems.size() > id) {
                SoftItem temp = downloadableItems.get(id);
                ObterelSoftwareDetailActivity.jumpToMe(ObterelRecoverFragmentActivity.this, temp, entrySource, id);
            }
        }

        @Override
        public void onDownloadClick(int id) {
            // The topic and URL lists are empty, so a disabled most-used item does nothing on a
            // download click.
            ObterelRecoverFragmentActivity.this.onItemClick(recoverAdapter, mostUsedView.getRecyclerView(), null,
                    downloadableItems, new ArrayList<>(), new ArrayList<>(), id);
        }
    };

    /**
     * Paired with pendingSoftItems below: startBatchDownload fills both with finished panel items,
     * and exposedPositions[i] is the row of pendingSoftItems[i]. flushPendingItems installs them
     * in pairs and clears both.
     */
    private List<Integer> exposedPositions = new ArrayList<>();

    private List<SoftItem> pendingSoftItems = new ArrayList<>();

    private View cantGetDataView;

    /**
     * Shared by handleItemClick, onItemClick and the most-used download button. A click in one of
     * them also blocks the others for 200 or 500 ms.
     */
    private long lastClickTimestamp = 0L;

    /**
     * Set once by startDownloadTasks when autoDownloadEnabled is true and
     * ConfigFacade.isGooglePlay() is false.
     */
    private boolean autoDownloadTriggered = false;

    private boolean autoDownloadEnabled = true;

    private boolean isDefaultPositoionUnused;

    private int scrollOffset = 0;

    /**
     * Name under which FileStore saves the parcelled search list when it is too large for an
     * Intent extra.
     */
    private static final String PARCEABLE_FILE = "parceable_file_data";

    private View resultLayout;

    private View headerView;

    //弹窗
    private Dialog confirmDialog;

    protected boolean refreshFlag = false;

    protected boolean isFilter = false;

    private View topView;

    private List<BaseItemInfo> otherItems = new ArrayList<BaseItemInfo>();

    private static float sLastRatio;

    private RecoverSoftItem selectedRecoverItem;

    private RelativeLayout rootLayout;

    private RecyclerView.RecycledViewPool viewPool;

    private List<BaseItemInfo> recommendItems = new ArrayList<>();

    private List<BaseItemInfo> mostUsedInfoList = new ArrayList<>();

    private ObterelEntryScene entryScene = ObterelEntryScene.MAINUI;

    protected long enterTime = 0L;

    protected boolean isFirstShow = false;

    private List<BaseItemInfo> topicCardInfos2 = new ArrayList<>();

    private static float sRatio;

    /**
     * Set by the first showWifiTipIfNeeded call while wifiTipEnabled is true and
     * ConfigFacade.isGooglePlay() is false.
     */
    private boolean wifiTipShown = false;

    private boolean wifiTipEnabled = true;

    private RecoverHandler recoverHandler;

    private List<BaseItemInfo> addedItems = new ArrayList<>();

    private List<BaseItemInfo> cachedItems = new ArrayList<>();

    protected boolean refreshing = false;

    private View errorView;

    private InstallCenter installCenter;

    private Handler uiHandler;

    private VisibleItemReporter visibleItemReporter;

    public static void jump2Me(Context ctx, ObterelEntryScene from) {
        // FLAG_ACTIVITY_NEW_TASK is added only for an Application context, because starting an
        // activity from outside an activity needs it. The scene travels in its int form under
        // EXTRAS_FROM.
        Intent intent = new Intent(ctx, ObterelRecoverFragmentActivity.class);
        if (Application.class.isInstance(ctx)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRAS_FROM, from.toInt());
        ctx.startActivity(intent);

    }

    @Override
    protected void initData() {
        // Order matters here. The exposure thread must be started before its looper goes to
        // handler, and before initViews5, which gives it the header view. recoverManager must
        // exist before any click or load callback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTranslucentStatus();

        registerInstallReceiver();
        if (getIntent() != null) {
            // -1 means no scene was passed, so entrySource stays MAINUI.
            int from = getIntent().getIntExtra(EXTRAS_FROM, -1);
            if (from != -1) {
                entrySource = ObterelEntryScene.fromInt(from);
            }
        }
        // Every load and download event of this screen comes back through downloadListener.
        recoverManager = new ObterelRecoverLogic(downloadListener);
        handler2 = new RecoverHandler(this);

        installHelper = new InstallCenter();
        itemWidth = ScreenUtil.dpToPx(160.0F);
        exposeHandleThread = new VisibleItemReporter("CalcuteExposeHandleThread");
        exposeHandleThread.setItemHeight(itemWidth);
        exposeHandleThread.setItems(downloadableItems);
        exposeHandleThread.setSourceType(entrySource);
        exposeHandleThread.start();
        // getLooper is read after start, so the looper belongs to the running exposure thread.
        handler = new Handler(exposeHandleThread.getLooper(), exposeHandleThread);

        hasMore2 = RecoverDataManager.getInstance().isExtraLoad();
        // Loading row that refreshTopicCard and RecoverHandler add and remove. It is marked
        // invisible, so handleItemClick ignores it.
        selectedItem = new RecoverSoftItem();
        selectedItem.viewType = RecoverSoftItem.RecoverViewType.LOADING;
        selectedItem.visible = false;
        setContentView(R.layout.activity_moon_box);
        initViews5();
        errorView = findViewById(R.id.obterel_historyandrecommend_cant_get_data);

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
        // Keeps up to 30 recycled DATA rows, so long grids of app cells can rebind without
        // inflating new views.
        recycledViewPool.setMaxRecycledViews(RecoverSoftItem.RecoverViewType.DATA.ordinal(), 30);
        adapter = new SoftItemAdapter(this,recoverItems);
        final RecoverSoftAdapter rcmAdapter = new RecoverSoftAdapter(adapter);
        recyclerView.setAdapter(rcmAdapter);
        // Three columns. RecoverSpanSizeLookup reads recoverItems to give each view type its
        // width, and the prefetch count is three rows, 3 × 3 = 9 items.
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
        // The intro layout is inflated only when the animation has not been shown, so
        // bottomBarView stays null otherwise. checkAndLoad touches it without a null check only
        // when the same flag is unset.
        if (!SharedPrefsSettings.getInstance().getBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", false)) {
            bottomBarView = ((ViewStub) findViewById(R.id.test)).inflate();
            findViewById(R.id.obterel_oepn_immediately).setOnClickListener(clickListener);
        }
    }

    private void setTranslucentStatus() {
        // On API 19 and later the status bar is made translucent and StatusBarUtil sets its mode;
        // older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the exposure thread by removing its two message kinds and quitting its looper. It
        // then closes dialogs registered for this class, stops banner auto-scroll, hands the
        // current lists to recoverManager.release and unregisters the package receiver.
        super.onDestroy();
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.getLooper().quit();

        DialogManager.dismissAll(getClass());
        ObteRelUsageReporter.clearObteRel();

        if (mBannerViewPager != null) {
            mBannerViewPager.stopAutoScroll();
            mBannerViewPager.setOnPageChangeListener(null);
        }
        recoverManager.release(hasExposed, allMostUsedItems, recoverItems);
        this.unregisterInstallReceiver();
        ImageLoader.getInstance(this).release();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        FileLog.logInfo(TAG, "onWindowFocusChanged");
        // Asks the exposure thread to recompute visible items whenever window focus changes.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        // Any recovery in progress is cancelled before the base class resumes.
        if (recoverManager != null) {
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
        // Listens for added and replaced packages with the package data scheme. The receiver acts
        // only on ACTION_PACKAGE_ADDED.
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    // Ignores clicks that follow the previous one within 200 ms
    private void handleItemClick(int position) {
        synchronized (ObterelRecoverFragmentActivity.class) {
            // Checked under the class lock because the other click paths share lastClickTimestamp.
            // Math.abs also blocks clicks when the clock went back by less than 200 ms.
            if (Math.abs(System.currentTimeMillis() - lastClickTimestamp) < 200) {
                return;
            }
            lastClickTimestamp = System.currentTimeMillis();
        }
        // After the guard, rows that are out of range, IGNORE, invisible, LOADING or not a data
        // row do nothing. Disabled rows are cards that open a topic or link; enabled rows go on to
        // the download state machine.
        if (position < 0 || position >= recoverItems.size()) {
            return;
        }
        RecoverSoftItem info = recoverItems.get(position);
        if (info.downloadMode == DownloadStatus.IGNORE || !info.visible) {
            return;
        }
        if (RecoverSoftItem.RecoverViewType.LOADING == info.viewType) {
            return;
        } else if (info.viewType != RecoverSoftItem.RecoverViewType.DATA && info.viewType != RecoverSoftItem.RecoverViewType.SINGLE_CARD) {
            return;
        }
        if (!info.enabled) {
            // Card items open the matching topic, or else the matching web link
            TopicInfo temp = null;
            List<BaseItemInfo> _items = info.items;
            // Looks in info.items for a TopicInfo whose title equals tagOne, ignoring case. temp
            // is reset after each mismatch, so only a real match survives the loop.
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
                if (jump == null) {
                    return;
                }
                // The single-card report is sent before the network check, so it goes out even
                // when the page then stays closed for lack of network.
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
            SoftUseUploadController.reportCount(30913, false);
            AppRecommendActivity.jump2Me(ObterelRecoverFragmentActivity.this, temp, ObterelEntryScene.RECOVER);
            return;
        }
        // isFree rows do nothing on click.
        if (info.isFree) {
            return;
        }
        // Online but off wifi, a row that would start or resume a download gets the wifi dialog
        // first. Rows that are already downloading, finished or installed skip it.
        final NetworkType networkType = NetworkUtil.getNetworkType();
        if (networkType != NetworkType.WIFI && networkType != NetworkType.UNAVAILABLE
                && (info.downloadMode == DownloadStatus.FAIL || info.downloadMode == DownloadStatus.PAUSE
                || info.downloadMode == DownloadStatus.NORMAL || info.downloadMode == DownloadStatus.PRE_DOWNLOADED
                || info.downloadMode == DownloadStatus.WIFI_WAITING)) {
            showWifiDownloadDialog(info, null, null, adapter, recoverItems, position);
        } else {
            showWifiTipIfNeeded(null, null, adapter, recoverItems, position);
        }
    }

    private void refreshMostUsed(boolean checkAndReload) {
        // Resyncs downloadableItems with allMostUsedItems by name. Entries now in FINISH,
        // INSTALL_FAIL, FAIL, PAUSE or NORMAL that are missing from the panel are added, and panel
        // entries no longer in allMostUsedItems are removed. Only when something changed is the
        // panel measured again and expanded from its old height.
        if (mostUsedView != null) {
            List<RecoverSoftItem> removeItems = new ArrayList<RecoverSoftItem>();
            List<RecoverSoftItem> addItems = new ArrayList<RecoverSoftItem>();
            // 检查是否进入完成状态, 是则增加到列表
            for (RecoverSoftItem item : allMostUsedItems) {
                if (item.downloadMode == DownloadStatus.FINISH || item.downloadMode == DownloadStatus.INSTALL_FAIL
                        || item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PAUSE
                        || item.downloadMode == DownloadStatus.NORMAL) {
                    // Matching is by name, so each name is added at most once.
                    boolean flag = false;
                    for (RecoverSoftItem compare : downloadableItems) {
                        if (compare.name.equals(item.name)) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag == false) {
                        addItems.add(item);
                    }
                }
            }
            // 检查原来的数据是否还在, 不在了, 移除
            for (RecoverSoftItem compare : downloadableItems) {
                boolean flag = false;
                for (RecoverSoftItem item : allMostUsedItems) {
                    if (item.name.equals(compare.name)) {
                        flag = true;
                        break;
                    } else {
                        continue;
                    }
                }
                if (flag == false) {
                    removeItems.add(compare);
                }
            }

            if (addItems.size() > 0 || removeItems.size() > 0) {

                // Read before the lists change, so resizeMostUsedView can animate from the old
                // height.
                final int preHeight = mostUsedView.getMostUseLayout().getMeasuredHeight();
                // 增加及删除物体
                this.downloadableItems.addAll(addItems);
                this.downloadableItems.removeAll(removeItems);
                if (downloadableItems.size() > 0) {
                    mostUsedView.getMostUseLayout().setVisibility(View.VISIBLE);
                }
                recoverAdapter.notifyDataSetChanged();
                // measure(0, 0) asks for an unspecified-size measurement, so the new content
                // height is known before the animation starts.
                mostUsedView.getRecyclerView().measure(0, 0);
                mostUsedView.getDownloadLayout().measure(0, 0);
                resizeMostUsedView(preHeight);
                updateMostUsedTitle();
            }
            return;
        }
        // Reached only when the panel has not been built; then a visible result layout triggers a
        // full reload.
        if (checkAndReload && resultLayout.getVisibility() == View.VISIBLE) {
            checkAndLoad();
        }
    }

    private void resizeMostUsedView(int preHeight) {
        // Expands the panel from preHeight, and the item count lets the animation size it for the
        // current rows.
        ObterelAnimUtils.animateExpand(preHeight, mostUsedView, new ObterelAnimUtils.OnCollapseEndListener() {
            @Override
            public void onCollapseEnd() {
            }
        }, downloadableItems.size());
    }

    private void updateSearchHint(){
        if(searchHintView == null){
            return;
        }
        // With 4 counted apps the hint uses the count form of the string; with 0 it uses the
        // generic hint.
        if(mostUseCount > 0){
            searchHintView.setText(getString(R.string.obterel_most_use_search_hint, mostUseCount));
        } else {
            searchHintView.setText(getString(R.string.obterel_search_what_you_want));
        }
    }

    private void setTopBarAlpha(float alpha) {
        // Acts only while the recommend entry has items and has not been opened. Below API 11 it
        // only makes the entry visible. Removing the click listener keeps the dimmed entry from
        // taking taps mid-scroll.
        if (recommendTopic != null && recommendTopic.items != null && recommendTopic.selected == false) {
            contentView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 11) {
                contentView.setAlpha(alpha);
                backIcon.setOnClickListener(null);
            }
        }
    }

    private void showTopBarOpaque() {
        // Puts the entry at full alpha and restores its click listener, undoing setTopBarAlpha,
        // under the same conditions.
        if (recommendTopic != null && recommendTopic.items != null && recommendTopic.selected == false) {
            contentView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 11) {
                contentView.setAlpha(1f);
                backIcon.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    protected void onUIInitFinished() {

        // Starts the first load. hasLoaded only goes into the timing log of the first build.
        checkAndLoad();
        startTime = System.currentTimeMillis();
        Boolean result5 = SharedPrefsSettings.getInstance().getBoolean("H_L_M_R_D", false);
        if (result5) {
            this.hasLoaded = true;
        }

        SoftUseUploadController.reportCount(31051, false);
        SoftUseUploadController.reportCount(30829, false);

        if(MiuiJumpUtil.isMiuiVersion() == true){
            SoftUseUploadController.reportCount(30992, false);
        }
    }

    private void initViews5() {
        // Wires up the top bar. The update entry is hidden when SystemFeatures.isUnsupported() is
        // true, and the download icon starts as NONE until a callback changes it.
        loadingView = findViewById(R.id.obterel_recover_topbar);

        // back function
        findViewById(R.id.obterel_recover_topbar_left).setOnClickListener(clickListener);

        // update
        if (SystemFeatures.isUnsupported()) {
            findViewById(R.id.obterel_recover_update_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.obterel_recover_update_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.obterel_recover_update_layout).setOnClickListener(clickListener);
        }

        // download 
        downloadStateView =  (DownloadStateImageView) findViewById(R.id.obterel_history_download_iv);
        downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);

        // manage center
        footerView = findViewById(R.id.obterel_recover_manage_center_layout);
        footerView.setOnClickListener(clickListener);

        // set header
        loadingView.getBackground().setAlpha(255);
        exposeHandleThread.setHeaderView(loadingView);

    }

    /**
     * 
     * 开始下载安装所选的应用
     * */
    private void launchInstalledApps() {
        // Walks the recommend entry's items: items to download are counted, finished ones
        // collected for install, installed ones for launch. For [NORMAL, FINISH, INSTALL_SUCCESS],
        // needDownload is 1; startBatchDownload starts item 0 and puts item 1 back in the install
        // lists; item 1 is installed and item 2 launched.
        List<Integer> downloads = new ArrayList<Integer>();
        List<Integer> installed = new ArrayList<Integer>();
        List<SoftItem> originalDownloads = new ArrayList<SoftItem>();
        List<SoftItem> originalInstalled = new ArrayList<SoftItem>();
        int i = 0;
        int needDownload = 0;
        for (RecoverSoftItem item : recommendTopic.items) {
            if (item.downloadMode == DownloadStatus.PAUSE || item.downloadMode == DownloadStatus.NORMAL
                    || item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                needDownload++;
            } else if (item.downloadMode == DownloadStatus.FINISH || item.downloadMode == DownloadStatus.INSTALL_FAIL) {
                originalDownloads.add(item);
                downloads.add(i);
            } else if (item.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
                originalInstalled.add(item);
                installed.add(i);
            }
            i++;
        }
        // startBatchDownload adds FINISH and INSTALL_FAIL items with their indexes itself, so the
        // lists are cleared first to avoid doubles.
        if (needDownload > 0) {
            // 开始批量下载
            downloads.clear();
            originalDownloads.clear();
            startBatchDownload(downloads, originalDownloads, recommendTopic.items, null, ListType.GAME_CONFIG);
        }
        for (Integer index : downloads) {
            int pos = index.intValue();
            startSoftItemDownload(((SoftItem) recommendTopic.items.get(pos)), pos, null, null);
        }
        // Any exception while launching an app is printed and the loop moves on to the next one.
        for (SoftItem app : originalInstalled) {
            try {
                Intent it = getPackageManager().getLaunchIntentForPackage(app.name);
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportRecoverItems() {
        // Adds each item of the recommend entry to the usage reporter with fixed codes 2 and 8.
        if (recommendTopic != null && recommendTopic.items != null) {
            for (RecoverSoftItem item : recommendTopic.items) {
                ObteRelUsageReporter.addObteRelItemLegacy(2,
                        8,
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
                        item.screenshotUrl);
            }
        }
    }

    private void handleRecoverAction() {
        // linkType picks the action. The H5 cases open recommendTopic.packageName as the URL, and
        // the window cases show a dialog whose background image comes from downloadUrl.
        switch (recommendTopic.linkType) {
        case YY_H5:
            Bundle bundle = new Bundle();
            bundle.putString("url", recommendTopic.packageName);
            BelnoNorWebViewActivity.jumpToMe(this, bundle);
            break;
        case YY_DOWNLOAD:
            // 下载所有应用
            reportRecoverItems();
            launchInstalledApps();
            break;
        case YY_WINDOW_H5:
            // 1. show dialog
            // 2. 点击关闭按钮, 关闭弹窗
            // 3. 空白其余部分, 打开QQPIMWebview
            // 4. 背景填充resourceURL
            SoftUseUploadController.reportCount(31787, false);
            View webDialogView = LayoutInflater.from(AppContext.context).inflate(R.layout.obterel_game_layout, null, false);
            webDialogView.findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameDialog.dismiss();
                }
            });
            if(Build.VERSION.SDK_INT >= 11){
                webDialogView.findViewById(R.id.game_close).setAlpha(0.5f);
            }
            ImageView gameBg = (ImageView) (webDialogView.findViewById(R.id.game_bg));
            ImageLoader.getInstance(AppContext.context).display((View) gameBg, recommendTopic.downloadUrl, gameBg.getMeasuredWidth(),
                    gameBg.getMeasuredHeight());
            // With a windowUrl, only the background image opens the page; without one, the whole
            // layout does.
            if (!TextUtils.isEmpty(recommendTopic.windowUrl)) {
                webDialogView.findViewById(R.id.game_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(31837, false);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", recommendTopic.packageName);
                        BelnoNorWebViewActivity.jumpToMe(ObterelRecoverFragmentActivity.this, bundle);
                        gameDialog.dismiss();
                    }
                });
            } else {
                webDialogView.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(31837, false);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", recommendTopic.packageName);
                        BelnoNorWebViewActivity.jumpToMe(ObterelRecoverFragmentActivity.this, bundle);
                        gameDialog.dismiss();
                    }
                });
            }
            // The dialog is registered for this class, so onDestroy's DialogManager.dismissAll
            // closes it.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
            builder.setCancelable(true).setCustomView(webDialogView);
            gameDialog = builder.create(11);
            gameDialog.show();
            break;
        case YY_WINDOW_DOWNLOAD:
            // 1. show dialog
            // 2. 点击关闭按钮, 关闭弹窗
            // 3. 空白其余部分, 下载所有应用
            // 4. 背景填充resourceURL
            reportRecoverItems();
            SoftUseUploadController.reportCount(31787, false);
            View downloadWebDialogView = LayoutInflater.from(AppContext.context)
                    .inflate(R.layout.obterel_game_layout, null, false);
            downloadWebDialogView.findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameDialog.dismiss();
                }
            });
            if(Build.VERSION.SDK_INT >= 11){
                downloadWebDialogView.findViewById(R.id.game_close).setAlpha(0.5f);
            }
            ImageView downloadGameBg = (ImageView) (downloadWebDialogView.findViewById(R.id.game_bg));
            ImageLoader.getInstance(AppContext.context).display((View) downloadGameBg, recommendTopic.downloadUrl,
                    downloadGameBg.getMeasuredWidth(), downloadGameBg.getMeasuredHeight());
            if (!TextUtils.isEmpty(recommendTopic.windowUrl)) {
                downloadWebDialogView.findViewById(R.id.game_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(31837, false);
                        launchInstalledApps();
                        gameDialog.dismiss();
                    }
                });
            } else {
                downloadWebDialogView.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(31837, false);
                        launchInstalledApps();
                        gameDialog.dismiss();
                    }
                });
            }
            DialogManager.DialogBuilder builder_1 = new DialogManager.DialogBuilder(this, this.getClass());
            builder_1.setCancelable(true).setCustomView(downloadWebDialogView);
            gameDialog = builder_1.create(11);
            gameDialog.show();
            break;
        default:
            break;
        }
    }

    private void jumpToSearch() {

        // 得到所有可下载的项目
        ArrayList<SoftItem> recoverObjects = new ArrayList<SoftItem>();
        // Collects enabled items without an update from the most-used list, plus visible, enabled
        // DATA rows without an update from the grid. An app in both places is sent twice.
        if (allMostUsedItems != null && allMostUsedItems.size() > 0) {
            for (SoftItem item : allMostUsedItems) {
                if (item.enabled && !item.hasUpdate) {
                    recoverObjects.add(item);
                }
            }
        }
        if (recoverItems != null && recoverItems.size() > 0) {
            for (RecoverSoftItem item : recoverItems) {
                if (item.visible && item.enabled && item.hasUpdate != true
                        && item.viewType == RecoverSoftItem.RecoverViewType.DATA) {
                    recoverObjects.add(item);
                }
            }
        }
        // 创建对像, 包括total Apps
        RecoverToSearchObject object = new RecoverToSearchObject();
        object.softItems = recoverObjects;

        // 测试尺寸
        Parcel tempTest = Parcel.obtain();
        // The list is parcelled once just to measure it. At 128 × 1024 = 131 072 bytes or more it
        // goes to the search page through a file, since Intent extras travel in a size-limited
        // binder transaction; IS_USE_FILE tells the page where to look.
        tempTest.setDataPosition(0);
        object.writeToParcel(tempTest, 0);
        byte[] bytes = tempTest.marshall();
        tempTest.recycle();
        if (bytes.length >= 128 * 1024) {
            Intent intentSearch = new Intent(ObterelRecoverFragmentActivity.this, ObterelSearchActivity.class);
            intentSearch.putExtra("IS_USE_FILE", true);
            // 超过128K, 采用文件传值
            FileStore.writeToFile(PARCEABLE_FILE, bytes);

            startActivity(intentSearch);
        } else {
            Intent intentSearch = new Intent(ObterelRecoverFragmentActivity.this, ObterelSearchActivity.class);
            intentSearch.putParcelableArrayListExtra("RECOVER_LIST", recoverObjects);
            startActivity(intentSearch);
        }
    }

    /**
     * Rebinds the holder of the item at dataPosition if it is visible; otherwise, when bulkUpdate
     * is set, lets the adapter refresh that item.
     */
    private void refreshItemView(final RecoverSoftItem preLoadDownload, final int dataPosition, boolean bulkUpdate) {

        // 判断是否在显示
        try {

            // With 2 header views, data row 5 is adapter item 7. Only items between the first and
            // last visible positions are redrawn in place.
            GridLayoutManager mGridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (mGridLayoutManager == null) {
                return;
            }
            int first = mGridLayoutManager.findFirstVisibleItemPosition();
            int last = mGridLayoutManager.findLastVisibleItemPosition();
            final RecyclerView.Adapter adp = recyclerView.getAdapter();
            if (adp instanceof RecoverSoftAdapter) {
                int offset = ((RecoverSoftAdapter) adp).getHeaderCount();

                int index = dataPosition + offset;
                if ((first <= index && index <= last) == false) {
                    // Off-screen rows are notified only for bulk updates, and progress ticks pass
                    // false.
                    if (bulkUpdate) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyItemChanged(dataPosition);
                            }
                        });
                    }
                    return;
                }

                View view = recyclerView.getLayoutManager().findViewByPosition(index);
                if (view == null) {
                    return;
                }
                // The holder is read from a view tag, so a row whose layout does not set
                // tag_obterel_view_holder falls through to the adapter branch.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag(R.id.tag_obterel_view_holder);

                if (holder instanceof ObterelHistoryViewHolder) {
                    final ObterelHistoryViewHolder viewHolder5 = (ObterelHistoryViewHolder) holder;
                    // run in UI Thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            viewHolder5.bind(viewHolder5, preLoadDownload);
                        }
                    });
                } else if (holder instanceof SoftItemAdapter.SingleCardHolder) {
                    final SoftItemAdapter.SingleCardHolder vh6 = (SoftItemAdapter.SingleCardHolder) holder;
                    // 转回主线程

                    runOnUiThread(new Runnable() {
                        public void run() {
                            vh6.bindState(vh6, preLoadDownload);

                        }
                    });
                } else {
                    if (bulkUpdate) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyItemChanged(dataPosition);
                            }
                        });
                    }
                }
            } else {
                if (bulkUpdate) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyItemChanged(dataPosition);
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any exception is only logged, and the row keeps its old look until it is bound
            // again.
            FileLog.logInfoByObject(this, e.toString());
        }

    }

    /**
     * Merges topics of onlyBaseItems into topics of itemsWithBanner with the same name and
     * returns the topics that found no match.
     */
    private List<BaseItemInfo> mergeTopicsByName(List<BaseItemInfo> onlyBaseItems,
            List<BaseItemInfo> itemsWithBanner) {
        // Compares TopicInfo.name, with null read as empty; non-topic items never match and are
        // returned. A source topic that matches several targets adds its apps to each of them.
        List<BaseItemInfo> fourMoreTopics = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo infoAdd : onlyBaseItems) {
            boolean editorFlag = false;
            for (BaseItemInfo infoAdded : itemsWithBanner) {
                if (infoAdd instanceof TopicInfo && infoAdded instanceof TopicInfo) {
                    // 合并新的编辑推荐中的项，需要过滤类目和应用名相同的
                    String addAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdd).name);
                    String addedAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdded).name);
                    if (addAppName.equals(addedAppName)) {
                        editorFlag = true;
                        ((TopicInfo) infoAdded).apps.addAll(((TopicInfo) infoAdd).apps);
                    }
                }
            }
            if (!editorFlag) {
                fourMoreTopics.add(infoAdd);
            }
        }
        return fourMoreTopics;
    }

    /**
     * Merges topics of onlyBaseItems into topics of itemsWithBanner with the same title and
     * returns the topics that found no match.
     */
    private List<BaseItemInfo> mergeTopicsByKey(List<BaseItemInfo> onlyBaseItems,
            List<BaseItemInfo> itemsWithBanner) {
        // Same as mergeTopicsByName but compares TopicInfo.title. Used for topic items and single
        // cards.
        List<BaseItemInfo> fourMoreTopics = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo infoAdd : onlyBaseItems) {
            boolean editorFlag = false;
            for (BaseItemInfo infoAdded : itemsWithBanner) {
                if (infoAdd instanceof TopicInfo && infoAdded instanceof TopicInfo) {
                    // 合并新的编辑推荐中的项，需要过滤类目和应用名相同的
                    String addAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdd).title);
                    String addedAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdded).title);
                    if (addAppName.equals(addedAppName)) {
                        editorFlag = true;
                        ((TopicInfo) infoAdded).apps.addAll(((TopicInfo) infoAdd).apps);
                    }
                }
            }
            if (!editorFlag) {
                fourMoreTopics.add(infoAdd);
            }
        }
        return fourMoreTopics;
    }

    /**
     * Merges items of onlyBaseItems into items of itemsWithBanner with the same code and
     * returns the items that found no match.
     */
    private List<BaseItemInfo> mergeItemsByCode(List<BaseItemInfo> onlyBaseItems,
            List<BaseItemInfo> itemsWithBanner) {
        // Compares primaryText of any item type, with null read as empty. A match moves the apps
        // only between two topics; other matched items are just left out of the result. Sources
        // [P, Q] against targets [P'] with equal primaryText return [Q].
        List<BaseItemInfo> fourMoreTopics = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo infoAdd : onlyBaseItems) {
            boolean editorFlag = false;
            for (BaseItemInfo infoAdded : itemsWithBanner) {
                    // 合并新的编辑推荐中的项，需要过滤类目和应用名相同的
                    String addAppName = StringUtil.nullToEmpty(infoAdd.primaryText);
                    String addedAppName = StringUtil.nullToEmpty(infoAdded.primaryText);
                    if (addAppName.equals(addedAppName)) {
                        editorFlag = true;
                        if(infoAdd instanceof TopicInfo && infoAdded instanceof TopicInfo){
                            ((TopicInfo) infoAdded).apps.addAll(((TopicInfo) infoAdd).apps);
                        }
                    }
            }
            if (!editorFlag) {
                fourMoreTopics.add(infoAdd);
            }
        }
        return fourMoreTopics;
    }

    /**
     * Merges non-empty topics of mostUseItems into the first topic of topicWithType with the same
     * category and returns the non-empty topics that found no match.
     */
    private List<BaseItemInfo> mergeTopicsByType(List<BaseItemInfo> mostUseItems,
            List<BaseItemInfo> topicWithType) {
        // Only non-null TopicInfo sources with at least one app take part; others are neither
        // merged nor returned. A topic's type is its first app's category, and it merges only into
        // the first target of that type. Every target is cast to TopicInfo.
        List<BaseItemInfo> whiteKeysList = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo infoAdd : mostUseItems) {
            if (infoAdd != null && infoAdd instanceof TopicInfo) {
                TopicInfo topicInfo = (TopicInfo) infoAdd;
                if (topicInfo.apps != null && topicInfo.apps.size() > 0) {
                    AppCategory currentType = getTopicType(topicInfo);
                    boolean gameFlag = false;
                    // 查询当前所有类别中有没有
                    for (BaseItemInfo info : topicWithType) {
                        TopicInfo editorTopicInfo = (TopicInfo) info;
                        if (isSameTopicType(currentType, getTopicType(editorTopicInfo))) {
                            gameFlag = true;
                            if (editorTopicInfo.apps == null) {
                                editorTopicInfo.apps = new ArrayList<>();
                            }
                            editorTopicInfo.apps.addAll(topicInfo.apps);
                            break;
                        }
                    }
                    if (!gameFlag) {
                        whiteKeysList.add(infoAdd);
                    }
                }
            }
        }
        return whiteKeysList;
    }

    private boolean isSameTopicType(AppCategory topicType1, AppCategory topicType2) {
        // Two nulls count as the same type, one null as different; otherwise the ordinals are
        // compared.
        if (topicType1 == null && topicType2 == null) {
            return true;
        } else if (topicType1 == null && topicType2 != null) {
            return false;
        } else if (topicType1 != null && topicType2 == null) {
            return false;
        } else {
            return (topicType1.ordinal() == topicType2.ordinal());
        }
    }

    private AppCategory getTopicType(TopicInfo topicInfo) {
        // A topic without apps has type UNKNOWN, so such topics all match one another.
        if (topicInfo.apps != null && topicInfo.apps.size() > 0) {
            return topicInfo.apps.get(0).category;
        }
        return AppCategory.UNKNOWN;
    }

    /**
     * 检查是否登录和网络状态是否可用
     */
    private void checkAndLoad() {
        // lastRefreshTime becomes the start mark that the handler later turns into elapsed time,
        // and a message held from an earlier load is dropped. Without network only the error
        // dialog shows. Without login the login flow starts, and request code 24 brings control
        // back here.
        lastRefreshTime = System.currentTimeMillis();
        pendingMessage = null;
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            AccountInfoApi account = AccountApiProvider.getAccount();
            if (null != account && account.isLogined()) {
                boolean hasShowBanner = SharedPrefsSettings.getInstance().getBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", false);
                // The first time, the intro animation plays and load messages are held; otherwise
                // the loading dialog shows and messages go straight through.
                if (!hasShowBanner) {
                    bottomBarView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    isFirstLoad.set(false);
                    showIntroAnimation();
                } else {
                    isFirstLoad.set(true);
                    if (bottomBarView != null) {
                        bottomBarView.setVisibility(View.GONE);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    showLoadingDialog(getString(R.string.dialog_please_wait));
                }
                // The load starts in both cases, so data may arrive while the animation is still
                // playing.
                recoverManager.startRecover();
            } else {
                startLogin();
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * 展示开宝箱动画
     */
    private void showIntroAnimation() {
        // The "shown" flag is written before the animation starts, so the animation never plays
        // twice. When it ends, the list is shown unless showContent already ran, and any held load
        // message is sent.
        SoftUseUploadController.reportCount(31564, false);
        SharedPrefsSettings.getInstance().putBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", true);//显示过动画
        recyclerView.setVisibility(View.GONE);
        isFirstLoad.set(false);
        OpenBoxAnimator openBoxAnimator = new OpenBoxAnimator(this, new OpenBoxAnimator.OnBoxAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                synchronized (RecommendCache.class) {
                    if (!isFirstLoad.get()) {
                        isFirstLoad.set(true);
                        showContent();
                    }
                    if (pendingMessage != null) {
                        handler2.sendMessage(pendingMessage);
                        pendingMessage = null;
                    }
                }
            }
        });
        try {
            openBoxAnimator.start();
        } catch (OutOfMemoryError e) {
            // 内存不足时不播放动画
        }
    }

    private void showContent() {
        // The report is sent only when the list has already been built, which is loadState 3.
        if (loadState == 3) {
            if (mostUseCount > 0) {//常用app
                SoftUseUploadController.reportCount(31511, false);
            } else {
                SoftUseUploadController.reportCount(31513, false);
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        isFirstLoad.set(true);
        bottomBarView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // The content fades in over 1 000 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        emptyView.startAnimation(animation);
        // The held message is sent after the views are visible, so RecoverHandler builds into a
        // view that is already on screen.
        synchronized (ObterelRecoverFragmentActivity.class) {
            if (pendingMessage != null) {
                handler2.sendMessage(pendingMessage);
                pendingMessage = null;
            }
        }
        // If the data has not arrived yet, a loading dialog covers the wait, and the handler
        // dismisses it.
        if (loadState != 3) {
            showLoadingDialog(getString(R.string.loading));
        }
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // Task and request code 24 match the case 24 branch of onActivityResult, which reloads
        // after a login or closes the screen.
        UiTaskManager.setTask(24);
        LoginHelper.getInstance().login(this, 24, new ReturnOkAndFinishTask());
    }

    private void showLoadingDialog(String secondaryMessage) {
        // Does nothing while finishing or while a dialog from this method is still showing, so
        // repeated calls leave a single non-cancelable dialog.
        if (!isFinishing()) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
            dialogBuilder.setSecondaryMessage(secondaryMessage).setCancelable(false);
            confirmDialog = dialogBuilder.create(3);
            confirmDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        try {
            // Clearing confirmDialog lets the next showLoadingDialog create a fresh one. Errors
            // while dismissing are printed and ignored.
            if (confirmDialog != null && confirmDialog.isShowing() && !isFinishing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 显示出错信息
     */
    private void showSdcardError() {
        // Warning dialog for a storage failure from the download paths. Its only button closes it.
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setSecondaryMessageRes(R.string.obterel_not_sdcard).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog d = dialogBuilder.create(1);
        d.show();
    }

    /**
     * 显示出错信息
     */
    private void showNetworkError() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        // Its positive button opens the system network settings through SettingsLauncher.
        dialogBuilder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(ObterelRecoverFragmentActivity.this);
                    }
                });
        Dialog d = dialogBuilder.create(1);
        d.show();
    }

    private void refreshTopicCard() {
        // Handles what 9. With no held cards, the loading row is removed. With held cards it waits
        // until the first load is complete and the list is idle; otherwise the idle branch of
        // scrollListener adds them later.
        if (pendingTopicItems == null || pendingTopicItems.size() <= 0) {
            if (recoverItems.contains(selectedItem)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recoverItems.remove(selectedItem);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        if (!hasExposed) {
            return;
        }
        if (pendingSectionType != 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recoverItems.contains(selectedItem)) {
                    recoverItems.remove(selectedItem);
                }
                addTopicGroup(RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD,
                        pendingTopicItems, true, false);
                pendingTopicItems.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 添加好友推荐
     *
     * @param entry 好友推荐
     */
    private void addRecommendGroup(ObterelYyEntry entry) {
        // The first entry is applied at once. A later entry is merged only when its downloadUrl
        // matches the current one, and its items are appended after their download state is read;
        // an entry with a different downloadUrl is ignored.
        if (null == entry) {
            return;
        }
        if (null == recommendTopic) {
            recommendTopic = entry;
            applyRecommendGroup();
        } else {
            if (recommendTopic.downloadUrl.equals(entry.downloadUrl)) {
                for (RecoverSoftItem item : entry.items) {
                    RcmAppInfo flatApp = new RcmAppInfo();
                    flatApp.packageName = item.packageName;
                    // Items found in allItems are shown as installed. Others copy path, status,
                    // progress, attempts and size from their download task.
                    if (!allItems.contains(flatApp)) {
                        //判断是否已有下载任务
                        DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                        item.savePath = downloadInfo.savePath;
                        item.downloadMode = downloadInfo.status;
                        item.rank = downloadInfo.progress;
                        // A paused task with progress 3 carries the wifi-wait mark, so it is shown
                        // as WIFI_WAITING.
                        if ((downloadInfo.status == DownloadStatus.PAUSE)
                                && (downloadInfo.progress == 3)) {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        // The task's URL and md5 are used only when the item has no URL of its
                        // own.
                        if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(downloadInfo.url)) {
                            item.language = downloadInfo.url;
                            item.md5 = downloadInfo.md5;
                        }
                        item.downloadCount = downloadInfo.attempts;
                        item.sizeBytes = downloadInfo.sizeBytes;
                    } else {
                        item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    }
                    recommendTopic.items.add(item);
                }
            }
        }
    }

    /**
     * 应用好友推荐
     */
    private void applyRecommendGroup() {
        // Reads the current download state of each entry item, then shows the floating entry and
        // loads its icon from h5Url into backIcon.
        if (null != recommendTopic) {
            if (null != recommendTopic.items) {
                for (RecoverSoftItem item : recommendTopic.items) {
                    RcmAppInfo flatApp = new RcmAppInfo();
                    flatApp.packageName = item.packageName;
                    if (!allItems.contains(flatApp)) {
                        DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                        item.savePath = downloadInfo.savePath;
                        item.downloadMode = downloadInfo.status;
                        item.rank = downloadInfo.progress;
                        if ((downloadInfo.status == DownloadStatus.PAUSE)
                                && (downloadInfo.progress == 3)) {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(downloadInfo.url)) {
                            item.language = downloadInfo.url;
                            item.md5 = downloadInfo.md5;
                        }
                        item.downloadCount = downloadInfo.attempts;
                        item.sizeBytes = downloadInfo.sizeBytes;
                    } else {
                        item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    }
                }
            }
            contentView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(AppContext.context).display(backIcon, recommendTopic.h5Url, backIcon.getMeasuredWidth(), backIcon.getMeasuredHeight());
            SoftUseUploadController.reportCount(31784, false);
        }
    }

    private void updateMostUsedView() {
        if (null != mostUsedView) {
            mostUsedView.updateBackupNum(pendingPosition, currentItemIndex);
        }
    }

    /**
     * 构建好友推荐信息
     */
    private void buildFriendRecommend() {
        // Builds a friend-recommend group from the apps of the first gameCardItems entry. Apps
        // found in allItems are left out, and the title row is added just before the first app
        // that is kept, so a group where every app is installed adds nothing.
        if (gameCardItems == null || gameCardItems.size() <= 0) {
            return;
        }
        FlatTopicInfo game = (FlatTopicInfo) gameCardItems.get(0);
        List<CharSequence> etl_list = new ArrayList<>();
        if (game.apps == null || game.apps.size() <= 0) {
            return;
        }
        RecoverSoftItem recommendItem = new RecoverSoftItem();
        recommendItem.viewType = RecoverSoftItem.RecoverViewType.TOPIC_TITLE;//好友推荐头标题
        recommendItem.packageName = getResources().getString(R.string.friend_rcmd_title);
        boolean hasTopicHead = false;
        int appCount = 0;
        for (FlatAppInfo app : game.apps) {//添加好友推荐元素
            RecoverSoftItem _item = recoverManager.toRecoverItem(app.app);
            _item.softCategory = AppCategory.UNKNOWN;
            _item.viewType = RecoverSoftItem.RecoverViewType.DATA;
            _item.downloadSource = DownloadScene.FRIEND_RCMD;//好友推荐类型
            _item.recommended = true;// 始终是推荐
            //计算图标下方右侧文字
            if (app.friends != null && app.friends.size() > 0) {
                // With friends, the label shows how many friends there are. Otherwise it shows
                // sizeBytes as a plain number, read before the task size overwrites it.
                _item.authorName = getString(R.string.friend_rcmd_app_default_text, app.friends.size());
            } else {
                _item.authorName = _item.sizeBytes + "";
            }
            if (!allItems.contains(app)) {
                DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(_item.uniqueKey);
                _item.savePath = downloadInfo.savePath;
                _item.downloadMode = downloadInfo.status;
                _item.rank = downloadInfo.progress;
                if ((downloadInfo.status == DownloadStatus.PAUSE)
                        && (downloadInfo.progress == 3)) {
                    _item.downloadMode = DownloadStatus.WIFI_WAITING;
                }
                if (TextUtils.isEmpty(_item.language) && !TextUtils.isEmpty(downloadInfo.url)) {
                    _item.language = downloadInfo.url;
                    _item.md5 = downloadInfo.md5;
                }
                _item.downloadCount = downloadInfo.attempts;
                _item.sizeBytes = downloadInfo.sizeBytes;
                if(!hasTopicHead){
                    recoverItems.add(recommendItem);//如果有第一个有效添加头标题
                    hasTopicHead = true;
                }
                appCount ++;
                recoverItems.add(_item);
            }
        }

        // With spanCount 3 and 4 kept apps, 4 % 3 = 1, so 2 placeholders finish the row. This
        // group gets no FOOTER row.
        if(appCount %spanCount != 0){
            addPlaceholderItems(spanCount - appCount %spanCount);
        }
    }

    /**
     * 添加不可见的占位项，补齐一行
     */
    private void addPlaceholderItems(int count) {
        // Placeholders are invisible DATA rows, so they take a grid cell each and handleItemClick
        // ignores them.
        for (int i = 0; i < count; i++) {
            RecoverSoftItem item = new RecoverSoftItem();
            item.viewType = RecoverSoftItem.RecoverViewType.DATA;
            item.visible = false;
            recoverItems.add(item);
        }
    }

    private String getTopicTitle(TopicInfo topic) {
        // Topics without a name get the default topic-card title. handleTopicCards compares titles
        // through this same method.
        return TextUtils.isEmpty(topic.name) ? getString(R.string.obterel_topiccard_default_title) : topic.name;
    }

    /***
     * 添加话题卡片，每个TopicInfo生成一个标题、一组软件和一个分割项
     *
     * @param field    标号
     * @param scene    场景
     * @param items    基础数据
     * @param hasTitle 是否含有头标题
     * @param classify 是否分类
     */
    private void addTopicGroup(RecoverSoftItem.RecoverCategory field, DownloadScene scene, List<BaseItemInfo> items,
                               boolean hasTitle, boolean classify) {
        // Non-topic items are skipped. Each topic adds a title row, one DATA row per app,
        // placeholders to fill the last row, and an invisible FOOTER that the insert and remove
        // helpers use as the group's end.
        if (items == null || items.size() <= 0) {
            return;
        }
        for (BaseItemInfo item : items) {
            if (!(item instanceof TopicInfo)) {
                continue;
            }
             RecoverSoftItem topicItem = new RecoverSoftItem();
             topicItem.viewType = RecoverSoftItem.RecoverViewType.TOPIC_TITLE;//头标题
             topicItem.category2 = field;//标签
             if (hasTitle) {
                 topicItem.packageName = getTopicTitle((TopicInfo) item);
             }
             recoverItems.add(topicItem);
             TopicInfo data = (TopicInfo) item;
             List<CharSequence> etl_list = new ArrayList<>();
             String title = "";//标题
             int appCount = 0;
             for (RcmAppInfo app : data.apps) {
                 RecoverSoftItem _item = recoverManager.toRecoverItem(app);
                 _item.downloadSource = scene;
                 _item.category2 = field;
                 _item.viewType = RecoverSoftItem.RecoverViewType.DATA;
                 // Installed apps only change state. They get no size text and no classify, and
                 // they are not counted in mostUseCount.
                 if (allItems.contains(app)) {
                     _item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                 } else {
                     DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(_item.uniqueKey);
                     _item.savePath = downloadInfo.savePath;
                     _item.downloadMode = downloadInfo.status;
                     _item.rank = downloadInfo.progress;
                     if ((downloadInfo.status == DownloadStatus.PAUSE)
                             && (downloadInfo.progress == 3)) {
                         _item.downloadMode = DownloadStatus.WIFI_WAITING;
                     }
                     _item.downloadCount = downloadInfo.attempts;
                     _item.sizeBytes = downloadInfo.sizeBytes;
                     // sizeBytes / 1024 gives kilobytes for the size label, so 2 097 152 bytes
                     // becomes 2 048 KB before formatting.
                     _item.authorName = FileSizeFormat.formatSizeMinimal(_item.sizeBytes / 1024L);

                     if (TextUtils.isEmpty(_item.language) && !TextUtils.isEmpty(downloadInfo.url)) {
                         _item.language = downloadInfo.url;
                         _item.md5 = downloadInfo.md5;
                     }
                     // Only apps that are neither recommended nor installed count toward
                     // mostUseCount.
                     if (!_item.recommended) {
                         mostUseCount++;
                     }
                     if (_item.recommended) {
                         _item.buttonText = getString(R.string.obterel_download);
                         if (classify) {
                             _item.authorName = this.getString(R.string.obterel_mainui_classify_recommend);
                         }
                     }
                     recoverManager.setClassify(app.category, _item);
                 }
                 appCount ++;
                 // A topic subtitle replaces the button text of every app, including the download
                 // text set above.
                 if (!TextUtils.isEmpty(data.subtitle)) {
                     _item.buttonText = data.subtitle;
                 }
                 // Without a given title, the group is named after the classify of the first app
                 // that yields one.
                 if (StringUtil.isBlank(title)) {
                     title = recoverManager.getClassifyTitle(_item.softCategory);
                 }
                 recoverItems.add(_item);
             }
             if (!hasTitle) {
                 topicItem.packageName = title;
             }
             // With spanCount 3 and 5 apps, 5 % 3 = 2, so 1 placeholder is added.
             if(appCount %spanCount != 0){
                 addPlaceholderItems(spanCount - appCount %spanCount);
             }
             //添加分割线
            RecoverSoftItem dividerItem = new RecoverSoftItem();
            dividerItem.viewType = RecoverSoftItem.RecoverViewType.FOOTER;
            dividerItem.visible = false;
            recoverItems.add(dividerItem);
         }
    }

    /**
     * 从接口请求结果更新轮播图
     *
     * @param retsults 轮播图数据
     */
    private void updateBanner(List<BaseItemInfo> retsults) {
        // The first banners build the pager. Later ones merge by primaryText into existing
        // entries, and only unmatched ones get a new card and a disabled indicator dot.
        if (retsults.size() == 0) {
            return;
        }
        if (bannerInfos.size() <= 0) {
            bannerInfos.addAll(retsults);
            setupBanner();
        } else {
            List<BaseItemInfo> items = mergeItemsByCode(retsults, bannerInfos);
            if (items.size() > 0) {
                bannerInfos.addAll(items);
                for (BaseItemInfo item : items) {//剩余的都放到新的item上
                    //设置cartView
                    CardView cardView = new CardView(this);
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(params);
                    imageView.setImageResource(R.drawable.banner_blank);
                    cardView.addView(imageView);
                    bannerCards.add(cardView);
                    //创建指示器
                    View mView = new View(this);
                    mView.setBackgroundResource(R.drawable.rect_indicator_background);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ScreenUtil.designWidthToPx(14.0f), ScreenUtil.designWidthToPx(1.5f));
                    params2.leftMargin = ScreenUtil.designWidthToPx(4.0f);
                    mView.setLayoutParams(params2);
                    mView.setEnabled(false);
                    headerContainer.addView(mView);
                }

            }
        }
    }

    /**
     * 初始化轮播图
     */
    private void setupBanner() {
        mBannerViewPager.setVisibility(View.VISIBLE);
        mBanner.setVisibility(View.VISIBLE);
        headerContainer.setVisibility(View.VISIBLE);
        mBg.setVisibility(View.GONE);
        // With more than one banner, each end holds a wrap copy, so 3 banners make 5 cards. A
        // single banner gets one card and no dots.
        int bannerItemCount = 1;
        if (bannerInfos.size() > 1) {
            bannerItemCount = bannerInfos.size() + 2;
        }
        //设置轮播的CartView
        for (int i = 0; i < bannerItemCount; i++) {
            CardView cardView = new CardView(this);
            ImageView imageView = new ImageView(this);
            cardView.setRadius(ScreenUtil.designWidthToPx(8.0f));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(R.drawable.banner_blank);
            cardView.addView(imageView);
            bannerCards.add(cardView);
        }


        //设置指示器
        headerContainer.setVisibility(View.VISIBLE);
        if (bannerInfos.size() > 1) {
            for (int i = 0; i < bannerInfos.size(); i++) {
                View mView = new View(this);
                mView.setBackgroundResource(R.drawable.rect_indicator_background);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.designWidthToPx(14.0f), ScreenUtil.designWidthToPx(1.5f));
                params.leftMargin = ScreenUtil.designWidthToPx(4.0f);
                params.gravity = Gravity.CENTER_VERTICAL;
                mView.setLayoutParams(params);
                mView.setEnabled(false);
                headerContainer.addView(mView);
            }
            // pageIndex must be below bannerInfos.size(), since getChildAt returns null for an
            // out-of-range index and setEnabled would then throw.
            headerContainer.getChildAt(pageIndex).setEnabled(true);
        }
        // The card width is the screen width minus a side padding on each edge, and the height is
        // that width divided by a fixed ratio, so the banner keeps its shape on any screen.
        int singleCardWidth = getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
        int realCardWidth = (int) Math.floor(singleCardWidth - (ScreenUtil.designWidthToPx(10.0f) * 2));

        //修改高度与宽度
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mBannerViewPager.getLayoutParams();
        param.height = (int) (realCardWidth / 2.2837837837837838);
        param.width = singleCardWidth;
        Logger.i(TAG + "BANNER", "height : " + param.height + "width : " + param.width);
        mBannerViewPager.setLayoutParams(param);

        bannerHelper = new BannerPagerAdapter(this, bannerCards, bannerInfos, bannerClickListener);
        mBannerViewPager.setClipToPadding(false);
        mBannerViewPager.setPageMargin(ScreenUtil.designWidthToPx(10.0f));
        mBannerViewPager.setPadding(ScreenUtil.designWidthToPx(10.0f), 0, ScreenUtil.designWidthToPx(10.0f), 0);

        mBannerViewPager.setAdapter(bannerHelper);//加载适配器

        mBannerViewPager.setOnPageChangeListener(pageChangeListener);

        // Starts on page 1, the first real banner, so page 0 is there to swipe back to.
        mBannerViewPager.setCurrentItem(1, false);
        mBannerViewPager.startAutoScroll();
    }

    private void initBannerView() {
        // The first build calls this before initMostUsedView, so the banner header comes before
        // the most-used header.
        View bannerView = getLayoutInflater().inflate(R.layout.obterel_item_banner, null);
        mBanner = bannerView.findViewById(R.id.obterel_history_banner);
        mBannerViewPager = bannerView.findViewById(R.id.obterel_historyandrecommend_viewpager);
        headerContainer = bannerView.findViewById(R.id.obterel_history_banner_point_group);
        mBg = bannerView.findViewById(R.id.search_bg);
        bannerCards.clear();
        pageIndex = 0;
        if (bannerInfos.size() <= 0) {
            mBanner.setVisibility(View.GONE);
            mBg.setBackgroundColor(getResources().getColor(R.color.topbar_custome_not_selected));
        } else if (bannerInfos.size() > 0) {
            setupBanner();
        }


        RecyclerViewHelper.addHeaderView(recyclerView, bannerView);

        // Runs on the first layout pass and then removes itself. It reads the top bar icons'
        // positions and widths, the banner's travel distance (banner height minus bar height minus
        // 7.5 dp) and the list height, which becomes bannerBottom for exposure checks.
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBanner
                        .getLayoutParams();
                int[] bannerLocation = new int[2];
                mBanner.getLocationOnScreen(bannerLocation);
                findViewById(R.id.topbar_right_layout).getLocationOnScreen(bannerLocation);
                // 通过右侧的图标计算，得到限制的宽度
                bannerAlphaMax = recyclerView.getWidth() - (bannerLocation[0]);
                findViewById(R.id.obterel_recover_topbar_left).getLocationOnScreen(bannerLocation);
                // 通过左侧的图标的宽度，得到限制的宽度
                bannerAlphaMin = findViewById(R.id.obterel_recover_topbar_left).getWidth();
                RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
                // 通过banner总高度和菜单高度，计算出可变的高度; 这个值就是banner跟随滑动移动的距离
                bannerScrollDistance = bannerView.getHeight() - topParams.height - ScreenUtil.dpToPx((float) 7.5);
                bannerTopOffset = (int) bannerScrollDistance;
                evaluate(1, (int) bannerAlphaMin, ScreenUtil.dpToPx(bannerMarginTop));
                evaluate(1, (int) bannerAlphaMax, ScreenUtil.dpToPx(bannerMarginBottom));

                bannerContainer.setVisibility(View.VISIBLE);

                bannerContainer.getLocationOnScreen(bannerLocation);
                // banner在这个屏幕的y轴位置
                bannerLocationY = bannerLocation[1];
                bannerBottom = recyclerView.getHeight();
                exposeHandleThread.setViewportBottom(bannerBottom);

                // removeOnGlobalLayoutListener exists from API 16; older versions use the older
                // method name.
                if (Build.VERSION.SDK_INT >= 16) {
                    bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Linear interpolation: evaluate(0.25f, 100, 200) = 100 + 0.25 × 100 = 125, and a fraction of
     * 1 returns endInt.
     */
    public static int evaluate(float fraction, Integer startInt, Integer endInt) {
        int startValue = startInt;
        int endValue = endInt;
        return (int) (startValue + fraction * (endValue - startValue));
    }

    private void handleTopicCards(List<BaseItemInfo> topicCards) {
        // For each incoming topic card, looks for a TOPIC_RECOMMEND title row with the same title.
        // A found card inserts its apps into that group and into the matching newsList topic.
        // Cards not found go to newsList and are appended as new groups at the end.
        List<BaseItemInfo> insertFailedCards = new ArrayList<BaseItemInfo>();
        // 判断是不是有活动卡片:
        for (BaseItemInfo base : topicCards) {
            TopicInfo info = (TopicInfo) base;
            String topicTitle = getTopicTitle(info);
            // 第一步就是对活动卡片的插入
            if ((recoverItems != null) && (recoverItems.size() > 0)) {

                int i = 0;
                boolean hasFound = false;
                // If the title is not found, the inner loop runs to the end, the card is marked
                // failed and the outer loop stops. If it is found, the break leaves after one
                // insert.
                while (i < recoverItems.size()) {
                    // 通过遍历查找要插入的index的位置
                    for (; i < recoverItems.size(); i++) {
                        RecoverSoftItem currentInfo = recoverItems.get(i);
                        if (currentInfo.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE && currentInfo.category2 == RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND
                                && currentInfo.packageName.equals(topicTitle)) {
                            hasFound = true;
                            break;
                        }
                    }
                    // 如果查找到了
                    if (hasFound) {
                        // 插入到这个位置
                        List<RecoverSoftItem> lowTagPriority = new ArrayList<RecoverSoftItem>();
                        for (RcmAppInfo rcmAppInfo : info.apps) {
                            RecoverSoftItem recoverItem = buildRecoverItem(rcmAppInfo, DownloadScene.OBTEREL_TOPIC_CARD, RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND);
                            lowTagPriority.add(recoverItem);
                        }
                        insertGroupItems(i, lowTagPriority);

                        for (BaseItemInfo bf : newsList) {
                            TopicInfo topicInfo = ((TopicInfo) bf);
                            if (getTopicTitle(topicInfo).equals(topicTitle)) {
                                topicInfo.apps.addAll(info.apps);
                                break;
                            }
                        }
                        break;
                    } else {
                        insertFailedCards.add(base);
                    }
                }
            } else {
                insertFailedCards.add(base);
            }
        }

        if (insertFailedCards.size() > 0) {
            newsList.addAll(insertFailedCards);
            addTopicGroup(RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD, insertFailedCards, true, false);
        }
    }

    private void handleClassifyCards(List<BaseItemInfo> classifyCards) {
        FileLog.logInfo(TAG, "\u5f00\u59cb\u5904\u7406\u5206\u7c7b\u5361\u7247");

        // Groups are matched by category: the row right after a CLASSIFY title gives the group's
        // softCategory, which is compared with the card's first-app category. Unmatched cards
        // become new groups titled from their classify.
        List<BaseItemInfo> insertFailedCards = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo base : classifyCards) {
            TopicInfo info = (TopicInfo) base;
            AppCategory category = getTopicType(info);
            if ((recoverItems != null) && (recoverItems.size() > 0)) {
                int currentPos = 0;
                boolean hasFound = false;
                if ((recoverItems.size() > 0)) {
                    for (int i = 0; i < recoverItems.size(); i++) {
                        RecoverSoftItem currentInfo = recoverItems.get(i);
                        if (currentInfo.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE &&
                                currentInfo.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {

                            // 取下一个，看取到什么东西
                            RecoverSoftItem nextItem = recoverItems.get(i + 1);
                            if (nextItem.softCategory == category) {
                                currentPos = i;
                                hasFound = true;
                                break;
                            }
                        }
                    }
                    FileLog.logInfo(TAG, "\u5f00\u59cb\u5904\u7406\u5206\u7c7b\u5361\u7247_\u627e\u5230\u4e86\uff1f" + hasFound);
                    // 如果找到了，就插入
                    if (hasFound) {
                        List<RecoverSoftItem> lowTagPriority = new ArrayList<RecoverSoftItem>();
                        for (RcmAppInfo rcmAppInfo : info.apps) {
                            RecoverSoftItem recoverItem = buildRecoverItem(rcmAppInfo, DownloadScene.OBTEREL_SOFT_LIST, RecoverSoftItem.RecoverCategory.CLASSIFY);
                            lowTagPriority.add(recoverItem);
                        }
                        insertGroupItems(currentPos, lowTagPriority);

                        for (BaseItemInfo bf : baseItems) {
                            TopicInfo topicInfo = ((TopicInfo) bf);

                            AppCategory type = getTopicType(topicInfo);
                            if (isSameTopicType(type, category)) {
                                topicInfo.apps.addAll(info.apps);
                                break;
                            }
                        }
                    } else {
                        insertFailedCards.add(base);
                    }
                }
            } else {
                insertFailedCards.add(base);
            }

        }

        if (insertFailedCards.size() > 0) {
            baseItems.addAll(insertFailedCards);
            addTopicGroup(RecoverSoftItem.RecoverCategory.CLASSIFY, DownloadScene.OBTEREL_SOFT_LIST, insertFailedCards, false, true);
        }
        FileLog.logInfo(TAG, "\u5904\u7406\u5206\u7c7b\u5361\u7247\u5b8c\u6bd5");
    }

    // 取得最新的状态
    private RecoverSoftItem buildRecoverItem(RcmAppInfo baseItemInfo, DownloadScene downloadScene, RecoverSoftItem.RecoverCategory category) {
        // Builds a DATA row like addTopicGroup but looks up the task by packageName, and
        // recommended rows also get the classify-recommend label. A non-empty tagText on the
        // source always becomes the button text.
        RecoverSoftItem item = recoverManager.toRecoverItem(baseItemInfo);
        item.downloadSource = downloadScene;
        item.category2 = category;
        item.viewType = RecoverSoftItem.RecoverViewType.DATA;
        // 在已安装列表中，应该直接显示已安装
        if (allItems.contains(baseItemInfo)) {

            item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
        } else {

            DownloadInfo taskStatus = DownloadCenter.getInstance()
                    .getTaskStatus(item.packageName);
            // 设置item的信息为当前的下载任务信息
            item.savePath = taskStatus.savePath;
            item.downloadMode = taskStatus.status;
            item.rank = taskStatus.progress;
            if (taskStatus.status == DownloadStatus.PAUSE
                    && taskStatus.progress == 3) {
                item.downloadMode = DownloadStatus.WIFI_WAITING;
            }
            item.downloadCount = taskStatus.attempts;
            item.sizeBytes = taskStatus.sizeBytes;
            item.authorName = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024);

            // 这里也需要进行处理，要不然在一些情况下，这里的下载链接仍然是空的
            if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(taskStatus.url)) {
                item.language = taskStatus.url;
                item.md5 = taskStatus.md5;
            }

            if (!item.recommended) {
                mostUseCount++;
            }


            if (item.recommended) {
                item.buttonText = getString(R.string.obterel_download);
                item.authorName = getString(R.string.obterel_mainui_classify_recommend);
            }


            recoverManager.setClassify(baseItemInfo.category, item);
        }
        // 如果取到了tag的话, 需要设置下
        if (!TextUtils.isEmpty(baseItemInfo.tagText)) {
            item.buttonText = baseItemInfo.tagText;
        }

        return item;
    }

    private void handleSingleCards(List<BaseItemInfo> singleCards) {
        // Merges the cards by title into categoryItems. If at least one card had no match, every
        // card of this page is appended as a SINGLE_CARD row; otherwise none is.
        if (singleCards.size() == 0) {
            return;
        }
        // 没有任何的分类信息的Card
        List<BaseItemInfo> categoryItems2 = mergeTopicsByKey(singleCards, categoryItems);
        categoryItems.addAll(categoryItems2);

        List<RecoverSoftItem> newRecover = toRecoverItems(singleCards);
        if (categoryItems2.size() > 0) {
            recoverItems.addAll(newRecover);
        }
    }

    private List<RecoverSoftItem> toRecoverItems(List<BaseItemInfo> singleCards) {
        // Each source becomes a SINGLE_CARD row that keeps its source in items, which
        // handleItemClick searches for a TopicInfo or JumpUrlInfo. For apps, the image is the
        // first screenshot or else summary, and the side text is sizeText.
        List<RecoverSoftItem> recoverSoftItems = new ArrayList<RecoverSoftItem>();
        for (BaseItemInfo base : singleCards) {
            RecoverSoftItem item = recoverManager.toRecoverItem(base);
            // 设置为是单卡的数据类型
            item.viewType = RecoverSoftItem.RecoverViewType.SINGLE_CARD;
            item.downloadSource = DownloadScene.OBTEREL_SINGLE_CARD;
            if (base instanceof RcmAppInfo) {
                RcmAppInfo rcmAppInfo = (RcmAppInfo) base;
                // 直接使用RcmAppInfo
                item.authorName = rcmAppInfo.sizeText;
                if (rcmAppInfo.screenshotUrls != null && rcmAppInfo.screenshotUrls.size() > 0) {
                    item.iconUrl = rcmAppInfo.screenshotUrls.get(0);
                } else {
                    item.iconUrl = item.summary;
                }

                // 在已安装列表中，应该直接显示已安装
                if (allItems.contains(base)) {

                    item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                } else {

                    DownloadInfo taskStatus = DownloadCenter.getInstance()
                            .getTaskStatus(item.packageName);
                    // 设置item的信息为当前的下载任务信息
                    item.savePath = taskStatus.savePath;
                    item.downloadMode = taskStatus.status;
                    item.rank = taskStatus.progress;
                    if (taskStatus.status == DownloadStatus.PAUSE
                            && taskStatus.progress == 3) {
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                    }
                    item.downloadCount = taskStatus.attempts;
                    item.sizeBytes = taskStatus.sizeBytes;
                    // 这里也需要进行处理，要不然在一些情况下，这里的下载链接仍然是空的
                    if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(taskStatus.url)) {
                        item.language = taskStatus.url;
                        item.md5 = taskStatus.md5;
                    }
                }

            }
            item.items.add(base);
            recoverSoftItems.add(item);
        }
        return recoverSoftItems;
    }

    private void flushSingleCards() {
        // Appends one SINGLE_CARD row for every stored single card. The first build calls it
        // either before or after the classify groups, depending on hasNewAppFlag.
        List<RecoverSoftItem> item = toRecoverItems(categoryItems);
        if (categoryItems.size() > 0) {
            if (item.size() > 0) {
                recoverItems.addAll(item);
            }
        }
    }

    private void addMostUsedItems(List<BaseItemInfo> baseItemInfos) {
        // Entries that processMostUsedItems takes out of the list, installed apps on unsupported
        // systems, are not added to allItems2.
        if (baseItemInfos.size() > 0) {
            processMostUsedItems(baseItemInfos);
            allItems2.addAll(baseItemInfos);
            recoverAdapter.notifyDataSetChanged();
        }
    }

    private void processMostUsedItems(List<BaseItemInfo> baseItemInfos) {


        // 判断是否需要展示立即下载
        if (baseItemInfos != null && baseItemInfos.size() > 0) {
            Iterator<BaseItemInfo> iterator = baseItemInfos.iterator();
            while (iterator.hasNext()) {
                BaseItemInfo baseItemInfo = iterator.next();
                // 对于所有的数据集进行判断
                if (baseItemInfo instanceof RcmAppInfo) {

                    RecoverSoftItem item = recoverManager.toRecoverItem(baseItemInfo);
                    // The source priority is stored in minSdk.
                    item.minSdk = ((RcmAppInfo) baseItemInfo).priority;

                    // 最有用的软件卡片需要这样处理
                    item.downloadSource = DownloadScene.OBTEREL_MOST_USEFUL_RECOVER;

                    DownloadInfo taskStatus = DownloadCenter.getInstance()
                            .getTaskStatus(item.packageName);
                    // 设置item的信息为当前的下载任务信息
                    item.savePath = taskStatus.savePath;
                    item.downloadMode = taskStatus.status;
                    item.rank = taskStatus.progress;
                    if (taskStatus.status == DownloadStatus.PAUSE
                            && taskStatus.progress == 3) {
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                    }

                    // 这里也需要进行处理，要不然在一些情况下，这里的下载链接仍然是空的
                    if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(taskStatus.url)) {
                        item.language = taskStatus.url;
                        item.md5 = taskStatus.md5;
                    }
                    item.downloadCount = taskStatus.attempts;
                    item.sizeBytes = taskStatus.sizeBytes;
                    // Tasks that are already waiting or running stay out of the panel but are
                    // still kept in allMostUsedItems.
                    if ((taskStatus.status == DownloadStatus.PRE_DOWNLOADED)
                            || (taskStatus.status == DownloadStatus.NORMAL)
                            || (taskStatus.status == DownloadStatus.FAIL)
                            || (taskStatus.status == DownloadStatus.PAUSE)
                            || (taskStatus.status == DownloadStatus.FINISH)
                            || (taskStatus.status == DownloadStatus.INSTALL_FAIL)) {
                        // 则添加为可任务
                        downloadableItems.add(item);
                    }
                    allMostUsedItems.add(item);
                    if (!allItems.contains(baseItemInfo)) {
                        // 修改文案为立即下载
                        if (item.recommended) {
                            item.buttonText = getString(R.string.obterel_download);
                        }

                        item.supported = true;
                        if (!item.recommended) {
                            hasRecommendedItems = true;
                            hasPendingUpdate = true;
                        } else {
                            item.authorName = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024);
                        }
                        if (!item.recommended) {
                            mostUseCount++;
                        }

                    } else {

                        if (SystemFeatures.isUnsupported()) {
                            downloadableItems.remove(item);
                            allMostUsedItems.remove(item);
                            // iterator.remove also takes the entry out of the caller's list.
                            iterator.remove();
                            continue;
                        }
                        // 将场景修改为mostUsedUpdate
                        item.downloadSource = DownloadScene.OBTEREL_MOST_USEFUL_UPDATE;
                        item.buttonText = getString(R.string.obterel_download_update);
                        hasRecommendedItems = true;
                        hasPendingUpdate = true;
                        item.supported = false;
                    }

                }
            }

            // Picks the title. If any row is non-recommended or an update, recommended rows get
            // the hot label and a generic title is used; otherwise every row gets
            // OBTEREL_PHONE_NEED and the title shows the count.
            if (downloadableItems.size() > 0) {
                mostUsedView.getMostUseLayout().setVisibility(View.VISIBLE);
                if (hasRecommendedItems) {
                    for (RecoverSoftItem item : downloadableItems) {
                        if (item.recommended) {
                            item.authorName = getString(R.string.obterel_most_use_hot_soft);
                        }
                    }

                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.recommended) {
                            item.authorName = getString(R.string.obterel_most_use_hot_soft);
                        }
                    }
                    mostUsedView.setTitle(getString(R.string.obterel_most_use_download_num));
                } else {
                    // Otherwise every downloadable item gets the OBTEREL_PHONE_NEED scene, and the
                    // title shows how many there are.
                    for (RecoverSoftItem item : downloadableItems) {
                        item.downloadSource = DownloadScene.OBTEREL_PHONE_NEED;
                    }
                    mostUsedView.setTitle(getString(R.string.obterel_most_use_download_num_recommend, downloadableItems.size()));
                }
            } else {
                // With nothing to download, the panel collapses to height 0 and is hidden.
                mostUsedView.getMostUseLayout().getLayoutParams().height = 0;
                mostUsedView.getMostUseLayout().requestLayout();
                mostUsedView.getMostUseLayout().setVisibility(View.GONE);


                int recoveringNumber = 0;

                for (RecoverSoftItem recoverSoftItem : downloadableItems) {
                    boolean isRecoveringItem = recoverSoftItem.downloadMode == DownloadStatus.WAITING
                            || recoverSoftItem.downloadMode == DownloadStatus.START
                            || recoverSoftItem.downloadMode == DownloadStatus.RUNNING;
                    if (isRecoveringItem) {
                        recoveringNumber += 1;
                    }
                }

                if (recoveringNumber > 0) {
                    mostUsedView.setTitle(getString(R.string.obterel_manage_most_recovering, recoveringNumber));
                } else {
                    mostUsedView.setTitle(getString(R.string.obterel_mainui_most_use_all_recover));

                }
            }


        } else if (downloadableItems.size() == 0) {
            // An empty input with an empty panel also hides the panel and sets the all-recovered
            // title.
            mostUsedView.getMostUseLayout().setVisibility(View.GONE);
            mostUsedView.setTitle(getString(R.string.obterel_mainui_most_use_all_recover));
        }
    }

    private void initMostUsedView() {
        // Builds the panel once per successful load, gives its RecyclerView to the exposure
        // thread, and adds it as a header after the banner.
        mostUsedView = new ObterelViewMostUsedView(this);
        recoverAdapter = new HistoryRecommendAdapter(AppContext.context, downloadableItems, null, itemClickListener);
        mostUsedView.setData(getString(com.tencent.belnonor.R.string.obterel_mainui_most_use_all_recover), recoverAdapter, viewPool);
        exposeHandleThread.setRecyclerView(mostUsedView.getRecyclerView());
        processMostUsedItems(mostUsedInfoList);
        if (allMostUsedItems.size() == 0) {
            SoftUseUploadController.reportCount(31516, false);
        }
        if (allMostUsedItems.size() > 0 && hasPendingUpdate) {
            SoftUseUploadController.reportCount(31515, false);
        }
        mostUsedView.setListener(new ObterelViewMostUsedView.MostUsedListener() {
            @Override
            public void onDownloadClick() {
                // ignore repeated clicks within 500 ms
                synchronized (ObterelRecoverFragmentActivity.class) {
                    // A 500 ms guard, longer than the 200 ms of item clicks, on the same shared
                    // timestamp.
                    if (Math.abs(System.currentTimeMillis() - lastClickTimestamp) < 500L) {
                        return;
                    }
                    lastClickTimestamp = System.currentTimeMillis();
                }
                if (hasPendingUpdate) {
                    SoftUseUploadController.reportCount(31517, false);
                } else {
                    SoftUseUploadController.reportCount(31544, false);
                }
                // startBatchDownload fills these two lists. On SUCCESS they are flushed after the
                // collapse animation, otherwise they are flushed at once.
                exposedPositions.clear();
                pendingSoftItems.clear();
                if (startBatchDownload(exposedPositions, pendingSoftItems, downloadableItems, recoverAdapter,
                        ListType.MOST_USE) == ResultState.SUCCESS) {
                    rotateyAnimRun(mostUsedView.getMostUseLayout());
                } else {
                    flushPendingItems();
                }
            }

            @Override
            public void onMostUseClick() {
                SoftUseUploadController.reportCount(31520, false);
                // Request code 1 brings the manage page's added and deleted package lists back to
                // onActivityResult.
                ObterelRecoverFragmentActivity.this.startActivityForResult(new Intent(ObterelRecoverFragmentActivity.this,
                        ObterelManageMostUseAppActivity.class), 1);
            }
        });
        RecyclerViewHelper.addHeaderView(recyclerView, mostUsedView);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scrolls back to the top, so the new header is in view.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the most-used manage page, 2 is the transfer center, and 24 is the login
        // flow, after which the screen reloads or closes.
        switch (requestCode) {
            case 1:
                if (data != null && resultCode == RESULT_OK) {
                    List<String> delList = data.getStringArrayListExtra("DEL_PACKAGE_NAME_LIST");
                    requestDelSoftResult(delList);

                    // With pendingPosition 10 and 3 deleted names, 2 of them still installed,
                    // pendingPosition becomes 7 and currentItemIndex drops by 2.
                    if (delList != null && delList.size() > 0 && pendingPosition > 0) {
                        pendingPosition -= delList.size();
                        final LocalAppScanner localAppScanner = new LocalAppScanner(this);
                        for (String pkgName : delList) {
                            if (localAppScanner.getPackageInfo(pkgName) != null) {
                                currentItemIndex--;
                            }
                        }
                        updateMostUsedView();
                    }

                    updateSearchHint();

                    List<String> addList = data.getStringArrayListExtra("USEFUL_PACKAGE_NAME_NEED_ADD_LIST");
                    List<String> delList2 = data.getStringArrayListExtra("USEFUL_PACKAGE_NAME_NEED_DEL_LIST");
                    applyUsefulPackageChanges(addList, delList2);

                    // Row positions have changed, so cached exposure results are cleared.
                    exposeHandleThread.clearCache();
                    if (recoverAdapter != null) {
                        recoverAdapter.notifyDataSetChanged();
                    }
                    refreshMostUsed(false);
                }
                break;
            case 2:
                refreshMostUsed(false);
                break;
            case 24:
                UiTaskManager.removeTask();
                AccountInfoApi account = AccountApiProvider.getAccount();
                if (account != null && account.isLogined()) {
                    checkAndLoad();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyUsefulPackageChanges(List<String> addList, List<String> delList) {
        List<RecoverSoftItem> softList = new ArrayList<>();

        int oldItemsSize = downloadableItems.size();

        // move removed most-used items back into their classify groups
        List<RecoverSoftItem> tempList = new ArrayList<>();
        if (delList != null && delList.size() > 0) {
            if (allMostUsedItems != null) {
                for (String delPackageName : delList) {
                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.packageName.equals(delPackageName)) {
                            tempList.add(item);
                            break;
                        }
                    }
                }
            }

            if (tempList.size() != 0) {
                allMostUsedItems.removeAll(tempList);
                downloadableItems.removeAll(tempList);
            }

            // Update rows, which have supported false, are not put back into groups. A returned
            // app joins the CLASSIFY group whose first row shares its softCategory, or else a new
            // group holding just that app, placeholders and a FOOTER.
            for (RecoverSoftItem item : tempList) {
                if (!item.supported) {
                    continue;
                }
                if (recoverItems != null && recoverItems.size() > 0) {
                    if (recoverItems != null && recoverItems.size() > 0) {
                        int groupPosition = 0;
                        boolean enableGroup = false;

                        for (int i = 0; i < recoverItems.size(); i++) {
                            if (recoverItems.get(i).viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE
                                    && recoverItems.get(i).category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                                if (recoverItems.get(i + 1).softCategory == item.softCategory) {
                                    enableGroup = true;
                                    groupPosition = i;
                                    break;
                                }
                            }
                        }

                        if (enableGroup) {
                            List<RecoverSoftItem> l = new ArrayList<>();
                            l.add(item);
                            insertGroupItems(groupPosition, l);
                        } else {
                            RecoverSoftItem title = new RecoverSoftItem();
                            title.viewType = RecoverSoftItem.RecoverViewType.TOPIC_TITLE;
                            title.category2 = RecoverSoftItem.RecoverCategory.CLASSIFY;
                            recoverManager.setClassify(item.softCategory, item);
                            String cName = recoverManager.getClassifyTitle(item.softCategory);
                            title.packageName = cName;

                            recoverItems.add(title);

                            recoverItems.add(item);
                            for (int i = 0; i < spanCount - 1 % spanCount; i++) {
                                RecoverSoftItem t = new RecoverSoftItem();
                                t.viewType = RecoverSoftItem.RecoverViewType.DATA;
                                t.visible = false;
                                recoverItems.add(t);
                            }

                            RecoverSoftItem foot = new RecoverSoftItem();
                            foot.viewType = RecoverSoftItem.RecoverViewType.FOOTER;
                            foot.visible = false;
                            recoverItems.add(foot);
                        }
                    }
                }
            }
        }

        // take added packages out of the recover groups or the update list into the most-used list
        if (addList != null && addList.size() > 0) {
            for (String packageName : addList) {
                // Packages already in the most-used list are skipped.
                boolean isExisted = false;
                if (allMostUsedItems != null) {
                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.packageName.equals(packageName)) {
                            isExisted = true;
                            break;
                        }
                    }
                }
                if (isExisted) {
                    continue;
                }
                if (recoverItems != null && recoverItems.size() > 0) {
                    int recoverPosition = 0;
                    RecoverSoftItem recoverItem = null;
                    // Scans each CLASSIFY group up to its FOOTER for a visible row with this
                    // package. The first hit is taken out of its group and becomes a most-used
                    // row.
                    while (recoverPosition < recoverItems.size() && !isExisted) {
                        for (; recoverPosition < recoverItems.size(); recoverPosition++) {
                            RecoverSoftItem title = recoverItems.get(recoverPosition);
                            if (title.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE && title.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                                for (int j = recoverPosition + 1; j < recoverItems.size(); j++) {
                                    RecoverSoftItem t = recoverItems.get(j);
                                    if (t.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                                        break;
                                    }
                                    if (t.visible && t.packageName.equals(packageName)) {
                                        recoverItem = t;
                                        isExisted = true;
                                        break;
                                    }
                                }
                            }
                            if (isExisted) {
                                removeItemFromGroup(recoverPosition, recoverItem);
                                recoverItem.downloadSource = DownloadScene.OBTEREL_MOST_USEFUL_RECOVER;
                                allMostUsedItems.add(recoverItem);
                                recoverPosition++;
                                break;
                            }
                        }
                    }
                }

                // If no group holds it, on supported systems it is looked up among
                // recoverManager's local recover items and added as an update row with its task
                // state.
                if (!isExisted) {
                    if (!SystemFeatures.isUnsupported()) {
                        List<RecoverSoftItem> temp = recoverManager.getLocalRecoverItems();
                        if (temp != null && temp.size() > 0) {
                            for (RecoverSoftItem item : temp) {
                                if (item.packageName.equals(packageName)) {
                                    item.supported = false;
                                    DownloadInfo task = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                                    item.downloadMode = task.status;
                                    item.rank = task.progress;
                                    if (task.status == DownloadStatus.PAUSE && task.progress == 3) {
                                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                                    }
                                    if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(task.url)) {
                                        item.language = task.url;
                                        item.screenshotUrl = task.md5;
                                    }
                                    // In this branch, task size goes to publishTime, the save path
                                    // to channel and md5 to screenshotUrl.
                                    item.publishTime = task.sizeBytes;
                                    item.downloadCount = task.attempts;
                                    item.channel = task.savePath;

                                    item.buttonText = getString(com.tencent.belnonor.R.string.obterel_download_update);
                                    item.downloadSource = DownloadScene.OBTEREL_MOST_USEFUL_UPDATE;

                                    allMostUsedItems.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // inserts items after the group title at index and pads the group to a full row
    private void insertGroupItems(int index, List<RecoverSoftItem> preData) {
        // Then counts the group's visible rows up to its FOOTER, adds fresh invisible rows to fill
        // the last row, and removes the old invisible ones. With spanCount 3, a group of 2 visible
        // rows and 1 placeholder that receives 2 items ends with 4 visible rows and 2 new
        // placeholders.
        recoverItems.addAll(index + 1, preData);

        int position = index + 1;
        List<RecoverSoftItem> currentItems = new ArrayList<>();
        List<RecoverSoftItem> invisibleItems = new ArrayList<>();

        // collect the group's items up to its FOOTER
        while (position < recoverItems.size()) {
            RecoverSoftItem softData = recoverItems.get(position);
            if (softData.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                break;
            }
            if (softData.visible) {
                currentItems.add(softData);
            } else {
                invisibleItems.add(softData);
            }

            position++;
        }

        int total = currentItems.size();
        int addedNum = 0;
        if (total % spanCount != 0) {
            addedNum = spanCount - total % spanCount;
        }

        // All three branches end the same way: addedNum new placeholders go just before the
        // FOOTER, and every old invisible row is removed.
        if (invisibleItems.size() < addedNum) {
            for (int i = 0; i < addedNum; i++) {
                RecoverSoftItem t = new RecoverSoftItem();
                t.visible = false;
                recoverItems.add(position, t);
            }
            recoverItems.removeAll(invisibleItems);
        } else if (addedNum == 0) {
            recoverItems.removeAll(invisibleItems);
        } else {
            for (int i = 0; i < addedNum; i++) {
                RecoverSoftItem t = new RecoverSoftItem();
                t.visible = false;
                recoverItems.add(position, t);
            }
            recoverItems.removeAll(invisibleItems);
        }
    }

    private void removeItemFromGroup(final int index, RecoverSoftItem item) {
        // Scans the group after its title up to its FOOTER. If item is the only visible row, the
        // whole group goes, with title, placeholders and FOOTER. Otherwise item and the old
        // placeholders go and new ones pad what is left, so [a, b, c] with spanCount 3, removing
        // b, becomes [a, c, placeholder].
        int i = index + 1;
        List<RecoverSoftItem> allTemp = new ArrayList<>();
        List<RecoverSoftItem> invisibleItems = new ArrayList<>();
        boolean isEqual = true;
        while (i < recoverItems.size()) {
            RecoverSoftItem t = recoverItems.get(i);
            if (t.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                break;
            }
            if (t.visible) {
                if (item == t) {
                    allTemp.add(t);
                } else {
                    isEqual = false;
                }
            } else {
                invisibleItems.add(t);
            }
            i++;
        }

        if (isEqual) {
            // mostUseCount drops by the number of visible rows removed.
            mostUseCount -= allTemp.size();
            allTemp.add(recoverItems.get(index));
            allTemp.addAll(invisibleItems);
            allTemp.add(recoverItems.get(i));
            recoverItems.removeAll(allTemp);
        } else if (allTemp.size() > 0) {
            int total = (i - index - 1);
            int current = total;

            mostUseCount -= allTemp.size();
            allTemp.addAll(invisibleItems);
            if (allTemp.size() == current) {
                allTemp.add(recoverItems.get(index));
                allTemp.add(recoverItems.get(i));
                recoverItems.removeAll(allTemp);
            } else {
                current -= allTemp.size();
                if (current % spanCount != 0) {
                    for (int j = 0; j < spanCount - current % spanCount; j++) {
                        RecoverSoftItem t = new RecoverSoftItem();
                        t.viewType = RecoverSoftItem.RecoverViewType.DATA;
                        t.visible = false;
                        recoverItems.add(i, t);
                    }
                }
                recoverItems.removeAll(allTemp);
            }
        }

    }

    private boolean removeGroupItems(int index, List<String> delList) {
        // Like removeItemFromGroup, but for every visible row whose package is in delList and that
        // is not downloading; downloading rows stay. It returns false and changes nothing when it
        // meets a row, FOOTER included, whose category2 is not CLASSIFY, or when no row matched
        // while others remain.
        int total = 0;
        int current = 0;
        int i = index + 1;
        List<RecoverSoftItem> allTemp = new ArrayList<>();
        List<RecoverSoftItem> invisible = new ArrayList<>();
        boolean isEqual = true;

        while (i < recoverItems.size()) {
            RecoverSoftItem t = recoverItems.get(i);
            if (t.category2 != RecoverSoftItem.RecoverCategory.CLASSIFY) {
                return false;
            }
            if (t.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                break;
            }

            if (t.visible) {
                if (delList.contains(t.packageName) &&
                        (t.downloadMode != DownloadStatus.RUNNING && t.downloadMode != DownloadStatus.WAITING && t.downloadMode != DownloadStatus.START)) {
                    allTemp.add(t);
                } else {
                    isEqual = false;
                }
            } else {
                invisible.add(t);
            }
            i++;
        }

        if (isEqual) {
            mostUseCount -= allTemp.size();
            allTemp.add(recoverItems.get(index));
            allTemp.addAll(invisible);
            allTemp.add(recoverItems.get(i));
            recoverItems.removeAll(allTemp);
            return true;
        } else {
            if (allTemp.size() > 0) {
                total = (i - index - 1);
                current = total;
                mostUseCount -= allTemp.size();
                allTemp.addAll(invisible);
                if (allTemp.size() == current) {
                    allTemp.add(recoverItems.get(index));
                    allTemp.add(recoverItems.get(i));
                    recoverItems.removeAll(allTemp);
                } else {
                    current -= allTemp.size();

                    if (current % spanCount != 0) {
                        for (int j = 0; j < spanCount - current % spanCount; j++) {
                            RecoverSoftItem t = new RecoverSoftItem();
                            t.viewType = RecoverSoftItem.RecoverViewType.DATA;
                            t.visible = false;
                            recoverItems.add(i, t);
                        }

                    }

                    recoverItems.removeAll(allTemp);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the given packages from the most-used list and from the recover groups,
     * skipping items that are currently downloading.
     *
     * @param delList package names to remove
     */
    public void requestDelSoftResult(final List<String> delList) {
        if (delList != null && delList.size() > 0) {
            // A most-used row is removed only when it is not downloading. For each listed package,
            // the first matching row that is not downloading is taken.
            List<RecoverSoftItem> tempList = new ArrayList<>();
            if (allMostUsedItems != null) {
                for (String delPackageName : delList) {
                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.packageName.equals(delPackageName)) {
                            if (item.downloadMode != DownloadStatus.RUNNING && item.downloadMode != DownloadStatus.WAITING && item.downloadMode != DownloadStatus.START) {
                                tempList.add(item);
                                break;
                            }
                        }
                    }
                }
            }

            if (tempList.size() != 0) {
                allMostUsedItems.removeAll(tempList);
                mostUseCount -= tempList.size();
            }

            // Each CLASSIFY group is passed to removeGroupItems. position then moves past its
            // title, so the scan continues with the rows that follow.
            if (recoverItems != null && recoverItems.size() > 0) {
                int position = 0;
                while (position < recoverItems.size()) {
                    for (; position < recoverItems.size(); position++) {
                        RecoverSoftItem t = recoverItems.get(position);
                        if (t.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE && t.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                            removeGroupItems(position, delList);
                            position++;
                            break;
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void onItemClick(final HistoryRecommendAdapter adapter, final RecyclerView uiRecyclerView, final SoftItemAdapter mAdapter, final ArrayList<RecoverSoftItem> allDatas, final List<TopicInfo> xXTopicInfos, final List<JumpUrlInfo> xxJumpUrlInfos, final int index) {
        // Click path for the most-used panel, with the same 200 ms guard as handleItemClick.
        // Disabled items are cards, resolved against the given topic and URL lists.
        synchronized (ObterelRecoverFragmentActivity.class) {
            if (Math.abs(System.currentTimeMillis() - this.lastClickTimestamp) < 200L) {
                return;
            }
            this.lastClickTimestamp = System.currentTimeMillis();
        }
        if (index < 0 || index >= allDatas.size()) {
            return;
        }

        SoftItem item = allDatas.get(index);

        if (item.downloadMode == DownloadStatus.IGNORE) {
            return;
        }

        if (!item.enabled) {
            TopicInfo tpDetail = null;
            for (TopicInfo t : xXTopicInfos) {
                if (t.title.equalsIgnoreCase(item.tagOne)) {
                    tpDetail = t;
                    break;
                }
            }
            if (tpDetail != null) {
                SoftUseUploadController.reportCount(30913, false);
                AppRecommendActivity.jump2Me(this, tpDetail, ObterelEntryScene.RECOVER);
            } else {
                JumpUrlInfo jupDetail = null;
                for (JumpUrlInfo t : xxJumpUrlInfos) {
                    if (t.url.equalsIgnoreCase(item.md5)) {
                        jupDetail = t;
                        break;
                    }
                }
                if (jupDetail != null) {
                    if (item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                        SoftUseUploadController.reportCount(31383, false);
                    }
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        Bundle args = new Bundle();
                        args.putBoolean("jsenabled", true);
                        args.putString("url", jupDetail.url);
                        args.putBoolean("show_more", false);
                        BelnoNorWebViewActivity.jumpToMe(this, args);
                    } else {
                        ToastUtil.showToast(this.getResources().getString(com.tencent.belnonor.R.string.synccontact_network_tips), 0);
                    }
                }
            }
            return;
        }

        if (item.isFree) {
            return;
        }

        NetworkType networkType = NetworkUtil.getNetworkType();
        // The stored flag makes the mobile-data dialog appear only for the first such click, and
        // it is set right after that dialog opens. WIFI_WAITING rows always get the dialog.
        boolean everAutoDownloadOnlyWifi = SharedPrefsSettings.getInstance().getBoolean("H_S_S_W_W_D", false);
        if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
            showWifiDownloadDialog(item, adapter, uiRecyclerView, mAdapter, allDatas, index);
        } else if (!everAutoDownloadOnlyWifi
                && networkType != NetworkType.WIFI
                && networkType != NetworkType.UNAVAILABLE) {
            if (item.downloadMode == DownloadStatus.FAIL
                    || item.downloadMode == DownloadStatus.PAUSE
                    || item.downloadMode == DownloadStatus.NORMAL
                    || item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                showWifiDownloadDialog(item, adapter, uiRecyclerView, mAdapter, allDatas, index);
                SharedPrefsSettings.getInstance().putBoolean("H_S_S_W_W_D", true);
            } else {
                showWifiTipIfNeeded(adapter, uiRecyclerView, mAdapter, allDatas, index);
            }
        } else {
            showWifiTipIfNeeded(adapter, uiRecyclerView, mAdapter, allDatas, index);
        }
    }

    public void rotateyAnimRun(final View view) {
        // Collapses the view over its height in dp, used as milliseconds: 480 px at density 3
        // gives 160 ms. After that delay the panel is hidden, held finished items are installed,
        // the panel list is emptied, and the title shows how many most-used apps are in progress.
        long expandDuration = (long) (view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
        ObterelAnimUtils.collapse(view, expandDuration);
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostUsedView.getMostUseLayout().setVisibility(View.GONE);

                        flushPendingItems();

                        downloadableItems.clear();
                        mostUsedView.setTitle(
                                getString(com.tencent.belnonor.R.string.obterel_manage_most_recovering, Integer.valueOf(allMostUsedItems.size())));
                    }
                });
            }
        }, expandDuration);
    }

    private void flushPendingItems() {
        // Installs the held items in pairs, each with its row position in the most-used panel,
        // then clears both lists so a second call does nothing.
        for (int i = 0; i < exposedPositions.size(); i++) {
            startSoftItemDownload(pendingSoftItems.get(i), exposedPositions.get(i).intValue(), recoverAdapter, mostUsedView.getRecyclerView());
        }
        exposedPositions.clear();
        pendingSoftItems.clear();
    }

    /** 单独处理某一条目下载点击状态 */
    private void startSoftItemDownload(SoftItem softItem, int position, DataSetChangeListener adapter, RecyclerView view) {
        // Installs a finished package from the path in softItem.channel, which onDownloadFinished
        // set. If the file is missing, the row goes back to NORMAL so it can be downloaded again.
        SoftUseUploadController.reportCount(30781, false);
        String reportKey = com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder.buildReportKey(
                entrySource, position, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate);
        SoftUseUploadController.reportCountWithParam(30885, reportKey, false);
        final int isUpdate = softItem.hasUpdate ? 1 : 0;
        File installPack = new File(softItem.channel);
        if (!installPack.exists()) {
            Toast.makeText(this, getString(com.tencent.belnonor.R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                    .show();
            softItem.downloadMode = DownloadStatus.NORMAL;
            softItem.downloadCount = 0;
            refreshAdapterItem(adapter, view, position, softItem, true);
            return;
        }

        SoftInstallReportHelper.reportInstallBegin(softItem.name, softItem.iconUrl, softItem.installType, softItem.channel,
                DownloadScene.OBTEREL_SOFT_LIST, isUpdate, 0,
                position, RcmReportItem.DisplayStyle.GRID, entrySource, "",
                softItem.developer, softItem.category, softItem.language, softItem.screenshotUrl);

        SoftInstallReportHelper.startInstallActivity(softItem.name, softItem.channel);//开始安装
        // The item is also passed, as a single DownloadItem, to the current install strategy.
        List<DownloadItem> tmpDownloads = new ArrayList<>(1);
        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem, entrySource,
                false, 0);
        tmpDownloads.add(downloadItem);
        InstallStrategyFactory.getInstallStrategy().install(tmpDownloads);
    }

    /** 刷新本地数据列表 */
    private void refreshAdapterItem(final DataSetChangeListener adapter, RecyclerView view, final int position, SoftItem softItem, boolean refreshTag) {
        // A HistoryRecommendAdapter gets a single-item notify, and any other adapter rebinds
        // everything. A null adapter does nothing.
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
        // Sorts softItems. Startable ones (PAUSE, NORMAL, FAIL, PRE_DOWNLOADED, WIFI_WAITING) are
        // reported and, if they have a versionName, queued with their remaining size. Finished
        // ones go to pendingPositions and pendingItems for the caller to install.
        List<SoftItem> pendingDownload = new ArrayList<>();
        long totalSize = 0;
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
                if (android.text.TextUtils.isEmpty(softItem.versionName)) {
                    String value = "recover;" + AccountApiProvider.getAccount().getAccount() + ";"
                            + softItem.name + ";" + softItem.iconUrl + ";" + softItem.installType;
                    SoftUseUploadController.reportCountWithParam(30772, value, false);
                } else {
                    recoverManager.reportDownloadScene(softItem.downloadSource);
                    // Remaining bytes: 10 000 000 bytes at 40 % adds 10 000 000 × 60 / 100 = 6 000
                    // 000.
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
        // With nothing to download, only a toast shows and SUCCESS is still returned, so the
        // caller goes on to install the finished items.
        if (pendingDownload.size() == 0) {
            Toast.makeText(this, getString(com.tencent.belnonor.R.string.str_syncinit_soft_download_zero), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                boolean isMarketOnly = ConfigFacade.isGooglePlay();
                // When ConfigFacade.isGooglePlay() is true, each queued item opens a market search
                // instead of downloading.
                if (isMarketOnly) {
                    for (SoftItem softItem : pendingDownload) {
                        SoftUseUploadController.reportCount(31185, false);
                        MarketLauncher.launchMarketSearch(this, softItem.name);
                    }
                } else {
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    // Off wifi, every item is built as wifi-only and the dialog lets the user
                    // choose; the result is then UNKNOW.
                    final boolean wifiOnly = NetworkUtil.getNetworkType() != NetworkType.WIFI;
                    for (SoftItem softItem : pendingDownload) {
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(softItem,
                                entrySource, wifiOnly, softItems.indexOf(softItem));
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
                // Without network, FAIL is returned after the error dialog.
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
        // Offers two choices for a batch started off wifi: wait for wifi, which marks items
        // WIFI_WAITING with the wifi-wait mark 3, or download now, with the remaining size shown
        // in KB. In both cases the panel collapses only after a successful MOST_USE batch.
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
                                for (SoftItem softItem : pendingItems) {
                                    softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                                    softItem.rank = 3;
                                }
                                for (DownloadItem downloadItem : downloadItems) {
                                    downloadItem.wifiOnly = true;
                                    downloadItem.position = 3;
                                }
                                ResultState result = startDownloadTasks(downloadItems, pendingItems, adapter);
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

    private ResultState startDownloadTasks(List<DownloadItem> downloadItems, List<SoftItem> pendingItems, DataSetChangeListener adapter) {
        // Hands the batch to recoverManager. On a storage error every item goes back to NORMAL and
        // FAIL is returned. The adapter, when given, is notified in every case.
        try {
            recoverManager.downloadItems(downloadItems);

            if (!autoDownloadTriggered
                    && autoDownloadEnabled && !ConfigFacade.isGooglePlay()) {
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
        // Runs when both adapter and view are given or when adapter2 is given. It then acts on the
        // row's downloadMode.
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
        switch (softItem.downloadMode) {
            // CHECK rows toggle their visible flag.
            case CHECK:
                softItem.visible = !softItem.visible;
                refreshAdapterItem(adapter, view, posi, softItem, true);
                break;
            // PRE_DOWNLOADED is reported, then falls through to the start path.
            case PRE_DOWNLOADED:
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
                recoverManager.reportDownloadScene(softItem.downloadSource);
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

                // Without a versionName, only a report is sent and nothing downloads.
                if (TextUtils.isEmpty(softItem.versionName)) {
                    String value = "recover;" + AccountApiProvider.getAccount().getAccount() + ";"
                            + softItem.name + ";" + softItem.iconUrl + ";" + softItem.installType;
                    SoftUseUploadController.reportCountWithParam(30772, value, false);
                } else {
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        // Off wifi, the task is wifi-only when the row was waiting for wifi or
                        // when the flag that showWifiDownloadDialog sets is still unset.
                        boolean wifiOnly = NetworkUtil.getNetworkType() != NetworkType.WIFI &&
                                (softItem.downloadMode == DownloadStatus.WIFI_WAITING || !SharedPrefsSettings.getInstance().getBoolean("S_B_D_T_I", false));
                        boolean isMarketOnly = ConfigFacade.isGooglePlay();
                        if (isMarketOnly) {
                            SoftUseUploadController.reportCount(31185, false);
                            MarketLauncher.launchMarketSearch(this, softItem.name);
                        } else {
                            softItem.downloadMode = DownloadStatus.WAITING;
                            List<DownloadItem> downloadItems = new ArrayList<>();
                            downloadItems.add(DownloadItemConverter.toDownloadItem(softItem,
                                    entrySource, wifiOnly, posi));
                            try {
                                recoverManager.downloadItems(downloadItems);
                            } catch (StorageUnavailableException e) {
                                SoftUseUploadController.reportCount(31186, false);
                                showSdcardError();
                                softItem.downloadMode = DownloadStatus.NORMAL;
                            } catch (InsufficientSpaceException e) {
                                SoftUseUploadController.reportCount(31187, false);
                                Toast.makeText(this,
                                        getString(com.tencent.belnonor.R.string.obterel_storage_not_enough, softItem.packageName),
                                        Toast.LENGTH_SHORT).show();
                                softItem.downloadMode = DownloadStatus.FAIL;
                            } finally {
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
            // Tapping a row that is running, waiting or starting cancels it by deleting the task;
            // onDownloadsDeleted then resets the row.
            case START:// 准备状态
            case RUNNING:
            case WAITING:
                SoftUseUploadController.reportCount(30767, false);
                List<String> checkPack = new ArrayList<>();
                checkPack.add(softItem.uniqueKey);
                softItem.rank = 0;
                recoverManager.deleteDownloads(checkPack);
                break;
            // A finished row installs from its stored path.
            case FINISH:
                startSoftItemDownload(softItem, posi, adapter, view);
                break;
            // Installed rows ask before launching the app. If the launch fails and the package is
            // no longer installed, the row goes back to NORMAL.
            case INSTALL_SUCCESS: {
                if (softItem.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31395, false);
                } else if (softItem.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383, false);
                }
                String reportKey2 = com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder.buildReportKey(
                        entrySource, posi, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle.GRID, softItem.hasUpdate);
                SoftUseUploadController.reportCountWithParam(30886, reportKey2, false);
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
                                                    Intent intent = ObterelRecoverFragmentActivity.this.getPackageManager()
                                                            .getLaunchIntentForPackage(softItem.packageName);
                                                    ObterelRecoverFragmentActivity.this.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    PackageInfo pi = null;
                                                    try {
                                                        pi = ObterelRecoverFragmentActivity.this.getPackageManager().getPackageInfo(softItem.packageName, 0);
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

    public enum ConfigType {
        MOST_USE,
        GAME_CONFIG
    }

    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_PACKAGE_ADDED is handled; other actions fall through.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // The data string has the form package:<name>, and 8 characters are cut, so
                // package:com.example.app gives com.example.app.
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring(8, packageName.length());
                }

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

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
                        downloadableItems.remove(riginalItem);

                        if (recoverAdapter != null) {
                            recoverAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // mostUseCount is lowered here only for invisible rows.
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
                        if (!riginalItem.visible) {
                            mostUseCount--;
                        }
                        allMostUsedItems.remove(riginalItem);
                    }
                }

                updateMostUsedTitle();

                // mark the matching data and single-card items as installed
                if (recoverItems != null) {
                    int index = 0;
                    for (RecoverSoftItem recoverSoftItem : recoverItems) {
                        if (recoverSoftItem.enabled &&
                                (recoverSoftItem.viewType == RecoverSoftItem.RecoverViewType.DATA
                                        || recoverSoftItem.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD)
                                && recoverSoftItem.packageName.equals(packageName)) {

                            recoverSoftItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            isVisible = recoverSoftItem.visible;
                            refreshItemView(recoverSoftItem, index, true);
                        }
                        index++;
                    }
                }

                if (recommendTopic != null && recommendTopic.items != null) {
                    for (RecoverSoftItem recoverSoftItem : recommendTopic.items) {
                        if (recoverSoftItem.packageName.equals(packageName)) {
                            recoverSoftItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            break;
                        }
                    }
                }


                updateSearchHint();
                if (recoverManager != null) {
                    recoverManager.removeUpdatedApp(packageName);
                }


                // isVisible holds the visible flag of the last match and stays false when nothing
                // matched, so in that case too currentItemIndex advances once pendingPosition has
                // been set.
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
     * Uses the looper of the thread that constructs it in initData and holds the activity through
     * a WeakReference, so queued messages do not keep a destroyed activity alive.
     */
    private static class RecoverHandler extends Handler {

        private final WeakReference<ObterelRecoverFragmentActivity> activityRef;
        /**
         * data.loaded of the first network page. The first build finishes the load only when it is
         * false.
         */
        private boolean hasMoreData;

        public RecoverHandler(ObterelRecoverFragmentActivity view) {
            activityRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final ObterelRecoverFragmentActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // lastRefreshTime becomes the time elapsed since checkAndLoad.
                    activity.lastRefreshTime = System.currentTimeMillis() - activity.lastRefreshTime;

                    switch (msg.arg1) {
                        // arg1 0 comes from the loadState gate and builds the whole list.
                        case 0:
                            activity.loadState = 3;
                            activity.errorView.setVisibility(View.GONE);
                            activity.initBannerView();

                            activity.initMostUsedView();

                            // The two flags decide whether the single cards and topic groups go
                            // above or below the classify groups.
                            if (activity.recoverManager.hasNewAppFlag()) {
                                activity.flushSingleCards();
                            }
                            if (activity.recoverManager.hasNewTopicFlag()) {
                                activity.addTopicGroup
                                        (RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD
                                                , activity.newsList, true, false);
                            }
                            activity.addTopicGroup
                                    (RecoverSoftItem.RecoverCategory.CLASSIFY, DownloadScene.OBTEREL_SOFT_LIST,
                                            activity.baseItems, false, true);

                            if (!activity.recoverManager.hasNewAppFlag()) {
                                activity.flushSingleCards();
                            }
                            if (!activity.recoverManager.hasNewTopicFlag()) {
                                activity.addTopicGroup
                                        (RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD
                                                , activity.newsList, true, false);
                            }

                            activity.exposeHandleThread.clearCache();
                            activity.updateSearchHint();

                            activity.applyRecommendGroup();

                            // Here the hold lists themselves, not copies, are passed as the extra
                            // page.
                            if (activity.extraTaskPending.get()) {
                                FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "\u7b2c\u4e00\u6b21\u7684  \u5904\u7406\u989d\u5916\u7684");
                                Message message = obtainMessage();
                                message.what = 6;

                                RecoverSectionData recoverSectionData = new RecoverSectionData();
                                recoverSectionData.loaded = false;
                                recoverSectionData.friendItems = activity.classifySoftItems;
                                recoverSectionData.footerItems = activity.gameItems;
                                recoverSectionData.classifyItems = activity.bannerItems;
                                recoverSectionData.entry = activity.bannerInfo;
                                recoverSectionData.usefulItems = activity.cloudList;
                                recoverSectionData.bannerItems = activity.pendingRankItems;
                                message.obj = recoverSectionData;
                                sendMessage(message);

                            } else {
                                if (!hasMoreData) {
                                    FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "\u7b2c\u4e00\u6b21\u7684  \u5168\u90e8\u7ed3\u675f");
                                    activity.hasExposed = true;
                                    activity.recoverManager.stopRecovering();
                                    if (!SharedPrefsSettings.getInstance().getBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", false)) {
                                        activity.recoverManager.registerAppScan();
                                    }
                                    activity.recoverManager.sendRecoverRequest();
                                    activity.recoverManager.cancelRecover();
                                    if (!activity.hasRecommendedItems) {
                                        activity.recoverManager.loadRecommend();
                                    }
                                    if (activity.hasRecommendedItems) {
                                        activity.mostUsedView.showMostUseButton();

                                    }
                                    // Held topic cards are added now if the list is idle;
                                    // otherwise the loading row shows while hasMore is set.
                                    if (activity.pendingSectionType == 0 && activity.pendingTopicItems.size() > 0) {
                                        activity.addTopicGroup
                                                (RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD
                                                        , activity.pendingTopicItems, true, false);
                                        activity.pendingTopicItems.clear();
                                    } else {
                                        if (activity.hasMore) {
                                            if (!activity.recoverItems.contains(activity.selectedItem)) {
                                                activity.recoverItems.add(activity.selectedItem);
                                            }
                                        }
                                    }

                                }
                            }

                            activity.adapter.notifyDataSetChanged();


                            // The timing is logged only once.
                            if (activity.isRecoverMode) {
                                FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "Spend time : " + Long.toString(System.currentTimeMillis() - activity.startTime.longValue()) + " | soft sum " + Integer.toString(activity.mostUseCount) + " | Has load : " + Boolean.toString(activity.hasLoaded.booleanValue()));
                                activity.isRecoverMode = false;
                            }
                            break;

                        // -1: the load failed, so the error view shows the network-failure text.
                        case -1:
                            activity.errorView.setVisibility(View.VISIBLE);
                            ((TextView) activity.errorView.findViewById(R.id.obterel_historyandrecommend_cant_get_data_text)).setText(R.string.obterel_network_fail);
                            break;

                        // -2: clears the stored login key and starts login again.
                        case -2:
                            AccountApiProvider.getAccount().setLoginKey("");
                            activity.errorView.setVisibility(View.VISIBLE);

                            ((TextView) activity.errorView.findViewById(R.id.obterel_historyandrecommend_cant_get_data_text)).setText(R.string.obterel_network_fail);

                            activity.startLogin();
                            break;

                    }

                    // For every result the dialog closes, and dataLoaded makes later pages merge
                    // straight in. The download icon shows DOWNLOADING if any visible task is
                    // waiting, starting or running.
                    activity.dismissLoadingDialog();


                    activity.dataLoaded = true;
                    activity.downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);
                    List<DownloadItem> tasks = DownloadCenter.getInstance().getVisibleTasks();
                    for (DownloadItem downloadItem : tasks) {
                        if (downloadItem.status == DownloadStatus.WAITING || downloadItem.status == DownloadStatus.START || downloadItem.status == DownloadStatus.RUNNING) {
                            activity.downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.DOWNLOADING);
                            break;
                        }
                    }

                    break;
                // The loadState gate: the first what-4 records which side arrived (1 local, 2
                // network), and the other side's arrival sends what 0. So 2 then 1 builds the
                // list, 1 then 1 does nothing, and after the build (3) both are ignored.
                case 4:
                    int what = msg.arg1;
                    if (msg.arg1 == 2 && msg.obj != null) {
                        hasMoreData = (Boolean) msg.obj;
                        FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "mHasMore:" + hasMoreData);

                    }

                    switch (activity.loadState) {
                        case 0:
                            activity.loadState = what;
                            break;
                        case 1:
                            if (what == 2) {
                                sendEmptyMessage(0);
                            }
                            break;

                        case 2:
                            if (what == 1) {
                                sendEmptyMessage(0);
                            }
                            break;
                        case 3:
                            break;

                    }
                    break;
                case 6:
                    // Applies one page in a fixed order: banners, most-used, classify cards,
                    // single cards, topic cards, recommend entry, then one full rebind.
                    RecoverSectionData recoverSectionData = (RecoverSectionData) msg.obj;
                    long startTime1 = System.currentTimeMillis();

                    activity.updateBanner(recoverSectionData.classifyItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "banner\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime1));
                    long startTime2 = System.currentTimeMillis();

                    activity.addMostUsedItems(recoverSectionData.footerItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u5e38\u7528\u8f6f\u4ef6\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime2));

                    long startTime3 = System.currentTimeMillis();
                    activity.handleClassifyCards(recoverSectionData.friendItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u5206\u7c7b\u8f6f\u4ef6\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime3));

                    long startTime4 = System.currentTimeMillis();
                    activity.handleSingleCards(recoverSectionData.usefulItems);

                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u5355\u4e2a\u5361\u7247\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime4));

                    long startTime5 = System.currentTimeMillis();
                    activity.handleTopicCards(recoverSectionData.bannerItems);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u4e13\u9898\u5361\u7247\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime5));

                    long startTime6 = System.currentTimeMillis();
                    activity.addRecommendGroup(recoverSectionData.entry);
                    FileLog.logError(ObterelRecoverFragmentActivity.TAG, "\u6e38\u620f\u5361\u7247\u6d88\u8017\u7684\uff1a" + (System.currentTimeMillis() - startTime6));

                    long startTime7 = System.currentTimeMillis();

                    activity.adapter.notifyDataSetChanged();


                    activity.exposeHandleThread.clearCache();
                    activity.updateSearchHint();
                    // A page with loaded false ends the load, and the same closing steps as the
                    // first build run.
                    if (!recoverSectionData.loaded) {
                        FileLog.logInfo(ObterelRecoverFragmentActivity.TAG, "\u6279\u91cf\u5904\u7406\u5b8c\u6bd5");
                        activity.hasExposed = true;
                        activity.recoverManager.stopRecovering();
                        if (!SharedPrefsSettings.getInstance().getBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", false)) {
                            activity.recoverManager.registerAppScan();
                        }
                        activity.recoverManager.sendRecoverRequest();
                        activity.recoverManager.cancelRecover();
                        if (!activity.hasRecommendedItems) {
                            activity.recoverManager.loadRecommend();
                        }
                        if (activity.hasRecommendedItems) {
                            activity.mostUsedView.showMostUseButton();
                        }
                    }
                    break;

                // what 9 comes from onExtraItemsLoaded.
                case 9:
                    activity.refreshTopicCard();
                    break;

            }
        }


    }

    /**
     * The empty body means PimBaseActivity's version does not run here; setTranslucentStatus
     * handles the status bar.
     */
    @Override
    protected void applyStatusBarColor() {
    }

    /**
     * Dialog with three choices: download now on mobile data, wait for wifi, or wait and open the
     * wifi manager. Both wait choices queue the task with the wifi-wait mark 3 and set the flag
     * read by handleItemClick; a storage error resets the row.
     */
    private void showWifiDownloadDialog(final SoftItem softItem,
                                        final DataSetChangeListener updateListener,
                                        final RecyclerView recyclerView,
                                        final SoftItemAdapter adapter,
                                        final ArrayList<RecoverSoftItem> items,
                                        final int position) {
        final WifiEnableDialog dialog = new WifiEnableDialog(this);
        // The size is shown from sizeBytes / 1024 with decimal formatting.
        dialog.setApkSize(FileSizeFormat.formatSizeDecimal(softItem.sizeBytes / 1024L)).
                setOnWifiDialogClickListener(new WifiEnableDialog.WifiDialogClickListener() {
                    @Override
                    public void onDownloadClick() {
                        dialog.dismiss();
                        showWifiTipIfNeeded(updateListener, recyclerView, adapter, items, position);
                    }

                    @Override
                    public void onWaitClick() {
                        dialog.dismiss();
                        SoftUseUploadController.reportCount(31794, false);
                        softItem.downloadMode = DownloadStatus.WIFI_WAITING;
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
                            softItem.downloadMode = DownloadStatus.NORMAL;
                            return;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187, false);
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, softItem.packageName), Toast.LENGTH_SHORT).show();
                            //空间不够
                            softItem.downloadMode = DownloadStatus.FAIL;
                            return;
                        } finally {
                            refreshAdapterItem(updateListener, recyclerView, position, softItem, true);
                        }

                    }

                    @Override
                    public void onRecommendClick() {
                        dialog.dismiss();
                        WiFiRecommendUtils.openWifiManagerPageDefault();
                        SoftUseUploadController.reportCount(31794, false);
                        softItem.downloadMode = DownloadStatus.WIFI_WAITING;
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
                            softItem.downloadMode = DownloadStatus.NORMAL;
                            return;
                        } catch (InsufficientSpaceException e) {
                            SoftUseUploadController.reportCount(31187, false);
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, softItem.packageName), Toast.LENGTH_SHORT).show();
                            //空间不够
                            softItem.downloadMode = DownloadStatus.FAIL;
                            return;
                        } finally {
                            refreshAdapterItem(updateListener, recyclerView, position, softItem, true);
                        }
                    }
                }).show();
    }

    private void showWifiTipIfNeeded(DataSetChangeListener updateListener, RecyclerView recyclerView, SoftItemAdapter adapter, ArrayList<RecoverSoftItem> items, int position) {
        // Sets wifiTipShown once, then always runs the download state machine.
        if (!wifiTipShown && wifiTipEnabled && !ConfigFacade.isGooglePlay()) {
            wifiTipShown = true;
        }
        //处理下载事件
        handleItemClick(updateListener, recyclerView, adapter, items, position);
    }

    private void updateMostUsedTitle() {

        if (mostUsedView == null) {
            return;
        }

        //是否包含推荐的
        boolean isHasRecommend = false;

        // isHasRecommend is true when any panel row is invisible. Both lists empty gives an
        // all-recovered title; an empty panel with a non-empty most-used list counts the apps in
        // progress; otherwise the generic or the counted download title is used.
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

    private void reportItemClick(SoftItem softItem, int postion) {
        // Passes the row, its position, the entry scene and the row's download scene to
        // ReportIntentService through ServiceStarter.
        Intent intent = new Intent(this, ReportIntentService.class);
        intent.putExtra("position", postion);
        intent.putExtra("sourcefrom", entrySource.toInt());
        intent.putExtra("softboxitem", softItem);
        intent.putExtra("fromwhich", softItem.downloadSource.toInt());
        ServiceStarter.startServiceSafely(this, intent);
    }
}
