/*
 * Backs a list of software restore entries and draws each row with one of seven layouts, chosen by
 * the item's integer state. A restore driver marks the active row with setPosition, pushes
 * progress through setProgress, and can cancel the rest with cancelRemaining. Row buttons change
 * item state in place and report to the AdapterListener. Every refresh goes through the overridden
 * notifyDataSetChanged, which first tells the listener whether any item is still restoring or
 * waiting. Icons are requested from a RemoteImageLoader by row position, and onSuccess attaches
 * one only if the bitmap's URL still matches that row.
 */
package com.tencent.belnonor.ui.software.restore;

import viewholder.CanceledViewHolder;
import viewholder.FailedViewHolder;
import viewholder.FinishedViewHolder;
import viewholder.InstalledViewHolder;
import viewholder.NotEnoughSpaceViewHolder;
import viewholder.RestoringViewHolder;
import viewholder.WaitingViewHolder;

import app.ui.util.BitmapCallback;
import app.ui.util.RemoteImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

/**
 * List adapter showing the restore state of each software item.
 * Item states: 0 restoring, 1 waiting, 2 finished, 3 failed,
 * 4 not enough space, 5 canceled, 6 installed.
 */
public class SoftRestoreAdapter2 extends BaseAdapter implements BitmapCallback {

	/**
	 * The caller's list is kept by reference and not copied, so state and progress changes made
	 * here are visible to the caller, and clear empties the caller's list too.
	 */
	private ArrayList<SoftRestoreItem> items;
	private final LayoutInflater inflater;
	private AdapterListener listener;
	/**
	 * Stays null when the constructor gets a null list. The bind methods call it without a check,
	 * but they are only reached through getView, which returns early on a null list.
	 */
	private RemoteImageLoader iconLoader = null;
	private Context context;
	/**
	 * Index of the row being restored, 0 until setPosition is called. setProgress and
	 * cancelRemaining both act relative to it.
	 */
	private int position;

	/**
	 * The ids passed to these callbacks are item ids read from button tags, not list positions.
	 * onBottomViewRefresh receives true when no item is restoring or waiting.
	 */
	public interface AdapterListener {
		public void onRetryBtnClick(int id);
		public void onCancelBtnClick(int id);
		public void onInstallBtnClick(int id);
		public void onBottomViewRefresh(boolean complete);
	}

	/**
	 * The listener must be non-null, because notifyDataSetChanged calls it without a check.
	 */
	public SoftRestoreAdapter2(Context context, ArrayList<SoftRestoreItem> softRestoreItems, AdapterListener listener) {
		this.items = softRestoreItems;
		this.listener = listener;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a null list the loader is never fetched, and this adapter is not registered for
		// icon callbacks.
		if (softRestoreItems == null) {
			return;
		}

		iconLoader = RemoteImageLoader.getInstance();
		iconLoader.setListener(this);
	}

	/**
	 * The position is recorded even when it is out of range, but only an in-range item is switched
	 * to restoring. No refresh happens here, so the row redraws on the next setProgress or other
	 * refresh.
	 */
	public void setPosition(int _position) {
		this.position = _position;

		if (null != items && items.size() > _position) {
			SoftRestoreItem item = items.get(_position);
			item.state = 0; // restoring
		}
	}

