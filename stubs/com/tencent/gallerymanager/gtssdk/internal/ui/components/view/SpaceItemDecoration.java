// Stand-in for the gallery photo-backup SDK's SpaceItemDecoration (no registry serves it): even
// spacing between the cells of a grid; rows spanning all columns (headers) can be left without
// spacing, and the outer edge can get spacing too.
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean skipFullSpan;
    private final int spacing;
    private final boolean includeEdge;

    public SpaceItemDecoration(boolean skipFullSpan, int spacing, boolean includeEdge) {
        this.skipFullSpan = skipFullSpan;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanSize = params.getSpanSize();
        int column = params.getSpanIndex();
        if (spanSize >= spanCount) {
            if (skipFullSpan) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(includeEdge ? spacing : 0, 0, includeEdge ? spacing : 0, spacing);
            }
            return;
        }
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + spanSize) * spacing / spanCount;
            outRect.top = manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0 ? spacing : 0;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + spanSize) * spacing / spanCount;
            outRect.top = 0;
        }
        outRect.bottom = spacing;
    }
}
