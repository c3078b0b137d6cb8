/*
 * Screen where the user enters an urgency phone number with a country dial code, then either
 * forwards it to the verify-code screen or returns it to the caller. Intent extras read in
 * initData pick the path: action 3 passes the extras plus the number on to
 * SecurityProtectVerifyCodeActivity, and any other action returns result code 1 and finishes. The
 * dial code starts at 86 and can be replaced by a list pick that parses an entry of
 * country_code_array.
 */
package com.tencent.qqpim.UI;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.components.BtnLayout;
import com.tencent.qqpim.UI.components.LoadingDialogBuilder;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.wslib.platform.Logger;

public class UrgencyPhoneActivity extends PimBaseActivity {
	private static String TAG = "UrgencyPhoneActivity";
	private Button nextButton = null;
	private BtnLayout countryCodeLayout = null;
	private Dialog dialog = null;
	private EditText phoneEdit = null;
	private int securityAction = 0;
	private String bindMobile = null;
	private byte securityLevel = 0;
	/**
	 * Shared with countryCodeLayout and the loading dialog, so their messages come back to this
	 * activity.
	 */
	private final Handler handler = new UrgencyPhoneHandler(this);

	@Override
	protected void initData() {
		readSecurityExtras();
	}

	private void readSecurityExtras() {
		Bundle rundle = getIntent().getExtras();
		if (rundle != null) {
			securityAction = rundle.getInt("SECURITY_ACTION", 0);
			bindMobile = rundle.getString("SECURITY_BIND_MOBILE");
			// A missing key yields 0 here, the same as the field's starting value.
			securityLevel = rundle.getByte("SECURITY_LEVEL");
		}
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.layout_urgency_phone_setting);
		initTopBar();
		countryCodeLayout = (BtnLayout) findViewById(R.id.btn_urgency_mobile_country_code);
		countryCodeLayout.setHandler(handler, R.id.btn_urgency_mobile_country_code);
		// Only the stored value is set to the default code, not the display text.
		countryCodeLayout.setValue("86");

		phoneEdit = (EditText) findViewById(R.id.et_urgency_phone_account);

		nextButton = (Button) findViewById(R.id.btn_urgencyphone_next);
		nextButton.requestFocus();
		nextButton.setOnClickListener(
			new UrgencyPhoneNextClickListener(this)
		);
	}

	private final void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.layout_secutity_protect_urgency_phone_top_bar);
		topBar.setTitleText(R.string.setting_security_protect);
		topBar.setLeftButton(true, new UrgencyPhoneBackClickListener(this), R.drawable.bg_btn_back);
		topBar.requestFocus();
		topBar.setLeftButtonText(R.string.str_back);
	}

	@Override
	protected void onUIInitFinished() {
		phoneEdit.setFocusable(true);
	}

	final void submitUrgencyPhone() {
		String code = countryCodeLayout.getValue();
		String account = phoneEdit.getText().toString();
		String phone = null;
		// The number is built only when both parts are non-empty, e.g. code "86" and account
		// "12345" give "+8612345"; otherwise URGENCY_PHONE is left out of the result.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(code)) {
			phone = "+" + code + account;
		}
		Intent data = new Intent();
		// Action 3 keeps this screen open and passes the bind mobile and level on unchanged.
		if (securityAction == 3) {
			Bundle bundle = new Bundle();
			bundle.putInt("SECURITY_ACTION", 3);
			bundle.putString("SECURITY_BIND_MOBILE", bindMobile);
			bundle.putByte("SECURITY_LEVEL", securityLevel);
			if (phone != null) {
				bundle.putString("URGENCY_PHONE", phone);
			}
			data.putExtras(bundle);
			data.setClass(this, SecurityProtectVerifyCodeActivity.class);
			startActivity(data);
		} else {
			if (phone != null) {
				data.putExtra("URGENCY_PHONE", phone);
			}
			// Result code 1 is sent even when no number was entered.
			setResult(1, data);
			finish();
		}
	}

	private void showCountryCodeDialog(int diaLogId) {
		// Showing a dialog on a finishing activity would fail, so nothing is shown.
		if (isFinishing()) {
			return;
		}
		// diaLogId is not used; the same loading dialog is built for every call.
		dialog = new LoadingDialogBuilder().create(this, handler);
		dialog.show();
	}

	final void handleCountryCodeListItemClick(int itemId) {
		if (countryCodeLayout != null) {
			try {
				String[] countryArray = getResources().getStringArray(R.array.country_code_array);
				// An out-of-range itemId or a short entry throws, is logged below, and leaves the
				// previous code in place.
				String country = countryArray[itemId];
				// comma separated entry: index 1 is the display name, index 2 the dial code
				String attrs[] = country.split(",");
				// For an entry "a,Name,852", the text becomes "Name(+852)" and the value "852".
				countryCodeLayout.setText(attrs[1] + "(+" + attrs[2] + ")");
				countryCodeLayout.setValue(attrs[2]);
			} catch (Exception e) {
				Logger.e(TAG, "handleCountryCodeListItemClick e = " + e.toString());
			}
		}
	}

	private void setCountryCode(Object countryCode) {
		if (countryCodeLayout != null) {
			try {
				// The text shows only "+code" with no name; e.g. an Integer 852 is stored as
				// "852".
				countryCodeLayout.setText("+" + countryCode);
				countryCodeLayout.setValue(String.valueOf(countryCode));
			} catch (Exception e) {
				Logger.e(TAG, "handleCountryCodeListItemClick e = " + e.toString());
			}
		}
	}
}
