/*
 * Drives the screen where a user types the code sent to a mobile number, then activates the number
 * and logs in. Building the view immediately requests a code. A shared CountdownTimer singleton
 * gates resends and updates the resend button through a listener set in onCreateView and cleared
 * in onDetach. Submitting fetches a guid asynchronously, runs activation on BackgroundExecutor,
 * and on success starts login through the same AccountLoginManager, which whichever background
 * path runs first creates lazily. A loading dialog spans the submit flow; activation failures and
 * every login outcome hide it, while activation success leaves it up until login answers.
 */
package login.ui;

import account.login.AccountLoginManager;
import account.login.ActivateCallback;
import account.login.QqLoginCallback;
import account.login.RegisterCallback;

import executor.BackgroundExecutor;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.report2.SoftUseUploadController;

import app.util.AppInfo;

import common.display.StatusBarUtil2;

import countdown.CountdownTimer;

import miui.MiuiDetector;

import com.tencent.belnonor.R;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * 验证手机号注册界面
 */
public class RegMobileVerifyFragment extends Fragment {

    protected static final String TAG = "RegMobileVerifyFragment";

    /**
     * Written by the countdown listener on each tick and on finish, and by sendActivationCode when
     * a countdown is already running.
     */
    private Button resendButton = null;

    private Button submitButton;
    private EditText inputText;

    /**
     * These three values are set only by the three-argument constructor; with the no-argument
     * constructor they stay null, and sendActivationCode then shows a failure toast and sends
     * nothing.
     */
    private String countryCode;
    private String mobileNumber;
    private String token;
    /**
     * Replaced on each showLoadingDialog call, so hideLoadingDialog can dismiss only the most
     * recent dialog.
     */
    private LoadingDialog loadingDialog;

    public RegMobileVerifyFragment() {
    }

    public RegMobileVerifyFragment(String countryCode, String mobileNumber,
                                   String token) {
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.token = token;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reg_mobile_verify,
                container, false);

        AndroidLTopbar topbar = (AndroidLTopbar) rootView.findViewById(R.id.topbar);
        topbar.setTitleText(getString(R.string.reg_mobile_verify_title));
        topbar.setStyle(4);
        topbar.setBackClickListener(clickListener);

        rootView.findViewById(R.id.clear_button)
                .setOnClickListener(clickListener);


