/*
 * Backs a pinned-header list of contacts with check boxes. Each row shows the name and number of a
 * ContactBackupItem's source, and tapping the row or its box flips the item's checked flag. The
 * adapter reads from the list given to setItems and keeps a ViewHolder in each recycled row's tag.
 * Each check box carries its current position in its tag, and every toggle is reported to the
 * Handler passed to the constructor. The pinned-header methods give the same state and header text
 * for every position.
 */
package com.tencent.qqpim.apps.timemachine.recycle;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.PinnedHeaderListView;
import com.tencent.qqpim.ui.object.ContactBackupItem;

import java.util.List;

import app.model.Order;

public class RecycleListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
	
	private final String logTag = "RecycleListAdapter";
	/**
	 * Null until setItems is called; getCount and getItem treat null as an empty list.
	 */
	private List<ContactBackupItem> items = null;
	private Context context = null;
	private Handler handler = null;
	

	static class ViewHolder {
		private TextView name;
		private TextView number;
		private CheckBox checkBox;
	}
	
	public RecycleListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Stores the reference as given; getCount, getItem and getView read it on every call.
	 */
	public void setItems(List<ContactBackupItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of an exception, so getView and
		// toggleItemChecked skip rows that have no data.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int records, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		
		// A recycled row already holds its ViewHolder in its tag, so only new rows are inflated
		// and have their child views looked up.
		if (view == null) {
			LayoutInflater infalter = LayoutInflater.from(context);
			view = infalter.inflate(R.layout.recycle_contact_item, null);			
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.recycle_cont_name);
			viewHolder.number = (TextView) view.findViewById(R.id.recycle_cont_num);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.recycle_item_check_box);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		/*set the checkbox tag as its position */
		viewHolder.checkBox.setTag(Integer.valueOf(records));
		
		ContactBackupItem item = (ContactBackupItem) getItem(records);
		if (item != null) {
			Order source = item.getSource();
			if (source != null) {
				viewHolder.name.setText(source.name);
				viewHolder.number.setText(source.number);
				
				/* sync check status shown */
				viewHolder.checkBox.setChecked(item.isChecked());
				
			}
		}
		
		// Listeners are set again on every call because the row may have been recycled from
		// another position. Both listeners read the position from the check box tag rather than
		// capturing it, so a reused row always toggles the item it currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's tag is its ViewHolder, so a row click reaches the same check box and
				// position tag as a direct click on the box.
				ViewHolder holder = (ViewHolder) v.getTag();
				toggleItemChecked(holder.checkBox, (Integer) holder.checkBox.getTag());
			}
		});
		
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				Integer position = (Integer) clicked.getTag();
				toggleItemChecked((CheckBox) clicked, position.intValue());
			}
		});
		
		return view;
	}
	
	private void toggleItemChecked(CheckBox checkBox, int position) {
		ContactBackupItem item = (ContactBackupItem) getItem(position);
		if (item != null) {
			
			// The model flips first and is then copied onto the box, overwriting the state the
			// box's own click gave it, so the box always ends up matching the item. Example: an
			// unchecked item becomes checked, the box is set checked and the handler gets 16; the
			// next toggle sends 17.
			item.setChecked(! item.isChecked());
			checkBox.setChecked(item.isChecked());
			/* notify the handler of the new check state */
			if (handler != null) {
				handler.sendEmptyMessage(item.isChecked() ? 16 : 17);
			}
		}
	}
	
	private String getHeaderText(int section) {
		return "";
	}
	
	@Override
	public int getHeaderState(int position) {
		return 0;
	}
	
	@Override
	public void configureHeader(View header, int position, int alpha) {
		// The header view must contain recycle_header_text, or findViewById returns null and
		// setText throws.
		TextView headerText = (TextView) header.findViewById(R.id.recycle_header_text);
		headerText.setText(getHeaderText(position));
	}
}
