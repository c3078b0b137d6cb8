/*
 * Backs a checkable list of SMS/MMS conversations and keeps a running total of the getCount()
 * values of the checked entries, reporting it to the SelectionCallback. setItems replaces the list
 * together with a total worked out by the caller. setAllChecked sets every entry's flag and
 * recomputes the total, and a tap on a row toggles one entry and adjusts the total by that entry's
 * count. Each row keeps a ConversationViewHolder in its tag with the position it was last bound
 * to, which is how the one shared row listener finds its entry. getSelectedNames collects the
 * addresses of the checked entries.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.object.SelectableContact;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for sms conversations.
 */
public class SmsConversationAdapter extends BaseAdapter {
    // The conversations of sms/mms.
    private List<SelectableContact> items = null;

    // The number of checked items.
    private int checkedCount = 0;

    private final LayoutInflater inflater;

    /**
     * Told the new total after setAllChecked and after each toggle, but not after setItems.
     */
    private final SelectionCallback callback;

    public SmsConversationAdapter(Context aContext, SelectionCallback aCallback) {
        callback = aCallback;

        inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * used by activity SmsConversationListActivty,to update conversations data.
     */
    public synchronized void setItems(List<SelectableContact> aItems, int checkedCount) {
        // The list is kept by reference, so entries toggled here are the caller's own objects.
        items = aItems;
        // The caller must pass the total that matches the checked flags in aItems, because the
        // click handlers only add or subtract from this base.
        this.checkedCount = checkedCount; // have checked sms&mms count
        notifyDataSetChanged();
    }

    /**
     * called when header check is set.
     */
    public void setAllChecked(boolean aIsCheck) {
        if (items == null) {
            return;
        }
        // The total is reset first so the loop sums from zero: checking entries with counts 2, 5
        // and 1 gives 8, while unchecking leaves 0.
        checkedCount = 0;
        for (SelectableContact item : items) {
            if (item == null) {
                continue;
            }
            item.setChecked(aIsCheck);
            // updates selected count.
            if (aIsCheck)
                checkedCount += item.getCount();
        }
        notifyDataSetChanged();
        callback.onIndexSelected(checkedCount);
    }

    /**
     * get all selected conversations.
     */
    public ArrayList<String> getSelectedNames() {
        if (items == null) {
            // Returns null rather than an empty list when no items are set, so callers need to
            // handle both.
            return null;
        }
        ArrayList<String> selectedConversations = new ArrayList<String>();
        for (SelectableContact item : items) {
            if (item == null) {
                continue;
            }
            if (item.isChecked())
                selectedConversations.add(item.getAddress());
        }
        return selectedConversations;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectableContact item = null;
        if (items != null) {
            try {
                // A position past the end is logged and handled like a null entry.
                item = items.get(position);
            } catch (IndexOutOfBoundsException e) {
                FileLog.logError("SmsConversationListAdapter", "getView()," + e.toString());
            }
        }
        // An out-of-range position or a null entry gives an empty row that a click does not toggle.
        ConversationViewHolder holder = null;
        View resultView = null;
        if (convertView == null) {
            holder = new ConversationViewHolder();
            // A fresh row also gets the holder in its tag and the shared row click listener.
            resultView = inflateItemView(holder);
        } else {
            resultView = convertView;
            // Rows handed back for reuse come from inflateItemView, so their tag holds a
            // ConversationViewHolder.
            holder = (ConversationViewHolder) convertView.getTag();
        }
        if (item != null) {
            bindViewHolder(holder, item, position);
        } else {
            holder.nameView.setText("");
            holder.countView.setText("");
            holder.snippetView.setText("");
            holder.checkBox.setChecked(false);
            holder.position = -1;
        }
        return resultView;
    }

    // bind data to the viewholder object
    private void bindViewHolder(ConversationViewHolder holder, SelectableContact item,
            int position) {
        if (holder == null || item == null) {
            return;
        }
        if (holder.nameView != null) {
            String chineseDispName = item.getName(); // get the name
            // An empty or null name falls back to the raw address, so the name line is never left
            // with stale text.
            if (chineseDispName != null && chineseDispName.length() > 0) {
                holder.nameView.setText(chineseDispName);
            } else {
                holder.nameView.setText(item.getAddress());
            }
        }
        if (holder.countView != null) {
            // A count of 12 shows as "(12)".
            holder.countView.setText("(" + item.getCount() + ")");
        }
        if (holder.snippetView != null) {
            holder.snippetView.setText(item.getSummary());
        }
        if (holder.checkBox != null) {
            holder.checkBox.setChecked(item.isChecked());
            // The Integer tag is what checkListener reads back to find the entry.
            holder.checkBox.setTag(position);
        }
        // The shared rowClickListener reads this to learn which entry a recycled row shows now.
        holder.position = position;
    }

    // holder class
    private class ConversationViewHolder {
        TextView nameView = null;

        TextView countView = null;

        TextView snippetView = null;

        CheckBox checkBox = null;

        int position = -1;
    }

    private View inflateItemView(ConversationViewHolder holder) {
        // Inflated with no parent, so the parent's layout params are not applied to the row root.
        View rootView = inflater.inflate(R.layout.list_item_conversation_batch, null, false);

        holder.nameView = (TextView) rootView.findViewById(R.id.tv_name);
        holder.countView = (TextView) rootView.findViewById(R.id.tv_count);
        holder.snippetView = (TextView) rootView.findViewById(R.id.tv_snippet);
        holder.checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);

        rootView.setTag(holder);
        rootView.setOnClickListener(rowClickListener);
        return rootView;
    }
    
