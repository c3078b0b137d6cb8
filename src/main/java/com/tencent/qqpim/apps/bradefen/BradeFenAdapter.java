/*
 * Binds a list of BradeFen items to checkbox rows and tracks how many are ticked. Tapping a row's
 * checkbox or the layout around it flips that item's flag, moves a running counter and reports the
 * counter and the total to the SelectionListener. Tapping the row itself maps the raw contact id
 * to its aggregate contact id through the contacts provider, opens the system editor for it and
 * raises the editing flag, which the host reads on resume to reload. setItems and setAllChecked
 * keep the counter in step when the host replaces the list or ticks everything.
 */
package com.tencent.qqpim.apps.bradefen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/** 异常联系人批处理适配器 */
public class BradeFenAdapter extends BaseAdapter {
    private static final String TAG = BradeFenAdapter.class.getSimpleName();
    private final Context mContext;
    private List<BradeFen> mItems;
    /**
     * Ticked-item count as tracked by toggles and setItems; setAllChecked overwrites it without
     * touching any item flag, so callers that use it must set the flags themselves.
     */
    private int mCountOfChecked = 0;
    private final SelectionListener mSelectionListener;


    public BradeFenAdapter(Context context, List<BradeFen> items, SelectionListener listener) {
        this.mContext = context;
        this.mItems = items;
        this.mSelectionListener = listener;
        setEditing(false);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 每个list item的实际的view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_abnormal_batch, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // The row listener finds its position through the holder's checkbox tag, so the holder
            // must be stored as the row's tag further down.
            convertView.setOnClickListener(mItemClickListener);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.tv_abnormal_info);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The checkbox and its surrounding layout share one listener, and each carries the row
            // position as its tag, set on every bind below.
            viewHolder.checkBox.setOnClickListener(mCheckListener);
            viewHolder.checkboxLayout = (RelativeLayout) convertView.findViewById(R.id.checkbox_rl);
            viewHolder.checkboxLayout.setOnClickListener(mCheckListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are rebound on every call because convertView may be recycled from another
        // position.
        final BradeFen item = (BradeFen) getItem(position);
        if (item != null) {
            viewHolder.checkBox.setChecked(item.checked);
            // Every row shows the same no-name label, whatever the item holds.
            viewHolder.nameView.setText(mContext.getString(R.string.have_no_name));
            // A count of 0 shows the empty-information text; a count such as 3 is formatted into
            // the many-numbers string instead.
            if (item.phoneCount == 0) {
                viewHolder.infoView.setText(mContext.getString(R.string.information_null));
            } else {
                viewHolder.infoView.setText(mContext.getString(R.string.have_many_phone_numbers, item.phoneCount));
            }

            // Position tags are refreshed on each bind; a recycled view would otherwise report its
            // previous row to the click listeners.
            viewHolder.checkBox.setTag(Integer.valueOf(position));
            viewHolder.checkboxLayout.setTag(Integer.valueOf(position));
        }
        return convertView;
    }

    /**
     * The checked counter is recomputed from the checked flags the new items already carry.
     */
    public void setItems(List<BradeFen> item) {
        mItems = item;
        notifyDataSetChanged();
        mCountOfChecked = 0;
        // Null entries are skipped; a null list leaves the counter at 0.
        if (item != null) {
            for (BradeFen b : item) {
                if (b != null && b.checked) {
                    mCountOfChecked++;
                }
            }
        }
    }

    /**
     * Only the counter changes: the full list size when ticking all, otherwise 0, and 0 for a null
     * list. Item flags are left as they are.
     */
    public void setAllChecked(boolean isAllChecked) {
        if (mItems == null) {
            mCountOfChecked = 0;
        } else {
            if (isAllChecked) {
                mCountOfChecked = mItems.size();
            } else {
                mCountOfChecked = 0;
            }
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups; kept as the row
     * view's tag.
     */
    private class ViewHolder {
        public RelativeLayout checkboxLayout = null;
        public CheckBox checkBox = null;
        public TextView nameView = null;
        public TextView infoView = null;
    }

    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            int position = ((Integer) holder.checkBox.getTag()).intValue();
            final BradeFen info = (BradeFen) getItem(position);
            if (info != null) {
            	String mRawId = info.getContactId();
            	
            	// Looks up the aggregate CONTACT_ID for this raw contact id. With a null cursor or
            	// no matching row the click does nothing and the editing flag stays unchanged.
            	Cursor mCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{
                        ContactsContract.RawContacts.CONTACT_ID
                      }, ContactsContract.RawContacts._ID + "=?",new String[] {
                      		mRawId
                      }, null);
            	if (mCursor == null) {
            		return;
            	}
            	if (!mCursor.moveToFirst()) {
            		mCursor.close();
            		return;
            	}
              	// Column 0 is CONTACT_ID, the only column projected.
              	String mContactId = mCursor.getString(0);
              	mCursor.close();
              	
              	Uri uri = ContactsContract.Contacts.CONTENT_URI;
            	// A contact id of 42, for example, yields the Contacts content URI with /42
            	// appended, which ACTION_EDIT opens.
            	uri = Uri.withAppendedPath(uri, String.valueOf(mContactId));
            	Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            	// A failed launch is printed and ignored; the editing flag is still raised
            	// afterwards.
            	try { 
            		mContext.startActivity(intent); 
            	} catch (Exception e) {
            		e.printStackTrace(); 
            	}
            	// The host's onResume reloads the list when it sees this flag.
            	setEditing(true);
            }

        }
    };
    private boolean isEditing = false;

    private final View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || mItems == null)
                return;
            // The position comes from the clicked view's tag; if the list has shrunk since the row
            // was bound, the lookup fails, is logged and the click is dropped.
            final int position = ((Integer) v.getTag()).intValue();
            BradeFen item = null;
            try {
                item = mItems.get(position);
            } catch (IndexOutOfBoundsException e) {
                Logger.e(TAG, "mCheckListener onClick()," + e.toString());
                return;
            }
            // The counter moves one step in the direction of the toggle: unticked to ticked adds
            // one, ticked to unticked subtracts one.
            final boolean oldIsChecked = item.checked;
            if (oldIsChecked) {
                mCountOfChecked--;
            } else {
                mCountOfChecked++;
            }
            item.checked = !oldIsChecked;
            // Keeps the counter from going negative if it fell out of step.
            if (mCountOfChecked < 0) {
                mCountOfChecked = 0;
            }
            Logger.i(TAG, "mCountOfChecked=" + mCountOfChecked);
            // Redraw first so the checkbox reflects the new flag, then report the counter against
            // getCount.
            notifyDataSetChanged();
            mSelectionListener.onSelectionChanged(mCountOfChecked, getCount());
        }
    };

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}
	
	/**
	 * Hands back the list instance the adapter holds, so changing it changes the adapter's data.
	 */
	public List<BradeFen> getItems() {
		return this.mItems;
	}
}
