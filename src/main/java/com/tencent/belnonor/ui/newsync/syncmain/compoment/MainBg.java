/*
 * Background that holds two inflated children, a normal image and a warning view, and switches
 * between them. setTarget is the only way to change state. It does nothing when the requested
 * state already holds; otherwise it cross-fades with two shared AlphaAnimations and then sets the
 * incoming view VISIBLE and the outgoing one GONE. The normal image drawable can be replaced at
 * any time.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

public class MainBg extends FrameLayout{
    private View warnView;
    private ImageView normalImage;
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;
    private View showingView, hidingView;

    /**
     * Starts as normal, so an early setTarget(true, …) changes nothing.
     */
    private boolean normalState = true;

    public MainBg(Context context) {
        this(context, null);
    }

    public MainBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Inflates R.layout.main_bg directly into this FrameLayout. The two animations are created
     * once and reused by every cross-fade; fillAfter holds their end alpha.
     */
    @TargetApi(11)
    private void initViews(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_bg, this, true);

        normalImage = view.findViewById(R.id.color_bg_normal);
        warnView = view.findViewById(R.id.color_bg_warn);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeOutAnimation = new AlphaAnimation(1f, 0f);

        fadeInAnimation.setFillAfter(true);
        fadeOutAnimation.setFillAfter(true);
    }

    public boolean isNormalState(){ return normalState; }

    /**
     * The early return makes repeated calls with the same state free and stops a running
     * cross-fade from restarting.
     */
    public void setTarget(boolean isNormalState, long duration){
        if(isNormalState() == isNormalState){
            return;
        }

        normalState = isNormalState;

        crossFade(isNormalState, duration);

        if(isNormalState){
            normalImage.setVisibility(VISIBLE);
            warnView.setVisibility(GONE);
        }else {
            normalImage.setVisibility(GONE);
            warnView.setVisibility(VISIBLE);
        }
    }

    /**
     * Picks the outgoing and incoming views from the target state. The duration is set on the
     * shared animation objects, so each call overrides the duration used by the previous one.
     */
    private void crossFade(boolean isNormalState, long duration){

        hidingView = isNormalState ? warnView : normalImage;
        showingView = isNormalState ? normalImage : warnView;

        fadeInAnimation.setDuration(duration);
        fadeOutAnimation.setDuration(duration);

        hidingView.startAnimation(fadeOutAnimation);
        showingView.startAnimation(fadeInAnimation);
    }

    public void setNormalBg(Drawable drawable){
        normalImage.setImageDrawable(drawable);
    }

    @TargetApi(11)
    @Deprecated
    public void releaseResources(){
    }
}
