/*
 * Shows the app backup records stored in the cloud and lets the user multi-select and delete them.
 * onActivityCreated starts loadRecoverList unless the "localsoft" extra is true. That method runs
 * processor.updateFromCloud on a pool thread and posts message 1 to the handler, which builds
 * appList from the processor's recover infos and binds it to the adapter and the search helper.
 * deleteSelected removes the chosen items from appList at once, sends the delete request on a new
 * thread and posts message 2. On success the list reloads and the package names collect in
 * deletedPackages, which finishWithResult reports on exit. appList, adapter and the selection
 * flags are shared by the handler, the click listeners and these methods.
 */
package com.tencent.qqpim.apps.obterel.functionmodule.update.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.qqpim.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.qqpim.sdk.apps.appmanager.ApplicationManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftDelOperatorWrapper;
import com.tencent.qqpim.sdk.apps.backup2.SoftRestoreManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.software.del.SoftDelAdapter;
import com.tencent.qqpim.ui.software.del.SoftDelItem;
import com.tencent.qqpim.ui.software.del.SoftDelSearcher;
import com.tencent.qqpim.ui.util.SizeFormatter;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.jce.RecoverAppEntry;

public class ObterelManageCloudFragment extends Fragment {
	private static final String TAG = "ObterelManageCloudFragment";
	private View rootView = null;
	private Activity activity = null;
	/**
	 * The no-argument Handler uses the Looper of the thread that builds the fragment, and the
	 * background runnables below post their results here so the views are updated on that thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // update list after updateFromCloud
				// Only result code 8193 rebuilds the list and hides the error view. Any other code
				// hides the search button and shows the expiry toast and the error view; the wait
				// dialog is dismissed in both cases.
				if (msg.arg1 == 8193) {
					refreshList();
					cantGetDataView.setVisibility(View.GONE);
				} else {
					hideRightEdgeButton();
					ToastUtil.showToastRes(R.string.soft_loginkey_expired, Toast.LENGTH_LONG);
					cantGetDataView.setVisibility(View.VISIBLE);
				}
				dismissWaitDialog();
				break;
			case 2: // handle delete result
				// By the time this runs, the selected items have already left appList, so the
				// button falls back to its plain label with no count and is disabled.
				deleteButton.setEnabled(false);
				deleteButton.setText(getString(R.string.soft_del_btn_del));
				handleDeleteResult(msg.arg1);
				break;
			case 8197: // restore the topbar
				restoreTopbar();
				break;
			default:
				break;
			}
		}

		// Rebuilds appList from the processor. An empty list hides the search button and the
		// bottom bar; otherwise the search button is shown. The adapter is created only if it is
		// missing, and listHelper is rebound so that search covers the new items.
		private void refreshList() {
			buildAppList();
			if (appList == null || appList.size() == 0) {
				hideRightEdgeButton();
				rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.GONE);
			} else {
				topbar.setRightEdgeImageView(true, clickListener);
			}
			if (adapter == null) {
				adapter = new SoftDelAdapter(activity, appList);
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else {
				adapter.setItems(appList);
				adapter.notifyDataSetChanged();
			}
			listHelper.bindItems(appList);
		}

		// Code 0 counts as success, -1 as failure and -2 as an expired login key; any other code
		// does nothing. On success the success toast is skipped when every item was selected.
		private void handleDeleteResult(int result) {
			switch (result) {
			case 0: // success
				if (!allSelected) {
					ToastUtil.showToastRes(R.string.soft_del_success, Toast.LENGTH_SHORT);
				}
				// The reload posts a fresh message 1, so the list shown is rebuilt from the cloud
				// rather than from the locally trimmed appList.
				loadRecoverList();
				// The order matters: the package names that the delete thread gathered are copied
				// into deletedPackages before pendingPackages is emptied for the next request.
				deletedPackages.addAll(pendingPackages);
				pendingPackages.clear();
				PerfStatsDelegate.recordCount(30269);
				break;
			case -1: // failure
				ToastUtil.showToastRes(R.string.soft_del_fail, Toast.LENGTH_SHORT);
				PerfStatsDelegate.recordCount(30268);
				break;
			case -2: // login key expired
				ToastUtil.showToastRes(R.string.soft_loginkey_expired, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}

	};

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_edge_image_relative:
				// While the search bar is open, the left edge button only closes the search and
				// clears its filter. Otherwise finishWithResult runs before finish, so any result
				// is set before the activity closes.
				if (topbar.isSearchBarShown()) {
					restoreTopbar();
					if (listHelper != null) {
						listHelper.clearSearch();
					}
				} else {
					finishWithResult();
					activity.finish();
				}
				break;
			case R.id.right_edge_image_relative:
				showSearchBar();
				break;
			case R.id.obterel_realtivelayout_select_all:
				PerfStatsDelegate.recordCount(30366);
				toggleSelectAll();
				break;
			case R.id.obterel_del_btn:
				showWaitDialog(getString(R.string.dialog_please_wait));
				PerfStatsDelegate.recordCount(30270);
				deleteSelected();
				break;
			case R.id.obterel_del_fresh_recycle_btn:
				// reload() is guarded by refreshing, and this is the only place that clears it, so
				// a load already started elsewhere blocks reload() until this button is pressed.
				refreshing = false;
				reload();
				break;
			default:
				break;
			}
		}

		// Hides the title and the right icons, focuses the search input and opens the keyboard. It
		// also hides the bottom delete bar during the search; restoreTopbar undoes all of this.
		private void showSearchBar() {
			topbar.setTitleVisible(false);
			topbar.setSearchBarVisible(true);
			topbar.setNearRightImageViewVisible(false);
			topbar.setRightImageViewVisible(false);
			View searchInput = topbar.findViewById(R.id.topbar_search_input);
			searchInput.requestFocus();
			SoftInputUtil.showSoftInput(activity, activity.getWindow());
			rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.GONE);
		}

		// Does nothing when the list or the adapter is empty. Otherwise it flips the selection as
		// a whole: if every item is selected, all are cleared; if not, all are selected. The icon
		// and the allSelected flag follow the new state.
		private void toggleSelectAll() {
			if (appList == null || appList.isEmpty() || !adapter.hasItems()) {
				return;
			}
			if (isAllSelected()) {
				selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
				adapter.selectAll(false);
				allSelected = false;
			} else {
				selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
				adapter.selectAll(true);
				allSelected = true;
			}
			updateDeleteButton();
		}
	};
	private AndroidLTopbar topbar = null;
	private boolean comeFromObterel = false;

	private Button deleteButton;
	private ManageCallback listener;
	private SoftDelAdapter adapter;
	private ArrayList<SoftDelItem> appList;
	private SoftRestoreManager processor = null;
	private ArrayList<String> deletedPackages = new ArrayList<String>();
	private ArrayList<String> pendingPackages = new ArrayList<String>();
	private ListView listView;
	private TextView selectAllTip;
	private SoftDelSearcher listHelper;
	private boolean searchActive = false;

	private Dialog waitDialog;

	int counter = 0;

	/**
	 * The adapter toggles the clicked item first, and then the select-all state is recomputed from
	 * appList. For example, with 3 items of which 2 are selected, clicking the third makes
	 * isAllSelected true and the button reads "(3)". During a search, a click at a position that
	 * maps to no item closes the search.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.onItemToggled(parent, view, position, id);
			if (topbar.isSearchBarShown()) {
				Object at = listView.getItemAtPosition(position);
				if (at != null) {
					SoftDelItem clickItem = (SoftDelItem) at;
					int positionInList = 0;
					for (SoftDelItem sditem : appList) {
						if (sditem.name.equals(clickItem.name) && sditem.version.equals(clickItem.version)) {
							break;
						}
						positionInList++;
					}

				} else {
					restoreTopbar();
					listHelper.clearSearch();
				}
			}
			if (isAllSelected()) {
				allSelected = true;
				selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
			} else {
				allSelected = false;
				selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
			}
			updateDeleteButton();
		}
	};
	/**
	 * Mirrors whether every item in appList is selected; handleDeleteResult reads it to decide
	 * whether to show the success toast.
	 */
	private boolean allSelected = false;
	/**
	 * Set when a cloud load starts, so that reload() does not start a second one.
	 */
	private boolean refreshing = false;
	private View cantGetDataView;


	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity stored in onAttach, which Android calls before onCreateView. The
		// topbar is looked up in the activity's layout, not in rootView.
		rootView = activity.getLayoutInflater().inflate(R.layout.obterel_del_cloud, container, false);
		rootView.findViewById(R.id.obterel_del_btn).setOnClickListener(clickListener);
		cantGetDataView = rootView.findViewById(R.id.obterel_del_cant_get_data);
		rootView.findViewById(R.id.obterel_del_fresh_recycle_btn).setOnClickListener(clickListener);
		selectAllTip = (TextView) rootView.findViewById(R.id.textview_all_select_tip);
		rootView.findViewById(R.id.obterel_realtivelayout_select_all).setOnClickListener(clickListener);
		topbar = (AndroidLTopbar) activity.findViewById(R.id.topbar_obterel_manage_soft);
		deleteButton = (Button) rootView.findViewById(R.id.obterel_del_btn);
		listView = (ListView) rootView.findViewById(R.id.obterel_del_listview);
		listHelper = new SoftDelSearcher(topbar.findViewById(R.id.topbar_search_relative), listView, handler);
		processor = SoftProcessorFactory.getPridaNoQueueProcessor();
		listView.setOnItemClickListener(itemClickListener);
		// Starts with an empty list bound to the adapter, so the ListView has an adapter before
		// any cloud data arrives.
		appList = new ArrayList<SoftDelItem>();
		adapter = new SoftDelAdapter(activity, appList);
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Missing extra defaults to false, in which case finishWithResult sets no activity result.
		comeFromObterel = activity.getIntent().getBooleanExtra("COME_FROM_OBTEREL", false);
	}

	@Override
	public void onResume() {
		Logger.i(TAG, "onResume");
		super.onResume();
	}

	/**
	 * Nothing is shown while the activity is finishing. Each call builds a new dialog and replaces
	 * waitDialog, and dismissWaitDialog acts only on the latest one.
	 */
	private void showWaitDialog(String message) {
		if (!activity.isFinishing()) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
			builder.setMessage(message).setCancelable(false);
			waitDialog = builder.create(3);
			waitDialog.show();
		}
	}

	private void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The cloud load runs only when the "localsoft" extra is absent or false.
		if (!getActivity().getIntent().getBooleanExtra("localsoft", false)) {
			topbar.setRightEdgeImageView(true, clickListener, R.drawable.topbar_search_def);
			refreshing = true;
			showWaitDialog(getString(R.string.dialog_please_wait));
			loadRecoverList();
		}
	}

	public void reload() {
		if (!refreshing) {
			topbar.setRightEdgeImageView(true, clickListener, R.drawable.topbar_search_def);
			refreshing = true;
			showWaitDialog(getString(R.string.dialog_please_wait));
			loadRecoverList();
		}
	}

	@Override
	public void r() {
		super.r();
		// Drops the callback reference once the superclass call returns.
		listener = null;
	}

	private void loadRecoverList() {
		ThreadPoolManager.getInstance().postNormal(new Runnable() {

			@Override
			public void run() {
				// updateFromCloud runs on the pool thread, and its result code goes back as arg1
				// of message 1.
				int resultCode = processor.updateFromCloud();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = resultCode;
				handler.sendMessage(msg);
			}
		});

	}

	public void hideRightEdgeButton() {
		if (topbar != null && !activity.isFinishing()) {
			topbar.setRightEdgeImageView(false, clickListener);
		}
	}

	public void restoreTopbar() {
		// The right image view comes back only when search mode, set by enterSearch, is not
		// active. The bottom bar is shown only if the adapter still has items.
		if (!searchActive) {
			topbar.setRightImageViewVisible(true);
		}
		topbar.setSearchBarVisible(false);
		topbar.setTitleVisible(true);
		SoftInputUtil.hideSoftInput(activity);
		if (adapter.hasItems()) {
			rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.GONE);
		}
	}

	/**
	 * If getRecoverInfos returns null, appList keeps its old contents. Otherwise the same list
	 * object is cleared and refilled, so an adapter that already holds it sees the new items.
	 */
	private void buildAppList() {
		if (processor != null) {
			ArrayList<SoftwareRecoverInfo> recoverInfos = processor.getRecoverInfos(false);
			if (recoverInfos == null) {
				return;
			}
			if (appList == null) {
				appList = new ArrayList<SoftDelItem>(recoverInfos.size());
			} else {
				appList.clear();
			}
			ApplicationManager appManager = new ApplicationManager(activity);
			for (SoftwareRecoverInfo recoverInfo : recoverInfos) {
				SoftDelItem appInfo = new SoftDelItem();
				appInfo.name = recoverInfo.name;
				appInfo.size = SizeFormatter.formatKilobytes(recoverInfo.software_size);
				appInfo.version = recoverInfo.software_version;
				appInfo.downloadUrl = recoverInfo.software_url;
				appInfo.iconUrl = recoverInfo.software_icon;
				appInfo.icon = SoftwareUtil.getAppIcon(activity, appManager, recoverInfo.software_name,
						recoverInfo.versioncode);
				// index is the position in the server's recover list, and deleteSelected sends it
				// as the id to delete.
				appInfo.index = recoverInfo.indexInRespRecoverList;
				appInfo.installed = SoftwareUtil.isInstalled(appManager, recoverInfo.software_name);
				appList.add(appInfo);
			}
			if (appList.isEmpty()) {
				rootView.findViewById(R.id.obterel_del_no_app_tv).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.VISIBLE);
			}
			// A fresh SoftDelItem serves as the Comparator, so the display order is whatever that
			// class defines.
			Collections.sort(appList, new SoftDelItem());
		}
	}

	private void deleteSelected() {
		final SoftDelOperatorWrapper operator = new SoftDelOperatorWrapper();
		// The account, and below the IMEI and the login key, are read on the calling thread before
		// the worker thread starts.
		final String account = AccountInfoFactory.getAccountInfo().getAccount();
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		// Selected items are queued and removed after the loop, because removing them inside the
		// for-each would throw ConcurrentModificationException. For example, with 5 items where
		// the items with indexes 3 and 7 are selected, ids becomes [3, 7] and appList shrinks to
		// 3.
		Queue<SoftDelItem> queue = new LinkedBlockingQueue<SoftDelItem>();
		for (SoftDelItem item : appList) {
			if (item.selected) {
				ids.add(item.index);
				queue.offer(item);
			}
		}
		// count the selection before the selected items leave the list
		reportStatistics();
		while (!queue.isEmpty()) {
			SoftDelItem item = queue.poll();
			appList.remove(item);
		}
		adapter.setItems(appList);
		adapter.notifyDataSetChanged();
		final String imei = ImeiUtil.getImei();
		final String loginKey = AccountInfoFactory.getAccountInfo().getLoginKey();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<RecoverAppEntry> apps = processor.queryByIds(ids);
				// pendingPackages holds only the packages of this request; handleDeleteResult
				// moves them into deletedPackages after a successful delete.
				pendingPackages.clear();
				if (apps != null && apps.size() > 0) {
					for (RecoverAppEntry e : apps) {
						pendingPackages.add(e.packageName);
					}
				}
				int result = operator.requestSoftDel(account, processor.queryByIds(ids), imei, loginKey);
				dismissWaitDialog();
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void reportStatistics() {
		// Counts the selected items, split by whether each is installed on the device. For
		// example, 2 installed and 1 not installed gives recordRange(30266, 1, 2) and
		// recordRange(30267, 1, 1).
		int installed = 0, uninstalled = 0;
		for (SoftDelItem item : appList) {
			if (item.selected) {
				if (item.installed) {
					++installed;
				} else {
					++uninstalled;
				}
			}
		}
		PerfStatsDelegate.recordRange(30266, 1, installed);
		PerfStatsDelegate.recordRange(30267, 1, uninstalled);
	}

	/**
	 * Sets a result only when the activity was opened with COME_FROM_OBTEREL. Deleted packages are
	 * reported to the background service either way, as long as there are any.
	 */
	public void finishWithResult() {
		// deletedPackages collects the packages from every successful delete made while this
		// fragment is alive.
		if (deletedPackages != null && deletedPackages.size() > 0) {
			BackgroundServiceClient.getInstance().updateAppStatus(deletedPackages);
		}
		if (comeFromObterel) {
			Intent data = new Intent();
			data.putStringArrayListExtra("DEL_PACKAGE_NAME_LIST", deletedPackages);
			activity.setResult(Activity.RESULT_OK, data);
		}
	}

	public void exitSearch() {
		// Clears search mode before restoreTopbar, so the right image view is shown again, and
		// then restores the search button on the right edge.
		searchActive = false;
		restoreTopbar();
		topbar.setRightEdgeImageView(true, clickListener, R.drawable.topbar_search_def);
	}

	public void enterSearch() {
		searchActive = true;
		if (listHelper != null) {
			listHelper.clearSearch();
		}
		// The right edge button is hidden with no listener while search mode is active.
		topbar.setRightEdgeImageView(false, null);
	}

	static public interface ManageCallback {

	}

	private void updateDeleteButton() {
		// For example, 3 selected items enable the button and append "(3)" to its label; 0
		// disables it and leaves the plain label.
		int selectedCount = countSelected();
		if (selectedCount > 0) {
			deleteButton.setEnabled(true);
			String postfix = "(" + selectedCount + ")";
			deleteButton.setText(getString(R.string.soft_del_btn_del) + postfix);
		} else {
			deleteButton.setEnabled(false);
			deleteButton.setText(getString(R.string.soft_del_btn_del));
		}
	}

	private int countSelected() {
		int selectedCount = 0;
		if (appList != null) {
			for (SoftDelItem item : appList) {
				if (item.selected) {
					++selectedCount;
				}
			}
		}
		return selectedCount;
	}

	private boolean isAllSelected() {
		// An empty or null list counts as not all selected, so toggleSelectAll and the item click
		// never mark an empty list as fully selected.
		if (appList == null || appList.size() == 0) {
			return false;
		}
		for (SoftDelItem item : appList) {
			if (!item.selected) {
				return false;
			}
		}
		return true;
	}

}
