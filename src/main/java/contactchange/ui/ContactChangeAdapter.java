/*
 * Turns a ContactChangeData snapshot into a flat row list for a list view and binds those rows to
 * views. buildItems walks the groups in a fixed order: local added, local deleted, cloud added,
 * cloud deleted, then invalid. For each non-empty group it adds a header from createHeader,
 * followed by one contact row per record from fromRecord. setData caches that list. getView binds
 * every row into one recycled layout and shows either the contact part or the header part by item
 * type. Only the invalid-group header shows a clickable view, and a click is passed to
 * InvalidClickListener.
 */
package contactchange.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.wscl.wslib.platform.FileLog;

import contact.vcard.ContactHelper;
import contactchange.model.ContactChangeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录变化界面-适配器
 */
public class ContactChangeAdapter extends BaseAdapter {
    public static final String TAG = "b";
    private LayoutInflater inflater;
    private ContactChangeData data;
    /**
     * Stays null until non-null data is set, and getCount and getItem treat null as an empty list.
     * Calling setData with null leaves the previous list in place.
     */
    private List<ContactChangeItem> items;
    private InvalidClickListener listener;

    /**
     * Builds the rows before checking the context. A null context then throws, because getView
     * needs the inflater made from it.
     */
    public ContactChangeAdapter(Context context, ContactChangeData data, InvalidClickListener listener) {
        setData(data);
        if (context != null) {
            inflater = LayoutInflater.from(context);
        } else {
            throw new NullPointerException("context must NOT be null!");
        }
        this.listener = listener;
    }

    public void setData(ContactChangeData data) {
        this.data = data;
        if (data != null) {
            this.items = data.buildItems();
        }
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
    public Object getItem(int position) {
        if (items == null) {
            return null;
        } else {
            // The position must be between 0 and getCount() - 1. Outside that range, List.get
            // throws.
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // Views are looked up once per inflated row and cached in the tag. Recycled rows reuse the
        // holder, so every visibility below must be set explicitly on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prev_cont_change_mainui4, parent, false);
            holder = new ItemViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.mobileText = (TextView) convertView.findViewById(R.id.mobile);
            holder.descText = (TextView) convertView.findViewById(R.id.desc);
            holder.contentGroup = (ViewGroup) convertView.findViewById(R.id.contGroup);
            holder.tagGroup = (ViewGroup) convertView.findViewById(R.id.tagGroup);
            holder.dividerView = convertView.findViewById(R.id.divider);
            holder.invalidView = (TextView) convertView.findViewById(R.id.process_invalid);

            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        ContactChangeItem item = (ContactChangeItem) getItem(position);
        if (item == null) {
            return null;
        }
        // Type 0 is a contact row. Any other type is treated as a header, and createHeader
        // produces types 1 to 5.
        if (item.type == 0) {           // 联系人item
            holder.contentGroup.setVisibility(View.VISIBLE);
            holder.tagGroup.setVisibility(View.GONE);

            holder.nameText.setText(item.name);
            holder.mobileText.setText(item.phone);
            // The invalid-link view is shared with header rows, so a recycled header view could
            // still show it unless it is hidden here.
            holder.invalidView.setVisibility(View.GONE);

            // 列表最后一个item不显示分割线
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

        } else {                        // 标签item
            holder.contentGroup.setVisibility(View.GONE);
            holder.tagGroup.setVisibility(View.VISIBLE);

            // Matches by label text, so only the type-5 header shows the link. item.label must be
            // non-null here, and createHeader sets it only for types 1 to 5.
            if (item.label.equals("异常联系人")) {
                holder.invalidView.setVisibility(View.VISIBLE);
                // A new click listener is attached on each bind. It reads the adapter's listener
                // field at click time, so a null listener makes the click do nothing.
                holder.invalidView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            if (listener != null) {
                                listener.onInvalidClick();
                            }
                    }
                });
            } else {
                holder.invalidView.setVisibility(View.GONE);
            }
            holder.descText.setText(item.label);
        }

