/*
 * Offers three login choices: phone, startQqLogin and startWeChatLogin. Each choice is blocked
 * with a toast until the agreement check box is ticked. initTopbar reads fragment arguments that
 * decide whether back presses are counted as coming from a guide page and whether a security tips
 * dialog appears in onActivityCreated. Phone login swaps in LoginMobileFragment. The other two
 * choices share one lazily created AccountLoginManager and one progress dialog, and loginType
 * remembers the last choice so the dialog's cancel listener can tell which flow was cancelled.
 * Callbacks close the dialog and then show a toast or an info dialog on failure, or pass the
 * activity to launchLoginFlow on success.
 */
package login.ui;

import account.login.AccountLoginManager;
import account.login.LoginResultCallback;
import account.login.WechatLoginCallback;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.util.AppInfo;

import common.display.FragmentUtil;
import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;

import com.tencent.belnonor.R;

import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import login.ui.component.PrivacyLinkSpan;

import miui.MiuiDetector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LoginSelectionFragment extends Fragment {
    private static final String TAG = "LoginSelectionFragment";
    private Dialog progressDialog;
    private AccountLoginManager loginTask;
    /**
     * Stays -1 until a login button passes the agreement check. The phone, QQ and WeChat branches
     * set it to 2, 10 and 7; only 7 is tested, in showLoadingDialog's cancel listener.
     */
    private int loginType = -1;
    private CheckBox agreeCheckBox;
    /**
     * Set in initTopbar when the login_jump_src argument equals the guide-page value. When true,
     * the back branch records extra counters.
     */
    private boolean fromGuidePage = false;
    /**
     * Read from arguments in initTopbar, which runs inside onCreateView, so it is set before
     * onActivityCreated checks it.
     */
    private boolean showSecureTips = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.imp_fragment_login_selection, container, false);
        initTopbar(rootView);
        rootView.findViewById(R.id.btn_qq_login).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_wechat_login).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_login_by_phone).setOnClickListener(clickListener);
        agreeCheckBox = rootView.findViewById(R.id.check_agree);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The background drawable is swapped to show the checked state. The check state
                // itself is what isAgreementChecked reads.
                agreeCheckBox.setBackgroundResource(isChecked ? R.drawable.imp_login_checked : R.drawable.imp_login_checked_default);
            }
        });
        PatchedTextView patchedTextView = rootView.findViewById(R.id.tv_user_privacy_statement);
        SpannableString spannableString = new SpannableString(AppContext.context.getString(R.string.account_agree_privacypolicy));
        //点击事件
        spannableString.setSpan(new PrivacyLinkSpan(getActivity()), 7, 21, 18);
        //设置文本
        patchedTextView.setText(spannableString);
        // A transparent highlight keeps the tapped link from being tinted.
        patchedTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        //开始响应点击事件
        patchedTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // On KITKAT and later, a status bar view is added to the root layout.
        if (AppInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            View mStatusBarView = StatusBarUtil2.createStatusBarView(getActivity(), -1);
            LinearLayout rootLayout = rootView.findViewById(R.id.login_selection_root);
            rootLayout.addView(mStatusBarView);
        }
        StatusBarUtil.setStatusBarDarkMode(getActivity(), true);

        return rootView;
    }

    /**
     * Sets up the top bar so that back goes through the shared click listener, then copies two
     * arguments into fields. With no arguments, both fields keep their false defaults.
     */
    private void initTopbar(View rootView) {
        final AndroidLTopbar topbar = rootView.findViewById(R.id.topbar_login_selection);
        topbar.setStyle(4);
        Bundle bundle = getArguments();
        topbar.setStyle(1);
        topbar.setBackClickListener(clickListener);
        topbar.setTitleText(R.string.account_account_login);
        topbar.setBackClickListener(
                clickListener
        );
        if (bundle != null) {
            String from = bundle.getString("login_jump_src");
            // A missing key yields false, so the tips dialog appears only when the caller sets it.
            showSecureTips = bundle.getBoolean("SECURE_LOGIG_DIFFERENT_TIPS", false);
            // isEmpty rejects both null and empty before equals is called, so a missing source
            // string cannot throw.
            if (!TextUtils.isEmpty(from) && from.equals("login_jump_src_guide_page")) {
                fromGuidePage = true;
            }
        }
    }

    /**
     * The tips dialog is shown here, once the activity exists, because the builder needs the
     * activity and its class.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (showSecureTips) {
            DialogBuilder dialogBuilder = new DialogBuilder(
                    getActivity(), getActivity().getClass()
            );
            dialogBuilder.setMessageRes(R.string.account_information_prompt)
                    .setSecondaryMessageRes(R.string.imp_login_secure_tips)
                    .setPositiveButtonRes(
                            R.string.confirm_i_know,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButtonRes(
                            R.string.imp_login_secure_quit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The quit button both closes the dialog and finishes the
                                    // hosting activity.
                                    getActivity().finish();
                                }
                            }
                    );
            Dialog dialog = dialogBuilder.create(2);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Each login branch returns early with a toast when the agreement box is unticked. In that
     * case loginType and the counters stay unchanged.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_login_by_phone) {
                if (!isAgreementChecked()) {
                    showAgreementToast();
                    return;
                }
                loginType = 2;
                // 手机登录
                FragmentUtil.replaceFragment(LoginSelectionFragment.this, new LoginMobileFragment());

            } else if (id == R.id.btn_qq_login) {
                if (!isAgreementChecked()) {
                    showAgreementToast();
                    return;
                }
                // The counter is recorded before the login starts, so it counts attempts and not
                // results.
                SoftUseUploadController.reportCount(30671, false);
                loginType = 10;
                startQqLogin();
            } else if (id == R.id.back_imageView) {
                if (null == getActivity()) {
                    return;
                }
                // Back presses are counted only when the page was opened from the guide page, with
                // one more counter on MIUI devices.
                if (fromGuidePage) {
                    SoftUseUploadController.reportCount(32585, false);
                    if (MiuiDetector.isMiui()) {
                        SoftUseUploadController.reportCount(33168, false);
                    }
                }
                getActivity().onBackPressed();

            } else if (id == R.id.btn_wechat_login) {
                if (!isAgreementChecked()) {
                    showAgreementToast();
                    return;
                }
                loginType = 7;
                SoftUseUploadController.reportCount(31763, false);
                // Either the installed or the not-installed counter is recorded, and the login is
                // attempted in both cases; a missing app is then reported through onNotInstall.
                if (isWeChatInstalled()) {
                    SoftUseUploadController.reportCount(31766, false);
                } else {
                    SoftUseUploadController.reportCount(31769, false);
                }
                startWeChatLogin();
            }
        }
    };

    private boolean isAgreementChecked() {
        return agreeCheckBox.isChecked();
    }

    private void showAgreementToast() {
        ToastUtil.showToastByResId(R.string.account_login_agreement, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logDebug(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode " + resultCode);
        // Unlike the expired-login screen, this override also calls super after logging.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the loading dialog, then starts the login with the shared task. Success continues
     * through launchLoginFlow; cancel and error close the dialog and inform the user.
     */
    private void startQqLogin() {
        showLoadingDialog(getString(R.string.account_qq_login_checking));
        if (null == loginTask) {
            loginTask = new AccountLoginManager();
        }

        LoginResultCallback callback = new LoginResultCallback() {
            @Override
            public void onCancel() {
                // The fragment must still be attached before any UI is touched, because the cancel
                // can arrive after the user has left the screen.
                if (null != getActivity() && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            SoftUseUploadController.reportCount(34067, false);
                            showErrorDialog(getString(R.string.account_qq_login_failed));
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onLoggedIn() {
                // A successful login hands the current activity to launchLoginFlow.
                loginTask.launchLoginFlow(getActivity());
            }

            @Override
            public void onError(int resultCode) {
                dismissLoadingDialog();
                showToast(R.string.login_qq_failed);
            }

            @Override
            public void onAccountInfo(String token, String userToken, String refreshToken, String device, String sid, String openId, String nickName, long expire_in) {

            }
        };
        loginTask.startLoginWithMode(callback, true);
    }

    /**
     * The app counts as installed when the package lookup returns any PackageInfo, and as missing
     * when it returns null.
     */
    private boolean isWeChatInstalled() {
        PackageInfo packageInfo = new LocalAppScanner(AppContext.context).getPackageInfo("com.tencent.mm");
        return packageInfo != null;
    }

    /**
     * The task is created here before the dialog is shown; startQqLogin creates it after.
     */
    private void startWeChatLogin() {
        if (null == loginTask) {
            loginTask = new AccountLoginManager();
        }
        showLoadingDialog(getString(R.string.account_qq_login_checking));
        WechatLoginCallback callback = new WechatLoginCallback() {

            @Override
            public void onUserReject() {
                // Rejecting and cancelling are treated alike: both record the same counter and
                // close the dialog.
                FileLog.logInfo(TAG, "onUserReject");
                SoftUseUploadController.reportCount(31765, false);
                dismissLoadingDialog();
            }

            @Override
            public void onUserCancel() {
                FileLog.logInfo(TAG, "onUserCancel");
                SoftUseUploadController.reportCount(31765, false);
                dismissLoadingDialog();
            }

            @Override
            public void onNotInstall() {
                // Posted to the UI thread before the dialog is dismissed and the info dialog is
                // built.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        SoftUseUploadController.reportCount(34068, false);
                        showMessageDialog(getString(R.string.account_wechat_login_failed));
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                // Success is counted before the login flow continues.
                SoftUseUploadController.reportCount(31764, false);
                loginTask.launchLoginFlow(getActivity());
            }

            @Override
            public void onError(int resultCode) {
                dismissLoadingDialog();
                showToast(R.string.login_weixin_failed);
            }

            @Override
            public void onAccountInfo(String token, String userToken, String refreshToken, String device, String sid, String openId, String nickName, String openKey, String unionId, long expire_in) {

            }
        };
        // The callback's onAccountInfo is left empty, so only the other callbacks change the
        // screen.
        loginTask.startWechatLogin(callback);
    }

    /**
     * Skips the toast when the activity is gone or finishing. Otherwise it posts to the UI thread,
     * so the method can be called from any thread.
     */
    private void showToast(final int resId) {
        if (null == getActivity()) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(resId, 1);
            }
        });
    }

    /**
     * Does nothing when the activity is gone or finishing, or when the progress dialog is still
     * showing. The single dialog is shared by both login flows.
     */
    private void showLoadingDialog(String message) {
        if (null == getActivity()) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder
                .setSecondaryMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog while loginType is 7 is reported with the same log
                        // line and counter as onUserCancel.
                        if (loginType == 7) {
                            FileLog.logInfo(TAG, "onUserCancel");
                            SoftUseUploadController.reportCount(31765, false);
                        }
                        // Cancelling the dialog also cancels the shared login task, whichever flow
                        // started it.
                        loginTask.cancel();
                    }
                });
        progressDialog = dialogBuilder.create(3);
        progressDialog.show();
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Used by onNotInstall. It builds the same one-button dialog as showErrorDialog.
     */
    private void showMessageDialog(String message) {
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder
                .setMessage(getString(R.string.account_information_prompt))
                .setSecondaryMessage(message)
                .setPositiveButton(getString(R.string.imp_i_konw_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog loginFailDialog = dialogBuilder.create(1);
        loginFailDialog.show();
    }

    /**
     * Used by the onCancel of startQqLogin. Its one button only closes the dialog.
     */
    private void showErrorDialog(String message) {
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder
                .setMessage(getString(R.string.account_information_prompt))
                .setSecondaryMessage(message)
                .setPositiveButton(getString(R.string.imp_i_konw_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog loginFailDialog = dialogBuilder.create(1);
        loginFailDialog.show();
    }
}
