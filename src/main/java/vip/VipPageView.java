/*
 * Builds and drives a membership purchase page: a header image, a scrolling column holding either
 * one header card or a two-card pager, a product selection view, and a purchase bar pinned to the
 * bottom. The constructor creates the whole view tree once. bindPageData then chooses single-card
 * or two-card mode, the selected item, its pay listener and product params, and setPageConfig
 * restyles the bottom bar and may load animations away from the calling thread. Scroll and
 * page-selection callbacks decide whether the bar shows, reporting statistics once per appearance,
 * and lifecycle calls are forwarded to a dispatcher that the product view joins while visible.
 */
package vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.api.page.VipCenterPageView;
import com.tencent.ep.vipui.api.page.VipCenterPageView.OnPageScrollListener;
import com.tencent.ep.vipui.api.view.DialogConfig;
import com.tencent.ep.vipui.api.view.ProductSelectParams;
import com.tencent.ep.vipui.api.view.ProductSelectView;
import com.tencent.ep.vipui.api.view.ViewCallback;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCardPagerAdapter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCardView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipTabInfo;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleObserver;
import app.view.Presenter;
import app.vip.VipManager;
import app.vip.VipStatReporter;
import com.tencent.belnonor.R;
import util.DensityUtil;
import common.display.ScreenUtil;
import service.ServiceLocator;
import services.DataRefreshEvent;
import app.util4.MainThread2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;

/**
 * VIP会员开通页面
 */

public class VipPageView extends RelativeLayout implements OnPageScrollListener, LifecycleObserver {

    public static final String TAG = "VIP-" + VipPageView.class.getSimpleName();

    /**
     * 页面顶部背景图片
     */
    private ImageView headerImage;

    /**
     * 页面头部卡片视图，可由外部提供
     */
    private ViewCallback headerView;


    /**
     * 页面滚动容器
     */
    protected InterceptScrollView scrollContainer;

    /**
     * 滚动区域内的内容容器
     */
    protected LinearLayout contentLayout;

    /**
     * 卡片区域底部的占位背景
     */
    protected View bottomSpacer;

    /**
     * Visible only when the bound data has a second item; each page shows one entry of pageItems.
     */
    protected ViewPager viewPager;

    /**
     * viewPager的适配器
     */
    protected VipCardPagerAdapter pagerAdapter;

    /**
     * 页面前跳转按钮
     */
    protected View prevButton;

    /**
     * 页面后跳转按钮
     */
    protected View nextButton;

    /**
     * 界面显示标志位
     */
    protected int displayFlags = 6;

    /**
     * 当前页面的索引
     */
    protected int currentPage = 0;

    /**
     * 为true时不刷新底部购买栏，并隐藏商品选择
     */
    protected boolean forceHidden;

    /**
     * True once the bar's current appearance has been reported; cleared when the bar hides or a
     * page is selected, so each appearance reports at most once.
     */
    private boolean reported = false;

    /**
     * Set when showAnimations runs before any composition has loaded; the loader checks it after
     * installing the compositions and calls showAnimations again.
     */
    private boolean pendingAnim = false;

    /**
     * Becomes true 500 ms after showAnimations starts playback; while false, setPageConfig may
     * start another load and setBottomBarVisible may call showAnimations again.
     */
    private boolean animLoaded = false;

    /**
     * 底部购买栏
     */
    protected View bottomBar;

    /**
     * 开通栏底部文字
     */
    protected TextView buyText;

    /**
     * 开通栏按钮区域
     */
    protected View bannerView;


    /**
     * 为true时两个卡片的顺序互换
     */
    private boolean reversed = false;

    /**
     * Replaced on every setPageConfig call, null included, and read later by the animation loader,
     * so the loader uses whatever value is current when it runs.
     */
    protected ProductSelectParams pageConfig;
    /**
     * Its visibility and its registration with lifecycleHelper are changed together: hidden means
     * removed, shown means registered.
     */
    protected ProductSelectView productSelectView;
    protected Activity activity;
    /**
     * Two cards in pager order in two-card mode and null in single-card mode; indexed by pager
     * position.
     */
    protected List<DialogConfig> pageItems;
    /**
     * Taken from the selected item; its getTitle and getIndex feed the statistics in
     * setBottomBarVisible and the banner click handler, so it has to be set before the bar first
     * appears.
     */
    protected Presenter payListener;
    /**
     * The item whose pay listener, product params and banner click handler are in use; set by
     * bindPageData and by page selection.
     */
    private DialogConfig selectedItem;
    /**
     * Receives every lifecycle callback this view gets.
     */
    protected LifecycleDispatcher lifecycleHelper;
    /**
     * Null until bindPageData succeeds; until then onScroll only forwards to pageListener.
     */
    protected VipTabInfo pageData;
    /**
     * Set only by markResumed; when true, items that would otherwise hide the product selection
     * view keep it shown.
     */
    protected boolean resumed;

