/*
 * Lists ContactSummary groups, each showing its name and a count line built from the
 * lanvevan_count string resource formatted with the group's flags value. Every row's layout shares
 * one click listener, which reads the row's holder from the clicked view's tag and passes the
 * holder's position and group to onObjectClick.
 */
package com.tencent.belnonor.ui.jalterio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import com.tencent.belnonor.ui.components.listener.ObjectClickListener;

import java.util.List;

public class CardNameAdapter extends BaseAdapter {

	private Context context;
	private ObjectClickListener listener;

	/**
	 * Holds the row's views plus the position last bound, which the shared click listener reads
	 * back.
	 */
	private class CardNameViewHolder {

		int position;
		TextView nameView = null;
		TextView countView = null;
		RelativeLayout layout = null;
	}

	public CardNameAdapter(Context context, ObjectClickListener listener, List<ContactSummary> src) {
		this.context = context;
		this.listener = listener;
		cardGroups = src;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int c = 0;
		if (cardGroups == null) {
			c = 0;
		} else {
			c = cardGroups.size();
		}
		return c;
	}

	@Override
	public Object getItem(int arg0) {
		if (cardGroups != null && arg0 >= 0 && arg0 < cardGroups.size()) {
			return cardGroups.get(arg0);
		} else {
			// Out-of-range or null-list lookups return a boxed 0 rather than null, so callers
			// cannot rely on a null check.
			return 0;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private List<ContactSummary> cardGroups;
	private LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardNameViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_lanvevan_name, null);
			holder = new CardNameViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.lanvevan_name_layout);
			holder.nameView = (TextView) convertView.findViewById(R.id.lanvevan_name);
			holder.countView = (TextView) convertView.findViewById(R.id.lanvevan_count);
			convertView.setTag(holder);
		} else {
			holder = (CardNameViewHolder) convertView.getTag();
		}

		ContactSummary item = null;
		if (position >= 0 && position < cardGroups.size()) {
			item = cardGroups.get(position);
		}
		if (item != null) {
			// When no group is found, the position, the click listener and the texts are left as
			// they were.
			holder.position = position;
			holder.layout.setOnClickListener(clickListener);
			holder.nameView.setText(item.name);
			holder.countView.setText(context.getResources().getString(R.string.lanvevan_count, item.flags));
		}
		return convertView;
	}

	/**
	 * One listener instance serves every row. It tells rows apart only through the tag of the
	 * clicked view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CardNameViewHolder holder = (CardNameViewHolder) v.getTag();
			if (listener != null) {
				listener.onObjectClick(holder.position, v, getItem(holder.position));
			}
		}
	};

}
