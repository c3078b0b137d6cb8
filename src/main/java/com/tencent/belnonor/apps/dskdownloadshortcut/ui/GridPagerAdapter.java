/*
 * Pages a ViewPager through a fixed list of GridViews, using each GridView itself as the page key.
 * A page is moved out of any old parent before it is added, and removing a page leaves it in the
 * list so it can be shown again.
 */
package com.tencent.belnonor.apps.dskdownloadshortcut.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {
	private List<GridView> pageViews;
	private Activity activity;

	public GridPagerAdapter(Activity activity, List<GridView> pageViews) {
		super();
		this.activity = activity;
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, because instantiateItem returns the GridView it adds.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, and addView throws if it still has one, so the page is
		// first taken out of any container that kept it.
		ViewParent parent = pageViews.get(position).getParent();
		if (parent != null) {
			ViewGroup p = (ViewGroup) parent;
			p.removeView(pageViews.get(position));
		}
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}
}
