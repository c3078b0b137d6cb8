/*
 * Runs one news channel's list: a bounce list with a pull-down refresh header and a load-more
 * footer, plus loading, failure and empty panels that replace or cover it. Requests go to
 * PortalNewsCache: loadNewsList reads the cache and loadNewsFromServer fetches from the network.
 * Their callbacks reach onRequestFinished and onLoadResult, and from there a msgLoadResult message
 * carries the data to handleNewsResult and then to setAdapterItems. All view changes pass through
 * the main-looper handler's message codes, while a msgTimeout message races each request. Scroll
 * and elastic-scroll callbacks drive the header state machine and the footer, and item taps build
 * a continue-reading list before opening the reader.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsBaseInfoItem;
import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.object.TwoCardInfo;
import com.tencent.belnonor.apps.news.ui.NewsChannelIds;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadBaseActivity;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadDataItem;
import com.tencent.belnonor.apps.news.ui.NewsListAdapter;
import com.tencent.wscl.wslib.platform.FileLog;
import app.news.ManufacturerStats;
import app.news.PortalNewsCache;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import uilib.components.QLinearLayout;

/**
 * Tab Indicator下面的新闻ListView列表,
 * 以及对应的动画 / 请求数据 / 加载正在刷新的VIEW / 空数据 / 加载失败... 等各种状态切换
 */
public class NewsChannelListView extends QLinearLayout implements ProgressCallback, NewsTabView {
    /**
     * Log tag passed to every FileLog call in this class.
     */
    public static final String TAG = "l";
    // 12秒超时，超时显示加载失败状态.
    private final int requestTimeoutMs = 12 * 1000;
    // 加载数据结果.
    private final int msgLoadResult = 1;
    // 发送请求数据.
    private final int msgRequest = 3;
    // 更新内容提示.
    private final int msgTip = 4;
    // 隐藏下拉刷新的Header.
    private final int msgHideRefresh = 5;
    // 加载数据成功，隐藏下拉刷新View.
    private final int msgDismissRefresh = 6;
    // 隐藏上拉Footer.
    private final int msgHideFooter = 7;
    // 加载数据超时.
    private final int msgTimeout = 8;
    // 执行刷新.
    private final int msgRefresh = 9;
    // 数据加载失败.
    private final int msgFailure = 16;
    // 添加headitems
    private final int msgPrepend = 17;

    // 下拉刷新Header的高度
    private int refreshViewHeight = -1;
    // SD卡无文件时是否已经重试过? true = 重试过了.
    private boolean sdCardRetried = false;
    // 是否是新的Wi-Fi连接? true = 是的.
    private boolean newWifiConnection = false;
    // 重试标记.
    private boolean retryFlag = false;
    // 新闻列表 <--> 自定义Adapter.
    private QBounceListView listView = null;
    /**
     * Built in initViews over the items list; setAdapterItems builds a new one only if this is
     * still null.
     */
    private NewsListAdapter adapter = null;
    // 可以改变标题栏的界面样式? true = 可以改变
    private boolean canChangeTitlePanel = true;
    private final boolean keepHeader = true;
    // 统计用户一个会话中手动加载的页数.
    private int loadMoreCounter = 0;
    // 上一次出现在屏幕上的顶部position位置.
    private int lastFirstVisible = -1;
    // 上一次刷新图片时的顶部position位置.
    private int previousFirstVisible = 0;
    /**
     * Set through setBlockType. blockType is passed to requestPortalInfo as neededId, and
     * onRequestFinished only writes it to the log.
     */
    private int blockType = 0;
    private int blockSubType = -1;
    // 回调到模块VIEW中.
    private PortalTabsListener portalTabsListener = null;
    // 是否可以自动加载? true = 可以
    private boolean canAutoLoadMore = true;
    // Tab类型.
    private int tabType = 1;
    // 上一次请求返回数据的Context
    private String lastRequestContext = "";
    // 本次刷新需要加入大图
    private boolean markBigPicture = false;
    // 请求成功但没有返回数据.
    private boolean emptyDataLoaded;

    // 往里面加的Item.
    private ArrayList<NewsViewDataItem> items = new ArrayList<NewsViewDataItem>();

    // 显示模式.
    private int displayMode = 0;

    /**
     * showLoadingState hides the list and shows listIsNullLoading along with either
     * loadingContainer, whose findingImage spins, or loadingFailContainer. showListState undoes
     * the first part, and emptyView is toggled on its own.
     */
    private LinearLayout loadingFailContainer;
    private LinearLayout listIsNullLoading;
    private TextView loadFailedTitle;
    private ImageView findingImage;
    private Button reloadButton;
    private LinearLayout loadingContainer;
    private View emptyView;

    /**
     * Receives every scroll-state change, but onScroll events with the computed offset only while
     * canChangeTitlePanel is true.
     */
    private ScrollListener delegateScrollListener;
    /**
     * Recommend items prepended on the primary channel. They are kept so that a refresh can clear
     * items and put them back on top, and so that new pages are inserted after them.
     */
    private ArrayList<NewsViewDataItem> headItems;

    /**
     * Installed on the list by bindListeners. It turns scroll events into automatic page loads and
     * forwards scrolling to the delegate.
     */
    private LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener() {
        // The last offset handed to the delegate, recomputed on every forwarded onScroll.
        private int scrollOffset = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // The top row moving to a larger index means the user is scrolling toward the end.
            // Example: first=30, visible=8, total=50 gives 38 >= 35, so showFooter(true) runs;
            // showFooter ignores repeat calls while its spinner is visible, so one burst of
            // scrolling sends one request.
            if (canAutoLoadMore) {
                // 快速滑动到底部，自动拉取下一页.
                if (lastFirstVisible >= 0 && lastFirstVisible < firstVisibleItem) {
                    final int LOAD_OFFSET = 15;
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - LOAD_OFFSET) {
                        FileLog.logInfo(TAG, "\u5feb\u6ed1\u5012\u5e95\u90e8\u4e86\uff0c\u8d76\u7d27\u52a0\u8f7d\u4e0b\u4e00\u9875...");
                        showFooter(true);
                    }
                }
            }

            // Updated even when auto-load is off so the direction test stays current. Refresh
            // paths reset it to -1, which makes the next onScroll skip the direction test.
            lastFirstVisible = firstVisibleItem;

            // 下面才是真正的改变标题栏所需要的样式.
            if (!canChangeTitlePanel) {
                return;
            }

