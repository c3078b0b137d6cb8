/*
 * Shows a dismissible tip banner. Tapping the close icon does not hide the view at once. It plays
 * the ani_jalmerex_close animation, and the view is set GONE only when that animation ends. The
 * close icon is looked up once, in initView, and wired to hideWithAnimation there.
 */
package com.tencent.belnonor.apps.jalmerex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

/**
 * Dismissible tip banner whose content is inflated from jalmerex_tips_view straight into this
 * layout; both constructors go through initView.
 */
public class JalmeRexTipsView extends RelativeLayout {
    private ImageView closeButton;

    public JalmeRexTipsView(Context context) {
        super(context);
        initView(context);
    }

    public JalmeRexTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children straight to this layout, so
        // content is this view itself. If the layout lacks iv_close, the lookup on the next line
        // returns null.
        View content = LayoutInflater.from(context).inflate(R.layout.jalmerex_tips_view, this);
        closeButton = content.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
    }

    private void hideWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ani_jalmerex_close);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation leaves the real visibility unchanged, so GONE has to be set
                // here to take the banner out of the layout once the close animation ends.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }
}