    //控制动画的资源
    private CompositionFactory primaryComposition;
    /**
     * Both compositions are written by the loader task and read on the main thread; each stays
     * null until loaded or when its stream is missing.
     */
    private CompositionFactory secondaryComposition;
    /**
     * Both animation views come from the bottom bar layout; showAnimations gives the primary one
     * rounded corners.
     */
    private DoraemonAnimationView primaryAnimView;
    private DoraemonAnimationView secondaryAnimView;

    /**
     * Receives every scroll level before this view makes any checks of its own.
     */
    private OnPageScrollListener pageListener;

    /**
     * Every child view exists once this returns; content arrives later through bindPageData and
     * setPageConfig.
     */
    public VipPageView(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    /**
     * Picks an anchor view and hides the bottom bar while that anchor is visible in the scroll
     * container. In two-card mode the anchor is the product view when the current card is style 1
     * without banner or style 3 without close, otherwise the pager. In single-card mode it is the
     * product view, except when the first item's banner flag (non-alternate) or title flag
     * (alternate) holds and the page is not resumed; then the header card stays the anchor.
     */
    @Override
    public void onScroll(int level) {
        if (pageListener != null) {
            pageListener.onScroll(level);
        }
        // With nothing bound there is no item to judge by; the outer listener has already been
        // told.
        if (pageData == null || pageData.firstItem == null) {
            return;
        }
        // forceHidden leaves the bar in whatever state it already has.
        if (forceHidden) {
            return;
        }

        View toShow = (View)headerView;
        if (pageData.secondItem != null) {
            // Reads the card at the pager's current position, which pageItems holds in two-card
            // mode since it then has two entries.
            if ((pageItems.get(viewPager.getCurrentItem()).style == 1 &&
                    !pageItems.get(viewPager.getCurrentItem()).showBanner)
                    || (pageItems.get(viewPager.getCurrentItem()).style == 3 &&
                            !pageItems.get(viewPager.getCurrentItem()).showClose) )  {
                toShow = productSelectView;
            } else {
                toShow = viewPager;
            }
        } else {
            if (pageData.firstItem.showBanner &&
                    (!pageData.alternate) ||
                    (pageData.firstItem.showTitle && pageData.alternate) ) {
                if (resumed) {
                    toShow = productSelectView;
                }
            } else {
                toShow = productSelectView;
            }
        }
        // The bar is shown when the argument is false and hidden when it is true.
        setBottomBarVisible(ViewUtils.isViewVisible(toShow, scrollContainer));
    }

    public void setPageListener(OnPageScrollListener listener) {
        this.pageListener = listener;
    }

    /**
     * The product view always gets the new params, even null. Animation enabled gives a 59 dp
     * banner with no background, visible animation views and an 89 dp pay area; otherwise a
     * positive position is used as a drawable resource id, with a 50 dp banner, hidden animations
     * and an 80 dp pay area. With neither, the bar keeps its earlier styling.
     */
    public void setPageConfig(ProductSelectParams productSelectParams) {
        this.pageConfig = productSelectParams;

        productSelectView.setShowConfig(productSelectParams);

        if (pageConfig != null) {
            if (pageConfig != null && pageConfig.getResourceProvider() != null && pageConfig.getResourceProvider().isAnimationEnabled()) {
                bannerView.setBackgroundDrawable(null);

                secondaryAnimView.setVisibility(VISIBLE);
                primaryAnimView.setVisibility(VISIBLE);

                RelativeLayout.LayoutParams bannerLp = (RelativeLayout.LayoutParams)bannerView.getLayoutParams();
                // Layout params are changed in place without setLayoutParams, so the new height
                // shows up at the next layout pass.
                bannerLp.height = DensityUtil.dip2px(activity, 59);
                bottomBar.findViewById(R.id.bottom_icon).setVisibility(GONE);
                bottomBar.findViewById(R.id.bottom_content).setPadding(0, DensityUtil.dip2px(activity, 9), 0, 0);

                LinearLayout.LayoutParams bottomPayLp = (LinearLayout.LayoutParams)
                        bottomBar.findViewById(R.id.bottom_pay_layout).getLayoutParams();
                bottomPayLp.height = DensityUtil.dip2px(activity, 89);
            } else if (pageConfig.getPosition() > 0) {
                bannerView.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(pageConfig.getPosition()));

                secondaryAnimView.setVisibility(GONE);
                primaryAnimView.setVisibility(GONE);

                RelativeLayout.LayoutParams bannerLp = (RelativeLayout.LayoutParams)bannerView.getLayoutParams();
                bannerLp.height = DensityUtil.dip2px(activity, 50);

                bottomBar.findViewById(R.id.bottom_icon).setVisibility(GONE);
                bottomBar.findViewById(R.id.bottom_content).setPadding(0, 0, 0, 0);

                LinearLayout.LayoutParams bottomPayLp = (LinearLayout.LayoutParams)
                        bottomBar.findViewById(R.id.bottom_pay_layout).getLayoutParams();
                bottomPayLp.height = DensityUtil.dip2px(activity, 80);
            }
            // A non-empty getImageUrl value is parsed as a color for the buy text;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            if (!TextUtils.isEmpty(pageConfig.getImageUrl())) {
                buyText.setTextColor(Color.parseColor(pageConfig.getImageUrl()));
            }
        }

