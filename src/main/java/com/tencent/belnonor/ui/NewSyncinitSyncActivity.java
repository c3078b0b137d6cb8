/*
 * Runs the first-time contact sync wizard. It reads the sync type and both contact counts from the
 * launching intent, then either lets the user pick a direction or, when exactly one side is empty,
 * starts at once. The sync runs through SyncInitLogic, and afterwards the screen shows the
 * software stage or an error panel. SyncInitLogic reports back through notitySyncInitLogicMsg,
 * which forwards each message to a Handler that dispatches by message code on the main thread. The
 * field syncType is shared state: it holds a chosen INIT_TYPE_* value before a sync and an
 * INIT_PROCESS_* or INIT_RESULT_* value during and after one. pendingSyncType keeps the type
 * actually being run, so retries and re-authentication can restore it before dispatchSyncStep
 * turns either kind of value into the next action.
 */
package com.tencent.belnonor.ui;

import app.AppContext;
import app.cloud.CloudDataLogic;
import app.elmezo.ReportManager;
import app.postlogin.ReturnOkAndFinishTask;
import app.sync.SyncInitLogic;
import app.sync.SyncInitLogicListener;
import app.ui.util.ErrorDialogs;
import app.ui.util.ImageLoader;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;
import app.autorun.SentinelCodeChecker;
import app.config4.ProtocolConfig;
import account.login2.UserIdentityProcessor;
import login.LoginHelper;
import network.NetworkChecker;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;
import prefs.SharedPrefsSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.recommend.view.StatusImageView;
import com.tencent.belnonor.apps.recommend.view.WizardFrameLayout;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ReportSwitch;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.accesslayer.SyncInitSoftController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitSyncResultLayout;
import com.tencent.belnonor.ui.syncinit.SyncinitTypeSelectLayout;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements SyncInitLogicListener so the logic object created in initData, which receives this
 * activity as its listener, can push its progress and result messages back here.
 */
public class NewSyncinitSyncActivity extends PimBaseActivity implements SyncInitLogicListener {
	public static final String INTENT_EXTRA_DATA = "count";

	/**
	 * 初始化同步类型：本地到网络
	 */
	public static final int INIT_TYPE_LOCAL_TO_NET = 0;
	/**
	 * 初始化同步类型：网络到本地
	 */
	public static final int INIT_TYPE_NET_TO_LOCAL = 1;
	/**
	 * 初始化同步类型：合并
	 */
	public static final int INIT_TYPE_MERGE = 2;
	/**
	 * 初始化同步类型：本地通讯录为空
	 */
	public static final int INIT_TYPE_LOCAL_NULL = 3;
	/**
	 * 初始化同步类型：网络通讯录为空
	 */
	public static final int INIT_TYPE_NET_NULL = 4;
	/**
	 * 初始化同步类型：本地和网络通讯录都为空
	 */
	public static final int INIT_TYPE_BOTH_NULL = 5;

	/**
	 * These states use 8 to 12, apart from the type values 0 to 5, so the same syncType field and
	 * the switch in dispatchSyncStep can tell a pending choice from a running or finished sync.
	 */
	public static final int INIT_PROCESS_SYNCING = 8;
	public static final int INIT_PROCESS_RESULT = 9;
	public static final int INIT_RESULT_SUCC = 10;
	public static final int INIT_RESULT_FAIL = 11;
	public static final int INIT_RESULT_FAIL_RELOGIN = 12;//需要重新登录

	/**
	 * Read from the LOCAL_CONTACT_NUM extra, default 0. handleSyncResult2 declares a local
	 * variable of the same name, so a finished sync does not change this field.
	 */
	private int localContactNum = 0;
	private int netContactNum = 0;

	/**
	 * Created in initData with this activity as both the context and the SyncInitLogicListener.
	 */
	private SyncInitLogic syncPresenter = null;
	private boolean isSyncing = false;//标记是否正在同步中，用以处理返回键
	private boolean progressSuppressed = false;//为true时跳过联系人进度UI的更新
	private int retryCount = 0; //重试次数

	private int pendingSyncType;//正在执行的同步类型，在处理同步结果和点击重试时使用
	private int syncType;//当前同步类型或同步状态

