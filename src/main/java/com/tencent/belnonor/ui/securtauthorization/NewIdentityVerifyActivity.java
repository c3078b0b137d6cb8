/*
 * Runs an identity check on the signed-in account before a security action. The launching intent's
 * SECURITY_ACTION value picks the screen title, the counters reported and what happens after a
 * passed check. Tapping the button shows a waiting dialog and starts a login through
 * AccountLoginManager, and its callback compares the returned account with the one stored at
 * setup. On a match, action 1 fetches a guid and unbinds the account on a background thread,
 * action 0 shows a bind-info dialog, and any other value returns RESULT_OK and closes. The shared
 * dialog field lets each callback dismiss the waiting dialog, and cancelling that dialog cancels
 * the login.
 */
package com.tencent.belnonor.ui.securtauthorization;

import account.AccountApiProvider;
import account.AccountValidator;
import accountsecurity.AccountSecurityService;
import accountsecurity.BindInfoStore;
import accountsecurity.SoftwareApiClient;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import app.AppContext;
import cloud.quavavex.GalroDorItem;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.ToastUtil;
import executor.BackgroundExecutor;
import account.login.AccountLoginManager;
import account.login.LoginResultCallback;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

/**
 * 身份验证activity
 */
public class NewIdentityVerifyActivity extends PimBaseActivity {
    private TextView tipsView;
    private Button verifyButton;
    /**
     * Login session used for the check; it is cancelled after a match or when the waiting dialog
     * is cancelled.
     */
    private AccountLoginManager verifier;
    /**
     * Current account captured in initData; every login result is compared against it, and it is
     * appended to the tips text.
     */
    private String account;
    /**
     * Action code from the intent; it stays -1 when the extra or bundle is absent, which sends a
     * passed check to the RESULT_OK branch.
     */
    private int action = -1;
    /**
     * Most recently shown dialog; showDialog overwrites it, so dismissDialog only reaches the
     * latest one.
     */
    private Dialog dialog;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                action = bundle.getInt("SECURITY_ACTION", -1);
            }
        }

        // Read once here and never updated, so a later account change is not seen by this screen.
        account = AccountApiProvider.getAccount().getAccount();
        verifier = new AccountLoginManager();
        setContentView(R.layout.layout_new_identity_verify);
        tipsView = (TextView) findViewById(R.id.verisf_tips);
        verifyButton = (Button) findViewById(R.id.verify_btn);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyClick();
            }
        });

        // Needs tipsView bound above and account already set, since the tips text appends the
        // account.
        showTips(action);
    }

    /**
     * A null vuid counts as a match and proceeds like an equal one; only a non-null, different
     * value is rejected with a toast, which leaves the activity open for another try.
     */
    private void verifyAccount(String vuid) {
        // 判断是否是同一账号
        if (vuid != null && !vuid.equals(account)) {
            showToast(R.string.login_err_account);
        } else {
            reportVerifyResult(true);
            // Ends the login session before moving on, since the check is already settled.
            verifier.cancel();
            AccountValidator.saveLastLoginImsi(SharedPrefsSettings.getInstance());

            readJumpFromIntent();
        }
    }

    private void readJumpFromIntent() {
        // For example, action 1 unbinds, action 0 asks for bind info, and -1 or 2 fall to the
        // RESULT_OK branch.
        if (action == 1) {
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {

                    final AccountSecurityService mSoftService = new SoftwareApiClient();
                    final GalroDorItem param = new GalroDorItem();
                    // The unbind request carries the stored bound account number, with flag 1 and
                    // an empty value.
                    param.param = BindInfoStore.getInstance().getAccountNumber();
                    param.flag = 1;
                    param.name = null;
                    param.value = "";

                    // 异步取guid后再解绑
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                        @Override
                        public void onGuid(String guid) {
                            mSoftService.unbindAccount(param, guid, new AccountSecurityService.SecurityOperationListener() {

                                @Override
                                public void onResult(int code) {
                                    // Only code 0 counts as success; the stored bind info is reset
                                    // before the result handler finishes the activity.
                                    if (code == 0) {
                                        BindInfoStore.getInstance().reset();// 重置绑定信息
                                        handleUnbindResult(true);// 解绑成功
                                    } else {
                                        handleUnbindResult(false);// 解绑失败
                                    }

                                }
                            });
                        }
                    });

                }
            });
        } else if (action != 0) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showDialog(getString(R.string.str_request_security_bind_infor));
        }

    }

    /**
     * Returns true only when the package com.tencent.mobileqq is installed; the callbacks use it
     * to choose between two counters, and nothing here navigates.
     */
    private boolean jumpToBackUriIfNeeded() {
        return new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.mobileqq");
    }

    private void startVerification() {
        verifier.startLogin(new LoginResultCallback() {

            @Override
            public void onLoggedIn() {

            }

            @Override
            public void onError(int errorcode) {
                // The error counter depends on whether that package is installed: 32341 if it is,
                // 32343 if not.
                if (jumpToBackUriIfNeeded()) {
                    SoftUseUploadController.reportCount(32341, false);
                } else {
                    SoftUseUploadController.reportCount(32343, false);
                }

                dismissDialog();
                showErrorCode(errorcode);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                // This path closes the waiting dialog and then shows the user-cancel toast.
                dismissDialog();
                showToast(R.string.quick_login_user_cancel);
            }

            @Override
            public void onAccountInfo(String vuid, String access_id, String account, String phone, String sKey, String pt4_token, String userKey, long expires_in) {
                SoftUseUploadController.reportCount(32338, false);

                if (jumpToBackUriIfNeeded()) {
                    SoftUseUploadController.reportCount(32340, false);
                } else {
                    SoftUseUploadController.reportCount(32342, false);
                }

                dismissDialog();
                // Passes the callback's account parameter, which shadows the field, so the field
                // keeps the value it is compared against.
                verifyAccount(account);

            }

        });
    }

    private void showTips(int action) {
        if (action == 1) {
            setupTopBar(R.string.str_security_unbind_button);
            // The label text is followed directly by the account, with no separator.
            String txt = getString(R.string.str_identity_verify_unbind_tips) + this.account;
            tipsView.setText(txt);
        } else {
            setupTopBar(R.string.setting_security_protect);
            String txt = getString(R.string.str_identity_verify_tips) + this.account;
            tipsView.setText(txt);
        }

    }

    private void showErrorCode(final int errorCode) {
        // Posted through runOnUiThread so the login callbacks can call it from whatever thread
        // they run on.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplication(), getResources().getString(R.string.login_err_code, errorCode), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showToast(final int strId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplication(), getResources().getText(strId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDialog(String content) {
        DialogManager.DialogBuilder _mWaitingDialog = new DialogManager.DialogBuilder(this, NewIdentityVerifyActivity.class);
        DialogManager.DialogBuilder mWaitingDialog = _mWaitingDialog.setMessage(content).setCancelable(true);
        // Cancelling the dialog, which setCancelable(true) allows, also cancels the pending login.
        mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                verifier.cancel();

            }
        });
        dialog = _mWaitingDialog.create(3);
        dialog.show();
    }

    private void dismissDialog() {
        // The null and isShowing checks make repeat or early calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setupTopBar(int titleId) {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.layout_identity_verify_top_bar);
        topbar.setTitleText(titleId);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back just closes the screen without setting a result.
                finish();
            }
        });
    }

    @Override
    protected void onUIInitFinished() {
        // Reports a screen-shown counter for each action; -1 or any other value reports nothing.
        if (action == 0) {
            SoftUseUploadController.reportCount(30975, false);
        } else if (action == 2) {
            SoftUseUploadController.reportCount(30920, false);
        } else if (action == 1) {
            SoftUseUploadController.reportCount(30979, false);
        }

    }

    private void onVerifyClick() {
        // 开始验证
        showDialog(getString(R.string.soft_lock_forget_password_verify_dialog));

        if (action == 0) {
            SoftUseUploadController.reportCount(30986, false);
        } else if (action == 2) {
            SoftUseUploadController.reportCount(30977, false);
        } else if (action == 1) {
            SoftUseUploadController.reportCount(30980, false);
        }

        startVerification();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 256 the returned data goes to the login instance; any return other than
        // -1001 closes the waiting dialog and asks the user to retry.
        if (requestCode == 256
                && -1001 != QQLoginManager.wloginInstance.a(QQLoginManager.createLoginConfig(), data)) {
            dismissDialog();
            showToast(R.string.login_err_retry);
        }
    }

    private void reportVerifyResult(boolean isSuccess) {
        // Only action 2 reports the verify result.
        if (action == 2) {
            if (isSuccess) {
                SoftUseUploadController.reportCount(30921, false);
            } else {
                SoftUseUploadController.reportCount(30922, false);
            }

        }
    }

    private void handleUnbindResult(boolean isSuccess) {
        if (isSuccess) {
            SoftUseUploadController.reportCount(30917, false);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            SoftUseUploadController.reportCount(30918, false);
            ToastUtil.showToastByResId(R.string.str_security_unbind_fail, Toast.LENGTH_LONG);
        }

    }

}
