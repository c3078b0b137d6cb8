/*
 * Lets the user confirm or enter a phone number to bind for account security protection, then
 * either binds it at once or passes it to the verification-code screen. initData reads the launch
 * extras, prefills the number field and wires up the country-code selector, which reports back
 * through the Handler. The text watcher keeps the next button enabled only while the field has
 * text. submitPhone compares the entry with the stored bound number and the device's own number. A
 * match with the stored number binds directly through bindPhone2; any other entry is sent on as
 * "+" plus the country code plus the digits.
 */
package com.tencent.belnonor.ui;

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

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.sdk.utils.PhoneUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BtnLayout;
import com.tencent.belnonor.ui.components.CountryCodeSelector;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.CheckableTitle;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectVerifyCodeActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import accountsecurity.AccountSecurityService;
import accountsecurity.BindInfoStore;
import accountsecurity.SoftwareApiClient;
import cloud.quavavex.GalroDorItem;
import alrinix.DataProtectionAccessor;
import app.report2.SoftUseUploadController;

/**
 * 绑定手机
 */
public class BindMobileActivity extends PimBaseActivity {

    /**
     * Log tag used by every FileLog call in this class.
     */
    private static final String TAG = BindMobileActivity.class.getSimpleName();

    /**
     * Extra key for custom tip text; when present it replaces the tip line that is set when a
     * bound number exists.
     */
    public static final String TITLE_TIPS = "title_tips";

    /**
     * Loads the country list and builds the picker dialog; selectCountryCode reads its countries
     * list by position.
     */
    private CountryCodeSelector bindDialogHelper = null;

    private Button nextButton = null;
    private BtnLayout countryCodeLayout = null;
    private EditText accountEdit = null;
    private View clearView = null;
    private TextView tipsText = null;
    private String titleTips;
    private View skipButton = null;

    /**
     * Number the device reports through PhoneUtil; an empty value is treated as unknown
     * throughout.
     */
    private String currentPhone = null;
    /**
     * Previously bound number from the launch extras; initData turns the literal text "null", in
     * any letter case, into a real null.
     */
    private String bindMobile = null;
    /**
     * Mode from the SECURITY_ACTION extra, default 0. Modes 0 and 2 choose which counters are
     * reported, and submitPhone turns 5 into 0 before forwarding.
     */
    private int securityAction;
    /**
     * Caller id from the jump_from extra, -1 when the key is absent. When DataProtectionAccessor
     * accepts it as a login type, the skip button shows and leaving opens the data-protection
     * result screen.
     */
    private int jumpFrom;

    /**
     * Replaced on each showProgressDialog call, so dismissProgressDialog acts only on the latest
     * dialog.
     */
    private Dialog progressDialog;

    @Override
    public void initData() {
        // With no extras at all, the field defaults remain: securityAction 0, jumpFrom 0 rather
        // than -1, and bindMobile and titleTips null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            securityAction = bundle.getInt("SECURITY_ACTION", 0);
            bindMobile = bundle.getString("SECURITY_BIND_MOBILE");
            if ("null".equalsIgnoreCase(bindMobile)) {
                bindMobile = null;
            }
            jumpFrom = bundle.getInt("jump_from", -1);
            titleTips = bundle.getString(TITLE_TIPS);
        }

        // Counter 31001 is reported when the device number is empty, and 31000 otherwise.
        currentPhone = PhoneUtil.getLine1Number2();
        if (TextUtils.isEmpty(currentPhone)) {
            SoftUseUploadController.reportCount(31001, false);
        } else {
            SoftUseUploadController.reportCount(31000, false);
        }

        // The layout must be set before any findViewById below, including the topbar lookup in
        // jumpToBackUriIfNeeded.
        setContentView(R.layout.layout_bind_mobile);

        // 有返回键时处理
        jumpToBackUriIfNeeded();

        tipsText = (TextView) findViewById(R.id.textview_bind_mobile_tips);
        if (!TextUtils.isEmpty(bindMobile)) {
            tipsText.setText(getString(R.string.str_security_entry_phone_tips_auto_get_phone));
        }
        // Checked after the bound-number tip, so a custom title tip wins when both are present.
        if (!TextUtils.isEmpty(titleTips)) {
            tipsText.setText(titleTips);
        }

        countryCodeLayout = (BtnLayout) findViewById(R.id.btn_bind_mobile_country_code);
        // The layout reports back through handler, which dispatches on the message codes handled
        // at the end of this class.
        countryCodeLayout.setHandler(handler, R.id.btn_bind_mobile_country_code);

