/*
 * Lists backed-up software that can be restored and lets the user pick entries to hand to
 * SoftRestoringActivity. onCreate builds the views and the adapter over an empty items list, shows
 * a progress dialog and starts a worker thread that calls getRestoreCount. The result comes back
 * to the main-thread handler, which on success rebuilds items from the recover queue, sorts them
 * and refreshes the adapter and search controller. Items whose state is RESTORE_INSTALLED are left
 * out of every selection check, count and hand-off. A search mode in the top bar hides the bottom
 * bar; clicking an item in that mode leaves search and scrolls to the item in the full list.
 */
package com.tencent.qqpim.ui.software.restore;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.qqpim.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.qqpim.sdk.apps.appmanager.ApplicationManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftRestoreManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.software.restore.sort.RestoreItemComparator;
import com.tencent.qqpim.ui.util.SizeFormatter;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.qqpim.ui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 已备份软件还原
 * 
 */
public class SoftRestoreActivity extends ListActivity {
	/**
	 * Shown while the query runs; dismissed by the handler when the result arrives.
	 */
	private Dialog progressDialog;

	private AndroidLTopbar topbar;

	private TextView selectAllText;

	private View bottomBar;

	private Button restoreButton;

	/**
	 * Same list instance the adapter was built with; loadRecoverItems refills it in place, so the
	 * adapter sees the new data after notifyDataSetChanged.
	 */
	private ArrayList<SoftRestoreItem> items;

	private ApplicationManager installChecker;

	private SoftRestoreManager recoverQueue = null;

	private SoftRestoreAdapter adapter;

	private SoftRestoreController searchController;

