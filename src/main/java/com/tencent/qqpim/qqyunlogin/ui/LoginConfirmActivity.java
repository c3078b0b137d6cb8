/*
 * Shows the login confirmation for a scanned code and relays the user's choice through
 * TalvaZaModel. When opened without an INTENT_IS_LOGIN_BY_NUM extra (default 3), it first sends
 * action 4 by itself. Confirming shows a wait dialog and sends action 5; cancelling sends action 3
 * and closes the screen. Model callbacks arrive on a worker thread and are re-posted to handler:
 * message 1 dismisses the wait dialog and feeds the result to handleResult, and message 2 opens
 * LoginResultActivity with the final status.
 */
package com.tencent.qqpim.qqyunlogin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.qqyunlogin.model.LoginCallback;
import com.tencent.qqpim.qqyunlogin.model.LoginResult;
import com.tencent.qqpim.qqyunlogin.model.TalvaZaModel;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

public class LoginConfirmActivity extends PimBaseActivity implements
		LoginCallback {
	
	/**
	 * Created in initData and used by the buttons, the top bar and the handler; it holds the
	 * scanned code for every request.
	 */
	private TalvaZaModel loginModel = null;
	
	/**
	 * The scanned code from the "code" extra. It is null when the extra is absent, and requests
	 * then keep an empty code.
	 */
	private String code = null;
	
	private Dialog waitDialog = null;
	
	/**
     * 登录方式
     */
    private int loginType;
    
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				// The wait dialog cannot be cancelled, so it stays open until a protocol result
				// arrives as handler message 1.
				showWaitDialog("");
				onConfirm();
				break;
			case R.id.btn_confirm_cancel:
				onCancel2();
				break;
			}
		}
	};
	
	@Override
    protected void initData() {
	    Intent intent = getIntent();
        if (intent != null) {
            code = intent.getStringExtra("code");
            // LoginNavigator.startLoginConfirm passes 2 here, so only callers that omit the extra
            // or pass 3 trigger the automatic action 4.
            loginType = intent.getIntExtra("INTENT_IS_LOGIN_BY_NUM", 3);
        }
		loginModel = new TalvaZaModel(this, code);
	}
	
	@Override
    protected void initViews() {
		setContentView(R.layout.layout_login_confirm);
        View confirmButton = findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(clickListener);
		View decline = findViewById(R.id.btn_confirm_cancel);
		decline.setOnClickListener(clickListener);
		
		onDone();
	}
	
    @Override
    protected void onUIInitFinished() {
        if (loginType == 3) {
            loginModel.onScanAndLoginSuccess();
        }
    }
	
	private final void onDone() {
		AndroidLTopbar topBar = (AndroidLTopbar)findViewById(R.id.top_bar_confirm);
		topBar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity finishes right away; the cancel request completes in the
                // background.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                    	loginModel.cancelLogin();
                    }
                }).start();
                PerfStatsDelegate.recordSpan(30079,
                        2, 0, 0);
                finish();
            }
        }, R.drawable.topbar_back_def);
		topBar.setTitleText(getString(R.string.confirm_activity_title));

	}
	
	/**
     * 确认登录
	 */
	private void onConfirm(){
	    loginModel.affirmLogin2();
	}
	
	/**
	 * 取消操作
	 */
	private void onCancel2() {
		loginModel.cancelLogin();
		PerfStatsDelegate.recordSpan(30079,
                2, 0, 0);
		finish();
	}
	
    private void showWaitDialog(String note) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LoginConfirmActivity.class);
        builder.setMessage(note)
                .setCancelable(false)
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
        waitDialog = builder.create(3);
        waitDialog.show();
    }
    
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
	
    @Override
    public void onProtocolResult(int action, LoginResult result) {
        // Runs on the model's worker thread. The action travels in arg1 and the possibly null
        // result in obj.
        Message msg = handler.obtainMessage();
		msg.arg1 = action;
		msg.obj = result;
		msg.what = 1;
		handler.sendMessage(msg);
    }
    
    @Override
    public void onLoginStatus(int ret) {
        // ret is 0 on success or the server's error code for action 5.
        Message msg = handler.obtainMessage();
        msg.arg1 = ret;
        msg.what = 2;
        handler.sendMessage(msg);
    }
    
	/*
	 * 处理Message
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity, so messages are handled on the main thread,
		// where dialogs and activity starts are allowed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                dismissWaitDialog();
				LoginResult result = (LoginResult)msg.obj;
				// For action 5, handleResult calls onLoginStatus, which returns here as message 2;
				// results for other actions stop here.
				loginModel.handleResult(result, msg.arg1);
				break;
			case 2://登录成功或失败
                Intent intent = new Intent(LoginConfirmActivity.this, LoginResultActivity.class);
                intent.putExtra("yun_login_result", msg.arg1);
                startActivity(intent);
                finish();
                break;
			}
		}
	};
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(LoginConfirmActivity.class);
    }

}
