/*
 * Drives a password-only re-login screen for the account held by AccountInfo2. The account is
 * shown read-only, and doLogin checks that stored account, the typed password and network
 * availability before opening a loading dialog and sending a lazily created QQLoginRequest. Static
 * helpers take the fragment and read or replace its package-private dialogs, title and message,
 * and results and messages reach the UI thread only while the activity is alive. Loading dialogs
 * come from a private instance method that other classes reach through the static showLoading
 * wrapper, and onCreateView must run before doLogin, which reads pwdInput.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountInfo2;
import account.AccountValidator;
import com.tencent.belnonor.ui.dialog.DialogManager;
import dialog.VerifyCodeDialog;
import executor.BackgroundExecutor;
import inputfilter.VerifyCodeInputFilter;
import qqlogin.QQLoginRequest;
import common.display.StatusBarUtil2;

public class LoginQQManualExpireFragment extends Fragment {

    /**
     * 密码输入框
     */
    EditText pwdInput;

    /**
     * 登录按钮
     */
    Button loginButton;

    /**
     * 清除按钮
     */
    ImageView cleanPwdButton;

    /**
     * 显示等待框
     */
    Dialog loadingDialog;
    /**
     * 验证码输入框
     */
    VerifyCodeDialog vcodeDialog;

    /**
     * Overwritten by createMessageDialog and createVerifyCodeErrorDialog, so only the latest
     * builder is kept.
     */
    DialogManager.DialogBuilder dialogBuilder;
    /**
     * Created on the first attempt that passes every check in doLogin, then reused.
     */
    QQLoginRequest loginRequest;

    /**
     * title and message are read when createMessageDialog builds the alert; a null title falls
     * back to str_warmtip_title.
     */
    String title;
    String message;
    int statusCode;

    /**
     * Shared by the back arrow, the login button, the clear button, and the forgot-password and
     * change-account views.
     */
    private View.OnClickListener clickListener = new LoginQQExpireClickListener(this);

    static void postResult(LoginQQManualExpireFragment fragment, int code) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // Results for a missing or finishing activity are dropped instead of posted; each
            // posted runnable carries its own code.
            fragment.getActivity().runOnUiThread(new LoginQQExpireResultRunnable(fragment, code));
        }
    }

    static void dismissLoadingDialog(LoginQQManualExpireFragment fragment) {
        // No-op when no loading dialog exists or it is already hidden.
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
    }

    static void postMessage(LoginQQManualExpireFragment fragment, String message) {
        // Same guard as postResult, carrying display text instead of a code.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new LoginQQExpireMessageRunnable(fragment, message));
        }
    }

    static void showLoading(LoginQQManualExpireFragment fragment, String message) {
        // Static entry point to the private instance method, so other classes in the package can
        // open the loading dialog.
        fragment.showLoadingDialog(message);
    }

    static Dialog createMessageDialog(LoginQQManualExpireFragment fragment) {
        // No activity guard: a null getActivity() throws NullPointerException here, so callers
        // must be attached to an activity.
        fragment.dialogBuilder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getActivity().getClass());
        fragment.dialogBuilder.setMessage(fragment.message)
                .setTitle(fragment.title == null ? fragment.getString(R.string.str_warmtip_title) : fragment.title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new LoginQQExpireMessageDialogListener(fragment));
        // Returned unshown; the caller shows it.
        return fragment.dialogBuilder.create(1);
    }

    /**
     * 显示验证码输入框
     */
    static void showVerifyCodeDialog(LoginQQManualExpireFragment fragment) {
        // Built only when isAdded() is true and no verification dialog is showing. Input is cleared and
        // capped at 16 characters.
        if (fragment.isAdded() && (fragment.vcodeDialog == null || !fragment.vcodeDialog.isShowing())) {
            // The builder gets the fragment's class here, unlike the activity class passed by the
            // other builders in this class.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getClass());
            builder.setTitleRes(R.string.str_vcode_tip3);
            builder.setNegativeButtonRes(R.string.str_CANCEL, new LoginQQExpireVerifyCodeCancelListener(fragment));
            builder.setPositiveButtonRes(R.string.str_OK, new LoginQQExpireVerifyCodeOkListener(fragment));
            // The cast throws ClassCastException unless the builder returns a VerifyCodeDialog for
            // type 6.
            fragment.vcodeDialog = (VerifyCodeDialog) builder.create(6);
            fragment.vcodeDialog.setDialogListener(new LoginQQExpireVerifyCodeDialogListener(fragment));
            fragment.vcodeDialog.clearInput();
            VerifyCodeInputFilter inputFilter = new VerifyCodeInputFilter();
            // VerifyCodeInputFilter sees each edit first, then the length filter applies, since
            // filters run in array order.
            fragment.vcodeDialog.setInputFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
            fragment.vcodeDialog.show();
            // The keyboard is requested after show() so the dialog window is already on screen.
            KeyboardUtil.showKeyboard(fragment.getActivity(), fragment.vcodeDialog.getWindow());
        }
    }

    static void startBackgroundTask(LoginQQManualExpireFragment fragment) {
        // Returns at once; the task runs on the shared background executor.
        BackgroundExecutor.getInstance().execute(new LoginQQExpireBackgroundTask(fragment));
    }

    static Dialog createVerifyCodeErrorDialog(LoginQQManualExpireFragment fragment) {
        // Unguarded like createMessageDialog; the message is a fixed resource rather than the
        // message field.
        fragment.dialogBuilder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getActivity().getClass());
        fragment.dialogBuilder.setMessageRes(R.string.str_error_get_vcode).setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new LoginQQExpireVerifyCodeErrorListener(fragment));
        return fragment.dialogBuilder.create(1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_qq_manual_login_expire, container, false);
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) view.findViewById(R.id.fragment_qqlogin_top_bar);
        androidLTopbar.setTitleText(R.string.login_qq);
        // The back arrow is routed through the same click listener as the buttons.
        androidLTopbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);

        ((TextView) view.findViewById(R.id.account)).setText(AccountInfo2.getInstance().getAccount());

        // 登录按钮
        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(clickListener);

        // 清除按钮
        cleanPwdButton = (ImageView) view.findViewById(R.id.login_qq_clean_pwd);
        cleanPwdButton.setOnClickListener(clickListener);

        //密码输入框
        pwdInput = (EditText) view.findViewById(R.id.EditText_PWD);
        pwdInput.setTypeface(Typeface.SANS_SERIF);
        // Select-all-on-focus lets typing replace an old password; no field in this layout
        // requests initial focus.
        pwdInput.setSelectAllOnFocus(true);
        // textWatcher is a field initializer, assigned during construction, so it is non-null here
        // even though it is declared further down.
        pwdInput.addTextChangedListener(textWatcher);
        pwdInput.setOnFocusChangeListener(new LoginQQExpirePwdFocusListener(this));

        // 忘记密码
        view.findViewById(R.id.forget_pwd).setOnClickListener(clickListener);

        // 切换帐号
        view.findViewById(R.id.change_account).setOnClickListener(clickListener);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above a status-bar view colored from status_bar_bg is appended to
            // ll_block.
            View statusView = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_block);
            linearLayout.addView(statusView);
        }
        return view;
    }

    /**
     * 校验帐号和密码后登录
     */
    static void doLogin(LoginQQManualExpireFragment fragment) {
        // The account comes from AccountInfo2 rather than an input, so an invalid one only shows a
        // toast; no field is focused because the user cannot edit it.
        if (!AccountValidator.isValidAccount(AccountInfo2.getInstance().getAccount())) {
            ToastUtil.showToastByResId(R.string.str_warmtip_accountInvalidate, 1);
        } else {
            // The password is read at click time; on failure it is focused and fully selected so
            // the next keystrokes replace it.
            String pwd = fragment.pwdInput.getText().toString();
            if (!AccountValidator.isValidPassword(pwd)) {
                ToastUtil.showToastByResId(R.string.str_warmtip_pwdInvalidate, 1);
                fragment.pwdInput.requestFocus();
                fragment.pwdInput.selectAll();
            } else {
                // The keyboard is hidden before the network check, so it is also closed when the
                // offline toast appears.
                KeyboardUtil.hideSoftInput(fragment.getActivity());
                // Offline attempts stop here with a toast, and no request object or loading dialog
                // is created.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToastByResId(R.string.dialog_net_access_err, 1);
                } else {
                    if (fragment.loginRequest == null) {
                        fragment.loginRequest = new QQLoginRequest();
                    }
                    // The loading dialog opens before the request is sent; if one is already
                    // visible, its text is left unchanged.
                    fragment.showLoadingDialog(fragment.getString(R.string.str_login_autologin_doing));
                    // The account is fetched from AccountInfo2 again rather than reused from the
                    // check above; each attempt gets a new callback bound to this fragment.
                    fragment.loginRequest.login(AccountInfo2.getInstance().getAccount(), pwd,
                            new LoginQQExpireLoginCallback(fragment));
                }
            }
        }
    }

    static void setVerifyCodeImage(LoginQQManualExpireFragment fragment, Bitmap bitmap) {
        // Drops null bitmaps, and images that arrive while isAdded() is false or before the verification
        // dialog exists.
        if (bitmap != null && fragment.isAdded() && fragment.vcodeDialog != null) {
            // A dialog that was dismissed but is still referenced also gets the image.
            fragment.vcodeDialog.setVerifyCodeImage(bitmap);
        }
    }


    /**
     * 输入框正则监听
     */
    private final TextWatcher textWatcher = new LoginQQExpireTextWatcher(this);

    /**
     * 显示等待框
     *
     * @param message 提示文字
     */
    private void showLoadingDialog(String message) {
        // Returns early when getActivity() is null or finishing, so no dialog is built for a closing screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // At most one loading dialog is visible. While one shows, a later call with different text
        // keeps the old text: "A" followed by "B" leaves "A".
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
            builder.setMessage(message).setOnCancelListener(new LoginQQExpireLoadingDialogListener(this));
            // The old reference is replaced only after the earlier dialog has stopped showing.
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

}
