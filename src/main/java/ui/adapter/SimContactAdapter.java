/*
 * Feeds a list view with SIM contacts, one row per entry showing its name and number. The caller
 * hands the list over through setItems and the adapter reads it as is. Rows are inflated from
 * item_sim_contact only when no recycled view is offered, and every row reports itself disabled.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import app.sim.SimContact;

import java.util.List;

public class SimContactAdapter extends BaseAdapter {

	private List<SimContact> items = null;

	private Context context = null;

	public SimContactAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference and notifyDataSetChanged is not called, so the view shows the
	 * new items only on its next refresh.
	 */
	public void setItems(List<SimContact> items) {
		this.items = items;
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
		if (items == null) {
			return null;
		}
		// List.get throws IndexOutOfBoundsException for a position past the end; getCount keeps
		// positions within range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false; // to disable onItemClick
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sim_contact, null);
		}

		// getItem returns null only when no list is set, which leaves the row's text unchanged.
		SimContact item = (SimContact) getItem(position);

		TextView tvName = (TextView) convertView
				.findViewById(R.id.textview_sim_name);
		TextView tvNumber = (TextView) convertView
				.findViewById(R.id.textview_sim_num);

		if (item != null) {
			tvName.setText(item.getName());
			tvNumber.setText(item.getNumber());
		}

		return convertView;
	}

}
