/*
 * Header for a card list that shows a spinning loading icon and then shrinks it away.
 * setRefreshState drives it: state 0 restores the icon's size and starts an endless chain of
 * 240-degree rotations, and state 1 plays a height animation down to zero. Rotation continues
 * while isRotating is set. That flag is cleared only when the shrink reaches zero, and window
 * attach and detach pause and resume the chain.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Loading header view with a rotating icon
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CardRecycleViewHeader extends LinearLayout {

    private static final String TAG = CardRecycleViewHeader.class.getSimpleName();
    private Context context;


    private ImageView loadingIcon;
    private RelativeLayout loadingLayout;
    private ObjectAnimator rotateAnimator;

    private ValueAnimator heightAnimator;
    /**
     * True while the rotation chain should keep restarting. It is set by startRotate and cleared
     * when the shrink animation reaches zero.
     */
    private boolean isRotating;
    /**
     * Icon size from the inflated layout, read once so state 0 can restore it after a shrink has
     * driven the layout params to zero.
     */
    private int iconWidth;
    private int iconHeight;

    public CardRecycleViewHeader(Context context) {
        this(context, null);
    }

    public CardRecycleViewHeader(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private LinearInterpolator interpolator = new LinearInterpolator();


    private void initView() {
        View headerView = LayoutInflater.from(context).inflate(R.layout.card_view_loading_header, this, true);
        loadingIcon = headerView.findViewById(R.id.card_view_header_loading_icon);
        loadingLayout = headerView.findViewById(R.id.card_view_header_loading_layout);
        iconWidth = loadingIcon.getLayoutParams().width;
        iconHeight = loadingIcon.getLayoutParams().height;
        loadingIcon.setVisibility(GONE);
    }

    /**
     * Any state also makes the loading layout visible; values other than 0 and 1 do nothing
     * further.
     */
    public void setRefreshState(int state) {
        loadingLayout.setVisibility(VISIBLE);
        // 0: 加载中，1: 加载完成
        switch (state) {
            case 0:
                ViewGroup.LayoutParams iconParams = loadingIcon.getLayoutParams();
                iconParams.width = iconWidth;
                iconParams.height = iconHeight;
                loadingIcon.setLayoutParams(iconParams);
                loadingIcon.setVisibility(VISIBLE);
                startRotate();
                break;
            case 1:
                shrinkHeader();
                break;
            default:
                break;
        }
    }

    /**
     * Turns single 400 ms segments into continuous spinning. Each segment's end starts the next
     * one while isRotating holds, so the rotation angle keeps growing.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (isRotating) {
                startRotate();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
        }
    };

    /**
     * The listener is detached before cancel because cancel also fires onAnimationEnd, which would
     * otherwise restart the chain recursively.
     */
    private void startRotate() {
        isRotating = true;
        FileLog.logInfo(TAG, "startRotate");
        if (rotateAnimator != null) {
            rotateAnimator.removeListener(animatorListener);
            rotateAnimator.cancel();
        }
        // Starting from the current angle avoids a jump between segments. 240 degrees per 400 ms
        // is 600 degrees per second with a linear interpolator.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", loadingIcon.getRotation(), loadingIcon.getRotation() + 240f);
        rotateAnimator.setDuration(400);
        rotateAnimator.addListener(animatorListener);
        rotateAnimator.setInterpolator(interpolator);
        rotateAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes spinning if the view was detached mid-load, since detach cancelled the running
        // segment.
        if (isRotating) {
            startRotate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener first keeps cancel from scheduling another segment while off
        // screen.
        if (rotateAnimator != null) {
            rotateAnimator.removeListener(animatorListener);
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void createHeightAnimator() {
        // The start value is read from the icon's current height when the animator is first built.
        // Later shrinks reuse the same animator and range.
        heightAnimator = ValueAnimator.ofInt(loadingIcon.getHeight(), 0);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) heightAnimator.getAnimatedValue();
                loadingIcon.getLayoutParams().height = v;
                // Width follows height so the icon shrinks as a square.
                loadingIcon.getLayoutParams().width = v;
                loadingIcon.requestLayout();
                // Reaching zero stops the rotation chain after its current segment ends.
                if (v == 0) {
                    isRotating = false;
                }
            }
        });
        heightAnimator.setDuration(300);
        heightAnimator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * The animator is created lazily on the first shrink and reused afterwards.
     */
    private void shrinkHeader() {
        if (heightAnimator == null) {
            createHeightAnimator();
        }
        heightAnimator.start();
    }

    public void setHeaderHeight(int height) {
        FileLog.logInfo(TAG, "setFooterHeight : " + Integer.toString(height));
        ViewGroup.LayoutParams ps = loadingLayout.getLayoutParams();
        ps.height = height;
        loadingLayout.setLayoutParams(ps);
    }

    public void setHeaderWidth(int width) {
        ViewGroup.LayoutParams ps = loadingLayout.getLayoutParams();
        ps.width = width;
        loadingLayout.setLayoutParams(ps);
    }
}
