/*
 * Adapter for a read-only list in which each row is one duplicate group, drawn as a vertical
 * container holding one sub-row per MergeCandidate in the group's matchedNames. getView reuses or
 * inflates the row, then adds or removes children until their count equals the candidate count.
 * bindMergeItem then fills each child with a photo, a name, a short detail line, and divider and
 * check-mark visibility. Rows are disabled for clicks and all report id 0.
 */
package com.tencent.qqpim.apps.mergecontact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.belnonor.ui.components.OneImageView;
import com.tencent.qqpim.ui.util.ImageManager;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import java.util.List;

public class AutoMergeAdapter extends BaseAdapter {
	private final List<RepeatContactGroup> mergeGroups;
	private final LayoutInflater inflater;
	private final Context context;

	public AutoMergeAdapter(Context context, final List<RepeatContactGroup> mergeGroup) {
		this.mergeGroups = mergeGroup;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isEnabled(final int position) {
		// Every row is disabled, so the list itself never reports row clicks.
		return false;
	}

	@Override
	public int getCount() {
		return this.mergeGroups == null ? 0 : this.mergeGroups.size();
	}

	@Override
	public Object getItem(final int position) {
		return this.mergeGroups.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		AutoMergeViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new AutoMergeViewHolder();
			view = this.inflater.inflate(R.layout.list_merge_auto_item_contact, null);
			viewHolder.itemContainer = (LinearLayout) view.findViewById(R.id.autoMergeItem);
			// A newly inflated row starts with two sub-rows; the sizing step below adjusts that to
			// the group.
			for (int i = 0; i < 2; i++) {
				View subView = this.inflater.inflate(R.layout.list_merge_sub_item_contact, null);
				viewHolder.itemContainer.addView(subView);
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (AutoMergeViewHolder) view.getTag();
		}
		List<MergeCandidate> itemData = null;
		int itemCount = 0;
		if (position >= 0 && position < this.mergeGroups.size()) {
			itemData = this.mergeGroups.get(position).matchedNames;
			itemCount = itemData.size();
		}
		final int viewCount = viewHolder.itemContainer.getChildCount();
		// Example: a recycled row with 2 children bound to a group of 3 candidates gets 1 more
		// child; bound to 1 candidate, its last child is removed, leaving 1.
		if (itemCount > viewCount) {
			for (int i = 0; i < itemCount - viewCount; i++) {
				final View subView = this.inflater.inflate(R.layout.list_merge_sub_item_contact, null);
				viewHolder.itemContainer.addView(subView);
			}
		} else if (itemCount < viewCount) {
			for (int i = 0; i < viewCount - itemCount; i++) {
				viewHolder.itemContainer.removeViewAt(viewHolder.itemContainer.getChildCount() - 1);
			}
		}
		this.bindMergeItem(viewHolder, itemData, this.mergeGroups.get(position).isSingle);
		return view;
	}

	private void bindMergeItem(final AutoMergeViewHolder viewHolder, final List<MergeCandidate> itemData, final boolean singleMode) {
		int index = -1;
		if (itemData != null) {
			for (MergeCandidate data : itemData) {
				index++;
				final RelativeLayout line = (RelativeLayout) viewHolder.itemContainer.getChildAt(index);
				// Divider rule: a lone candidate shows it, and otherwise only the last candidate
				// shows it; singleMode below forces it visible on every sub-row.
				if (itemData.size() == 1) {
					line.findViewById(R.id.item_short_line).setVisibility(View.VISIBLE);
				} else if (index == 0) {
					line.findViewById(R.id.item_short_line).setVisibility(View.INVISIBLE);
				} else if (index == itemData.size() - 1) {
					line.findViewById(R.id.item_short_line).setVisibility(View.VISIBLE);
				} else {
					line.findViewById(R.id.item_short_line).setVisibility(View.INVISIBLE);
				}
				final OneImageView imgView = (OneImageView) line.findViewById(R.id.ImageView_Photo);
				imgView.setImageResource(R.drawable.bg_photo_default);
				// The candidate index serves as both position and sub-position for the image
				// request, which asks for a 40dp square.
				imgView.setPosition(index);
				imgView.setSubPosition(index);

				ImageManager.getInstance(this.context).display(imgView, index, index,
						data.getSource(), DisplayUtil.dpToPx(40f),
						DisplayUtil.dpToPx(40f) , 4);
				final TextView nameTextView = (TextView) line.findViewById(R.id.tv_name);
				nameTextView.setText(data.getName());
				// isMerged takes precedence over isSelected: merged candidates list aliases,
				// selected ones list phones, and the rest hide the detail line.
				if (data.isMerged()) {
					final TextView desTextView = (TextView) line.findViewById(R.id.tv_des);
					final List<String> allAliases = data.getAliases();
					String fileds = "";
					int len = allAliases.size();
					// Joins at most three aliases with a full-width comma. Example: A, B, C, D
					// become "A，B，C，..." with the last comma kept; A, B become "A，B" once the
					// trailing comma is cut; no aliases hides the view.
					for (int i = 0; i < len && i < 3; i++) {
						fileds += allAliases.get(i) + "，";
					}
					if (allAliases.size() > 3) {
						fileds = fileds + "...";
					} else if (fileds.length() > 0) {
						fileds = fileds.substring(0, fileds.length() - 1);
					}

					if (TextUtils.isEmpty(fileds)) {
						desTextView.setVisibility(View.GONE);
					} else {
						desTextView.setVisibility(View.VISIBLE);
						desTextView.setText(fileds);
					}
				} else if (data.isSelected()) {
					final TextView desTextView = (TextView) line.findViewById(R.id.tv_des);
					final List<String> allAliases = data.getPhones();
					String fileds = "";
					int len = allAliases.size();
					// Same joining with a limit of two phones, so three phones give "P1，P2，...".
					for (int i = 0; i < len && i < 2; i++) {
						fileds += allAliases.get(i) + "，";
					}
					if (allAliases.size() > 2) {
						fileds = fileds + "...";
					} else if (fileds.length() > 0) {
						fileds = fileds.substring(0, fileds.length() - 1);
					}
					if (TextUtils.isEmpty(fileds)) {
						desTextView.setVisibility(View.GONE);
					} else {
						desTextView.setVisibility(View.VISIBLE);
						desTextView.setText(fileds);
					}
				} else {
					line.findViewById(R.id.tv_des).setVisibility(View.GONE);
				}
				final ImageView checkIView = (ImageView) line.findViewById(R.id.ImageView_Photo_Merge);
				// singleMode comes from the group's isSingle and shows the check mark on every
				// candidate.
				if (singleMode) {
					checkIView.setVisibility(View.VISIBLE);
					line.findViewById(R.id.item_short_line).setVisibility(View.VISIBLE);
				} else {
					checkIView.setVisibility(View.GONE);
				}
			}
		}
	}

	private class AutoMergeViewHolder {
		LinearLayout itemContainer = null;
	}
}