        resendButton = (Button) rootView.findViewById(R.id.resend_button);
        resendButton.setOnClickListener(clickListener);
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(clickListener);
        inputText = (EditText) rootView.findViewById(R.id.code_input);
        inputText.addTextChangedListener(textWatcher);
        // The clear button is visible only while the code input has focus.
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rootView.findViewById(R.id.clear_button)
                            .setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.clear_button)
                            .setVisibility(View.GONE);
                }
            }
        });
        // Runs after every view is bound, because sendActivationCode may write resendButton
        // synchronously when a countdown is still running.
        sendActivationCode(countryCode, mobileNumber, token);

        // The timer is a singleton, so this replaces any listener set earlier; onDetach clears it
        // so later ticks no longer touch this fragment's views. The value onTick receives is
        // formatted directly into the countdown text.
        CountdownTimer.getInstance().setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onFinish() {
                resendButton.setText(R.string.resend_code);
                resendButton.setEnabled(true);
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void onTick(int millisUntilFinished) {
                resendButton.setText(getString(R.string.resend_countdown, millisUntilFinished));
                resendButton.setEnabled(false);
            }
        });

        // The status bar view is created and appended to root_layout only on KITKAT and newer.
        if (AppInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            View view = StatusBarUtil2.createStatusBarView(getActivity(), this.getResources().getColor(R.color.status_bar_color));
            LinearLayout linearLayoutRoot = (LinearLayout) rootView.findViewById(R.id.root_layout);
            linearLayoutRoot.addView(view);
        }

        return rootView;
    }

    /**
     * One listener serves the back area, clear, resend and submit buttons and dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.left_edge_image_relative) {
                // The activity is null once the fragment is detached, so there is nothing to go
                // back from.
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();
            } else if (id == R.id.clear_button) {
                inputText.setText("");
                inputText.requestFocus();
            } else if (id == R.id.resend_button) {
                // Resend goes through the same countdown gate, so a tap while the countdown runs
                // only refreshes the button text.
                sendActivationCode(countryCode, mobileNumber,
                        token);
            } else if (id == R.id.submit_button) {

                registerMobile();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        CountdownTimer.getInstance().setListener(null);
    }

    /**
     * 发送验证码
     */
    @SuppressLint("StringFormatMatches")
    private void sendActivationCode(final String countryCode, final String mobileNumber,
                                    final String token) {
        // All three values are required; if any is missing, the user sees a failure toast and no
        // code is requested.
        if (countryCode == null || mobileNumber == null || token == null) {
            ToastUtil.showToastByResId(R.string.verify_failed, Toast.LENGTH_LONG);
            return;
        }

        // For example, country code "86" and number "13800000000" give "+8613800000000".
        final String formatted = formatPhoneNumber(countryCode, mobileNumber);
        // 倒计时未结束时不重新发送
        if (CountdownTimer.getInstance().getRemaining() != 60) {
            // A remaining value of exactly 60 counts as idle. Any other value, e.g. 42, is shown
            // on the disabled button and no code is sent.
            resendButton.setText(getString(R.string.resend_countdown, CountdownTimer.getInstance().getRemaining()));
            resendButton.setEnabled(false);

        } else {
            // The guid arrives asynchronously; the debug log below records which thread delivers
            // it.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    // Created lazily here or in registerMobile, whichever runs first; loginAccount
                    // depends on it already existing.
                    if (accountManager == null) {
                        accountManager = new AccountLoginManager();
                    }
                    FileLog.logDebug(TAG, "getActivationCode Thread:" + Thread.currentThread().getId() + ", " + Thread.currentThread().getName());
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        // Each send gets a fresh Runnable, so every send starts its own retry
                        // count at zero.
                        int retryCount = 0;  //重试总次数

                        @Override
                        public void run() {
                            register();
                        }

                        void register() {
                            accountManager.registerMobile(formatted, token, guid, new RegisterCallback() {
                                private String logTag = "registerMobile";

                                @Override
                                public void onSuccess() {
                                    FileLog.logDebug(logTag, "onRegSuccess");
                                }

                                @Override
                                public void onError(int errorCode) {
                                    FileLog.logDebug(logTag, "onRegFailure:" + errorCode);
                                    retryCount++;
                                    // Trace: the first failure gives 1 and a retry, the second
                                    // gives 2 and a retry, the third gives 3 and stops. That makes
                                    // three attempts in total, and the count is reset.
                                    if (3 <= retryCount) {
                                        retryCount = 0;
                                        return;
                                    }
                                    register();
                                }
                            });
                        }
                    });
                    // The request has already been dispatched, so a detached or finishing activity
                    // skips only the countdown restart, not the send.
                    if (getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetCountdown();
                        }
                    });
                }
            });
        }
    }

    /**
     * Disables submit until the text watcher sees input again, then restarts the shared timer. It
     * runs on the UI thread because it changes submitButton.
     */
    final void resetCountdown() {
        submitButton.setEnabled(false);
        CountdownTimer.getInstance().reset();
        CountdownTimer.getInstance().scheduleTick();
    }

    /**
     * Submit is enabled exactly when the input holds at least one character.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.toString().length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Package-private and shared by the send, activation and login paths.
     */
    AccountLoginManager accountManager;


    /**
     * No validation is done; the "+" prefix is simply joined with both parts.
     */
    private String formatPhoneNumber(String countryCode, String mobileNumber) {
        return "+" + countryCode + mobileNumber;
    }


    /**
     * Reports one of two counter ids, depending on whether MiuiDetector.isMiui() returns true,
     * before starting verification.
     */
    private void registerMobile() {
        if (MiuiDetector.isMiui()) {
            SoftUseUploadController.reportCount(30212, false);
        } else {
            SoftUseUploadController.reportCount(30088, false);
        }

        // Shown before the guid fetch so that it covers the whole asynchronous chain.
        showLoadingDialog(getString(R.string.verifying));
        final String formatted = formatPhoneNumber(countryCode, mobileNumber);
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (accountManager == null) {
                            accountManager = new AccountLoginManager();
                        }
                        // Sends the typed code with the formatted number and guid. The callback
                        // reports exactly one of three outcomes: already registered, success or
                        // error.
                        accountManager.activateMobile(formatted,
                                inputText.getText().toString(), guid, new ActivateCallback() {
                                    @Override
                                    public void onAlreadyRegistered() {
                                        // The dialog is hidden before the activity checks, so it
                                        // is dismissed even when no toast can be shown.
                                        hideLoadingDialog();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        if (getActivity().isFinishing()) {
                                            return;
                                        }

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToastByResId(R.string.activate_error, Toast.LENGTH_LONG);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onSuccess() {
                                        FileLog.logDebug(TAG, "onRegSuccess");
                                        // The loading dialog stays up here; loginAccount's
                                        // callbacks hide it.
                                        onRegisterSuccess();
                                    }

                                    @Override
                                    public void onError(final int error) {
                                        FileLog.logDebug(TAG, "onActivateFailure errCode " + error);
                                        hideLoadingDialog();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        if (getActivity().isFinishing()) {
                                            return;
                                        }

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToastByResId(R.string.verify_failed, Toast.LENGTH_LONG);
                                            }
                                        });
                                    }

                                }
                        );
                    }
                });
            }
        });
    }

    private void onRegisterSuccess() {
        loginAccount();
    }

    /**
     * Unlike activation, login takes the country code with its "+" separately from the bare
     * number, e.g. "+86" and "13800000000".
     */
    private void loginAccount() {
        accountManager.startQqLogin("+" + countryCode, mobileNumber,
                token, new QqLoginCallback() {

                    @Override
                    public void onSuccess() {
                        hideLoadingDialog();
                        FileLog.logDebug(TAG, "onLoginSuccess");
                        accountManager.launchLoginFlow(getActivity());
                    }

                    @Override
                    public void onError(int error) {
                        hideLoadingDialog();
                        FileLog.logDebug(TAG, "onLoginFailure " + error);
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // The numeric code is appended to the localized message, e.g. error 5
                        // gives "<login_failed text>, ERR:5".
                        showToast(getString(R.string.login_failed) + ", ERR:" + error);
                    }

                    @Override
                    public void onCancel() {
                        hideLoadingDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        showToast(getString(R.string.login_error));
                    }

                    @Override
                    public void onNeedMobileVerify() {
                        hideLoadingDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        showToast("无效号码");
                    }
                });
    }

    /**
     * Posts to the UI thread, so callbacks may call it from any thread. It does nothing once the
     * activity is detached or finishing.
     */
    private void showToast(final String message) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(message, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Not cancelable, and its cancel listener does nothing, so only hideLoadingDialog closes it.
     * The dialog is built even when the activity check below then skips showing it.
     */
    private void showLoadingDialog(String message) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setSecondaryMessage(message).
                setCancelable(false).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already dismissed, so every outcome can call it
     * without checking.
     */
    private void hideLoadingDialog() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
