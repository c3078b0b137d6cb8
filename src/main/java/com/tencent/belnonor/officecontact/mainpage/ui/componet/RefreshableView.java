/*
 * Pull-to-refresh container. A header inflated in the constructor is inserted as child 0 above a
 * RecyclerView expected as child 1, and a negative top margin equal to the header's height hides
 * it. Touches on the list are watched; once the list is at its top, dragging down lowers the
 * header and turns the arrow. Releasing past the refresh margin animates to the refresh position,
 * starts an endless spin and calls RefreshListener. Releasing earlier slides the header back. The
 * state field holds 0 (pulling, short of threshold), 1 (pulling, past threshold), 2 (refreshing)
 * or 3 (idle), and playLoadingFinishAnimation returns it to 3.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.componet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

public class RefreshableView extends LinearLayout implements View.OnTouchListener {
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is inflated without a parent, so addView gives it LinearLayout params, which
        // are MarginLayoutParams; onLayout's cast relies on this.
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header,null,true);
        arrowView = (ImageView) headerView.findViewById(R.id.refresh_arrow);
        loadingView = headerView.findViewById(R.id.refresh_loading);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(LinearLayout.VERTICAL);
        addView(headerView, 0);
    }

    private View headerView;
    private View arrowView;
    private View loadingView;

    /** Margin config. */
    private int hiddenMargin;
    private int refreshMargin;
    protected ValueAnimator animator;
    private MarginLayoutParams headerParams;

    private RecyclerView listView;
    private RefreshListener refreshListener;

    /** Flag means list view is scrolled to the top.*/
    private boolean atTop;

    /** Last Y when moving finger.*/
    int lastY = 0;
    /** Minimum move length to rotate arrow.*/
    private int touchSlop;
    /** Rotate degree of arrow.*/
    float rotateDegree = 0;

    /**
     * Refresh tag, -1 means not set.
     */
    private int refreshTag = -1;

    public interface RefreshListener {
        /**
         * Called when the header reaches the refresh position.
         */
        public void onRefresh();
    }

    /**
     * Sets the refresh callback.
     *
     * @param l callback
     * @param refreshTag refresh tag
     */
    public void setOnRefreshListener(RefreshListener l, int refreshTag) {
        refreshListener = l;
        this.refreshTag = refreshTag;
    }

    private boolean initialized;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed && !initialized) {
            // Header height is known only after layout, so the margins are derived here once. For
            // example, a height of 120 gives hiddenMargin -120 and refreshMargin -120/6*5 = -100,
            // with integer division truncating before the multiply.
            hiddenMargin = -headerView.getHeight();
            refreshMargin = hiddenMargin / 6 * 5;
            headerParams = (MarginLayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = hiddenMargin;
            // The second child must be a RecyclerView using a LinearLayoutManager, because
            // updateAtTop casts its layout manager.
            listView = (RecyclerView) getChildAt(1);
            listView.setOnTouchListener(this);
            initialized = true;
        }
    }

    /**
     * The view starts idle (3). lastState records the state of the last consumed event so that
     * stopRotateIfChanged can detect entry into 2.
     */
    private int state = 3;
    private int lastState = state;
    private float downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This runs first, because it can reset downY and snap the header hidden when the list has
        // scrolled away from its top.
        updateAtTop(event);

        if (!atTop) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // nowY is the drag distance from downY, positive when the finger moves down.
                int nowY = (int) (event.getRawY() - downY);
                // With the header fully hidden, an upward drag of at least |refreshMargin| is
                // handed to the list so it can scroll.
                if (nowY <= refreshMargin && headerParams.topMargin <= hiddenMargin) {
                    return false;
                }

                // Does not recognize as moving finger.
                if (nowY < touchSlop) {
                    return false;
                }

                // Only change margin when not refreshing.
                if (state != 2) {
                    // The state is judged from the margin before this move's update. Past
                    // refreshMargin means more than one sixth of the header is exposed.
                    state = headerParams.topMargin > refreshMargin ? 1 : 0;
                    // The header follows the finger at 1/2.8 of the drag. For example, a 280 px
                    // drag with hiddenMargin -120 gives topMargin -20, past -100, so the next move
                    // sets state 1.
                    headerParams.topMargin = (int) (nowY / 2.8 + hiddenMargin);
                    headerView.setLayoutParams(headerParams);
                    rotateArrow((nowY - lastY) / 2);
                    lastY = nowY;
                }

                break;

            // Finger up or other actions.
            default :
                // On release, state 1 goes to refreshing and state 0 slides back to idle. State 2
                // is left running.
                if (state == 1) {
                    animateToRefreshing();
                } else if (state == 0) {
                    animateBackToHidden();
                    state = 3;
                }
        }

        // While pulling or refreshing, the event is consumed and the list loses its pressed and
        // focus state, so the list neither scrolls nor highlights an item.
        if (state == 0 || state == 1 || state == 2) {
            stopRotateIfChanged();
            listView.setPressed(false);
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            lastState = state;
            return true;
        }

        return false;
    }

    public void playLoadingFinishAnimation() {
        // The arrow shrinks to nothing in 100 ms and stays hidden through fillAfter, while the
        // loading view scales in over 333 ms.
        ScaleAnimation anim = new ScaleAnimation(1,0,1,0,arrowView.getWidth()/2,arrowView.getWidth()/2);
        anim.setDuration(100);
        anim.setFillAfter(true);
        arrowView.startAnimation(anim);

        loadingView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                     ObjectAnimator.ofFloat(loadingView,"scaleX", 0f,1f),
                     ObjectAnimator.ofFloat(loadingView,"scaleY", 0f,1f));
        set.setDuration(333);
        set.start();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                animateBackToHidden();
                // After two seconds the header slides away and state returns to idle, so pulls
                // work again.
                state = 3;
            }
        },2000);
    }

    private void stopRotateIfChanged() {
        // This fires only on the first event after entering refreshing, replacing the drag
        // rotation with the endless spin.
        if (lastState != state && state == 2) {
            arrowView.clearAnimation();
            startRotating();
        }
    }

    private void rotateArrow(float degree) {
        float pivotX = arrowView.getWidth() / 2;
        float pivotY = arrowView.getHeight() / 2f;
        // The rotation starts from the accumulated angle, so successive moves continue smoothly. A
        // downward move (positive degree) lowers the angle, turning the arrow counterclockwise.
        RotateAnimation anim = new RotateAnimation(rotateDegree, rotateDegree - degree, pivotX, pivotY);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        arrowView.startAnimation(anim);
        rotateDegree -= degree;
    }

    private void startRotating() {
        float pivotX = arrowView.getWidth() / 2;
        float pivotY = arrowView.getHeight() / 2;
        RotateAnimation anim = new RotateAnimation(0f,360f,pivotX,pivotY);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        // The accumulated angle is reset so a later drag rotates from zero.
        rotateDegree = 0;
        anim.setInterpolator(new LinearInterpolator());
        arrowView.startAnimation(anim);
    }

    private void animateToRefreshing() {
        animator = ValueAnimator.ofInt(headerParams.topMargin, refreshMargin);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                stopRotateIfChanged();
                headerParams.topMargin = (Integer) animation.getAnimatedValue();
                headerView.setLayoutParams(headerParams);
                // onRefresh fires when the animated margin reaches refreshMargin, which happens on
                // the animation's final frame.
                if (headerParams.topMargin == refreshMargin) {
                    startRotating();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });
        animator.start();
        // State 2 is set right after the animation starts, so move events during the animation no
        // longer change the margin.
        state = 2;
    }

    private void animateBackToHidden() {
        animator = ValueAnimator.ofInt(headerParams.topMargin, hiddenMargin);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                stopRotateIfChanged();
                headerParams.topMargin = (Integer) animation.getAnimatedValue();
                headerView.setLayoutParams(headerParams);
                // The arrow's rotation is cleared only once the header is fully hidden again.
                if (headerParams.topMargin == hiddenMargin) {
                    arrowView.clearAnimation();
                }
            }
        });
        animator.start();
    }

    private void updateAtTop(MotionEvent event) {
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            LinearLayoutManager llm =(LinearLayoutManager)listView.getLayoutManager();
            // The list counts as at its top only when item 0 is the first visible item and its top
            // is flush with the list.
            if (llm.findFirstVisibleItemPosition() == 0 && firstChild.getTop() == 0) {
                if (!atTop) {
                    // On entering the top, downY is reset so the pull is measured from where the
                    // list reached its top, not from the original touch-down.
                    downY = event.getRawY();
                }

                atTop = true;
            } else {
                // Once the list has scrolled away from its top, any exposed header is snapped
                // hidden without animation.
                if (headerParams.topMargin != hiddenMargin) {
                    headerParams.topMargin = hiddenMargin;
                    headerView.setLayoutParams(headerParams);
                }

                atTop = false;
            }
        } else {
            // An empty list counts as at its top, so pulling still works with no items.
            atTop = true;
        }
    }
}
