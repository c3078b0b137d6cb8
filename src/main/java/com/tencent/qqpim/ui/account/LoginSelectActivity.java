/*
 * Shows the account login chooser with two entries: a quick login (or, when that is disabled, the
 * account settings screen) and a mobile-number login; the back key and the top-bar close button
 * cancel in a way chosen by the pending request code. Quick login runs QuickLoginLogic.start on a
 * ThreadPool thread behind a progress dialog. Its answer comes back through onActivityResult with
 * request 256 and goes to the shared static loginLogic. Callbacks such as onLoginResult and
 * onLoginFinished become messages on handler2, so handleMessage picks the next step on the main
 * thread for codes 128–131 and 65537.
 */
package com.tencent.qqpim.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.startreceiver.tasks.AccountQueryTask;
import com.tencent.qqpim.apps.startreceiver.tasks.QQLoginInfoTask;
import com.tencent.qqpim.bll.quicklogin.QuickLoginLogicFactory;
import com.tencent.qqpim.bll.quicklogin.logic.QuickLoginLogic;
import com.tencent.qqpim.common.thread.ThreadPool;
import com.tencent.qqpim.qqyunlogin.logic.YunLoginLogic;
import com.tencent.qqpim.qqyunlogin.logic.YunLoginResult;
import com.tencent.qqpim.qqyunlogin.ui.LoginResultActivity;
import com.tencent.qqpim.qqyunlogin.ui.TalvaZaResultHandler;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.apps.account.qq.QQAccountManager;
import com.tencent.qqpim.sdk.config.dao.ConfigDao;
import com.tencent.qqpim.sdk.password.PasswordUtil;
import com.tencent.qqpim.sdk.softuseinfoupload.processors.LoginReportProcessor;
import com.tencent.qqpim.sdk.softuseinfoupload.report.SoftUseReporter;
import com.tencent.qqpim.ui.base.activity.LoginBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.ui.utils.ActivityClassHelper;
import com.tencent.qqpim.ui.utils.InitResultDialogHelper;
import com.tencent.qqpim.ui.utils.VersionUtil;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.qqpim.ui.utils.dialog.DialogCleaner;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

