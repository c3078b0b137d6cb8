/*
 * Binds a list of SlotGroup rows, each drawn as four image slots with an optional header line, and
 * turns taps on them into ViewEventListener callbacks. On first use getView inflates a row and
 * stores its child views in a SlotViewManager kept as the row's tag. On every bind it tags the
 * clickable views with the row position, sets up the header and calls bindSlots for the four
 * slots. Two shared click listeners read that position tag back: slot-area taps go to onItemClick,
 * while header toggle and check_image/uncheck_image taps go to onItemLongClick. The header toggle
 * writes SlotGroup.expanded, and the next getView for that row reads it back to draw the toggle.
 */
package com.tencent.qqpim.ui.transfer.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.OneImageView;
import com.tencent.qqpim.ui.components.listener.ViewEventListener;
import com.tencent.qqpim.ui.object.SlotGroup;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class FourHeadImageAdapter extends BaseAdapter {

	/**
	 * These three fields are shared by all rows. They refer to the header views of the most recent
	 * row bound with a visible toggle or whose toggle was tapped, and getView overwrites them on
	 * each such bind.
	 */
	private TextView selectAllText;
	private ImageView imageView;
	private boolean click = false;

	/**
	 * Handles the header toggle (select_all_iv and headwordRight) and the check and uncheck icons
	 * of the four slots. Every view it is attached to carries its row position as an Integer tag
	 * written in getView, so the cast below depends on getView having bound that view.
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			// Stays -1 for the header toggle, so the listener can tell that the tap was not on a
			// slot.
			int slotType = -1;
			switch (view.getId()) {
			case R.id.select_all_iv:
			case R.id.headwordRight:
				// The shared fields are pointed at the tapped row's header and click starts from
				// that row's expanded. If the row cannot be found, imageView is null, so the text
				// and icon stay untouched, but expanded is still written from the current click value.
				SlotViewManager row = findRowManager(view);
				imageView = row != null ? row.badgeIcon : null;
				selectAllText = row != null ? row.subtitleText : null;
				click = groups.get(position).expanded;
				if (imageView != null) {
					// The branch flips the state. For example, when expanded is false, click
					// becomes true, the text shows discard_select_all with select_all_while_icon,
					// and the write below stores true; a second tap reverses both.
					if (!click) {
						click = true;
						selectAllText.setText(R.string.discard_select_all);
						imageView.setImageResource(R.drawable.select_all_while_icon);
					} else {

						click = false;
						selectAllText.setText(R.string.select_all_msg);
						imageView.setImageResource(R.drawable.select_cancel_gree);
					}
				}
				groups.get(position).expanded = click;
				if (listener != null) {
				    // The header toggle reports through onItemLongClick with a null item and slot
				    // type -1, unlike the slot icons, which pass the row's SlotGroup.
				    listener.onItemLongClick(position, slotType, view, null);
				}
				break;
				
			// The check icon and the uncheck icon of a slot map to the same slot index, 0 to 3 for
			// slots one to four, and the listener receives the row's SlotGroup as the item.
			case R.id.check_image1:
			case R.id.uncheck_image1:
			    slotType = 0;
			    if (listener != null) {
                    listener.onItemLongClick(position, slotType, view, getItem(position));
                }
			    break;
			case R.id.check_image2:
            case R.id.uncheck_image2:
                slotType = 1;
                if (listener != null) {
                    listener.onItemLongClick(position, slotType, view, getItem(position));
                }
                break;
            case R.id.check_image3:
            case R.id.uncheck_image3:
                slotType = 2;
                if (listener != null) {
                    listener.onItemLongClick(position, slotType, view, getItem(position));
                }
                break;
            case R.id.check_image4:
            case R.id.uncheck_image4:
                slotType = 3;
                if (listener != null) {
                    listener.onItemLongClick(position, slotType, view, getItem(position));
                }
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles taps on each slot's whole area (one_item_relative_layout1 to 4) and forwards them to
	 * onItemClick with slot index 0 to 3; any other id falls through without a callback.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			int slotType = -1;
			switch (view.getId()) {
			case R.id.one_item_relative_layout1:
				slotType = 0;
				if (listener != null) {
					listener.onItemClick(position, slotType, view,
							getItem(position));
				}
				break;

			case R.id.one_item_relative_layout2:
				slotType = 1;
				if (listener != null) {
					listener.onItemClick(position, slotType, view,
							getItem(position));
				}
				break;

			case R.id.one_item_relative_layout3:
				slotType = 2;
				if (listener != null) {
					listener.onItemClick(position, slotType, view,
							getItem(position));
				}
				break;

			case R.id.one_item_relative_layout4:
				slotType = 3;
				if (listener != null) {
					listener.onItemClick(position, slotType, view,
							getItem(position));
				}
				break;
			}
		}
	};

	/**
	 * Read on every bind and every click; stored positions index straight into it, so it must
	 * still hold that position when a tap on a previously bound row arrives.
	 */
	private List<SlotGroup> groups;

	private Context context;

	/**
	 * Passed unchanged to resetSlot and bindSlot on every bind; this adapter does not read it
	 * itself.
	 */
	private final int slotMode;

	private ViewEventListener listener;

	private LayoutInflater inflater;

	/**
	 * The inflater is fetched once from the given context and reused for every new row.
	 */
	public FourHeadImageAdapter(Context context, ViewEventListener listener,
			List<SlotGroup> groups, int slotMode) {
		this.context = context;
		this.listener = listener;
		this.groups = groups;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.slotMode = slotMode;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int which) {
		return groups.get(which);
	}

	@Override
	public long getItemId(int which) {
		// The position itself serves as the id, so ids follow positions rather than the groups
		// stored in the list.
		return which;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.i("FourHeadImageAdapter", "getView() position =" + position + " childCount:" + parent.getChildCount());

		SlotViewManager slotViewManager;

		// Only a fresh row inflates the layout, looks up its views and attaches the listeners; a
		// recycled row reuses the holder saved in its tag, which already carries them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_transfer_four_head,
					null);
			// create a holder use to hold all views
			slotViewManager = new SlotViewManager();			
			
			// slot1
			slotViewManager.coverImage0 = (OneImageView) convertView
					.findViewById(R.id.one_image_view1);
			slotViewManager.primaryLayout0 = (RelativeLayout) convertView
					.findViewById(R.id.click_layout1);
			slotViewManager.extraIcon0 = (ImageView) convertView
					.findViewById(R.id.check_image1);
			slotViewManager.secondaryLayout0 = (RelativeLayout) convertView
					.findViewById(R.id.uncheck_layout1);
			slotViewManager.extraIcon1 = (ImageView) convertView
					.findViewById(R.id.uncheck_image1);
			slotViewManager.extraLayout0 = (RelativeLayout) convertView
					.findViewById(R.id.one_item_relative_layout1);
			slotViewManager.stateIconB0 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_green1);
			slotViewManager.stateIconA0 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_blue1);
			slotViewManager.stateIconC0 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_red1);
			slotViewManager.stateIconD0 = (ImageView) convertView
					.findViewById(R.id.cover1);
			slotViewManager.stateIconE0 = (ImageView) convertView
					.findViewById(R.id.white_cover1);

			// Each slot wires its whole area to itemClickListener and both its check and uncheck
			// icons to headerClickListener; slots two to four repeat this with their matching ids.
			slotViewManager.extraLayout0.setOnClickListener(itemClickListener);
			slotViewManager.extraIcon0.setOnClickListener(headerClickListener);
			slotViewManager.extraIcon1.setOnClickListener(headerClickListener);

			// slot2
			slotViewManager.coverImage1 = (OneImageView) convertView
					.findViewById(R.id.one_image_view2);
			slotViewManager.primaryLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.click_layout2);
			slotViewManager.extraIcon2 = (ImageView) convertView
					.findViewById(R.id.check_image2);
			slotViewManager.secondaryLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.uncheck_layout2);
			slotViewManager.extraIcon3 = (ImageView) convertView
					.findViewById(R.id.uncheck_image2);
			slotViewManager.extraLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.one_item_relative_layout2);
			slotViewManager.stateIconB1 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_green2);
			slotViewManager.stateIconA1 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_blue2);
			slotViewManager.stateIconC1 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_red2);
			slotViewManager.stateIconD1 = (ImageView) convertView
					.findViewById(R.id.cover2);
			slotViewManager.stateIconE1 = (ImageView) convertView
					.findViewById(R.id.white_cover2);

			slotViewManager.extraLayout1.setOnClickListener(itemClickListener);
			slotViewManager.extraIcon2.setOnClickListener(headerClickListener);
			slotViewManager.extraIcon3.setOnClickListener(headerClickListener);

			// slot3
			slotViewManager.coverImage2 = (OneImageView) convertView
					.findViewById(R.id.one_image_view3);
			slotViewManager.primaryLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.click_layout3);
			slotViewManager.extraIcon4 = (ImageView) convertView
					.findViewById(R.id.check_image3);
			slotViewManager.secondaryLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.uncheck_layout3);
			slotViewManager.extraIcon5 = (ImageView) convertView
					.findViewById(R.id.uncheck_image3);
			slotViewManager.extraLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.one_item_relative_layout3);
			slotViewManager.stateIconB2 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_green3);
			slotViewManager.stateIconA2 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_blue3);
			slotViewManager.stateIconC2 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_red3);
			slotViewManager.stateIconD2 = (ImageView) convertView
					.findViewById(R.id.cover3);
			slotViewManager.stateIconE2 = (ImageView) convertView
					.findViewById(R.id.white_cover3);

			slotViewManager.extraLayout2.setOnClickListener(itemClickListener);
			slotViewManager.extraIcon4.setOnClickListener(headerClickListener);
			slotViewManager.extraIcon5.setOnClickListener(headerClickListener);

			// slot4
			slotViewManager.coverImage3 = (OneImageView) convertView
					.findViewById(R.id.one_image_view4);
			slotViewManager.primaryLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.click_layout4);
			slotViewManager.extraIcon6 = (ImageView) convertView
					.findViewById(R.id.check_image4);
			slotViewManager.secondaryLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.uncheck_layout4);
			slotViewManager.extraIcon7 = (ImageView) convertView
					.findViewById(R.id.uncheck_image4);
			slotViewManager.extraLayout3 = (RelativeLayout) convertView
					.findViewById(R.id.one_item_relative_layout4);
			slotViewManager.stateIconB3 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_green4);
			slotViewManager.stateIconA3 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_blue4);
			slotViewManager.stateIconC3 = (ImageView) convertView
					.findViewById(R.id.jiaobiao_red4);
			slotViewManager.stateIconD3 = (ImageView) convertView
					.findViewById(R.id.cover4);
			slotViewManager.stateIconE3 = (ImageView) convertView
					.findViewById(R.id.white_cover4);

			slotViewManager.extraLayout3.setOnClickListener(itemClickListener);
			slotViewManager.extraIcon6.setOnClickListener(headerClickListener);
			slotViewManager.extraIcon7.setOnClickListener(headerClickListener);

			slotViewManager.footerLayout = (RelativeLayout) convertView
					.findViewById(R.id.headword_rlayout);
			slotViewManager.titleText = (TextView) convertView
					.findViewById(R.id.headwordLeft);
			slotViewManager.subtitleText = (TextView) convertView
					.findViewById(R.id.headwordRight);
			slotViewManager.badgeIcon = (ImageView) convertView
					.findViewById(R.id.select_all_iv);

			// The header text and its icon toggle the same state, so a tap on either one is
			// handled the same way.
			slotViewManager.subtitleText.setOnClickListener(headerClickListener);
			slotViewManager.badgeIcon.setOnClickListener(headerClickListener);

			// store the holder with the view.
			convertView.setTag(slotViewManager);
		} else {
			// A recycled row returns the holder stored when it was first inflated; findRowManager
			// also relies on this tag to reach the row from a header view.
			slotViewManager = (SlotViewManager) convertView.getTag();
		}

		// Positions are written on every bind, not only on inflation, because a recycled row may
		// now show another position and the click handlers read nothing but these tags.
		slotViewManager.extraLayout0.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon0.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon1.setTag(Integer.valueOf(position));

		slotViewManager.extraLayout1.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon2.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon3.setTag(Integer.valueOf(position));

		slotViewManager.extraLayout2.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon4.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon5.setTag(Integer.valueOf(position));

		slotViewManager.extraLayout3.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon6.setTag(Integer.valueOf(position));
		slotViewManager.extraIcon7.setTag(Integer.valueOf(position));

		slotViewManager.subtitleText.setTag(Integer.valueOf(position));
		slotViewManager.badgeIcon.setTag(Integer.valueOf(position));

		// Called before the header and slots are bound, with the same slotMode that bindSlot later
		// receives.
		slotViewManager.resetSlot(slotMode);


		// A non-empty label shows the header with that label; checked hides the toggle entirely,
		// and otherwise the toggle mirrors expanded. An empty label shows the header only at
		// position 0, where checked is not consulted.
		if (!TextUtils.isEmpty(groups.get(position).label)) {
			slotViewManager.footerLayout.setVisibility(View.VISIBLE);
			slotViewManager.titleText.setText(groups.get(position).label);
			if (groups.get(position).checked) {
				slotViewManager.subtitleText.setVisibility(View.GONE);
				slotViewManager.badgeIcon.setVisibility(View.GONE);
			} else {
				slotViewManager.subtitleText.setVisibility(View.VISIBLE);
				slotViewManager.badgeIcon.setVisibility(View.VISIBLE);

				imageView = slotViewManager.badgeIcon;
				selectAllText = slotViewManager.subtitleText;
				// click is kept equal to this row's expanded, so it matches the text and icon just
				// drawn.
				if (groups.get(position).expanded) {
					click = true;
					selectAllText.setText(R.string.discard_select_all);
					imageView.setImageResource(R.drawable.select_all_while_icon);
				} else {
					click = false;
					selectAllText.setText(R.string.select_all_msg);
					imageView.setImageResource(R.drawable.select_cancel_gree);
				}

				// pinned overrides the expanded look. The toggle always shows select_all_msg with
				// select_cancel_gree, is dimmed to a third of full opacity and is disabled, so
				// taps do not reach headerClickListener.
				if (groups.get(position).pinned) {
					Logger.i("FourHeadImageAdapter", "1. send all picture holy shit !!!");
					// View.setAlpha exists only from API level 11, so older devices keep full
					// opacity and show the pinned state only by disabling the toggle.
					if (Build.VERSION.SDK_INT >= 11) {
						slotViewManager.subtitleText.setAlpha(0.33F);
						slotViewManager.badgeIcon.setAlpha(0.33F);
					}
					slotViewManager.subtitleText
							.setText(R.string.select_all_msg);
					slotViewManager.badgeIcon
							.setImageResource(R.drawable.select_cancel_gree);
					slotViewManager.subtitleText.setEnabled(false);
					slotViewManager.badgeIcon.setEnabled(false);
				} else {
					// Unpinned rows restore full alpha and the enabled state, because a recycled
					// row may still carry the dimmed, disabled toggle of a pinned group.
					if (Build.VERSION.SDK_INT >= 11) {
						slotViewManager.subtitleText.setAlpha(1F);
						slotViewManager.badgeIcon.setAlpha(1F);
					}
					slotViewManager.subtitleText.setEnabled(true);
					slotViewManager.badgeIcon.setEnabled(true);
				}

			}
		} else {
			// only the first header will be displayed
			if (position == 0) {
				slotViewManager.footerLayout.setVisibility(View.VISIBLE);

				// Uses the same toggle and pinned handling as the labelled case, applied here to
				// position 0.
				imageView = slotViewManager.badgeIcon;
				selectAllText = slotViewManager.subtitleText;
				if (groups.get(position).expanded) {
					click = true;
					selectAllText.setText(R.string.discard_select_all);
					imageView.setImageResource(R.drawable.select_all_while_icon);
				} else {
					click = false;
					selectAllText.setText(R.string.select_all_msg);
					imageView.setImageResource(R.drawable.select_cancel_gree);
				}
				if (groups.get(position).pinned) {
					Logger.i("FourHeadImageAdapter", "2. send all picture holy shit !!!");
					if (Build.VERSION.SDK_INT >= 11) {
						slotViewManager.subtitleText.setAlpha(0.33F);
						slotViewManager.badgeIcon.setAlpha(0.33F);
					}
					slotViewManager.subtitleText
							.setText(R.string.select_all_msg);
					slotViewManager.badgeIcon
							.setImageResource(R.drawable.select_cancel_gree); 
					slotViewManager.subtitleText.setEnabled(false);
					slotViewManager.badgeIcon.setEnabled(false);
				} else {
					if (Build.VERSION.SDK_INT >= 11) {
						slotViewManager.subtitleText.setAlpha(1F);
						slotViewManager.badgeIcon.setAlpha(1F);
					}
					slotViewManager.subtitleText.setEnabled(true);
					slotViewManager.badgeIcon.setEnabled(true);
				}

			} else {
				// Rows after the first that have no label hide the whole header, including its
				// toggle.
				slotViewManager.footerLayout.setVisibility(View.GONE);
			}
		}

		// The slots are bound after the header, using the same holder and position.
		bindSlots(slotViewManager, position);

		return convertView;
	}

	/**
	 * Walks up from a header view to the row whose tag holds its SlotViewManager.
	 */
	private static SlotViewManager findRowManager(View view) {
		// Starts at the direct parent and stops at the first ancestor whose tag is a
		// SlotViewManager, which is the row root tagged in getView. It returns null once the
		// parent chain leaves View objects, for example above the view root.
		Object parent = view.getParent();
		while (parent instanceof View) {
			Object tag = ((View) parent).getTag();
			if (tag instanceof SlotViewManager) {
				return (SlotViewManager) tag;
			}
			parent = ((View) parent).getParent();
		}
		return null;
	}

	/**
	 * Binds the slots from index 3 down to 0. switchSlotLayout runs only for a non-null slot, with
	 * its selected flag and isIdle result, but bindSlot is called for every slot, including null
	 * ones; for example, a group with only primary set passes null for slots 3, 2 and 1.
	 */
	private void bindSlots(SlotViewManager slotViewManager, int position) {
		// quaternary
		if (groups.get(position).quaternary != null) {
			slotViewManager.switchSlotLayout(3, 
					groups.get(position).quaternary.selected, 
					groups.get(position).quaternary.isIdle());
		}
		slotViewManager.bindSlot(context, groups.get(position).quaternary, position, 3, slotMode);

		// tertiary
		if (groups.get(position).tertiary != null) {
			slotViewManager.switchSlotLayout(2, 
					groups.get(position).tertiary.selected, 
					groups.get(position).tertiary.isIdle());
		}
		slotViewManager.bindSlot(context, groups.get(position).tertiary, position, 2, slotMode);

		// secondary
		if (groups.get(position).secondary != null) {
			slotViewManager.switchSlotLayout(1, 
					groups.get(position).secondary.selected, 
					groups.get(position).secondary.isIdle());
		}
		slotViewManager.bindSlot(context, groups.get(position).secondary, position, 1, slotMode);

		// primary
		if (groups.get(position).primary != null) {
			slotViewManager.switchSlotLayout(0, 
					groups.get(position).primary.selected, 
					groups.get(position).primary.isIdle());
		}
		slotViewManager.bindSlot(context, groups.get(position).primary, position, 0, slotMode);
		
	}
}
