/*
 * Draws card-style decoration over the rows: a thin divider under each visible row except the
 * last, starting 81.5dp in from the row's left, and corner fills under the last visible row that
 * round its bottom edge. getItemOffsets reserves the divider's height under every row except the
 * adapter's last item, so the divider sits in that gap rather than over row content. Sizes are
 * converted from dp once, when the class loads.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import common.display.ScreenUtil;

public class CardDividerDecoration extends RecyclerView.ItemDecoration {

    private static int dividerHeight = ScreenUtil.dpToPx(0.5f);
    private static int dividerLeftInset = ScreenUtil.dpToPx(81.5f);
    private static int cornerRadius = ScreenUtil.dpToPx(9f);
    private static int horizontalMargin = 0;

    /**
     * Divider color; the paint starts with the same color, but drawBottomShadow sets its own
     * colors on each call.
     */
    private final ColorDrawable background = new ColorDrawable(0xFFEEEEEE);

    private Paint paint = null;

    private final RectF rect = new RectF();


    /**
     * With a cornerRadius of 27 px this is 54, the side of the square that bounds each corner arc.
     */
    private final int cornerDiameter = cornerRadius << 1;

    public CardDividerDecoration() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childCount = parent.getChildCount();

        for (int i = 0; i <= childCount - 1; i++) {
            c.save();
            if (i < childCount - 1) { // draw divider
                final View child = parent.getChildAt(i);
                final int left = child.getLeft() + dividerLeftInset;
                final int top = child.getBottom();
                final int right = child.getRight();
                final int bottom = child.getBottom() + dividerHeight;
                background.setBounds(left, top, right, bottom);
                background.draw(c);
            }
            // The last visible child, which need not be the adapter's last item, gets the corner
            // fill instead of a divider.
            if (i == childCount - 1) {
                final View child = parent.getChildAt(i);
                drawBottomShadow(c, parent.getWidth(), child.getBottom());
            }
            c.restore();
        }

    }


    /**
     * Fills a radius-sized square at each bottom corner with the background tone, then paints a
     * white quarter-circle wedge over it. Angles 90 to 180 cover the lower-left quadrant and 0 to
     * 90 the lower-right, so only the outer corner keeps the background tone.
     */
    private void drawBottomShadow(Canvas canvas, int parentWidth, int parentBottom) {
        paint.setColor(0xFFF7F7F9);
        canvas.drawRect(horizontalMargin, parentBottom - cornerRadius, horizontalMargin + cornerRadius, parentBottom, paint);
        canvas.drawRect(parentWidth - cornerRadius - horizontalMargin, parentBottom - cornerRadius, parentWidth - horizontalMargin, parentBottom, paint);
        paint.setColor(0xFFFFFFFF);
        rect.set(horizontalMargin, parentBottom - cornerDiameter, horizontalMargin + cornerDiameter, parentBottom);
        canvas.drawArc(rect, 90, 90, true, paint);
        rect.set(parentWidth - cornerDiameter - horizontalMargin, parentBottom - cornerDiameter, parentWidth - horizontalMargin, parentBottom);
        canvas.drawArc(rect, 0, 90, true, paint);
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Compared against the adapter's item count, so the last item gets no gap even when other
        // rows are off screen.
        final int position = parent.getChildAdapterPosition(view);
        if (position != state.getItemCount() - 1) {
            // 非最后一项，底部一条分隔线
            outRect.bottom = dividerHeight;
        }
    }

}
