/*
 * Hosts the sync home tab, swapping four child pages (main, progress, time machine, result) in one
 * container, R.id.sync_base_container, and telling them apart by the fragment tags
 * fragment_sync_main, fragment_sync_progress, fragment_sync_timemachine and fragment_sync_result.
 * Child fragments get the shared SyncHandler and post integer message codes to it; the handler
 * then runs the fragment transactions, logins and activity launches. onPageCreate must run before
 * createPageView, because createPageView hands the handler and controller to every child it
 * builds. onPageResult picks the MIUI or normal main page and puts it in the container.
 * handleBackPress decides what Back does from the tag of the page found in the container. A
 * home-key receiver lives from onPageCreate until onPageDestroy.
 */
package com.tencent.belnonor.ui.newsync;

import app.AppContext;
import app.autorun.AutoRunHelper;
import executor.BackgroundExecutor;
import callback.ActivityCallback;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import app.home.nav.HomeTabNavigator;
import app.home.tab2.HomeTab;
import login.LoginHelper;
import app.recommend4.HarassmentRecommend;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import app.skin.MainSkinController;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.NotificationGuide;
import app.ui.util.SyncInitUtil;
import app.util4.LastValueStore;
import app.util4.MainThread2;

import account.AccountInfo2;

import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.IxreRixTimer;
import com.tencent.belnonor.apps.permissioncenter.PermissionCenterActivity;
import com.tencent.belnonor.apps.permissioncenter.PermissionInfo;
import com.tencent.belnonor.apps.permissioncenter.PermissionRetainActivity;
import com.tencent.belnonor.apps.permissioncenter.PermissionTipsHelper;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.syvatra.ui.SyvaTraActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui.ObterelManageMostUseAppActivity;
import com.tencent.belnonor.apps.obterel.install.ui.InstallDialogHelper;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.belnonor.ui.newsync.synclogic.SyncController;
import com.tencent.belnonor.ui.newsync.syncmain.AbsSyncMainFragment;
import com.tencent.belnonor.ui.newsync.syncmain.SyncMainFragment;
import com.tencent.belnonor.ui.newsync.syncmain.SyncMainFragmentForMiui;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.ExitAppTask;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.belnonor.ui.newsync.syncprocess.SyncProcessFragment;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultFragment;
import com.tencent.belnonor.ui.newsync.syncresult.SyncTimemachineShowFragment;
import com.tencent.belnonor.apps.permissioncenter.PermissionInfo.Source;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import contactchange.ui.ContactChangePreviewLauncher;

import java.lang.ref.WeakReference;
import java.util.List;

public class SyncBaseFragment extends BelnoNorHomePageBaseFragment {
	private static final String LOG_TAG = "SyncBaseFragment";

	/**
	 * Points at miuiMainFragment or normalMainFragment, chosen again by
	 * MiuiJumpUtil.isMiuiVersion() in createPageView, onPageResult and switchMainFragment; it
	 * stays null until createPageView builds the fragments.
	 */
	private AbsSyncMainFragment currentMainFragment;

	/**
	 * handleExit is the only code here that sets this, always to true; once set, the next quick
	 * double Back on the main page finishes the activity instead of calling handleExit again.
	 */
	private boolean exitPending;
	/**
	 * Wall-clock milliseconds of the last Back press that counted toward exiting; it starts at 0,
	 * so the first press always counts as slow.
	 */
	private long lastBackPressTime2;

	private SyncProcessFragment processFragment;
	private SyncTimemachineShowFragment timemachineFragment;
	private SyncResultFragment resultFragment;

	private SyncController syncLogic;
	private MainSkinController syncDataHelper;
	private SyncHandler handler;

	/**
	 * Blocks a second add of the main page while the container still looks empty, because
	 * commitAllowingStateLoss only schedules the add; it is cleared once the container holds a
	 * fragment.
	 */
	private boolean mainFragmentAdded = false;
	/**
	 * Once true, the permission-retain fallback in showGuideIfNeeded is skipped; the direct guide
	 * branch ignores it, and no code here clears it.
	 */
	private boolean guideShown = false;

