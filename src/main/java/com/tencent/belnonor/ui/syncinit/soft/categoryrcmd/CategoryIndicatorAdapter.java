/*
 * Renders each category tab as an indicator row with a title, a highlight banner and a count
 * badge. The tab list is fixed at construction, while the selected index and the counts map can be
 * replaced later. Both setters call notifyDataSetChanged so the rows redraw. For each row, getView
 * highlights the position equal to selectedIndex and shows the size of the item list mapped to
 * that tab's fragment.
 */
package com.tencent.belnonor.ui.syncinit.soft.categoryrcmd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the category tab indicator.
 */
public class CategoryIndicatorAdapter extends BaseAdapter {

    /**
     * May be null, in which case the adapter reports zero rows.
     */
    private List<TabInfo> tabs;
    /**
     * Defaults to 0, so the first tab is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    /**
     * Keyed by each tab's fragment; the size of its list becomes that tab's badge number.
     */
    private Map<SoftwareDisplayFragment, List<SoftItem>> counts;

    public CategoryIndicatorAdapter(List<TabInfo> tabs) {
        this.tabs = tabs;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setCounts(Map<SoftwareDisplayFragment, List<SoftItem>> counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (tabs != null && tabs.size() > position) {
            return tabs.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A row is inflated only when there is no recycled view. Its child views are cached in a
        // ViewHolder stored as the tag, so reused rows skip findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_category_indicator, parent, false);
            holder = new ViewHolder();
            holder.banner = view.findViewById(R.id.banner);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.num = (TextView) view.findViewById(R.id.num);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        TabInfo tab = tabs.get(position);
        holder.title.setText(tab.getTitle());
        if (selectedIndex == position) {
            holder.banner.setVisibility(View.VISIBLE);
            holder.title.setTextColor(parent.getResources().getColor(R.color.blue2289FF));
        } else {
            holder.banner.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(parent.getResources().getColor(R.color.black));
        }

        // A null map, or a tab with no entry, throws inside the try. The error is logged and the
        // count stays 0, which hides the badge.
        int addedSize = 0;
        try {
            addedSize = counts.get(tab.fragment).size();
        } catch (Exception e) {
            FileLog.logErrorByObject(this, e.toString());
        }
        if (addedSize == 0) {
            holder.num.setVisibility(View.INVISIBLE);
        } else {
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText(String.valueOf(addedSize));
        }

        return view;
    }

    private class ViewHolder {
        View banner;
        TextView title;
        TextView num;
    }
}
