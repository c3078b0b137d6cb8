/*
 * Feeds a fixed list of pre-inflated page views to a ViewPager and binds card data into each view
 * when its page is created. The page count is the number of views. Pages map to items with
 * wrap-around: the first page shows the last item and the last page shows the first, which gives
 * the caller's looping pager its mirror pages. The page key is the view itself, so destroyItem
 * only detaches it, and the same view is rebound when its page returns.
 */
package com.tencent.belnonor.ui.synccontact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.util.List;

public class InstallPagerAdapter extends PagerAdapter {

    private static final String TAG = "a";
    private Context context;
    private List<View> views;
    private List<InstallItemInfo> items;

    public InstallPagerAdapter(Context context, List<View> views, List<InstallItemInfo> items) {
        this.context = context;
        this.views = views;
        this.items = items;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    //这是添加一个图片
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position >= views.size()) {
            return null;
        }
        try {
            // With 3 items and 5 views, position 0 shows item 2, position 4 shows item 0, and
            // positions 1 to 3 show items 0 to 2; with one view, position 0 takes this first
            // branch and shows the last, and only, item.
            if (position == 0) {
                View v = views.get(position);
                bindItem(items.get(items.size() - 1), v);
            } else if (position == views.size() - 1) {
                View v = views.get(position);
                bindItem(items.get(0), v);
            } else {
                View v = views.get(position);
                bindItem(items.get(position - 1), v);
            }
            // destroyItem detaches this view when its page leaves, so the same view can be added
            // again later.
            container.addView(views.get(position));
            return views.get(position);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private void bindItem(InstallItemInfo item, View v) {
        // Glide loads the item's iconUrl into the img view, and the title is drawn with fake bold.
        Glide.with(context).load(item.iconUrl).into((ImageView) v.findViewById(R.id.img));
        TextView title = (TextView) v.findViewById(R.id.title);
        title.getPaint().setFakeBoldText(true);
        title.setText(item.title);
        ((TextView) v.findViewById(R.id.message)).setText(item.message);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            if(position >= views.size()){
                return;
            }
            container.removeView(views.get(position));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
