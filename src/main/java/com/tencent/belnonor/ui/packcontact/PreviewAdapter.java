/*
 * List adapter that shows paired name and number rows. setData replaces both lists and refreshes
 * the view, and row views are reused through a ViewHolder stored in each view's tag.
 */
package com.tencent.belnonor.ui.packcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

public class PreviewAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;
	private List<String> phones;

	public PreviewAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<String> name, List<String> phone) {
		names = name;
		phones = phone;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Row count follows names only, so phones must hold at least as many entries for getView.
		if (null != names) {
			return names.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		// A null names list, or a position past its end, returns null.
		if (null != names && arg0 < names.size()) {
			return names.get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and looks up its two TextViews only for a new view; a recycled view
		// reuses the holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.preview_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.preview_text_name);
			holder.numberView = (TextView) convertView.findViewById(R.id.preview_text_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText((String) getItem(position));
		holder.numberView.setText(phones.get(position));
		return convertView;

	}

	static class ViewHolder {
		private TextView nameView;
		private TextView numberView;
	}

}
