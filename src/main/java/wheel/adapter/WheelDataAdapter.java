/*
 * Binds WheelData items into WheelItem rows: each item's id goes to setImage and its name to
 * setText. The index arrives already mapped into the list by WheelBaseAdapter.getView.
 */
package wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget.WheelItem;

import wheel.data.WheelData;

/**
 * 实现中心内容的Adapter
 *
 */
public class WheelDataAdapter extends WheelBaseAdapter<WheelData> {

	private Context context;

	@Override
	public View obtainItemView(int index, View convertView, ViewGroup parent) {
		// A new row is created only when there is no view to reuse, and the context is then taken
		// from the parent.
		if (convertView == null) {
			context = parent.getContext();
			convertView = new WheelItem(context);
		}
		// The cast holds for recycled views because this adapter only ever creates WheelItem rows.
		WheelItem itemView = (WheelItem) convertView;
		// set item data
        itemView.setImage(items.get(index).getId());
        itemView.setText(items.get(index).getName());

		return convertView;
	}
}
