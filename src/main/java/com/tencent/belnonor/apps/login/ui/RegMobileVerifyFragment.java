/*
 * Drives the code-verification step of mobile registration: the user asks for an SMS code, types
 * it, and activating the account is followed by an automatic login. onCreateView wires the views,
 * requests a code at once and points the shared CountdownManager at the get-code button. onDetach
 * clears that listener. The activate button leads to submitActivation, which fetches a fresh
 * verify code, calls LoginManager.activate on a background thread and, on success, calls
 * loginMobile and then finishLogin. registerHelper is created lazily by whichever path reaches it
 * first, and loginMobile relies on it already existing. Toasts and UI updates from worker
 * callbacks are posted through runOnUiThread, and only while the activity is alive.
 */
package com.tencent.belnonor.apps.login.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.account.CountdownManager;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import executor.BackgroundExecutor;

import login.ActivateListener;
import login.LoginListener;
import login.LoginManager;

import common.display.StatusBarUtil2;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import verify.VerifyCodeCallback;
import verify.VerifyCodeProvider;

import app.report2.SoftUseUploadController;

import loginflow.LoginFlowUtil;

public class RegMobileVerifyFragment extends Fragment {
    protected static final String TAG = RegMobileVerifyFragment.class
            .getSimpleName();

    private String countryCode;
    private String mobileNumber;
    private String secret;

    /**
     * Package-private so RegMobileVerifyFragment$5 can create and use it; submitActivation's
     * worker also creates it when missing.
     */
    LoginManager registerHelper;

    private EditText activateCodeEdit;

    private Button activateButton;

    /**
     * Doubles as the countdown display: its text and enabled state are driven by the
     * CountdownManager listener and by requestActivationCode.
     */
    private Button getCodeButton = null;

    /**
     * Replaced on every showProgress call, so dismissProgress only ever closes the most recently
     * created dialog.
     */
    private LoadingDialog progressDialog;

    /**
     * With this constructor the three phone fields stay null, so the request in onCreateView only
     * shows the activation-failed toast.
     */
    public RegMobileVerifyFragment() {
    }

    /**
     * All three values must be non-null: requestActivationCode refuses to run otherwise, and
     * submitActivation and loginMobile build their requests from them.
     */
    public RegMobileVerifyFragment(String countryCode, String mobileNumber,
                                   String secret) {
        super();
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.secret = secret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_reg_mobile_verify, container, false);

        AndroidLTopbar androidLTopbar = (AndroidLTopbar) rootView
                .findViewById(R.id.fragment_reg_mobile_verify_topbar);
        androidLTopbar.setLeftImageView(true, clickListener,
                R.drawable.topbar_back_def);
        androidLTopbar.setTitleText(getString(R.string.str_mobileregister_create_new_account));

        rootView.findViewById(R.id.fragment_reg_mobile_verify_clean)
                .setOnClickListener(clickListener);
        getCodeButton = (Button)rootView
                .findViewById(R.id.fragment_reg_mobile_verify_btn_get_active_code);
        getCodeButton.setOnClickListener(clickListener);
        activateButton = (Button) rootView
                .findViewById(R.id.fragment_reg_mobile_verify_activate_btn_activate);
        activateButton.setOnClickListener(clickListener);
        activateCodeEdit = ((EditText) rootView
                .findViewById(R.id.fragment_reg_mobile_verify_activate_code));
        activateCodeEdit.addTextChangedListener(textWatcher);

