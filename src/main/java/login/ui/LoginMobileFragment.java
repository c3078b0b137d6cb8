/*
 * Lets a user sign in with an area code, a phone number and a password. onCreateView attaches one
 * text watcher to both input fields; it enables login only when both fields have text. It also
 * fills in the number from PhoneInfoUtil when one is available, loads the carrier list and selects
 * its first entry as the default area code. Area choices arrive as messages on FragmentHandler,
 * which holds the fragment weakly and routes each message to selectAreaCode, setAreaCode or
 * showAreaPicker. performLogin validates the input, checks the network, shows a waiting dialog and
 * runs the login on BackgroundExecutor. On success it saves the area code to SharedPrefsSettings;
 * otherwise it shows a toast or a retry dialog.
 */
package login.ui;

import account.AccountValidator;
import account.login.AccountLoginManager;
import account.login.QqLoginCallback;

import app.AppContext;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.PhoneInfoUtil;

import common.display.FragmentUtil;
import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;

import executor.BackgroundExecutor;

import app.report2.SoftUseUploadController;

import network.NetworkChecker;

import prefs.SharedPrefsSettings;

import com.tencent.belnonor.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

import com.tencent.belnonor.ui.components.BtnLayout;
import login.ui.component.CarrierItem;
import login.ui.component.CarrierPicker;

public class LoginMobileFragment extends Fragment {

    /**
     * Log tag
     */
    private static final String TAG = "LoginMobileFragment";
    /**
     * Created on the first attempt that passes validation and the network check, then reused.
     */
    private AccountLoginManager loginService;

    /**
     * dialogMessage and dialogCode are written together in onNeedMobileVerify and read by
     * buildRetryDialog on the UI thread.
     */
    private String dialogMessage;
    private int dialogCode;
    private DialogBuilder dialogBuilder;
    /**
     * Waiting dialog from showTipDialog. While it is showing, no second one is built.
     */
    private Dialog loadingDialog;
    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private ImageView phoneClearButton;
    private ImageView passwordClearButton;

    /**
     * Shared by the back button, both register links, the login button and both clear buttons. It
     * hides the keyboard on every click, then picks the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            KeyboardUtil.hideSoftInput(LoginMobileFragment.this.getActivity());

            int id = view.getId();

            if (id == R.id.left_edge_image_relative) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().onBackPressed();

                // Register link: mobile registration
            } else if (id == R.id.register_link) {
                // register_link opens RegMobileFragment with false and register_link2 opens it
                // with true. setupAgreementText attaches this listener to both links.
                FragmentUtil.replaceFragment(LoginMobileFragment.this, new RegMobileFragment(false));
            } else if (id == R.id.register_link2) {
                FragmentUtil.replaceFragment(LoginMobileFragment.this, new RegMobileFragment(true));
            } else if (id == R.id.login_btn) {
                login();
            } else if (id == R.id.clearImgBtn1) {
                // Setting empty text fires the text watcher, which hides this clear button and
                // disables login.
                phoneInput.setText("");
                phoneInput.requestFocus();
            } else if (id == R.id.clearImgBtn2) {
                passwordInput.setText("");
                passwordInput.requestFocus();
            }

        }
    };

    /**
     * Updates the clear buttons and enables the login button once both fields are filled
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            boolean enableBtn = false;
            // passwordInput is still null when onCreateView fills in the phone number, because the
            // watcher is attached to phoneInput first. The null checks let that early call pass
            // and leave login disabled.
            if (phoneInput != null && phoneInput.getText().length() > 0
                    && passwordInput != null && passwordInput.getText().length() > 0) {
                enableBtn = true;
            }

            // Typing one digit shows the phone clear button. Deleting it hides the button again,
            // even if the field still has focus.
            if (phoneInput != null && phoneInput.getText().length() == 0) {
                phoneClearButton.setVisibility(View.GONE);
            } else {
                phoneClearButton.setVisibility(View.VISIBLE);
            }

            if (passwordInput == null || passwordInput.getText().length() == 0) {
                passwordClearButton.setVisibility(View.GONE);
            } else {
                passwordClearButton.setVisibility(View.VISIBLE);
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
     * areaCodeLayout holds both the label shown to the user (getText) and the digits sent to the
     * login manager (getValue).
     */
    private BtnLayout areaCodeLayout = null;
    /**
     * Owns the loaded carrier list and builds the picker dialog. It is created in onCreateView.
     */
    private CarrierPicker areaCodeHelper = null;

