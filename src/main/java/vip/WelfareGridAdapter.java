/*
 * Grid adapter that shows WelfareItemModel entries as cards with an icon, title, subtitle and
 * price. getView builds each card inside an ExposureDetectView on first use and caches its child
 * views in a ViewHolder tag; later calls rebind the recycled view. Exposure is reported once per
 * item id for the adapter's lifetime, tracked in exposedIds. setItems stores the caller's list
 * without copying it.
 */
package vip;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.vip.VipManager;
import app.vip.VipStatReporter;
import app.welfare.WelfareItemModel;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import service.ServiceLocator;
import imageapi.ImageLoader;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WelfareGridAdapter extends BaseAdapter {
    protected Context context;
    private List<WelfareItemModel> items;
    private int clickCount = 0;
    private int lastPosition = 0;
    /**
     * Ids already reported as exposed. Entries are only ever added.
     */
    private Set<Integer> exposedIds = new HashSet<>();


    public WelfareGridAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so click handling looks items up by
        // position in its own list, as WelfarePagerAdapter does.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is created on every call, but a recycled view replaces it with its cached
        // tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            ExposureDetectView view = new ExposureDetectView(context);
            // Inflates with the context returned by VipManager.getContext, so resources resolve
            // against that context rather than the adapter's.
            view.addView(LayoutInflater.from(VipManager.getInstance().getContext(context)).
                    inflate(R.layout.welfareItem, null));
            viewHolder.image = (ImageView) view
                    .findViewById(R.id.welfareIcon);
            viewHolder.title = (TextView) view
                    .findViewById(R.id.welfareTitle);
            viewHolder.desc = (TextView) view
                    .findViewById(R.id.welfareDesc);
            viewHolder.price = (TextView) view
                    .findViewById(R.id.welfarePrice);
            viewHolder.divider = view
                    .findViewById(R.id.divider);

            convertView = view;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // In the two-column grid set up by WelfarePagerAdapter, even positions are the left
        // column, and only those show the divider.
        if (position % 2 == 0) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }
        final WelfareItemModel item = this.items.get(position);
        viewHolder.item = item;
        // An empty or null url shows the default icon directly, so a recycled view never keeps the
        // previous item's image.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            ServiceLocator.get(ImageLoader.class).load(Uri.parse(item.iconUrl)).resize(-1, -1)
                    .placeholder(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.defaultWelfareIcon))
                    .into(viewHolder.image);
        } else {
            viewHolder.image.setImageResource(R.drawable.defaultWelfareIcon);
        }

        // Empty strings are set explicitly, so recycled views never show the previous item's text.
        if (!TextUtils.isEmpty(item.title)) {
            viewHolder.title.setText(item.title);
        } else {
            viewHolder.title.setText("");
        }
        if (!TextUtils.isEmpty(item.subTitle)) {
            viewHolder.desc.setText(item.subTitle);
        } else {
            viewHolder.desc.setText("");
        }

        // %d requires price to be an integral type; for example, 30 becomes 价值30元.
        viewHolder.price.setText(String.format("价值%d元", item.price));

        ExposureDetectView view = (ExposureDetectView) convertView;
        // Stops child views from taking focus, so focus stays on the cell.
        view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Detection restarts on every bind with 200 as the second argument. The callback captures
        // the item now bound, so a reused view reports its current item.
        view.startDetect(new ExposureDetectView.ExposureCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onExposed() {
                // 每个条目只上报一次曝光
                if (!exposedIds.contains(item.id)) {
                    VipStatReporter.reportEventWithValue(273556, item.id);
                    exposedIds.add(item.id);
                }
            }
        }, 200);
        return convertView;
    }

    /**
     * Does not notify the data set. WelfarePagerAdapter calls it before attaching the adapter to
     * the grid.
     */
    public void setItems(List<WelfareItemModel> pageItems) {
        this.items = pageItems;
    }


    public final class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView desc;
        public TextView price;
        public View divider;
        public WelfareItemModel item;
    }
}
