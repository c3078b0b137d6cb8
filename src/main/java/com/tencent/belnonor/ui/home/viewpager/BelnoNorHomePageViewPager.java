/*
 * A ViewPager for the bottom tabs that consumes no touches of its own and sends lifecycle events
 * to the page fragments when the page changes. Programmatic setCurrentItem calls dispatch before
 * the pager moves and clear mMoveOrClick, so the scroll callbacks that follow are ignored. After a
 * touch, scroll callbacks infer a direction from successive offsets; once a page settles, they
 * resume the target and stop its neighbor. HomePageAdapter supplies the fragments and reports
 * which ones are still in its cache.
 */
package com.tencent.belnonor.ui.home.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

import home.lifecycle.LifecycleDispatcher;

/**
 * 描述：底部Fragment分发器的核心逻辑，在页面切换时分发各Fragment的生命周期
 */
public class BelnoNorHomePageViewPager extends ViewPager {

    private HomePageAdapter mLazyPagerAdapter;

    /**
     * One of MOVE_NONE, MOVE_RIGHT or MOVE_LEFT; it is kept after a page settles and reset only
     * when the offset trend breaks.
     */
    private int mMoveDirection = 0;

    private final int MOVE_NONE = 0;

    private final int MOVE_RIGHT = 1;

    private final int MOVE_LEFT = 2;

    private float mLastMove = 0;

    private float mLastLastMove = 0;

    private boolean mCanScroll = true;

    /**
     * False after a programmatic page change; the touch listener sets it back to true. While it is
     * false, scroll offsets trigger no dispatch.
     */
    private boolean mMoveOrClick = true;

    public BelnoNorHomePageViewPager(Context context) {
        super(context);
    }

