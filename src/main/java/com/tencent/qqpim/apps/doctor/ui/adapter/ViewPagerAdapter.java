/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page's view is also the key that
 * instantiateItem returns, so isViewFromObject is an identity check. destroyItem removes the view
 * at the same list position.
 */
package com.tencent.qqpim.apps.doctor.ui.adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自定义ViewPager适配器
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (views == null) {
			return null;
		}
		// The view is added as given, so it must not already have a parent. The same list entry is
		// added again whenever the pager recreates that page after destroyItem.
		View view = views.get(position);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (views != null) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
