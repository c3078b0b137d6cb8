/*
 * Collects a phone number and country code as the first step of either registration or password
 * recovery, then hands them to AccountMobileRegPwdActivity. The screen mode comes from the
 * intent's "intent_key_ui_inint_type" extra and is kept in uiInitType. Mode 1 shows the agreement
 * row and a right top-bar button; mode 2 hides the agreement row. The Next button changes state
 * only through updateNextButtonState, which runs on every text change and checkbox click. Country
 * code selection flows through messageHandler: the code button and the picker dialog post messages
 * that update countryCodeView's displayed text and its separate value, and goToNextStep reads that
 * value.
 */
package com.tencent.belnonor.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.ui.WebUI;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BtnLayout;
import com.tencent.belnonor.ui.components.CountryCodeSelector;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.object.CheckableTitle;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.wscl.wslib.platform.Logger;

public class AccountMobileRegActivity extends PimBaseActivity {

	/**
	 * Screen mode, 1 for registration and 2 for password recovery; read back through onDone and
	 * forwarded to the next screen.
	 */
	private int uiInitType = 1;
	private Button nextButton = null;
	private BtnLayout countryCodeView = null;
	private EditText mobileInput = null;
	private PatchedTextView agreementText = null;
	private LinearLayout agreementsLayout = null;
	private CheckBox agreeCheckBox = null;
	private View cleanAccountButton = null;
	/**
	 * Set from the "is_yunlogn" extra; when true, url and code are passed on to the next screen
	 * unchanged.
	 */
	private boolean fromTalvaZa = false;
	private String code = null;
	private String url = null;
	private CountryCodeSelector countryCodePicker = null;