    public BelnoNorHomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMoveOrClick = true;
                return false;
            }
        });
    }

    public void setAdapter(HomePageAdapter adapter) {
        super.setAdapter(adapter);
        mLazyPagerAdapter = adapter;
        mMoveOrClick = false;
        // The super call skips this class's override, so no start, resume or stop is sent from
        // here; the first page gets only the UNDEFINED event below.
        super.setCurrentItem(0);
        mLazyPagerAdapter.getFragment(0).dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.UNDEFINED);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mCanScroll) {
            handleFragmentMovingLifecycle(position, positionOffset, positionOffsetPixels);
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return mCanScroll && super.onInterceptHoverEvent(event);
    }

    /**
     * Pairs the settled page with the neighbor on the side given by mMoveDirection: at position 2,
     * MOVE_RIGHT gives 3 and MOVE_LEFT gives 1. With MOVE_NONE nothing is sent.
     */
    private void handleFragmentLifecycle(int position) {
        int anotherPosition;
        if (mMoveDirection == MOVE_RIGHT) {
            anotherPosition = position + 1;
        } else if (mMoveDirection == MOVE_LEFT) {
            anotherPosition = position - 1;
        } else {
            return;
        }
        handleFragmentStartAndPauseLifecycle(position, anotherPosition);
        handleFragmentResumeAndStopLifecycle(position, anotherPosition);
    }

    /**
     * No range check here, because getFragment clamps out-of-range indexes. The target gets
     * ON_RESUME twice once it has left the cache. Resume work still runs once: the state that
     * runs it moves on to one that drops ON_RESUME, and a page left in the resume state by a
     * dialog needs the second one to get past it.
     */
    private void handleFragmentResumeAndStopLifecycle(int position, int anotherPosition) {
        BelnoNorHomePageBaseFragment baseFragment = mLazyPagerAdapter.getFragment(position);
        baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_RESUME);
        if (!mLazyPagerAdapter.hasCachedFragment(position)) {
            baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_RESUME);
        }
        mLazyPagerAdapter.getFragment(anotherPosition).dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_STOP);
    }

    private void handleFragmentStartAndPauseLifecycle(int position, int anotherPosition) {
        if (mLazyPagerAdapter == null) {
            return;
        }
        int count = mLazyPagerAdapter.getCount();
        // With 4 pages, position 3 paired with 4 returns here without start or pause.
        if (position < 0 || position >= count || anotherPosition < 0 || anotherPosition >= count) {
            return;
        }
        // 当fragment的生命周期最初处于正常流程时，生命周期回调正常处理，不在此分发
        BelnoNorHomePageBaseFragment baseFragment = mLazyPagerAdapter.getFragment(position);
        // ON_START is sent only once the page has left the adapter's cache, that is, after the
        // adapter has added it.
        if (!mLazyPagerAdapter.hasCachedFragment(position)) {
            baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_START);
        }
        mLazyPagerAdapter.getFragment(anotherPosition).dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_PAUSE);
    }

    /**
     * 处理滑动时Fragment生命周期的显示与否
     *
     * @param position             数值从0开始，为当前滚动的起始Fragment在总Fragment中的位置
     * @param offset               范围[0,1)，为起始页面的滚动偏移量
     * @param offsetPixels         此值为页面宽度*offset
     */
    private void handleFragmentMovingLifecycle(int position, float offset, int offsetPixels) {
        // 当前viewpager的滑动来自于手动触发setCurrentItem函数时，不需要判断滑动的方向与停止
        if (!mMoveOrClick) {
            return;
        }
        // 当offset = 0时，一定到达当前Fragment，另一个页面的Fragment生命周期进入onStop
        if (offset == 0 || offset == 1) {
            // An offset of 0 means the pager has settled on position; the offset history is
            // cleared, but mMoveDirection is kept for choosing the neighbor.
            mLastMove = 0;
            mLastLastMove = 0;
            handleFragmentLifecycle(position);
        } else {
            if (mLastMove == 0 && mMoveDirection == MOVE_NONE) {
                mLastMove = offset;
                return;
            }
            if (mLastLastMove == 0) {
                mLastLastMove = mLastMove;
                mLastMove = offset;
                return;
            }
            // 根据连续三次偏移量的变化趋势判断滑动方向
            if (offset > mLastMove && mLastMove > mLastLastMove) {
                mMoveDirection = MOVE_LEFT;
            } else if (offset < mLastMove && mLastMove < mLastLastMove) {
                mMoveDirection = MOVE_RIGHT;
            } else {
                mMoveDirection = MOVE_NONE;
                mLastMove = 0;
                mLastLastMove = 0;
            }
        }
    }

    /**
     * 将指定位置缓存的Fragment添加到ViewPager中
     */
    public void loadLazy(int position) {
        // Adds the cached fragment for position in one transaction that finishUpdate commits and
        // executes at once; nothing is added if the position is no longer cached.
        mLazyPagerAdapter.startUpdate(this);
        mLazyPagerAdapter.attachCachedFragment(this, position);
        mLazyPagerAdapter.finishUpdate(this);
    }

    /**
     * 改变viewpager是否可滑动
     */
    public void setScrollable(boolean canScroll) {
        this.mCanScroll = canScroll;
    }

    @Override
    public final void scrollTo(int x, int y) {
        // While scrolling is disabled, every scrollTo call is dropped, so the content stays where
        // it is.
        if (mCanScroll) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Events go out before super moves the pager, so getCurrentItem() still names the page
        // being left. Unlike setCurrentItem(int), this also runs when item is already current.
        if (mLazyPagerAdapter != null) {
            mMoveOrClick = false;
            BelnoNorHomePageBaseFragment baseFragment = mLazyPagerAdapter.getFragment(item);
            baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.UNDEFINED);
            handleFragmentStartAndPauseLifecycle(item, getCurrentItem());
            handleFragmentResumeAndStopLifecycle(item, getCurrentItem());
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Skips dispatch when item is already current; otherwise it takes the same steps as the
        // two-argument version.
        if (mLazyPagerAdapter != null && item != getCurrentItem()) {
            mMoveOrClick = false;
            BelnoNorHomePageBaseFragment baseFragment = mLazyPagerAdapter.getFragment(item);
            baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.UNDEFINED);
            handleFragmentStartAndPauseLifecycle(item, getCurrentItem());
            handleFragmentResumeAndStopLifecycle(item, getCurrentItem());
        }
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts or consumes touches, so swipes don't move pages and pages change only
        // through setCurrentItem.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
