/*
 * Backs a list of contact rows, each with a checkbox; the name line always shows the have_no_name
 * string and the info line depends on item.type. A tap on the checkbox or its surrounding layout
 * toggles item.selected, adjusts checkedCount and reports the selected and total counts to the
 * SelectedChangeListener. A tap elsewhere on the row opens that contact in the system editor and
 * turns edit mode on. Both listeners find their row through view tags that getView writes on every
 * bind, so they rely on the row having been bound.
 */
package com.tencent.belnonor.apps.bradefen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class BradeFenAdapter extends BaseAdapter 
{
	private static final String TAG = "b";

	private final Context context;
	private List<BradeFenItem> items;
	private final SelectedChangeListener selectionListener;
	/**
	 * Running count of selected rows, kept in step with item.selected by the checkbox listener.
	 * setItems recounts it and selectAll overwrites it.
	 */
	private int checkedCount=0;
	/**
	 * Treats the item key as a RawContacts _id, reads its CONTACT_ID and opens that contact for
	 * editing; if no row matches, nothing opens.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
         
        @Override
		public void onClick(View v) 
		{  
	        ViewHolder holder = (ViewHolder)v.getTag();
	        // The row's own tag holds the ViewHolder, so the position comes from the checkbox tag
	        // that getView set.
	        int position = (int) holder.checkBox.getTag();
	        BradeFenItem item = (BradeFenItem) getItem(position);
	        if ( item == null) {
	            return ;
	        }
	        String id = item.getKey();
	        ContentResolver resolver = context.getContentResolver();
	        
	        // Look up the contact of this raw contact and open it in the system editor
	        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{Data.CONTACT_ID}, "_id=?", new String[] {id}, null);
	        if (cursor != null) {
	            String contactId = null;
	            try {
	                if (cursor.moveToFirst()) {
	                    contactId = cursor.getString(0);
	                }
	            } finally {
	                cursor.close();
	            }
	            
	            if (contactId != null) {
	            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId)));
	        
	            try {
	                // A failure to start the editor is printed and otherwise ignored.
	                context.startActivity(intent);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            }
	            
	        }
	        // Runs after every click that finds an item, whether or not the editor opened.
	        BradeFenAdapter.this.setEditMode(true);
		}  
    };
    
	private boolean editMode=false;

	/**
	 * Shared by the checkbox and its surrounding layout; both carry the row position as their tag.
	 */
	private final View.OnClickListener checkClickListener = new View.OnClickListener() {
		
        @Override
		public void onClick(View v) 
		{
			if(v==null)
            {
                return;
            }
			
			if (items == null) {
			    return;
			}
			int pos = (int)(v.getTag());
			BradeFenItem item;
			try
			{
				// A tag left from an earlier, longer list can be out of range; that click is
				// logged and dropped.
				item = items.get(pos);
			}
			catch(IndexOutOfBoundsException e)
			{
				FileLog.logError(TAG, "mCheckListener onClick()," + e.toString());
				return;
			}

			// Toggles from the item's flag, not the CheckBox's drawn state, so a tap on the layout
			// works the same way: with 2 selected, tapping an unselected row gives 3.
			boolean isChecked = item.selected;
			if (isChecked) {
				checkedCount--;
			} else {
				checkedCount++;
			}
			item.selected = !isChecked;
            
            // Keeps the reported count at zero or above.
            if (checkedCount < 0)
			{
				checkedCount = 0;
			}
			FileLog.logInfo(TAG, "mCountOfChecked=" + checkedCount);
			// Rebinds the rows so each checkbox shows its item's new flag.
			notifyDataSetChanged();
			// The total is every row in the list, selected or not.
			selectionListener.onSelectedChange(checkedCount, getCount());
		}
	};

	public BradeFenAdapter(Context context, List<BradeFenItem> items,
			SelectedChangeListener selectionListener)

	{
		this.context = context;
		this.items = items;
		this.selectionListener = selectionListener;

		setEditMode(false);

	}

	public int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	public Object getItem(int position) {
		if (items == null) {
			return null;
		} else {
			// Only a null list is handled; an out-of-range position throws from List.get.
			return items.get(position);
		}
	}

	/**
	 * Ids are positions, so they shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and wires its listeners only when there is no view to recycle; recycled
		// views reuse them through the ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_abnormal_batch, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setOnClickListener(itemClickListener);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_abnormal_info);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.checkBox.setOnClickListener(checkClickListener);

			holder.checkboxLayout = (RelativeLayout) convertView.findViewById(R.id.checkbox_rl);
			holder.checkboxLayout.setOnClickListener(checkClickListener);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BradeFenItem item = (BradeFenItem) getItem(position);

		// A null item leaves a recycled row showing its previous content.
		if(item==null)
		{
			return convertView;
		}

		holder.checkBox.setChecked(item.selected);  

		holder.nameView.setText(context.getString(R.string.have_no_name));
        // Type 0 shows the no-information text; any other value is formatted into
        // have_many_phone_numbers, so type 3 passes 3.
        if (item.type == 0) {
        	holder.infoView.setText(context.getString(R.string.information_null));
        	
        } else {
            holder.infoView.setText(context.getString(R.string.have_many_phone_numbers, item.type));
         
        }
        
	
		// Set on every bind because recycled views move between positions.
		holder.checkBox.setTag(position);
		holder.checkboxLayout.setTag(position);
	
		return convertView;
	}

	public void setItems(List<BradeFenItem> it)
	{
		this.items = it;
		// Notifies before the recount, and the selection listener is not called.
		notifyDataSetChanged();
		// The count is recomputed from the selected flags already set inside the new items.
		checkedCount = 0;
		if (it != null)
		{
			for (BradeFenItem item : it)
			{
				if (item != null && item.selected)
				{
					checkedCount++;
				}
			}
		}
	}

	/**
	 * Sets only the count, to items.size() when selecting and 0 otherwise; item flags, views and
	 * the listener are not touched.
	 */
	public void selectAll(boolean selected)
	{
		if(items==null)
		{
			checkedCount = 0;
			return;
		}
		if(selected)
		{
			checkedCount = items.size();
		}
		else
		{
			checkedCount = 0;
		}
	}

	public boolean isEditMode() 
	{
		return editMode;
	}

	public void setEditMode(boolean editMode) 
	{
		this.editMode = editMode;
	}
	
	public List<BradeFenItem> getItems()
	{
		return items;
	}

	private class ViewHolder {
		public RelativeLayout checkboxLayout = null;
		public CheckBox checkBox = null;
		public TextView nameView = null;
		public TextView infoView = null;
	}
}
