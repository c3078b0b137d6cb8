/*
 * Full-screen picture browser over groups of four slots that lets the user flip through items,
 * tick them into a shared selection and report the result. setData must run first: it installs a
 * BigPictureAdapter, jumps to the start picture and stores the group and selection lists that the
 * gallery listeners index into. Each selection or tap recomputes a status hint from the item's
 * flags and redraws the top bar and the selection-count bottom bar. A selection also releases
 * picture views beyond one neighbour on each side. The back key, the back button and the bottom
 * button all notify the SelectionListener with the selected and viewed items, then release every
 * picture.
 */
package com.tencent.qqpim.ui.sms;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.ui.components.GirlImageView;
import com.tencent.qqpim.ui.components.TransferGallery;
import com.tencent.belnonor.ui.components.listener.SelectionListener;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.object.SlotGroup;
import com.tencent.belnonor.ui.object.SyncItem;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BigPictureDialog extends Dialog {

	private final Context context;

	private final TransferGallery gallery;
	private final TextView titleText;
	private List<SlotGroup> items;
	/**
	 * Stored by reference from setData, so ticks and unticks change the caller's list; a new list
	 * is created here only if the caller passed null.
	 */
	private List<SyncItem> selectedItems;
	/**
	 * Grows by one on every gallery selection, with no duplicate check.
	 */
	private List<SyncItem> viewedItems;
	private SyncItem currentItem = null;

	private BigPictureAdapter adapter;
	/**
	 * Slots per group; it must match the four used by BigPictureAdapter so that flat positions map
	 * back to the right slot.
	 */
	private final int seg = 4;

	private RelativeLayout topBarLayout = null;
	private Button backButton = null;
	private ImageView checkImage = null;

	private RelativeLayout bottomLayout = null;
	private Button bottomButton = null;
	private PatchedTextView bottomWording = null;

	/**
	 * Shared visibility of both bars, flipped by each tap on a picture.
	 */
	private boolean topBarVisible = true;

	private final int width;
	private final int height;

	private final boolean showBottomBar;
	private SelectionListener listener;

	public BigPictureDialog(Context context, int deviceWidth,
			int deviceHeight, boolean showBottomBar) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.showBottomBar = showBottomBar;

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.big_picture_custom, null);

		gallery = (TransferGallery) v.findViewById(R.id.big_image_gallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap toggles both bars between shown and hidden.
				if (topBarVisible) {
					topBarVisible = false;
				} else {
					topBarVisible = true;
				}

				// Turns a flat position back into group and slot: position 9 is group 2, slot 1.
				int section = position / seg;
				int postion = position % seg;
				SlotGroup group = items.get(section);
				SyncItem item = group.getSlot(postion);
				currentItem = item;
				String hint = "";
				boolean showCheck = true;
				// The first set flag, in the order trashed, queued, done, locked, flagged, picks
				// the hint and hides the checkbox, so an item in any of these states cannot be
				// ticked; with no flag set the hint is empty and the checkbox shows. The same
				// chain is repeated in onItemSelected, setData and the checkbox click.
				if (currentItem.trashed) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_receiving);
					showCheck = false;
				} else if (currentItem.queued) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_received);
					showCheck = false;
				} else if (currentItem.done) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_sended);
					showCheck = false;
				} else if (currentItem.locked) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_sending);
					showCheck = false;
				} else if (currentItem.flagged) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_send_fail);
					showCheck = false;
				}

				updateTopBar(topBarVisible, hint, showCheck,
						currentItem.selected);
				updateBottomBar(topBarVisible);
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int section = position / seg; // 所在分区
				int postion = position % seg; // 分区中的位置
				SlotGroup group = items.get(section);
				SyncItem item = group.getSlot(postion);
				// Created on first use, so it stays null if nothing is ever selected.
				if (viewedItems == null) {
					viewedItems = new ArrayList<SyncItem>();
				}
				viewedItems.add(item);
				currentItem = item;
				currentItem.started = true;
				String hint = "";
				boolean showCheck = true;
				if (currentItem.trashed) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_receiving);
					showCheck = false;
				} else if (currentItem.queued) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_received);
					showCheck = false;
				} else if (currentItem.done) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_sended);
					showCheck = false;
				} else if (currentItem.locked) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_sending);
					showCheck = false;
				} else if (currentItem.flagged) {
					hint = context.getResources().getString(
							R.string.transfer_bigpicture_send_fail);
					showCheck = false;
				}

				updateTopBar(topBarVisible, hint, showCheck,
						currentItem.selected);
				updateBottomBar(topBarVisible);

				// Frees picture views more than one position away from what is now on screen.
				releaseOutsideVisible();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		topBarLayout = (RelativeLayout) v.findViewById(R.id.big_topbarLayout);

		backButton = (Button) v.findViewById(R.id.big_topbar_btn_left);
		backButton.setOnClickListener(clickListener);

		titleText = (TextView) v.findViewById(R.id.big_topbar_text);

		checkImage = (ImageView) v.findViewById(R.id.big_check_image);
		checkImage.setOnClickListener(clickListener);

		bottomLayout = (RelativeLayout) v.findViewById(R.id.big_buttom_layout);

		bottomButton = (Button) v.findViewById(R.id.big_buttom_btn);
		bottomButton.setOnClickListener(clickListener);

		bottomWording = (PatchedTextView) v
				.findViewById(R.id.big_buttom_wording);

		// Width is fixed to the device width while height fills the parent; both given sizes are
		// also kept for the adapter's item size.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(deviceWidth,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.width = deviceWidth;
		this.height = deviceHeight;
		setContentView(v, lp);
		// selectedItems is still null here, so the bottom bar starts hidden.
		updateBottomBar(topBarVisible);
	}

	/**
	 * Shown only when the dialog was built with showBottomBar, the bars are visible and at least
	 * one item is selected.
	 */
	private void updateBottomBar(boolean visible) {
		if (showBottomBar && visible && selectedItems != null
				&& selectedItems.size() > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			String word1 = context.getString(R.string.picture_buttom_word_1);
			String word2 = context.getString(R.string.picture_buttom_word_2);

			// The text is word1, then the count, then word2, with the count in a different colour:
			// a word1 of length 3, a count of 12 and a word2 of length 2 give spans [0,3) white,
			// [3,5) highlighted and [5,7) white.
			SpannableString sp = new SpannableString(word1 + selectedItems.size() + word2);
			sp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.white)), 0, word1.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.bottom_layout_wording)), word1.length(),
					sp.length() - word2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.white)), sp.length() - word2.length(),
					sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			bottomWording.setText(sp);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void updateTopBar(boolean visible, String title, boolean showCheck,
			boolean checked) {
		// When hidden, only the layout's visibility changes, so the title and checkbox keep their
		// old state until the bar is shown again.
		if (visible) {
			topBarLayout.setVisibility(View.VISIBLE);
			if (title != null) {
				titleText.setText(title);
			} else {
				titleText.setText("");
			}

			if (showCheck) {
				checkImage.setVisibility(View.VISIBLE);
				if (checked) {
					checkImage.setImageResource(R.drawable.list_checkbox_on);
				} else {
					checkImage.setImageResource(R.drawable.list_checkbox_off);
				}
			} else {
				// INVISIBLE keeps the checkbox's space in the layout and stops it from receiving
				// clicks.
				checkImage.setVisibility(View.INVISIBLE);
			}

		} else {
			topBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * section and position are a group index and a slot within that group; items must be non-null
	 * and must contain section.
	 */
	public void setData(List<SlotGroup> items, List<SyncItem> selectedItems,
			int section, int position) {
		adapter = new BigPictureAdapter(context);
		// The adapter takes height first, then width.
		adapter.setItemSize(height, width);
		adapter.setItems(items);

		gallery.setAdapter(adapter);
		// Group 2, slot 1 gives flat position 9.
		int pos = section * seg + position;
		gallery.setSelection(pos);

		SlotGroup group = items.get(section);
		SyncItem item = null;
		if (group != null) {
			item = group.getSlot(position);
		}
		// An empty slot leaves currentItem and the top bar unchanged.
		if (item != null) {
			currentItem = item;
			currentItem.started = true;

			String hint = "";
			boolean showCheck = true;
			if (currentItem.trashed) {
				hint = context.getResources().getString(
						R.string.transfer_bigpicture_receiving);
				showCheck = false;
			} else if (currentItem.queued) {
				hint = context.getResources().getString(
						R.string.transfer_bigpicture_received);
				showCheck = false;
			} else if (currentItem.done) {
				hint = context.getResources().getString(
						R.string.transfer_bigpicture_sended);
				showCheck = false;
			} else if (currentItem.locked) {
				hint = context.getResources().getString(
						R.string.transfer_bigpicture_sending);
				showCheck = false;
			} else if (currentItem.flagged) {
				hint = context.getResources().getString(
						R.string.transfer_bigpicture_send_fail);
				showCheck = false;
			}

			updateTopBar(topBarVisible, hint, showCheck, currentItem.selected);
		}

		// The gallery listeners and the click handler read these two fields.
		this.items = items;
		this.selectedItems = selectedItems;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key reports to the listener and releases all pictures.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listener != null) {
				listener.onSelectionChanged(selectedItems, viewedItems,
						showBottomBar);
			}
			releaseAll();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Routes the three clickable views by id: the back and bottom buttons report and close, and
	 * the checkbox toggles the current item.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Reports through onSelectionChanged, while the bottom button uses
			// onSelectionConfirmed; both pass the same lists.
			case R.id.big_topbar_btn_left:
				if (BigPictureDialog.this.listener != null) {
					BigPictureDialog.this.listener.onSelectionChanged(
							selectedItems, viewedItems, showBottomBar);
				}
				releaseAll();
				BigPictureDialog.this.dismiss();
				break;
			case R.id.big_check_image:
				if (currentItem != null) {
					// Selecting adds the item unless one with an equal title is already listed;
					// deselecting removes it only when a title match exists.
					if (!currentItem.selected) {
						PerfStatsDelegate.recordCount(30229);
						currentItem.selected = true;
						if (selectedItems == null) {
							selectedItems = new ArrayList<SyncItem>();
						}
						boolean contain = false;
						Iterator<SyncItem> iterator = selectedItems.iterator();
						while (iterator.hasNext()) {
							SyncItem item = iterator.next();
							// Titles are compared with equals called on currentItem.title, so that
							// title must be non-null.
							if (currentItem.title.equals(item.title)) {
								contain = true;
								break;
							}
						}

						if (!contain) {
							selectedItems.add(currentItem);
						}
					} else {
						currentItem.selected = false;
						if (selectedItems != null && selectedItems.size() > 0) {
							Iterator<SyncItem> iterator = selectedItems
									.iterator();
							while (iterator.hasNext()) {
								SyncItem item = iterator.next();
								if (currentItem.title.equals(item.title)) {
									// Removes currentItem itself through remove(Object), once a
									// title match has been found.
									selectedItems.remove(currentItem);
									break;
								}
							}
						}
					}
					String hint = "";
					boolean showCheck = true;
					if (currentItem.trashed) {
						hint = context.getResources().getString(
								R.string.transfer_bigpicture_receiving);
						showCheck = false;
					} else if (currentItem.queued) {
						hint = context.getResources().getString(
								R.string.transfer_bigpicture_received);
						showCheck = false;
					} else if (currentItem.done) {
						hint = context.getResources().getString(
								R.string.transfer_bigpicture_sended);
						showCheck = false;
					} else if (currentItem.locked) {
						hint = context.getResources().getString(
								R.string.transfer_bigpicture_sending);
						showCheck = false;
					} else if (currentItem.flagged) {
						hint = context.getResources().getString(
								R.string.transfer_bigpicture_send_fail);
						showCheck = false;
					}

					// Redraws both bars so the checkbox image and the selected count reflect the
					// toggle.
					updateTopBar(topBarVisible, hint, showCheck,
							currentItem.selected);
					updateBottomBar(topBarVisible);
				}
				break;
			case R.id.big_buttom_btn:
				if (BigPictureDialog.this.listener != null) {
					BigPictureDialog.this.listener.onSelectionConfirmed(
							selectedItems, viewedItems, showBottomBar);
				}

				// Pictures are released before dismissing, as on the back button path above.
				releaseAll();
				BigPictureDialog.this.dismiss();
				break;
			}
		}
	};

	/**
	 * Keeps the visible pictures plus one on each side: with visible positions 5 to 6 and 20
	 * items, start is 4 and end is 7, so positions 0 to 3 and 7 to 18 are released.
	 */
	private void releaseOutsideVisible() {
		int start = gallery.getFirstVisiblePosition() - 1;
		int end = gallery.getLastVisiblePosition() + 1;
		Logger.v("BigPictureDialog", "start:" + start);
		Logger.v("BigPictureDialog", "end:" + end);

		// 回收start前面的图片
		if (start > 0) {
			releaseRange(0, start);
		}

		// The same check applies to end: nothing is released on this side when end reaches the
		// last index.
		if (end < adapter.getCount() - 1) {
			releaseRange(end, adapter.getCount() - 1);
		}
		return;
	}

	/**
	 * Covers every position from 0 to count - 1.
	 */
	private void releaseAll() {
		releaseRange(0, adapter.getCount());
	}

	/**
	 * Releases the gallery children showing positions start up to end - 1. Positions with no
	 * child are skipped.
	 */
	private void releaseRange(int start, int end) {
		// Gallery children are indexed from the first visible position: with first visible
		// position 5, position 7 is child 2.
		for (int i = start; i < end; i++) {
			// 获取当前View的子View
			GirlImageView preView = (GirlImageView) gallery.getChildAt(i
					- gallery.getFirstVisiblePosition());
			if (preView != null) {
				Logger.v("BigPictureDialog",
						"del pos:" + i + "view pos:" + preView.getPosition());
				preView.release();
			}
		}
	}

}
