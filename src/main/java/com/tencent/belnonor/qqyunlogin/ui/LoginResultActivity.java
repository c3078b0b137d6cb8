/*
 * Shows the outcome of the login started on the confirm screen. readJumpFromIntent loads the
 * result code and entry source, then the layout and top bar are set up. A code of 0 hides the
 * rescan button and reports success; any other code switches to the failure look, and 3 further
 * replaces the texts with timeout ones. On failure the rescan button reopens CodeCaptureActivity
 * when the network is up, otherwise it shows a dialog offering the wireless settings. Both the
 * top-bar back arrow and the back key finish the activity.
 */
package com.tencent.belnonor.qqyunlogin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import network.NetworkChecker;

import app.AppContext;

import app.report2.SoftUseUploadController;

public class LoginResultActivity extends PimBaseActivity {
	/**
	 * Defaults to 0, the success value, when the intent or the extra is missing.
	 */
	private int resultCode = 0;
	private View rescanButton = null;	
	private TextView tipsText = null;	
	AndroidLTopbar topBar = null;
	public static final String YUN_LOGIN_RESULT = "yun_login_result";

	private int jumpFrom = -1;
	
	@Override
	protected void initData() {
		readJumpFromIntent();
		setContentView(R.layout.layout_login_success);
		// Must run before showFailure, which sets the title on topBar; the success title set here
		// is then overwritten on failure.
		initTopBar();
		
		if (resultCode != 0) { //失败或超时
			showFailure(resultCode);
		} else { //登录成功
			// Rescan is only offered after a failure.
			findViewById(R.id.btn_rescan).setVisibility(View.GONE);
			if(jumpFrom == BeginScanActivity.SCAN_MANAGEMENT){
				//从"扫一扫"图标进入
				SoftUseUploadController.reportCount(36235, false);
			}else if(jumpFrom == BeginScanActivity.GRID_MANAGEMENT){
				//从九宫格进入
				SoftUseUploadController.reportCount(36241, false);
			}
		}	
	}
	
	@Override
	protected void onUIInitFinished() {
		if (resultCode == 0) {
			// The success report is sent once the UI has finished initializing, not from initData.
			SoftUseUploadController.reportFourValues(30079, 1, 0, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 注销该activity的所有dialog
		DialogManager.dismissAll(LoginResultActivity.class);
	}
	
	/*
	 * ***************************LOGIC*************************************
	 */

	private void readJumpFromIntent() {//确认登录界面传入结果码
		Intent intent = getIntent();
		if (intent != null) {		
			resultCode = intent.getIntExtra(YUN_LOGIN_RESULT,0);
			jumpFrom = intent.getIntExtra(BeginScanActivity.JUMP_FROM, -1);//区分从"扫一扫"图标或者九宫格进入
		}
	}

	private void showFailure(int result) {
		
		// Swaps the tip icon to the error drawable for every non-zero result.
		findViewById(R.id.iv_rescan_tips).setBackgroundResource(R.drawable.bicon_error);
		
		topBar.setTitleText(getString(R.string.failed_activity_title));
		// tipsText is only assigned here, so showTimeout depends on this having run first.
		tipsText = (TextView) this.findViewById(R.id.tv_rescan_tips);
		tipsText.setText(R.string.talvaza_fail_tips);

		
		rescanButton = findViewById(R.id.btn_rescan);
		rescanButton.setVisibility(View.VISIBLE);
		rescanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetworkChecker.isNetworkAvailable(AppContext.context) ){
					//有网络情况下进入下面逻辑
					Intent intent = new Intent();
					intent.setClass(LoginResultActivity.this, CodeCaptureActivity.class);
					// With CLEAR_TOP, if a CodeCaptureActivity is already in the task, the
					// activities above it are finished and that instance is reused.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);	
					
					finish();
				} else {
					//如果没有网络
					DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(LoginResultActivity.this, LoginResultActivity.class);
					builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
					.setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// Some devices may lack this settings screen; the exception is
								// caught and a plain alert says the operation is not supported.
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
							catch(Exception e) {
								new AlertDialog.Builder(LoginResultActivity.this)
						    	.setTitle(getString(R.string.str_fail))
						    	.setMessage(getString(R.string.str_operation_cannot_support))
						    	.setPositiveButton(R.string.str_OK, null)
						    	.create()
						    	.show();
							}
						}
					});
			
					Dialog dialog = builder.create(1);
					dialog.show();
				}
			}
		});

		// Result 3 overlays the timeout title and tips on the failure screen; any other non-zero
		// code, for example 1, keeps the failed title and fail tips.
		if (3 == result) { // 超时
			showTimeout();
		}
	}


	
	private void showTimeout() {
		topBar.setTitleText(getString(R.string.timeout_activity_title));
		// Relies on showFailure having set tipsText and topBar first.
		tipsText.setText(R.string.talvaza_timeout_tips);
	}
	
	private final void initTopBar() {
		topBar = (AndroidLTopbar) LoginResultActivity.this
				.findViewById(R.id.top_bar_success);
		topBar.setStyle(4);
		topBar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		topBar.setTitleText(getString(R.string.success_activity_title));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			 // Only the first, non-repeated press finishes the activity while it is not already
			 // finishing; a held key or a second press falls through to the default handling.
			 if (event.getRepeatCount() == 0 && isFinishing() == false) {
				 finishActivity();
				 return true;
			 }
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishActivity() {
		finish();
	}
	
}
