/*
 * Vertical layout that scrolls itself as a nested-scrolling parent, sliding its first child out of
 * view before inner content scrolls. onMeasure extends the height by the first child's bottom and
 * stores that amount as scrollRange. Pre-scrolls then move this view within 0 to scrollRange, with
 * scrollTo enforcing the bounds. On a fling, animateScroll snaps the view either to scrollRange or
 * back to 0. computeDuration sets the animation time from the remaining distance and the velocity.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class NewsNestedParentView extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = NewsNestedParentView.class.getSimpleName();


    private View contentView;

    private NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);

    public NewsNestedParentView(Context context) {
        this(context, null);
    }

    public NewsNestedParentView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchSlop = 0;
        FileLog.logInfo("NESTED FATHER","TOUCH SLOT : " + touchSlop);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up after attach, when the child views from the layout are present.
        contentView = findViewById(R.id.transition_img);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The extra height equals the first child's bottom from the last layout pass, so the last
        // child can fill the visible area once the first child is scrolled away.
        int height = getMeasuredHeight() + getChildAt(0).getBottom();
        setMeasuredDimension(getMeasuredWidth(), height);


        final View rv = getChildAt(getChildCount()-1);

        // The last child is measured with this view's own specs, giving it the full available
        // height rather than what remains after the children above it.
        rv.measure(widthMeasureSpec,heightMeasureSpec);
        // Scrolling by exactly the first child's bottom edge hides that child completely.
        scrollRange = getChildAt(0).getBottom();


    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {

        FileLog.logInfo("NESTED FATHER","onStartNestedScroll --child : " + child + ",target : " + target + ",nestedScrollAxes : " + nestedScrollAxes);
        // Accepts every nested scroll on any axis from any descendant.
        return true;
    }

    private int nestedOffset = 0;


    private int scrollRange;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        FileLog.logInfo("NESTED FATHER", "onNestedPreScroll--getScrollY():" + getScrollY() + ",dx:" + dx + ",dy:" + dy + "  mNestedOffset " + nestedOffset);

        // Upward moves are taken until scrollRange is reached. Downward moves are taken only when
        // the target cannot scroll further up. Only the part that scrollTo actually applies is
        // reported as consumed.
        final boolean remainNeedScroll = dy > 0 && getScrollY() < scrollRange;
        final boolean backNeedScroll = dy < 0 && !ViewCompat.canScrollVertically(target, -1);
        if (remainNeedScroll || backNeedScroll ){
            final int scrollYBefore = getScrollY();
            scrollBy(0,dy);
            consumed[1] = getScrollY() - scrollYBefore;
        }

    }

    @Override
    public void scrollTo(@Px int x, @Px int y) {
        // Every scroll path, including scrollBy and the fling animator, passes through here, so
        // scrollY always stays within 0 to scrollRange.
        if (y < 0) {
            y = 0;
        }
        if (y > scrollRange) {
            y = scrollRange;
        }
        super.scrollTo(x, y);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        // The helper records the accepted axes for getNestedScrollAxes below API 21. On 21 and
        // later the framework's own bookkeeping runs too.
        parentHelper.onNestedScrollAccepted(child,target,nestedScrollAxes);
        if (Build.VERSION.SDK_INT >= 21){
            super.onNestedScrollAccepted(child,target,nestedScrollAxes);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
        if (Build.VERSION.SDK_INT >= 21){
            super.onStopNestedScroll(target);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        if (Build.VERSION.SDK_INT >= 21){

            return super.getNestedScrollAxes();
        }
        return parentHelper.getNestedScrollAxes();
    }

    private int touchSlop = 0;


    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {

        FileLog.logInfo("NESTED FATHER", "onNestedFling velocityY:" + velocityY + "  consumed" + consumed);
        // For a downward fling (negative velocity) from a RecyclerView, the list's offset decides
        // instead. A list not at its top keeps the fling, and a list at offset 0 lets this view
        // slide back.
        boolean isChildSwipe = consumed;
        if (target instanceof RecyclerView && velocityY < 0) {
            if (((RecyclerView)target).computeVerticalScrollOffset() != 0) {
                isChildSwipe = true;
            } else {
                isChildSwipe = false;
            }
        }
        // Returning to the top uses the zero-velocity duration, which depends only on distance.
        if (!isChildSwipe && velocityY < 0) {
            animateScroll(velocityY, computeDuration(0), isChildSwipe);
        } else {
            animateScroll(velocityY, computeDuration(velocityY), isChildSwipe);
        }
        // Always reports the fling as handled.
        return true;
    }


    /**
     * Distance is scrollRange minus scrollY for positive velocity, and works out to scrollY
     * otherwise. For example, distance 300 at velocity 1500 gives 300/1500*1000 = 200, times 3 =
     * 600 ms. Zero velocity with distance 300 and height 1000 gives (0.3 + 1) * 150 = 195 ms.
     */
    private int computeDuration(float velocityY) {
        FileLog.logInfo(TAG, "computeDuration velocityY");
        final int duration;
        int distance;
        if (velocityY > 0) {
            distance = Math.abs(scrollRange - getScrollY());
        } else {
            distance = Math.abs(scrollRange - (scrollRange - getScrollY()));
        }

        final float absDy = Math.abs(velocityY);
        if (absDy > 0) {// 根据速度慢慢滑出来
            duration = Math.round(distance / absDy * 1000) * 3;
        } else {//平稳滑出来
            final float pageDelta = (float) distance / getHeight();
            duration = (int) ((pageDelta + 1) * 150);
        }
        return duration;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        FileLog.logInfo("NESTED FATHER", "onNestedFling velocityY:" + velocityY);

        // Returning false lets the child fling first; this view reacts afterwards in
        // onNestedFling.
        return false;
    }

    private ValueAnimator scrollAnimator;


    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= 21){
            super.onNestedScroll(target,dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed);
        }

    }

    private void animateScroll(float velocityY, int duration, boolean consumed) {
        FileLog.logInfo(TAG,"animateScroll velocityY=" + velocityY + " consumed=" + consumed );

        final int scrollY = getScrollY();

        // dy is the end position of a forward snap, not a delta.
        final int dy = scrollRange;

        // One animator is built lazily and reused; cancelling it first lets a new fling take over
        // from the current position.
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer)
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                }
            });
        } else {
            scrollAnimator.cancel();
        }
        // Duration is capped at 600 ms regardless of distance or velocity.
        scrollAnimator.setDuration(Math.min(duration, 600));
        // Zero or positive velocity always snaps to scrollRange. For example, from scrollY 120 it
        // animates 120 up to scrollRange.
        if (velocityY >= 0) {
            scrollAnimator.setIntValues(scrollY, dy);
            scrollAnimator.start();
        } else if (!consumed) {// 未被消耗时才滚回顶部
            scrollAnimator.setIntValues(scrollY, 0);
            scrollAnimator.start();
        }
    }

}
