/*
 * List adapter for SMS records with optional checkboxes. The selection is kept as SMS ids in
 * selectedKeys rather than in the row views, so each recycled row rebuilds its checked state in
 * bind. Tapping a checkbox area toggles that id and reports the new count through
 * SelectionCallback.onIndexSelected. Tapping a row opens a detail dialog; in checkable mode its
 * positive button removes the record and reports the removed id through onTextSelected.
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
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sms.cleanup.SmsRecord;

import ui.adapter.SelectionCallback;

public class SmsSelectionAdapter extends ArrayAdapter<SmsRecord> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private final SelectionCallback selectionListener;
    /**
     * Selection is keyed by getSmsId, so records that share an id are selected together.
     */
    private List<String> selectedKeys = Collections.synchronizedList(new ArrayList<String>());
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the row and the checkbox area, told apart by view id. Both
            // views carry the holder as their tag.
            if (v.getId() == R.id.checkbox_area) {
                SmsItemHolder holder = (SmsItemHolder) v.getTag();
                // The toggle is decided from the checkbox's displayed state. The checkbox itself
                // is not flipped here; refreshSummary rebinds the rows, and bind sets it from
                // selectedKeys.
                if (holder.checkBox.isChecked()) {
                    selectedKeys.remove(holder.item.getSmsId());
                } else {
                    selectedKeys.add(holder.item.getSmsId());
                }
                refreshSummary();
            } else {
                final SmsItemHolder holder = (SmsItemHolder) v.getTag();
                final SmsRecord item = holder.item;
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                String sendName = item.getSendName();
                if (TextUtils.isEmpty(sendName)){
                    sendName = item.getSender();
                }
                builder.setSecondaryMessage(item.getInformation())
                        .setMessage(sendName)
                        .setSubtitle(item.getSendDate())
                        .setCancelable(true);
                // A removal button is offered only in checkable mode.
                if (selectable) {
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItem(item);
                        }
                    });
                }
                builder.create(9).show();
            }
        }
    };
    /**
     * Controls both checkbox visibility in bind and whether the detail dialog offers removal.
     */
    private boolean selectable = false;

    public SmsSelectionAdapter(Context context, List<SmsRecord> objects, SelectionCallback callback) {
        super(context, 0, objects);
        // The context must be an Activity; any other Context fails this cast.
        this.activity = (Activity) context;
        this.selectionListener = callback;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmsItemHolder holder;
        // A new row builds its holder and listeners once; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            holder = new SmsItemHolder();
            convertView = inflater.inflate(R.layout.list_item_cleanupsms_selection, parent, false);
            holder.rootView = convertView;
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.snippetView = (TextView) convertView.findViewById(R.id.tv_snippet);
            holder.checkboxArea = convertView.findViewById(R.id.checkbox_area);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            holder.rootView.setOnClickListener(clickListener);
            holder.checkboxArea.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (SmsItemHolder) convertView.getTag();
        }
        SmsRecord item = getItem(position);
        holder.bind(item);
        return convertView;
    }

    /**
     * Removes the record and redraws, reports the removed id, then drops it from the selection and
     * reports the new count. For example, 3 selected including this one gives onIndexSelected(2).
     */
    private void removeItem(SmsRecord removedItem) {
        String itemId = removedItem.getSmsId();
        remove(removedItem);
        notifyDataSetChanged();
        selectionListener.onTextSelected(itemId);
        selectedKeys.remove(itemId);
        selectionListener.onIndexSelected(selectedKeys.size());
    }

    /**
     * Always clears first, so false leaves nothing selected and true selects exactly the current
     * records.
     */
    public void setSelectAll(boolean selected) {
        selectedKeys.clear();
        if (selected) {
            for (int i = 0; i < getCount(); i++) {
                SmsRecord record = getItem(i);
                selectedKeys.add(record.getSmsId());
            }
        }
        refreshSummary();
    }

    /**
     * The selection is kept when the mode changes; the unchanged count is re-reported and rows
     * redraw to show or hide their checkboxes.
     */
    public void setCheckable(boolean checkable) {
        selectable = checkable;
        selectionListener.onIndexSelected(selectedKeys.size());
        notifyDataSetChanged();
    }

    /**
     * Returns matches in adapter order; selected ids with no remaining record are left out.
     */
    public List<SmsRecord> getSelectedItems() {
        List<SmsRecord> selectedItems = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            SmsRecord item = getItem(i);
            if (selectedKeys.contains(item.getSmsId())) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    private void refreshSummary() {
        notifyDataSetChanged();
        selectionListener.onIndexSelected(selectedKeys.size());
    }

    class SmsItemHolder {
        View rootView;
        SmsRecord item;
        TextView nameView;
        TextView snippetView;
        View checkboxArea;
        CheckBox checkBox;

        void bind(SmsRecord item) {
            this.item = item;
            // Checked state always comes from selectedKeys, so a recycled row never keeps the
            // previous record's tick.
            checkBox.setChecked(selectedKeys.contains(this.item.getSmsId()));
            String sendName = item.getSendName();
            if (TextUtils.isEmpty(sendName)){
                sendName = item.getSender();
            }
            nameView.setText(sendName);
            snippetView.setText(item.getInformation());
            // Re-tagged on every bind so a click on a recycled row resolves to this holder and its
            // current record.
            checkboxArea.setTag(this);
            checkboxArea.setVisibility(selectable ? View.VISIBLE : View.GONE);

        }
    }

}
