/*
 * List adapter for merge groups, where each row stacks one sub view per contact in the group.
 * getView resizes the row's children to the group's contact count. bindMergeItems then fills each
 * child with a photo, a name, an optional description, and a marker for groups excluded from
 * merging. Selected contacts list up to three emails and merged ones up to two addresses. Rows are
 * disabled, and any binding error is caught and printed.
 */
package ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.OneImageView;

import java.util.List;

import app.contact.merge.MergeGroup;

import app.ui.util.BitmapLoader;

import callback2.ContactMergeState;

import common.display.ScreenUtil;

/**
 * Contact merge list Adapter
 */
public class ContactMergeAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<MergeGroup> items;
	private final Context context;

	public ContactMergeAdapter(Context context, List<MergeGroup> items) {
		super();
		this.items = items;
		this.context = context;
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
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		LinearLayout itemLayout = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_merge_auto_item_contact, null);

			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.autoMergeItem);
			//预置两个子项
			for (int i = 0; i < 2; i++) {
				View view = inflater.inflate(R.layout.list_merge_sub_item_contact, null);
				if (view != null) holder.itemLayout.addView(view);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		List<ContactMergeState> list = null;
		int count = 0;
		// For an out-of-range position, list stays null and count stays 0, so the adjustment below
		// removes every child.
		if (position >= 0 && position < items.size()) {
			list = items.get(position).contacts;
			count = list.size();
		}
		
		// Children are added or removed at the end to match the contact count, which keeps
		// getChildAt(i) non-null in bindMergeItems. A recycled row with 2 children showing a group
		// of 4 gains 2; shown a group of 1, it loses 1.
		int childCount = holder.itemLayout.getChildCount();
		if (count > childCount) {
			for (int i = 0; i < (count - childCount); i++) {
				View sub = inflater.inflate(R.layout.list_merge_sub_item_contact, null);
				holder.itemLayout.addView(sub);
			}
		} else if (count < childCount) {
			for (int i = 0; i < (childCount - count); i++) {
				holder.itemLayout.removeViewAt(holder.itemLayout.getChildCount() - 1);
			}
		}
		// Any Throwable from binding is printed and swallowed, so the list keeps drawing and the
		// row may be left partly bound.
		try {
			bindMergeItems(holder, list, items.get(position).excluded);			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void bindMergeItems(ViewHolder holder, final List<ContactMergeState> list, boolean isMarkedForNotMerge) {
		if (list == null) {
			return;
		}
		int i = -1;
		for (ContactMergeState c : list) {
			i++;
			LinearLayout layout = (LinearLayout) holder.itemLayout.getChildAt(i);

			// The short line shows for a lone contact and for the last of several, and is hidden
			// for the rest; with three contacts only index 2 shows it.
			if (list.size() == 1) {
				layout.findViewById(R.id.item_short_line).setVisibility(View.VISIBLE);
			} else if (i == 0) {
				layout.findViewById(R.id.item_short_line).setVisibility(View.GONE);
			} else if (i == list.size() - 1) {
				layout.findViewById(R.id.item_short_line).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.item_short_line).setVisibility(View.GONE);
			}

			OneImageView photoImage = (OneImageView) layout.findViewById(R.id.ImageView_Photo);
			// The default photo is set first, so a recycled view drops the previous image before
			// BitmapLoader is asked for this contact's photo by phone number at 40 dp square.
			photoImage.setImageResource(R.drawable.bg_photo_default);
			photoImage.setPosition(i);
			photoImage.setSubPosition(i);
			BitmapLoader.getInstance(context).display(
					photoImage, 
					i, 
					i, 
					c.getPhone(), 
					ScreenUtil.dpToPx(40.0F), 
					ScreenUtil.dpToPx(40.0F), 
					4);

			TextView nameText = (TextView) layout.findViewById(R.id.tv_name);
			nameText.setText(c.getName());

			if (c.isSelected()) {
				TextView descText = (TextView) layout.findViewById(R.id.tv_des);
				List<String> emails = c.getEmails();
				String showEmail = "";
				int size = emails.size();
				// Up to three emails are joined, each followed by a full-width comma. With more
				// than three, the trailing comma stays and an ellipsis is added; otherwise the
				// trailing comma is cut. Example: a, b gives "a，b"; a, b, c, d gives "a，b，c，...".
				for (int j = 0; j < size && j < 3; j++) {
					String email = emails.get(j);
					showEmail = showEmail + email + "，";
				}
				if (emails.size() > 3) {
					showEmail = showEmail + "...";
				} else if (size > 0) {
					showEmail = showEmail.substring(0, showEmail.length() - 1);
				}
				// An empty email list leaves an empty string, which hides the description.
				if (TextUtils.isEmpty(showEmail)) {
					descText.setVisibility(View.GONE);
				} else {
					descText.setVisibility(View.VISIBLE);
					descText.setText(showEmail);
				}
			} else if (c.isMerged()) {
				TextView descText = (TextView) layout.findViewById(R.id.tv_des);
				List<String> addresses = c.getAddresses();
				String address = "";
				int size = addresses.size();
				// Same scheme as the emails but capped at two addresses: x, y, z gives "x，y，...".
				for (int j = 0; j < size && j < 2; j++) {
					String ads = addresses.get(j);
					address = address + ads + "，";
				}
				if (addresses.size() > 2) {
					address = address + "...";
				} else if (size > 0) {
					address = address.substring(0, address.length() - 1);
				}
				if (TextUtils.isEmpty(address)) {
					descText.setVisibility(View.GONE);
				} else {
					descText.setVisibility(View.VISIBLE);
					descText.setText(address);
				}
			} else {
				TextView descText = (TextView) layout.findViewById(R.id.tv_des);
				descText.setVisibility(View.GONE);
			}

			ImageView mergeIco = (ImageView) layout.findViewById(R.id.ImageView_Photo_Merge);
			// In an excluded group every contact shows the merge icon, and the short line is
			// forced visible, overriding the position rule above.
			if (isMarkedForNotMerge) {
				mergeIco.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.item_short_line).setVisibility(View.VISIBLE);
			} else {
				mergeIco.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
