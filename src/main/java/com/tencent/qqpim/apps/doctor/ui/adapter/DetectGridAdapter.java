/*
 * Binds a list of DoctorItem check results to grid cells and lets callers refresh one cell's
 * progress without rebinding the whole grid. getView inflates a cell or reuses one and tags its
 * text view with the position. It then sets the icon and indicator visibility from the item's
 * CheckStatus. Every holder ever created is kept in holders, and updateItemProgress searches them
 * by that position tag to update the matching cell directly. Updates are matched to items by their
 * level field, which also selects the red error icon shown on failure.
 */
package com.tencent.qqpim.apps.doctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.model.CheckStatus;
import com.tencent.qqpim.apps.doctor.ui.detail.DoctorItem;
import com.tencent.belnonor.ui.components.RoundProgressBar;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检结果gridView的适配器
 * 
 */
public class DetectGridAdapter extends BaseAdapter {
	/**
	 * LOG
	 */
    private static final String TAG = DetectGridAdapter.class.getSimpleName();

    /**
	 * gridview对应的item列表
	 */
	private List<DoctorItem> items;

	/**
	 * viewHolder列表，便于更新数据，效率高
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();

	/**
	 * 上下文
	 */
	private Context context;

	public DetectGridAdapter(Context context, List<DoctorItem> items) {
		this.context = context;
		this.items = items;

	}

