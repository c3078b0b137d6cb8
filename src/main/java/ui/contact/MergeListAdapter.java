/*
 * Flattens merge groups into one row list and binds it. rebuild turns each excluded group into a
 * single contact row. Every other group becomes one row per detail followed by a header row
 * carrying two buttons. notifyDataSetChanged reruns rebuild, so sourceList must be edited in place
 * beforehand. Button taps map the row's position tag back to its group index and report -2 for
 * hand merge or -1 for not merging.
 */
package ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.OneImageView;

import java.util.ArrayList;
import java.util.List;

import app.contact.merge.LabeledValue;
import app.contact.merge.MergeGroup;

import app.ui.util.BitmapLoader;

import callback2.ContactMergeItem;

import common.display.ScreenUtil;

import ui.sync.PositionClickListener;

public class MergeListAdapter extends BaseAdapter {

	/**
	 * Flat rows derived from sourceList; getView, getItem and the button tags all index into this
	 * list.
	 */
	List<MergeRow> groups = new ArrayList<MergeRow>();

	private final LayoutInflater inflater;
	private final Context context;

	/**
	 * Held by reference and read again on every rebuild, so edits to it appear after
	 * notifyDataSetChanged.
	 */
	private final List<MergeGroup> sourceList;
	private final PositionClickListener callback;

	public MergeListAdapter(Context context, List<MergeGroup> sourceList, PositionClickListener callback) {
		super();
		this.sourceList = sourceList;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback = callback;
		rebuild();
	}

