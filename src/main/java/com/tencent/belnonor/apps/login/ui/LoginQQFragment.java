/*
 * Drives a QQ account-and-password login screen. onCreateView inflates the layout and wires every
 * control to one shared click listener and one text watcher. doLogin validates both fields before
 * handing them to a lazily created QQLoginRequest. Static helpers take the fragment as an argument
 * and read or replace its package-private fields, so the listener, callback and runnable classes
 * built with the fragment can share its dialogs, title and message. Results and messages reach the
 * UI thread only while the activity is alive, and onCreateView must run before doLogin, which
 * reads the input fields.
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

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountValidator;
import com.tencent.belnonor.ui.dialog.DialogManager;
import dialog.VerifyCodeDialog;
import executor.BackgroundExecutor;
import inputfilter.VerifyCodeInputFilter;
import qqlogin.QQLoginRequest;
import stats.StatsReporter;
import common.display.StatusBarUtil2;

public class LoginQQFragment extends Fragment {
    protected static final String TAG = LoginQQFragment.class.getSimpleName();
    /**
     * Created on the first login attempt that passes validation and reused for every later attempt
     * from this fragment.
     */
    QQLoginRequest loginRequest;

    EditText pwdInput;
    EditText accountInput;
    Button loginButton;
    ImageView cleanAccountButton;
    ImageView cleanPwdButton;

    // 显示等待框
    Dialog loadingDialog;

    // 验证码输入框
    VerifyCodeDialog vcodeDialog;

    /**
     * Replaced by each createMessageDialog or createVerifyCodeErrorDialog call, so it holds only
     * the builder of the most recent alert.
     */
    DialogManager.DialogBuilder dialogBuilder;

    /**
     * Read by createMessageDialog when the alert is built; a null title falls back to the
     * str_warmtip_title string.
     */
    String title;
    String message;
    int statusCode;

    /**
     * One listener instance serves the back arrow, the login button, both clear buttons and the
     * change-account view.
     */
    private View.OnClickListener clickListener = new LoginQQClickListener(this);

    /**
     * 校验帐号和密码后登录
     */
    static void doLogin(LoginQQFragment fragment) {
        // Text is read at click time; an invalid account stops here, and focusing plus selecting
        // it lets the next keystrokes replace the whole entry.
        String account = fragment.accountInput.getText().toString();
        if (!AccountValidator.isValidAccount(account)) {
            ToastUtil.showToastByResId(R.string.str_warmtip_accountInvalidate, 1);
            fragment.accountInput.requestFocus();
            fragment.accountInput.selectAll();
        } else {
            String pwd = fragment.pwdInput.getText().toString();
            if (!AccountValidator.isValidPassword(pwd)) {
                ToastUtil.showToastByResId(R.string.str_warmtip_pwdInvalidate, 1);
                fragment.pwdInput.requestFocus();
                fragment.pwdInput.selectAll();
            } else {
                KeyboardUtil.hideSoftInput(fragment.getActivity());
                if (fragment.loginRequest == null) {
                    fragment.loginRequest = new QQLoginRequest();
                }
                // Each attempt gets a new callback bound to this fragment; no loading dialog is
                // opened here before the request goes out.
                fragment.loginRequest.login(account, pwd, new LoginQQLoginCallback(fragment));
            }
        }
    }

    /**
     * The result is posted to the UI thread only while getActivity() is non-null and not finishing;
     * otherwise it is dropped.
     */
    static void postResult(LoginQQFragment fragment, int code) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // Each result gets its own runnable carrying the code, so nothing is stored on the
            // fragment between posting and running.
            fragment.getActivity().runOnUiThread(new LoginQQResultRunnable(fragment, code));
        }
    }

    /**
     * 显示等待框
     */
    static void showLoadingDialog(LoginQQFragment fragment, String message) {
        // Nothing is built while an earlier loading dialog is still visible, so a second call with
        // different text keeps the first message on screen; for example a call with "A" followed
        // by one with "B" leaves "A".
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()
                && (fragment.loadingDialog == null || !fragment.loadingDialog.isShowing())) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getActivity().getClass());
            builder.setMessage(message).setOnCancelListener(new LoginQQLoadingDialogListener(fragment));
            fragment.loadingDialog = builder.create(3);
            fragment.loadingDialog.show();
        }
    }

    /**
     * Does nothing when no loading dialog was ever created or it is already hidden, so a second
     * call has no effect.
     */
    static void dismissLoadingDialog(LoginQQFragment fragment) {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
    }

    static void postMessage(LoginQQFragment fragment, String message) {
        // Same activity guard as postResult, but the runnable carries display text instead of a
        // code.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new LoginQQMessageRunnable(fragment, message));
        }
    }

    static Dialog createMessageDialog(LoginQQFragment fragment) {
        // There is no activity guard here, so a null getActivity() throws NullPointerException;
        // callers must be attached to an activity.
        fragment.dialogBuilder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getActivity().getClass());
        fragment.dialogBuilder.setMessage(fragment.message)
                .setTitle(fragment.title == null ? fragment.getString(R.string.str_warmtip_title) : fragment.title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new LoginQQMessageDialogListener(fragment));
        // The dialog is returned unshown; the caller decides when to display it.
        return fragment.dialogBuilder.create(1);
    }

    /**
     * 显示验证码输入框
     */
    static void showVerifyCodeDialog(LoginQQFragment fragment) {
        // Built only when isAdded() is true and no verification dialog is showing. Each new dialog
        // starts with empty input.
        if (fragment.isAdded() && (fragment.vcodeDialog == null || !fragment.vcodeDialog.isShowing())) {
            // Unlike the other builders here, this one is passed the fragment's class rather than
            // the activity's class.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getClass());
            builder.setTitleRes(R.string.str_vcode_tip3);
            builder.setNegativeButtonRes(R.string.str_CANCEL, new LoginQQVerifyCodeCancelListener(fragment));
            builder.setPositiveButtonRes(R.string.str_OK, new LoginQQVerifyCodeOkListener(fragment));
            // The cast throws ClassCastException unless the builder returns a VerifyCodeDialog for
            // type 6.
            fragment.vcodeDialog = (VerifyCodeDialog) builder.create(6);
            fragment.vcodeDialog.setDialogListener(new LoginQQVerifyCodeDialogListener(fragment));
            fragment.vcodeDialog.clearInput();
            VerifyCodeInputFilter inputFilter = new VerifyCodeInputFilter();
            // Filters run in array order, so VerifyCodeInputFilter sees each edit before the
            // 16-character length cap applies.
            fragment.vcodeDialog.setInputFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
            fragment.vcodeDialog.show();
            // The keyboard request follows show() so the dialog window it targets is already
            // displayed.
            KeyboardUtil.showKeyboard(fragment.getActivity(), fragment.vcodeDialog.getWindow());
        }
    }

    static void startBackgroundTask(LoginQQFragment fragment) {
        // The task runs on the shared background executor, so this returns at once.
        BackgroundExecutor.getInstance().execute(new LoginQQBackgroundTask(fragment));
    }

    static Dialog createVerifyCodeErrorDialog(LoginQQFragment fragment) {
        // Unguarded like createMessageDialog; the message is a fixed resource rather than the
        // message field.
        fragment.dialogBuilder = new DialogManager.DialogBuilder(fragment.getActivity(), fragment.getActivity().getClass());
        fragment.dialogBuilder.setMessageRes(R.string.str_error_get_vcode).setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new LoginQQVerifyCodeErrorListener(fragment));
        return fragment.dialogBuilder.create(1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A statistic is reported each time the view is created, including when the view is
        // rebuilt after being destroyed.
        StatsReporter.report(30675, false);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_qqlogin, container, false);

        AndroidLTopbar androidLTopbar = (AndroidLTopbar) v.findViewById(R.id.fragment_qqlogin_top_bar);
        androidLTopbar.setTitleText(R.string.login_qq);
        androidLTopbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);

        loginButton = (Button) v.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);

        // 清除按钮
        cleanAccountButton = (ImageView) v.findViewById(R.id.login_qq_clean_account);
        cleanPwdButton = (ImageView) v.findViewById(R.id.login_qq_clean_pwd);
        cleanAccountButton.setOnClickListener(clickListener);
        cleanPwdButton.setOnClickListener(clickListener);

        //QQ号码输入框
        accountInput = (EditText) v.findViewById(R.id.EditText_Account);
        // Select-all-on-focus means typing after returning to a field replaces its old content.
        accountInput.setTypeface(Typeface.SANS_SERIF);
        accountInput.setSelectAllOnFocus(true);
        // The account field takes initial focus, since it is the first one to fill.
        accountInput.requestFocus();
        // textWatcher is declared at the end of the class but, as a field initializer, is assigned
        // during construction, so it is non-null here; both inputs share it.
        accountInput.addTextChangedListener(textWatcher);
        accountInput.setOnFocusChangeListener(new LoginQQAccountFocusListener(this));

        //密码输入框
        pwdInput = (EditText) v.findViewById(R.id.EditText_PWD);
        pwdInput.setTypeface(Typeface.SANS_SERIF);
        pwdInput.setSelectAllOnFocus(true);
        pwdInput.addTextChangedListener(textWatcher);
        pwdInput.setOnFocusChangeListener(new LoginQQPwdFocusListener(this));

        // 切换帐号
        v.findViewById(R.id.change_account).setOnClickListener(clickListener);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above an extra status-bar view colored from status_bar_bg is appended
            // to ll_block.
            View view = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_block);
            linearLayout.addView(view);
        }
        return v;
    }

    static void setVerifyCodeImage(LoginQQFragment fragment, Bitmap bitmap) {
        // Ignores null bitmaps, and images that arrive while isAdded() is false or before the dialog
        // exists.
        if (bitmap != null && fragment.isAdded() && fragment.vcodeDialog != null) {
            // A dialog that was dismissed but is still referenced also receives the image.
            fragment.vcodeDialog.setVerifyCodeImage(bitmap);
        }
    }

    /**
     * 输入框正则监听
     */
    private final TextWatcher textWatcher = new LoginQQTextWatcher(this);

}
