/*
 * Header or footer for pull-to-refresh. The constructor inflates a progress view, a label and a
 * rotating loading image, pins the inner layout to the start or end edge according to mode,
 * applies an optional background from attribute index 1, then resets to the pull state. Callers
 * drive it with setPullProgress during a drag, and with showPullState, showReleaseState,
 * showRefreshingState and reset as the state changes. The PullToRefreshHeader label and drawable
 * setters are no-ops, so the label only ever shows the fixed strings set by the show and reset
 * methods.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;

@SuppressLint("ViewConstructor")
public class LoadingLayout extends FrameLayout implements PullToRefreshHeader {

    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    private LinearLayout innerLayout;
    private TextView pullLabel;
    private ImageView loadingImage;
    private RelativeLayout animContainer;
    private ObterelRefreshFirstStepView firstStepView;
    
    /**
     * mode picks the edge gravity in the constructor; orientation picks which dimension
     * getContentSize reports.
     */
    protected final PullToRefreshBase.Mode mode;
    protected final int orientation;
    private Animation rotateAnimation;

    public LoadingLayout(Context context, final PullToRefreshBase.Mode mode, final int orientation, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        LayoutInflater.from(context).inflate(R.layout.obterel_loading_item, this);

        innerLayout = (LinearLayout) findViewById(R.id.fl_inner);
        firstStepView = (ObterelRefreshFirstStepView) innerLayout.findViewById(R.id.first_view);
        pullLabel = (TextView) innerLayout.findViewById(R.id.tv_pull_to_refresh);
        animContainer = (RelativeLayout) innerLayout.findViewById(R.id.anim_container);
        loadingImage = (ImageView) innerLayout.findViewById(R.id.loading);
         // Loaded once and reused on every showRefreshingState call.
         rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.obterel_loading_animation);

        // The cast expects innerLayout to carry FrameLayout layout params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        switch (mode) {
        case PULL_FROM_START:
            // Example: PULL_FROM_START with vertical orientation pins the content to the top, and
            // with horizontal to the left; every other mode uses bottom or right.
            lp.gravity = orientation == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
            break;
        default:
            lp.gravity = orientation == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
            break;
        }
        if (attrs.hasValue(1)) {
            Drawable background = attrs.getDrawable(1);
            if (null != background) {
                // setBackground exists from Jelly Bean on; older levels fall back to
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(background);
                } else {
                    setBackgroundDrawable(background);
                }
            }
        }

        // the remaining styled attributes are read but not applied to the views
        if (attrs.hasValue(10)) {
            TypedValue styleValue = new TypedValue();
            attrs.getValue(10, styleValue);
            int data = styleValue.data;
        }
        if (attrs.hasValue(11)) {
            TypedValue styleValue = new TypedValue();
            attrs.getValue(11, styleValue);
            int data = styleValue.data;
        }
        if (attrs.hasValue(2)) {
            attrs.getColorStateList(2);
        }
        if (attrs.hasValue(3)) {
            attrs.getColorStateList(3);
        }
        if (attrs.hasValue(6)) {
            attrs.getDrawable(6);
        }

        // For PULL_FROM_START, index 8 is checked first and 18 only when 8 is absent; other modes
        // check 7 and then 17 the same way, and the drawables fetched are dropped.
        switch (mode) {
        case PULL_FROM_START:
            if (attrs.hasValue(8)) {
                attrs.getDrawable(8);
                break;
            }
            if (attrs.hasValue(18)) {
                attrs.getDrawable(18);
            }
            break;
        default:
            if (attrs.hasValue(7)) {
                attrs.getDrawable(7);
                break;
            }
            if (attrs.hasValue(17)) {
                attrs.getDrawable(17);
            }
            break;
        }
        // Resetting here puts the views into the pull state before first display; subclasses that
        // override resetViews change this.
        resetViews();
    }
    
    /**
     * getLayoutParams returns null until params are assigned, so setHeight and setWidth must only
     * be called once the view has layout params.
     */
    public final void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    public final void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        requestLayout();

    }

    /**
     * Horizontal reports the inner width; vertical or any other value falls through to the inner
     * height.
     */
    public final int getContentSize() {
        switch (orientation) {
        case PullToRefreshBase.Orientation.HORIZONTAL:
            return innerLayout.getWidth();
        default:
        case PullToRefreshBase.Orientation.VERTICAL:
            return innerLayout.getHeight();
        }
    }

    @Override
    public final void setLoadingDrawable(Drawable imageDrawable) {
        // do nothing
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // do nothing
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        // do nothing
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        // do nothing
    }
    
    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // do nothing
    }

    public void setTextTypeface(Typeface tf) {
        // do nothing
    }

    
    /**
     * postInvalidate queues a redraw of the progress view and may be called off the UI thread.
     */
    public final void setPullProgress(float progress) {
        firstStepView.setCurrentProgress(progress);
        firstStepView.postInvalidate();
    }

    
    /**
     * The visible result matches resetViews: the progress view is shown, the animation container
     * hidden and the rotation cleared.
     */
    public final void showPullState() {
    	pullLabel.setText("下拉刷新");
    	firstStepView.setVisibility(View.VISIBLE);
    	animContainer.setVisibility(View.GONE);
    	loadingImage.clearAnimation();
    	animContainer.setVisibility(View.GONE);
    }

    public final void showRefreshingState() {
    	pullLabel.setText("正在刷新");
    	firstStepView.setVisibility(View.GONE);
    	animContainer.setVisibility(View.VISIBLE);
    	// Clearing first means a repeated call restarts the rotation from the beginning.
    	loadingImage.clearAnimation();
    	loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * Only the label changes; the progress view and container stay as the pull state left them.
     */
    public final void showReleaseState() {
    	pullLabel.setText("放开刷新");
    }

    public final void reset() {
        resetViews();
    }

    /**
     * Subclasses can override this. RotateLoadingLayout empties it, which also cancels the reset
     * at the end of this constructor, because the override runs during construction.
     */
    protected void resetViews() {
    	pullLabel.setText("下拉刷新");
    	firstStepView.setVisibility(View.VISIBLE);
    	animContainer.setVisibility(View.GONE);
    	loadingImage.clearAnimation();
    }
}
