/*
 * Backs a list of SearchableContact rows, each showing a name, a shortened remark, a photo and a
 * selection checkbox. Selection lives in each contact's own selected flag, so getView, the two
 * toggle helpers, selectAll and isAllSelected all read and write the same state. A row click goes
 * to the listener's onObjectClick. A tap on the checkbox or on its surrounding frame flips the
 * flag and reports through onObjectLongClick. setItems only swaps the list reference, so the view
 * refreshes only after notifyDataSetChanged.
 */
package com.tencent.belnonor.ui.jalterio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.OneImageView;
import com.tencent.belnonor.ui.components.listener.ObjectClickListener;
import app.ui.util.BitmapLoader;
import com.tencent.qqpim.jalterio.model.SearchableContact;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import java.util.List;

public class CardItemAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views on the row view's tag. position is rewritten on every bind, so
	 * a recycled row's click handler reports its current row.
	 */
	private class CardItemViewHolder {

		int position;
		TextView nameView;
		TextView phoneView;
		OneImageView photoView;
		CheckBox checkBox;
		FrameLayout checkLayout;
	}

	public CardItemAdapter(Context context, ObjectClickListener listener, List<SearchableContact> src) {
		this.context = context;
		this.listener = listener;
		this.items = src;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows nothing instead of failing.
		int c = 0;
		if (items == null) {
			c = 0;
		} else {
			c = items.size();
		}
		return c;
	}

	public void setItems(List<SearchableContact> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for a null list or an out-of-range index, and the toggle helpers rely on
		// that to do nothing.
		if (items != null && arg0 >= 0 && arg0 < items.size()) {
			return items.get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so it follows a contact only while the list order stays
		// unchanged.
		return arg0;
	}

	/**
	 * Holds the caller's list reference directly, so flag changes made here are visible to the
	 * caller and the reverse.
	 */
	private List<SearchableContact> items;
	private final Context context;
	private final ObjectClickListener listener;
	private final LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardItemViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_lanvevan_item, null);
			holder = new CardItemViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.lanvevan_item_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.lanvevan_item_phone);
			holder.photoView = (OneImageView) convertView.findViewById(R.id.lanvevan_item_imageview);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.recycle_item_check_box);
			holder.checkLayout = (FrameLayout) convertView.findViewById(R.id.select_item_flayout);
			convertView.setTag(holder);
		} else {
			holder = (CardItemViewHolder) convertView.getTag();
		}

		// This must happen on every bind, because a reused row view keeps the holder from its
		// previous position.
		holder.position = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardItemViewHolder holder = (CardItemViewHolder) v.getTag();
				if (listener != null) {
					listener.onObjectClick(holder.position, v, getItem(holder.position));
				}
			}
		});

		SearchableContact item = null;
		if (position >= 0 && position < items.size()) {
			item = items.get(position);
		}
		if (item != null) {
			holder.nameView.setText(item.nameLower);
			if (!TextUtils.isEmpty(item.remark)) {
				holder.phoneView.setVisibility(View.VISIBLE);
				// Remarks longer than 14 characters show their first 12 plus "...". A 20-character
				// remark shows as 15 characters, and a 14-character remark shows whole.
				if (item.remark.length() > 14) {
					holder.phoneView.setText(item.remark.substring(0, 12) + "...");
				} else {
					holder.phoneView.setText(item.remark);
				}
			} else {
				holder.phoneView.setVisibility(View.GONE);
			}
		}

		holder.photoView.setPosition(position);
		if (item != null && item.photoUrl != null) {
			// Loads the photo into a 40dp by 40dp target, and only when the contact has a photo
			// URL.
			BitmapLoader.getInstance(context).display(holder.photoView, position, 0, item.photoUrl,
					DisplayUtil.dpToPx(40.0F),
					DisplayUtil.dpToPx(40.0F), 5);
		}

		// The position is stored on the checkbox tag so the shared click code can find its
		// contact.
		holder.checkBox.setTag(Integer.valueOf(position));
		holder.checkBox.setChecked(items.get(position).selected);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				toggleCheckBox((CheckBox) v, tag.intValue());
			}
		});

		holder.checkLayout.setTag(Integer.valueOf(position));
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				toggleLayout((FrameLayout) v, tag.intValue());
			}
		});

		return convertView;
	}

	public List<SearchableContact> getItems() {
		return items;
	}

	/**
	 * Flips the contact's flag, mirrors the new value on the checkbox and reports the change with
	 * the checkbox as the view.
	 */
	private void toggleCheckBox(CheckBox chkbox, int position) {
		SearchableContact c = (SearchableContact) getItem(position);
		if (c != null) {
			final boolean isChecked = !c.selected;
			c.selected = (isChecked);
			chkbox.setChecked(isChecked);
			if (listener != null) {
				listener.onObjectLongClick(position, chkbox, getItem(position));
			}
		}
	}

	/**
	 * Works like toggleCheckBox, but expects the frame's first child to be the CheckBox and
	 * reports a null view.
	 */
	private void toggleLayout(FrameLayout l, int position) {
		SearchableContact c = (SearchableContact) getItem(position);
		if (c != null) {
			final boolean isChecked = !c.selected;
			c.selected = (isChecked);
			((CheckBox) l.getChildAt(0)).setChecked(isChecked);
			if (listener != null) {
				listener.onObjectLongClick(position, null, getItem(position));
			}
		}
	}

	/**
	 * Sets every flag to b and redraws. A null list is left alone with no redraw.
	 */
	public void selectAll(boolean b) {
		if (items != null) {
			for (SearchableContact c : items) {
				c.selected = b;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * An empty list counts as all selected, while a null list does not.
	 */
	public boolean isAllSelected() {
		if (items != null) {
			for (SearchableContact c : items) {
				if (!c.selected) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
