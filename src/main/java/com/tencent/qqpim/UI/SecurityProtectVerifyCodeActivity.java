/*
 * Screen where the user enters the SMS verification code for an account-protection action.
 * initData2 reads the bound number, urgency phone, level and action from the launching extras;
 * once the UI is built, a code is requested for the number and a 30-second countdown disables the
 * resend button. submitCode sends the entered code and all those extras through the sender, and
 * replies come back on the shared handler. From there come the dialogs built by onCreateDialog and
 * the return to the settings screen through goToSettings. The resend button can be hidden and
 * shown again through the clickable "not received" text.
 */
package com.tencent.qqpim.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.components.ClickableTextSpan;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.model.VerifyCodeModel;
import com.tencent.qqpim.sdk.interfaces.TimerListener;
import com.tencent.qqpim.sdk.interfaces.VerifyCodeSender;
import com.tencent.qqpim.sdk.utils.CountdownTimer;
import add.LoadingDialogs;

/**
 * 功能描述：手机保护输入验证码使用Activity
 */
public class SecurityProtectVerifyCodeActivity extends PimBaseActivity implements TimerListener {
    
    /*
     *  成员变量
     */
    // 从Setting过来的mobile no
    private String bindMobile = null;
    // 紧急联系电话
    private String urgencyPhone   = null;
    // 级别
    private byte securityLevel = 0;

    // 验证码入力
    EditText codeInput = null;
    
    // 没收到短信的链接
    private TextView notReceiveLink = null;
    
    // 绑定按钮
    Button finishButton = null;
    
    // 重新获取验证码按钮
    private Button resendButton = null;
    
    /**
     * Set by showProgress and closed by dismissProgress; it stays null until a code is submitted.
     */
    private ProgressDialog progressDialog = null;
    
    /**
     * Created on first use and reused for each one-second step of the countdown.
     */
    private CountdownTimer countdownTimer;

    
    /*
     * Business logic
     */    
    // bind model
    private VerifyCodeSender sender = null;
    
    /**
     * Seconds left before a new code may be requested; reset to 30 when the countdown starts and
     * when it runs out.
     */
    private int countdownSeconds = 30;

	/**
	 * 行为：绑定、解绑。其他：--
	 */
	int securityAction = 0;
	
    /*
     * Listener, Handler.
     */
    // BUTTON处理
    private OnClickListener clickListener = new VerifyClickListener(this);
    // RootModel数据状态改变的处理,进行UI的相应变化
    private Handler handler = new VerifyStatusHandler(this);
    // 文本变化
    private TextWatcher textWatcher = new VerifyCodeTextWatcher(this);
    
    @Override
    protected void initData2() {
        // 获取启动的Intent以及它的Extras
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Extras可能存在
        if (bundle != null) {
            // 手机号码
            this.bindMobile = bundle.getString("SECURITY_BIND_MOBILE");
            this.urgencyPhone = bundle.getString("URGENCY_PHONE");
            this.securityLevel = bundle.getByte("SECURITY_LEVEL");
            // Without an action extra the action is 0, which showSecurityResult in the settings
            // screen treats as binding.
            this.securityAction = bundle.getInt("SECURITY_ACTION", 0);
        }
        // 业务逻辑Model
        this.sender = new VerifyCodeModel();
    }

    @Override
    protected void initUI2() {
        // 指定布局
        this.setContentView(R.layout.layout_security_protect_verify_code);

        // 设定Top bar
        this.initTopBar();

        // 验证码入力
        this.codeInput = (EditText) this.findViewById(R.id.EditText_security_protect_verity_code);
        this.codeInput.addTextChangedListener(this.textWatcher);

        // 完成按钮
        this.finishButton = (Button) this.findViewById(R.id.btn_security_protect_finish);
        // The finish button starts disabled.
        this.finishButton.setEnabled(false);
        this.finishButton.setOnClickListener(clickListener);

        // 重新发送验证码
        this.resendButton = (Button) this.findViewById(R.id.btn_get_verify_code);
        this.resendButton.setOnClickListener(clickListener);
        
        // 初期化提示文字
        this.initHintText();
    }
    
