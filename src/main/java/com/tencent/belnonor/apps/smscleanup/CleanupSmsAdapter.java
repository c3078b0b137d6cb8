/*
 * Shows SMS entries in a list with a checkbox per row and tracks which ones the user has picked,
 * keyed by SMS id rather than by row. Tapping the checkbox area flips the selection, while tapping
 * elsewhere in the row opens a dialog with the full message. When confirming is enabled, that
 * dialog also offers a delete action. Every change to the selection refreshes the list and reports
 * the new selected count to the SelectionListener given at construction. The same listener also
 * receives the id of each entry deleted from the dialog.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.smscleanup.cache.SmsEntry;
import com.tencent.belnonor.ui.adapter.SelectionListener;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CleanupSmsAdapter extends ArrayAdapter<SmsEntry> {

    /**
     * The context must be an Activity, or the cast throws ClassCastException; it is also used
     * later to build the detail dialogs. The layout id 0 is never used because getView inflates
     * its own row layout.
     */
    public CleanupSmsAdapter(Context context, List<SmsEntry> objects, SelectionListener objListener) {
        super(context, 0, objects);
        activity = (Activity) context;
        listener = objListener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Click listeners are attached only when a row is first inflated. A recycled row keeps its
        // listeners and gets new data through bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_cleanupsms_selection, parent, false);
            holder.rootView = convertView;
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.snippetView = (TextView) convertView.findViewById(R.id.tv_snippet);
            holder.checkboxArea = convertView.findViewById(R.id.checkbox_area);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            holder.rootView.setOnClickListener(itemClickListener);
            holder.checkboxArea.setOnClickListener(itemClickListener);

            // The root view's tag is the holder, so a row click finds its entry; bind tags the
            // checkbox area the same way.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * After the entry leaves the list, its id is also dropped from the selection. Because the
     * count is reported after that removal, deleting a selected entry lowers the reported count by
     * one.
     */
    private void deleteItem(SmsEntry smsEntry) {
        String smsId = smsEntry.getSmsId();
        this.remove(smsEntry);
        this.notifyDataSetChanged();
        listener.onTextConfirmed(smsId);
        selectedKeys.remove(smsId);
        listener.onPositionSelected(selectedKeys.size());
    }

    /**
     * @param selected true select all; false un-select all
     */
    public void selectAll(boolean selected) {
        // Clearing first means that after selectAll(true) the keys hold exactly the current ids;
        // after selectAll(false) they are empty.
        selectedKeys.clear();
        if (selected) {
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                SmsEntry entry = getItem(i);
                selectedKeys.add(entry.getSmsId());
            }
        }
        notifyCountChanged();
    }

    /**
     * @param isEnabled whether the detail dialog offers the delete action
     */
    public void setConfirmEnabled(boolean isEnabled) {
        confirmEnabled = isEnabled;
        // The count is re-sent even though it has not changed, and the rows are refreshed; the
        // flag only affects dialogs opened after this call.
        listener.onPositionSelected(selectedKeys.size());
        notifyDataSetChanged();
    }

    public List<SmsEntry> getSelectedItems() {
        // Results follow list order, not the order in which entries were selected.
        List<SmsEntry> list = new ArrayList<>();
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            SmsEntry info = getItem(i);
            if (selectedKeys.contains(info.getSmsId())) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 勾选切换 / 查看短信详情
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.checkbox_area) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // The checked state set by the last bind decides the toggle. The checkbox itself
                // is not changed here; the refresh in notifyCountChanged rebinds it from
                // selectedKeys.
                if (holder.checkBox.isChecked()) {
                    selectedKeys.remove(holder.item.getSmsId());
                } else {
                    selectedKeys.add(holder.item.getSmsId());
                }
                notifyCountChanged();
            } else {
                ViewHolder holder = (ViewHolder) v.getTag();
                final SmsEntry entry = holder.item;
                DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
                String name = entry.getSenderName();
                // Uses the sender address when there is no display name, the same fallback bind
                // uses.
                if (TextUtils.isEmpty(name)) {
                    name = entry.getSender();
                }
                builder.setMessage(entry.getBody()).setTitle(name).setSubtitle(entry.getSendDate())
                        .setCancelable(true);
                // The delete button is added only while confirming is enabled. Deleting the entry
                // updates both the list and the selection.
                if (confirmEnabled) {
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteItem(entry);
                        }
                    });
                }
                builder.create(9).show();
            }
        }
    };

    /**
     * ListView 行的缓存
     */
    class ViewHolder {
        SmsEntry item;
        View rootView;
        TextView nameView;
        TextView snippetView;
        View checkboxArea;
        CheckBox checkBox;

        /**
         * Runs on every getView, so a recycled row's item, checkbox state and texts always match
         * the current position.
         */
        void bind(SmsEntry entry) {
            item = entry;

            checkBox.setChecked(selectedKeys.contains(this.item.getSmsId()));
            String name = entry.getSenderName();
            if (TextUtils.isEmpty(name)) {
                name = entry.getSender();
            }
            nameView.setText(name);
            snippetView.setText(entry.getBody());
            checkboxArea.setTag(this);
        }
    }

    private void notifyCountChanged() {
        notifyDataSetChanged();
        listener.onPositionSelected(selectedKeys.size());
    }

    private final Activity activity;
    private final LayoutInflater inflater;

    private final SelectionListener listener;
    /**
     * Holds SMS ids rather than entries, so selection survives row recycling and is independent of
     * positions.
     */
    private List<String> selectedKeys = Collections.<String>synchronizedList(new ArrayList<String>());
    private boolean confirmEnabled = false;
}
