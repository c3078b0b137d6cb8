/*
 * Shows each item as the text of a WheelItem row, built with the context given to the constructor.
 */
package wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget.WheelItem;

/**
 * 实现中心内容的Adapter
 *
 */
public class WheelTextAdapter<T> extends WheelBaseAdapter<T> {

	private Context context;

	public WheelTextAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View obtainItemView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new WheelItem(context);
		}
		WheelItem itemView = (WheelItem) convertView;
		// set item data
        T item = getItem(index);
        // CharSequence items, spanned text included, are passed as they are; anything else is
        // shown through toString. getItem wraps only by list size, so an index already mapped
        // stays unchanged.
        if (item instanceof CharSequence) {
            itemView.setText((CharSequence) item);
        } else {
            itemView.setText(item.toString());
        }
		return convertView;
	}
}
