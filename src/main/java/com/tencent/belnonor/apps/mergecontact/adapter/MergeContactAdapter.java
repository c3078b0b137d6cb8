/*
 * Turns a list of duplicate-contact groups into a flat list of rows for a ListView. rebuildItems
 * expands each group into contact rows and adds a button footer after every group that is not
 * single. getView fills one shared layout, showing or hiding its parts by row kind. The group list
 * is held by reference, so after it changes callers use notifyDataSetChanged, which rebuilds the
 * rows before the refresh. Only footer rows are enabled; their two buttons carry the row position
 * as a tag, and the shared click listener maps that back to a group and reports it to the
 * PositionViewListener.
 */
package com.tencent.belnonor.apps.mergecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.apps.mergecontact.vcard.LabeledValue;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.belnonor.ui.components.OneImageView;
import com.tencent.belnonor.ui.components.listener.PositionViewListener;
import com.tencent.qqpim.ui.util.ImageManager;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并联系人列表的adapter
 */
public class MergeContactAdapter extends BaseAdapter {
    /**
     * Flattened rows, rebuilt from contacts on construction and on every notifyDataSetChanged; the
     * positions used by getItem, getView and the click listener all index into this list.
     */
    final List<AdapterRow> items = new ArrayList<AdapterRow>();
    private final List<RepeatContactGroup> contacts;
    private final Context context;
    private final LayoutInflater inflater;
    private final PositionViewListener listener;

    public MergeContactAdapter(Context c, List<RepeatContactGroup> cts, PositionViewListener listener) {
        contacts = cts;
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        rebuildItems();
    }

