/*
 * Shows loopSize views in a ViewPager that scrolls endlessly, by reporting a huge page count and
 * mapping each position back to a cached view. wrapPosition reduces a position to a cache slot,
 * and toViewIndex turns the slot into the index subclasses create and bind. The page listener uses
 * the same mapping to report selections through onPageChanged. Each slot's view is created and
 * bound once and never destroyed, only moved between parents.
 */
package com.tencent.belnonor.ui;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 无限循环的pager adapter
 */
public abstract class LoopPagerAdapter2 extends PagerAdapter {

	private int loopSize;
	private SparseArray<View> viewCache;
	private SparseBooleanArray createdFlags;

	/**
	 * loopSize must be at least 1, because it is used as a modulus.
	 */
	public LoopPagerAdapter2(ViewPager viewPager, int loopSize) {
		// 构造函数里插入listener
		viewCache = new SparseArray<View>(loopSize);
		createdFlags = new SparseBooleanArray(loopSize);
		this.loopSize = loopSize;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int wrapPosition = wrapPosition(LoopPagerAdapter2.this.loopSize, position);
				int viewIndex = toViewIndex(LoopPagerAdapter2.this.loopSize, wrapPosition);
				onPageChanged(viewIndex);
			}
		});
	}

	/**
	 * 页面选中时回调, 参数为对应的view下标
	 * @param viewIndex
	 */
	protected void onPageChanged(int viewIndex) {		
	}

	@Override
	public int getCount() {
		// With a single view there is nothing to loop, so the pager gets exactly one page.
		return loopSize == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int wrapPosition = wrapPosition(loopSize, position);
		int viewIndex = toViewIndex(loopSize, wrapPosition);
		
		View view = viewCache.get(wrapPosition);
		if (view == null) {
			view = createView(viewIndex);
			viewCache.put(wrapPosition, view);
		}
		// bindView runs only the first time a slot is seen; later visits reuse the view as it was
		// first bound.
		if (!createdFlags.get(wrapPosition)) {
			createdFlags.put(wrapPosition, true);
			bindView(viewIndex, view);
		}
		
		//先从原来的父view中移除再添加
		ViewParent parent = view.getParent();
		// destroyItem leaves views attached, so a cached view may still sit in a container, and
		// addView throws if the child already has a parent.
		if (parent != null) {
			((ViewGroup)parent).removeView(view);
		}

		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {		
	}

	private int wrapPosition(final int loopSize, int position) {
		// With two views, four slots are used, so a page and both of its neighbours, which
		// ViewPager keeps at the same time, never share one View. For example, loopSize 2 and
		// position 7 give slot 3 and view index 1; loopSize 5 and position 12 give slot 2.
		int finalSize = loopSize == 2 ? 2 * loopSize : loopSize;
		position %= finalSize;
		return position;
	}

	private int toViewIndex(final int loopSize, int wrapIndex) {
		if (loopSize == 2) {
			wrapIndex %= 2;
		}
		return wrapIndex;
	}

	/**
	 * 创建一个新的view 子类实现这个方法
	 */
	protected abstract View createView(final int viewIndex);

	/**
	 * 给view绑定数据
	 */
	protected abstract void bindView(final int viewIndex, View view);
}
