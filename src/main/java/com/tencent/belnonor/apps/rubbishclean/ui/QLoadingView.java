/*
 * Draws a spinning indicator: an optional outer drawable rotated about the view's centre, and an
 * optional inner drawable centred over it without rotation. Once startSpinning has been called,
 * every onDraw advances the angle by step and requests another frame, so the animation lasts as
 * long as the view keeps drawing.
 */
package com.tencent.belnonor.apps.rubbishclean.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class QLoadingView extends View {

    private Drawable rotateDrawable;

    private Drawable innerDrawable;

    private boolean spinning = false;

    private int rotateAngle = 0;

    private int step = 20;

    private float rotateScale = 1f;

    public QLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QLoadingView(Context context) {
        super(context);
    }

    /**
     * set icon
     */
    public void setRotateDrawable(Drawable rotateDrawable) {
        this.rotateDrawable = rotateDrawable;
    }

    /**
     * set inner icon
     */
    public void setInnerDrawable(Drawable innerDrawable) {
        this.innerDrawable = innerDrawable;
    }

    /**
     * start animation
     */
    public void startSpinning() {
        spinning = true;
        this.invalidate();
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * scale
     */
    public void setRotateScale(float rotateScale) {
        this.rotateScale = rotateScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 旋转图标
        if (rotateDrawable != null) {
            // Only the outer drawable is scaled: a 100x100 drawable with rotateScale 1.5 gets
            // 150x150 bounds.
            int w = (int) (rotateDrawable.getIntrinsicWidth() * rotateScale);
            int h = (int) (rotateDrawable.getIntrinsicHeight() * rotateScale);
            rotateDrawable.setBounds(0, 0, w, h);
            canvas.save();
            // Moves the origin to the view centre, rotates there, then shifts back by half the
            // drawable so it spins about its own centre.
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.rotate(rotateAngle);
            canvas.translate(-w / 2, -h / 2);
            rotateDrawable.draw(canvas);
            canvas.restore();
        }
        // 内部图标
        if (innerDrawable != null) {
            int w = innerDrawable.getIntrinsicWidth();
            int h = innerDrawable.getIntrinsicHeight();
            innerDrawable.setBounds(0, 0, w, h);
            canvas.save();
            // Centres the inner drawable: a view 200 px wide and a drawable 50 px wide give an x
            // offset of 75.
            canvas.translate((getWidth() - w) / 2, (getHeight() - h) / 2);
            innerDrawable.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
        // 重新绘制
        if (spinning) {
            rotateAngle += step;
            // With the default step of 20 the angle runs 0, 20, ... up to 360, and the next value,
            // 380, resets it to 0.
            if (rotateAngle > 360) {
                rotateAngle = 0;
            }
            // postInvalidate schedules the next frame; there is no timer, so the spin rate follows
            // the drawing rate.
            this.postInvalidate();
        }
    }

}