    /** 每个重复组展开为若干联系人行，非单条的组后面再跟一行按钮 */
    private void rebuildItems() {
        items.clear();
        // A null or empty group list leaves no rows, so getCount returns 0.
        if (contacts == null || contacts.size() == 0)
            return;
        // Example: groups [single, two matched contacts] give row 0 single (group 0), rows 1 and 2
        // with childPosition 0 and 1 (group 1), and row 3 as footer (group 1), so getCount is 4.
        for (int i = 0; i < contacts.size(); i++) {
            RepeatContactGroup group = contacts.get(i);
            // A single group shows only its primaryContact and gets no footer.
            if (group != null && group.isSingle) {
                AdapterRow row = new AdapterRow();
                row.isSingle = true;
                row.isFooter = false;
                row.contact = group.primaryContact;
                row.groupPosition = i;
                items.add(row);
            } else if (group != null) {
                for (int j = 0; j < group.matchedContacts.size(); j++) {
                    AdapterRow row = new AdapterRow();
                    row.isSingle = false;
                    row.isFooter = false;
                    row.contact = group.matchedContacts.get(j);
                    row.groupPosition = i;
                    row.childPosition = j;
                    items.add(row);
                }
                // The footer row has no contact; only groupPosition is set, which is all the click
                // listener reads.
                AdapterRow row = new AdapterRow();
                row.isFooter = true;
                row.groupPosition = i;
                items.add(row);
            }
            else {
                // A null group ends the build, so it and all later groups produce no rows.
                return;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows must be rebuilt before the superclass notifies observers, or the list would ask for
        // counts and views from the old rows.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        AdapterRow row = (AdapterRow) getItem(position);
        // Only footer rows are enabled, so contact rows do not react to list item clicks;
        // out-of-range positions give null and count as disabled.
        return row != null && row.isFooter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null rather than throwing; every caller here checks for
        // null.
        if (items == null || items.size() == 0 || position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AdapterRow row = (AdapterRow) getItem(position);
        // With no row for this position, the recycled view, possibly null, is returned unchanged.
        if (row == null)
            return convertView;
        ViewHolder vh;
        View rootView;
        // A fresh view is inflated and its children cached in a ViewHolder on the tag; recycled
        // views reuse the holder and keep the state of their last row, so each visibility below
        // must be set for every row kind.
        if (convertView == null) {
            rootView = inflater.inflate(R.layout.list_merge_item_all, null);
            vh = new ViewHolder();
            vh.mergeButtonLayout = rootView.findViewById(R.id.merge_list_button_relative);
            vh.bottomLine = (TextView) rootView.findViewById(R.id.merge_item_bottom_line);
            vh.line = (TextView) rootView.findViewById(R.id.merge_item_line);
            vh.subItemLayout = rootView.findViewById(R.id.subMergeItem);
            vh.emptyPadding = rootView.findViewById(R.id.empty_space_padding);
            vh.mergePhoto = (ImageView) rootView.findViewById(R.id.ImageView_Photo_Merge);
            vh.photo = (OneImageView) rootView.findViewById(R.id.ImageView_Photo);
            vh.nameText = (TextView) rootView.findViewById(R.id.tv_name);
            vh.descText = (TextView) rootView.findViewById(R.id.tv_des);
            vh.notMergeButton = (Button) rootView.findViewById(R.id.hand_merge_not);
            vh.handMergeButton = (Button) rootView.findViewById(R.id.hand_merge_hand);
            // Listeners are attached once per inflated view; the position tag set at bind time
            // tells the listener which row was clicked.
            vh.notMergeButton.setOnClickListener(this.itemClickListener);
            vh.handMergeButton.setOnClickListener(this.itemClickListener);
            rootView.setTag(vh);
        } else {
            rootView = convertView;
            vh = (ViewHolder) rootView.getTag();
        }
        if (row.isFooter) {
            vh.subItemLayout.setVisibility(View.GONE);
            vh.emptyPadding.setVisibility(View.GONE);
            vh.mergeButtonLayout.setVisibility(View.VISIBLE);
            vh.bottomLine.setVisibility(View.VISIBLE);
            // Position tags are refreshed on each bind because a recycled footer view may have
            // served another position.
            vh.notMergeButton.setTag(position);
            vh.handMergeButton.setTag(position);
        } else {
            vh.mergeButtonLayout.setVisibility(View.GONE);
            vh.bottomLine.setVisibility(View.GONE);
            vh.subItemLayout.setVisibility(View.VISIBLE);
            // Single rows show the merge photo, line and padding; rows inside a multi-contact
            // group hide them.
            if (row.isSingle) {
                vh.mergePhoto.setVisibility(View.VISIBLE);
                vh.line.setVisibility(View.VISIBLE);
                vh.emptyPadding.setVisibility(View.VISIBLE);
            } else if (row.childPosition == 0) {
                vh.mergePhoto.setVisibility(View.GONE);
                vh.line.setVisibility(View.GONE);
                vh.emptyPadding.setVisibility(View.GONE);
            } else {
                vh.mergePhoto.setVisibility(View.GONE);
                vh.line.setVisibility(View.GONE);
                vh.emptyPadding.setVisibility(View.GONE);
            }

            // The default image is set first so a recycled view does not keep the previous
            // contact's photo while ImageManager loads this uid at 40 dp square.
            vh.photo.setImageResource(R.drawable.bg_photo_default);
            vh.photo.setPosition(position);
            vh.photo.setSubPosition(position);
            ImageManager.getInstance(context).display(vh.photo, position, position, row.contact.getUid(), DisplayUtil.dpToPx(40.0F), DisplayUtil.dpToPx(40.0F), 4);
            vh.nameText.setText(row.contact.getDisplayName());
            vh.descText.setText(buildSummary(row.contact));
        }
        return rootView;
    }

    /** 摘要：最多三个姓名，没有姓名时最多两个号码 */
    private String buildSummary(Contact c) {
        String summary;
        {
            if (c == null) {
                summary = "";
            } else if (c.hasNames()) {
                List<LabeledValue> values = c.getNames();
                int resultCount = values.size();
                String tmpSummary = "";
                // Up to three names are joined, each followed by a full-width comma.
                for (int i = 0; i < resultCount && i < 3; i++) {
                    tmpSummary = tmpSummary + values.get(i).text + "，";
                }
                summary = tmpSummary;
                // More than three names keep the trailing comma and add "...", so A, B, C, D give
                // "A，B，C，..."; otherwise the last comma is cut, so A, B give "A，B".
                if (values.size() > 3) {
                    summary += "...";
                } else {
                    summary = summary.substring(0, tmpSummary.length() - 1);
                }
            } else if (c.hasPhones()) {
                List<LabeledValue> values = c.getPhones();
                int resultCount = values.size();
                String tmpSummary = "";
                // Phones follow the same rule with a limit of two: three phones give
                // "first，second，...".
                for (int i = 0; i < resultCount && i < 2; i++) {
                    tmpSummary = tmpSummary + values.get(i).text + "，";
                }
                summary = tmpSummary;
                if (values.size() > 2) {
                    summary += "...";
                } else {
                    summary = summary.substring(0, tmpSummary.length() - 1);
                }
            } else {
                // A contact with neither names nor phones gets a newline as its summary.
                summary = "\n";
            }
        }
        return summary;
    }

    /**
     * Caches the child views of one inflated row so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        View mergeButtonLayout = null;
        View subItemLayout = null;
        View emptyPadding = null;
        Button notMergeButton = null;
        Button handMergeButton = null;
        OneImageView photo = null;
        ImageView mergePhoto = null;
        TextView nameText = null;
        TextView descText = null;
        TextView bottomLine = null;
        TextView line = null;
    }

    /**
     * Shared by both footer buttons: it reads the row position from the button tag, resolves the
     * row, and passes its groupPosition with -1 for the not-merge button or -2 for the hand-merge
     * button.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Views without an Integer tag are ignored.
            if (tag == null || !(tag instanceof Integer))
                return;
            int position = (Integer) tag;

            AdapterRow row = (AdapterRow) getItem(position);
            if (row != null) {
                int groupPosition = row.groupPosition;
                switch (view.getId()) {
                case R.id.hand_merge_not:
                    if (listener != null) {
                        listener.onItemClick(groupPosition, -1, view);
                    }
                    break;
                case R.id.hand_merge_hand:
                    if (listener != null) {
                        listener.onItemClick(groupPosition, -2, view);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * One list row: a footer, a single-group contact, or the contact at childPosition within
     * groupPosition; childPosition stays 0 for single and footer rows.
     */
    class AdapterRow {
        boolean isFooter;
        boolean isSingle;
        int groupPosition;
        int childPosition;
        Contact contact;
    }
}
