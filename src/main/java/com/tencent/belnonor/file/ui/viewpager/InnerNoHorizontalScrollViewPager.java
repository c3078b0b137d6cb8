/*
 * A ViewPager whose answer to canScrollHorizontally can be switched off at runtime through
 * setScrollable.
 */
package com.tencent.belnonor.file.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class InnerNoHorizontalScrollViewPager extends ViewPager {

    // 控制ViewPager是否可以滚动
    private boolean scrollable = true;

    public InnerNoHorizontalScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public InnerNoHorizontalScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        // The flag is returned for both directions and ignores the current page, so with true it
        // reports scrollable even at the first or last page.
        return scrollable;
    }
}
