/*
 * Lets the stored mobile account re-enter its password and log in, and links to password recovery
 * and to choosing another account. The shown account comes from AccountApiProvider, and the login
 * button is enabled only while the password field has text. performMobileLogin2 checks the
 * password and the network, then runs LoginManager.login on BackgroundExecutor and shows a
 * progress dialog. The callbacks dismiss the dialog and post toasts or an error dialog through
 * runOnUiThread. On success launched with FROM_FILE_MODULE, the cloud file list is fetched and a
 * sticky CloudFileLoginEvent is posted before finishLogin.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.R;
import app.ids.SoftUseInfoUploader;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.CountryCodePicker;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import event.CloudFileLoginEvent;

import java.util.ArrayList;

import mobilelogin.LoginCallback;
import mobilelogin.LoginManager;

import ui.fragments.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;

import account.AccountApiProvider;
import account.PasswordValidator;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.report2.SoftUseUploadController;

import common.display.StatusBarUtil2;

import executor.BackgroundExecutor;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import bratetec.AppContextHolder;

/**
 * 手机号登录补充密码fragment
 */
public class LoginMobileExpireFragment extends Fragment {

    private static final String TAG = LoginMobileFragment.class.getSimpleName();

    /**
     * Created on the first login attempt and reused for later attempts and for finishLogin.
     */
    private LoginManager loginHelper;

    private Dialog progressDialog;
    private Button loginButton;
    private TextView accountView;
    private EditText passwordEdit;
    private ImageView cleanPwdButton;