	private void rebuild() {
		groups.clear();
		if (sourceList == null || sourceList.size() == 0) {
			return;
		}
		// Example: G0 excluded and G1 with two details give single(G0), child(G1,0), child(G1,1),
		// header(G1); each header follows its children.
		for (int location = 0; location < sourceList.size(); location++) {
			MergeGroup group = sourceList.get(location);
			if (group != null && group.excluded) {
				MergeRow row = new MergeRow();
				row.isSingle = true;
				row.isHeader = false;
				row.contact = group.primaryDetails;
				row.groupIndex = location;
				groups.add(row);
			} else if (group != null) {
				for (int i = 0; i < group.details.size(); i++) {
					MergeRow row = new MergeRow();
					row.isSingle = false;
					row.isHeader = false;
					row.contact = group.details.get(i);
					row.groupIndex = location;
					row.childIndex = i;
					groups.add(row);
				}
				// 增加标题
				MergeRow row = new MergeRow();
				row.isHeader = true;
				row.groupIndex = location;
				groups.add(row);
			} else {
				break;
			}
		}
	}

	
	@Override
	public void notifyDataSetChanged() {
		rebuild();
		super.notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		MergeRow row = (MergeRow) getItem(position);
		if(row != null) {
			return row.isHeader;
		}
		return false;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		if(groups == null || groups.size() == 0) {
			return null;
		} else if (position < 0 || position >= groups.size()) {
			return null;
		} else {
			return groups.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class RowHolder {
		View divider = null;
		View buttonContainer = null;
		View subItemContainer = null;
		Button notButton = null;
		Button handButton = null;
		OneImageView photoView = null;
		ImageView photoMarkIcon = null;
		TextView nameView = null;
		TextView descView = null;
		TextView lineView = null;
		View emptySpaceLine = null;
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null || !(tag instanceof Integer)) {
				return;
			}
			int position = (Integer) tag;
			MergeRow row = (MergeRow) getItem(position);
			if(row == null) {
				return;
			}
			int location = row.groupIndex;
			// The switch uses the clicked button's id, and the -2 or -1 passed on tells the caller
			// which button was tapped.
			switch (v.getId()) {
			case R.id.hand_merge_hand:
				// "手动合并"按钮点击
				if (callback != null) {
					callback.onClick(location, -2, v);
				}
				break;
			case R.id.hand_merge_not:
				// "不合并"按钮点击
				if (callback != null) {
					callback.onClick(location, -1, v);
				}
				break;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MergeRow row = (MergeRow) getItem(position);
		// A position with no row returns the recycled view unchanged, which may be null.
		if(row == null) {
			return convertView;
		}
		
		final RowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_merge_item_all, null);
			holder = new RowHolder();
			holder.divider = convertView.findViewById(R.id.merge_contact_divider);
			holder.buttonContainer = convertView.findViewById(R.id.merge_list_button_relative);
			holder.lineView = (TextView) convertView.findViewById(R.id.merge_item_line);
			holder.subItemContainer = convertView.findViewById(R.id.subMergeItem);
			holder.photoMarkIcon = (ImageView) convertView.findViewById(R.id.ImageView_Photo_Merge);
			holder.photoView = (OneImageView) convertView.findViewById(R.id.ImageView_Photo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
			holder.notButton = (Button) convertView.findViewById(R.id.hand_merge_not);
			holder.handButton = (Button) convertView.findViewById(R.id.hand_merge_hand);
			holder.emptySpaceLine = convertView.findViewById(R.id.empty_space_line);

			holder.notButton.setOnClickListener(clickListener);
			holder.handButton.setOnClickListener(clickListener);
			
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		
		// Header rows show the divider and buttons and hide the contact part. Button tags are
		// reset to this position on every bind, so a recycled header reports its current position.
		if(row.isHeader) {
			// 显示按钮
			holder.divider.setVisibility(View.VISIBLE);
			holder.subItemContainer.setVisibility(View.GONE);
			holder.buttonContainer.setVisibility(View.VISIBLE);
			holder.emptySpaceLine.setVisibility(View.GONE);
			// 设置按钮tag，用于监听器
			holder.notButton.setTag(position);
			holder.handButton.setTag(position);
		} else {
			// 显示子项
			holder.divider.setVisibility(View.GONE);
			holder.buttonContainer.setVisibility(View.GONE);
			holder.subItemContainer.setVisibility(View.VISIBLE);

			// The merge mark and line show only for rows from excluded groups; detail rows hide
			// both whatever their childIndex.
			if(row.isSingle) {
				holder.photoMarkIcon.setVisibility(View.VISIBLE);
				holder.lineView.setVisibility(View.VISIBLE);
			} else if (row.childIndex == 0) {
				holder.photoMarkIcon.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.photoMarkIcon.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.GONE);
			}
			// 图片页面绑定
			holder.photoView.setImageResource(R.drawable.bg_photo_default);
			// The photo request is keyed by the flat row position, used for both the position and
			// the sub position.
			holder.photoView.setPosition(position);
			holder.photoView.setSubPosition(position);
			BitmapLoader.getInstance(context).display(
					holder.photoView, 
					position, 
					position, 
					row.contact.getPhone(), 
					ScreenUtil.dpToPx(40.0F), 
					ScreenUtil.dpToPx(40.0F), 
					4);
			// 名称显示
			holder.nameView.setText(row.contact.getName());
			// 描述显示
			holder.descView.setText(describe(row.contact));
		
			holder.emptySpaceLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Favorites join up to three getContacts values and starred contacts up to two getGroups
	 * values, each followed by a full-width comma. A trailing "..." is added when there are more,
	 * otherwise the last comma is cut. Example: values a, b give "a，b"; no values give "", since
	 * Math.max keeps the substring end at 0. Other contacts get a newline.
	 */
	private String describe(ContactMergeItem m) {
		if(m == null) {
			return "";
		}
		if (m.isFavorite()) {
			// 收藏联系人
			List<LabeledValue> emails = m.getContacts();
			StringBuffer showEmail = new StringBuffer();
			int size = emails.size();
			for (int j = 0; j < size && j < 3; j++) {
				LabeledValue email = emails.get(j);
				showEmail.append(email.value).append("，");
			}
			String showEmailString = null;
			if (emails.size() > 3) {
				showEmailString = showEmail.append("...").toString();
			} else {
				showEmailString = showEmail.substring(0, Math.max(0, showEmail.length() - 1));
			}
			return showEmailString;
		} else if (m.isStarred()) {
			// 星标联系人
			StringBuffer address = new StringBuffer();
			List<LabeledValue> addresses = m.getGroups();
			int size = addresses.size();
			for (int j = 0; j < size && j < 2; j++) {
				LabeledValue ads = addresses.get(j);
				address.append(ads.value).append("，");
			}
			String addressString = null;
			if (addresses.size() > 2) {
				addressString = address.append("...").toString();
			} else {
				addressString = address.substring(0, Math.max(0, address.length() - 1));
			}
			return addressString;
		} else {
			return "\n";
		}
	}

	/**
	 * One flattened row. A header sets only groupIndex, a single row adds contact, and a child row
	 * also has childIndex within its group's details.
	 */
	class MergeRow {
		boolean isSingle;
		boolean isHeader;
		int groupIndex;
		int childIndex;
		ContactMergeItem contact;
	}

}
