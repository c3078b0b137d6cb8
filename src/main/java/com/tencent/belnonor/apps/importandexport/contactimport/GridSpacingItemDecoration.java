/*
 * Spaces and colours the gaps of a grid RecyclerView. getItemOffsets reserves room around each
 * item. The horizontal spacing is shared among the columns so that each gap between neighbours
 * adds up to the full spacing, and each item gets the vertical spacing below it, except the last
 * row when edges are excluded. onDrawOver then fills those gaps with a ColorDrawable: a strip
 * below each item and a strip to the right of each item that is not in the last column. The span
 * count and the last-row test work only with GridLayoutManager or StaggeredGridLayoutManager, and
 * instances are made only through the nested builder.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 网格SpacingItemDecoration，支持可配置增加横纵间隔
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private boolean includeEdge; // 是否包括四周的间隔
    private int verticalSpacing; // 纵向间隔
    private int horizontalSpacing; // 横向间隔
    /**
     * One ColorDrawable is reused for every strip, and its bounds are reset before each draw.
     */
    private Drawable divider;

    /**
     * Private constructor; the builder passes the vertical spacing first, then the horizontal.
     */
    private GridSpacingItemDecoration(int spacing, int horizontalSpacing, int color, boolean includeEdge) {
        super();
        this.verticalSpacing = spacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        divider = new ColorDrawable(color);
    }

    /**
     * Runs after the children are drawn, painting the horizontal strips first and the vertical
     * strips over them.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    private void drawHorizontalDividers(@NonNull Canvas c, @NonNull RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int spanCount = getSpanCount2(parent);
            // Here i is the index among attached children and childCount is the attached count,
            // so the last-row check below uses the child's layout position and the adapter count.
            View child = parent.getChildAt(i);

            // 最后一行跳过
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
            // The last row, found from the layout position and the adapter item count, gets a
            // strip below only when includeEdge is set. This matches the zero bottom offset that
            // getItemOffsets gives that row.
            if (isLastItemInSpan(parent, position, spanCount, parent.getAdapter().getItemCount()) && !includeEdge) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip spans the child's width plus its side margins and starts under its bottom
            // margin. It is verticalSpacing tall, so it fills the bottom offset.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + verticalSpacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawVerticalDividers(@NonNull Canvas c, @NonNull RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int spanCount = getSpanCount2(parent);
            View child = parent.getChildAt(i);

            // The column test uses the adapter position: with 3 spans, positions 2, 5 and 8 are in
            // the last column and get no right strip.
            int position = parent.getChildViewHolder(child).getAdapterPosition();
            // 最后一列跳过
            if ((position + 1) % spanCount == 0) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            // Extending the bottom by verticalSpacing carries the strip across the gap below, so
            // the vertical and horizontal strips meet at the corner.
            final int bottom = child.getBottom() + params.bottomMargin + verticalSpacing;
            final int left = child.getRight() + params.rightMargin;
            // The strip starts past the right margin and is horizontalSpacing wide. That covers
            // this item's right offset plus the next column's left offset, for example 20 + 10 =
            // 30 with 3 spans.
            int right = left + horizontalSpacing;

            // 最后一项不留横向间隔
            if (i == childCount - 1) {
                right = left + horizontalSpacing - horizontalSpacing;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * The left offset is h*column/span and the right offset is h-(column+1)*h/span. With span 3
     * and h 30, the columns get (0,20), (10,10) and (20,0), so every inner gap is 30 and the outer
     * edges get nothing. An item with no layout position leaves outRect unchanged.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = getSpanCount2(parent);
        int childCount = parent.getAdapter().getItemCount();

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (position < 0) return;

        int column = position % spanCount;
        int left = horizontalSpacing * column / spanCount;
        int right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        int top = 0;
        int bottom = verticalSpacing;

        // Top is always 0, so the first row has no gap above it. The last row keeps a bottom gap
        // only when includeEdge is set.
        if (isLastItemInSpan(parent, position, spanCount, childCount)) {
            bottom = includeEdge ? verticalSpacing : 0;
        }
        outRect.set(left, top, right, bottom);
    }

    /**
     * 获取列数
     */
    private int getSpanCount2(RecyclerView parent) {
        // Stays -1 for any other layout manager.
        int spanCount = -1;
        RecyclerView.LayoutManager mRecyclerViewLayoutManager = parent.getLayoutManager();
        if (mRecyclerViewLayoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) mRecyclerViewLayoutManager).getSpanCount();
        } else if (mRecyclerViewLayoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) mRecyclerViewLayoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * For GridLayoutManager and vertical staggered grids, the last row is worked out from the item
     * total. For horizontal staggered grids, an item counts when position+1 is a multiple of the
     * span count. Any other manager gives false.
     */
    private boolean isLastItemInSpan(RecyclerView parent, int position, int spanCount, int itemCount) {
        RecyclerView.LayoutManager mRecyclerViewLayoutManager = parent.getLayoutManager();
        if (mRecyclerViewLayoutManager instanceof GridLayoutManager) {
            return isInLastSpanRow(position, spanCount, itemCount);
        } else if (mRecyclerViewLayoutManager instanceof StaggeredGridLayoutManager) {
            if (((StaggeredGridLayoutManager) mRecyclerViewLayoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastSpanRow(position, spanCount, itemCount);
            } else if ((position + 1) % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last row holds itemCount % spanCount items, or a full row when that is zero. With 3
     * spans, 7 items make position 6 the last row, and 6 items make positions 3 to 5 the last row.
     */
    private boolean isInLastSpanRow(int position, int spanCount, int itemCount) {
        int remain = itemCount % spanCount;
        if (remain == 0) {
            if (position >= itemCount - spanCount) return true;
        } else {
            if (position >= itemCount - remain) return true;
        }
        return false;
    }

    /**
     * 建造者
     */
    public static class GridSpacingItemDecorationBuilder {
        private Context context;
        private Resources resources;
        private boolean includeEdge;
        private int verticalSpacing;
        private int horizontalSpacing;
        private int color;

        /**
         * 构造器
         */
        public GridSpacingItemDecorationBuilder(Context context) {
            this.context = context;
            // Kept so the spacing setters can convert dimension ids to pixels.
            this.resources = this.context.getResources();
            //初始化默认值
            includeEdge = true;
            verticalSpacing = 0;
            horizontalSpacing = 0;
            color = Color.WHITE;
        }

        /**
         * 设置颜色资源
         */
        public GridSpacingItemDecorationBuilder setColorRes(@ColorRes int resourceId) {
            // Resolves the colour id when called; a later setColor replaces it.
            this.setColor(ContextCompat.getColor(context, resourceId));
            return this;
        }

        /**
         * 设置颜色
         */
        public GridSpacingItemDecorationBuilder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * 设置资源里的间隔尺寸
         */
        public GridSpacingItemDecorationBuilder setHorizontalSpacing(@DimenRes int resourceId) {
            // Takes a dimension resource id, not a pixel value, and stores it as a pixel size.
            this.horizontalSpacing = resources.getDimensionPixelSize(resourceId);
            return this;
        }

        /**
         * 设置资源里的间隔尺寸
         */
        public GridSpacingItemDecorationBuilder setVerticalSpacing(@DimenRes int resourceId) {
            // Sets the gap below each row, which is also the height of the horizontal strips.
            this.verticalSpacing = resources.getDimensionPixelSize(resourceId);
            return this;
        }

        /**
         * 设置是否包含边缘的间隔
         */
        public GridSpacingItemDecorationBuilder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        /**
         * 创建GridSpacingItemDecoration模型
         */
        public GridSpacingItemDecoration build() {
            // Each build makes a new decoration from the current values, so the builder can still
            // be changed and reused.
            return new GridSpacingItemDecoration(this.verticalSpacing, this.horizontalSpacing, this.color, this.includeEdge);
        }
    }
}
