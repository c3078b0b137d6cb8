/*
 * Runs the password step of the mobile account flow. It receives the area code, number, mode and
 * optional cloud-jump extras from the first step and asks for the password twice. initParams reads
 * the account pair; initViews builds the views, then reads the mode and cloud extras.
 * submitPassword validates the first password, requires the second to match, encodes it with
 * PasswordEncoder and starts AccountMobileActivateActivity for a result with all the data. A
 * RESULT_OK from that step closes this page: it either reports OK back or, for version type 29,
 * opens FeedbackActivity instead.
 */
package com.tencent.qqpim.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.utils.AccountInputChecker;
import com.tencent.qqpim.ui.FeedbackActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.qqpim.ui.utils.VersionUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.PasswordEncoder;

/**
 * 输入密码界面
 */
public class AccountMobileRegPwdActivity extends PimBaseActivity {
	
	/**
	 * Tag used when reading the account extras throws.
	 */
	private static final String logTag = AccountMobileRegPwdActivity.class.getSimpleName(); 
	
	/**
	 * 界面初始化类型，对应两个界面：1：新建帐号 2：找回密码
	 */
	private int uiInitType = 1;
	public int getUiInitType() {
		return uiInitType;
	}
	/**
	 * Stores the mode that submitPassword forwards to the activation step; applyUiMode also sets
	 * the title from it.
	 */
	private void setUiInitType(int type) {
		this.uiInitType = type;
	}

	/**
	 * 下一步按钮
	 */
	Button nextButton = null;
	
	/**
	 * 区号
	 */
	private String areaCode = null;
	
	/**
	 * 手机号
	 */
	private String mobileNum = null;
	
	/**
	 * 输入的第一遍密码
	 */
	EditText pwdFirstInput = null;
	
	/**
	 * 输入的第二遍密码
	 */
	EditText pwdSecondInput = null;
	
	/**
	 * 清空密码输入框内容
	 */
	View cleanPwdView = null;
	/**
	 * 清空再次输入密码框内容
	 */
	View cleanPwdAgainView = null;
	
	/**
	 * 从云系统跳转过来的标志
	 */
	private boolean talvaZa = false;
	/**
	 * 从云系统跳转时传入的code
	 */
	private String accessCode = null;
	/**
	 * 从云系统跳转时传入的url
	 */
	private String yunUrl = null;
	
	// 处理事件类
	private final View.OnClickListener clickListener = new MobileRegPwdClickListener(this);
	
	/**
	 * 文本监听
	 */
	private final TextWatcher textWatcher = new MobileRegPwdTextWatcher(this);
	
	/*
	 * 初始化参数
	 * (non-Javadoc)
	 * @see com.tencent.qqpim.ui.base.activity.PimBaseActivity#initParams()
	 */
	@Override
	public void initParams() {
		// Area code and number are taken only from a two-slot array, but either slot can still be
		// null if its key was missing. That null is forwarded later unchanged.
		String[] accountArray = readAccountFromIntent();
		if(accountArray != null && 2 == accountArray.length) {
			areaCode = accountArray[0];
			mobileNum = accountArray[1];
		}
	}
	

