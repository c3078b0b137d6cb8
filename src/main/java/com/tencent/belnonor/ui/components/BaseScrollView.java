/*
 * Horizontal pager built on LinearLayout scrolling and driven by a GestureDetector. onScroll moves
 * position with the finger, adds resistance near the ends and clamps it to
 * minPosition..maxPosition. dispatchTouchEvent catches the release that follows, and snapToPage
 * picks a target offset using the last fling direction. FoldAnimator eases toward position+delta
 * over about 300 ms in 30 ms posts. It then commits the new position and reports a 1-based tab
 * number to the listener. minPosition, maxPosition and pageSize start at zero and are protected
 * for subclasses to set.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * scroll view
 *
 */
public class BaseScrollView extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * Horizontal scroll offset in pixels and the base for every animation; onScroll changes it,
     * and FoldAnimator changes it only when an animation finishes.
     */
    protected int position;
    protected OnFoldFinishListener foldListener;
    protected LayoutParams layoutParams = null;
    protected int maxPosition = 0;
    protected int pageSize = 0;
    protected int minPosition = 0;

    /**
     * 0 means no fling; 1 means velocityX fell below flingThresholdNegative and 2 means it rose
     * above flingThresholdPositive. snapToPage reads it.
     */
    protected int flingDirection = 0;
    /**
     * Set by each horizontal onScroll and cleared on the next up; while it is set, a running
     * FoldAnimator stops at its next tick.
     */
    private boolean pendingFling;
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Used only to post FoldAnimator ticks on the looper of the thread that builds the view.
     */
    private final Handler handler = new Handler() {};
    private final GestureDetector gestureDetector = new GestureDetector(this);
    private final FoldAnimator foldAnimator;
    protected float flingThresholdPositive;
    protected float flingThresholdNegative;

    public BaseScrollView(final Context context) {
        this(context, null);
    }

    public BaseScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
        foldAnimator = new FoldAnimator();
        final float density = context.getResources().getDisplayMetrics().density;
        // The threshold is 450 dp per second in pixels; e.g. density 2 gives +/-900 px/s.
        flingThresholdPositive = 450.0f * density;
        flingThresholdNegative = -450.0f * density;
    }

    @Override public boolean onDown(final MotionEvent e) {
        // Returning false leaves the down unconsumed, so dispatchTouchEvent passes it to children
        // unchanged.
        return false;
    }

    @Override public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Never intercepts; horizontal drags are taken instead by rewriting events to cancel in
        // dispatchTouchEvent.
        return false;
    }

    @Override public void onLongPress(final MotionEvent event) {}

    @Override public void onShowPress(final MotionEvent event) {}

    @Override public boolean onSingleTapUp(final MotionEvent event) {
        return false;
    }

    public void snapToPage() {
        final int lastPostion = position;
        int delta;
        // Example with width 480 and pageSize 240: from position 600 the remainder is 120.
        // Direction 1 goes forward 360 to 960 and direction 2 goes back 120 to 480. With no fling,
        // 120 < 240 also goes back to 480.
        if (position == minPosition) {
            // Adding -minPosition to a position equal to minPosition gives a target of 0.
            delta = -minPosition;
        } else {
            if (position == maxPosition) {
                delta = -pageSize;
            } else {
                // A negative position gives a negative remainder here, so direction 2 handles
                // negatives separately below.
                int remainder = position % getWidth();
                switch (flingDirection) {
                case 1:
                    if (position > maxPosition - pageSize) {
                        delta = -remainder;
                    } else {
                        delta = getWidth() - remainder;
                    }
                    break;

                case 2:
                    if (position < 0) {
                        delta = -position;
                    } else {
                        delta = -remainder;
                    }
                    break;
                default:
                    if (remainder < pageSize) {
                        delta = -remainder;
                    } else {
                        delta = getWidth() - remainder;
                    }
                    break;
                }
            }
        }
        // The animation measures delta from the current position.
        foldAnimator.start(interpolator, delta);
    }

    public void setSelectView(final int lastTabIdx, final int tabIdx) {
        if (lastTabIdx == tabIdx) {
            return;
        }
        // Tab indexes start at 1; e.g. tab 3 with width 480 targets offset 960.
        final int toPosition = (tabIdx - 1) * getWidth();
        final int delta = toPosition - position;
        foldAnimator.start(interpolator, delta);
    }

    @Override public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean ret = false;

        if (pendingFling && ev.getAction() == MotionEvent.ACTION_UP) {
            if (position < minPosition || position > maxPosition) {
                ret = false;
            } else {
                ret = true;
                // The direction is reset before the up reaches the detector, which may call
                // onFling for it and set a new direction before snapToPage reads it.
                flingDirection = 0;
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                snapToPage();
            }
            // Children receive a cancel instead of the up, so a finished drag does not also act as
            // a tap on a child.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            pendingFling = false;
        } else {
            if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) // 判断用户当前的手势是否是横向滚动
            {
                ret = true;
                // Once the detector reports a scroll or fling, children get cancel instead of the
                // event.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        if (super.dispatchTouchEvent(ev)) {
            ret = true;
        }

        if (ret) {
            invalidate();
        }

        return ret;
    }

    @Override public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // Mostly vertical flings are not taken, and the direction keeps its earlier value.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            return false;
        }
        flingDirection = 0;
        if (velocityX < flingThresholdNegative) {
            flingDirection = 1;
            // to right
        } else {
            if (velocityX > flingThresholdPositive) {
                flingDirection = 2;
                // to left
            }
        }
        return true;
    }

    @Override public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, final float distanceY) {
        if (Math.abs(distanceY) > Math.abs(distanceX)) // 判断用户的手势是否是横向的
        {
            return false;
        }
        // No further drag outward once an end is reached.
        if ((position == maxPosition && distanceX > 0) || (position <= minPosition && distanceX < 0)) {
            return false;
        }
        if (position < 0 && distanceX < 0) {
            // Drag is damped in proportion to the distance left; e.g. minPosition -100, position
            // -50 and distanceX -20 move only -10.
            distanceX = ((minPosition - position) * distanceX) / minPosition;
        } else {
            if (position > maxPosition - pageSize && distanceX > 0) {
                // Same damping near the far end; e.g. maxPosition 960, pageSize 480 and position
                // 720 halve a 20 px drag to 10.
                distanceX = ((maxPosition - position) * distanceX) / pageSize;
            }
        }
        position = (int) (position + distanceX);
        clampScroll();
        // Marks a drag in progress so the next up snaps to a page.
        pendingFling = true;
        return true;
    }

    private void clampScroll() {
        if (position >= maxPosition) {
            position = maxPosition;
        } else {
            if (position < minPosition) {
                position = minPosition;
            }
        }
        scrollTo(position, 0);
    }

    public void setOnFoldFinishListener(final OnFoldFinishListener onFoldFinishListener) {
        foldListener = onFoldFinishListener;
    }

    public static interface OnFoldFinishListener {
        /**
         * on fold finish
         */
        void onFoldFinish();

        /**
         * tab changed
         * @param newPosition tab index, starting at 1
         */
        void onTabChanged(int newPosition);
    }

    private class FoldAnimator implements Runnable {
        private int distance;
        private Interpolator interpolator;
        private long startTime;

        private FoldAnimator() {
        }

        @Override public void run() {
            // Share of the 300 ms run elapsed; e.g. 150 ms gives 0.5.
            final float fraction = ((System.currentTimeMillis() - startTime) * 1.0f) / 300;
            handler.removeCallbacks(this);
            if (fraction > 1.0f) {
                // Intermediate frames only scroll the view, so position moves here once, by the
                // whole distance.
                position += distance;
                if (foldListener != null) {
                    final int w = getWidth();
                    if (w != 0) {
                      //从1开始
                      final int nt = (position / w) + 1;
                        foldListener.onTabChanged(nt);
                    }
                }
                scrollTo(position, 0);
                return;
            }
            // A new drag sets pendingFling and stops the animation without committing its
            // distance.
            if (!pendingFling) {
                handler.postDelayed(this, 30);
                scrollTo(position + ((int) (interpolator.getInterpolation(fraction) * distance)), 0);
                return;
            }
            handler.removeCallbacks(this);
        }

        public void start(final Interpolator interpolator, final int destDelta) {
            distance = destDelta;
            this.interpolator = interpolator;
            startTime = System.currentTimeMillis();
            handler.postDelayed(this, 30L);
        }
    }
}
