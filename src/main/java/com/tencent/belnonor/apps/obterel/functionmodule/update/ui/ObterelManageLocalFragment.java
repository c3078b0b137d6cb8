/*
 * Shows the local apps that have updates and lets the user download, pause, install or open each
 * one from a list. refreshList shows a wait dialog and asks the background service for the list
 * off the main thread; messageListener turns the reply into SoftItem objects in allItems and posts
 * a result message to FragmentHandler. FragmentHandler then calls refreshAdapter, which copies
 * allItems into displayItems for the adapter. Row clicks go through onSoftStateChanged into
 * handleItemClick, which starts or pauses downloads through taskManager. The download callbacks
 * find their item in allItems by uniqueKey, change its downloadMode and repaint. onAttach must run
 * before onCreateView, and onActivityCreated must run before any click or callback, because these
 * set activity, taskManager and handler.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import static com.tencent.belnonor.apps.recommend.object.RcmReportItem.DisplayStyle.LIST;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.obterel.callback3.SoftItemOperationListener;
import app.obterel.callback3.SoftItemStateListener;
import app.device.ConfigFacade;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import executor.BackgroundExecutor;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import login.LoginHelper;
import network.NetworkChecker;
import app.postlogin.FinishOkTaskD;
import prefs.SharedPrefsSettings;
import selnono.ObterelDownloadPresenter;
import app.obterel.list.LocalSoftAdapter;
import app.obterel.list.LocalSoftAdapter.LocalSoftViewHolder;
import app.util3.StringSanitizer;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;

public class ObterelManageLocalFragment extends Fragment
		implements
			SoftItemStateListener,
			SoftItemOperationListener {

	/**
	 * Backing list handed to LocalSoftAdapter: it is only ever refilled in place, so the adapter
	 * keeps seeing the same instance. Row positions index into this list.
	 */
	protected final List<SoftItem> displayItems = new ArrayList<SoftItem>();
	protected LocalSoftAdapter adapter;
	protected ListView listView;
	private View rootView;
	private View footView;
	private View emptyView;
	protected Activity activity;
	private FragmentHandler handler;// 消息处理
	private Dialog waitDialog;
	/**
	 * Full loaded result. Callbacks look items up here, not in displayItems, so an item hidden by
	 * onSoftRemoved still gets state updates and comes back on the next refreshAdapter.
	 */
	private List<SoftItem> allItems = new ArrayList<SoftItem>();
	private ObterelDownloadPresenter taskManager;
	private boolean paused, fromDetect, fromUpdateNotification;
	private InstallCenter installHelper;
	/**
	 * True from requestAppList until messageListener handles a reply; replies that arrive while it
	 * is false are dropped.
	 */
	private boolean loading = false;
	/**
	 * Keeps autoStartUpdate from loading more than once, including after onActivityCreated has
	 * already loaded because of the "localsoft" extra.
	 */
	private boolean autoStarted = false; // 是否已经自动开始过更新
	/**
	 * Fixed entry scene, passed into every report key and into each DownloadItem built here.
	 */
	private ObterelEntryScene sourceType = ObterelEntryScene.RECOVER;// 来源
	private boolean pendingReport = false;
	private AndroidLTopbar topbar;

	/**
	 * 获取应用更新列表 MessageListener
	 */
	private MessageListener messageListener = new MessageListener() {

		@Override
		public synchronized void onMessage(Message m) {

			// Ignores service messages that no request of this fragment is waiting for, e.g. a
			// second reply after the first has already been handled.
			if (!loading) {
				return;
			}

			// Only result code 1000 replaces allItems. For any other code the old list is kept,
			// and the code below still ends loading and refreshes the view with it.
			if (m.arg1 == 1000) {
				allItems.clear();

				ArrayList<LocalAppInfo> needUpdateAppList = null;
				Bundle b = m.getData();

				if (b != null) {
					needUpdateAppList = b.getParcelableArrayList("APPLIST");
				}

				// The comparator sorts apps with an empty version name after the rest. For example
				// [A "", B "2.1", C ""] becomes [B, A, C], because Collections.sort is stable and
				// keeps equal elements in order.
				if (needUpdateAppList != null && needUpdateAppList.size() > 0) {
					// 排序，版本号空的排在最后，
					Collections.sort(needUpdateAppList, new EmptyNameLastComparator());

					int oldCount = 0;
					for (final LocalAppInfo needUpdateApp : needUpdateAppList) {
						final SoftItem si = toSoftItem(needUpdateApp);
						// An app with no version name counts as already current: it is marked
						// installed and skips the DownloadCenter lookup. Every other app takes its
						// saved path, status and attempt count from the existing download task, so
						// a half-done download shows its real state.
						if (TextUtils.isEmpty(si.versionName)) {
							si.downloadMode = DownloadStatus.INSTALL_SUCCESS;
						} else {
							final DownloadInfo task = DownloadCenter.getInstance().getTaskStatus(si.uniqueKey);
							si.channel = task.savePath;
							si.downloadMode = task.status;
							si.downloadCount = task.attempts;

							// 补充缺失的数据
							if (TextUtils.isEmpty(si.language) && !TextUtils.isEmpty(task.url)) {
								si.language = task.url;
								si.screenshotUrl = task.md5;
							}
							// 统计
							oldCount++;
						}

						FileLog.logError("ObterelManageLocalFragment", si.packageName + " size:" + si.sizeBytes);
						FileLog.logError("ObterelManageLocalFragment", si.versionName);
						allItems.add(si);
					}

					// oldCount is the number of apps that had a version name, i.e. the ones
					// treated as updatable.
					SoftUseUploadController.reportIntTriple(30732, 1, oldCount);

				}
			}

			loading = false;
			pendingReport = false;
			// Always sends result 0, which FragmentHandler turns into refreshAdapter and a
			// dismissed wait dialog, even when the list came back empty.
			sendLoadResult(0);

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		FileLog.logError("ObterelManageLocalFragment", "onCreateView");
		// Uses the activity stored in onAttach, so it needs onAttach to have run first. The footer
		// and the update button share clickListener.
		rootView = activity.getLayoutInflater().inflate(R.layout.obterel_manage_local_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.obterel_update_listview);
		adapter = new LocalSoftAdapter(activity, displayItems, this);
		footView = activity.getLayoutInflater().inflate(R.layout.obterel_update_footview, null);
		footView.findViewById(R.id.obterel_update_ignore_tv).setOnClickListener(this.clickListener);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		rootView.findViewById(R.id.obterel_update_btn).setOnClickListener(clickListener);

		emptyView = rootView.findViewById(R.id.obterel_update_needupdate_null);
		rootView.findViewById(R.id.obterel_update_open_ignore_list).setOnClickListener(clickListener);
		// The top bar belongs to the host activity layout, not to this fragment's view.
		topbar = (AndroidLTopbar) activity.findViewById(R.id.topbar_obterel_manage_soft);
		handler = new FragmentHandler(this);

		return rootView;
	}

	/**
	 * Closes an open search bar (showing the title again and hiding the keyboard) and clears the
	 * top bar's right icon.
	 */
	public void restoreTopbar() {
		if (topbar.isSearchBarShown()) {
			topbar.setSearchBarVisible(false);
			topbar.setTitleVisible(true);
			KeyboardUtil.hideSoftInput(activity);
		}
		topbar.setRightEdgeImageView(false, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FileLog.logError("ObterelManageLocalFragment", "onActivityCreated");

		taskManager = new ObterelDownloadPresenter(getActivity(), this);

		paused = false;
		loading = false;
		// The two launch extras decide the result code behaviour (fromDetect) and one extra report
		// (fromUpdateNotification).
		fromDetect = getActivity().getIntent().getBooleanExtra("JUMP_From_DETECT_ACTIVITY", false);
		fromUpdateNotification = getActivity().getIntent().getBooleanExtra("JUMP_FROM_UPDATE_NOTIFICATION", false);

		if (pendingReport) {
			SoftUseUploadController.reportCount(30736, false);
		}

		if (fromUpdateNotification) {
			SoftUseUploadController.reportCount(30766, false);
		}

		installHelper = new InstallCenter();

		// Handler
		handler = new FragmentHandler(this);

		// Registers for message type 8205, the type on which the update list reply arrives in
		// messageListener.
		BackgroundServiceClient.getInstance().addListenerForType(messageListener, 8205);

		// When launched with "localsoft", loads at once and marks autoStarted so a later
		// autoStartUpdate call does nothing.
		if (getActivity().getIntent().getBooleanExtra("localsoft", false)) {
			restoreTopbar();
			autoStarted = true;
			refreshList();
		}
	}

	/**
	 * 自动开始更新
	 */
	void autoStartUpdate() {
		// Runs the load at most once per fragment instance, however many times callers trigger it.
		if (!autoStarted) {
			autoStarted = true;
			refreshList();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		paused = true;
	}

	@Override
	public void onResume() {
		FileLog.logError("ObterelManageLocalFragment", "onResume");
		paused = false;
		super.onResume();
	}

	@Override
	public void onStart() {
		FileLog.logError("ObterelManageLocalFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		FileLog.logError("ObterelManageLocalFragment", "onPause");
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		FileLog.logError("ObterelManageLocalFragment", "onDestroy");
		// Finishes with the download presenter before the fragment goes away; taskManager is set
		// in onActivityCreated, so it must already exist here.
		taskManager.flushPendingKeywords();
		taskManager.unregisterDownloadObserver();
		ObteRelUsageReporter.clearObteRel();
		// 关闭Activity内部弹出的绑定的对话框
		DialogManager.dismissAll(getActivity().getClass());
		BackgroundServiceClient.getInstance().addListener(messageListener);
		super.onDestroy();
	}

	/****************************** UI 逻辑协助方法 ******************************/

	/**
	 * 刷新显示的软件列表
	 */
	private void refreshList() {

		// The dialog is dismissed by FragmentHandler when the load result message arrives.
		showWaitDialog(getString(R.string.dialog_please_wait));

		requestAppList();
	}

	private void requestAppList() {
		// Set before the background task is queued, so a reply that arrives quickly is not dropped
		// by messageListener.
		loading = true;
		// service 请求相关数据
		// 通过后台线程载入数据
		BackgroundExecutor.getInstance().execute(new Runnable() {

			public void run() {
				loading = true;
				BackgroundServiceClient.getInstance().getUpdateLocalSoft2();
			}
		});
	}

	/**
	 * 设置暂未处理的软件条目返回
	 * 
	 * @param pendingPos 暂未处理的软件条目位置
	 * @return
	 */
	private boolean setPendingPosition(final int pendingPos) {
		// Stores the position and returns false in every case, so in onSoftStateChanged the
		// negated call is true and handleItemClick runs for every state.
		this.pendingPosition = pendingPos;
		return false;
	}

	private int pendingPosition = 0;

	/**
	 * Matches by the item's name and changes only the first match. The adapter is refreshed only
	 * when something matched.
	 */
	void updateInstallState(String appName, boolean installed) {
		boolean bok = false;
		for (final SoftItem server : this.allItems) {
			if (server.name.equals(appName)) {
				if (installed) {
					server.downloadMode = DownloadStatus.INSTALL_SUCCESS;
				} else {
					server.downloadMode = DownloadStatus.FINISH;
				}
				bok = true;
				break;
			}
		}
		if (bok) {
			refreshAdapter();
		}
	}

	/**
	 * 显示空界面
	 */
	private void showEmptyView() {
		// Hides the list and shows the empty panel with its ignore-list link, whose text is
		// formatted with a count of 0.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.obterel_update_open_ignore_list).setVisibility(View.VISIBLE);
		((TextView) emptyView.findViewById(R.id.obterel_update_open_ignore_list)).setText(this.activity.getString(
				R.string.obterel_look_ignore_list, 0));
	}

	/**
	 * 刷新汇总类的数据，主要是汇总显示和部分显示
	 */
	private void refreshAdapter() {
		// Rebuilds the display list from allItems, so rows removed with onSoftRemoved reappear. It
		// also hides the "can't get data" panel and the footer.
		displayItems.clear();
		displayItems.addAll(allItems);

		rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.GONE);

		footView.setVisibility(View.GONE);

		rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.GONE);

		// With no items the empty panel replaces the list; otherwise the list is shown and the
		// panel hidden.
		if (displayItems.size() == 0) {
			showEmptyView();
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示对话框(不可按返回键隐藏对话框)
	 */
	private void showWaitDialog(String msg) {
		if (!activity.isFinishing()) {
			// Shows at most one wait dialog at a time and does nothing while the activity is
			// finishing. The dialog cannot be cancelled by the user.
			if (waitDialog == null || !waitDialog.isShowing()) {
				DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
				builder.setMessage(msg).setCancelable(false);
				waitDialog = builder.create(3);
				waitDialog.show();
			}
		}
	}

	/**
	 * 隐藏对话框
	 */
	private void dismissDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			// Clearing the field lets the next showWaitDialog build a new dialog.
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Does the same result and preference saving as finishWithResult, but without finishing the
	 * activity.
	 */
	void onSaveStateOnStop() {
		// 设置数据返回
		if (fromDetect) {
			setActivityResult();
		}
		saveUpdateTipState();
	}

	/**
	 * Orders only by whether the version name is empty: empty sorts after non-empty, and two empty
	 * or two non-empty names compare equal.
	 */
	private final class EmptyNameLastComparator implements Comparator<LocalAppInfo> {

		@Override
		public int compare(LocalAppInfo lhs, LocalAppInfo rhs) {
			final boolean lhsEmpty = TextUtils.isEmpty(lhs.getVersionName());
			final boolean rhsEmpty = TextUtils.isEmpty(rhs.getVersionName());
			if (lhsEmpty) {
				if (rhsEmpty) {
					return 0;
				}
				return 1;
			}
			if (rhsEmpty) {
				return -1;
			}
			return 0;
		}

	}

	/**
	 * 转换为objSoftItem
	 * 
	 * @param needUpdateApp
	 * @return
	 */
	private SoftItem toSoftItem(final LocalAppInfo needUpdateApp) {
		// Copies the service fields into a new SoftItem; downloadMode and the download task fields
		// are filled later by messageListener.
		SoftItem si = new SoftItem();
		// version name
		si.versionName = needUpdateApp.getVersionName();
		// tags
		si.tags = needUpdateApp.getTags();
		// summary
		si.summary = needUpdateApp.getSummary();
		// 包名
		si.packageName = needUpdateApp.getPackageName();
		// 应用大小
		si.sizeBytes = needUpdateApp.getSize();
		// 图标url
		si.iconUrl = needUpdateApp.getIconUrl();
		// 名字
		si.name = needUpdateApp.getAppName();
		si.installType = needUpdateApp.getInstallType();
		// 是否有更新
		si.hasUpdate = needUpdateApp.hasUpdate();
		// 应用评分
		si.rating = needUpdateApp.getRating();
		// 应用描述
		si.description = needUpdateApp.getDescription();
		// uniqueKey is built from app name, icon URL and ".apk", then sanitized. It is the key for
		// DownloadCenter.getTaskStatus, for findItem, and for the DownloadItem submitted in
		// handleItemClick, so it must stay the same between loads.
		si.uniqueKey = StringSanitizer.sanitizeName(needUpdateApp.getAppName() + needUpdateApp.getIconUrl() + ".apk");
		// 图标
		si.icon = needUpdateApp.getIcon();

		si.developer = "5000008";
		si.category = "";
		si.language = needUpdateApp.getLanguage();
		si.screenshotUrl = needUpdateApp.getScreenshotUrl();
		
		return si;
	}

	/**
	 * 提示对话框无sdcard
	 */
	private void showNoSdcardDialog() {
		// Info dialog with one OK button, shown when submitDownload reports unavailable storage.
		DialogBuilder dialogManager = new DialogBuilder(activity, activity.getClass());

		dialogManager.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title)
				.setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Dialog ad = dialogManager.create(1);
		ad.show();
	}

	/**
	 * 显示(异常)网络错误时的提示框
	 */
	protected void showNetErrorDialog() {
		// The positive button opens the system network settings; the dialog offers no other
		// button.
		DialogBuilder dialogManager = new DialogBuilder(this.activity, this.activity.getClass());

		dialogManager.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title)
				.setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsLauncher.openSettings(activity);
					}
				});

		Dialog ad = dialogManager.create(1);
		ad.show();
	}

	/**
	 * 返回该activity
	 */
	private void finishWithResult() {
		// 设置请求结果
		if (fromDetect) {
			setActivityResult();
		}

		saveUpdateTipState();

		getActivity().finish();
	}

	/**
	 * Stores true when at least one item is not yet installed; with an empty list it stores false.
	 */
	private void saveUpdateTipState() {
		boolean hasNotInstalledApps = false;
		for (final SoftItem si : this.allItems) {
			if (si.downloadMode != DownloadStatus.INSTALL_SUCCESS) {
				hasNotInstalledApps = true;
			}
		}

		SharedPrefsSettings.getInstance().putBoolean("W_H_S_T_U", hasNotInstalledApps);
	}

	/**
	 * Static with a weak reference so queued messages do not keep a destroyed fragment in memory.
	 */
	private static class FragmentHandler extends Handler {

		private final WeakReference<ObterelManageLocalFragment> fragmentRef;

		public FragmentHandler(ObterelManageLocalFragment fragment) {
			fragmentRef = new WeakReference<ObterelManageLocalFragment>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			final ObterelManageLocalFragment fragment = fragmentRef.get();

			// Drops the message when the fragment is gone, detached, or its activity is finishing,
			// because every branch below touches views.
			if (fragment == null || fragment.activity == null || fragment.activity.isFinishing()
					|| !fragment.isAdded()) {
				return;
			}

			switch (msg.what) {
				// what 1 is a load result from sendLoadResult: 0 refreshes the list, -2 starts
				// login, -1 shows the network failure panel. The wait dialog is dismissed in all
				// three cases.
				case 1 :
					switch (msg.arg1) {
						case 0 : {
							fragment.refreshAdapter();
						}
							break;
						case -2 : {// 没登陆或者登陆过期了

							FileLog.logDebug("ObterelManageLocalFragment", "RESULT_LOGINKEY_EXPIRE");

							fragment.launchLogin();
						}
							break;
						case -1 : {// 没有网络
							fragment.footView.setVisibility(View.GONE);
							fragment.rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(
									View.VISIBLE);
							((TextView) fragment.rootView.findViewById(R.id.obterel_update_cant_get_data_text))
									.setText(R.string.obterel_network_fail);
						}
							break;
					}
					fragment.dismissDialog();
					break;
				// what 2 comes from onSoftFinished with a row position in arg1; only the icon is
				// reset when the row is on screen.
				case 2 :
					final int position = msg.arg1;

					// 只刷新可见区域内的条目
					int firstItemPosition = fragment.listView.getFirstVisiblePosition();
					int lastItmePosition = fragment.listView.getLastVisiblePosition();

					// Converts the adapter position to a child index. For example, position 7 with
					// first visible 5 is child 2. Rows that are off screen or have no holder fall
					// back to a full adapter refresh.
					if (position >= firstItemPosition && position <= lastItmePosition) {
						LocalSoftViewHolder holder = (LocalSoftViewHolder) fragment.listView.getChildAt(
								position - firstItemPosition).getTag();
						if (holder != null) {
							holder.iconView.setImageDrawable(fragment.displayItems.get(position).icon);
						} else {
							fragment.adapter.notifyDataSetChanged();
						}
					} else {
						fragment.adapter.notifyDataSetChanged();
					}

					break;
			}
		}
	}

	/**
	 * Request code 25 is used both as the pending task and as the login request; onActivityResult
	 * checks for the same 25 to resume.
	 */
	private void launchLogin() {
		/**
		 * 设置任务，用于登录窗成功后跳转
		 */
		UiTaskManager.setTask(25);
		// 拉起登陆界面
		LoginHelper.getInstance().login(getActivity(), 25, new FinishOkTaskD());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 25 : {

				FileLog.logError("ObterelManageLocalFragment", "removeTask 这里");
				// Clears the task set by launchLogin, then checks the live account state instead
				// of trusting resultCode.
				UiTaskManager.removeTask();
				// 直接确认是否已经登录
				AccountInfoApi ai = AccountApiProvider.getAccount();
				// A logged-in account reloads the list. Otherwise the list stays hidden and the
				// error panel is shown with the update button, which reloads when tapped.
				if (ai != null && ai.isLogined()) {
					// 登陆成功才显示，否则显示空界面
					listView.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.GONE);
					refreshList();
				} else {
					footView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);

					rootView.findViewById(R.id.obterel_update_cant_get_data).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.obterel_update_btn).setVisibility(View.VISIBLE);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Download callbacks may come from any thread, so the adapter refresh is posted to the UI
	 * thread.
	 */
	private void notifyAdapterOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void setActivityResult() {
		// RESULT_OK only when every item is installed (an empty list counts as all installed) and
		// the network is up; otherwise RESULT_CANCELED.
		boolean allFinish = true;
		for (final SoftItem si : this.allItems) {
			if (si.downloadMode != DownloadStatus.INSTALL_SUCCESS) {
				allFinish = false;
			}
		}
		// 如果所有的应用都已安装，则返回成功
		if (allFinish) {
			getActivity().setResult(Activity.RESULT_OK);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}

		// 判断网络不通的情况
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
	}

	/**
	 * Linear search by uniqueKey that returns the first match, or null when no item has that key.
	 */
	private SoftItem findItem(final String uniqueKey, final List<SoftItem> items) {
		for (final SoftItem si : items) {
			if (si.uniqueKey.equals(uniqueKey)) {
				return si;
			}
		}
		return null;
	}

	@Override
	public void onSoftStateChanged(final int pos) {

		final long currentTime;
		// Debounce under a class-wide lock: a tap within 200 ms of the last accepted one is
		// ignored. For example, taps at 1000 and 1150 ms let only the first through. Math.abs also
		// catches a clock that jumps backwards.
		synchronized (ObterelManageLocalFragment.class) {
			currentTime = System.currentTimeMillis();
			if (Math.abs(currentTime - lastClickTime) < 200) {
				return;
			} else {
				lastClickTime = currentTime;
			}
		}

		// Guards against a position left over from a list that has since shrunk.
		if (pos >= displayItems.size()) {
			return;
		}

		final SoftItem si = displayItems.get(pos);

		// Every action except opening an installed app needs the network, so those taps stop here
		// with the error dialog when offline.
		if (si.downloadMode != DownloadStatus.INSTALL_SUCCESS) {
			// 如果没有网络，不可点击
			if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
				// 网络异常则底部提示重新获取数据
				handleNetworkError();
				return;
			}
		}

		if (si.downloadMode == DownloadStatus.INSTALL_SUCCESS || !setPendingPosition(pos)) {
			handleItemClick(pos);
		}
	}

	private long lastClickTime = 0;

	@Override
	public void onOpenSoft(String key) {
		SoftItem server = findItem(key, allItems);
		if (server != null) {
			// Marks the item as running and repaints the whole list.
			server.downloadMode = DownloadStatus.RUNNING;
			notifyAdapterOnUiThread();
		}
	}

	@Override
	public void onDownloadProgress(String key, int progress) {
		SoftItem server = findItem(key, allItems);
		if (server != null) {
			server.downloadMode = DownloadStatus.RUNNING;
			// downloadCount holds the progress percentage; handleItemClick uses it to estimate the
			// remaining size on mobile data.
			server.downloadCount = progress;
			// The index in displayItems is used as the row position. refreshItemAt drops it when it
			// is outside displayItems.
			refreshItemAt(displayItems.indexOf(server));
		}
	}

	/**
	 * 更新单个Item的状态
	 * 
	 * @param si
	 * @param position item序号
	 */
	protected void updateItemView(final int position, final SoftItem si) {
		// Runs on the UI thread because it is called from download callbacks as well as clicks.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int virtualPosition = 0;

				int firstItemPosition = listView.getFirstVisiblePosition();
				int lastItmePosition = listView.getLastVisiblePosition();

				// Only on-screen rows are redrawn; an off-screen row takes its new state from the
				// adapter when it scrolls into view.
				if (position >= firstItemPosition && position <= lastItmePosition) {

					// 当前可视区域内的第一个item的位置
					virtualPosition = position - firstItemPosition;

					LocalSoftViewHolder holder = (LocalSoftViewHolder) listView.getChildAt(virtualPosition).getTag();
					if (holder != null) {
						adapter.bindItemState(holder, si);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void handleItemClick(final int position) {

		// Rejects positions beyond displayItems, e.g. a stale position after the list was
		// reloaded.
		if (position >= displayItems.size()) {
			return;
		}
		SoftItem si = displayItems.get(position);
		if (si != null) {
			switch (si.downloadMode) {
				case START :
				case WAITING :
				// Tapping an active download pauses it: the state is set to PAUSE at once and the
				// key is passed to cancelDownload.
				case RUNNING : {
					// 点击暂停下载
					SoftUseUploadController.reportCount(30767, false);// 34 //更新应用列表:点击暂停按钮
					si.downloadMode = DownloadStatus.PAUSE;
					cancelDownload(si.uniqueKey);
					updateItemView(position, si);
					return;
				}
				// Falls through into the PAUSE, FAIL and NORMAL group after its own report, so a
				// pre-downloaded app also goes on to start a download below the switch.
				case PRE_DOWNLOADED : {
					SoftUseUploadController.reportCount(30873, false);// 126 更新应用列表：预下载应用点击数
				}
				case PAUSE :
				case FAIL :
				case NORMAL : {
					if (si.downloadMode == DownloadStatus.PAUSE) {
						SoftUseUploadController.reportCount(31199, false);
					}

					// Leaves the switch to the shared download start code; every other case
					// returns.
					break;
				}

				case FINISH : {
					// 安装
					SoftUseUploadController.reportCountWithParam(30939,
							ReportKeyBuilder.buildReportKey(sourceType, position, si.name, si.tagOne, LIST, false),
							false);// 39 启动安装

					SoftUseUploadController.reportCount(30784, false);

					// channel holds the saved APK path, set from the task's savePath or by
					// onInstallStateChanged.
					File installFile = new File(si.channel);
					// If the APK was deleted, the row goes back to NORMAL so the next tap
					// downloads it again.
					if (!installFile.exists()) {
						Toast.makeText(activity, getString(R.string.obterel_install_package_has_delete),
								Toast.LENGTH_SHORT).show();
						si.downloadMode = DownloadStatus.NORMAL;
						updateItemView(position, si);
						return;
					}
					SoftInstallReportHelper.reportInstallBegin(si.name, si.iconUrl, si.installType, si.channel,
							DownloadScene.UPDATE, 0, 0, position, LIST,
							ObterelEntryScene.RECOVER,
							"",
							"5000008", "",
							si.language, si.screenshotUrl);
					SoftInstallReportHelper.startInstallActivity(si.name, si.channel);

					InstallCenter.install(getActivity(), si.channel);
					return;
				}
				case INSTALL_SUCCESS : {
					SoftUseUploadController.reportCountWithParam(30940,
							ReportKeyBuilder.buildReportKey(sourceType, position, si.name, si.tagOne, LIST, false),
							false);// 40 打开应用

					// Builds and shows the open-app confirmation on the main thread.
					MainThread2.post(new Runnable() {

						@Override
						public void run() {
							DialogBuilder dialogManager = new DialogBuilder(getActivity(),
									ObterelManageLocalFragment.class);

							dialogManager.setTitleRes(R.string.soft_download_reminder_title)
									.setMessage(AppContext.context.getString(R.string.str_opp_third_app,
											si.packageName))
									.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Launch errors are caught and printed, and the dialog
											// is dismissed either way.
											try {
												PackageManager pm = activity.getPackageManager();
												Intent it = pm.getLaunchIntentForPackage(si.name);
												startActivity(it);
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}

									}).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}

									}).setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									});
							dialogManager.setCancelable(true);
							Dialog ad = dialogManager.create(2);
							ad.show();
						}
					});
					return;
				}
				default : {
					return;
				}
			}
			ObteRelUsageReporter.addObteRelItemLegacy(1, 2, si.packageName, si.name,
					si.iconUrl, si.installType, si.description, si.hasUpdate, false, si.sizeBytes, si.versionName,
					si.developer, si.category, si.language,
					si.screenshotUrl);// 新增一次更新应用展现

			SoftUseUploadController.reportCount(30733, false);// 37 展示更新应用数
			SoftUseUploadController.reportCount(30910, false);// 120

			SoftUseUploadController.reportCountWithParam(30936,
					ReportKeyBuilder.buildReportKey(sourceType, position, si.name, si.tagOne, LIST, false), false);// 点击更新按钮

			// Apps with no version name are treated as up to date: the tap is only reported, with
			// the account and app fields joined by ";", and no download starts.
			if (TextUtils.isEmpty(si.versionName)) {
				SoftUseUploadController.reportCountWithParam(30772,
						"update;" + AccountApiProvider.getAccount().getAccount() + ";" + si.name + ";"
								+ si.iconUrl + ";" + si.installType,
						false);// 29 应用操作统计
				return;
			}

			// 如果没有网络，不可点击
			if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
				SoftUseUploadController.reportCount(31184, false);
				showNetErrorDialog();
				return;
			}

			// In Google Play builds the app store search for the app replaces the download.
			if (ConfigFacade.isGooglePlay()) {
				SoftUseUploadController.reportCount(31185, false);

				MarketLauncher.launchMarketSearch(activity, si.name);

				return;
			}
			// 提示当前网络是移动网络
			boolean limitNotified = false;
			// Off WiFi a toast shows the remaining size: sizeBytes × (100 − downloadCount) / 100 /
			// 1024. For example, 2048000 at 25% gives 2048000 × 75 / 100 = 1536000, then / 1024 =
			// 1500, which is what formatSizeMinimal receives.
			if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {

				/*总大小
				×
				(100-已下载%)*/
				// 提示其流量
				limitNotified = true;
				Toast.makeText(
						activity,
						getString(
								R.string.obterel_download_under_gprs_wording,
								FileSizeFormat
										.formatSizeMinimal(si.sizeBytes * ((long) (100 - si.downloadCount))
												/ 100L
												/ 1024L)),
						Toast.LENGTH_SHORT).show();
			}

			// The state is set before submitting, so the row shows WAITING unless one of the catch
			// blocks below changes it.
			si.downloadMode = DownloadStatus.WAITING;
			DownloadItem task = new DownloadItem();

			// 标记该任务的唯一标记
			task.apkMd5 = si.uniqueKey;
			task.fileSize = si.sizeBytes * 1024;
			task.appName = si.packageName;
			task.packageName = si.name; // name is actually the package name
			task.iconUrl = si.versionName;
			task.tags = si.tags;
			task.downloadUrl = si.summary;

			task.paused = si.hasUpdate;
			task.priority = si.targetSdk;
			task.retryCount = si.versionCode;
			task.autoInstall = true;
			task.deleteApk = true;

			// 上报字段
			task.sourceName = si.description;
			task.versionCode = si.installType;
			task.pageTitle = si.iconUrl;
			task.sequence = position;
			task.viewStyle = LIST;
			task.recoverMode = sourceType;
			task.scene = DownloadScene.UPDATE;
			// wifiOnly is true only when the WiFi check above passed, i.e. the user got no mobile
			// data notice.
			task.wifiOnly = !limitNotified;
			task.recommendId = "5000008";
			task.salesId = "";
			task.extraInfo = si.language;
			task.reportInfo = si.screenshotUrl;

			try {
				submitDownload(task);
			} catch (StorageUnavailableException e) {
				SoftUseUploadController.reportCount(31186, false);// 安装日志: 79
																	// sdcard不可写
				// 提示没有可用sdcard
				showNoSdcardDialog();
				// No storage puts the item back to NORMAL; lack of space below marks it FAIL.
				// Either way, the finally block repaints the row.
				si.downloadMode = DownloadStatus.NORMAL;
			} catch (InsufficientSpaceException e) {
				SoftUseUploadController.reportCount(31187, false);// 安装日志: 80
																	// 空间不足

				// 提示存储空间不足
				Toast.makeText(activity, getString(R.string.obterel_storage_not_enough, si.packageName),
						Toast.LENGTH_SHORT).show();
				si.downloadMode = DownloadStatus.FAIL;
			} finally {
				updateItemView(position, si);
			}
		}
	}

	@Override
	public void onSoftRemoved(int position) {
		FileLog.logError("ObterelManageLocalFragment", "onClickIgnore:" + position);

		// 先获取提示一次,后续的忽略操作不再显示
		final boolean hasShow = SharedPrefsSettings.getInstance().getBoolean("W_H_S_I_T_B", false);
		if (!hasShow) {
			Toast.makeText(activity, activity.getString(R.string.obterel_ignore_toast), Toast.LENGTH_SHORT).show();
			SharedPrefsSettings.getInstance().putBoolean("W_H_S_I_T_B", true);
		}

		// Removes the row only from displayItems; allItems keeps it, so the next refreshAdapter
		// brings it back.
		if (position < displayItems.size()) {
			displayItems.remove(position);
		}

		if (displayItems.size() > 0) {
			footView.setVisibility(View.VISIBLE);
		} else {
			// 否则显示空界面

			showEmptyView();
		}

		((TextView) footView.findViewById(R.id.obterel_update_ignore_tv)).setText(this.activity.getString(
				R.string.obterel_look_ignore_list, 0));

		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onSoftAction(final SoftItem item, int position) {

		// Hands the item, its position, the entry scene and the UPDATE scene to
		// ReportIntentService through ServiceStarter.
		Intent intent = new Intent(activity, ReportIntentService.class);
		intent.putExtra("position", position);
		intent.putExtra("sourcefrom", sourceType.toInt());
		intent.putExtra("softboxitem", item);
		intent.putExtra("fromwhich", DownloadScene.UPDATE.toInt());
		ServiceStarter.startServiceSafely(activity, intent);
	}

	@Override
	public void onSoftFinished(int position) {

		if (position > displayItems.size())
			return;

		// Routes the icon refresh through FragmentHandler, which drops it if the fragment has gone
		// away.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The back button in the top bar finishes with a result; the update button reloads the
			// list.
			if (id == R.id.left_edge_image_relative) {
				finishWithResult();
			} else if (id == R.id.obterel_update_btn) {
				// 重新获取应用列表
				refreshList();
			}
		}

	};

	/**
	 * Hides the footer and shows the network error dialog; nothing else changes.
	 */
	private void handleNetworkError() {
		footView.setVisibility(View.GONE);
		showNetErrorDialog();
	}
	
	@Override
	public void onDownloadError(String key, int error1, String error2) {
		final SoftItem server = findItem(key, allItems);
		if (server != null) {
			// A failed download resets progress to 0, so the mobile data estimate starts again
			// from the full size.
			server.downloadMode = DownloadStatus.FAIL;
			server.downloadCount = 0;
			notifyAdapterOnUiThread();
		}
	}

	@Override
	public void onDownloadDone(String key) {
		final SoftItem server = findItem(key, allItems);
		if (server != null) {
			// A completed download callback sets PAUSE rather than FINISH; FINISH is set only by
			// onInstallStateChanged, together with the file path.
			server.downloadMode = DownloadStatus.PAUSE;
			notifyAdapterOnUiThread();
		}
	}

	@Override
	public void onInstallStateChanged(String key, String filepath) {
		SoftItem server = findItem(key, allItems);
		if (server != null) {
			// Stores the APK path used by the FINISH branch of handleItemClick for the install.
			server.channel = filepath;
			server.downloadMode = DownloadStatus.FINISH;
			notifyAdapterOnUiThread();
		}
	}

	@Override
	public void onPackageResult(String packageName, String url, String md5) {
		// findItem compares uniqueKey, so packageName must carry the item's uniqueKey for a match.
		// Nothing is repainted after the update.
		final SoftItem server = findItem(packageName, allItems);
		if (server != null) {
			server.language = url;
			server.extraThree = md5;
		}
	}
	
	/**
	 * Needs handler, which is created in onCreateView and recreated in onActivityCreated.
	 */
	private void sendLoadResult(int result) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = result;
		handler.sendMessage(msg);
	}

	private void refreshItemAt(int position) {
		// Negative positions, including -1 from indexOf for an item no longer displayed, are
		// ignored, as are positions past the end.
		if (position < 0 || position >= displayItems.size())
			return;
		SoftItem item = displayItems.get(position);
		updateItemView(position, item);
	}

	public void submitDownload(DownloadItem item) throws StorageUnavailableException, InsufficientSpaceException {
		// Wraps the single item in a list for startDownloads. Each failure is rethrown as a new
		// exception of the same type, which is what the catch blocks in handleItemClick branch on.
		try {
			List<DownloadItem> list = new ArrayList<DownloadItem>();
			list.add(item);
			taskManager.startDownloads(list);
		} catch (final StorageUnavailableException e) {
			throw new StorageUnavailableException();
		} catch (final InsufficientSpaceException e) {
			throw new InsufficientSpaceException();
		} 
	}
	
	public void cancelDownload(String key) {
		// Passes the single key to watchKeywords as a one-element list; the pause branch of
		// handleItemClick is the caller.
		List<String> l = new ArrayList<String>();
		l.add(key);
		taskManager.watchKeywords(l);
	}
}