	/**
	 * Copied from config.getRetries() after a sync. Both 0 and 25001 count as success when
	 * choosing the stage and when leaving through onFinish.
	 */
	private int syncResultCode = 0;

	/**
	 * Recomputed after each result with SentinelCodeChecker on config.getRetries(). While true, a
	 * retry opens the permission handler instead of running the sync again.
	 */
	private boolean needsPermissionFix = false;

	private Context activityContext;
	/**
	 * Kept so showSyncConfirmDialog can refuse to open a second confirmation while this one is
	 * still showing.
	 */
	private Dialog warnDialog;

	private WizardFrameLayout wizardFrame;
	private SyncinitTypeSelectLayout typeSelectLayout;
	private SyncInitSoftController softController;
	private SyncinitSyncResultLayout syncResultLayout;

	/**
	 * MessageHandler holds the activity only through a WeakReference, so messages that arrive
	 * after the activity has been collected are dropped.
	 */
	private final Handler uiHandler = new MessageHandler(this);

	long startTimeMillis = 0;

	/**
	 * readJumpFromIntent must run before the type-select layout receives syncType and the counts,
	 * or the layout would get the defaults. setContentView must come before every findViewById.
	 * The wizard opens on the SYNC stage.
	 */
	@Override
	protected void initData() {
		startTimeMillis = System.currentTimeMillis();
		activityContext = this;
		readJumpFromIntent();
		FileLog.logError("NewSyncinitSyncActivity", "clear removeTask 这里");
		UiTaskManager.removeCurrentTask();
		syncPresenter = new SyncInitLogic(this, this);
		setContentView(R.layout.activity_new_syncinit_sync_v3);
		wizardFrame = (WizardFrameLayout) findViewById(R.id.wizardFrameLayout_syncinit);
		typeSelectLayout = (SyncinitTypeSelectLayout) findViewById(R.id.layout_syncinit_type_select);
		typeSelectLayout.setSyncType(syncType);
		typeSelectLayout.setNumbers(localContactNum, netContactNum);
		typeSelectLayout.setListener(typeSelectListener);
		syncResultLayout = (SyncinitSyncResultLayout) findViewById(R.id.layout_syncinit_syncresult);
		syncResultLayout.setCallback(resultListener);
		softController = new SyncInitSoftController(this, null);
		showStage(WizardFrameLayout.Stage.SYNC, StatusImageView.Status.ACTIVE);
	}

	/**
	 * Only a single empty side, INIT_TYPE_LOCAL_NULL or INIT_TYPE_NET_NULL, starts the sync
	 * without user input. Every other type, INIT_TYPE_BOTH_NULL included, only reports counters
	 * here and leaves the SYNC stage waiting.
	 */
	@Override
	protected void onUIInitFinished() {
		SoftUseUploadController.reportCount(30090, false);
		if (syncType == INIT_TYPE_LOCAL_NULL || syncType == INIT_TYPE_NET_NULL || syncType == INIT_TYPE_BOTH_NULL) {
			SoftUseUploadController.reportCount(30091, false);
		}
		if (syncType == INIT_TYPE_BOTH_NULL) {
			SoftUseUploadController.reportCount(30092, false);
			SoftUseUploadController.reportCount(30097, false);
			SoftUseUploadController.reportCount(30141, false);
		}

		if (syncType == INIT_TYPE_LOCAL_NULL || syncType == INIT_TYPE_NET_NULL) {
			dispatchSyncStep(syncType);
		}
	}

