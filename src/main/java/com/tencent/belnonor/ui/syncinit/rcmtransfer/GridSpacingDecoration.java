/*
 * Adds a gap of spacing pixels to the left of and below every item in a RecyclerView, and adds
 * nothing when the item list passed in is null.
 */
package com.tencent.belnonor.ui.syncinit.rcmtransfer;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private List<String> items;

    public GridSpacingDecoration(int spacing, List<String> items) {
        this.spacing = spacing;
        this.items = items;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (items == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);

        // Only left and bottom are set, so each item is pushed right and gets room beneath it,
        // while top and right stay unchanged.
        outRect.left = spacing;
        outRect.bottom = spacing;
    }
}
