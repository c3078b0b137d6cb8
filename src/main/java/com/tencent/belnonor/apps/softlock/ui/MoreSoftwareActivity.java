/*
 * Lets the user pick which installed apps the soft lock covers. initData loads the stored locked
 * packages, removes uninstalled ones from ApkLockStore, shows a loading dialog and runs
 * loadAppsTask on a background executor; that task collects a few system apps plus the scanner's
 * list, builds appItems in initAppList and posts UPDATE_APP_LIST to uiHandler, which binds the
 * adapter and closes the dialog. Tapping a row toggles its locked flag, rewrites the stored list
 * from lockedPackages and starts or stops the lock service. The confirm button instead saves the
 * adapter's checked rows, while the top-bar back button and any key press finish with
 * SET_MORE_SOFTWARE_SUCCESS.
 */
package com.tencent.belnonor.apps.softlock.ui;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import executor.BackgroundExecutor;

import app.defaults.SoftwareLockModel;

import app.media.ApkLockStore;

import app.report2.SoftUseUploadController;

import lockmodel.AppItem;

import softlock.cache.AppInfoCache;

import ui.softlock.SoftLockAppAdapter;

/**
 * 
 * 应用锁 -> 多选应用(锁定多个应用)
 * 
 */
public class MoreSoftwareActivity extends PimBaseActivity {
	public static final String TAG = "MoreSoftwareActivity";
	/**
	 * Message code posted by loadAppsTask once appItems is built.
	 */
	public static final int UPDATE_APP_LIST = 1;
	private AndroidLTopbar topBar;
	/**
	 * Result codes returned to the caller; the top-bar back button and onKeyDown always return the
	 * success code.
	 */
	public static final int SET_MORE_SOFTWARE_SUCCESS = 7;
	public static final int SET_MORE_SOFTWARE_FAILED = 8;
	private ListView appListView;
	private SoftLockAppAdapter appAdapter;
	/**
	 * Hidden in password-lock mode, which leaves row taps as the only way to change the locked
	 * list.
	 */
	private Button confirmButton;

	/**
	 * Rows shown by the adapter; filled on the background task and read on the UI thread after
	 * UPDATE_APP_LIST.
	 */
	private LinkedList<AppItem> appItems = new LinkedList<AppItem>();
	/**
	 * Raw scan result, cleared and rebuilt on each loadAppsTask run.
	 */
	private List<LocalAppInfo> installedApps = new ArrayList<LocalAppInfo>();

	private Dialog loadingDialog = null;

	/**
	 * Default package names; the static block replaces some of them depending on the device
	 * manufacturer.
	 */
	private static String cameraPackage = "com.android.camera";
	private static String settingsPackage = "com.android.settings";
	private static String calendarPackage = "com.android.calendar";
	private static String galleryPackage = "com.android.gallery3d";
	/**
	 * Packages looked up one by one in loadAppsTask before the general scan; the static block puts
	 * three names in it: camera, settings and calendar.
	 */
	private static List<String> systemAppPackages = null;

	/**
	 * Working copy of the locked package names, kept in step with the rows' locked flags and
	 * written out by syncLockedApps.
	 */
	private List<String> lockedPackages = new ArrayList<String>();