	/**
	 * Switches which panel is visible. SYNC shows the type selector, RESULT and SYNCERROR show the
	 * result layout, and SOFTWARE hides both. SOFTWARE also registers softControllerListener so
	 * the controller's startSync reaches this activity. Unknown stages change nothing.
	 */
	private void showStage(WizardFrameLayout.Stage stage, StatusImageView.Status status) {
		FileLog.logInfo("NewSyncinitSyncActivity", "showUiFromStatus() stage = " + stage + " status:" + status);
		switch (stage) {
		case SYNC: {
			FileLog.logInfo("NewSyncinitSyncActivity", "SYNC");
			wizardFrame.setWizardStage(stage, status);
			typeSelectLayout.setVisibility(View.VISIBLE);
			syncResultLayout.setVisibility(View.GONE);
			break;
		}

		case SOFTWARE: {
			FileLog.logInfo("NewSyncinitSyncActivity", "SOFTWARE");
			softController.setSyncCallback(softControllerListener);
			wizardFrame.setWizardStage(stage, status);
			typeSelectLayout.setVisibility(View.GONE);
			softController.reportPageStop();
			syncResultLayout.setVisibility(View.GONE);
			break;
		}

		case RESULT: {
			FileLog.logInfo("NewSyncinitSyncActivity", "RESULT");
			wizardFrame.setWizardStage(stage, status);
			typeSelectLayout.setVisibility(View.GONE);
			syncResultLayout.setVisibility(View.VISIBLE);
			break;
		}

		case SYNCERROR: {
			FileLog.logInfo("NewSyncinitSyncActivity", "SYNCERROR");
			wizardFrame.setWizardStage(stage, status);
			typeSelectLayout.setVisibility(View.GONE);
			syncResultLayout.setVisibility(View.VISIBLE);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 从Intent中读取参数
	 */
	private void readJumpFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing key falls back to INIT_TYPE_MERGE. A missing bundle leaves syncType at
				// its field default of 0, which is INIT_TYPE_LOCAL_TO_NET.
				syncType = bundle.getInt("SYNCINIT_TYPE", INIT_TYPE_MERGE);
				localContactNum = bundle.getInt("LOCAL_CONTACT_NUM", 0);
				netContactNum = bundle.getInt("NET_CONTACT_NUM", 0);
			}
		}
	}

	/**
	 * Each choice only records syncType and asks for confirmation. The sync itself starts from the
	 * dialog's OK button through dispatchSyncStep.
	 */
	private final SyncinitTypeSelectLayout.TypeSelectCallback typeSelectListener = new SyncinitTypeSelectLayout.TypeSelectCallback() {
		@Override
		public void onMergeSelected() {
			SoftUseUploadController.reportCount(30043, false);
			SoftUseUploadController.reportCount(30091, false);
			syncType = INIT_TYPE_MERGE;
			showSyncConfirmDialog(getString(R.string.str_syncinit_confirm_net_merge_local));
		}

		@Override
		public void onNetCoverLocalSelected() {
			SoftUseUploadController.reportCount(30045, false);
			SoftUseUploadController.reportCount(30091, false);
			syncType = INIT_TYPE_NET_TO_LOCAL;
			showSyncConfirmDialog(getString(R.string.str_syncinit_confirm_net_to_local));
		}

		@Override
		public void onLocalCoverNetSelected() {
			SoftUseUploadController.reportCount(30044, false);
			SoftUseUploadController.reportCount(30091, false);
			syncType = INIT_TYPE_LOCAL_TO_NET;
			showSyncConfirmDialog(getString(R.string.str_syncinit_confirm_local_to_net));
		}

		@Override
		public void onNextClicked() {
			showStage(WizardFrameLayout.Stage.SOFTWARE, StatusImageView.Status.ACTIVE);
		}
	};

