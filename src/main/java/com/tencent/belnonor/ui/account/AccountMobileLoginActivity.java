/*
 * Phone-number sign-in screen that checks the entered number and password, runs the login off the
 * UI thread, and then carries on into an initialization step and a follow-up login. initData
 * creates the login service bound to the activity's handler and sets resultCallback, and initViews
 * wires the inputs, clear icons, country-code button and register/forget links. The login button
 * validates input and starts loginMobile2 on a worker thread while a wait dialog is shown. Results
 * come back as handler messages that handleMessage turns into dialogs, toasts or the next step. On
 * success, autoLogin fetches the user identity on another thread and posts it into onInitResult,
 * and onInitSuccess then starts the TalvaZaModel login or startLogin. Those callbacks are reposted
 * as messages 130 and 131.
 */
package com.tencent.belnonor.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.belnonor.bll.facade.LoginFactory;
import com.tencent.belnonor.bll.account.LoginService;
import app.talvaza.TalvaZaResult;
import app.talvaza.TalvaZaModel;
import com.tencent.qqpim.qqyunlogin.ui.LoginNavigator;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.LoginUtil;
import account.AccountValidator;
import prefs.SharedPrefsSettings;
import com.tencent.qqpim.sdk.util.PhoneInfoUtil;
import com.tencent.securedownload.sdk.util.LocaleUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.ui.WebUI;
import com.tencent.qqpim.ui.base.activity.LoginBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BtnLayout;
import com.tencent.belnonor.ui.components.CountryCodeSelector;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.belnonor.ui.object.CheckableTitle;
import com.tencent.qqpim.ui.util.ErrorDialogUtil;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.ui.util.UiTaskManager;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 手机帐号登录
 */
public class AccountMobileLoginActivity extends LoginBaseActivity {
	/**
	 * Created in initData with the activity's handler, so its outcomes arrive as handler messages
	 * rather than return values; stop() is called when the user cancels or a network error is
	 * reported.
	 */
	private LoginService loginManager = null;
	private TalvaZaModel talvaZaHelper = null;

	// 登录按钮
	private Button loginButton = null;
	/**
	 * The single wait dialog. showWaitDialog builds a new one only when this is null or hidden, so
	 * overlapping calls show just one.
	 */
	private Dialog loadingDialog;
	private EditText accountInput = null;
	private EditText passwordInput = null;
	/**
	 * Passed to updateRegisterLinkVisibility in onUIInitFinished; at its default of 0 neither
	 * branch there matches, so the register link stays visible.
	 */
	private int loginType;
	private int pageType = 1;
	private BtnLayout countryCodeButton = null;
	private PatchedTextView registerLink = null;
	private PatchedTextView forgetPwdLink = null;
	/**
	 * Text and follow-up action for dialogs 1 and 2. Callers set both fields before showDialog;
	 * the OK handler reads dialogErrorType at click time, so it uses the latest value.
	 */
	private String dialogMessage;
	private int dialogErrorType;
	private ImageView clearAccountButton;
	private ImageView clearPwdButton;
	
  	/**
  	 * Holds the loaded country list; selectCountryCode indexes into its countries and
  	 * showCountryCodeDialog builds the picker from it.
  	 */
  	private CountryCodeSelector countryCodeList = null;

	@Override
	public void initData() {
		PerfStatsDelegate.recordCount(30676);
		
		// The handler passed here is the one handleMessage serves, so every login result is
		// handled on the UI thread in that switch.
		loginManager = LoginFactory.create(this, handler);
		// Built once here from getCode(); onInitSuccess rebuilds it only if it is null.
		talvaZaHelper = new TalvaZaModel(this, getCode());
		// Set before onUIInitFinished can start an automatic or cloud login that reports back through
		// it.
		resultCallback = this;
	}

