/*
 * Lists function entries, each a FunctionItem with a title and either a drawable resource or a
 * remote icon URL. getView reuses rows through a FunctionViewHolder kept in the view tag. When a
 * row is bound to a different item, it hands that row's red-dot view to the item's
 * FunctionClickListener. Remote icons are loaded by the owning activity through loadRemoteImage.
 */
package ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多资料
 * 
 */
public class MoreDataAdapter2 extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, which is shared with the caller rather than copied.
	 */
	List<FunctionItem> items = new ArrayList<FunctionItem>();

	public MoreDataAdapter2(List<FunctionItem> items,MoreDataSyncActivityV2 activity) {
		this.items = items;
		this.activity = activity;
	}
	
	private MoreDataSyncActivityV2 activity;
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FunctionItem item = items.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_more_data_function,null);

			FunctionViewHolder holder = new FunctionViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.more_data_v2_function_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.more_data_v2_function_icon);
			holder.redDotView = (ImageView) convertView.findViewById(R.id.more_data_v2_red_dot);
			convertView.setTag(holder);
			
		}

		// The holder was attached when the row was first inflated, so every row, new or recycled,
		// has one.
		FunctionViewHolder tag = (FunctionViewHolder) convertView.getTag();
		// Runs when the row first shows this item, including a recycled row rebound to another
		// item. It hands the red-dot view to the item.
		if(tag.item != item && item.clickListener != null){
			item.clickListener.onClick(tag.redDotView);
		}
		tag.item = item;
		// An empty or null iconUrl uses iconRes. Otherwise the activity loads the URL, and the
		// weak reference does not keep a discarded row's view alive.
		if (TextUtils.isEmpty(item.iconUrl)) {
			tag.iconView.setImageResource(item.iconRes);
		} else {
			ImageView iconView = tag.iconView;
			WeakReference<ImageView> wr = new WeakReference<ImageView>(iconView);
			activity.loadRemoteImage(item.iconUrl, wr);
		}
		tag.nameView.setText(item.title);
		return convertView;
	}

	public static class FunctionItem {
		/**
		 * This constructor leaves clickListener null, so the red-dot hand-off never runs for such
		 * items. The URL constructor leaves iconRes at 0.
		 */
		public FunctionItem(String title, int iconRes, Runnable action) {
			this.title = title;
			this.iconRes = iconRes;
			this.action = action;
		}
		
		public FunctionItem(String title, int iconRes,FunctionClickListener clickListener,Runnable action) {
			this.title = title;
			this.iconRes = iconRes;
			this.action = action;
			this.clickListener = clickListener;
		}
		
		public FunctionItem(String title,String iconUrl, FunctionClickListener clickListener,Runnable action) {
			this.title = title;
			this.iconUrl = iconUrl;
			this.action = action;
			this.clickListener = clickListener;
		}

		public String title;
		public String iconUrl = null;
		public int iconRes;
		public Runnable action;
		protected FunctionClickListener clickListener;
	}

	/**
	 * item records the last FunctionItem bound to the row, which limits the red-dot hand-off to
	 * one call per change of item.
	 */
	class FunctionViewHolder {
		TextView nameView;
		ImageView iconView;
		ImageView redDotView;
		FunctionItem item;
	}
	
	public interface FunctionClickListener{
		void onClick(View showView);
	}
}