	public void setProgress(int _progress) {
		if (null != items && items.size() > position) {
			SoftRestoreItem item = items.get(position);
			// Progress only moves up. For example, with a stored value of 40, a call with 35 or 40
			// is ignored, while 55 is stored and triggers a redraw. retryItem resets progress to 0
			// so that a new run can report from the start.
			if (item.progress < _progress) {
				item.progress = _progress;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Marks the current row and every later row as canceled, whatever their state, including
	 * finished or installed rows. Rows before position are untouched: with position 2 and size 5,
	 * rows 2, 3 and 4 change.
	 */
	public void cancelRemaining() {
		int size = items.size();
		// On an empty list it returns without notifying, so the listener gets no completion
		// callback from this call.
		if (size == 0) {
			return;
		}
		for (int i = position; i < size; i++) {
			items.get(i).state = 5; // canceled
		}

		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// This runs before super, so the listener learns the completion flag before the list
		// redraws. Every state change in this class refreshes through this method.
		if (hasPendingItems()) {
			listener.onBottomViewRefresh(false);
		} else {
			listener.onBottomViewRefresh(true);
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Stops at the first item in state 0 or 1. An empty list yields false, which
	 * notifyDataSetChanged reports as complete.
	 */
	public boolean hasPendingItems() {
		boolean rst = false;

		for (SoftRestoreItem item : items) {
			// restoring or waiting
			if (item.state == 0 || item.state == 1) {
				rst = true;
				break;
			}
		}

		return rst;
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

		if (items.size() <= position) {
			return null;
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when items move or the list is
		// cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null list or an out-of-range position returns null instead of a row view.
		if (items == null) {
			return null;
		}

		if (items.size() <= position) {
			return null;
		}

		SoftRestoreItem item = items.get(position);

		// Logs every row bind at error level.
		FileLog.logError("SoftRestoringAdapter", "getView():" + item.state);
		// A state outside 0 to 6 matches no case, and the incoming convertView is returned
		// unchanged, which may be null.
		switch (item.state) {
		case 0: // restoring
			convertView = bindRestoringView(position, convertView, parent, item);
			break;
		case 1: // waiting
			convertView = bindWaitingView(position, convertView, parent, item);
			break;
		case 2: // finished
			convertView = bindFinishedView(position, convertView, parent, item);
			break;
		case 3: // failed
			convertView = bindFailedView(position, convertView, parent, item);
			break;
		case 4: // not enough space
			convertView = bindNotEnoughSpaceView(position, convertView, parent, item);
			break;
		case 5: // canceled
			convertView = bindCanceledView(position, convertView, parent, item);
			break;
		case 6: // installed
			convertView = bindInstalledView(position, convertView, parent, item);
			break;
		}

		return convertView;
	}

	/**
	 * One listener serves every row button. It dispatches on the button's view id and reads the
	 * item id from the button's tag, which each bind method rewrites because a recycled row still
	 * carries the previous item's tag.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.soft_finished_install:
				// The install request is only forwarded here. The item's state stays finished
				// until markInstalled is called.
				listener.onInstallBtnClick((Integer) v.getTag());
				break;
			case R.id.soft_waiting_cancel:
			case R.id.soft_restoring_cancel:
				cancelItem((Integer) v.getTag());
				break;
			case R.id.soft_failed_retry:
			case R.id.soft_canceled_retry:
				retryItem((Integer) v.getTag());
				break;
			}
		}

		// Matches by item id, not position, and changes only the first matching item. The listener
		// hears of the cancel before the refresh runs.
		private void cancelItem(int id) {
			for (SoftRestoreItem item : items) {
				if (item.id == id) {
					item.state = 5; // canceled
					listener.onCancelBtnClick(id);
					notifyDataSetChanged();
					break;
				}
			}
		}

		// Resetting progress to 0 makes the row show the waiting text, not a stale percentage,
		// once it is restoring again.
		private void retryItem(int id) {
			for (SoftRestoreItem item : items) {
				if (item.id == id) {
					item.state = 1; // waiting
					item.progress = 0;
					listener.onRetryBtnClick(id);
					notifyDataSetChanged();
					break;
				}
			}
		}
	};

	/**
	 * Matches by id, so the argument need not be the same object held in the list. Only the first
	 * match is changed.
	 */
	public void markInstalled(SoftRestoreItem soft) {
		if (null == items || null == soft) {
			return;
		}

		for (SoftRestoreItem item : items) {
			if (item.id == soft.id) {
				item.state = 6; // installed
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onSuccess(int index, Bitmap bitmap, String requestUrl) {
		if (items == null) {
			return;
		}

		// The index is a list position recorded when the load was requested. A position past the
		// current size, or one whose item has another icon URL, is ignored.
		if (index >= items.size()) {
			return;
		}

		SoftRestoreItem item = items.get(index);
		if (!TextUtils.equals(item.iconUrl, requestUrl)) {
			return;
		}
		// The drawable is cached on the item, so later binds show it directly instead of
		// requesting another load.
		item.icon = new BitmapDrawable(context.getResources(), bitmap);

		notifyDataSetChanged();
	}

	/**
	 * On failure the row keeps the default icon. Because item.icon stays null, the next bind of
	 * that row requests the icon again.
	 */
	@Override
	public void onFailure(int index, Bitmap bitmap, String requestUrl) {
	}

	/**
	 * No refresh is triggered here, so the list keeps its old rows until notifyDataSetChanged is
	 * called.
	 */
	public void clear() {
		if (iconLoader != null) {
			iconLoader.reset();
		}
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Each bind method inflates a new row when convertView is null or holds another holder type,
	 * because the list can pass in a row built for a different state.
	 */
	private View bindRestoringView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		RestoringViewHolder restoringHolder;
		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof RestoringViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_restoring, parent, false);
			restoringHolder = new RestoringViewHolder();
			restoringHolder.icon = (ImageView) convertView.findViewById(R.id.soft_restoring_icon);
			restoringHolder.name = (TextView) convertView.findViewById(R.id.soft_restoring_name);
			restoringHolder.progressText = (TextView) convertView.findViewById(R.id.soft_restoring_progress);
			restoringHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.soft_restoring_progressbar);
			restoringHolder.cancelButton = (Button) convertView.findViewById(R.id.soft_restoring_cancel);
			// The tag is set in both branches, so new and recycled rows carry the current item's
			// id for cancelItem.
			restoringHolder.cancelButton.setTag(item.id);
			restoringHolder.cancelButton.setOnClickListener(clickListener);
			convertView.setTag(restoringHolder);
		} else {
			restoringHolder = (RestoringViewHolder) convertView.getTag();
			restoringHolder.cancelButton.setTag(item.id);
		}

		// Until an icon arrives, the platform's default app icon is shown. A load for this
		// position is requested on every bind while item.icon is null.
		if (item.icon == null) {
			restoringHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			iconLoader.loadPhoto2(position, item.iconUrl);
		} else {
			restoringHolder.icon.setImageDrawable(item.icon);
		}
		restoringHolder.name.setText(item.name);
		// A progress of 0 shows the waiting text instead of "0%". A progress of 37 shows "37%" and
		// sets the secondary progress to 37; the primary progress is never set.
		if (item.progress == 0) {
			restoringHolder.progressText.setText(R.string.soft_restore_download_waiting);
			restoringHolder.progressBar.setSecondaryProgress(0);
		} else {
			restoringHolder.progressText.setText(String.valueOf(item.progress) + "%");
			restoringHolder.progressBar.setSecondaryProgress(item.progress);
		}

		return convertView;
	}

	/**
	 * A canceled row offers retry, which clickListener routes to retryItem and which sets the item
	 * back to waiting.
	 */
	private View bindCanceledView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		CanceledViewHolder canceledHolder;
		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof CanceledViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_cancel, parent, false);
			canceledHolder = new CanceledViewHolder();
			canceledHolder.icon = (ImageView) convertView.findViewById(R.id.soft_canceled_icon);
			canceledHolder.name = (TextView) convertView.findViewById(R.id.soft_canceled_name);
			canceledHolder.retryButton = (Button) convertView.findViewById(R.id.soft_canceled_retry);
			canceledHolder.retryButton.setTag(item.id);
			canceledHolder.retryButton.setOnClickListener(clickListener);
			convertView.setTag(canceledHolder);
		} else {
			canceledHolder = (CanceledViewHolder) convertView.getTag();
			canceledHolder.retryButton.setTag(item.id);
		}

		if (item.icon == null) {
			canceledHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			iconLoader.loadPhoto2(position, item.iconUrl);
		} else {
			canceledHolder.icon.setImageDrawable(item.icon);
		}
		canceledHolder.name.setText(item.name);

		return convertView;
	}

	/**
	 * A failed row has the same structure as a canceled row, with its own layout and ids, and its
	 * retry also goes to retryItem.
	 */
	private View bindFailedView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		FailedViewHolder failedHolder;
		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof FailedViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_failed, parent, false);
			failedHolder = new FailedViewHolder();
			failedHolder.icon = (ImageView) convertView.findViewById(R.id.soft_failed_icon);
			failedHolder.name = (TextView) convertView.findViewById(R.id.soft_failed_name);
			failedHolder.retryButton = (Button) convertView.findViewById(R.id.soft_failed_retry);
			failedHolder.retryButton.setTag(item.id);
			failedHolder.retryButton.setOnClickListener(clickListener);
			convertView.setTag(failedHolder);
		} else {
			failedHolder = (FailedViewHolder) convertView.getTag();
			failedHolder.retryButton.setTag(item.id);
		}

		if (item.icon == null) {
			failedHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			iconLoader.loadPhoto2(position, item.iconUrl);
		} else {
			failedHolder.icon.setImageDrawable(item.icon);
		}
		failedHolder.name.setText(item.name);

		return convertView;
	}

