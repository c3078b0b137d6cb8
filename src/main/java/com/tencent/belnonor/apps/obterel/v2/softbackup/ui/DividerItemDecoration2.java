/*
 * Draws a thin horizontal divider under each visible RecyclerView child, indented from the left by
 * a fixed inset and reaching the right padding edge, and reserves the divider's height below items
 * other than the first and last.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import common.display.ScreenUtil;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * Half a dp converted to pixels, used both as the drawn thickness and as the reserved bottom
     * offset.
     */
    private final int dividerHeight = ScreenUtil.dpToPx(0.5f);

    ColorDrawable dividerDrawable =
            new ColorDrawable(0xeeeeeeee);

    // 左侧缩进
    int dividerLeftInset = ScreenUtil.dpToPx(79);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft() + dividerLeftInset;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin, in the space that
            // getItemOffsets adds.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;

            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // With five items, positions 1, 2 and 3 get the offset: 0 fails the first test, 4 equals
        // itemCount minus one, and a detached view's position of -1 is skipped too.
        if (position > 0 && position != state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }
}
