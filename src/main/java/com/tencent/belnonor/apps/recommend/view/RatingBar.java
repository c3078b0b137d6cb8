/*
 * Draws a horizontal row of identical star icons, one per whole rating point, and no stars when
 * the rating is zero. setRating rounds up and schedules a redraw only when the star count changes.
 * dispatchDraw then loads the star drawable once and steps it across the canvas.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * 一排小星星
 */
public class RatingBar extends View
{

    private Drawable starDrawable;
    /**
     * Gap between stars, taken once from dpToPx(3.0) when the class loads, so every bar shares the
     * same pixel value.
     */
    private static final int spacing;
    static
    {
        spacing = DisplayUtil.dpToPx((float) 3.0);
    }
    private int rating = 0;

    public RatingBar(Context context)
    {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setRating(float rating)
    {
        // Rounding up turns 3.2 into 4 stars and keeps 0.0 at zero; postInvalidate lets callers
        // use this off the UI thread.
        int intRating = (int) (Math.ceil(rating));
        if (this.rating != intRating)
        {
            this.rating = intRating;
            this.postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (rating > 0)
        {
            if (starDrawable == null)
                starDrawable = createStarDrawable();
            final int count = canvas.save();
            // With a 20 px star and a 6 px gap, stars start at x = 0, 26 and 52; restoreToCount
            // below undoes the accumulated translations.
            final int stride = starDrawable.getIntrinsicWidth() + spacing;
            for (int i = 0; i < rating; ++i)
            {
                starDrawable.draw(canvas);
                canvas.translate(stride, 0);
            }
            canvas.restoreToCount(count);
        } else
        {
            super.dispatchDraw(canvas);
        }
    }

    private Drawable createStarDrawable()
    {
        final Drawable drawable = getResources().getDrawable(
                R.drawable.rcmd_rating_start);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }

}
