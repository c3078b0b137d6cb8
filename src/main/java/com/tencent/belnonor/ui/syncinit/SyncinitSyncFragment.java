/*
 * Drives the screen shown while the initial contact sync runs: it shows progress and an animation,
 * then a success, failure or permission message, and finally reports the outcome to its listener.
 * The host must call setContext, setModeAndLoadNames and setContactNames before the view is
 * created, and call startSync after that, because onCreateView reads the name lists and
 * SyncInitLogic is built from the stored context. SyncInitLogic reports back through
 * notitySyncInitLogicMsg, which posts each message to SyncHandler. SyncHandler turns each message
 * code into a progress update, an error dialog, a retry, or the final result handling in
 * handleSyncAllFinished and handleSyncResult. Both the success and the failure paths end by
 * posting message 49, which passes the summed download and backup progress to
 * listener.onSyncFinished.
 */
package com.tencent.belnonor.ui.syncinit;

import app.postlogin.ReturnOkAndFinishTask;
import app.report2.SoftUseUploadController;
import app.autorun.SentinelCodeChecker;
import app.ui.util.ErrorDialogs;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;
import app.sync.SyncInitLogic;
import app.sync.SyncInitLogicListener;
import app.config4.ProtocolConfig;
import common.display.ScreenUtil;
import doctor.stats.RunningState;
import feature.flags.FeatureFlags;
import account.AccountInfo2;
import app.elmezo.ReportManager;
import prefs.SharedPrefsSettings;
import network.NetworkChecker;
import app.AppContext;
import login.LoginHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ReportSwitch;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock.SyncTimeRecorder;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.belnonor.ui.syncinit.anims.SyncinitSyncAnimView;
import com.tencent.belnonor.ui.syncinit.anims.SyncinitTickingViewV2;
import com.tencent.wscl.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SyncinitSyncFragment extends SyncinitBaseFragment implements SyncInitLogicListener {
	public static final String TAG = SyncinitSyncFragment.class.getSimpleName();
	// 同步模式
	private int syncMode = 0;
	/**
	 * Shows the names and the progress animation; when its ticking animation ends it posts message
	 * 48, which starts playFinishAnimation.
	 */
	private SyncinitSyncAnimView mSyncAnimView;
	// 负责主要的逻辑
	private SyncInitLogic syncController = null;
	private Context context;
	private TextView progress_view;
	private List<String> randomNames;
	private List<String> contactNames;
	/**
	 * Operation code chosen in startSyncWithType; it picks the names shown, the progress tip and
	 * the finish text. Until startSyncWithType runs it stays 0, so each switch on it takes its
	 * default branch.
	 */
	private int syncOpType;
	private TextView title_view;
	private View sync_init_sync_finish_info_layout;
	private TextView sync_init_sync_finish_type_desc;
	private TextView btn_retry;
	private View push_up_layout;
	/**
	 * Stops runSyncTask from starting a second sync; handler cases 18, 19, 24 and 38, password
	 * case 2 of handleErrorAction and handleSyncResult clear it again.
	 */
	private boolean isSyncing = false;
	private int index = 0;
	private TextView mProgressBar;
	// 当前的进行动作
	private String mProgressTip;
	private View layout_server_error;
	private View normal_layout;
	private TextView sync_init_sync_fail_tip;
	/**
	 * Code of the last sync result, taken from getRetries(); when it is a sentinel code, a failure
	 * shows the permission message and onResume checks the contact permission again.
	 */
	private int lastResultCode = 0;
	/**
	 * Set when the view is created and cleared on the first onResume after that, so the SYNCING
	 * state and its animations start once the view is on screen.
	 */
	private boolean pendingSyncingUi = false;
	/**
	 * Built when the fragment is constructed, so it uses the Looper of that thread; every message
	 * from SyncInitLogic and every delayed 49 runs on that Looper.
	 */
	private final Handler handler = new SyncHandler(this);

	/**
	 * Holds the fragment only weakly, so queued or delayed messages do not keep a destroyed
	 * fragment alive.
	 */
	private static final class SyncHandler extends Handler {
		private WeakReference<SyncinitSyncFragment> fragmentRef;
		
		
		public SyncHandler(SyncinitSyncFragment fragment) {
			fragmentRef = new WeakReference<SyncinitSyncFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final SyncinitSyncFragment fragment = fragmentRef.get();
			// Drops the message when the fragment was collected or is detached, because most cases
			// touch views or need getActivity().
			if (null == fragment || null == fragment.getActivity()) {
				return;
			}
			
			// arg1 carries the error type for 17 and the percentage for 34 and 35; obj carries the
			// result list for 36.
			switch (msg.what) {
			case 17: {
				fragment.handleErrorAction(msg.arg1, msg.arg2);
				break;
			}
			case 18: {
				fragment.isSyncing = false;
				fragment.openAuthorizationPage();
				break;
			}
			case 19: {
				fragment.isSyncing = false;
				fragment.restartSyncFlow();
				break;
			}
			case 20:
				fragment.updateProgress(0);
				break;
			case 23:
				fragment.updateProgress(0);
				break;
			case 24: {
				fragment.isSyncing = false;
				break;
			}
			case 25:
				break;
			case 32:
			case 37:
				break;
			case 33: {
				RunningState.setRunning(true);
				break;
			}
			case 34: {
				fragment.updateProgress(msg.arg1);
				break;
			}
			case 35: {
				fragment.updateProgress(msg.arg1);
				break;
			}
			case 36: {
				RunningState.setRunning(false);
				fragment.handleSyncAllFinished(msg.obj);
				break;
			}
			case 38: {
				fragment.isSyncing = false;
				break;
			}
			case 39:
				fragment.showHeadPhotoTip();
				break;

				// 播放完成并上移的动画
			case 48:
				fragment.playFinishAnimation();
				break;

			case 49:
				// Final step of every path: the parent gets the sum of the two progress values in
				// SyncinitState.
				fragment.listener.onSyncFinished(SyncinitState.getInstance().downloadProgress + SyncinitState.getInstance().backupProgress);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 监听器，收集用户权限执行的操作。
	 */
	private ContactPermissionCheckUtil.ContactDenyCallback permissionListener = new ContactPermissionCheckUtil.ContactDenyCallback() {

		@Override
		public void onResult(boolean deny) {
			// Runs on a background callback, so the view change is moved to the UI thread; it acts
			// only when the permission is no longer denied and the activity is still attached.
			final Activity activity = getActivity();
			if (activity != null && !ContactPermissionCheckUtil.isContactPermissionDeny()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSyncState(STATE_SEREVER_ERROR);
					}
				});
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_syncinit_sync, container, false);

		title_view = (TextView) rootView.findViewById(R.id.textview_syncinit_sync_tittle);
		sync_init_sync_finish_info_layout = rootView.findViewById(R.id.syncinit_sync_finish_info_layout);
		sync_init_sync_finish_type_desc = (TextView) rootView.findViewById(R.id.syncinit_sync_finish_type_desc);
		push_up_layout = rootView.findViewById(R.id.push_up_layout);
		btn_retry = (TextView) rootView.findViewById(R.id.btn_retry);
		btn_retry.setVisibility(View.GONE);
		mSyncAnimView = (SyncinitSyncAnimView) rootView.findViewById(R.id.sync_anim_view);
		// Starts the finish animation chain: ticking end, then message 48, then
		// playFinishAnimation, then message 49 one second after the animation set ends.
		mSyncAnimView.setTickingAnimListener(new SyncinitTickingViewV2.AnimListener() {
			@Override
			public void onFinished() {
				handler.sendEmptyMessage(48);
			}
		});

		layout_server_error = rootView.findViewById(R.id.layout_server_error);
		normal_layout = rootView.findViewById(R.id.normal_layout);
		sync_init_sync_fail_tip = (TextView) rootView.findViewById(R.id.sync_init_sync_fail_tip);

		// Default list, which each branch below replaces. Under 201 and default both lists are
		// joined, with random names first and null lists skipped; for example 3 random names and
		// null contact names give a list of 3. -213 shows only contact names and 215 only random
		// names.
		mSyncAnimView.setNamesToDisplay(randomNames);
		switch (syncOpType) {
		case 201: {
			List<String> all = new ArrayList<String>();
			if (randomNames != null)
				all.addAll(randomNames);
			if (contactNames != null)
				all.addAll(contactNames);
			mSyncAnimView.setNamesToDisplay(all);
		}
			break;
		case -213:
			mSyncAnimView.setNamesToDisplay(contactNames);
			break;
		case 215:
			mSyncAnimView.setNamesToDisplay(randomNames);
			break;
		default: {
			List<String> all = new ArrayList<String>();
			if (randomNames != null)
				all.addAll(randomNames);
			if (contactNames != null)
				all.addAll(contactNames);
			mSyncAnimView.setNamesToDisplay(all);
			LogUtil.i(TAG, "test_miui_syncinit " + all);
		}
		}

		// The SYNCING UI cannot be shown here because onResume has not run yet; onResume shows it
		// once.
		pendingSyncingUi = true;
		progress_view = (TextView) rootView.findViewById(R.id.syncinit_progress_text);
		mProgressBar = (TextView) rootView.findViewById(R.id.progressTv);
		return rootView;
	}

	public void setContext(Context c) {
		this.context = c;
	}

	/**
	 * randomNames must be loaded before onCreateView, which reads it.
	 */
	public void setModeAndLoadNames(int syncMode, int nameNum) {
		this.syncMode = syncMode;
		randomNames = SyncinitActivity.getRandomNames(nameNum);
	}

	/**
	 * Records the status in SyncinitState, then switches the visible layout; SYNCSUCC calls the
	 * listener at once, while the failure layouts reach it through the delayed message 49.
	 */
	private void showSyncStatus(SyncStatus status) {
		LogUtil.i(toString(), "showUIAsSyncStatus " + status);
		SyncinitState.getInstance().status = status; // 记录一下
		switch (status) {
		case SYNCING: {
			showSyncState(STATE_NORMAL);
			mSyncAnimView.startAnimations();
			break;
		}
		case SYNCSUCC: {
			SoftUseUploadController.reportCount(34485, false);
			SharedPrefsSettings.getInstance().putBoolean("SYNCINIT_CAN_SHOW_GUIDE_SCORE", true);
			// The host activity must be a SyncinitActivity; any other host makes this cast throw.
			boolean isFromSales = ((SyncinitActivity)getActivity()).isFromSales;
			if (isFromSales) {
				SoftUseUploadController.reportCount(34056, false);
			}else {
				SoftUseUploadController.reportCount(34055, false);	
			}
			if (MiuiJumpUtil.isMiuiVersion()) {
				SoftUseUploadController.reportCount(33122, false);
			}
			SoftUseUploadController.reportCount(31435, false);
			SoftUseUploadController.reportCount(32709, false);

			listener.onSyncFinished(SyncinitState.getInstance().downloadProgress
					+ SyncinitState.getInstance().backupProgress);
			break;
		}
		case SYNCFAIL: {
			SoftUseUploadController.reportCount(34486, false);
			SharedPrefsSettings.getInstance().putLong("LAST_TIME_SYNC_CT_AIL_F_A_FE_BD", System.currentTimeMillis());
			if (MiuiJumpUtil.isMiuiVersion()) {
				SoftUseUploadController.reportCount(33123, false);
			}
			SoftUseUploadController.reportCount(31436, false);
			
			// A sentinel result code means the permission message is shown; any other code shows
			// the general failure message.
			if (SentinelCodeChecker.isSentinelCode(lastResultCode)) {
				SoftUseUploadController.reportCount(32710, false);
				showSyncState(STATE_NO_PERMISSION);
			} else {
				SoftUseUploadController.reportCount(32709, false);
				showSyncState(STATE_SEREVER_ERROR);
			}
			mSyncAnimView.stopAnimations();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * UI states for showSyncState; STATE_SEREVER_ERROR, STATE_NO_PERMISSION and STATE_RETRY all
	 * post message 49 after 1000 ms.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_SEREVER_ERROR = 1;
	private final static int STATE_NO_PERMISSION = 2;
	private final static int STATE_RETRY = 3;

	// 显示同步状态
	private void showSyncState(int state) {
		LogUtil.i(toString(), "showUIAsSyncStatus " + state);
		switch (state) {
		case STATE_NORMAL:
			LogUtil.i(toString(), "test_sync STATE_NORMAL");
			normal_layout.setVisibility(View.VISIBLE);
			layout_server_error.setVisibility(View.GONE);
			// 设置文字
			switch (syncOpType) {
			case 201:
				mProgressTip = getString(R.string.syncinit_syncing_progress_merge);
				break;
			case -213:
				mProgressTip = getString(R.string.syncinit_syncing_progress_restore);
				break;
			case 215:
				mProgressTip = getString(R.string.syncinit_syncing_progress_backup);
				break;
			case 213:
				LogUtil.i(TAG, "test_miui_syncinit SYNC_OP_TYPE_RESTORE_ALL");
				mProgressTip = "已恢复";
				break;
			case 202:
				LogUtil.i(TAG, "test_miui_syncinit SYNC_OP_TYPE_BACKUP_CHANGED");
				mProgressTip = "已备份";
				break;
			default:
				mProgressTip = getString(R.string.syncinit_syncing_progress_merge);
			}
			break;
		case STATE_SEREVER_ERROR:
			LogUtil.i(toString(), "test_sync STATE_SEREVER_ERROR");
			normal_layout.setVisibility(View.GONE);
			layout_server_error.setVisibility(View.VISIBLE);
			sync_init_sync_fail_tip.setText(getString(R.string.synccontact_result_contact_fail));
			// The failure text stays on screen for one second before message 49 hands control back
			// to the listener.
			handler.sendEmptyMessageDelayed(49, 1000);
			break;
		case STATE_NO_PERMISSION:
			LogUtil.i(toString(), "test_sync STATE_NO_PERMISSION");
			normal_layout.setVisibility(View.GONE);
			layout_server_error.setVisibility(View.VISIBLE);
			sync_init_sync_fail_tip.setText(getString(R.string.contact_authority_guidance_open_tips));
			SoftUseUploadController.reportCount(32395, false);
			handler.sendEmptyMessageDelayed(49, 1000);
			break;
		case STATE_RETRY:
			LogUtil.i(toString(), "test_sync STATE_RETRY");
			handler.sendEmptyMessageDelayed(49, 1000);
			break;
		}
		LogUtil.i(toString(), "mProgressTip=" + mProgressTip);
	}

	// 启动同步
	public void startSync() {
		startSyncWithType(syncOpType);
	}

	public void startSyncWithType(int syncOpType) {
		// With no network, message 17 with arg1 1 goes to handleErrorAction, which aborts and
		// shows the network dialog; syncOpType keeps its old value in that case.
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			handler.sendMessage(handler.obtainMessage(17, 1, 0));
			return;
		}
		if (MiuiJumpUtil.isMiuiVersion()) {
			SoftUseUploadController.reportCount(33121, false);
		}
		
		SoftUseUploadController.reportCount(31437, false);
		this.syncOpType = syncOpType;
		// Each call builds a new SyncInitLogic with this fragment as its listener, so context must
		// already be set.
		syncController = new SyncInitLogic(context, SyncinitSyncFragment.this);
		runSyncTask(true);
	}

	public void setContactNames(List<String> contactNames) {
		this.contactNames = contactNames;
	}

	// 同步任务
	private void runSyncTask(boolean isOnlyWIFI) {
		// A second request while a sync is running is only counted as a wait and never reaches
		// SyncInitLogic.
		if (isSyncing) {
			// 统计软件使用情况
			UseStateTracker.getInstance().onWait();
			return;
		}

		if (syncMode == 1) {
			SoftUseUploadController.reportCount(30100, false);
		}
		
		// Set before beginInitSync so that any message arriving during the call already sees the
		// sync as running.
		isSyncing = true;
		syncController.beginInitSync(syncOpType, isOnlyWIFI);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(toString(), "onResume");
		if(pendingSyncingUi){
			showSyncStatus(SyncStatus.SYNCING);
			pendingSyncingUi = false;
		}
		// After a sentinel failure, the permission is checked again on every resume; if it is now
		// granted, permissionListener switches to the general failure layout.
		if (SentinelCodeChecker.isSentinelCode(lastResultCode)) {
			ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {

				@Override
				public void onResult(boolean deny) {
					permissionListener.onResult(deny);
					
				}
			}, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public enum SyncStatus {
		SYNCING, SYNCSUCC, SYNCFAIL
	}

	/**
	 * Sets the finish text for the operation type, then moves the title up 100 px and fades it
	 * out, lifts push_up_layout by 60 dp and fades in the finish info over 300 ms, all at the same
	 * time.
	 */
	private void playFinishAnimation() {
		switch (syncOpType) {
		case 201: {
			sync_init_sync_finish_type_desc.setText(R.string.syncinit_sync_finish_merge_desc);
		}
			break;
		case -213: {
			sync_init_sync_finish_type_desc.setText(R.string.syncinit_sync_finish_restore_desc);
		}
			break;
		case 215:
		{
			sync_init_sync_finish_type_desc.setText(R.string.syncinit_sync_finish_backup_desc);
		}
			break;
		case 213: {
			sync_init_sync_finish_type_desc.setText("云端联系人已恢复到本机");
		}break;
		case 202:
			sync_init_sync_finish_type_desc.setText("本机联系人已备份到云端");
			break;
		default:
			sync_init_sync_finish_type_desc.setText(R.string.syncinit_sync_finish_merge_desc);
		}

		// On API 14 or lower only the text is set; no animation runs and this method posts no
		// message 49.
		if (Build.VERSION.SDK_INT > 14) {
			AnimatorSet titleSet = new AnimatorSet();
			titleSet.playTogether(ObjectAnimator.ofFloat(title_view, View.TRANSLATION_Y, -100), ObjectAnimator.ofFloat(title_view, View.ALPHA, 1, 0));
			titleSet.setInterpolator(new AccelerateInterpolator());
			titleSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			ObjectAnimator pushUpAnim = ObjectAnimator.ofFloat(push_up_layout, View.TRANSLATION_Y, -ScreenUtil.dpToPx(60.0F));
			pushUpAnim.setDuration(300);

			ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(sync_init_sync_finish_info_layout, View.ALPHA, 0, 1);
			fadeInAnim.setDuration(300);
			// The finish info is made visible only when its fade starts, so it is not shown before
			// the animation.
			fadeInAnim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					sync_init_sync_finish_info_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			AnimatorSet set = new AnimatorSet();
			set.playTogether(titleSet, pushUpAnim, fadeInAnim);
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					LogUtil.i(SyncinitSyncFragment.this.toString(), "animation set end");
					// The listener is told one second after all three animations end.
					handler.sendEmptyMessageDelayed(49, 1000);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			set.start();
		}
	}

	private void startPwdDialog() {
		// Skips the password screen while the activity is finishing; getActivity() must be
		// non-null here, which the handler's check ensures.
		if (getActivity().isFinishing()) {
			return;
		}

		Intent i = new Intent();
		i.setClass(getActivity(), PimPwdDialogActivity.class);
		// Started from the activity with request code 1, so the result goes to the activity, not
		// to this fragment.
		getActivity().startActivityForResult(i, 1);
	}

	/**
	 * error_type comes from msg.arg1 and arg2 from msg.arg2; every case except 2 first tells the
	 * listener the sync was aborted, when a listener exists.
	 */
	private void handleErrorAction(int error_type, int arg2) {
		switch (error_type) {
		case 1://无网络
			if (listener != null) {
				listener.onSyncAborted();
			}
			
			DialogManager.DialogBuilder dialogbuilder = new DialogManager.DialogBuilder(getActivity(), SyncinitActivity.class);
			dialogbuilder.setSecondaryMessageRes(R.string.dialog_net_access_err)
					.setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
					.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SettingsLauncher.openSettings(SyncinitSyncFragment.this.getActivity());
						}
					});
			dialogbuilder.create(1).show();
			break;
		// Only case that does not abort: it clears isSyncing so a sync can run again after the
		// password is entered.
		case 2:// 需要输入密码
			isSyncing = false;
			startPwdDialog();
			break;
		case 4:
			if (listener != null) {
				listener.onSyncAborted();
			}
			
			ErrorDialogs.showServiceMaintain(getActivity());
			break;
		case 6:
			if (listener != null) {
				listener.onSyncAborted();
			}
			
			ErrorDialogs.showVersionLimit(getActivity());
			break;
		case 7:
			if (listener != null) {
				listener.onSyncAborted();
			}
			
			ErrorDialogs.showArgumentError(getActivity());
			break;
		case 8:
			if (listener != null) {
				listener.onSyncAborted();
			}
			
			ErrorDialogs.showUnknownError(getActivity(), arg2);
			break;
		default:
			if (listener != null) {
				listener.onSyncAborted();
			}
			
			break;
		}
	}

	private void openAuthorizationPage() {
		// Started from the fragment with request code 0, so the fragment receives the result.
		startActivityForResult(new Intent(getActivity(), AuthorizationActivity.class), 0);
	}

	private void restartSyncFlow() {
		// The UI task is set before login so it is already in place when ReturnOkAndFinishTask
		// runs.
		UiTaskManager.setTask(16);

		LoginHelper.getInstance().login(getActivity(), 2, new ReturnOkAndFinishTask());
	}

	private void handleSyncAllFinished(Object obj) {
		LogUtil.i(TAG,"handleSyncAllFinished");
		// 屏幕常亮去除
		if (getActivity().isFinishing()) {
			return;
		}
		// The reflow marker is chosen by whether init sync is still flagged as needed: if not, the
		// reflow is marked done, otherwise the machine marker is set.
		if (!SyncInitUtil.isNeedRunInitSync()) {
			LogUtil.i(TAG,"setReflowFinish");
			SyncInitUtil.markReflowSyncInitDone();
		}else {
			LogUtil.i(TAG,"setMachineHasRunSyncInit");
			SyncInitUtil.markMachineReflowSyncInitDone();
		}
		
		// Clears the keep-screen-on flag on the window once the sync is over.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (null != obj) {
			// obj must be a non-empty List of ProtocolConfig; only the first entry is used, and an
			// empty list would throw here.
			List<ProtocolConfig> list = (List<ProtocolConfig>) obj;
			ProtocolConfig result = list.get(0);
			handleSyncResult(result);
		}
	}

	private void handleSyncResult(ProtocolConfig result) {
		isSyncing = false;
		if (result == null)
			return;
		// Stored before the state switch because showSyncStatus(SYNCFAIL) reads it to choose the
		// message.
		lastResultCode = result.getRetries();
		
		if (SentinelCodeChecker.isSentinelCode(result.getRetries())) {
			SoftUseUploadController.reportCount(31242, false);
		}
		int state = result.getState();
		// Only state 0 counts as a finish for UseStateTracker; state 9 goes to handleResult here
		// but still takes the success branch below.
		if (state == 0) {
			// 统计软件使用情况
			UseStateTracker.getInstance().finishWithCode(result.getProtocolId());
			if (getActivity() != null && getActivity() instanceof SyncinitActivity && ((SyncinitActivity) getActivity()).isReflow()) {
				SoftUseUploadController.reportCount(35479, false);
			}
		} else {
			// 统计软件使用情况
			UseStateTracker.getInstance().handleResult(result.getProtocolId(), result.getRetries());
		}

		if (FeatureFlags.enabled) {
			SyncTimeRecorder.recordSync(AccountInfo2.getInstance().getAccount());
		}

		// -1, 2, 3, 5, 6, 7 and any unlisted state fail; 1 fails and also restarts the login flow;
		// 0 and 9 succeed.
		switch (state) {
		case -1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
			showSyncStatus(SyncStatus.SYNCFAIL);
			break;
		// The failure UI is set first, then login starts; both post their own follow-up work.
		case 1:
			showSyncStatus(SyncStatus.SYNCFAIL);
			restartSyncFlow();
			break;

		case 0:
		// On success the init-sync flag is cleared and the local contact count is saved both in
		// SyncinitState and in prefs before the success UI calls the listener.
		case 9: {
			SyncInitUtil.setNeedRunInitSync(false);
			MiuiJumpUtil.writeHasRunSyncinit(AccountInfo2.getInstance().getAccount());
			SyncInitUtil.markFastSyncTested(false);
			ReportSwitch.getInstance().setEnabled(true);
			final int localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(getActivity());
			SyncinitState.getInstance().downloadCount = localNum;
			SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", localNum);
			showSyncStatus(SyncStatus.SYNCSUCC);
			break;
		}
		default:
			showSyncStatus(SyncStatus.SYNCFAIL);
			break;
		}

		// Runs after every non-null result, whether it failed or succeeded.
		if (MainUIState.isJumpFromDoctorDetect()) {
			UiTaskManager.setExtraTask(513);
		}

		// 流程都完成之后，上传软件使用统计。
		SoftUseUploadManager.uploadImmediately();
        ReportManager.getInstance().flush();
	}

	@Override
	public void notitySyncInitLogicMsg(Message msg) {
		// The message is forwarded unchanged, so its what, arg1, arg2 and obj are read in
		// SyncHandler on the handler's thread.
		handler.sendMessage(msg);
	}

	private void showHeadPhotoTip() {
		progress_view.setText(getString(R.string.str_sync_init_synctips_headphoto));
	}

	public void updateProgress(int progress) {
		// Negative values are ignored; 0 resets the display, and for example 42 shows "42%" and
		// moves the animation to 42.
		if (progress < 0) {
			return;
		}
		LogUtil.i(toString(), "progressChange mProgressTip=" + mProgressTip);
		if (TextUtils.isEmpty(mProgressTip)) {
			mProgressTip = "";
		}
		// Only the percentage is shown; mProgressTip is not added to it.
		mProgressBar.setText(progress + "%");

		mSyncAnimView.setProgress(progress);
	}
}
