/*
 * An ImageView whose constructors each load the loading_second animation into a field. hide stops
 * whatever animation is on the view and then sets it gone.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class CloudLoadingView extends ImageView {
    private Animation loadingAnimation;

    public CloudLoadingView(Context context) {
        super(context);
        initAnimation();
    }

    public CloudLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public CloudLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    public void hide() {
        // Clearing first means no animation is left running on a view that is gone.
        clearAnimation();
        setVisibility(GONE);
    }

    private void initAnimation() {
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_second);
    }
}
