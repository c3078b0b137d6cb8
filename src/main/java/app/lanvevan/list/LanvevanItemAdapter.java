/*
 * Binds a list of TaskFilter entries to check-box rows, each showing the entry's keyword, a
 * shortened extra text and an image loaded at 40 dp square. Tapping a row passes its position and
 * entry to the ButtonClickListener's onClick. Tapping the check box, or the frame around it, flips
 * the entry's done flag in place and reports through onClickButton. The adapter keeps the caller's
 * list reference rather than a copy, so the toggles, setAllChecked and getItems all work on the
 * same objects the caller holds. setItems swaps the list without calling notifyDataSetChanged.
 */
package app.lanvevan.list;

import app.gold.model.TaskFilter;
import app.ui.util.BitmapLoader;

import common.display.ScreenUtil;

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

import java.util.List;

import ui.sync.ButtonClickListener;

public class LanvevanItemAdapter extends BaseAdapter {
	
	// 上下文对象
	private final Context context;
	// 用于加载View
	private final LayoutInflater inflater;
	// 按钮点击回调接口
	private final ButtonClickListener clickCallback;
	// 列表项
	private List<TaskFilter> items;

	public LanvevanItemAdapter(Context context, ButtonClickListener clickCallback, List<TaskFilter> items) {
		this.context = context;
		this.clickCallback = clickCallback;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	public void setItems(List<TaskFilter> items) {
		this.items = items;
	}
	
	@Override
	public Object getItem(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			// An out-of-range position yields null, which the toggle methods check for.
			return null;
		}
		
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets its holder back from the tag; only a fresh row inflates the layout
		// and looks up its child views.
		View itemView = convertView;
		ItemViewHolder holder = null;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.list_lanvevan_item, null);

			holder = new ItemViewHolder();
			
			holder.nameView = (TextView) itemView.findViewById(R.id.lanvevan_item_name);
			holder.phoneView = (TextView) itemView.findViewById(R.id.lanvevan_item_phone);
			holder.imageView = (OneImageView) itemView.findViewById(R.id.lanvevan_item_imageview);
			holder.checkBox = (CheckBox) itemView.findViewById(R.id.recycle_item_check_box);
			holder.checkLayout = (FrameLayout) itemView.findViewById(R.id.select_item_flayout);

			itemView.setTag(holder);
		} else {
			holder = (ItemViewHolder) itemView.getTag();
		}
		
		// The position must be rewritten on every bind, because a recycled row's holder still
		// carries the position of the entry it showed before, and the row click listener reads it.
		holder.position = position;
		
		// The click reads the position from the holder in the view's tag at click time, so a later
		// rebind of this row updates which entry it reports.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ItemViewHolder holderTag = (ItemViewHolder) v.getTag();
				if (clickCallback != null) {
					clickCallback.onClick(holderTag.position, v, getItem(holderTag.position));
				}
			}
		});
		
		TaskFilter item = null;
		if (position >= 0 && position < items.size()) {
			item = items.get(position);
		}

		// When no entry exists for the position, the texts stay as the recycled row last had them.
		if (item != null) {
			holder.nameView.setText(item.keyword);
			if (!TextUtils.isEmpty(item.extra)) {
				holder.phoneView.setVisibility(View.VISIBLE);
				// Extra text longer than 14 characters is cut to its first 12 plus "...", so 15
				// characters become 12 followed by the ellipsis, while text of exactly 14 is shown
				// whole.
				if (item.extra.length() > 14) {
					holder.phoneView.setText(item.extra.substring(0, 12) + "...");
				} else {
					holder.phoneView.setText(item.extra);
				}
			} else {
				holder.phoneView.setVisibility(View.GONE);
			}
		}
		
		holder.imageView.setPosition(position);
		// A load is requested only when the entry has a source, sized 40 dp by 40 dp converted to
		// pixels.
		if (item != null && item.source != null) {
			BitmapLoader.getInstance(context).display(holder.imageView,
					position,
					0,
					item.source,
					ScreenUtil.dpToPx(40.0F),
					ScreenUtil.dpToPx(40.0F),
					5);
		}
	  
		// The position goes into the check box's tag so its handler toggles the entry this row
		// shows now, not the one it was first bound to.
		holder.checkBox.setTag(Integer.valueOf(position));
		// The tick is reset from the entry's done flag on every bind, so a recycled row never
		// keeps the previous entry's state.
		holder.checkBox.setChecked(items.get(position).done);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toggleItemChecked((CheckBox) v, position);

			}
		});

		// The surrounding frame gets the same position tag, so tapping the larger area toggles the
		// same entry.
		holder.checkLayout.setTag(Integer.valueOf(position));
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toggleItemCheckedByLayout((FrameLayout) v, position);
			}
		});
		
		return itemView;
	}
	
	/**
	 * 获取列表项
	 * 
	 * @return 列表项
	 */
	public List<TaskFilter> getItems() {
		return items;
	}

	/**
	 * 选中或者取消选中指定的项
	 * 
	 * @param checkBox
	 *            选框控件
	 * @param position
	 *            项目的位置
	 */
	private void toggleItemChecked(CheckBox checkBox, int position) {
		// getItem returns null for a position past the end of the list, for example after setItems
		// has shortened it, and the tap is then ignored.
		TaskFilter taskFilter = (TaskFilter) getItem(position);
		if (taskFilter == null) {
			return;
		}
		
		// The flag is flipped on the entry object itself, so the change stays in the caller's list
		// and survives rebinding.
		taskFilter.done = !taskFilter.done;
	
		checkBox.setChecked(taskFilter.done);
		if (clickCallback != null) {
			clickCallback.onClickButton(position, checkBox, getItem(position));
		}
	}

	/**
	 * 选中或者取消选中指定的项
	 * 
	 * @param checkFrameLayout
	 *            包含选框的布局
	 * @param position
	 *            项目的索引值
	 */
	private void toggleItemCheckedByLayout(FrameLayout checkFrameLayout, int position) {
		TaskFilter taskFilter = (TaskFilter) getItem(position);
		if (taskFilter == null) {
			return;
		}
		
		taskFilter.done = !taskFilter.done;

		// The frame's first child is taken as its check box, so the layout must keep the check box
		// at index 0 for this cast to succeed.
		CheckBox checkBox = (CheckBox) checkFrameLayout.getChildAt(0);
		checkBox.setChecked(taskFilter.done);

		if (clickCallback != null) {
			// Unlike the check-box path, no view is passed to onClickButton here.
			clickCallback.onClickButton(position, null, getItem(position));
		}
	}
	
	/**
	 * 设置全选或者全不选
	 * 
	 * @param selectFlag
	 */
	public void setAllChecked(boolean selectFlag) {
		if (items == null) {
			return;
		}
		// Every entry gets the same flag, then notifyDataSetChanged rebinds the visible rows so
		// their check boxes follow.
		for (TaskFilter taskFilter :items) {
			taskFilter.done = selectFlag;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 是否已经全选
	 * 
	 * @return 是否全选
	 */
	public boolean isAllChecked() {
		if (items == null) {
			return false;
		}
		// An empty list returns true because no entry fails the check, while a missing list
		// returns false.
		for (TaskFilter taskFilter : items) {
			if (taskFilter.done == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Caches one row's child views and the position it was last bound to; it is stored as the row
	 * view's tag.
	 */
	private class ItemViewHolder {
		int position;
		
		TextView nameView;
		TextView phoneView;
		OneImageView imageView;
		CheckBox checkBox;
		FrameLayout checkLayout;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
