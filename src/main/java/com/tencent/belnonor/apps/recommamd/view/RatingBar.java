/*
 * Custom view that draws a row of star icons, one per rating point. setRating rounds the value up
 * and redraws only when the star count changes. dispatchDraw loads the star drawable once and
 * shifts the canvas right after each star.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * 评价星星
 */
public class RatingBar extends View {

    /**
     * Gap between stars, converted once from 3 dp when the class is initialized.
     */
    private static final int spacing = DisplayUtil.dpToPx(3f);

    private int rating = 0;

    private Drawable starDrawable;

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setRating(float value) {
        // Rounds up, so 3.2 draws four stars and 0 draws none.
        int i = (int) Math.ceil(value);
        if (this.rating != i) {
            rating = i;
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Zero or negative ratings fall back to the default drawing.
        if (rating > 0) {
            if (starDrawable == null) {
                starDrawable = loadStarDrawable();
            }
            int saveCount = canvas.save();

            int dx = starDrawable.getIntrinsicWidth();
            for (int i = 0; i < rating; i++) {
                starDrawable.draw(canvas);
                // Each star is drawn at the origin, so the canvas moves by the star width plus the
                // spacing. With a 20 px star and 6 px spacing, the stars start at 0, 26 and 52;
                // restoreToCount then undoes the accumulated shifts.
                canvas.translate(spacing + dx, 0);
            }

            canvas.restoreToCount(saveCount);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 载入图标
     */
    private Drawable loadStarDrawable() {
        Drawable drawable = getResources().getDrawable(
                R.drawable.rcmd_rating_start);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }

}