	/**
	 * Only replaces the list reference. Nothing here calls notifyDataSetChanged, so the grid keeps
	 * showing the old cells until it rebinds.
	 */
	public void setItems(List<DoctorItem> items) {
		this.items = items;
	}

	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.doctor_gridview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressbar);
			holder.errorIcon = (ImageView) convertView.findViewById(R.id.error_icon);
			holder.okIcon = (ImageView) convertView.findViewById(R.id.ok_icon);

			// holders grows only when a new row is inflated. Recycled rows reuse the holder stored
			// in their tag. updateItemProgress looks holders up by the position tag set below.
			holders.add(holder);

			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Re-tagged on every bind, because a recycled cell may now show a different position.
		// updateItemProgress needs this tag to be current.
		holder.text.setTag(position);

		DoctorItem item = (DoctorItem) getItem(position);

		if (item != null) {
			// item.code is used directly as a drawable resource id; the FAIL branch replaces it
			// with a red icon chosen by level.
			holder.icon.setImageResource(item.code);
			holder.text.setText(item.title);

			// Each status sets all the indicator views explicitly, because a recycled cell may
			// still show the state of the item it held before. An item whose detail matches none
			// of the four statuses keeps whatever visibility the cell last had.
			if (item.detail == CheckStatus.REFRESHING) {
				// 体检中
				Logger.i(TAG, "DetectItemStatus.REFRESHING");

				holder.progressBar.setBackgroundResource(R.drawable.doctor_ok_def);
				holder.progressBar.setProgress(item.count);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.errorIcon.setVisibility(View.INVISIBLE);
				holder.okIcon.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
			} else if (item.detail == CheckStatus.SUCCESS) {
				// 体检成功
				Logger.i(TAG, "DetectItemStatus.SUCCESS");

				holder.errorIcon.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.INVISIBLE);
				holder.progressBar.setBackgroundResource(R.drawable.doctor_ok_def);
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.okIcon.setVisibility(View.VISIBLE);
			} else if (item.detail == CheckStatus.FAIL) {
				// 体检为负
				Logger.i(TAG, "DetectItemStatus.FAIL");

				// A failure shows an empty bar with the selector background, the error badge and a
				// red icon for the level. The ok icon is hidden.
				holder.progressBar.setProgress(0);

				holder.progressBar.setBackgroundResource(R.drawable.doctor_grid_selector);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(getErrorIconRes(item.level));
				holder.icon.setVisibility(View.VISIBLE);
				holder.okIcon.setVisibility(View.INVISIBLE);

			}else if (item.detail == CheckStatus.IGNORE) {
				// 忽略
				Logger.i(TAG, "DetectItemStatus.IGNORE");

				// An ignored item looks like an unstarted check: empty bar, default background,
				// normal icon and no badges.
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setBackgroundResource(R.drawable.doctor_ok_def);
				holder.errorIcon.setVisibility(View.INVISIBLE);
				holder.okIcon.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				
			}
		}
		return convertView;
	}

	/**
	 * 更新每个item的进度，已经DetectItemStatus每种状态的显示 首先，确定要更新的item的位置，find
	 * it，然后，更新对应的holder进行界面更新的处理
	 * 
	 * @param item
	 */
	public void updateItemProgress(DoctorItem item) {
		// Only positions 0 to 5 are scanned, and only the first item whose level equals the
		// update's level is changed, after which the loop breaks. The count is copied into the
		// adapter's own item even when no holder is found, so a later getView still shows the new
		// progress.
		for (int i = 0; i < 6; i++) {
			DoctorItem mItem = (DoctorItem) getItem(i);
			if (mItem != null && mItem.level == item.level) {
				// 更新进度
				mItem.count = item.count;
				// 找到了对应的item
				ViewHolder holder = null;

				try {
					Logger.i(TAG, "i = " + i);

					// The holder whose row was last bound to position i is found by its
					// position tag. If none is found, holder stays null.
					for (ViewHolder h : holders) {
						// There is no break here, so if several holders carry tag i, the last one
						// in the list wins.
						if (Integer.valueOf(i).equals(h.text.getTag())) {
							holder = h;
						}
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				if (holder != null) {
					holder.progressBar.setProgress(mItem.count);
					// The finished states apply only once count reaches 100; below that, only the
					// bar moves. The status is read from the stored item, not from the update. For
					// example, a level 4 update with count 100 and a stored FAIL status resets the
					// bar to 0 and shows the merge-contact red icon.
					if (mItem.count >= 100) {

						if (mItem.detail == CheckStatus.SUCCESS) {
							// 成功
							holder.errorIcon.setVisibility(View.INVISIBLE);
							holder.icon.setVisibility(View.INVISIBLE);
							holder.progressBar.setVisibility(View.INVISIBLE);
							holder.okIcon.setVisibility(View.VISIBLE);		
						} else if (mItem.detail == CheckStatus.FAIL) {
							// 失败
							holder.errorIcon.setVisibility(View.VISIBLE);
							holder.icon.setVisibility(View.VISIBLE);
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.progressBar.setProgress(0);
							holder.progressBar.setBackgroundResource(R.drawable.doctor_grid_selector);
							holder.icon.setImageResource(getErrorIconRes(mItem.level));
							holder.okIcon.setVisibility(View.INVISIBLE);
						}
					}

				}
				break;
			}
		}
	}

	/**
	 * 取错误图标
	 * 
	 * @param type
	 *            体检项类型
	 * @return 图标id
	 */
	private int getErrorIconRes(int type) {
		// Any level other than 2, 4, 6, 11 or 16 falls back to this contact-sync icon.
		int resId = R.drawable.doctor_contact_sync_red;

		switch (type) {
		case 2:
			resId = R.drawable.doctor_logined_icon_red;
			break;
		case 4:
			resId = R.drawable.doctor_merge_contact_icon_red;
			break;
		case 16:
			resId = R.drawable.doctor_exception_contact_icon_red;
			break;
		
		case 11:
			resId = R.drawable.doctor_check_permission_icon_red;
			break;
		case 6:
			resId = R.drawable.doctor_sms_clean_icon_red;
			break;
		}
		return resId;
	}

	/**
	 * Caches one cell's views so that binding and progress updates skip repeated findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView text;
		public RoundProgressBar progressBar;
		public ImageView errorIcon;
		public ImageView okIcon;
	}
}