	/*
	 * 初始化页面
	 * (non-Javadoc)
	 * @see com.tencent.qqpim.ui.base.activity.PimBaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		// Must come before the lookups below.
		setContentView(R.layout.layout_mobile_register_pwd);
		
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		// Starts disabled, and nothing in this class enables it; that is left to the text watcher
		// attached below.
		nextButton.setEnabled(false);
		
        pwdFirstInput = (EditText) findViewById(R.id.et_pwd_first);
        // The same watcher instance listens to both password fields.
        pwdFirstInput.addTextChangedListener(textWatcher);
        
        pwdSecondInput = (EditText) findViewById(R.id.et_pwd_second);
        pwdSecondInput.addTextChangedListener(textWatcher);
        
        cleanPwdAgainView = findViewById(R.id.register_pwd_clean_pwd_again);
        cleanPwdView = findViewById(R.id.register_pwd_clean_pwd);
        
        // Both clear views share clickListener with the Next button and the back arrow.
        cleanPwdAgainView.setOnClickListener(clickListener);
        cleanPwdView.setOnClickListener(clickListener);
        
        /**
         * 输入框失去焦点时隐藏清除按钮
         */
        pwdFirstInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					cleanPwdView.setVisibility(View.GONE);
				}
			}
		});
        /**
         * 输入框失去焦点时隐藏清除按钮
         */
        pwdSecondInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					cleanPwdAgainView.setVisibility(View.GONE);
				}
			}
		});

        
       // Called last, once the topbar view exists in the inflated layout; it also sets the mode
       // that submitPassword forwards.
       readIntentExtras();
	}
	
	/*
	 * 根据intent内容赋值
	 */
	private void readIntentExtras() {
		// Defaults like the first step: 1 without an intent or extras, and 0 if the extras lack
		// the key. Mode 0 keeps the layout's title. The cloud extras are read whenever an intent
		// exists.
		int uiType = 1;
		
		Intent intent = this.getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				uiType = extras.getInt("intent_key_ui_inint_type");
			}
			yunUrl = intent.getStringExtra("url");
			accessCode = intent.getStringExtra("code");
			talvaZa = intent.getBooleanExtra("is_yunlogn", false);
		} 
		
		applyUiMode(uiType);
	}
	
	private void applyUiMode(int uiType) {
		// 设置uiType
		setUiInitType(uiType);
		
		// 设置topbar
		setupTopbar(uiType);
	}
	
	@Override
	public void onInitFinished() {}
	
	/**
	 * 设置TopBar
	 * @param uiType ui类型
	 */
	private void setupTopbar(int uiType) {
		AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.layout_account_reg_pwd_topbar);
		androidLTopbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);

		// Only modes 1 and 2 change the title; unlike the first step, neither mode adds a
		// right-edge button.
		if(1 == uiType) {
			androidLTopbar.setTitleText(getString(R.string.str_mobileregister_create_new_account));
		} else if(2 == uiType) {
			androidLTopbar.setTitleText(getString(R.string.str_mobileregister_find_pwd));
		} 
	}
	
	/*
	 * 重置密码，完成返回
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, whatever the request code; a cancel or any other result
		// leaves this page open.
		if(Activity.RESULT_OK == resultCode) {
			// When the version type equals 29, FeedbackActivity is started with
			// FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above it if it is already in
			// the task. Otherwise RESULT_OK goes back to the first step, whose onActivityResult
			// relays it and finishes as well.
			if(VersionUtil.getVersionType() == 29) {
				Intent resetIntent = new Intent();
				resetIntent.setClass(AccountMobileRegPwdActivity.this, FeedbackActivity.class);
				resetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(resetIntent);
				finish();
				
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} 
	}
	
	/**
	 * 检查密码输入，如果有正确输入，跳转激活下一步
	 */
	final void submitPassword() {
		String pwdFirstStr = pwdFirstInput.getText().toString();
		String pwdSecondStr = pwdSecondInput.getText().toString();
		
		// Validity is checked only on the first field; the second only has to equal it. So the
		// mismatch toast can appear only after the first password passes, for example "abc123"
		// followed by "abc124".
		if(!AccountInputChecker.isPasswordValid(pwdFirstStr)) {
			ToastUtil.showToastByResId(R.string.str_err_pwd_err, Toast.LENGTH_LONG);
		} else if(!pwdFirstStr.equals(pwdSecondStr)) {
			ToastUtil.showToastByResId(R.string.str_err_two_pwd_dif, Toast.LENGTH_LONG);
		} else {
			// Only the encoded bytes leave this page; the plain text stays in the input fields.
			byte[] pwdBytes = PasswordEncoder.encode(pwdFirstStr);
			
			Intent intent = new Intent(AccountMobileRegPwdActivity.this, AccountMobileActivateActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("intent_key_ui_inint_type", getUiInitType());
			extras.putString("intent_key_mobile_area_code", areaCode);
			extras.putString("intent_key_mobile_num", mobileNum );
			extras.putByteArray("intent_key_mobile_pwd", pwdBytes);
			if(talvaZa) {
				intent.putExtra("is_yunlogn", true);
				intent.putExtra("url", yunUrl);
				intent.putExtra("code", accessCode);
			}
			intent.putExtras(extras);
			// Request code 0; onActivityResult does not check request codes.
			this.startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Returns null when there is no intent, no extras, or a read throws. Otherwise it returns a
	 * two-element array that may hold nulls for missing keys.
	 */
	private String[] readAccountFromIntent() {
		String[] retArray = null;
		
		Intent intent = this.getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				try {
					String areaCode = extras.getString("intent_key_mobile_area_code");
					String mobileNum = extras.getString("intent_key_mobile_num");
					retArray = new String[2];
					retArray[0] = areaCode;
					retArray[1] = mobileNum;
				} catch(Exception ex) {
					LogUtil.e(logTag, "getAccountFromIntent exception e" + ex.toString());
				}
			}
		}
		
		return retArray;
	}
	
}
