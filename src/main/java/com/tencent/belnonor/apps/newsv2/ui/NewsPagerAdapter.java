/*
 * PagerAdapter over a fixed list of prebuilt views. Each page is the view at that position: it is
 * added to the pager when instantiated and removed when destroyed. The view itself is the page key
 * that isViewFromObject checks.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {

    private List<View> views;

    public NewsPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
