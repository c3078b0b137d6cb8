/*
 * Adds a top gap of the given pixel spacing above every RecyclerView item except the one at
 * adapter position 0, so gaps fall only between items.
 */
package com.tencent.belnonor.ui.syncinit;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;


    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos=parent.getChildAdapterPosition(view);

        outRect.top = spacing;
        if (pos == 0) {
            outRect.top = 0;
        }
    }
}
