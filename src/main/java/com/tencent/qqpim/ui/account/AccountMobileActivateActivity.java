package com.tencent.qqpim.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.tasks.LoginInfoResetTask;
import com.tencent.qqpim.apps.startreceiver.tasks.LoginInfoTask;
import com.tencent.qqpim.bll.login.LoginManagerFactory;
import com.tencent.qqpim.bll.login.core.LoginManager;
import com.tencent.qqpim.common.sharknetwork.task.SharkTaskExecutor;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.qqyunlogin.core.IYunLoginObserver;
import com.tencent.qqpim.qqyunlogin.core.YunLoginResult;
import com.tencent.qqpim.qqyunlogin.core.YunLoginTask;
import com.tencent.belnonor.qqyunlogin.ui.LoginConfirmActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import com.tencent.qqpim.sdk.accesslayer.RegisterMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IRegisterMgr;
import com.tencent.qqpim.sdk.apps.ContactCountHelper;
import com.tencent.qqpim.sdk.apps.account.AccountInfoManager;
import com.tencent.qqpim.sdk.apps.account.IActivateObserver;
import com.tencent.qqpim.sdk.apps.account.IRegisterObserver;
import prefs.SettingsStore;
import com.tencent.qqpim.sdk.helper.LocalContactCounter;
import com.tencent.qqpim.sdk.helper.LoginReportHelper;
import com.tencent.qqpim.sdk.softuseinfoupload.processors.SoftUseInfoReporter;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.ui.utils.LoginTaskHelper;
import com.tencent.qqpim.ui.utils.MainUiUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.ui.util.UiTaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.utils.dialog.WaitingDialog;
import com.tencent.wscl.wslib.platform.EncodeUtil;
import com.tencent.wscl.wslib.platform.Logger;
import prefs.SharedPrefsSettings;

public class AccountMobileActivateActivity extends PimBaseActivity implements

		IYunLoginObserver, IGetRecordNumObserver,
		IRegisterObserver, IActivateObserver

