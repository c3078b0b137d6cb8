/*
 * Builds and runs a screen of recommended apps in three parts: a single top row, an upgrade grid
 * whose items can be selected and installed together, and a recommend grid. loadData registers the
 * screen with DownloadCenter and fills the three section lists. When a network is available it
 * does this on a background LoadRunnable; otherwise it uses the SectionCache lists directly. In
 * both cases a MSG_LOAD_COMPLETE message reaches dispatchMessage on the main thread, and
 * populateLists turns the sections into AppItem lists, drops installed packages, reports each item
 * and attaches the adapters. Grid clicks go through handleItemClick, which acts on each item's
 * download state. Download callbacks update items in recommendItems that have a matching fileName,
 * and refreshItem redraws one cell on the UI thread.
 */
package com.tencent.transfer.apps.softboxrecommend.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.transfer.apps.softboxrecommend.ui.adapter.BaseItemAdapter;
import com.tencent.transfer.apps.softboxrecommend.ui.adapter.RecommendAdapter;
import com.tencent.transfer.apps.softboxrecommend.ui.adapter.UpgradeAdapter;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.services.dataprovider.media.dao.ApplicationManager;
import com.tencent.transfer.ui.BaseActivity2;
import com.tencent.transfer.ui.component.DialogManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.transfer.apps.softboxrecommend.object.AppItem;
import com.tencent.transfer.apps.softboxrecommend.object.RecommendInfo;
import com.tencent.transfer.apps.softboxrecommend.object.Section;
import com.tencent.transfer.apps.softboxrecommend.object.SectionInfo;
import com.tencent.transfer.apps.softboxrecommend.object.SoftInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.transferqqpim.sdk.softuseinfoupload.controllers.ObteRelUsageController;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.transfer.apps.softboxrecommend.object.SectionCache;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.transfer.services.dataprovider.object.AppInfo;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.belnonor.ui.util.SizeFormatter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.GridViewWithHeaderAndFooter;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;