	@Override
	public void initViews() {
		setContentView(R.layout.layout_mobile_login);
		
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        // Starts disabled. textWatcher enables it only once both the account and password fields
        // are non-empty.
        loginButton.setEnabled(false);
        
        clearAccountButton = (ImageView) findViewById(R.id.login_mobile_clean_account);
        clearPwdButton = (ImageView) findViewById(R.id.login_mobile_clean_pwd);
        clearAccountButton.setOnClickListener(clickListener);
        clearPwdButton.setOnClickListener(clickListener);
        
        accountInput = (EditText) findViewById(R.id.et_mobile_account);
		// The clear icon is visible only while its field has focus, so a tap on it always targets
		// the field being edited.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	if (hasFocus) {
		    		clearAccountButton.setVisibility(View.VISIBLE);
		    	} else {
		    		clearAccountButton.setVisibility(View.GONE);
		    	}
		    }
		});
		accountInput.setTypeface(Typeface.SANS_SERIF);
        accountInput.addTextChangedListener(textWatcher);
		accountInput.setSelectAllOnFocus(true);
		
		accountInput.selectAll();
        // Prefills the account with the device's number when one is available; requestLogin may
        // later overwrite it with the last logged-in account.
        final String phoneNumber = PhoneInfoUtil.getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            accountInput.setText(phoneNumber);
        }
        
        accountInput.requestFocusFromTouch();
        accountInput.requestFocus();
        
        passwordInput = (EditText) findViewById(R.id.EditText_PWD);

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus) {
            		clearPwdButton.setVisibility(View.VISIBLE);
            	} else {
            		clearPwdButton.setVisibility(View.GONE);
            	}
            }
        });
        
        countryCodeButton = (BtnLayout)findViewById(R.id.btn_country_code);
        // The button is given the handler and its own view id; showCountryCodeDialog acts only
        // when message 36867 carries R.id.btn_country_code in arg1.
        countryCodeButton.setHandler(handler, R.id.btn_country_code);
        countryCodeList = new CountryCodeSelector();
        countryCodeList.loadCountryCodes(this);
        // Selecting entry 0 fills both the button text and its value, so getCountryCode is
        // non-empty before the first login attempt.
        selectCountryCode(0);

		// 初始化注册和忘记密码链接
		initTextLinks();
		
		// gotoSecurityProtectSettings only sets the top bar title and the back image with
		// clickListener.
		gotoSecurityProtectSettings();

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 1) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountMobileLoginActivity.class);
			builder.setTitleRes(R.string.str_warmtip_title);
			builder.setMessage(this.dialogMessage);
			builder.setPositiveButtonRes(R.string.str_OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Values with no case here, such as 8194 from the retry paths or -1
							// from message 12292, make OK just close the dialog.
							switch (AccountMobileLoginActivity.this.dialogErrorType) {
							case 12294://打开注册页面
								openRegisterPage();
								break;
							case 8205://密码错误
								AccountMobileLoginActivity.this.passwordInput.selectAll();
								AccountMobileLoginActivity.this.passwordInput.requestFocusFromTouch();
								AccountMobileLoginActivity.this.passwordInput.requestFocus();
								break;
							case 8208:
								AccountMobileLoginActivity.this.loginManager.stop();
								break;
							case 12290://打开找回密码页面
								openForgetPwdPage();
								break;
							}
							
						}
					});
			dialog = builder.create(1);
		} else if (id == 2) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountMobileLoginActivity.class);
			builder.setMessage(this.dialogMessage)
			  .setTitleRes(R.string.str_warmtip_title)
			  .setPositiveButtonRes(R.string.str_view_net_setting,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int what) {
							WirelessSettingsUtil
									.openWirelessSettings(AccountMobileLoginActivity.this);
						}
					});
			dialog = builder.create(1);
		} else if (id == 3) {
			// Used by doLogin when NetworkUtil reports no network, so it needs no dialogMessage.
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountMobileLoginActivity.class);
			builder.setMessageRes(R.string.dialog_net_access_err)
			    .setTitleRes(R.string.str_warmtip_title)
				.setPositiveButtonRes(R.string.str_view_net_setting,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int what) {
							WirelessSettingsUtil
									.openWirelessSettings(AccountMobileLoginActivity.this);
						}
					});
			dialog = builder.create(1);			
		}

		return dialog;
	}

	@Override
	public void onUIInitFinished() {
		if(MiuiJumpUtil.isMiuiVersion()) {
			PerfStatsDelegate.recordCount(30211);
		} else {
			PerfStatsDelegate.recordCount(30087);
		}
		PerfStatsDelegate.stopTiming();
		this.updateRegisterLinkVisibility(this.loginType);
		requestLogin();
		
		if(isTalvaZa()){//自动登录
			autoLogin();
		}
	}

	private void updateRegisterLinkVisibility(int visibilityFlag)
	{
		int linkVisibility = View.VISIBLE;
		if(1 == visibilityFlag)
		{
			linkVisibility = View.VISIBLE;
		}
		else if(2 == visibilityFlag)
		{
			linkVisibility = View.INVISIBLE;
		}
		
		if(this.registerLink != null)
			this.registerLink.setVisibility(linkVisibility);
	}
	
	/**
	 * 从登录信息管理类获取最后登录的帐号，设置到界面输入框
	 */
	private void requestLogin() {
		final String lastLoginedAccount = AccountInfoFactory.getAccountInfo().getAccount();
		//国内手机号先简单处理，如果是手机号的话，就去掉+86
		if(accountInput != null && lastLoginedAccount != null && lastLoginedAccount.startsWith("+86")){
			accountInput.setText(lastLoginedAccount.subSequence(3, lastLoginedAccount.length()));
		}
	}

	/**
	 * 初始化顶部栏
	 */
	private final void gotoSecurityProtectSettings() {
		AndroidLTopbar topBar = ((AndroidLTopbar)findViewById(R.id.layout_mobile_login_topbar));
		topBar.setTitleText(getString(R.string.str_main_set_account_please));
		topBar.setLeftImageView(this.isShowBackButton(), clickListener, R.drawable.topbar_back_def);
	}

	/**
	 * 初始化忘记密码和注册链接（带下划线）
	 */
	private void initTextLinks() {
		forgetPwdLink = (PatchedTextView) findViewById(R.id.tvlink_forget_pwd);
		String forgetPwdText = getString(R.string.str_mobileregister_forget_mobilepwd);
		SpannableString forgetPwdSpan = new SpannableString(forgetPwdText);
		// The underline spans the whole string, from 0 to its length, so each link reads as one
		// underlined label; clicks are handled by clickListener, not by a URL span.
		forgetPwdSpan.setSpan(new UnderlineSpan(), 0, forgetPwdText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetPwdLink.setMovementMethod(LinkMovementMethod.getInstance());
		forgetPwdLink.setText(forgetPwdSpan);
		forgetPwdLink.setOnClickListener(clickListener);

		registerLink = (PatchedTextView) findViewById(R.id.tvlink_register);
		String registerText = getString(R.string.str_mobileregister_create_new_account);
		SpannableString registerSpan = new SpannableString(registerText);
		registerSpan.setSpan(new UnderlineSpan(), 0, registerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		registerLink.setText(registerSpan);
		registerLink.setOnClickListener(clickListener);
	}

	/**
	 * 输入框文本改变监听，帐号和密码都不为空时才可登录
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
            boolean btnStatus = false;
            if ( accountInput != null && accountInput.getText().length() > 0
                    && passwordInput != null && passwordInput.getText().length() > 0 ) btnStatus = true;
            if ( loginButton != null) loginButton.setEnabled(btnStatus);
		}
	};

	/**
	 * 监听事件：如帐号登陆，注册，忘记密码
	 */
	private final View.OnClickListener clickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// Opens AccountSettingActivity with init type 2, passing the yun-login extras only
			// when isTalvaZa(), then finishes this screen. CLEAR_TOP reuses an existing instance
			// already in the task.
			case R.id.right_edge_image_relative:
				intent = new Intent();
				intent.setClass(AccountMobileLoginActivity.this, AccountSettingActivity.class);
				if(AccountMobileLoginActivity.this.isTalvaZa()){
					intent.putExtra("is_yunlogn", true);
					intent.putExtra("url", AccountMobileLoginActivity.this.getUrl());
					intent.putExtra("code", AccountMobileLoginActivity.this.getCode());
				}
				Bundle bundle = new Bundle();
				bundle.putInt("intent_key_ui_inint_type", 2);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("IS_SHOW_BACK_BTN", AccountMobileLoginActivity.this.isShowBackButton());
				intent.putExtra("COME_FROM_MOBILE_AND_FRIENDMAP", true);
				startActivity(intent);
				finish();
				break;
			case R.id.left_edge_image_relative: // topview返回键事件
				// When the normal task is 20, the task is removed and FriendMapActivity is brought
				// back with FRIEND_MAP_LOGIN_RESULT false; otherwise the base activity's
				// cancelLoginFinish runs. onKeyDown repeats this for the hardware back key.
				if(UiTaskManager.getNormalTask() == 20) {
					Logger.e("AccountMobileLoginActivity", "clear removeTask \u8fd9\u91cc");
					UiTaskManager.removeCurrentTask();
					intent = new Intent(AccountMobileLoginActivity.this, FriendMapActivity.class);
					intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				}
				cancelLoginFinish();
				break;
			case R.id.btn_login:
				if(MiuiJumpUtil.isMiuiVersion()) {
					PerfStatsDelegate.recordCount(30212);
				} else {
					PerfStatsDelegate.recordCount(30088);
				}
				// doLogin runs directly only when this flag is true. When the flag is false and
				// the IMEI is disabled, the IMEI dialog offers doLogin instead. When neither
				// holds, doLogin runs directly.
				if (PreferenceStore.getInstance().getBoolean("I_S_4_1_5", false)) {
					doLogin();
				} else if (ImeiUtil.isImeiDisabled()) {
				    showImeiDialog();
				} else {
					doLogin();
				}
				break;
			case R.id.tvlink_forget_pwd: // 忘记密码

				// Init type 2 opens the registration activity in its forget-password mode; no
				// yun-login extras are added on this path.
				intent = new Intent(AccountMobileLoginActivity.this,
						AccountMobileRegActivity.class);
				bundle = new Bundle();
				bundle.putInt("intent_key_ui_inint_type", 2);
				
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.login_mobile_clean_account: // 删除图标
				// Clearing fires textWatcher, which disables the login button again until both
				// fields are filled.
				accountInput.setText("");
				accountInput.requestFocus();
				break;
			case R.id.login_mobile_clean_pwd: // 删除图标
				passwordInput.setText("");
				passwordInput.requestFocus();
				break;
			case R.id.tvlink_register: // 注册

				// Init type 1 opens the registration mode and carries url and code when
				// isTalvaZa(), the same as openRegOrForgetPage does for the register id.
				intent = new Intent(AccountMobileLoginActivity.this,
						AccountMobileRegActivity.class);
				if(AccountMobileLoginActivity.this.isTalvaZa()){
					intent.putExtra("is_yunlogn", true);
					intent.putExtra("url", AccountMobileLoginActivity.this.getUrl());
					intent.putExtra("code", AccountMobileLoginActivity.this.getCode());
				}
				bundle = new Bundle();
				bundle.putInt("intent_key_ui_inint_type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	};
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 128:
			// Treated as a successful result with code 100 and no URL, which leads to the success
			// toast and gotoNextActivity2.
			dismissWaitDialog();
			handleLoginResult(100, null);
			break;
		case 129:
			dismissWaitDialog();
			this.dialogMessage = this.getString(R.string.str_login_get_record_num_failed_please_retry);
			this.dialogErrorType = 8194;
			if (!isFinishing()) {
				showDialog(1);
			}
			break;
			
			// 云服务登陆回调
		case 130:
			this.dismissWaitDialog();
			// arg1 is set by handleTalvazaResult but not used here. Only the TalvaZaResult object is
			// dispatched.
			TalvaZaResult lr = (TalvaZaResult) msg.obj;
			// Only msg.obj is used; the TalvaZaResult goes to LoginNavigator together with this
			// activity's url and code.
			LoginNavigator.dispatchLoginResult(lr, this, getUrl(), getCode());
			break;
			
			//启动登陆结果页面
		case 131:
			Intent starter = new Intent(this, LoginResultActivity.class);
			// arg1 carries the flag passed to loginAffirm, forwarded as the yun_login_result
			// extra.
			starter.putExtra("yun_login_result", msg.arg1);
			startActivity(starter);
			break;
		case 4097:
			this.dismissWaitDialog();
			this.showToast(this.getString(R.string.str_login_error_cancel));
			break;
		case 8194:
			SyncFlowCollector.getInstance().onLoginErrorCode(msg.what);
			dismissWaitDialog();
			this.dialogMessage = this.getString(R.string.str_login_failed_please_retry); 
			this.dialogErrorType = 8194;
			if (!isFinishing()) {
				showDialog(1);
			}
			break;
		case 8203: // 登录成功
			// On success with isTalvaZa() the TalvaZaModel login starts and the method returns
			// without autoLogin. Otherwise autoLogin runs, and it shows a wait dialog only if the
			// account reports itself logged in.
			DoctorState.updateTaskState(0, 2);
			PerfStatsDelegate.recordCount(30674);
			SyncFlowCollector.getInstance().onLoginSucc();
			if(MiuiJumpUtil.isMiuiVersion()) {
				PerfStatsDelegate.recordCount(30213);
			} else {
				PerfStatsDelegate.recordCount(30089);
			}
			if(isFromUmpSign()){
				PerfStatsDelegate.recordCount(30125);
			}
			
			if(isTalvaZa()){
				talvaZaHelper.startLogin();
				return;
			}
			autoLogin();
			break;
		case 8205://密码错误
			SyncFlowCollector.getInstance().onLoginErrorCode(msg.what);
			dismissWaitDialog();
			this.dialogMessage = this.getString(R.string.str_login_error_pwd);
			this.dialogErrorType = 8205;
			if (!isFinishing()) {
				showDialog(1);
			}
			break;
		case 8208:
		// 8208 and 12291 share one path. The service is stopped and dialog 2 opens with the
		// network-failure text; dialogErrorType is left as it was because dialog 2 never reads it.
		case 12291:
			SyncFlowCollector.getInstance().onLoginErrorCode(msg.what);
			dismissWaitDialog();
			loginManager.stop();
			this.dialogMessage = this.getString(R.string.str_login_error_network_fail);
			if (!isFinishing()) {
				showDialog(2);
			}
			break;
		case 8225:
			// 8225 and 65537 both carry an init result in arg1 and a value in arg2; autoLogin
			// posts 8225 only when the identity result is 9.
			onInitResult(msg.arg1, msg.arg2);
			break;
		case 12292:
			dismissWaitDialog();
			// Only arg1 103 shows a dialog, with type -1 so OK just closes it; any other arg1 only
			// dismisses the wait dialog.
			if(103 == msg.arg1){
				this.dialogMessage = this.getString(R.string.str_login_failed_please_retry);
				this.dialogErrorType = -1;
				if (!isFinishing()) {
					showDialog(1);
				}
			}
			break;
		case 12293:
			dismissWaitDialog();
			handleErrorCode(msg.arg1);
			break;
		case 12296:
			dismissWaitDialog();
			// arg1 is an index into the country list and must be in range, as selectCountryCode
			// requires.
			selectCountryCode(msg.arg1);
			break;
		case 12298:
			dismissWaitDialog();
			setCountryCodeText(msg.obj);
			break;
		case 36865://打开注册或忘记密码界面
			dismissWaitDialog();
			// arg1 is a view id; openRegOrForgetPage maps the forget and register link ids to the
			// matching init type.
			this.openRegOrForgetPage(msg.arg1);
			break;
		case 36867:
			dismissWaitDialog();
			showCountryCodeDialog(msg.arg1);
			break;
		case 65537:
			onInitResult(msg.arg1, msg.arg2);
			break;
		}
	}
	
	private void showCountryCodeDialog(int viewId) {
		// Marks the country currently shown on the button as selected before building the dialog,
		// so the picker opens on the current choice.
		if(R.id.btn_country_code == viewId && !isFinishing()) {
        	final String name = countryCodeButton.getText();
        	countryCodeList.selectCountry(name);
        	Dialog dialog = countryCodeList.createDialog(this, handler, this);
        	if (!isFinishing() && this != null) {
        		dialog.show();
        	}
        }
	}
	
	private void selectCountryCode(int which) {
		if (countryCodeButton != null) {
			// which must be a valid index into the loaded list. initViews passes 0, so
			// loadCountryCodes must have produced at least one entry.
			CheckableTitle item = countryCodeList.countries.get(which);
			// The title is expected to end in "(+code)". Example: "Name (+86)" has start at the
			// "(", so the substring from start+2 to length-1 gives the value "86". A title without
			// "(+" gives start -1 and takes from index 1 instead.
			String name = item.getTitle();
			countryCodeButton.setText(name);
			item.setChecked(true);
			countryCodeButton.setText(name);
			int start = name.indexOf("(+");
			countryCodeButton.setValue(name.substring(start + 2, name.length() - 1));
		} 
	}
    
    private void setCountryCodeText(Object value) {
    	// The visible text gets a leading "+", but the stored value does not. Example: 44 shows
    	// "+44" and stores "44"; doLogin adds the "+" again when it builds the login call.
    	if (countryCodeButton != null) {
    		try {
				countryCodeButton.setText("+" + value);
				countryCodeButton.setValue(String.valueOf(value));
			} catch (Exception e) {
				Logger.e("AccountMobileLoginActivity", "handleCountryCodeListItemClick e = " + e.toString());
			}
    	}
    }
	
	private void openRegOrForgetPage(int uiInint){
		final Intent intent = new Intent(this, AccountMobileRegActivity.class);
		final Bundle bundle = new Bundle();
		// An id matching neither link still starts the activity, but with an empty bundle and no
		// init type.
		if(R.id.tvlink_forget_pwd == uiInint) {
			bundle.putInt("intent_key_ui_inint_type", 2);
		}else if(R.id.tvlink_register == uiInint) {
			if(AccountMobileLoginActivity.this.isTalvaZa()){
				intent.putExtra("is_yunlogn", true);
				intent.putExtra("url", AccountMobileLoginActivity.this.getUrl());
				intent.putExtra("code", AccountMobileLoginActivity.this.getCode());
			}
			bundle.putInt("intent_key_ui_inint_type", 1);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 进行登陆
	 */
	private void doLogin() {
		// Checks run in a fixed order: country code and account first, then the password, then the
		// keyboard is hidden and the network is checked. The worker thread starts only if all of
		// these pass.
		final String account = getAccountInput();
		if(!checkAccountInput(getCountryCode(), account)){
			// checkAccountInput has already shown its own specific toast by this point, so a
			// failing account shows two toasts.
			showToast(this.getString(R.string.str_warmtip_accountInvalidate));
			accountInput.requestFocus();
			accountInput.selectAll();
			return;
		}
		
		final String password = getPasswordInput();
		if (!LoginUtil.isValidPassword(password)) {
			showToast(this.getString(R.string.str_warmtip_pwdInvalidate));
			passwordInput.requestFocus();
			passwordInput.selectAll();
			return;
		}
		
		SoftInputUtil.hideSoftInput(this);
		
		if (!NetworkUtil.isNetworkAvailable()) {
			showDialog(3);
			return;
		}
		// This branch has no body, so the normal task value does not affect the login path.
		if (UiTaskManager.getNormalTask() != 0) {
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread. Example: a code value "86" is sent as "+86"; the
				// outcome reaches handleMessage as messages from loginManager.
				loginManager.loginMobile2("+" + getCountryCode(), getAccountInput(), password);
				
			}
		}, "thread_login_mobile").start();
		// Shown after the thread starts; because it is not cancelable, a result message is what
		// normally dismisses it.
		showWaitDialog(this.getString(R.string.str_login_autologin_doing));
	}
	
	/**
	 * 获取手机输入框输入的内容
	 */
	private String getAccountInput() {
		// Returns "" rather than null when the view is missing, so callers can check length
		// without a null test; getCountryCode and getPasswordInput follow the same rule.
		if (accountInput != null) {
			return accountInput.getText().toString();
		} else {
			return "";
		}
	}
	
	private String getCountryCode() {
		if (this.countryCodeButton != null) {
			return countryCodeButton.getValue();
		}else{
			return "";
		}
	}
	
	/**
	 * 获取密码输入框的内容
	 */
	private String getPasswordInput() {
		if (this.passwordInput != null) {
			return this.passwordInput.getText().toString();
		} else {
			return "";
		}
	}
	
	private boolean checkAccountInput(String code, String phone){
		// Only checks that the values are present, not their format. An empty code shows the
		// area-code toast, and a present code with an empty phone shows the wrong-number toast;
		// both return false.
		boolean isLegal = true;
		if(code != null && code.length() > 0){
			if(phone == null || phone.length() <=0){
				ToastUtil.showToastByResId(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
				isLegal = false;
			}
		}else{
			ToastUtil.showToastByResId(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
			isLegal = false;
		}
		return isLegal;
	}


	/**
	 * 登陆结果处理
	 * @param loginResult 登录结果，100为成功
	 * @param url URL
	 */
	private void handleLoginResult(int loginResult, String url) {
		Logger.d("AccountMobileLoginActivity", "LoginActivity loginResult enter iResult = " + loginResult + " strURL=" + url);
		// Only 100 shows the success toast and saves the IMSI and account type 2. Every result,
		// including a failure, still hides the keyboard and calls gotoNextActivity2.
		if (100 == loginResult) { // login succ
			this.showToast(this.getString(R.string.str_login_success));
			AccountValidator.saveLastLoginImsi(SharedPrefsSettings.getInstance());
			LoginUtil.saveLoginAccountType(2);
		}

		SoftInputUtil.hideSoftInput(this);
		
		String imsi = PlatformInfo.getImsi();
		IAccountInfo account = AccountInfoFactory.getAccountInfo();
		if (account.getAccount() != null)
			com.tencent.beacon.f.a_2.a("imsi:"+imsi+" acc:"+account.getAccount());
		gotoNextActivity2();

		Logger.d("AccountMobileLoginActivity", "LoginActivity loginResult leave");
	}
	
	/**
	 * 展示消息
	 * @param message 消息内容
	 */
	private void showToast(String message) {
        ToastUtil.showToast(message, Toast.LENGTH_LONG);
	}
	
	/**
	 * 展示登陆中对话框
	 */
	private final void showWaitDialog(String msg) {
		// Skips building when a dialog is already showing or the activity is finishing, so doLogin
		// and autoLogin calling in turn leave one dialog.
		if ((loadingDialog == null || !loadingDialog.isShowing()) && !isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountMobileLoginActivity.class);
            builder.setMessage(msg)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	//取消登录
                        AccountMobileLoginActivity.this.loginManager.stop();
                    }
                });
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }

	}
	
	/**
	 * 取消登陆中对话框
	 */
	private final void dismissWaitDialog() {
		// Does nothing when no dialog exists or it is already hidden, so each handler case can
		// call it without checking.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	private void openForgetPwdPage(){
	    // Init type 2 gives the forget-password mode. It is reached from the OK button of dialog 1
	    // when dialogErrorType is 12290.
	    final Intent intent = new Intent(this, AccountMobileRegActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("intent_key_ui_inint_type", 2);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void openRegisterPage(){
	    // Init type 1 gives the register mode, without the yun-login extras that the link click
	    // adds. It is reached when dialogErrorType is 12294.
	    final Intent intent = new Intent(this, AccountMobileRegActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("intent_key_ui_inint_type", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void handleErrorCode(int errorCoder){	
		// Codes 18 and 203 open dialog 1 and leave msgString null, so no toast appears. Other
		// codes toast a short message, and unknown codes reuse the system-error text that 255 also
		// gets. Example: 18 gives a dialog whose OK opens registration via type 12294.
		String msgString =null;
		final String unknowErrString = this.getString(R.string.str_mobileregister_err_syserr);
		switch(errorCoder){
		case 1:
			msgString = this.getString(R.string.str_mobileregister_err_vesionerr);
			break;
		case 18:
			this.dialogMessage = this.getString(R.string.str_mobileregister_err_accerr);
			this.dialogErrorType = 12294;
			if (!isFinishing())
				showDialog(1);
			break;
		case 202:
			msgString = this.getString(R.string.str_mobileregister_err_freqlim);
			break;
		case 203:
			this.dialogMessage = this.getString(R.string.str_login_error_pwd);
			this.dialogErrorType = 8205;
			if (!isFinishing())
				showDialog(1);
			break;
		case 206:
			msgString = this.getString(R.string.str_mobileregister_err_codeexpeired);
			break;
		case 209:
			msgString = this.getString(R.string.str_mobileregister_err_codeerr);
			break;
		case 255:
			msgString = this.getString(R.string.str_mobileregister_err_syserr);
			break;
		case 404:
			msgString = this.getString(R.string.str_mobileregister_err_notfound);
			break;
		default:
			msgString = unknowErrString;
			break;
		}
		this.dismissWaitDialog();
		
		if(msgString != null){
			ToastUtil.showToast(msgString, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Does nothing, not even a wait dialog, when the account is not logged in.
		if (AccountInfoFactory.getAccountInfo().isLogined()) {
			showWaitDialog(this.getString(R.string.str_login_autologin_doing));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int iResult = 0;
                    // Blocking call on this worker thread. Its value becomes arg1 of the posted
                    // message, and arg2 is always 0, so onInitResult receives value 0.
                    iResult = UserIdentityProcessor.getInstance().getUserIdentity();
                    if (handler != null) {
                        if (iResult == 9) {
                            Message msg = handler.obtainMessage(
                                    8225,
                                    iResult, 0);
                            handler.sendMessage(msg);
                            return;
                        }
                        Message msg = handler.obtainMessage(
                                65537,
                                iResult, 0);
                        handler.sendMessage(msg);
                    }
                }
            }, "thread_get_user_id").start();
		}
	}
	
	/**
	 * 初始化返回回调函数
	 */
	public void onInitResult(int result, int value) {
		Logger.i("AccountMobileLoginActivity", "initResultHandle:result = " + result);
		// Dispatches on the init result code. Case 0 does not dismiss the wait dialog here, and
		// onInitSuccess closes it only on the isTalvaZa() branch.
		switch (result) {
		case 0:
			Logger.d("AccountMobileLoginActivity", "MSG_INIT_PROTOCOL_SUCC");
			onInitSuccess();
			break;
		case 1:
			/** 服务授权  **/
			dismissWaitDialog();
			PerfStatsDelegate.recordCount(30095);
			gotoAuthorizationActivity();
			break;
		case 3: {
			/**  服务维护中  **/
			Logger.d("AccountMobileLoginActivity", "MSG_INIT_RESULT_SERVER_MAINTANCE");
			dismissWaitDialog();
			ErrorDialogUtil.showServiceMaintainDialog(this);
			break;
		}
		case 4: {
			/**  版本过低  **/
			Logger.d("AccountMobileLoginActivity", "MSG_INIT_RESULT_VERSION_LIMIT");
			dismissWaitDialog();
			ErrorDialogUtil.showVersionLimitDialog(this);
			break;
		}
		case 5: {
			/**  网络出错  **/
			Logger.d("AccountMobileLoginActivity", "MSG_INIT_RESULT_ERR_NET");
			dismissWaitDialog();
			// Handled like message 8208: the service is stopped and dialog 2 shows the
			// network-failure text.
			loginManager.stop();
			this.dialogMessage = this.getString(R.string.str_login_error_network_fail);
			if (!isFinishing())
				showDialog(2);
			break;
		}
		case 7: {
            Logger.d("AccountMobileLoginActivity", "MSG_INIT_RESULT_ERR_NET");
            dismissWaitDialog();
            ErrorDialogUtil.showArgumentErrorDialog(this);
            break;
        }
        case 8: {
            /** 响应内容为空.  **/
            Logger.d("AccountMobileLoginActivity", "MSG_INIT_RESULT_RESPONSE_EMPTY");
            dismissWaitDialog();
            ErrorDialogUtil.showEmptyResponseDialog(this, value);
            break;
        }
		case 9: {
		    /** 初始化阶段 没有IMEI **/
		    Logger.d("AccountMobileLoginActivity", "MSG_WITHOUT_IMEI");
		    dismissWaitDialog();
		    // Reached from autoLogin when the identity result is 9, with value 0 from that
		    // message's arg2.
		    ErrorDialogUtil.showNoImeiDialog(this, value);
		    break;
		}
		default: {
			dismissWaitDialog();
			ErrorDialogUtil.showLoginUnknownErrorDialog(this, result);

		}
		}
	}
	
    private void onInitSuccess() {
    	SoftInputUtil.hideSoftInput(this);
        // Records the last login as account type 2 before the next login step starts, matching the
        // type handleLoginResult saves.
        PreferenceStore.getInstance().putInt("LAST_LOGINED_ACCOUNT_TYPE", 2);
        
        if(isTalvaZa()){
        	
            dismissWaitDialog();
            if(talvaZaHelper == null){
            	talvaZaHelper = new TalvaZaModel(this, getCode());
            }
            talvaZaHelper.startLogin();
        }else{
            // resultCallback was set to this activity in initData, so results come back through
            // handleTalvazaResult and loginAffirm.
            startLogin(resultCallback, false);
        }
       
        
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(UiTaskManager.getNormalTask() == 20) { //来自好友分布的帐号登录入口
				Logger.e("AccountMobileLoginActivity", "clear removeTask \u8fd9\u91cc");
				UiTaskManager.removeCurrentTask();
				Intent intent = new Intent(this, FriendMapActivity.class);
				intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
			cancelLoginFinish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleTalvazaResult(int result, TalvaZaResult lr) {
		// Posts through the handler so the result is handled in handleMessage with the other
		// login messages.
		Message msg = handler.obtainMessage();
        msg.arg1 = result;
        msg.obj = lr;
        msg.what = 130;
        handler.sendMessage(msg);
	}

	@Override
	public void loginAffirm(int flag) {
		// flag travels as arg1 of message 131, which becomes the yun_login_result extra for
		// LoginResultActivity.
		Message msg = handler.obtainMessage();
		msg.arg1 = flag;
		msg.what = 131;
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every dialog builder in this activity is keyed by this class, so this closes the wait,
		// error and IMEI dialogs when the activity is destroyed.
		DialogManager.dismissAll(AccountMobileLoginActivity.class);
	}

	/** 提示信息对话框 */
    private void showImeiDialog() {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountMobileLoginActivity.class);
		builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(
				R.string.imei_disable).setPositiveButtonRes(
				R.string.continue_login,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doLogin();
					}
				}).setNegativeButtonRes(R.string.view_guide,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent issueIntent = new Intent();
						issueIntent.setClass(AccountMobileLoginActivity.this,
								WebUI.class);
						StringBuilder builder = new StringBuilder();
						builder.append("http://help.example/html/questions/imei.html?hl=");
						builder.append((int) LocaleUtil.getLanguageCode());
						issueIntent.putExtra("url", builder.toString());
						startActivity(issueIntent);
					}
				});
		Dialog ad = builder
				.create(2);
		ad.show();
	}

}
