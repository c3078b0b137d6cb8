/*
 * Backs a checkable contact list in which each ContactItem wraps a BackupItem with a display name,
 * its first phone number and a checked flag, and the adapter binds those items into recycled row
 * views. Tapping a row flips that item's flag, updates its check box and posts a message to the
 * handler so the owner can track the checked count. setItems swaps the list and refreshes the
 * view, while clearItems empties the same list in place.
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

import app.transfer.BackupItem;
import contact.vcard.ContactHelper;

import java.util.List;

public class CheckedCountListener extends BaseAdapter {
	
	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip findViewById; position
	 * records which item the row shows, for the click listener.
	 */
	static class ViewHolder {
        private TextView nameView;
        
        private TextView numberView;
        
        private CheckBox checkBox;
        
        private int position;
    }

	public class ContactItem {
		
		/**
		 * Needs the enclosing adapter's context for the fallback name, so rows show the no_name
		 * string or an empty number instead of null.
		 */
		public ContactItem(BackupItem backupItem){
			this.sourceId = backupItem.getSourceId();
			name = ContactHelper.getDisplayName(backupItem);
			number = ContactHelper.getFirstPhone(backupItem);
			if(name == null || name.length() == 0)
				name = context.getString(R.string.no_name);
			if(TextUtils.isEmpty(number))
				number = "";
			checked = false;
		}
		
		public String sourceId;
		public String name;
		public String number;
		public boolean checked;
	}
	
	private final Context context;
	private final Handler handler;
	private List<ContactItem> items;

	public CheckedCountListener(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public void setItems(List<ContactItem> items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	public List<ContactItem> getItems(){
		return this.items;
	}
	
	@Override
	public int getCount() {
		if(items != null)
			return items.size();
			
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions at or past the end, which getView and toggleItem both treat
		// as having no data to bind or toggle.
		if(items != null && position < items.size())
			return items.get(position);
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
            
            if( null == convertView ) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.select_contacts_list_item, null );
                
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById( R.id.select_item_name );
                holder.numberView = (TextView) convertView
                        .findViewById( R.id.select_cont_num );
                holder.checkBox = (CheckBox) convertView
                        .findViewById( R.id.item_check_box );
                
                convertView.setTag( holder );
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Reads the holder from the clicked row's tag at click time, so a recycled row toggles
            // the position it was last bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder localHolder = (ViewHolder) v.getTag();
                    toggleItem(localHolder.checkBox, localHolder.position);
                }
            });
            
            holder.checkBox.setTag(position);
            
            ContactItem data = (ContactItem) getItem(position);
            if ( null == data ) {
                return convertView;
            }
            // The click listener relies on this value, so it is updated on every bind of a
            // recycled row.
            holder.position = position;
            holder.nameView.setText(data.name);
            holder.numberView.setText(data.number);
            holder.checkBox.setChecked(data.checked);
            
            return convertView;
	}
	
	private void toggleItem(CheckBox checkBox, int index) {
        ContactItem item = (ContactItem) getItem(index);
        if(item == null)
        	return;
        
        // The item, not the recycled view, holds the checked state, so the flag is flipped first
        // and the check box and message follow it.
        item.checked = !item.checked;
        checkBox.setChecked(item.checked);
        
        if(handler != null){
        	// 16 when the item became checked, 17 when it became unchecked
        	handler.sendEmptyMessage(item.checked ? 16 : 17);
        }
    }
	
	public void clearItems() {
		// Clears the list object in place, so a list obtained from getItems empties too, and the
		// view is not notified here.
		if(items != null)
			items.clear();
	}
}
