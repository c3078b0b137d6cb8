// Stand-in for the gallery photo-backup SDK's NCGridLayoutManager (no registry serves it): a
// GridLayoutManager that does not crash when the adapter changed under a pending layout; the
// inconsistency is logged under the manager's tag and the layout is skipped.
package com.tencent.gallerymanager.gtssdk.internal.ui.components;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NCGridLayoutManager extends GridLayoutManager {
    private String tag = "NCGridLayoutManager";

    public NCGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(tag, "inconsistent adapter during layout", e);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(tag, "inconsistent adapter during scroll", e);
            return 0;
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
