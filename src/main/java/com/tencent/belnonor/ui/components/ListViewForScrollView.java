/*
 * A ListView measured with a huge AT_MOST height so it lays out every row at full height, and it
 * reports that it cannot scroll vertically. Scrolling is left to an enclosing parent.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollView extends ListView{

	public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MAX_VALUE >> 2 keeps the size inside the 30 bits a measure spec leaves beside its mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 不允许
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false for both directions.
        return false;
    }
}
