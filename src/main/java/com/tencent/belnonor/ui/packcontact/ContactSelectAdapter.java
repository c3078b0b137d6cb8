/*
 * Backs a contact picker list in which each row shows a contact's name and first phone number
 * beside a check box, and tapping a row flips that contact's checked flag. Callers build
 * ContactItem objects from sync records and pass the list to setItems, which redraws the list.
 * Rows reuse their views through a ViewHolder stored as the view's tag. Each toggle also sends an
 * optional Handler message 16 or 17.
 */
package com.tencent.belnonor.ui.packcontact;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.util.ContactUtil;

import java.util.List;

/**
 * 联系人选择界面的联系人列表适配器
 * 
 */
public class ContactSelectAdapter extends BaseAdapter {

    /**
     * Non-static because the constructor reads the adapter's context for the no-name fallback, so
     * each item needs an adapter instance to be created.
     */
    public class ContactItem {
        public String key;
        public String name; // 联系人姓名
        public String number; // 联系人号码
        public boolean checked = false; // 是否为选中状态

        public ContactItem(SyncItem syncItem) {
            key = syncItem.getKey();
            name = ContactUtil.getDisplayName(syncItem);
            number = ContactUtil.getFirstPhone(syncItem);
            // A null or empty display name becomes the no_name string resource, so rows never show
            // a blank name.
            if (name == null || name.length() == 0) {
                name = context.getString(R.string.no_name);
            }
            // A missing phone becomes "", keeping number non-null for setText.
            if (TextUtils.isEmpty(number)) {
                number = "";
            }
            this.checked = false;
        }
    }

    static class ViewHolder {
        /**
         * Position last bound to this row; the click listener reads it instead of capturing a
         * fixed value, so recycled rows toggle the item they currently show.
         */
        private int position;
        private TextView nameView;
        private TextView numberView;
        private CheckBox checkBox;
    }

    private final Context context;
    private final Handler handler;
    private List<ContactItem> items;

    public ContactSelectAdapter(Context context, Handler mHandler) {
        this.context = context;
        this.handler = mHandler;
    }

    public void setItems(List<ContactItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<ContactItem> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // A position past the end yields null, which getView and toggleItem both skip.
            return position < items.size() ? items.get(position) : null;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (contentView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.select_contacts_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.select_item_name);
            holder.numberView = (TextView) view.findViewById(R.id.select_cont_num);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_check_box);
            view.setTag(holder);
        } else {
            view = contentView;
            holder = (ViewHolder) view.getTag();
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder tag = (ViewHolder) v.getTag();
                toggleItem(tag.checkBox, tag.position);
            }
        });
        // The check box is tagged with its position as an Integer, separate from the holder tag on
        // the row view.
        holder.checkBox.setTag(Integer.valueOf(position));
        ContactItem contact = (ContactItem) getItem(position);
        if (contact != null) {
            holder.position = position;
            holder.nameView.setText(contact.name);
            holder.numberView.setText(contact.number);
            holder.checkBox.setChecked(contact.checked);
        }

        return view;
    }

    /**
     * Flips the model flag first and then copies it to the box, so a rebound row shows the same
     * state through setChecked in getView.
     */
    private void toggleItem(CheckBox checkBox, int position) {
        ContactItem item = (ContactItem) getItem(position);
        if (item != null) {
            item.checked = !item.checked;
            checkBox.setChecked(item.checked);
            if (handler != null) {
                // Sends 16 when the item becomes checked and 17 when it becomes unchecked.
                handler.sendEmptyMessage(item.checked ? 16 : 17);
            }
        }
    }

    /**
     * Empties the list in place, which also empties the list returned by getItems, without calling
     * notifyDataSetChanged.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }
}
