/*
 * Draws one-pixel horizontal dividers in a single color over a RecyclerView's visible children
 * after they are drawn, each starting a fixed distance from the child's left edge. Item offsets
 * keep the default, so each divider covers the top pixel row of its child and takes no space of
 * its own. The constructor creates the shared paint, because onDrawOver uses it on every draw.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.tencent.belnonor.apps.newsv2.ui.servicenews.ServiceNewsItem;

import common.display.ScreenUtil;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int itemType;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private List<ServiceNewsItem> newsItems;
    private static int dividerHeight = 1;
    /**
     * Inset in pixels, converted once from 80dp when the class loads.
     */
    private static int dividerLeftMargin = ScreenUtil.dpToPx(80.0F);
    private static int backgroundColor = 0xffffffff;
    private static int dividerColor = 0xffeeeeee;
    private static int highlightColor = 0xffffff00;
    private static int accentColor = 0xffff0000;


    public DividerItemDecoration2(int itemType, boolean hasHeader, boolean hasFooter, List<ServiceNewsItem> items) {
        this.itemType = itemType;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
        this.newsItems = items;
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childCount = parent.getChildCount();
        // Visible child indexes below this value get no divider. Index 0 is always excluded, and
        // index 1 is excluded too when there is a header.
        int closeIndex = 1;
        if (hasHeader) {
            closeIndex = 2;
        }
        // Indexes count visible children, not adapter positions. With a header and 5 visible
        // children, dividers go above children 3 and 4 only.
        for (int i = closeIndex; i < childCount; i++) {
            // no divider above the first item after the skipped ones
            if (i == closeIndex ) {
                continue;
            }

            int top = parent.getChildAt(i).getTop();
            int width = parent.getChildAt(i).getWidth();
            int left = parent.getChildAt(i).getLeft();

            paint.setColor(dividerColor);
            // The rectangle runs from the inset to the child's right edge and is dividerHeight
            // pixels tall, starting at the child's top.
            c.drawRect(left + dividerLeftMargin, top, left + width, top + dividerHeight, paint);

        }
    }

}
