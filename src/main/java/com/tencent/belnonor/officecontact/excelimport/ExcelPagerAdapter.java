/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem attaches the view at
 * a position and returns that same view as its key, destroyItem detaches it, and isViewFromObject
 * matches by identity, so the same view objects are reused rather than recreated.
 */
package com.tencent.belnonor.officecontact.excelimport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 滑动适配器
 */
public class ExcelPagerAdapter extends PagerAdapter {
    private ArrayList<View> pageViews;
    private Context context;

    public ExcelPagerAdapter(ArrayList<View> pageViews, Context context) {
        this.pageViews = pageViews;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so this relies on destroyItem having detached it before
        // it is added again.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
