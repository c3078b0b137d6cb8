package com.tencent.qqpim.ui.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical list wrapper that can be pulled past its start or end. The loading layout of that
 * side (setFooterLayout for the end) sits just outside the visible area and scrolls into view while
 * the user pulls. Released past the layout's content size, the list enters the refreshing state,
 * keeps the layout shown and calls the listener; onRefreshComplete scrolls it away again.
 * A side pulls only when the mode allows it and a loading layout is set for it; only the end has
 * a layout setter, so the start edge never pulls.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The pulled distance is this many times the finger's movement.
     */
    private static final float FRICTION = 2.0f;

    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * Which edge of the list can be pulled.
     */
    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }

    private enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    /**
     * Told which edge was released into a refresh.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected T refreshableView;

    private Mode mode = Mode.PULL_FROM_START;
    /**
     * The edge of the pull in progress or of the running refresh.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;

    private LoadingLayoutBase footerLayout;

    private OnRefreshListener2<T> refreshListener;

    private final int touchSlop;
    private float initialMotionY;
    private float lastMotionY;
    private boolean beingDragged = false;

    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the scrolling view this wrapper holds.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the view is scrolled to its start, so a pull from the start may begin
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * @return true when the view is scrolled to its end, so a pull from the end may begin
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != null && mode != this.mode) {
            this.mode = mode;
            updateLoadingLayoutsSize();
        }
    }

    /**
     * Replaces the layout shown when the end is pulled.
     */
    public void setFooterLayout(LoadingLayoutBase footer) {
        if (footerLayout != null && footerLayout.getParent() == this) {
            removeView(footerLayout);
        }
        footerLayout = footer;
        if (footer != null) {
            addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updateLoadingLayoutsSize();
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Ends a refresh: the loading layout is reset and scrolled out of view.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The refreshable view keeps the full visible height; the loading layouts lie outside it
        // and are only reached by scrolling this wrapper. Layout changes are posted because they
        // may not be requested during a layout pass.
        final int height = h;
        post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableView.getLayoutParams();
                if (lp.height != height) {
                    lp.height = height;
                    refreshableView.setLayoutParams(lp);
                }
                updateLoadingLayoutsSize();
            }
        });
    }

    /**
     * A negative bottom padding moves the footer just outside the visible area.
     */
    private void updateLoadingLayoutsSize() {
        int bottom = -measureLayoutHeight(footerLayout);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
        requestLayout();
    }

    private int measureLayoutHeight(View layout) {
        if (layout == null) {
            return 0;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0),
                getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }

    private LoadingLayoutBase layoutFor(Mode side) {
        return side == Mode.PULL_FROM_END ? footerLayout : null;
    }

    private boolean isReadyForPull(Mode side) {
        if (mode != side || layoutFor(side) == null) {
            return false;
        }
        return side == Mode.PULL_FROM_END ? isReadyForPullEnd() : isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        // A running refresh keeps its layout shown; the list underneath still scrolls.
        if (isRefreshing()) {
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = lastMotionY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY());
                break;
            default:
                break;
        }
        return beingDragged;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards an edge that is ready.
     */
    private void checkDragStart(float y) {
        final float diff = y - lastMotionY;
        if (Math.abs(diff) > touchSlop) {
            if (diff > 0 && isReadyForPull(Mode.PULL_FROM_START)) {
                currentMode = Mode.PULL_FROM_START;
                lastMotionY = y;
                beingDragged = true;
            } else if (diff < 0 && isReadyForPull(Mode.PULL_FROM_END)) {
                currentMode = Mode.PULL_FROM_END;
                lastMotionY = y;
                beingDragged = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts on this wrapper itself (not on the list) can begin a pull
                // when an edge is reached.
                if (isReadyForPull(Mode.PULL_FROM_START) || isReadyForPull(Mode.PULL_FROM_END)) {
                    initialMotionY = lastMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkDragStart(event.getY());
                }
                if (beingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && refreshListener != null) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Scrolls the wrapper by the pulled distance and moves the layout between "pull" and
     * "release" states.
     */
    private void pullEvent() {
        final int newScrollValue;
        if (currentMode == Mode.PULL_FROM_END) {
            newScrollValue = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            newScrollValue = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        scrollTo(0, newScrollValue);

        LoadingLayoutBase layout = layoutFor(currentMode);
        if (newScrollValue == 0 || layout == null) {
            return;
        }
        int itemDimension = layout.getContentSize();
        if (itemDimension > 0) {
            layout.onPull(Math.abs(newScrollValue) / (float) itemDimension);
        }
        if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
            setState(State.PULL_TO_REFRESH);
        } else if (state != State.RELEASE_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
            setState(State.RELEASE_TO_REFRESH);
        }
    }

    private void setState(State newState) {
        state = newState;
        LoadingLayoutBase layout = layoutFor(currentMode);
        switch (newState) {
            case RESET:
                if (layout != null) {
                    layout.reset();
                }
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                if (layout != null) {
                    layout.pullToRefresh();
                }
                break;
            case RELEASE_TO_REFRESH:
                if (layout != null) {
                    layout.releaseToRefresh();
                }
                break;
            case REFRESHING:
                int size = layout == null ? 0 : layout.getContentSize();
                if (layout != null) {
                    layout.refreshing();
                }
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? size : -size);
                if (refreshListener != null) {
                    if (currentMode == Mode.PULL_FROM_END) {
                        refreshListener.onPullUpToRefresh(this);
                    } else {
                        refreshListener.onPullDownToRefresh(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void smoothScrollTo(int target) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int current = getScrollY();
        if (current == target) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(current, target);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
