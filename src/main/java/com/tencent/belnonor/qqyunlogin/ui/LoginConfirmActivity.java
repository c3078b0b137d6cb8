/*
 * Shows the confirmation screen for a scanned-code login and forwards its outcome to
 * LoginResultActivity. initData reads the code, login type and entry source from the intent,
 * builds a TalvaZaModel with this activity as listener, wires the two buttons and reports which
 * entry the user came from. Confirm shows a blocking dialog and calls affirmLogin2; cancel or
 * top-bar back calls cancel3, reports 30079 and finishes. The model answers through
 * handleTalvazaResult or loginAffirm. The handler either dismisses the dialog and hands the result
 * back to the model, or opens the result screen with the code.
 */
package com.tencent.belnonor.qqyunlogin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import executor.BackgroundExecutor;

import app.talvaza.TalvaZaModel;
import app.talvaza.TalvaZaResult;
import app.talvaza.TalvaZaListener;

import app.report2.SoftUseUploadController;

public class LoginConfirmActivity extends PimBaseActivity implements TalvaZaListener {

	/**
	 * Stays 0 when there is no intent, which matches neither constant, so onUIInitFinished then
	 * skips scanAndLoginSuccess.
	 */
	private int loginType;
	private TalvaZaModel presenter = null;
	
	public static final int LOGIN_BY_NUM = 2;
	public static final int LOGIN_BY_LOGINKEY = 3;
	public static final String INTENT_IS_LOGIN_BY_NUM = "INTENT_IS_LOGIN_BY_NUM";
	private Dialog dialog = null;

	/**
	 * Kept at -1 when absent and passed unchanged to LoginResultActivity, so that screen reports
	 * the same entry path.
	 */
	private int jumpFrom = -1;
	private String code;
	
	@Override
	protected void initData() {
		// read intent
		Intent intent = getIntent();
		if (intent != null) {
			code = intent.getStringExtra("code");
			// A missing extra defaults to LOGIN_BY_LOGINKEY, so an intent without the flag goes
			// straight to scanAndLoginSuccess once the UI is ready.
			loginType = intent.getIntExtra(INTENT_IS_LOGIN_BY_NUM,
					LOGIN_BY_LOGINKEY);
			jumpFrom = intent.getIntExtra(BeginScanActivity.JUMP_FROM, -1);
		}
		
		// Created before the click listeners are attached because both buttons, the back handler
		// and onUIInitFinished dereference presenter; code may be null when no intent arrived.
		presenter = new TalvaZaModel(this, code);
		
		// init content view
		setContentView(R.layout.layout_login_confirm);
		findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
		findViewById(R.id.btn_confirm_cancel).setOnClickListener(clickListener);
		initTopBar();
		if(jumpFrom == BeginScanActivity.SCAN_MANAGEMENT){
			//从"扫一扫"图标进入
			SoftUseUploadController.reportCount(36234, false);
		}else if(jumpFrom == BeginScanActivity.GRID_MANAGEMENT){
			//从九宫格进入
			SoftUseUploadController.reportCount(36240, false);
		}	
	}

	@Override
	protected void onUIInitFinished() {
		// Only the login-key path starts the model automatically; LOGIN_BY_NUM waits for the user
		// to press confirm.
		if (loginType == LOGIN_BY_LOGINKEY) 
			presenter.scanAndLoginSuccess();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 注销该activity的所有dialog
		DialogManager.dismissAll(LoginConfirmActivity.class);
	}

	/*
	 * ***************************LOGIC*************************************
	 */

	private void initTopBar() {
		final AndroidLTopbar topBar = (AndroidLTopbar) this
				.findViewById(R.id.top_bar_confirm);
		topBar.setStyle(4);
		topBar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel3 runs on the background executor and the activity finishes at once
				// without waiting for it, unlike cancelLogin, which calls it on the UI thread.
				BackgroundExecutor.getInstance().execute(new Runnable() {		
					@Override
					public void run() {
						presenter.cancel3();
					}
				});
				SoftUseUploadController.reportFourValues(30079, 2, 0, 0);
				LoginConfirmActivity.this.finish();
				
			}
		});
		topBar.setTitleText(getString(R.string.confirm_activity_title));
	}
	
	private void confirmLogin() {
		presenter.affirmLogin2();
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				// The dialog is shown before affirmLogin2 so it is already visible while the
				// request runs; message 1 is what closes it.
				showConfirmDialog("");
				confirmLogin();
				break;

			case R.id.btn_confirm_cancel:
				cancelLogin();
				break;

			default:
				break;
			}
		}
	};

	private void cancelLogin() {
		presenter.cancel3();
		SoftUseUploadController.reportFourValues(30079, 2, 0, 0);
		finish();
	}

	private void showConfirmDialog(String msg) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
				LoginConfirmActivity.class);
		// Not cancelable, so the dialog stays up until dismissDialog or DialogManager.dismissAll
		// in onDestroy closes it.
		builder.setSecondaryMessage(msg).setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});

		// Stored in the field so dismissDialog can close it later.
		dialog = builder.create(3);
		dialog.show();
	}

	private void dismissDialog() {
		// The null and isShowing checks make this a no-op when confirm was never pressed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	


	/*
	 * ***************************CALLBACK*************************************
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Listener callbacks are reposted here so the UI work runs on the looper of the thread
			// that created the activity. Message 1 comes from handleTalvazaResult and 2 from
			// loginAffirm.
			switch (msg.what) {
			case 1:
				dismissDialog();
				TalvaZaResult talvaZaResult = (TalvaZaResult) msg.obj;
				presenter.handleResult(talvaZaResult, msg.arg1);
				break;
			case 2:
				// The result code travels as YUN_LOGIN_RESULT, where LoginResultActivity treats 0
				// as success and 3 as timeout.
				Intent intent = new Intent(LoginConfirmActivity.this, LoginResultActivity.class);
				intent.putExtra(LoginResultActivity.YUN_LOGIN_RESULT, msg.arg1);
				intent.putExtra(BeginScanActivity.JUMP_FROM, jumpFrom);
				
				startActivity(intent);
				LoginConfirmActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void handleTalvazaResult(int result, TalvaZaResult talvaZaResult) {
		// obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
		// queues it for handleMessage.
		Message msg = handler.obtainMessage();
		msg.arg1 = result;
		msg.obj = talvaZaResult;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void loginAffirm(int result) {
		Message msg = handler.obtainMessage();
		msg.arg1 = result;
		msg.what = 2;
		handler.sendMessage(msg);
	}
}
