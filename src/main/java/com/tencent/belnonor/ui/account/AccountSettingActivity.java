/*
 * Runs an account-and-password login screen: it checks the two fields, calls the login service on
 * worker threads, and handles every outcome in handleMessage, where background results reach the
 * UI thread as handler messages. A successful password login leads either to a
 * PimPwdDialogActivity round trip under request code 2 or to executeInit, which reads the user
 * identity off-thread and passes its code to handleInitResult. Captcha challenges open a
 * VcodeDialog, and its image fetch and refresh also report back through handler messages.
 * errorMessage and errorCode are shared between the message cases and createErrorDialog, so
 * callers set both before showDialog(1), and removeDialog(1) first makes the dialog rebuild with
 * the new text.
 */
package com.tencent.belnonor.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.belnonor.bll.facade.LoginFactory;
import com.tencent.belnonor.bll.account.LoginService;
import app.talvaza.TalvaZaResult;
import app.talvaza.TalvaZaModel;
import com.tencent.qqpim.qqyunlogin.ui.LoginNavigator;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.LoginUtil;
import account.AccountValidator;
import prefs.SharedPrefsSettings;
import com.tencent.securedownload.sdk.util.LocaleUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.qqpim.ui.WebUI;
import com.tencent.belnonor.ui.WhyLoginQQActivity;
import com.tencent.qqpim.ui.base.activity.LoginBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.qqpim.ui.util.AsciiInputFilter;
import com.tencent.qqpim.ui.util.ErrorDialogUtil;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import app.ui.util.UiTaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.VcodeDialog;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * handler, resultCallback, isTalvaZa(), getCode(), getUrl(), startLogin, cancelLoginFinish and the
 * other navigation helpers used below come from the superclass chain; this activity also registers
 * itself as the result callback in initData.
 */
public class AccountSettingActivity extends LoginBaseActivity {

    private EditText accountEdit;

    private EditText pwdEdit;

    private Button loginButton = null;

    private PatchedTextView whyLoginView = null;

    /**
     * Created in initData with the inherited handler, so the service's outcomes arrive as messages
     * in handleMessage. It is null until initData runs, which is why cancelLogin checks it.
     */
    private LoginService loginManager = null;

    /**
     * Built in initData, and rebuilt on demand in onActivityResult and onInitSuccess wherever it
     * is null.
     */
    private TalvaZaModel talvaZaManager = null;

    /**
     * Only one progress dialog is kept; showProgress builds a new one only when none is showing,
     * so repeated calls do not stack dialogs.
     */
    private Dialog progressDialog;

    /**
     * Stays null until the first captcha challenge opens the dialog in showVcodeDialog.
     */
    private VcodeDialog vcodeDialog;

    private DialogManager.DialogBuilder dialogBuilder;

    /**
     * Read by the OK button of the error dialog, which chooses a follow-up action from it, so it
     * must match errorMessage when dialog 1 is shown.
     */
    private int errorCode;

    /**
     * Text for dialog 1; it is read when createErrorDialog builds the dialog, not when the dialog
     * is shown.
     */
    private String errorMessage;

    private ImageView cleanAccountButton;

    private ImageView cleanPwdButton;

