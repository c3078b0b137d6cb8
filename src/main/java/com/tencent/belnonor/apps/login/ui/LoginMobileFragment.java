/*
 * Runs a mobile-number login screen. onCreateView inflates the layout, wires one shared click
 * listener and one text watcher to the account and password fields, loads country codes into a
 * picker and preselects the first entry. A login press checks the area code, account and password
 * locally, then checks the network, shows a non-cancelable progress dialog and runs
 * LoginManager.login on BackgroundExecutor. The result comes back through LoginCallback: success
 * stores the area code and finishes login, first refreshing cloud files when the activity intent
 * asks for it, while each failure branch dismisses the progress dialog and shows a toast or an
 * error dialog. Country-code picking runs through a WeakHandler, which is handed to the
 * country-code button and to the picker dialog.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.LoginErrorProcessor;
import com.tencent.belnonor.sdk.utils.AccountInfoUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BtnLayout;
import com.tencent.qqpim.ui.components.CountryCodePicker;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.object.CountryCodeItem;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import event.CloudFileLoginEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import login.LoginCallback;
import login.LoginManager;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import password.PasswordChecker;

import prefs.SettingsStore;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.report2.SoftUseUploadController;
import bratetec.AppContextHolder;
import executor.BackgroundExecutor;
import ui.fragments.FragmentNavigator;
import common.display.StatusBarUtil2;
import prefs.SharedPrefsSettings;

public class LoginMobileFragment extends Fragment {

    private static final String TAG = "LoginMobileFragment";

    /**
     * Holds the fragment only through a WeakReference, so a message still queued after the
     * fragment is gone hits the null check and is dropped instead of keeping the fragment
     * reachable.
     */
    private static final class WeakHandler extends Handler {
        private WeakReference<LoginMobileFragment> fragmentRef;

        WeakHandler(LoginMobileFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginMobileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Message codes carry different payloads: 12296 puts a list position in arg1, 12298
            // puts a code object in obj, and 36867 puts a view id in arg1; any other code is
            // ignored.
            switch (msg.what) {
                case 12296:
                    fragment.selectCountryCode(msg.arg1);
                    break;
                case 12298:
                    fragment.setCountryCode(msg.obj);
                    break;
                case 36867:
                    fragment.showCountryCodeDialog(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created on the first login attempt that passes validation, then reused for later attempts
     * and for finishLogin in the success branch.
     */
    private LoginManager loginHelper;

    /**
     * 显示错误对话框资源构造器
     */
    private DialogManager.DialogBuilder errorDialogBuilder;

    /**
     * 待显示的错误消息
     */
    private String pendingErrorMessage;

    /**
     * Set together with pendingErrorMessage before the error dialog is built; the value 8205 makes
     * the dialog's OK button move focus back to the password field.
     */
    private int errorCode;

    /**
     * 显示登录进度对话框
     */
    private Dialog progressDialog;

    private Button loginButton;
    private ImageView clearAccountButton;
    private ImageView clearPwdButton;
    private EditText pwdEdit;
    private EditText accountEdit;

    /**
     * Shared by the login button, both clear icons, the top bar back image and both text links;
     * the soft keyboard is hidden before any click is dispatched.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyboardUtil.hideSoftInput(getActivity());
            switch (v.getId()) {
                case R.id.btn_login:
                    login();
                    break;
                case R.id.login_mobile_clean_account:
                    accountEdit.setText("");
                    accountEdit.requestFocus();
                    break;
                case R.id.login_mobile_clean_pwd:
                    pwdEdit.setText("");
                    pwdEdit.requestFocus();
                    break;
                case R.id.left_edge_image_relative:
                    // getActivity returns null once the fragment is detached, so the back press is
                    // skipped in that case.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().onBackPressed();
                    break;
                case R.id.tvlink_forget_pwd:
                    // Both links open RegMobileFragment in place of this fragment; the boolean is
                    // false for the forgot-password link and true for the register link.
                    FragmentNavigator.replaceFragment(LoginMobileFragment.this, new RegMobileFragment(false));
                    break;
                case R.id.tvlink_register:
                    FragmentNavigator.replaceFragment(LoginMobileFragment.this, new RegMobileFragment(true));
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
        public void afterTextChanged(Editable e) {
            // Runs after every edit to either field. Login is enabled only when both fields are
            // non-empty, and each clear icon is hidden while its own field is empty; for example,
            // five digits in the account and an empty password leave login disabled, the account
            // clear icon visible and the password clear icon hidden.
            boolean valid = accountEdit != null && accountEdit.getText().length() > 0 &&
                    pwdEdit != null && pwdEdit.getText().length() > 0;
            if (accountEdit != null && accountEdit.getText().length() == 0) {
                clearAccountButton.setVisibility(View.GONE);
            } else {
                clearAccountButton.setVisibility(View.VISIBLE);
            }
            if (pwdEdit == null || pwdEdit.getText().length() == 0) {
                clearPwdButton.setVisibility(View.GONE);
            } else {
                clearPwdButton.setVisibility(View.VISIBLE);
            }
            if (loginButton != null) {
                loginButton.setEnabled(valid);
            }
        }

    };

    private void login() {
        performMobileLogin3();
    }

    /**
     * Checks run in a fixed order (area code and account, then password, then network), and each
     * failure returns before the progress dialog is shown, so a rejected attempt never leaves a
     * spinner on screen.
     */
    private void performMobileLogin3() {
        Logger.i(TAG, "performMobileLogin()");
        String account = accountEdit.getText().toString();
        if (!isValidAccount(countryCodeLayout.getValue(), account)) {
            showToast(getString(R.string.str_warmtip_accountInvalidate));
            // Focusing and selecting the rejected text lets the user type over it directly.
            accountEdit.requestFocus();
            accountEdit.selectAll();
            return;
        }

        // Declared final because the background runnable captures it.
        final String password = pwdEdit.getText().toString();
        if (!PasswordChecker.isValid(password)) {
            showToast(getString(R.string.str_warmtip_pwdInvalidate));
            pwdEdit.requestFocus();
            pwdEdit.selectAll();
            return;
        }

        KeyboardUtil.hideSoftInput(getActivity());

        // An offline device gets a toast and no login call; the toast is skipped when the activity
        // is gone or finishing.
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.context)) {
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

        // showProgressDialog returns early while a dialog is already showing, so repeated taps do
        // not stack spinners.
        showProgressDialog(getString(R.string.str_login_autologin_doing));

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. The account is read from the field again at run time,
                // and the area code gets a "+" prefix, so a stored value of "44" is sent as "+44".
                loginHelper.login("+" + countryCodeLayout.getValue(), accountEdit.getText().toString(), password, new LoginCallback() {

                    @Override
                    public void onLoginSuccess() {
                        Logger.d(TAG, "onLoginSuccess");

                        SoftUseUploadController.reportCount(30674, false);

                        // Saves the bare area code value, without the "+" prefix, under
                        // MOBILE_LOGIN_AREA_CODE.
                        SharedPrefsSettings.getInstance().putString("MOBILE_LOGIN_AREA_CODE", countryCodeLayout.getValue());

                        // The extra count is reported only when the host is a live LoginActivity
                        // that reports it was reached from the first guide.
                        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoginActivity) {
                            if (((LoginActivity) getActivity()).isJumpFromFirstGuide()) {
                                SoftUseUploadController.reportCount(35885, false);
                            }
                        }

                        if (getActivity() == null) {
                            return;
                        }
                        // When the intent extra FROM_FILE_MODULE is true, cloud files are
                        // refreshed first and a CloudFileLoginEvent is posted with true on success
                        // or false on failure; login is finished in both cases. Without the extra,
                        // login finishes at once.
                        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("FROM_FILE_MODULE", false)) {
                            FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                                @Override
                                public void onSuccess(@NonNull ArrayList<CloudFileInfo> cloudFileInfoList, @NonNull ArrayList<CloudFolderInfo> photoInfoList, long preIndex, long hostNumberOfRetries) {
                                    EventBus.getDefault().post(new CloudFileLoginEvent(true));
                                    loginHelper.finishLogin(getActivity());
                                }

                                @Override
                                public void onFail(String errorMsg) {
                                    EventBus.getDefault().post(new CloudFileLoginEvent(false));
                                    loginHelper.finishLogin(getActivity());
                                }
                            });
                        } else {
                            loginHelper.finishLogin(getActivity());
                        }

                    }

                    @Override
                    public void onLoginFailure(int errorCode) {
                        Logger.d(TAG, "onLoginFailure " + errorCode);
                        // Nothing is recorded or shown once the activity is gone or finishing.
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        LoginErrorProcessor.getInstance().recordLoginError(errorCode);
                        dismissProgressDialog();
                        // The message ends with the numeric code, for example ", ERR:5" for error
                        // code 5.
                        showToastOnUiThread(getString(R.string.str_login_failed_please_retry) + ", ERR:" + errorCode);
                    }

                    @Override
                    public void onPasswordError() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        LoginErrorProcessor.getInstance().recordLoginError(8205);
                        dismissProgressDialog();
                        // The message and code are set before the runnable is posted, because
                        // createErrorDialog reads both fields when it runs on the UI thread.
                        pendingErrorMessage = getString(R.string.str_login_error_pwd);
                        errorCode = 8205;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createErrorDialog().show();
                            }
                        });
                    }

                    @Override
                    public void onAccountInvalid() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // Unlike the other failure branches, this one records no login error and
                        // only shows a toast.
                        showToastOnUiThread(getString(R.string.str_login_error_invalid_account));
                        dismissProgressDialog();
                    }

                });
            }
        });
    }

    /**
     * Does nothing if no progress dialog was ever created or if it is already hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    private Dialog createErrorDialog() {
        // A new builder and dialog are made on every call from the current pendingErrorMessage and
        // errorCode values, so the dialog always shows the latest failure.
        errorDialogBuilder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        errorDialogBuilder.setMessage(pendingErrorMessage)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the password error code sends the user back to the password
                                // field with its text selected for retyping.
                                if (errorCode == 8205) {
                                    pwdEdit.selectAll();
                                    pwdEdit.requestFocusFromTouch();
                                    pwdEdit.requestFocus();
                                }
                            }
                        });
        return errorDialogBuilder.create(1);
    }

    private void showProgressDialog(String message) {
        // The dialog reference is kept in progressDialog so dismissProgressDialog can find it
        // later. It is non-cancelable and its cancel listener does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessage(message)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface di) {
                    }

                });
        progressDialog = builder.create(3);
        progressDialog.show();
    }

    /**
     * Posts the toast to the UI thread so LoginCallback branches can call it from any thread; it
     * is skipped when the activity is gone or finishing.
     */
    private void showToastOnUiThread(final String str) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(str);
            }
        });
    }

    private void showToast(String str) {
        ToastUtil.showToast(str, Toast.LENGTH_LONG);
    }

    /**
     * Checks only that both strings are non-empty, not their format. Each failing case shows its
     * own specific toast here, before the caller shows its general account warning.
     */
    private boolean isValidAccount(String countryCode, String account) {
        if (countryCode == null || countryCode.length() <= 0) {
            ToastUtil.showToast(R.string.str_mobileregister_areacodetip, Toast.LENGTH_LONG);
            return false;
        }
        if (account == null || account.length() <= 0) {
            ToastUtil.showToast(R.string.str_mobileregister_wrong_phone_num, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * countryCodePicker holds the loaded country list and builds the picker dialog;
     * countryCodeLayout shows the chosen code as text and keeps the bare digits as its value.
     */
    private CountryCodePicker countryCodePicker = null;
    private BtnLayout countryCodeLayout = null;

    /**
     * Acts only for the country-code button id. Visibility is checked both before the dialog is
     * built and again before it is shown.
     */
    private void showCountryCodeDialog(int viewId) {
        switch (viewId) {
            case R.id.btn_country_code:
                // 如果 fragment 没有显示的话
                if (!isVisible()) {
                    return;
                }

                String curCountryCode = countryCodeLayout.getText();
                countryCodePicker.setCurrentCountryCode(curCountryCode);
                Dialog dlg = countryCodePicker.createDialog(getActivity(), handler, getActivity());
                if (isVisible()) {
                    dlg.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The position indexes the picker's country list. Names are expected to end with "(+digits)"
     * and one closing character; for "Country (+44)", indexOf finds "(+", and the substring runs
     * from just after it to just before the last character, giving the value "44". Any exception
     * is caught and printed.
     */
    private void selectCountryCode(int position) {
        if (countryCodeLayout != null) {
            try {
                CountryCodeItem item = countryCodePicker.countryCodeList.get(position);
                String countryCode = item.getName();
                countryCodeLayout.setText(countryCode);
                item.setSelected(true);
                countryCodeLayout.setText(countryCode);

                String tmp = "(+";
                int idx = countryCode.indexOf(tmp);

                countryCodeLayout.setValue(countryCode.substring(idx + tmp.length(), countryCode.length() - 1));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The display text gets a "+" prefix but the value does not, so an obj of 44 shows "+44" and
     * stores "44".
     */
    private void setCountryCode(Object obj) {
        if (countryCodeLayout != null) {
            try {
                countryCodeLayout.setText("+" + obj);

                countryCodeLayout.setValue(String.valueOf(obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final WeakHandler handler = new WeakHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Login starts disabled, and the text watcher enables it once both fields have text.
        SoftUseUploadController.reportCount(30676, false);
        View v = inflater.inflate(R.layout.fragment_mobile_login, container, false);

        AndroidLTopbar topBar = (AndroidLTopbar) v.findViewById(R.id.fragment_mobilelogin_top_bar);
        topBar.setTitleText(R.string.login_mobile, getResources().getColor(R.color.black));
        topBar.setBackgroundTransparent(true);
        topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def_black);

        loginButton = (Button) v.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        loginButton.setEnabled(false);

        // The clear icons are looked up before the account field gets text, because setting the
        // text fires the watcher, which changes both icons' visibility.
        clearAccountButton = (ImageView) v.findViewById(R.id.login_mobile_clean_account);
        clearPwdButton = (ImageView) v.findViewById(R.id.login_mobile_clean_pwd);
        clearAccountButton.setOnClickListener(clickListener);
        clearPwdButton.setOnClickListener(clickListener);

        accountEdit = (EditText) v.findViewById(R.id.et_mobile_account);
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountEdit.getText().length() != 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }

            }
        });
        accountEdit.setTypeface(Typeface.SANS_SERIF);
        accountEdit.addTextChangedListener(textWatcher);
        accountEdit.setSelectAllOnFocus(true);
        accountEdit.selectAll();
        // The last used account is prefilled when one exists, which also runs the text watcher.
        String account = AccountInfoUtil.getLastAccount();
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
        }
        accountEdit.requestFocusFromTouch();
        accountEdit.requestFocus();

        pwdEdit = (EditText) v.findViewById(R.id.EditText_PWD);
        pwdEdit.setTypeface(Typeface.SANS_SERIF);
        pwdEdit.addTextChangedListener(textWatcher);
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && pwdEdit.getText().length() != 0) {
                    clearPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearPwdButton.setVisibility(View.GONE);
                }

            }
        });
        countryCodeLayout = (BtnLayout) v.findViewById(R.id.btn_country_code);
        // The button gets the handler together with its own id, which showCountryCodeDialog
        // matches before opening the picker.
        countryCodeLayout.setHandler(handler, R.id.btn_country_code);
        countryCodePicker = new CountryCodePicker();
        countryCodePicker.loadCountryCodes(AppContextHolder.context);
        // Preselecting entry 0 gives countryCodeLayout a value, so a first login attempt does not
        // fail the area-code check.
        selectCountryCode(0);

        setupLinks(v);

        // 修改android 4.4 沉浸式以及tintColor

        if (PlatformInfo.getSdkVersion() >= 19) {
            View status_bar = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_block);
            ll.addView(status_bar);
        }

        return v;
    }

    private PatchedTextView registerLink = null;

    private void setupLinks(View v) {
        PatchedTextView forgetPW = (PatchedTextView) v.findViewById(R.id.tvlink_forget_pwd);
        String str = getString(R.string.str_mobileregister_forget_mobilepwd);
        SpannableString spanStr = new SpannableString(str);
        // The underline covers the whole string, from 0 to its length.
        spanStr.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the forgot-password link gets LinkMovementMethod; both links send their clicks to
        // clickListener.
        forgetPW.setMovementMethod(LinkMovementMethod.getInstance());
        forgetPW.setText(spanStr);
        forgetPW.setOnClickListener(clickListener);

        registerLink = (PatchedTextView) v.findViewById(R.id.tvlink_register);
        str = getString(R.string.str_mobileregister_create_new_account);
        spanStr = new SpannableString(str);
        spanStr.setSpan(new UnderlineSpan(), 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerLink.setText(spanStr);
        registerLink.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so no country-code message
        // reaches the fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
