/*
 * Drives a two-layer result page: a background NestedScrollView takes the user's drags, and a
 * foreground one is scrolled in step with it, faster by childHeight/(childHeight - cardHeight),
 * while the header content fades out and the title fades in. createView must run first because it
 * finds the views and builds the title bar and entry animators; setHeadView then fixes headHeight
 * and the part heights that the scroll math relies on. On release after a drag, onTouch snaps both
 * views fully up or back to the top according to the last drag direction. refreshScrollTouch
 * blocks dragging when the content fits on screen and needs the header and footer collaborators
 * set through setFadeListener and setHeightProvider.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import app.AppContext;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;

import app.report2.SoftUseUploadController;

import java.lang.reflect.Method;

/**
 * 同步完成页面
 */
final class SyncResultScrollPage implements View.OnTouchListener, NestedScrollView.OnScrollChangeListener {

    private NestedScrollView childScrollView; //下方滚动
    private NestedScrollView fatherScrollView; //背景滚动
    private Activity activity; //活动
    private View toolBarView; //标题栏
    private TextView mTitle; //标题
    private FrameLayout headAreaLayout; //顶部视图
    /**
     * Foreground scroll position built from scaled background deltas, clamped at 0 and reset when
     * the background returns to y 0.
     */
    private float scrollOffset = 0.0F; //滚动坐标
    /**
     * Background y from the last onScrollChange, compared with the collapse point on release.
     */
    private float lastScrollY = 0.0F; //上一个滚动坐标y
    private float lastTouchY = 0.0F; //上一次手指移动坐标y
    /**
     * True when the last move had the finger going up, which moves the content toward the
     * collapsed state.
     */
    private boolean isScrollingUp = true; //是否向上滑动
    private int titleBarHeight = 0; //标题栏的高度
    private int cardHeight = 0; //卡片的高度
    private int headHeight = 0; //头部的高度
    private FrameLayout listContentLayout; //滚动内容
    private Handler mainHandler = new Handler(Looper.getMainLooper()); //主线程的handler
    private View childPart1; //上面滚动部分
    private View fatherPart1; //上面背景部分
    private boolean isFirstMove = true; //是否第一次移动
    private float clickDownY = 0.0F; //开始滑动的Y坐标
    private Handler messageHandler; //消息
    private String mTitleString; //标题
    private ObjectAnimator fatherAnimator; //父滚动视图的入场动画
    private ObjectAnimator childAnimator; //子滚动视图的入场动画
    /**
     * Supplies header height and bounds and receives the content alpha; must be set before
     * refreshScrollTouch and before a short tap is released.
     */
    private SyncResultHeader headerFadeListener;
    /**
     * Supplies list and button heights for the fits-on-screen check; must be set before
     * refreshScrollTouch.
     */
    private SyncResultFooter heightProvider;

