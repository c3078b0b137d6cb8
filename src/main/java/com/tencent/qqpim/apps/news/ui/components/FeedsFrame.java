/*
 * A tab-based news feed screen that starts in a loading state, asks NewsTabsManager for the tab
 * list, and later fills a ViewPager and tab strip from the shared tabInfos list. Tab results come
 * in through tabsCallback and onTabsLoaded, which posts a message so the main-thread handler can
 * build the pager. TabPagerAdapter creates one NewsTabView per tab key and caches it, so the same
 * page object is reused across swipes. Lifecycle, refresh and data calls on the frame are
 * forwarded only to the page at the current pager position, except pause, which reaches every
 * cached page.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.news.logic.NewsTabsManager;
import com.tencent.qqpim.apps.news.ui.NewsTabConfig;
import prefs.SettingsStore;

import java.util.ArrayList;
import prefs.SharedPrefsSettings;

/**
 * 信息流主页
 *
 */
public class FeedsFrame extends QRelativeLayout implements NewsTabView {

    /**
     * Stays null until setPortalContainer is called; once set, it receives the pager and mirrors
     * the current tab's load state.
     */
    NewsContentInfoScrollView portalContainer;

    PagerSlidingTabStrip tabStrip = null;
    ViewPager viewPager = null;
    TabPagerAdapter pagerAdapter = null;
    /**
     * 数据源，包括默认tab和推送过来的tab
     */
    final ArrayList<PortalNewsTabInfo> tabInfos = new ArrayList<PortalNewsTabInfo>();

    boolean loaded = false;

    int loadRetries = 0;
    /**
     * A pending tab index to select, or -1 for none; set by setCurrentItem before the adapter
     * exists and by onTabsLoaded.
     */
    int selectedItem = -1;

    /**
     * 获取TAB列表状态
     */
    volatile int loadState = 0;

    // 自动加载
    boolean autoLoad = true;

    private LinearLayout rootView;

    View loadingContainer;
    View loadFailContainer;

    VerticalRollingTextView rollingTextView;

    @Override
    public void setPositionId(int positionId) {
        // NOOP
    }

    @Override
    public void setName(String name) {
        // NOOP
    }

    @Override
    public void setTabType(int tabType) {
        // NOOP
    }

    @Override
    public void setBlockType(int blockType, int subType) {
        // NOOP
    }

    @Override
    public void setLastRequestContext(String c) {
        // NOOP
    }

    @Override
    public void setCanAutoDoLoadMore(boolean can) {
        // NOOP
    }

    @Override
    public final NewsLoader.LoadState getLoadState() {
        // Always returns null, so resumeOrStopTab and resumeCurrentTab never copy a state from the
        // frame itself.
        return null;
    }