{

	// 通用激活界面，支持注册、找回密码功能

	static final String TAG = AccountMobileActivateActivity.class.getSimpleName();

	Button activateButton = null;// 激活按钮

	Button getCodeButton = null;// 获取激活码按钮

	EditText activateCodeEdit = null;// 输入激活码文本框

	String areaCode = null;// 国家或地区码

	String mobileNum = null;// 手机号码

	String mobilePwd = null;// 密码

	// ******************************************************************************
	// /页面类型
	// 1：注册
	// 2：重置密码
	// ******************************************************************************
	private int activityType = 1;

	private WaitingDialog waitingDialog;

	String dialogMessage;

	LoginManager loginManager = null;

	private int uiInitType;

	IRegisterMgr registerMgr = null;

	boolean isTalvaZa = false;

	private String loginCode = null;
	private String loginUrl = null;

	// 云登录任务
	YunLoginTask talvaZaTask = null;

	private final Handler handler = new ActivateHandler(this);

	@Override
	public void initData() {
		uiInitType = 1;

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 when the key is absent, which replaces the default of 1.
				// With 0, setupTopbar sets no title and getActivityType() is never 2.
				uiInitType = bundle.getInt("intent_key_ui_inint_type");
			}
			loginUrl = intent.getStringExtra("url");
			loginCode = intent.getStringExtra("code");
			// 判断是否是云登录
			isTalvaZa = intent.getBooleanExtra("is_yunlogn", false);
		}

		registerMgr = RegisterMgrFactory.getRegisterMgr(this, this, this);

		loadAccountFromIntent();

		talvaZaTask = new YunLoginTask(this, loginCode);

		// ActivateCountdown is a singleton that outlives this page. The listener is cleared in
		// onDestroy so the countdown stops calling into a finished activity.
		ActivateCountdown.getInstance().setListener(new ActivateCountdownListener(this));

	}

	@Override
	public void initView() {
		
		setContentView(R.layout.layout_mobile_register_activate);

		activateButton = (Button) findViewById(R.id.btn_activate);
		activateButton.setOnClickListener(clickListener);
		activateButton.setEnabled(false);

		getCodeButton = (Button) findViewById(R.id.btn_get_active_code);
		getCodeButton.setOnClickListener(clickListener);

		activateCodeEdit = (EditText) findViewById(R.id.EditText_activate_code);
		activateCodeEdit.addTextChangedListener(textWatcher);
		activateCodeEdit.setOnFocusChangeListener(new ActivateCodeFocusListener(this));

		findViewById(R.id.mobile_activate_clean).setOnClickListener(clickListener);

		refreshUiType();
	}

	@Override
	public void onUIInitFinished() {
		// startCountdown repeats this null check. Checking here as well keeps the failure toast to
		// a single appearance when the intent lacked account data.
		if (areaCode != null && mobileNum != null && mobilePwd != null) {
			startCountdown(areaCode, mobileNum, mobilePwd);
		} else {
			ToastUtil.showToastByResId(R.string.str_mobileregister_err_activate_failed, Toast.LENGTH_LONG);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DialogBuilder builder = new DialogBuilder(this, AccountMobileActivateActivity.class);
		builder.setMessage(dialogMessage).setTitle(R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_view_net_setting, new NetSettingClickListener(this));
		// The id is ignored: this always builds the same network-settings alert from whatever
		// dialogMessage holds now.
		return builder.create(1);
	}

	/**
	 * init UI style according the uiType
	 */
	private void refreshUiType() {
		applyUiType(uiInitType);
	}

	private void applyUiType(int uiType) {
		setActivityType(uiType);
		setupTopbar(uiType);
	}

	private void setupTopbar(int uiType) {
		AndroidLTopbar top = (AndroidLTopbar) findViewById(R.id.layout_account_reg_activate_topbar);
		top.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
		if (1 == uiType) {
			top.setTitleText(getString(R.string.str_mobileregister_create_new_account));
		} else if (2 == uiType) {
			top.setTitleText(getString(R.string.str_mobileregister_find_pwd));
		}

	}

	/**
	 * handle the result of the cloud login.
	 */
	private void handleTalvaZaResult(YunLoginResult result) {
		// A null result is ignored. 0 goes to login confirmation, 1 and 2 keep this page open, and
		// any other code opens the result page with that code.
		if (result != null) {
			int resultCode = result.getResultCode();
			switch (resultCode) {
				case 0:
					startLoginConfirm();
					break;
				case 1:
				case 2:
					break;
				default: {
					Intent intent = new Intent(this, LoginResultActivity.class);
					intent.putExtra("yun_login_result", resultCode);
					startActivity(intent);
					finish();
					break;
				}
			}
		}
	}

	private void startLoginConfirm() {
		Intent intent = new Intent();
		intent.setClass(this, LoginConfirmActivity.class);
		intent.putExtra("INTENT_IS_LOGIN_BY_NUM", 2);
		intent.putExtra("url", loginUrl);
		intent.putExtra("code", loginCode);
		startActivity(intent);
		finish();
	}

	/**
	 * go to the next page according to the current request code after login.
	 */
	private void loginResult(int result, String url) {
		Logger.i(TAG, "loginResult() enter iResult = " + result + " strURL=" + url);
		BackgroundServiceClient.getInstance().refreshLoginState();
		BgCmdAccessor.sendCommandWithParam(4112, null);
		// Only result 100 shows the success toast and reports the login. Every result still
		// refreshes login state and navigates on.
		if (100 == result) {
			showToast(getString(R.string.str_login_success));
			LoginReportHelper.onLoginSuccess(SharedPrefsSettings.getInstance());
		}

		if (MainUiUtil.isNewUi()) {
			SoftUseInfoReporter.report(30213);
		} else {
			SoftUseInfoReporter.report(30089);
		}

		Intent intent = new Intent();
		// Codes 7, 18, 19, 0 and 22 fall through to the main activity. Of these, only 22 skips
		// FLAG_ACTIVITY_CLEAR_TOP below.
		if (UiTaskManager.getNormalTask() != 7 && UiTaskManager.getNormalTask() != 18
				&& UiTaskManager.getNormalTask() != 19 && UiTaskManager.getNormalTask() != 0
				&& UiTaskManager.getNormalTask() != 22) {
			// Request code 17 clears the pending UI task and resumes it in place without starting
			// another page. recordNum is only filled by getRecordNumFinished for this code after a
			// successful count; otherwise it stays 0.
			if (17 == UiTaskManager.getNormalTask()) {
				Logger.e(TAG, "clear removeTask \u8fd9\u91cc");
				UiTaskManager.removeCurrentTask();
				int serverCount = ContactCountHelper.getServerCount();
				LoginTaskHelper.continueTask(recordNum, serverCount, this, false);
				return;
			}
			if (UiTaskManager.getNormalTask() == 20) {
				intent.setClass(this, FriendMapActivity.class);
				intent.putExtra("FRIEND_MAP_LOGIN_RESULT", true);
			} else if (UiTaskManager.getNormalTask() == 23) {
				Logger.i(TAG, "UITaskManager.REQUESTCODE_DOCTOR_DETECT_JUST_LOGIN");
				intent.setClass(this, DoctorDetectNewActivity.class);
			} else {
				if (UiTaskManager.getNormalTask() == 30) {
					Logger.i(TAG, "loginResult() REQUESTCODE_DOCTOR_DETECT_JUST_ACCOUNT_BIND");
					handleAccountSafety2();
					return;
				}
				// For these request codes the caller only needs RESULT_OK, so this page finishes
				// without starting anything.
				if (UiTaskManager.getNormalTask() == 24 || UiTaskManager.getNormalTask() == 25
						|| UiTaskManager.getNormalTask() == 29 || UiTaskManager.getNormalTask() == 33
						|| UiTaskManager.getNormalTask() == 34 || UiTaskManager.getNormalTask() == 35
						|| UiTaskManager.getNormalTask() == 38 || UiTaskManager.getNormalTask() == 37
						|| UiTaskManager.getNormalTask() == 39 || UiTaskManager.getNormalTask() == 40) {
					setResult(RESULT_OK);
					finish();
					return;
				}
				// Codes 31 and 32 go to the main activity. Codes 36 and 42 return RESULT_OK, and
				// every other code goes to OtherDataSyncActivity.
				if (UiTaskManager.getNormalTask() != 31 && UiTaskManager.getNormalTask() != 32) {
					if (UiTaskManager.getNormalTask() == 36) {
						Logger.i(TAG, "UITaskManager.REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
						Object taskData = UiTaskManager.getPayload();
						// The task data is consumed only when it is a String. Otherwise the login
						// info is set to an empty string so the waiting task still gets a value.
						if (taskData != null && taskData instanceof String) {
							LoginInfoTask.setLoginInfo((String) UiTaskManager.getPayload());
							UiTaskManager.clearPayload();
						} else {
							LoginInfoTask.setLoginInfo("");
						}
						setResult(RESULT_OK);
						finish();
						return;
					}
					// This matches code 36 when the task data is a String. When it is not,
					// LoginInfoResetTask is the one set to an empty string.
					if (UiTaskManager.getNormalTask() == 42) {
						Logger.i(TAG, "UITaskManager.REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
						Object taskData = UiTaskManager.getPayload();
						if (taskData != null && taskData instanceof String) {
							LoginInfoTask.setLoginInfo((String) UiTaskManager.getPayload());
							UiTaskManager.clearPayload();
						} else {
							LoginInfoResetTask.setLoginInfo("");
						}
						setResult(RESULT_OK);
						finish();
						return;
					}
					Logger.e(TAG, "loginResult() OtherDataSyncActivity");
					intent.setClass(this, OtherDataSyncActivity.class);
				} else {
					Logger.e(TAG, "loginResult() ObterelPreviewActivity");
					intent.setClass(this, MainUiUtil.getMainActivityClass());
				}
			}
		} else {
			intent.setClass(this, MainUiUtil.getMainActivityClass());
		}

		if (UiTaskManager.getNormalTask() != 22) {
			Logger.i(TAG, "FLAG_ACTIVITY_CLEAR_TOP");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		finish();
		Logger.i(TAG, "loginResult leave");
	}

	private void showToast(String text) {
		ToastUtil.showToast(text, Toast.LENGTH_LONG);
	}

	private final View.OnClickListener clickListener = new ActivateClickListener(this);

	/**
	 * get activate code again
	 */
	final void requestActivateCode() {
		if (MainUiUtil.isNewUi()) {
			SoftUseInfoReporter.report(30212);
		}
		else {
			SoftUseInfoReporter.report(30088);
		}
		
		showWaitingDialog(getString(R.string.str_mobileregister_waiting));

		final String fullNumber = buildFullNumber(areaCode, mobileNum);

		SharkTaskExecutor.getInstance().submit(new RequestActivateCodeTask(this, fullNumber));
	}

	/**
	 * start counting down and activate account
	 */
	final void activateAccount() {
		startCountdown(areaCode, mobileNum, mobilePwd);
	}

	/**
	 * load user input from intent data.
	 */
	private void loadAccountFromIntent() {
		Intent intent = getIntent();

		if (intent != null) {

			loginUrl = intent.getStringExtra("url");
			loginCode = intent.getStringExtra("code");
			// 判断是否是云登录
			isTalvaZa = intent.getBooleanExtra("is_yunlogn", false);

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String areaCode;
				String number;
				byte[] password;
				try {
					areaCode = bundle.getString("intent_key_mobile_area_code");
					number = bundle.getString("intent_key_mobile_num");
					password = bundle.getByteArray("intent_key_mobile_pwd");
				}

				catch (Exception e) {
					Logger.e(TAG, "getAccountFromIntent exception e" + e.toString());
					// On failure the account fields stay null, so onUIInitFinished shows the
					// activation-failed toast.
					return;
				}

				this.areaCode = areaCode;
				mobileNum = number;

				mobilePwd = EncodeUtil.decodeBytes(password);
			}
		}

	}

	final void onNetError(int error) {
		dismissWaitingDialog();
		ToastUtil.showToast(getString(R.string.str_mobileregister_err_neterr), Toast.LENGTH_SHORT);
	}

	private void dispatchMessage(Message msg) {
		// Dispatch is keyed on arg1, not what. 106 leaves the dialog as it is; unknown codes only
		// close it.
		switch (msg.arg1) {
			case 101:// 激活成功
				onRegisterSuccess();
				break;

			case 102:
				onActivateFailed();
				break;
			case 103:
				onResetPwdFailed();
				break;

			case 110:
				showCountdown(msg.arg2);
				break;
			case 111:
				onSmsError();
				break;
			case 104:
				onCancelled();// 取消
				break;
			case 106:
				break;

			default:
				dismissWaitingDialog();

				break;
		}

	}

	/**
	 * show the error message of the error code
	 * 
	 * @param errorCode
	 */
	final void showErrorByCode(int errorCode) {
		// This generic failure text is kept for 206, 209, 255 and any unlisted code.
		String message = getString(R.string.str_mobileregister_err_activate_failed);

		switch (errorCode) {

			case 1:
				message = getString(R.string.str_mobileregister_err_vesionerr);
				break;

			case 202:
				message = getString(R.string.str_mobileregister_err_freqlim);
				break;

			case 18:
				message = getString(R.string.str_mobileregister_err_accerr);
				break;

			case 203:
				message = getString(R.string.str_mobileregister_err_pwderr);
				break;

			case 404:
				message = getString(R.string.str_mobileregister_err_notfound);
				break;

			case 206:
				message = getString(R.string.str_mobileregister_err_activate_failed);
				break;

			case 209:
				message = getString(R.string.str_mobileregister_err_activate_failed);
				break;

			case 255:
				message = getString(R.string.str_mobileregister_err_activate_failed);
				break;

			default:
				break;
		}

		// Every error path closes the waiting dialog before the toast.
		dismissWaitingDialog();
		ToastUtil.showToast(message, Toast.LENGTH_SHORT);
	}

	private void onRegisterSuccess() {
		dismissWaitingDialog();

		// Type 2 is password reset; only that flow gets a success toast. Both flows then log in
		// automatically.
		if (2 == getActivityType()) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_reset_pwd_success, Toast.LENGTH_LONG);
		}

		loginManager = LoginManagerFactory.create(this, handler);
		// loginManager is created with this handler before the task is queued, so login results
		// arrive through the handler.
		ThreadPoolManager.getInstance().execute(new AutoLoginTask(this));

		// start auto login
		showWaitingDialog(getString(R.string.str_login_autologin_doing));

	}

	private void onActivateFailed() {
		dismissWaitingDialog();

		// Only the reset flow shows a toast here; registration just closes the dialog.
		if (2 == getActivityType()) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_reset_pwd_failed, Toast.LENGTH_LONG);
		}

	}

	private void showCountdown(int second) {
		String message = getString(R.string.str_mobileregister_waiting)
				+ getString(R.string.str_mobileregister_second, second);
		updateWaitingMessage(message);
	}

	private void onResetPwdFailed() {
		dismissWaitingDialog();

		if (2 == getActivityType()) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_reset_pwd_failed, Toast.LENGTH_LONG);
		}

	}

	private void onSmsError() {
		// Stop both register and activate requests before closing the dialog, so neither reports
		// back afterwards.
		stopRequests();
		dismissWaitingDialog();
		ToastUtil.showToast(getString(R.string.str_mobileregister_err_smserr), Toast.LENGTH_SHORT);
	}

	private void onCancelled() {
		dismissWaitingDialog();
		ToastUtil.showToast(getString(R.string.str_mobileregister_err_cancel), Toast.LENGTH_SHORT);
	}

	/**
	 * start counting down
	 * 
	 * @param areaCode
	 *            the number's country/area code
	 * @param mobileNum
	 *            the mobile number.
	 * @param pwd
	 *            mobile register password.
	 */
	private void startCountdown(String areaCode, String mobileNum, String pwd) {
		if (areaCode != null && mobileNum != null && pwd != null) {
			final String fullNumber = buildFullNumber(areaCode, mobileNum);

			int second = ActivateCountdown.getInstance().getRemainSeconds();

			// The activation request is sent only when the shared countdown reports exactly 30
			// remaining seconds. Any other value, 0 included, just shows that count on the
			// get-code button and disables it.
			if (second != 30) {
				getCodeButton.setText(getString(R.string.countdown, ActivateCountdown.getInstance().getRemainSeconds()));
				getCodeButton.setEnabled(false);
			} else {
				SharkTaskExecutor.getInstance().submit(new ActivateTask(this, fullNumber, pwd));
			}

		} else {
			ToastUtil.showToastByResId(R.string.str_mobileregister_err_activate_failed, Toast.LENGTH_LONG);
		}
	}

	/**
	 * build full mobile number including country and area code.
	 * 
	 * @param areaCode
	 *            the country/area code
	 * @param number
	 *            mobile number
	 * @return the mobile number prefixed with "+" and the area code.
	 */
	private String buildFullNumber(String areaCode, String number) {
		// Nothing goes between the parts, e.g. area "44" and number "7700900123" give
		// "+447700900123".
		return new StringBuilder("+").append(areaCode).append(number).toString();
	}

	/**
	 * stop register tasks.
	 */
	final void stopRequests() {
		if (registerMgr != null) {
			registerMgr.stopRegister();
		}
		if (registerMgr != null) {
			registerMgr.stopActivate();
		}
	}

	/**
	 * show the waiting dialog.
	 * 
	 * @param text
	 */
	private void showWaitingDialog(String text) {
		DialogBuilder builder = new DialogBuilder(this, AccountMobileActivateActivity.class);

		builder.setMessage(text).setCancelable(true).setOnCancelListener(new WaitingDialogCancelListener(this));
		waitingDialog = (WaitingDialog) builder.create(3);
		waitingDialog.show();

	}

	/**
	 * restart count.
	 */
	final void restartCountdown() {
		getCodeButton.setEnabled(false);

		// Reset comes before start so the countdown begins again from its full value.
		ActivateCountdown.getInstance().reset();

		ActivateCountdown.getInstance().start();
	}

	/**
	 * 修改等待提示消息
	 * 
	 */
	private void updateWaitingMessage(String message) {
		// Does nothing if no dialog was created or it is already hidden.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.setMessage(message);
		}
	}

	/**
	 * close waiting dialog.
	 */
	final void dismissWaitingDialog() {
		// Safe to call repeatedly or before any dialog exists.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		// Close the waiting dialog before the page stops so it does not outlive the visible
		// activity.
		dismissWaitingDialog();

		super.onStop();
	}

	private int getActivityType() {
		return activityType;
	}

	private void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	@Override
	public void onMessageReceived(Message message) {
		// handleMessage is called directly here, so it runs at once on the caller's thread. The
		// callbacks below use sendMessage, which queues onto the handler's looper instead.
		handler.handleMessage(message);
	}

	@Override
	public void onAccountMessage(Message message) {
		// Same direct, synchronous dispatch as onMessageReceived.
		handler.handleMessage(message);
	}

	private final TextWatcher textWatcher = new ActivateCodeWatcher(this);

	private int recordNum = 0;

	// -----------接口回调进入主线程-------------------

	@Override
	public void getRecordNumFinished(Message msg) {
		// Only what == 1 is handled. arg1 0 means success and posts 128; any other value posts
		// 129.
		if (msg != null && msg.what == 1) {
			// 0成功
			int result = msg.arg1;

			if (result == 0) {
				if (UiTaskManager.getNormalTask() == 17) {
					recordNum = LocalContactCounter.getCount();
				}

				handler.sendEmptyMessage(128);
			} else {
				handler.sendEmptyMessage(129);
			}
		}
	}

	@Override
	public void onTalvaZaFinished(int loginResult, YunLoginResult result) {
		// 云登录完成
		Message msg = handler.obtainMessage();
		// what selects the cloud-login branch; arg1 and obj carry the login code and result.
		msg.what = 130;
		msg.arg1 = loginResult;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override
	public void onTalvaZaError(int errorCode) {
		Message msg = handler.obtainMessage();
		msg.arg1 = errorCode;
		// arg1 carries the cloud-login error code.
		msg.what = 131;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases dialogs registered under this class, the same key DialogBuilder is given here.
		DialogManager.dismissAll(AccountMobileActivateActivity.class);
		// Detach from the shared countdown; see initData.
		ActivateCountdown.getInstance().setListener(null);
	}

	private void handleAccountSafety2() {
		Logger.i(TAG, "handleAccountSafety()");
		int type = AccountInfoManager.getInstance().getAccountType();
		// 获取用户的类型
		if (type == 2) {
			Logger.i(TAG, "handleAccountSafety() not qq account type");
			// Type 2 updates the UI directly; runOnUiThread runs at once if already on the UI
			// thread. Other types run the check on the thread pool.
			runOnUiThread(new AccountSafetyUiRunnable(this));
		} else {
			// 正常流程
			ThreadPoolManager.getInstance().execute(new AccountSafetyCheckTask(this));
		}
	}

}
