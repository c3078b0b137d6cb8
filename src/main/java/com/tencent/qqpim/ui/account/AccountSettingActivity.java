/*
 * Runs the account login screen: it checks the typed account and password, starts login work on
 * the shared thread pool, and reacts to each outcome, which arrives as a Message code that
 * handleMessage switches on. Each code picks the next step, such as an error dialog, a
 * verification-code dialog, an automatic login, the PIM password page or the yun login manager.
 * Alert dialogs are built lazily by id in onCreateDialog, so the fields they read must be set
 * first, and removeDialog runs before showDialog to force a rebuild. Results of started activities
 * come back through onActivityResult under request codes 1 and 2, and init results arrive as
 * message 65537 and go to handleInitResult. One loading dialog and one verification-code dialog
 * are kept in fields and reused while they are showing.
 */
package com.tencent.qqpim.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorTaskUtil;
import com.tencent.belnonor.bll.facade.LoginFactory;
import com.tencent.belnonor.bll.account.LoginService;
import com.tencent.belnonor.common.profilereport.object.BindMobileObject;
import operation.OperationReporter;
import com.tencent.qqpim.common.thread.ThreadPool;
import com.tencent.qqpim.qqyunlogin.logic.YunLoginBean;
import com.tencent.qqpim.qqyunlogin.logic.YunLoginManager;
import com.tencent.qqpim.qqyunlogin.ui.LoginResultActivity;
import com.tencent.qqpim.qqyunlogin.ui.TalvaZaHelper;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.apps.SecurityProtectConfig;
import com.tencent.qqpim.sdk.apps.bind.BindPhoneInfo;
import com.tencent.qqpim.sdk.config.dao.ConfigDao;
import com.tencent.qqpim.sdk.softuseinfoupload.processors.LoginReportProcessor;
import com.tencent.qqpim.sdk.softuseinfoupload.report.UsageReporter;
import com.tencent.qqpim.sdk.utils.PasswordUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.ui.PimPwdDialogActivity;
import com.tencent.qqpim.ui.base.activity.LoginBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.qqpim.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.ui.util.InitResultDialogUtil;
import com.tencent.qqpim.ui.util.KeyboardUtil;
import com.tencent.qqpim.ui.util.RequestCodeUtil;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.qqpim.ui.util.VCodeInputFilter;
import com.tencent.qqpim.ui.util.VersionUtil;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.util.dialog.VCodeDialog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 登录页
 *
 */
public class AccountSettingActivity extends LoginBaseActivity {

    static final String TAG = AccountSettingActivity.class.getSimpleName();
    Button loginButton = null;
    EditText accountInput, passwordInput;
    /**
     * Last builder used by onCreateDialog and its helpers; each new dialog build overwrites it, so
     * it only ever refers to the most recent one.
     */
    private DialogBuilder dialogBuilder;
    /**
     * Text shown by dialog id 1; every path that calls showDialog(1) sets it first, because
     * handleAccountSafety3 reads it at the moment the dialog is rebuilt.
     */
    private String errorMessage;
    /**
     * Code of the error that led to dialog id 1, set alongside errorMessage, for example 8205 for
     * a wrong password or 8206 for a wrong verification code.
     */
    int errorCode;
    ImageView cleanAccountButton;
    ImageView cleanPasswordButton;
    /**
     * The single verification-code dialog; showVCodeDialog reuses it while it is showing, and
     * showVCodeBitmap drops a bitmap if this is still null.
     */
    VCodeDialog vcodeDialog;
    /**
     * Created in initData; cancelLoginRequest checks it for null, but several message and
     * init-result branches call stop() on it directly, so those depend on initData having run.
     */
    LoginService accountManager = null;

    /**
     * One progress dialog shared by every login step; showLoadingDialog only builds a new one when
     * none is currently showing.
     */
    private Dialog loadingDialog;

    /**
     * A single watcher instance is attached to both the account and the password fields.
     */
    private final TextWatcher textWatcher = new AccountTextWatcher(this);