public class ObterelRecommendActivity extends BaseActivity2 implements
		DownloadCallback {

	/**
	 * Message codes read by dispatchMessage. LoadRunnable sends one of them, and loadData sends
	 * the first directly when it is offline.
	 */
	private static final int MSG_LOAD_COMPLETE = 0;
	private static final int MSG_LOAD_FAIL = 1;
	/**
	 * Set in loadData. removeInstalledItems uses it to build its ApplicationManager.
	 */
	Context context;
	private ScrollView scrollView;

	/** 上排图标sections */
	ArrayList<Section> topSections;

	/** 顶部标题文字 */
	private TextView topTitle;

	/** 上排SingleLineLayout */
	private ObterelRecommendSingleLineLayout singleLineLayout;

	/** 升级sections */
	ArrayList<Section> upgradeSections;

	/** 推荐sections */
	ArrayList<Section> recommendSections;

	/** 升级 */
	private View upgradeHeader;
	private TextView upgradeTitle;
	GridViewWithHeaderAndFooter upgradeGrid;
	private View emptyView;
	private View installAllView;

	/** 推荐 */
	private View recommendHeader;
	private TextView recommendTitle;
	GridViewWithHeaderAndFooter recommendGrid;
	private View closeButton;

	/**
	 * Reassigned to the app list of each section that populateLists processes, so it holds the
	 * list of the last section handled.
	 */
	private List<RecommendInfo> recommendList;

	/** 是否全选 */
	ImageView toggleImage;
	View toggleView;
	private DownloadCenter downloadLogic;

	UpgradeAdapter upgradeAdapter;
	RecommendAdapter recommendAdapter;
	private ProgressDialog progressDialog = null;

	/**
	 * Snapshot of DownloadCenter's visible tasks, taken at the start of populateLists. It gives
	 * new items the status of any task that already exists for the same package.
	 */
	private List<DownloadItem> downloadTasks;
	/**
	 * Filled by populateLists and wrapped by upgradeAdapter. Because the adapters and the click
	 * code share these list objects, a state change on an item shows as soon as its cell is
	 * refreshed.
	 */
	ArrayList<AppItem> upgradeItems = new ArrayList<AppItem>();
	ArrayList<AppItem> recommendItems = new ArrayList<AppItem>();
	private ArrayList<AppItem> topItems = new ArrayList<AppItem>();
	TextView titleText;
	/**
	 * Time of the last accepted grid click. handleItemClick reads and writes it under a lock on
	 * the class, so the two grids share one 200 ms window.
	 */
	long lastClickTime;
	ObterelEntryScene type;

	/**
	 * Routes messages to dispatchMessage, on the thread whose Looper was current when the activity
	 * was constructed.
	 */
	protected ActivityHandler handler = new ActivityHandler(this);
	/**
	 * Holds the activity only weakly, so a message still queued cannot keep a closed activity
	 * alive. Once the activity is collected, messages are dropped.
	 */
	public static final class ActivityHandler extends Handler {
		WeakReference<BaseActivity2> mActivity;
		public <T extends BaseActivity2> ActivityHandler(T activity){
			mActivity = new WeakReference<BaseActivity2>(activity);
		}
		@Override
		public final void handleMessage(Message msg) {
			// The cast assumes this handler was built with a ObterelRecommendActivity.
			if(mActivity.get() != null){
				((ObterelRecommendActivity)mActivity.get()).dispatchMessage(msg);
			}
		};
	}


	@Override
	protected final void loadData() {
		context = this;
		(downloadLogic = DownloadCenter.getInstance()).addListener(this);
		if (NetworkUtil.isNetworkAvailable()) {
			String loadingText = getString(R.string.loading);
			// Shows the dialog only if none is already showing, so a repeated call does not stack
			// a second dialog.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = DialogUtil.showLoadingDialog(this,//show progress
						loadingText, true, false, null);
				progressDialog.setCanceledOnTouchOutside(false);
			}

			// Fresh empty lists are created here because LoadRunnable appends the cached sections
			// into them on its own thread before it posts MSG_LOAD_COMPLETE.
			topSections = new ArrayList<Section>();
			upgradeSections = new ArrayList<Section>();
			recommendSections = new ArrayList<Section>();
			new Thread(new LoadRunnable(this)).start();
		} else {
			// Offline, the fields point at the cache lists themselves instead of copies. The
			// message is still processed through the queue after this method returns.
			topSections = SectionCache.topSections;
			upgradeSections = SectionCache.upgradeSections;
			recommendSections = SectionCache.recommendSections;
			handler.sendEmptyMessage(MSG_LOAD_COMPLETE);//load data
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (downloadLogic != null) {
			// Undoes the addListener in loadData.
			downloadLogic.removeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Turns the first section of each of the three groups into AppItems and then sets up the
	 * grids. Each group needs at least one section, and its first entry must be a SectionInfo;
	 * otherwise that group stays empty and its views are hidden further down. Items are appended
	 * to topItems, upgradeItems and recommendItems, and nothing here clears those lists first.
	 */
	private void populateLists() {
		downloadTasks = DownloadCenter.getInstance().getVisibleTasks();
		if (topSections != null && topSections.size() > 0) {
			// Only the first section of the group is used. Any further sections are ignored.
			if (topSections.get(0) instanceof SectionInfo) {
				SectionInfo info = (SectionInfo) topSections.get(0);
				if (info.title != null && !"".equals(info.title)) {
					topTitle.setText(info.title);
				}

				recommendList = info.appList;
				for (int i = 0; i < recommendList.size(); i++) {
					RecommendInfo recommendInfo = recommendList.get(i);
					AppItem item = new AppItem();
					copyRecommendInfo(recommendInfo, item);
					item.displayInfo = recommendInfo.shortDesc;
					// Checks every task without stopping, so if several tasks share the package,
					// the state of the last one wins.
					for (DownloadItem task : downloadTasks) {
						if (item.packageName.equals(task.packageName)) {
							item.state = task.status;
						}
					}
					topItems.add(item);
				}
				// Drops apps that are already installed after their states are set, so installed
				// packages never reach the row or the reports.
				removeInstalledItems(topItems);

				for (int i = 0; i < topItems.size(); i ++) {
					AppItem item = topItems.get(i);
					// Reports each shown item with first argument 2. sizeKb<<10 turns kilobytes
					// into bytes: for example, 2048 KB becomes 2,097,152, which is then cast to
					// int.
					ObteRelUsageController.addItem(2, 8,
							item.appName, item.packageName, item.versionName,
							item.versionCode, item.certMd5,
							item.fromServer, false,
							(int)(item.sizeKb<<10), item.downloadUrl,
							item.cardId, item.cardPosition,
							item.extData, item.traceId);
				}

				for (int i = 0; i < topItems.size(); i ++) {
					AppItem item = topItems.get(i);
					singleLineLayout.addItem(item);
					// Only the first three positions send an extra event code of their own. Every
					// item, whatever its position, also sends the shared code 90133.
					switch (i) {
						case 0:
							SoftUseInfoUploadLogic.add(90118);
							break;
						case 1:
							SoftUseInfoUploadLogic.add(90123);
							break;
						case 2:
							SoftUseInfoUploadLogic.add(90128);
							break;
					}
					SoftUseInfoUploadLogic.add(90133);
				}
			}
		}

		if (upgradeSections != null && upgradeSections.size() > 0) {
			if (upgradeSections.get(0) instanceof SectionInfo) {
				SectionInfo info = (SectionInfo) upgradeSections.get(0);
				if (info.title != null && !"".equals(info.title)) {
					upgradeTitle.setText(info.title);
				}

				recommendList = info.appList;
				for (RecommendInfo recommendInfo : recommendList) {
					AppItem item = new AppItem();
					copyRecommendInfo(recommendInfo, item);
					// Upgrade items start in CHECK and selected, so a click toggles their
					// selection instead of downloading. An item that already has a download task
					// is left out of the grid entirely.
					item.state = DownloadStatus.CHECK;
					item.isChecked = true;
					boolean isDownloading = false;
					for (DownloadItem task : downloadTasks) {
						if (item.packageName.equals(task.packageName)) {
							item.state = task.status;
							isDownloading = true;
						}
					}
					// Only packages with no existing task are added.
					if (!isDownloading) {
						upgradeItems.add(item);
					}
				}
				removeInstalledItems(upgradeItems);

				for (int i = 0; i < upgradeItems.size(); i++) {
					AppItem item = upgradeItems.get(i);
					ObteRelUsageController.addItem(2, 8,
							item.appName, item.packageName, item.versionName,
							item.versionCode, item.certMd5,
							item.fromServer, false,
							(int)(item.sizeKb<<10), item.downloadUrl,
							item.cardId, item.cardPosition,
							item.extData, item.traceId);
				}

				// 统计个数
				SoftUseInfoUploadLogic.add(90139, upgradeItems.size()+"");
			}
		}

		if (recommendSections != null && recommendSections.size() > 0) {
			if (recommendSections.get(0) instanceof SectionInfo) {
				SectionInfo info = (SectionInfo) recommendSections.get(0);
				if (info.title != null && !"".equals(info.title)) {
					recommendTitle.setText(info.title);
				}

				recommendList = info.appList;
				for (RecommendInfo recommendInfo : recommendList){
					AppItem item = new AppItem();
					copyRecommendInfo(recommendInfo, item);
					// Unlike upgrade items, recommend items are kept even when a task exists. They
					// take the task's status so the cell shows its progress.
					for (DownloadItem task : downloadTasks) {
						if (item.packageName.equals(task.packageName)) {
							item.state = task.status;
						}
					}
					recommendItems.add(item);
				}
				removeInstalledItems(recommendItems);

				for (int i = 0; i < recommendItems.size(); i++) {
					AppItem item = recommendItems.get(i);
					ObteRelUsageController.addItem(2, 8,
							item.appName, item.packageName, item.versionName,
							item.versionCode, item.certMd5,
							item.fromServer, false,
							(int)(item.sizeKb<<10), item.downloadUrl,
							item.cardId, item.cardPosition,
							item.extData, item.traceId);
				}

				// 统计个数
				SoftUseInfoUploadLogic.add(90144, recommendItems.size() + "");
			}
		}

		// The adapters wrap the same lists that the callbacks and click handlers change.
		upgradeAdapter = new UpgradeAdapter(this, upgradeItems);
		recommendAdapter = new RecommendAdapter(this, recommendItems);
		recommendGrid.setAdapter(recommendAdapter);
		recommendAdapter.notifyDataSetChanged();
		upgradeAdapter.notifyDataSetChanged();
		upgradeGrid.setAdapter(upgradeAdapter);

		// The top row and the header view bound to single_line_header are shown or hidden
		// together, based only on topItems.
		boolean isShowSingleLineLayout = !isListEmpty(topItems) ? true: false;
		int visible = isShowSingleLineLayout ? View.VISIBLE : View.GONE;
		singleLineLayout.setVisibility(visible);
		upgradeHeader.setVisibility(visible);
		if (isShowSingleLineLayout) {
			SoftUseInfoUploadLogic.add(90117);
		}

		// The upgrade block, with its grid, install-all button and empty view, is shown only when
		// at least one upgrade item survived filtering.
		setSectionVisible(!isListEmpty(upgradeItems));

		// One flag drives the recommend block, its header, its grid and the close button.
		boolean hasRecommend = !isListEmpty(recommendItems) ? true : false;
		visible = hasRecommend ? View.VISIBLE : View.GONE;
		findViewById(R.id.recommend_section_layout).setVisibility(visible);
		recommendHeader.setVisibility(visible);
		recommendGrid.setVisibility(visible);
		closeButton.setVisibility(visible);
		closeButton.setVisibility(hasRecommend ? View.VISIBLE : View.GONE);
		closeButton.setEnabled(hasRecommend);

		if (hasRecommend) {
			SoftUseInfoUploadLogic.add(90143);
		}

		//set item click
		upgradeGrid.setOnItemClickListener(firstItemClickListener);
		recommendGrid.setOnItemClickListener(secondItemClickListener);
		// Scrolls back to the top once the grids are filled.
		scrollView.fullScroll(View.FOCUS_UP);

		// Hides the loading dialog that loadData opened on the network path.
		dismissProgress();
		//toggle select all state
		if (upgradeAdapter.isAllSelected()) {
			// The select-all icon is set from the adapter's current selection. With every upgrade
			// item starting checked, it normally shows as checked.
			toggleImage.setImageResource(R.color.select_all_checked);
		} else {
			toggleImage.setImageResource(R.color.select_all_unchecked);
		}
	}

	/**
	 * Maps a server RecommendInfo onto an AppItem, marks it as recommended with category 3, and
	 * builds fileName, which is also used as taskId and as the key the download callbacks match.
	 */
	private static void copyRecommendInfo(RecommendInfo recommendInfo, AppItem item) {
		item.category = 3;
		item.isRecommended = true;
		item.downloadUrl = recommendInfo.downloadUrl;
		item.tag = recommendInfo.tag;
		item.iconUrl = recommendInfo.iconUrl;
		item.appName = recommendInfo.appName;
		item.sizeKb = recommendInfo.sizeKb;
		item.versionName = recommendInfo.versionName;
		item.packageName = recommendInfo.packageName;
		item.versionCode = 0;
		try {
			// A null or non-numeric versionCode makes valueOf throw. The exception is caught and
			// printed, and versionCode stays 0.
			item.versionCode = Integer.valueOf(recommendInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		item.fromServer = true;
		item.desc = recommendInfo.desc;
		item.certMd5 = recommendInfo.certMd5;
		// The name is the package name, then the version name, then ".apk". For example,
		// "com.example.app" with "1.2 beta" gives "com.example.app1.2 beta.apk".
		String apkNmae = recommendInfo.packageName + recommendInfo.versionName + ".apk";
		if (TextUtils.isEmpty(apkNmae)) {
			apkNmae = "";
		} else {
			// Keeps only ASCII letters, digits and dots, so the example becomes
			// "com.example.app1.2beta.apk".
			apkNmae = Pattern.compile("[^a-zA-Z0-9\\.]").matcher(apkNmae)
					.replaceAll("").trim();
		}
		item.fileName = apkNmae;
		// taskId and fileName hold the same string, and downloads, pauses and callbacks all find
		// the item by it.
		item.taskId = apkNmae;

		item.cardId = recommendInfo.cardId;
		item.cardPosition = recommendInfo.cardPosition;
		item.extData = recommendInfo.extData;
		item.traceId = recommendInfo.traceId;
	}

	/**
	 * Removes from items every entry whose packageName equals the package of any installed app
	 * returned by ApplicationManager. It scans the list once per installed app, and the iterator's
	 * remove is used so the list can change safely during the scan.
	 */
	private void removeInstalledItems(ArrayList<AppItem> items) {
		ApplicationManager appLoader = new ApplicationManager(context);
		List<AppInfo> allAppDatas = appLoader.getAllInstalledApp(true, true, true, false,
				new ArrayList());
		ArrayList<String> installedPackageNames = new ArrayList<String>();
		for (AppInfo appInfo : allAppDatas) {
			Iterator<AppItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				AppItem item = iterator.next();
				if (item.packageName.equals(appInfo.getPkgName())) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Copies the package, name, version, path, size, certificate hash and system flag of an
	 * installed app into a SoftInfo, one setter per field.
	 */
	static void copyAppInfo(AppInfo appInfo, SoftInfo softInfo) {
		softInfo.setPackageName(appInfo.getPkgName());
		softInfo.setAppName(appInfo.getAppName());
		softInfo.setVersionName(appInfo.getVersion());
		softInfo.setVersionCode(appInfo.getVersionCode());
		softInfo.setApkPath(appInfo.getApkPath());
		softInfo.setAppSize(appInfo.getSize());
		softInfo.setCertMd5(appInfo.getCertMD5());
		softInfo.setSystemApp(appInfo.isSysApp());
	}

	/**
	 * 隐藏进度条
	 */
	private void dismissProgress() {
		// Skips dismissal while the activity is finishing. Any Throwable from dismiss is printed
		// and ignored.
		if (!isFinishing() && progressDialog != null
				&& progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示／隐藏「升级」部分
	 * 
	 * @param hasUpgrade
	 */
	private void setSectionVisible(boolean hasUpgrade) {
		// Shows or hides the whole upgrade block as one unit. It also runs when the collapse
		// animation finishes, and when install-all is used with no recommend items. Showing the
		// block sends one report event.
		int visible = hasUpgrade ? View.VISIBLE : View.GONE;
		findViewById(R.id.upgrade_section_layout).setVisibility(visible);
		installAllView.setVisibility(visible);
		emptyView.setVisibility(visible);
		upgradeGrid.setVisibility(visible);

		if (hasUpgrade) {
			SoftUseInfoUploadLogic.add(90138);
		}
	}

	private static boolean isListEmpty(List<AppItem> list) {
		// Treats null and empty the same.
		return list == null || list.size() == 0;
	}

	private AdapterView.OnItemClickListener firstItemClickListener = new FirstItemClickListener(this);

	private AdapterView.OnItemClickListener secondItemClickListener = new SecondItemClickListener(this);

	/**
	 * Common click logic for both grids. It ignores repeated clicks, checks bounds and state, and
	 * then picks an action from the item's DownloadStatus. Each branch that changes the item
	 * refreshes only that cell.
	 */
	static void handleItemClick(ObterelRecommendActivity activity, BaseItemAdapter adapter,
			GridViewWithHeaderAndFooter grid, ArrayList<AppItem> list, int position) {
		// ignore clicks that follow the previous one within 200 ms
		synchronized (ObterelRecommendActivity.class) {
			// Math.abs also covers a clock that moved backwards. The lock makes the read and the
			// write of lastClickTime one step, even across the two listeners.
			if (Math.abs(System.currentTimeMillis() - activity.lastClickTime) < 200L) {
				return;
			}
			activity.lastClickTime = System.currentTimeMillis();
		}
		// Rejects out-of-range positions and items in IGNORE state before anything else. The order
		// matters, because list.get must only run on a valid index.
		if (position < 0 || position >= list.size() || list.get(position).state == DownloadStatus.IGNORE
				|| adapter == null || grid == null) {
			return;
		}
		AppItem item = list.get(position);
		// A locked item ignores clicks whatever its state.
		if (item.locked) {
			return;
		}
		switch (item.state) {
			case CHECK:
				// Used by upgrade items, which start in CHECK. The click flips their selection for
				// install-all.
				item.isChecked = !item.isChecked;
				activity.refreshItem(adapter, grid, position, item);
				break;
			case PRE_DOWNLOADED:
			case FAIL:
			case NORMAL:
			case PAUSE:
				// Reports the click with first argument 1, while listing in populateLists used 2.
				// This happens even when downloadUrl is empty and nothing else follows.
				ObteRelUsageController.addItem(1, 8,
						item.appName, item.packageName, item.versionName,
						item.versionCode, item.certMd5,
						item.fromServer, false,
						(int)(item.sizeKb<<10), item.downloadUrl,
						item.cardId, item.cardPosition,
						item.extData, item.traceId);
				if (!TextUtils.isEmpty(item.downloadUrl)) {
					boolean useMobileData = false;
					// With no network, a dialog is shown but the task is still queued, with
					// wifiOnly left true. On mobile data a toast shows the remaining size and
					// wifiOnly becomes false.
					if (!NetworkUtil.isNetworkAvailable()) {
						activity.showNetworkDialog();
					} else if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
						// Remaining kilobytes are sizeKb*(100-progress)/100. For example, 5000 KB
						// at 40% progress gives 3000 KB.
						Toast.makeText(activity,
								activity.getString(R.string.download_with_mobile_data,
										SizeFormatter.formatKilobytes(item.sizeKb * (100 - item.progress) / 100L)),
								Toast.LENGTH_SHORT).show();
						useMobileData = true;
					}
					// WAITING is set before the task is queued. The catch blocks change it back if
					// queuing fails, and the refresh in finally shows whichever state results.
					item.state = DownloadStatus.WAITING;
					List<DownloadItem> tasks = new ArrayList<DownloadItem>();
					DownloadItem task = new DownloadItem();
					// apkMd5 carries fileName, the same key that the callbacks and pauseTasks
					// compare with.
					task.apkMd5 = item.fileName;
					task.fileSize = item.sizeKb << 10;
					task.appName = item.appName;
					task.packageName = item.packageName;
					task.downloadUrl = item.downloadUrl;
					task.iconUrl = item.iconUrl;
					task.isRecommend = item.fromServer;
					task.softType = item.subType;
					task.category = item.category;
					task.autoInstall = true;
					task.isUpdate = false;
					task.versionCode = item.versionCode;
					task.versionName = item.versionName;
					task.certMd5 = item.certMd5;
					task.wifiOnly = !useMobileData;
					// Stores the grid position and display style with the task for reporting.
					task.position = position;
					task.viewStyle = RcmReportItem.DisplayStyle.GRID;
					task.scene = DownloadScene.OBTEREL_SOFT_LIST;
					task.sourceName = item.sourceTag;
					task.recommendId = item.cardId;
					task.salesId = item.cardPosition;
					task.extraInfo = item.extData;
					task.traceId = item.traceId;
					tasks.add(task);
					try {
						DownloadCenter.getInstance().addNormalDownloadTasks(tasks);
					} catch (InsufficientSpaceException e) {
						activity.showErrorDialog();
						item.state = DownloadStatus.NORMAL;
					} catch (StorageUnavailableException e) {
						Toast.makeText(activity, activity.getString(R.string.download_failed, item.appName),
								Toast.LENGTH_SHORT).show();
						item.state = DownloadStatus.FAIL;
					} finally {
						// Runs on success and on both errors, so the cell always matches the new
						// state.
						activity.refreshItem(adapter, grid, position, item);
					}
				}
				break;
			case START:
			case RUNNING:
			case WAITING: {
				// Clicking an active or waiting download pauses it, using the fileName key.
				List<String> taskIds = new ArrayList<String>();
				taskIds.add(item.fileName);
				DownloadCenter.getInstance().pauseTasks(activity, taskIds);
				break;
			}
			case FINISH:
				// A finished download can only be installed if its file still exists at apkPath.
				// If it does not, the item goes back to NORMAL with no progress so it can be
				// downloaded again.
				if (item.apkPath == null || !new File(item.apkPath).exists()) {
					Toast.makeText(activity, activity.getString(R.string.apk_file_not_found),
							Toast.LENGTH_SHORT).show();
					item.state = DownloadStatus.NORMAL;
					item.progress = 0;
					activity.refreshItem(adapter, grid, position, item);
					break;
				}
				InstallCenter.install(activity, item.apkPath);
				break;
			case INSTALL_SUCCESS:
				try {
					// If launching throws, for example because the package has no launch intent,
					// the package is looked up. The item resets only when the package is no longer
					// installed.
					activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(item.packageName));
				} catch (Exception e) {
					e.printStackTrace();
					PackageInfo packageInfo;
					try {
						packageInfo = activity.getPackageManager().getPackageInfo(item.packageName, 0);
					} catch (PackageManager.NameNotFoundException e2) {
						e2.printStackTrace();
						packageInfo = null;
					}
					if (packageInfo == null) {
						item.state = DownloadStatus.NORMAL;
						item.progress = 0;
						activity.refreshItem(adapter, grid, position, item);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected final void initViews() {
		setContentView(R.layout.activity_obterel_recommend);
		initTopBar(R.id.title_bar, R.string.obterel_recommend_title);

		scrollView = findViewById(R.id.scroll_view);

		/** 初始化 单行排行SingleLineLayout */
		singleLineLayout = findViewById(R.id.single_line_layout);
		upgradeHeader = findViewById(R.id.single_line_header);
		topTitle = findViewById(R.id.single_line_title);

		/** 初始化 我的升级(升级项列表) */
		upgradeGrid = findViewById(R.id.upgrade_grid);
		emptyView = findViewById(R.id.upgrade_empty_view);
		installAllView = findViewById(R.id.install_all_btn);

		/** 推荐项列表 */
		recommendGrid = findViewById(R.id.recommend_grid);
		recommendHeader = findViewById(R.id.recommend_header);

		upgradeTitle = findViewById(R.id.upgrade_title);
		titleText = findViewById(R.id.title_text);
		toggleImage =  findViewById(R.id.toggle_image);
		toggleView = findViewById(R.id.toggle_layout);
		recommendTitle = findViewById(R.id.recommend_title);
		closeButton = findViewById(R.id.close_btn);

		// Transparent selectors remove the grids' default pressed highlight.
		upgradeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		recommendGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The four controls share the base class's clickListener, and handleViewClick branches on
		// their ids.
		closeButton.setOnClickListener(clickListener);
		toggleImage.setOnClickListener(clickListener);
		toggleView.setOnClickListener(clickListener);
		installAllView.setOnClickListener(clickListener);

	}

	@Override
	protected final boolean handleViewClick(View v) {
		final int id = v.getId();
		if (id == R.id.close_btn) {// 单击返回
			// If any download is still visible in DownloadCenter, a notice screen opens instead of
			// closing this one.
			if (DownloadCenter.getInstance().getVisibleTasks().size() > 0) {
				SoftRecommendNoticeActivity.start(this);
			} else {
				this.finish();
			}
		} else if (id == R.id.toggle_layout) {
			toggleSelectAll();
		} else if (id == R.id.toggle_image) {
			toggleSelectAll();
		} else if (id == R.id.install_all_btn) {// 一键升级
			// enableWifi is true only when a network is present and it is not Wi-Fi. It is passed
			// to getSelectedTasks as it stands.
			boolean enableWifi = false;
			if (!NetworkUtil.isNetworkAvailable()) {
				showNetworkDialog();
			} else {
				enableWifi = NetworkUtil.getNetworkType() != NetworkType.WIFI;
			}

			// Only items selected in the upgrade adapter become tasks. When none is selected,
			// nothing below runs.
			List<DownloadItem> tasks = upgradeAdapter.getSelectedTasks(enableWifi);
			if (tasks.size() > 0) {
				for (int i = 0; i < tasks.size(); i++) {
					DownloadItem task = tasks.get(i);
					ObteRelUsageController.addItem(1, 8,
							task.appName, task.packageName, task.versionName,
							task.versionCode, task.certMd5,
							task.isRecommend, false,
							(int)task.fileSize, task.downloadUrl,
							task.recommendId, task.salesId,
							task.extraInfo, task.traceId);
				}
				try {
					// With no recommend items, the upgrade block is hidden at once and the notice
					// screen opens for a result. Otherwise the upgrade grid collapses over one
					// second, and ExpandAnimation hides the block at the end.
					if (isListEmpty(recommendItems)) {
						setSectionVisible(false);
						SoftRecommendNoticeActivity.startForResult(this);
					} else {
						final GridViewWithHeaderAndFooter list = upgradeGrid;
						// The current measured height is the starting point that the animation
						// shrinks from.
						final int initialHeight = list.getMeasuredHeight();

						ExpandAnimation expandAni = new ExpandAnimation(this, list,initialHeight);
						// The grid's animating flag is cleared by ExpandAnimation on its last
						// frame.
						list.setIsAnimating(true);
						expandAni.setDuration((long) 1000);
						list.startAnimation(expandAni);
						installAllView.setVisibility(View.GONE);

					}
					DownloadCenter.getInstance().addNormalDownloadTasks(tasks);

					long totalSize = 0;
					for (DownloadItem task : tasks) {
						// fileSize is in bytes here, so the remainder is formatted with
						// formatBytes. For example, 10,000,000 bytes at 25% progress gives
						// 7,500,000.
						totalSize += task.fileSize * (100 - task.progress) / 100;
					}

					// 使用非WIFI网络时
					if (NetworkUtil.isNetworkAvailable() && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
						Toast.makeText(
								this,
								getString(R.string.download_with_mobile_data,
										SizeFormatter.formatBytes(totalSize)), Toast.LENGTH_SHORT)
								.show();
					}
					SoftUseInfoUploadLogic.add(90140);
				} catch (InsufficientSpaceException e) {
					// No space shows a dialog. Unavailable storage shows a toast with an empty app
					// name.
					showErrorDialog();
				} catch (StorageUnavailableException e) {
					Toast.makeText(this, getString(R.string.download_failed, ""), Toast.LENGTH_SHORT).show();
				}
			}
		}
		return super.handleViewClick(v);
	}

	private void toggleSelectAll() {
		// Flips the current all-selected state, updates the icon to match, and then invalidates
		// the grid so every check mark is redrawn.
		upgradeAdapter.setAllSelected(!upgradeAdapter.isAllSelected());
		if (upgradeAdapter.isAllSelected()) {
			toggleImage.setImageResource(R.color.select_all_checked);
		} else {
			toggleImage.setImageResource(R.color.select_all_unchecked);
		}
		upgradeAdapter.notifyDataSetInvalidated();
	}

	final void showNetworkDialog() {
		// Builds a tip dialog with only a positive button. NetworkDialogListener opens the system
		// wireless settings from it.
		DialogManager.Builder builder = new DialogManager.Builder(this, ObterelRecommendActivity.class);
		builder.setMessage(R.string.network_unavailable).setTitle(R.string.dialog_title_tip)
				.hideNegativeButton(true).setPositiveButton(R.string.set_network, new NetworkDialogListener(this));
		builder.create(1).show();
	}

	final void showErrorDialog() {
		// Tip dialog for lack of storage. Its only button just closes it.
		DialogManager.Builder builder = new DialogManager.Builder(this,
				ObterelRecommendActivity.class);
		builder.setMessage(R.string.storage_not_enough)
				.setTitle(R.string.dialog_title_tip).hideNegativeButton(true)
				.setPositiveButton(R.string.confirm, new ErrorDialogListener(this));
		builder.create(1).show();

	}

	@Override
	protected final void initData() {
	}

	@Override
	public final void onDownloadStarted(String url) {
		if (recommendItems != null) {
			int i = 0;
			for (AppItem item : recommendItems) {
				if (item.fileName.equals(url)) {
					item.state = DownloadStatus.RUNNING;
					refreshItem(recommendAdapter, recommendGrid, i, item);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public final void onProgress(String taskId, int progress, long currentSize) {
		if (recommendItems != null) {
			int i = 0;
			for (AppItem item : recommendItems) {
				if (item.fileName.equals(taskId)) {
					item.state = DownloadStatus.RUNNING;
					item.progress = progress;
					item.downloadedSize = currentSize;
					refreshItem(recommendAdapter, recommendGrid, i, item);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public final void onInstalled(String taskId, String apkFilePath) {
		if (recommendItems != null) {
			int i = 0;
			for (AppItem item : recommendItems) {
				if (item.fileName.equals(taskId)) {
					item.apkPath = apkFilePath;
					item.state = DownloadStatus.FINISH;
					refreshItem(recommendAdapter, recommendGrid, i, item);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public final void onError(String taskId, int reason, String errorMsg) {
		if (recommendItems != null) {
			int i = 0;
			for (AppItem item : recommendItems) {
				if (item.fileName.equals(taskId)) {
					item.state = DownloadStatus.FAIL;
					item.progress = 0;
					refreshItem(recommendAdapter, recommendGrid, i, item);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public final void onPausedChanged(String taskId, boolean paused) {
		int i = 0;
		for (AppItem item : recommendItems) {
			if (item.fileName.equals(taskId)) {
				item.state = DownloadStatus.PAUSE;
				refreshItem(recommendAdapter, recommendGrid, i, item);
				break;
			}
			i++;
		}
	}

	@Override
	public final void onPackagesChecked(List<String> taskIds) {
		for (String taskId : taskIds) {
			if (recommendItems != null) {
				for (int i = 0; i < recommendItems.size(); i++) {
					AppItem item = recommendItems.get(i);
					if (item.fileName.equals(taskId)) {
						item.state = DownloadStatus.NORMAL;
						item.progress = 0;
						item.downloadedSize = 0;
						refreshItem(recommendAdapter, recommendGrid, i, item);
					}
				}
			}
		}
	}

	@Override
	public final void onCancelled(String packageName) {

	}

	@Override
	public final void onRemoved(String packageName) {
		int i = 0;
		for (AppItem item : recommendItems) {
			if (item.fileName.equals(packageName)) {
				item.state = DownloadStatus.INSTALL_SUCCESS;
				refreshItem(recommendAdapter, recommendGrid, i, item);
				break;
			}
			i++;
		}

	}

	/**
	 * Posts the redraw through runOnUiThread, so callers on any thread can use it. Nothing happens
	 * when adapter is null, for example before populateLists has created it.
	 */
	private void refreshItem(final BaseItemAdapter adapter,
			final GridViewWithHeaderAndFooter grid, final int position,
			final AppItem item) {
		if (adapter != null) {
			this.runOnUiThread(new RefreshItemTask(this, position, grid, adapter, item));
		}
	}

	/**
	 * On success, the lists are built from the current sections. If all three come out empty, they
	 * are rebuilt from SectionCache, which again appends into the item lists. On failure, the
	 * dialog closes and the scroll content is hidden.
	 */
	protected final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_COMPLETE:
			populateLists();
			if(isListEmpty(topItems) && isListEmpty(upgradeItems) && isListEmpty(recommendItems)){
				topSections = SectionCache.topSections;
				upgradeSections = SectionCache.upgradeSections;
				recommendSections = SectionCache.recommendSections;
				populateLists();
			}

			break;
		case MSG_LOAD_FAIL:
			dismissProgress();
			scrollView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public final void onItemsLoaded(List<DownloadItem> list) {
	}

	@Override
	public final void onDownloadsChanged() {
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onRecordUpdated(String id, String key, String data) {
	}

	/**
	 * 后台取三组推荐：上次取到的推荐缓存；取完后交给页面的 handler
	 */
	static final class LoadRunnable implements Runnable {
		/**
		 * The weak reference lets a closed activity be collected while the thread is pending. In
		 * that case run returns without sending a message.
		 */
		private final WeakReference<ObterelRecommendActivity> activityRef;

		LoadRunnable(ObterelRecommendActivity activity) {
			activityRef = new WeakReference<ObterelRecommendActivity>(activity);
		}

		@Override
		public void run() {
			ObterelRecommendActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Copies the cache into the lists that loadData created, then posts completion. Any
			// exception posts MSG_LOAD_FAIL instead.
			try {
				if (SectionCache.topSections != null) {
					activity.topSections.addAll(SectionCache.topSections);
				}
				if (SectionCache.upgradeSections != null) {
					activity.upgradeSections.addAll(SectionCache.upgradeSections);
				}
				if (SectionCache.recommendSections != null) {
					activity.recommendSections.addAll(SectionCache.recommendSections);
				}
				activity.handler.sendEmptyMessage(MSG_LOAD_COMPLETE);
			} catch (Exception e) {
				e.printStackTrace();
				activity.handler.sendEmptyMessage(MSG_LOAD_FAIL);
			}
		}
	}

	/**
	 * 升级列表的点击
	 */
	static final class FirstItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Holds the activity strongly and reads its fields at click time, so it uses the adapter
		 * and list that exist when the click happens.
		 */
		private final ObterelRecommendActivity activity;

		FirstItemClickListener(ObterelRecommendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(activity, activity.upgradeAdapter, activity.upgradeGrid, activity.upgradeItems, position);
		}
	}

	/**
	 * 推荐列表的点击
	 */
	static final class SecondItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Same as FirstItemClickListener, but for the recommend grid and its items.
		 */
		private final ObterelRecommendActivity activity;

		SecondItemClickListener(ObterelRecommendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(activity, activity.recommendAdapter, activity.recommendGrid, activity.recommendItems, position);
		}
	}

	/**
	 * 在界面线程重画一项：只重画格子里看得见的那一格
	 */
	static final class RefreshItemTask implements Runnable {
		private final ObterelRecommendActivity activity;
		private final int position;
		private final GridViewWithHeaderAndFooter grid;
		private final BaseItemAdapter adapter;
		private final AppItem item;

		RefreshItemTask(ObterelRecommendActivity activity, int position, GridViewWithHeaderAndFooter grid,
				BaseItemAdapter adapter, AppItem item) {
			this.activity = activity;
			this.position = position;
			this.grid = grid;
			this.adapter = adapter;
			this.item = item;
		}

		@Override
		public void run() {
			// Nothing is redrawn once the activity is finishing.
			if (activity.isFinishing()) {
				return;
			}
			// Child views cover only the visible rows. For example, position 7 with first visible
			// 4 gives child 3. When the cell is off screen, getChildAt returns null, and the whole
			// adapter is notified instead.
			View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
			if (child != null) {
				adapter.bindItem(child, item);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 一键升级后把升级格子从原高度收起，收完隐藏
	 */
	static final class ExpandAnimation extends Animation {
		private final ObterelRecommendActivity activity;
		private final GridViewWithHeaderAndFooter list;
		private final int initialHeight;

		ExpandAnimation(ObterelRecommendActivity activity, GridViewWithHeaderAndFooter list, int initialHeight) {
			this.activity = activity;
			this.list = list;
			this.initialHeight = initialHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Shrinks the grid linearly over the animation. For example, a starting height of 600
			// at time 0.25 gives 450. The last frame clears the animating flag, hides the upgrade
			// block and restores WRAP_CONTENT.
			ViewGroup.LayoutParams params = list.getLayoutParams();
			if (interpolatedTime >= 1f) {
				list.setIsAnimating(false);
				activity.setSectionVisible(false);
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				params.height = (int) (initialHeight * (1f - interpolatedTime));
			}
			list.setLayoutParams(params);
		}

		@Override
		public boolean willChangeBounds() {
			// Returns true because the layout height changes on every frame.
			return true;
		}
	}

	/**
	 * 无网络对话框：打开系统的网络设置
	 */
	static final class NetworkDialogListener implements DialogInterface.OnClickListener {
		private final ObterelRecommendActivity activity;

		NetworkDialogListener(ObterelRecommendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			try {
				// Opens the system wireless settings. If no screen handles the intent, the
				// exception is printed and ignored.
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 空间不足对话框：确定后关闭
	 */
	static final class ErrorDialogListener implements DialogInterface.OnClickListener {
		private final ObterelRecommendActivity activity;

		ErrorDialogListener(ObterelRecommendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog. The stored activity is not used here.
			dialog.dismiss();
		}
	}
}
