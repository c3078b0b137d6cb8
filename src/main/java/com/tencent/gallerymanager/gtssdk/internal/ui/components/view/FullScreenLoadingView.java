/*
 * A loading overlay that stacks two centred images, each with its own animation, over a loading
 * background colour. Each constructor builds both children and loads both animations once.
 * startLoading runs the two animations and shows the overlay, and stopLoading clears them and
 * hides it. Either method can be called repeatedly, because both act on the same two images and
 * animations.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class FullScreenLoadingView extends RelativeLayout {
    private ImageView firstImage;
    private ImageView secondImage;
    private Animation firstAnimation;
    private Animation secondAnimation;

    public FullScreenLoadingView(Context context) {
        super(context);
        initViews();
    }

    public FullScreenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FullScreenLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {

        // firstImage is added before secondImage, so the second image draws on top where the two
        // overlap.
        firstImage = new ImageView(getContext());
        firstImage.setImageResource(R.drawable.loading_first);
        LayoutParams params = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // In RelativeLayout, -1 is the TRUE value for a verb rule such as CENTER_IN_PARENT.
        params.addRule(CENTER_IN_PARENT, -1);
        addView(firstImage, params);

        secondImage = new ImageView(getContext());
        secondImage.setImageResource(R.drawable.loading_second);
        LayoutParams params2 = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_IN_PARENT, -1);
        addView(secondImage, params2);

        // Each animation is loaded once and reused by every startLoading call.
        firstAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_first);
        secondAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_second);
        setBackgroundResource(R.color.loading_background);
    }

    /**
     * Starting animations here restarts them from the beginning on every startLoading().
     */
    public void startLoading() {
        firstImage.startAnimation(firstAnimation);
        secondImage.startAnimation(secondAnimation);
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // Both animations are stopped before hiding, so neither stays attached to an image that is
        // gone.
        firstImage.clearAnimation();
        secondImage.clearAnimation();
        setVisibility(GONE);
    }
}
