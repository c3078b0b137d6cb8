/*
 * Adapter for the merge detail list, where each row is one PropertyType: its label plus a
 * container holding one sub-item per ContactProperty in fields. getView picks one of three
 * binders. Index 1 gets a horizontal photo strip, the label equal to getPropertyLabel(5) gets
 * formatted text rows, and everything else gets plain checkbox rows, which may add an extra line
 * under a value. Every clickable sub-item is tagged with an IndexPair of row and field index, and
 * the shared click listener forwards that pair to the ItemClickListener.
 */
package com.tencent.qqpim.apps.mergecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.mergecontact.model.ItemClickListener;
import com.tencent.belnonor.apps.mergecontact.vcard.ContactProperty;
import com.tencent.belnonor.apps.mergecontact.vcard.IndexPair;
import com.tencent.belnonor.apps.mergecontact.vcard.PropertyType;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.belnonor.ui.components.OneImageView;
import com.tencent.qqpim.ui.util.ImageManager;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import java.util.List;

public class ContactDetailAdapter extends BaseAdapter {
	//数据源
	private final List<PropertyType> contacts;
	//界面构造
	private final LayoutInflater inflater;
	//上下文
	private final Context context;
	//监听
	private final ItemClickListener controller;
	/**
	 * Photo size for the image strip, 50dp each way, computed once in the constructor.
	 */
	private int imageHeight = 0;
	private int imageWidth = 0;

