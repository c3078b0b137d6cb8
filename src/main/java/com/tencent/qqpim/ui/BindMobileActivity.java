/*
 * Screen where the user enters a country code and phone number to bind for account security
 * protection. initData reads the requested action and a previously bound number from the intent,
 * plus the device's own number; initViews builds the form and prefills the number. Next either
 * checks the previously bound number directly through bindPhone3 or passes "+code+number" to
 * SecurityProtectVerifyCodeActivity. Country-code choices arrive as handler messages, and many
 * steps record usage counters. The screen closes itself whenever PlatformInfo reports security
 * binding as disabled, both at setup and on resume.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.apps.account.AccountObjectFactory;
import com.tencent.qqpim.sdk.apps.security.AccountSecurityService;
import com.tencent.qqpim.sdk.apps.security.BindInfo;
import com.tencent.qqpim.sdk.apps.security.SecurityProtectProtocol;
import com.tencent.qqpim.sdk.model.RawEntry;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.PhoneInfoUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.BtnLayout;
import com.tencent.qqpim.ui.components.CountryCodePicker;
import com.tencent.qqpim.ui.object.LabeledToggle;
import com.tencent.qqpim.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.qqpim.ui.securtauthorization.SecurityProtectVerifyCodeActivity;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

public class BindMobileActivity extends PimBaseActivity {

    /**
     * Value of the SECURITY_ACTION extra, 0 when absent; 0 and 2 choose which counters are
     * recorded, and 5 is forwarded as 0.
     */
    private int action;
    /**
     * Number bound earlier, from the SECURITY_BIND_MOBILE extra; the literal text "null" in any
     * letter case is stored as null.
     */
    private String presetMobile;
    private TextView tipsView;

    private CountryCodePicker countryCodeDialog = null;
    private View clearView;
    private Button nextButton = null;
    private BtnLayout countryCodeLayout = null;
    private EditText phoneEditText = null;
    /**
     * The device's own number from PhoneInfoUtil; it may be empty when it cannot be read, which
     * most branches below test for.
     */
    private String currentMobile = null;

    private Dialog loadingDialog;

    /**
     * Handles country-code messages: 36867 opens the picker, 12296 shows the entry at list
     * position arg1, and 12298 sets the code from obj.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 36867: {
                    showCountryCodeDialog(msg.arg1);
                    break;
                }
                case 12296:
                    showCountryCode(msg.arg1);
                    break;
                case 12298: {
                    setCountryCode(msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bind_mobile_next:
                    onNextClicked();
                    break;
                case R.id.left_edge_image_relative:
                    finish();
                    break;
                case R.id.et_bind_mobile_account_clean:
                    phoneEditText.setText("");
                    phoneEditText.requestFocus();
                    break;
                default:
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only while the field holds text, and its state is changed only when
            // it differs.
            boolean enabled = phoneEditText != null && phoneEditText.getText().length() > 0;
            if (nextButton != null) {
                if (enabled != nextButton.isEnabled()) {
                    nextButton.setEnabled(enabled);
                }
            }
        }
    };

    @Override
    public void initData() {

        Bundle b = getIntent().getExtras();
        if (b != null) {
            action = b.getInt("SECURITY_ACTION", 0);
            presetMobile = b.getString("SECURITY_BIND_MOBILE");

            if ("null".equalsIgnoreCase(presetMobile)) {
                presetMobile = null;
            }

        }

        // 取得当前手机号码
        currentMobile = PhoneInfoUtil.getPhoneNumber();
        // Counts 31000 when the device number was read and 31001 when it was not.
        if (TextUtils.isEmpty(currentMobile)) {
            PerfStatsDelegate.recordCount(31001);
        } else {
            PerfStatsDelegate.recordCount(31000);
        }
    }

    @Override
    public void initViews() {
        // When binding is disabled the activity finishes before any layout is set, so none of the
        // view fields are assigned.
        if (PlatformInfo.isSecurityBindDisabled()) {
            if (!isFinishing()) {
                finish();
            }
        } else {
            setContentView(R.layout.layout_bind_mobile);

            onDone();

            tipsView = (TextView) findViewById(R.id.textview_bind_mobile_tips);
            if (!TextUtils.isEmpty(presetMobile)) {
                tipsView.setText(getString(R.string.str_security_entry_phone_tips_auto_get_phone));
            }

            countryCodeLayout = (BtnLayout) findViewById(R.id.btn_bind_mobile_country_code);
            countryCodeLayout.setMessageHandler(handler, R.id.btn_bind_mobile_country_code);

            countryCodeDialog = new CountryCodePicker();
            countryCodeDialog.loadCountryCodes(this);
            // Preselects the first entry of the loaded country-code list.
            showCountryCode(0);

            nextButton = (Button) findViewById(R.id.btn_bind_mobile_next);
            nextButton.setOnClickListener(clickListener);
            // Starts disabled; the prefill below goes through textWatcher, which enables Next once
            // a number is filled in.
            nextButton.setEnabled(false);

            phoneEditText = (EditText) findViewById(R.id.et_bind_mobile_account);
            phoneEditText.addTextChangedListener(textWatcher);
            clearView = findViewById(R.id.et_bind_mobile_account_clean);
            clearView.setOnClickListener(clickListener);

            // 设置默认值
            if (TextUtils.isEmpty(currentMobile)) {
                if (!TextUtils.isEmpty(presetMobile)) {
                    phoneEditText.setText(presetMobile);
                }
            } else {
                if (TextUtils.isEmpty(presetMobile)) {
                    phoneEditText.setText(currentMobile);
                } else {
                    if (presetMobile.equals(currentMobile)) {
                        phoneEditText.setText(presetMobile);
                    } else {
                        phoneEditText.setText(currentMobile);
                    }
                }
            }

            phoneEditText.requestFocus();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onDone() {

        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.layout_bind_mobile_topbar);
        topBar.setTitleText(R.string.setting_security_protect);
        topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);

    }

    @Override
    public void onUIInitFinished() {
        if (!isFinishing()) {
            // Counts the screen view per action, 30861 for 0 and 30923 for 2; other actions record
            // nothing.
            if (action == 0) {
                PerfStatsDelegate.recordCount(30861);
            } else if (action == 2) {
                PerfStatsDelegate.recordCount(30923);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume so the screen closes if binding became disabled while it was in
        // the background.
        if (PlatformInfo.isSecurityBindDisabled()) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////
    // 事件监听
    // ///////////////////////////////////////////////////////////////
    /**
     * 下一步按钮点击
     */
    private void onNextClicked() {
        // Value held by the country-code button, set by showCountryCode or setCountryCode; without
        // it, Next only shows a hint toast.
        String countryCode = countryCodeLayout.getValue();

        // 检查国家地区码
        if (countryCode == null || countryCode.length() <= 0) {
            ToastUtil.showToastRes(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
            return;
        }
        String number = phoneEditText.getText().toString();

        // 检查号码合法性
        if (number == null || number.length() <= 0) {
            ToastUtil.showToastRes(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
            return;
        }

        // If an earlier bound number exists and the typed number equals it, SMS verification is
        // skipped and the number is checked directly by bindPhone3, in each of the three
        // sub-cases. Counter 30983 marks that shortcut. 31002 marks a typed number that differs
        // from the device number or, when there is no device number, from the bound one.
        if (presetMobile != null) { // 存在上次绑定手机
            if (TextUtils.isEmpty(currentMobile)) { // 无当前手机号
                if (number.equals(presetMobile)) { // 输入的手机==上次绑定手机
                    PerfStatsDelegate.recordCount(30983); // 同上次绑定的手机号
                    // Example: country code 86 and bound number 12345 give "+8612345".
                    String bindPhoneString = "+" + countryCode + presetMobile;

                    bindPhone3(bindPhoneString);

                    return;
                } else {
                    PerfStatsDelegate.recordCount(31002);
                }
            } else { // 存在当前手机号
                if (presetMobile.equals(currentMobile)) { // 上次绑定手机==当前手机号
                    if (number.equals(presetMobile)) { // 输入的手机==上次绑定手机==当前手机号
                        PerfStatsDelegate.recordCount(30983); // 同上次绑定的手机号
                        // currentMobile equals presetMobile here, so this builds the same string
                        // as the other two branches.
                        String bindPhoneString = "+" + countryCode + currentMobile;

                        bindPhone3(bindPhoneString);

                        return;
                    } else {
                        PerfStatsDelegate.recordCount(31002); // 与当前手机不同的手机
                    }

                } else { // 当前手机号!=上次绑定手机
                    if (number.equals(presetMobile)) { // 输入的手机==上次绑定手机！=当前手机号
                        PerfStatsDelegate.recordCount(30983); // 同上次绑定的手机号
                        PerfStatsDelegate.recordCount(31002); // 与当前手机不同的手机
                        String bindPhoneString = "+" + countryCode + presetMobile;

                        bindPhone3(bindPhoneString);

                        return;
                    } else {
                        if (!number.equals(currentMobile)) { // 输入的手机!=上次绑定手机 且 !=当前手机号
                            PerfStatsDelegate.recordCount(31002);
                        }
                    }

                }

            }
        } else { // 不存在上次绑定手机
            if (!TextUtils.isEmpty(currentMobile)) { // 存在当前手机号
                if (!number.equals(currentMobile)) { // 输入的手机！=当前手机号
                    PerfStatsDelegate.recordCount(31002);
                }
            }

        }
        // Action 5 is forwarded as 0 and counted like it.
        if (action == 5) {
            action = 0;
        }

        if (action == 0) {
            PerfStatsDelegate.recordCount(30862);
        } else if (action == 2) {
            PerfStatsDelegate.recordCount(30924);
        }

        // 验证手机号
        Intent intent = new Intent();
        intent.setClass(BindMobileActivity.this, SecurityProtectVerifyCodeActivity.class);
        Bundle b = new Bundle();
        // The number is passed exactly as typed, prefixed with "+" and the country code; only
        // emptiness was checked.
        b.putString("SECURITY_BIND_MOBILE", "+" + countryCode + number);
        b.putInt("SECURITY_ACTION", action);
        intent.putExtras(b);
        startActivity(intent);

    }

    private void showCountryCode(int positon) {
        if (countryCodeLayout != null) {
            try {
                // The parse expects labels ending in "(+code)": for "Name(+86)", indexOf returns 4
                // and substring(6, length - 1) yields "86" as the stored value. A failure is
                // logged instead of thrown.
                final LabeledToggle labeledToggle = countryCodeDialog.countryCodes.get(positon);
                String selectedTag = labeledToggle.getLabel();
                countryCodeLayout.setText(selectedTag);
                labeledToggle.setEnabled(true);
                countryCodeLayout.setText(selectedTag);
                final int leftBrace = selectedTag.indexOf("(+");
                countryCodeLayout.setValue(selectedTag.substring(leftBrace + 2, selectedTag.length() - 1));
            } catch (Exception e) {
                Logger.e("BindMobileActivity", "handleCountryCodeListItemClick e = " + e.toString());
            }
        }

    }

    private void setCountryCode(Object c) {
        if (countryCodeLayout != null) {
            try {
                // Shows the code with a leading "+" but stores it without one, matching what
                // onNextClicked prepends.
                countryCodeLayout.setText("+" + c);
                countryCodeLayout.setValue(String.valueOf(c));
            } catch (Exception e) {
                Logger.e("BindMobileActivity", "handleCountryCodeListItemClick e = " + e.toString());
            }
        }

    }

    /**
     * Show Country Code Dialog
     *
     */
    private void showCountryCodeDialog(int id) {
        if (!isFinishing()) {

            // get selected Tag and select it
            final String selectedTag = countryCodeLayout.getText();
            countryCodeDialog.selectByName(selectedTag);

            final Dialog dialog = countryCodeDialog.createDialog(this, handler, this);
            if (!isFinishing() && this != null) {
                dialog.show();
            }
        }
    }

    /**
     * Runs the security check for p on a new thread while a loading dialog shows; the request
     * entry carries p as its name with flag 1. Back on the UI thread the dialog is closed first.
     * If the activity is still alive, result 0 marks the account as bound with key p, opens
     * SecurityProtectSettingActivity with CLEAR_TOP and the changed flag, then finishes. Any other
     * result shows the raw code in a toast.
     */
    private void bindPhone3(final String p) {
        showLoading(getString(R.string.str_request_security_bind_infor));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AccountSecurityService service = new SecurityProtectProtocol();
                RawEntry entry = new RawEntry();
                entry.name = p;
                entry.flag = 1;
                entry.label = null;
                entry.value = "";

                final int result = service.accountSecurityCheck(AccountObjectFactory.create(), entry);
                Logger.i("BindMobileActivity", "bindPhone() bind resp = " + result);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (!isFinishing()) {
                            if (result == 0) {
                                BindInfo.getInstance().setBound(true);
                                BindInfo.getInstance().setBindKey(p);
                                PerfStatsDelegate.recordCount(30984);
                                // 绑定成功后跳转到安全保护设置
                                Intent intent = new Intent();
                                intent.setClass(BindMobileActivity.this, SecurityProtectSettingActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle b = new Bundle();
                                b.putBoolean("intent_key_security_changed", true);
                                intent.putExtras(b);
                                startActivity(intent);
                                finish();
                            } else {
                                PerfStatsDelegate.recordCount(30985);
                                Toast.makeText(getApplicationContext(), "" + result, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Show Dialog
     *
     */
    private void showLoading(String msg) {
        // Cancelable with an empty cancel listener, so canceling only hides the dialog; the check
        // keeps running and its result is still handled. Each call builds a new dialog and
        // overwrites loadingDialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BindMobileActivity.class);
        builder.setMessage(msg).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * Dismiss Dialog
     *
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same class key that showLoading passes to the DialogManager.DialogBuilder.
        DialogManager.dismissAll(getClass());
    }

}
