/*
 * Adds a gap of spacing pixels above each RecyclerView row through item offsets, and forces the
 * top offset to zero for adapter position 0.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public TopSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1) here, so it still gets the gap.
        int position = parent.getChildAdapterPosition(view);

        // Apply spacing to the top of all items except the first one.
        if (position == 0) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
    }
}
