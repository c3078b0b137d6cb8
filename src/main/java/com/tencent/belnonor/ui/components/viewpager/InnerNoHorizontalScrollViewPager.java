/*
 * A ViewPager that can stop reporting itself as horizontally scrollable, so any code asking
 * canScrollHorizontally gets a stored flag instead of an answer based on the current page.
 */
package com.tencent.belnonor.ui.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class InnerNoHorizontalScrollViewPager extends ViewPager {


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

    /**
     * Ignores direction and ViewPager's page-edge check: while the flag is true this says true
     * even on the first or last page, and false in every direction once it is cleared.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return this.scrollable;
    }


}
