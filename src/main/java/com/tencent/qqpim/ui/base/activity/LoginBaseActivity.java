/*
 * Shared login-screen logic: parseIntent copies launch extras into fields that the getters and the
 * phone-bind check read, and startLogin starts two background jobs whose answers meet in the
 * synchronized handleRecordNumOrMap. Only after both the map result and the record-count result
 * have arrived does that join set the init-sync flag and pass the record-count outcome to
 * resultCallback. When the activity itself is passed as that callback, onLoginResult turns the
 * outcome into message 128 or 129 on the main-thread handler, which forwards it to the subclass's
 * handleMessage. After a successful login, subclasses call gotoNextActivity2, which reports
 * profile data and then either finishes with a result or starts the screen chosen by the current
 * UiTaskManager task. The account-safety branch checks phone binding off the UI thread and returns
 * through runOnUiThread.
 */
package com.tencent.qqpim.ui.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelRecoverFragmentActivity;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.apps.startreceiver.tasks.PhoneLoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.QQLoginTask;
import operation.OperationReporter;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import executor.BackgroundExecutor;
import app.talvaza.TalvaZaListener;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import account.AccountApiProvider;
import account.AccountInfoApi;
import account.login2.ContactRecordCounter;
import com.tencent.belnonor.ui.accesslayer.MapShareModel;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import accountsecurity.AccountBindChecker;
import accountsecurity.BindInfoStore;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import login.LoginConfig;
import login.LoginHelper;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.qqpim.ui.login.LoginResultListener;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

/**
 * Base for login screens. It runs the record-number fetch and the map check in parallel, then
 * routes to the next screen based on UiTaskManager's task code.
 */
