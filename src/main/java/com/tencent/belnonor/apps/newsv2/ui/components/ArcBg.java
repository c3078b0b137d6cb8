/*
 * Draws a solid background of bottomColor whose top edge is a downward-bulging curve. Each onDraw
 * sizes everything from the canvas, fills an offscreen layer, then erases the lower half of a wide
 * oval from that layer so the view behind shows through above the curve.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ArcBg extends View {

    public ArcBg(Context context) {
        this(context, null);
    }

    public ArcBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Paint paint = new Paint();
    PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private int bottomColor = Color.WHITE;
    private int viewWidth;
    private int viewHeight;
    private int saveLayerId;
    private int arcHeight;

    public void setBottomColor(int color) {
        bottomColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        // Sizes scale with the canvas: a height of 1000 gives arcHeight 350 and a layer top of
        // 245.
        arcHeight = (int) (viewHeight * 0.35);
        // The offscreen layer lets CLEAR erase only this view's own fill, not what was already
        // drawn beneath it. The layer's top bound also clips everything above 0.7 of arcHeight.
        saveLayerId = canvas.saveLayer(0, (int) (arcHeight * 0.7), viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(bottomColor);
        paint.setAntiAlias(true);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        // Clear an arc out of the filled background
        paint.setXfermode(clearXfermode);
        // Under CLEAR the source colour has no effect on the result.
        paint.setColor(0xff66aaff);
        // The oval reaches 200 px past each side to flatten the curve; sweeping 180 degrees from 0
        // with useCenter true covers the lower half, from arcHeight/2 down to arcHeight.
        canvas.drawArc(new RectF(-200, 0, viewWidth + 200, arcHeight), 0, 180, true, paint);
        // The paint is reused on every draw, so without this reset the next frame's fill rectangle
        // would itself be cleared.
        paint.setXfermode(null);
        canvas.restoreToCount(saveLayerId);
    }

}
