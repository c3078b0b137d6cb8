/*
 * Runs the phone-number activation page for registering an account (type 1) or resetting its
 * password (type 2), using the area code, number and password handed over in the launching intent.
 * The get-code button asks the server to send an SMS code, and the activate button checks the code
 * the user typed. Each request first fetches a GUID, then runs on BackgroundExecutor, and reports
 * back through postResult or postError to a handler on the main looper. After a successful
 * activation the page logs in with the same credentials, then continues a cloud login or counts
 * contact records, and loginResult picks the next page from UiTaskManager's pending task code. The
 * SmsCountdown singleton drives the get-code button, and the volatile requestsStopped flag lets a
 * cancel discard results that arrive late.
 */
package com.tencent.qqpim.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.apps.startreceiver.tasks.PhoneLoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.QQLoginTask;
import com.tencent.belnonor.bll.facade.LoginFactory;
import com.tencent.belnonor.bll.account.LoginService;
import executor.BackgroundExecutor;
import com.tencent.qqpim.thread.ThreadPoolManager;
import app.talvaza.TalvaZaListener;
import app.talvaza.TalvaZaResult;
import app.talvaza.TalvaZaModel;
import com.tencent.belnonor.qqyunlogin.ui.LoginConfirmActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import account.login.AccountLoginManager;
import account.login.ActivateCallback;
import account.login.RegisterCallback;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import account.AccountApiProvider;
import account.AccountValidator;
import account.login2.ContactRecordCounter;
import accountsecurity.AccountBindChecker;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import prefs.SettingsStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.belnonor.ui.account.SmsCountdown;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import login.LoginConfig;
import login.LoginHelper;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.ui.util.UiTaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import prefs.SharedPrefsSettings;

/**
 * TalvaZaListener delivers the cloud-login outcome and IGetRecordNumObserver the contact-record
 * count; both callbacks only post messages to the handler, so their work runs on the main thread.
 */
public class AccountMobileActivateActivity extends PimBaseActivity implements

		TalvaZaListener, IGetRecordNumObserver

