/*
 * View that paints its own area as a rounded rectangle in its background color. The constructors
 * move a plain color background into a paint and clear the real background. onDraw then fills the
 * laid-out bounds with an 8-pixel corner radius.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerView extends View {
    private Paint paint = new Paint();
    private RectF bounds = new RectF();

    public RoundCornerView(Context context) {
        super(context);
        initBackground();
    }

    public RoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public RoundCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    @TargetApi(11)
    void initBackground() {
        Drawable bg = getBackground();
        // Only a ColorDrawable's color is kept. Any other background is dropped, and the paint
        // keeps its default color.
        if (bg instanceof ColorDrawable) {
            int bgColor = ((ColorDrawable) bg).getColor();
            paint.setColor(bgColor);
            setBackgroundDrawable(null);
        } else {
            setBackgroundDrawable(null);
        }

        // The background ends up transparent, so only the rounded shape is visible.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Bounds use local coordinates from 0,0, so only width and height are stored. For
            // example, a layout from 10 to 110 gives right = 100.
            bounds.bottom = bottom - top;
            bounds.right = right - left;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radii are raw pixels, not dp.
        canvas.drawRoundRect(bounds, 8, 8, paint);
    }
}
