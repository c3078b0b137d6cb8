/*
 * Runs the phone-number login screen: initLogin builds the login helpers and initViews wires the
 * inputs, country-code picker, links and top bar. performMobileLogin validates the input and
 * submits a LoginRunnable to a background executor. Outcomes come back as Messages on the
 * inherited handler, and handleMessage turns them into toasts, dialogs or the next step. Error
 * dialogs are built in onCreateDialog by numeric id from the shared dialogMessage field, so that
 * field must be set before showDialog is called. When isTalvaZa() is true, success goes to
 * talvaZaHelper, whose callbacks are posted back as messages 130 and 131.
 */
package com.tencent.qqpim.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.beacon.f.a_2;
import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorHelper;
import com.tencent.qqpim.bll.login.LoginHelperFactory;
import login.LoginHelper;
import executor.BackgroundExecutor;
import com.tencent.qqpim.qqyunlogin.logic.YunLoginHelper;
import com.tencent.qqpim.qqyunlogin.logic.YunLoginResult;
import com.tencent.qqpim.qqyunlogin.ui.LoginResultActivity;
import com.tencent.qqpim.qqyunlogin.ui.TalvaZaResultHandler;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.softuseinfoupload.processors.UseInfoProcessor;
import com.tencent.qqpim.sdk.softuseinfoupload.uploader.UseInfoUploader;
import com.tencent.qqpim.sdk.util.AccountPrefs;
import com.tencent.qqpim.sdk.util.PasswordUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.ui.base.activity.LoginBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.BtnLayout;
import com.tencent.qqpim.ui.components.CountryCodePicker;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.qqpim.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.ui.object.CountryCodeItem;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.ui.utils.InitResultDialogs;
import com.tencent.qqpim.ui.utils.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.qqpim.ui.utils.VersionUtil;
import com.tencent.qqpim.ui.utils.dialog.CommonDialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.DeviceInfoUtil;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Relies on members it does not declare, such as handler, listener, parseIntent, isTalvaZa,
 * getLoginCode, getUrl, startLogin and checkMapAvail, which come from LoginBaseActivity;
 * initLogin, initViews, onResumePage and handleMessage are its hooks.
 */
public class AccountMobileLoginActivity extends LoginBaseActivity {
    static final String TAG = AccountMobileLoginActivity.class.getSimpleName();
    Button loginButton = null;
    EditText accountEditText = null;
    EditText pwdEditText = null;
    ImageView cleanAccountButton;
    ImageView cleanPwdButton;
    private BtnLayout countryCodeButton = null;
    private PatchedTextView registerLink = null;
    private int loginType;
    /**
     * The loading dialog; showLoadingDialog builds a new one only when this is null or not
     * showing, and every result message dismisses it through dismissLoadingDialog.
     */
    private Dialog loginDialog;
    private int pageMode = 1;
    LoginHelper loginHelper = null;
    private YunLoginHelper talvaZaHelper = null;
    private CountryCodePicker countryCodeDialogHelper = null;
    /**
     * Both listeners are created at field initialisation and hold this activity, so the same
     * instances serve every view they are attached to.
     */
    private final View.OnClickListener clickListener = new LoginClickListener(this);
    private final TextWatcher textWatcher = new LoginTextWatcher(this);
    /**
     * Set just before showDialog(1) or showDialog(2); onCreateDialog reads it as the message for
     * those two dialogs.
     */
    private String dialogMessage;
    /**
     * Holds the code that matches the message in dialog 1: 8194 for a failed login or record
     * count, 8205 for a wrong password, 12294 for an account error, or -1.
     */
    int dialogErrorCode;

