/*
 * A circular sync button that draws its ring and disc images in code, plays a repeating
 * expand-and-fade wave, and swaps between a normal and a warning look. initView inflates the
 * layout, draws four concentric rings into one bitmap and a filled disc into another, then builds
 * the animations; startWave and stopWave set a flag that the wave's end listener reads to decide
 * whether to restart. setTarget changes icon, background and shadow together, the icons
 * cross-fading over the full duration and the shadow fading out and back in over half each. All
 * sizes are static, derived from a 180 design-unit width through ScreenUtil.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.syncbtn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;

/**
 * 主界面同步按钮
 */
public class SyncBtn extends FrameLayout {

    /**
     * The shadow fade objects are built once and reused by every switch; only their durations and
     * the fade-out listener change.
     */
    private AlphaAnimation shadowFadeOut;

    private AlphaAnimation shadowFadeIn;

    private ImageView waveView;

    private AnimationSet waveAnim;

    /**
     * Static and assigned once in the static block, so every instance shares the same button size.
     */
    private static int btnHeightPx;

    private static int btnWidthPx;

    // 设计图里按钮的宽度
    private static int baseSizeDp = 180;

    /**
     * Assigned in the static block because it needs btnWidthPx; static initializers run in text
     * order, so baseSizeDp above is set before the radii that use it.
     */
    private static final int ringRadius1;

    // 填充的圆的半径
    public static final int ringRadius4 = ScreenUtil.designWidthToPx(baseSizeDp - 30) / 2;

    // 点滴效果需要画的4个圆的半径
    private static final int ringRadius2 = ScreenUtil.designWidthToPx(baseSizeDp - 10) / 2;

    /**
     * The radii come from design widths 180, 170, 160 and 150, each converted to pixels and
     * halved, so the rings are evenly spaced inward.
     */
    private static final int ringRadius3 = ScreenUtil.designWidthToPx(baseSizeDp - 20) / 2;

    // 圆环的宽度
    private static final int strokeWidth = ScreenUtil.designWidthToPx(1f);

    /**
     * One shared paint; initView changes its alpha and style between draws, so the order of those
     * calls matters.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ImageView bgView;

    private ImageView shadowView;

    private ImageView normalIconView;

    private ImageView warnIconView;

    /**
     * Kept so setTarget can put the plain white disc back as background for the warning look.
     */
    private Bitmap coreBitmap;

    /**
     * The last background given through the Drawable setter; setTarget restores it when returning
     * to the normal look.
     */
    private Drawable bgDrawable;

    /**
     * The decoration given through setSyncBtnDecoration; used instead of the default blue shadow
     * when returning to normal.
     */
    private Drawable shadowDrawable;

    private FrameLayout iconBlock;

    private ImageView coreView;

    private ImageView coreWhiteView;

    private View toView;

    private View fromView;

    private AlphaAnimation fadeIn;

    private AlphaAnimation fadeOut;

    private ScaleAnimation scaleAnim;

    private AlphaAnimation fadeAnim;

    /**
     * Read by the wave's end listener to decide whether to start another pass.
     */
    private boolean waving;

    /**
     * Starts true to match the blue icon shown by initView; setTarget compares against it to skip
     * no-op switches.
     */
    private boolean normalState = true;

    private static final String TAG = "SyncBtn";

    static {
        // Both dimensions use the width conversion, so the button and its wave bitmap are square.
        btnHeightPx = ScreenUtil.designWidthToPx(180f);
        btnWidthPx = ScreenUtil.designWidthToPx(180f);
        // 依赖按钮宽度, 须在其赋值之后计算
        ringRadius1 = btnWidthPx / 2;
    }

    public SyncBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SyncBtn(Context context) {
        this(context, null);
    }

    public SyncBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public View getIconBlockView(){
        return iconBlock;
    }
    public FrameLayout getIconBlock() {
        return iconBlock;
    }

    public ImageView getCoreView() {
        return coreView;
    }

    public ImageView getCoreWhiteView() {
        return coreWhiteView;
    }

    private void initView() {
        // Any failure here is only logged, leaving the views and animations from the failing step
        // onward unset.
        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.btn_sync, this, true);
            bgView = (ImageView) v.findViewById(R.id.sync_btn_bg);
            waveView = v.findViewById(R.id.sync_btn_wave);
            coreView = v.findViewById(R.id.sync_btn_core);
            coreWhiteView = v.findViewById(R.id.sync_btn_core_white);
            iconBlock = v.findViewById(R.id.sync_btn_icon_block);
            shadowView = v.findViewById(R.id.sync_btn_shadow);
            normalIconView = v.findViewById(R.id.sync_btn_icon_normal);
            warnIconView = v.findViewById(R.id.sync_btn_icon_warn);

