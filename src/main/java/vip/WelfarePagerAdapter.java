/*
 * Turns each WelfareGroup into a pager page holding a two-column grid of its items, backed by
 * WelfareGridAdapter. Pages are created on demand in instantiateItem and added to the container,
 * and destroyItem removes them. Because getItemPosition returns POSITION_NONE, the pager rebuilds
 * every page on each data-set change. Item clicks hand the model to the WelfareListener and report
 * a stat event. WelfareTabViewPager also calls instantiateItem while measuring.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.vip.VipManager;
import app.vip.VipStatReporter;
import app.welfare.WelfareGroup;
import app.welfare.WelfareItemModel;
import app.welfare2.WelfareListener;
import com.tencent.belnonor.ui.components.NoScrollGridView;
import com.tencent.wscl.wslib.platform.Logger;
import util.DensityUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfarePagerAdapter extends PagerAdapter {

    private List<WelfareGroup> pageList = new ArrayList<>();

    /**
     * Grid per page position. An entry is overwritten each time its position is instantiated again
     * and is never removed.
     */
    private Map<Integer, NoScrollGridView> gridViews = new HashMap<>();

    private Context context;

    public WelfarePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.d("WelfareAdapter", "destroyItem index " + position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie within pageList, because there is no range check here.
        return pageList.get(position).groupTitle;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final LinearLayout layout = new LinearLayout(context);

        // Empty or out-of-range data returns a layout that is never added to the container.
        if (pageList == null || pageList.isEmpty() || position >= pageList.size()) {
            return layout;
        }
        final WelfareGroup welfareGroup = pageList.get(position);
        layout.setOrientation(LinearLayout.VERTICAL);

        final NoScrollGridView gridView = new NoScrollGridView(context);
        gridView.setNumColumns(2);
        WelfareGridAdapter adapter = new WelfareGridAdapter(context);

        // 未展开时最多显示4个
        if (welfareGroup.items.size() > 4 && welfareGroup.enabled == false) {
            // subList is a view of the group's own list. For example, with 7 items and enabled
            // false, the grid shows items 0 to 3.
            adapter.setItems(welfareGroup.items.subList(0, 4));
        } else {
            adapter.setItems(welfareGroup.items);
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the full group list, which matches because the grid shows a
                // prefix of it. listener must be set before the first click.
                WelfareItemModel model = welfareGroup.items.get(position);
                listener.bindPresenter(model);
                VipStatReporter.reportEventWithValue(273557, model.id);
            }
        });

        // A fully transparent selector hides the default press highlight.
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        gridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(R.color.gridCacheColor));
        // 10dp of top and bottom padding, converted to pixels for this context's density.
        int paddingTopBottom = DensityUtil.dip2px(context, 10f);
        gridView.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
        gridViews.put(Integer.valueOf(position), gridView);
        layout.addView(gridView);
        // The layout is added here and returned as the page key that isViewFromObject compares
        // against.
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * Stores the caller's list as it is; the pager only sees the change after
     * notifyDataSetChanged.
     */
    public void setPages(List<WelfareGroup> pages) {
        pageList = pages;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    /**
     * Nothing is saved or restored, so pages are always rebuilt from pageList.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


    private WelfareListener listener;

    public void setItemClickListener(WelfareListener listener) {
        this.listener = listener;
    }
}