    /**
     * errorMessage and errorCode are written by onPasswordError before the error dialog is built,
     * and createErrorDialog reads both. Only code 8205 makes the OK button reselect the password.
     */
    private String errorMessage;
    private int errorCode; // 保留错误码，在对话框按钮点击时使用
    /**
     * Holds the builder of the most recent error dialog and is replaced on each createErrorDialog
     * call.
     */
    private DialogManager.DialogBuilder dialogBuilder;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click hides the soft keyboard first. forget_pwd replaces this fragment with
            // RegMobileFragment(false), and change_account replaces it with LoginSelectionFragment
            // through FragmentNavigator.
            KeyboardUtil.hideSoftInput(getActivity());
            switch (v.getId()) {
                case R.id.forget_pwd:
                    FragmentNavigator.replaceFragment(LoginMobileExpireFragment.this,
                            new RegMobileFragment(false));
                    break;
                case R.id.change_account:
                    FragmentNavigator.replaceFragment(LoginMobileExpireFragment.this,
                            new LoginSelectionFragment());
                    break;
                case R.id.login:
                    performLogin();
                    break;
                case R.id.login_mobile_clean_pwd:
                    passwordEdit.setText("");
                    passwordEdit.requestFocus();
                    break;
                case R.id.left_edge_image_relative:
                    // 返回点击事件
                    if(getActivity() == null){
                        return;
                    }
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    private void performLogin(){
        performMobileLogin2();
    }

    private CountryCodePicker componentHolder = null;
    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // validPhone is true for any non-empty password. For example, one character enables
            // the button; the full rule is PasswordValidator in performMobileLogin2.
            boolean validPhone = passwordEdit != null && passwordEdit.getText().length() > 0;
            if (loginButton != null) {
                loginButton.setEnabled(validPhone);
            }
        }
    };

    private void performMobileLogin2(){
        Logger.i(TAG, "performMobileLogin()");
        String password = passwordEdit.getText().toString();
        // An invalid password never reaches the network. A toast plus focus and select-all let the
        // user retype it at once.
        if (!PasswordValidator.isValid(password)) {
            showToast(getString(R.string.str_warmtip_pwdInvalidate));
            passwordEdit.requestFocus();
            passwordEdit.selectAll();
            return;
        }
        KeyboardUtil.hideSoftInput(getActivity());
        // 检查网络连接
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.context)) {
            // Offline means no login attempt. A long toast is shown only when the fragment is
            // attached and the activity is not finishing.
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            Toast.makeText(getActivity(), R.string.dialog_net_access_err, Toast.LENGTH_LONG).show();
            return;
        }

        if (loginHelper == null) {
            loginHelper = new LoginManager();
        }
        // The login call runs on BackgroundExecutor. The progress dialog is shown afterwards on
        // the calling thread, so the callbacks must dismiss it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Login gets an empty first argument, the account text that onCreateView filled
                // from the stored account, and the typed password.
                loginHelper.login("", accountView.getText().toString(), password, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        Logger.d(TAG, "onLoginSuccess");
                        SoftUseUploadController.reportCount(30674, false);
                        // FROM_FILE_MODULE is read from the hosting activity's intent, the one
                        // LoginActivity was started with.
                        if (getActivity().getIntent() != null) {
                            boolean isFromCloudFile = getActivity().getIntent().getBooleanExtra(
                                    LoginActivity.FROM_FILE_MODULE, false);
                            if (isFromCloudFile) {
                                // 请求云文件列表，结果通过事件通知
                                CloudFileService.getInstance().requestFileList(new FileListCallback() {
                                    // Both outcomes end with finishLogin, and only the event's
                                    // flag differs. Because the event is sticky, a file page that
                                    // subscribes later still receives the latest one.
                                    @Override
                                    public void onSuccess(@NonNull ArrayList<CloudFileInfo> cloudFileInfos,
                                                  @NonNull ArrayList<CloudFolderInfo> cloudFolderInfos, long totalCapacity, long usedCapacity) {
                                        // 登录界面消失的同时通知文件页面
                                        EventBus.getDefault().postSticky(new CloudFileLoginEvent(true));
                                        loginHelper.finishLogin(LoginMobileExpireFragment.this.getActivity());
                                    }

                                    @Override
                                    public void onFail(String errorMsg) {
                                        EventBus.getDefault().postSticky(new CloudFileLoginEvent(false));
                                        // 登录界面消失的同时通知文件页面
                                        loginHelper.finishLogin(LoginMobileExpireFragment.this.getActivity());
                                    }
                                });
                            } else {
                                loginHelper.finishLogin(LoginMobileExpireFragment.this.getActivity());
                            }
                        } else {
                            loginHelper.finishLogin(LoginMobileExpireFragment.this.getActivity());
                        }
                    }
                    @Override
                    public void onLoginFailure(int errCode) {
                        // The progress dialog is dismissed before the liveness checks, so it
                        // closes even when the activity is finishing. The toast appends the code;
                        // for example, code 5 shows the retry text followed by ", ERR:5".
                        Logger.d(TAG, "onLoginFailure " + errCode);
                        dismissProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        SoftUseInfoUploader.getInstance().reportLoginError(errCode);
                        showToastOnUiThread(getString(R.string.str_login_failed_please_retry) + ", ERR:" + errCode);
                    }
                    @Override
                    public void onPasswordError() {
                        // Password errors show a dialog instead of a toast. Both fields are set
                        // before runOnUiThread, so createErrorDialog reads them when it builds the
                        // dialog.
                        dismissProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        SoftUseInfoUploader.getInstance().reportLoginError(8205);
                        errorMessage = getString(R.string.str_login_error_pwd);
                        // 保存准确的错误码
                        errorCode = 8205;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createErrorDialog().show();
                            }
                        });
                    }
                    @Override
                    public void onInvalidAccount() {
                        // An invalid account only shows a toast; unlike the other failures, no
                        // login error is reported.
                        dismissProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        showToastOnUiThread(getString(R.string.str_login_error_invalid_account));
                    }
                });
            }
        });
        // Runs right after the task is queued. showProgress returns early when a progress dialog
        // is already showing, so at most one is tracked.
        showProgress(getString(R.string.str_login_autologin_doing));

    }

    private void dismissProgress() {
        // Does nothing when no dialog was created yet or it is already hidden, so every callback
        // can call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private Dialog createErrorDialog() {
        // The activity class is used as the dialog key, so LoginActivity.onDestroy's
        // DialogManager.dismissAll also closes this dialog.
        dialogBuilder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder.setMessage(errorMessage).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 错误码为密码错误8205时，选择所有文字
                if (errorCode == 8205) {
                    passwordEdit.selectAll();
                    passwordEdit.requestFocusFromTouch();
                    passwordEdit.requestFocus();
                }
            }
        });

        return dialogBuilder.create(1);
    }

    private void showProgress(String message) {
        // Checks for an open dialog and a detached or finishing activity, so no dialog is built
        // for a page that is going away.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(),
                getActivity().getClass());
        // Not cancelable, so the dialog stays until dismissProgress runs; the cancel listener does
        // nothing.
        builder.setMessage(message).setCancelable(false)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        progressDialog = builder.create(3);
        progressDialog.show();
    }

    /**
     * Used from the login callbacks. It posts the toast to the UI thread and skips it when the
     * fragment is detached or the activity is finishing.
     */
    private void showToastOnUiThread(final String msg) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(msg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Called from the click path, which already runs on the UI thread, so no posting is needed.
     */
    private void showToast(String msg) {
        ToastUtil.showToast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_expire_login, container, false);
        AndroidLTopbar topBar = (AndroidLTopbar) view.findViewById(R.id.fragment_mobilelogin_top_bar);
        topBar.setTitleText(R.string.login_mobile);
        topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
        // Login starts disabled and is enabled by passwordWatcher once the password field holds
        // text.
        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(clickListener);
        loginButton.setEnabled(false);

        cleanPwdButton = (ImageView) view.findViewById(R.id.login_mobile_clean_pwd);
        cleanPwdButton.setOnClickListener(clickListener);

        accountView = (TextView) view.findViewById(R.id.account);
        // The account is shown read-only from the stored account. The same text is what
        // performMobileLogin2 sends to login.
        accountView.setText(AccountApiProvider.getAccount().getAccount());

        passwordEdit = (EditText) view.findViewById(R.id.EditText_PWD);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.addTextChangedListener(passwordWatcher);
        // The clear-password button is visible only while the password field has focus. Clicking
        // it empties the field and refocuses it.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    cleanPwdButton.setVisibility(View.VISIBLE);
                } else {
                    cleanPwdButton.setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.forget_pwd).setOnClickListener(clickListener);
        view.findViewById(R.id.change_account).setOnClickListener(clickListener);

        if (PlatformInfo.getSdkVersion() >= 19) {
            // 只有API大于等于 19 时才显示fake status bar
            View statusView = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            ((LinearLayout) view.findViewById(R.id.ll_block)).addView(statusView);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