            if (delegateScrollListener != null) {
                scrollOffset = computeScrollOffset();
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrollOffset);
            }
        }

        @Override
        public void onLoadMore() {
            // Called when scrolling goes idle. It resets the visible holders, then asks the
            // adapter with its flag false; loadMore asks the same question with true.
            FileLog.logInfo(TAG, "on idle state...");
            resetVisibleHolders();
            if (adapter.needLoadMore(listView.getLastVisiblePosition(), false)) {
                FileLog.logInfo(TAG, "\u5230\u8fbe\u5217\u8868\u6700\u5e95\u90e8\uff0c\u81ea\u52a8\u62c9\u53d6\u4e0b\u4e00\u4e0b\u7684\u8d44\u8baf...");
                showFooter(true);
            }
        }

        @Override
        public void setLoadMoreEnabled(boolean isFling) {
            FileLog.logInfo(TAG, "is fling = " + isFling);
            if (adapter != null) {
                adapter.setShowMore(isFling);
            }
        }
    };

    // 主线程消息处理.
    private WeakReferenceHandler<NewsChannelListView> handler = new WeakReferenceHandler<NewsChannelListView>(
            this, context.getApplicationContext()
            .getMainLooper()) {

        // Every message code handled here is posted by this class, so background callbacks reach
        // the views only through this method on the main looper.
        @Override
        protected void onMessage(NewsChannelListView outer, android.os.Message msg) {
            if (outer == null) {
                return;
            }

            switch (msg.what) {

                // arg1 is the needCallback flag from onLoadResult and is treated as load-more.
                // arg2 carries isBgOperation. The bundle's NEWSESSION value becomes isRefresh, and
                // noChanged is present only on the server-result path.
                case msgLoadResult:
                    boolean isLoadMore = msg.arg1 == 1;
                    boolean noChanged = false;
                    boolean isRefresh = false;
                    boolean isNewSession = msg.arg2 == 1;
                    Bundle extra = msg.getData();
                    if (extra != null) {
                        noChanged = extra.getBoolean("noChanged", false);
                        isRefresh = extra.getBoolean("NEWSESSION", false);
                    }
                    handleNewsResult(isLoadMore, isNewSession, (ArrayList<NewsViewDataItem>) msg.obj, noChanged, isRefresh);
                    break;

                case msgTip:
                    String text = (String) msg.obj;
                    showRefreshDone(text);
                    break;

                // Message.getData never returns null, so missing keys fall back to the defaults
                // given here.
                case msgRequest: {
                    Bundle data = msg.getData();
                    boolean needCallback = data.getBoolean("isPullUpOperation", false);
                    boolean needAdData = data.getBoolean("needAdData", true);
                    boolean newSession = data.getBoolean("isNewSession", false);
                    requestNewsList(needCallback, needAdData, newSession);
                    break;
                }

                case msgHideRefresh:
                    hideRefreshHeader();
                    break;

                case msgDismissRefresh:
                    dismissRefreshHeader(true);
                    break;

                // obj is the Boolean that showLoadDoneTip packs in. The footer's height shrinks to
                // zero over 200 ms, and afterwards the height is set back to WRAP_CONTENT so the
                // next showFooter lays out at full size.
                case msgHideFooter:
                    final boolean _animate = (Boolean) msg.obj;
                    hideViewAnimated(footerLayout, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Cleared first so onStart does not replay a hide that has already
                            // finished.
                            pendingAnimationListener = null;
                            pendingView = null;
                            hideFooter();
                            footerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            footerLayout.requestLayout();
                            // actionCallback runs only for tips posted with directlyHide true.
                            if (_animate && actionCallback != null) {
                                actionCallback.run();
                            }
                        }
                    });
                    break;

                case msgFailure:
                    showLoadFailure(msg.arg1 == 1, msg.arg2 == 1);
                    break;

                // arg1 is the load-more flag from sendTimeoutMessage. The retry flag is dropped so
                // a late cache reply is not taken as the end of a retry.
                case msgTimeout:
                    FileLog.logInfo(TAG, "request time out...");
                    handler.removeMessages(msgTimeout);
                    retryFlag = false;
                    showLoadFailure(msg.arg1 == 1, true);
                    break;

                // Sent only by sendRefreshMessage, whose arg1 is always 1, so doRefresh gets true.
                // arg2 carries isPullUp and adds the upgrade header.
                case msgRefresh:
                    FileLog.logInfo(TAG, "MSG_DO_REFRESH");
                    handler.removeMessages(msgRefresh);
                    doRefresh(msg.arg1 == 1);
                    if (msg.arg2 == 1) {
                        showUpgradeHeader();
                    }
                    break;

                // obj is the hot-marked list posted by loadRecommendData.
                case msgPrepend:
                    prependItems((ArrayList<NewsViewDataItem>) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fields are assigned before initViews because the adapter and the inflated views use context
     * and positionId. failCount starts at zero so the first failure shows the first wording.
     */
    public NewsChannelListView(Context context, int displayMode, ActionCallback actionCallback, int positionId) {
        super(context);
        this.context = context;
        this.actionCallback = actionCallback;
        this.positionId = positionId;
        this.displayMode = displayMode;
        setOrientation(LinearLayout.VERTICAL);
        failCount = 0;
        initViews();
        restoreState(null);
    }

    /**
     * Assumes every row is as tall as the first visible child. Example: top=-40, position 3,
     * height 200 gives 40 + 600 = 640.
     */
    private int computeScrollOffset() {
        View firstChild = listView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        return -firstChild.getTop() + firstVisiblePosition * firstChild.getHeight();
    }

    /**
     * Converts list positions to adapter positions by subtracting the header count. adjust maps
     * them back to child indexes. Example: 1 header, first visible 0 gives firstPos -1, so
     * adjust=1 and firstPos=0, and item i sits at child 1+i.
     */
    public void resetVisibleHolders() {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int firstPos = firstVisiblePosition - listView.getHeaderViewsCount();
        int lastPos = listView.getLastVisiblePosition();
        lastPos -= listView.getHeaderViewsCount();
        int adjust = 0;
        if (firstPos < 0) {
            adjust = -firstPos;
            firstPos = 0;
        }
        int count = adapter.getCount();
        if (lastPos >= count) {
            lastPos = count - 1;
        }

        int pos = previousFirstVisible;
        // True when the top row index grew since the last call. The walk then resets holders from
        // top to bottom, and otherwise from bottom to top.
        boolean moveUp = pos >= 0 && firstVisiblePosition > pos;
        // Stored before the loops so the next idle scroll compares against this position.
        previousFirstVisible = firstVisiblePosition;
        if (moveUp) {
            FileLog.logInfo(TAG,
                    "\u624b\u6307\u5411\u4e0a\u6ed1, \u4ece\u4e0a\u5f80\u4e0b\u5237\u65b0\u8d44\u8baf\u7684\u56fe\u7247\uff0cfirstPos = " + firstPos + " , lastPos = " + lastPos + " , adjust = " + adjust);
            for (int i = firstPos; i <= lastPos; i++) {
                View childView = listView.getChildAt(
                        adjust + i - firstPos);
                if (childView != null && childView.getTag() != null) {
                    Object tag = childView.getTag();
                    if (tag != null) {
                        if (tag instanceof NewsListAdapter.ViewHolder) {
                            NewsListAdapter.ViewHolder holder = (NewsListAdapter.ViewHolder) tag;
                            holder.reset();
                        }
                    }
                }
            }
        } else {
            FileLog.logInfo(TAG, "\u624b\u6307\u5411\u4e0b\u6ed1, \u4ece\u4e0b\u5f80\u4e0a\u5237\u65b0\u8d44\u8baf\u7684\u56fe\u7247\uff0cfirstPos = " + lastPos + " , lastPos = " + firstPos + " , adjust = " + adjust);
            for (int i = lastPos; i >= firstPos; --i) {
                View childView = listView.getChildAt(
                        adjust + i - firstPos);
                if (childView != null && childView.getTag() != null) {
                    Object tag = childView.getTag();
                    if (tag != null) {
                        if (tag instanceof NewsListAdapter.ViewHolder) {
                            NewsListAdapter.ViewHolder holder = (NewsListAdapter.ViewHolder) tag;
                            holder.reset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the primary channel accepts recommend items, and only a non-empty list. They go in
     * front of the current items and are kept in headItems for later refreshes; a second call puts
     * its list in front again and replaces headItems.
     */
    private void prependItems(ArrayList<NewsViewDataItem> headItems) {
        if (positionId == NewsChannelIds.getPrimaryId() && null != headItems && headItems.size() > 0)    {
            this.headItems = headItems;
            items.addAll(0, this.headItems);
            setAdapterItems(items, false);
        }
    }

    /**
     * Reads the channel through the cache. The reply is reposted to the handler, and only its
     * error code and items are used: fetchKind is replaced by GET_PORTAL_INFO, lastReqContext is
     * dropped and isBgOperation is false.
     */
    private void requestNewsList(final boolean needCallback, boolean needAdData, boolean isNewSession) {
        NewsListView newsListView = new NewsListView() {
            @Override
            public void onPortalTabs(ArrayList<PortalNewsTabInfo> arrayList, boolean isCache) {

            }

            @Override
            public void loadTab(final int errorCode, final ArrayList<NewsViewDataItem> dataItems, final NewsRequestKind.Action fetchKind, final String lastReqContext, final boolean isNewSession) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The outer needCallback later becomes arg1 of msgLoadResult, the
                        // load-more flag.
                        onLoadResult(errorCode, dataItems, NewsRequestKind.Action.GET_PORTAL_INFO, needCallback, isNewSession, false);
                    }
                });
            }
        };
        PortalNewsCache.getInstance().loadNewsList(context, newsListView, positionId);
    }

    /**
     * isLoadMore picks footer or header feedback. isRefresh decides whether existing items are
     * dropped, and noChanged marks an empty server reply when the list may still hold data.
     */
    private void handleNewsResult(boolean isLoadMore, boolean isNewSession, ArrayList<NewsViewDataItem> viewData, boolean noChanged, boolean isRefresh) {
        // An empty server reply with data on screen only shows a tip; with nothing on screen it
        // shows the empty state instead.
        if (noChanged) {
            if (adapter != null && adapter.getDataCount() > 0) {
                showListState();
                failCount = 0;
                if (isLoadMore) {
                    // On the default channel outside a new session the footer tip hides after 1 s
                    // and fires actionCallback. Every other case waits 2.5 s and does not fire it.
                    if (positionId == NewsChannelIds.getDefaultId() && !isNewSession) {
                        final String tip = context
                                .getString(R.string.skill_refresh_wording_below);
                        showLoadDoneTip(tip, true);
                    } else {
                        final String tip = context
                                .getString(R.string.load_more_news_failed);
                        showLoadDoneTip(tip, false);
                    }
                } else {
                    if (positionId == NewsChannelIds.getDefaultId()) {
                        final String tip = context
                                .getString(R.string.skill_refresh_wording);
                        showRefreshDone(tip);
                    } else {
                        //新闻没更新
                        final String tip = context.getString(R.string.refresh_news_failed);
                        showRefreshDone(tip);
                    }
                }
            } else {
                showEmptyState();
            }
            return;
        }

        // The fall-through path in onLoadResult sends no noChanged key, so a null or empty list
        // arriving that way ends here.
        if (viewData == null || viewData.isEmpty()) {
            showEmptyState();
        } else {
            showListState();
            failCount = 0;
            // A non-load-more result gives header feedback before the list changes.
            if (!isLoadMore) {
                if (isNewSession) {
                    showUpgradeHeader();
                } else {
                    // On tabType 2 the header just hides. Otherwise a count tip is queued; for
                    // example, 5 new items format update_news_tips with 5 and the header dismisses
                    // 1 s after showing it.
                    if (tabType == 2) {
                        dismissRefreshHeader(false);
                    } else {
                        Message tipMsg = handler.obtainMessage();
                        tipMsg.what = msgTip;
                        int count = viewData.size();
                        tipMsg.obj = String.format(context.getString(R.string.update_news_tips), count);
                        handler.sendMessage(tipMsg);
                    }
                }
                // A refresh replaces the list but keeps the prepended recommend items on top.
                if (isRefresh) {
                    items.clear();
                    if (null != headItems && headItems.size() > 0)    {
                        items.addAll(headItems);
                    }
                }

                if (isLoadMore) {
                    if (items.size() == 0 &&
                            (positionId == NewsChannelIds.getDefaultId() ||
                                    positionId == NewsChannelIds.getPrimaryId())
                            && viewData.size() > 0
                            && viewData.get(0).baseInfo.displayStyle == NewsListAdapter.ItemViewType.BIG_PICTURE.toInt()
                            && markBigPicture) {
                        viewData.get(0).baseInfo.isSelected = true;
                        PortalNewsCache.getInstance().postItemRemove(positionId, viewData.get(0));
                        markBigPicture = false;
                    }
                    items.addAll(viewData);
                } else {
                    // New data goes after the recommend items. Example: with 2 head items, 5 new
                    // items take positions 2–6 and older items shift down.
                    int itemSize = headItems != null ? headItems.size() : 0;
                    // Runs only on the default or primary channel, on an empty list, when the
                    // first new item has big-picture style and a cache miss set markBigPicture.
                    // That item is marked selected and removed from the cache, and the flag is
                    // cleared so this happens once.
                    if (items.size() == 0 &&
                            (positionId == NewsChannelIds.getDefaultId() ||
                                    positionId == NewsChannelIds.getPrimaryId())
                            && viewData.size() > 0
                            && viewData.get(0).baseInfo.displayStyle == NewsListAdapter.ItemViewType.BIG_PICTURE.toInt()
                            && markBigPicture) {
                        viewData.get(0).baseInfo.isSelected = true;
                        PortalNewsCache.getInstance().postItemRemove(positionId, viewData.get(0));
                        markBigPicture = false;
                    }
                    items.addAll(itemSize, viewData);
                }
                // Refresh-style results pass true for isKeepTop; load-more results below pass
                // false.
                setAdapterItems(items, true);
            } else {
                // A load-more result stops the footer spinner before new rows are added.
                hideFooter();
                if (isRefresh) {
                    items.clear();
                    if (null != headItems && headItems.size() > 0)    {
                        items.addAll(headItems);
                    }
                }

                if (isLoadMore) {
                    if (items.size() == 0 &&
                            (positionId == NewsChannelIds.getDefaultId() ||
                                    positionId == NewsChannelIds.getPrimaryId())
                            && viewData.size() > 0
                            && viewData.get(0).baseInfo.displayStyle == NewsListAdapter.ItemViewType.BIG_PICTURE.toInt()
                            && markBigPicture) {
                        viewData.get(0).baseInfo.isSelected = true;
                        PortalNewsCache.getInstance().postItemRemove(positionId, viewData.get(0));
                        markBigPicture = false;
                    }
                    // Load-more pages go at the end of the list.
                    items.addAll(viewData);
                } else {
                    int itemSize = headItems != null ? headItems.size() : 0;
                    if (items.size() == 0 &&
                            (positionId == NewsChannelIds.getDefaultId() ||
                                    positionId == NewsChannelIds.getPrimaryId())
                            && viewData.size() > 0
                            && viewData.get(0).baseInfo.displayStyle == NewsListAdapter.ItemViewType.BIG_PICTURE.toInt()
                            && markBigPicture) {
                        viewData.get(0).baseInfo.isSelected = true;
                        PortalNewsCache.getInstance().postItemRemove(positionId, viewData.get(0));
                        markBigPicture = false;
                    }
                    items.addAll(itemSize, viewData);
                }
                setAdapterItems(items, false);
            }
        }
    }

    /**
     * A new Wi-Fi connection delays the refresh by 2 s and uses up the flag; otherwise the refresh
     * goes out after 50 ms.
     */
    private void scheduleRefresh(boolean isPullUp) {
        if (newWifiConnection) {
            newWifiConnection = false;
            sendRefreshMessage(2000, isPullUp);
        } else {
            sendRefreshMessage(50, isPullUp);
        }
    }

    /**
     * Any refresh still pending is removed, so only the latest request fires. arg1 is fixed at 1,
     * so the refresh runs as a new session.
     */
    private void sendRefreshMessage(long delay, boolean isPullUp) {
        handler.removeMessages(msgRefresh);
        Message msg = handler.obtainMessage(msgRefresh);
        msg.arg1 = 1;
        msg.arg2 = isPullUp ? 1 : 0;
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    @Override
    public void setName(String name)    {
        this.name = name;
    }

    @Override
    public void setLastRequestContext(String context) {
        this.lastRequestContext = context;
    }

    public void setCurrentItem(int pos) {
    }

    @Override
    public void showTip(String tip) {

    }

    /**
     * Finds the first item whose url equals id, adds type to its duration and sets isAd. The row
     * is rebound only if it is on screen and this is the default channel, and the change is then
     * posted to the cache.
     */
    @Override
    public void showTipWithType(String id, int type) {
        if (null != items && items.size() > 0) {
            int idx = 0;
            for (NewsViewDataItem item : items) {
                if (item.baseInfo.url.equals(id)) {
                    item.baseInfo.duration += type;
                    item.baseInfo.isAd = true;
                    int firstPos = listView.getFirstVisiblePosition();
                    firstPos -= listView.getHeaderViewsCount();
                    int lastPos = listView.getLastVisiblePosition();
                    lastPos -= listView.getHeaderViewsCount();
                    int adjust = 0;
                    if (firstPos < 0) {
                        adjust = -firstPos;
                        firstPos = 0;
                    }
                    int count = adapter.getCount();
                    if (lastPos >= count) {
                        lastPos = count - 1;
                    }
                    // Same position mapping as resetVisibleHolders. Example: first visible 3 with
                    // 1 header gives firstPos 2, so idx 5 is child 0 + 5 - 2 = 3.
                    if (firstPos <= idx && idx <= lastPos && positionId == NewsChannelIds.getDefaultId()) {
                        View childView = listView.getChildAt(adjust + idx - firstPos);
                        NewsListAdapter.ViewHolder vh = (NewsListAdapter.ViewHolder) childView.getTag();
                        adapter.bindCount(vh, item);
                    }
                    PortalNewsCache.getInstance().postItemUpdate(positionId, item);
                    break;
                }

                idx++;
            }
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void setBlockType(int type, int subBlock) {
        this.blockType = type;
        this.blockSubType = subBlock;
    }

    private RelativeLayout contentLayout;

    // 初始化Ui.
    private void initViews() {
        // The layout is inflated with no parent and added with MATCH_PARENT in both directions.
        contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.earn_money_view_layout, null);
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(contentLayout, rlp);
        listIsNullLoading = (LinearLayout) contentLayout
                .findViewById(R.id.list_is_null_loading);
        loadingContainer = (LinearLayout) contentLayout
                .findViewById(R.id.loading_container);
        loadingFailContainer = (LinearLayout) contentLayout
                .findViewById(R.id.loading_fail_container);
        loadFailedTitle = (TextView) contentLayout
                .findViewById(R.id.load_failed_title);
        reloadButton = (Button) contentLayout
                .findViewById(R.id.load_fail_reload_button);

        findingImage = (ImageView) contentLayout
                .findViewById(R.id.findding);
        listView = (QBounceListView) contentLayout
                .findViewById(R.id.news_list_view);
        // Header and footer are added before setAdapter, which ListView required on older platform
        // releases.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
        // 新闻列表数据适配器.
        adapter = new NewsListAdapter(context, items, positionId, itemListener);
        listView.setAdapter(adapter);
        listView.setBottomElasticityScrollEnable(false);
        // Looked up on this view rather than on contentLayout.
        emptyView = findViewById(R.id.empty);
        bindListeners();
    }

    /**
     * The list reports elastic pulls back to onProgress. The reload button starts a full reload as
     * a new session.
     */
    private void bindListeners() {
        listView.setOnScrollListener(loadMoreScrollListener);
        listView.setElasticityScrollerListener(this);
        reloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startLoading(true);
            }
        });
    }

    /**
     * true shows the spinning loader. false shows the failure panel, which also counts a failure.
     */
    private void showLoadingState(boolean isPendingFling) {
        if (listView.getVisibility() != View.GONE) {
            listView.setVisibility(View.GONE);
        }
        if (listIsNullLoading.getVisibility() != View.VISIBLE) {
            listIsNullLoading.setVisibility(View.VISIBLE);
        }

        if (isPendingFling) {
            if (loadingFailContainer.getVisibility() != View.GONE) {
                loadingFailContainer.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.GONE);

            if (loadingContainer.getVisibility() != View.VISIBLE) {
                loadingContainer.setVisibility(View.VISIBLE);
            }

            Animation animation = AnimationUtils.loadAnimation(
                    AppContext.context,
                    R.anim.news_loading_animation);
            findingImage.startAnimation(animation);
        } else {
            showLoadFailedState();
        }
    }

    /**
     * Only shows emptyView and stops the loader; the list's own visibility is left as it is.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        if (loadingContainer.getVisibility() != View.GONE) {
            loadingContainer.setVisibility(View.GONE);
        }
        findingImage.clearAnimation();
    }

    private int failCount;

    /**
     * failCount is reset only by successful results in handleNewsResult. Example: the first three
     * failures show load_news_failed and the fourth one onward shows load_news_failed2.
     */
    private void showLoadFailedState() {
        if (loadingFailContainer.getVisibility() != View.VISIBLE) {
            loadingFailContainer.setVisibility(View.VISIBLE);
        }
        failCount++;
        emptyView.setVisibility(View.GONE);
        if (failCount > 3) {
            loadFailedTitle.setText(context
                    .getString(R.string.load_news_failed2));
        } else {
            loadFailedTitle.setText(context
                    .getString(R.string.load_news_failed));
        }

        if (loadingContainer.getVisibility() != View.GONE) {
            loadingContainer.setVisibility(View.GONE);
        }

        findingImage.clearAnimation();
    }

    private void showListState() {
        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
        if (listIsNullLoading.getVisibility() != View.GONE) {
            listIsNullLoading.setVisibility(View.GONE);
            findingImage.clearAnimation();
        }
    }

    /**
     * The spinner always shows. The argument only reaches doRefresh as its new-session flag.
     */
    private void startLoading(boolean isPendingFling) {
        FileLog.logInfo(TAG, "startLoading");
        showLoadingState(true);
        doRefresh(isPendingFling);
    }

    /**
     * State 4 marks a running refresh; the check keeps the text and state from being set again
     * while one is already shown.
     */
    private void showUpgradeHeader() {
        showRefreshHeader();
        if (refreshHeader.getState() != 4) {
            String refreshSummary = context.getString(R.string.refresh_header_summary_upgrade);
            refreshHeader.showLoadingText(refreshSummary);
            refreshHeader.setState(4);
        }
    }

    /**
     * scrollY arrives negative from onProgress and is flipped. Header states: 0 idle, 3 armed once
     * pulled at least maxHeight, 4 while a refresh runs. Example with maxHeight 120: 80 shows the
     * arrow, 130 arms, 40 hides. Until measureRunnable runs, maxHeight is -1, so any pull goes
     * straight to the armed branch.
     */
    private void pullToRefresh(boolean isPullingDown, int scrollY, int maxHeight) {
        FileLog.logInfo(TAG, "pullToRefresh");
        scrollY *= -1;
        if (isPullingDown) {
            if (refreshHeader.getState() == 0) {
                if (scrollY > maxHeight / 2 && scrollY < maxHeight) {
                    FileLog.logInfo(TAG, "\u4e0b\u62c9\u4e2d");
                    setCanChangeTitlePanel(false);
                    showRefreshHeader();
                    refreshHeader.updateArrow(false, false, "");
                } else if (scrollY >= maxHeight) {
                    FileLog.logInfo(TAG, "\u4e0b\u62c9\u5e45\u5ea6\u8db3\u591f...");
                    setCanChangeTitlePanel(false);
                    showRefreshHeader();
                    refreshHeader.setState(3);
                    refreshHeader.updateArrow(true, true, "");
                } else {
                    FileLog.logInfo(TAG, "\u4e0b\u62c9\u5e45\u5ea6\u592a\u5c0f\u4e86\uff0c\u9690\u85cf\u5237\u65b0\u5668...");
                    hideRefreshHeader();
                    setCanChangeTitlePanel(true);
                }
            } else if (refreshHeader.getState() == 3) {
                // Pulling back under half the height disarms, so letting go now does not refresh.
                if (scrollY < maxHeight / 2) {
                    FileLog.logInfo(TAG, "\u4e0b\u62c9\u5e45\u5ea6\u592a\u5c0f\u4e86\uff0c\u8c03\u8f6c\u7bad\u5934\u65b9\u5411\uff0c\u63d0\u793a\u4e0b\u62c9\u5237\u65b0...");
                    refreshHeader.setState(0);
                    refreshHeader.updateArrow(false, true, "");
                    setCanChangeTitlePanel(true);
                } else {
                    FileLog.logInfo(TAG, "\u4e0b\u62c9\u5f88\u591a\uff0c\u6ca1\u677e\u5f00\u624b");
                    setCanChangeTitlePanel(false);
                }
            } else if (refreshHeader.getState() == 4) {
                FileLog.logInfo(TAG, "\u5df2\u7ecf\u5728loading\u5566...");
                if (refreshHeader.getVisibility() != View.VISIBLE
                        || refreshHeader.getHeight() == 0) {
                    refreshHeader.refreshing = false;
                    refreshHeader.setState(0);
                }
                setCanChangeTitlePanel(true);
            }
        } else {
            FileLog.logInfo(TAG, "\u56de\u5f39\u4e2d\uff0cdistance:" + scrollY);
            // Letting go while armed starts the refresh once; the scroll trackers are reset so
            // auto-load skips its first direction test.
            if (refreshHeader.getState() == 3) {
                if (scrollY <= maxHeight) {
                    FileLog.logInfo(TAG, "\u62c9\u53d6\u6570\u636e\u4e2d...");
                    if (refreshHeader.getState() != 4) {
                        refreshHeader.setState(4);
                        String refreshSummary = context.getString(R.string.refresh_header_summary_upgrade);
                        refreshHeader.showLoadingText(refreshSummary);
                        setCanChangeTitlePanel(true);
                        // Pull refreshes are counted with footer loads in the per-session page
                        // count.
                        loadMoreCounter += 1;
                        lastFirstVisible = -1;
                        previousFirstVisible = 0;
                        doRefresh(false);
                    }
                }
            }
        }
    }

    /**
     * Resets the header's refreshing flag and state to 0 even when it is already hidden.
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

    /**
     * The done message stays for 1 s, then the header is hidden with an animation. Any dismiss
     * still pending is replaced so the timer restarts.
     */
    private void showRefreshDone(String updateMessage) {
        if (refreshHeader == null) {
            return;
        }

        refreshHeader.showDone(updateMessage);
        handler.removeMessages(msgDismissRefresh);
        handler.sendEmptyMessageDelayed(msgDismissRefresh, 1000);
    }

    /**
     * Posted 100 ms after the header is built. It measures the header without limits so
     * refreshViewHeight holds its natural height for showRefreshHeader and the pull thresholds.
     */
    private Runnable measureRunnable = new Runnable() {
        @Override
        public void run() {
            measureView(refreshHeader);
            refreshViewHeight = refreshHeader.getMeasuredHeight();
        }
    };

    /**
     * The measured height is applied only once it is known (greater than zero).
     */
    private void showRefreshHeader() {
        if (refreshHeader.getVisibility() != View.VISIBLE) {
            if (refreshViewHeight > 0) {
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT, refreshViewHeight);
                lp.gravity = Gravity.CENTER;
                refreshHeader.setLayoutParams(lp);
            }
            refreshHeader.setVisibility(View.VISIBLE);
            FileLog.logInfo(TAG, "showRefreshLoadingView , mRefreshViewHeight = " + refreshViewHeight);
        }
    }

    protected ImageView slipView;
    protected WifiRefreshHeader refreshHeader;

    /**
     * Shrinks the view's height linearly; for example a height of 100 at interpolatedTime 0.25 is
     * 75. While the page is hidden, the view and listener are stored for onStart instead, and a
     * later call overwrites an earlier one.
     */
    private void hideViewAnimated(final View view, Animation.AnimationListener listener) {
        if (isPageShowing()) {
            final int viewHeight = view.getHeight();
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    view.getLayoutParams().height = viewHeight - (int) (viewHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            if (listener != null) {
                animation.setAnimationListener(listener);
            }
            animation.setDuration(200);
            view.startAnimation(animation);
        } else {
            pendingView = view;
            pendingAnimationListener = listener;
        }
    }

    /**
     * Stops the footer spinner. The tip text and the delayed hide are scheduled only if the footer
     * title is visible, that is, only if a load-more was shown.
     */
    private void showLoadDoneTip(final String finishMsg, final boolean directlyHide) {
        if (footerLoadingView.getVisibility() == View.VISIBLE) {
            footerLoadingView.setVisibility(View.GONE);
            footerLoadingView.stopLoading();
        }

        if (loadMoreTitleView.getVisibility() == View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreTitleView.setText(finishMsg);
                    android.os.Message msg = handler.obtainMessage();
                    msg.what = msgHideFooter;
                    msg.obj = directlyHide;
                    // A pending hide is replaced, so only the latest tip's timing applies.
                    handler.removeMessages(msgHideFooter);
                    if (directlyHide) {
                        handler.sendMessageDelayed(msg, 1000);
                    } else {
                        handler.sendMessageDelayed(msg, 2500);
                    }
                }
            }, 100);
        }
    }

    /**
     * true animates the collapse when the header is visible; false hides it at once.
     */
    private void dismissRefreshHeader(boolean animate) {
        if (animate) {
            if (refreshHeader.getVisibility() != View.GONE) {
                hideViewAnimated(refreshHeader, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideRefreshHeader();
                        pendingAnimationListener = null;
                        pendingView = null;
                    }
                });
            }
        } else {
            hideRefreshHeader();
        }
    }

    /**
     * The spacer's height can be changed later through setSlipViewHight. The refresh header is
     * measured 100 ms later and starts hidden.
     */
    private View createHeaderView() {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        slipView = new ImageView(context);
        int sliperHeight = context.getResources().getDimensionPixelSize(R.dimen.earn_money_view_spliter_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, sliperHeight);
        slipView.setLayoutParams(lp);
        headerLayout.addView(slipView);

        refreshHeader = new WifiRefreshHeader(context);
        handler.postDelayed(measureRunnable, 100);
        headerLayout.addView(refreshHeader);
        dismissRefreshHeader(false);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return headerLayout;
    }

    /**
     * Width is left unbounded. Height is exact when the layout params give a positive height and
     * unbounded otherwise, so the view reports its natural height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    // 下面是 footer 加载更多的view
    private LinearLayout footerLayout;
    private QCustomLoadingView footerLoadingView;
    private TextView loadMoreTitleView;
    private String name;

    /**
     * The footer starts hidden; showFooter reveals it.
     */
    private View createFooterView() {
        footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer,
                null);
        footerLoadingView = (QCustomLoadingView) footerLayout.findViewById(R.id.progress_view);
        footerLoadingView.setLoadingImgResId(R.drawable.wiif_refresh_loading_img);
        loadMoreTitleView = (TextView) footerLayout.findViewById(R.id.load_more_title_view);
        hideFooter();
        return footerLayout;
    }

    /**
     * The spinner visibility check keeps a second request from starting while one is running. The
     * flag goes through loadMore into requestPortalInfo's isBgOperation slot and comes back as
     * handleNewsResult's isNewSession.
     */
    private void showFooter(boolean isNewSession) {
        if (footerLoadingView.getVisibility() != View.VISIBLE) {
            FileLog.logInfo(TAG, "show footer...");
            footerLoadingView.setVisibility(View.VISIBLE);
            footerLoadingView.startLoading();
            if (loadMoreTitleView.getVisibility() != View.VISIBLE) {
                loadMoreTitleView.setText(context.getString(R.string.load_more));
                loadMoreTitleView.setVisibility(View.VISIBLE);
            }

            loadMoreCounter += 1;
            loadMore(isNewSession);
        } else {
            FileLog.logInfo(TAG, "footer is showing, skip it...");
        }
    }

    private void hideFooter() {
        if (footerLoadingView.getVisibility() != View.GONE) {
            footerLoadingView.setVisibility(View.GONE);
        }
        if (loadMoreTitleView.getVisibility() != View.GONE) {
            loadMoreTitleView.setVisibility(View.GONE);
        }

        footerLoadingView.stopLoading();
    }

    /**
     * Handles a null adapter by creating one, giving it the items, then attaching it.
     */
    private void setAdapterItems(ArrayList<NewsViewDataItem> items, boolean isKeepTop) {
        if (adapter == null) {
            adapter = new NewsListAdapter(context, positionId, itemListener);
            adapter.setItems(items, isKeepTop);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items, isKeepTop);
        }
    }

    /**
     * Positions here index items directly, so the adapter must pass item positions, not list
     * positions that include the header.
     */
    private NewsListAdapter.NewsItemListener itemListener = new NewsListAdapter.NewsItemListener() {
        @Override
        public void onItemBound(int position) {
            NewsViewDataItem baseItem = items.get(position);
            switch (baseItem.cardType) {
                // Two-card rows report both cards at the same position.
                case NORMAL:
                    ManufacturerStats.reportNewsShow(positionId, tabType, items.get(position).baseInfo.url, position, items.get(position).baseInfo.summary, items.get(position).baseInfo.priority);
                    break;
                case TWOCARD: {
                    TwoCardInfo info = (TwoCardInfo) baseItem.payload;
                    ManufacturerStats.reportNewsShow(positionId, tabType, info.firstCard.url, position, info.firstCard.summary, info.firstCard.priority);
                    ManufacturerStats.reportNewsShow(positionId, tabType, info.secondCard.url, position, info.secondCard.summary, info.secondCard.priority);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onTitleShown(String title) {
            SoftUseUploadController.reportStringParams(33206, false, new String[]{title});
        }

        // Reports the click, marks the item, and adds its url to the cache's blocked ids. From
        // this position onward, only NORMAL items are copied into the reading list, so a clicked
        // non-NORMAL item is left out.
        @Override
        public void onItemClick(int position) {
            FileLog.logInfo(TAG, "onItemClick:" + position);
            NewsViewDataItem baseItem = items.get(position);
            ManufacturerStats.reportNewsClick(positionId,
                    tabType,
                    baseItem.baseInfo.url, position,
                    baseItem.baseInfo.summary,
                    baseItem.baseInfo.priority);
            baseItem.baseInfo.isTop = true;
            PortalNewsCache.getInstance().addBlockedId(positionId, baseItem.baseInfo.url);
            ArrayList<NewsContinueReadDataItem> data = new ArrayList<>();
            for (int i = position; i < items.size(); i++) {
                NewsViewDataItem tmp = items.get(i);
                if (tmp.cardType == NewsCardType.NORMAL) {
                    NewsContinueReadDataItem item = new NewsContinueReadDataItem();
                    // Fields are paired across names, for example link from summary and imageUrl
                    // from url; keep this mapping the same as in the other two click handlers.
                    item.summary = tmp.baseInfo.source;
                    item.publishDate = tmp.baseInfo.publishTime;
                    item.imageUrl = tmp.baseInfo.url;
                    item.source = tmp.baseInfo.category;
                    item.title = tmp.baseInfo.title;
                    item.itemType = tmp.baseInfo.duration;
                    item.hasImage = tmp.baseInfo.isAd;
                    item.link = tmp.baseInfo.summary;
                    item.sequence = tmp.baseInfo.priority;
                    data.add(item);
                }
            }
            boolean hasGuide = SharedPrefsSettings.getInstance().getBoolean("NEWS_HAS_SHOW_CONTINUE_READ_BEFORE", false);
            NewsContinueReadBaseActivity.jumpToMe(data, lastRequestContext, positionId, hasGuide, position);
            // Items from loadRecommendData carry isHot, so recommend clicks are reported a second
            // time.
            if (baseItem.baseInfo.isHot) {
                SoftUseUploadController.reportStringParams(33207, false, new String[]{baseItem.baseInfo.url});
            }

        }

        // Unlike onItemClick, the tapped item always goes first whatever its card type, and it
        // uses extraUrl instead of source when extraUrl is set. Only NORMAL items follow it.
        @Override
        public void onTopicClick(int position) {
            FileLog.logInfo(TAG, "onItemClick:" + position);
            NewsViewDataItem baseItem = items.get(position);
            ManufacturerStats.reportNewsClick(positionId,
                    tabType,
                    baseItem.baseInfo.url, position,
                    baseItem.baseInfo.summary,
                    baseItem.baseInfo.priority);
            baseItem.baseInfo.isTop = true;
            PortalNewsCache.getInstance().addBlockedId(positionId, baseItem.baseInfo.url);
            ArrayList<NewsContinueReadDataItem> data = new ArrayList<>();

            NewsViewDataItem tmp = items.get(position);
            NewsContinueReadDataItem item = new NewsContinueReadDataItem();
            item.summary = TextUtils.isEmpty(tmp.baseInfo.extraUrl) ? tmp.baseInfo.source : tmp.baseInfo.extraUrl;
            item.publishDate = tmp.baseInfo.publishTime;
            item.imageUrl = tmp.baseInfo.url;
            item.source = tmp.baseInfo.category;
            item.title = tmp.baseInfo.title;
            item.itemType = tmp.baseInfo.duration;
            item.hasImage = tmp.baseInfo.isAd;
            item.link = tmp.baseInfo.summary;
            item.sequence = tmp.baseInfo.priority;
            data.add(item);

            for (int i = position + 1; i < items.size(); i++) {
                NewsViewDataItem pTmp = items.get(i);
                if (pTmp.cardType == NewsCardType.NORMAL) {
                    NewsContinueReadDataItem pItem = new NewsContinueReadDataItem();
                    pItem.summary = pTmp.baseInfo.source;
                    pItem.publishDate = pTmp.baseInfo.publishTime;
                    pItem.imageUrl = pTmp.baseInfo.url;
                    pItem.source = pTmp.baseInfo.category;
                    pItem.title = pTmp.baseInfo.title;
                    pItem.itemType = pTmp.baseInfo.duration;
                    pItem.hasImage = pTmp.baseInfo.isAd;
                    pItem.link = pTmp.baseInfo.summary;
                    pItem.sequence = pTmp.baseInfo.priority;
                    data.add(pItem);
                }
            }
            boolean hasGuide = SharedPrefsSettings.getInstance().getBoolean("NEWS_HAS_SHOW_CONTINUE_READ_BEFORE", false);
            NewsContinueReadBaseActivity.jumpToMe(data, lastRequestContext, positionId, hasGuide, position);
            if (baseItem.baseInfo.isHot) {
                SoftUseUploadController.reportStringParams(33207, false, new String[]{baseItem.baseInfo.url});
            }
        }

        // cardPosition 0 picks the first card and any other value the second. This path adds no
        // blocked id and makes no hot report.
        @Override
        public void onTwoCardClick(int position, int cardPosition) {
            NewsViewDataItem item = items.get(position);
            if (item.cardType == NewsCardType.TWOCARD) {
                TwoCardInfo info = (TwoCardInfo) item.payload;
                NewsBaseInfoItem baseInfoItem = cardPosition == 0 ? info.firstCard : info.secondCard;
                ManufacturerStats.reportNewsClick(positionId,
                        tabType,
                        baseInfoItem.url, position,
                        baseInfoItem.summary,
                        baseInfoItem.priority);
                baseInfoItem.isTop = true;
                ArrayList<NewsContinueReadDataItem> data = new ArrayList<>();

                NewsContinueReadDataItem continueReadDataItem = new NewsContinueReadDataItem();
                continueReadDataItem.summary = TextUtils.isEmpty(baseInfoItem.extraUrl) ? baseInfoItem.source : baseInfoItem.extraUrl;
                continueReadDataItem.publishDate = baseInfoItem.publishTime;
                continueReadDataItem.imageUrl = baseInfoItem.url;
                continueReadDataItem.source = baseInfoItem.category;
                continueReadDataItem.title = baseInfoItem.title;
                continueReadDataItem.itemType = baseInfoItem.duration;
                continueReadDataItem.hasImage = baseInfoItem.isAd;
                continueReadDataItem.link = baseInfoItem.summary;
                continueReadDataItem.sequence = baseInfoItem.priority;
                data.add(continueReadDataItem);

                for (int i = position + 1; i < items.size(); i++) {
                    NewsViewDataItem pTmp = items.get(i);
                    if (pTmp.cardType == NewsCardType.NORMAL) {
                        NewsContinueReadDataItem pItem = new NewsContinueReadDataItem();
                        pItem.summary = pTmp.baseInfo.source;
                        pItem.publishDate = pTmp.baseInfo.publishTime;
                        pItem.imageUrl = pTmp.baseInfo.url;
                        pItem.source = pTmp.baseInfo.category;
                        pItem.title = pTmp.baseInfo.title;
                        pItem.itemType = pTmp.baseInfo.duration;
                        pItem.hasImage = pTmp.baseInfo.isAd;
                        pItem.link = pTmp.baseInfo.summary;
                        pItem.sequence = pTmp.baseInfo.priority;
                        data.add(pItem);
                    }
                }
                boolean hasGuide = SharedPrefsSettings.getInstance().getBoolean("NEWS_HAS_SHOW_CONTINUE_READ_BEFORE", false);
                NewsContinueReadBaseActivity.jumpToMe(data, lastRequestContext, positionId, hasGuide, position);
            }
        }
    };

    /**
     * Replays a hide deferred while hidden, then loads only when the adapter is missing or empty.
     */
    @Override
    public void onStart() {
        FileLog.logInfo(TAG, "onResume...");
        setPageShowing(true);
        if (pendingView != null && pendingAnimationListener != null) {
            hideViewAnimated(pendingView, pendingAnimationListener);
        }

        if (!checkVisibleHolders()) {
            loadInitialData();
        }
    }

    @Override
    public void onStop() {
        touchVisibleHolders();
    }

    public void setDelegateOnScrollListener(ScrollListener delegate) {
        delegateScrollListener = delegate;
    }

    public void setSlipViewHight(int height) {
        ViewGroup.LayoutParams lp = slipView.getLayoutParams();
        lp.height = height;
        slipView.setLayoutParams(lp);
    }

    /**
     * With data on screen, a failure only shows a header or footer tip. With none, the full
     * failure panel appears and failCount grows.
     */
    private void showLoadFailure(boolean isLoadMore, boolean isNewSession) {
        if (adapter != null && adapter.getDataCount() > 0) {
            FileLog.logInfo(TAG, "\u5f53\u524d\u5217\u8868\u6570\u636e\u4e0d\u4e3a\u7a7a\uff0c\u5728header\u6216footer\u63d0\u793a...");
            showLoadFailTip(isLoadMore);
        } else {
            FileLog.logInfo(TAG, "\u5f53\u524d\u5217\u8868\u6570\u636e\u4e3a\u7a7a\uff0c\u663e\u793a\u52a0\u8f7d\u5931\u8d25\u7684View...");
            showLoadingState(false);
        }
    }

    private void showLoadFailTip(boolean isLoadMore) {
        if (isLoadMore) {
            final String tip = context
                    .getString(R.string.load_more_news_failed);
            showLoadDoneTip(tip, false);
        } else {
            final String tip = context.getString(R.string.refresh_news_failed);
            showRefreshDone(tip);
        }
    }

    /**
     * listView回调滑动距离.
     */
    @Override
    public void onProgress(int scrollDis, boolean isTopPush,
            boolean isTopPushDown, int pushDownViewH) {
        FileLog.logInfo(TAG, "scrollDis = " + scrollDis + " , isTopPush = " + isTopPush
                + " , isTopPushDown = " + isTopPushDown + " , pushDownViewH = "
                + pushDownViewH);

        // A pull at the top (negative distance) drives pullToRefresh. A top push that has been
        // released with non-negative distance hides an idle header. At the bottom, a positive
        // distance when the bottom is reached, or zero distance when it is not, opens the footer.
        if (isTopPush && scrollDis < 0) {
            // for pull to refresh.
            pullToRefresh(isTopPushDown, scrollDis, refreshViewHeight);
        } else if (isTopPush && !isTopPushDown && scrollDis >= 0) {
            dismissHeaderIfIdle();
        } else if (!isTopPush
                && (listView.isBottomReached() && scrollDis > 0 || !listView
                .isBottomReached() && scrollDis == 0)) {
            showFooter(false);
        }
    }

    /**
     * 如果headerView不在loading中，标题栏可以改变look。
     */
    private void dismissHeaderIfIdle() {
        // The header stays while it is in state 4, so a running refresh keeps its indicator.
        if (refreshHeader.getVisibility() == View.VISIBLE)
            if (refreshHeader.getState() != 4) {
                hideRefreshHeader();
                setCanChangeTitlePanel(true);
            }
    }

    /**
     * 设置是否可以改变标题栏.
     */
    private void setCanChangeTitlePanel(boolean can) {
        canChangeTitlePanel = can;
        FileLog.logInfo(TAG, "set mCanChangeTitlePanel = " + can);
    }


    /**
     * 请求资讯数据
     */
    private void requestPortalInfo(final NewsRequestKind.Action fetchKind,
            final int neededId, final boolean needCallback, final boolean isNewSession,
            final boolean isBgOperation) {
        // Success stores the server's context for the next paged request. An empty success sets
        // emptyDataLoaded, so showEmptyView treats the page as loaded instead of reloading it.
        NewsListView newsListView = new NewsListView() {
            @Override
            public void onPortalTabs(ArrayList<PortalNewsTabInfo> arrayList, boolean isCache) {

            }

            @Override
            public void loadTab(final int error, final ArrayList<NewsViewDataItem> items, final NewsRequestKind.Action kind, final String lastReqContext, final boolean newSession) {
                if (error == 0)   {
                    lastRequestContext = lastReqContext;
                    if (items == null || items.size() == 0) {
                        emptyDataLoaded = true;
                    }
                }

                onRequestFinished(fetchKind.ordinal(), neededId, needCallback, newSession, error, items, isBgOperation);
            }
        };
        // The stored context is passed so the server can continue from the previous reply.
        PortalNewsCache.getInstance().loadNewsFromServer(context, newsListView, positionId, lastRequestContext, needCallback);
    }

    @Override
    public void setIsNewWiFiConnection(boolean val) {
        FileLog.logInfo(TAG, "setIsNewWiFiConnection , val = " + val);
        newWifiConnection = val;
    }

    public void restoreState(Bundle savedState) {
    }

    /**
     * If the adapter still has rows to show, the footer just hides after 50 ms. Otherwise tabType
     * 2 reads the cache, and other tabs fetch the next server page with needCallback true.
     */
    private void loadMore(boolean isNewSession) {
        if (!adapter.needLoadMore(listView.getLastVisiblePosition(), true)) {
            FileLog.logInfo(TAG,
                    "doLoadMore, adapter\u4e2d\u6570\u636e\u5145\u88d5\uff0c\u4e0d\u9700\u8981\u771f\u6b63\u53bb\u62c9\u53d6\u65b0\u95fb...");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideFooter();
                }
            }, 50);
        } else {
            FileLog.logInfo(TAG, "doLoadMore, adapter\u4e2d\u6570\u636e\u5230\u5e95\u4e86\uff0c\u53bb\u62c9\u53d6\u65b0\u95fb, blockTpye = " + blockType + ", object = " + this.hashCode());
            if (tabType == 2)   {
                requestLatest();
            } else {
                requestPortalInfo(NewsRequestKind.Action.GET_PORTAL_INFO,
                        blockType, true, false, isNewSession);
            }
        }
    }

    public void requestLatest() {
        requestNewsList(true, true, false);
    }

    /**
     * needCallback false sends the result down the non-load-more path of handleNewsResult.
     */
    private void doRefresh(boolean isNewSession) {
        FileLog.logInfo(TAG, "doReFresh:" + isNewSession);
        requestPortalInfo(NewsRequestKind.Action.GET_PORTAL_INFO,
                blockType, false, isNewSession, false);
    }

    @Override
    public void showEmptyView() {
        // Runs when the page is shown. It reports the tab view, updates two preference flags for
        // the primary and default channels, and either reuses loaded data or starts the first
        // load.
        FileLog.logInfo(TAG, "call onPageShown method, blockType = " + blockType + ", tab type = " + tabType);
        ManufacturerStats.reportTabShow(positionId, tabType, name);
        if (positionId == NewsChannelIds.getPrimaryId())    {
            SharedPrefsSettings.getInstance().putBoolean("NEWS_NEED_SHOW_MODEL_CONTENT_RED", false);
        }
        if (positionId == NewsChannelIds.getDefaultId())  {
            SharedPrefsSettings.getInstance().putBoolean("NEWS_HAD_SHOW_SKILL_BEFORE", true);
        }
        setPageShowing(true);
        hideRefreshHeader();
        if ((adapter != null && adapter.getDataCount() > 0) || emptyDataLoaded) {
            lastFirstVisible = -1;
            previousFirstVisible = 0;
            // After a new Wi-Fi connection the list jumps back to the top.
            if (newWifiConnection) {
                listView.setSelection(0);
            }
            setIsNewWiFiConnection(false);
            checkVisibleHolders();
        } else {
            loadInitialData();
        }

        afterInit();
    }

    private void afterInit() {
    }

    /**
     * Only logs the page count and resets it for the next session.
     */
    private void reportLoadCounter() {
        if (loadMoreCounter > 0) {
            FileLog.logInfo(TAG, "\u4e0a\u62a5\u7528\u6237\u4e00\u4e2a\u4f1a\u8bdd\u4e2d\u624b\u52a8\u64cd\u4f5c\u52a0\u8f7d\u65b0\u95fb\u8d44\u8baf\u7684\u9875\u6570\uff0c counter = " + loadMoreCounter);
            loadMoreCounter = 0;
        } else {
            FileLog.logInfo(TAG, "\u7528\u6237\u6ca1\u6709\u64cd\u4f5c\u8fc7\uff0c\u53ea\u662f\u8fdb\u6765\u770b\u770b\u4e86\u770b\u5c31\u9000\u51fa\u4e86\uff0c\u4e0d\u4e0a\u62a5...");
        }
    }

    /**
     * Walks the visible range with the same mapping as resetVisibleHolders and only reads each
     * child's tag. Exceptions are printed.
     */
    private void touchVisibleHolders() {
        try {
            if (adapter != null && adapter.getDataCount() > 0) {
                int firstPos = listView.getFirstVisiblePosition();
                firstPos -= listView.getHeaderViewsCount();
                int lastPos = listView.getLastVisiblePosition();
                lastPos -= listView.getHeaderViewsCount();
                int adjust = 0;
                if (firstPos < 0) {
                    adjust = -firstPos;
                    firstPos = 0;
                }
                int count = adapter.getCount();
                if (lastPos >= count) {
                    lastPos = count - 1;
                }
                for (int i = firstPos; i <= lastPos; i++) {
                    View childView = listView.getChildAt(
                            adjust + i - firstPos);
                    if (childView != null && childView.getTag() != null) {
                        childView.getTag();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when the adapter is missing or empty; an exception during the walk still
     * returns true, so onStart does not reload.
     */
    private boolean checkVisibleHolders() {
        try {
            if (adapter == null || adapter.getDataCount() <= 0) {
                return false;
            }

            int firstPos = listView.getFirstVisiblePosition();
            firstPos -= listView.getHeaderViewsCount();
            int lastPos = listView.getLastVisiblePosition();
            lastPos -= listView.getHeaderViewsCount();
            int adjust = 0;
            if (firstPos < 0) {
                adjust = -firstPos;
                firstPos = 0;
            }
            int count = adapter.getCount();
            if (lastPos >= count) {
                lastPos = count - 1;
            }
            for (int i = firstPos; i <= lastPos; i++) {
                View childView = listView.getChildAt(adjust + i - firstPos);
                if (childView != null && childView.getTag() != null) {
                    childView.getTag();
                }
            }
        } catch (Exception ex) {
            // 忽略异常
        }
        return true;
    }

    private void clearVisibleHolders() {
        try {
            if (adapter == null || adapter.getDataCount() <= 0) {
                return;
            }
            int firstPos = listView.getFirstVisiblePosition();
            firstPos -= listView.getHeaderViewsCount();
            int lastPos = listView.getLastVisiblePosition();
            lastPos -= listView.getHeaderViewsCount();
            int adjust = 0;
            if (firstPos < 0) {
                adjust = -firstPos;
                firstPos = 0;
            }
            int count = adapter.getCount();
            if (lastPos >= count) {
                lastPos = count - 1;
            }
            for (int i = firstPos; i <= lastPos; i++) {
                View childView = listView.getChildAt(
                        adjust + i - firstPos);
                if (childView != null && childView.getTag() != null) {
                    childView.getTag();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View pendingView;
    private Animation.AnimationListener pendingAnimationListener;

    /**
     * Marks the page hidden so hideViewAnimated defers its animations.
     */
    @Override
    public void hideLoading() {
        setPageShowing(false);
    }

    @Override
    public void showContentView() {
        setPageShowing(false);
    }

    /**
     * Marks the page hidden, walks the visible holders and reports the page count.
     */
    @Override
    public void onReset() {
        setPageShowing(false);
        clearVisibleHolders();
        reportLoadCounter();
    }

    public void setDelegatePortalTabsDataCallBack(
            PortalTabsListener portalTabsListener) {
        this.portalTabsListener = portalTabsListener;
    }

    @Override
    public void setCanAutoDoLoadMore(boolean canAuto) {
        canAutoLoadMore = canAuto;
    }

    /**
     * volatile so a change made on one thread is seen on another.
     */
    private volatile boolean pageShowing;

    /**
     * Returns whether the value changed; no caller here uses the result.
     */
    private boolean setPageShowing(boolean showing) {
        if (pageShowing != showing) {
            pageShowing = showing;
            return true;
        }

        return false;
    }

    private boolean isPageShowing() {
        return pageShowing;
    }

    /**
     * The 12 s timeout is set before the request so a reply that never comes still ends in the
     * failure view. The SD retry is re-armed, and the primary channel also loads recommend items.
     */
    private void loadInitialData() {
        sendTimeoutMessage(false, requestTimeoutMs);
        sdCardRetried = false;
        showLoadingState(true);
        requestNewsList(false, tabType == 2, false);
        if (positionId == NewsChannelIds.getPrimaryId())    {
            loadRecommendData();
        }
    }

    /**
     * Marks each item hot and hands the list to the handler, so prepending happens on the main
     * looper.
     */
    private void loadRecommendData()   {
        PortalNewsCache.getInstance().loadRecommend(context, new NewsDataCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onDataLoaded(ArrayList<NewsViewDataItem> dataItems) {
                for (NewsViewDataItem item : dataItems) {
                    item.baseInfo.isHot = true;
                }
                Message message = handler.obtainMessage();
                message.what = msgPrepend;
                message.obj = dataItems;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Replaces any pending timeout. A time of zero or less fires at once.
     */
    private void sendTimeoutMessage(boolean isLoadMore, int time) {
        handler.removeMessages(msgTimeout);
        Message message = handler.obtainMessage();
        message.what = msgTimeout;
        message.arg1 = isLoadMore ? 1 : 0;
        if (time <= 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, time);
        }
    }

    /**
     * Replaces any pending failure message; arg1 is the load-more flag and arg2 the new-session
     * flag.
     */
    private void sendFailureMessage(boolean isLoadMore, boolean isNewSession) {
        handler.removeMessages(msgFailure);
        Message msg = handler.obtainMessage();
        msg.what = msgFailure;
        msg.arg1 = isLoadMore ? 1 : 0;
        msg.arg2 = isNewSession ? 1 : 0;
        handler.sendMessage(msg);
    }

    @Override
    public ScrollableViewHelper.ScrollableHost getScrollableProvider() {
        return listView;
    }

    @Override
    public void setTabType(int type) {
        this.tabType = type;
    }

    private ActionCallback actionCallback;
    private int positionId;

    /**
     * Error 0 cancels the timeout and sends the items on as result code 5. Error 4, a request
     * already running, is ignored and its timeout stays armed. Any other error cancels the timeout
     * and shows failure, using needCallback as the load-more flag.
     */
    private void onRequestFinished(final int fetchKind, final int blockType,
                                   final boolean needCallback, final boolean isNewSession, final int error, final ArrayList<NewsViewDataItem> viewItems, final boolean isBgOperation) {
        FileLog.logInfo(TAG, "OnReqDataFinish, mBlockType = " + this.blockType + " , blockType = " + blockType + " , errorCode = " + error + " , isPageShowing = " + isPageShowing());
        boolean processed = false;
        if (error == 0) {
            processed = true;
            handler.removeMessages(msgTimeout);
            onLoadResult(5, viewItems, NewsRequestKind.Action.GET_PORTAL_INFO, needCallback, isNewSession, isBgOperation);
        } else if (error == 4) {
            processed = true;
            FileLog.logInfo(TAG, "\u540e\u53f0\u5df2\u7ecf\u5728\u62c9\u53d6\u8d44\u8baf\u4e86\uff0c\u91cd\u590d\u7684\u64cd\u4f5c\u88ab\u8fc7\u6ee4\uff0c\u7b49\u7b49...");
        }

        if (!processed) {
            FileLog.logInfo(TAG, "\u540e\u53f0\u62c9\u53d6\u65b0\u95fb\u8d44\u8baf\u6570\u636e\u5931\u8d25...");
            handler.removeMessages(msgTimeout);
            sendFailureMessage(needCallback, false);
        }
    }

    /**
     * Codes 1 and 3 schedule a server refresh. Code 2 waits once for a background fetch and then
     * fails. Code 5 is a server reply. Code 0 is a cache hit that may also schedule a refresh
     * before falling through, and every other code only delivers the data.
     */
    private void onLoadResult(int errorCode, ArrayList<NewsViewDataItem> viewData, NewsRequestKind.Action fetchKind, boolean needCallback, boolean isNewSession, boolean isBgOperation) {
        FileLog.logInfo(TAG, "load news data error code = " + errorCode);
        switch (errorCode) {
            case 1:
            case 3:
                FileLog.logInfo(TAG, "\u6ca1\u6709\u7f13\u5b58\uff0cisRetryFlag = " + retryFlag);
                // A cache miss on the default or primary channel lets the first big-picture item
                // of the next result be marked.
                if (positionId == NewsChannelIds.getDefaultId() || positionId == NewsChannelIds.getPrimaryId())  {
                    markBigPicture = true;
                }
                scheduleRefresh(false);
                break;
            case 2:
                // The first time, the timeout restarts and the code waits for a background fetch.
                // Example: a second code 2 in the same load fails at once, because loadInitialData
                // is the only place that clears sdCardRetried.
                if (!sdCardRetried) {
                    sdCardRetried = true;
                    sendTimeoutMessage(false, requestTimeoutMs);
                    retryFlag = true;
                    FileLog.logInfo(TAG, "load news data, SD\u5361\u6587\u4ef6\u627e\u4e0d\u5230\u4e86\uff0c\u7b49\u5f85\u540e\u53f0\u62c9\u53d6...");
                } else {
                    FileLog.logInfo(TAG, "load news data, SD\u5361\u6587\u4ef6\u627e\u4e0d\u5230\u4e86\uff0c\u4f46\u662f\u5df2\u7ecf\u5931\u8d25\u8fc7\u4e00\u6b21\uff0c\u8fd9\u6b21\u5c31\u4e0d\u518d\u91cd\u8bd5\u4e86\uff0c\u76f4\u63a5\u663e\u793a\u5931\u8d25...");
                    handler.removeMessages(msgTimeout);
                    retryFlag = false;
                    sendFailureMessage(false, false);
                }
                break;
            case 5:
                handler.removeMessages(msgTimeout);
                retryFlag = false;
                Message msg = handler.obtainMessage();
                msg.what = msgLoadResult;
                msg.obj = viewData;
                msg.arg1 = needCallback ? 1 : 0;
                msg.arg2 = isBgOperation ? 1 : 0;
                Bundle extra = new Bundle();
                // Only an empty non-null list sets noChanged; a null list gets false and later
                // shows the empty state.
                if (viewData != null && viewData.size() == 0) {
                    extra.putBoolean("noChanged", true);
                } else {
                    extra.putBoolean("noChanged", false);
                }
                extra.putBoolean("NEWSESSION", isNewSession);
                msg.setData(extra);
                handler.sendMessage(msg);
                break;

            case 0: {
                // A cache hit that ends a retry needs no further refresh.
                if (retryFlag) {
                    retryFlag = false;
                    FileLog.logInfo(TAG, "\u901a\u8fc7\u5931\u8d25\u91cd\u8bd5\u6765\u5230\u8fd9\u4e00\u6b65\u7684\uff0c\u80af\u5b9a\u662f\u6700\u65b0\u7684\u65b0\u95fb\u8d44\u8baf\u4e86\uff0c\u4e0d\u7528\u518d\u53bb\u505a\u4e0b\u6765\u5237\u65b0\u7684\u64cd\u4f5c...");
                } else {
                    if (adapter != null && adapter.getDataCount() > 0) {
                        FileLog.logInfo(TAG, "\u7528\u6237\u64cd\u4f5c\u5bfc\u81f4\u7684\u65b0\u95fb\u8d44\u8baf\u5185\u5bb9\u66f4\u65b0\uff0c\u76f4\u63a5\u66f4\u65b0\u5185\u5bb9\u5c31\u597d\u4e86...");
                    } else {
                        FileLog.logInfo(TAG, "\u521a\u521a\u8fdb\u5165\u5230\u53d1\u73b0TAB\uff0c\u5230\u8fd9\u91cc\u662f\u8bfb\u53d6\u7f13\u5b58\u6210\u529f\uff0c \u6211\u4eec\u8fd8\u9700\u8981\u62c9\u53d6\u6700\u65b0\u7684\u65b0\u95fb\u8d44\u8baf\u5185\u5bb9\u7ed9\u7528\u6237\u7684...");
                        markBigPicture = false;
                        // Example: the first entry on a non-default channel with an empty list
                        // delivers the cached items and, 50 ms later, refreshes with isPullUp
                        // true, which shows the upgrade header.
                        if (positionId != NewsChannelIds.getDefaultId()) {
                            sendTimeoutMessage(false, requestTimeoutMs);
                            scheduleRefresh(true);
                        }
                    }
                }
            }
            // 继续往下发送加载结果

            default:
                // Code 0 falls through to here, so cached data is shown even when a refresh is
                // scheduled. No noChanged key is sent, so handleNewsResult reads it as false.
                Message msgSuccess = handler.obtainMessage();
                msgSuccess.what = msgLoadResult;
                msgSuccess.obj = viewData;
                msgSuccess.arg1 = needCallback ? 1 : 0;
                msgSuccess.arg2 = isBgOperation ? 1 : 0;
                Bundle extraInfo = new Bundle();
                extraInfo.putBoolean("NEWSESSION", isNewSession);
                msgSuccess.setData(extraInfo);
                handler.sendMessage(msgSuccess);
                break;
        }
    }
}
