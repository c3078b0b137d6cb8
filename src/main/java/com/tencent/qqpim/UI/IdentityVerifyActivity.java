/*
 * Asks for an account and password to verify the user's identity before a security action, whose
 * code comes from the "SECURITY_ACTION" extra (-1 if absent). The next-step button starts
 * disabled, with passwordWatcher attached to the password field; submitVerify shows progress and
 * passes both fields to the VerifyService. The verifier is built with verifyHandler, so results
 * arrive there and can lead to showVcodeDialog for an image code or to the dialogs onCreateDialog
 * builds from promptMessage. onBindResult then sets the activity result, requesting bind info only
 * for action 1287.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.util.PwdInputHelper;
import com.tencent.qqpim.UI.util.VcodeInputFilter;
import com.tencent.qqpim.sdk.interfaces.VerifyService;
import com.tencent.qqpim.verify.VerifyManager;
import add.LoadingDialogs;

public class IdentityVerifyActivity extends PimBaseActivity {

	private TextView nextStepText;
	private Button vcodeOkButton;
	private Button vcodeCancelButton;

	/**
	 * QQ号码输入框
	 */
	EditText accountInput = null;
	/**
	 * QQ密码输入框
	 */
	EditText passwordInput = null;
	/**
	 * 下一步按钮
	 */
	Button nextStepButton = null;

	/**
	 * 验证服务
	 */
	VerifyService verifier = null;

	Context context = null;

	Activity activity = null;

	@Override
	protected void initData() {
		// context and activity both point at this instance.
		context = this;
		activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			// 获取当前执行的Action
			securityAction = intent.getIntExtra("SECURITY_ACTION", -1);
		}
		// verifyHandler is a field initializer, so it already exists when initData runs. The
		// verifier is created only once.
		if (verifier == null) {
			verifier = new VerifyManager(context, verifyHandler);
		}
	}

	/**
	 * 对当前的activity进行初始化
	 */
	@Override
	protected void initUI() {
		setContentView(R.layout.layout_identity_verify);
		initTopBar();
		accountInput = (EditText) findViewById(R.id.EditText_identity_verify_Account);
		passwordInput = (EditText) findViewById(R.id.EditText__identity_verify_PWD);
		passwordInput.addTextChangedListener(passwordWatcher);
		nextStepButton = (Button) findViewById(R.id.btn_identity_verify_nextstep);
		// Starts disabled, so an empty password cannot be submitted from the button.
		nextStepButton.setEnabled(false);
		nextStepButton.setOnClickListener(new NextStepClickListener(this));
	}

	/**
	 * 初始化顶部的一个TopBar
	 */
	private final void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.layout_identity_verify_top_bar);
		topBar.setTitleText(R.string.setting_security_protect);
		topBar.setLeftButton(true, new IdentityVerifyBackListener(this), R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);
	}

	/**
	 * 当前的activity加载后
	 */
	@Override
	protected void afterInitUI() {
		// 如果QQ号码不为空，则将QQ号码显示出来
		String account = verifier.getAccount();
		// Pre-fills the account the verifier already knows; a null account leaves the field empty.
		if (account != null) {
			accountInput.setText(account);
		}
		if (passwordInput != null) {
			passwordInput.requestFocus();
		}
	}

	/**
	 * 当前的页面需要执行的动作
	 */
	private int securityAction = -1;

	/**
	 * 开始进行验证
	 */
	final void submitVerify() {
		// An empty password does nothing: no progress is shown and no request is made.
		if (passwordInput != null) {
			if (passwordInput.length() > 0) {
				showProgress(this.getString(R.string.str_identity_verify));
				verifier.verify(accountInput.getText().toString(), passwordInput.getText().toString());
			}
		}
	}

	 final Handler verifyHandler = new VerifyResultHandler(this);

	int pendingAction;
	/**
	 * 需要显示的提示信息
	 */
	String promptMessage;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 1 builds a confirm dialog wired to VcodeConfirmListener, and id 2 a plain message
		// dialog; both show promptMessage as it was when the dialog was created. Other ids return
		// null.
		if (id == 1) {
			dialog = DialogFactory.createDialog(this, this.getString(R.string.str_warmtip_title), promptMessage,
					new VcodeConfirmListener(this), null, true);
		} else if (id == 2) {
			dialog = DialogFactory.createMessageDialog(this, promptMessage);
		}
		return dialog;
	}

	/**
	 * 进度显示
	 */
	private ProgressDialog progressDialog;

	/**
	 * 显示进度条
	 */
	final void showProgress(String title) {
		// Each call replaces the stored dialog. A user cancel goes to ProgressCancelListener.
		progressDialog = LoadingDialogs.showLoadingDialogSafe(this, title, true, true,
				new ProgressCancelListener(this));
	}

	/**
	 * 隐藏进度条
	 */
	final void dismissProgress() {
		// Safe to call when no progress dialog was created or it is already hidden.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 验证码输入对话框
	 */
	Dialog vcodeDialog;

	/**
	 * 验证码输入框
	 */
	EditText vcodeInput;
	/**
	 * 验证码图片
	 */
	ImageView vcodeImage;

	/**
	 * 显示验证码输入对话框
	 */
	final void showVcodeDialog() {
		if (!this.isFinishing()) {
			View vcodeLayout = null;
			// An inflate failure is swallowed and leaves vcodeLayout null, so no dialog appears.
			try {
				vcodeLayout = LayoutInflater.from(this).inflate(R.layout.login_vcode_dialog, null);
			} catch (InflateException ee) {

			}
			if (vcodeLayout != null) {
				vcodeInput = (EditText) vcodeLayout.findViewById(R.id.EditText_VCode);
				vcodeInput.setSelectAllOnFocus(true);
				vcodeInput.requestFocus();
				vcodeInput.setText("");
				VcodeInputFilter inputFilter = new VcodeInputFilter();
				// Input passes VcodeInputFilter and is then cut to at most 16 characters.
				vcodeInput.setFilters(new InputFilter[] { inputFilter, new InputFilter.LengthFilter(16) });
				vcodeImage = (ImageView) vcodeLayout.findViewById(R.id.ImageView_VCode);
				Bitmap bm = verifier.getVcodeBitmap();
				// The dialog is built only when the verifier has a code image; without one,
				// nothing is shown.
				if (bm != null) {
					vcodeImage.setImageBitmap(bm);

					nextStepText = (TextView) vcodeLayout.findViewById(R.id.TextView_Next);
					nextStepText.setOnClickListener(new NextTextClickListener(this));
					vcodeOkButton = (Button) vcodeLayout.findViewById(R.id.Button_Vcode_OK);
					vcodeOkButton.setOnClickListener(vcodeClickListener);
					vcodeOkButton.setEnabled(true);
					vcodeCancelButton = (Button) vcodeLayout.findViewById(R.id.Button_Vcode_Cancel);
					vcodeCancelButton.setOnClickListener(vcodeClickListener);
					vcodeCancelButton.setEnabled(true);
					vcodeDialog = new Dialog(this, R.style.dialog);
					vcodeDialog.setOwnerActivity(this);
					vcodeDialog.show();
					// The content view is set after show, and the window is then adjusted by
					// PwdInputHelper.
					vcodeDialog.getWindow().setContentView(vcodeLayout);
					PwdInputHelper.setupWindow(this, vcodeDialog.getWindow());
				}
			}
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener vcodeClickListener = new VcodeClickListener(this);

	/**
	 * 密码输入框文本监听
	 */
	private TextWatcher passwordWatcher = new PasswordWatcher(this);

	/**
	 * 隐私数据绑定
	 */
	final void onBindResult() {
		boolean bindResult = false;
		// Any action other than 1287 returns RESULT_OK straight away. For 1287, requestBindInfo is
		// called while progress shows. True yields RESULT_CANCELED and false yields RESULT_OK. The
		// activity is not finished here.
		if (securityAction != 1287) {
			IdentityVerifyActivity.this.setResult(RESULT_OK);
		} else {
			showProgress(getString(R.string.str_request_security_bind_infor));
			bindResult = verifier.requestBindInfo();
			if (bindResult) {
				IdentityVerifyActivity.this.setResult(RESULT_CANCELED);
			} else {
				IdentityVerifyActivity.this.setResult(RESULT_OK);
			}
			dismissProgress();
		}
	}

}
