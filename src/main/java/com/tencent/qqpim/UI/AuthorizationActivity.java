/*
 * Android screen where the user enters a verification code for the account. Once the UI is ready,
 * it starts a background status query and asks for a code to be sent. Submitting checks the
 * entered code asynchronously: it shows a progress dialog, and the check reports back through the
 * handler. Dialog ids 1 to 3 show the code-error, network-error and code-expired messages. One
 * click listener serves every button.
 */
package com.tencent.qqpim.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.account.AccountSettingActivity;
import com.tencent.qqpim.UI.utils.AccountHelper;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.utils.ToastUtils;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.security.verify.VerifyCodeRequester;
import com.tencent.qqpim.sdk.utils.log.PimLog;
import add.LoadingDialogs;

public class AuthorizationActivity extends PimBaseActivity {

	private EditText verifyCodeEdit = null;
	private Button confirmButton = null;
	private Button resendButton = null;
	TextView tipsView = null;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Receives the asynchronous result of checkVerifyCode; AuthHandler is given this activity so
	 * it can react to that result.
	 */
	final Handler handler = new AuthHandler(this);
	
	/**
	 * Shared by the confirm button, the resend button and the top bar's right button, so
	 * AuthClickListener must tell these views apart.
	 */
	private final View.OnClickListener clickListener = new AuthClickListener(this);
	
	@Override
	protected void initUI2() {
		setContentView(R.layout.layout_authorization);
		
		setupTopBar();
		
	    verifyCodeEdit = (EditText) findViewById(R.id.EditText_dialog_device_limit_veritycode);
	    verifyCodeEdit.setOnFocusChangeListener(new VerifyCodeFocusListener(this));
	    
	    confirmButton = (Button) findViewById(R.id.Button_dialog_device_limit_OK);
	    resendButton = (Button) findViewById(R.id.Button_reget_verifycod);
	    
	    tipsView = (TextView) findViewById(R.id.tv_device_limit_tips);
	    
	    confirmButton.setOnClickListener(clickListener);
	    resendButton.setOnClickListener(clickListener);
		
	}

	@Override
	protected void onUIInitFinished2() {
		// 启动安全保护绑定状态查询线程
		querySecurityStatus();
		
		// The status query runs on its own thread, so it proceeds alongside this code request
		// rather than before it.
		requestVerifyCode();
	}

	@Override
	protected void initData2() {
	}
	
	private final void setupTopBar()
	{
		TopBar topBar = (TopBar) findViewById(R.id.layout_device_limit_topbar);
		topBar.setTitleText(R.string.str_authorization_activity);
		topBar.setRightButtonText(R.string.str_logout);
		topBar.setRightButton(true, clickListener);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 1 is a wrong code, 2 a network error and 3 an expired code; any other id returns
		// null.
		switch (id) {
		case 1:
			// 验证码错误
			dialog = DialogFactory.createDialog(
					AuthorizationActivity.this,
					AuthorizationActivity.this.getString(R.string.str_warmtip_title),
					AuthorizationActivity.this.getString(R.string.str_verycode_error), new VerifyErrorCallback(this), null, true);
			break;
		case 2:
			// 网络错误
			dialog = DialogFactory.createMessageDialog(
					AuthorizationActivity.this,
					AuthorizationActivity.this.getString(R.string.str_security_protect_net_error));
			break;
		case 3:
			// 验证码过期
			dialog = DialogFactory.createMessageDialog(
					AuthorizationActivity.this,
					AuthorizationActivity.this.getString(R.string.str_verycode_expire));
			break;
			default:
		}
		return dialog;
	}

	/**
	 * 请求验证码
	 */
	final void requestVerifyCode() {
		// 提示成功发送验证码
		ToastUtils.show(R.string.str_mobileregister_sms_valide_code_sended,
				Toast.LENGTH_LONG);

		// 请求验证码
		VerifyCodeRequester requester = new VerifyCodeRequester();
		requester.requestVerifyCode();
		PimLog.i("AuthorizationActivity", "getVerifyCode");
	}
	
	/**
	 * 启动安全保护绑定状态查询线程
	 */
	private void querySecurityStatus() {
		new Thread(new AccountSecurityQueryTask(this), "AccSecurityQuery").start();
	}
	
	/**
	 * 打开帐号设置界面（清除其上的界面）
	 */
	final void openAccountSetting() {
		Intent settingIntent = new Intent(this, AccountSettingActivity.class);
		// If AccountSettingActivity is already on the back stack, CLEAR_TOP finishes the
		// activities above it, including this one.
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(settingIntent);
	}
	
	/**
	 * 验证验证码
	 */
	final void submitVerifyCode() {
		// 获取用户输入的验证码
		String verifyCode = verifyCodeEdit.getText().toString();
		
		// Empty input only shows a toast and returns, so no progress dialog or request is started.
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.show(R.string.str_vcode_tip3, Toast.LENGTH_LONG);
			return;
		}
		
		showProgress(getString(R.string.str_security_protect_verifycodeing));

		// 验证验证码，结果发送到handler
		VerifyCodeRequester vcr = new VerifyCodeRequester();
		// The check completes later; the progress dialog stays up until dismissProgress is called.
		vcr.checkVerifyCode(handler, verifyCode);
	}

	private void showProgress(String msg) {
		// Each call replaces the stored reference, so dismissProgress can only close the most
		// recently shown dialog.
		progressDialog = LoadingDialogs.showLoadingDialogSafe(
				AuthorizationActivity.this,
				msg, true, true, new ProgressCancelListener(this));
	}
	
	final void dismissProgress() {
		// progressDialog is null until the first submission, and dismissing is skipped if the
		// dialog is no longer showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key event is still passed to super, so the default back handling runs after
			// this.
			AccountHelper.handleBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