    private void login() {
        performLogin();
    }

    /**
     * Login
     */
    private void performLogin() {
        FileLog.logInfo(TAG, "performMobileLogin()");
        final String phonenumber = phoneInput.getText().toString();
        // checkInput shows its own toast for an empty area code or number, and then the format
        // toast below is shown as well, so two toasts are queued.
        if (!checkInput(areaCodeLayout.getValue(), phonenumber)) {
            showToast(getString(R.string.status_invalid_phone_number_format));
            phoneInput.requestFocus();
            phoneInput.selectAll();
            return;
        }

        // Captured on the UI thread. The area code and phone number, by contrast, are read again
        // inside the background task.
        final String password = passwordInput.getText().toString();
        // Check password

        if (!AccountValidator.isValidPassword(password)) {
            showToast(getString(R.string.mobile_auth_title_4_7_3_0));
            passwordInput.requestFocus();
            passwordInput.selectAll();
            return;
        }
        KeyboardUtil.hideSoftInput(getActivity());

        // Check the networks
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            Toast.makeText(AppContext.context, R.string.err_login_network, Toast.LENGTH_LONG).show();
            return;
        }
        if (loginService == null) {
            loginService = new AccountLoginManager();
        }

        // Shown before the task is queued. If a waiting dialog is already up or the activity is
        // gone, nothing new appears.
        showTipDialog(getString(R.string.login_waiting));
        // Inside the task the area digits get a "+" prefix, so a value of 44 is sent as "+44",
        // together with the current phone field text and the captured password.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // Login

                loginService.startQqLogin("+" + areaCodeLayout.getValue(), phoneInput.getText().toString(), password, new QqLoginCallback() {

                    @Override
                    public void onSuccess() {
                        FileLog.logDebug(TAG, "onLoginSuccess");
                        SoftUseUploadController.reportCount(30674, false);
                        // Save area code
                        SharedPrefsSettings.getInstance().putString("MOBILE_LOGIN_AREA_CODE", areaCodeLayout.getValue());

                        // The extra count is reported only when the host is a LoginActivity that
                        // reports the first-guide entry. The activity checks keep a detached
                        // fragment from failing here.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (getActivity() instanceof LoginActivity) {
                                if (((LoginActivity) getActivity()).isJumpFromFirstGuide()) {
                                    SoftUseUploadController.reportCount(35885, false);
                                }
                            }
                        }

                        loginService.launchLoginFlow(getActivity());
                    }

                    @Override
                    public void onError(int errorCode) {
                        FileLog.logDebug(TAG, "onLoginFailure " + errorCode);

                        // Here the activity checks run before dismissLoading, so a callback that
                        // arrives after the activity is gone or finishing returns without touching
                        // the dialog.
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        dismissLoading();
                        showToastOnUiThread(getString(R.string.login_error_auth)
                                + ", ERR:" + errorCode);
                    }

