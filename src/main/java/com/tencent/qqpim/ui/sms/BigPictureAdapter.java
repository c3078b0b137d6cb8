/*
 * Feeds a gallery one full-size picture view per slot, flattening groups of four slots into one
 * position list in which position p is slot p % 4 of group p / 4. Views are bound through
 * ImageManager at the configured item size. The first view ever built is kept and handed back,
 * without rebinding, for its position or any position equal to it modulo the count.
 */
package com.tencent.qqpim.ui.sms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.GirlImageView;
import com.tencent.belnonor.ui.object.SlotGroup;
import com.tencent.belnonor.ui.object.SyncItem;
import com.tencent.qqpim.ui.util.ImageManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class BigPictureAdapter extends BaseAdapter {

	private final Context context;
	private List<SlotGroup> items;
	/**
	 * The first getView records its position in cachedPosition and the view it creates in
	 * cachedView, and this flag then turns off so later calls can reuse that view.
	 */
	private boolean firstLoad = true;
	private int cachedPosition = 0;
	private View cachedView;
	private int lastPosition;
	int itemHeight;
	int itemWidth;

	public BigPictureAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<SlotGroup> items) {
		this.items = items;
	}

	/**
	 * Argument order is height, then width.
	 */
	public void setItemSize(int deviceHeight, int deviceWidth) {
		this.itemHeight = deviceHeight;
		this.itemWidth = deviceWidth;
	}

	/**
	 * Every group but the last counts as four, and the last adds only its non-null slots: three
	 * groups with two filled in the last give 2*4+2=10.
	 */
	public int getCount() {
		int count = 0;
		if (items != null && !items.isEmpty()) {
			count = (items.size() - 1) * 4;
			SlotGroup group = items.get(items.size() - 1);
			for (int i = 0; i < 4; i++) {
				if (group.getSlot(i) != null) {
					count++;
				}
			}
		}
		return count;
	}

	public Object getItem(int position) {
		SyncItem item = null;
		if (items != null) {
			int index = position / 4;
			int postion = position % 4;
			SlotGroup group = items.get(index);
			if (group != null) {
				item = group.getSlot(postion);
			}
		}
		return item;
	}

	public long getItemId(int position) {
		lastPosition = position;
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.d("BigPictureAdapter", "getView() position =" + position
				+ " childCount:" + parent.getChildCount());
		if (firstLoad) {
			cachedPosition = position;
		} else if (cachedView != null) {
			// Read as cachedPosition == position || (count != 0 && position % count ==
			// cachedPosition), where the count check avoids a modulo by zero; with count 10 and
			// cachedPosition 3, position 13 also gets the cached view.
			if (cachedPosition == position || getCount() != 0
					&& position % getCount() == cachedPosition) {
				convertView = cachedView;
				return convertView;
			}
		}
		lastPosition = position;

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			holder.image = new GirlImageView(context);
			holder.image.setBackgroundColor(0xFF000000);
			holder.image.setScaleType(ImageView.ScaleType.CENTER);
			holder.image.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
			holder.image.setPosition(position);
			// The placeholder drawable is set before any image is bound.
			holder.image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pic_error));
			convertView = holder.image;
			convertView.setTag(holder);
			// 初始化第一张预加载后的图片放到缓存
			if (firstLoad) {
				cachedView = convertView;
				firstLoad = false;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = getItem(position);
		if (null != item) {
			SyncItem syncItem = (SyncItem) item;
			ImageManager.getInstance(context).displayImage(holder.image, position, 0, syncItem.subtitle,
					itemWidth, itemHeight, 3);
		}
		return convertView;
	}

	public class ViewHolder {
		GirlImageView image;
	}

}
