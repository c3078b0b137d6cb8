/*
 * Lets the user pick a login route and then drives the login that follows. Button taps start a
 * quick login on a background thread, or open the account-setting or mobile-login screen for a
 * result; when the IMEI is disabled, a warning dialog asks first. messageHandler is the hub: it
 * gets posts from the quick-login service, the identity-check thread and the login callbacks,
 * handles its own codes and forwards the rest to handleMessage. handleMessage sends identity
 * results on to handleInitResult. A loading dialog covers running work, and each result branch
 * closes it.
 */
package com.tencent.belnonor.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.tencent.belnonor.sdk.apps.account.qq.WtLoginManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.LoginUtil;
import account.AccountValidator;
import prefs.SharedPrefsSettings;
import com.tencent.securedownload.sdk.util.LocaleUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.ui.WebUI;
import com.tencent.qqpim.ui.base.activity.LoginBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.ui.util.ErrorDialogUtil;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

public class LoginSelectActivity extends LoginBaseActivity implements
        View.OnClickListener {

    /**
     * Kept by dismissLoadingDialog, which only hides it, and reused by showLoadingDialog while it
     * is still showing.
     */
    private Dialog loadingDialog;

    /**
     * 0x100 is 256, kept apart from the request codes 1, 2 and 3 in onActivityResult; as a
     * compile-time constant it can be a case label there.
     */
    private final int quickLoginRequestCode = 0x100;
    /**
     * Replaced by a new service on every startQuickLogin call and null before the first one;
     * onActivityResult and the loading dialog's cancel listener both check for that.
     */
    private LoginService quickLoginHandler = null;
    /**
     * Set in initViews from the WtLoginManager install check and cleared by message 8226; the
     * login button reads it to choose quick login or account-setting login.
     */
    private boolean qqLoginEnabled = true;

    /**
     * Built with the no-argument Handler constructor during field setup, so it is bound to the
     * looper of the thread that constructs the activity and runs every message there. It is also
     * handed to LoginFactory.create in startQuickLogin.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs the post-login bookkeeping and then starts either the TalvaZa login or the
                // identity check; the break inside the isTalvaZa branch keeps startAutoLogin from
                // also running.
                case 8203:
                    BackgroundServiceClient.getInstance().requestReleaseSoftInitCache2();
                    DoctorState.updateTaskState(0, 2);
                    PerfStatsDelegate.recordCount(30670);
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
                        talvaZaHandler.startLogin();
                        break;
                    }
                    startAutoLogin();
                    break;

                // After this, later taps on the login button go to account-setting login, or to
                // the IMEI dialog with choice 1.
                case 8226: {
                    dismissLoadingDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.mobileqq_not_support), Toast.LENGTH_LONG).show();
                    qqLoginEnabled = false;
                }
                break;

                case 8227: {
                    // Launches the service's result intent; the reply returns to onActivityResult
                    // under quickLoginRequestCode. The catch also absorbs a missing target
                    // activity or a null quickLoginHandler.
                    try {
                        startActivityForResult(quickLoginHandler.getResultIntent(), quickLoginRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Codes 128 to 131, 8225 and 65537 reach the activity's handleMessage through
                // here.
                default:
                    LoginSelectActivity.this.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Built in initData. handleInitResult rebuilds it if it is still null.
     */
    private TalvaZaModel talvaZaHandler = null;

    // Runs the identity check off the UI thread and posts its result back to the handler.
    private void startAutoLogin() {
        // When no account is logged in, nothing happens and no dialog is shown.
        if (AccountInfoFactory.getAccountInfo().isLogined()) {
            showLoadingDialog(getString(R.string.str_login_autologin_doing));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Result 9 is posted as 8225 and anything else as 65537, but handleMessage
                    // sends both to handleInitResult with arg2 of 0. The prompt count on this path
                    // is therefore always 0.
                    int result = UserIdentityProcessor.getInstance().getUserIdentity();
                    if (messageHandler != null) {
                        if (result == 9) {
                            Message message = messageHandler.obtainMessage(8225, result, 0);
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = messageHandler.obtainMessage(65537, result, 0);
                            messageHandler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void initData() {
        // Because resultCallback is this activity, handleInitResult's startLogin(resultCallback,
        // true) reports back here.
        resultCallback = this;
        parseIntent();

        // Created after parseIntent, so getCode is read once the launch intent has been handled.
        talvaZaHandler = new TalvaZaModel(this, getCode());
    }

    @Override
    protected void initViews() {
        // The layout is inflated here rather than in initData, so every findViewById call must
        // stay after this line.
        setContentView(R.layout.layout_login_select);
        this.findViewById(R.id.layout_login_select_wtlgoin).setOnClickListener(
                this);
        this.findViewById(R.id.layout_login_select_mobile).setOnClickListener(
                this);
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) this.findViewById(R.id.layout_login_select_topbar);
        androidLTopbar.setLeftImageView(true, this, R.drawable.close_no_transparent_icon);
        androidLTopbar.setTitleText(getString(R.string.str_main_set_account_please));

        if (WtLoginManager.getInstance().isQQInstalled()) {
            qqLoginEnabled = true;
        } else {
            qqLoginEnabled = false;
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    /**
     * The repeat-count check makes a held back key act only once. The exit logic mirrors the top
     * bar close button: task 20 returns to FriendMapActivity with a false login result and clears
     * the activities above it, and otherwise cancelLoginFinish runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0 &&
                !this.isFinishing()) {
            if (UiTaskManager.getNormalTask() == 20) {
                Logger.w("LoginSelectActivity", "clear removeTask 这里");
                UiTaskManager.removeCurrentTask();
                Intent intent = new Intent(this, FriendMapActivity.class);
                intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);//是否登录成功
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
            } else {
                this.cancelLoginFinish();
            }
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    @Override
    public void cancelLoginFinish() {
        // Closes the login-flow statistics before dropping the current UI task and finishing.
        // These are the same steps as the non-friend-map branch of the top bar close button.
        SyncFlowCollector.getInstance().onLoginEnd();
        Logger.w("LoginSelectActivity", "clear removeTask 这里");
        UiTaskManager.removeCurrentTask();
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Logger.d("LoginSelectActivity", "onActivityResult requestCode" + requestCode + ", resultCode " + resultCode);

        switch (requestCode) {
            case 1: {
                // Any result other than OK is ignored and the screen stays as it was.
                if (resultCode == Activity.RESULT_OK) {
                    //上报：短信验证成功
                    PerfStatsDelegate.recordCount(30096);
                    Logger.w("MORGAN", "_EMID_BELNONOR_ConversionRate_SmsCheckSuc");
                    showLoadingDialog(getString(R.string.loading));
                    startLogin(this, true);
                }
            }
            break;

            // Request codes 2 and 3 come from openAccountSettingLogin and
            // gotoSecurityProtectSettings. This screen closes unless the user cancelled there, so
            // backing out returns here.
            case 2: {
                if (resultCode != Activity.RESULT_CANCELED) {
                    this.finish();
                }
            }
            break;

            case 3: {
                if (resultCode != Activity.RESULT_CANCELED) {
                    this.finish();
                }
            }
            break;

            case quickLoginRequestCode: {

                try {
                    // A null reply and a missing service both count as a user cancel: all dialogs
                    // registered for this class are dismissed, a toast is shown, and the return
                    // skips resolveIntent.
                    if (intent == null) {
                        DialogManager.dismissAll(getClass());
                        Toast.makeText(this.getApplicationContext(), getString(R.string.quick_login_user_cancel), Toast.LENGTH_LONG).show();
                        return;
                    } else if (quickLoginHandler == null) {
                        DialogManager.dismissAll(getClass());
                        Toast.makeText(this.getApplicationContext(), getString(R.string.quick_login_user_cancel), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Hands the reply back to the service that started the quick login; if it
                    // throws, only the dialogs are dismissed.
                    quickLoginHandler.resolveIntent(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogManager.dismissAll(getClass());
                }

            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialogs DialogManager holds for this class so none outlives the activity
        // window.
        DialogManager.dismissAll(getClass());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_login_select_wtlgoin: {
                // With the IMEI disabled, every route first shows the warning dialog and continues
                // only from its positive button.
                if (ImeiUtil.isImeiDisabled()) {
                    if (qqLoginEnabled) {
                        showLoginChoiceDialog(0);
                    } else {
                        showLoginChoiceDialog(1);
                    }
                } else {
                    if (qqLoginEnabled) {
                        startQuickLogin();
                        return;
                    } else {
                        openAccountSettingLogin();
                    }
                }
            }
            break;

            case R.id.layout_login_select_mobile: {
                if (ImeiUtil.isImeiDisabled()) {
                    showLoginChoiceDialog(2);
                } else {
                    gotoSecurityProtectSettings();
                }
            }
            break;

            // The top bar close image, handled the same way as the back key in onKeyDown,
            // including the task 20 return to FriendMapActivity.
            case R.id.left_edge_image_relative: {
                if (UiTaskManager.getNormalTask() == 20) {
                    Logger.w("LoginSelectActivity", "clear removeTask 这里");
                    UiTaskManager.removeCurrentTask();
                    Intent intent = new Intent(this, FriendMapActivity.class);
                    intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);//是否登录成功
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    this.finish();
                } else {
                    SyncFlowCollector.getInstance().onLoginEnd();
                    Logger.w("LoginSelectActivity", "clear removeTask 这里");
                    UiTaskManager.removeCurrentTask();
                    this.finish();
                }
            }
            break;
        }
    }

    /**
     * Opens AccountMobileLoginActivity for request code 3 with init type 1 and a back button. In
     * the TalvaZa flow it also forwards url and code.
     */
    private void gotoSecurityProtectSettings() {
        PerfStatsDelegate.recordCount(30673);
        final Intent i2 = new Intent();
        if (isTalvaZa()) {
            i2.putExtra("is_yunlogn", true);
            i2.putExtra("url", getUrl());
            i2.putExtra("code", getCode());
        }
        i2.setClass(LoginSelectActivity.this, AccountMobileLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_ui_inint_type", 1);
        i2.putExtras(bundle);
        i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i2.putExtra("IS_SHOW_BACK_BTN", true);
        startActivityForResult(i2, 3);
        // When the normal task is 22, this screen finishes right after the launch instead of
        // waiting for the request 3 result.
        if (UiTaskManager.getNormalTask() == 22) {
            finish();
        }
    }

    /**
     * Same shape as gotoSecurityProtectSettings, but opens AccountSettingActivity for request code
     * 2 with init type 2 and the isJumpFromMore flag.
     */
    private void openAccountSettingLogin() {
        PerfStatsDelegate.recordCount(30671);
        final Intent i1 = new Intent();
        i1.setClass(LoginSelectActivity.this, AccountSettingActivity.class);
        if (isTalvaZa()) {
            i1.putExtra("is_yunlogn", true);
            i1.putExtra("url", getUrl());
            i1.putExtra("code", getCode());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_ui_inint_type", 2);
        bundle.putBoolean("INTENT_EXTRA_IS_JUMP_FROM_MORE", isJumpFromMore);
        i1.putExtras(bundle);
        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i1.putExtra("IS_SHOW_BACK_BTN", true);
        startActivityForResult(i1, 2);
        if (UiTaskManager.getNormalTask() == 22) {
            finish();
        }
    }

    private void startQuickLogin() {
        PerfStatsDelegate.recordCount(30669);
        PerfStatsDelegate.recordCount(30998);
        // A fresh service is built per attempt with messageHandler. The loading dialog is shown
        // before the thread starts, so cancelling it calls stop on this instance.
        quickLoginHandler = LoginFactory.create(this, messageHandler);
        showLoadingDialog(getString(R.string.quick_login_loading));

        // startQuickLogin runs on a thread named LOGIN, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                quickLoginHandler.startQuickLogin();
            }
        }, "LOGIN").start();
    }

    /**
     * The positive button uses the captured choice: 0 is quick login, 1 is account setting and 2
     * is mobile login; any other value makes continue do nothing. The dialog is built with type 2.
     */
    private void showLoginChoiceDialog(final int choice) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setMessageRes(R.string.imei_disable)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(0)
                .setPositiveButtonRes(R.string.continue_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (choice) {
                            case 0:
                                startQuickLogin();
                                break;

                            case 1:
                                openAccountSettingLogin();
                                break;

                            case 2:
                                gotoSecurityProtectSettings();
                                break;

                            default:
                                break;
                        }
                    }
                }).setNegativeButtonRes(R.string.view_guide, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a help page in WebUI, with LocaleUtil's language code added to the URL as
                // an integer query value.
                Intent i = new Intent();
                i.setClass(LoginSelectActivity.this, WebUI.class);
                i.putExtra(
                        "url",
                        "http://help.example/html/questions/imei.html?hl="
                                + (int) LocaleUtil.getLanguageCode());
                startActivity(i);
            }
        });
        Dialog ad = builder.create(2);
        ad.show();
    }

    @Override
    public void handleTalvazaResult(int iResult, TalvaZaResult loginResult) {
        // Posts the result as message 130 so it runs on messageHandler's thread; that handler has
        // no case for 130 and forwards it to handleMessage.
        Message dispathch = messageHandler.obtainMessage();
        dispathch.arg1 = iResult;
        dispathch.obj = loginResult;
        dispathch.what = 130;
        messageHandler.sendMessage(dispathch);
    }

    @Override
    public void loginAffirm(int iResult) {
        // Like handleTalvazaResult, but posts 131 with only the result code, which handleMessage
        // passes on to LoginResultActivity.
        Message dispathch = messageHandler.obtainMessage();
        dispathch.arg1 = iResult;
        dispathch.what = 131;
        messageHandler.sendMessage(dispathch);
    }

    @Override
    protected void handleMessage(Message msg) {
        Logger.i("LoginSelectActivity", "handleMsg " + msg.what);
        switch (msg.what) {
            // 128 counts as success: handleLoginResult gets 100 and a null URL.
            case 128: {
                dismissLoadingDialog();
                handleLoginResult(100, null);
            }
            break;

            case 129: {
                dismissLoadingDialog();
                showGetRecordFailed();
            }
            break;

            case 130: {
                TalvaZaResult loginResult = (TalvaZaResult) msg.obj;
                dismissLoadingDialog();
                // The loading dialog closes before LoginNavigator routes the result with this
                // screen's url and code.
                LoginNavigator.dispatchLoginResult(loginResult, this, getUrl(), getCode());
            }
            break;

            case 131: {
                Intent intent = new Intent(LoginSelectActivity.this, LoginResultActivity.class);
                intent.putExtra("yun_login_result", msg.arg1);
                startActivity(intent);
            }
            break;

            // Both 8225 and 65537 come from startAutoLogin and are handled the same way.
            case 8225: {
                int iResult = msg.arg1;
                int iPromptCount = msg.arg2;
                handleInitResult(iResult, iPromptCount);
            }
            break;

            case 65537: {
                int iResult = msg.arg1;
                int iPromptCount = msg.arg2;
                handleInitResult(iResult, iPromptCount);
            }
            break;

            // Unknown codes only close the loading dialog.
            default: {
                dismissLoadingDialog();
            }
            break;
        }
    }

    // 获取通信录数量失败
    private void showGetRecordFailed() {
        dismissLoadingDialog();
        // The toast is skipped once the activity is finishing.
        if (!this.isFinishing()) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.str_login_get_record_num_failed_please_retry), Toast.LENGTH_LONG).show();
        }
    }

    private void handleLoginResult(int iResult, String strURL) {
        Logger.i("LoginSelectActivity", "loginResult enter iResult = " + iResult + " strURL=" + strURL);
        // The only caller passes 100, so the account state, the IMSI and account type 1 are always
        // saved here before the next screen is chosen.
        final int RESULT_SUCC = 100; //用户登录成功
        if (RESULT_SUCC == iResult) {
            // 登录成功后操作账号保存
            AccountInfoFactory.getAccountInfo().saveState();
            AccountValidator.saveLastLoginImsi(SharedPrefsSettings.getInstance());
            LoginUtil.saveLoginAccountType(1);
        }

        String imsi = PlatformInfo.getImsi();
        IAccountInfo iAccountInfo = AccountInfoFactory.getAccountInfo();

        if (iAccountInfo.getAccount() != null) {
            com.tencent.beacon.f.a_2.a(("imsi:" + imsi + " acc:" + iAccountInfo.getAccount()));
        }

        // Phone-binding tips take priority; otherwise gotoNextActivity2 moves on.
        if (isNeedGotoPhoneBind()) {
            showSecurityBindTips();
        } else {
            gotoNextActivity2();
        }
        Logger.i("LoginSelectActivity", "LoginActivity loginResult leave");
    }

    private void showLoadingDialog(String hint) {
        // A finishing activity gets no dialog.
        if (this.isFinishing()) {
            return;
        }
        // While a dialog is showing, a second call keeps it with its old hint. A new one is built
        // only when none exists or the last one was hidden.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
            // Cancelling the dialog stops the current quick-login service, if one was created.
            builder.setMessage(hint).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (quickLoginHandler != null) {
                        quickLoginHandler.stop();
                    }
                }
            });

            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Returns quietly when no dialog was ever shown; calls on an already hidden dialog do
        // nothing.
        if (null == loadingDialog) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void handleInitResult(int iResult,
                                 int iPromptCount) {
        Logger.v("LoginSelectActivity", "initResultHandle:result = " + iResult);
        // Every branch except 0 records a failure or the next step and closes the loading dialog.
        // Case 0 keeps the dialog open only on the non-TalvaZa path, where startLogin follows.
        switch (iResult) {
            case 0: //Protocol初始化成功
            {
                Logger.i("LoginSelectActivity", "MSG_INIT_PROTOCOL_SUCC");
                SyncFlowCollector.getInstance().onLoginKeyVerifySucc();
                // Stores 1 as the last logged-in account type, matching
                // LoginUtil.saveLoginAccountType(1) in handleLoginResult.
                PreferenceStore.getInstance().putInt("LAST_LOGINED_ACCOUNT_TYPE", 1);
                if (isTalvaZa()) {
                    dismissLoadingDialog();
                    if (null == talvaZaHandler) {
                        talvaZaHandler = new TalvaZaModel(LoginSelectActivity.this, getCode());
                    }
                    talvaZaHandler.startLogin();
                } else {
                    startLogin(resultCallback, true);
                }
                break;
            }

            case 1: {
                SyncFlowCollector.getInstance().onPimPwBegin();
                dismissLoadingDialog();
                PerfStatsDelegate.recordCount(30095);
                Logger.w("MORGAN", "_EMID_BELNONOR_ConversionRate_NeedSmsCheck");
                // Result 1 leads to gotoAuthorizationActivity instead of an error dialog.
                gotoAuthorizationActivity();
                break;
            }

            case 3: {//服务器维护
                Logger.i("LoginSelectActivity", "MSG_INIT_RESULT_SERVER_MAINTANCE");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                dismissLoadingDialog();
                ErrorDialogUtil.showServiceMaintainDialog(LoginSelectActivity.this);
                break;
            }

            case 4: {//版本限制
                Logger.i("LoginSelectActivity", "MSG_INIT_RESULT_VERSION_LIMIT");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                dismissLoadingDialog();
                ErrorDialogUtil.showVersionLimitDialog(LoginSelectActivity.this);
                break;
            }

            case 5: {//网络错误
                Logger.i("LoginSelectActivity", "MSG_INIT_RESULT_ERR_NET");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                dismissLoadingDialog();
                // Only this network error also stops the quick-login service; result 7 shows a
                // dialog instead.
                if (quickLoginHandler != null) {
                    quickLoginHandler.stop();
                }
                if (!this.isFinishing()) {
                    Toast.makeText(this.getApplicationContext(), "NET_ERR", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case 7: {
                Logger.i("LoginSelectActivity", "MSG_INIT_RESULT_ERR_NET");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                dismissLoadingDialog();
                ErrorDialogUtil.showNetworkFailDialog(LoginSelectActivity.this);
                break;
            }

            case 8: {
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                dismissLoadingDialog();
                // iPromptCount is passed through to the dialog; when it comes from startAutoLogin
                // it is 0.
                ErrorDialogUtil.showEmptyResponseDialog(LoginSelectActivity.this, iPromptCount);
                break;
            }

            case 9: {
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                dismissLoadingDialog();
                ErrorDialogUtil.showNoImeiDialog(LoginSelectActivity.this, iPromptCount);
                break;
            }

            // Results 2 and 6, negative values and anything above 9 land here; for example, 6
            // shows the unknown-error dialog with 6.
            default: {//其它错误，给出提示界面
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(iResult);
                Logger.i("LoginSelectActivity", "initResultHandle():" + iResult);
                dismissLoadingDialog();
                ErrorDialogUtil.showLoginUnknownErrorDialog(LoginSelectActivity.this, iResult);
                break;
            }
        }
    }
}