	static {
		// Manufacturer strings are compared with equals, so only an exact, case-sensitive match
		// changes the defaults.
		String compName = PlatformInfo.getManufacturer();
		if (compName.equals("Xiaomi")) {
			galleryPackage = "com.miui.gallery";
		} else if (compName.equals("samsung")) {
			cameraPackage = "com.sec.android.app.camera";
			galleryPackage = "com.sec.android.gallery3d";
		} else if (compName.equals("HUAWEI")) {
			cameraPackage = "com.huawei.camera";
		} else if (compName.equals("OPPO")) {
			cameraPackage = "com.oppo.camera";
			galleryPackage = "com.oppo.gallery3d";
		} else if (compName.equals("motorola")) {
			galleryPackage = "com.google.android.apps.photos";
			calendarPackage = "com.google.android.calendar";
		}
		systemAppPackages = new ArrayList<String>();
		systemAppPackages.add(cameraPackage);
		systemAppPackages.add(settingsPackage);
		systemAppPackages.add(calendarPackage);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		if (SoftwareLockModel.isLockEnabled()) {
			String[] lockedApps = ApkLockStore.loadList();
			if (lockedApps != null) {
				lockedPackages.clear();
				for (int i = 0; i < lockedApps.length; i++) {
					lockedPackages.add(lockedApps[i]);
				}
			}
		}
		FileLog.logInfo(TAG, "sSystemApp:  " + Integer.toString(systemAppPackages.size()));
		setContentView(R.layout.activity_more_software);
		initTopBar();
		appListView = (ListView) findViewById(R.id.soft_lock_more_app_list);
		confirmButton = (Button) findViewById(R.id.soft_lock_more_software_selected);
		// Password-lock mode hides the confirm button and both gradients and lets the list fill
		// its parent with no margins.
		if (SoftwareLockModel.isPasswordLockEnabled()) {
			confirmButton.setVisibility(View.GONE);
			findViewById(R.id.gradient_1).setVisibility(View.GONE);
			findViewById(R.id.gradient_2).setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, 0, 0, 0);
			appListView.setLayoutParams(layoutParams);
		}
		// The dialog is not cancelable and stays until uiHandler handles UPDATE_APP_LIST.
		showLoadingDialog();

		// Rereads the stored list, keeping installed packages and removing the rest from
		// ApkLockStore, so entries for removed apps do not remain stored.
		if (SoftwareLockModel.isLockEnabled()) {
			String[] lockedApps = ApkLockStore.loadList();
			if (lockedApps != null) {
				lockedPackages.clear();
				for (int i = 0; i < lockedApps.length; i++) {
					String pkgName = lockedApps[i];
					if (SoftwareLockModel.isAppInstalled(pkgName)) {
						lockedPackages.add(pkgName);
					} else {
						ApkLockStore.removeEntry(pkgName);
					}
				}
			}
		}

