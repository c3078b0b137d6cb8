/*
 * Shows the outcome of a cloud login from the "yun_login_result" extra, where 0 means success; 0
 * is also the value when the extra is missing. A non-zero code switches the screen to the failure
 * look with a rescan button, and code 3 further swaps in the timeout texts. Leaving by the top bar
 * or the back key goes to LogoutActivity after success, or back to BeginScanActivity after
 * failure, clearing activities above it. Rescanning goes straight to CodeCaptureActivity when the
 * network is up.
 */
package com.tencent.qqpim.qqyunlogin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.ui.LogoutActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

public class LoginResultActivity extends PimBaseActivity {

	/**
	 * 登录结果
	 */
	private int loginResult = 0;
	
	/**
	 * 重新扫码
	 */
	private View rescanButton = null;
	
	private TextView tipsView = null;
	
	/**
	 * Set by initTopBar. showFailure and showTimeout overwrite its title, so initTopBar must run
	 * before them.
	 */
	AndroidLTopbar topBar = null;
	

	@Override
    protected void initData() {
	    // initViews and onUIInitFinished branch on loginResult, so this read must happen before
	    // them.
	    onDone();
	}

	@Override
    protected void initViews() {
		setContentView(R.layout.layout_login_success);
		// Must run before showFailure, which relies on topBar and replaces the success title set
		// here.
		initTopBar();
		if(0 != loginResult){
			showFailure(loginResult);
		}else{
			// On success only the rescan button is hidden, and the success title from initTopBar
			// stays.
			findViewById(R.id.btn_rescan).setVisibility(View.GONE);
		}
	}

    @Override
    protected void onUIInitFinished() {
        // The value-1 record is made only for result 0, while the cancel paths elsewhere record
        // value 2.
        if (0 == loginResult) {
            PerfStatsDelegate.recordSpan(30079,
                    1, 0, 0);
        }
    }


	private void onDone() {
		Intent intent = getIntent();
		if (intent!=null) {
			loginResult = intent.getIntExtra("yun_login_result", 0);
		}
	}
	
	
	private void showFailure(int result) {
		findViewById(R.id.iv_rescan_tips).setBackgroundResource(R.drawable.bicon_error);
		topBar.setTitleText(getString(R.string.failed_activity_title));
		tipsView = (TextView) findViewById(R.id.tv_rescan_tips);
		tipsView.setText(R.string.talvaza_fail_tips);
		rescanButton = findViewById(R.id.btn_rescan);
		rescanButton.setVisibility(View.VISIBLE);
		rescanButton.setOnClickListener(
	    		new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetworkUtil.isNetworkAvailable()) {
							// 网络可用，重新扫码
							Intent intent = new Intent();
					        intent.setClass(LoginResultActivity.this, CodeCaptureActivity.class);
					        // If a CodeCaptureActivity is already in the task, the activities
					        // above it are closed rather than a new one being stacked on top.
					        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
						} else {
							// 网络不可用，提示开启网络访问提示框
							DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
									LoginResultActivity.this,
									LoginResultActivity.class);
							builder.setMessageRes(R.string.dialog_net_access_err)
									.setTitleRes(R.string.str_warmtip_title)
									.setIconRes(
											android.R.drawable.ic_dialog_alert)
									.setPositiveButtonRes(
											R.string.str_view_net_setting,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														Intent intent = new Intent(
																"android.settings.WIRELESS_SETTINGS");
														startActivity(intent);
													} catch (Exception e) {
														new AlertDialog.Builder(
																LoginResultActivity.this)
																.setTitle(getString(R.string.str_fail))
																.setMessage(
																		getString(R.string.str_operation_cannot_support))
																.setPositiveButton(
																		R.string.str_OK,
																		null)
																.create()
																.show();
													}
												}
											});
							// Registered under this class, so onDestroy dismisses it if it is
							// still shown.
							Dialog dialog = builder.create(1);
							dialog.show();
							}
						}
				});
		
		// Runs after tipsView is assigned above. For code 3, the timeout title and tips replace
		// the failure ones.
		if (3==result) {
			showTimeout();
		}
	}
	
	private void showTimeout() {
		topBar.setTitleText(getString(R.string.timeout_activity_title));
		tipsView.setText(R.string.talvaza_timeout_tips);
	}
	

	
	private final void initTopBar() {
		topBar = (AndroidLTopbar)findViewById(R.id.top_bar_success);
		topBar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToHome();
            }
        }, R.drawable.topbar_back_def);
		topBar.setTitleText(getString(R.string.success_activity_title));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Only the first back event is taken over, and only while the activity is not finishing;
		// repeats and other keys go to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(!isFinishing()){
				backToHome();
				isHandled = true;
			}
		}
		return isHandled || super.onKeyDown(keyCode, event);
		
	}
	
	private void backToHome(){
	    Intent intent = new Intent();
	    // Example: result 0 leads to LogoutActivity, while 3 or 602 lead back to BeginScanActivity
	    // to start over.
	    if (0==loginResult) {
	    	intent.setClass(this, LogoutActivity.class);
	    }else{
	    	intent.setClass(this, BeginScanActivity.class);
	    }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		finish();
	}
	
	  @Override
	    protected void onDestroy() {
	  	
	    	
	    	super.onDestroy();
	    	DialogManager.dismissAll(LoginResultActivity.class);
	    }
	
}
