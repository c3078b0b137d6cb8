/*
 * Backs a multi-select contact list in which each row shows an Order's code, or a no-name string
 * when the code is empty, beside a checkbox. Each checkbox takes its state from a parallel Boolean
 * list. setContacts must run before rows render, because it builds checkedStates with one false
 * entry per item. toggleItem and setAllChecked edit that list by index and refresh the view, and
 * getView reuses recycled rows through a holder kept in the row's tag.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.model.Order;
import com.tencent.belnonor.R;

import java.util.ArrayList;

/**
 * 联系人多选功能列表适配器
 */
public class ContactSelectAdapter extends BaseAdapter {

	// 上下文
	private Context context;

	// 联系人列表
	private ArrayList<Order> items;

	// 选中状态
	private ArrayList<Boolean> checkedStates;

	// 持有者
	private ContactViewHolder holder;

	/**
	 * 构造器
	 */
	public ContactSelectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置联系人信息
	 *
	 */
	public void setContacts(ArrayList<Order> items) {
		// The caller's list is kept by reference. On null, getCount falls to 0 and checkedStates
		// keeps whatever it held before.
		this.items = items;

		if (items != null) {
			// 根据列表大小初始化存放状态的数组
			checkedStates = new ArrayList<Boolean>();
			// Each call starts a fresh all-false list, so earlier selections are dropped and
			// checkedStates.get(i) lines up with items.get(i).
			int count = items.size();
			for (int i = 0; i < count; ++i) {
				checkedStates.add(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return items != null && position < items.size() ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 改变状态
	 * 
	 * @param position
	 *            位置
	 */
	public void toggleItem(int position) {
		if (checkedStates != null) {
			// The position must lie within the list built by setContacts; the refresh then makes
			// getView redraw the flipped checkbox.
			checkedStates.set(position, !checkedStates.get(position));

			notifyDataSetChanged();
		}
	}

	/**
	 * 设置全部选中状态
	 * 
	 * @param isChecked
	 */
	public void setAllChecked(boolean isChecked) {
		if (checkedStates != null) {
			// The size matches the item count from the last non-null setContacts call.
			int count = checkedStates.size();
			for (int i = 0; i < count; ++i) {
				checkedStates.set(i, isChecked);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row. The holder field is reassigned on
		// every call and only used within that call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_select_contacts, null);
			holder = new ContactViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.select_item_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check_box);
			// 把Holder对象存到convertView中
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		Order item = (Order) getItem(position);
		if (item != null) {
			// Both branches set the checkbox from checkedStates; only the label differs.
			if ("".equals(item.code)) {
				holder.name.setText(context.getString(R.string.no_name));
				holder.checkBox.setChecked(checkedStates.get(position));
			} else {
				holder.name.setText(item.code);
				holder.checkBox.setChecked(checkedStates.get(position));
			}
		}

		return convertView;
	}

	/**
	 * 联系人持有者
	 */
	private final class ContactViewHolder {
		// 联系人姓名
		private TextView name;
		// 是否选中状态
		private CheckBox checkBox;
	}

}