{

	// 通用激活界面，支持注册、找回密码功能

	static final String TAG = AccountMobileActivateActivity.class.getSimpleName();

	/**
	 * Starts disabled; ActivateCodeWatcher enables it once the code input holds text, and a click
	 * verifies that code through requestActivateCode.
	 */
	Button activateButton = null;// 激活按钮

	/**
	 * The countdown listener and startCountdown set its label and enabled state; a click goes to
	 * activateAccount, which either sends a code or shows the seconds left.
	 */
	Button getCodeButton = null;// 获取激活码按钮

	EditText activateCodeEdit = null;// 输入激活码文本框

	/**
	 * The three credential fields are filled once by loadAccountFromIntent; startCountdown sends
	 * nothing unless all three are non-null, and AutoLoginTask reads them again for the automatic
	 * login.
	 */
	String areaCode = null;// 国家或地区码

	String mobileNum = null;// 手机号码

	String mobilePwd = null;// 密码

	// ******************************************************************************
	// /页面类型
	// 1：注册
	// 2：重置密码
	// ******************************************************************************
	private int activityType = 1;

	/**
	 * Each showWaitingDialog call replaces this reference, so updateWaitingMessage and
	 * dismissWaitingDialog act only on the most recently created dialog.
	 */
	private LoadingDialog waitingDialog;

	/**
	 * Read by onCreateDialog as the text of the network alert.
	 */
	String dialogMessage;

	/**
	 * Created in onRegisterSuccess with the handler, so login outcomes arrive as the what codes
	 * 8203, 8205, 8194 and 4097; AutoLoginTask reads it on a pool thread.
	 */
	LoginService loginManager = null;

	/**
	 * Taken from the intent as 1 or 2 and applied by refreshUiType; it sets activityType and the
	 * top bar title.
	 */
	private int uiInitType;

	/**
	 * Shared by ActivateTask and RequestActivateCodeTask, which call it from BackgroundExecutor
	 * threads.
	 */
	AccountLoginManager registerMgr = null;

	/**
	 * Set by stopRequests. Register and activate results that arrive afterwards are dropped; a
	 * new request clears it.
	 */
	volatile boolean requestsStopped = false;

	/**
	 * onAutoLoginSuccess reads it to choose between continuing the cloud login and counting
	 * contact records.
	 */
	boolean isTalvaZa = false;

	/**
	 * loginCode is passed to TalvaZaModel and, along with loginUrl, forwarded to
	 * LoginConfirmActivity.
	 */
	private String loginCode = null;
	private String loginUrl = null;

	// 云登录任务
	TalvaZaModel talvaZaTask = null;

	/**
	 * Created in a field initializer, so it exists before any lifecycle callback or background
	 * task can post to it.
	 */
	private final Handler handler = new ActivateHandler(this);

	/**
	 * Order matters here: the intent is read before TalvaZaModel is built, so the model receives
	 * the loginCode from the intent, or null when the intent has no "code" extra.
	 */
	@Override
	public void initData() {
		uiInitType = 1;

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 when the key is absent, so the default of 1 is passed in
				// to keep the register page in that case.
				uiInitType = bundle.getInt("intent_key_ui_inint_type", 1);
			}
			loginUrl = intent.getStringExtra("url");
			loginCode = intent.getStringExtra("code");
			// 判断是否是云登录
			isTalvaZa = intent.getBooleanExtra("is_yunlogn", false);
		}

		registerMgr = new AccountLoginManager();

		loadAccountFromIntent();

		talvaZaTask = new TalvaZaModel(this, loginCode);

		// The countdown is a process-wide singleton; the listener holds this page only weakly, and
		// onDestroy clears it so a later page can attach its own listener.
		SmsCountdown.getInstance().setListener(new ActivateCountdownListener(this));

	}

	/**
	 * The click listener and text watcher come from field initializers, so they are already set
	 * when this wires them to the views.
	 */
	@Override
	public void initViews() {
		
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

	/**
	 * Once the UI is ready and the intent supplied all three values, startCountdown runs at once,
	 * which sends the first code when no countdown is running.
	 */
	@Override
	public void onUIInitFinished() {
		if (areaCode != null && mobileNum != null && mobilePwd != null) {
			startCountdown(areaCode, mobileNum, mobilePwd);
		} else {
			ToastUtil.showToastByResId(R.string.str_mobileregister_err_activate_failed, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Every dialog id gets the same network alert; its positive button opens the system settings
	 * through NetSettingClickListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DialogBuilder builder = new DialogBuilder(this, AccountMobileActivateActivity.class);
		builder.setMessage(dialogMessage).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_view_net_setting, new NetSettingClickListener(this));
		return builder.create(1);
	}

	/**
	 * init UI style according the uiType
	 */
	private void refreshUiType() {
		applyUiType(uiInitType);
	}

	/**
	 * activityType set here later decides whether the reset-password success and failure toasts
	 * appear.
	 */
	private void applyUiType(int uiType) {
		setActivityType(uiType);
		setupTopbar(uiType);
	}

	/**
	 * Any uiType other than 1 or 2 leaves the layout's default title in place.
	 */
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
	private void handleTalvaZaResult(TalvaZaResult result) {
		// A null result is ignored. Code 0 opens the confirm page, 1 and 2 keep the user on this
		// page, and any other code, such as 5, opens LoginResultActivity with 5 as
		// "yun_login_result" and closes this page.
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

	/**
	 * Extra value 2 for INTENT_IS_LOGIN_BY_NUM is sent with the cloud login url and code. finish()
	 * removes this page so Back does not return to it.
	 */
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
		// The only caller in the shown code is handler message 128, which passes 100, so the
		// success toast and the saved IMSI follow every record-count success.
		Logger.i(TAG, "loginResult() enter iResult = " + result + " strURL=" + url);
		// The app's login listener sends the background task batch due after a finished login.
		LoginConfig.LoginListener loginListener = LoginConfig.getLoginListener();
		if (loginListener != null) {
			loginListener.onSyncVerifyLoginFinish();
		}
		BgCmdAccessor.sendCommandWithParam(4112, null);
		if (100 == result) {
			showToast(getString(R.string.str_login_success));
			AccountValidator.saveLastLoginImsi(SharedPrefsSettings.getInstance());
		}

		if (MiuiJumpUtil.isMiuiVersion()) {
			PerfStatsDelegate.recordCount(30213);
		} else {
			PerfStatsDelegate.recordCount(30089);
		}

		Intent intent = new Intent();
		// Task codes 0, 7, 18, 19 and 22 go straight to the home activity in the outer else. Of
		// the rest, 17 resumes the stored login config, 20 opens the friend map, 23 the health
		// check, 30 the account-safety check, and 31 and 32 the home activity. The codes in the
		// long list return RESULT_OK, 36 and 42 hand the login info to a task, and every other
		// code opens OtherDataSyncActivity.
		if (UiTaskManager.getNormalTask() != 7 && UiTaskManager.getNormalTask() != 18
				&& UiTaskManager.getNormalTask() != 19 && UiTaskManager.getNormalTask() != 0
				&& UiTaskManager.getNormalTask() != 22) {
			// Request code 17 clears the pending UI task and resumes the action of the login
			// request in progress (LoginHelper) on this page, then finishes. recordNum is only filled
			// by getRecordNumFinished for this code after a successful count; otherwise it stays 0.
			if (17 == UiTaskManager.getNormalTask()) {
				Logger.e(TAG, "clear removeTask \u8fd9\u91cc");
				UiTaskManager.removeCurrentTask();
				LoginConfig loginConfig = LoginHelper.getInstance().getLoginConfig();
				if (loginConfig != null) {
					loginConfig.start(this);
				}
				finish();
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
				// These callers started the page for a result, so a plain RESULT_OK with no intent
				// is their signal.
				if (UiTaskManager.getNormalTask() == 24 || UiTaskManager.getNormalTask() == 25
						|| UiTaskManager.getNormalTask() == 29 || UiTaskManager.getNormalTask() == 33
						|| UiTaskManager.getNormalTask() == 34 || UiTaskManager.getNormalTask() == 35
						|| UiTaskManager.getNormalTask() == 38 || UiTaskManager.getNormalTask() == 37
						|| UiTaskManager.getNormalTask() == 39 || UiTaskManager.getNormalTask() == 40) {
					setResult(RESULT_OK);
					finish();
					return;
				}
				if (UiTaskManager.getNormalTask() != 31 && UiTaskManager.getNormalTask() != 32) {
					if (UiTaskManager.getNormalTask() == 36) {
						Logger.i(TAG, "UITaskManager.REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
						Object taskData = UiTaskManager.getPayload();
						// A null or non-String payload sends an empty string and leaves the
						// payload in place; only a String payload is cleared after it is sent.
						if (taskData != null && taskData instanceof String) {
							QQLoginTask.sendResult((String) UiTaskManager.getPayload());
							UiTaskManager.clearPayload();
						} else {
							QQLoginTask.sendResult("");
						}
						setResult(RESULT_OK);
						finish();
						return;
					}
					// Like code 36, but for the phone login request: PhoneLoginTask gets the login info
					// instead of QQLoginTask.
					if (UiTaskManager.getNormalTask() == 42) {
						Logger.i(TAG, "UITaskManager.REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
						Object taskData = UiTaskManager.getPayload();
						if (taskData != null && taskData instanceof String) {
							PhoneLoginTask.sendResult((String) UiTaskManager.getPayload());
							UiTaskManager.clearPayload();
						} else {
							PhoneLoginTask.sendResult("");
						}
						setResult(RESULT_OK);
						finish();
						return;
					}
					Logger.e(TAG, "loginResult() OtherDataSyncActivity");
					intent.setClass(this, OtherDataSyncActivity.class);
				} else {
					Logger.e(TAG, "loginResult() ObterelPreviewActivity");
					// Codes 31 and 32 end on the home activity, like the codes handled by the
					// outer else.
					intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
				}
			}
		} else {
			intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
		}

		// Only task code 22 starts its target without FLAG_ACTIVITY_CLEAR_TOP. For example, task 7
		// opens home and clears the activities above it, while task 22 opens home on top of the
		// stack.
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
		// The stat is recorded, then a waiting dialog is shown that stays up until dispatchMessage
		// or showErrorByCode dismisses it. RequestActivateCodeTask then checks the typed code
		// against this number.
		if (MiuiJumpUtil.isMiuiVersion()) {
			PerfStatsDelegate.recordCount(30212);
		}
		else {
			PerfStatsDelegate.recordCount(30088);
		}
		
		showWaitingDialog(getString(R.string.str_mobileregister_waiting));

		// For example, area code "86" and number "12345" give "+8612345".
		final String fullNumber = buildFullNumber(areaCode, mobileNum);

		BackgroundExecutor.getInstance().execute(new RequestActivateCodeTask(this, fullNumber));
	}

	/**
	 * start counting down and activate account
	 */
	final void activateAccount() {
		// This passes the stored fields to startCountdown, which submits ActivateTask only when
		// the countdown reads 30 seconds.
		startCountdown(areaCode, mobileNum, mobilePwd);
	}

	/**
	 * load user input from intent data.
	 */
	private void loadAccountFromIntent() {
		// If a bundle getter throws, it returns before any field is assigned, so all three stay
		// null and onUIInitFinished shows the activation-failed toast.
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
					return;
				}

				this.areaCode = areaCode;
				mobileNum = number;

				// The password screen passes the password as its Base64-encoded UTF-8 bytes.
				byte[] decoded = Base64Util.decode(password);
				// When decoding returns null, mobilePwd is null, and startCountdown and
				// onUIInitFinished then refuse to send and show the failure toast.
				mobilePwd = decoded != null ? new String(decoded, StandardCharsets.UTF_8) : null;
			}
		}

	}

	final void onNetError(int error) {
		dismissWaitingDialog();
		ToastUtil.showToast(getString(R.string.str_mobileregister_err_neterr), Toast.LENGTH_SHORT);
	}

	/**
	 * Reached through ActivateHandler's default branch and keyed on arg1. postResult sends what 0,
	 * so postResult(101, 0) lands here as a registration success.
	 */
	private void dispatchMessage(Message msg) {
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
			// 106 leaves the waiting dialog up, while any unknown arg1 closes it.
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
		// The generic activation-failed text is the default, so codes 206, 209 and 255 and any
		// unknown code show the same text. For example, onAlreadyRegistered posts 209 and gets the
		// generic message, while 202 gets the frequency-limit text.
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

		// The dialog is dismissed after the message is chosen, so any error path reaching here
		// ends the waiting state.
		dismissWaitingDialog();
		ToastUtil.showToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Login starts straight after activation with the same credentials, so the user never sees a
	 * separate login page.
	 */
	private void onRegisterSuccess() {
		dismissWaitingDialog();

		if (2 == getActivityType()) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_reset_pwd_success, Toast.LENGTH_LONG);
		}

		// This must be assigned before AutoLoginTask is submitted, because the task reads
		// activity.loginManager when it runs.
		loginManager = LoginFactory.create(this, handler);
		// The login outcome comes back through the main-looper handler, so it is handled only
		// after this method returns, by which time the new waiting dialog below already exists.
		ThreadPoolManager.getInstance().execute(new AutoLoginTask(this));

		// start auto login
		showWaitingDialog(getString(R.string.str_login_autologin_doing));

	}

	/**
	 * For registration (type 1) this only closes the dialog; the failure toast is shown only on
	 * the reset-password page.
	 */
	private void onActivateFailed() {
		dismissWaitingDialog();

		if (2 == getActivityType()) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_reset_pwd_failed, Toast.LENGTH_LONG);
		}

	}

	/**
	 * For example, arg2 = 25 appends the seconds string formatted with 25 to the waiting text;
	 * nothing changes unless the dialog is showing.
	 */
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
		// Requests are stopped before the dialog closes, so a register or activate result still in
		// flight is discarded rather than shown.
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
		// Only when getRemainingSeconds returns exactly 30 is ActivateTask submitted; any other
		// value, such as 12, puts "countdown" text with 12 on the button and keeps it disabled.
		if (areaCode != null && mobileNum != null && pwd != null) {
			final String fullNumber = buildFullNumber(areaCode, mobileNum);

			int second = SmsCountdown.getInstance().getRemainingSeconds();

			if (second != 30) {
				getCodeButton.setText(getString(R.string.countdown, SmsCountdown.getInstance().getRemainingSeconds()));
				getCodeButton.setEnabled(false);
			} else {
				BackgroundExecutor.getInstance().execute(new ActivateTask(this, fullNumber, pwd));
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
		// StringBuilder appends the text "null" for a null argument, so the result always starts
		// with "+".
		return new StringBuilder("+").append(areaCode).append(number).toString();
	}

	/**
	 * stop register tasks.
	 */
	final void stopRequests() {
		// AccountLoginManager's register and activate calls cannot be interrupted, so their
		// results are dropped instead.
		requestsStopped = true;
	}

	/**
	 * show the waiting dialog.
	 * 
	 * @param text
	 */
	private void showWaitingDialog(String text) {
		// The dialog can be cancelled, and cancelling goes through WaitingDialogCancelListener,
		// which stops requests before the cancel toast.
		DialogBuilder builder = new DialogBuilder(this, AccountMobileActivateActivity.class);

		builder.setMessage(text).setCancelable(true).setOnCancelListener(new WaitingDialogCancelListener(this));
		waitingDialog = (LoadingDialog) builder.create(3);
		waitingDialog.show();

	}

	/**
	 * restart count.
	 */
	final void restartCountdown() {
		// This runs on the UI thread after registerMobile succeeds. The button is disabled first,
		// then the shared countdown is reset and restarted, and its ticks relabel the button
		// through ActivateCountdownListener.
		getCodeButton.setEnabled(false);

		SmsCountdown.getInstance().resetCountdown();

		SmsCountdown.getInstance().startTimer();
	}

	/**
	 * 修改等待提示消息
	 * 
	 */
	private void updateWaitingMessage(String message) {
		// While no dialog is showing, countdown messages (110) are dropped instead of reopening
		// one.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.setMessage(message);
		}
	}

	/**
	 * close waiting dialog.
	 */
	final void dismissWaitingDialog() {
		// Does nothing when no dialog was created or it is already closed, so the many callers
		// need no checks of their own.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * The dialog is closed when the page leaves the screen, but background requests go on and
	 * their results still reach the handler.
	 */
	@Override
	protected void onStop() {
		dismissWaitingDialog();

		super.onStop();
	}

	private int getActivityType() {
		return activityType;
	}

	private void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	/**
	 * Both forwarders call handleMessage directly rather than sending the message, so it runs at
	 * once on the caller's thread instead of through the main queue.
	 */
	public void onMessageReceived(Message message) {
		handler.handleMessage(message);
	}

	public void onAccountMessage(Message message) {
		handler.handleMessage(message);
	}

	private final TextWatcher textWatcher = new ActivateCodeWatcher(this);

	private int recordNum = 0;

	// -----------接口回调进入主线程-------------------

	@Override
	public void getRecordNumFinished(Message msg) {
		// Only what 1 is handled; any other what is ignored, which leaves the auto-login waiting
		// dialog open.
		if (msg != null && msg.what == 1) {
			// 0成功
			int result = msg.arg1;

			if (result == 0) {
				if (UiTaskManager.getNormalTask() == 17) {
					recordNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this);
				}

				handler.sendEmptyMessage(128);
			} else {
				handler.sendEmptyMessage(129);
			}
		}
	}

	/**
	 * The result is moved onto the main thread as message 130, whose handler case reads only
	 * msg.obj.
	 */
	@Override
	public void handleTalvazaResult(int loginResult, TalvaZaResult result) {
		// 云登录完成
		Message msg = handler.obtainMessage();
		msg.what = 130;
		msg.arg1 = loginResult;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * Message 131 opens LoginResultActivity with errorCode but does not finish this page.
	 */
	@Override
	public void loginAffirm(int errorCode) {
		Message msg = handler.obtainMessage();
		msg.arg1 = errorCode;
		msg.what = 131;
		handler.sendMessage(msg);
	}

	/**
	 * Dialogs are looked up by this class key, so DialogManager closes every one this page
	 * created. The countdown singleton outlives the page, so its listener is dropped here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogManager.dismissAll(AccountMobileActivateActivity.class);
		SmsCountdown.getInstance().setListener(null);
	}

	/**
	 * This is called from loginResult on the main thread, where runOnUiThread runs the runnable at
	 * once. Account type 2 skips the bind check, and any other type checks on a pool thread.
	 */
	private void handleAccountSafety2() {
		Logger.i(TAG, "handleAccountSafety()");
		int type = AccountApiProvider.getAccount().getAccountType();
		// 获取用户的类型
		if (type == 2) {
			Logger.i(TAG, "handleAccountSafety() not qq account type");
			runOnUiThread(new AccountSafetyUiRunnable(this));
		} else {
			// 正常流程
			ThreadPoolManager.getInstance().execute(new AccountSafetyCheckTask(this));
		}
	}

	/**
	 * Main-looper handler, holding the activity weakly. 128/129 are the record-number result after
	 * the automatic login, 130/131 the cloud-login result and error, 8203 the login success and
	 * 8194/8205/4097 its failures (LoginService's codes); every other message is a register or
	 * activate result keyed on arg1 (dispatchMessage).
	 */
	private static final class ActivateHandler extends Handler {
		/**
		 * The weak reference stops queued messages from keeping a destroyed page alive; once it is
		 * collected, messages are dropped.
		 */
		private final WeakReference<AccountMobileActivateActivity> activityRef;

		ActivateHandler(AccountMobileActivateActivity activity) {
			// Bound to the main looper explicitly, so messages sent from background threads are
			// handled on the UI thread whichever thread created the handler.
			super(android.os.Looper.getMainLooper());
			activityRef = new WeakReference<AccountMobileActivateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AccountMobileActivateActivity activity = activityRef.get();
			// The null check covers messages passed directly through onMessageReceived and
			// onAccountMessage.
			if (activity == null || msg == null) {
				return;
			}
			switch (msg.what) {
				case 128:
					activity.dismissWaitingDialog();
					activity.loginResult(100, null);
					break;
				case 129:
					activity.dismissWaitingDialog();
					activity.showToast(activity.getString(R.string.str_login_get_record_num_failed_please_retry));
					break;
				case 130:
					activity.dismissWaitingDialog();
					activity.handleTalvaZaResult((TalvaZaResult) msg.obj);
					break;
				// Unlike handleTalvaZaResult's default branch, this case leaves the activation
				// page open underneath.
				case 131: {
					Intent intent = new Intent(activity, LoginResultActivity.class);
					intent.putExtra("yun_login_result", msg.arg1);
					activity.startActivity(intent);
					break;
				}
				// The waiting dialog stays up here; message 128, 129 or 130 closes it once the
				// record count or the cloud login finishes.
				case 8203:
					activity.onAutoLoginSuccess();
					break;
				case 8205:
					activity.dismissWaitingDialog();
					activity.showToast(activity.getString(R.string.str_login_error_pwd));
					break;
				case 8194:
					activity.dismissWaitingDialog();
					activity.showToast(activity.getString(R.string.str_login_failed_please_retry));
					break;
				case 4097:
					activity.dismissWaitingDialog();
					activity.showToast(activity.getString(R.string.str_login_error_cancel));
					break;
				// Messages from postResult keep what 0 and so reach dispatchMessage here.
				default:
					activity.dispatchMessage(msg);
					break;
			}
		}
	}

	/**
	 * The automatic login after activation succeeded: a cloud login continues with its own
	 * request; otherwise the record numbers are fetched, and getRecordNumFinished goes on with
	 * 128 or 129.
	 */
	private void onAutoLoginSuccess() {
		// talvaZaTask reports back through handleTalvazaResult and loginAffirm.
		if (isTalvaZa) {
			talvaZaTask.startLogin();
			return;
		}
		new ContactRecordCounter(this).start();
	}

	/**
	 * Shows the shared countdown on the get-code button; at the end the button can send a new
	 * code.
	 */
	private static final class ActivateCountdownListener implements SmsCountdown.CountdownListener {
		/**
		 * The weak reference lets the singleton countdown hold this listener without keeping a
		 * finished page alive.
		 */
		private final WeakReference<AccountMobileActivateActivity> activityRef;

		ActivateCountdownListener(AccountMobileActivateActivity activity) {
			activityRef = new WeakReference<AccountMobileActivateActivity>(activity);
		}

		@Override
		public void onTick(final int remainingSeconds) {
			final AccountMobileActivateActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// The update is posted with runOnUiThread, so the button is changed only on the UI
			// thread whatever thread the countdown ticks on.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// getCodeButton is null until initViews runs, so a tick before that is
					// skipped.
					if (activity.getCodeButton != null) {
						activity.getCodeButton.setText(activity.getString(R.string.countdown, remainingSeconds));
						activity.getCodeButton.setEnabled(false);
					}
				}
			});
		}

		@Override
		public void onFinished() {
			final AccountMobileActivateActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.getCodeButton != null) {
						activity.getCodeButton.setText(R.string.resend_code);
						activity.getCodeButton.setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * The clean button beside the code input is shown only while the input has focus.
	 */
	private static final class ActivateCodeFocusListener implements View.OnFocusChangeListener {
		private final AccountMobileActivateActivity activity;

		ActivateCodeFocusListener(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clean button is looked up on each focus change rather than kept in a field.
			activity.findViewById(R.id.mobile_activate_clean).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Opens the system settings from the network alert.
	 */
	private static final class NetSettingClickListener implements DialogInterface.OnClickListener {
		private final AccountMobileActivateActivity activity;

		NetSettingClickListener(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SettingsLauncher.openSettings(activity);
		}
	}

	/**
	 * Activate verifies the typed code, get-code sends a new code, clean empties the input and the
	 * top bar's back button closes the page.
	 */
	private static final class ActivateClickListener implements View.OnClickListener {
		private final AccountMobileActivateActivity activity;

		ActivateClickListener(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The activate button runs requestActivateCode, the code check. The get-code button
			// runs activateAccount, the code request guarded by the countdown.
			int id = v.getId();
			if (id == R.id.btn_activate) {
				activity.requestActivateCode();
			} else if (id == R.id.btn_get_active_code) {
				activity.activateAccount();
			} else if (id == R.id.mobile_activate_clean) {
				// Emptying the input makes the text watcher disable the activate button again.
				activity.activateCodeEdit.setText("");
				activity.activateCodeEdit.requestFocus();
			} else if (id == R.id.left_edge_image_relative) {
				activity.finish();
			}
		}
	}

	/**
	 * Posts a register or activate result to the handler, keyed on arg1 like dispatchMessage
	 * reads it, unless stopRequests dropped the requests.
	 */
	private void postResult(int code, int error) {
		// The check happens when the result is posted, so a stop issued afterwards does not remove
		// a message already queued.
		if (requestsStopped) {
			return;
		}
		// obtainMessage leaves what at 0, which routes the message through ActivateHandler's
		// default branch to dispatchMessage.
		Message msg = handler.obtainMessage();
		msg.arg1 = code;
		msg.arg2 = error;
		handler.sendMessage(msg);
	}

	/**
	 * Posts an error to the handler, which shows the text for the error code (showErrorByCode).
	 */
	private void postError(final int errorCode) {
		if (requestsStopped) {
			return;
		}
		// Posting a Runnable makes showErrorByCode, and its dialog and toast calls, run on the
		// main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showErrorByCode(errorCode);
			}
		});
	}

	/**
	 * Verifies the code typed into the input for the number (AccountLoginManager.activateMobile).
	 * Success is 101 (onRegisterSuccess, which logs in); an already registered number is 209 and
	 * any other failure its error code, both shown by showErrorByCode.
	 */
	private static final class RequestActivateCodeTask implements Runnable {
		private final AccountMobileActivateActivity activity;
		private final String fullNumber;

		RequestActivateCodeTask(AccountMobileActivateActivity activity, String fullNumber) {
			this.activity = activity;
			this.fullNumber = fullNumber;
		}

		@Override
		public void run() {
			// Clearing the flag at the start of each request lets results through again after an
			// earlier cancel.
			activity.requestsStopped = false;
			// The code is read once here, so text typed while the GUID is being fetched is not
			// sent.
			final String code = activity.activateCodeEdit.getText().toString();
			// The GUID arrives asynchronously, and the network call is then moved back onto
			// BackgroundExecutor.
			SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
				@Override
				public void onGuid(final String guid) {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// Each of the three callbacks maps to one result: 101 on success, the
							// server's code on error, and 209 when the number is already
							// registered.
							activity.registerMgr.activateMobile(fullNumber, code, guid, new ActivateCallback() {
								@Override
								public void onSuccess() {
									activity.postResult(101, 0);
								}

								@Override
								public void onError(int ret) {
									activity.postError(ret);
								}

								@Override
								public void onAlreadyRegistered() {
									activity.postError(209);
								}
							});
						}
					});
				}
			});
		}
	}

	/**
	 * Asks the server to send the activation code for the number and password
	 * (AccountLoginManager.registerMobile). Once sent, the shared countdown restarts; a failure
	 * is shown by its error code.
	 */
	private static final class ActivateTask implements Runnable {
		private final AccountMobileActivateActivity activity;
		private final String fullNumber;
		private final String password;

		ActivateTask(AccountMobileActivateActivity activity, String fullNumber, String password) {
			this.activity = activity;
			this.fullNumber = fullNumber;
			this.password = password;
		}

		@Override
		public void run() {
			// Reset for the same reason as in RequestActivateCodeTask, so a new code request is
			// not muted by an earlier cancel.
			activity.requestsStopped = false;
			SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
				@Override
				public void onGuid(final String guid) {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							activity.registerMgr.registerMobile(fullNumber, password, guid, new RegisterCallback() {
								@Override
								public void onSuccess() {
									// Success goes through runOnUiThread instead of postResult, so
									// it checks the stop flag itself.
									if (activity.requestsStopped) {
										return;
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											activity.restartCountdown();
										}
									});
								}

								@Override
								public void onError(int ret) {
									activity.postError(ret);
								}
							});
						}
					});
				}
			});
		}
	}

	/**
	 * Logs in with the registered number and password; LoginService reports to the handler.
	 */
	private static final class AutoLoginTask implements Runnable {
		private final AccountMobileActivateActivity activity;

		AutoLoginTask(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The area code is sent with its own "+" prefix, separate from the number; for example
			// "86" becomes "+86".
			activity.loginManager.loginMobile2("+" + activity.areaCode, activity.mobileNum, activity.mobilePwd);
		}
	}

	/**
	 * Cancelling the waiting dialog drops the pending register and activate results.
	 */
	private static final class WaitingDialogCancelListener implements DialogInterface.OnCancelListener {
		private final AccountMobileActivateActivity activity;

		WaitingDialogCancelListener(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Stopping first means any result still in flight is discarded before the cancel toast
			// appears.
			activity.stopRequests();
			activity.onCancelled();
		}
	}

	/**
	 * The activate button is enabled only while the code input holds text.
	 */
	private static final class ActivateCodeWatcher implements TextWatcher {
		private final AccountMobileActivateActivity activity;

		ActivateCodeWatcher(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (activity.activateButton != null) {
				// For example, after the clean button empties the input the length is 0 and the
				// activate button turns off.
				activity.activateButton.setEnabled(s != null && s.length() > 0);
			}
		}
	}

	/**
	 * A mobile account goes straight to the health check.
	 */
	private static final class AccountSafetyUiRunnable implements Runnable {
		private final AccountMobileActivateActivity activity;

		AccountSafetyUiRunnable(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Intent intent = new Intent();
			// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing health-check
			// instance, and finish() removes this page.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, DoctorDetectNewActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Other accounts are checked for a bound phone first (as LoginBaseActivity does): a bound
	 * account goes to the health check, an unbound one to the security protection settings.
	 */
	private static final class AccountSafetyCheckTask implements Runnable {
		private final AccountMobileActivateActivity activity;

		AccountSafetyCheckTask(AccountMobileActivateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The bind check runs on a ThreadPoolManager thread; its callback switches to the UI
			// thread before starting the next activity.
			new AccountBindChecker().checkAccountBound(new AccountBindChecker.BindCheckListener() {
				@Override
				public void onBindChecked(final boolean isBinded) {
					Logger.i(TAG, "handleAccountSafety() isBinded = " + isBinded);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if (isBinded) {
								intent.setClass(activity, DoctorDetectNewActivity.class);
							} else {
								intent.setClass(activity, SecurityProtectSettingActivity.class);
								// The extra tells the security settings page that it was opened
								// from the login flow.
								intent.putExtra("IS_JUMP_FROM_LOGIN_ACTIVITY", true);
							}
							activity.startActivity(intent);
							activity.finish();
						}
					});
				}
			});
		}
	}

}