	/**
	 * The install button's tag is set after the branch, so new and recycled rows both get the
	 * current id.
	 */
	private View bindFinishedView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		FinishedViewHolder finishedHolder;
		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof FinishedViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_finished, parent, false);
			finishedHolder = new FinishedViewHolder();
			finishedHolder.icon = (ImageView) convertView.findViewById(R.id.soft_finished_icon);
			finishedHolder.name = (TextView) convertView.findViewById(R.id.soft_finished_name);
			finishedHolder.installButton = (Button) convertView.findViewById(R.id.soft_finished_install);
			finishedHolder.installButton.setOnClickListener(clickListener);
			convertView.setTag(finishedHolder);
		} else {
			finishedHolder = (FinishedViewHolder) convertView.getTag();
		}

		if (item.icon == null) {
			finishedHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			iconLoader.loadPhoto2(position, item.iconUrl);
		} else {
			finishedHolder.icon.setImageDrawable(item.icon);
		}
		finishedHolder.name.setText(item.name);
		finishedHolder.installButton.setTag(item.id);

		return convertView;
	}

	/**
	 * A waiting row's cancel button goes to cancelItem, the same as the restoring row's.
	 */
	private View bindWaitingView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		WaitingViewHolder waitingHolder;
		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof WaitingViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_waiting, parent, false);
			waitingHolder = new WaitingViewHolder();
			waitingHolder.icon = (ImageView) convertView.findViewById(R.id.soft_waiting_icon);
			waitingHolder.name = (TextView) convertView.findViewById(R.id.soft_waiting_name);
			waitingHolder.cancelButton = (Button) convertView.findViewById(R.id.soft_waiting_cancel);
			waitingHolder.cancelButton.setTag(item.id);
			waitingHolder.cancelButton.setOnClickListener(clickListener);
			convertView.setTag(waitingHolder);
		} else {
			waitingHolder = (WaitingViewHolder) convertView.getTag();
			waitingHolder.cancelButton.setTag(item.id);
		}

		if (item.icon == null) {
			waitingHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			iconLoader.loadPhoto2(position, item.iconUrl);
		} else {
			waitingHolder.icon.setImageDrawable(item.icon);
		}
		waitingHolder.name.setText(item.name);

		return convertView;
	}

	/**
	 * This layout has no button, so no tag or click listener is set.
	 */
	private View bindNotEnoughSpaceView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		NotEnoughSpaceViewHolder notEnoughSpaceHolder;

		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof NotEnoughSpaceViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_not_enough_space, parent, false);
			notEnoughSpaceHolder = new NotEnoughSpaceViewHolder();
			notEnoughSpaceHolder.icon = (ImageView) convertView.findViewById(R.id.soft_not_enough_space_icon);
			notEnoughSpaceHolder.name = (TextView) convertView.findViewById(R.id.soft_not_enough_space_name);
			convertView.setTag(notEnoughSpaceHolder);
		} else {
			notEnoughSpaceHolder = (NotEnoughSpaceViewHolder) convertView.getTag();
		}

		if (item.icon == null) {
			notEnoughSpaceHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			iconLoader.loadPhoto2(position, item.iconUrl);
		} else {
			notEnoughSpaceHolder.icon.setImageDrawable(item.icon);
		}
		notEnoughSpaceHolder.name.setText(item.name);

		return convertView;
	}
	
	/**
	 * Unlike the other states, no default icon is set and no load is requested. Whatever item.icon
	 * holds, including null, is shown.
	 */
	private View bindInstalledView(int position, View convertView, ViewGroup parent, SoftRestoreItem item) {
		InstalledViewHolder installedHolder;

		// reuse view if this type
		if (convertView == null || !(convertView.getTag() instanceof InstalledViewHolder)) {
			convertView = inflater.inflate(R.layout.soft_restore_item_installed, parent, false);
			installedHolder = new InstalledViewHolder();
			installedHolder.icon = (ImageView) convertView.findViewById(R.id.soft_install_icon);
			installedHolder.name = (TextView) convertView.findViewById(R.id.soft_install_name);
			convertView.setTag(installedHolder);
		} else {
			installedHolder = (InstalledViewHolder) convertView.getTag();
		}

		installedHolder.icon.setImageDrawable(item.icon);
		installedHolder.name.setText(item.name);

		return convertView;
	}

}
