/*
 * Lets a ViewPager scroll without end over a small fixed set of pages by reporting a huge count
 * and mapping each pager position back to a real page. One view is created for each real position
 * and bound only once, and both steps are tracked in sparse arrays. The view is then moved into
 * the container on every instantiateItem call, while destroyItem leaves views in place. With
 * exactly two pages the mapping uses four positions, so the pages on either side of the current
 * one are different view objects. Subclasses supply createView and bindView and may override
 * getViewType and onRealPageSelected.
 */
package com.tencent.belnonor.ui.components;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class LoopPagerAdapter2 extends PagerAdapter {


    /**
     * Views keyed by real position, which runs 0..3 for two pages and 0..size-1 otherwise.
     */
    private SparseArray<View> viewCache;
    /**
     * Real positions whose view is already bound, so bindView runs only the first time a position
     * is shown.
     */
    private SparseBooleanArray boundFlags;
    private int pageCount;

    public LoopPagerAdapter2(final ViewPager viewPager, int size) {
        viewCache = new SparseArray<View>(size);
        boundFlags = new SparseBooleanArray(size);
        pageCount = size;
        // Page selections reach subclasses as data indexes, not raw pager positions.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 如果实际页面数为2则修正真实下标(修正前面页面)
                int realPos = getRealPosition(pageCount, position);
                int realIdx = getRealIndex(pageCount, realPos);
                onRealPageSelected(realIdx);
            }
        });
    }

    @Override
    public int getCount() {
        // With more than one page the count is Integer.MAX_VALUE, so the pager seems endless. Zero
        // or one page is reported as it is.
        return pageCount > 1 ? Integer.MAX_VALUE : pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPos = getRealPosition(pageCount, position);
        int realIdx = getRealIndex(pageCount, realPos);

        Log.i(LoopPagerAdapter2.class.getSimpleName(), "position=" + position + ", realPosition=" + realPos + ", realIndex=" + realIdx);

        // 1.create view
        View view = viewCache.get(realPos);
        if (null == view) {
            view = createView(realIdx, getViewType(realIdx));
            Log.i(LoopPagerAdapter2.class.getSimpleName(), "createView");
            viewCache.put(realPos, view);
        }
        // 2.bind data
        if (!boundFlags.get(realPos)) {
            boundFlags.put(realPos, true);
            bindView(realIdx, view, getViewType(realIdx));
            Log.i(LoopPagerAdapter2.class.getSimpleName(), "bindView");
        }
        // 3.add view
        ViewParent parent = view.getParent();
        // A cached view may still belong to this or another parent. It must be detached first,
        // because addView throws when a view already has a parent.
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(view);
        }
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Reduces a pager position modulo the page count, or modulo 4 when there are two pages. For
     * example, position 5 gives 1 with two pages and 2 with three pages.
     */
    private int getRealPosition(int listSize, int position) {
        boolean twoPageCase = (listSize == 2);
        if (twoPageCase) {
            listSize *= 2;
        }
        position %= listSize;
        return position;
    }

    /**
     * With two pages, folds real positions 0..3 onto data indexes 0,1,0,1, so 3 becomes 1. For
     * other counts the real position already is the index.
     */
    private int getRealIndex(int listSize, int index) {
        boolean twoPageCase = (listSize == 2);
        if (twoPageCase) {
            index %= 2;
        }
        return index;
    }

    protected void onRealPageSelected(int realIndex) {
    }

    protected int getViewType(int index) {
        return 0;
    }

    protected abstract View createView(int index, int type);

    protected abstract void bindView(int index, View view, int type);
}
