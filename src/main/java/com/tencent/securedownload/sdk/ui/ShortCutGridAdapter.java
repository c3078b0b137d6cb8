/*
 * Grid adapter that shows each ShortCutInfo as an icon above its name, with cells built in code
 * and reused through a ViewHolder. A tap is traced back to its item by matching the name saved in
 * the cell's holder against the current item list. The first match is passed to the click
 * listener. createItemView leaves the new cell's icon and name views in two fields, and getView
 * copies them into the holder at once.
 */
package com.tencent.securedownload.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.securedownload.sdk.model.ShortCutInfo;

import java.util.List;

public class ShortCutGridAdapter extends BaseAdapter {

	private final Context context;
	private List<ShortCutInfo> items;
	private OnShortCutClickListener listener;
	/**
	 * Scratch slots written by createItemView and read by getView straight after; they point to
	 * the last cell built.
	 */
	private ImageView iconView;
	private TextView nameView;
	View.OnClickListener itemClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			if (listener != null) {
				// The tag is the ViewHolder set in getView; only cells whose item was bound carry
				// this handler.
				final ViewHolder viewHolder = (ViewHolder) v.getTag();
				// Items are scanned in order, so with duplicate names the first one wins; with no
				// match nothing is called.
				for (final ShortCutInfo entry : items) {
					if (entry != null && entry.shortcutName.equals(viewHolder.shortCutName)) {
						listener.onShortCutClick(entry);
						break;
					}
				}
			}

		}
	};

	public ShortCutGridAdapter(final Context context) {
		this.context = context;
	}

	public void setItemClickListener(final OnShortCutClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the reference is kept, so later changes to the caller's list show up in getCount and in
	 * the click lookup.
	 */
	public void setItems(List<ShortCutInfo> items) {
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// With no list, getItem returns null for any position, consistent with a count of 0.
		return items == null ? null : items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = createItemView();
			holder = new ViewHolder();
			// These fields were just set by createItemView, so the holder gets this cell's own
			// views.
			holder.iconView = iconView;
			holder.nameView = nameView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShortCutInfo entry = items.get(position);
		// An entry missing a name or an icon path is not bound, and its view keeps what it showed
		// before, with its click handler removed.
		if (entry != null &&
				holder != null &&
				holder.nameView != null &&
				entry.shortcutName != null &&
				entry.iconUri != null) {
			holder.shortCutName = entry.shortcutName;
			holder.nameView.setText(entry.shortcutName);
			// decodeFile returns null when the file cannot be decoded, and the icon view then
			// keeps whatever bitmap the recycled cell showed before.
			Bitmap bmp = BitmapFactory.decodeFile(entry.iconUri);
			if (bmp != null) {
				int icon_size = (int) context.getResources()
						.getDimension(android.R.dimen.app_icon_size);
				// Each icon is scaled to a square of the platform app_icon_size dimension in
				// pixels, without filtering and whatever its original shape.
				Bitmap b = Bitmap.createScaledBitmap(bmp, icon_size, icon_size, false);
				holder.iconView.setImageBitmap(b);
			}
			convertView.setOnClickListener(itemClickHandler);
		} else {
			convertView.setOnClickListener(null);
			if (holder != null) {
				holder.shortCutName = null;
			}
		}
		return convertView;
	}

	private View createItemView() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		// 8dp padding above and below each cell.
		root.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));
		// add icon
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconView = new ImageView(context, null);
		root.addView(iconView, layoutParams);
		// add name
		nameView = new TextView(context, null);
		nameView.setTextColor(Color.WHITE);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12));
		root.addView(nameView, layoutParams);
		return root;
	}

	private static class ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		/**
		 * Key the click handler uses to find the item; null while the cell is unbound.
		 */
		private String shortCutName;
	}

}
