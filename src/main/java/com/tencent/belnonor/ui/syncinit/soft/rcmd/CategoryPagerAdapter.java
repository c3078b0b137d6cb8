/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry; each view is
 * itself the key object returned by instantiateItem.
 */
package com.tencent.belnonor.ui.syncinit.soft.rcmd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    private Context context;
    private List<View> pages;

    public CategoryPagerAdapter(Context context, List<View> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null page list gives zero pages instead of failing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FileLog.logInfoByObject(this, "instantiateItem " + position);
        // The prebuilt view is attached as it is, so it must have no other parent when its page is
        // created; destroyItem detaches it again.
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
