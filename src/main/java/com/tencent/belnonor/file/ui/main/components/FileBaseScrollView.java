/*
 * Horizontal paging container. GestureDetector callbacks turn horizontal drags into scrollX
 * changes, damped near both ends, and onFling records whether a fling was fast. When the finger
 * lifts, dispatchTouchEvent calls snapToPage, which picks a page boundary and passes the remaining
 * distance to ScrollAnimator. The animator draws frames on a Handler, commits scrollX only when it
 * finishes, and then reports the 1-based page to the listener. Subclasses must set minScrollX,
 * maxScrollX and edgeOffset, with pages one view width apart starting at zero.
 */
package com.tencent.belnonor.file.ui.main.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class FileBaseScrollView extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * Left null here; a subclass fills it so that every child gets the same page size.
     */
    protected LinearLayout.LayoutParams childLayoutParams;

    /**
     * Largest allowed scrollX; snapToPage and onScroll treat maxScrollX - edgeOffset as the start
     * of the last page, so this includes one edgeOffset of overscroll.
     */
    protected int maxScrollX;

    /**
     * Width of the overscroll band at each end; when there was no fast fling, it is also the
     * residual below which snapToPage snaps back instead of forward.
     */
    protected int edgeOffset;

    /**
     * Smallest allowed scrollX, at or below zero so the first page can be overdragged.
     */
    protected int minScrollX;

    /**
     * Committed scroll offset in pixels; the animator's in-between frames move the view without
     * changing it.
     */
    protected int scrollX;

    /** 0: no fast fling, 1: fast fling to the left, 2: fast fling to the right */
    protected int flingDirection;

    /**
     * Set by onScroll and cleared when the finger lifts; while it is true, a running
     * ScrollAnimator stops at its next frame.
     */
    private boolean isUserScrolling;
    private final DecelerateInterpolator interpolator;
    /**
     * Bound to the Looper of the thread that constructs the view, so animator frames run on that
     * thread.
     */
    private final Handler handler;
    private final GestureDetector gestureDetector;
    private final ScrollAnimator scrollAnimator;

    /**
     * Fling speed of 450 dp per second converted to pixels; at density 2 the thresholds are +900
     * and -900 px/s.
     */
    protected float rightFlingThreshold;
    protected float leftFlingThreshold;

    public FileBaseScrollView(Context context) {
        this(context, null);
    }

    public FileBaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childLayoutParams = null;
        maxScrollX = 0;
        edgeOffset = 0;
        minScrollX = 0;
        flingDirection = 0;
        isUserScrolling = false;
        interpolator = new DecelerateInterpolator();
        handler = new Handler() {
        };
        gestureDetector = new GestureDetector(this);
        setLongClickable(true);
        scrollAnimator = new ScrollAnimator();

        float density = context.getResources().getDisplayMetrics().density;
        rightFlingThreshold = 450.0F * density;
        leftFlingThreshold = -450.0F * density;
    }

    /**
     * Produces a distance relative to scrollX, not a target, because ScrollAnimator adds it to
     * scrollX. Example with width 640, edgeOffset 40 and three pages (max 1320): scrollX 700 gives
     * residual 60. A left fling (1) moves 580 to reach 1280, a right fling (2) moves -60 to reach
     * 640, and no fling also moves 580 because 60 is not below 40.
     */
    public void snapToPage() {

        int nextX = 0;

        // Resting at either overscroll limit springs back to the nearest end page: from min back
        // to zero, from max back to maxScrollX - edgeOffset.
        if (scrollX == minScrollX) {
            nextX = -minScrollX;
        }

        else if (scrollX == maxScrollX) {
            nextX = -edgeOffset;
        }

        else {
            // Java's remainder keeps the sign of scrollX, so at -10 the residual is -10 and the
            // default case moves +10, back to zero.
            int flingResidual = scrollX % getWidth();

            switch (flingDirection) {
                case 1:
                    // Inside the trailing overscroll band there is no next page, so even a left
                    // fling returns to the start of the last page.
                    if (scrollX > maxScrollX - edgeOffset) {
                        nextX = -flingResidual;
                    } else {
                        nextX = getWidth() - flingResidual;
                    }
                    break;
                case 2:
                    // Left of zero, a right fling returns to the first page rather than to a
                    // previous one.
                    if (scrollX < 0) {
                        nextX = -scrollX;
                    } else {
                        nextX = -flingResidual;
                    }
                    break;
                default:
                    if (flingResidual < edgeOffset) {
                        nextX = -flingResidual;
                    }
                    else {
                        nextX = getWidth() - flingResidual;
                    }
                    break;
            }
        }

        scrollAnimator.start(interpolator, nextX);
    }

    /**
     * Pages are 1-based here: straightPage 3 at width 640 animates toward offset 1280, by whatever
     * distance remains from scrollX.
     */
    public void setSelectView(int currentPage, int straightPage) {
        /**
         * 点的不是当前页则设置其页面
         */
        if (currentPage == straightPage) {
            return;
        } else {
            int i = straightPage;
            i--;
            int nextX = (i) * getWidth();
            scrollAnimator.start(interpolator, nextX - scrollX);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean handled = false;

        // After a drag, the lift goes to the detector so onFling can set flingDirection, which is
        // reset to 0 first so an old value is not reused. Then the snap starts, and the event
        // becomes a cancel so children see no click.
        if (isUserScrolling && event.getAction() == MotionEvent.ACTION_UP) {

            if (scrollX >= minScrollX && scrollX <= maxScrollX) {
                handled = true;
                flingDirection = 0;
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }

                snapToPage();
            }

            event.setAction(MotionEvent.ACTION_CANCEL);
            isUserScrolling = false;
        }

        else if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            handled = true;
        }

        if (super.dispatchTouchEvent(event)) {
            handled = true;
        }

        if (handled) {
            invalidate();
        }

        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // distanceX is the previous finger x minus the current one, so a leftward drag is positive
        // and advances scrollX. Mostly vertical moves and pushes beyond either limit are declined,
        // which leaves the event to children.
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            return false;
        }

        if (scrollX == maxScrollX && distanceX > 0) {
            return false;
        }

        if (scrollX <= minScrollX && distanceX < 0) {
            return false;
        }

        // Rubber band: the step shrinks linearly across the overscroll band. With edgeOffset 40
        // and scrollX -10, an outward step is scaled by (-40+10)/-40 = 0.75; with max 1320 and
        // scrollX 1300, it is scaled by 20/40 = 0.5.
        if (scrollX < 0 && distanceX < 0) {
            distanceX = distanceX * (minScrollX - scrollX) / minScrollX;
        } else if (scrollX > maxScrollX - edgeOffset && distanceX > 0) {
            distanceX = distanceX * (maxScrollX - scrollX) / edgeOffset;
        }

        // The compound assignment truncates the float sum to an int, dropping sub-pixel movement.
        scrollX += distanceX;

        clampScrollX();

        isUserScrolling = true;

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Mostly vertical flings return false and leave flingDirection untouched. For other
        // flings, speeds between the thresholds reset it to 0, a fast leftward fling (negative
        // velocity) gives 1 and a fast rightward one gives 2.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            return false;
        }

        flingDirection = 0;

        if (velocityX < leftFlingThreshold) {
            flingDirection = 1;
        } else if (velocityX > rightFlingThreshold) {
            flingDirection = 2;
        }

        return true;
    }

    /**
     * Keeps scrollX within [minScrollX, maxScrollX] and applies it to the view.
     */
    private void clampScrollX() {
        if (scrollX >= maxScrollX) {
            scrollX = maxScrollX;
        } else if (scrollX < minScrollX) {
            scrollX = minScrollX;
        }
        scrollTo(scrollX, 0);
    }

    public void setOnFoldFinishListener(OnFoldFinishListener l) {
        foldListener = l;
    }
    protected OnFoldFinishListener foldListener;


    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    /**
     * Runs about every 30 ms on handler for 300 ms. Each frame draws scrollX plus the decelerated
     * share of distance, and only the final frame adds the whole distance to scrollX.
     */
    private class ScrollAnimator implements Runnable {

        private Interpolator animInterpolator;
        private int distance;
        private long startTime;

        public void start(Interpolator interpolator, int distance) {
            this.distance = distance;
            animInterpolator = interpolator;
            startTime = System.currentTimeMillis();
            handler.postDelayed(this, 30L);
        }

        @Override
        public void run() {
            long nowTime = System.currentTimeMillis();
            float percent = (nowTime - startTime) * 1.0F / 300;

            // Removing pending posts first leaves at most one frame queued, even if start was
            // called again during an animation.
            handler.removeCallbacks(this);

            if (percent > 1.0F) {
                scrollX += distance;
                if (foldListener != null) {
                    int pageWidth = FileBaseScrollView.this.getWidth();
                    if (pageWidth != 0) {
                        // Reports a 1-based page: at width 640, scrollX 1280 gives page 3. Skipped
                        // while the width is still 0, before layout.
                        int page = scrollX / pageWidth + 1;
                        foldListener.onPageChanged(page);
                    }
                }
                scrollTo(scrollX, 0);
            }

            else if (isUserScrolling) {
                handler.removeCallbacks(this);
            }

            else {
                handler.postDelayed(this, 30L);
                int nextX = scrollX + (int) (animInterpolator.getInterpolation(percent) * distance);
                scrollTo(nextX, 0);
            }
        }
    }

    /**
     * onPageChanged follows each completed animation; onFoldFinished is raised by the guide
     * subclass.
     */
    public interface OnFoldFinishListener {
        void onFoldFinished();

        void onPageChanged(int pageNo);
    }
}