	private final Handler unusedHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Receives messages from the country code button and the picker dialog; depending on the
	 * message code, msg.arg1 carries a list index or a view id and msg.obj carries the chosen
	 * code.
	 */
	private final Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12298:
				onCountryCodeResult(msg.obj);
				break;
			case 12296:
				onCountryCodeListItemClick(msg.arg1);
				break;
			case 36865:
				handleMessageClick(msg.arg1);
				break;
			case 36867:
				showCountryCodeDialog(msg.arg1);
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the layout inflated by the time super.onCreate returns, otherwise findViewById
		// returns null and this line throws.
		View v = findViewById(R.id.layout_mobile_reg_topbar);
		v.setFocusable(true); // 实现EditText 取消刚进页面时就获取焦点的情况
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}

	@Override
	public void initData() {
		loadIntentParams();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.layout_mobile_register);

		countryCodeView = (BtnLayout) findViewById(R.id.btn_country_code);
		// countryCodeView must be assigned before onCountryCodeListItemClick(0) below, which does
		// nothing while this field is null.
		countryCodeView.setHandler(messageHandler, R.id.btn_country_code);
		countryCodePicker = new CountryCodeSelector();
		countryCodePicker.loadCountryCodes(this);
		// Preselects the first loaded country, so a code is filled in before the user opens the
		// picker.
		onCountryCodeListItemClick(0);

		agreementsLayout = (LinearLayout) findViewById(R.id.layout_agreements);

		agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
		agreeCheckBox.setChecked(true);
		agreeCheckBox.setOnClickListener(clickListener);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		// Starts disabled; only updateNextButtonState enables it, once the number field is
		// non-empty and, in mode 1, the box is checked.
		nextButton.setEnabled(false);

		mobileInput = (EditText) findViewById(R.id.et_mobile_account);
		mobileInput.addTextChangedListener(mobileTextWatcher);
		mobileInput.requestFocus();

		cleanAccountButton = findViewById(R.id.reg_mobile_clean_account);
		cleanAccountButton.setOnClickListener(clickListener);

		setupAgreementText();

		// Runs after agreementsLayout is found, since applyUiType changes that row's visibility
		// only when the field is non-null.
		initUiType();

		// Registered after requestFocus above, so the clean button's initial visibility comes from
		// the layout rather than from this listener.
		mobileInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cleanAccountButton.setVisibility(View.VISIBLE);
				} else {
					cleanAccountButton.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	public void onUIInitFinished() {
	}

	private void loadIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			code = intent.getStringExtra("code");
			fromTalvaZa = intent.getBooleanExtra("is_yunlogn", false);
		}
	}

	/**
	 * A Bundle that lacks the key yields 0 from getInt, so the mode becomes 0 rather than 1. In
	 * that case the agreement row stays visible, no title is set, and updateNextButtonState treats
	 * it like password recovery.
	 */
	private void initUiType() {
		int uitype = 1;
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bd = intent.getExtras();
			if (null != bd) {
				uitype = bd.getInt("intent_key_ui_inint_type");
			}
		}
		applyUiType(uitype);
	}

	/**
	 * 
	 * @param type 
	 * <ul>
	 * 			   <li>(1)—注册业务</li>
	 * 				   <li>(2)—找回密码</li>
	 * </ul> 
	 */
	private void applyUiType(int type) {
		this.setUiInitType(type);

		// 非注册时不显示协议，只显示输入框
		int layoutDisplay = View.VISIBLE;
		// Any type other than 2 leaves the row visible.
		if (1 == type) {
			layoutDisplay = View.VISIBLE;
		} else if (2 == type) {
			layoutDisplay = View.GONE;
		}

		if (null != agreementsLayout) {
			agreementsLayout.setVisibility(layoutDisplay);
		}

		setupTopbar(type);
	}

	/**
	 * @param type UI type.
	 * <ul>
	 * 			   <li>(1)—注册业务</li>
	 * 				   <li>(2)—找回密码</li>
	 * </ul> 
	 */
	private final void setupTopbar(int type) {
		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.layout_mobile_reg_topbar);
		topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);

		if (1 == type) {
			topbar.setTitleText(getString(R.string.str_mobileregister_create_new_account));

			topbar.setRightEdgeButton(true, clickListener);
			topbar.setRightButtonText(getString(R.string.str_mobileregister_have_account));
		} else if (2 == type) {
			topbar.setTitleText(getString(R.string.str_mobileregister_find_pwd));
		}
	}

	/**
	 * Underlines the whole statement string so it reads as a link; clicks route through
	 * clickListener to openAgreement.
	 */
	private void setupAgreementText() {
		agreementText = (PatchedTextView) findViewById(R.id.TextView_AgreeTerms);

		String text = getString(R.string.str_mobileregister_statement);
		SpannableString content = new SpannableString(text);
		content.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(content);
		agreementText.setOnClickListener(clickListener);
	}

	/**
	 * Shared by the Next button, checkbox, clear button, agreement text and the top bar's left and
	 * right controls, with dispatch by view id.
	 */
	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				goToNextStep();
				break;
			case R.id.right_button:
				onRightButtonClick();
				break;
			case R.id.cb_agree:
				// The checkbox toggles before onClick fires, so the re-check sees the new checked
				// state.
				updateNextButtonState();
				break;
			case R.id.left_edge_image_relative:
				// go back
				finish();
				break;
			case R.id.reg_mobile_clean_account:
				// Clearing the text fires the text watcher, which disables Next again.
				mobileInput.setText("");
				mobileInput.requestFocus();
				break;
			case R.id.TextView_AgreeTerms:
				// show terms
				openAgreement();
				break;
			default:
				break;
			}
		}
	};

	private final TextWatcher mobileTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			updateNextButtonState();
		}
	};

	/**
	 * Example: in mode 1 with "138" typed and the box unchecked, Next is disabled. In mode 2 the
	 * same input enables it, because the box is ignored.
	 */
	private void updateNextButtonState() {
		boolean isValidate = false;
		// 此时fill true，表示已经填写了号码
		boolean isHasFillMobile = (mobileInput != null && mobileInput.getText().length() > 0) ? true : false;

		int uiType = onDone();
		if (uiType == 1) { // 注册
			boolean isnAgree = (agreeCheckBox != null && agreeCheckBox.isChecked()) ? true : false;
			isValidate = isHasFillMobile && isnAgree;
		} else { // 找回密码
			isValidate = isHasFillMobile;
		}

		if (nextButton != null) {
			nextButton.setEnabled(isValidate);
		}
	}

	private void handleMessageClick(int buttonId) {
		if (R.id.TextView_AgreeTerms == buttonId) {

			openAgreement();

		}

	}

	private void onRightButtonClick() {
		finish();
	}

	/**
	 * Only emptiness is checked here. The area code comes from countryCodeView's value, not from
	 * its displayed text.
	 */
	private void goToNextStep() {
		String mobilecode = countryCodeView.getValue();
		String mobilenum = mobileInput.getText().toString();

		if (mobilecode == null || mobilecode.length() <= 0) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
			return;
		}

		if (mobilenum == null || mobilenum.length() <= 0) {
			ToastUtil.showToastByResId(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
			return;
		}

		Intent intent = new Intent(this, AccountMobileRegPwdActivity.class);

		Bundle bd = new Bundle();
		// Forwards the mode so the password screen shows the same title and passes it along again.
		bd.putInt("intent_key_ui_inint_type", onDone());
		bd.putString("intent_key_mobile_area_code", mobilecode);
		bd.putString("intent_key_mobile_num", mobilenum);
		// The extras are attached only on this path; otherwise the next screen reads "is_yunlogn"
		// as false.
		if (fromTalvaZa) {
			intent.putExtra("is_yunlogn", true);
			intent.putExtra("url", url);
			intent.putExtra("code", code);
		}
		intent.putExtras(bd);
		startActivity(intent);

	}

	private void onCountryCodeListItemClick(int index) {
		if (countryCodeView != null) {
			try {
				CheckableTitle item = (countryCodePicker.countries).get(index);
				String text1 = item.getTitle();

				countryCodeView.setText(text1);
				item.setChecked(true);
				countryCodeView.setText(text1);
				// Takes the characters between "(+" and the final character. For example, the
				// title "Name(+86)" gives spos 4 and the value "86". Any exception, such as an
				// index outside the list, is caught and only logged.
				int spos = text1.indexOf("(+");
				countryCodeView.setValue(text1.substring(spos + 2, text1.length() - 1));
			} catch (Exception e) {
				Logger.e("AccountMobileRegActivity", "handleCountryCodeListItemClick e = " + e.toString());
			}
		}
	}

	private void onCountryCodeResult(Object result) {
		if (countryCodeView != null) {
			try {
				// The displayed text gets a leading "+" while the value keeps the bare code; for
				// example, 86 shows "+86" and stores the value "86".
				countryCodeView.setText("+" + result);
				countryCodeView.setValue(result + "");
			} catch (Exception e) {
				Logger.e("AccountMobileRegActivity", "handleCountryCodeListItemClick e = " + e.toString());
			}
		}
	}

	private final void openAgreement() {
		// WebUI receives the page through the "url" extra as a local asset file URL.
		Intent intent = new Intent();
		intent.setClass(this, WebUI.class);

		// 区分中英文版本
		if (PlatformInfo.isChineseLanguage()) {
			intent.putExtra("url", "file:///android_asset/lic.html");
		} else {
			intent.putExtra("url", "file:///android_asset/lic_en.html");
		}

		startActivity(intent);
	}

	private void showCountryCodeDialog(int buttonId) {
		if (R.id.btn_country_code == buttonId) {
			if (!isFinishing()) {
				String text = countryCodeView.getText();
				// Marks the currently shown entry as selected before the dialog is built.
				countryCodePicker.selectCountry(text);

				Dialog dialog = countryCodePicker.createDialog(this, messageHandler, this);
				// Checks isFinishing again because showing a dialog on a finishing activity can
				// fail with a window token error.
				if (!isFinishing()) {
					if (this != null) {
						dialog.show();
					}
				}
			}
		}

	}

	/**
	 * Returns the current mode; it is used both for the Next-button rule and as the mode forwarded
	 * to the next screen.
	 */
	public int onDone() {
		return uiInitType;
	}

	public void setUiInitType(int uiInitType) {
		this.uiInitType = uiInitType;
	}

}
