/*
 * Collects an optional emergency phone number with its country code and hands it on. initData
 * reads the action, bound mobile and security level from the intent extras, builds the top bar,
 * the country-code button and the phone field, loads the country list and preselects its first
 * entry. The country-code button and the selector dialog talk back through the shared handler,
 * whose messages end in selectCountryCode, onCountryCodeSelected or showCountryCodeDialog, each
 * keeping countryCodeLayout's text and value in step. submitPhone joins '+', the code and the
 * number, then either forwards everything to SecurityProtectVerifyCodeActivity when action is 4 or
 * returns the number to the caller and finishes.
 */
package com.tencent.belnonor.ui.securtauthorization;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BtnLayout;
import com.tencent.belnonor.ui.components.CountryCodeSelector;
import com.tencent.belnonor.ui.object.CheckableTitle;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 紧急手机页面
 */
public class UrgencyPhoneActivity extends PimBaseActivity {

    /**
     * 返回结果，紧急手机可能为空
     */
    public static final String INTENT_EXTRA_URGENCY_PHONE = "URGENCY_PHONE";

    /**
     * 提交按钮
     */
    private Button nextButton = null;

    /**
     * 国家码按钮
     */
    private BtnLayout countryCodeLayout = null;

    /**
     * 手机号输入框
     */
    private EditText phoneInput = null;

    /**
     * Read from SECURITY_ACTION, 0 when absent; only 4 changes submitPhone, which then opens the
     * verify-code page instead of returning a result.
     */
    private int action = 0;

    /**
     * Only used to pass SECURITY_BIND_MOBILE on unchanged when action is 4.
     */
    private String bindMobile = null;

    private byte securityLevel = 0;

    /**
     * 国家码获取器
     */
    private CountryCodeSelector countryCodeSelector = null;

