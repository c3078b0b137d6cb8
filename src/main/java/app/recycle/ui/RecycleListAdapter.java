/*
 * Adapts recycled contacts for a pinned-header list and reports selection changes as Handler
 * messages: 16 or 17 when one item becomes selected or deselected, 18 or 19 after selectAll
 * selects or clears every item. Rows show name, number, location and either a colored
 * remaining-days text or the item's time text. Items are copied into an internal list, so later
 * changes to the caller's list do not reach the adapter.
 */
package app.recycle.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;
import storage.StorageInfo;
import storage.StorageManager2;
import app.AppContext;

public class RecycleListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private final String tag = "RecycleListAdapter";

    // 视图列表
    private List<RecycleContact> items = new ArrayList<RecycleContact>();

    private Context context = null;

    private Handler handler = null;

    static class RecycleItemHolder {
        private TextView nameView;
        private TextView numberView;
        private TextView addressView;
        private TextView timeView;
        private CheckBox checkBox;
        private ImageView dividerView;
    }

    public RecycleListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Replaces the contents with a copy of contacts, which must not be null; the view is not
     * refreshed here.
     */
    public void setItems(List<RecycleContact> contacts) {
        items.clear();
        items.addAll(contacts);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecycleItemHolder holder = null;
        
        // Only a new row is inflated and given a holder kept as its tag; reused rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recycle_contact_item, null);
            holder = new RecycleItemHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.recycle_cont_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.recycle_cont_num);
            holder.addressView = (TextView) convertView.findViewById(R.id.recycle_address);
            holder.timeView = (TextView) convertView.findViewById(R.id.recycle_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.recycle_item_check_box);
            holder.dividerView = (ImageView) convertView.findViewById(R.id.recycle_left_line);
            convertView.setTag(holder);
        } else {
            holder = (RecycleItemHolder) convertView.getTag();
        }

        // Tagging the check box with its position lets both click listeners find the item after
        // the row is rebound.
        holder.checkBox.setTag(Integer.valueOf(position));

        RecycleContact item = (RecycleContact) getItem(position);
        if (item != null) {
            holder.nameView.setText(item.name);
            holder.numberView.setText(item.phoneNumber);
            holder.checkBox.setChecked(item.isSelected());
            holder.addressView.setText(item.location);
            StorageInfo info = StorageManager2.getInstance().getStorageInfo();
            // Because && binds tighter than ||, a null storage info always takes the days text,
            // even when deleteTime is 0 or less; otherwise it needs the NORMAL level and
            // deleteTime above 0.
            if (info == null || info.vipLevel == StorageInfo.VipLevel.NORMAL && item.deleteTime > 0) {
                SpannableString spanString = new SpannableString(AppContext.context.getString(R.string.recycle_remove_days, item.deleteTime));
                // The span runs from the start of the text for as many characters as deleteTime
                // has digits, e.g. 12 colors two; 7 days or less uses the expire color, more uses
                // a fixed ARGB color.
                if (item.deleteTime <= 7) {
                    spanString.setSpan(new ForegroundColorSpan(AppContext.context.getResources().getColor(R.color.recycle_normal_expire)), 0,
                            Long.toString(item.deleteTime).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    spanString.setSpan(new ForegroundColorSpan(0xff2289ff), 0, Long.toString(item.deleteTime).length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.timeView.setText(spanString);
            } else {
                // Other vip levels, or NORMAL with no remaining days, show the plain time text in
                // the normal color.
                holder.timeView.setTextColor(AppContext.context.getResources().getColor(R.color.recycle_normal));
                holder.timeView.setText(item.timeText);
            }
        }

        // Only the last row shows the divider; e.g. with 5 items, position 4.
        if (items != null && position == items.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RecycleItemHolder vh = (RecycleItemHolder) v.getTag();
                toggleItem(vh.checkBox, (Integer) vh.checkBox.getTag());
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a direct check-box click counts usage; row-body clicks toggle without
                // reporting.
                SoftUseUploadController.reportCount(34735, false);
                Integer a = (Integer) v.getTag();
                toggleItem((CheckBox) v, a);
            }
        });
        return convertView;
    }

    /**
     * Flips the stored flag and sets the box from it, then posts 16 if now selected or 17 if not;
     * a null item posts nothing.
     */
    private void toggleItem(CheckBox cb, int position) {
        RecycleContact item = (RecycleContact) getItem(position);
        if (item == null) {
            return;
        }
        item.setSelected(!item.isSelected());
        cb.setChecked(item.isSelected());
        if (handler != null) {
            handler.sendEmptyMessage(item.isSelected() ? 16 : 17);
        }
    }

    /**
     * Header state is fixed at 0 and header text is always empty.
     */
    @Override
    public int getHeaderState(int position) {
        return 0;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        TextView headerView = (TextView) header.findViewById(R.id.recycle_header_text);
        headerView.setText(getHeaderText(position));
    }

    /**
     * Marks every item selected or cleared, refreshing the list once per item, then posts 18 for
     * select or 19 for clear. A null element stops the loop and returns before anything is posted.
     */
    public void selectAll(boolean select) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            RecycleContact item = (RecycleContact) getItem(i);
            if (item == null) {
                return;
            }
            item.setSelected(select);
            notifyDataSetChanged();
        }
        if (handler != null) {
            handler.sendEmptyMessage(select ? 18 : 19);
        }
    }

    private String getHeaderText(int position) {
        return "";
    }
}