        return convertView;
    }

    private class ItemViewHolder {
        TextView nameText;
        TextView mobileText;
        TextView descText;
        ViewGroup contentGroup;
        ViewGroup tagGroup;
        View dividerView;
        TextView invalidView;
    }

    /**
     * Holds five independently nullable lists of summaries. A null list and an empty list are
     * treated the same way.
     */
    public static class ContactChangeData {
        public List<ContactSummary> localAdded;
        public List<ContactSummary> localDeleted;
        public List<ContactSummary> cloudAdded;
        public List<ContactSummary> cloudDeleted;
        public List<ContactSummary> invalid;

        /**
         * Counts only the four add/delete lists and leaves out invalid. Example: 3 local added, 0
         * local deleted, 2 cloud added and 1 cloud deleted give 6, whatever the size of invalid.
         */
        public int totalCount() {
            return (localAdded == null ? 0 : localAdded.size())
                    + (localDeleted == null ? 0 : localDeleted.size())
                    + (cloudAdded == null ? 0 : cloudAdded.size())
                    + (cloudDeleted == null ? 0 : cloudDeleted.size());
        }

        public List<ContactChangeItem> buildItems() {
            List<ContactChangeItem> items = new ArrayList<>();
            ContactChangeItem item;
            // A group that is null or empty gets no header. Records for which fromRecord returns
            // null are dropped but the header stays, so a header can be followed by no contact
            // rows.
            if (localAdded != null && localAdded.size() > 0) {
                items.add(createHeader(1));

                for (ContactSummary record : localAdded) {
                    item = fromRecord(record);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            if (localDeleted != null && localDeleted.size() > 0) {
                items.add(createHeader(2));

                for (ContactSummary record : localDeleted) {
                    item = fromRecord(record);
                    if (item == null) {
                        continue;
                    }
                    items.add(item);
                }
            }
            if (cloudAdded != null && cloudAdded.size() > 0) {
                items.add(createHeader(3));

                for (ContactSummary record : cloudAdded) {
                    item = fromRecord(record);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            if (cloudDeleted != null && cloudDeleted.size() > 0) {
                items.add(createHeader(4));

                for (ContactSummary record : cloudDeleted) {
                    item = fromRecord(record);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            if (invalid != null && invalid.size() > 0) {
                items.add(createHeader(5));

                for (ContactSummary record : invalid) {
                    item = fromRecord(record);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            return items;
        }
    }

    /**
     * Returns null for a null record. For flags 64 it also returns null when the contact
     * found by id, or its summary, is missing. An empty name becomes "未命名".
     */
    public static ContactChangeItem fromRecord(ContactSummary record) {
        if (record == null) {
            return null;
        }
        ContactChangeItem contactChangeItem = new ContactChangeItem();
        // Only contact rows get a type here; label stays null.
        contactChangeItem.type = 0;  // 0代表联系人类型
        FileLog.logInfo(TAG, "type : " + record.id);
        // Records with flags equal to 64 do not use their own name and phone. They are looked up
        // again by id, and the row takes the first matching summary.
        if (record.flags == 64) {
            List<String> scIdList = new ArrayList<>();
            // The id is passed as its decimal string, for example 42 becomes "42".
            scIdList.add(Integer.toString(record.id));
            List contacts = ContactHelper.queryContactsByIds(scIdList, false);
            if (contacts == null || contacts.size() == 0) {
                return null;
            }
            List<ContactSummary> summaries = ContactSummaries.toSummaries(contacts);
            if (summaries == null || summaries.size() == 0) {
                return null;
            }
            // Only the first summary is used, even when the query returns several contacts.
            contactChangeItem.name = summaries.get(0).name;
            if (TextUtils.isEmpty(contactChangeItem.name)) {
                contactChangeItem.name = "未命名"; //默认联系人命名
            }
            contactChangeItem.phone = summaries.get(0).phone;
        } else {
            contactChangeItem.name = record.name;
            if (TextUtils.isEmpty(contactChangeItem.name)) {
                contactChangeItem.name = "未命名"; //默认联系人命名
            }
            // Phone is copied as-is and may be null or empty; only the name gets a default.
            contactChangeItem.phone = record.phone;
        }
        return contactChangeItem;
    }

    /**
     * 分组标签: 1-本地新增, 2-本地删除, 3-云端新增, 4-云端删除, 5-异常联系人
     */
    private static ContactChangeItem createHeader(int headerType) {
        ContactChangeItem header = new ContactChangeItem();
        // The header type becomes the row type, which is how getView tells headers (1 to 5) from
        // contacts (0).
        header.type = headerType;

        switch (headerType) {
            case 1:
                header.label = "同步后本地将新增";
                break;
            case 2:
                header.label = "同步后本地将删除";
                break;
            case 3:
                header.label = "同步后云端将新增";
                break;
            case 4:
                header.label = "同步后云端将删除";
                break;
            case 5:
                header.label = "异常联系人";
                break;
            // Any other value leaves label null.
            default:
                break;
        }
        return header;
    }

    /**
     * Called when the invalid-group header's link is clicked. It has no arguments, so the receiver
     * must already know which data is shown.
     */
    public interface InvalidClickListener {
        public void onInvalidClick();
    }
}
