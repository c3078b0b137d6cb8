/*
 * Runs the first step of the mobile-number account flow, where the user picks a country area code
 * and enters a phone number. In mode 1 (new account) Next is enabled only when the number is
 * non-empty and the agreement box is ticked; in other modes only the number matters. initParams
 * reads the cloud-jump extras. initViews builds the views, preselects the first country code and
 * then applies the UI mode from the intent. On Next, goToPasswordPage checks the input and starts
 * AccountMobileRegPwdActivity for a result. That result is passed back up unchanged. The handler,
 * click listener and text watcher are each built with this activity and share its view fields.
 */
package com.tencent.qqpim.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.utils.locale.LocaleUtil;
import com.tencent.qqpim.ui.WebUI;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.BtnLayout;
import com.tencent.qqpim.ui.components.CountryCodePicker;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.qqpim.ui.object.CountryCodeItem;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.wscl.common.util.LogUtil;

/**
 * 手机号注册账号第一步
 */
public class AccountMobileRegActivity extends PimBaseActivity {
	
	/**
	 * Tag that LogUtil.e uses when selecting or showing a country code fails.
	 */
	private static final String logTag = AccountMobileRegActivity.class.getSimpleName(); 
	
	/**
	 * 界面初始化类型，对应两个界面：1：新建帐号 2：找回密码
	 */
	private int uiInitType = 1;
	public int getUiInitType() {
		return uiInitType;
	}

	/**
	 * Changes only the stored mode; applyUiMode pairs it with the agreement visibility and the
	 * topbar setup.
	 */
	public void setUiInitType(int type) {
		this.uiInitType = type;
	}
	
	/**
	 * 下一步
	 */
	private Button nextButton = null;
	
	/**
	 * 国家区号选择按钮
	 */
	private BtnLayout countryCodeButton = null;
	
	/**
	 * 手机号输入框
	 */
	EditText mobileInput = null;
	
	/**
	 * 同意相关条约
	 */
	private LinearLayout agreementsLayout = null;
	
	/**
	 * 勾选是否同意条约选择框
	 */
	private CheckBox agreeCheckBox = null;
	
	/**
	 * 清空账号输入框内容
	 */
	View cleanAccountView = null;
	
	
	/**
	 * 从云系统跳转过来的标志
	 */
	private boolean isTalvaZa = false;
	/**
	 * 从云系统跳转时传入的code
	 */
	private String accessCode = null;
	/**
	 * 从云系统跳转时传入的url
	 */
	private String yunUrl = null;
	
	
	
	/**
	 * 区号选择器
	 */
	private CountryCodePicker countryCodePicker = null;
	
	/**
	 * The country code button and the picker dialog are both given this one handler.
	 */
	private final Handler uiHandler = new MobileRegHandler(this);
	
	/**
	 * The checkbox, Next button, clear view, agreement text and both topbar buttons all receive
	 * this same listener object.
	 */
	private final View.OnClickListener clickListener = new MobileRegClickListener(this);
	
	/**
	 * 文本监听
	 */
	private final TextWatcher textWatcher = new MobileRegTextWatcher(this);
	