    /**
     * Created in initData with the login code, and recreated with the same arguments in
     * onActivityResult and continueAfterInit whenever it is null.
     */
    private YunLoginManager talvaZaManager = null;

    /**
     * One listener serves the back arrow, the login button, both clear buttons and the explanation
     * text.
     */
    private final View.OnClickListener clickListener = new AccountClickListener(this);

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        UsageReporter.report(30675);
        // The login service receives this activity's handler, so its outcomes reach handleMessage
        // as message codes.
        accountManager = LoginFactory.create(this, handler);
        parseIntent();
        talvaZaManager = new YunLoginManager(this, getLoginCode());
        // listener is the object later passed to startLogin in continueAfterInit.
        listener = this;
    }

    /**
     * 初始化view
     */
    @Override
    public void initViews() {
        // setContentView replaces the whole view tree; message 8213 calls initViews again, which
        // re-finds every view and rewires listeners onto the fresh instances.
        setContentView(R.layout.layout_account_setting);
        requestRecordNum();
        findViewById(R.id.qq_login_show_why_login_text_view).setOnClickListener(clickListener);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);

        // 添加下划线
        PatchedTextView ptv = (PatchedTextView) findViewById(R.id.qq_login_show_why_login_text_view);
        String html = getString(R.string.why_login_qq_account_text);

        SpannableString ss = new SpannableString(html);
        // The underline covers the whole string, from index 0 up to its length.
        ss.setSpan(new UnderlineSpan(), 0, html.length(), 0x21);
        ptv.setMovementMethod(LinkMovementMethod.getInstance());
        ptv.setText(ss);

        cleanAccountButton = (ImageView) findViewById(R.id.login_qq_clean_account);
        cleanPasswordButton = (ImageView) findViewById(R.id.login_qq_clean_pwd);
        cleanAccountButton.setOnClickListener(clickListener);
        cleanPasswordButton.setOnClickListener(clickListener);
        // Input fields are set up last, and initInputFields gives the account field the initial
        // focus.
        initInputFields();
    }

    /**
     * 检查登录状态
     */
    @Override
    public void checkLoginState() {
        if (VersionUtil.isCustomVersion()) {
            UsageReporter.report(30211);
        } else {
            UsageReporter.report(30087);
        }
        UsageReporter.flush();
        // Fills the account field from the stored account; this does nothing if accountInput has
        // not been created yet.
        isJumpFromMore();
        if (isTalvaZa() && AccountInfoFactory.getAccountInfo().isLogined()) {
            /**
             * 是否打开敏感操作保护
             */
            if (SecurityProtectConfig.getInstance().isProtectEnabled()) {
                // Authorization takes precedence over the PIM password; if protection is on but
                // neither is needed, nothing further happens here.
                if (SecurityProtectConfig.getInstance().needAuthorization()) {
                    gotoAuthorization();
                } else if (SecurityProtectConfig.getInstance().needPimPassword()) {
                    Intent intent = new Intent(this, PimPwdDialogActivity.class);
                    startActivityForResult(intent, 2);
                }
            } else {
                // With protection off, the stored login is cleared while the account itself is
                // kept.
                AccountInfoFactory.getAccountInfo().clearAndRetainAccount();
            }
        }
    }

    /**
     * 将已记录的帐号（非手机号）填入帐号输入框
     */
    private void isJumpFromMore() {
        final String account = AccountInfoFactory.getAccountInfo().getAccount();
        if (accountInput != null) {
            // Accounts beginning with "+" are skipped: a stored "12345" is written into the field,
            // while a value starting with "+" leaves it untouched.
            if (account != null && !account.startsWith("+")) {
                accountInput.setText(account);
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void requestRecordNum() {
        AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.layout_account_setting_topbar);
        // The back arrow is shown only when isShowBackBtn() is true and is wired to the shared
        // click listener.
        mAndroidLTopbar.setLeftImageView(isShowBackBtn(), clickListener, R.drawable.topbar_back_def);
        mAndroidLTopbar.setTitleText(getString(R.string.str_main_set_account_please));
    }

    @Override
    protected void onStop() {
        // The progress dialog is closed before the activity stops, so it does not stay up once
        // this screen is hidden.
        dismissLoadingDialog();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK continues login: the yun path retries the automatic login,
        // the other path shows progress and calls startLogin directly.
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                if (isTalvaZa()) {
                    autoLoginIfLogined();
                } else {
                    showLoadingDialog(getString(R.string.loading));
                    startLogin(this, true);
                }
            }
        } else if (2 == requestCode) {
            // Request code 2 is the PIM password page started from checkLoginState,
            // continueAfterInit and message 8201; on the non-yun path a RESULT_OK here does
            // nothing.
            if (resultCode == RESULT_OK) {
                if (isTalvaZa()) {
                    // The empty text gives a progress dialog with no message while the yun login
                    // runs.
                    showLoadingDialog("");
                    if (null == talvaZaManager) {
                        talvaZaManager = new YunLoginManager(this, getLoginCode());
                    }
                    talvaZaManager.login();
                }
            } else {
                // Any result other than RESULT_OK, such as a cancelled password page, hides the
                // keyboard and the progress dialog, and on the yun path closes the whole screen.
                KeyboardUtil.hideKeyboard(this, getWindow());
                dismissLoadingDialog();
                if (isTalvaZa()) {
                    finish();
                }
            }
        }
    }

    final void reportLoginProfile() {
        try {
            // Opens the system wireless settings; if starting that intent throws, for example when
            // no activity handles it, a failure dialog with one OK button is shown instead.
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            DialogBuilder builder = new DialogBuilder(this, AccountSettingActivity.class);
            builder.setTitleRes(R.string.str_fail).setMessage(R.string.str_operation_cannot_support)
                    .setPositiveButtonRes(R.string.str_OK, new OperationUnsupportedListener(this));
            builder.create(1).show();
        }
    }

    /**
     * 处理对话框事件
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Ids map as follows: 1 login error from errorMessage, 2 network failure with a settings
        // button, 3 verification-code fetch failure, 4 no network before login, 5 network error
        // after message 4100; any other id gets a blank Dialog.
        switch (id) {
            case 2:
                dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
                dialogBuilder.setMessageRes(R.string.str_login_error_network_fail).setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new NetworkFailSettingListener(this));
                dialog = dialogBuilder.create(1);
                break;

            case 3:
                // 提示获取验证码失败
                dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
                dialogBuilder.setMessageRes(R.string.str_error_get_vcode).setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_OK, new VCodeErrorListener(this));
                dialog = dialogBuilder.create(1);
                break;

            case 4:
                dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
                dialogBuilder.setMessageRes(R.string.dialog_net_access_err).setTitle(R.string.str_warmtip_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_view_net_setting, new NetAccessSettingListener(this));
                dialog = dialogBuilder.create(1);
                break;
            case 5:
                dialog = gotoSecurityProtect();
                break;

            case 1:
                dialog = handleAccountSafety3();
                break;
            default:
                dialog = new Dialog(this);
                break;
        }
        return dialog;
    }

    /**
     * 网络错误提示框
     * 
     * @return
     */
    private Dialog gotoSecurityProtect() {
        // Built for dialog id 5, which handleMessage shows after message 4100 has stopped the
        // login service.
        dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
        dialogBuilder.setMessageRes(R.string.str_mobileregister_err_neterr)
                .setTitleRes(R.string.str_warmtip_title).setIcon(0)
                .setPositiveButtonRes(R.string.str_OK, new NetErrorConfirmListener(this));
        return dialogBuilder.create(1);
    }

    /**
     * 登录错误提示框，内容为errorMessage
     * 
     * @return
     */
    private Dialog handleAccountSafety3() {
        // errorMessage is read at build time, so a cached dialog would keep old text; this is why
        // each caller removes id 1 before showing it again.
        dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
        dialogBuilder
                .setMessage(errorMessage)
                .setTitleRes(R.string.str_warmtip_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new ErrorDialogConfirmListener(this));

        return dialogBuilder.create(1);
    }

    /**
     * 执行QQ帐号登陆
     */
    final void performQQLogin2() {
        Logger.i(TAG, "performQQLogin()");
        // Any earlier request is stopped first so that two login attempts do not run side by side.
        cancelLoginRequest();
        String strQQNum = accountInput.getText().toString();

        // An invalid account returns early with focus back on the field and its text selected, so
        // typing replaces it; the password is not checked in that case.
        if (!PasswordUtil.isValidAccount(strQQNum)) {
            showToast(getString(R.string.str_warmtip_accountInvalidate));
            accountInput.requestFocus();
            accountInput.selectAll();
            return;
        }

        String strPwd = passwordInput.getText().toString();
        // The password is checked only once the account has passed, and fails the same way, with
        // its own toast.
        if (!PasswordUtil.isValidPassword(strPwd)) {
            showToast(getString(R.string.str_warmtip_pwdInvalidate));
            passwordInput.requestFocus();
            passwordInput.selectAll();
            return;
        }

        // 收起软键盘
        KeyboardUtil.hideKeyboard(this);

        // 判断当前是否有网
        if (!NetworkUtil.isNetworkAvailable()) {
            // 移除，重新绘制
            removeDialog(4);
            // With no network the login task is never queued; dialog id 4 is shown instead.
            showDialog(4);
            return;
        }

        // 在后台线程执行登录
        ThreadPool.getInstance().execute(new LoginTask(this, strQQNum, strPwd));
        // Progress is shown after the task is queued; its outcome arrives later as a handler
        // message, and most branches there close this dialog.
        showLoadingDialog(getString(R.string.str_login_autologin_doing));
    }

    private void initInputFields() {
        accountInput = (EditText) findViewById(R.id.EditText_Account);
        accountInput.setTypeface(Typeface.SANS_SERIF);
        // Select-all on focus lets the user overwrite a previously entered value in one step.
        accountInput.setSelectAllOnFocus(true);
        accountInput.requestFocus();
        accountInput.addTextChangedListener(textWatcher);
        accountInput.setOnFocusChangeListener(new AccountFocusChangeListener(this));
        passwordInput = (EditText) findViewById(R.id.EditText_PWD);
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.setSelectAllOnFocus(true);
        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnFocusChangeListener(new PasswordFocusChangeListener(this));
    }

    /**
     * 返回时触发
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; a held key with a repeat count above zero, or
        // a press while finishing, falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing()) {
            // Request code 20 returns to the friend map with FRIEND_MAP_LOGIN_RESULT set to false
            // and clears activities above it; 37 reports and closes with RESULT_OK; anything else
            // cancels the login.
            if (RequestCodeUtil.getRequestCode() == 20) {
                Logger.e(TAG, "clear removeTask 这里");
                RequestCodeUtil.clear();
                Intent intent = new Intent(this, FriendMapActivity.class);
                intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AccountSettingActivity.this.finish();
            } else if (RequestCodeUtil.getRequestCode() == 37) {
                Logger.i(TAG, "REQUESTCODE_FIND_BACK_CONTACT_LOGIN");
                LoginReportProcessor.getInstance().reportFindBackContactBack();
                setResult(RESULT_OK);
                AccountSettingActivity.this.finish();
            } else {
                // 取消登录
                cancelLoginFinish();
            }
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录返回处理
     * 
     * @param iResult
     * @param strURL
     */
    private void onLoginResult(int iResult, String strURL) {

        Logger.i(TAG, "loginResult enter iResult = " + iResult + " strURL=" + strURL);
        // Only result 100 saves the login state and stored credentials; message 128 calls this
        // with 100.
        if (100 == iResult) {
            AccountInfoFactory.getAccountInfo().saveState(); // 保存登录信息到本地，下次自动登录时使用
            PasswordUtil.saveLoginInfo(ConfigDao.getInstance());
            PasswordUtil.setAccountType(1);
        }

        /**
         * 收起软键盘
         */
        KeyboardUtil.hideKeyboard(this);

        final String imsi = PlatformInfo.getImsi();
        IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
        if (null != accountInfo.getAccount()) {
            com.tencent.beacon.f.a_2.a("imsi:" + imsi + " acc:" + accountInfo.getAccount());
        }
        // The bind report runs before the branch, so it happens whether or not the binding tips
        // follow.
        reportBindMobile();
        if (isNeedGotoPhoneBind()) {
            showSecurityBindTips();
        } else {
            gotoNextActivity2();
        }
        Logger.i(TAG, "LoginActivity loginResult leave");

    }

    /**
     * 上报绑定手机号
     */
    private void reportBindMobile() {
        // Reports only when a phone is bound and its number is neither null nor empty; an empty
        // string skips the report.
        BindPhoneInfo gbp = BindPhoneInfo.getInstance();
        if (gbp.isBound()) {
            if (null != gbp.getPhoneNumber() && !gbp.getPhoneNumber().equals("")) {
                BindMobileObject bindMobileObject = new BindMobileObject();
                bindMobileObject.mobile = gbp.getPhoneNumber();
                OperationReporter.report(2, bindMobileObject);
            }

        }
    }

    /*
     * 初始化成功后继续登录流程
     */
    private void continueAfterInit() {
        if (isTalvaZa()) {
            // With a PIM password required, the loading dialog is closed before the password page
            // opens, and login continues from request code 2. Otherwise talvaZaManager is
            // recreated if it is missing, then used.
            if (SecurityProtectConfig.getInstance().needPimPassword()) {
                dismissLoadingDialog();
                Intent intent = new Intent(this, PimPwdDialogActivity.class);
                startActivityForResult(intent, 2);
            } else {
                if (null == talvaZaManager) {
                    talvaZaManager = new YunLoginManager(this, getLoginCode());
                }
                talvaZaManager.login();
            }
        } else {
            // listener was set to this activity in initData.
            startLogin(listener, true);
        }
    }

    /**
     * 显示登录失败，弹对话框，提示用户重试
     */
    private void showLoginFailedDialog() {
        dismissLoadingDialog();
        // Reached from message 129; it reuses dialog id 1 with a retry message and records 8194 as
        // the error code.
        errorMessage = getString(R.string.str_login_get_record_num_failed_please_retry);
        errorCode = 8194;
        if (!isFinishing()) {
            // 移除，重新绘制
            removeDialog(1);
            showDialog(1);
        }
    }

    /**
     * 取消登陆请求
     */
    final void cancelLoginRequest() {
        // A null accountManager is skipped, so a call before initData does nothing.
        if (null != accountManager) {
            accountManager.stop();
        }
    }

    /**
     * toast
     * 
     * @param text
     */
    private void showToast(String text) {
        ToastUtil.showToast(text, android.widget.Toast.LENGTH_LONG);
    }

    private void showLoadingDialog(String text) {
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            // A dialog that is already showing keeps its text: showing "A" and then calling with
            // "B" still displays "A".
            if (null == loadingDialog || !loadingDialog.isShowing()) {
                DialogBuilder dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
                dialogBuilder.setMessage(text).setOnCancelListener(new LoadingDialogCancelListener(this));
                loadingDialog = dialogBuilder.create(3);
                loadingDialog.show();
            }
        }
    }

    private void dismissLoadingDialog() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 异步获取验证码
     */
    private void fetchVCodeBitmap() {
        Logger.i(TAG, "getVCodeBitmap");
        // Runs on the thread pool; handleMessage shows a received bitmap under 8222 and the fetch
        // failure dialog under 8223.
        ThreadPool.getInstance().execute(new FetchVCodeTask(this));
    }

    /**
     * 刷新验证码图片
     */
    final void refreshVCode() {

        Logger.i(TAG, "getVCodeBitmap");
        // Same thread-pool pattern as the first fetch, used when the user asks for a new image.
        ThreadPool.getInstance().execute(new RefreshVCodeTask(this));
    }

    /**
     * 显示验证码对话框
     */
    private void showVCodeDialog() {
        if (!isFinishing()) {
            // An already showing dialog is kept, so repeated 8200 messages do not stack dialogs.
            if (null == vcodeDialog || !vcodeDialog.isShowing()) {
                DialogBuilder dialogBuilder = new DialogBuilder(this, AccountSettingActivity.class);
                dialogBuilder.setTitleRes(R.string.str_vcode_tip3);
                dialogBuilder.setNegativeButtonRes(R.string.str_CANCEL, new VCodeCancelListener(this));
                dialogBuilder.setPositiveButtonRes(R.string.str_OK, new VCodeConfirmListener(this));
                vcodeDialog = (VCodeDialog) dialogBuilder.create(6);
                vcodeDialog.setRefreshListener(new VCodeRefreshListener(this));
                vcodeDialog.focusInput();

                VCodeInputFilter ltf = new VCodeInputFilter();
                // Input passes VCodeInputFilter first and is then cut to at most 16 characters.
                InputFilter[] ivf = {
                        ltf, new InputFilter.LengthFilter(16)
                };
                vcodeDialog.setInputFilters(ivf);
                vcodeDialog.show();

                // The keyboard is opened against the dialog's own window so typing goes into the
                // code field.
                KeyboardUtil.showKeyboard(this, vcodeDialog.getWindow());
            }
        }
    }

    /**
     * 显示验证码
     * 
     * @param vcode
     */
    private void showVCodeBitmap(Bitmap vcode) {
        // A null bitmap or a finishing activity is ignored; the bitmap is also dropped if
        // showVCodeDialog has not created the dialog yet.
        if (null != vcode && !isFinishing()) {
            if (null == vcodeDialog) {
                Logger.w(TAG, "null == vcodeDialog");
                return;
            }

            vcodeDialog.setVCodeBitmap(vcode);
        }
    }

    // 提交验证码
    final void submitVCode() {
        String text = vcodeDialog.getInputText();
        // An empty entry keeps the dialog open with focus on the input; vcodeDialog must already
        // exist when this runs.
        if ("".equals(text)) {
            showToast(getResources().getString(R.string.str_warmtip_vcodeInvalidate));
            vcodeDialog.focusInput();
            return;
        }
        // 提交验证码异步处理
        ThreadPool.getInstance().execute(new SubmitVCodeTask(this, text));
        vcodeDialog.dismiss();
        // 收起软键盘
        KeyboardUtil.hideKeyboard(this);
        showLoadingDialog(getString(R.string.str_vcode_ing));
    }

    @Override
    protected void handleMessage(Message msg) {

        switch (msg.what) {
            case 128:
                dismissLoadingDialog();
                // Message 128 is treated as a successful login with no URL.
                onLoginResult(100, (String) null);
                break;
            case 129:
                dismissLoadingDialog();
                showLoginFailedDialog();
                break;
            case 130: {
                // The bean comes from sendTalvaZaResult. The arg1 carried in the same message is
                // not read in this case.
                final YunLoginBean bean = (YunLoginBean) msg.obj;
                dismissLoadingDialog();
                TalvaZaHelper.handleLoginUrl(bean, this,
                        getUrl(), getLoginCode());
            }
                break;
            case 131: {
                Intent intent = new Intent(this, LoginResultActivity.class);
                // arg1 holds the code posted by sendTalvaZaResultCode and is forwarded unchanged
                // to LoginResultActivity.
                intent.putExtra("yun_login_result", msg.arg1);
                startActivity(intent);
            }
                break;
            case 4097:
                dismissLoadingDialog();
                showToast(getString(R.string.str_login_error_cancel));
                break;
            case 4100:
                dismissLoadingDialog();
                // Stops the login service before showing dialog id 5, so no further results from
                // that attempt are awaited.
                accountManager.stop();
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(5);
                    showDialog(5);
                }
                break;
            case 8194 /* 连接失败 */:
                LoginReportProcessor.getInstance().reportLoginFail(msg.what);
                dismissLoadingDialog();
                errorMessage = getString(R.string.str_login_failed_please_retry);
                errorCode = 8194;
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(1);
                    showDialog(1);
                }
                break;
            case 8200 /* 需要验证码 */:
                LoginReportProcessor.getInstance().reportLoginFail(msg.what);
                dismissLoadingDialog();
                showVCodeDialog();
                // The dialog is created before the fetch starts, because showVCodeBitmap discards
                // a bitmap that arrives while vcodeDialog is null.
                fetchVCodeBitmap();
                break;
            case 8201:
                // 8201 and 8203 both count as login success and send the same usage reports; they
                // differ in what follows on the yun path.
                LoginReportProcessor.getInstance().reportLoginSucc();

                if (VersionUtil.isCustomVersion()) {
                    UsageReporter.report(30213);
                } else {
                    UsageReporter.report(30089);
                }
                if (isFromUmpSign()) {
                    UsageReporter.report(30125);
                }
                if (isTalvaZa()) {
                    // On the yun path, the PIM password page must be passed first. Its RESULT_OK
                    // comes back through request code 2 in onActivityResult, which then starts
                    // talvaZaManager.login().
                    dismissLoadingDialog();
                    Intent intent = new Intent(this, PimPwdDialogActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    LoginReportProcessor.getInstance().reportStartLogin();
                    autoLoginIfLogined();
                }
                break;
            case 8203:
                DoctorTaskUtil.updateTaskState(0, 2, true);
                UsageReporter.report(30672);
                LoginReportProcessor.getInstance().reportLoginSucc();
                if (VersionUtil.isCustomVersion()) {
                    UsageReporter.report(30213);
                } else {
                    UsageReporter.report(30089);
                }
                if (isFromUmpSign()) {
                    UsageReporter.report(30125);
                }
                LoginReportProcessor.getInstance().reportStartLogin();
                if (isTalvaZa()) {
                    // This branch calls login() without the null check used elsewhere. It relies
                    // on initData having already created talvaZaManager.
                    talvaZaManager.login();
                } else {
                    autoLoginIfLogined();
                }
                break;
            case 8205 /* QQ密码错误 */:
                LoginReportProcessor.getInstance().reportLoginFail(msg.what);
                dismissLoadingDialog();
                errorMessage = getString(R.string.str_login_error_pwd);
                errorCode = 8205;
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(1);
                    showDialog(1);
                }
                break;
            case 8206 /* 验证码错误 */:
                dismissLoadingDialog();
                errorMessage = getString(R.string.str_vcode_failed);
                errorCode = 8206;
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(1);
                    showDialog(1);
                }
                break;
            case 8208:
            // 8208 and 12291 share dialog id 2, which init result 5 also shows.
            case 12291 /* 网络失败 */:
                dismissLoadingDialog();
                accountManager.stop();
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(2);
                    showDialog(2);
                }
                break;
            case 8213: {
                dismissLoadingDialog();
                Bundle data = msg.getData();
                // Only a ret of 0 logs the passport value; in every case initViews then rebuilds
                // the layout with fresh input fields.
                if (data.getInt("ret") == 0) {
                    String qq = data.getString("passport");
                    Logger.i(TAG, "qqservice qq:" + qq);
                }
                initViews();
            }
                break;
            case 8221:
                dismissLoadingDialog();
                break;
            case 8222 /* 成功获取到验证码图片 */:
                showVCodeBitmap((Bitmap) msg.obj);
                break;
            case 8223 /* 获取验证码失败 */:
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(3);
                    showDialog(3);
                }
                break;
            case 8224:
                errorCode = 8224;
                dismissLoadingDialog();
                // For 8224 the displayed text comes from msg.obj, so the sender supplies the
                // message.
                errorMessage = (String) msg.obj;
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(1);
                    showDialog(1);
                }
                break;
            case 65537:
                // Init messages carry the result in arg1 and the detail error code in arg2.
                handleInitResult(msg.arg1, msg.arg2);
                break;
            default:
                // Any unlisted code only closes the progress dialog.
                dismissLoadingDialog();
                break;
        }
        Logger.i(TAG, "LoginActivity handleMessage  leave");
    }

    /**
     * 检测是否已经有帐号记录，如果有，则尝试自动登录
     */
    private void autoLoginIfLogined() {
        IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
        // Nothing happens when no account is logged in: no progress dialog and no background task.
        if (accountInfo.isLogined()) {
            if (isTalvaZa()) {
                // On the yun path the stored account is put into the field before the background
                // login starts.
                accountInput.setText(accountInfo.getAccount());
            }
            showLoadingDialog(getString(R.string.str_login_autologin_doing));
            // 后台执行自动登录
            ThreadPool.getInstance().execute(new AutoLoginTask(this));
        }
    }

    /**
     * 处理初始化结果
     * 
     * @param result
     * @param detailErrCode
     */
    public void handleInitResult(int result, int detailErrCode) {
        Logger.v(TAG, "initResultHandle:result = " + result);
        switch (result) {
            case 0:
                Logger.i(TAG, "MSG_INIT_PROTOCOL_SUCC");
                LoginReportProcessor.getInstance().reportInitSucc();

                // Success records account type 1 before the login flow continues.
                ConfigDao.getInstance().setInt("LAST_LOGINED_ACCOUNT_TYPE", 1);
                continueAfterInit();
                break;
            case 1:
                LoginReportProcessor.getInstance().reportGotoAuthorization();
                // Result 1 closes the progress dialog before moving to authorization.
                dismissLoadingDialog();
                UsageReporter.report(30095);
                gotoAuthorization();
                break;
            case 3:
                Logger.i(TAG, "MSG_INIT_RESULT_SERVER_MAINTANCE");
                LoginReportProcessor.getInstance().reportInitFail(result);
                dismissLoadingDialog();
                InitResultDialogUtil.showServerMaintenance(this);
                break;
            case 4:
                Logger.i(TAG, "MSG_INIT_RESULT_VERSION_LIMIT");
                LoginReportProcessor.getInstance().reportInitFail(result);
                dismissLoadingDialog();
                InitResultDialogUtil.showVersionLimit(this);
                break;
            case 5:
                Logger.i(TAG, "MSG_INIT_RESULT_ERR_NET");
                LoginReportProcessor.getInstance().reportInitFail(result);
                dismissLoadingDialog();
                // Result 5 behaves like message 12291: it stops the login service and shows dialog
                // id 2.
                accountManager.stop();
                if (!isFinishing()) {
                    // 移除，重新绘制
                    removeDialog(2);
                    showDialog(2);
                }
                break;
            case 7:
                Logger.i(TAG, "MSG_INIT_RESULT_ERR_NET");
                LoginReportProcessor.getInstance().reportInitFail(result);
                dismissLoadingDialog();
                InitResultDialogUtil.showNetVerify(this);
                break;
            case 8:
                LoginReportProcessor.getInstance().reportInitFail(result);
                dismissLoadingDialog();
                // Only result 8 passes detailErrCode on; the default branch passes result instead,
                // so a result of 2 or 6 reaches showInitFailed with that number.
                InitResultDialogUtil.showInitError(this, detailErrCode);
                break;
            default:
                LoginReportProcessor.getInstance().reportInitFail(result);
                Logger.i(TAG, "initResultHandle():" + result);
                dismissLoadingDialog();
                InitResultDialogUtil.showInitFailed(this, result);
                break;
        }
    }

    @Override
    public void sendTalvaZaResult(int arg1, YunLoginBean obj) {
        // The result is posted to the handler rather than handled in place, so the bean is
        // processed by case 130 in order with the other messages.
        Message message = handler.obtainMessage();
        message.arg1 = arg1;
        message.obj = obj;
        message.what = 130;
        handler.sendMessage(message);
    }

    @Override
    public void sendTalvaZaResultCode(int arg1) {
        // Same pattern without an object; case 131 forwards arg1 unchanged to LoginResultActivity.
        Message message = handler.obtainMessage();
        message.arg1 = arg1;
        message.what = 131;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs that DialogManager tracks for this class; every DialogBuilder in this
        // activity is constructed with this same class.
        DialogManager.dismissAll(AccountSettingActivity.class);
    }

}