    SyncResultScrollPage(Activity activity, Handler messageHandler, String title) {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "MGBaseScrollPage");
        this.activity = activity;
        this.messageHandler = messageHandler;
        this.mTitleString = title;
    }


    /**
     * 创建布局
     */
    @TargetApi(11)
    @NonNull
    View createView(LayoutInflater layoutInflater) {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "onCreate");

        View rootView = layoutInflater.inflate(R.layout.sync_result_fragment, null);

        // 开启硬件加速
        if (Build.VERSION.SDK_INT >= 11) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        //根布局背景
        View root = rootView.findViewById(R.id.root);
        root.setBackgroundColor(activity.getResources().getColor(R.color.sync_result_bg));

        //标题栏
        toolBarView = rootView.findViewById(R.id.sync_result_tool_bar);
        // Title bar height in pixels for 55 design units; it is also the top padding of both
        // scroll views and is subtracted from every part height.
        titleBarHeight = ScreenUtil.designWidthToPx(55.0F);
        LinearLayout titleBarLayout = root.findViewById(R.id.titiebar_area);
        titleBarLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        FrameLayout titleFrameLayout = new FrameLayout(activity);
        titleBarLayout.removeView(titleFrameLayout);
        titleBarLayout.addView(titleFrameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight));

        ImageView backImageView = new ImageView(activity);
        backImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.pimui_back_def_white));
        backImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back clicks are forwarded as message 0 to the owner's handler, then
                        // reported.
                        messageHandler.sendEmptyMessage(0);
                        SoftUseUploadController.reportCount(31288, false);
                    }
                });
        FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(100, 100);
        backLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        backImageView.setPaddingRelative(42, 2, 2, 2);
        titleFrameLayout.removeView(backImageView);
        titleFrameLayout.addView(backImageView, backLayoutParams);

        mTitle = new TextView(activity);
        mTitle.setVisibility(View.INVISIBLE);
        mTitle.setSingleLine();
        mTitle.setTextSize(20f);
        mTitle.setTextColor(activity.getResources().getColor(android.R.color.white));
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // A 200 px left margin keeps the title clear of the 100 px back button.
        titleLayoutParams.leftMargin = 200;
        titleFrameLayout.removeView(mTitle);
        titleFrameLayout.addView(mTitle, titleLayoutParams);
        if (!TextUtils.isEmpty(mTitleString)) {
            mTitle.setText(mTitleString);
            // The title starts invisible; when a title is given it becomes visible at alpha 0 so
            // onScrollChange can fade it in.
            if (Build.VERSION.SDK_INT >= 11) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setAlpha(0.0F);
            }
        }

        //头部区域
        headAreaLayout = root.findViewById(R.id.head_area);
        // Height of the card overlapping the head; it is subtracted from the background head part
        // only, which is what lets the foreground travel farther.
        cardHeight = (int) activity.getResources().getDimension(R.dimen.card_height);

        //初始化滚动区域
        childScrollView = root.findViewById(R.id.child_scrollview);
        fatherScrollView = root.findViewById(R.id.father_scrollview);
        // Only the background view gets scroll and touch listeners; the foreground is moved by
        // onScrollChange.
        fatherScrollView.setOnScrollChangeListener(this);
        fatherScrollView.setOnTouchListener(this);
        childPart1 = root.findViewById(R.id.child_part1);
        fatherPart1 = root.findViewById(R.id.father_part1);
        int heightOfscreen = ScreenUtil.getRealHeight(root.getContext());
        View vPart2 = root.findViewById(R.id.child_part2);
        ViewGroup.LayoutParams layoutParams = vPart2.getLayoutParams();
        // The lower parts of both scroll views span the real screen height minus the title bar.
        layoutParams.height = heightOfscreen - titleBarHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vPart2.setLayoutParams(layoutParams);
        View fPart2 = root.findViewById(R.id.father_part2);
        ViewGroup.LayoutParams layoutParams2 = fPart2.getLayoutParams();
        layoutParams2.height = heightOfscreen - titleBarHeight;
        layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fPart2.setLayoutParams(layoutParams2);
        listContentLayout = root.findViewById(R.id.list_content);

        //动画
        if (Build.VERSION.SDK_INT >= 11) {
            // Both entry animators slide their view up from 600 px below to its place in 400 ms;
            // they are created but not started here, and callers reach them through the getters.
            childAnimator = ObjectAnimator.ofFloat(childScrollView, "translationY", new float[]{childScrollView.getTranslationY() + 600.0F, 0.0F});
            childAnimator.setDuration(400L);
            childAnimator.setInterpolator(new AccelerateInterpolator());
            childAnimator.setRepeatCount(0);
            fatherAnimator = ObjectAnimator.ofFloat(fatherScrollView, "translationY", new float[]{fatherScrollView.getTranslationY() + 600.0F, 0.0F});
            fatherAnimator.setDuration(400L);
            fatherAnimator.setInterpolator(new AccelerateInterpolator());
            fatherAnimator.setRepeatCount(0);
            fatherAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Message 5 goes to the owner's handler 400 ms after the background animation
                    // ends.
                    messageHandler.sendEmptyMessageDelayed(5, 400L);
                }
            });
        }
        fatherScrollView.smoothScrollTo(0, 0);
        childScrollView.smoothScrollTo(0, 0);
        return rootView;
    }

    /**
     * Scrolls both views back to the top, where scrollOffset is 0 again.
     */
    void scrollToTop() {
        scrollOffset = 0.0F;
        fatherScrollView.smoothScrollTo(0, 0);
        childScrollView.smoothScrollTo(0, 0);
    }

    ObjectAnimator getFatherAnimator() {
        return fatherAnimator;
    }

    ObjectAnimator getChildAnimator() {
        return childAnimator;
    }

    void setFadeListener(SyncResultHeader fadeListener) {
        this.headerFadeListener = fadeListener;
    }

    void setHeightProvider(SyncResultFooter heightProvider) {
        this.heightProvider = heightProvider;
    }

    /**
     * 同步完成
     */
    void updateUIForSuccess() {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "updateUIForSyncSuccess");
        if (fatherPart1 != null) {
            ViewGroup.LayoutParams params = fatherPart1.getLayoutParams();
            // Same background head-part height as updateScrollHeight; it relies on setHeadView
            // having set headHeight first.
            params.height = headHeight - cardHeight - titleBarHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fatherPart1.setLayoutParams(params);
        }
    }

    /**
     * 同步失败
     */
    void updateUIForFailure() {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "updateUIForSyncFailure");
        ViewGroup.LayoutParams layoutParams = fatherPart1.getLayoutParams();
        // On failure the background head part gets a fixed 80 design units instead of the
        // head-minus-card height; fatherPart1 is used without a null check here, so createView
        // must have run.
        layoutParams.height = ScreenUtil.designWidthToPx(80.0F);
        fatherPart1.setLayoutParams(layoutParams);
    }

    /**
     * 设置Header
     */
    void setHeadView(View headView) {
        // 重新计算headeView的大小
        FileLog.logInfo("SyncResult MGBaseScrollPage", "setHeadAreaView");
        // headHeight must be computed before the head view is added at that height and before the
        // part heights are derived from it.
        reMeasureHeadHeight();
        headAreaLayout.removeView(headView);
        headAreaLayout.addView(headView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headHeight));
        updateScrollHeight();
        applyScrollPadding();
    }

    /**
     * 设置滚动视图视图
     * @param scrollView  滚动视图
     * @param params      布局参数
     */
    void setScrollContent(View scrollView, FrameLayout.LayoutParams params) {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "setScrollContent");
        listContentLayout.removeView(scrollView);
        listContentLayout.addView(scrollView, params);
        clearOverScrollEffect(scrollView);
    }

    private void reMeasureHeadHeight() {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "reMeasureHeadHeight");
        // The head is the title bar plus 127 design units, e.g. a 165 px bar and 381 px for 127
        // units give 546 px.
        headHeight = titleBarHeight + ScreenUtil.designWidthToPx(127.0F);
    }

    private void updateScrollHeight() {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "updateScrollHeight");
        ViewGroup.LayoutParams childLayoutParams = childPart1.getLayoutParams();
        // The foreground head part is headHeight minus the title bar (381 px in the example); the
        // background part also subtracts cardHeight (231 px with a 150 px card), and that gap
        // makes the foreground move faster.
        childLayoutParams.height = headHeight - titleBarHeight;
        childLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        childPart1.setLayoutParams(childLayoutParams);
        ViewGroup.LayoutParams fatherLayoutParams = fatherPart1.getLayoutParams();
        fatherLayoutParams.height = headHeight - cardHeight - titleBarHeight;
        fatherLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fatherPart1.setLayoutParams(fatherLayoutParams);
    }

    private void applyScrollPadding() {
        // Both views are padded by the title bar height so their content starts below the bar.
        fatherScrollView.setPadding(0, titleBarHeight, 0, 0);
        childScrollView.setPadding(0, titleBarHeight, 0, 0);
    }

    private void clearOverScrollEffect(View targetView) {
        if (targetView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                // setOverScrollMode is found by reflection and called with OVER_SCROLL_NEVER on
                // API 9 and up; any failure is only printed, and the fading edge is zeroed either
                // way.
                Method method = targetView.getClass().getMethod("setOverScrollMode", new Class[]{Integer.TYPE});
                method.invoke(targetView, new Object[]{Integer.valueOf(View.OVER_SCROLL_NEVER)}); // View.OVER_SCROLL_NEVER
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        targetView.setFadingEdgeLength(0);
    }

    /**
     * 刷新滚动触摸
     */
    void refreshScrollTouch() {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "setScrollView");
        boolean isShorterThanScreen = isContentShorterThanScreen();
        // Dragging is allowed only when the content is taller than the free screen space.
        setTouchEnabled(!isShorterThanScreen);
    }

    private boolean isContentShorterThanScreen() {
        // The card overlaps the header, so its height is not counted twice: header 600, card 150
        // and list 800 give 1250, while a 1920 px screen with a 60 px status bar and a 150 px
        // button leaves 1710, so the content fits and touch is disabled.
        int heightOfHeader = headerFadeListener.getHeaderHeight() - cardHeight;
        int heightOfListView = heightProvider.measureListHeight();
        int heightOfScreen = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight(AppContext.context);
        int heightOfButton = heightProvider.getButtonHeight();
        FileLog.logInfo("SyncResult MGBaseScrollPage",
            " HeightOfHeader : " + Integer.toString(heightOfHeader) + " + heightOfListView : " + Integer.toString(heightOfListView) + "     = " + Integer
                .toString(heightOfHeader + heightOfListView));
        FileLog.logInfo("SyncResult MGBaseScrollPage",
            " heightOfScreen : " + Integer.toString(heightOfScreen) + " -  heightOfButton : " + Integer.toString(heightOfButton) + "     = " + Integer
                .toString(heightOfScreen - heightOfButton));
        return heightOfHeader + heightOfListView <= heightOfScreen - heightOfButton;
    }


    /**
     * 滑动分多个过程
     * @param view  当前view
     * @param event 事件
     * @return 是否消耗事件，始终返回false，事件继续传递给scroll view
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float downY;
        int historySize;
        boolean isUp;
        int i = event.getAction();
        switch (i) {
            case MotionEvent.ACTION_DOWN:
                clickDownY = event.getY();
                FileLog.logInfo("SyncResult MGBaseScrollPage", "mClickDown_Y = " + clickDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                historySize = event.getHistorySize();
                if (historySize >= 1 && isFirstMove) {
                    // 首次移动时，以最近一次历史Y值作为起点
                    lastTouchY = event.getHistoricalY(historySize - 1);
                }
                // isFirstMove is set back to true only on ACTION_UP, so the historical starting
                // point is used once per gesture.
                isFirstMove = false;
                event.getX();
                downY = event.getY();
                // A growing y means the finger moved down, which scrolls the content toward the
                // top, so isScrollingUp takes the opposite value.
                isUp = downY - lastTouchY > 0.0F;

                isScrollingUp = !isUp;
                lastTouchY = downY;
                break;
            case MotionEvent.ACTION_UP:

                isFirstMove = true;
                downY = event.getY();
                float moveOffsetY = Math.abs(downY - clickDownY);
                // Releases within 10 px of the down point count as taps and only log the header
                // bounds; longer drags may snap.
                if (moveOffsetY > 10.0F) {
                    // The collapse point equals the background head-part height, e.g. 546 - 165 -
                    // 150 = 231 px; snapping happens only while the background is above it.
                    final int maxScrollY = headHeight - titleBarHeight - cardHeight;
                    if (lastScrollY < maxScrollY) {
                        // Posted to the main looper so the snap starts after the scroll view has
                        // processed this ACTION_UP, which onTouch lets through by returning false.
                        mainHandler.post(new Runnable() {
                            @TargetApi(11)
                            @Override
                            public void run() {
                                if (isScrollingUp) {
                                    fatherScrollView.smoothScrollTo(0, maxScrollY);
                                    // Collapsed state: the background sits at 231 and the
                                    // foreground at 150 + 231 = 381, which is childHeight, with
                                    // the header content fully transparent.
                                    childScrollView.smoothScrollTo(0, cardHeight + maxScrollY);
                                    if (Build.VERSION.SDK_INT >= 11 && headerFadeListener != null) {
                                        headerFadeListener.setContentAlpha(0);
                                    }
                                } else {
                                    fatherScrollView.smoothScrollTo(0, 0);
                                    childScrollView.smoothScrollTo(0, 0);
                                }
                            }
                        });
                    }
                } else {
                    Log.i("SyncResult MGBaseScrollPage", "jdoe: clickUp_Y = " + downY);
                    Log.i("SyncResult MGBaseScrollPage", "jdoe: mContactViewData = " + headerFadeListener.getContactBounds());
                    Log.i("SyncResult MGBaseScrollPage", "jdoe: mSoftViewData = " + headerFadeListener.getSoftBounds());
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 视图滚动，联动子滚动视图并渐变标题透明度
     */
    @Override
    public void onScrollChange(NestedScrollView view, int x, int y, int oldX, int oldY) {
        // Each background delta is scaled by childHeight/(childHeight - cardHeight), which is
        // 381/231 in the example, so scrolling the background 100 px moves scrollOffset about 165
        // px; scrolling back is clamped at 0.
        int childHeight = headHeight - titleBarHeight;
        if (y > oldY) {
            scrollOffset = scrollOffset + (float) (y - oldY) * childHeight / (childHeight - cardHeight);
        } else {
            scrollOffset = Math.max(0.0F, scrollOffset - (float) (oldY - y) * childHeight / (childHeight - cardHeight));
        }
        // Within childHeight the foreground follows scrollOffset and the header alpha is 1 -
        // offset/childHeight, e.g. offset 190 of 381 gives about 0.5 for both header and title;
        // past it the foreground is pinned at childHeight, the header is hidden and the title is
        // fully shown.
        if ((int) scrollOffset <= childHeight) {
            childScrollView.scrollTo(x, (int) scrollOffset);
            if (scrollOffset <= childHeight) {
                if (Build.VERSION.SDK_INT >= 11) {
                    float alpha = 1.0F - scrollOffset * 1.0F / childHeight;
                    mTitle.setAlpha(1.0F - alpha);
                    if (headerFadeListener != null) {
                        headerFadeListener.setContentAlpha(alpha);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                if (headerFadeListener != null) {
                    headerFadeListener.setContentAlpha(0);
                }
                mTitle.setAlpha(1);
            }
            childScrollView.scrollTo(x, childHeight);
        }

        // Returning to the top resets scrollOffset so drift from the scaled float deltas does not
        // build up.
        if (y == 0) {
            scrollOffset = 0.0F;
        }
        lastScrollY = y;
    }

    private void setTouchEnabled(boolean isEnabled) {
        if (fatherScrollView == null) {
            return;
        }
        // When disabled, the background view gets a listener that consumes every touch, so it
        // cannot be dragged and onTouch stops tracking; enabling reinstalls this object.
        if (isEnabled) {
            fatherScrollView.setOnTouchListener(this);
        } else {
            fatherScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    void setHeaderBackground(boolean isSuccess) {
        // Success puts the normal header drawable on the title bar view, and failure puts the
        // warning one.
        int bg = isSuccess ? R.drawable.sync_result_fragment_header_bg : R.drawable.new_sync_main_bg_warn;
        toolBarView.setBackgroundResource(bg);
    }

    void release() {
        FileLog.logInfo("SyncResult MGBaseScrollPage", "onDestory");
        // Cancels and ends both animators, drops their listeners and clears the fields, so the
        // getters return null afterwards.
        if (fatherAnimator != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                fatherAnimator.cancel();
                fatherAnimator.end();
                fatherAnimator.removeAllListeners();
            }
            fatherAnimator = null;
        }
        if (childAnimator != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                childAnimator.cancel();
                childAnimator.end();
                childAnimator.removeAllListeners();
            }
            childAnimator = null;
        }
    }
}