public abstract class LoginBaseActivity extends PimBaseActivity implements TalvaZaListener,
		IGetRecordNumObserver, LoginResultListener {
	static final String TAG = LoginBaseActivity.class.getSimpleName();
	protected boolean isJumpFromMore = false;    //从更多页面跳过来
	private boolean isTalvaZa = false;
	private String loginCode = null;
	private boolean showBackBtn;
	private String url = null;
	private boolean isFromUmpSign = false;    //从UMP登录页面过来
	private boolean isFromGuide = false;    //从引导页过来

	/**
	 * Call this before using the getters or isNeedGotoPhoneBind. With no intent the fields keep
	 * their defaults, so showBackBtn stays false even though an intent without the extra would
	 * give true.
	 */
	protected void parseIntent() {
		Intent i = getIntent();
		if (i != null) {
			this.url = i.getStringExtra("url");
			this.loginCode = i.getStringExtra("code");
			this.isTalvaZa = i.getBooleanExtra("is_yunlogn", false);
			this.showBackBtn = i.getBooleanExtra("IS_SHOW_BACK_BTN", true);
			Bundle loginParams = i.getExtras();
			if (loginParams != null) {
				this.isFromUmpSign = loginParams.getBoolean(
						"INNT_TRA_UMP_FM_SING", false);

				this.isJumpFromMore = loginParams.getBoolean(
						"INTENT_EXTRA_IS_JUMP_FROM_MORE", false);

				// Literal-first equals treats a missing extra (null) as false, so only the exact
				// string marks a guide-page launch.
				this.isFromGuide = "login_jump_src_guide_page".equals(
						loginParams.getString("login_jump_src"));
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public String getCode() {
		return loginCode;
	}

	public boolean isTalvaZa() {
		return isTalvaZa;
	}

	public boolean isShowBackButton() {
		return showBackBtn;
	}

	public boolean isFromUmpSign() {
		return isFromUmpSign;
	}

	/**
	 * True when the screen was opened from the first-run guide page ("login_jump_src").
	 */
	public boolean isFromGuide() {
		return isFromGuide;
	}

	private boolean isJumpFromMore() {
		return isJumpFromMore;
	}

	/**
	 * RecordNumRunnable reads this field when it runs, not when it is queued, so a subclass that
	 * swaps the observer must do so before startLogin.
	 */
	protected IGetRecordNumObserver recordNumObserver = null;
	protected int taskCode = 0;

	public LoginBaseActivity() {
		this.recordNumObserver = this;
	}

	/**
	 * Any message sent here, from any thread, is delivered on the main thread to the subclass's
	 * handleMessage.
	 */
	public final Handler handler = new LoginHandler(this);

	protected abstract void handleMessage(Message msg);

	protected LoginResultListener resultCallback = null;

	protected void startLogin(LoginResultListener loginCaller, boolean startIntentService) {
		// Clearing both results stops a previous login's answers from completing the join. The
		// callback is stored before either job is queued, so a job that finishes at once still
		// finds it.
		mIsMapAvail = null;
		mIsRecordNumSucc = null;
		this.resultCallback = loginCaller;
		requestRecordNum();
		checkMapAvail(startIntentService);
	}

	private void requestRecordNum() {
		BackgroundExecutor.getInstance().execute(new RecordNumRunnable(this));
	}

	private Boolean mIsMapAvail;
	private void checkMapAvail(final boolean startIntentService) {
		BackgroundExecutor.getInstance().execute(new MapAvailRunnable(this, startIntentService));
	}

	@Override
	public void getRecordNumFinished(Message msg) {
		// what 1：获取记录数完成；arg1 0：成功
		if (msg != null && msg.what == 1) {
			// Only what == 1 counts. Any other message is ignored and the join keeps waiting, and
			// any nonzero arg1 is a failure.
			if (msg.arg1 == 0) {
				Logger.i(TAG, "getRecordNumFinished() RESULT_TYPE._RESULT_SUCC true");
				handleRecordNumOrMap(null, true);
			} else {
				Logger.i(TAG, "getRecordNumFinished() RESULT_TYPE._RESULT_SUCC false");
				handleRecordNumOrMap(null, false);
			}
		}
	}

	private Boolean mIsRecordNumSucc;

	/**
	 * The two results can arrive on different threads, so the store and the both-present test run
	 * as one step. Example: (true, null) from the map job stores true and stops because the record
	 * result is still null; a later (null, false) completes the pair, clears the init-sync flag
	 * and calls onLoginResult(false). The map result only picks the init-sync path and never
	 * changes the success value passed on.
	 */
	private synchronized void handleRecordNumOrMap(Boolean mapAvail, Boolean numSucc) {
		Logger.i(TAG, "handleRecordNumOrGetMapFinish isMapAvail:isRecordNumSucc = " + mapAvail + ":" + numSucc);
		if (mapAvail != null) {
			mIsMapAvail = mapAvail;
		}
		if (numSucc != null) {
			mIsRecordNumSucc = numSucc;
		}
		if (mIsMapAvail != null && mIsRecordNumSucc != null) {
			Logger.i(TAG, "mIsMapAvail:mIsRecordNumSucc = " + mIsMapAvail + ":" + mIsRecordNumSucc);
			if (mIsMapAvail) {
				SyncInitUtil.setNeedRunInitSync(false);
			} else {
				SyncInitUtil.setNeedRunInitSync(true);
				// With no usable map, the first sync is flagged as needed and the recover-init
				// load is requested in the background.
				BackgroundServiceClient.getInstance().requestLoadRecoverInit2();
			}
			
			if (resultCallback != null) {
				resultCallback.onLoginResult(mIsRecordNumSucc);
			}
		}
	}

	/**取消登录时调用此方法。
	 *
	 */
	public void cancelLoginFinish() {
		Logger.i(TAG, "cancelLoginFinishActivity()");
		SyncFlowCollector.getInstance().onLoginEnd();
		Logger.e(TAG, "clear removeTask 这里");
		UiTaskManager.removeCurrentTask();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**登录回调。*/
	@Override
	public void onLoginResult(boolean success) {
		// Can be called off the main thread, because the handler queues the message on the main
		// looper.
		if (success) {
			// 128：登录成功
			handler.sendEmptyMessage(128);
		} else {
			// 129：登录失败
			handler.sendEmptyMessage(129);
		}
	}

	/**
	 * Report 4 is sent only when the account string is non-empty; reports 5 and 6 are always sent
	 * with no value.
	 */
	private void reportLoginProfile() {
		String qq = AccountApiProvider.getAccount().getAccount();
		if (!TextUtils.isEmpty(qq)) {
			OperationReporter.report(4, qq);
		}
		OperationReporter.report(5, null);
		OperationReporter.report(6, null);
		// Report 3 waits for the GUID callback, so it may arrive after this method has returned.
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				OperationReporter.report(3, guid);
			}
		});
	}

	/**登录成功之后才进入这里的逻辑。*/
	protected void gotoNextActivity2() {
		Logger.i(TAG, "gotoNextActivity()");
		// The app's login listener sends the background task batch due after a finished login.
		LoginConfig.LoginListener loginListener = LoginConfig.getLoginListener();
		if (loginListener != null) {
			loginListener.onSyncVerifyLoginFinish();
		}
		reportLoginProfile();
		BgCmdAccessor.sendCommandWithParam(4112, null);

		Intent intent = new Intent();
		// The first group of codes only returns RESULT_OK to whichever screen started the login
		// and starts nothing else.
		switch (UiTaskManager.getNormalTask()) {
			case 1:
			case 2:
			case 8:
			case 9:
			case 10:
			case 11:
			case 16:
			case 24:
			case 25:
			case 27:
			case 29:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 39:
			case 40: {
				Logger.i(TAG, "gotoNextActivity()");
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			// Code 22 also skips FLAG_ACTIVITY_CLEAR_TOP further down, while code 7 gets it.
			case 7: 
			case 22: {
				Logger.i(TAG, "MIUI适配代码修改");
				intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());	//传统数据同步
				break;
			}
			case 18:
			case 19: {
				intent.setClass(this, MiuiVersionActivity.class);
				break;
			}
			case 20: {
				intent.setClass(this, FriendMapActivity.class);	//基于手机朋友的地图
				intent.putExtra("FRIEND_MAP_LOGIN_RESULT", true);
				break;
			}
			case 23: {
				intent.setClass(this, DoctorDetectNewActivity.class);	//体检
				break;
			}
			case 26: {
				intent.setClass(this, ObterelRecoverFragmentActivity.class);
				break;
			}
			case 30: {
				Logger.i(TAG, "gotoNextActivity() REQUESTCODE_DOCTOR_DETECT_JUST_ACCOUNT_BIND");
				// 处理帐号安全提示
				handleAccountSafety3();
				return;
			}
			case 42: {
				Logger.i(TAG, "UITaskManager.REQUESTCODE_GET_LOGIN_INFORMATION");

				// A non-String payload, or none at all, sends an empty string instead. The payload
				// is cleared only when it was consumed.
				Object taskData = UiTaskManager.getPayload();
				if(taskData != null && taskData instanceof String){
					PhoneLoginTask.sendResult((String)UiTaskManager.getPayload());
					UiTaskManager.clearPayload();
				}else{
					PhoneLoginTask.sendResult("");
				}
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			case 36: {
				Logger.i(TAG, "UITaskManager.REQUESTCODE_GET_QQ_LOGIN_INFORMATION");

				Object taskData = UiTaskManager.getPayload();
				if(taskData != null && taskData instanceof String){
					QQLoginTask.sendResult((String)UiTaskManager.getPayload());
					UiTaskManager.clearPayload();
				}else{
					QQLoginTask.sendResult("");
				}
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			case 38: {
				Logger.i(TAG, "gotoNextActivity() REQUESTCODE_HAND_MERGE_CONTACT_WITH_BACK_RECYCLE");
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			case 37:{
				Logger.i(TAG, "REQUESTCODE_FIND_BACK_CONTACT_LOGIN");
				// Unlike the other finish-only codes, this one also removes the current task
				// before returning.
				UiTaskManager.removeCurrentTask();
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			case 41: {
				Logger.i(TAG, "REQUESTCODE_AUTO_BACKUP_LOGIN");
				AutoBackupManager.setAutoBackup(true);
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			// Same target and page extra as the default branch, so unknown codes behave like the
			// empty task.
			case 0: {
				Logger.i(TAG, "UITaskManager.REQUESTCODE_EMPTY");
				intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());	//传统数据同步
				intent.putExtra("page", 0);
				break;
			}
			// Continues with the action of the login request in progress (LoginHelper), on this
			// activity. Without a request nothing more is started.
			case 17: {
				Logger.e(TAG, "clear removeTask 这里");
				UiTaskManager.removeCurrentTask();
				LoginConfig loginConfig = LoginHelper.getInstance().getLoginConfig();
				if (loginConfig != null) {
					loginConfig.start(this);
				}
				finish();
				return;
			}
			default: {
			    // 其他情况一律默认成传统数据同步
				Logger.e(TAG, "gotoNextActivity() OtherDataSyncActivity");
				intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());	//传统数据同步
				intent.putExtra("page", 0);
				break;
			}
		}
		// Every code that reaches this point except 22 clears the screens above the target. For
		// example, code 20 opens FriendMapActivity with CLEAR_TOP, and code 22 opens the home
		// activity without it.
		if (UiTaskManager.getNormalTask() != 22) {
			Logger.i(TAG, "REQUESTCODE_DOCTOR_DETECT_LOGIN_AND_SYNC");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		finish();
	}

	protected void gotoAuthorizationActivity() {
		Intent authorizationIntent = new Intent(this, AuthorizationActivity.class);
		// The authorization result comes back to onActivityResult with request code 1.
		startActivityForResult(authorizationIntent, 1);
	}

	/**
	 * Returns true only when the system language is Chinese, the screen was opened from More, and
	 * the stored bind number is null or empty. Example: Chinese, from More, number "" gives true;
	 * any non-Chinese language gives false whatever the number.
	 */
	protected boolean isNeedGotoPhoneBind() {
		Logger.i(TAG, "isNeedGotoPhoneBindActivity()");
		if (PlatformInfo.isChineseLanguage()) {
			if (!isJumpFromMore()) {
				Logger.i(TAG, "isNeedGotoPhoneBindActivity() no from more");
				return false;
			}
		} else {
			return false;
		}
		BindInfoStore mobileInfo = BindInfoStore.getInstance();
		if (mobileInfo.getAccountNumber() == null || mobileInfo.getAccountNumber().equals("")) {
			return true;
		}
		Logger.i(TAG, "isNeedGotoPhoneBindActivity() num empty");
		return false;
	}

	protected void showSecurityBindTips() {
		DialogBuilder builder = new DialogBuilder(this,
				LoginBaseActivity.class);
		builder.setTitleRes(R.string.str_warmtip_title)
				.setMessageRes(R.string.str_security_bind_tips)
				.setPositiveButtonRes(R.string.str_security_bind_tips_ok, new SecurityBindOkListener(this))
				.setNegativeButtonRes(R.string.str_security_bind_tips_cancle, new SecurityBindCancelListener(this));
		Dialog dlg = builder.create(2);
		// Back cannot close the dialog, so the user must choose one of the two buttons.
		dlg.setCancelable(false);
		dlg.show();
	}

	private void gotoSecurityProtect() {
		Intent intent= new Intent(this, SecurityProtectSettingActivity.class);
		// This activity is not finished, so it stays below the settings screen.
		intent.putExtra("IS_JUMP_FROM_LOGIN_ACTIVITY", true);
		startActivity(intent);
	}

	/**处理帐号安全提示。
	 *
	 */
	private void handleAccountSafety3() {
		Logger.i(TAG, "handleAccountSafety()");
		// Outside a Chinese system language phone binding is off (isNeedGotoPhoneBind), so the
		// bind check and its tips are skipped as for non-QQ accounts.
		boolean gootoGPCGuid = !PlatformInfo.isChineseLanguage();
		int accountType = AccountApiProvider
				.getAccount().getAccountType();

		// Account types 2 to 6 go straight to the check-up screen. Any other type, for example 1,
		// waits for the server bind check.
		if (gootoGPCGuid || accountType == 2 || accountType == 3
				|| accountType == 5 || accountType == 6
				|| accountType == 4) {
			Logger.i(TAG, "accountType = " + accountType);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, DoctorDetectNewActivity.class);
			startActivity(intent);
			finish();
		} else {
			// This activity stays open until the bind result decides between the check-up screen
			// and the tips dialog.
			BackgroundExecutor
					.getInstance()
					.execute(new AccountSafetyRunnable(this));
		}
	}

	/**
	 * Passes every message on the main thread to the activity's handleMessage, as long as the
	 * activity is alive.
	 */
	private static class LoginHandler extends Handler {
		private final WeakReference<LoginBaseActivity> activityRef;

		LoginHandler(LoginBaseActivity activity) {
			// Binding to the main looper delivers messages on the UI thread whichever thread
			// builds the activity.
			super(Looper.getMainLooper());
			// The weak reference keeps queued messages from holding a finished activity in memory.
			// Messages that arrive after it is collected are dropped.
			this.activityRef = new WeakReference<LoginBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginBaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Counts the cloud records; the result comes back through the activity's record-number
	 * observer (getRecordNumFinished).
	 */
	private static class RecordNumRunnable implements Runnable {
		private final LoginBaseActivity activity;

		RecordNumRunnable(LoginBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			new ContactRecordCounter(activity.recordNumObserver).start();
		}
	}

	/**
	 * Checks and downloads the contact map of the signed-in account. Only a downloaded, valid map
	 * counts as available.
	 */
	private static class MapAvailRunnable implements Runnable {
		private final LoginBaseActivity activity;
		private final boolean startIntentService;

		MapAvailRunnable(LoginBaseActivity activity, boolean startIntentService) {
			this.activity = activity;
			this.startIntentService = startIntentService;
		}

		@Override
		public void run() {
			// Both objects are captured before the asynchronous GUID request, so the callback
			// fills the request with the account as it was when the job ran.
			final MapShareModel mapShareModel = new MapShareModel();
			final AccountInfoApi accountInfo = AccountApiProvider.getAccount();
			SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
				@Override
				public void onGuid(String guid) {
					String account = accountInfo.getAccount();
					Logger.i(TAG, "checkMapAvail() startIntentService = " + startIntentService);
					mapShareModel.fillRequest(account, accountInfo.getAccountType(), accountInfo.getLoginKey(), 1, guid);
					int result = mapShareModel.checkAndDownloadMap2();
					Logger.i(TAG, "checkMapAvail() result = " + result);
					// Any result other than RESULT_SUCCESS, including download failures, reports
					// the map as unavailable.
					if (result == MapShareModel.RESULT_SUCCESS) {
						activity.handleRecordNumOrMap(true, null);
					} else {
						activity.handleRecordNumOrMap(false, null);
					}
				}
			});
		}
	}

	/**
	 * OK in the security-bind tips opens the security protection settings.
	 */
	private static class SecurityBindOkListener implements DialogInterface.OnClickListener {
		private final LoginBaseActivity activity;

		SecurityBindOkListener(LoginBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed first so it does not stay attached while the settings screen
			// opens.
			dialog.dismiss();
			activity.gotoSecurityProtect();
		}
	}

	/**
	 * Cancel in the security-bind tips only closes the dialog.
	 */
	private static class SecurityBindCancelListener implements DialogInterface.OnClickListener {
		private final LoginBaseActivity activity;

		SecurityBindCancelListener(LoginBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Logger.i(TAG, "showSecurityBindTips() cancel " + activity.getClass().getSimpleName());
			dialog.dismiss();
		}
	}

	/**
	 * Asks the server whether the account is bound to a phone. A bound account (or no network,
	 * which the checker counts as bound) goes on to the check-up screen; an unbound one sees the
	 * security-bind tips.
	 */
	private static class AccountSafetyRunnable implements Runnable {
		private final LoginBaseActivity activity;

		AccountSafetyRunnable(LoginBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			new AccountBindChecker().checkAccountBound(new AccountBindChecker.BindCheckListener() {
				@Override
				public void onBindChecked(final boolean isBinded) {
					Logger.i(TAG, "handleAccountSafety() isBinded = " + isBinded);
					// runOnUiThread keeps the navigation and the dialog on the main thread,
					// whatever thread delivers the check result.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isBinded) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(activity, DoctorDetectNewActivity.class);
								activity.startActivity(intent);
								activity.finish();
							} else {
								activity.showSecurityBindTips();
							}
						}
					});
				}
			});
		}
	}
}
