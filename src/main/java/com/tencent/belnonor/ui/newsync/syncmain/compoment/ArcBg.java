/*
 * Draws a band in the lower half of the view, filled with a settable colour, whose upper edge
 * follows the lower curve of a wide ellipse. It can be pulled or slid out through a
 * ViewLayoutAnimator, which moves only its top edge. Call saveOriginalY before pulls so the
 * animator has a rest position to snap back to. animateOut slides it to a target Y and, on SDK 27
 * and below, also fades it out.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import androidx.annotation.Nullable;

public class ArcBg extends View{

    /**
     * Drawing scratch values, recomputed from the canvas on every onDraw call.
     */
    private int viewWidth, viewHeight, saveLayerId, segmentWidth, arcTop;
    Paint paint = new Paint();

    PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private int bottomColor = 0xFFF7F7F7;

    /**
     * Factor 0.35 means a 20 px finger step moves the top edge by 7 px.
     */
    private ViewOffsetAnimator animator = new ViewLayoutAnimator(this, 0.35f);

    public ArcBg(Context context) {
        this(context, null);
    }

    public ArcBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBottomColor(int color){
        bottomColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        // Offscreen layer covering only the band from just below the vertical middle to the
        // bottom. Clearing pixels inside it erases them in the layer rather than from whatever is
        // drawn beneath the view.
        saveLayerId = canvas.saveLayer(0, (int)(viewHeight * 0.50) + 4, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

        segmentWidth = viewWidth / 3;

        paint.setColor(bottomColor);

        // draw bottomColor
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        //draw arc

        paint.setXfermode(clearXfermode);
        paint.setColor(0xff66aaff);

        // The ellipse spans from 25% to 75% of the height and reaches 100 px past each side. For a
        // 400 px view, its rect runs from 100 to 300, so the cleared curve bottoms out at y 300 in
        // the centre and rises toward the edges.
        arcTop = (int)(viewHeight * 0.25);

        // Sweeping 0 to 180 degrees gives the lower half of the ellipse. With CLEAR the paint
        // colour has no effect: every covered pixel becomes transparent, leaving bottomColor only
        // below the curve.
        canvas.drawArc(new RectF(-100, arcTop, viewWidth + 100, viewHeight - arcTop), 0, 180, true, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(saveLayerId);

    }

    public void saveOriginalY(){
        if(animator == null){
            return;
        }
        animator.saveOriginalY();
    }

    public ViewOffsetAnimator getAnimator(){
        return animator;
    }

    /**
     * A duration of zero or less falls back to 300 ms. The slide runs from the current getY to
     * destY with an accelerating curve.
     */
    public void animateOut(int destY, int duration){
        if(duration <= 0){
            duration = 300;
        }
        this.animator.animateBetween(this, destY, getY(), duration, new AccelerateInterpolator());
        // fillAfter keeps the view fully transparent once the fade ends.
        if(Build.VERSION.SDK_INT <= 27 ){
            AlphaAnimation _alpha_anim = new AlphaAnimation(1F, 0F);
            _alpha_anim.setDuration(duration);
            _alpha_anim.setFillAfter(true);
            this.startAnimation(_alpha_anim);
        }
    }

}
