/*
 * Builds the portal home news feed: a tab strip over a ViewPager whose pages are NewsTabView
 * instances, plus a loading panel and a load-failure panel. Tab lists come from PortalNewsCache
 * through blocksFoundCallback. updateTabs picks the initial tab and posts message 1 to the
 * main-looper handler, which swaps the shared tabInfos list, builds a new adapter and applies the
 * selection. Lifecycle and display calls the frame receives as a NewsTabView go only to the
 * current tab's page, looked up by tag id in the adapter's page cache. The constructor's order
 * matters: add the default tab, then build views (which starts loading), then restore saved tabs.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.AppContext;
import app.news.ManufacturerStats;
import app.news.PortalNewsCache;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.ui.NewsChannelIds;
import com.tencent.belnonor.ui.components.AbstractTextList;
import com.tencent.belnonor.ui.components.VerticalRollingTextView;
import uilib.components.QRelativeLayout;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;

/**
 * 门户首页 信息流
 */
public class NewsFeedsFrame extends QRelativeLayout implements NewsTabView {
    /**
     * Outer scroll view that hosts this frame. It can be attached later through
     * setPortalContainer, so every use checks for null first.
     */
    protected NewsContentInfoScrollView portalContainer;
    private LinearLayout contentLayout;
    private PagerSlidingTabStrip tabStrip = null;
    private ViewPager viewPager = null;
    private View loadingContainer;
    private ImageView findingImage;
    private VerticalRollingTextView rollingTextView;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Tab list shared by the adapter, the handler and the restore path. Every read and write locks
     * on the list object itself.
     */
    private final ArrayList<PortalNewsTabInfo> tabInfos = new ArrayList<>();

    /**
     * Stays false until a tab update arrives with a selection (arg1 == 1). Its negation is passed
     * to getResolvedTagId, so pages set up before and after that point get ids resolved with
     * different flags.
     */
    private boolean hasRestoredTabs = false;
    private View loadFailContainer;
    /**
     * Counts re-posts of message 2. It returns to 0 once the current page is notified or the retry
     * limit is passed.
     */
    private int pageShownRetries = 0;
    /**
     * Tab index waiting to be selected once the adapter has enough pages; -1 means none.
     * setCurrentItem and updateTabs set it, and message 1 consumes it.
     */
    private int pendingItemIndex = -1;

    /**
     * Last position seen by onPageSelected, so the page being left can be told to show its loading
     * state.
     */
    private volatile int currentPageIndex = 0;

    /**
     * While false, the next onPageSelected skips scrollToCurrentBlock and sets the flag back to
     * true. A tab switch made from code therefore does not scroll the outer container.
     */
    private boolean shouldNotifyPageSelect = true;

