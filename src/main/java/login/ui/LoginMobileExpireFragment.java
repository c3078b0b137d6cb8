/*
 * Lets a user sign in again by typing only a password, for the account that AccountInfo2 holds and
 * that phoneText displays. onCreateView sends every clickable view to one shared listener and
 * attaches a text watcher that enables the login button while the password field has text.
 * Pressing login runs performLogin, which checks the password and the network, shows a waiting
 * dialog that cannot be cancelled, and then passes the displayed account and the password to
 * AccountLoginManager on BackgroundExecutor. The callback then either hands control to the login
 * flow, shows a toast with the error code, or opens a retry dialog that puts focus back on the
 * password field.
 */
package login.ui;

import account.AccountInfo2;
import account.AccountValidator;
import account.login.AccountLoginManager;
import account.login.QqLoginCallback;

import app.AppContext;

import common.display.FragmentUtil;

import executor.BackgroundExecutor;

import app.report2.SoftUseUploadController;

import network.NetworkChecker;

import com.tencent.belnonor.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import login.ui.component.CarrierPicker;

public class LoginMobileExpireFragment extends Fragment {

    /**
     * Log tag
     */
    private static final String TAG = LoginMobileFragment.class.getSimpleName();
    /**
     * Created on the first attempt that passes both checks. It is reused for later attempts, and
     * the success callback uses it to continue the flow.
     */
    private AccountLoginManager loginService;

    /**
     * dialogMessage and dialogCode are set together in onNeedMobileVerify, before buildRetryDialog
     * reads them on the UI thread.
     */
    private String dialogMessage;
    private int dialogCode;
    private DialogBuilder dialogBuilder;
    /**
     * While this dialog is showing, showTipDialog will not build another one. dismissLoading is
     * what closes it.
     */
    private Dialog loadingDialog;
    /**
     * Shows the stored account. Its text, not any input field, is the account name sent to the
     * login manager.
     */
    private TextView phoneText;
    /**
     * Password entry field. Its text is what performLogin validates and sends, and what the text
     * watcher checks.
     */
    private EditText phoneInput;
    private Button loginButton;
    /**
     * Empties the password field. The focus listener in onCreateView shows it only while that
     * field has focus.
     */
    private ImageView clearButton;

    /**
     * Shared by the top bar back button, the login button, the clear button, the register link and
     * the prefix view. It hides the keyboard on every click, then picks the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            KeyboardUtil.hideSoftInput(LoginMobileExpireFragment.this.getActivity());

            int id = view.getId();

            if (id == R.id.left_edge_image_relative) {
                // The click can arrive after the fragment is detached, and then getActivity
                // returns null.
                if (getActivity() == null) {
                    return;
                }

                getActivity().onBackPressed();

            } else if (id == R.id.expire_register_link) {
                // Passes false to RegMobileFragment, the same value as the first register link on
                // the full mobile login screen.
                FragmentUtil.replaceFragment(LoginMobileExpireFragment.this, new RegMobileFragment(false));
            } else if (id == R.id.expire_login_btn) {
                login();
            } else if (id == R.id.clearImgBtn2) {
                // Setting empty text fires the text watcher, which disables the login button
                // again.
                phoneInput.setText("");
                phoneInput.requestFocus();
            } else if (id == R.id.edit_inner_prefix) {
                FragmentUtil.replaceFragment(LoginMobileExpireFragment.this, new LoginSelectionFragment());
            }

        }
    };

    private CarrierPicker dialogHelper = null;

    /**
     * Enables the login button once a password is entered
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            boolean enableBtn = false;
            if (phoneInput != null && phoneInput.getText().length() > 0) {
                enableBtn = true;
            }

            if (loginButton != null) {
                loginButton.setEnabled(enableBtn);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
        }
    };

    /**
     * The login button's only entry point. It delegates straight to performLogin.
     */
    private void login() {
        performLogin();
    }

    /**
     * Login
     */
    private void performLogin() {
        FileLog.logInfo(TAG, "performMobileLogin()");
        // Read on the UI thread and captured as final, so the background task sends this exact
        // value even if the field is edited afterwards.
        final String password = phoneInput.getText().toString();
        // Check password

        if (!AccountValidator.isValidPassword(password)) {
            // When the password is rejected, the hint appears and the text is selected, so the
            // next keystroke replaces it. The network check and the login are skipped.
            showToast(getString(R.string.mobile_auth_title_4_7_3_0));
            phoneInput.requestFocus();
            phoneInput.selectAll();
            return;
        }
        KeyboardUtil.hideSoftInput(getActivity());

        // Check the networks
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            // This toast is shown only while the activity is alive. It uses the application
            // context rather than the fragment.
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            Toast.makeText(AppContext.context, R.string.err_login_network, Toast.LENGTH_LONG).show();
            return;
        }
        // Lazy creation, so an attempt that fails validation or has no network never builds a
        // manager.
        if (loginService == null) {
            loginService = new AccountLoginManager();
        }

