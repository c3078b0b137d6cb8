/*
 * Adapts a list of recycled contacts for a pinned-header list, drawing each row with name, number,
 * location, time text and a check box, and keeping selection on the contact objects themselves.
 * Row clicks and check-box clicks both flip an item's selected flag and tell the SelectionListener
 * whether it became selected or deselected. Header text is always empty and header state always 0.
 */
package app.recycle.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.object.RecycleContact;

import java.util.List;

import app.report2.SoftUseUploadController;
import storage.StorageInfo;
import storage.StorageManager2;
import app.AppContext;

/**
 * 回收站视图适配器
 */
public class RecycleCallbackAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private final String tag = "RecycleListAdapter";

    // 视图列表
    private List<RecycleContact> items = null;
    private Context context = null;
    private SelectionListener listener = null;

    static class RecycleItemViewHolder {
        private TextView nameView;
        private TextView numberView;
        private TextView addressView;
        private TextView timeView;
        private CheckBox checkBox;
        private ImageView dividerView;
    }

    /**
     * 当用户选中或取消选中时会回调该类中的方法
     */
    public interface SelectionListener {
        /**
         * 选中某项时会回调
         */
        void onSelectAll();

        /**
         * 取消选中某项时会回调
         */
        void onDeselectAll();
    }

    public RecycleCallbackAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller owns it; null makes the
     * adapter empty, and the view is not refreshed here.
     */
    public void setItems(List<RecycleContact> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end, and a null list, yield null.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecycleItemViewHolder holder = null;

        // Inflates a row only when no recycled view is passed, caching its child views in a holder
        // stored as the view's tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recycle_contact_item, null);
            holder = new RecycleItemViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.recycle_cont_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.recycle_cont_num);
            holder.addressView = (TextView) convertView.findViewById(R.id.recycle_address);
            holder.timeView = (TextView) convertView.findViewById(R.id.recycle_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.recycle_item_check_box);
            holder.dividerView = (ImageView) convertView.findViewById(R.id.recycle_left_line);
            convertView.setTag(holder);
        } else {
            holder = (RecycleItemViewHolder) convertView.getTag();
        }

        // The position is stored on the check box so both click listeners find the right item
        // after the row is reused for another position.
        holder.checkBox.setTag(Integer.valueOf(position));

        RecycleContact item = (RecycleContact) getItem(position);
        if (item != null) {
            holder.nameView.setText(item.name);
            holder.numberView.setText(item.phoneNumber);
            holder.checkBox.setChecked(item.isSelected());
            holder.addressView.setText(item.location);
            StorageInfo info = StorageManager2.getInstance().getStorageInfo();
            // Without storage info or at the NORMAL vip level, items with deleteTime of 7 or less
            // get the expire color, e.g. 3 is highlighted and 8 is not; other levels always use
            // the normal color.
            if (info == null || info.vipLevel == StorageInfo.VipLevel.NORMAL) {
                if (item.deleteTime <= 7) {
                    holder.timeView.setTextColor(AppContext.context.getResources().getColor(R.color.recycle_normal_expire));
                } else {
                    holder.timeView.setTextColor(AppContext.context.getResources().getColor(R.color.recycle_normal));
                }
            } else {
                holder.timeView.setTextColor(AppContext.context.getResources().getColor(R.color.recycle_normal));
            }
            holder.timeView.setText(item.timeText);
        }

        // Only the last row shows the divider image; e.g. with 5 items, position 4.
        if (items != null && position == items.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // The row click reads the holder from the row tag and the position from the check box tag,
        // so it follows whatever position the row was last bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RecycleItemViewHolder vh = (RecycleItemViewHolder) v.getTag();
                toggleItem(vh.checkBox, (Integer) vh.checkBox.getTag());
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a direct check-box click reports the usage count; a click on the row body
                // toggles without reporting.
                SoftUseUploadController.reportCount(34735, false);
                Integer a = (Integer) v.getTag();
                toggleItem((CheckBox) v, a);
            }
        });

        return convertView;
    }

    /**
     * Flips the item's stored flag, then sets the check box from the flag rather than from the
     * click, so box and data agree; a null item does nothing.
     */
    private void toggleItem(CheckBox cb, int position) {
        RecycleContact item = (RecycleContact) getItem(position);
        if (item == null) {
            return;
        }
        item.setSelected(!item.isSelected());
        cb.setChecked(item.isSelected());
        if (listener != null) {
            if (item.isSelected()) {
                listener.onSelectAll();
            } else {
                listener.onDeselectAll();
            }
        }
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        TextView headerView = (TextView) header.findViewById(R.id.recycle_header_text);
        headerView.setText(getHeaderText(position));
    }

    @Override
    public int getHeaderState(int position) {
        return 0;
    }

    private String getHeaderText(int position) {
        return "";
    }
}
