// Stand-in for the gallery photo-backup SDK's GridConfig (no registry serves it): the photo grid
// geometry for the current screen (columns, spacing between cells, cell height).
package com.tencent.gallerymanager.gtssdk.internal.ui.components;

import android.content.Context;
import android.util.DisplayMetrics;

public final class GridConfig {
    /** Narrowest cell, in dp; the column count is what fits the screen width. */
    private static final int MIN_CELL_DP = 90;
    private static final int MIN_SPAN_COUNT = 3;
    private static final float SPACING_DP = 2f;

    private static GridConfig instance;

    private final int spanCount;
    private final int itemSpacing;
    private final int itemHeight;

    private GridConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPx = Math.min(metrics.widthPixels, metrics.heightPixels);
        float widthDp = widthPx / metrics.density;
        spanCount = Math.max(MIN_SPAN_COUNT, (int) (widthDp / MIN_CELL_DP));
        itemSpacing = Math.max(1, Math.round(SPACING_DP * metrics.density));
        itemHeight = (widthPx - itemSpacing * (spanCount - 1)) / spanCount;
    }

    public static synchronized GridConfig getInstance(Context context) {
        if (instance == null) {
            instance = new GridConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    /** Cells are square: the height is the cell width. */
    public int getItemHeight() {
        return itemHeight;
    }
}