    /**
     * 点击监听器
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_urgencyphone_next) {
                submitPhone();
            } else if (id == R.id.et_urgency_phone_account_clean) {
                // The clear icon is visible only while the field has focus, so refocusing keeps it
                // shown after the text is wiped.
                phoneInput.setText("");
                phoneInput.requestFocus();
            }

        }
    };

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value fall through unhandled.
            switch (msg.what) {
            case 12298:
                // 直接设置国家码
                onCountryCodeSelected(msg.obj);
                break;

            // arg1 is a position in countryCodeSelector.countries.
            case 12296:
                // 选中国家码列表中的某一项
                selectCountryCode(msg.arg1);
                break;

            case 36867:
                // 显示国家码列表框
                showCountryCodeDialog(msg.arg1);
                break;
            }
        };
    };

    @Override
    protected void initData() {
        readJumpFromIntent();
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.layout_urgency_phone_setting);
        jumpToBackUriIfNeeded();
        countryCodeLayout = (BtnLayout) findViewById(R.id.btn_urgency_mobile_country_code);
        countryCodeLayout.setHandler(handler, R.id.btn_urgency_mobile_country_code);
        countryCodeSelector = new CountryCodeSelector();
        // The list must be loaded and countryCodeLayout found before selectCountryCode(0), which
        // reads countries.get(0) and does nothing while countryCodeLayout is null.
        countryCodeSelector.loadCountryCodes(this);
        selectCountryCode(0);
        phoneInput = (EditText) findViewById(R.id.et_urgency_phone_account);
        nextButton = (Button) findViewById(R.id.btn_urgencyphone_next);
        phoneInput.requestFocus();
        nextButton.setOnClickListener(clickListener);
        // Assigned before the focus listener is installed, because that listener and the click
        // registration below both use it.
        accountClearView = findViewById(R.id.et_urgency_phone_account_clean);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.GONE);
                }
            }
        });
        accountClearView.setOnClickListener(clickListener);
    }

    /**
     * 从上一页面获得一些信息
     */
    private void readJumpFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getInt("SECURITY_ACTION", 0);
            bindMobile = bundle.getString("SECURITY_BIND_MOBILE");
            securityLevel = bundle.getByte("SECURITY_LEVEL");
        }
    }

    /**
     * 初始化顶部栏
     */
    private final void jumpToBackUriIfNeeded() {
        AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.layout_secutity_protect_urgency_phone_top_bar);
        mTopBar.setTitleText(R.string.setting_security_protect);
        mTopBar.setStyle(4);
        // Back finishes without setResult, so the caller gets RESULT_CANCELED and no number.
        mTopBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.requestFocus();

    }

    @Override
    protected void onUIInitFinished() {
        if (isFinishing()) {
            return;
        }
        phoneInput.setFocusable(true);
    }

    /**
     * 提交手机号码，并跳转到相应页面
     */
    private void submitPhone() {

        String countryCode = countryCodeLayout.getValue();
        String mPhoneNumber = phoneInput.getText().toString();
        String urgencyPhone = null;
        // urgencyPhone stays null unless both parts are non-empty; value "44" and input "123456"
        // give "+44123456".
        if (!TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(countryCode)) {
            urgencyPhone = "+" + countryCode + mPhoneNumber;
        }
        Intent nextIntent = new Intent();
        // Action 4 copies all three incoming extras plus the number into a new bundle and starts
        // the next page while this one stays open.
        if (action == 4) {
            Bundle bundle = new Bundle();
            bundle.putInt("SECURITY_ACTION", action);
            bundle.putString("SECURITY_BIND_MOBILE", bindMobile);
            bundle.putByte("SECURITY_LEVEL", securityLevel);
            if (urgencyPhone != null) {
                bundle.putString(INTENT_EXTRA_URGENCY_PHONE, urgencyPhone);
            }
            nextIntent.putExtras(bundle);
            nextIntent.setClass(this, SecurityProtectVerifyCodeActivity.class);
            startActivity(nextIntent);
            return;
        }

        // Without a number the extra is simply left out, and the caller receives result code 1
        // either way.
        if (urgencyPhone != null) {
            nextIntent.putExtra(INTENT_EXTRA_URGENCY_PHONE, urgencyPhone);
        }
        setResult(1, nextIntent);
        finish();
    }

    /**
     *  显示选择国家码列表框
     * @param viewId
     */
    private void showCountryCodeDialog(final int viewId) {
        if (isFinishing()) {
            return;
        }
        final String value = countryCodeLayout.getText();
        countryCodeSelector.selectCountry(value);
        Dialog dlg = countryCodeSelector.createDialog(UrgencyPhoneActivity.this, handler, this);
        // Checked again after createDialog so show is not called once the activity has started
        // finishing.
        if (isFinishing()) {
            return;
        }
        dlg.show();

    }

    /**
     * 选择国家码列表中指定项
     * @param index
     */
    private void selectCountryCode(final int index) {
        if (countryCodeLayout != null) {
            try {
                CheckableTitle title = countryCodeSelector.countries.get(index);
                String text = title.getTitle();
                countryCodeLayout.setText(text);
                title.setChecked(true);
                // Titles carry the code as "(+code)" at the end; for "Name (+86)" the "(+" is at
                // 5, start is 7 and substring(7, 9) yields "86". Any exception, such as an index
                // past the list, is only logged.
                int start = text.indexOf("(+") + 2;
                countryCodeLayout.setValue(text.substring(start, text.length() - 1));
            } catch (Exception e) {
                FileLog.logError("UrgencyPhoneActivity", "handleCountryCodeListItemClick e = "
                        + e.toString());
            }
        }
    }

    /**
     * 国家码列表项点击回调
     * @param obj
     */
    private void onCountryCodeSelected(final Object obj) {
        if (countryCodeLayout != null) {
            try {
                // obj is the bare code: 86 shows as "+86" while the value stays "86", the form
                // submitPhone expects; no list entry gets marked checked here.
                countryCodeLayout.setText("+" + obj);
                countryCodeLayout.setValue(String.valueOf(obj));
            } catch (Exception e) {
                FileLog.logError("UrgencyPhoneActivity", "handleCountryCodeListItemClick e = "
                        + e.toString());
            }
        }
    }
    
    private View accountClearView;

}