    @Override
    public void initLogin() {
        // Reports this screen's use point before any helper is built.
        Logger.i(TAG, "this is Mobile login-ui");
        // 使用数据上报
        UseInfoUploader.reportPoint(30676);

        // Runs before the helpers are built, which read getLoginCode().
        parseIntent();

        // The helper gets the inherited handler, so its outcomes come back through handleMessage.
        loginHelper = LoginHelperFactory.create(AccountMobileLoginActivity.this, handler);

        talvaZaHelper = new YunLoginHelper(AccountMobileLoginActivity.this, getLoginCode());

        // startLogin(listener, false) in onInitProtocolSuccess then calls back into this activity.
        listener = this;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.layout_mobile_login);

        // Starts disabled. No line in this class enables it, so that is left to textWatcher, which
        // watches both input fields.
        loginButton = (Button) findViewById(R.id.btn_login); // 登录按钮
        loginButton.setOnClickListener(clickListener);
        loginButton.setEnabled(false);
        
        cleanAccountButton = (ImageView)findViewById(R.id.login_mobile_clean_account);
        cleanPwdButton = (ImageView)findViewById(R.id.login_mobile_clean_pwd);
        cleanAccountButton.setOnClickListener(clickListener);
        cleanPwdButton.setOnClickListener(clickListener);

        // 输入用户的手机号码
        accountEditText = (EditText) findViewById(R.id.et_mobile_account);
        accountEditText.setOnFocusChangeListener(new AccountFocusListener(this));

        accountEditText.setTypeface(Typeface.SANS_SERIF);
        accountEditText.addTextChangedListener(textWatcher);
        // With select-all on focus, typing replaces a prefilled account instead of adding to it.
        accountEditText.setSelectAllOnFocus(true);
        accountEditText.selectAll();
        final String revailAcc = AccountPrefs.getSavedAccount();
        // Only a non-empty saved account replaces the field; onResumePage may later overwrite it
        // again through prefillAccount.
        if (!TextUtils.isEmpty(revailAcc)) {
            accountEditText.setText(revailAcc);
        }
        accountEditText.requestFocusFromTouch();
        accountEditText.requestFocus();

        // 输入用户的密码
        pwdEditText = (EditText) findViewById(R.id.EditText_PWD);
        pwdEditText.setTypeface(Typeface.SANS_SERIF);
        pwdEditText.addTextChangedListener(textWatcher);
        pwdEditText.setOnFocusChangeListener(new PwdFocusListener(this));

        countryCodeButton = (BtnLayout) findViewById(R.id.btn_country_code);
        // The button is given the handler and its own id; showCountryCodeDialog acts only when
        // message 36867 carries this same id in arg1.
        countryCodeButton.init(handler, R.id.btn_country_code);

        // Must be created and initialised before selectCountryCode(0), which reads
        // countryCodeDialogHelper.items.
        countryCodeDialogHelper = new CountryCodePicker();
        countryCodeDialogHelper.init(AccountMobileLoginActivity.this);