        // Shown before the task is queued. showTipDialog does nothing if a loading dialog is
        // already up or the activity is gone or finishing.
        showTipDialog(getString(R.string.login_waiting));
        // Only the login call runs on the executor. The callbacks post toasts and the retry dialog
        // through runOnUiThread.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // Login

                loginService.startQqLogin("", phoneText.getText().toString(), password, new QqLoginCallback() {

                    @Override
                    public void onSuccess() {
                        FileLog.logDebug(TAG, "onLoginSuccess");
                        SoftUseUploadController.reportCount(30674, false);

                        // getActivity() is passed as it is. It is null if the fragment has been
                        // detached by the time the callback runs.
                        loginService.launchLoginFlow(getActivity());
                    }

                    @Override
                    public void onError(int errorCode) {

                        FileLog.logDebug(TAG, "onLoginFailure " + errorCode);
                        // Dismissed before the activity checks, so the waiting dialog closes even
                        // when no toast can be shown.
                        dismissLoading();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // For error code 3, for example, the toast reads the auth error text
                        // followed by ", ERR:3".
                        showToastOnUiThread(getString(R.string.login_error_auth)
                                + ", ERR:" + errorCode);
                    }

                    @Override
                    public void onNeedMobileVerify() {
                        dismissLoading();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // Stored in fields because the retry dialog is built later, inside the
                        // posted runnable.
                        dialogMessage = getString(R.string.login_error_pwd);
                        dialogCode = 8205;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildRetryDialog().show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Same order as onError: the dialog is closed first, then the activity is
                        // checked before the toast.
                        dismissLoading();

                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        showToastOnUiThread(getString(R.string.login_error_canceled));
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no waiting dialog exists or it is already closed, so every callback path
     * can call it without checks.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call from the current dialogMessage and dialogCode. It needs an
     * attached activity because getActivity() is dereferenced for the builder.
     */
    private Dialog buildRetryDialog() {
        dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder.setSecondaryMessage(dialogMessage).setMessageRes(R.string.dialog_btn_retry).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only code 8205, which onNeedMobileVerify sets, selects and refocuses the
                        // password field so the user can type it again.
                        if (dialogCode == 8205) {
                            phoneInput.selectAll();
                            phoneInput.requestFocusFromTouch();
                            phoneInput.requestFocus();
                        }
                    }
                });
        return dialogBuilder.create(1);
    }

    /**
     * Show tip dialog
     */

    private void showTipDialog(String resultString) {
        // Prevents a second waiting dialog from stacking if login is pressed again while one is
        // open.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(getActivity(), getActivity().getClass());
        // Because the dialog is not cancelable and its cancel listener is empty, this fragment can
        // only close it through dismissLoading.
        builder.setSecondaryMessage(resultString).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * Show Toast in UI thread
     */
    private void showToastOnUiThread(final String stringId) {

        // Checked before posting, so no runnable is queued for an activity that is gone or
        // finishing.
        if (getActivity() == null) {
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToast(stringId, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Calls ToastUtil directly, with no thread switch and no activity check. It is used only from
     * performLogin, which runs on the click thread.
     */
    private void showToast(final String stringId) {
        ToastUtil.showToast(stringId, Toast.LENGTH_LONG);
    }

    /**
     * Wires the views and leaves the login button disabled until the watcher sees a non-empty
     * password.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.activity_mobile_login_exp, container, false);

        // Set up the title bar including the back button
        AndroidLTopbar appTB = (AndroidLTopbar) rootview.findViewById(R.id.mobile_setting_topbar);
        appTB.setTitleText(R.string.login_lable);
        appTB.setStyle(4);
        appTB.setBackClickListener(clickListener);

        loginButton = (Button) rootview.findViewById(R.id.expire_login_btn);
        loginButton.setOnClickListener(clickListener);
        loginButton.setEnabled(false);

        clearButton = (ImageView) rootview.findViewById(R.id.clearImgBtn2);
        clearButton.setOnClickListener(clickListener);

        phoneText = (TextView) rootview.findViewById(R.id.areaNumber);
        // The account is read once, when the view is created. performLogin sends this displayed
        // text.
        phoneText.setText(AccountInfo2.getInstance().getAccount());

        phoneInput = (EditText) rootview.findViewById(R.id.password_edittext);
        phoneInput.setTypeface(Typeface.SANS_SERIF);

        phoneInput.addTextChangedListener(textWatcher);
        // The clear button follows focus only, not whether the field has text.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        rootview.findViewById(R.id.expire_register_link).setOnClickListener(clickListener);

        rootview.findViewById(R.id.edit_inner_prefix).setOnClickListener(clickListener);

        return rootview;
    }

    /**
     * Adds nothing beyond the superclass. This fragment queues no handler messages that would need
     * clearing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