    /** 功能描述：初始化提示文字 */
    private void initHintText() {
    	this.notReceiveLink = (TextView)this.findViewById(R.id.tv_lkbtn_not_receive_sms);
    	
        String notReceiveSms = this.getString(R.string.str_mobileregister_not_receive_sms);
        SpannableString notReceiveSmsSp = new SpannableString(notReceiveSms);
        // The span carries this link's view id and the shared handler; toggleResendButton acts
        // only on that same id.
        notReceiveSmsSp.setSpan(new ClickableTextSpan(R.id.tv_lkbtn_not_receive_sms, 0, this.handler, null), 0, notReceiveSms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_INCLUSIVE lets text inserted at the end of the span take the same color.
        notReceiveSmsSp.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.about_blue_text)), 0, notReceiveSms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        
        // Without a link movement method, taps on the spans in this TextView are not handled.
        this.notReceiveLink.setMovementMethod(LinkMovementMethod.getInstance()); 
        this.notReceiveLink.setText(notReceiveSmsSp);
    }

    /** 功能描述：设定应用程序的顶层游览条 */
    private final void initTopBar() {
        // Top bar
        TopBar topBar = (TopBar) this.findViewById(R.id.layout_security_protect_verify_code_topbar);
        topBar.setTitleText(R.string.setting_security_protect);
        // 返回按钮
        topBar.setLeftButton(true, new VerifyBackClickListener(this), R.drawable.bg_btn_back);
        topBar.setLeftButtonText(R.string.str_back);
    }

    @Override
    protected void onUIInitFinished2() {
        if (this.sender != null) {
       		// Without a bound number this returns early, so no code is requested and the countdown
       		// does not start.
       		if(this.bindMobile == null) {
        		return;
        	}
        	// 设定手机号码
            this.sender.requestVerifyCode(this.handler, this.bindMobile);
        }
        
        this.startCountdown();
    }

    /*
     * 私有Method
     */
    /** 倒计时开始,刷新显示 */
    private void startCountdown() {
        this.resendButton.setEnabled(false);
    	this.countdownSeconds = 30;
        // The first tick comes one second after the countdown starts.
        this.requestVerifyCode(1000);
    }

    /**
     * @param delayTime
     *            延时时间
     */
    private void requestVerifyCode(int delayTime) {
        if (this.countdownTimer == null) {
            this.countdownTimer = new CountdownTimer(this);
        }
        this.countdownTimer.start(delayTime);
    }

    @Override
    public void onTick(int type) {
        // Each tick counts down by one. From 30 the first tick shows 29 and schedules the next;
        // after 30 ticks the count reaches 0, the timer stops, the count returns to 30 and the
        // resend button becomes active again.
        this.countdownSeconds--;
        if (this.countdownSeconds <= 0) {
            this.countdownSeconds = 30;
            if (this.countdownTimer != null) {
                this.countdownTimer.stop();
            }
            // 显示重新获取验证码
            this.resendButton.setText(R.string.str_mobileregister_get_verifycode);
            this.resendButton.setEnabled(true);
        } else {
            this.resendButton.setText(this.countdownSeconds + this.getString(R.string.str_mobileregister_second));
            this.requestVerifyCode(1000);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Stops the timer before destruction so no further tick updates the button of a destroyed
        // screen.
        if (this.countdownTimer != null) {
            this.countdownTimer.stop();
        }
        super.onDestroy();
    }

    /** 功能描述：提交验证码 */
    final void submitCode() {
        String verifyCode = codeInput.getText().toString();
        // An empty code is ignored: no dialog and no request.
        if (verifyCode == null || verifyCode.length() <= 0) {
            return;
        }
        if (this.sender != null) {
        	// 显示对话框
        	this.showProgress(this.getString(R.string.str_security_protect_verifycodeing));

        	// 提交验证码
            this.sender.submitVerifyCode(this.handler, verifyCode, this.bindMobile, this.securityLevel, this.urgencyPhone, this.securityAction);
        }
    }
    
    /** 功能描述：重新提交验证码（短信） */
    final void resendCode() {
        if (this.sender != null) {
       		// As in onUIInitFinished2, a missing number returns before the countdown is restarted.
       		if(this.bindMobile == null) {
        		return;
        	}
        	// 设定手机号码
            this.sender.requestVerifyCode(this.handler, this.bindMobile);
        }
    	// 刷新倒数
    	this.startCountdown();
    }
    
    /**
     * 功能描述：显示等待框
     */
    private void showProgress(String showContent) {
        // The loading dialog is cancelable, and a cancel goes to VerifyProgressCancelListener.
        this.progressDialog = LoadingDialogs.showLoadingDialogSafe(this, showContent, true, true, new VerifyProgressCancelListener(this));
    }

    /** 功能描述：删除等待框 */
    final void dismissProgress() {
        // Safe to call when no dialog was shown or it has already been closed.
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Ids 1 to 5 map to the error, network, expiry, bind and unbind dialogs; any other id
        // returns null.
        switch (id) {
        	// 错误或取消
            case 1: {
				dialog = DialogFactory.createDialog(this, 
						this.getString(R.string.str_warmtip_title),
						this.getString(R.string.str_verycode_error), 
						new VerifyErrorDialogListener(this),
						null,
						true);
				break;
            }
            // 网络错误
            case 2: {
				dialog = DialogFactory.createMessageDialog(this, this.getString(R.string.str_security_protect_net_error));
				break;
            }
            // 验证码过期
            case 3: {
				dialog = DialogFactory.createMessageDialog(this, this.getString(R.string.str_verycode_expire));
				break;
            }
            // 绑定帐号成功
            case 4: {
				dialog = DialogFactory.createMessageDialog(this, this.getString(R.string.str_acc_band));
				break;
            }
            // 解绑帐号成功
            case 5: {
				dialog = DialogFactory.createMessageDialog(this, this.getString(R.string.str_acc_unband));
				break;
            }
        }// end of switch
        return dialog;
    }

	/** 功能描述：跳转到帐号保护设置
	 * @param iResult 功能描述
	 */
	final void goToSettings(int iResult) {
        Intent intent = new Intent();
        // 绑定成功或解绑成功，跳转到设置画面
        intent.setClass(this, SecurityProtectSettingActivity.class);
        // 清空TOP标记
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_key_security_changed", true);
        // The result is passed as SECURITY_ACTION, which selects the success toast in the settings
        // screen.
        bundle.putInt("SECURITY_ACTION", iResult);
        intent.putExtras(bundle);
        this.startActivity(intent);
	}
	
	/** 功能描述：切换重新获取验证码按钮的显示 */
	final void toggleResendButton(int viewID) {
		// Only the not-received link toggles the button, and each tap switches it between shown
		// and hidden.
		if((R.id.tv_lkbtn_not_receive_sms == viewID) && this.resendButton != null) {
			// 如果处于隐藏状态
			if(this.resendButton.getVisibility() == View.GONE) {
				this.resendButton.setVisibility(View.VISIBLE);
			} else {
				this.resendButton.setVisibility(View.GONE);
			}
		}
	}
}