	public ContactDetailAdapter(Context context, List<PropertyType> contacts, ItemClickListener controller){
		this.contacts = contacts;
		this.context = context;
		this.controller = controller;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageWidth = DisplayUtil.dpToPx(50f);
		imageHeight = DisplayUtil.dpToPx(50f);
	}
	@Override
	public boolean isEnabled(int position){
		// Rows are never clickable as a whole; only the sub-items carry listeners.
		return false;
	}
	@Override
	public int getCount() {
		return this.contacts == null ? 0 : this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a new placeholder object rather than the row's PropertyType.
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ContactDetailViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ContactDetailViewHolder();
			view = inflater.inflate(R.layout.list_merge_item_contact_detail,
					null);
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.contact_detail_name);
			viewHolder.detailContainer = (LinearLayout) view
					.findViewById(R.id.contact_detail_context);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ContactDetailViewHolder) view.getTag();
		}
		//数据源
		final PropertyType type = this.contacts.get(position);
		viewHolder.nameView.setText(type.label);

		// The check order matters: a type with index 1 uses images even if its label would also
		// match the text branch.
		if (type.index == 1) {
			this.bindSubItemsWithImages(viewHolder, type.fields, position);
		} 
		else if(type.label.equals(PropertyType.getPropertyLabel(5))){
			this.bindSubItemsAsText(viewHolder, type.fields, position);
		}
		else {
			this.bindSubItemsAsList(viewHolder, type.fields, position);
		}
		return view;
	}

	

	/**
	 * 显示图片条目
	 */
	private void bindSubItemsWithImages(ContactDetailViewHolder viewHolder,
			List<ContactProperty> fields, final int position) {
		if (fields != null) {
			// Each binder clears the container first, so getChildAt below returns null and every
			// field gets a freshly inflated sub-item.
			viewHolder.detailContainer.removeAllViews();
			viewHolder.detailContainer.setOrientation(LinearLayout.HORIZONTAL);
			for (int index = 0; index < fields.size(); index++) {
				View subItem = viewHolder.detailContainer.getChildAt(index);
				if (subItem == null) {
					subItem = inflater.inflate(
							R.layout.list_merge_sub_item_contact_image_detail,
							null);
					viewHolder.detailContainer.addView(subItem);
				}
				// Every photo except the last gets a right margin of 15 pixels, so with 3 photos
				// the first two are spaced.
				if (index < fields.size() - 1) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) subItem.getLayoutParams();
					lp.rightMargin = 15;
					subItem.setLayoutParams(lp);
				}
				final OneImageView photoImageView = (OneImageView) subItem
						.findViewById(R.id.ImageView_Photo_detail);
				photoImageView.setPosition(index);
				photoImageView.setSubPosition(index);
				photoImageView.setOnClickListener(this.clickListener);
				// In image mode the tag and listener are set on the photo view itself, so only a
				// tap on the photo reports the click.
				final IndexPair ipair = new IndexPair(position, index);
				photoImageView.setTag(ipair);
				ImageManager.getInstance(context).display(photoImageView, index,
						index, fields.get(index).value, imageHeight, imageWidth, 4);
				ImageView checkBox = (ImageView) subItem
						.findViewById(R.id.contact_detail_check);
				// The default field shows its check mark; the others are INVISIBLE, so they keep
				// their space and the strip layout stays the same.
				if (fields.get(index).isDefault) {
					checkBox.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 绑定文本条目，显示格式化后的值
	 */
	private void bindSubItemsAsText(ContactDetailViewHolder viewHolder,
			List<ContactProperty> fields, final int position) {
		if (fields != null) {

			viewHolder.detailContainer.removeAllViews();
			viewHolder.detailContainer.setOrientation(LinearLayout.VERTICAL);
			//遍历所有属性条目
			for (int index = 0; index < fields.size(); index++) {
				View subItem = viewHolder.detailContainer.getChildAt(index);
				if (subItem == null) {
					subItem = inflater.inflate(
							R.layout.list_merge_sub_item_contact_detail, null);
					viewHolder.detailContainer.addView(subItem);
				}

				final TextView textView = (TextView) subItem
						.findViewById(R.id.contact_detail_option);
				final ImageView checkBox = (ImageView) subItem
						.findViewById(R.id.contact_detail_check);
				// Here the whole sub-item is clickable and carries the row and field index.
				subItem.setTag(new IndexPair(position, index));
				subItem.setOnClickListener(this.clickListener);
				if (fields.get(index).isDefault) {
					checkBox.setImageResource(R.drawable.list_checkbox_on);
				} else {
					checkBox.setImageResource(R.drawable.list_checkbox_off);
				}
				// Values in this branch go through ContactUtil.formatMultiValue rather than being
				// shown raw.
				textView.setText(ContactUtil.formatMultiValue(fields.get(index).value));
			}
		}
	}

	/**
	 * 绑定普通条目，带勾选框
	 */
    private void bindSubItemsAsList(ContactDetailViewHolder viewHolder, List<ContactProperty> fields, final int position) {
        if (fields != null) {
            viewHolder.detailContainer.removeAllViews();
            viewHolder.detailContainer.setOrientation(LinearLayout.VERTICAL);
            // Counts the extra lines inserted so far, since each one shifts later sub-items down
            // one slot in the container.
            int addCount = 0;
            for (int index = 0; index < fields.size(); index++) {
                final ContactProperty contactProperty = fields.get(index);
                if (contactProperty != null) {
                    // Example: if field 0 has a type, the container holds field 0 at slot 0 and
                    // its extra line at slot 1, so field 1 is looked up at 1 + 1 = 2.
                    View subItem = viewHolder.detailContainer.getChildAt(index + addCount);
                    if (subItem == null) {
                        subItem = this.inflater.inflate(R.layout.list_merge_sub_item_contact_detail, null);
                        viewHolder.detailContainer.addView(subItem);
                    }
                    final TextView textView = (TextView) subItem.findViewById(R.id.contact_detail_option);
                    final ImageView checkBox = (ImageView) subItem.findViewById(R.id.contact_detail_check);
                    // The tag keeps the field's own index, not its container slot, so clicks map
                    // back into fields; the extra lines get no tag or listener.
                    subItem.setTag(new IndexPair(position, index));
                    subItem.setOnClickListener(this.clickListener);
                    if (contactProperty.isDefault) {
                        checkBox.setImageResource(R.drawable.list_checkbox_on);
                    } else {
                        checkBox.setImageResource(R.drawable.list_checkbox_off);
                    }
                    textView.setText(contactProperty.value);
                    // 手机号码归属地
                    if (contactProperty.type != null) {
                        addCount++;
                        View HomeAreaItem = this.inflater.inflate(R.layout.list_merge_sub_item_contact_phone_addr, null);
                        viewHolder.detailContainer.addView(HomeAreaItem);
                        TextView textView1 = (TextView) HomeAreaItem.findViewById(R.id.merge_contact_phone_addr);
                        textView1.setText(contactProperty.type);
                    }
                }
            }
        }
    }
	/**
	 * 列表项按钮的回调函数
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			
			// Every view given this listener has an IndexPair tag set by one of the binders.
			final IndexPair ipair = (IndexPair) view.getTag();
			controller.onItemClick(ipair.groupIndex, ipair.contactIndex, view);

		}
	};

	/**
	 * 列表项控件
	 */
	private class ContactDetailViewHolder {
		TextView nameView = null;
		LinearLayout detailContainer = null;
	}

}