    /**
     * Toggles the entry under the tapped row. The checkbox's shown state, not the entry's flag,
     * decides the direction. If the box shows checked, the entry's count is subtracted and both
     * the box and the entry are cleared; otherwise the count is added and both are set. With a
     * total of 7 and an unchecked row of count 3, a tap gives 10 and reports 10.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            if (view == null || items == null) {
                return;
            }
            ConversationViewHolder holder = (ConversationViewHolder)view.getTag();
            if (holder == null || holder.checkBox == null) {
                return;
            }
            int position = holder.position;
            SelectableContact item = null;
            try {
                // holder.position is -1 for a row bound to no entry, so such a tap ends in this
                // catch.
                item = items.get(position);
            } catch (IndexOutOfBoundsException e) {
                FileLog.logError("SmsConversationListAdapter", "mOnclickListener onClick()," + e.toString());
                return;
            }
            boolean checked = holder.checkBox.isChecked();
            if (checked) {
                checkedCount = checkedCount - item.getCount();
            } else {
                checkedCount = checkedCount + item.getCount();
            }
            item.setChecked(!checked);
            holder.checkBox.setChecked(!checked);
            // Clamped so the reported total never goes negative: 2 minus a count of 5 becomes 0,
            // not -3.
            if (checkedCount < 0) {
                checkedCount = 0;
            }

            FileLog.logInfo("SmsConversationListAdapter", "countOfChecked=" + checkedCount);
            callback.onIndexSelected(checkedCount);
        }
    };

    /**
     * checkbox OnClickListener
     */
    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || items == null) {
                return;
            }

            // The cast relies on bindViewHolder having stored the position as an Integer.
            Integer tag = (Integer) v.getTag();
            if (tag == null) {
                return;
            }
            SelectableContact item = null;
            try {
                item = items.get(tag);
            } catch (IndexOutOfBoundsException e) {
                FileLog.logError("SmsConversationListAdapter", "mCheckListener onClick()," + e.toString());
                return;
            }
            // the current status, before it is toggled
            boolean checked = item.isChecked();

            // Update the number of counts
            if (checked) {
                checkedCount = checkedCount - item.getCount();
            } else {
                checkedCount = checkedCount + item.getCount();
            }
            item.setChecked(!checked); // set the contact item 'checked'as new
                                       // status

            if (checkedCount < 0) {
                checkedCount = 0;
            }

            FileLog.logInfo("SmsConversationListAdapter", "countOfChecked=" + checkedCount);
            callback.onIndexSelected(checkedCount);
        }
    };
}
