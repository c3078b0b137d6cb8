/*
 * Second step of the phone registration or password recovery flow: takes the area code and number
 * passed by the previous screen, collects a password twice and launches
 * AccountMobileActivateActivity for a result. The Next button is enabled only while both password
 * fields are non-empty. The real checks run on click, where LoginUtil decides validity and the two
 * entries must match. The password travels on as Base64 bytes together with the mode, area code
 * and number. When the activation screen returns RESULT_OK and UiTaskManager's normal task is 29,
 * this screen opens FeedbackActivity on a cleared stack and closes.
 */
package com.tencent.belnonor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.FeedbackActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.ui.util.UiTaskManager;
import com.tencent.qqpim.sdk.util.LoginUtil;
import com.tencent.qqpim.ui.account.AccountMobileActivateActivity;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

public class AccountMobileRegPwdActivity extends PimBaseActivity {
	private int uiInitType = 1;
	private Button nextButton = null;
	private String areaCode = null;
	private String mobileNum = null;
	private EditText firstPwdInput = null;
	private EditText secondPwdInput = null;
	private View cleanFirstPwdButton = null;
	private View cleanSecondPwdButton = null;
	private boolean fromTalvaZa = false;
	private String code = null;
	private String url = null;

	@Override
	public void initData() {
		String[] account = readAccountFromIntent();
		// readAccountFromIntent returns a two-element array whenever extras exist, even if either
		// value is missing, so these fields may still be null.
		if (null != account && 2 == account.length) {
			this.areaCode = account[0];
			this.mobileNum = account[1];
		}
	}

	@Override
	public void initViews() {
		setContentView(R.layout.layout_mobile_register_pwd);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);
		nextButton.setEnabled(false);

		firstPwdInput = (EditText) findViewById(R.id.et_pwd_first);
		// Both fields share one watcher, so a change in either one re-evaluates the pair.
		firstPwdInput.addTextChangedListener(pwdTextWatcher);

		secondPwdInput = (EditText) findViewById(R.id.et_pwd_second);
		secondPwdInput.addTextChangedListener(pwdTextWatcher);

		cleanSecondPwdButton = findViewById(R.id.register_pwd_clean_pwd_again);
		cleanFirstPwdButton = findViewById(R.id.register_pwd_clean_pwd);

		cleanSecondPwdButton.setOnClickListener(clickListener);
		cleanFirstPwdButton.setOnClickListener(clickListener);

		// Each clear button is shown only while its own field has focus.
		firstPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cleanFirstPwdButton.setVisibility(View.VISIBLE);
				} else {
					cleanFirstPwdButton.setVisibility(View.GONE);
				}
			}
		});

		secondPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cleanSecondPwdButton.setVisibility(View.VISIBLE);
				} else {
					cleanSecondPwdButton.setVisibility(View.GONE);
				}
			}

		});

		// This runs last in initViews, after setContentView, so setupTopbar can find the topbar view.
		loadIntentParams();
	}

	private void loadIntentParams() {
		int uitype = 1;
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bd = intent.getExtras();
			if (null != bd) {
				uitype = bd.getInt("intent_key_ui_inint_type");
			}
			url = intent.getStringExtra("url");
			code = intent.getStringExtra("code");
			fromTalvaZa = intent.getBooleanExtra("is_yunlogn", false);
		}

		applyUiType(uitype);
	}

	/**
	 * There is no agreement row on this screen; the mode only changes the title and the value
	 * forwarded to activation.
	 */
	private void applyUiType(int type) {
		this.setUiInitType(type);
		setupTopbar(type);
	}

	@Override
	public void onUIInitFinished() {
	}

	/**
	 * @param type UI type.
	 * <ul>
	 * 			   <li>(1)—注册业务</li>
	 * 				   <li>(2)—找回密码</li>
	 * </ul> 
	 */
	private final void setupTopbar(int type) {
		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.layout_account_reg_pwd_topbar);
		topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);

		if (1 == type) {
			topbar.setTitleText(getString(R.string.str_mobileregister_create_new_account));
		} else if (2 == type) {
			topbar.setTitleText(getString(R.string.str_mobileregister_find_pwd));
		}

	}

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				goToActivate();
				break;
			case R.id.left_edge_image_relative:
				// go back
				finish();
				break;
			case R.id.register_pwd_clean_pwd:
				firstPwdInput.setText("");
				firstPwdInput.requestFocus();
				break;
			case R.id.register_pwd_clean_pwd_again:
				secondPwdInput.setText("");
				secondPwdInput.requestFocus();
				break;
			default:
				break;
			}
		}
	};

	private final TextWatcher pwdTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Example: first field "abc" with the second empty leaves Next disabled, and typing one
		// character in the second enables it. The two entries are not compared here.
		public void afterTextChanged(Editable s) {
			boolean isValid = false;

			if (firstPwdInput != null) {
				if (firstPwdInput.getText().length() > 0) {
					if (secondPwdInput != null) {
						isValid = secondPwdInput.getText().length() > 0;
					}
				} else {
					isValid = false;
				}
			}

			if (nextButton != null) {
				nextButton.setEnabled(isValid);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other result, including cancel, leaves this screen as it
		// is. The request code is not checked.
		if (resultCode != -1) {
			return;
		}
		if (UiTaskManager.getNormalTask() == 29) {
			final Intent intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing FeedbackActivity in the task and
			// closes the screens above it; finish also removes this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void goToActivate() {
		String firstassword = firstPwdInput.getText().toString();
		String secondPassword = secondPwdInput.getText().toString();
		// Validity is checked before matching, so an invalid first entry reports the password
		// error even if the two entries differ.
		if (!LoginUtil.isValidPassword(firstassword)) {
			ToastUtil.showToastByResId(R.string.str_err_pwd_err, Toast.LENGTH_LONG);
			return;
		}
		if (!firstassword.equals(secondPassword)) {
			ToastUtil.showToastByResId(R.string.str_err_two_pwd_dif, Toast.LENGTH_LONG);
			return;
		}
		// Encoding only the first entry is enough because the two are equal at this point.
		byte[] encodeBytes = Base64Util.encodeString(firstassword);

		Intent intent = new Intent(this, AccountMobileActivateActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("intent_key_ui_inint_type", onDone());
		bd.putString("intent_key_mobile_area_code", areaCode);
		bd.putString("intent_key_mobile_num", mobileNum);
		bd.putByteArray("intent_key_mobile_pwd", encodeBytes);
		if (fromTalvaZa) {
			intent.putExtra("is_yunlogn", true);
			intent.putExtra("url", url);
			intent.putExtra("code", code);
		}
		intent.putExtras(bd);
		// Started for a result so onActivityResult can react when activation completes.
		startActivityForResult(intent, 0);

	}

	/**
	 * Returns null only when there is no intent or no extras; otherwise both slots hold whatever
	 * getString returned, possibly null.
	 */
	private String[] readAccountFromIntent() {
		String[] account = null;
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bd = intent.getExtras();
			if (null != bd) {
				try {
					String m = bd.getString("intent_key_mobile_area_code");
					String n = bd.getString("intent_key_mobile_num");
					account = new String[] { m, n };
				} catch (Exception e) {
					Logger.e("AccountMobileRegPwdActivity", "getAccountFromIntent exception e" + e.toString());
				}
			}
		}
		return account;
	}

	/**
	 * Returns the mode read in loadIntentParams, which defaults to 1 when there are no extras.
	 */
	public int onDone() {
		return uiInitType;
	}

	private void setUiInitType(int uiInitType) {
		this.uiInitType = uiInitType;
	}

}
