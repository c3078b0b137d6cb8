/*
 * Shows the controller's downloading items in a list with a footer, an empty state and an error
 * view, and lets the user reload, ignore single items or open the ignore screen. Loading runs off
 * the main thread: startLoading shows a blocking wait dialog, requestUpdateList has the controller
 * fill an AtomicInteger result code in the background, and that code is posted to UpdateHandler.
 * UpdateHandler dispatches on the creating thread to refreshList, startLogin or the error view.
 * The adapter calls the listener methods here, which read and change the shared items list and
 * query the controller for downloading and selected items. onCreateView must run before any load,
 * because it creates updateHandler and the views these paths touch.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import app.AppContext;
import app.postlogin.FinishOkTaskAf;
import app.obterel.callback3.SoftItemStateListener;
import app.obterel.callback3.ObterelDownloadController;
import app.obterel.list.LocalSoftAdapter;
import account.AccountApiProvider;
import account.AccountInfoApi;
import login.LoginHelper;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;

/**
 * Acts as the adapter's SoftItemStateListener, so taps, removals and finished downloads on list
 * rows arrive here by row index into items.
 */
public class ObterelUpdateFragment extends AbsObterelUpdateBaseFragment implements
		SoftItemStateListener {

	private static final String TAG = "ObterelUpdateFragment";

	/**
	 * The controller is required because nearly every click and callback path goes through it;
	 * passing null throws IllegalArgumentException instead of returning a fragment.
	 */
	public static ObterelUpdateFragment newInstance(ObterelDownloadController handler) {
		if (handler == null) {
			throw new IllegalArgumentException("argument handler MUST NOT be null.");
		}
		ObterelUpdateFragment sf = new ObterelUpdateFragment();
		sf.setHandler(handler);
		return sf;
	}

	private void setHandler(ObterelDownloadController handler) {
		this.controller = handler;
	}

	private View rootView;
	private AndroidLTopbar topbar;
	private View needUpdateNullView;
	private View footView;

	/**
	 * Message kinds for UpdateHandler: a finished list request, or one row whose state changed.
	 */
	private static final int MSG_OBTEREL_FINISH = 1;
	private static final int MSG_STATE_CHANGED = 2;

	/**
	 * Result codes the background load leaves in the AtomicInteger; 0 is also the counter's
	 * initial value, so a counter left untouched reads as success.
	 */
	private static final int RESULT_OBTEREL_SUCCESS = 0;
	private static final int RESULT_OBTEREL_FAIL = -1;
	private static final int RESULT_LOGINKEY_EXPIRE = -2;

	// request code of the login task
	private static final int TASK_LOGIN_NORMAL = 25;

	/**
	 * Keeps the activity because onCreateView, the dialogs and the string lookups all use it, and
	 * the lifecycle calls onAttach first.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void initTopbar() {
		topbar = (AndroidLTopbar) rootView.findViewById(R.id.obterel_update_topbar);
		// A null controller or one with every item downloaded gets the local-apps title; otherwise
		// the update title is shown.
		if (controller == null ? true : controller.isAllDownloaded()) {
			topbar.setTitleText(R.string.obterel_local_soft_title);
		} else {
			topbar.setTitleText(R.string.obterel_update_title);
		}
		topbar.setStyle(2);
		topbar.setBackClickListener(clickListener);
	}

	/**
	 * A single listener serves the update button, both ignore-list entries and the top bar's back
	 * area, branching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.obterel_update_btn: {
				if (controller != null) {
					startLoading();
				}
				break;
			}
			case R.id.obterel_update_ignore_tv: {
				if (controller != null) {
					ObterelIgnoreUpdateFragment ignoreFragment = ObterelIgnoreUpdateFragment
							.newInstance(controller);
					controller.attachFragment(ignoreFragment);
				}
				break;
			}
			case R.id.obterel_update_open_ignore_list: {
				if (controller != null) {
					ObterelIgnoreUpdateFragment ignoreFragment = ObterelIgnoreUpdateFragment
							.newInstance(controller);
					controller.attachFragment(ignoreFragment);
				}
				break;
			}
			// The back area hands a null fragment to attachFragment.
			case R.id.left_edge_image_relative: {
				if (controller != null) {
					controller.attachFragment((Fragment) null);
				}
				break;
			}
			}
		}
	};

	/**
	 * The wait dialog is shown before the request is queued so that the MSG_OBTEREL_FINISH
	 * handling always has a dialog to dismiss.
	 */
	private void startLoading() {
		showWaitDialog(getString(R.string.dialog_please_wait));
		requestUpdateList();
	}

	/**
	 * Created in onCreateView; requestUpdateList posts to it, so a load started before the view
	 * exists would find it null.
	 */
	private UpdateHandler updateHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FileLog.logError(TAG, "onCreateView");
		// Inflates with the activity's inflater and attaches nothing yet; the footer must be added
		// before setAdapter, and addFooterView appears before setAdapter below.
		rootView = activity.getLayoutInflater().inflate(R.layout.obterel_update_activity, container,
				false);
		initTopbar();
		listView = (ListView) rootView.findViewById(R.id.obterel_update_listview);
		adapter = new LocalSoftAdapter(activity, items, this);
		footView = activity.getLayoutInflater().inflate(R.layout.obterel_update_footview, null);
		footView.findViewById(R.id.obterel_update_ignore_tv).setOnClickListener(clickListener);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		rootView.findViewById(R.id.obterel_update_btn).setOnClickListener(clickListener);
		needUpdateNullView = rootView.findViewById(R.id.obterel_update_needupdate_null);
		rootView.findViewById(R.id.obterel_update_open_ignore_list).setOnClickListener(
				clickListener);
		// Built on the thread running onCreateView, so its messages are handled there even when
		// sent from the background executor.
		updateHandler = new UpdateHandler(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FileLog.logError(TAG, "onActivityCreated");
		// Loads automatically once the activity exists, after onCreateView has set up the handler
		// and views.
		startLoading();
	}

	@Override
	public void onResume() {
		FileLog.logError(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		FileLog.logError(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		FileLog.logError(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		FileLog.logError(TAG, "onDestroy");

		super.onDestroy();
	}

	/************************ 业务相关 *******************************************************************************/

	private void requestUpdateList() {
		// The counter starts at 0 and is handed to bindProgressCounter on the executor thread; its
		// value when that call returns is the result code, so with a null controller the message
		// carries 0 and is handled as success.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AtomicInteger af = new AtomicInteger();
				//异步线程
				if(controller != null) {
					controller.bindProgressCounter(af);
				}
				// obtainMessage reuses a pooled Message already targeted at updateHandler, so
				// sendMessage delivers it to handleMessage on the handler's thread.
				Message m = updateHandler.obtainMessage();
				m.what = MSG_OBTEREL_FINISH;
				m.arg1 = af.get();
				updateHandler.sendMessage(m);
			}
		});
	}

	/**
	 * Swaps the list for the empty view; the link to the ignore list appears only when the
	 * controller has selected items, and its text includes their count, for example 3 selected
	 * items fill the format argument with 3.
	 */
	private void showEmptyState() {
		listView.setVisibility(View.GONE);
		needUpdateNullView.setVisibility(View.VISIBLE);
		if (controller.getSelectedItems().size() == 0) {
			needUpdateNullView.findViewById(R.id.obterel_update_open_ignore_list)
					.setVisibility(View.GONE);
		} else {
			needUpdateNullView.findViewById(R.id.obterel_update_open_ignore_list)
					.setVisibility(View.VISIBLE);
			TextView t = (TextView) needUpdateNullView
					.findViewById(R.id.obterel_update_open_ignore_list);
			t.setText(activity.getString(R.string.obterel_look_ignore_list, controller.getSelectedItems()
					.size()));
		}
	}

	/**
	 * Replaces the whole items list with a fresh copy of the controller's downloading items, then
	 * resets the error view and footer before choosing between the list and the empty state.
	 */
	private void refreshList() {
		items.clear();
		items.addAll(controller.getDownloadingItems());
		rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.GONE);
		footView.setVisibility(View.GONE);
		rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.GONE);
		if (items.size() == 0) {
			showEmptyState();
		} else {
			listView.setVisibility(View.VISIBLE);
			needUpdateNullView.setVisibility(View.GONE);
			// The footer is hidden above and only shown again when there are selected items, so an
			// empty selection leaves it hidden.
			if (controller.getSelectedItems().size() != 0) {
				footView.setVisibility(View.VISIBLE);
				TextView t = (TextView) footView.findViewById(R.id.obterel_update_ignore_tv);
				t.setText(activity.getString(R.string.obterel_look_ignore_list, controller.getSelectedItems()
						.size()));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Held so that dismissWaitDialog can close the same dialog later; null means none is showing.
	 */
	private Dialog waitDialog;

	/**
	 * The reference is cleared only when the dialog was showing; a dialog that was never shown
	 * stays referenced.
	 */
	private void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Does nothing while the activity is finishing or a dialog is already up, so repeated loads
	 * never stack dialogs; the dialog cannot be cancelled by the user and closes only through
	 * dismissWaitDialog.
	 */
	private void showWaitDialog(String message) {
		if (activity.isFinishing()) {
			return;
		}
		if (waitDialog != null && waitDialog.isShowing()) {
			return;
		}
		DialogManager.DialogBuilder v = new DialogManager.DialogBuilder(activity, activity.getClass());
		v.setSecondaryMessage(message).setCancelable(false);
		waitDialog = v.create(3);
		waitDialog.show();
	}

	/**
	 * Used when a row needs the network but none is available: the footer is hidden and the
	 * network error dialog is shown.
	 */
	private void hideFootAndRefresh() {
		footView.setVisibility(View.GONE);
		showNetErrorDialog();
	}

	/**
	 * Rows at or past the end of items are ignored. Rows not yet installed need a network and must
	 * not already be downloading; installed rows skip both checks and go straight to
	 * handleItemClick.
	 */
	@Override
	public void onSoftStateChanged(int num) {
		if (num >= items.size()) {
			return;
		}
		SoftItem item = items.get(num);
		boolean isAlreadyInstall;
		// Only INSTALL_SUCCESS counts as installed; every other download mode is treated as
		// needing a download.
		if (item.downloadMode != DownloadStatus.INSTALL_SUCCESS) {
			isAlreadyInstall = false;
		} else {
			isAlreadyInstall = true;
		}
		if (!isAlreadyInstall && !NetworkChecker.isNetworkAvailable(AppContext.context)) { // 没有网络
			hideFootAndRefresh();
			return;
		}
		if (!isAlreadyInstall && controller.isSoftDownloading(num)) {
			return;
		}
		handleItemClick(num);
	}

	/**
	 * Preferences key recording whether the one-time ignore toast has already been shown.
	 */
	private static final String KEY_WHEN_USER_CLICK_IGNORE_TELL_ME = "W_H_S_I_T_B";

	@Override
	public void onSoftRemoved(int position) {
		FileLog.logError(TAG, "onClickIgnore:" + position);
		// The toast appears on the first removal only; afterwards the flag is stored as true, so
		// later removals stay silent.
		final boolean isTellUser = SharedPrefsSettings.getInstance().getBoolean(
				KEY_WHEN_USER_CLICK_IGNORE_TELL_ME, false);
		if (!isTellUser) {
			Toast.makeText(activity, activity.getString(R.string.obterel_ignore_toast),
					Toast.LENGTH_SHORT).show();
			SharedPrefsSettings.getInstance().putBoolean(KEY_WHEN_USER_CLICK_IGNORE_TELL_ME, true);
		}
		// Pauses the item's download by name before removing it, so the removed row no longer
		// downloads; out-of-range positions skip both steps but still refresh the footer and the
		// list.
		if (position < items.size()) {
			controller.pauseDownload(items.get(position).name);
			items.remove(position);
		}
		if (items.size() > 0) {
			footView.setVisibility(View.VISIBLE);
		} else {
			showEmptyState();
		}
		// The footer text is refreshed with the controller's selected-item count after every
		// removal.
		TextView t = (TextView) footView.findViewById(R.id.obterel_update_ignore_tv);
		t.setText(activity.getString(R.string.obterel_look_ignore_list, controller.getSelectedItems()
				.size()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Registers the task with the same request code passed to the login call, so onActivityResult
	 * can recognise the result and remove the task.
	 */
	private void startLogin() {
		UiTaskManager.setTask(TASK_LOGIN_NORMAL);
		LoginHelper.getInstance().login(getActivity(), TASK_LOGIN_NORMAL,
				new FinishOkTaskAf());
	}

	/**
	 * For the login request code, a missing or logged-out account shows the cannot-get-data view
	 * with the update button for a manual retry; a logged-in account restarts the load.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TASK_LOGIN_NORMAL) {
			FileLog.logError(TAG, "removeTask 这里");
			UiTaskManager.removeTask();
			AccountInfoApi account = AccountApiProvider.getAccount();
			if (account == null || !account.isLogined()) {
				footView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.obterel_update_btn).setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.GONE);
				startLoading();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards the changed item to the controller under the item's name.
	 */
	@Override
	public void onSoftAction(SoftItem item, int status) {
		if (controller != null) {
			controller.updateSoftItem(item.name, item);
		}
	}

	/**
	 * Posts the row index to UpdateHandler so the view update runs on the handler's thread;
	 * indexes greater than the list size are dropped here.
	 */
	@Override
	public void onSoftFinished(int pos) {
		if (pos > items.size()) {
			return;
		}
		Message m = updateHandler.obtainMessage();
		m.what = MSG_STATE_CHANGED;
		m.arg1 = pos;
		updateHandler.sendMessage(m);
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a discarded fragment alive;
	 * messages arriving after it is collected are ignored.
	 */
	private static class UpdateHandler extends Handler {

		private final WeakReference<ObterelUpdateFragment> fragmentRef;

		public UpdateHandler(ObterelUpdateFragment updateFragment) {
			fragmentRef = new WeakReference<ObterelUpdateFragment>(updateFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ObterelUpdateFragment updateFragment = fragmentRef.get();
			if (updateFragment == null) {
				return;
			}
			switch (msg.what) {
				case MSG_OBTEREL_FINISH: {
					// Result codes other than the three known ones skip every branch, but the wait
					// dialog is still dismissed below.
					switch (msg.arg1) {
						case RESULT_OBTEREL_SUCCESS:
							updateFragment.refreshList();
							break;
						case RESULT_LOGINKEY_EXPIRE:
							FileLog.logDebug(TAG, "RESULT_LOGINKEY_EXPIRE");
							updateFragment.startLogin();
							break;
						case RESULT_OBTEREL_FAIL:
							updateFragment.footView.setVisibility(View.GONE);
							updateFragment.rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(
									View.VISIBLE);
							TextView text = (TextView) updateFragment.rootView
									.findViewById(R.id.obterel_update_cant_get_data_text);
							text.setText(R.string.obterel_network_fail);
							break;
					}
					// Dismissed for every result, so the blocking dialog never outlives the
					// request.
					updateFragment.dismissWaitDialog();
					break;
				}
				// Maps the adapter index to a child of the ListView: with first visible 3 and
				// index 5 the child is at 5 - 3 = 2. Visible rows with a view holder get only
				// their icon replaced; any other case redraws the whole list.
				case MSG_STATE_CHANGED: {
					int index = msg.arg1;
					int firstIndex = updateFragment.listView.getFirstVisiblePosition();
					int lastIndex = updateFragment.listView.getLastVisiblePosition();
					if (index >= firstIndex && index <= lastIndex) {
						int pos = index - firstIndex;
						LocalSoftAdapter.LocalSoftViewHolder holder = (LocalSoftAdapter.LocalSoftViewHolder) updateFragment.
								listView.getChildAt(pos).getTag();
						if (holder != null) {
							holder.iconView.setImageDrawable(updateFragment.items.get(index).icon);
						} else {
							updateFragment.adapter.notifyDataSetChanged();
						}
					} else {
						updateFragment.adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}

}