    @SuppressWarnings("deprecation")
    @Override
    public void initData() {
        // Records a usage counter each time the screen's data is set up.
        PerfStatsDelegate.recordCount(30675);
        this.loginManager = LoginFactory.create(this, this.handler);
        // The TalvaZa model is created after parseIntent(), so getCode() is read only after the
        // intent has been parsed.
        this.parseIntent();
        this.talvaZaManager = new TalvaZaModel(this, getCode());
        // onInitSuccess passes resultCallback to startLogin, so the non-TalvaZa login reports back
        // to this activity.
        this.resultCallback = this;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initViews() {
        setContentView(R.layout.layout_account_setting);
        initTopbar(true);
        // The same view is looked up again below and cast to PatchedTextView; its click opens
        // WhyLoginQQActivity through the shared clickListener.
        findViewById(R.id.qq_login_show_why_login_text_view).setOnClickListener(this.clickListener);
        this.loginButton = (Button) findViewById(R.id.btn_login);
        this.loginButton.setOnClickListener(this.clickListener);

        this.whyLoginView = (PatchedTextView) findViewById(R.id.qq_login_show_why_login_text_view);
        String whyLoginText = getString(R.string.why_login_qq_account_text);
        SpannableString tempStringForUnderSpan = new SpannableString(whyLoginText);
        UnderlineSpan tempSpan = new UnderlineSpan();
        // The underline runs from index 0 to the text length, so the whole label looks like a
        // link.
        tempStringForUnderSpan.setSpan(tempSpan, 0, whyLoginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.whyLoginView.setMovementMethod(LinkMovementMethod.getInstance());
        this.whyLoginView.setText(tempStringForUnderSpan);
        this.cleanAccountButton = (ImageView) findViewById(R.id.login_qq_clean_account);
        this.cleanPwdButton = (ImageView) findViewById(R.id.login_qq_clean_pwd);
        this.cleanAccountButton.setOnClickListener(this.clickListener);
        this.cleanPwdButton.setOnClickListener(this.clickListener);
        // The edit texts are wired last because their focus listeners toggle the clean buttons and
        // the text watcher enables loginButton, so all three views must already be bound.
        initEditTexts();
    }

    @Override
    public void onUIInitFinished() {

        // Records one of two counters depending on the device check, then stops the running
        // performance timer.
        if (MiuiJumpUtil.isMiuiVersion()) {
            PerfStatsDelegate.recordCount(30211);
        } else {
            PerfStatsDelegate.recordCount(30087);
        }

        PerfStatsDelegate.stopTiming();

        // Prefills the account field before the checks below, which may leave this screen.
        fillAccount();
        // Only a logged-in account in TalvaZa mode is checked. With no pending flag, the stored
        // login is cleared but the account kept. With the sync flag, the authorization screen
        // opens. With the account flag, the password dialog opens under request code 2, and
        // onActivityResult handles its result.
        if (isTalvaZa()
                && AccountInfoFactory.getAccountInfo().isLogined()) {
            if (!UserIdentityProcessor.getInstance()
                    .isPendingFlag()) {
                AccountInfoFactory.getAccountInfo().clearAndRetainAccount();
            } else if (UserIdentityProcessor.getInstance().isSyncFlag()) {
                gotoAuthorizationActivity();
            } else if (UserIdentityProcessor.getInstance().isAccountFlag()) {
                startActivityForResult(new Intent(this, PimPwdDialogActivity.class), 2);
            }
        }
    }

    private void fillAccount() {
        String accountStr = AccountInfoFactory.getAccountInfo().getAccount();
        // A stored account that starts with "+" is not copied into the field, and a null account
        // or a field that is not bound yet is skipped.
        if (accountEdit != null && accountStr != null && accountStr.startsWith("+") == false) {
            accountEdit.setText(accountStr);
        }
    }

    private final void initTopbar(final boolean paramBoolean) {
        final AndroidLTopbar actionBar = (AndroidLTopbar) findViewById(R.id.layout_account_setting_topbar);
        // Shows the back image according to isShowBackButton(); its clicks go through the shared
        // clickListener.
        actionBar.setLeftImageView(isShowBackButton(), clickListener, R.drawable.topbar_back_def);
        String title = getString(R.string.str_main_set_account_please);
        actionBar.setTitleText(title);
    }

    @Override
    protected void onStop() {
        // Closes the progress dialog before the activity stops, so no spinner is left when the
        // user returns.
        dismissProgress();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK either reruns executeInit in TalvaZa mode or starts the
        // non-TalvaZa login behind a loading dialog; other results for code 1 are ignored.
        if (1 == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                if (isTalvaZa()) {
                    executeInit();
                } else {
                    showProgress(getString(R.string.loading));
                    startLogin(this, true);
                }
            }
        } else if (2 == requestCode) {

            // Request code 2 is the PimPwdDialogActivity opened by this screen. On OK in TalvaZa
            // mode the TalvaZa login starts; on any other result the keyboard and spinner are
            // closed, and in TalvaZa mode the screen finishes.
            if (resultCode == Activity.RESULT_OK) {
                if (isTalvaZa()) {
                    showProgress("");
                    if (talvaZaManager == null) {
                        talvaZaManager = new TalvaZaModel(this, getCode());
                    }
                    talvaZaManager.startLogin();
                }
            } else {
                SoftInputUtil.hideSoftInputFromWindow(this, getWindow());
                dismissProgress();
                if (isTalvaZa()) {
                    finish();
                }
            }
        }
    }

    private void openNetworkSettings() {
        try {
            // Opens the system wireless settings; if starting the activity throws, for example
            // because no settings activity can handle the action, a failure dialog with a single
            // OK button is shown instead.
            Intent mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(mIntent);
        } catch (Exception e) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
            builder.setTitleRes(R.string.str_fail).setMessageRes(R.string.str_operation_cannot_support)
                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
            builder.create(1).show();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Handles the ids used with showDialog: 1 is the error dialog built from errorMessage, 2
        // and 4 are network warnings with a settings button, 3 is the captcha-fetch failure, and 5
        // is the net-refuse dialog. Callers run removeDialog(id) first, so each dialog is rebuilt.
        // Any other id returns an empty Dialog.
        Dialog rlt = null;
        switch (id) {
        case 1: {
            rlt = createErrorDialog();
        }
            break;
        case 2: {
            // Each case overwrites the shared dialogBuilder field; only the returned dialog is
            // kept by the activity.
            dialogBuilder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
            dialogBuilder.setMessageRes(R.string.str_login_error_network_fail).setTitleRes(R.string.str_warmtip_title)
                    .setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openNetworkSettings();
                        }
                    });
            rlt = dialogBuilder.create(1);
        }
            break;
        case 3: {
            dialogBuilder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
            dialogBuilder.setMessageRes(R.string.str_error_get_vcode).setTitleRes(R.string.str_warmtip_title)
                    .setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            rlt = dialogBuilder.create(1);
        }
            break;
        case 4: {
            dialogBuilder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
            dialogBuilder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title)
                    .setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openNetworkSettings();
                        }
                    });
            rlt = dialogBuilder.create(1);
        }
            break;
        case 5:
            rlt = createNetRefuseDialog();
            break;
        default:
            rlt = new Dialog(this);
        }
        return rlt;
    }

    private Dialog createNetRefuseDialog() {
        dialogBuilder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
        // Icon res 0 is passed, unlike the other warnings built here; OK opens a bundled local
        // HTML page in WebUI and then closes the dialog.
        dialogBuilder.setMessageRes(R.string.str_mobileregister_err_neterr)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(0)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, WebUI.class);
                        intent.putExtra("url", "file:///android_asset/net_refuse.html");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        return dialogBuilder.create(1);
    }

    private Dialog createErrorDialog() {
        dialogBuilder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
        // The message is fixed when this builder runs, which is why every caller removes dialog 1
        // before showing it again.
        dialogBuilder.setMessage(errorMessage).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK action depends on errorCode: 8205 selects and focuses the
                        // password, 8206 fetches a new captcha, 8208 stops the login service, and
                        // any other code, such as 8194 or 8224, does nothing more.
                        switch (errorCode) {
                        case 8205: {
                            pwdEdit.selectAll();
                            pwdEdit.requestFocusFromTouch();
                            pwdEdit.requestFocus();
                            break;
                        }
                        case 8206: {
                            refreshVcode();
                            break;
                        }
                        case 8208:
                            loginManager.stop();
                            break;
                        default:
                            break;
                        }
                    }
                });
        return dialogBuilder.create(1);
    }

    private void login() {
        // Stops any attempt still running before a new one starts, so two login threads do not run
        // against the same service.
        cancelLogin();
        final String account = accountEdit.getText().toString();
        // The account is checked before the password; the first invalid field gets a long toast,
        // focus and a full selection, and no request is sent.
        if (!AccountValidator.isValidAccount(account)) {
            showToast(getString(R.string.str_warmtip_accountInvalidate));
            accountEdit.requestFocus();
            accountEdit.selectAll();
        } else {
            final String password = pwdEdit.getText().toString();
            if (!LoginUtil.isValidPassword(password)) {
                showToast(getString(R.string.str_warmtip_pwdInvalidate));
                pwdEdit.requestFocus();
                pwdEdit.selectAll();
            } else {
                SoftInputUtil.hideSoftInput(this);

                // With no network, dialog 4 is shown and no thread is started.
                if (!NetworkUtil.isNetworkAvailable()) {
                    removeDialog(4);
                    showDialog(4);
                } else {
                    // The login call runs off the UI thread, and its outcome comes back as handler
                    // messages. Cancelling the progress dialog calls loginManager.stop().
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            PerfStatsDelegate.recordCount(30998);
                            loginManager.loginQQ(account, password);
                        }
                    }, "thread_login_qq");
                    thread.start();
                    // The progress dialog opens right after the thread starts; handleMessage
                    // closes it on each outcome.
                    showProgress(getString(R.string.str_login_autologin_doing));
                }
            }
        }
    }

    private void initEditTexts() {
        accountEdit = (EditText) findViewById(R.id.EditText_Account);
        accountEdit.setTypeface(Typeface.SANS_SERIF);
        // Selecting all text on focus lets a retyped value replace the old one in one step.
        accountEdit.setSelectAllOnFocus(true);
        // The account field takes the initial focus, so its clean button is the one shown first.
        accountEdit.requestFocus();
        accountEdit.addTextChangedListener(textWatcher);
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Setting the same text again on focus loss also runs textWatcher, which
                    // rechecks the login button.
                    accountEdit.setText(accountEdit.getText());
                    // The clean button is only visible while its field has focus.
                    cleanAccountButton.setVisibility(View.GONE);
                } else {
                    cleanAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });

        pwdEdit = (EditText) findViewById(R.id.EditText_PWD);
        pwdEdit.setTypeface(Typeface.SANS_SERIF);
        pwdEdit.setSelectAllOnFocus(true);
        pwdEdit.addTextChangedListener(textWatcher);
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same pattern as the account field: the text is set again and the clean
                    // button is hidden when focus leaves.
                    pwdEdit.setText(pwdEdit.getText());
                    cleanPwdButton.setVisibility(View.GONE);
                } else {
                    cleanPwdButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shared by both fields; only afterTextChanged does any work.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Enables login only when both fields hold at least one character. For example, account
        // "123" with an empty password gives false, so the button is disabled until a password is
        // typed.
        public void afterTextChanged(Editable s) {
            boolean btnStatus = false;

            if (accountEdit != null && accountEdit.getText().length() > 0) {
                if (pwdEdit != null && pwdEdit.getText().length() > 0) {
                    btnStatus = true;
                }
            }

            if (loginButton != null) {
                loginButton.setEnabled(btnStatus);
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches clicks from the top bar, the screen's buttons and the captcha buttons by
            // view id; ids not listed do nothing.
            switch (v.getId()) {
            case R.id.ImageButton_Back:
                cancelLoginFinish();
                break;
            case R.id.Button_Vcode_Cancel: {
                cancelLogin();
                // Cancelling the captcha stops the login service and closes the captcha dialog.
                vcodeDialog.dismiss();
            }
                break;
            case R.id.Button_Vcode_OK: {
                submitVcode();
            }
                break;
            case R.id.login_qq_clean_account: {
                // Clearing a field runs textWatcher, so the login button turns off, and focus
                // returns to the cleared field.
                accountEdit.setText("");
                accountEdit.requestFocus();
            }
                break;
            case R.id.login_qq_clean_pwd: {
                pwdEdit.setText("");
                pwdEdit.requestFocus();
            }
                break;
            case R.id.qq_login_show_why_login_text_view: {
                startActivity(new Intent(AccountSettingActivity.this, WhyLoginQQActivity.class));
            }
                break;
            case R.id.btn_login:
                // Counts the login tap with one of two counters depending on the device check.
                if (MiuiJumpUtil.isMiuiVersion()) {
                    PerfStatsDelegate.recordCount(30212);
                } else {
                    PerfStatsDelegate.recordCount(30088);
                }
                // The flag is read with a default of false, so an unset preference takes the IMEI
                // branch. When the flag is false and the IMEI is not disabled, login runs
                // directly.
                if (PreferenceStore.getInstance().getBoolean("I_S_4_1_5", false)) {
                    login();
                } else {
                    // without the flag, a disabled IMEI goes through the IMEI dialog first
                    if (ImeiUtil.isImeiDisabled()) {
                        showImeiDialog();
                    } else {
                        login();
                    }
                }
                break;
            case R.id.left_edge_image_relative:
                // When the normal task id is 20, the current task is removed and FriendMapActivity
                // is brought back with a false login result and CLEAR_TOP before this screen
                // finishes; otherwise the base class cancel-and-finish runs. onKeyDown repeats
                // this logic for the back key.
                if (UiTaskManager.getNormalTask() == 20) {
                    Logger.w("AccountSettingActivity", "clear removeTask 这里");
                    UiTaskManager.removeCurrentTask();

                    Intent intent = new Intent(AccountSettingActivity.this, FriendMapActivity.class);
                    intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AccountSettingActivity.this.startActivity(intent);
                    finish();
                } else {
                    cancelLoginFinish();
                }
                break;
            // Switches to AccountMobileLoginActivity, passing the TalvaZa url and code when in
            // that mode, init type 1 and the back-button flag, and then finishes this screen.
            case R.id.right_edge_image_relative:
                Intent intent = new Intent();
                intent.setClass(AccountSettingActivity.this, AccountMobileLoginActivity.class);
                if (isTalvaZa()) {
                    intent.putExtra("is_yunlogn", true);
                    intent.putExtra("url", getUrl());
                    intent.putExtra("code", getCode());
                }
                Bundle bundle = new Bundle();
                bundle.putInt("intent_key_ui_inint_type", 1);
                intent.putExtras(bundle);

                // setFlags replaces the flags on this intent with CLEAR_TOP alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("IS_SHOW_BACK_BTN", isShowBackButton());
                startActivity(intent);
                finish();
                break;
            default:
                break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rlt = true;

        // Only the first back key event, with repeat count 0, on a screen that is not finishing is
        // consumed here and returns true; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing()) {
            if (UiTaskManager.getNormalTask() == 20) {
                Logger.w("AccountSettingActivity", "clear removeTask 这里");
                UiTaskManager.removeCurrentTask();

                Intent intent = new Intent(this, FriendMapActivity.class);
                intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                cancelLoginFinish();
            }
        } else {
            rlt = super.onKeyDown(keyCode, event);
        }
        return rlt;
    }

    private void onLoginResult(int result, String errURL) {
        Logger.i("AccountSettingActivity",
                "loginResult enter iResult = " + result + " strURL=" + errURL);

        // Only result 100 saves the account state, the last-login IMSI and account type 1. The
        // 8212 path passes 103, which skips saving but still goes through the navigation below.
        if (100 == result) {
            AccountInfoFactory.getAccountInfo().saveState();
            AccountValidator.saveLastLoginImsi(SharedPrefsSettings.getInstance());
            LoginUtil.saveLoginAccountType(1);
        }

        SoftInputUtil.hideSoftInput(this);

        String imsi = PlatformInfo.getImsi();

        IAccountInfo ai = AccountInfoFactory.getAccountInfo();
        // report the logged-in account to the beacon statistics
        if (null != ai.getAccount()) {
            com.tencent.beacon.f.a_2.a("imsi:" + imsi + " acc:" + ai.getAccount());
        }

        // After a login result the user either sees the phone-bind tip or moves straight to the
        // next screen, depending on isNeedGotoPhoneBind().
        if (isNeedGotoPhoneBind()) {
            showSecurityBindTips();
        } else {
            gotoNextActivity2();
        }
        Logger.i("AccountSettingActivity", "LoginActivity loginResult leave");
    }

    @SuppressWarnings("deprecation")
    private void onInitSuccess() {
        // In TalvaZa mode with the account flag, the spinner closes and the password dialog opens
        // under request code 2; otherwise in that mode the TalvaZa login starts, building the
        // model if needed. Outside that mode, the base startLogin runs with resultCallback.
        if (isTalvaZa()) {
            if (UserIdentityProcessor.getInstance().isAccountFlag()) {
                dismissProgress();
                startActivityForResult(new Intent(this, PimPwdDialogActivity.class), 2);
            } else {
                if (talvaZaManager == null) {
                    talvaZaManager = new TalvaZaModel(this, getCode());
                }
                talvaZaManager.startLogin();
            }
        } else {
            startLogin(this.resultCallback, true);
        }
    }

    @SuppressWarnings("deprecation")
    private void showRecordNumFailed() {
        dismissProgress();

        errorMessage = getString(R.string.str_login_get_record_num_failed_please_retry);
        // Code 8194 makes the dialog's OK button take no further action, matching the generic
        // failure case in handleMessage.
        errorCode = 8194;
        if (!isFinishing()) {
            removeDialog(1);
            showDialog(1);
        }
    }

    private void cancelLogin() {
        // loginManager is null before initData, so a click or message that comes earlier does
        // nothing here.
        if (loginManager != null) {
            loginManager.stop();
        }
    }

    private void showToast(String info) {
        ToastUtil.showToast(info, Toast.LENGTH_LONG);
    }

    private void showProgress(String strProgress) {
        if (!isFinishing()) {
            // When a dialog is already showing, the new text is ignored; for example
            // showProgress("") followed by showProgress(loading) keeps the empty message.
            if (progressDialog == null || !progressDialog.isShowing()) {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
                // Cancelling the spinner, for example with the back key, stops the login service.
                builder.setMessage(strProgress).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginManager.stop();
                    }
                });

                progressDialog = builder.create(3);
                progressDialog.show();
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Closes the dialog only if it is showing; the reference is kept, so the next
            // showProgress builds a new one.
            progressDialog.dismiss();
        }
    }

    private void fetchVcodeImage() {
        Logger.i("AccountSettingActivity", "getVCodeBitmap");

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs the image fetch off the UI thread. Null bytes or bytes that BitmapFactory
                // cannot decode both post 8223, which shows dialog 3; a decoded Bitmap is sent as
                // 8222 in msg.obj and drawn by setVcodeImage.
                Message msgObj = handler.obtainMessage();
                byte[] imgData = loginManager.getSigBytes();
                if (imgData == null) {
                    if (vcodeDialog != null && vcodeDialog.isShowing()) {
                        vcodeDialog.dismiss();
                    }

                    msgObj.what = 8223;
                    handler.sendMessage(msgObj);
                } else {
                    final Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    if (imgBitmap == null) {
                        if (vcodeDialog != null && vcodeDialog.isShowing()) {
                            vcodeDialog.dismiss();
                        }

                        msgObj.what = 8223;
                        handler.sendMessage(msgObj);
                    } else {
                        msgObj.what = 8222;
                        msgObj.obj = imgBitmap;
                        handler.sendMessage(msgObj);
                    }
                }
            }
        }, "thread_get_vcode");
        thread.start();
    }

    private void refreshVcode() {
        Logger.i("AccountSettingActivity", "getVCodeBitmap");

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msgObj = handler.obtainMessage();
                // Only a failed refresh posts a message here (8223); on success this thread sends
                // nothing itself.
                if (!loginManager.refreshCaptcha()) {
                    if (vcodeDialog != null && vcodeDialog.isShowing()) {
                        vcodeDialog.dismiss();
                    }

                    msgObj.what = 8223;
                    handler.sendMessage(msgObj);
                }
            }
        }, "thread_get_vcode");
        thread.start();
    }

    private void showVcodeDialog() {
        if (!isFinishing()) {
            // Builds a captcha dialog only when none is showing, so repeated 8200 messages reuse
            // the visible one.
            if (vcodeDialog == null || !vcodeDialog.isShowing()) {

                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
                builder.setTitleRes(R.string.str_vcode_tip3);

                builder.setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        cancelLogin();
                    }
                });

                builder.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        submitVcode();
                    }
                });

                // Builder type 6 is cast to VcodeDialog; its Cancel button stops the login and its
                // OK button submits the typed code.
                vcodeDialog = (VcodeDialog) builder.create(6);

                // The refresh control clears the typed code and shows a loading state before
                // asking the service for a new captcha.
                vcodeDialog.setNextClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        vcodeDialog.clearVcode();
                        vcodeDialog.showLoading();
                        refreshVcode();
                    }
                });
                vcodeDialog.focusVcode();

                // Input is limited to the characters AsciiInputFilter accepts and to at most 16 of
                // them.
                InputFilter[] filter = new InputFilter[2];
                filter[0] = new AsciiInputFilter();
                filter[1] = new InputFilter.LengthFilter(16);

                vcodeDialog.setInputFilters(filter);
                vcodeDialog.show();
                // The keyboard is raised against the dialog's own window, so the captcha field
                // gets the input.
                SoftInputUtil.showSoftInput(this, vcodeDialog.getWindow());
            }
        }
    }

    private void setVcodeImage(final Bitmap imgbmp) {
        // A null bitmap is ignored, and a missing dialog is only logged, so a late 8222 message
        // does not crash the screen.
        if (imgbmp == null) {
            return;
        }

        if (!isFinishing()) {
            if (vcodeDialog == null) {
                Logger.e("AccountSettingActivity", "null == vcodeDialog");
            } else {
                vcodeDialog.showVcodeImage(imgbmp);
            }
        }
    }

    private void submitVcode() {
        final String vcode = vcodeDialog.getVcode();
        // An empty code gives a toast and refocuses the field; nothing is sent.
        if ("".equals(vcode)) {
            showToast(getResources().getString(R.string.str_warmtip_vcodeInvalidate));
            vcodeDialog.focusVcode();
        } else {
            // Verification runs off the UI thread; the captcha dialog closes at once and a
            // progress dialog takes its place until a handler message arrives.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    loginManager.verifyCode(vcode);
                }
            }, "thread_authorized_verifycode");
            thread.start();
            vcodeDialog.dismiss();
            SoftInputUtil.hideSoftInput(this);
            showProgress(getString(R.string.str_vcode_ing));
        }
    }

    private void showImeiDialog() {
        dialogBuilder = new DialogManager.DialogBuilder(this, AccountSettingActivity.class);
        // Offers two paths when the IMEI is disabled: continue straight to login(), or open a help
        // page in WebUI with the locale's language code appended as an integer.
        dialogBuilder.setMessageRes(R.string.imei_disable)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(0)
                .setPositiveButtonRes(R.string.continue_login, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login();
                    }
                })
                .setNegativeButtonRes(R.string.view_guide, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, WebUI.class);
                        intent.putExtra("url", "http://pim.example/html/questions/imei.html?hl="
                                + (int) LocaleUtil.getLanguageCode());
                        AccountSettingActivity.this.startActivity(intent);
                    }
                });
        dialogBuilder.create(2).show();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs on the UI thread for every outcome the service, the worker threads and the TalvaZa
        // callbacks post. Most cases close the progress dialog first, then show an error dialog,
        // navigate or start the next step.
        switch (msg.what) {
        // Message 128 is treated as a successful login, with result 100, so the account state is
        // saved.
        case 128:
            dismissProgress();
            onLoginResult(100, null);
            break;
        case 129:
            dismissProgress();
            showRecordNumFailed();
            break;
        // Login succeeded: counters are recorded, then TalvaZa mode opens the password dialog
        // under request code 2, while other modes start the identity check in executeInit.
        case 8201:
            SyncFlowCollector.getInstance().onLoginSucc();
            if (MiuiJumpUtil.isMiuiVersion()) {
                PerfStatsDelegate.recordCount(30213);
            } else {
                PerfStatsDelegate.recordCount(30089);
            }
            if (isFromGuide()) {
                PerfStatsDelegate.recordCount(30125);
            }
            if (isTalvaZa()) {
                dismissProgress();
                Intent intent = new Intent(AccountSettingActivity.this, PimPwdDialogActivity.class);
                startActivityForResult(intent, 2);
            } else {
                SyncFlowCollector.getInstance().onLoginKeyVerifyBegin();
                executeInit();
            }
            break;
        // Generic failure: errorMessage and errorCode are set before dialog 1 is rebuilt, and the
        // screen must not be finishing for it to show.
        case 8194:
            SyncFlowCollector.getInstance().onLoginErrorCode(msg.what);

            dismissProgress();
            errorMessage = getString(R.string.str_login_failed_please_retry);
            errorCode = 8194;
            if (!isFinishing()) {
                removeDialog(1);
                showDialog(1);
            }
            break;
        case 8205:
            SyncFlowCollector.getInstance().onLoginErrorCode(msg.what);

            dismissProgress();
            errorMessage = getString(R.string.str_login_error_pwd);
            errorCode = 8205;
            if (!isFinishing()) {
                removeDialog(1);
                showDialog(1);
            }
            break;
        // A captcha is required: the dialog is shown before the image fetch starts, so
        // setVcodeImage finds it when 8222 arrives.
        case 8200:

            SyncFlowCollector.getInstance().onLoginErrorCode(msg.what);

            dismissProgress();
            showVcodeDialog();
            fetchVcodeImage();
            break;

        case 8222: {
            setVcodeImage((Bitmap) msg.obj);
        }
            break;
        case 8223: {
            if (!isFinishing()) {
                removeDialog(3);
                showDialog(3);
            }
        }
            break;

        // Wrong captcha: the dialog's OK button fetches a new captcha through errorCode 8206.
        case 8206:
            dismissProgress();
            errorMessage = getString(R.string.str_vcode_failed);
            errorCode = 8206;
            if (!isFinishing()) {
                removeDialog(1);
                showDialog(1);
            }
            break;

        // Both codes stop the service and show network dialog 2, which offers the settings screen.
        case 8208:
        case 12291: {
            dismissProgress();
            loginManager.stop();
            if (!isFinishing()) {
                removeDialog(2);
                showDialog(2);
            }
        }
            break;
        case 4097:
            dismissProgress();
            showToast(getString(R.string.str_login_error_cancel));
            break;
        // Records the task state and counters, then either starts the TalvaZa login or runs
        // executeInit.
        case 8203: {

            DoctorState.updateTaskState(0, 2);
            PerfStatsDelegate.recordCount(30672);
            PerfStatsDelegate.recordCount(30999);

            SyncFlowCollector.getInstance().onLoginSucc();
            if (MiuiJumpUtil.isMiuiVersion()) {
                PerfStatsDelegate.recordCount(30213);
            } else {
                PerfStatsDelegate.recordCount(30089);
            }
            if (isFromGuide()) {
                PerfStatsDelegate.recordCount(30125);
            }
            SyncFlowCollector.getInstance().onLoginKeyVerifyBegin();
            if (isTalvaZa()) {
                talvaZaManager.startLogin();
            } else {
                executeInit();
            }
            break;
        }
        // Only msg.obj, the TalvaZaResult, is used; LoginNavigator picks the next screen from it
        // along with the url and code.
        case 130: {
            TalvaZaResult state = (TalvaZaResult) msg.obj;
            dismissProgress();
            LoginNavigator.dispatchLoginResult(state, this, getUrl(), getCode());
            break;
        }
        // arg1 comes from loginAffirm and is passed on as "yun_login_result".
        case 131: {
            Intent intent = new Intent(this, LoginResultActivity.class);
            intent.putExtra("yun_login_result", msg.arg1);
            startActivity(intent);
        }
            break;
        // Stops the service and shows dialog 5, the net-refuse dialog with its help page.
        case 4100:
            dismissProgress();
            loginManager.stop();
            if (!isFinishing()) {
                removeDialog(5);
                showDialog(5);
            }
            break;
        case 8212:
            dismissProgress();
            onLoginResult(103, null);
            break;
        // The bundle's "ret" value 0 only adds a log line; in every case the screen is rebuilt by
        // initViews.
        case 8213: {
            dismissProgress();
            Bundle dataBundle = msg.getData();
            int iResult = dataBundle.getInt("ret");
            if (0 == iResult) {
                String qq = dataBundle.getString("passport");
                Logger.i("AccountSettingActivity", "qqservice qq:" + qq);
            }

            // initViews inflates the layout again, so all view fields are rebound and typed text is
            // lost.
            initViews();
            break;
        }
        // The error text comes from msg.obj, so the sender supplies the message shown in dialog 1.
        case 8224:
            errorCode = 8224;
            dismissProgress();
            errorMessage = (String) msg.obj;
            if (!isFinishing()) {
                removeDialog(1);
                showDialog(1);
            }
            break;
        case 8221:
            dismissProgress();
            break;
        // executeInit posts 8225 when the identity result is 9 and 65537 otherwise; in both, arg1
        // holds the result and arg2 is 0, so both end in handleInitResult.
        case 8225:
            handleInitResult(msg.arg1, msg.arg2);
            break;
        case 65537:
            handleInitResult(msg.arg1, msg.arg2);
            break;
        // Any code not listed only closes the progress dialog.
        default:
            dismissProgress();
            break;
        }
        Logger.i("AccountSettingActivity", "LoginActivity handleMessage  leave");
    }

    private void executeInit() {
        Logger.i("AccountSettingActivity", "executeInit()");

        IAccountInfo ai = AccountInfoFactory.getAccountInfo();
        // Runs only for a logged-in account; otherwise no spinner, thread or message is produced.
        if (ai.isLogined()) {
            if (isTalvaZa()) {
                // In TalvaZa mode the logged-in account is shown in the field while the check
                // runs.
                accountEdit.setText(ai.getAccount());
            }
            showProgress(getString(R.string.str_login_autologin_doing));
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // getUserIdentity runs on this worker thread, and its result returns to the UI
                    // thread through the handler. For example, a result of 9 becomes message 8225
                    // with arg1 9, which reaches the no-IMEI dialog in handleInitResult with
                    // errcode 0.
                    int result = UserIdentityProcessor.getInstance().getUserIdentity();
                    if (handler != null) {
                        if (result == 9) {
                            Message message = handler.obtainMessage(8225, result, 0);
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage(65537, result, 0);
                            handler.sendMessage(message);
                        }
                    }
                }
            });
            thread.start();
        }
    }

    public void handleInitResult(int msg, int errcode) {
        Logger.d("AccountSettingActivity", "initResultHandle:result = " + msg);

        // Code 0 saves account type 1 and continues in onInitSuccess. Code 1 opens the
        // authorization screen. Code 5 stops the service and shows dialog 2. Codes 3, 4, 7, 8 and
        // 9 each open their ErrorDialogUtil dialog, with 8 and 9 also passing errcode. Any other
        // code is reported as an unknown error along with the code.
        switch (msg) {
        case 0:
            Logger.i("AccountSettingActivity",
                    "MSG_INIT_PROTOCOL_SUCC");

            SyncFlowCollector.getInstance().onLoginKeyVerifySucc();
            // The account type is saved before onInitSuccess, which may leave this screen or start
            // another login.
            PreferenceStore.getInstance().putInt("LAST_LOGINED_ACCOUNT_TYPE", 1);
            onInitSuccess();
            break;
        case 1:
            SyncFlowCollector.getInstance().onPimPwBegin();
            dismissProgress();
            PerfStatsDelegate.recordCount(30095);
            gotoAuthorizationActivity();
            break;
        case 5:
            Logger.i("AccountSettingActivity",
                    "MSG_INIT_RESULT_ERR_NET");
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);

            dismissProgress();
            loginManager.stop();
            if (!isFinishing()) {
                removeDialog(2);
                showDialog(2);
            }
            break;
        case 4:
            Logger.i("AccountSettingActivity",
                    "MSG_INIT_RESULT_VERSION_LIMIT");
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);
            dismissProgress();
            ErrorDialogUtil.showVersionLimitDialog(this);
            break;
        case 7:
            Logger.i("AccountSettingActivity",
                    "MSG_INIT_RESULT_ERR_NET");
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);
            dismissProgress();
            ErrorDialogUtil.showNetworkFailDialog(this);
            break;
        case 3:
            Logger.i("AccountSettingActivity",
                    "MSG_INIT_RESULT_SERVER_MAINTANCE");
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);
            dismissProgress();
            ErrorDialogUtil.showServiceMaintainDialog(this);
            break;
        case 8:
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);
            dismissProgress();
            ErrorDialogUtil.showEmptyResponseDialog(this, errcode);
            break;
        case 9:
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);
            dismissProgress();
            ErrorDialogUtil.showNoImeiDialog(this, errcode);
            break;
        default:
            SyncFlowCollector.getInstance().onLoginKeyVerifyFail(msg);
            Logger.i("AccountSettingActivity",
                    "initResultHandle():" + msg);
            dismissProgress();
            ErrorDialogUtil.showLoginUnknownErrorDialog(this, msg);
            break;
        }
    }

    @Override
    public void handleTalvazaResult(int err, TalvaZaResult state) {
        // The callback is forwarded to the handler for case 130. That case reads only msg.obj, the
        // TalvaZaResult.
        Message msg = handler.obtainMessage();
        msg.arg1 = err;
        msg.obj = state;
        msg.what = 130;
        handler.sendMessage(msg);
    }

    @Override
    public void loginAffirm(int err) {
        // Forwards the confirmation to message 131, which opens LoginResultActivity with err as
        // "yun_login_result".
        Message msg = handler.obtainMessage();
        msg.arg1 = err;
        msg.what = 131;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every builder here is given AccountSettingActivity.class, and this closes the dialogs
        // tagged with that class when the activity is destroyed.
        DialogManager.dismissAll(AccountSettingActivity.class);
    }
}