        selectCountryCode(0);
        // setupLinks assigns registerLink, which updateRegisterLinkVisibility checks for null.
        setupLinks();
        setupTopbar();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 1 and 2 show dialogMessage and ids 3 shows a fixed network-access text; any other id
        // returns null.
        Dialog result = null;
        if (id == 1) {
            CommonDialogBuilder builder = new CommonDialogBuilder(AccountMobileLoginActivity.this, AccountMobileLoginActivity.class);
            builder.setTitle(R.string.str_warmtip_title).setMessage(dialogMessage)
                    .setPositiveButton(R.string.str_OK, new ConfirmListener(this));
            result = builder.create(1);
        } else if (id == 2) {
            CommonDialogBuilder builder = new CommonDialogBuilder(AccountMobileLoginActivity.this, AccountMobileLoginActivity.class);
            builder.setMessage(dialogMessage).setTitle(R.string.str_warmtip_title) // 网络异常
                    .setPositiveButton(R.string.str_view_net_setting, new NetSettingListener(this));
            result = builder.create(1);
        } else if (id == 3) {
            CommonDialogBuilder builder = new CommonDialogBuilder(AccountMobileLoginActivity.this, AccountMobileLoginActivity.class);
            builder.setMessage(R.string.dialog_net_access_err).setTitle(R.string.str_warmtip_title)
                    .setPositiveButton(R.string.str_view_net_setting, new NetErrorListener(this));
            result = builder.create(1);
        }
        return result;
    }

    @Override
    public void onResumePage() {
    	// Reports one of two view points depending on the device type, then flushes the queued
    	// reports at once.
    	if(PlatformInfo.isSpecialDevice()){
    		UseInfoUploader.reportPoint(30211);
    	} else {
    		UseInfoUploader.reportPoint(30087);
    	}
        UseInfoUploader.flush();
        // 登录类型为2时隐藏注册链接
        updateRegisterLinkVisibility(loginType);
        // May overwrite the account restored in initViews with the current account, minus a +86
        // prefix.
        prefillAccount();
        // On the isTalvaZa path, resuming with an account that is already logged in restarts the
        // login at once.
        if (isTalvaZa()) {
            autoLogin();
        }
    }

    private void updateRegisterLinkVisibility(int loginType) {
        int registerLinkVisibility = View.VISIBLE;
        // INVISIBLE hides the link but keeps its space, so the layout does not shift.
        if (2 == loginType) {
            registerLinkVisibility = View.INVISIBLE;
        }
        if (registerLink != null) {
            registerLink.setVisibility(registerLinkVisibility);
        }
    }

    /**
     * Changes the field only for accounts that start with "+86"; for example "+86123" becomes
     * "123". Other accounts, including null, leave the field as it is.
     */
    private void prefillAccount() {
        String account = AccountInfoFactory.getAccountInfo().getAccount();
        if (accountEditText == null) {
            return;
        }
        // 去掉中国区号前缀后填入账号输入框
        if (account != null && account.startsWith("+86")) {
            // subSequence returns a CharSequence, and adding "" turns it into a String.
            account = account.subSequence(3, account.length()) + "";
            accountEditText.setText(account);
        }
    }

    private void setupTopbar() {
        final AndroidLTopbar mTopBar;
        mTopBar = (AndroidLTopbar) findViewById(R.id.layout_mobile_login_topbar);
        mTopBar.setTitleText(getString(R.string.str_main_set_account_please));
        // Whether the back image shows is decided by isShowBackBtn(); its click goes to the shared
        // clickListener.
        mTopBar.setLeftImageView(isShowBackBtn(), clickListener, R.drawable.topbar_back_def);
    }

    /**
     * Underlines both link texts from start to end. Clicks on both go to the shared clickListener,
     * and only the forget-password view also gets LinkMovementMethod.
     */
    private void setupLinks() {
        // 显示下划线
        PatchedTextView linkPTV = (PatchedTextView) findViewById(R.id.tvlink_forget_pwd);
        String forgetStr = getString(R.string.str_mobileregister_forget_mobilepwd);
        SpannableString forgetSS = new SpannableString(forgetStr);
        forgetSS.setSpan(new UnderlineSpan(), 0, forgetStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkPTV.setMovementMethod(LinkMovementMethod.getInstance());
        linkPTV.setText(forgetSS);
        linkPTV.setOnClickListener(clickListener);

        registerLink = (PatchedTextView) findViewById(R.id.tvlink_register);
        String registerStr = getString(R.string.str_mobileregister_create_new_account);
        SpannableString registerSS = new SpannableString(registerStr);
        registerSS.setSpan(new UnderlineSpan(), 0, registerStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerLink.setText(registerSS);
        registerLink.setOnClickListener(clickListener);
    }

    // 子界面返回后，带回结果并结束当前页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes the child's resultCode on no matter which request it answers, drops the returned
        // intent, and closes this screen.
        setResult(resultCode);
        finish();
    }

    @Override
    public void handleMessage(Message msg) {
        // Most branches dismiss the loading dialog first, so the blocking spinner never stays over
        // a result dialog.
        int msgId = msg.what;
        switch (msgId) {
            // 128 is the only branch that treats the login as successful, through
            // onLoginResult(100, null).
            case 128:
                dismissLoadingDialog();
                onLoginResult(100, null);
                break;
            case 129:
                dismissLoadingDialog();
                dialogMessage = getString(R.string.str_login_get_record_num_failed_please_retry);
                // Uses the same code as message 8194, so dialog 1 cannot tell these two failures
                // apart.
                dialogErrorCode = 8194;
                // Avoids showing a dialog over an activity that is already closing.
                if (!isFinishing()) {
                    showDialog(1);
                }
                break;
            case 130:
                dismissLoadingDialog();
                // 处理免注册登录返回信息
                YunLoginResult talvaZaResult = (YunLoginResult) msg.obj;
                TalvaZaResultHandler.handle(talvaZaResult, AccountMobileLoginActivity.this, getUrl(), getLoginCode());
                break;
            case 131:
                // 把免注册登录返回结果带给LoginResultActivity
                int talvaZaResultNew = msg.arg1;
                Intent talvaZaResultIntent = new Intent(AccountMobileLoginActivity.this, LoginResultActivity.class);
                talvaZaResultIntent.putExtra("yun_login_result", talvaZaResultNew);
                startActivity(talvaZaResultIntent);
                break;
            case 4097:
                dismissLoadingDialog();
                showToast(getString(R.string.str_login_error_cancel));
                break;
            case 8194:
                // Records the failure under the message id itself, here 8194; cases 8205, 8208 and
                // 12291 do the same.
                UseInfoProcessor.getInstance().recordResult(msgId);
                dismissLoadingDialog();
                dialogMessage = getString(R.string.str_login_failed_please_retry);
                dialogErrorCode = 8194;
                if (!isFinishing()) {
                    showDialog(1);
                }
                break;
            case 8203:
                // Here 8203 leads on to the next step rather than ending the login: it records
                // success, then either starts talvaZaHelper or tries autoLogin.
                DoctorHelper.updateState(0, 2, true);
                UseInfoUploader.reportPoint(30674);
                UseInfoProcessor.getInstance().recordLoginSuccess();
                if (PlatformInfo.isSpecialDevice()) {
                    UseInfoUploader.reportPoint(30213);
                } else {
                    UseInfoUploader.reportPoint(30089);
                }
                // 手机号登录是否需要绑定手机号
                if (isNeedGotoPhoneBind()) {
                    UseInfoUploader.reportPoint(30125);
                }

                // In free-registration login, success hands off to talvaZaHelper. Otherwise
                // autoLogin runs, and it does nothing unless the account info already reports a
                // login.
                if (isTalvaZa()) {
                    // 免注册登录流程，直接调用，免注册登录处理类的开始方法
                    talvaZaHelper.start();
                } else {
                    autoLogin();
                }
                break;
            case 8205:
                UseInfoProcessor.getInstance().recordResult(msgId);
                dismissLoadingDialog();
                dialogMessage = getString(R.string.str_login_error_pwd);
                dialogErrorCode = 8205;
                if (!isFinishing()) {
                    showDialog(1);
                }
                break;
            // 网络异常
            case 8208:
            // Both network codes stop the running helper and show dialog 2, whose button opens
            // network settings; dialogErrorCode keeps its previous value.
            case 12291:
                UseInfoProcessor.getInstance().recordResult(msgId);
                dismissLoadingDialog();
                loginHelper.cancel();
                dialogMessage = getString(R.string.str_login_error_network_fail);
                if (!isFinishing()) {
                    showDialog(2);
                }
                break;
            case 12292:
                dismissLoadingDialog();
                // Only arg1 103 shows a dialog; any other value just removes the loading dialog
                // with no message.
                if (103 == msg.arg1) {
                    dialogMessage = getString(R.string.str_login_failed_please_retry);
                    dialogErrorCode = -1;
                    if (!isFinishing()) {
                        showDialog(1);
                    }
                }
                break;
            case 12293:
                dismissLoadingDialog();
                handleLoginError(msg.arg1);
                break;
            case 12296:
                dismissLoadingDialog();
                // arg1 is the position of the chosen entry in the picker's item list.
                int pos = msg.arg1;
                selectCountryCode(pos);
                break;
            case 12298:
                dismissLoadingDialog();
                // msg.obj is the country code itself, as in the example at
                // setCountryCodeFromObject.
                setCountryCodeFromObject(msg.obj);
                break;
            case 36865:
                dismissLoadingDialog();
                // arg1 is the id of the link view that was clicked; startMobileRegActivity picks
                // the screen mode from it.
                startMobileRegActivity(msg.arg1);
                break;
            // 国家码提示, 显示选择国家码的对话框
            case 36867:
                dismissLoadingDialog();
                int btnId = msg.arg1;
                showCountryCodeDialog(btnId);
                break;
            case 65537:
                // arg1 carries the init result and arg2 an error code, which only result 8 uses.
                handleInitResult(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
    }

    private void showCountryCodeDialog(int btnId) {
        // Ignores clicks from any view other than the country-code button, and does nothing once
        // the activity is finishing.
        if (R.id.btn_country_code == btnId && !isFinishing()) {
            String currentCode = countryCodeButton.getText();
            // The picker gets the current label so that it can show which code is selected.
            countryCodeDialogHelper.setCurrentCode(currentCode);
            Dialog dialogNew = countryCodeDialogHelper.createDialog(AccountMobileLoginActivity.this, handler,
                    AccountMobileLoginActivity.this);
            if (!isFinishing() && AccountMobileLoginActivity.this != null) {
                dialogNew.show();
            }
        }
    }

    /**
     * Shows the full label but stores only the digits, which getCountryCode returns for
     * validation.
     */
    private void selectCountryCode(int adapterInt) {
        if (countryCodeButton != null) {
            // adapterInt must be a valid index into items; initViews passes 0, which makes the
            // first entry the default.
            CountryCodeItem item = (CountryCodeItem) countryCodeDialogHelper.items.get(adapterInt);
            String codeString = item.getName();
            countryCodeButton.setText(codeString);
            item.setSelected(true);
            countryCodeButton.setText(codeString);
            // 取 "(+" 与末尾 ")" 之间的区号
            int start = codeString.indexOf("(+");
            String codeRet = codeString.substring(start + 2, codeString.length() - 1);
            countryCodeButton.setValue(codeRet);
        }
    }

    private void setCountryCodeFromObject(Object object) {
        if (countryCodeButton != null) {
            try {
                // For object 86 the text becomes "+86" and the value "86"; a null object gives
                // "+null" and "null".
                countryCodeButton.setText("" + "+" + object);
                countryCodeButton.setValue(String.valueOf(object));

            } catch (Exception e) {
                Logger.e(TAG, "handleCountryCodeListItemClick e = " + e.toString());
            }
        }
    }

    /**
     * Opens the registration screen in mode 2 for the forget-password link and mode 1 for the
     * register link. Any other id still starts the screen, with an empty bundle.
     */
    private void startMobileRegActivity(int btnId) {
        Intent intent = null;
        intent = new Intent(AccountMobileLoginActivity.this, AccountMobileRegActivity.class);
        Bundle bd = new Bundle();
        // 设置进入的界面模式 intent_key_ui_inint_type
        if (R.id.tvlink_forget_pwd == btnId) {
            bd.putInt("intent_key_ui_inint_type", 2);
        } else if (R.id.tvlink_register == btnId) {
            // On the isTalvaZa path, registration also receives the flag, URL and login code so
            // that it can go on with that flow.
            if (isTalvaZa()) {
                intent.putExtra("is_yunlogn", true);
                intent.putExtra("url", getUrl());
                intent.putExtra("code", getLoginCode());
            }
            bd.putInt("intent_key_ui_inint_type", 1);
        }
        intent.putExtras(bd);
        // Request code 1; onActivityResult passes the child's result on and closes this screen.
        startActivityForResult(intent, 1);
    }

    /**
     * Checks in order: account, then password, then network. The first check that fails gives
     * feedback, moves focus where relevant, and stops before any background work starts.
     */
    final void performMobileLogin() {
        Logger.i(TAG, "performMobileLogin()");
        final String account;
        // 验证账号：手机号
        account = getAccountText();
        // validateAccount already shows its own toast on failure, so an invalid account gives two
        // toasts in a row.
        if (!validateAccount(getCountryCode(), account)) {
            showToast(getString(R.string.str_warmtip_accountInvalidate));
            accountEditText.requestFocus();
            accountEditText.selectAll();
            return;
        }

        final String pwd;
        pwd = getPasswordText();
        if(!PasswordUtil.isValidPassword(pwd)){
            showToast(getString(R.string.str_warmtip_pwdInvalidate));
            pwdEditText.requestFocus();
            pwdEditText.selectAll();
            return;
        }

        KeyboardUtil.hide(AccountMobileLoginActivity.this);
        // With no network the login is never submitted; dialog 3 offers the network settings
        // instead.
        if (!NetworkUtil.isNetworkAvailable()) {
            showDialog(3);
            return;
        }

        // Only the password is passed in; the runnable holds this activity, and its result arrives
        // later as a handler message.
        BackgroundExecutor.getInstance().execute(new LoginRunnable(this, pwd));
        // Shown after the work is queued; a later result message dismisses it.
        showLoadingDialog(getString(R.string.str_login_autologin_doing));
    }

    /**
     * Returns "" instead of null before initViews has found the views; getCountryCode and
     * getPasswordText do the same.
     */
    final String getAccountText() {
        return accountEditText != null ? accountEditText.getText().toString() : "";
    }

    final String getCountryCode() {
        return countryCodeButton != null ? countryCodeButton.getValue() : "";
    }

    private String getPasswordText() {
        return pwdEditText != null ? pwdEditText.getText().toString() : "";
    }

    /**
     * Checks only for emptiness, country code first, so at most one toast appears; any non-empty
     * mobile text, even "abc", passes.
     */
    private boolean validateAccount(String countryCode, String mobile) {
        boolean valid = true;
        // check country code
        if (countryCode == null || countryCode.length() <= 0) {
            ToastUtil.showToastByResId(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
            valid = false;
        } else { // check mobile #
            if (mobile == null || mobile.length() <= 0) {
                ToastUtil.showToastByResId(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
                valid = false;
            }
        }
        return valid;
    }

    private void onLoginResult(int retCode, String url) {
        Logger.i(TAG, "LoginActivity loginResult enter iResult = " + retCode + " strURL=" + url);
        // Only code 100 saves the account and sets login type 2. Keyboard hiding, logging and
        // checkMapAvail run for every code.
        if (100 == retCode) {
            showToast(getString(R.string.str_login_success));
            // 登陆成功 保存用户输入的账号
            PasswordUtil.saveAccount(PreferenceStore.getInstance());
            PasswordUtil.saveLoginType(2);
        }

        KeyboardUtil.hide(AccountMobileLoginActivity.this);
        // 统计
        String imsi = DeviceInfoUtil.getImsi();
        IAccountInfo iLoginInfo = AccountInfoFactory.getAccountInfo();

        // Sends the IMSI and the account to a_2.a only when an account is set.
        if (iLoginInfo.getAccount() != null) {
            a_2.a("imsi:" + imsi + " acc:" + iLoginInfo.getAccount());
        }

        checkMapAvail();
        Logger.i(TAG, "LoginActivity loginResult leave");
        return;
    }

    private void showToast(String strToast) {
        ToastUtil.showToast(strToast, Toast.LENGTH_LONG);
    }

    private void showLoadingDialog(String msg) {
        // Does nothing while a loading dialog is already showing, so repeated calls never stack
        // spinners.
        if (loginDialog == null || !loginDialog.isShowing()) {
            if (AccountMobileLoginActivity.this != null && !isFinishing()) {
                CommonDialogBuilder builder = new CommonDialogBuilder(AccountMobileLoginActivity.this, AccountMobileLoginActivity.class);
                // The dialog is not cancelable, yet a cancel listener is still attached to it.
                builder.setMessage(msg).setCancelable(false).setOnCancelListener(new LoadingCancelListener(this));
                loginDialog = builder.create(3);
                loginDialog.show();
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * Same screen and mode as startMobileRegActivity uses for the forget-password link, without
     * the isTalvaZa extras.
     */
    final void openForgotPassword() {
        final Intent intent = new Intent(AccountMobileLoginActivity.this, AccountMobileRegActivity.class);
        final Bundle bd = new Bundle();
        bd.putInt("intent_key_ui_inint_type", 2);
        intent.putExtras(bd);
        startActivityForResult(intent, 1);
    }

    /**
     * Mode 1 opens registration; unlike startMobileRegActivity, this never adds the isTalvaZa
     * extras.
     */
    final void openRegister() {
        final Intent intent = new Intent(AccountMobileLoginActivity.this, AccountMobileRegActivity.class);
        final Bundle bd = new Bundle();
        bd.putInt("intent_key_ui_inint_type", 1);
        intent.putExtras(bd);
        startActivityForResult(intent, 1);
    }

    /**
     * Codes 18 and 203 show dialog 1 with a code; every other code shows a short toast. Unknown
     * codes, like 255, fall back to the system-error text.
     */
    private void handleLoginError(int errCode) {
        String showStr = null;
        String defaultStr = getString(R.string.str_mobileregister_err_syserr);
        switch (errCode) {
            case 1:
                showStr = getString(R.string.str_mobileregister_err_vesionerr);
                break;
            case 18:
                dialogErrorCode = 12294;
                dialogMessage = getString(R.string.str_mobileregister_err_accerr);
                if (!isFinishing()) {
                    showDialog(1);
                }
                break;
            case 202:
                showStr = getString(R.string.str_mobileregister_err_freqlim);
                break;
            case 404:
                showStr = getString(R.string.str_mobileregister_err_notfound);
                break;
            case 209:
                showStr = getString(R.string.str_mobileregister_err_codeerr);
                break;
            case 206:
                showStr = getString(R.string.str_mobileregister_err_codeexpeired);
                break;
            case 255:
                showStr = getString(R.string.str_mobileregister_err_syserr);
                break;
            case 203:
                // Server code 203 is treated like message 8205, with the same wrong-password text
                // and the same code.
                dialogErrorCode = 8205;
                dialogMessage = getString(R.string.str_login_error_pwd);
                if (!isFinishing()) {
                    showDialog(1);
                }
                break;
            default:
                showStr = defaultStr;
                break;
        }
        // Dismisses the spinner even in the toast cases; handleMessage has usually done this
        // already.
        dismissLoadingDialog();

        if (showStr != null) {
            ToastUtil.showToast(showStr, Toast.LENGTH_SHORT);
        }
    }

    private void autoLogin() {
        // Does nothing unless the account info already reports a login; only then are the spinner
        // and AutoLoginRunnable started.
        if (AccountInfoFactory.getAccountInfo().isLogined()) {
            showLoadingDialog(getString(R.string.str_login_autologin_doing));
            BackgroundExecutor.getInstance().execute(new AutoLoginRunnable(this));
        }
    }

    private void handleInitResult(int result, int errorcode) {
        Logger.v(TAG, "initResultHandle:result = " + result);
        switch (result) {
            // Result 0 does not dismiss the spinner here; onInitProtocolSuccess decides that for
            // each path.
            case 0:
                Logger.i(TAG, "MSG_INIT_PROTOCOL_SUCC");
                onInitProtocolSuccess();
                break;
            case 1:
                dismissLoadingDialog();
                UseInfoUploader.reportPoint(30095);
                onLoginFailed();
                break;
            case 3:
                Logger.i(TAG, "MSG_INIT_RESULT_SERVER_MAINTANCE");
                dismissLoadingDialog();
                InitResultDialogs.showServerMaintenance(this);
                break;
            case 4:
                Logger.i(TAG, "MSG_INIT_RESULT_VERSION_LIMIT");
                dismissLoadingDialog();
                InitResultDialogs.showVersionLimit(this);
                break;
            // Mirrors message 8208: it cancels the helper and shows dialog 2 with the
            // network-failure text.
            case 5:
                Logger.i(TAG, "MSG_INIT_RESULT_ERR_NET");
                dismissLoadingDialog();
                loginHelper.cancel();
                dialogMessage = getString(R.string.str_login_error_network_fail);
                if (!isFinishing()) {
                    // Dialog 2 shows the network failure message set above.
                    showDialog(2);
                }
                break;
            case 7:
                Logger.i(TAG, "MSG_INIT_RESULT_ERR_NET");
                dismissLoadingDialog();
                InitResultDialogs.showNetError(this);
                break;
            case 8:
                Logger.i(TAG, "MSG_INIT_RESULT_RESPONSE_EMPTY");
                dismissLoadingDialog();
                InitResultDialogs.showEmptyResponse(this, errorcode);
                break;
            default:
                dismissLoadingDialog();
                // The raw result code goes to the generic init-error dialog.
                InitResultDialogs.showInitError(this, result);
                break;
        }
    }

    private void onInitProtocolSuccess() {
        KeyboardUtil.hide(AccountMobileLoginActivity.this);

        // 至此表示登录了
        PreferenceStore.getInstance().putInt("LAST_LOGINED_ACCOUNT_TYPE", 2);

        // 如果免注册登录页面，登录成功后的处理
        if (isTalvaZa()) {
            dismissLoadingDialog();
            // Rebuilds the helper if it is missing, with the same login code as initLogin.
            if (talvaZaHelper == null) {
                talvaZaHelper = new YunLoginHelper(AccountMobileLoginActivity.this, getLoginCode());
            }
            talvaZaHelper.start();
        } else {
            // The loading dialog stays up on this path while startLogin runs.
            startLogin(listener, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // 手机上点击了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果是打开好友地图
            if (VersionUtil.getTaskCode() == 20) {
                Logger.e(TAG, "clear removeTask 这里");
                VersionUtil.removeTask();
                // CLEAR_TOP makes the map screen come back as the top of the stack, with a false
                // login result.
                Intent i = new Intent(AccountMobileLoginActivity.this, FriendMapActivity.class);
                i.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else if (VersionUtil.getTaskCode() == 37) {
                Logger.i(TAG, "REQUESTCODE_FIND_BACK_CONTACT_LOGIN");
                UseInfoProcessor.getInstance().recordFindBackCancel();
                // For task code 37 the cancel is recorded, yet the result sent back is RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else {
                cancelLoginFinish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 免注册登录结果返回
     */
    @Override
    public void onTalvaZaResult(int resultCode, YunLoginResult talvaZaResult) {
        // Repackages the callback as message 130 so that handleMessage deals with it; case 130
        // reads only obj, not the arg1 set here.
        Message msg = handler.obtainMessage();
        msg.arg1 = resultCode;
        msg.obj = talvaZaResult;
        msg.what = 130;
        handler.sendMessage(msg);
    }

    /**
     * 免注册登录完成后的回调
     */
    @Override
    public void onTalvaZaFinished(int result) {
        // The result goes in arg1, which case 131 forwards as the yun_login_result extra.
        Message msg = handler.obtainMessage();
        msg.arg1 = result;
        msg.what = 131;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialogs registered under this class; every CommonDialogBuilder here is
        // built with this same class.
        DialogManager.dismissAll(AccountMobileLoginActivity.class);
    }
}
