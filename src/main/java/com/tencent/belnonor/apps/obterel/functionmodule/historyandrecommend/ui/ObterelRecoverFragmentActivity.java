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
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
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
import softlist.SoftListHelper;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.VisibleItemReporter;
import app.obterel.recommend.ObterelRecoverLogic;

/**
 * 软件历史
 */
public class ObterelRecoverFragmentActivity extends PimBaseActivity {
    public static final String COME_FROM_OBTEREL = "COME_FROM_OBTEREL";
    public static final String COME_FROM_SYNC_INIT = "COME_FROM_SYNC_INIT";
    private static final String TAG = ObterelRecoverFragmentActivity.class.getSimpleName();

    public static final String EXTRAS_FROM = "EXTRAS_FROM";

    public static final String DEL_PACKAGE_NAME_LIST = "DEL_PACKAGE_NAME_LIST";

    public static final String USEFUL_PACKAGE_NAME_NEED_ADD_LIST = "USEFUL_PACKAGE_NAME_NEED_ADD_LIST";

    public static final String USEFUL_PACKAGE_NAME_NEED_DEL_LIST = "USEFUL_PACKAGE_NAME_NEED_DEL_LIST";

    private static float bannerAlphaMin;
    private static float bannerAlphaMax;
    private static float bannerMarginTop;
    private static float bannerMarginBottom;
    private static float bannerScrollDistance;
    private SoftItemAdapter adapter;
    private List<BaseItemInfo> allItems = new ArrayList<>();
    private int loadState = 0;
    private List<BaseItemInfo> allItems2 = new ArrayList<>();
    private DownloadStateImageView downloadStateView;
    private List<BaseItemInfo> bannerInfos = new ArrayList<>();
    private RecoverSoftItem selectedItem;
    private View loadingView;
    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();
    private Message pendingMessage;
    private SoftItemAdapter.ItemListener itemClickListener2 = new SoftItemAdapter.ItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Adapter positions index recoverItems directly, so the list must stay in step with
            // what the adapter shows.
            RecoverSoftItem selectedItem = recoverItems.get(position);
            if (selectedItem.viewType == RecoverSoftItem.RecoverViewType.DATA || selectedItem.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) {
                handleItemClick(position);
            }
        }

        @Override
        public void onItemBound(int position) {
            RecoverSoftItem selectedItem = recoverItems.get(position);
            if ((selectedItem.viewType == RecoverSoftItem.RecoverViewType.DATA || selectedItem.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) && selectedItem.downloadable) {
                reportItemClick(selectedItem, position);
            }
        }

        @Override
        public void onButtonClick(View view, int position) {
            RecoverSoftItem item = recoverItems.get(position);
            if (item.viewType == RecoverSoftItem.RecoverViewType.DATA || item.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD) {
                // Rows marked IGNORE, and rows that cannot be downloaded, never open the detail
                // page.
                if (item.downloadStatus == DownloadStatus.IGNORE) {
                    return;
                }
                if (!item.downloadable || !(item.viewType == RecoverSoftItem.RecoverViewType.DATA || item.viewType == RecoverSoftItem.RecoverViewType.SINGLE_CARD)) {
                    return;
                }
                ObterelSoftwareDetailActivity.jumpToMe(ObterelRecoverFragmentActivity.this, item, entrySource, position);
            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SoftUseUploadController.reportCount(31657, false);
            refreshMostUsed(true);
        }
    };
    private int bannerTopOffset = 0;
    private int totalScrollY = 0;
    private int pendingSectionType = 0;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Stores the raw scroll state; 0 is RecyclerView's idle state, so any other value
            // means the list is being dragged or is settling.
            pendingSectionType = newState;
            if (newState != 0) {
                adapter.setLoading(true);
                // canScrollVertically exists from API 14 on; below that the top bar goes half
                // transparent on every scroll, since there is no way to tell whether the list can
                // still move down.
                if (Build.VERSION.SDK_INT >= 14) {
                    // A direction of 1 asks whether the list can still scroll downward, so the
                    // bottom of the list leaves the bar unchanged.
                    if (recyclerView.canScrollVertically(1)) {
                        setTopBarAlpha(0.5f);
                    }
                } else {
                    setTopBarAlpha(0.5f);
                }
            } else {
                adapter.setLoading(false);
                if (Build.VERSION.SDK_INT >= 14) {
                    if (recyclerView.canScrollVertically(1)) {
                        showTopBarOpaque();
                    } else {
                        // Once the list rests at its bottom, the top bar turns fully transparent
                        // and contentView is hidden.
                        setTopBarAlpha(0.0f);
                        contentView.setVisibility(View.GONE);
                    }
                }
                // Queued topic items are merged only when scrolling stops and only after exposure,
                // so the data set never changes while the list is moving. selectedItem is taken
                // out before the group is added.
                if (hasExposed && pendingTopicItems.size() > 0) {
                    if (recoverItems.contains(selectedItem)) {
                        recoverItems.remove(selectedItem);
                    }
                    addRecoverGroup(RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD, pendingTopicItems, true, false);
                    // Cleared right after the merge so the next idle state does not add the same
                    // group again.
                    pendingTopicItems.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Running total of vertical scroll; deltas of 30 and then -10 leave it at 20.
            ObterelRecoverFragmentActivity.this.totalScrollY += dy;
            // hand the scroll delta to the handler, then ask it to refresh
            Message msg = handler.obtainMessage();
            // The delta travels boxed as an Integer in a what=2 message. Both messages go to the
            // same handler with no delay, so the delta is handled before the what=1 refresh.
            msg.what = 2;
            msg.obj = dy;
            handler.sendMessage(msg);
            handler.sendEmptyMessage(1);
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.obterel_recover_manage_center_layout:
                    SoftUseUploadController.reportCount(30874, false);
                    Intent intent = new Intent(ObterelRecoverFragmentActivity.this, FileTransferCenterActivity.class);
                    intent.putExtra(EXTRAS_FROM, ObterelEntryScene.RECOVER.toInt());
                    // Request code 2 identifies the transfer center's result.
                    startActivityForResult(intent, 2);
                    break;
                case R.id.obterel_back_close:
                    // The close button only stores this flag; it does not finish the activity.
                    SharedPrefsSettings.getInstance().putBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", true);
                    break;
                case R.id.obterel_recover_update_layout:
                    SoftUseUploadController.reportCount(31559, false);
                    Intent i = new Intent(ObterelRecoverFragmentActivity.this, ObterelUpdateActivity.class);
                    // The local app list is attached only once recoverManager has loaded; before
                    // that the update screen opens without UPDATE_LIST.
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
                    showContent();
                    break;
                case R.id.obterel_game:
                    SoftUseUploadController.reportCount(31786, false);
                    contentView.setVisibility(View.GONE);
                    // The topic is marked selected before handleRecoverAction runs.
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
    private TextView badgeCountView;
    private int itemWidth;
    private ImageView backIcon2;
    private ImageView backIcon;
    private View headerDivider;
    private Handler handler;
    private View emptyView;
    private TextView searchHintView;
    private View bottomBarView;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private VisibleItemReporter exposeHandleThread;
    private SoftListHelper listHelper;
    private LinearLayout headerContainer;
    private InstallBroadcastReceiver installReceiver;
    private View contentView;
    private RelativeLayout bannerContainer;
    public ImageView mBg;
    private int bannerBottom;
    private BannerPagerAdapter bannerHelper;
    private RecyclerView recyclerView;
    private ObterelViewMostUsedView mostUsedView;
    public RelativeLayout mBanner;
    public ScrollViewPager mBannerViewPager;
    private ObterelYyEntry bannerInfo;
    private View footerView;
    private Long startTime;
    private InstallCenter installHelper;

    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW;
    }

    public enum ListType {
        MOST_USE,
        GAME_CONFIG;
    }

    private List<BaseItemInfo> baseItems = new ArrayList<>();
    private List<BaseItemInfo> categoryItems = new ArrayList<>();
    private List<BaseItemInfo> newsList = new ArrayList<>();
    private List<BaseItemInfo> gameCardItems = new ArrayList<>();
    private List<BaseItemInfo> gameItems = new ArrayList<>();
    private List<BaseItemInfo> bannerItems = new ArrayList<>();
    private List<BaseItemInfo> classifySoftItems = new ArrayList<>();
    private List<BaseItemInfo> cloudList = new ArrayList<>();
    private List<BaseItemInfo> pendingRankItems = new ArrayList<>();
    private List<BaseItemInfo> pendingTopicItems = new ArrayList<>();
    private ObterelEntryScene entrySource = ObterelEntryScene.MAINUI;
    private Dialog gameDialog;
    private Dialog tipDialog;

    /**
     * -1 means no pending position.
     */
    private int pendingPosition = -1;

    /**
     * -1 means no current item.
     */
    private int currentItemIndex = -1;

    private RecoverHandler handler2;
    /**
     * Starts true, so the first load is distinguishable from later ones.
     */
    private AtomicBoolean isFirstLoad = new AtomicBoolean(true);
    private int spanCount = 0;
    private boolean dataLoaded = false;
    private boolean hasNetLoaded = false;
    private ObterelYyEntry recommendTopic;
    private boolean hasRecommendedItems;
    private ObterelRecoverLogic recoverManager = null;
    private boolean hasMore = false;
    private AtomicBoolean extraTaskPending = new AtomicBoolean(false);
    private boolean hasExposed = false;
    protected long lastRefreshTime = 0L;
    protected boolean hasMore2 = false;

    private Boolean isRecoverMode = true;
    private Boolean hasLoaded = false;

}