                    @Override
                    public void onNeedMobileVerify() {

                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        dismissLoading();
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
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // The toast is posted first and the dialog dismissed after. Both happen
                        // only while the activity is alive.
                        showToastOnUiThread(getString(R.string.login_error_canceled));
                        dismissLoading();
                    }
                });
            }
        });
    }


    /**
     * Does nothing when no waiting dialog exists or it is already closed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call. It needs an attached activity because getActivity() is
     * dereferenced for the builder.
     */
    private Dialog buildRetryDialog() {
        dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder.setSecondaryMessage(dialogMessage).setMessageRes(R.string.dialog_btn_retry).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only code 8205, which onNeedMobileVerify sets, selects and refocuses the
                        // password field for another try.
                        if (dialogCode == 8205) {
                            passwordInput.selectAll();
                            passwordInput.requestFocusFromTouch();
                            passwordInput.requestFocus();
                        }
                    }
                });
        return dialogBuilder.create(1);
    }

    /**
     * Show tip dialog
     */

    private void showTipDialog(String resultString) {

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
        // Not cancelable, with an empty cancel listener, so inside this fragment only
        // dismissLoading closes it.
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

        if (getActivity() == null) {
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        // Posted to the UI thread because the login callbacks call this helper.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToast(stringId, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Calls ToastUtil directly, with no thread switch or activity check. It is only used on the
     * click path.
     */
    private void showToast(final String stringId) {
        ToastUtil.showToast(stringId, Toast.LENGTH_LONG);
    }

    /**
     * The area code is checked first, so when both are empty only the carrier toast appears. Any
     * non-empty pair returns true; the digits and the length are not checked.
     */
    private boolean checkInput(String areacode, String phonenumber) {
        if (areacode == null || areacode.length() <= 0) {
            ToastUtil.showToastByResId(R.string.skip_select_carrier, Toast.LENGTH_LONG);
            return false;
        }
        if (phonenumber == null || phonenumber.length() <= 0) {
            ToastUtil.showToastByResId(R.string.skip_input_phonenumber, Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * Show area picker
     */

    private void showAreaPicker(int selectIndex) {
        // Acts only for the area button id that onCreateView passed to setHandler, and only while
        // the fragment is visible. The current label is marked as selected before the dialog is
        // built.
        if (R.id.area_select_btn == selectIndex && isVisible()) {
            String oldAreaCode = areaCodeLayout.getText();
            areaCodeHelper.selectCarrier(oldAreaCode);

            // The picker is given this handler, so a choice comes back here as a message.
            // Visibility is checked again because building the dialog comes before showing it.
            final Dialog dlg = areaCodeHelper.createDialog(getActivity(), handler, getActivity());
            if (isVisible()) {
                dlg.show();
            }
        }
    }

    /**
     * Looks up the carrier at index, shows its label and marks it checked. It then stores the text
     * between "(+" and the last character as the value: for a label "Name (+44)" the value becomes
     * "44". Any exception is printed and swallowed before setValue, so the old value stays.
     */
    private void selectAreaCode(int index) {
        if (areaCodeLayout != null) {
            try {
                CarrierItem areaCodeSel = areaCodeHelper.carriers.get(index);

                String areaCode = areaCodeSel.getLabel();
                areaCodeLayout.setText(areaCode);
                areaCodeSel.setChecked(true);
                areaCodeLayout.setText(areaCode);
                // The label ends with "(+<code>)"; keep only the digits
                int from = areaCode.indexOf("(+");
                areaCodeLayout.setValue(areaCode.substring(from + 2, areaCode.length() - 1));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a code given directly: 44 becomes the label "+44" and the value "44", with no carrier
     * lookup.
     */
    private void setAreaCode(Object area) {
        if (areaCodeLayout != null) {
            try {
                String areaCode = "+" + area;
                areaCodeLayout.setText(areaCode);
                areaCodeLayout.setValue(String.valueOf(area));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive. Messages
     * that arrive after it has been collected are dropped.
     */
    private static final class FragmentHandler extends Handler {

        private WeakReference<LoginMobileFragment> fragmentRef;

        FragmentHandler(LoginMobileFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginMobileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // arg1 carries a carrier index or a view id, and obj carries a raw area code,
            // depending on the case.
            switch (msg.what) {
                // Carrier chosen from the picker list
                case 12296:
                    fragment.selectAreaCode(msg.arg1);
                    break;
                // Area code given directly
                case 12298:
                    fragment.setAreaCode(msg.obj);
                    break;
                // Area button clicked
                case 36867:
                    fragment.showAreaPicker(msg.arg1);
                    break;
                default:
            }
        }
    }

    /**
     * Built together with the fragment and passed to areaCodeLayout and the picker. onDestroy
     * clears its queue.
     */
    private final FragmentHandler handler = new FragmentHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Counted each time the view is created, not once per fragment instance.
        SoftUseUploadController.reportCount(30676, false);

        View rootview = inflater.inflate(R.layout.activity_mobile_login, container, false);

        // Set up the title bar including the back button
        AndroidLTopbar appTB = (AndroidLTopbar) rootview.findViewById(R.id.mobile_setting_topbar);
        appTB.setTitleText(R.string.login_lable, getResources().getColor(R.color.common_text_black_color));
        appTB.setStyle(4);
        appTB.setBackClickListener(clickListener);

        loginButton = (Button) rootview.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(clickListener);
        loginButton.setEnabled(false);

        phoneClearButton = (ImageView) rootview.findViewById(R.id.clearImgBtn1);
        passwordClearButton = (ImageView) rootview.findViewById(R.id.clearImgBtn2);
        phoneClearButton.setOnClickListener(clickListener);
        passwordClearButton.setOnClickListener(clickListener);

        phoneInput = (EditText) rootview.findViewById(R.id.username_edittext);

        // Shows the clear button only when the field is focused and has text. The text watcher
        // covers changes while typing.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b || phoneInput.getText().length() == 0) {
                    phoneClearButton.setVisibility(View.GONE);
                } else {
                    phoneClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        phoneInput.setTypeface(Typeface.SANS_SERIF);

        phoneInput.addTextChangedListener(textWatcher);
        // Selecting all on focus lets the user replace a filled-in number just by typing.
        phoneInput.setSelectAllOnFocus(true);
        phoneInput.selectAll();

        String phoneNumber = PhoneInfoUtil.getPhoneNumber();
        // A null or empty result leaves the field empty, and login stays disabled.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }

        phoneInput.requestFocusFromTouch();
        phoneInput.requestFocus();

        passwordInput = (EditText) rootview.findViewById(R.id.password_edittext);
        passwordInput.setTypeface(Typeface.SANS_SERIF);

        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b || passwordInput.getText().length() == 0) {
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // setHandler binds the area button to handler together with its own id, which
        // showAreaPicker checks later.
        areaCodeLayout = (BtnLayout) rootview.findViewById(R.id.area_select_btn);

        areaCodeLayout.setHandler(handler, R.id.area_select_btn);

        areaCodeHelper = new CarrierPicker();
        areaCodeHelper.loadCarriers(AppContext.context);

        // Defaults to the first carrier. This depends on loadCarriers having run on the line
        // above.
        selectAreaCode(0);

        setupAgreementText(rootview);

        // On KitKat and later, a status bar view tinted 0xfffafafa is appended to the root layout.
        // Dark status bar mode is then set on every version.
        if (AppInfo.getSdkVersion() >= android.os.Build.VERSION_CODES.KITKAT) {
            View tintView = StatusBarUtil2.createStatusBarView(getActivity(), 0xfffafafa);
            LinearLayout rootView = (LinearLayout) rootview.findViewById(R.id.login_mobile_root_view);
            rootView.addView(tintView);
        }
        StatusBarUtil.setStatusBarDarkMode(getActivity(), true);
        return rootview;
    }
    /**
     * Underlines the full text of both register links and routes their clicks to clickListener.
     * Only register_link also gets LinkMovementMethod.
     */
    private void setupAgreementText(View rootview){
        PatchedTextView agreementBtn = (PatchedTextView) rootview.findViewById(R.id.register_link);
        String agreementLint = this.getString(R.string.lx_param_agree_tag_1);
        SpannableString underlineSS = new SpannableString(agreementLint);
        UnderlineSpan us = new UnderlineSpan();
        underlineSS.setSpan(us, 0, agreementLint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementBtn.setMovementMethod(LinkMovementMethod.getInstance());
        agreementBtn.setText(underlineSS);
        agreementBtn.setOnClickListener(clickListener);
        // Register button setup and wire to clickListener
        registerLink = (PatchedTextView) rootview.findViewById(R.id.register_link2);
        String registerBtn = this.getString(R.string.register_btn);
        SpannableString underlineSSregister = new SpannableString(registerBtn);
        UnderlineSpan usRegister = new UnderlineSpan();
        underlineSSregister.setSpan(usRegister, 0, registerBtn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerLink.setText(underlineSSregister);
        registerLink.setOnClickListener(clickListener);
    }

    /**
     * Assigned in setupAgreementText while onCreateView runs.
     */
    private PatchedTextView registerLink = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending picker messages so none reach the fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