	/*
	 * 生命周期
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Making the topbar focusable in touch mode first is required, because requestFocus has no
		// effect on a view that cannot take focus in the current mode.
		View view = findViewById(R.id.layout_mobile_reg_topbar);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	
	
	/*
	 * 初始化参数
	 * (non-Javadoc)
	 * @see com.tencent.qqpim.ui.base.activity.PimBaseActivity#initParams()
	 */
	@Override
	public void initParams() {
		// Only the cloud-jump extras are read here; the UI mode is read at the end of initViews,
		// because applying it touches views.
		readIntentExtras();
	}

	
	/*
	 * 初始化页面控件
	 * (non-Javadoc)
	 * @see com.tencent.qqpim.ui.base.activity.PimBaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		// Must come before every findViewById below, or those lookups find nothing.
		setContentView(R.layout.layout_mobile_register);
		
		countryCodeButton = (BtnLayout) findViewById(R.id.btn_country_code);
		// Gives the button uiHandler together with its own id; onCountryCodeClick acts only when
		// handed that same id.
		countryCodeButton.setHandler(uiHandler, R.id.btn_country_code);
		
		// The picker has to be initialised before selectCountryCode reads its list. Position 0
		// gives the button a value even if the dialog is never opened.
		countryCodePicker = new CountryCodePicker();
		countryCodePicker.init(this);
		
		selectCountryCode(0);
		
		agreementsLayout = (LinearLayout) findViewById(R.id.layout_agreements);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
		// Ticked by default, so in mode 1 the Next button depends only on the mobile input until
		// the user unticks the box.
		agreeCheckBox.setChecked(true);
		agreeCheckBox.setOnClickListener(clickListener);
		
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		// Starts disabled; updateNextButtonState is what sets it from the current input.
		nextButton.setEnabled(false);
		
        mobileInput = (EditText) findViewById(R.id.et_mobile_account);
        mobileInput.addTextChangedListener(textWatcher);
        // 获取焦点
        mobileInput.requestFocus();
        
        
        cleanAccountView = findViewById(R.id.reg_mobile_clean_account);
        cleanAccountView.setOnClickListener(clickListener);
        
        
        setupAgreementText();
        
        // Runs after agreementsLayout is looked up, so applyUiMode can set its visibility; any
        // earlier and the null check would silently skip it.
        readUiInitType();
        
        /**
         * 输入框失去焦点时隐藏清除按钮
         */
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Hiding happens only on focus loss; this listener never shows the view again.
				if(!hasFocus){
					cleanAccountView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onInitFinished() {}
	
	
	/*
	 * 根据activity携带参数赋值
	 */
	private void readIntentExtras(){
		// Missing extras leave yunUrl and accessCode null and the flag false. The url and code are
		// forwarded only when the flag is true.
		Intent intent = this.getIntent();
		if (intent != null) {
			yunUrl = intent.getStringExtra("url");
			accessCode = intent.getStringExtra("code");
			isTalvaZa = intent.getBooleanExtra("is_yunlogn", false);
		}
	}
	
	
	private void readUiInitType() {
		// Defaults to mode 1 when there is no intent or no extras. With extras but no such key,
		// Bundle.getInt returns 0. Mode 0 shows the agreements, gives the topbar only the back
		// arrow, and lets updateNextButtonState skip the checkbox.
		int uiType = 1;
		
		Intent intent = this.getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				uiType = extras.getInt("intent_key_ui_inint_type");
			}
		}
		
