/*
 * List adapter that shows a contact's properties as rows, each a label plus a container holding
 * one child view per PropertyEntry. getView picks one of three binders. Image properties become a
 * horizontal strip with check marks. The property whose label equals label 5 and all other
 * properties become vertical sub rows with checkbox images and a click handler. A tap on a sub row
 * reports its row position and entry index, carried in an IntPair tag, to the DetailClickListener.
 * Rows themselves are disabled, so only sub views respond.
 */
package ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

import app.contact.merge.ContactProperty;
import app.contact.merge.IntPair;
import app.contact.merge.PropertyEntry;

import callback2.DetailClickListener;

import common.display.ScreenUtil;

import contact.vcard.ContactHelper;

/**
 * 联系人详情Adapter
 */
public class ContactDetailAdapter extends BaseAdapter {

	private final List<ContactProperty> items;
	private final LayoutInflater inflater;
	private final Context context;
	private final DetailClickListener listener;
	
	private int itemWidth = 0;
	private int itemHeight = 0;

	public ContactDetailAdapter(Context context, List<ContactProperty> items, DetailClickListener listener) {
		super();
		this.items = items;
		this.context = context;
		this.listener = listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemHeight = ScreenUtil.dpToPx(50.0F);
		itemWidth = ScreenUtil.dpToPx(50.0F);
	}

	@Override
	public int getCount() {
		if(items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the label view and the sub-item container, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView nameView = null;
		LinearLayout optionLayout = null;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder is stored as the tag; a recycled row reuses the
		// holder stored when it was first built.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_merge_item_contact_detail, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.contact_detail_name);
			holder.optionLayout = (LinearLayout) convertView.findViewById(R.id.contact_detail_context);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactProperty property = items.get(position);
		holder.nameView.setText(property.label);
		// valueType 1 is tested before the label, so an image property whose label matches label 5
		// still gets the image binding.
		if(property.valueType == 1) {
			// 图片类型
			List<PropertyEntry> list = items.get(position).items;
			bindImageItems(holder, list, position);
		} else if(property.label.equals(ContactProperty.getPropertyLabel(5))) {
			List<PropertyEntry> list = items.get(position).items;
			bindTextItems(holder, list, position);
		} else {
			// 默认类型
			List<PropertyEntry> list = items.get(position).items;
			bindDefaultItems(holder, list, position);
		}

		return convertView;
	}

	private void bindImageItems(ViewHolder holder, List<PropertyEntry> list, int position) {
		// A null list clears the layout and returns, so a recycled row shows no previous
		// children.
		if(list == null) {
			holder.optionLayout.removeAllViews();
			return;
		}
		// Children are removed before the loop, so at step i the container holds exactly i
		// children. getChildAt(i) therefore returns null, and every entry gets a freshly inflated
		// view.
		holder.optionLayout.removeAllViews();
		holder.optionLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Image entries get no tag or click listener, so tapping them reports nothing to the
		// listener.
		for(int i = 0; i < list.size(); i++) {
			View view = holder.optionLayout.getChildAt(i);
			if(view == null) {
				view = inflater.inflate(R.layout.list_merge_sub_item_contact_image_detail, null);
				holder.optionLayout.addView(view);
			}
			// 除最后一张外，为图片设置右边距
			if(i < list.size() - 1) {
				// The view was inflated without a root, so its params are the defaults
				// LinearLayout assigned in addView, which makes this cast hold. The margin of 15
				// is in pixels, not dp.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.rightMargin = 15;
				view.setLayoutParams(params);
			}

			ImageView checkBox = (ImageView) view.findViewById(R.id.contact_detail_check);
			PropertyEntry pe = list.get(i);
			// Only the default entry shows its check mark. INVISIBLE keeps the icon's space, so
			// the images stay the same width.
			if(pe.isDefault) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	private void bindTextItems(ViewHolder holder, List<PropertyEntry> list, int position) {
		if(list == null) {
			holder.optionLayout.removeAllViews();
			return;
		}
		holder.optionLayout.removeAllViews();
		holder.optionLayout.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0; i < list.size(); i++) {
			View view = holder.optionLayout.getChildAt(i);
			if(view == null) {
				view = inflater.inflate(R.layout.list_merge_sub_item_contact_detail, null);
				holder.optionLayout.addView(view);
			}
			TextView option = (TextView) view.findViewById(R.id.contact_detail_option);
			ImageView checkBox = (ImageView) view.findViewById(R.id.contact_detail_check);

			// Each sub view is tagged with its row position and entry index, so the one shared
			// click listener can tell them apart.
			view.setTag(new IntPair(position, i));
			view.setOnClickListener(itemClickListener);
			
			PropertyEntry pe = list.get(i);
			if(pe.isDefault) {
				checkBox.setImageResource(R.drawable.pimui_list_checkbox_on);
			} else {
				checkBox.setImageResource(R.drawable.pimui_list_checkbox_off);
			}
			
			// Entry data passes through ContactHelper.joinEscapedValues before display, whereas
			// the default binder shows the data as it is.
			String join = ContactHelper.joinEscapedValues(list.get(i).data);
			option.setText(join);
		}
	}

	private void bindDefaultItems(ViewHolder holder, List<PropertyEntry> list, int position) {
		if(list == null) {
			holder.optionLayout.removeAllViews();
			return;
		}
		holder.optionLayout.removeAllViews();
		holder.optionLayout.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0; i < list.size(); i++) {
			PropertyEntry pp = list.get(i);
			// A null entry is skipped but still uses up its index. With entries a, null, c, the
			// views for a and c become children 0 and 1. c's tag and the last-entry divider check
			// still use index 2.
			if(pp == null) {
				continue;
			}
			View view = holder.optionLayout.getChildAt(i + 0);
			if(view == null) {
				view = inflater.inflate(R.layout.list_merge_sub_item_contact_detail, null);
				holder.optionLayout.addView(view);
			}
			TextView option = (TextView) view.findViewById(R.id.contact_detail_option);
			ImageView checkBox = (ImageView) view.findViewById(R.id.contact_detail_check);
			
			IntPair ip = new IntPair(position, i);
			// The divider is hidden only on the last index, so three entries show lines under the
			// first two.
			if(i == list.size() - 1) {
				view.findViewById(R.id.list_merge_sub_item_contact_detail_line).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.list_merge_sub_item_contact_detail_line).setVisibility(View.VISIBLE);
			}
			view.setTag(ip);
			view.setOnClickListener(itemClickListener);
			
			PropertyEntry pe = pp;
			if(pe.isDefault) {
				checkBox.setImageResource(R.drawable.pimui_list_checkbox_on);
			} else {
				checkBox.setImageResource(R.drawable.pimui_list_checkbox_off);
			}
			
			option.setText(pp.data);
		}
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Shared by all sub views. It reads the IntPair tag set at bind time and forwards the row
	 * position, entry index and view to the DetailClickListener.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IntPair ip = (IntPair) v.getTag();
			listener.onClick(ip.first, ip.second, v);
		}
	};

}