	private final OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// In search mode the back image leaves search instead of closing the screen.
			case R.id.left_edge_image_relative:
				if (topbar.isSearchBarShown()) {
					resetTopBar();
				} else {
					finish();
				}
				break;
			case R.id.right_edge_image_relative:
				showSearch();
				break;
			case R.id.realtivelayout_select_all:
				// 全选
				PerfStatsDelegate.recordCount(30366);
				toggleSelectAll();
				break;
			case R.id.soft_restore_btn:
				goRestoring();
				break;
			}
		}

		// Switches the top bar to search mode: title and icons hidden, input focused, soft
		// keyboard shown, bottom bar hidden; resetTopBar undoes this.
		private void showSearch() {
			topbar.setTitleVisible(false);
			topbar.setSearchBarVisible(true);// 显示搜索框
			topbar.setNearRightImageViewVisible(false);
			topbar.setRightImageViewVisible(false);
			topbar.findViewById(R.id.topbar_search_input).requestFocus();
			SoftInputUtil.showSoftInput(SoftRestoreActivity.this, getWindow());
			bottomBar.setVisibility(View.GONE);
		}

		// Passes, under USER_SELECTED, each checked item's index into the server recover list,
		// skipping installed items, then closes this screen. hasSelected and countSelected use the
		// same filter, so the number on the button equals the number of indices sent.
		private void goRestoring() {
			// 进入恢复界面，记录PerfStat
			PerfStatsDelegate.recordCount(30263);
			// 启动恢复界面
			Intent it = new Intent(SoftRestoreActivity.this,
					SoftRestoringActivity.class);
			ArrayList<Integer> flag = new ArrayList<Integer>();
			for (SoftRestoreItem item : items) {
				if (item.checked
						&& item.state3 != RestoreCheckResult.RESTORE_INSTALLED) {
					// 将用户勾选的项通过这种方式传到下个界面
					flag.add(item.index);
				}
			}
			it.putIntegerArrayListExtra("USER_SELECTED", flag);
			startActivity(it);
			finish();
		}

		// Does nothing with no items, and shows a toast when nothing is downloadable. Otherwise it
		// switches between all checked and none checked based on isAllSelected, changes the icon
		// to match, then refreshes the restore button.
		private void toggleSelectAll() {
			if (items == null || items.isEmpty()) {
				return;
			}

			if (adapter.hasDownloadable() == false) {
				ToastUtil.showToastRes(
						R.string.soft_restore_no_need_to_download,
						Toast.LENGTH_LONG);
				return;
			}

			// -------------- 全选与取消全选，有一个小图标变化 --------------
			if (isAllSelected()) {
				selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.discard_select, 0);
				// 设置Adapter
				adapter.setAllChecked(false);
			} else {
				selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.select_icon_whlie, 0);
				// 设置Adapter
				adapter.setAllChecked(true);
			}
			// 更新还原按钮
			updateRestoreButton();
		}
	};

	/**
	 * 主线程Handler
	 */
	private final Handler handler = new Handler() {
		// Runs on the main thread, so the worker's result is applied to the views here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 8197 returns the top bar to normal mode.
			case 8197:
				resetTopBar();
				break;
			case 1:
				// arg1 carries getRestoreCount's result; only the value 8193 loads the list, and
				// any other value shows the soft_loginkey_expired toast.
				if (msg.arg1 == 8193) {
					refreshAfterQuery();
				} else {
					ToastUtil.showToastRes(R.string.soft_loginkey_expired,
							Toast.LENGTH_LONG);
					resetRightEdge();
				}
				// The progress dialog is dismissed on both branches.
				dismissProgress();
				break;
			default:
				break;
			}
		}


		private void refreshAfterQuery() {
			loadRecoverItems();
			adapter.notifyDataSetChanged();
			// Multiple choice mode is set only after the data is loaded.
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			searchController.setSourceItems(items);
			// The bottom bar is hidden when every item is already installed, since there is
			// nothing to restore.
			if (adapter.isAllInstalled()) {
				bottomBar.setVisibility(View.GONE);
			} else {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}


		// Skipped while the activity is finishing or before the top bar exists; the call passes
		// false for the right-edge image that onCreate set to the search icon.
		private void resetRightEdge() {
			if (topbar != null && !isFinishing()) {
				topbar.setRightEdgeImageView(false, clickListener);
			}
		}
	};

	/**
	 * Leaves search mode and applies the same bottom-bar rule as refreshAfterQuery.
	 */
	private void resetTopBar() {
		topbar.setRightImageViewVisible(true);
		topbar.setSearchBarVisible(false);// 隐藏搜索框
		topbar.setTitleVisible(true);
		SoftInputUtil.hideSoftInput(this);
		if (adapter.isAllInstalled()) {
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ////////////////////////////////////////////////////////////////////
		// -------------------- 1. 初始化成员变量，组建，参数 --------------------
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_restore);

		// ---------- 1.1 Top Bar（使用标准TopBar） ----------
		topbar = (AndroidLTopbar) findViewById(R.id.soft_restore_top_bar);
		topbar.setTitleText(R.string.soft_restore_title);
		topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
		topbar.setRightEdgeImageView(true, clickListener,
				R.drawable.topbar_search_def);
		// ---------- 1.2 底部还原 ----------
		findViewById(R.id.soft_restore_btn).setOnClickListener(clickListener);
		restoreButton = (Button) findViewById(R.id.soft_restore_btn);

		// ---------- 1.3 选中全部 ----------
		// 全选控件
		selectAllText = (TextView) findViewById(R.id.textview_all_select_tip);
		findViewById(R.id.realtivelayout_select_all).setOnClickListener(
				clickListener);
		bottomBar = findViewById(R.id.soft_restore_bottom);

		// -----------1.5 搜索控制器 ------------
		searchController = new SoftRestoreController(
				topbar.findViewById(R.id.topbar_search_relative), getListView(), handler);

		// -----------1.4 业务类组件 ------------
		installChecker = new ApplicationManager(this);
		recoverQueue = SoftProcessorFactory.getPridaNoQueueProcessor();
		items = new ArrayList<SoftRestoreItem>();
		// The adapter wraps the still-empty items list; the query fills it later.
		adapter = new SoftRestoreAdapter(this, items);
		// The progress dialog is shown before the worker thread starts, so the handler's dismiss
		// comes after the show.
		this.setListAdapter(adapter);

		// ////////////////////////////////////////////////////////////////////
		// -------------------- 2. UI 输出 --------------------
		showProgress(getString(R.string.dialog_please_wait));

		// ////////////////////////////////////////////////////////////////////
		// -------------------- 3. 启动工作线程，开始真正的查询 --------------------
		startRecoverQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes every dialog registered for this activity class, including the progress dialog if
		// the query has not finished.
		DialogManager.dismissAll(SoftRestoreActivity.class);
		if (adapter != null) {
			adapter.clear();
		}
	}

	/**
	 * getRestoreCount blocks, so it runs on a worker thread; the result travels in arg1 of a
	 * what=1 message, and all view changes happen in the handler.
	 */
	private void startRecoverQuery() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = recoverQueue.getRestoreCount();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}, "thread_soft_recover_query").start();
	}

	private void showProgress(String msg) {
		// No dialog is created while finishing, so progressDialog can stay null; dismissProgress
		// checks for that.
		if (isFinishing() == false) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
					SoftRestoreActivity.class);
			builder.setMessage(msg).setCancelable(true);
			progressDialog = builder.create(3);
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A null recoverQueue or a null server list leaves items unchanged, not cleared; otherwise
	 * items is rebuilt from every server record and sorted with RestoreItemComparator.
	 */
	private void loadRecoverItems() {
		if (recoverQueue != null) {
			ArrayList<SoftwareRecoverInfo> serverItems = recoverQueue
					.getRecoverInfos(true);
			if (serverItems != null) {
				String unkownName = getString(R.string.soft_restore_unkown_name);
				String unkownSize = getString(R.string.soft_restore_unkown_size);
				String unkownVer = getString(R.string.soft_restore_unkown_version);

				SoftwareUtil.SoftwareInstalledItem installedItem;
				items.clear();
				SoftRestoreItem item;
				for (SoftwareRecoverInfo recoverItem : serverItems) {
					item = new SoftRestoreItem();
					// --- 1. 展示软件基本信息 ---
					// 软件名称
					if (recoverItem.name == null
							|| recoverItem.name.length() == 0) {
						// A missing name or version gets placeholder text, so name and versionText
						// are never null; onListItemClick relies on this when it calls equals.
						item.name = unkownName;
					} else {
						item.name = recoverItem.name;
					}
					// 软件大小(原始数据long，界面显示String)
					if (recoverItem.software_size <= 0) {
						item.sizeText = unkownSize;
					} else {
						item.sizeText = SizeFormatter
								.formatKilobytes(recoverItem.software_size);
					}
					// size2 keeps the raw value, even when it is 0 or negative and shown as
					// unknown.
					item.size2 = recoverItem.software_size;
					// 软件版本
					if (recoverItem.software_version == null
							|| recoverItem.software_version.length() == 0) {
						item.versionText = unkownVer;
					} else {
						item.versionText = recoverItem.software_version;
					}
					// 软件下载地址
					item.downloadUrl = recoverItem.software_url;
					// --- 2. 图标uri ---
					item.iconUrl = recoverItem.software_icon;
					// --- 3. 软件图标，手机已安装软件的图标 ---
					item.icon = SoftwareUtil.getAppIcon(this, installChecker,
							recoverItem.software_name,
							recoverItem.versioncode);
					// --- 4. 还原恢复时需要的属性 ---
					// 此条记录在恢复列表中的索引位置
					item.index = recoverItem.indexInRespRecoverList;
					// 保存手机中软件包名和版本号，用于安装去重
					item.apkPath = recoverItem.software_name;
					// apkPath and rank receive the package name and version code from the server
					// record.
					item.rank = recoverItem.versioncode;
					// 保存secureFlags
					item.secureFlags = recoverItem.secureFlags;

					// --- 5. 根据状态初始化选中状态 ---
					installedItem = SoftwareUtil.getInstalledState(
							installChecker, recoverItem.software_name,
							recoverItem.versioncode);
					// Maps the install state to a restore state; the switch has no default, so any
					// other state leaves state3 at its default.
					switch (installedItem) {
					case INSTALLED:
						item.state3 = RestoreCheckResult.RESTORE_INSTALLED;
						break;
					case NOT_EXIST:
						item.state3 = RestoreCheckResult.RESTORE_NOT_EXIST_NEED_DOWNLOAD;
						break;
					case NOT_INSTALL:
						item.state3 = RestoreCheckResult.RESTORE_NOT_INSTALL_NO_NEED_DOWNLOAD;
						break;
					case INSTALLED_VERSION_GREATER_THAN_NET:
						item.state3 = RestoreCheckResult.RESTORE_INSTALLED_VERSION_GREATER_THAN_NET;
						PerfStatsDelegate.recordCount(30372);
						break;
					}
					// --- 6. 加入列表 ---
					items.add(item);
				}

				Collections.sort(items, new RestoreItemComparator());
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Read before toggling, so the select-all update below uses the clicked item.
		final SoftRestoreItem clickedItem = (SoftRestoreItem) l
				.getItemAtPosition(position);

		// 切换选中状态
		adapter.toggleItemCheck(l, v, position, id);

		// 是否处于搜索状态
		if (topbar.isSearchBarShown()) {

			// 是否选择了条目
			final SoftRestoreItem selection = (SoftRestoreItem) getListView()
					.getItemAtPosition(position);
			// Finds the item's position in the full list by matching name and version text; the
			// first match wins, and with no match sourcePos ends at items.size(). Example: for
			// items A 1.0, B 2.0, C 1.0, clicking B gives 1.
			if (selection != null) {

				// 确定原始listView的位置
				int sourcePos = 0;
				for (SoftRestoreItem i : items) {
					if (i.name.equals(selection.name)
							&& i.versionText.equals(selection.versionText)) {
						break; // 找到了
					}
					sourcePos++;
				}

				// 回到正常模式
				resetTopBar();

				// hidden searchpanel
				searchController.hideSearchPanel();

				// 没有回调，所以需要重新定位顶端的FirstVisibleView
				final int targetPosition = sourcePos; // 使Runnable可使用
				// Posted so the scroll runs after search mode is reset and the panel is hidden.
				getListView().post(new Runnable() {
					@Override
					public void run() {
						getListView().setSelection(targetPosition);
					}
				});
			} else {
				// 回到正常模式
				resetTopBar();

				// hidden searchpanel
				searchController.hideSearchPanel();
			}
		}

		// 控制全选框勾号的显示
		if (clickedItem != null
				&& clickedItem.state3 != RestoreCheckResult.RESTORE_INSTALLED) {
			// Installed items are excluded from selection counts, so clicking one leaves the icon
			// and the button as they were.
			if (isAllSelected()) {
				selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.select_icon_whlie, 0);
			} else {
				selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.discard_select, 0);
			}
			// 更新还原按钮
			updateRestoreButton();
		}
	}

	// 以下三个函数都是为了更新底部的“开始恢复”按钮
	public void updateRestoreButton() {
		if (hasSelected()) {
			restoreButton.setEnabled(true);
			restoreButton.setText(getString(R.string.soft_restore_restore) + "("
					+ countSelected() + ")");
		} else {
			restoreButton.setEnabled(false);
			restoreButton.setText(getString(R.string.soft_restore_restore));
		}
	}

	/**
	 * Installed items are skipped, so a non-empty list holding only installed items counts as all
	 * selected, while a null or empty list does not.
	 */
	public boolean isAllSelected() {
		if (items != null && items.size() != 0) {
			for (SoftRestoreItem item : items) {
				if (item.state3 == RestoreCheckResult.RESTORE_INSTALLED) {
					continue;
				}
				if (!item.checked) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public boolean hasSelected() {
		if (items != null) {
			for (SoftRestoreItem item : items) {
				if (item.checked
						&& item.state3 != RestoreCheckResult.RESTORE_INSTALLED) {
					return true;
				}
			}
		}
		return false;
	}

	public int countSelected() {
		int count = 0;
		if (items != null) {
			for (SoftRestoreItem item : items) {
				if (item.checked
						&& item.state3 != RestoreCheckResult.RESTORE_INSTALLED) {
					count++;
				}
			}
		}
		return count;
	}

}
