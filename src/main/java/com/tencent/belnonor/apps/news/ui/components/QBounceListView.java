package com.tencent.belnonor.apps.news.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

/**
 * A ListView that can be pulled past its top (and, unless disabled, pushed past its bottom) and
 * springs back when released. Every change of that elastic offset is reported to the listener:
 * onProgress(offset, atTop, fingerDown, |offset|), with a negative offset for a pull at the top and
 * a positive one at the bottom; the last report of a bounce has offset 0.
 */
public class QBounceListView extends ListView implements ScrollableViewHelper.ScrollableHost {

    /**
     * Only half of the finger's travel moves the list past an edge, so the pull feels heavy.
     */
    private static final float DRAG_RATIO = 0.5f;
    private static final int BOUNCE_DURATION_MS = 300;

    private ProgressCallback elasticityListener;
    private boolean bottomElasticityEnabled = true;

    /**
     * Negative while pulled down at the top, positive while pushed up at the bottom, 0 at rest.
     */
    private int elasticOffset = 0;
    private float lastY = -1;
    private ValueAnimator bounceAnimator;

    public QBounceListView(Context context) {
        super(context);
        init();
    }

    public QBounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QBounceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The elastic pull replaces the platform's edge glow.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setElasticityScrollerListener(ProgressCallback listener) {
        this.elasticityListener = listener;
    }

    public void setBottomElasticityScrollEnable(boolean enable) {
        this.bottomElasticityEnabled = enable;
    }

    /**
     * True when the last item is shown with its bottom inside the list (an empty list counts too).
     */
    public boolean isBottomReached() {
        int count = getCount();
        if (count == 0) {
            return true;
        }
        if (getLastVisiblePosition() < count - 1) {
            return false;
        }
        View lastChild = getChildAt(getChildCount() - 1);
        return lastChild != null && lastChild.getBottom() <= getHeight() - getPaddingBottom();
    }

    private boolean isTopReached() {
        if (getCount() == 0) {
            return true;
        }
        if (getFirstVisiblePosition() > 0) {
            return false;
        }
        View firstChild = getChildAt(0);
        return firstChild != null && firstChild.getTop() >= getPaddingTop();
    }

    @Override
    public View getScrollableView() {
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                if (bounceAnimator != null && bounceAnimator.isRunning()) {
                    bounceAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (lastY < 0) {
                    lastY = y;
                }
                float deltaY = y - lastY;
                lastY = y;
                boolean pullTop = deltaY > 0 && isTopReached();
                boolean pushBottom = deltaY < 0 && bottomElasticityEnabled && isBottomReached();
                if (elasticOffset != 0 || pullTop || pushBottom) {
                    int newOffset = elasticOffset - (int) (deltaY * DRAG_RATIO);
                    // Moving back toward rest stops at 0; the list scrolls normally after that.
                    if ((elasticOffset < 0 && newOffset > 0) || (elasticOffset > 0 && newOffset < 0)) {
                        newOffset = 0;
                    }
                    if (newOffset > 0 && !bottomElasticityEnabled) {
                        newOffset = 0;
                    }
                    if (newOffset != elasticOffset) {
                        setElasticOffset(newOffset, true);
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (elasticOffset != 0) {
                    bounceBack();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void bounceBack() {
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            bounceAnimator.cancel();
        }
        bounceAnimator = ValueAnimator.ofInt(elasticOffset, 0);
        bounceAnimator.setDuration(BOUNCE_DURATION_MS);
        bounceAnimator.setInterpolator(new DecelerateInterpolator());
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setElasticOffset((Integer) animation.getAnimatedValue(), false);
            }
        });
        bounceAnimator.start();
    }

    private void setElasticOffset(int offset, boolean fingerDown) {
        // Which edge is meant is taken from the offset before it reaches 0, so the final report of
        // a top bounce still says top.
        boolean atTop = offset < 0 || (offset == 0 && elasticOffset < 0);
        elasticOffset = offset;
        scrollTo(0, offset);
        if (elasticityListener != null) {
            elasticityListener.onProgress(offset, atTop, fingerDown, Math.abs(offset));
        }
    }
}