        // Loading starts only while animation is enabled and playback has not yet begun; another
        // call before animLoaded turns true starts a second load that overwrites the compositions.
        if (pageConfig != null && pageConfig.getResourceProvider() != null && pageConfig.getResourceProvider().isAnimationEnabled()  && !animLoaded) {
            // Reading and parsing are handed to the DataRefreshEvent service; view changes come
            // back through MainThread2, and the second argument labels the task.
            ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream primary = pageConfig.getResourceProvider().getBgAnimationStream();
                        InputStream secondary = pageConfig.getResourceProvider().getTopAnimationStream();
                        try {
                            if (primary != null) {
                                primaryComposition = CompositionFactory.Loader.fromInputStream(VipManager.getInstance().getAppContext().getResources(), primary);
                            }
                            if (secondary != null) {
                                secondaryComposition = CompositionFactory.Loader.fromInputStream(VipManager.getInstance().getAppContext().getResources(), secondary);
                            }
                        } finally {
                            // The nested finally closes the second stream even when closing the
                            // first throws.
                            try {
                                if (primary != null) {
                                    primary.close();
                                }
                            } finally {
                                if (secondary != null) {
                                    secondary.close();
                                }
                            }
                        }
                        // Views are touched only in this main-thread post; pendingAnim replays a
                        // showAnimations call that came before loading finished.
                        MainThread2.post(new Runnable() {
                            @Override
                            public void run() {
                                if (secondaryComposition  != null) {
                                    secondaryAnimView.setComposition(secondaryComposition);
                                }
                                if (primaryComposition != null) {
                                    primaryAnimView.setComposition(primaryComposition);
                                }
                                if (pendingAnim) {
                                    showAnimations();
                                }
                            }
                        });

                    } catch (IOException e) {
                        // A failed read or close is only printed, and the main-thread update is
                        // skipped, so the views get no composition from this run.
                        e.printStackTrace();
                    }
                }
            }, "clickBtn");
        }

    }



    /**
     * 设置页面布局标志位
     *
     * @param displayType 布局标志位
     */
    public void setLayoutMode(int displayType) {
        // Only stored; bindPageData reads it, so it has to be set before binding to affect which
        // card starts selected.
        this.displayFlags = displayType;
    }

    @Override
    public void doResumeRunnable() {
        // Each lifecycle callback only forwards to lifecycleHelper; productSelectView is added to
        // or removed from that dispatcher as its visibility changes.
        lifecycleHelper.postResumeRunnables();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycleHelper.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycleHelper.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        lifecycleHelper.dispatchDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        lifecycleHelper.dispatchNewIntent(intent);
    }

    @Override
    public void onPause() {
        lifecycleHelper.dispatchPause();
    }

    @Override
    public void onResume(boolean firstResume) {
        // firstResume is not passed on, so the dispatcher gets the same call on every resume.
        lifecycleHelper.dispatchResume();
    }

    @Override
    public void onStart() {
        lifecycleHelper.dispatchStart();
    }

    @Override
    public void onStop() {
        lifecycleHelper.dispatchStop();
    }

    /**
     * Shows and plays the bar animations, or defers until a composition exists.
     */
    private void showAnimations() {
        // Nothing is loaded yet; the loader sees pendingAnim and calls back here once it has
        // installed the compositions.
        if (secondaryComposition == null && primaryComposition == null) {
            pendingAnim = true;
            return;
        }

        secondaryAnimView.setVisibility(VISIBLE);
        primaryAnimView.setVisibility(VISIBLE);

        // Outline clipping needs API 21; on older devices the primary animation keeps square
        // corners instead of the 2 dp radius.
        if (Build.VERSION.SDK_INT >= 21) {
            primaryAnimView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dip2px(activity, 2));
                }
            });
            primaryAnimView.setClipToOutline(true);
        }

        RelativeLayout.LayoutParams bannerLp = (RelativeLayout.LayoutParams)bannerView.getLayoutParams();
        // 61 dp here replaces the 59 dp set by setPageConfig, since this runs later.
        bannerLp.height = DensityUtil.dip2px(activity, 61);

        bottomBar.findViewById(R.id.bottom_icon).setVisibility(GONE);

        bottomBar.findViewById(R.id.bottom_content)
                .setPadding(0,
                        DensityUtil.dip2px(activity, 11),
                        0,
                        0);
        bottomBar.findViewById(R.id.bottom_pay_layout)
                .setPadding(0,
                        0,
                        0,
                        DensityUtil.dip2px(activity, 11));

        // Playback starts 500 ms later on the main thread; animLoaded is set even when only one
        // composition exists, which stops later loads and bar-triggered calls.
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (secondaryComposition != null) {
                    secondaryAnimView.playAnimation();
                }
                if (primaryComposition != null) {
                    primaryAnimView.playAnimation();
                }
                animLoaded = true;
            }
        }, 500);
    }

    /**
     * Builds the fixed view tree: background, header image, a scroll container 56 dp from the top,
     * a vertical column with the card area then the content area, and the bottom bar aligned to
     * the parent bottom. addView order sets drawing order, so later children draw above earlier
     * ones, and the bar draws over the scroll container.
     */
    private void initViews(Activity activity) {
        this.activity = activity;
        lifecycleHelper = new LifecycleDispatcher();

        //页面背景色
        setBackgroundColor(Color.parseColor("#fafafa"));
        headerImage = new ImageView(activity);
        headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        headerImage.setAdjustViewBounds(true);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerImage, headerParams);

        scrollContainer = new InterceptScrollView(activity);

        LayoutParams scrollParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 56 dp offset leaves the top of the header image uncovered; bindPageData later adds
        // data.code to it.
        scrollParams.topMargin = DensityUtil.dip2px(activity, 56);
        addView(scrollContainer, scrollParams);
        scrollContainer.setScrollListener(this);
        scrollContainer.setVerticalFadingEdgeEnabled(false);
        scrollContainer.setOverScrollMode(OVER_SCROLL_NEVER);

        LinearLayout scrollContentLayout = new LinearLayout(activity);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        // The 75.2 dp bottom padding keeps room at the end of the column, where the bottom bar
        // overlays the page.
        scrollContentLayout.setPadding(0, 0, 0, DensityUtil.dip2px(activity, 75.2f));
        LayoutParams contentLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollContainer.addView(scrollContentLayout, contentLayoutParams);

        RelativeLayout topCardLayout = new RelativeLayout(activity);
        scrollContentLayout.addView(topCardLayout);
        bottomSpacer = new View(activity);
        bottomSpacer.setBackgroundColor(Color.parseColor("#fafafa"));
        // A 25 dp strip at the bottom of the card area, drawn beneath the cards added after it.
        LayoutParams spaceLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 25));
        spaceLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        topCardLayout.addView(bottomSpacer, spaceLayoutParams);


        //优先使用外部提供的头部视图
        if (VipManager.getInstance().uiProvider.getViewApi() != null) {
            headerView = VipManager.getInstance().uiProvider.getViewApi().createCallback(activity);
        }
        if (headerView == null) {
            headerView = new VipCardView(activity);
            int widthPadding = DensityUtil.dip2px(activity, 6);
            int realWidth = ScreenUtil.getScreenWidth() - widthPadding * 2;
            // Keeps a 348:160 ratio; if widthPadding is 18 px on a 1080 px screen, realWidth is
            // 1044 and realHeight is 160 * 1044 / 348 = 480. Multiplying first keeps the integer
            // division from losing the fraction.
            int realHeight = 160 * realWidth / 348;
            RelativeLayout.LayoutParams cardViewParam = new RelativeLayout.LayoutParams(
                    realWidth, realHeight);
            cardViewParam.rightMargin = widthPadding;
            cardViewParam.leftMargin = widthPadding;
            topCardLayout.addView((View) headerView, cardViewParam);
        } else {
            // Added with default wrap-content params, so the external view sizes itself.
            topCardLayout.addView((View) headerView);
        }

        // Children are not clipped, so pager pages beside the current one can draw outside the
        // pager's narrower bounds; an offscreen limit of 3 keeps both cards built.
        topCardLayout.setClipChildren(false);
        viewPager = new ViewPager(activity);
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new VipCardPagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setVisibility(GONE);
        int widthPadding = DensityUtil.dip2px(activity, 32.5f);
        int realWidth = ScreenUtil.getScreenWidth() - widthPadding * 2;
        // With widthPadding 97 px on a 1080 px screen, realWidth is 886 and realHeight is 886 *
        // 473 / 960 = 436.
        int realHeight = realWidth * 473 / 960;
        RelativeLayout.LayoutParams pagerParam = new RelativeLayout.LayoutParams(
                realWidth, realHeight);
        pagerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topCardLayout.addView(viewPager, pagerParam);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is the only index bindPageData reads when it picks the selected
                // item.
                currentPage = position;
                if (pageData.secondItem != null) {
                    selectedItem = pageItems.get(position);
                    // Style 1 with banner, style 3 with close, or forceHidden hide the product
                    // view unless the page is resumed; otherwise it is shown and registered once.
                    if (((selectedItem.showBanner && selectedItem.style == 1) ||
                            (selectedItem.showClose && selectedItem.style == 3)
                            || forceHidden) && !resumed) {
                        productSelectView.setVisibility(GONE);
                        lifecycleHelper.removeObserver(productSelectView);
                    } else {
                        productSelectView.setVisibility(VISIBLE);
                        if (!lifecycleHelper.hasObserver(productSelectView)) {
                            lifecycleHelper.addObserver(productSelectView);
                        }
                    }
                    payListener = selectedItem.payListener;
                    productSelectView.setPayListener(payListener);
                    // An item without its own params keeps the current pageConfig, so the previous
                    // card's params stay in effect.
                    setPageConfig(selectedItem.productParams == null ? pageConfig : selectedItem.productParams);
                    productSelectView.loadData();
                }
                // A new page counts as a new appearance for the bar statistics.
                reported = false;
            }
        });

        prevButton = new View(activity);
        prevButton.setVisibility(GONE);
        RelativeLayout.LayoutParams prevParam = new RelativeLayout.LayoutParams(
                widthPadding, realHeight);
        prevParam.addRule(ALIGN_PARENT_LEFT);
        topCardLayout.addView(prevButton, prevParam);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getVisibility() != View.VISIBLE) {
                    return;
                }
                int current = viewPager.getCurrentItem();
                // Goes back one page unless already at index 0.
                if (current != 0) {
                    viewPager.setCurrentItem(current - 1);
                }
            }
        });


        nextButton = new View(activity);
        nextButton.setVisibility(GONE);
        RelativeLayout.LayoutParams nextParam = new RelativeLayout.LayoutParams(
                widthPadding, realHeight);
        nextParam.addRule(ALIGN_PARENT_RIGHT);
        topCardLayout.addView(nextButton, nextParam);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getVisibility() != View.VISIBLE) {
                    return;
                }
                int next = viewPager.getCurrentItem();
                // Moves forward unless the current index equals the pager's child count minus one.
                if (next != viewPager.getChildCount() - 1) {
                    viewPager.setCurrentItem(next + 1);
                }
            }
        });

        contentLayout = new LinearLayout(activity);
        //页面背景色
        contentLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, 0);
        LayoutParams coontentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollContentLayout.addView(contentLayout, coontentParams);

        // Created hidden; bindPageData shows it and registers it with lifecycleHelper when the
        // item allows.
        productSelectView = new ProductSelectView(activity);
        productSelectView.setVisibility(GONE);
        // Inflated with the context from VipManager and no parent, so barParams decides its
        // layout.
        bottomBar =  LayoutInflater.from(VipManager.getInstance().getContext(activity))
                .inflate(R.layout.vip_bottom_bar, null);
        LayoutParams barParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, barParams);
        // Stays hidden until a scroll tells setBottomBarVisible to show it.
        bottomBar.setVisibility(GONE);
        bannerView = bottomBar.findViewById(R.id.bottom_banner);
        buyText = (TextView)bottomBar.findViewById(R.id.bottom_text);
        primaryAnimView = bottomBar.findViewById(R.id.bottom_anim_primary);

        secondaryAnimView = bottomBar.findViewById(R.id.bottom_anim_secondary);
    }

    /**
     * A false argument shows the bar, may start animations and reports once; true hides it and
     * clears reported.
     */
    private void setBottomBarVisible(boolean hidden) {
        if (!hidden) {
            bottomBar.setVisibility(VISIBLE);

            // Covers the case where the bar appears before the animations were shown.
            if (!animLoaded && pageConfig != null && pageConfig.getResourceProvider() != null  && pageConfig.getResourceProvider().isAnimationEnabled()) {
                showAnimations();
            }

            // Already reported for this appearance.
            if (reported) {
                return;
            }

            ArrayList<String> list = new ArrayList<>();
            list.add(payListener.getTitle());
            list.add(VipCenterPageView.TAG);

            // getIndex picks the event: 2 and 3 each have their own, and 1 splits on the same
            // renewal test that picks the buy text. Any other index reports nothing but still sets
            // reported.
            if (payListener.getIndex() == 2) {
                VipStatReporter.reportEventWithList(276295, list);
            } else if (payListener.getIndex() == 1) {
                if ((pageData.firstItem.showBanner && !pageData.alternate) ||
                        (pageData.firstItem.showTitle && pageData.alternate) || pageData.firstItem.timeoutMillis > 0) {
                    VipStatReporter.reportEventWithList(275552, list);
                } else {
                    VipStatReporter.reportEventWithList(275554, list);
                }

                VipStatReporter.reportEvent(84708);
            } else if (payListener.getIndex() == 3) {
                VipStatReporter.reportEvent(84695);
            }

            reported = true;
        } else {
            bottomBar.setVisibility(GONE);
            reported = false;
        }
    }


    /**
     * 设置会员开通页面信息
     */
    public void bindPageData(final VipTabInfo data, boolean second) {
        // A null argument leaves the earlier binding in place.
        if (data == null) {
            return;
        }
        this.pageData = data;

        // level is used as a drawable resource id for the header image.
        if (data.level > 0) {
            headerImage.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(data.level));
        }
        if (data.expanded) {
            bottomSpacer.setVisibility(GONE);
        }else {
            bottomSpacer.setVisibility(VISIBLE);
        }

        // subtitle is parsed as a color for the page, spacer and content backgrounds; an
        // unparseable string makes Color.parseColor throw.
        if (!TextUtils.isEmpty(data.subtitle)) {
            setBackgroundColor(Color.parseColor(data.subtitle));
            bottomSpacer.setBackgroundColor(Color.parseColor(data.subtitle));
            contentLayout.setBackgroundColor(Color.parseColor(data.subtitle));
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollContainer
                .getLayoutParams();
        // If data.code is 30 and 56 dp is 168 px, the top margin becomes 198 px.
        params.topMargin = data.code + DensityUtil.dip2px(activity, 56);
        scrollContainer.setLayoutParams(params);
        // Two-card mode: the pager and side buttons replace the header card.
        if (data.secondItem != null) {
            viewPager.setVisibility(VISIBLE);
            ((View) headerView).setVisibility(GONE);
            nextButton.setVisibility(VISIBLE);
            prevButton.setVisibility(VISIBLE);
            pageItems = new ArrayList<>();
            // reversed swaps which card is first in the pager.
            if (reversed) {
                pageItems.add(data.secondItem);
                pageItems.add(data.firstItem);
            } else {
                pageItems.add(data.firstItem);
                pageItems.add(data.secondItem);
            }
            pagerAdapter.setCards(pageItems);

            // Needs bit 4 and bit 1 set. The default 6 (0b110) shifts to 0, so nothing is
            // preselected; 18 (0b10010) shifts to 2 and 18 & 2 is 2, so the second card in pager
            // order is selected.
            if ((displayFlags >> 3 & 2) > 0
                    && (displayFlags & 2) > 0) {
                if (reversed) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
            // selectedItem follows currentPage, which only onPageSelected changes.
            selectedItem = pageItems.get(currentPage);
        } else {
            viewPager.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            prevButton.setVisibility(GONE);
            // Single-card mode: the header card shows firstItem, which must be non-null here.
            pageItems = null;
            ((View) headerView).setVisibility(VISIBLE);
            headerView.onConfig(data.firstItem);
            selectedItem = data.firstItem;
        }

        // selectedItem is non-null by this point, and its pay listener is shared with the product
        // view.
        payListener = selectedItem.payListener;
        productSelectView.setPayListener(payListener);
        // Unlike onPageSelected, null productParams is passed through as is.
        setPageConfig(selectedItem.productParams);

        // Besides the per-item rules, an alternate page with a title on the first item also hides
        // the product view, unless the page is resumed.
        if (selectedItem.showBanner && selectedItem.style == 1 ||
                selectedItem.showClose && selectedItem.style == 3 ||
                data.firstItem.showTitle && data.alternate || forceHidden) {
            if (!resumed) {
                productSelectView.setVisibility(GONE);
                lifecycleHelper.removeObserver(productSelectView);
            } else {
                productSelectView.setVisibility(VISIBLE);
                if (!lifecycleHelper.hasObserver(productSelectView)) {
                    lifecycleHelper.addObserver(productSelectView);
                    // onResume(false) is called only on first registration, so a view registered
                    // after the page resumed still gets a resume call.
                    productSelectView.onResume(false);
                }
            }
        } else {
            productSelectView.setVisibility(VISIBLE);
            if (!lifecycleHelper.hasObserver(productSelectView)) {
                lifecycleHelper.addObserver(productSelectView);
                productSelectView.onResume(false);
            }
        }

        // theme is used as a drawable resource id for the bar icon.
        if (data.firstItem.theme != 0) {
            ((ImageView)bottomBar.findViewById(R.id.bottom_icon))
                    .setImageDrawable(VipManager.getInstance().
                            getAppContext().getResources().getDrawable(data.firstItem.theme));
        }

        // Each bind replaces the earlier handler; selectedItem is read when clicked, so after a
        // page change the new item's click listener runs, while data stays the bound object.
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem.negativeClickListener.onClick(view);
                //点击banner的上报
                ArrayList<String> list = new ArrayList<>();
                list.add(payListener.getTitle());
                list.add(VipCenterPageView.TAG);

                // Same event split as in setBottomBarVisible, with the click events in place of
                // the show events.
                if (payListener.getIndex() == 2) {
                    VipStatReporter.reportEventWithList(276297, list);
                } else if (payListener.getIndex() == 1) {
                    if ((data.firstItem.showBanner && !data.alternate) ||
                            (data.firstItem.showTitle && data.alternate) || pageData.firstItem.timeoutMillis > 0) {
                        VipStatReporter.reportEventWithList(275553, list);
                    } else {
                        VipStatReporter.reportEventWithList(275555, list);
                    }
                    VipStatReporter.reportEvent(84709);
                } else if (payListener.getIndex() == 3) {
                    VipStatReporter.reportEvent(84696);
                }
            }
        });


        // The renewal test (banner and not alternate, title and alternate, or a positive timeout)
        // selects the renew wording; otherwise the activate wording.
        if ((data.firstItem.showBanner && !data.alternate) ||
                (data.firstItem.showTitle && data.alternate) || data.firstItem.timeoutMillis > 0) {
            buyText.setText("点我立即续费");
        } else {
            buyText.setText("点我立即开通");
        }
    }


    /**
     * 设置当前VipPageView已经显示出来了
     */
    public void markResumed() {
        // Affects only later decisions; calling it before bindPageData lets the product view be
        // shown and registered at bind time.
        resumed = true;
    }

    /**
     * 设置会员主卡片的文案，一般在头部
     */
    public void setHeaderText(String textinfo) {
        // The text goes to both the single header card and the pager cards, so whichever mode is
        // showing displays it.
        headerView.onText(textinfo);
        if (pagerAdapter != null) {
            pagerAdapter.setSubtitle(textinfo);
        }
    }

    /**
     * 设置会员主卡片的位图，一般在头部
     *
     * @param bitmap
     */
    public void setHeaderBitmap(Bitmap bitmap) {
        // The bitmap goes to both the single header card and the pager cards, like the text.
        headerView.onBitmap(bitmap);
        if (pagerAdapter != null) {
            pagerAdapter.setAvatar(bitmap);
        }
    }

}