public class LoginSelectActivity extends LoginBaseActivity implements
        View.OnClickListener {
    private static final String TAG = LoginSelectActivity.class.getSimpleName();
    /**
     * The single progress dialog this screen tracks; showProgressDialog will not build a second
     * one while this one is showing.
     */
    private Dialog progressDialog;
    /**
     * 安心登陆逻辑
     */
    static QuickLoginLogic loginLogic = null;

    /**
     * Read from QQAccountManager in initView; onClick uses it to choose between quick login and
     * the account settings screen.
     */
    boolean qqLoginEnabled = true;

    /**
     * 已登录时自动登录
     */
    final void autoLogin() {
        // Does nothing unless an account is already logged in; otherwise it shows the progress
        // dialog and hands AutoLoginRunnable to the thread pool.
        if (AccountInfoFactory.getAccountInfo().isLogined()) {
            showProgressDialog(getString(R.string.str_login_autologin_doing));
            ThreadPool.getInstance().execute(new AutoLoginRunnable(this));
        }
    }

    @Override
    protected void initData() {
        // The base class uses listener later; handleInitResult passes it to startLogin once init
        // succeeds.
        listener = this;

        // 解析传递的参数
        parseIntent();

        // Built once at init; handleInitResult builds a new one if this field has become null by
        // the time init succeeds.
        talvaZaLogic = new YunLoginLogic(this, getLoginCode());

    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_login_select);

        // Both entries send clicks to onClick, which switches on the view id.
        findViewById(R.id.layout_login_select_wtlgoin).setOnClickListener(this);
        findViewById(R.id.layout_login_select_mobile).setOnClickListener(this);

        // 标题
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.layout_login_select_topbar);
        // This activity is passed as the click listener; onClick has a left_edge_image_relative
        // case that repeats the back-key handling.
        androidLTopbar.setLeftImageView(true, this, R.drawable.close_no_transparent_icon);
        androidLTopbar.setTitleText(getString(R.string.str_main_set_account_please));

        // 按需隐藏手机号登录入口
        if (getIntent().getBooleanExtra("HIDE_MOBILE_LOGIN", false)) {
            // INVISIBLE hides the mobile entry but keeps its space in the layout, unlike GONE.
            findViewById(R.id.layout_login_select_mobile).setVisibility(View.INVISIBLE);
        }

        // Read only once here, so a later change to quick-login availability is not seen until the
        // screen is created again.
        qqLoginEnabled = QQAccountManager.getInstance().isQuickLoginEnabled();

    }

    @Override
    protected void onInitDone() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.i(TAG, "onKeyDown()");

        // Handles only the first press of back, not auto-repeats, and not while finishing. The
        // branches are tested in order, so request code 20 wins over the waiting flags. For
        // example, code 42 while QQLoginInfoTask.waitingForLogin is true takes the
        // quitToMoreActivity2 branch, not the AccountQueryTask one.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && !isFinishing()) {
            // 返回键按下
            if (VersionUtil.getRequestCode() == 20) {
                // The code is cleared before leaving so the next screen does not see 20.
                // FriendMapActivity gets FRIEND_MAP_LOGIN_RESULT=false, and CLEAR_TOP removes
                // activities above an existing instance.
                VersionUtil.clearRequestCode();
                Intent intent = new Intent(LoginSelectActivity.this,
                        FriendMapActivity.class);
                intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (VersionUtil.getRequestCode() == 37) {
                Logger.i(TAG,
                        "UITaskManager.REQUESTCODE_OBTEREL_RECOVER_TIMEMACHINE");
                // cancelLoginFinish sets RESULT_CANCELED again and also reports the cancel and
                // clears the request code.
                setResult(RESULT_CANCELED);
                cancelLoginFinish();
            } else if (VersionUtil.getRequestCode() == 36 || QQLoginInfoTask.waitingForLogin) {
                Logger.i(TAG,
                        "REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
                quitToMoreActivity2();
            } else if (VersionUtil.getRequestCode() == 42 || AccountQueryTask.waitingForLogin) {
                Logger.i(TAG, "quitToMoreActivity()");
                // The flag is reset so a later back press does not redirect to the main page
                // again.
                AccountQueryTask.waitingForLogin = false;
                setResult(RESULT_CANCELED);
                Intent intent = new Intent(this, ActivityClassHelper.getMainActivityClass());
                intent.putExtra("page", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                cancelLoginFinish();
            }
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 取消登录
     */
    @Override
    protected void cancelLoginFinish() {
        // Reports the cancel, clears the request code so it does not leak to later screens, and
        // returns RESULT_CANCELED to the caller.
        LoginReportProcessor.getInstance().reportLoginCancel();
        VersionUtil.clearRequestCode();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode " + resultCode);
        // Request 2 comes from gotoSecurityProtect, 3 from reportLoginProfile and 256 from quick
        // login; on RESULT_OK, request 1 reports and starts the login itself with the progress
        // dialog showing.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    SoftUseReporter.report(30096);
                    showProgressDialog(getString(R.string.loading));
                    startLogin(this, true);
                }
                break;
            }
            case 2: {

                // Any result code other than RESULT_CANCELED, including custom ones, is treated as
                // success and closes this chooser with RESULT_OK.
                if (resultCode != RESULT_CANCELED) {
                    setResult(RESULT_OK);
                    finish();
                }

                break;
            }
            case 3: {

                if (resultCode != RESULT_CANCELED) {
                    setResult(RESULT_OK);
                    finish();
                }

                break;
            }
            case 256: {
                // 快速帐号处理

                try {

                    // A null intent means the quick-login screen returned nothing, which is
                    // reported and shown as a user cancel.
                    if (data == null) {
                        SoftUseReporter.report(31108);
                        DialogCleaner.dismissAll(getClass());
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.quick_login_user_cancel),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    // loginLogic is static and set to null in onDestroy, so a result that reaches
                    // a new instance of this screen finds no logic and asks the user to retry.
                    if (loginLogic == null) {
                        DialogCleaner.dismissAll(getClass());
                        Logger.d(TAG, "mLoginLogic == null");
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.quick_login_retry),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    loginLogic.handleLoginResult(data);

                } catch (Exception e) {
                    // Any failure while handling the result is only printed; dismissing the
                    // dialogs keeps the UI from staying stuck on the loading dialog.
                    e.printStackTrace();

                    DialogCleaner.dismissAll(getClass());

                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogCleaner.dismissAll(getClass());
        // The static field outlives each instance; clearing it here drops the reference to the
        // logic that was built with this activity.
        loginLogic = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_login_select_wtlgoin: {

                // qqLoginEnabled was fixed in initView.
                if (qqLoginEnabled) {
                    handleAccountSafety3();
                } else {
                    gotoSecurityProtect();
                }

                break;
            }

            case R.id.layout_login_select_mobile: {

                reportLoginProfile();

                break;
            }

            case R.id.left_edge_image_relative: {
                Logger.i(TAG, "left_edge_image_relative");
                if (VersionUtil.getRequestCode() == 20) {
                    VersionUtil.clearRequestCode();
                    Intent intent = new Intent(LoginSelectActivity.this,
                            FriendMapActivity.class);
                    intent.putExtra("FRIEND_MAP_LOGIN_RESULT", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (VersionUtil.getRequestCode() == 37) {
                    Logger.i(TAG,
                            "UITaskManager.REQUESTCODE_OBTEREL_RECOVER_TIMEMACHINE");
                    setResult(RESULT_CANCELED);
                    cancelLoginFinish();
                } else if (VersionUtil.getRequestCode() == 36 || QQLoginInfoTask.waitingForLogin) {
                    Logger.i(TAG,
                            "REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
                    quitToMoreActivity2();
                } else if (VersionUtil.getRequestCode() == 42 || AccountQueryTask.waitingForLogin) {
                    Logger.i(TAG, "quitToMoreActivity()");
                    AccountQueryTask.waitingForLogin = false;
                    setResult(RESULT_CANCELED);
                    Intent intent = new Intent(this, ActivityClassHelper.getMainActivityClass());
                    intent.putExtra("page", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // The same steps as cancelLoginFinish, except no result is set, so the caller
                    // gets whatever result was set before (RESULT_CANCELED if none was).
                    LoginReportProcessor.getInstance().reportLoginCancel();
                    VersionUtil.clearRequestCode();
                    finish();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 手机号登录入口
     */

    private void reportLoginProfile() {
        // Opens AccountMobileLoginActivity for a result, after reporting the entry tap.
        Logger.i(TAG, "mobileLogin()");
        SoftUseReporter.report(30673);

        Intent intent = new Intent();

        // When isTalvaZa is true, the child screen gets the is_yunlogn flag with the url and login
        // code, so it can carry on that flow.
        if (isTalvaZa()) {
            intent.putExtra("is_yunlogn", true);
            intent.putExtra("url", getUrl());
            intent.putExtra("code", getLoginCode());
        }

        intent.setClass(this, AccountMobileLoginActivity.class);
        Bundle bundle = new Bundle();
        // The init type is 1 here; gotoSecurityProtect passes 2 for the settings screen.
        bundle.putInt("intent_key_ui_inint_type", 1);

        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_SHOW_BACK_BTN", true);

        // The result returns as request 3 in onActivityResult and closes this chooser unless the
        // child cancelled.
        startActivityForResult(intent, 3);
        // With request code 22 this chooser finishes right after starting the child, so the
        // child's result will not come back here.
        if (VersionUtil.getRequestCode() == 22) {
            finish();
        }
    }

    private void gotoSecurityProtect() {
        SoftUseReporter.report(30671);
        Intent intent = new Intent();
        intent.setClass(this, AccountSettingActivity.class);

        if (isTalvaZa()) {
            intent.putExtra("is_yunlogn", true);
            intent.putExtra("url", getUrl());
            intent.putExtra("code", getLoginCode());
        }

        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_ui_inint_type", 2);
        // isJumpFromMore comes from the base class and is passed on unchanged.
        bundle.putBoolean("INTENT_EXTRA_IS_JUMP_FROM_MORE", isJumpFromMore);

        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_SHOW_BACK_BTN", true);
        startActivityForResult(intent, 2);
        if (VersionUtil.getRequestCode() == 22) {
            finish();
        }
    }

    /**
     * 处理安心登录，安心登录统一入口
     */
    private void handleAccountSafety3() {
        // 上报资源位
        SoftUseReporter.report(30669);
        // 启动快速登录
        loginLogic = QuickLoginLogicFactory.create(this,
                handler2);
        // The dialog's cancel listener calls loginLogic.cancel, so dismissing it with back stops
        // the quick login that started here.
        showProgressDialog(this
                .getString(R.string.quick_login_loading));
        // 取用户名密码
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG,
                            "getmailandpwd begin ok");
                    // Runs on a pool thread. The logic was built with handler2, and its result
                    // returns through onActivityResult with request 256. Exceptions are only
                    // logged.
                    loginLogic.start();
                    Logger.d(TAG,
                            "getmailandpwd ok");
                } catch (Exception e) {
                    Logger.d(TAG,
                            "display e=" + e.toString());
                }

            }
        });

    }

    @Override
    public void onLoginResult(int resultCode, YunLoginResult resultInfo) {

        // obtainMessage takes a message from the shared pool; what 130 makes handleMessage pass
        // the YunLoginResult in obj to TalvaZaResultHandler.
        Message msg = handler2.obtainMessage();
        msg.arg1 = resultCode;
        msg.obj = resultInfo;
        msg.what = 130;
        handler2.sendMessage(msg);

    }

    @Override
    public void onLoginFinished(int reusltCode) {
        // what 131 carries the code in arg1, and handleMessage forwards it to LoginResultActivity
        // as yun_login_result.
        Message msg = handler2.obtainMessage();
        msg.arg1 = reusltCode;
        msg.what = 131;
        handler2.sendMessage(msg);

    }

    @Override
    protected void handleMessage(Message msg) {

        Logger.i(TAG, "handleMsg " + msg.what);

        // 128 means login success and goes to loginResult(100); 129 is the record-number error;
        // 65537 carries an init result in arg1 and extra info in arg2. Any unknown code only
        // dismisses the dialog.
        switch (msg.what) {
            case 128:

                dismissProgressDialog();
                loginResult(100, null);
                break;

            case 129:

                dismissProgressDialog();
                showRecordNumError();
                break;

            case 130:
                // The cast assumes only onLoginResult posts what 130 with a YunLoginResult in obj.
                YunLoginResult info = (YunLoginResult) msg.obj;
                dismissProgressDialog();
                TalvaZaResultHandler.handle(info, this, getUrl(),
                        getLoginCode());
                break;

            case 131:
                // Unlike 128–130, this case leaves the progress dialog as it is and keeps this
                // screen open.
                Intent intent = new Intent(LoginSelectActivity.this, LoginResultActivity.class);
                intent.putExtra("yun_login_result", msg.arg1);
                startActivity(intent);

                break;

            case 65537:
                handleInitResult(msg.arg1, msg.arg2);
                break;

            default:
                dismissProgressDialog();
                break;
        }
    }

    private void showRecordNumError() {
        dismissProgressDialog();
        if (!isFinishing()) {
            Toast.makeText(
                    this.getApplicationContext(),
                    getString(R.string.str_login_get_record_num_failed_please_retry),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The strURL argument is only logged here.
     */
    private void loginResult(int result, String strURL) {
        Logger.i(TAG,
                "loginResult enter iResult = " + result + " strURL=" + strURL);
        // 如果登录成功
        if (100 == result) {
            // Only result 100 saves the account state and sets the password check type to 1; any
            // other value skips straight to the logging and navigation below.
            AccountInfoFactory.getAccountInfo().saveState();
            //记住密码
            PasswordUtil.setConfigDao(ConfigDao.getInstance());
            PasswordUtil.setCheckType(1);
        }

        // 统计登陆
        String simImsi = PlatformInfo.getImsi();
        IAccountInfo account = AccountInfoFactory.getAccountInfo();
        // The IMSI and account string are sent to the call below only when an account name exists.
        if (account.getAccount() != null) {
            com.tencent.beacon.f.a_2.a("imsi:" + simImsi + " acc:" + account.getAccount());
        }

        // 需要绑定手机时给出提示，否则进入下一界面
        if (isNeedGotoPhoneBind()) {

            // The base class's isNeedGotoPhoneBind chooses between the phone-binding tip and
            // moving on to the next screen.
            showSecurityBindTips();

        } else {

            gotoNextActivity2();
        }

        Logger.i(TAG,
                "LoginActivity loginResult leave");
    }

    private void showProgressDialog(String content) {
        // Nothing is shown while finishing or while a dialog is already up, so a second call keeps
        // the first message (for example, the loading text stays in place of a later one).
        if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            DialogBuilder builder = new DialogBuilder(this, getClass());
            builder.setMessage(content).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                    if (loginLogic != null) {
                        loginLogic.cancel();
                    }

                }
            });
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    final void dismissProgressDialog() {
        // Safe to call more than once; it does nothing when there is no dialog or it is already
        // hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void handleInitResult(final int initResult, final int info) {

        Logger.i(TAG,
                "initResultHandle:result = " + initResult);
        // 0 is init success, 1 asks for a record number, and 3, 4, 7 and 8 show their own dialogs.
        // Values with no case, such as 2 or 6, are reported and shown through showInitErrorDialog
        // with the raw code.
        switch (initResult) {
            case 0:
                Logger.i(TAG,
                        "MSG_INIT_PROTOCOL_SUCC");
                LoginReportProcessor.getInstance().reportInitSuccess();

                // 登录方式
                ConfigDao.getInstance().setInt("LAST_LOGINED_ACCOUNT_TYPE", 1);

                // 开始进行登录操作
                if (isTalvaZa()) {
                    // With isTalvaZa true the dialog is closed before the login starts.
                    dismissProgressDialog();

                    // The field is created in initData but may be null by now, so it is built
                    // again with the same login code.
                    if (talvaZaLogic == null) {
                        talvaZaLogic = new YunLoginLogic(this, getLoginCode());
                    }
                    talvaZaLogic.login();

                } else {
                    startLogin(listener, true);
                }

                break;

            case 1: {
                // 上传结果
                LoginReportProcessor.getInstance().reportRecordNumRequired();
                dismissProgressDialog();
                SoftUseReporter.report(30095);
                // requestRecordNum is in the base class; a RESULT_OK on request 1 later starts the
                // login from onActivityResult.
                requestRecordNum();
            }
            break;

            case 3: {
                Logger.i(TAG,
                        "MSG_INIT_RESULT_SERVER_MAINTANCE");
                LoginReportProcessor.getInstance().reportInitResult(initResult);
                dismissProgressDialog();
                InitResultDialogHelper.showServerMaintenanceDialog(this);
            }
            break;
            case 4: {
                Logger.i(TAG,
                        "MSG_INIT_RESULT_VERSION_LIMIT");
                LoginReportProcessor.getInstance().reportInitResult(initResult);
                dismissProgressDialog();
                InitResultDialogHelper.showVersionLimitDialog(this);
            }
            break;
            case 5: {
                Logger.i(TAG,
                        "MSG_INIT_RESULT_ERR_NET");
                // 上传结果
                LoginReportProcessor.getInstance().reportInitResult(initResult);
                dismissProgressDialog();
                // 取消协议过程
                if (loginLogic != null) {
                    // A network error also cancels any quick login in progress, so its result is
                    // not acted on later.
                    loginLogic.cancel();
                }

                // The toast is skipped while the activity is finishing.
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), "NET_ERR", Toast.LENGTH_LONG)
                            .show();
                }
            }
            break;
            case 7: {
                Logger.i(TAG,
                        "MSG_INIT_RESULT_ERR_NET");
                // 上传结果
                LoginReportProcessor.getInstance().reportInitResult(initResult);
                dismissProgressDialog();
                InitResultDialogHelper.showUserLimitDialog(this);
            }
            break;
            case 8: {
                LoginReportProcessor.getInstance().reportInitResult(initResult);
                dismissProgressDialog();
                // Only this case uses info, which is the message's arg2.
                InitResultDialogHelper.showUserLimitSwitchDialog(this, info);
            }
            break;
            default:
                // 上传结果
                LoginReportProcessor.getInstance().reportInitResult(initResult);

                Logger.i(TAG, "initResultHandle():" + initResult);
                dismissProgressDialog();
                // The raw initResult is passed on so the dialog can show the failing value.
                InitResultDialogHelper.showInitErrorDialog(this, initResult);
                break;

        }
    }

    private void quitToMoreActivity2() {
        Logger.i(TAG,
                "quitToMoreActivity()");
        // The wait flag is reset before leaving; setFlags replaces any existing flags with
        // CLEAR_TOP, and page 0 is passed to the main activity.
        QQLoginInfoTask.waitingForLogin = false;
        setResult(RESULT_CANCELED);
        Intent intent = new Intent(this, ActivityClassHelper.getMainActivityClass());
        intent.putExtra("page", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Created along with the activity, so it is bound to the main looper; every message goes to
     * the activity's handleMessage.
     */
    Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LoginSelectActivity.this.handleMessage(msg);
        }
    };

    /**
     * Set in initData and rebuilt in handleInitResult if null.
     */
    YunLoginLogic talvaZaLogic = null;

}
