/*
 * Shows contact groups as one flat list, with a header row for each group followed by one row per
 * phone contact, and lets the user select contacts by tapping their rows. setGroups flattens the
 * groups into ListRow entries typed 0, 1 or 2. getView inflates or reuses a holder for each row
 * kind and binds text, styling and the check state. A single click listener handles both header
 * taps and phone-row taps. Selection is kept in each ContactInfo's selected flag, which is shared
 * with the groups passed in, and every toggle recounts the selected rows and reports the total
 * through SelectionListener.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.transfer.BackupItem;
import contact.merge.ContactGroup;
import contact.merge.ContactInfo;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class MultiPhoneContactAdapter extends BaseAdapter {
    /**
     * Both callbacks come from the shared click listener: onPhoneClicked fires when a group
     * header's order image is tapped and passes that group's cursor item, and
     * onSelectionCountChanged fires after each row toggle with the count over all groups.
     */
    public interface SelectionListener {

        /**
         * 当前设备联系人选择item时得到被选择的Item
         */
        public void onPhoneClicked(BackupItem contactItem);

        /**
         * 通知外围选中条目的结果(整个lsit选中的数量发生改变时调用)
         */
        public void onSelectionCountChanged(int nSelectionCount);
    }

    private Context context;

    /**
     * Read only for text styling in getView; rows can still be toggled by tapping while this is
     * false.
     */
    private boolean enabled = true;

    /**
     * Flattened rows built by setGroups; until the first non-null call it stays null and getCount
     * reports 0.
     */
    private ArrayList<ListRow> rows;

    /**
     * When true, the summary view shows a recency label derived from the contact's type instead of
     * its remark.
     */
    private boolean showRecent = false;

    private SelectionListener listener;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MultiPhoneContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the previous rows stay in place; otherwise rows is rebuilt from
     * scratch. No change notification is sent here, so the caller decides when the list refreshes.
     */
    public void setGroups(ArrayList<ContactGroup> groups) {
        if (groups == null) {
            return;
        }

        this.groups = groups;

        rows = new ArrayList<>();
        // For a group with three contacts the rows become header(0), 1, 1, 2; a one-contact group
        // yields a header and a single type-2 row, and an empty group yields only its header.
        for (ContactGroup group : groups) {
            ListRow headerRow = new ListRow();
            headerRow.viewType = 0;
            ContactHeader header = new ContactHeader();
            header.sortKey = group.cursor.getSourceId();
            header.name = group.name;
            header.contact = group.cursor;
            headerRow.payload = header;

            rows.add(headerRow);

            int size = group.contacts.size();
            for (int i = 0; i < size; ++i) {
                ContactInfo contactInfo = group.contacts.get(i);
                ListRow contactRow = new ListRow();

                // The last contact of each group is marked 2 so that getView draws the closing
                // divider under it.
                if (i == size - 1) {
                    contactRow.viewType = 2;
                } else {
                    contactRow.viewType = 1;
                }

                contactRow.payload = contactInfo;
                rows.add(contactRow);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * When set and showRecent is off, getView does not write the separator or summary views at
     * all.
     */
    private boolean hideSummary;

    public void setHideSummary(boolean hideSummary) {
        this.hideSummary = hideSummary;
    }

    /**
     * 设置为最近联系人显示
     */
    public void setShowRecent(boolean showRecent) {
        this.showRecent = showRecent;
    }

    private ArrayList<ContactGroup> groups;

    public ArrayList<ContactGroup> getGroups() {
        return groups;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to a different row after setGroups changes the
        // groups.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return rows == null ? null : rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListRow row = (ListRow) getItem(position);
        if (row == null) {
            return convertView;
        }

        if (row.viewType == 0) {
            ContactHeader contactHeader = (ContactHeader) row.payload;

            HeaderViewHolder holder;

            // BaseAdapter reports a single view type by default, so the list may hand back a
            // recycled phone row here; any convertView whose tag is not a HeaderViewHolder is
            // replaced by a fresh inflate.
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof HeaderViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multi_phone_contact, null);
                holder = new HeaderViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.textview_multi_phone_contact_name);
                holder.orderView = (ImageView) convertView.findViewById(R.id.imageview_multi_phone_contact_order);
                // The listener is attached once per inflated view; the header it acts on comes
                // from the tag that is rebound below on every bind.
                holder.orderView.setOnClickListener(clickListener);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.nameView.setText(contactHeader.name);

            // Rebinding the tag on each call keeps a recycled image pointing at the header
            // currently shown.
            holder.orderView.setTag(contactHeader);
            convertView.setTag(holder);
        } else {
            ContactInfo phoneContactInfo = (ContactInfo) row.payload;

            PhoneViewHolder holder;
            // Same reuse rule as for headers: only a view already tagged with a PhoneViewHolder is
            // reused.
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof PhoneViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multi_phone_contact_phone, null);
                holder = new PhoneViewHolder();
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.relativelayout_multi_phone);
                holder.phoneView =
                        (TextView) convertView.findViewById(R.id.textview_multi_phone_contact_phone);
                holder.usingView =
                        (TextView) convertView.findViewById(R.id.textview_multi_phone_contact_useing);
                holder.addrView = (TextView) convertView.findViewById(R.id.textview_multi_phone_contact_addr);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_multi_phone_contact_phone);
                holder.separatorView =
                        (TextView) convertView.findViewById(R.id.textview_multi_phone_contact_separator);
                holder.shortLine = convertView.findViewById(R.id.view_multiphone_list_line_short);
                holder.divideLine = convertView.findViewById(R.id.view_multiphone_list_line_divide);
                holder.longLine = convertView.findViewById(R.id.view_multiphone_list_line_long);
            } else {
                holder = (PhoneViewHolder) convertView.getTag();
            }

            // A type-2 row (last in its group) shows the divide and long lines and hides the short
            // one; other phone rows show only the short line, with the divide line GONE so it
            // takes no space.
            if (row.viewType == 2) {
                holder.shortLine.setVisibility(View.INVISIBLE);
                holder.divideLine.setVisibility(View.VISIBLE);
                holder.longLine.setVisibility(View.VISIBLE);
            } else {
                holder.shortLine.setVisibility(View.VISIBLE);
                holder.divideLine.setVisibility(View.GONE);
                holder.longLine.setVisibility(View.INVISIBLE);
            }

            // When enabled, selected rows get dark bold number text and unselected rows grey text;
            // when disabled, number and summary are black and the address grey, whatever the
            // selection.
            if (enabled) {
                if (phoneContactInfo.selected) {
                    holder.phoneView.setTextColor(Color.rgb(77, 77, 108));
                    holder.phoneView.getPaint().setFakeBoldText(true);

                    holder.usingView.setTextColor(Color.rgb(77, 77, 108));
                    holder.addrView.setTextColor(Color.rgb(150, 150, 150));
                } else {
                    holder.phoneView.setTextColor(Color.rgb(0xb8, 0xb8, 0xb8));
                    holder.phoneView.getPaint().setFakeBoldText(false);
                    holder.usingView.setTextColor(Color.rgb(0xb8, 0xb8, 0xb8));
                    holder.addrView.setTextColor(Color.rgb(0xb8, 0xb8, 0xb8));
                }
            } else {
                holder.phoneView.setTextColor(Color.rgb(0, 0, 0));
                holder.phoneView.getPaint().setFakeBoldText(false);

                holder.usingView.setTextColor(Color.rgb(0, 0, 0));
                holder.addrView.setTextColor(Color.rgb(150, 150, 150));
            }
            holder.phoneView.setText(phoneContactInfo.displayName);

            // 添加最近联系人显示界面
            if (this.showRecent) {
                // defaultType clears the label, typeTwo shows the one-month text, and any other
                // type shows the three-month text.
                if (phoneContactInfo.type != ContactInfo.defaultType) {
                    if (phoneContactInfo.type == ContactInfo.typeTwo) {
                        holder.usingView.setText(context.getString(R.string.str_multi_phone_contact_recent_onemonth));
                    } else {
                        holder.usingView.setText(context.getString(R.string.str_multi_phone_contact_recent_threemonth));
                    }
                } else {
                    holder.usingView.setText("");
                }

            } else {
                if (!this.hideSummary) {
                    // An empty or null remark clears both the separator and the summary; otherwise
                    // a "|" separator appears before the remark.
                    if (TextUtils.isEmpty(phoneContactInfo.remark)) {
                        holder.separatorView.setText("");
                        holder.usingView.setText("");
                    } else {
                        holder.separatorView.setText("|");
                        holder.usingView.setText(phoneContactInfo.remark);
                    }
                }
            }
            holder.addrView.setText(phoneContactInfo.phoneNumber);
            // The checkbox only displays the state: it is not clickable, and its tag carries the
            // ContactInfo that a row tap toggles.
            holder.checkBox.setChecked(phoneContactInfo.selected);
            holder.checkBox.setTag(phoneContactInfo);
            holder.checkBox.setClickable(false);
            // The whole row layout is the tap target; its tag is the holder, so the click handler
            // can reach the checkbox and, through the checkbox's tag, the contact.
            holder.rowLayout.setOnClickListener(clickListener);
            holder.rowLayout.setTag(holder);

            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Recounts the selected contacts over every non-header row instead of tracking a delta, so the
     * total stays correct after any mix of toggles. Header rows are skipped because their payload
     * is a ContactHeader. Requires rows to have been built.
     */
    private void notifySelectedCount() {
        int nCount = 0;
        for (ListRow row : rows) {
            if (row.viewType == 0) {
                continue;
            }

            ContactInfo contactInfo = (ContactInfo) row.payload;
            if (contactInfo.selected) {
                ++nCount;
            }
        }

        if (listener != null) {
            listener.onSelectionCountChanged(nCount);
        }
    }

    public class HeaderViewHolder {
        public TextView nameView;

        public ImageView orderView;

    }

    public class PhoneViewHolder {
        public LinearLayout rowLayout;

        public CheckBox checkBox;

        public TextView phoneView;

        public TextView usingView;

        public TextView separatorView;

        public TextView addrView;

        public View shortLine;

        public View divideLine;

        public View longLine;
    }

    public class ContactHeader {
        public BackupItem contact;

        public String sortKey;

        public String name;
    }

    /**
     * The payload is a ContactHeader for type 0 and a ContactInfo for types 1 and 2; getView and
     * notifySelectedCount cast by this rule.
     */
    public class ListRow {
        // 0:分组头, 1:号码, 2:分组内最后一个号码
        public int viewType;

        public Object payload;

        /**
         * A new row starts as a header until setGroups assigns its type.
         */
        public ListRow() {
            viewType = 0;
        }
    }

    /**
     * One instance is shared by every header image and phone row, and it dispatches on the clicked
     * view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageview_multi_phone_contact_order:
                    // The tag holds the ContactHeader from the most recent bind of this header
                    // view.
                    ContactHeader contactHeader = (ContactHeader) v.getTag();
                    if (listener != null) {
                        listener.onPhoneClicked(contactHeader.contact);
                    }

                    break;
                case R.id.relativelayout_multi_phone: {
                    PhoneViewHolder holder = (PhoneViewHolder) v.getTag();
                    ContactInfo contactInfo = (ContactInfo) holder.checkBox.getTag();
                    if (contactInfo != null) {
                        // Flipping the flag on the ContactInfo itself also changes the object held
                        // in groups, so getGroups reflects the user's choice. Only the checkbox is
                        // updated right away; the text styling follows on the next getView.
                        contactInfo.selected = !contactInfo.selected;
                        holder.checkBox.setChecked(contactInfo.selected);

                        notifySelectedCount();
                    }
                }

                break;
            }
        }
    };
}