	/**
	 * Registered on the root activity in onPageCreate and unregistered in onPageDestroy; it reacts
	 * only when the close-system-dialogs broadcast carries reason equal to "homekey".
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String reasonKey = "reason";
		String homeKey = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The intent filter admits only this action, so getAction() is not null here.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
					ObterelNotifier.getInstance().notifyInstallReminder(true);
					return;
				}
			}
		}
	};

	@Override
	public String getPageName() {
		return AppContext.context.getString(R.string.sync);
	}

	@Override
	public void onPageCreate(Bundle savedInstanceState, Activity root) {
		super.onPageCreate(savedInstanceState, root);
		FileLog.logInfo(LOG_TAG, "onCreate");

		// The handler must exist before createPageView, which passes it to every child fragment's
		// newInstance.
		handler = new SyncHandler(this);

		syncLogic = new SyncController(this.getActivity());

		syncDataHelper = new MainSkinController();
		// Skin parameters are loaded here, before createPageView makes this controller the main
		// page's sync status listener.
		syncDataHelper.loadSkinParams();

		// A failed registration only prints a stack trace, and the unregister in onPageDestroy is
		// guarded the same way, so a missing registration cannot crash teardown.
		try {
			root.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public View createPageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Activity root) {
		View parentView = inflater.inflate(R.layout.fragment_sync_base, container, false);

		FileLog.logInfo(LOG_TAG, "onCreateView");
		// Returning here leaves every child fragment field null, so the listeners and the
		// push-launched sync below never happen.
		if (getActivity() == null || getActivity().isFinishing()) {
			FileLog.logInfo(LOG_TAG, "onCreateView return null");
			return null;
		}
		// Both main variants are built up front, so switchMainFragment and onPageResult can swap
		// between them without rebuilding; both are registered as controller listeners below.
		miuiMainFragment = SyncMainFragmentForMiui.newInstance(handler);
		normalMainFragment = SyncMainFragment.newInstance(handler);

		if (MiuiJumpUtil.isMiuiVersion()) {
			currentMainFragment = miuiMainFragment;
		} else {
			currentMainFragment = normalMainFragment;
		}

		processFragment = SyncProcessFragment.newInstance(handler);
		resultFragment = SyncResultFragment.newInstance(handler);

		// Only the variant chosen at this point gets the skin controller as status listener; a
		// later swap does not pass it on.
		currentMainFragment.setSyncStatusListener(syncDataHelper);

		// The time machine page is built later, in message 2, and is never added as a controller
		// listener.
		syncLogic.addListener(miuiMainFragment);
		syncLogic.addListener(normalMainFragment);
		syncLogic.addListener(processFragment);
		syncLogic.addListener(resultFragment);

		// An activity launched with PUSH_ACTION set to 1 starts a sync as soon as the fragments
		// exist; when the extra is absent the default of 0 skips it.
		if (getActivity().getIntent().getIntExtra("PUSH_ACTION", 0) == 1) {
			handlePushSync();
		}

		return parentView;
	}

	/**
	 * Casts the current main page to its concrete variant: the MIUI page acts as if its backup
	 * button was pressed, and the normal page gets initData(null, 200); any exception, a failed
	 * cast included, is logged and swallowed.
	 */
	public void handlePushSync() {
		try {
			if (MiuiJumpUtil.isMiuiVersion()) {
				((SyncMainFragmentForMiui) currentMainFragment).onBackupButtonClick();
			} else {

				((SyncMainFragment) currentMainFragment).initData(null, 200);

			}
		} catch (Exception e) {
			FileLog.logError(LOG_TAG, e.toString());
		}
	}

	@Override
	public void onPageViewCreated(View view, Bundle savedInstanceState, Activity root) {
		super.onPageViewCreated(view, savedInstanceState, root);
		FileLog.logInfo(LOG_TAG, "onViewCreated");
	}

	private SyncMainFragment normalMainFragment;
	private SyncMainFragmentForMiui miuiMainFragment;

	/**
	 * Reached from handler message 0, with the message's data bundle as the selection and arg1 as
	 * the start source.
	 */
	public void startSync(Bundle selectBundle, int startFrom) {
		syncLogic.startSync(true, selectBundle, startFrom);
	}

	/**
	 * Acts only while the main or result page is in the container; a null or blank tag (no
	 * activity or an empty container) and the progress and time machine pages drop the call.
	 */
	public void preToSync(Bundle selectBundle, int startFrom) {

		String currentTag = getCurrentFragmentTag();
		FileLog.logInfo(LOG_TAG, "preToSync : Current Fragment   " + currentTag);
		if (StringUtil.isBlank(currentTag)) {
			return;
		}

		if (currentTag.equals("fragment_sync_main") || currentTag.equals("fragment_sync_result")) {

			currentMainFragment.initData(selectBundle, startFrom);

		}

	}