        // The clear button is shown only while the code field has focus.
        activateCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rootView.findViewById(R.id.fragment_reg_mobile_verify_clean).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.fragment_reg_mobile_verify_clean).setVisibility(View.GONE);
                }
            }
        });

        // Must come after getCodeButton is assigned, because a countdown already in progress makes
        // requestActivationCode write to that button.
        requestActivationCode(this.countryCode, this.mobileNumber, this.secret);

        //倒计时
        CountdownManager.getInstance().setListener(new CountdownManager.Listener() {
            @Override
            public void onFinish() {
                getCodeButton.setText(R.string.str_reget_verifycod);
                getCodeButton.setEnabled(true);
            }

            @Override
            public void onTick(int tickNum) {
                // For example, tickNum 42 fills the countdown string with 42 and keeps the button
                // disabled until onFinish re-enables it.
                getCodeButton.setText(getString(R.string.countdown, tickNum));
                getCodeButton.setEnabled(false);
            }
        });

        // On API level 19 and above, a view coloured with status_bar_bg is created and added to
        // the create_2_account_block layout.
        if(PlatformInfo.getSdkVersion() >= 19){
            View fakeStatusBar = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout regLayout = (LinearLayout)rootView.findViewById(R.id.create_2_account_block);
            regLayout.addView(fakeStatusBar);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CountdownManager.getInstance().setListener(null);
    }

    /**
     * Null input shows the activation-failed toast and sends nothing. A new code is requested only
     * when getRemaining() returns exactly 60. Any other value, such as 45, puts the countdown text
     * with 45 on the button and disables it without sending a request.
     */
    private void requestActivationCode(final String countryCode,
                                       final String mobileNumber, final String secret) {
        if (null == countryCode || null == mobileNumber || null == secret) {

            ToastUtil.showToastByResId(R.string.str_mobileregister_err_activate_failed, 1);
            return;
        }

        // Built before the branch, but only the request branch uses it.
        final String fullPhone = buildFullPhone(countryCode, mobileNumber);
        if (CountdownManager.getInstance().getRemaining() != 60) {
            getCodeButton.setText(getString(R.string.countdown, CountdownManager.getInstance().getRemaining()));
            getCodeButton.setEnabled(false);
        } else {
            // The callback carries fullPhone and secret so it can register once the verify code
            // arrives.
            VerifyCodeProvider.getInstance().request(new RegMobileVerifyFragment$5(this, fullPhone, secret));
        }
    }

    /**
     * Disables the activate button, then resets the countdown before starting it again, so it
     * always restarts rather than carrying on from where it was.
     */
    final void stopCountdown() {
        activateButton.setEnabled(false);
        CountdownManager.getInstance().reset();
        CountdownManager.getInstance().start();

    }

    /**
     * Plain concatenation with no checks: country code "1" and number "5550100" give "+15550100".
     */
    private String buildFullPhone(final String countryCode, final String mobileNumber) {
        final String fullPhone = "+" + countryCode + mobileNumber;
        return fullPhone;
    }

    /**
     * Shows a blocking progress dialog, gets a fresh verify code, then activates with the typed
     * code off the UI thread. Every activate and login outcome dismisses the dialog.
     */
    private void submitActivation() {
        // A different usage counter is reported depending on whether LoginFlowUtil.isActive() is
        // true.
        if (LoginFlowUtil.isActive()) {
            SoftUseUploadController.reportCount(30212, false);
        } else {
            SoftUseUploadController.reportCount(30088, false);
        }

        showProgress(getString(R.string.str_mobileregister_waiting));

        final String fullPhone = buildFullPhone(countryCode, mobileNumber);
        // This verify code is requested separately from the one in requestActivationCode, so each
        // activation attempt uses its own.
        VerifyCodeProvider.getInstance().request(new VerifyCodeCallback() {
            @Override
            public void onResult(final String vCode) {
                // activate runs on the background executor, which is why the listener posts its
                // toasts with runOnUiThread instead of showing them directly.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (null == registerHelper) {
                            registerHelper = new LoginManager();
                        }
                        registerHelper.activate(fullPhone, activateCodeEdit.getText().toString(), vCode, new ActivateListener() {
                            @Override
                            public void onCodeError() {
                                // The dialog is dismissed before the activity checks, so it is
                                // closed even when the toast is skipped.
                                dismissProgress();
                                if (getActivity() == null) {
                                    return;
                                }

                                if (getActivity().isFinishing()) {
                                    return;
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToastByResId(R.string.str_mobileregister_err_activate_code_error, 1);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                Logger.i(TAG, "onRegSuccess");
                                // The progress dialog stays up here; loginMobile's listener
                                // dismisses it in each of its outcomes.
                                onActivateSuccess();
                            }

                            @Override
                            public void onFailure(int errCode) {
                                Logger.i(TAG, "onActivateFailure errCode " + errCode);
                                dismissProgress();
                                if (getActivity() == null) {
                                    return;
                                }

                                if (getActivity().isFinishing()) {
                                    return;
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToastByResId(R.string.str_mobileregister_err_activate_failed, 1);
                                    }
                                });

                            }
                        });
                    }
                });
            }
        });

    }

    private void onActivateSuccess() {
        loginMobile();

    }

    private void loginMobile() {
        // registerHelper is not null here, since this is only reached from activate's success
        // callback, whose path created it. The country code gets a "+" prefix but is passed apart
        // from the number, unlike the full phone used for activation.
        registerHelper.login("+" + countryCode, mobileNumber, secret, new LoginListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                Logger.i(TAG, "onLoginSuccess");
                // The dialog is dismissed first, then the current activity is handed to
                // finishLogin.
                registerHelper.finishLogin(getActivity());
            }

            @Override
            public void onFailure(int errCode) {
                dismissProgress();
                Logger.i(TAG, "onLoginFailure " + errCode);
                if (getActivity() == null) {
                    return;
                }

                if (getActivity().isFinishing()) {
                    return;
                }

                // For example, errCode 5 shows the login-failed text followed by ", ERR:5".
                showToast(getString(R.string.str_login_failed_please_retry) + ", ERR:"+errCode);
            }

            @Override
            public void onPasswordError() {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }

                if (getActivity().isFinishing()) {
                    return;
                }

                showToast(getString(R.string.str_login_error_pwd));
            }

            @Override
            public void onInvalidNumber() {
                dismissProgress();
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
     * Can be called from any thread: the message is posted to the UI thread, and it is dropped
     * silently when the activity is missing or finishing.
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
                ToastUtil.showToast(message, 1);
            }
        });
    }

    /**
     * Each call builds a new non-cancelable LoadingDialog through DialogManager.DialogBuilder with
     * an empty cancel listener. The dialog is shown only while the activity is present and not
     * finishing. Otherwise it stays assigned but hidden, and dismissProgress skips it because
     * isShowing() is false.
     */
    private void showProgress(final String content) {
        {
            DialogManager.DialogBuilder customBuilder = new DialogManager.DialogBuilder(
                    getActivity(), getActivity().getClass());
            customBuilder.setMessage(content).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {

                }
            });

            progressDialog = (LoadingDialog) customBuilder.create(3);

            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.show();
            } else {
                return;
            }
        }
    }

    /**
     * Does nothing before the first showProgress or when the dialog is already hidden, so every
     * outcome can call it without tracking state.
     */
    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A single listener routes all clicks by view id. It is a field initializer, so it exists
     * before onCreateView registers it on the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.left_edge_image_relative:
                    if (getActivity() == null) {
                        return;
                    }
                    // The back action is handled by the activity's own back handling and does
                    // nothing when the fragment is detached.
                    getActivity().onBackPressed();

                    break;
                case R.id.fragment_reg_mobile_verify_btn_get_active_code:
                    // Re-requesting goes through the same countdown check, so taps during a
                    // countdown only refresh the button text.
                    requestActivationCode(countryCode, mobileNumber, secret);
                    break;

                case R.id.fragment_reg_mobile_verify_activate_btn_activate:
                    submitActivation();
                    break;
                case R.id.fragment_reg_mobile_verify_clean: {
                    // Emptying the field makes textWatcher disable the activate button, and
                    // requesting focus keeps the clear button visible.
                    activateCodeEdit.setText("");
                    activateCodeEdit.requestFocus();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only afterTextChanged acts: the activate button is enabled exactly when the field holds at
     * least one character.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "1234" enables the button and "" disables it, so an empty code cannot
            // be submitted from the button.
            if (null != s && s.toString().length() > 0) {
                activateButton.setEnabled(true);
            } else {
                activateButton.setEnabled(false);
            }
        }
    };
}