    @Override
    public final void notifyData(String c) {
        // Forwards to the selected page only; if no page is cached for the current position, the
        // data is dropped.
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            onTabView.notifyData(c);
        }
    }


    /**
     * 构造
     */
    public FeedsFrame(Context context) {
        super(context);
        this.context = context;
        // 初始化默认内容
        synchronized (tabInfos) {
            if (tabInfos.isEmpty()) {
                final PortalNewsTabInfo defaultTabInfo = new PortalNewsTabInfo();
                defaultTabInfo.tabId = 0;
                defaultTabInfo.title = "推荐";
                defaultTabInfo.showRedDot = true;
                tabInfos.add(defaultTabInfo);
                new StringBuilder("添加默认TAB， ").append(defaultTabInfo);
            }
        }

        rootView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.feeds_frame_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.portal_tabs);
        tabStrip.setOnTebClicked(new TabClickedListener(this));
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Here portalContainer has not been assigned yet, so setPortalContainer is what normally
        // links the pager.
        if (null != portalContainer) {
            portalContainer.setViewPager(viewPager);
        }
        loadingContainer = rootView.findViewById(R.id.loading_container);
        rollingTextView = (VerticalRollingTextView) findViewById(R.id.verticalRollingView);
        final ArrayList<String> textArray = new ArrayList<String>();
        textArray.add(this.context.getString(R.string.news_loading_tip1));
        textArray.add(this.context.getString(R.string.news_loading_tip2));
        textArray.add(this.context.getString(R.string.news_loading_tip3));
        rollingTextView.setDataSetAdapter(new LoadingTipsAdapter(this, textArray));

        // The tab strip starts hidden while loading.
        tabStrip.setVisibility(View.GONE);
        loadFailContainer = rootView.findViewById(R.id.loading_fail_container);
        final View reloadButton = rootView.findViewById(R.id.load_fail_reload_button);
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        // Must come after every view lookup above, since it toggles those views and also starts
        // the tab request.
        showLoading();
    }

    /**
     * 切换分类
     */
    public void setCurrentItem(int item) {
        // Applies the change now only when the index is below the page count; otherwise it is kept
        // in selectedItem for later.
        if (viewPager != null && pagerAdapter != null && item < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(item);
        } else {
            selectedItem = item;
        }
    }

    /**
     * Loading状态
     */
    final void showLoading() {
        viewPager.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        rollingTextView.startRolling();
        //拉Tab列表
        NewsTabsManager.getInstance().setTabsCallback(tabsCallback);
        NewsTabsManager.getInstance().loadTabs(context.getApplicationContext());
    }

    /**
     * 加载失败状态
     */
    void showLoadFailed() {
        viewPager.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        rollingTextView.stopRolling();
    }

    /**
     * 显示内容
     */
    void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        loadFailContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        rollingTextView.stopRolling();
    }

    /**
     * 拿到Tab列表后标记红点、记录要选中的位置，并通知主线程刷新
     */
    void onTabsLoaded(ArrayList<PortalNewsTabInfo> tabs) {
        int index = 0;
        // If more than one tab has positionId 100001, the last one wins; for tabs at positionIds
        // [5, 100001, 7], selectedItem becomes 1.
        for (PortalNewsTabInfo info : tabs) {
            if (info.positionId == NewsTabConfig.getModelPositionId()
                    && SharedPrefsSettings.getInstance().getBoolean("NEWS_NEED_SHOW_MODEL_CONTENT_RED", true)) {
                info.showRedDot = true;
            }
            if (info.positionId == 100001) {
                selectedItem = index;
            }
            index++;
        }
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = tabs;
        // arg1 is 1 whenever selectedItem is not -1, which includes a value left over from an
        // earlier setCurrentItem even if no tab matched here.
        if (selectedItem != -1) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        handler.sendMessage(message);
    }

    /**
     * 对指定位置的Tab调用onResume或onStop，找不到Tab时返回false
     */
    boolean resumeOrStopTab(int position, boolean resume) {
        // Needs pagerAdapter to be set; returns false when the position has no tab info or its
        // page has not been created yet.
        final PortalNewsTabInfo tabInfo = pagerAdapter.getTabInfo(position);
        if (tabInfo != null) {
            final NewsTabView onTabView = pagerAdapter.getTab(tabInfo.getTabKey());
            if (onTabView != null) {
                // The load state is copied only on resume, and before onResume runs.
                if (portalContainer != null && onTabView.getLoadState() != null && resume) {
                    portalContainer.getStateView().setLoadState(onTabView.getLoadState());
                }
                if (resume) {
                    onTabView.onResume();
                } else {
                    onTabView.onStop();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化ViewPager和Tab栏
     */
    void setupPager() {
        viewPager.setOffscreenPageLimit(0);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_container_indicator_height));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.text_green));
        // Indicator padding is five times the indicator height; for example, a 2 px height gives
        // 10 px.
        tabStrip.setIndicatorPadding(getResources().getDimensionPixelSize(R.dimen.tab_container_indicator_height)
                * 5);
        // toBitmap can return null, and that value is passed on to the strip unchanged.
        tabStrip.setRightTopIndicatorIconBitmap(toBitmap(getResources().getDrawable(R.drawable.red_center)));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.news_tabs_underline));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.news_under_line_height));
    }

    /**
     * 在第一个需要红点的Tab上显示红点
     */
    void showTabRedDot() {
        synchronized (tabInfos) {
            for (PortalNewsTabInfo info : tabInfos) {
                // Only the first tab flagged with showRedDot gets the dot; null entries are
                // skipped.
                if (info == null || !info.showRedDot) {
                    continue;
                }
                if (tabStrip != null) {
                    tabStrip.setShowRightTopIndicatorIconBitmapIndex(tabInfos.indexOf(info));
                }
                break;
            }
        }
    }

    /**
     * 把当前Tab的类型信息传给对应的页面
     */
    void updateCurrentTabType() {
        if (viewPager != null && pagerAdapter != null) {
            final PortalNewsTabInfo tabInfo = pagerAdapter.getTabInfo(viewPager.getCurrentItem());
            if (tabInfo != null) {
                final NewsTabView onTabView = pagerAdapter.getTab(tabInfo.getTabKey());
                if (onTabView != null) {
                    // Only pages already cached are updated; the block type depends on the current
                    // value of loaded.
                    onTabView.setBlockType(tabInfo.getBlockType(!loaded), tabInfo.subType);
                    onTabView.setTabType(tabInfo.tabType);
                }
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {

        Bitmap mBitmap;
        // A BitmapDrawable hands back its own bitmap with no copy or redraw.
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        try {
            // Translucent drawables get ARGB_8888 so alpha is kept, while opaque ones use the
            // smaller RGB_565. createBitmap throws when either intrinsic size is not positive, and
            // that case lands in the catch and returns null.
            mBitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    (drawable.getOpacity() != PixelFormat.OPAQUE) ? android.graphics.Bitmap.Config.ARGB_8888 : android.graphics.Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(mBitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return mBitmap;
    }

    @Override
    public final void onShow() {
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            onTabView.onShow();
        }
    }

    @Override
    public final void onHide() {
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            onTabView.onHide();
        }
    }

    @Override
    public final void onPause() {
        // If no adapter exists yet, or pausing threw, it posts message 4 after 100 ms and first
        // removes any pending one, so only one is queued.
        if (!pauseAllTabs()) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 100);
        }
        // Detaches from NewsTabsManager so a later tab result does not reach a paused frame.
        NewsTabsManager.getInstance().setTabsCallback((PortalTabsDataCallBack) null);
    }

    final boolean pauseAllTabs() {
        try {
            if (pagerAdapter != null) {
                final SparseArray<NewsTabView> onTabViews = pagerAdapter.getTabs();
                for (int i = 0; i < onTabViews.size(); i++) {
                    final NewsTabView onTabView = onTabViews.valueAt(i);
                    if (onTabView != null) {
                        onTabView.onPause();
                    }
                }
                // Returns true as soon as the adapter exists, even when no page has been cached.
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onStop() {
        // Unlike pauseAllTabs, this stops only the current page.
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            onTabView.onStop();
        }
    }

    @Override
    public final void onResume() {
        // If no current page exists yet, it posts message 2 after 200 ms and replaces any pending
        // one. A successful resume sets loadRetries back to 0.
        if (!resumeCurrentTab()) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 200);
        } else {
            loadRetries = 0;
        }
    }

    final boolean resumeCurrentTab() {
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            if (portalContainer != null && onTabView.getLoadState() != null) {
                portalContainer.getStateView().setLoadState(onTabView.getLoadState());
            }
            onTabView.onResume();
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            onTabView.onDestroy();
        }
    }


    @Override
    public final void onRefresh() {
        final NewsTabView onTabView = getCurrentTab();
        if (onTabView != null) {
            onTabView.onRefresh();
        }
    }

    /**
     * 在内部会去判断Adapter是否为空，按顺序调用
     */
    private NewsTabView getCurrentTab() {

        // 判断Adapter是不是空
        if (viewPager != null && pagerAdapter != null) {

            // 取得当前的Tab，pagerAdapter.getTabInfo内部有做越界判断
            final PortalNewsTabInfo tabInfo = pagerAdapter.getTabInfo(viewPager.getCurrentItem());
            // Returns null when the position is out of range or the page for that tab key has not
            // been instantiated.
            if (tabInfo != null) {
                return pagerAdapter.getTab(tabInfo.getTabKey());
            }
        }
        return null;
    }

    public final class TabPagerAdapter extends PagerAdapter {
        /**
         * Pages cached by tab key and guarded by their own lock, separate from tabInfos.
         */
        private final SparseArray<NewsTabView> tabViews = new SparseArray<NewsTabView>();

        private NewsTabView getOrCreateTab(PortalNewsTabInfo tab) {
            if (tab != null) {
                synchronized (tabViews) {
                    NewsTabView tabView = tabViews.get(tab.getTabKey(), null);
                    if (tabView == null) {
                        // Tab type 2 gets a software page without position or name. Other types
                        // get a news page whose index argument is the number of pages cached so
                        // far, so the first is 0 and the second is 1.
                        if (tab.tabType == 2) {
                            tabView = new SoftwareContentInfoView(context);
                        } else {
                            tabView = new NewsContentInfoView(context, tabViews.size(), contentListener);
                            tabView.setPositionId(tab.positionId);
                            tabView.setName(tab.title);
                        }
                        tabViews.put(tab.getTabKey(), tabView);
                    }
                    return tabView;
                }
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            synchronized (tabInfos) {
                return tabInfos.size();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            synchronized (tabInfos) {
                // A position at or past the size throws from ArrayList.get; only a null entry
                // falls back to the default title.
                final PortalNewsTabInfo tab = tabInfos.get(position);
                return (tab != null ? tab.title : super.getPageTitle(position));
            }
        }

        /**
         * 按位置取Tab信息，越界返回null
         */
        public PortalNewsTabInfo getTabInfo(int value) {
            synchronized (tabInfos) {
                // Only the upper bound is checked, so callers must pass a non-negative position.
                return (value >= tabInfos.size() ? null : tabInfos.get(value));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            NewsTabView view = null;
            PortalNewsTabInfo tabInfo = null;
            synchronized (tabInfos) {
                tabInfo = tabInfos.get(position);
            }
            if (tabInfo != null) {
                {
                    new StringBuilder("call instantiateItem function, position = ").append(position)
                            .append(" , tabId = ").append(tabInfo.getBlockType(!loaded));
                }
                new StringBuilder("instantiateItem:").append(tabInfo.title);
                view = getOrCreateTab(tabInfo);
                // A page that is not a View cannot be added to the pager, so it fails at once with
                // NullPointerException.
                if (view instanceof View) {
                    ((View) view).setTag(tabInfo.getTabKey());
                } else {
                    throw new NullPointerException();
                }

                // Tab settings are pushed again on every instantiation, because a cached page may
                // be reused for the same key.
                view.setBlockType(tabInfo.getBlockType(!loaded), tabInfo.subType);
                view.setCanAutoDoLoadMore(true);
                view.setTabType(tabInfo.tabType);
                view.setPositionId(tabInfo.positionId);
                view.setLastRequestContext(tabInfo.lastRequestContext);
                view.setName(tabInfo.title);
                // Cached pages may still be attached to the pager, and adding a View that already
                // has a parent throws, so it is added only when absent.
                if (((ViewPager) container).indexOfChild((View) view) != -1) {
                    new StringBuilder("已经添加进容器了，不必重复添加, tabId = ").append(tabInfo.getTabKey());
                } else {
                    ((ViewPager) container).addView((View) view);
                }
            }

            // Returns null when the position holds a null tab info.
            return view;
        }

        @Override
        public void destroyItem(View container, Object object) {
            // Removes the page from the pager but leaves it in tabViews, so a later
            // instantiateItem reuses it.
            if (object != null && container != null) {
                ((ViewPager) container).removeView((View) object);
            }

        }

        public NewsTabView getTab(int tabId) {
            synchronized (tabViews) {
                return tabViews.get(tabId, null);
            }
        }

        public SparseArray<NewsTabView> getTabs() {
            synchronized (tabViews) {
                // Returns the adapter's own cache and not a copy; the lock covers only the return.
                return tabViews;
            }
        }
    }

    public void setDelegatePortalTabsDataCallBack(PortalTabsDataCallBack cb) {
        // NOOP
    }

    /**
     * 获取分类数据
     */
    private PortalTabsDataCallBack tabsCallback = new FeedsTabsCallback(this);

    /**
     * tab内容页回调
     */
    private NewsContentListener contentListener = new FeedsContentListener(this);

    /**
     * 主线程消息处理
     */
    public WeakHandler<FeedsFrame> handler = new FeedsHandler(this, this, context.getMainLooper());

    @Override
    public void setIsNewWiFiConnection(boolean isNewWiFi) {
        NewsTabView currentTab = getCurrentTab();
        if (currentTab != null) {
            currentTab.setIsNewWiFiConnection(isNewWiFi);
        }
    }

    public final void scrollToBottom() {
        if (portalContainer != null) {
            final boolean atTop;
            final View firstView = portalContainer.getChildAt(0);
            final int offset = portalContainer.getScrollY();
            // The container counts as scrolled when it has no first child, or when its scroll
            // offset equals the first child's height.
            atTop = (firstView == null || offset == firstView.getHeight());
            if (!atTop) {
                final int childY = firstView.getHeight();
                if (portalContainer != null) {
                    final int currentPosition = portalContainer.getScrollY();
                    // The scroll distance is the first child's height minus the current offset;
                    // for a 400 px child at scrollY 150 it gives 250, animated over 300 ms with
                    // deceleration.
                    final int newPosition = childY - currentPosition;
                    if (newPosition != 0) {
                        //做滚动动画
                        final Animation a = new ScrollAnimation(this, currentPosition, newPosition);
                        a.setDuration(300);
                        a.setInterpolator(new DecelerateInterpolator());
                        portalContainer.startAnimation(a);
                    }
                }

                // Called on every scroll request that is not already in place, whether or not an
                // animation started.
                portalContainer.onScrolledToContent();
            }
        }
    }


    public void setPortalContainer(NewsContentInfoScrollView portalContainer) {
        this.portalContainer = portalContainer;

        // Links the pager now, since the constructor ran before any container was set.
        if (null != this.portalContainer) {
            this.portalContainer.setViewPager(viewPager);
        }
    }

}
