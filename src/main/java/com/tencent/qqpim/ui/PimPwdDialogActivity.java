/*
 * Asks for the address-book password and checks it away from the UI thread. OK first checks that
 * an account exists and the input is non-empty, then starts a VerifyPwdThread. Success sets
 * RESULT_OK and finishes; any failure code, or a failed format check, sends message 1 to the
 * handler, which re-enables the form for another try. Cancel and Back finish the activity, and
 * isDialogShowing is set to true when the views are built and to false by closeWithResult.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.LoginMgrFactory;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.util.LoginUtil;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.util.BrowserUtil;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.wscl.wslib.platform.Logger;

public class PimPwdDialogActivity extends PimBaseActivity 
{

    private Button okButton = null;
    private Button cancelButton = null;
    private Button forgetPwdButton = null;
    private EditText pwdEditText = null;
    /**
     * Created on demand by showProgress; at most one is shown at a time.
     */
    private Dialog progressDialog;
 
	@Override
	protected void initData()
	{
        Logger.i("PimPwdDialogActivity", "initData");
	}

	@Override
	protected void initViews()
	{
        Logger.i("PimPwdDialogActivity", "initUI");
        setContentView(R.layout.login_qqpimpwd_dialog);

        windUpLayout = (LinearLayout)findViewById(R.id.windup);
        windDownLayout = (LinearLayout)findViewById(R.id.winddown);
        
        okButton = (Button)findViewById(R.id.Button_pimpwd_OK);
        cancelButton = (Button)findViewById(R.id.Button_pimpwd_Cancel);
        okButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
        
        pwdEditText = (EditText)findViewById(R.id.EditText_BelnoNorPWD);
        
        forgetPwdButton = (Button)findViewById(R.id.pimpwd_forgetpwd);
        forgetPwdButton.setText(Html.fromHtml(getString(R.string.str_forget_mobilepwd)));
        forgetPwdButton.setOnClickListener(onClickListener);
        
        pwdEditText.requestFocus();
        SoftInputUtil.showSoftInputDelayed(this, pwdEditText, 200);
        
        // Static, so other code can read whether this dialog is up; only closeWithResult sets it
        // back to false.
        isDialogShowing = true;
	}
	
	@Override
	protected void onUIInitFinished()
	{
		Logger.i("PimPwdDialogActivity", "onUIInitFinished");
	}
    
    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
    		{
			case R.id.Button_pimpwd_OK:
				onOkClicked();
				break;
			case R.id.Button_pimpwd_Cancel:
				onDone();
				break;
			case R.id.pimpwd_forgetpwd:
				onForgetPwdClicked();
			default:
				break;
			}
		}
		
		private void onForgetPwdClicked()
		{
			String url = "https://account.example/ipwd/my_ipwd";
    		BrowserUtil.openQQBrowser(
	        		url, 
	        		PimPwdDialogActivity.this,
	        		"com.tencent.qqpim.action_open_account", 
	        		"com.tencent.qqpim.category_open_account");
		}
		
        /** 
         * ok按钮响应
         */
		private final void onOkClicked()
		{
			// The progress dialog is shown before validation, so each early exit below must hide
			// it again.
			showProgress(getString(R.string.address_book_password));
            
            // With no current account there is nothing to check the password against, so the
            // caller gets RESULT_CANCELED.
            if (AccountInfoFactory.getAccountInfo().getAccount() == null)
            {
            	hideProgress();
    			Logger.e("PimPwdDialogActivity", "verifyPwd(): account == null");
    			setResult(RESULT_CANCELED);
    			closeWithResult();
    			return;
    		}
			
        	
    		SoftInputUtil.hideSoftInputFromWindow(PimPwdDialogActivity.this, getWindow() );
        	String pwd = pwdEditText.getText().toString();
        	// Empty input keeps the activity open, with the field focused and its text selected
        	// for retyping.
        	if (pwd == null || "".equals(pwd) )
    		{
    			 hideProgress();
    			 ToastUtil.showToast(getString(R.string.str_warmtip_pwdInvalidate), Toast.LENGTH_LONG);
    			 pwdEditText.requestFocus();
    	         pwdEditText.selectAll();
    		} 
        	else 
    		{   			
    			// Both inputs are disabled while the thread runs, so a second tap cannot start a
    			// parallel check; message 1 in the handler re-enables them.
    			pwdEditText.setEnabled(false);
    			okButton.setEnabled(false);
    			new VerifyPwdThread(pwd, "thread_verify_pimpwd").start();
    		}
		}
	};
    
    private class VerifyPwdThread extends Thread 
	{
    	private String pwd = null;
    	
		public VerifyPwdThread(String pwd, String name)
		{
			this.pwd = pwd;
			setName(name);
		}
		
		public void run() 
		{
	    	// When this check fails, the login manager is not called and the form is reset through
	    	// message 1, just as for a wrong password.
	    	if (!LoginUtil.hasNoSpaces(pwd))
	    	{
	    		if (handler == null) 
				{
					if (!isFinishing()) 
					{
                        hideProgress();
						setResult(RESULT_CANCELED);
						closeWithResult();
					}
				}
				else
				{
					handler.sendEmptyMessage(1);   // 处理帐户、密码失败
				}
	    		return;
	    	}
	    	
	    	// 使用“QQPim登录管理器”验证通讯录密码
	    	int result = LoginMgrFactory.getLoginMgr(PimPwdDialogActivity.this, 1)
	    			.verifyPimPwd(AccountInfoFactory.getAccountInfo().getAccount(), pwd);
	    	handleVerifyResult(result);
	    	// Drops this thread's reference to the password once the check is done.
	    	pwd = null;
		}
		
		private final void handleVerifyResult(int result) 
		{
			hideProgress();
			switch (result) 
			{
				case 0:  // 登录成功
					SyncFlowCollector.getInstance().onPimPwSucc();
					// RESULT_OK is set before closing, so the caller sees success.
					setResult(RESULT_OK);
					UserIdentityProcessor.getInstance().setAccountFlag(false);
					PerfStatsDelegate.recordCount(30094);
					closeWithResult();
					break;
				// Code 1004 sends the user back to the form for another attempt.
				case 1004: // 验证失败，提醒重新输入
					SyncFlowCollector.getInstance().onPimPwErrorCode(result);
					handler.sendEmptyMessage(1);
					break;
				// Other codes are recorded, the activity stays open and the form is enabled again.
				default:    // 其他原因
					SyncFlowCollector.getInstance().onPimPwErrorCode(result);
					handler.sendEmptyMessage(1);
					break;
			}
		}
    }
    
    /** 
     * 处理取消按钮点击
     */
    private final void onDone()
    {
    	SyncFlowCollector.getInstance().onPimPwEnd();
    	SoftInputUtil.hideSoftInputFromWindow(this, getWindow());
    	setResult(RESULT_CANCELED);
        closeWithResult();
    }
    
    @Override
	protected void onPause()
    {
		super.onPause();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes without calling setResult, so the caller gets RESULT_CANCELED unless a
        // result was already set.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            closeWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
				// Restores the form after any failure: it dismisses the progress dialog,
				// re-enables OK and the field, selects the old text and raises the keyboard after
				// 200 ms.
				case 1:     // 处理帐户、密码失败，提醒重新输入
					hideProgress();
					ToastUtil.showToast(getString(R.string.str_qqpimpwd_failed_retry), Toast.LENGTH_LONG);
					okButton.setEnabled(true);
					pwdEditText.setEnabled(true);
					pwdEditText.requestFocus();
					pwdEditText.selectAll();
					SoftInputUtil.showSoftInputDelayed(PimPwdDialogActivity.this, pwdEditText, 200);
					break;
			}
		}
    };
    
    public static boolean isDialogShowing = false;
    
    private void closeWithResult()
    {
    	isDialogShowing = false;
        finish();
    }
    
    /* show进度 */
  	private void showProgress(String msg) {
  		// No dialog is built once the activity is finishing.
  		if (isFinishing())
  			return;
  		// Does nothing while a progress dialog is already showing, so repeated calls do not stack
  		// dialogs.
  		if (progressDialog == null || !progressDialog.isShowing()) {
  			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(PimPwdDialogActivity.this,PimPwdDialogActivity.class);
  			builder
  					.setMessage(msg)
  					.setCancelable(false);
  			progressDialog = builder.create(3);
  			progressDialog.show();
  		}
  	}
  	/** 取消 */
  	private void hideProgress() {
  		// Null-checked, so it can be called before showProgress has ever created a dialog.
  		if (progressDialog != null && progressDialog.isShowing()) {
  			progressDialog.dismiss();
  		}
  	}
	
	private LinearLayout windUpLayout; 	// 顶部下拉布局 
    private LinearLayout windDownLayout; // 底部下拉布局
    
  	/** 销毁 */
  	@Override
  	protected void onDestroy() {
  		super.onDestroy();
  		// Passes the same class that showProgress gives to its dialog builder.
  		DialogManager.dismissAll(PimPwdDialogActivity.class);
  	}
}