    /**
     * A non-null list goes through updateTabs, which posts to the main looper. A null list shows
     * the failure panel, also posted, because the view calls must run on the main thread.
     */
    private PortalTabsListener blocksFoundCallback = new PortalTabsListener() {
        @Override
        public void onPortalTabs(ArrayList<PortalNewsTabInfo> tabInfos, boolean fromCache) {
            if (tabInfos != null) {
                FileLog.logInfo("FeedsFrame", "onBlocksFound: FOUND");
                updateTabs(tabInfos);
            } else {
                FileLog.logInfo("FeedsFrame", "onBlocksFound: 不存在");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示兜底页
                        showLoadFail();
                    }
                });
            }
        }
    };

    /**
     * Handles three message codes on the main looper. 1 installs a tab list (obj holds the list;
     * arg1 == 1 means apply the selection), 2 retries telling the current page it is shown, and 4
     * resets every cached page.
     */
    public WeakReferenceHandler<NewsFeedsFrame> handler = new WeakReferenceHandler<NewsFeedsFrame>(
            this, context.getMainLooper()) {
        @Override
        protected void onMessage(NewsFeedsFrame wrapper, Message msg) {
            if (wrapper == null) {
                FileLog.logInfo("FeedsFrame", "reference 为空");
                return;
            }
            switch (msg.what) {
                case 1:
                    FileLog.logError("FeedsFrame",
                            "MSG_PAGER_ADAPTER_NOTIFY_DATA_CHANGE");
                    wrapper.showContent();
                    // updateTabs sets arg1 to 1 only when a pending tab index exists.
                    boolean updateSelection = msg.arg1 == 1;
                    ArrayList<PortalNewsTabInfo> tabs = (ArrayList<PortalNewsTabInfo>) msg.obj;
                    synchronized (tabInfos) {
                        tabInfos.clear();
                        tabInfos.addAll(tabs);
                        // Each tab list gets a new adapter, so its page cache starts empty and
                        // pages are rebuilt for the new tabs.
                        setupPager();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        if (tabStrip != null) {
                            tabStrip.populateTabs();
                        }
                        if (tabStrip.getVisibility() != View.VISIBLE) {
                            tabStrip.setVisibility(View.VISIBLE);
                        }
                        // Tells the current page it is shown. If the page is not cached yet, this
                        // starts the message 2 retry loop.
                        hideLoading();

                        if (updateSelection) {
                            hasRestoredTabs = true;
                            applyCurrentTabType();
                            // The flag is dropped so the selection triggered here does not scroll
                            // the outer container. It is restored right after the call in case
                            // onPageSelected did not fire, for example when the item is already
                            // current.
                            if (pendingItemIndex != -1) {
                                // 本次切换不触发滚动到当前推荐位
                                shouldNotifyPageSelect = false;
                                setCurrentItem(pendingItemIndex);
                                shouldNotifyPageSelect = true;
                                pendingItemIndex = -1;
                            }
                            applyRedDotIndicator();
                        }
                        // With only one tab there is nothing to switch between, so the strip is
                        // hidden again.
                        if (tabInfos.size() == 1) {
                            tabStrip.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 2:
                    FileLog.logError("FeedsFrame", "MSG_NOTIFY_PAGE_ON_SHOWN");
                    boolean suppose = wrapper.notifyChildPageOnShown();
                    // 如果还没展示，等待一会儿再尝试，防止page还没被添加进pageCache
                    if (!suppose && pageShownRetries <= 5) {
                        pageShownRetries++;
                        // Removing first keeps at most one retry waiting in the queue.
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2, 200);
                    } else {
                        pageShownRetries = 0;
                    }
                    break;
                // Posted by onReset when no adapter existed yet. It runs dispatchDestroy once and
                // is not posted again.
                case 4:
                    wrapper.dispatchDestroy();
                    break;
            }
        }
    };

    /**
     * Each NewsChannelListView gets this callback so it can move the pager to the next tab. On the
     * last tab it does nothing: with 3 tabs at index 2, nextIndex 3 is not below 3.
     */
    private ActionCallback pageAdvanceListener = new ActionCallback() {
        @Override
        public void run() {
            if (viewPager != null && pagerAdapter != null) {
                int nextIndex = viewPager.getCurrentItem() + 1;
                if (nextIndex < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(nextIndex);
                }
            }
        }
    };

    /**
     * Puts the strip's top-right red dot on the first tab marked selected, using its index in
     * tabInfos. updateTabs marks the primary channel while the preference
     * NEWS_NEED_SHOW_MODEL_CONTENT_RED is true (default true).
     */
    private void applyRedDotIndicator() {
        synchronized (tabInfos) {
            for (PortalNewsTabInfo tabInfo : tabInfos) {
                if (tabInfo == null) {
                    continue;
                }
                if (tabInfo.selected) {
                    if (tabStrip != null) {
                        tabStrip.setShowRightTopIndicatorIconBitmapIndex(tabInfos.indexOf(tabInfo));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs after hasRestoredTabs becomes true. It re-applies block type and tab type to the
     * current page, whose tag id at instantiation was resolved with the flag still false. It does
     * nothing if the page is not cached yet.
     */
    private void applyCurrentTabType() {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        int currentPosition = viewPager.getCurrentItem();
        PortalNewsTabInfo currentTab = pagerAdapter.getTabInfo(currentPosition);
        if (currentTab == null) {
            return;
        }
        // Pages are cached under getNonZeroTagId, not under their pager position.
        NewsTabView page = pagerAdapter.getPageAt(currentTab.getNonZeroTagId());
        if (page == null) {
            return;
        }
        page.setBlockType(currentTab.getResolvedTagId(!hasRestoredTabs), currentTab.displayIndex);
        page.setTabType(currentTab.tabType);
    }

    /**
     * Defers the selection when there is no adapter or too few pages. For example, item 3 with 2
     * pages is stored in pendingItemIndex. Message 1 applies it only when its selection flag is
     * set.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null && pagerAdapter != null && item < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(item);
        } else {
            pendingItemIndex = item;
        }
    }

    /**
     * Inflates the layout, wires the tab click, the loading tips and the reload button, and ends
     * with loadTabs so the request starts as soon as the views exist.
     */
    private void initViews() {
        // 初始化布局
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.feeds_frame_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);

        tabStrip = (PagerSlidingTabStrip) contentLayout.findViewById(R.id.portal_tabs);
        tabStrip.setOnTebClicked(new PagerSlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClicked(int clickedTabIndex) {
                // 点击时，一定强制滑动到当前Tab，不管是不是悬浮状态
                scrollToCurrentBlock();
            }
        });
        viewPager = (ViewPager) contentLayout.findViewById(R.id.pager);
        // setPortalContainer makes the same link when the container is attached after this point.
        if (portalContainer != null) {
            portalContainer.setViewPager(viewPager);
        }
        loadingContainer = contentLayout.findViewById(R.id.loading_container);
        findingImage = (ImageView) contentLayout.findViewById(R.id.findding);
        // Looked up on the frame rather than on contentLayout. This works because contentLayout
        // was already added as a child, and findViewById searches descendants.
        rollingTextView = (VerticalRollingTextView) findViewById(R.id.verticalRollingView);

        ArrayList<String> content = new ArrayList<>();
        content.add(context.getString(R.string.news_loading_tip1));
        content.add(context.getString(R.string.news_loading_tip2));
        content.add(context.getString(R.string.news_loading_tip3));
        // The three loading tips roll in turn while the loading panel is shown; formatItem shows
        // each string unchanged.
        rollingTextView.setDataSetAdapter(new AbstractTextList<String>(content) {
            @Override
            protected String formatItem(String itemEntity) {
                return itemEntity;
            }
        });
        // The strip stays hidden until message 1 installs a tab list.
        tabStrip.setVisibility(View.GONE);
        loadFailContainer = contentLayout.findViewById(R.id.loading_fail_container);
        View reloadButton = contentLayout.findViewById(R.id.load_fail_reload_button);
        // Reload repeats the whole tab request, which shows the loading panel again.
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTabs();
            }
        });
        loadTabs();
    }

    /**
     * Shows the loading state and starts both the finder-image animation and the rolling tips.
     * showContent and showLoadFail stop both.
     */
    private void showLoading2() {
        viewPager.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(AppContext.context,
                R.anim.news_loading_animation);
        findingImage.startAnimation(animation);
        rollingTextView.startRolling();
    }

    private void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        loadFailContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        findingImage.clearAnimation();
        rollingTextView.stopRolling();
    }

    private void showLoadFail() {
        viewPager.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        findingImage.clearAnimation();
        rollingTextView.stopRolling();
    }

    /**
     * Runs for every new tab list. ViewPager raises an offscreen limit below 1 to 1, so
     * neighbouring pages are still kept.
     */
    private void setupPager() {
        viewPager.setOffscreenPageLimit(0);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached to the strip, which forwards the pager's page changes once
        // setViewPager below links them.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                FileLog.logInfo("FeedsFrame", "onPageSelected, position = " + position);
                // The page being left gets showLoading. The new page then gets hideLoading and
                // becomes the outer container's scroll provider.
                if (currentPageIndex != position) {
                    // 离开上一Tab
                    notifyPageVisibility(currentPageIndex, false);
                    currentPageIndex = position;
                }

                notifyPageVisibility(position, true);

                if (shouldNotifyPageSelect) {
                    scrollToCurrentBlock();
                } else {
                    shouldNotifyPageSelect = true;
                }

                // The tab click is reported for every selection, including ones made from code.
                PortalNewsTabInfo tabInfo = pagerAdapter.getTabInfo(position);
                ManufacturerStats.reportTabClick(tabInfo.positionId, tabInfo.tabType, tabInfo.tagText);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        tabStrip.setViewPager(viewPager);
        setupTabStripStyle();


    }

    /**
     * The indicator padding is 13 times the indicator height. The underline height is set to 0
     * first and then to news_under_line_height at the end, so the later value is the one used.
     */
    private void setupTabStripStyle() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0x00000000);
        tabStrip.setUnderlineHeight(0);
        // 底部滑动条样式
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_container_indicator_height));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.text_green));
        tabStrip.setIndicatorPadding(getResources().getDimensionPixelSize(R.dimen.tab_container_indicator_height)
                * 13);
        // 顶部红点
        tabStrip.setRightTopIndicatorIconBitmap(drawableToBitmap(getResources().getDrawable(R.drawable.pimui_red_center)));
        // 下的白色线
        tabStrip.setUnderlineColor(getResources().getColor(R.color.news_tabs_underline));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.news_under_line_height));
    }

    /**
     * Chooses the initial tab. If preference NEWS_HAD_SHOW_SKILL_BEFORE is false it picks the
     * default channel, otherwise the primary one. With positionIds [default, primary, other],
     * false gives pendingItemIndex 0 and true gives 1. If the chosen channel is missing,
     * pendingItemIndex keeps its earlier value. The list swap itself is posted to the main looper.
     */
    private void updateTabs(ArrayList<PortalNewsTabInfo> tabs) {

        int theDefaultTabIndex = -1;
        int theSKillTabIndex = -1;
        int i = 0;
        // The primary tab is flagged selected so applyRedDotIndicator can mark it while the
        // red-dot preference is true.
        for (PortalNewsTabInfo theTab : tabs) {
            if (theTab.positionId == NewsChannelIds.getPrimaryId()
                    && SharedPrefsSettings.getInstance().getBoolean("NEWS_NEED_SHOW_MODEL_CONTENT_RED", true)) {
                theTab.selected = true;
            }
            if (theTab.positionId == NewsChannelIds.getDefaultId()) {
                theDefaultTabIndex = i;
            }
            if (theTab.positionId == NewsChannelIds.getPrimaryId()) {
                theSKillTabIndex = i;
            }
            i++;
        }
        if (!SharedPrefsSettings.getInstance().getBoolean("NEWS_HAD_SHOW_SKILL_BEFORE", false)) {
            if (theDefaultTabIndex != -1) {
                pendingItemIndex = theDefaultTabIndex;
            }
        } else {
            if (theSKillTabIndex != -1) {
                pendingItemIndex = theSKillTabIndex;
            }
        }

        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = tabs;
        // arg1 1 makes the handler apply the selection, re-apply the tab type and place the red
        // dot.
        if (pendingItemIndex != -1) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }

        handler.sendMessage(msg);
        FileLog.logInfo("FeedsFrame", "发送更新头部消息");
    }

    /**
     * Shows the loading panel, then asks the cache for tabs. The result arrives through
     * blocksFoundCallback.
     */
    private void loadTabs() {
        FileLog.logError("FeedsFrame", "开始请求position");
        showLoading2();
        // The listener is set before loading so a result served straight from cache is not missed.
        // Only one listener is held, and onReset clears it.
        PortalNewsCache.getInstance().setListener(blocksFoundCallback);
        PortalNewsCache.getInstance().loadTabs(context.getApplicationContext());
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn at its intrinsic
     * size into a new bitmap: ARGB_8888 when not opaque, RGB_565 when opaque. A drawable without
     * intrinsic size reports -1, createBitmap throws, and the method returns null.
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // 取 drawable 的颜色格式
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            // 把 drawable 内容画到画布中
            drawable.setBounds(0,
                    0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public NewsFeedsFrame(Context context, Bundle savedInstanceState) {
        super(context);
        // The context is stored before restoreState because initViews inflates and reads strings
        // with it.
        this.context = context;
        restoreState(savedInstanceState);
    }

    /**
     * The default tab keeps the list from being empty before any data arrives. Saved tabs then
     * replace it. From the constructor the adapter does not exist yet, so a saved position ends up
     * in pendingItemIndex.
     */
    public void restoreState(Bundle savedInstanceState) {
        addDefaultTab();
        initViews();
        restoreTabsFromBundle(savedInstanceState);
    }

    /**
     * Adds a placeholder tab with tag id 0, marked selected, only when the list is empty.
     */
    private void addDefaultTab() {
        synchronized (tabInfos) {
            if (tabInfos.isEmpty()) {
                // 初始化Tab，并且没有可选的Tab
                PortalNewsTabInfo defaultCateTag = new PortalNewsTabInfo();
                defaultCateTag.setTagId(0);
                defaultCateTag.tagText = "推荐";
                defaultCateTag.selected = true;
                tabInfos.add(defaultCateTag);
                FileLog.logInfo("FeedsFrame", "添加默认TAB， " + defaultCateTag.toString());
            }
        }
    }

    /**
     * Pages are cached in pageCache by getNonZeroTagId. destroyItem only detaches a page from the
     * pager, so a revisited tab reuses the same view and its state.
     */
    public class TabPagerAdapter extends PagerAdapter {
        private final SparseArray<NewsTabView> pageCache = new SparseArray<>();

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
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so a view and its key are the same
            // object.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            synchronized (tabInfos) {
                PortalNewsTabInfo tabInfo = tabInfos.get(position);
                if (tabInfo != null) {
                    return tabInfo.tagText;
                }
            }
            // Reached only for a null entry; it falls back to the base title.
            return super.getPageTitle(position);
        }

        /**
         * Returns null for a position at or past the end, which lets callers check before using a
         * page.
         */
        public PortalNewsTabInfo getTabInfo(int position) {
            synchronized (tabInfos) {
                if (position >= tabInfos.size()) {
                    return null;
                }
                return tabInfos.get(position);
            }
        }

        /**
         * Tags the page view with its tab id, configures it from the tab info and attaches it to
         * the pager. A cached page that is not a View throws. A null tab entry returns null.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            PortalNewsTabInfo tabInfo;
            synchronized (tabInfos) {
                tabInfo = tabInfos.get(position);
            }
            if (tabInfo != null) {
                FileLog.logInfo("FeedsFrame", "call instantiateItem function, position = " + position + " , tabId = " + tabInfo.getResolvedTagId(!hasRestoredTabs));
                FileLog.logError("FeedsFrame", "instantiateItem:" + tabInfo.tagText);
                NewsTabView aPiece = getOrCreatePage(tabInfo);
                if (!(aPiece instanceof View)) {
                    throw new NullPointerException();
                }
                // 使用tag来保存TabID
                ((View) aPiece).setTag(tabInfo.getNonZeroTagId());
                aPiece.setBlockType(tabInfo.getResolvedTagId(!hasRestoredTabs), tabInfo.displayIndex);
                aPiece.setCanAutoDoLoadMore(true);
                aPiece.setTabType(tabInfo.tabType);
                aPiece.setPositionId(tabInfo.positionId);
                aPiece.setLastRequestContext(tabInfo.extraData);
                aPiece.setName(tabInfo.tagText);
                ViewPager realContainer = (ViewPager) container;
                // A cached page may still be attached, and adding a view that already has a parent
                // throws, so it is added only when absent.
                if (realContainer.indexOfChild((View) aPiece) != -1) {
                    FileLog.logInfo("FeedsFrame", "已经添加进容器了，不必重复添加, tabId = " + tabInfo.getNonZeroTagId());
                } else {
                    realContainer.addView((View) aPiece);
                }
                return aPiece;
            }
            return null;
        }

        /**
         * Removes the view from the pager only; the page stays in pageCache for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object view) {
            FileLog.logInfo("FeedsFrame", "call destroyItem function");
            if (view == null || container == null) {
                return;
            }
            ((ViewPager) container).removeView(((View) view));
            return;
        }

        /**
         * Tab type 2 gets a NewsFeedLayout; any other type gets a NewsChannelListView with the
         * current cache size as its index, so the third page created gets 2. The new page is
         * stored under its tag id.
         */
        private NewsTabView getOrCreatePage(PortalNewsTabInfo tabInfo) {
            if (tabInfo == null) {
                return null;
            }
            synchronized (pageCache) {
                NewsTabView cachedBlockBody = pageCache.get(tabInfo.getNonZeroTagId(), null);
                if (cachedBlockBody == null) {
                    if (tabInfo.tabType == 2) {
                        cachedBlockBody = new NewsFeedLayout(context);
                    } else {
                        cachedBlockBody = new NewsChannelListView(context, pageCache.size(), pageAdvanceListener, tabInfo.positionId);
                        cachedBlockBody.setPositionId(tabInfo.positionId);
                        cachedBlockBody.setName(tabInfo.tagText);
                    }
                    pageCache.put(tabInfo.getNonZeroTagId(), cachedBlockBody);
                }
                return cachedBlockBody;
            }
        }

        /**
         * The key is a tag id from getNonZeroTagId, not a pager position.
         */
        public NewsTabView getPageAt(int pos) {
            synchronized (pageCache) {
                return pageCache.get(pos, null);
            }
        }

        /**
         * Returns the live cache. The lock covers only the return, so callers iterate it without
         * holding the lock.
         */
        public SparseArray<NewsTabView> getAllPages() {
            synchronized (pageCache) {
                return pageCache;
            }
        }
    }

    @Override
    public void onStart() {
        dispatchStart();
    }

    /**
     * Only the current tab's page is started; other cached pages get no call.
     */
    private boolean dispatchStart() {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.onStart();
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        dispatchStop();
    }

    private boolean dispatchStop() {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.onStop();
            return true;
        }
        return false;
    }

    /**
     * If no adapter exists yet, the page reset is retried once after 100 ms through message 4.
     * Clearing the cache listener stops later tab results from reaching this frame.
     */
    @Override
    public void onReset() {
        if (!dispatchDestroy()) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 100);
        }
        PortalNewsCache.getInstance().setListener(null);
    }

    /**
     * Resets every cached page, not only the current one. It returns true whenever an adapter
     * exists, even with an empty cache.
     */
    private boolean dispatchDestroy() {
        try {
            if (pagerAdapter != null) {
                SparseArray<NewsTabView> pageCache = pagerAdapter.getAllPages();
                for (int i = 0; i < pageCache.size(); i++) {
                    NewsTabView boundPage = pageCache.valueAt(i);
                    if (boundPage != null) {
                        boundPage.onReset();
                    }
                }
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwarded as showLoading to the current page only.
     */
    @Override
    public void showLoading() {
        dispatchPause();
    }

    private boolean dispatchPause() {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.showLoading();
            return true;
        }
        return false;
    }

    /**
     * If the current page is not cached yet, a retry is queued through message 2 after 200 ms.
     */
    @Override
    public void hideLoading() {
        FileLog.logInfo("FeedsFrame", "onPageShown...");
        boolean suppose = notifyChildPageOnShown();
        if (!suppose) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 200);
        } else {
            pageShownRetries = 0;
        }
    }

    /**
     * Makes the current page the outer container's scroll source, then tells it to hide loading.
     * It returns false when the page is not cached yet, which drives the retries.
     */
    private boolean notifyChildPageOnShown() {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            // 重新设置父容器的可滚动列表
            FileLog.logInfo("FeedsFrame", "notifyChildPageOnShown...");
            if (portalContainer != null) {
                if (currentPage.getScrollableProvider() != null) {
                    portalContainer.getScrollableHelper().setScrollableProvider(currentPage.getScrollableProvider());
                }
            }
            currentPage.hideLoading();
            return true;
        }
        return false;
    }

    /**
     * A page going out of view gets showLoading. A page coming into view gets hideLoading and
     * becomes the outer container's scroll provider. It returns false when the position has no tab
     * or no cached page.
     */
    private boolean notifyPageVisibility(int pos, boolean visible) {
        PortalNewsTabInfo tabInfo = pagerAdapter.getTabInfo(pos);
        if (tabInfo != null) {
            NewsTabView targetPage = pagerAdapter.getPageAt(tabInfo.getNonZeroTagId());
            if (targetPage != null) {
                if (portalContainer != null && targetPage.getScrollableProvider() != null) {
                    if (visible) {
                        portalContainer.getScrollableHelper().setScrollableProvider(targetPage.getScrollableProvider());
                    }
                }
                if (visible) {
                    targetPage.hideLoading();
                } else {
                    targetPage.showLoading();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Forwarded as showEmptyView to the current page only.
     */
    @Override
    public void showEmptyView() {
        dispatchResume();
    }

    private boolean dispatchResume() {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.showEmptyView();
            return true;
        }
        return false;
    }

    /**
     * Forwarded as showContentView to the current page only.
     */
    @Override
    public void showContentView() {
        dispatchRefresh();
    }

    private boolean dispatchRefresh() {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.showContentView();
            return true;
        }
        return false;
    }

    @Override
    public void setIsNewWiFiConnection(boolean isNewWiFiConnection) {
        dispatchNewWiFiConnection(isNewWiFiConnection);
    }

    private boolean dispatchNewWiFiConnection(boolean isNewWiFiConnection) {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.setIsNewWiFiConnection(isNewWiFiConnection);
            return true;
        }
        return false;
    }

    /**
     * Maps the pager position to its tab info, then the tab's tag id to the cached page. It
     * returns null before an adapter exists or before that page was instantiated.
     */
    private NewsTabView currentPage() {
        if (viewPager != null && pagerAdapter != null) {
            int realViewPagerCurrentIdx = viewPager.getCurrentItem();
            PortalNewsTabInfo tabInfo = pagerAdapter.getTabInfo(realViewPagerCurrentIdx);
            if (tabInfo != null) {
                return pagerAdapter.getPageAt(tabInfo.getNonZeroTagId());
            }
        }
        return null;
    }

    @Override
    public void showTip(String tipText) {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.showTip(tipText);
        }
    }

    @Override
    public void showTipWithType(String tipText, int tipType) {
        NewsTabView currentPage = currentPage();
        if (currentPage != null) {
            currentPage.showTipWithType(tipText, tipType);
        }
    }

    /**
     * Delegates to currentBlockTopView, which as shown returns null.
     */
    @Override
    public ScrollableViewHelper.ScrollableHost getScrollableProvider() {
        return currentBlockTopView();
    }

    /**
     * The frame ignores this interface setter, and the setters below; their bodies are empty.
     */
    @Override
    public void setTabType(int tabType) {
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void setPositionId(int positionId) {
    }

    @Override
    public void setLastRequestContext(String extraData) {
    }

    @Override
    public void setCanAutoDoLoadMore(boolean b) {
    }

    /**
     * The argument is not stored; the frame keeps using its own blocksFoundCallback.
     */
    public void setDelegatePortalTabsDataCallBack(PortalTabsListener blocksFoundCallback) {
    }

    @Override
    public void setBlockType(int filterType, int displayIndex) {
    }

    /**
     * Reads tabs from key "mPortalNewsTabInfos" and the position from "mCurrentPostion" (default
     * 0). A missing or empty list keeps the current tabs, but the position is still restored.
     */
    private void restoreTabsFromBundle(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            ArrayList<PortalNewsTabInfo> tabs = savedInstanceState.getParcelableArrayList("mPortalNewsTabInfos");
            FileLog.logError("FeedsFrame", "onRestoreInstanceState");
            if (null != tabs && !tabs.isEmpty()) {
                FileLog.logError("FeedsFrame", "tabs.size:" + tabs.size());
                synchronized (tabInfos) {
                    tabInfos.clear();
                    tabInfos.addAll(tabs);
                    FileLog.logInfo("FeedsFrame", "恢复TAB数据： " + tabs.toString());
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (tabStrip != null) {
                    tabStrip.populateTabs();
                }
            } else {
                FileLog.logError("FeedsFrame", "tabs == null");
            }
            int mCurrentPostion = savedInstanceState.getInt("mCurrentPostion", 0);
            if (viewPager != null) {
                setCurrentItem(mCurrentPostion);
                FileLog.logInfo("FeedsFrame", "恢复当前TAB,  mCurrentPostion " + mCurrentPostion);
            }
        }
    }

    /**
     * Scrolls the outer container by the height of its first child so the tab strip reaches the
     * top. With a 600 px header at scrollY 200, it animates to 600 and then calls
     * afterScrollToTabs. It returns early when the container is already at that offset.
     */
    public void scrollToCurrentBlock() {
        if (portalContainer != null) {
            View scrollableHeader = portalContainer.getChildAt(0);
            int currentParentScrollY = portalContainer.getScrollY();
            if (scrollableHeader == null || currentParentScrollY == scrollableHeader.getHeight()) {
                return;
            }
            scrollToPosition(scrollableHeader.getHeight());
            portalContainer.afterScrollToTabs();
        }
    }

    /**
     * Animates over 300 ms with deceleration, setting scrollY to currentScroll + distance * t on
     * each frame. From 200 to 600, t = 0.5 gives 400. A negative distance scrolls upward the same
     * way.
     */
    private void scrollToPosition(final int end) {
        if (portalContainer == null) {
            return;
        }
        final int currentScroll = portalContainer.getScrollY();
        // 要滑动的距离
        final int distance = end - currentScroll;
        if (distance == 0) {
            return;
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                portalContainer.scrollTo(0, (int) (currentScroll + (distance * interpolatedTime)));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        portalContainer.startAnimation(animation);
    }

    /**
     * Links the pager to the container here too, because the container may arrive after initViews
     * ran.
     */
    public void setPortalContainer(NewsContentInfoScrollView portalContainer) {
        this.portalContainer = portalContainer;
        if (portalContainer != null) {
            portalContainer.setViewPager(viewPager);
        }

    }

    /**
     * Returns null as shown, so getScrollableProvider also yields null.
     */
    public QBounceListView currentBlockTopView() {
        return null;
    }
}
