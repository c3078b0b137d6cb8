/*
 * Binds a list of TaskItem entries to rows that show each entry's taskId and a count string
 * formatted from a resource with the entry's status. One shared click listener on each row's
 * layout takes the row holder from the clicked view's tag and passes its position and entry to the
 * ButtonClickListener's onClick.
 */
package app.lanvevan.list;

import app.gold.model.TaskItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

import ui.sync.ButtonClickListener;

public class LanvevanNameAdapter extends BaseAdapter {
	
	// 上下文对象
	private Context context;
	// 用于加载View
	private LayoutInflater inflater;
	// 按钮点击回调接口
	private ButtonClickListener clickCallback;
	// 列表项
	private List<TaskItem> items;

	public LanvevanNameAdapter(Context context, ButtonClickListener clickCallback, List<TaskItem> items) {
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

	@Override
	public Object getItem(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			return 0;
		}
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder stored in its tag; only a fresh row inflates the layout
		// and finds its views.
		View nameItemView = convertView;
		NameViewHolder holder = null;
		if (nameItemView == null) {
			nameItemView = inflater.inflate(R.layout.list_lanvevan_name, null);

			holder = new NameViewHolder();
			
			holder.layout = (RelativeLayout) nameItemView.findViewById(R.id.lanvevan_name_layout);
			holder.nameView = (TextView) nameItemView.findViewById(R.id.lanvevan_name);
			holder.countView = (TextView) nameItemView.findViewById(R.id.lanvevan_count);

			nameItemView.setTag(holder);
		} else {
			holder = (NameViewHolder) nameItemView.getTag();
		}
		
		// A position with no entry leaves the row with the texts and position it showed before.
		TaskItem item = null;
		if (position >= 0 && position < items.size()) {
			item = items.get(position);
		}

		if (item != null) {
			// The holder's position is refreshed only when an entry exists, and the shared click
			// listener relies on it to know which entry was tapped.
			holder.position = position;

			holder.layout.setOnClickListener(clickListener);
			
			holder.nameView.setText(item.taskId);
			// item.status is passed as the format argument of the lanvevan_count string resource.
			holder.countView.setText(context.getResources().getString(R.string.lanvevan_count, item.status));
		}
		
		return nameItemView;
	}

	private class NameViewHolder {
		int position;
		
		RelativeLayout layout = null;
		TextView nameView = null;
		TextView countView = null;
	}
	
	/**
	 * Every row shares this one listener, which tells rows apart only through the holder in the
	 * clicked view's tag, so that view must carry a NameViewHolder.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NameViewHolder holder = (NameViewHolder) view.getTag();
			
			if (clickCallback != null) {
				clickCallback.onClick(holder.position, view, getItem(holder.position));
			}
		}
	};

}