		applyUiMode(uiType);
	}
	
	/**
	 * 根据UI类型设置页面
	 * @param uiType ui类型
	 */
	private void applyUiMode(int uiType) {
		// 设置uiType
		setUiInitType(uiType);
		int agreementLayoutVisible;
		// Every mode other than 2 shows the agreements: uiType 1 gives VISIBLE, and 2 gives GONE.
		if(2 != uiType) {
			agreementLayoutVisible = View.VISIBLE;
		} else {
			agreementLayoutVisible = View.GONE;
		}
		
		if(agreementsLayout != null) {
			agreementsLayout.setVisibility(agreementLayoutVisible);
		}
		
		// 设置topbar
		setupTopbar(uiType);
	}
	
	
	/*
	 * 初始化topbar 
	 */
	private void setupTopbar(int uiType) {
		AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.layout_mobile_reg_topbar);
		androidLTopbar.setLeftImageView(true,clickListener,R.drawable.topbar_back_def);
		// Only mode 1 adds the right-edge button with the have-account text. Mode 2 only sets its
		// title, and any other value keeps the layout's default title.
		if(1 == uiType) {
			androidLTopbar.setTitleText(getString(R.string.str_mobileregister_create_new_account));
			androidLTopbar.setRightEdgeButton(true,clickListener);
			androidLTopbar.setRightButtonText(getString(R.string.str_mobileregister_have_account));
		} else if(2 == uiType) {
			androidLTopbar.setTitleText(getString(R.string.str_mobileregister_find_pwd));
		}
	}
	
	
	
	/*
	 * 初始化条约文字
	 */
	private void setupAgreementText() {
		// 条约文字
		PatchedTextView agreementTermsTextView = 
			(PatchedTextView) findViewById(R.id.TextView_AgreeTerms);
		String str = getString(R.string.str_mobileregister_statement);
		SpannableString spanStr = new SpannableString(str);
		// Underlines the whole statement from index 0 to its length; EXCLUSIVE_EXCLUSIVE keeps
		// text inserted at either edge from taking the underline.
		spanStr.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      agreementTermsTextView.setText(spanStr);
      agreementTermsTextView.setOnClickListener(clickListener);
	}
	
	/**
	 * Recomputed from the current views on each call, so it can follow any input or checkbox
	 * change. Example: in mode 1 with text "138" and the box unticked, the result is true && false
	 * = false, so Next stays disabled. In mode 2 the checkbox is ignored.
	 */
	final void updateNextButtonState() {
		// 账号是否有输入
		boolean isMobileInputValidate = mobileInput != null && mobileInput.getText().length() > 0;
		
		if(getUiInitType() == 1) {
			// 是否同意协议
			boolean isAgreeCheckBoxValidate = agreeCheckBox != null && agreeCheckBox.isChecked();
			
			isMobileInputValidate = isMobileInputValidate && isAgreeCheckBoxValidate;
		}
		
		if(nextButton != null) {
			nextButton.setEnabled(isMobileInputValidate);
		}
	}
	
	/**
	 * Only the agreement text id is acted on; any other id passed in is ignored.
	 */
	final void handleClick(int clickId) {
		if(R.id.TextView_AgreeTerms == clickId) {
			openLicense();
		}
	}
	
	final void exitPage() {
		finish();
	}
	
	/**
	 * 进入设置密码页面
	 */
	final void goToPasswordPage() {
		// The area code is the value stored on the button by selectCountryCode or showCountryCode,
		// not its displayed text.
		String areaCode = countryCodeButton.getValue();
		String mobileNumStr = mobileInput.getText().toString();
		
		// The area code is checked before the number, so if both are empty only the area code
		// toast appears. The number is checked only for being non-empty.
		if(areaCode == null || areaCode.length() <= 0) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
		} else if(mobileNumStr.length() <= 0) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
		} else {
		   Intent intent = new Intent(AccountMobileRegActivity.this, AccountMobileRegPwdActivity.class);
		   Bundle extras = new Bundle();
		   extras.putInt("intent_key_ui_inint_type", getUiInitType());
		   extras.putString("intent_key_mobile_area_code", areaCode);
		   extras.putString("intent_key_mobile_num", mobileNumStr );
		   // The cloud-jump extras go onto the intent directly, while mode, area code and number
		   // travel in the bundle merged by putExtras.
		   if(isTalvaZa) {
			   intent.putExtra("is_yunlogn", true);
			   intent.putExtra("url", yunUrl);
			   intent.putExtra("code", accessCode);
		   }
		   intent.putExtras(extras);
		   // onActivityResult matches on request code 1.
		   this.startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result the password page returns, including a cancel, is passed up unchanged and
		// this page closes; other request codes are ignored.
		if(1 == requestCode) {
			setResult(resultCode);
			finish();
		} 
	}
	
	
	/**
	 * Sets both the shown text and the stored value from the picker entry at position. The code is
	 * the text between "(+" and the last character. For example, with "China(+86)", posLeft is 5,
	 * so substring(7, 9) gives "86". An out-of-range position throws before the button changes,
	 * and the exception is only logged.
	 */
	final void selectCountryCode(int position) {
		if(countryCodeButton != null) {
			try {
				CountryCodeItem countryCodeItem = countryCodePicker.countryCodeList.get(position);
				String countryNameCodeStr = countryCodeItem.getDisplayText();
				countryCodeButton.setText(countryNameCodeStr);
				
				countryCodeItem.setSelected(true);
				countryCodeButton.setText(countryNameCodeStr);

				int posLeft = countryNameCodeStr.indexOf("(+");
				String countryCodeStr = countryNameCodeStr.substring(posLeft + 2, countryNameCodeStr.length() - 1);
				
				countryCodeButton.setValue(countryCodeStr);
			} catch (Exception ex) {
				LogUtil.e(logTag, "handleCountryCodeListItemClick e = " + ex.toString());
			}
		}
	}
	
	/**
	 * Shows the code with a leading "+" but stores it without one; for example 86 gives the text
	 * "+86" and the value "86".
	 */
	private void showCountryCode(Object s) {
		if(countryCodeButton != null) {
			try {
				String countryCodeStr = "+" + s;
				
				countryCodeButton.setText(countryCodeStr);
				countryCodeButton.setValue(String.valueOf(s));
			} catch (Exception ex) {
				LogUtil.e(logTag, "handleCountryCodeListItemClick e = " + ex.toString());
			}
		}
	}
	
	final void openLicense() {
		Intent intent = new Intent();
		intent.setClass(this, WebUI.class);
		// Picks the bundled Chinese or English licence page by locale and passes its asset URL to
		// WebUI in the "url" extra.
		if(LocaleUtil.isChineseLocale()) {
			intent.putExtra("url", "file:///android_asset/lic.html");
		} else {
			intent.putExtra("url", "file:///android_asset/lic_en.html");
		}
		startActivity(intent);
	}
	
	/**
	 * The button's current text is given to the picker as the selection before the dialog is
	 * built. The isFinishing checks keep the dialog from being shown on an activity that is
	 * closing.
	 */
	final void onCountryCodeClick(int viewId) {
		if(R.id.btn_country_code == viewId) {
			if(!isFinishing()) {
				String nation = countryCodeButton.getText();
				
				countryCodePicker.setSelected(nation);
				Dialog dialog = countryCodePicker.createDialog(this, uiHandler, this);
				
				if(!isFinishing() && this != null) {
					dialog.show();
				}
			}
		}
	}
		
}
