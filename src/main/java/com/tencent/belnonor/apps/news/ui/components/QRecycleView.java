/*
 * RecyclerView that keeps a running total of its vertical scroll and offers itself to
 * ScrollableViewHelper as the scrollable view.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class QRecycleView extends RecyclerView implements ScrollableViewHelper.ScrollableHost {

    public QRecycleView(Context context) {
        super(context);
    }

    public QRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int scrollOffset;

    public int getScrollOffset() {
        return scrollOffset;
    }

    // 累计记录纵向滚动的偏移量
    @Override
    public void onScrolled(int dx, int dy) {
        // dy is subtracted, so scrolling down makes the offset negative; e.g. down 30 then up 10
        // leaves -20.
        scrollOffset -= dy;
        super.onScrolled(dx, dy);
    }

    @Override
    public View getScrollableView() {
        return this;
    }
}