		// Scanning runs off the UI thread; results come back through uiHandler.
		BackgroundExecutor.getInstance().execute(loadAppsTask);
	}

	@Override
	protected void onUIInitFinished() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned value is the count of checked rows, which starts at 0 and only
				// grows.
				int selected = jumpToBackUriIfNeeded();
				if (selected != -1) {
					setResult(SET_MORE_SOFTWARE_SUCCESS);
				} else {
					setResult(SET_MORE_SOFTWARE_FAILED);
				}
				finish();
			}
		});
	}

	/**
	 * Despite its name, turns the lock on and replaces the stored list with the packages whose row
	 * is checked in the adapter's checkedStates, reporting one statistic per checked row; for
	 * example 3 checked rows out of 10 saves 3 names and returns 3.
	 */
	private int jumpToBackUriIfNeeded() {
		SoftwareLockModel.setLockEnabled(true);
		int selectedCount = 0;
		List<String> packageList = new ArrayList<String>();
		for (int i = 0; i < appItems.size(); i++) {
			if (SoftLockAppAdapter.checkedStates.get(i)) {
				SoftUseUploadController.reportCount(31850, false);
				packageList.add(appItems.get(i).packageName);
				selectedCount++;
			}
		}
		ApkLockStore.saveList(packageList);
		return selectedCount;
	}

	/**
	 * Writes lockedPackages as the stored list and returns its size.
	 */
	private int syncLockedApps() {
		ApkLockStore.saveList(lockedPackages);
		return lockedPackages.size();
	}

	private void initTopBar() {
		topBar = (AndroidLTopbar) findViewById(R.id.toolbar_soft_lock_more_software);
		topBar.setStyle(4);
		topBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(SET_MORE_SOFTWARE_SUCCESS);
				finish();
			}
		});
		topBar.setTitleText(R.string.soft_lock_more_software);
	}

	/**
	 * Handles every key, not only back, by finishing with the success code and consuming the
	 * event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FileLog.logInfo(TAG, "onKeyDown");
		setResult(SET_MORE_SOFTWARE_SUCCESS);
		finish();
		return true;
	}

	private Runnable loadAppsTask = new Runnable() {
		@Override
		public void run() {
			// Cleared first so a second run does not duplicate entries.
			installedApps.clear();
			FileLog.logInfo(TAG, "mGetAppInfoRunnable run()");
			LocalAppScanner appScanner = new LocalAppScanner(getApplicationContext());
			// A package with no ApplicationInfo is skipped; for the others the info comes from
			// AppInfoCache, and a cache miss builds it and saves it for later runs.
			for (String pkg : systemAppPackages) {
				ApplicationInfo appInfo = appScanner.getApplicationInfo(pkg);
				if (appInfo == null) {
					continue;
				}
				LocalAppInfo localAppInfo = AppInfoCache.getInstance().load(pkg);
				if (localAppInfo == null) {
					localAppInfo = appScanner.buildLocalAppInfo(appInfo);
					AppInfoCache.getInstance().save(localAppInfo);
				}
				installedApps.add(localAppInfo);
			}
			installedApps.addAll(appScanner.getAppList(false, false, false, true, true));
			// appItems is built and ordered on this background thread before the UI is told to
			// show it.
			initAppList();
			Message msg = new Message();
			msg.what = UPDATE_APP_LIST;
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == UPDATE_APP_LIST) {
				FileLog.logInfo(TAG, "UPDATE_APP_LIST");
				FileLog.logInfo(TAG, "mAppList " + Integer.toString(appItems.size()));
				// The adapter gets the appItems list itself, so flag changes made in itemListener
				// are seen by the same rows.
				appAdapter = new SoftLockAppAdapter(MoreSoftwareActivity.this.getApplicationContext(),
						appItems, itemListener, SoftwareLockModel.isPasswordLockEnabled());
				appListView.setAdapter(appAdapter);
				findViewById(R.id.more_software_list_block).setVisibility(View.VISIBLE);
				dismissLoadingDialog();
			}
		}
	};

	/**
	 * Toggles the row's locked flag and icon, adds or removes the package in lockedPackages
	 * without duplicates, then saves the list, resets SoftwareLockLogic and runs the lock service
	 * only while isAppLockEnabled is true.
	 */
	private SoftLockAppAdapter.AppItemClickListener itemListener = new SoftLockAppAdapter.AppItemClickListener() {
		@Override
		public void onItemClick(int position, View view) {
			ImageButton deletLockButton = (ImageButton) view.findViewById(R.id.soft_lock_app_list_item_locked);
			if (appItems.get(position).locked) {
				appItems.get(position).locked = false;
				deletLockButton.setBackgroundResource(R.drawable.ic_lock_open_black_off);
				Toast.makeText(getApplication(), getResources().getString(R.string.delock_success), Toast.LENGTH_SHORT).show();
				if (lockedPackages.contains(appItems.get(position).packageName)) {
					lockedPackages.remove(appItems.get(position).packageName);
					FileLog.logInfo(TAG, "Remove " + appItems.get(position).packageName);
				}
			} else {
				appItems.get(position).locked = true;
				deletLockButton.setBackgroundResource(R.drawable.ic_lock_black_b);
				Toast.makeText(getApplication(), getResources().getString(R.string.lock_success), Toast.LENGTH_SHORT).show();
				if (!lockedPackages.contains(appItems.get(position).packageName)) {
					lockedPackages.add(appItems.get(position).packageName);
					FileLog.logInfo(TAG, "Add " + appItems.get(position).packageName);
				}
				// usage statistic for a locked app
				SoftUseUploadController.reportCount(31850, false);
				FileLog.logInfo("EMID", "_EMID_BelnoNor_Software_Lock_More_Software_Locked_Num  +1");
			}
			syncLockedApps();
			SoftwareLockLogic.getInstance().resetLockState();
			if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
				SoftwareLockLogic.getInstance().startSoftLockService(getApplicationContext());
			} else {
				SoftwareLockLogic.getInstance().stopSoftLockService(getApplicationContext());
			}
		}
	};

	/**
	 * Turns installedApps into rows with locked and selected flags, then orders them: locked rows
	 * sorted by pinyin, then rows whose names contain one of four fixed substrings in scan order,
	 * then the rest sorted by pinyin. An exception is logged and stops the build, leaving appItems
	 * in whatever state it had reached.
	 */
	private void initAppList() {
		try {
			Date start = new Date();
			FileLog.logInfo(TAG, "initAppListData  " + Integer.toString(installedApps.size()));
			String[] selectedApps = ApkLockStore.loadList();

			boolean selectedLoaded = false;
			// Stored selections mark rows only when a non-empty list exists and password lock is
			// off.
			if (selectedApps != null && selectedApps.length != 0) {
				if (!SoftwareLockModel.isPasswordLockEnabled()) {
					selectedLoaded = true;
				}
			}
			int selectedCount = 0;
			for (LocalAppInfo localAppInfo : installedApps) {
				// Null entries and two fixed package names are skipped, so they never become rows.
				if (localAppInfo == null || localAppInfo.getPackageName().equals("com.tencent.mobileqq") || localAppInfo.getPackageName().equals("com.tencent.mm")) {
					continue;
				}
				boolean selected = false;
				// Stops searching once every stored name has matched; for example with 2 stored
				// names, once both are found the remaining apps skip the inner loop.
				if (selectedLoaded && selectedCount < selectedApps.length) {
					FileLog.logInfo(TAG, "------Init Selected " + Integer.toString(selectedCount));
					for (int i = 0; i < selectedApps.length; i++) {
						if (selectedApps[i].equals(localAppInfo.getPackageName())) {
							selected = true;
							++selectedCount;
							break;
						}
					}
				}
				boolean locked = lockedPackages.contains(localAppInfo.getPackageName());
				final AppItem item;
				// Apps without an icon get a placeholder drawable.
				if (localAppInfo.getIcon() != null) {
					item = new AppItem(localAppInfo.getIcon(), localAppInfo.getAppName(), localAppInfo.getPackageName(), locked, selected);
				} else {
					item = new AppItem(getResources().getDrawable(R.drawable.transfer_loading_app_icon), localAppInfo.getAppName(),
							localAppInfo.getPackageName(), locked, selected);
				}

				appItems.addLast(item);
			}
			Date end = new Date();
			FileLog.logInfo(TAG, "--------run() spend time : " + Long.toString(end.getTime() - start.getTime()));

			List<AppItem> locked = new LinkedList<AppItem>();
			List<AppItem> commonList = new LinkedList<AppItem>();
			List<AppItem> restList = new LinkedList<AppItem>();
			for (AppItem item : appItems) {
				if (item.locked) {
					locked.add(item);
					continue;
				}
				if (item.name.contains("相册") || item.name.contains("邮箱") || item.name.contains("相机") || item.name.contains("支付宝")) {
					commonList.add(item);
				} else {
					restList.add(item);
				}
			}
			Collections.sort(locked, pinyinComparator);
			Collections.sort(restList, pinyinComparator);
			// Refills appItems in place with the three groups in order.
			appItems.clear();
			appItems.addAll(locked);
			appItems.addAll(commonList);
			appItems.addAll(restList);
		} catch (final Exception e) {
			FileLog.logError(TAG, e.toString());
		}
	}

	/**
	 * Creates a dialog only when none is showing, so repeated calls do not stack dialogs.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
			builder.setSecondaryMessageRes(R.string.dialog_merge_load).setCancelable(false);
			loadingDialog = builder.create(3);
			loadingDialog.show();
		}
	}

	/**
	 * Relies on showLoadingDialog having run first, as initData does before starting the scan.
	 */
	private void dismissLoadingDialog() {
		loadingDialog.dismiss();
	}

	/**
	 * Reuses two AtomicReference holders across calls as output slots for
	 * PinYinMatch.getPinyinFirst, so one comparator instance must not serve two sorts at once.
	 */
	Comparator<Object> pinyinComparator = new Comparator<Object>() {
		final AtomicReference<String> first = new AtomicReference<String>();
		final AtomicReference<String> second = new AtomicReference<String>();

		@Override
		public int compare(Object object1, Object object2) {
			AppItem app1 = (AppItem) object1;
			AppItem app2 = (AppItem) object2;

			PinYinMatch.getPinyinFirst(app1.name, first);
			PinYinMatch.getPinyinFirst(app2.name, second);

			// Lower-cases both filled values so the order ignores case.
			return first.get().toLowerCase().compareTo(second.get().toLowerCase());
		}
	};
}
