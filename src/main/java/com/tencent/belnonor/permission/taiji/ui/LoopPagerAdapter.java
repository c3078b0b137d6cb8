/*
 * Base PagerAdapter that creates each page view once, binds its data once, and keeps both in
 * caches for the adapter's lifetime. Subclasses supply createView and bindView, may override type
 * to choose a view kind per index, and receive onItemSelected with the real index when the
 * ViewPager changes page. A pager position is mapped to a cache key (realPosition) and a data
 * index (realIndex); these differ only when the real size is 2. destroyItem leaves views alone, so
 * cached views are moved between containers rather than rebuilt.
 */
package com.tencent.belnonor.permission.taiji.ui;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class LoopPagerAdapter extends PagerAdapter {

    /**
     * Both caches are keyed by realPosition rather than realIndex, so with a real size of 2, two
     * keys can share one data index while each holds its own view.
     */
    private SparseArray<View> mViews;
    private SparseBooleanArray mBindCache;
    private int mRealSize;

    public LoopPagerAdapter(ViewPager viewPager, int realSize) {
        mViews = new SparseArray<>(realSize);
        mBindCache = new SparseBooleanArray(realSize);
        this.mRealSize = realSize;
        // Selection uses the same position-to-index mapping as instantiateItem, so the index
        // passed to onItemSelected matches the one given to bindView.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 因为有处理 realSize = 2 的情况，所以真实索引值取模需要特殊处理一下
                int realPosition = getRealPositionBySize(mRealSize, position);
                int realIndex = getRealIndexBySize(mRealSize, realPosition);
                onItemSelected(realIndex);
            }
        });
    }

    protected int getRealCount() {
        return mRealSize;
    }

    @Override
    public int getCount() {
        // The pager only requests positions below this count, so positions wrap in the mapping
        // helpers only if they are called with larger values.
        return mRealSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * 这里进行View复用：
     *  View第一次实例化时调用createView创建并缓存，之后只进行一次数据绑定，
     *  再次显示时直接复用缓存的View。
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 因为有处理 realSize = 2 的情况，所以真实索引值取模需要特殊处理一下
        int realPosition = getRealPositionBySize(mRealSize, position);
        int realIndex = getRealIndexBySize(mRealSize, realPosition);

        Log.i(LoopPagerAdapter.class.getSimpleName(), "position=" + position + ", realPosition=" + realPosition + ", realIndex=" + realIndex);

        // createView runs only the first time a key is seen; later calls reuse the cached view.
        View view = mViews.get(realPosition);
        if (view == null) {

            // 创建View
            view = createView(realIndex, type(realIndex));
            Log.i(LoopPagerAdapter.class.getSimpleName(), "createView");

            // 缓存View
            mViews.put(realPosition, view);
        }
        // 绑定数据
        if (!mBindCache.get(realPosition)) {
            // The key is marked before bindView runs, so a bindView that throws is not retried on
            // a later instantiateItem.
            mBindCache.put(realPosition, true);
            bindView(realIndex, view, type(realIndex));
            Log.i(LoopPagerAdapter.class.getSimpleName(), "bindView");
        }

        // Because destroyItem removes nothing, a cached view may still be attached from an earlier
        // call. ViewGroup.addView throws if the child already has a parent, so the view is
        // detached first.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // View被缓存复用，这里不做移除
    }

    private int getRealPositionBySize(int realSize, int position) {
        // For a real size of 2, positions wrap every 4: position 5 gives 5 % 4 = 1 and position 6
        // gives 2. For other sizes, positions wrap at the size itself, so size 3 maps position 7
        // to 1.
        int size = realSize;
        if (realSize == 2) { // 此处特殊处理数量为2的情况
            size = realSize * 2;
        }
        return position % size;
    }

    private int getRealIndexBySize(int realSize, int realPosition) {
        // For size 2, the four keys fold onto two data indexes: key 2 gives index 0 and key 3
        // gives index 1. For any other size, the key is the index.
        int index = realPosition;
        if (realSize == 2) { // 此处特殊处理数量为2的情况
            index = realPosition % 2;
        }
        return index;
    }

    /**
     * 默认一种类型，正常情况一类点不会表示不同的View
     */
    protected int type(int realIndex) {
        return 0;
    }

    /**
     * ViewPaper中创建一个新的View.
     *
     * @param realIndex 真实的索引值
     * @param type      View类型
     */
    protected abstract View createView(int realIndex, int type);

    /**
     * 进行View数据绑定，只进行一次绑定。主要步骤：{@link #createView(int, int)} --> {@link #bindView(int, View, int)}
     *
     * @param realIndex 真实的索引值
     */
    protected abstract void bindView(int realIndex, View view, int type);

    /**
     * 选中回调
     */
    protected void onItemSelected(int realIndex) {
    }
}