	/**
	 * Only startSync acts. It posts to uiHandler so the stage change runs on the main thread,
	 * detaches the controller's listener, and shows result 0, the same code updateUiAfterSyncEnd
	 * treats as success.
	 */
	private final SyncInitSoftController.SyncCallback softControllerListener = new SyncInitSoftController.SyncCallback() {
		@Override
		public void startSync(int type) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					showStage(WizardFrameLayout.Stage.RESULT, StatusImageView.Status.SUCCESS);
					softController.clearListener();
					syncResultLayout.showResult(0);
				}
			});
		}

		@Override
		public void startSyncOnWifi(int type) {}

		@Override
		public void startSyncNoWifi(int type) {}

		@Override
		public void cancelSync() {}

		@Override
		public void finishSync() {}
	};

	private final SyncinitSyncResultLayout.SyncResultCallback resultListener = new SyncinitSyncResultLayout.SyncResultCallback() {
		@Override
		public void onRestart() {
			SoftUseUploadController.reportCount(31152, false);
			// 跳转权限保护设置页
			Intent intent = new Intent(NewSyncinitSyncActivity.this, SecurityProtectSettingActivity.class);
			startActivity(intent);
			finish();
		}
		
		@Override
		public void onFinish() {
			if (MainUIState.isJumpFromDoctorDetect()) {
				// A code other than 0 or 25001 counts as failure. For example, 25001 sets extra
				// task 513 and opens the detect page with true, while 33 sets 514 and passes
				// false.
				if(syncResultCode != 0 && syncResultCode != 25001){
					UiTaskManager.setExtraTask(514);
					DoctorDetectNewActivity.jumpToMe(NewSyncinitSyncActivity.this, false);
				}else {
					UiTaskManager.setExtraTask(513);
					DoctorDetectNewActivity.jumpToMe(NewSyncinitSyncActivity.this, true);
				}
			} else {
				finish();
			}
		}
		
		@Override
		public void onRetry() {
			// With a pending permission fix the stage stays as it is, and jumpToBackUriIfNeeded
			// opens the permission handler instead.
			if (!needsPermissionFix) {
				showStage(WizardFrameLayout.Stage.SYNC, StatusImageView.Status.LOADING);
			}
			jumpToBackUriIfNeeded();
		}
	};

	/**
	 * Allows one real retry. The first call raises retryCount to 1 and reruns the sync. The second
	 * raises it to 2 and leaves, either to the detect page or to home.
	 */
	private void jumpToBackUriIfNeeded() {
		if (needsPermissionFix) {
			PermissionEntrance.handle33003Error(NewSyncinitSyncActivity.this, new CheckSolutionCallback() {
				@Override
				public void onAccessibilityCallback() {
				}

				@Override
				public void onGuideCallback() {
				}
			}, 1, 2);
		} else {
			retryCount = retryCount + 1;
			if (retryCount > 1) {
				if (MainUIState.isJumpFromDoctorDetect()) {
					MainUIState.setJumpFromDoctorDetect(false);
					DoctorDetectNewActivity.jumpToMe(NewSyncinitSyncActivity.this, false);
					finish();
				} else {
					launchHome();
				}
			} else {
				if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
					// Message 17 with arg1 1 reaches handleDialogAction case 1, the network
					// dialog. retryCount has already been raised, so the next retry leaves the
					// wizard.
					uiHandler.sendMessage(uiHandler.obtainMessage(17, 1, 0));
				} else {
					// Message 20 only resets the progress display to 0. syncType still holds
					// INIT_RESULT_FAIL, so it is restored from pendingSyncType before beginSync2
					// copies it back as the type to run.
					uiHandler.sendMessage(uiHandler.obtainMessage(20, INIT_RESULT_FAIL, pendingSyncType));
					syncType = pendingSyncType;
					UseStateTracker.getInstance().onCode(1);
					beginSync2(false);
				}
			}
		}
	}

	/**
	 * pendingSyncType and progressSuppressed are set before the busy check, so even a call
	 * rejected by isSyncing updates them.
	 */
	private void beginSync2(boolean funnelData) {
		this.pendingSyncType = syncType;
		this.progressSuppressed = false;

		if (isSyncing) {
			FileLog.logInfo("NewSyncinitSyncActivity", "beginSync() isSyncing return;");
			UseStateTracker.getInstance().onWait();
			return;
		}
		isSyncing = true;

		// Replacing the type with INIT_PROCESS_SYNCING is what makes onKeyDown swallow Back during
		// the sync. The real type survives only in pendingSyncType.
		syncType = INIT_PROCESS_SYNCING;
		typeSelectLayout.showProgress();
		syncPresenter.beginInitSync(pendingSyncType, funnelData);
		if (localContactNum == 1) {
			SoftUseUploadController.reportCount(30100, false);
		}
	}

	/**
	 * With no network, message 17 with arg1 1 shows the network dialog and isSyncing is left
	 * untouched. Otherwise the sync starts with the given funnel flag.
	 */
	private void startSyncIfNetworkOk(boolean funnelData) {
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			uiHandler.sendMessage(uiHandler.obtainMessage(17, 1, 0));
		} else {
			beginSync2(funnelData);
		}
	}

	/**
	 * Uses request code 1. onActivityResult restarts the sync on RESULT_OK and finishes the
	 * activity on RESULT_CANCELED.
	 */
	private void showPwdDialog() {
		FileLog.logInfo("NewSyncinitSyncActivity", "createPwdDialog()");
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, PimPwdDialogActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * dialogCode comes from a message's arg1 and msgCode from its arg2. Only the unknown-error
	 * dialog uses msgCode, and codes not listed do nothing.
	 */
	private void handleDialogAction(int dialogCode, int msgCode) {
		switch (dialogCode) {
		case 4:
			ErrorDialogs.showServiceMaintain(NewSyncinitSyncActivity.this);
			break;

		case 6:
			ErrorDialogs.showVersionLimit(NewSyncinitSyncActivity.this);
			break;

		case 7:
			ErrorDialogs.showArgumentError(NewSyncinitSyncActivity.this);
			break;

		case 8:
			ErrorDialogs.showUnknownError(NewSyncinitSyncActivity.this, msgCode);
			break;

		case 2:
			// Clears the busy flag and restores the type being run, so the sync that follows the
			// password check starts again with the same type.
			isSyncing = false;
			this.syncType = this.pendingSyncType;
			showPwdDialog();
			break;

		case 1: {// 网络不可用
			DialogManager.DialogBuilder want = new DialogManager.DialogBuilder(NewSyncinitSyncActivity.this, NewSyncinitSyncActivity.class);
			want.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
					.setIconRes(android.R.drawable.ic_dialog_alert)
					.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SettingsLauncher.openSettings(NewSyncinitSyncActivity.this);
				}
			});
			// The builder is keyed to this class, so DialogManager.dismissAll in onDestroy also
			// closes this dialog.
			want.create(1).show();
			break;
		}
		}
	}

	/**
	 * Static, so it holds no implicit outer reference. The activity is reached only through
	 * activityRef.
	 */
	private final static class MessageHandler extends Handler {
		private WeakReference<NewSyncinitSyncActivity> activityRef;

		public MessageHandler(NewSyncinitSyncActivity activity) {
			activityRef = new WeakReference<NewSyncinitSyncActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final NewSyncinitSyncActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			// msg.obj is expected to be a List whose first element is the ProtocolConfig result.
			// The running flag set by message 33 is cleared here.
			case 36: {
				FileLog.logInfo("NewSyncinitSyncActivity", "MSG_INIT_SYNC_SYNC_ALL_FINISH");
				RunningState.setRunning(false);
				activity.onSyncFinished(msg.obj);
				break;
			}

			case 17: {
				activity.handleDialogAction(msg.arg1, msg.arg2);
				break;
			}

			// Cases 18 and 19 both clear the busy flag and restore the original type before
			// leaving for authorization or login, so a later dispatch or retry uses that type.
			case 18: {
				activity.isSyncing = false;
				activity.syncType = activity.pendingSyncType;
				activity.startAuthorization();
				break;
			}
			case 19: {
				activity.isSyncing = false;
				activity.syncType = activity.pendingSyncType;
				activity.startPermissionFlow();
				break;
			}
			// arg1 carries the running contact count.
			case 34: {
				FileLog.logInfo("NewSyncinitSyncActivity", "MSG_INIT_SYNC_SYNC_PROGRESS_CONTACT");
				activity.updateContactProgress(msg.arg1);
				break;
			}

			case 20:
				if (activity.typeSelectLayout != null) {
					activity.typeSelectLayout.updateProgress(true, 0);
				}
				break;

			case 23:
				if (activity.typeSelectLayout != null) {
					activity.typeSelectLayout.updateProgress(true, 0);
				}
				break;

			case 35: {
				activity.updateContactResult(msg.arg1);
				break;
			}

			case 24:
				activity.resetSyncState();
				break;

			case 38:
				activity.resetSyncStateAfterFail();
				break;

			// Keeps the screen on while syncing. onSyncFinished clears the flag again.
			case 33:
				RunningState.setRunning(true);
				activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;

			case 39:
				activity.onSyncNoop();
				break;

			default:
				break;
			}
		}// end of handleMessage
	}

	private void onSyncNoop() {

	}

	/**
	 * Skipped while finishing. Only a non-null obj reaches handleSyncResult2, and its first list
	 * element is cast to ProtocolConfig.
	 */
	private void onSyncFinished(Object obj) {
		if (isFinishing()) {
			return;
		}
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (obj != null) {
			handleSyncResult2((ProtocolConfig) ((List<Object>) obj).get(0));
		}
	}

	private void resetSyncState() {
		isSyncing = false;
		syncType = INIT_RESULT_FAIL;
	}

	private void resetSyncStateAfterFail() {
		isSyncing = false;
		syncType = INIT_RESULT_FAIL;
	}

	/**
	 * isSyncing is cleared before the null check, so even a null config releases the Back key
	 * block.
	 */
	private void handleSyncResult2(ProtocolConfig config) {
		isSyncing = false;
		if (config == null) {
			return;
		}

		needsPermissionFix = SentinelCodeChecker.isSentinelCode(config.getRetries());
		if (needsPermissionFix) {
			SoftUseUploadController.reportCount(31242, false);
		}

		int resultCode = config.getState();
		FileLog.logInfo("NewSyncinitSyncActivity", "retResultCode = " + resultCode);
		// State 0 closes the tracker with the protocol id. Any other state passes both the id and
		// the retries code.
		if (resultCode == 0) {
			UseStateTracker.getInstance().finishWithCode(config.getProtocolId());
		} else {
			UseStateTracker.getInstance().handleResult(config.getProtocolId(), config.getRetries());
		}

		switch (resultCode) {
		// States 0 and 9 both count as success. They clear the need-init flag, enable reporting
		// and store the current local contact count under LAST_SYNC_CONTACT_NUM.
		case 0:
		case 9:
			FileLog.logInfo("NewSyncinitSyncActivity", "ISyncDef.SYNC_ERR_TYPE_SUCCEED");
			SyncInitUtil.setNeedRunInitSync(false);
			SyncInitUtil.markFastSyncTested(false);
			ReportSwitch.getInstance().setEnabled(true);
			syncType = INIT_PROCESS_RESULT;
			int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this);
			SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", localContactNum);

			break;

		// State 1 leads to INIT_RESULT_FAIL_RELOGIN, which dispatchSyncStep routes to login. Every
		// other state becomes INIT_RESULT_FAIL, which routes to the retry path.
		case 1:
			syncType = INIT_RESULT_FAIL_RELOGIN;
			break;
		case 2:
			syncType = INIT_RESULT_FAIL;
			break;
		case 3:
			syncType = INIT_RESULT_FAIL;
			break;
		case 5:
			syncType = INIT_RESULT_FAIL;
			break;
		case 6:
			syncType = INIT_RESULT_FAIL;
			break;
		case 7:
			syncType = INIT_RESULT_FAIL;
			break;

		case -1:
		default:
			syncType = INIT_RESULT_FAIL;
			break;
		}
		// Counters are flushed before the UI changes, so counts reported during the sync are sent
		// even if the user leaves at once.
		SoftUseUploadManager.uploadImmediately();
		ReportManager.getInstance().flush();
		updateUiAfterSyncEnd(config);
	}
	
	/**
	 * The stage chosen here follows config.getRetries(), not the state used in handleSyncResult2.
	 * For example, state 2 with retries 0 sets INIT_RESULT_FAIL but still shows the SOFTWARE
	 * stage.
	 */
	private void updateUiAfterSyncEnd(final ProtocolConfig config){
		FileLog.logInfo("NewSyncinitSyncActivity", "updateUIAfterSyncEnd()");
		runOnUiThread(new Runnable() {
			public void run() {
				if (MainUIState.isJumpFromDoctorDetect()) {
					FileLog.logInfo("NewSyncinitSyncActivity", "handleSyncResult() jumpFromDoctorDetect");
					UiTaskManager.setExtraTask(513);

				}
				syncResultCode = config.getRetries();
				FileLog.logInfo("NewSyncinitSyncActivity", "mSyncResult = " + syncResultCode);

				if (syncResultCode == 0 || syncResultCode == 25001) {
					showStage(WizardFrameLayout.Stage.SOFTWARE, StatusImageView.Status.ACTIVE);
				} else {
					showStage(WizardFrameLayout.Stage.SYNCERROR, StatusImageView.Status.DISABLE);
					if (syncResultLayout != null) {
						syncResultLayout.showResult(syncResultCode);
						// retryCount of at least 1 means a retry has already run, so the extra
						// error view appears only from the second failure on.
						if (retryCount >= 1) {
							syncResultLayout.showSyncError();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLog.logInfo("NewSyncinitSyncActivity", "onActivityResult requestCode:" 
				+ requestCode + ",resultCode:" + resultCode);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				SoftUseUploadController.reportCount(30096, false);
				FileLog.logError("KERRY", "_EMID_BELNONOR_ConversionRate_SmsCheckSuc");
				startSyncIfNetworkOk(true);
			}
		break;
		case 3:
			if (resultCode == RESULT_OK) {
				FileLog.logError("NewSyncinitSyncActivity", "clear removeTask 这里");
				UiTaskManager.removeCurrentTask();
				dispatchSyncStep(syncType);
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				SoftUseUploadController.reportCount(30094, false);
				FileLog.logError("KERRY", "_EMID_BELNONOR_ConversionRate_CheckPimPswSuc");
				UserIdentityProcessor.getInstance().setCheckPim(false);
				startSyncIfNetworkOk(false);
			} else if (resultCode == RESULT_CANCELED) {
				FileLog.logInfo("NewSyncinitSyncActivity", "onActivityResult():REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED");
				finish();
			}
			break;
		}
	}

	/**
	 * Back is swallowed while a sync runs and in the INIT_PROCESS_* and INIT_RESULT_SUCC and
	 * INIT_RESULT_FAIL states. In other states, coming from the detect page clears that flag and
	 * returns there.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if ((isSyncing || syncType == INIT_PROCESS_SYNCING || syncType == INIT_PROCESS_RESULT
				|| syncType == INIT_RESULT_SUCC || syncType == INIT_RESULT_FAIL) && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else if (MainUIState.isJumpFromDoctorDetect() && keyCode == KeyEvent.KEYCODE_BACK) {
			MainUIState.setJumpFromDoctorDetect(false);
			if(syncType == INIT_PROCESS_RESULT){
				DoctorDetectNewActivity.jumpToMe(this, true);
				finish();
				return true;
			}
			DoctorDetectNewActivity.jumpToMe(this, false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * FeatureFlags.enabled picks the home class. FLAG_ACTIVITY_CLEAR_TOP and finish keep the
	 * wizard from staying on the back stack.
	 */
	private void launchHome() {
		Intent mainui = new Intent();
		if (FeatureFlags.enabled) {
			mainui.setClass(this, BelnoNorHomeActivity.class);
		} else {
			mainui.setClass(this, MainUI3.class);
		}
		mainui.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainui);
		finish();
	}
	
	private void launchTransferContact() {
		Intent intent = new Intent(this, IntroToTransferContactActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * May be called off the main thread. uiHandler is created with the activity, so handleMessage
	 * runs on the main looper.
	 */
	@Override
	public void notitySyncInitLogicMsg(Message msg) {
		uiHandler.sendMessage(msg);
	}

	/**
	 * Closes dialogs built with this class as key and releases the soft controller and the image
	 * loader.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogManager.dismissAll(NewSyncinitSyncActivity.class);
		softController.onDestroyView();
		ImageLoader.getInstance(this).release();
	}

	/**
	 * Does nothing while finishing or while a previous confirmation is still showing.
	 */
	private void showSyncConfirmDialog(String message) {
		if (!isFinishing() && (warnDialog == null || !warnDialog.isShowing())) {
			String title = getString(R.string.str_warmtip_title);
			String cancleString = getString(R.string.str_CANCEL);
			String okString = getString(R.string.str_OK);
			DialogManager.DialogBuilder want = new DialogManager.DialogBuilder(this, getClass());
			
			want.setMessage(title);
			want.setSecondaryMessage(message);
			want.setPositiveButton(okString, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Network is checked again on OK. If it is missing, the selection is reset and
					// only the network dialog appears, so no sync starts.
					if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
						typeSelectLayout.resetState();
						showNetErrorDialog();
					} else {
						dispatchSyncStep(syncType);
					}
				}
			});
			
			want.setNegativeButton(cancleString, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					typeSelectLayout.resetState();
				}
			});
			warnDialog = want.create(2);
			// Not cancelable, so only the two buttons can close it, and both reset or advance the
			// selection.
			warnDialog.setCancelable(false);
			warnDialog.show();
		}
	}
	
	private void showNetErrorDialog() {
		DialogManager.DialogBuilder want = new DialogManager.DialogBuilder(this, getClass());
		want.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
				.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SettingsLauncher.openSettings(activityContext);
					}
				});
		want.create(1).show();
	}

	/**
	 * Shows the SYNC loading state first, even for steps that then leave the activity. Type values
	 * start a sync, and state values finish, retry or relogin.
	 */
	private void dispatchSyncStep(int step) {
		showStage(WizardFrameLayout.Stage.SYNC, StatusImageView.Status.LOADING);
		switch (step) {
		case INIT_TYPE_NET_NULL: {
			startSyncIfNetworkOk(true);
			SoftUseUploadController.reportCount(30135, false);
			SoftUseUploadController.reportCount(30092, false);
			break;
		}

		case INIT_TYPE_LOCAL_NULL: {
			startSyncIfNetworkOk(true);
			SoftUseUploadController.reportCount(30134, false);
			SoftUseUploadController.reportCount(30092, false);
			break;
		}

		// Both sides empty: no sync runs and the user goes to the transfer-contact page instead.
		case INIT_TYPE_BOTH_NULL: {
			UseStateTracker.getInstance().onRecord();
			launchTransferContact();
			break;
		}

		case INIT_TYPE_LOCAL_TO_NET: {
			startSyncIfNetworkOk(true);
			SoftUseUploadController.reportCount(30138, false);
			SoftUseUploadController.reportCount(30092, false);
			break;
		}

		case INIT_TYPE_NET_TO_LOCAL: {
			startSyncIfNetworkOk(true);
			SoftUseUploadController.reportCount(30137, false);
			SoftUseUploadController.reportCount(30092, false);
			break;
		}

		case INIT_TYPE_MERGE: {
			startSyncIfNetworkOk(true);
			SoftUseUploadController.reportCount(30139, false);
			SoftUseUploadController.reportCount(30092, false);
			break;
		}
		// Cached cloud items are cleared before leaving, then the user returns to the detect page
		// with success or goes home.
		case INIT_PROCESS_RESULT:{
			CloudDataLogic.clearCachedItems();
			if(MainUIState.isJumpFromDoctorDetect()){
				MainUIState.setJumpFromDoctorDetect(false);
				DoctorDetectNewActivity.jumpToMe(this, true);
				finish();
			}else {
				launchHome();
			}
			break;
		}
		case INIT_RESULT_FAIL:{
			jumpToBackUriIfNeeded();
			break;
		}
		case INIT_RESULT_FAIL_RELOGIN:{
			LoginHelper.getInstance().login(this, 3, new ReturnOkAndFinishTask());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Request code 0 matches the case in onActivityResult that restarts the sync with the funnel
	 * flag true.
	 */
	private void startAuthorization() {
		Intent intent = new Intent(this, AuthorizationActivity.class);
		startActivityForResult(intent, 0);
	}

	private void startPermissionFlow() {
		// The UI task is set before login starts, and the login is given a ReturnOkAndFinishTask.
		UiTaskManager.setTask(16);
		LoginHelper.getInstance().login(NewSyncinitSyncActivity.this, 3, new ReturnOkAndFinishTask());

	}

	/**
	 * Counts of 0 or less, and any update while progressSuppressed is set, leave the progress bar
	 * unchanged.
	 */
	private void updateContactProgress(int contactsNum) {
		if (typeSelectLayout != null) {
			if (progressSuppressed) {
				return;
			}
			if (contactsNum > 0) {
				typeSelectLayout.updateProgress(true, contactsNum);
			}
		}

	}

	/**
	 * The final count is shown with the progress flag false, and zero is passed through without a
	 * check.
	 */
	private void updateContactResult(int contactsNum) {
		if (typeSelectLayout != null) {
			typeSelectLayout.updateProgress(false, contactsNum);
		}
	}

}