	/**
	 * Does nothing once the activity is gone or finishing; otherwise runOnUiThread runs the launch
	 * at once on the UI thread or posts it there from any other thread.
	 */
	private void startPermissionCenter() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SyncBaseFragment.this.startActivity(new Intent(getActivity(), PermissionCenterActivity.class));
					SoftUseUploadController.reportCount(36534, false);
				}
			});
		}
	}

	/**
	 * Handles results from activities launched through HomeTabNavigator, such as the password
	 * dialog in message 12; a returned SyncTask is shown here and resultCode is ignored.
	 */
	@Override
	public void onJumpResult(int resultCode, HomeTab task) {
		FileLog.logInfo(LOG_TAG, "onActivityResult");
		if (task instanceof SyncTask) {
			FileLog.logInfo(LOG_TAG, "syncTask  exe");
			((SyncTask) task).show(this);
		}
	}

	/**
	 * Example on the main page: a press at t=10000 finds 10000-0 not below 1500, so it toasts and
	 * stores 10000. A press at 10800 gives 800 < 1500 and calls handleExit. A press at 11500 gives
	 * 700 < 1500 with exitPending true and finishes the activity.
	 */
	@Override
	public void handleBackPress() {
		FileLog.logInfo(LOG_TAG, "onBackPressed");

		if (getActivity() == null || getActivity().isFinishing()) {

			FileLog.logInfo(LOG_TAG, "getActivity() == null || getActivity().isFinishing()");
			return;
		}

		String currentTag = getCurrentFragmentTag();
		FileLog.logInfo(LOG_TAG, "onBackPressed id=" + currentTag);
		if (StringUtil.isBlank(currentTag)) {
			return;
		}

		// This branch takes every quick press on the main page, so the main-page branch further
		// down only reaches handleExit when exactly 1500 ms have passed.
		if ((System.currentTimeMillis() - lastBackPressTime2) < 1500 && (currentTag.equals("fragment_sync_main"))) {
			ObterelNotifier.getInstance().notifyInstallReminder(true);
			if (!exitPending) {
				handleExit(getActivity());
			} else {
				IxreRixTimer.reportTime();
				getActivity().finish();
			}

			// The time is stored again, so each further press within 1500 ms also counts as quick.
			lastBackPressTime2 = System.currentTimeMillis();
		} else if (currentTag.equals("fragment_sync_timemachine")) {

			// Back on the time machine page does not pop it: the page is marked loaded and message
			// 6 moves on to the result page.
			if (timemachineFragment != null) {
				timemachineFragment.markLoaded();
			}

			handler.sendEmptyMessage(6);
		} else if (currentTag.equals("fragment_sync_result")) {

			FileLog.logInfo(LOG_TAG, "currentShow:" + LastValueStore.getValue());

			// Back on the result page opens the notification guide instead of leaving; the page
			// closes through message 3 only after the guide is dismissed, skipped, denied or
			// allowed.
			NotificationGuide
					.show2(
							getActivity(),
							NotificationGuide.GuideType.SYNC_RESULT,
							new NotificationGuide.GuideListener() {

								@Override
								public void onRequested(String desc) {
									// desc must not be null here, or equals throws; "NOTIFICATION"
									// and any other value feed different usage counters.
									if (desc.equals("NOTIFICATION")) {
										SoftUseUploadController.reportCount(37311, false);
									} else {
										SoftUseUploadController.reportCount(37323, false);
									}
								}

								@Override
								public void onDismissed(String desc) {
									if (desc.equals("NOTIFICATION")) {
										SoftUseUploadController.reportCount(37312, false);
									} else {
										SoftUseUploadController.reportCount(37324, false);
									}
									if (resultFragment != null) {
										resultFragment.markResultReady();
									}
									handler.sendEmptyMessage(3);
								}

								@Override
								public void onSkipped() {
									if (resultFragment != null) {
										resultFragment.markResultReady();
									}
									handler.sendEmptyMessage(3);
								}

								@Override
								public void onDenied2(String desc) {
									if (resultFragment != null) {
										resultFragment.markResultReady();
									}
									handler.sendEmptyMessage(3);
								}

								@Override
								public void onAllowed2(String desc) {
									if (desc.equals("NOTIFICATION")) {
										SoftUseUploadController.reportCount(37313, false);
									} else {
										SoftUseUploadController.reportCount(37325, false);
									}

									if (resultFragment != null) {
										resultFragment.markResultReady();
									}
									handler.sendEmptyMessage(3);
								}

								@Override
								public void onShown(String desc) {
									if (desc.equals("NOTIFICATION")) {
										SoftUseUploadController.reportCount(37310, false);
									} else {
										SoftUseUploadController.reportCount(37322, false);
									}
								}
							});

		} else if (currentTag.equals("fragment_sync_main")) {

			// On the main page a slow press only warns with a toast and starts a new 1500 ms
			// window.
			if ((System.currentTimeMillis() - lastBackPressTime2) > 1500) {

				Toast.makeText(getActivity(), getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
				lastBackPressTime2 = System.currentTimeMillis();
			} else {

				if (!exitPending) {
					handleExit(getActivity());
				} else {
					IxreRixTimer.reportTime();
					getActivity().finish();
				}
			}
		}

	}

	/**
	 * Each of the three outcomes sets exitPending, so the next quick double press finishes the
	 * activity. Only the final branch toasts and restarts the timer. The install dialog comes
	 * first, and the permission info is built even when that dialog branch runs.
	 */
	private void handleExit(Activity activity) {
		PermissionInfo info = PermissionTipsHelper.buildPermissionInfo(Source.EXIT_APP);
		if (InstallDialogHelper.shouldShowInstallDialog()) {
			exitPending = true;
			InstallDialogHelper.showInstallDialogIfFinished(getActivity());
		} else if (info.retainRequired) {
			exitPending = true;
			// The retain page is started with request code 12345, while showGuideIfNeeded uses
			// 12346 for the same activity.
			PermissionRetainActivity.jump(activity, info, 12345);

		} else {

			exitPending = true;
			Toast.makeText(getActivity(), getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
			lastBackPressTime2 = System.currentTimeMillis();
		}
	}

	/**
	 * Returns null when there is no activity or the container holds no fragment; callers compare
	 * the result against the four page tags.
	 */
	private String getCurrentFragmentTag() {

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}
		Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.sync_base_container);
		String tag = null;
		if (f != null) {
			tag = f.getTag();
		}
		return tag;
	}

	@Override
	public void onPageInit(Activity root) {
		FileLog.logInfo(LOG_TAG, "onStart");
		super.onPageInit(root);

	}

	/**
	 * Runs for message 34 and swaps the page in a single remove-and-add transaction, reusing the
	 * main tag, only when the MIUI check now chooses the other variant.
	 */
	private void switchMainFragment() {
		Fragment last = currentMainFragment;
		if (MiuiJumpUtil.isMiuiVersion()) {
			currentMainFragment = miuiMainFragment;
		} else {
			currentMainFragment = normalMainFragment;
		}
		if (last != currentMainFragment) {
			FileLog.logInfo(this.toString(), "last=" + last + " normal=" + normalMainFragment + " miui=" + miuiMainFragment);
			getActivity().getSupportFragmentManager().beginTransaction().remove(last)
					.add(R.id.sync_base_container, currentMainFragment, "fragment_sync_main").commitAllowingStateLoss();
		}
	}

	/**
	 * Does something only when the page was not opened from the doctor-detect jump and the main
	 * page is in the container; nullToEmpty turns a null tag into an empty string, so equals
	 * cannot fail.
	 */
	private void showGuideIfNeeded() {
		boolean isNeedShowGuide = SyvaTraManager.getInstance().shouldShowSyvaTra();
		FileLog.logInfo(LOG_TAG, "currentFragment:" + getCurrentFragmentTag() + " isNeedShowGuide:" + isNeedShowGuide + " scene:" + SyvaTraManager.getInstance().getScene());

		if (!MainUIState.isJumpFromDoctorDetect() && StringUtil.nullToEmpty(getCurrentFragmentTag()).equals("fragment_sync_main")) {

			if (isNeedShowGuide) {
				guideShown = true;
				if (SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS) {

					// For the contact-success scene the guide starts after a 2000 ms delay from
					// the application context; starting an activity from a non-activity context
					// needs FLAG_ACTIVITY_NEW_TASK.
					MainThread2.runOnMainThreadDelayed(new Runnable() {

						@Override
						public void run() {
							if (AppContext.context != null) {
								Intent intent = new Intent(AppContext.context, SyvaTraActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								AppContext.context.startActivity(intent);
							}
						}
					}, 2000);
				} else {
					startActivity(new Intent(getActivity(), SyvaTraActivity.class));
				}

			} else if (!guideShown && SyvaTraManager.getInstance().getScene() != null
					&& SyvaTraManager.getInstance().getScene() == SyvaTraScene.SYNC_CONTACT_SUCCESS) {

				// Fallback when no guide is due: after a contact-success scene, and if no guide
				// was shown yet, the permission-retain page opens when the info says retention is
				// required.
				PermissionInfo info = PermissionTipsHelper.buildPermissionInfo(Source.MAIN_SYNC_SUCCESS);
				if (info.retainRequired) {
					guideShown = true;
					PermissionRetainActivity.jump(getActivity(), info, 12346);

				}
			}
		}
	}

	/**
	 * Runs each time the tab resumes: it reports time, picks the main variant again, hides the
	 * main content when the permission conditions hold, makes sure the right main page is in the
	 * container, runs any pending task and checks for guides.
	 */
	@Override
	public void onPageResult(Activity root, final HomeTab task) {

		FileLog.logInfo(LOG_TAG, "onResume");
		super.onPageResult(root, task);

		if (getActivity() == null) {
			return;
		}

		IxreRixTimer.reportTime();

		// The previous variant is kept so a changed MIUI result can swap the page that is already
		// in the container.
		Fragment last = currentMainFragment;
		if (MiuiJumpUtil.isMiuiVersion()) {
			currentMainFragment = miuiMainFragment;
		} else {
			currentMainFragment = normalMainFragment;
		}

		boolean autoRunAllowed = AutoRunHelper.isAutoRunAllowed();
		boolean hasProtectPermission = ProcessProtectUtil.hasProtectPermission();
		// Without a protect guide on this device protection counts as ready. So content is
		// hidden only when auto-run is allowed and the protect permission is held or has no guide.
		// If autoRunAllowed is false, content is never hidden, whatever protectReady is.
		boolean protectReady = !ProcessProtectUtil.hasProcessProtectGuideSolution() ? true : hasProtectPermission;
		if (autoRunAllowed && protectReady) {
			currentMainFragment.hideContent();
		}

		// When the main page is on top, a changed variant is swapped in; otherwise the existing
		// page gets onResume called on it directly. The progress, time machine and result pages
		// are left alone.
		Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.sync_base_container);
		if (f != null) {
			mainFragmentAdded = false;
			if (f.getTag().equals("fragment_sync_main")) {
				if ((last != currentMainFragment) && (currentMainFragment != null)) {
					FileLog.logInfo(this.toString(), "last=" + last + " normal=" + normalMainFragment + " miui=" + miuiMainFragment);
					getActivity().getSupportFragmentManager().beginTransaction().remove(last)
							.add(R.id.sync_base_container, currentMainFragment, "fragment_sync_main").commitAllowingStateLoss();
				} else {

					f.onResume();
				}
			}
		} else if (currentMainFragment != null && !mainFragmentAdded) {
			FileLog.logInfo(this.toString(), "onResume mSyncMainFragment!=null " + Log.getStackTraceString(new Throwable()));
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.sync_base_container, currentMainFragment, "fragment_sync_main").commitAllowingStateLoss();
			mainFragmentAdded = true;
		}

		if (task instanceof SyncTask) {
			// A SyncTask runs on the main thread after a 10 ms delay instead of inline.
			MainThread2.runOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {

					runSyncTask((SyncTask) task);
				}
			}, 10);
		} else if (task instanceof ExitAppTask) {

			// An ExitAppTask is shown on the background executor, and any exception from it is
			// logged, not thrown.
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						task.show(SyncBaseFragment.this);
					} catch (Exception e) {
						FileLog.logError(LOG_TAG, e.toString());
					}
				}
			});
		}

		showGuideIfNeeded();

		SoftUseUploadController.reportCount(35451, false);
	}

	@Override
	public void onPageStart(Activity root) {
		super.onPageStart(root);
		FileLog.logInfo(LOG_TAG, "onPause");
	}

	/**
	 * Only the main page gets onStop forwarded; the other pages receive nothing from here.
	 */
	@Override
	public void onPageStop(Activity root) {
		super.onPageStop(root);
		FileLog.logInfo(LOG_TAG, "onStop");
		Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.sync_base_container);
		if (f != null) {
			if (f.getTag().equals("fragment_sync_main")) {
				f.onStop();
			}
		}
	}

	/**
	 * A null task is ignored; the main page's progress indicator is turned on before the task is
	 * shown.
	 */
	public void runSyncTask(SyncTask task) {
		if (task != null) {
			if (currentMainFragment != null) {
				currentMainFragment.setProgressVisible(true);
			}
			task.show(this);
		}
	}

	/**
	 * Holds the fragment only through a WeakReference, so queued or delayed messages do not keep
	 * it alive; each message is dropped once the fragment is collected or its activity is gone or
	 * finishing.
	 */
	public static final class SyncHandler extends Handler {
		private WeakReference<SyncBaseFragment> fragmentRef;

		SyncHandler(SyncBaseFragment fragment) {

			fragmentRef = new WeakReference<SyncBaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final SyncBaseFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}

			switch (msg.what) {
			// start syncing
			case 0: {
				FileLog.logInfo(LOG_TAG + "SYNCBUTTON", "SYNC_MAIN_SYNC_START");

				((BelnoNorHomeActivity) fragment.getActivity()).setPageChangeable(false);

				int from = msg.arg1;
				fragment.startSync(msg.getData(), from);
				break;
			}
			// show the sync progress page
			case 1: {
				fragment.setTabBarVisible(false);

				// The result page reloads its config before the progress page appears.
				fragment.resultFragment.reloadConfig();

				// The main page is hidden, not removed, so messages 3 to 5 can show it again.
				// executePendingTransactions applies the change at once, and the isAdded check
				// stops a repeated message from adding the page twice.
				if (fragment.currentMainFragment != null && fragment.processFragment != null && !fragment.processFragment.isAdded()) {
					fragment.getActivity().getSupportFragmentManager().beginTransaction().hide(fragment.currentMainFragment)
							.add(R.id.sync_base_container, fragment.processFragment, "fragment_sync_progress").addToBackStack(null)
							.commitAllowingStateLoss();
					fragment.getActivity().getSupportFragmentManager().executePendingTransactions();
				}
				break;
			}
			// sync finished: show the time machine page or the result page
			case 2: {
				// Example: a successful sync that created a time machine with 2 versions, on an
				// account whose type is not 2, goes to the time machine page. The same sync with
				// the created flag false sets the list to null and goes to the result page.
				boolean bSyncSuc = fragment.syncLogic.isSyncSuccess();
				boolean bContentChange = fragment.syncLogic.isSyncHadChange();
				boolean IsCreatedTimemachine = fragment.syncLogic.isSyncHadTimeMachineCreate();
				List<TimeMachineVersionInfo> timemachineList = fragment.syncLogic.getTimeMachineVersions();
				if (!IsCreatedTimemachine) {
					timemachineList = null;
				}
				FileLog.logInfo(LOG_TAG, "success:" + bSyncSuc + " contactChange:" + bContentChange + " createTimemachine:" + IsCreatedTimemachine + " timemachineList:"
						+ (timemachineList == null ? "null" : timemachineList.size()));
				boolean timemachineChange = timemachineList != null && timemachineList.size() > 0 && IsCreatedTimemachine;
				boolean isType2Account = AccountInfo2.getInstance().getAccountType() == 2;

				if (bSyncSuc && timemachineChange && !isType2Account) {
					FileLog.logInfo(LOG_TAG, "SYNC_PROCESS_FINISH");
					fragment.setTabBarVisible(false);
					fragment.timemachineFragment = SyncTimemachineShowFragment.newInstance2(fragment.handler, timemachineList);

					if (fragment.processFragment != null && fragment.timemachineFragment != null
							&& !fragment.timemachineFragment.isAdded()) {
						FragmentTransaction tran = fragment.getActivity().getSupportFragmentManager().beginTransaction();
						tran.remove(fragment.processFragment);
						tran.addToBackStack(null);

						tran.add(R.id.sync_base_container, fragment.timemachineFragment, "fragment_sync_timemachine");

						tran.commitAllowingStateLoss();
						fragment.getActivity().getSupportFragmentManager().executePendingTransactions();
					}
				} else {
					// resultFragment is assigned only in createPageView and in these recovery
					// branches, so this runs only when createPageView returned early.
					if (fragment.resultFragment == null) {
						fragment.resultFragment = SyncResultFragment.newInstance(fragment.handler);
						fragment.syncLogic.removeListenersByState(3);
					}
					// The result page opens with its cover visible when it comes straight from
					// progress; message 6 opens it without the cover.
					fragment.resultFragment.setCoverVisible(true);
					if (fragment.processFragment != null && fragment.resultFragment != null && !fragment.resultFragment.isAdded()) {
						FragmentTransaction tran = fragment.getActivity().getSupportFragmentManager().beginTransaction();
						tran.remove(fragment.processFragment);
						tran.setCustomAnimations(R.anim.sync_result_null, R.anim.sync_result_out);
						tran.addToBackStack(null);
						tran.add(R.id.sync_base_container, fragment.resultFragment, "fragment_sync_result");
						tran.commitAllowingStateLoss();
						fragment.getActivity().getSupportFragmentManager().executePendingTransactions();
					}
				}
				HarassmentRecommend.incrementSyncTimes();
				break;
			}
			// leave the result page and return to the main page
			case 3:
			case 5: {
				// Messages 3 and 5 both end on the main page. The result page is removed and the
				// main page shown in two separate transactions, then two delayed posts follow: the
				// harassment recommendation at 200 ms and the guide check at 1500 ms.
				if (fragment.resultFragment != null && fragment.currentMainFragment != null) {

					((BelnoNorHomeActivity) fragment.getActivity()).setPageChangeable(true);

					fragment.getActivity().getSupportFragmentManager().beginTransaction()
							.remove(fragment.resultFragment).commitAllowingStateLoss();
					fragment.setTabBarVisible(true);
					fragment.getActivity().getSupportFragmentManager().beginTransaction()
							.show(fragment.currentMainFragment).commitAllowingStateLoss();
					fragment.currentMainFragment.showContent();

					postDelayed(new Runnable() {
						@Override
						public void run() {
							HarassmentRecommend.showIfEligible();
						}
					}, 200);

					postDelayed(new Runnable() {
						@Override
						public void run() {
							fragment.showGuideIfNeeded();
						}
					}, 1500);
				}
				break;
			}
			// return to the main page and sync again
			case 4: {
				// Like message 3, but it does not unlock paging or check guides. The progress
				// indicator is turned off and runSyncTask turns it straight back on for a fresh
				// SyncTask.
				if (fragment.currentMainFragment != null && fragment.resultFragment != null) {
					fragment.getActivity().getSupportFragmentManager().beginTransaction()
							.remove(fragment.resultFragment).commitAllowingStateLoss();
					fragment.setTabBarVisible(true);
					fragment.getActivity().getSupportFragmentManager().beginTransaction()
							.show(fragment.currentMainFragment).commitAllowingStateLoss();
					if (fragment.currentMainFragment != null) {
						fragment.currentMainFragment.setProgressVisible(false);
					}
					fragment.runSyncTask(new SyncTask());
				}
				break;
			}
			// leave the time machine page for the result page
			case 6: {
				// Mirrors the result branch of message 2, but removes the time machine page
				// instead of the progress page and slides the result page in from the bottom.
				fragment.setTabBarVisible(false);

				if (fragment.resultFragment == null) {
					fragment.resultFragment = SyncResultFragment.newInstance(fragment.handler);
					fragment.syncLogic.removeListenersByState(3);
				}
				fragment.resultFragment.setCoverVisible(false);

				if (fragment.timemachineFragment != null && fragment.resultFragment != null && !fragment.resultFragment.isAdded()) {
					FragmentTransaction tran = fragment.getActivity().getSupportFragmentManager().beginTransaction();

					tran.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);

					tran.addToBackStack(null);
					tran.remove(fragment.timemachineFragment);
					tran.add(R.id.sync_base_container, fragment.resultFragment, "fragment_sync_result");
					tran.commitAllowingStateLoss();
					fragment.getActivity().getSupportFragmentManager().executePendingTransactions();
				}
				HarassmentRecommend.incrementSyncTimes();
				break;
			}
			case 10: {

				// arg1 carries the start source and arg2 the login source; the counter is reported
				// only when neither init sync nor reflow is needed but an account reflow is.
				int startFrom = msg.arg1;
				int loginSource = msg.arg2;

				if (!SyncInitUtil.isNeedRunInitSync() && !SyncInitUtil.isNeedRunReflow() && SyncInitUtil.isNeedRunReflowForAccount()) {
					SoftUseUploadController.reportCount(35891, false);
				}

				SyncInitUtil.startSyncInitSilently(startFrom, loginSource, fragment.getActivity());
				break;
			}
			// log in first, then post the sync task back to this handler
			case 11: {
				final Bundle loginBundle = msg.getData();
				// After login the callback finishes the login activity and builds a SyncTask with
				// init event 1 and state 1. It sends the task back as message 14, so the
				// weak-reference and activity checks run again before the task runs.
				LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {

					@Override
					public void run(Activity activity) {

						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}

						FileLog.logInfo(LOG_TAG, "SYNC_MAIN_INIT_JUMP_TO_LOGIN" + "  call back");
						SyncTask task = new SyncTask();
						task.setRetryRecords(loginBundle);

						task.setInitEvent(1);
						task.setState(1);

						Message message = Message.obtain();
						message.what = 14;
						Bundle data = new Bundle();
						// The task travels as a Parcelable under "SYNC_TASK", which case 14 reads
						// back under the same key.
						data.putParcelable("SYNC_TASK", task);
						message.setData(data);
						SyncHandler.this.sendMessage(message);
					}
				});
				break;
			}
			case 12: {
				SyncTask task = new SyncTask();
				task.setRetryRecords(msg.getData());
				task.setInitEvent(msg.arg1);

				// The password dialog is launched for a result, and its SyncTask comes back
				// through onJumpResult.
				HomeTabNavigator.getInstance().launchActivityForResult(fragment, PimPwdDialogActivity.class, task);
				break;
			}
			case 13: {
				Intent intent = new Intent(fragment.getActivity(), TimemachineAndRecycleFragmentActivity.class);
				intent.putExtra("SHOW_RECYCLE_VIEW", true);
				intent.putExtra("BO_MA_DE_ON_LO", true);
				fragment.getActivity().startActivity(intent);
				break;
			}
			case 14: {
				Bundle bundle = msg.getData();
				// A missing bundle returns early, which also skips the super.handleMessage call at
				// the end.
				if (bundle == null) {
					return;
				}

				fragment.runSyncTask((SyncTask) bundle.getParcelable("SYNC_TASK"));
				break;
			}
			case 20: {
				SoftUseUploadController.reportCount(37785, false);
				((BelnoNorHomeActivity) fragment.getActivity()).handleDialogShow();
				new ContactChangePreviewLauncher(fragment.getActivity()).open(2);
				break;
			}
			case 21: {
				fragment.getActivity().startActivity(new Intent(fragment.getActivity(), MainUI4ContactPreviewActivity.class));
				break;
			}
			case 22: {
				// Logs in first if needed; in both cases the software box opens, from the login
				// callback or right away.
				if (!AccountInfo2.getInstance().isLogined()) {
					LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {

						@Override
						public void run(Activity activity) {

							if (activity != null && !activity.isFinishing()) {
								activity.finish();
							}
							fragment.getActivity().startActivity(new Intent(fragment.getActivity(), SoftwareBoxActivityV3.class));
						}
					});

				} else {
					fragment.getActivity().startActivity(new Intent(fragment.getActivity(), SoftwareBoxActivityV3.class));

				}
				break;
			}
			case 23: {

				if (!AccountInfo2.getInstance().isLogined()) {
					LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {

						@Override
						public void run(Activity activity) {

							if (activity != null && !activity.isFinishing()) {
								activity.finish();
							}
							fragment.startPermissionCenter();
						}
					});
				} else {
					fragment.startPermissionCenter();
				}
				break;
			}
			case 24: {

				// Starts a login even when the user is already logged in, then shows the main
				// content in the callback.
				LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {

					@Override
					public void run(Activity activity) {

						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}
						fragment.currentMainFragment.showContent();
					}
				});
				break;
			}
			case 25: {
				// The permission center opens only when auto-run is not allowed or the protect
				// guide is still needed.
				if (AutoRunHelper.isAutoRunAllowed() && !ProcessProtectUtil.shouldProtectGuide()) {
					break;
				}
				SoftUseUploadController.reportCount(36534, false);
				fragment.startActivity(new Intent(fragment.getActivity(), PermissionCenterActivity.class));
				break;
			}
			case 26: {
				Intent intent = new Intent(fragment.getActivity(), ObterelManageMostUseAppActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("jump_from", 1);
				intent.putExtras(bundle);
				fragment.startActivity(intent);
				break;
			}
			case 31: {
				fragment.setTabBarVisible(true);
				break;
			}
			// show the result page directly with the given result
			case 32: {
				if (fragment.resultFragment == null) {
					fragment.resultFragment = SyncResultFragment.newInstance(fragment.handler);
					fragment.syncLogic.removeListenersByState(3);
				}
				fragment.resultFragment.setCoverVisible(true);
				fragment.setTabBarVisible(false);
				Bundle result = (Bundle) msg.obj;
				boolean success = result.getBoolean("SUCC", true);
				fragment.syncLogic.beginSync(result, success);
				FragmentTransaction tran = fragment.getActivity().getSupportFragmentManager().beginTransaction();
				tran.addToBackStack(null);
				tran.add(R.id.sync_base_container, fragment.resultFragment, "fragment_sync_result");
				tran.commitAllowingStateLoss();
				fragment.getActivity().getSupportFragmentManager().executePendingTransactions();
				break;
			}
			case 33: {
				fragment.resultFragment.reloadConfig();
				break;
			}
			case 34: {
				fragment.switchMainFragment();
				break;
			}
			default:
				break;
			}
			// Runs after every case except the early returns above; Handler's own handleMessage
			// does nothing.
			super.handleMessage(msg);
		}
	}

	/**
	 * Resets the guide scene so it does not carry over to the next page instance; unregistering is
	 * guarded, as registering was.
	 */
	@Override
	public void onPageDestroy(Activity root) {
		super.onPageDestroy(root);
		FileLog.logInfo(LOG_TAG, "onDestory");
		SyvaTraManager.getInstance().resetScene();

		try {
			root.unregisterReceiver(homeKeyReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