        bindDialogHelper = new CountryCodeSelector();
        bindDialogHelper.loadCountryCodes(this);
        //默认选择
        selectCountryCode(0);

        nextButton = (Button) findViewById(R.id.btn_bind_mobile_next);
        nextButton.setOnClickListener(clickListener);
        // Starts disabled. The watcher is attached before the prefill below, so prefilling a
        // non-empty number enables the button.
        nextButton.setEnabled(false);

        accountEdit = (EditText) findViewById(R.id.et_bind_mobile_account);
        accountEdit.addTextChangedListener(textWatcher);
        clearView = findViewById(R.id.et_bind_mobile_account_clean);
        clearView.setOnClickListener(clickListener);

        if (DataProtectionAccessor.isValidLoginType(jumpFrom)) {
            skipButton = findViewById(R.id.btn_bind_modile_skip);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(clickListener);
        }

        // Prefill rule: a known device number always wins, and the stored number is used only when
        // the device number is empty. Example: stored 5551234 and device 5559876 prefill 5559876;
        // an empty device number prefills 5551234.
        if (TextUtils.isEmpty(currentPhone)) {
            if (!TextUtils.isEmpty(bindMobile)) {
                accountEdit.setText(bindMobile);
            }
        } else {
            if (TextUtils.isEmpty(bindMobile)) {
                accountEdit.setText(currentPhone);
            } else {
                if (bindMobile.equals(currentPhone)) {
                    accountEdit.setText(bindMobile);
                } else {
                    accountEdit.setText(currentPhone);
                }
            }
        }
        accountEdit.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resoultCode, Intent data) {
        super.onActivityResult(requestCode, resoultCode, data);
    }

    /**
     * Sets the topbar title and style and routes its back control to clickListener, whose back
     * case calls handleBack.
     */
    private void jumpToBackUriIfNeeded() {
        AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.layout_bind_mobile_topbar);
        mAndroidLTopbar.setTitleText(R.string.setting_security_protect_titile);
        mAndroidLTopbar.setStyle(4);
        mAndroidLTopbar.setBackClickListener(clickListener);
    }

    @Override
    public void onUIInitFinished() {
        // Skips reporting when the activity is already finishing. Otherwise it reports 30861 for
        // action 0 and 30923 for action 2; other actions report nothing.
        if (isFinishing()) {
            return;
        }

        if (securityAction == 0) {
            SoftUseUploadController.reportCount(30861, false);
        } else if (securityAction == 2) {
            SoftUseUploadController.reportCount(30923, false);
        }
    }

    /**
     * Both branches finish. Only a valid login-type caller also gets the result screen first, so
     * the topbar back control and system back behave the same.
     */
    private void handleBack() {
        if (DataProtectionAccessor.isValidLoginType(jumpFrom)) {
            openDataProtectionResult();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Passes jumpFrom on. A failure to start the screen is logged and swallowed, and callers still
     * finish.
     */
    private void openDataProtectionResult() {
        Intent intent = new Intent(BindMobileActivity.this, DataProtectionResultActivity.class);

        Bundle b = new Bundle();
        b.putInt("jump_from", jumpFrom);
        intent.putExtras(b);

        try {
            startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
    }

    private void submitPhone() {
        // Checks run in this order: an empty country code, then an empty number. Each shows a long
        // toast and stops.
        String countryCode = countryCodeLayout.getValue();
        if (countryCode == null || countryCode.length() <= 0) {
            ToastUtil.showToastByResId(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
            return;
        }

        String mobileNum = accountEdit.getText().toString();
        if (mobileNum == null || mobileNum.length() <= 0) {
            ToastUtil.showToastByResId(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
            return;
        }

        // Without a verification code, bindPhone2 is used only when the entry equals the stored
        // bound number. An empty device number counts as unknown.
        // Other cases fall through to the verification-code screen.
        if (bindMobile != null) {
            // Worked example with country code 44, stored 5551234 and an unknown device number.
            // Entering 5551234 binds "+445551234" directly; entering 5550000 reports 31002 and
            // goes to the code screen.
            if (TextUtils.isEmpty(currentPhone)) {
                if (mobileNum.equals(bindMobile)) {
                    SoftUseUploadController.reportCount(30983, false); //获取验证码按钮点击过
                    bindPhone2("+" + countryCode + bindMobile);
                    return;
                } else {
                    SoftUseUploadController.reportCount(31002, false); //输入不一致的手机号
                }
            } else {
                if (bindMobile.equals(currentPhone)) {
                    if (mobileNum.equals(bindMobile)) {
                        SoftUseUploadController.reportCount(30983, false); //获取验证码按钮点击过
                        bindPhone2("+" + countryCode+ currentPhone);
                        return;
                    } else {
                        SoftUseUploadController.reportCount(31002, false); //输入不一致的手机号
                    }
                } else {
                    // The device and stored numbers differ here. Entering the stored number binds
                    // directly and reports both counters. Entering the device number reports
                    // nothing and goes on to the code screen. Any other entry reports 31002.
                    if (mobileNum.equals(bindMobile)) {
                        SoftUseUploadController.reportCount(30983, false);
                        SoftUseUploadController.reportCount(31002, false);
                        bindPhone2("+" + countryCode + bindMobile);
                        return;
                    } else if (mobileNum.equals(currentPhone)) {
                    } else {
                        SoftUseUploadController.reportCount(31002, false);
                    }
                }
            }
        } else {
            // No stored number: the entry always goes on to the code screen, and 31002 is reported
            // only when it differs from a known device number.
            if (!TextUtils.isEmpty(currentPhone)) {  //绑定时，自动填充手机号，让用户确认
                if (!mobileNum.equals(currentPhone)) {
                    SoftUseUploadController.reportCount(31002, false);
                }
            }
        }

        // Action 5 is sent on as 0, so both the counter below and the next screen see action 0.
        if (securityAction == 5) {
            securityAction = 0;
        }

        if (securityAction == 0) {
            SoftUseUploadController.reportCount(30862, false); //获取验证码按钮点击过
        } else if (securityAction == 2) {
            SoftUseUploadController.reportCount(30924, false); //获取验证码按钮点击过
        }

        Intent nextIntent = new Intent();
        nextIntent.setClass(BindMobileActivity.this, SecurityProtectVerifyCodeActivity.class);
        Bundle nextIntentBundle = new Bundle();
        // The code screen gets the same prefixed form bindPhone2 uses; for example, "44" and
        // "5551234" give "+445551234".
        nextIntentBundle.putString("SECURITY_BIND_MOBILE", "+" + countryCode + mobileNum);//传递完整手机号信息
        nextIntentBundle.putInt("SECURITY_ACTION", securityAction);
        nextIntentBundle.putInt("jump_from", jumpFrom);
        nextIntent.putExtras(nextIntentBundle);

        startActivity(nextIntent);
        // This screen closes once the code screen starts, so going back from there does not return
        // here.
        finish();
    }

    /**
     * 不需要验证码绑定
     */
    private void bindPhone2(final String param) {
        // Shows the progress dialog on the UI thread, then works on BackgroundExecutor. It builds
        // the request item from param with flag 1, waits for a GUID from SharkNetworkManager and
        // calls getBindInfo. The result callback posts back to the UI thread before touching any
        // views.
        showProgressDialog(getString(R.string.str_request_security_bind_infor));
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AccountSecurityService accountSecurity = new SoftwareApiClient();
                final GalroDorItem item = new GalroDorItem();
                item.param = param;
                item.flag = 1;
                item.name = null;
                item.value = "";

                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(final String guid) {
                        accountSecurity.getBindInfo(item, guid, new AccountSecurityService.SecurityOperationListener() {
                            @Override
                            public void onResult(final int resultCode) {
                                FileLog.logInfo(TAG, "bindPhone() bind guid:resp = " + guid + ":" + resultCode);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        // The dialog is dismissed first, even when the activity is
                                        // finishing; after that, all further UI work is skipped.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        // Result 0 means bound. The store is marked enabled and
                                        // keeps the full number, and the settings screen opens
                                        // with intent_key_security_changed set to true. Any other
                                        // code is reported as 30985 and shown raw in a toast.
                                        if (resultCode == 0) {
                                            BindInfoStore.getInstance().setSecurityEnabled(true);
                                            BindInfoStore.getInstance().setAccountNumber(param);
                                            SoftUseUploadController.reportCount(30984, false);

                                            Intent nextIntent = new Intent();
                                            nextIntent.setClass(BindMobileActivity.this, SecurityProtectSettingActivity.class);
                                            // With CLEAR_TOP, if the settings activity is already
                                            // in the task, the activities above it are closed
                                            // instead of a new copy being stacked.
                                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            Bundle nextBundle = new Bundle();
                                            nextBundle.putBoolean("intent_key_security_changed", true);
                                            nextBundle.putInt("jump_from", jumpFrom);
                                            nextIntent.putExtras(nextBundle);
                                            startActivity(nextIntent);
                                            BindMobileActivity.this.finish();
                                        } else {
                                            SoftUseUploadController.reportCount(30985, false);
                                            Toast.makeText(getApplicationContext(), "" + resultCode, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void showProgressDialog(final String secondaryMessage) {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, BindMobileActivity.class);
        // The dialog is cancelable, but the cancel listener does nothing. Cancelling only hides
        // the dialog; the request keeps running and its result is still handled.
        dialogBuilder.setSecondaryMessage(secondaryMessage)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // do nothing
                    }
                });
        progressDialog = dialogBuilder.create(3);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The null and isShowing checks let this run safely after a cancel or before any dialog
        // exists.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One listener serves the next button, the clear icon, the skip button and the topbar back
     * control, told apart by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_bind_mobile_next:
                    submitPhone();
                    break;
                case R.id.et_bind_mobile_account_clean:
                    // Clearing the text fires the watcher, which disables the next button.
                    accountEdit.setText("");
                    accountEdit.requestFocus();
                    break;
                // Skip shows a notice, then opens the result screen and finishes, the same way
                // back does for a valid login-type caller.
                case R.id.btn_bind_modile_skip:
                    Toast.makeText(getApplicationContext(), R.string.data_protection_open_msg, Toast.LENGTH_SHORT).show();
                    openDataProtectionResult();
                    finish();
                    break;
                case R.id.left_edge_image_relative:
                    handleBack();
                    break;
                default:
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start,
                                  final int before, final int count) {

        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Enabled only for non-empty text; spaces count as text.
            boolean isEnable = (accountEdit != null && accountEdit.getText().length() > 0);
            if (nextButton != null) {
                // Returns early when the state already matches, so setEnabled is called only on a
                // real change.
                if (isEnable == nextButton.isEnabled()) {
                    return;
                }
                nextButton.setEnabled(isEnable);
            }
        }
    };

    /**
     * Reads the entry at pos from the selector's list and marks it checked. It shows the entry's
     * title and stores as the value the text between "(+" and the last character. Example:
     * "Name(+44)" gives index 4 and substring(6, 8), "44". An out-of-range pos throws, and the
     * exception is caught and logged.
     */
    private void selectCountryCode(final int pos) {
        if (countryCodeLayout != null) {
            try {
                CheckableTitle title = bindDialogHelper.countries.get(pos);
                String strText = title.getTitle();
                countryCodeLayout.setText(strText);
                title.setChecked(true);
                countryCodeLayout.setText(strText);
                final int i = strText.indexOf("(+");
                countryCodeLayout.setValue(strText.substring(i + 2,
                        strText.length() - 1));
            } catch (final Exception e) {
                FileLog.logError(TAG, "handleCountryCodeListItemClick e = "
                        + e.toString());
            }
        }
    }

    /**
     * Takes a raw code from a message object, shows it with a leading "+" and stores it without
     * one. A null object becomes "+null" and "null".
     */
    private void applyCountryCode(final Object values) {
        if (countryCodeLayout != null) {
            try {
                countryCodeLayout.setText("+" + values);
                countryCodeLayout.setValue(String.valueOf(values));
            } catch (final Exception e) {
                FileLog.logError(TAG, "handleCountryCodeListItemClick e = "
                        + e.toString());
            }
        }
    }

    /**
     * Marks the current text as selected in the selector before building the dialog, and checks
     * isFinishing again before showing it.
     */
    private void showCountryCodeDialog(final int id) {
        if (isFinishing()) {
            return;
        }
        String textdata = countryCodeLayout.getText();
        bindDialogHelper.selectCountry(textdata);
        Dialog dialog = bindDialogHelper.createDialog(this, handler, this);

        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Created while the activity is constructed, so messages run on that thread's looper. Code
     * 12296 carries a list position in arg1, 12298 carries a code in obj, and 36867 opens the
     * picker; other codes are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 12296:
                    selectCountryCode(msg.arg1);
                    break;

                case 12298:
                    applyCountryCode(msg.obj);
                    break;

                case 36867:
                    showCountryCodeDialog(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Asks DialogManager to dismiss dialogs for this class, the same key both builders here are
     * created with.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(this.getClass());
    }
}
