/*
 * Shows Order rows, each with its code (or a no-name string when the code is empty) and its note,
 * grouped into sections described by SectionItem entries. setData supplies both lists. A row whose
 * index equals a section's position draws an inline header with that section's title. The pinned
 * header at the top is filled by configureHeader from the nearest section at or before the given
 * position. A header button, shown only on the row at position 0, calls the DoneCallback set by
 * setHeaderListener.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Order;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.controller.DoneCallback;
import com.tencent.belnonor.ui.object.SectionItem;

import java.util.ArrayList;

/**
 * 通信录变动列表适配器
 *
 */
public class ContactChangedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
	private final Context context;
	/**
	 * Null until setData is called, in which case the list reports zero rows.
	 */
	private ArrayList<Order> contacts;
	/**
	 * Must be ordered by ascending position for getHeaderTitle to pick the right section.
	 */
	private ArrayList<SectionItem> headers;
	/**
	 * Optional; the header button at position 0 is only made visible when this is set.
	 */
	private DoneCallback headerListener = null;
	
	public ContactChangedAdapter(Context ctx) {
		this.context = ctx;
	}
	
	
	 @Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts != null && position < contacts.size() ? contacts.get(position) : null;
	}

	 @Override
	 public long getItemId(int position) {
		 return position;
	 }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_changed_item_with_header, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.contact_changed_cont_name);
            holder.numberText = (TextView) convertView.findViewById(R.id.contact_changed_cont_num);
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.contact_changed_header);
            holder.headerText = (TextView) convertView.findViewById(R.id.contact_changed_header_text);
            holder.headerButton = (LinearLayout) convertView.findViewById(R.id.contact_changed_header_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null past the end, so a row without data keeps whatever its recycled
        // view showed.
        Order order = (Order) getItem(position);
        if (order != null) {
        	String code = order.code;
            if(TextUtils.isEmpty(code)) {
            	holder.nameText.setText(R.string.no_name);
            } else {
            	 holder.nameText.setText(code);
            }
            holder.numberText.setText(order.note);
        }
        
        // Scans every section for each bound row.
        if (!isHeaderPosition(position)) {
        	holder.headerLayout.setVisibility(View.GONE);
        } else {
        	holder.headerLayout.setVisibility(View.VISIBLE);
        	holder.headerText.setText(getHeaderTitle(position));
        	
        	// At position 0 the button is shown only when a listener exists; later section headers
        	// always hide it.
        	if (position == 0) {
        		if (headerListener != null) {
        			holder.headerButton.setVisibility(View.VISIBLE);
        			holder.headerButton.setOnClickListener(headerClickListener);
        		}
        	} else {
        		holder.headerButton.setVisibility(View.GONE);
        	}
        }
        
        return convertView;
    }
    
    private static class ViewHolder {
    	private TextView nameText;
        private TextView numberText;
        private RelativeLayout headerLayout;
        private TextView headerText;
        private LinearLayout headerButton;
    }
    
    
    /**
     * True only when some section starts exactly at this index; null or empty headers mean no
     * inline headers at all.
     */
    private boolean isHeaderPosition(int position) {
    	if (headers == null || headers.size() == 0) {
    		return false;
    	}
    	
    	for (SectionItem header : headers) {
    		if (position == header.getPosition()) {
    			return true;
    		}
    	}
    	
    	return false;
    }

	@Override
	public int getHeaderState(int position) {
		// Always 0, whatever the position.
		return 0;
	}


	@Override
	public void configureHeader(View header, int position, int alpha) {
		// The pinned header view passed in must contain recycle_header_text.
		TextView headerTitleText = (TextView) header.findViewById(R.id.recycle_header_text);
		headerTitleText.setText(getHeaderTitle(position));
	}



	/**
	 * Every row reports itself disabled, so the list's own item clicks and selection do not apply
	 * to rows; the header button has its own listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	
	// Title of the nearest header at or before the position
	private String getHeaderTitle(int position) {
		if (headers == null || headers.size() == 0) {
			return null;
		}
		
		 // Walks from the last section backwards and returns the first whose start is at or before
		 // position. With sections at 0 (A) and 5 (B), position 7 gives B and position 3 gives A;
		 // a position before the first section gives null.
		 for(int i = headers.size() - 1; i >= 0; i--) {
			 if(position >= headers.get(i).getPosition() ) {
				 return headers.get(i).getTitle();
			 }
		 }
		
		return null;
	}
	
	/**
	 * Stores both lists by reference and does not call notifyDataSetChanged, so a visible list
	 * redraws only when that is done separately.
	 */
	public void setData(ArrayList<Order> contacts, ArrayList<SectionItem> headers) {
		this.contacts = contacts;
		this.headers = headers;
	}
	
	public void setHeaderListener(DoneCallback headerListener) {
		this.headerListener = headerListener;
	}
	
	/**
	 * Dispatches on view id, so only the contact_changed_header_btn view triggers onDone.
	 */
	private final View.OnClickListener headerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_changed_header_btn:
				headerListener.onDone();
				break;
			default:
				break;
			}
		}
	};
}