            //默认ic:blue
            normalIconView.setImageResource(R.drawable.syncbutton);
            warnIconView.setImageResource(R.drawable.syncbutton_orange);
            warnIconView.setVisibility(View.GONE);
            isClickable();
            normalIconView.setRotation(30);
            warnIconView.setRotation(30);
            //同步按钮动效-bright

            fadeIn = new AlphaAnimation(0f, 1f);
            fadeOut = new AlphaAnimation(1f, 0f);
            shadowFadeIn = new AlphaAnimation(0f, 1f);
            shadowFadeOut = new AlphaAnimation(1f, 0f);

            // fillAfter keeps each view at its final alpha after the animation, so a faded-out
            // icon stays transparent until its next animation.
            shadowFadeIn.setFillAfter(true);
            shadowFadeOut.setFillAfter(true);
            fadeIn.setFillAfter(true);
            fadeOut.setFillAfter(true);

            // The wave bitmap is the full button size so the outer ring fits; the disc bitmap is
            // only the inner diameter.
            Bitmap bitmap = Bitmap.createBitmap(btnWidthPx, btnHeightPx, Bitmap.Config.ARGB_8888);
            Bitmap bitmap2 = Bitmap.createBitmap(ringRadius4 * 2, ringRadius4 * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            Canvas canvas2 = new Canvas(bitmap2);
            // Half the button width, used as both centre coordinates of every ring.
            int BtnWidth = btnWidthPx >> 1;

            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            // Alpha rises inward, 25, 51, 76 and 102 out of 255, so inner rings are brighter; the
            // outer ring's radius reaches the bitmap edge, so the outer half of its stroke is
            // clipped.
            paint.setAlpha(25);
            canvas1.drawCircle(BtnWidth, BtnWidth, ringRadius1, paint);

            paint.setAlpha(51);
            canvas1.drawCircle(BtnWidth, BtnWidth, ringRadius2, paint);

            paint.setAlpha(76);
            canvas1.drawCircle(BtnWidth, BtnWidth, ringRadius3, paint);

            paint.setAlpha(102);
            canvas1.drawCircle(BtnWidth, BtnWidth, ringRadius4, paint);

            // 画中间实心圆
            paint.setAlpha(255);
            // FILL at full alpha gives a solid white disc whose diameter equals its bitmap's size.
            paint.setStyle(Paint.Style.FILL);
            canvas2.drawCircle(ringRadius4, ringRadius4, ringRadius4, paint);

            coreBitmap = bitmap2;

            FileLog.logInfo(TAG, "R : " + Integer.toString(ringRadius4));
            bgView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The disc is the starting background; the setSyncBtnBg overloads or setTarget can
            // replace it.
            bgView.setImageBitmap(bitmap2);
            waveView.setImageBitmap(bitmap);
            waveView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            initAnimations();
        } catch (Exception e) {
            FileLog.logError(TAG, "initUI:" + e.toString());
        }
    }

    private void initAnimations() {
        // Scales to 1.4 times about the view centre over 1.5 s while the fade takes alpha from 1
        // to 0 over the same time.
        scaleAnim = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1500);
        FileLog.logInfo(TAG, "CIRCLE_R_1 : " + Integer.toString(ringRadius1));
        FileLog.logInfo(TAG, "CIRCLE_R_2 : " + Integer.toString(ringRadius2));
        FileLog.logInfo(TAG, "DEL  : " + Integer.toString(ScreenUtil.designWidthToPx(10f)));
        FileLog.logInfo(TAG, "to  " + Float.toString((ScreenUtil.designWidthToPx(10f) / (float) btnWidthPx) + 1f));
        fadeAnim = new AlphaAnimation(1f, 0f);
        fadeAnim.setDuration(1500);
        // With a shared interpolator the set's interpolator drives both children, and the
        // decelerate one set after the linear one replaces it, so the wave slows as it spreads.
        waveAnim = new AnimationSet(true);
        waveAnim.setInterpolator(new LinearInterpolator());
        waveAnim.addAnimation(fadeAnim);
        waveAnim.addAnimation(scaleAnim);
        // The wave stays enlarged and transparent between the end of a pass and the restart.
        waveAnim.setFillAfter(true);
        waveAnim.setInterpolator(new DecelerateInterpolator());
        waveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // waving is false once stopWave runs, so an end callback after that does not start
                // another pass.
                if (waving) {
                    waveView.startAnimation(waveAnim);
                }
            }
        });
    }

    /**
     * Calling it while a wave runs restarts the current pass from the beginning.
     */
    public void startWave() {
        waving = true;
        waveView.startAnimation(waveAnim);
    }

    public void stopWave() {
        waving = false;
        // Clearing drops the filled-after transform, so the wave view shows the rings at normal
        // size and alpha again.
        waveView.clearAnimation();
    }
    public void setCoreGradientColor(int c1, int c2) {
        int[] colors = new int[2];
        colors[0] = c1;
        colors[1] = c2;
        // BR_TL runs the gradient from c1 at bottom-right to c2 at top-left, OVAL clips it to a
        // circle, and it replaces any image the core view had.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        coreView.setImageDrawable(gradientDrawable);
    }

    public void setSyncBtnIconNormal(Drawable d) {
        FileLog.logInfo(TAG, "mBtnIcon :  width : " + normalIconView.getWidth() + "     height: " + normalIconView.getHeight());
        normalIconView.setImageDrawable(d);
    }

    public void setSyncBtnBg(@DrawableRes int id) {
        bgView.setImageResource(id);
    }

    /**
     * Sets only the normal icon; the warning icon keeps its orange resource.
     */
    public void setSyncBtnIcon(@DrawableRes int id) {
        normalIconView.setImageResource(id);
    }

    /**
     * Saved in bgDrawable so setTarget can restore it after the warning look; the resource
     * overload does not save anything, so without this call the disc stays after switching back.
     */
    public void setSyncBtnBg(Drawable d) {
        FileLog.logInfo(TAG, "SyncBtn :  width : " + bgView.getWidth() + "     height: " + bgView.getHeight());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageDrawable(d);
        bgDrawable = d;
    }

    /**
     * Saved so the end of a switch to normal shows this image instead of the default blue shadow.
     */
    public void setSyncBtnDecoration(Drawable d) {
        FileLog.logInfo(TAG, "mBtnShadow :  width : " + shadowView.getWidth() + "     height: " + shadowView.getHeight());
        shadowDrawable = d;
        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowView.setImageDrawable(d);
    }

    public void setNormalArrowVisible(boolean visible) {
        normalIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isNormalState() {
        return normalState;
    }

    public void setTarget(final boolean normal, long duration) {
        // Returns when already in the requested look, so repeated calls neither restart the fades
        // nor reset the background.
        if (isNormalState() == normal) {
            return;
        }
        normalState = normal;
        // The fades start before the visibility changes below; the incoming icon becomes VISIBLE
        // and fades in from 0.
        switchIcons(normal, duration);
        if (normal) {
            normalIconView.setVisibility(View.VISIBLE);
            warnIconView.setVisibility(View.GONE);
            if (bgDrawable != null) {
                bgView.setScaleType(ImageView.ScaleType.FIT_XY);
                bgView.setImageDrawable(bgDrawable);
            }
        } else {
            normalIconView.setVisibility(View.GONE);
            warnIconView.setVisibility(View.VISIBLE);
            // The warning look uses the code-drawn white disc as background.
            if (coreBitmap != null) {
                bgView.setScaleType(ImageView.ScaleType.FIT_XY);
                bgView.setImageBitmap(coreBitmap);
            }
        }
    }

    private void switchIcons(final boolean normal, long duration) {
        // fromView is the icon being hidden and toView the one being shown.
        fromView = normal ? warnIconView : normalIconView;
        toView = normal ? normalIconView : warnIconView;

        fadeIn.setDuration(duration);
        fadeOut.setDuration(duration);

        fromView.startAnimation(fadeOut);
        toView.startAnimation(fadeIn);

        // The shadow fades out for half the duration, swaps its image on end, then fades in for
        // the other half: 600 ms gives 300 plus 300.
        shadowFadeOut.setDuration(duration / 2);
        shadowFadeIn.setDuration(duration / 2);
        shadowView.startAnimation(shadowFadeOut);
        // The fade-out object is shared, so each call replaces its listener and a pending fade-out
        // ends with the newest target's shadow.
        shadowFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Normal uses the saved decoration or the blue shadow; warning always uses the
                // yellow shadow resource.
                if (normal) {
                    if (shadowDrawable != null) {
                        shadowView.setImageDrawable(shadowDrawable);
                    } else {
                        shadowView.setImageResource(R.drawable.btn_blue_shadow);
                    }
                } else {
                    shadowView.setImageResource(R.drawable.btn_yellow_shadow);
                }
                shadowView.startAnimation(shadowFadeIn);
            }
        });
    }
}
